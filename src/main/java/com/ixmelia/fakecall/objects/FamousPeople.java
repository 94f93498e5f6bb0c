/*
 * Immutable value: all fields are set once in the constructor and have no setters. MainActivity
 * reads the drawable and name of the pick returned by FamousPeopleActivity.
 */
package com.ixmelia.fakecall.objects;

import java.io.Serializable;

/**
 * A preset avatar: a drawable and the name that goes with it. It is returned in a Bundle, so it is
 * Serializable.
 */
public class FamousPeople implements Serializable {
    private int id;
    /**
     * Drawable resource id; MainActivity shows it and keeps it as resource_avt.
     */
    private int imgDrawable;
    private String name;

    public FamousPeople(int id, int imgDrawable, String name) {
        this.id = id;
        this.imgDrawable = imgDrawable;
        this.name = name;
    }

    public int getImgDrawable() {
        return imgDrawable;
    }

    public String getName() {
        return name;
    }
}
