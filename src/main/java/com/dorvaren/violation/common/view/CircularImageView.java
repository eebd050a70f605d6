/*
 * Provides the mask for its `MaskedImageView` parent: a bitmap the size of the view holding a
 * solid black, anti-aliased oval. The oval is inscribed in the bounds, so a 200x200 view gets a
 * circle of radius 100, and a 200x100 view gets an ellipse touching all four edges.
 */
package com.dorvaren.violation.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImageView extends MaskedImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Bitmap createMask() {
        final int width = getWidth();
        final int height = getHeight();

        // The view must already have a non-zero width and height, because `createBitmap` rejects
        // zero dimensions.
        final Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);

        final float x = getWidth();
        final float y = getHeight();

        final float rX = 0;
        final float rY = 0;

        // The rectangle runs from the origin to the full view size, so the oval spans the whole
        // bitmap.
        final RectF rectF = new RectF(rX, rY, x, y);

        canvas.drawOval(rectF, paint);

        return mask;
    }
}
