/*
 * Image view whose drawn content is cut to a mask bitmap supplied by a subclass. onDraw draws the
 * image into an offscreen layer, then draws the mask with DST_IN so only pixels under opaque mask
 * areas remain. The mask is built on the first draw and dropped on each size change, so the next
 * draw rebuilds it at the new size.
 */
package com.dorvaren.violation.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 遮罩图片：图片只显示在createMask()返回的遮罩不透明的部分。遮罩在有了尺寸后才生成，尺寸变化时重建。
 */
public abstract class MaskedImageView extends ImageView {
    private Bitmap mask;
    private Paint maskPaint;

    public MaskedImageView(Context context) {
        super(context);
        init();
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // DST_IN keeps the image scaled by the mask's alpha, so transparent mask pixels erase the
        // image beneath them.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * 备注：生成与View同尺寸的遮罩<p>
     */
    public abstract Bitmap createMask();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A view with no size yet draws nothing, so createMask is never asked for a zero-sized
        // bitmap.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (mask == null) {
            mask = createMask();
        }
        // The layer confines the blend; without it, DST_IN would also erase whatever lies behind
        // the view.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(count);
    }
}
