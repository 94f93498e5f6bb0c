/*
 * addTestDevice ignores the id it is given, and build returns an empty request, whereas the real
 * builder records test devices.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service: a request that asks for nothing.
 */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
