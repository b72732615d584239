/*
 * Hides the given layout on a double tap; onDown returns true so the detector keeps receiving the
 * gesture and can recognise the second tap.
 */
package com.solnolix.osts200;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class GestureListener extends GestureDetector.SimpleOnGestureListener
{
    LinearLayout layout;

    public GestureListener(LinearLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        layout.setVisibility(View.INVISIBLE);
        return true;
    }

}
