/*
 * A plain Button with only the inflation constructor; the library's own color and pressed-ring
 * attributes and its animation are ignored.
 */
package at.markushi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the CircleButton library, which no registry serves: a plain button that layouts
 * hold and click. Its round look and its word come from the layout (an oval background and a
 * text).
 */
public class CircleButton extends Button {

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
