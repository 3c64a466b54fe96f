/*
 * Rebuilds the circular clip on every draw from the current size, so the circle follows resizes;
 * the clip is set before super.onDraw so that the image pixels are cut to it.
 */
package com.drarivel.zwtzflib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

// An ImageView that draws its image clipped to the largest circle that fits in it.
public class ImageCircleView extends ImageView
{
    private Path mCircle = new Path();

    public ImageCircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        mCircle.reset();
        // A 100x60 view gives a center of (50, 30) and a radius of 30.
        mCircle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(mCircle);
        super.onDraw(canvas);
    }
}
