/*
 * A zoomable image view that shows one picture from a path given at construction and closes its
 * activity when tapped. Paths starting with "http" (which also covers "https") are fetched through
 * the xUtils image loader as a file and then decoded. Other paths are decoded straight from disk,
 * or replaced by the default item icon when no such file exists. Only the path constructor loads
 * an image, stores the context and wires the tap listener; the two inflation constructors leave
 * the view empty and `mContext` null.
 */
package com.dorvaren.violation.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvaren.violation.R;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.x;

public class BigImageView extends PhotoView
{
    private Context mContext;

    public BigImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public BigImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Source path as passed to the path constructor; it stays null for inflated instances.
     */
    public String bigPath;

    public BigImageView(Context context, String path) {
        super(context);
        mContext = context;

        bigPath = path;
        // The view fills its LinearLayout parent in both directions.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The path must be non-null, or this call throws before any loading starts.
        if (path.startsWith("http"))
        {
            // The loader hands back a local file rather than a bitmap, so the same decode-and-set
            // step runs in both `onCache` and `onSuccess`.
            x.image().loadFile(path, null, new Callback.CacheCallback<File>() {
                @Override
                public boolean onCache(File file)
                {
                    Bitmap b = null;
                    try (FileInputStream in = new FileInputStream(file)) {
                        // `decodeStream` returns null for data it cannot decode, and setting a
                        // null bitmap leaves the view blank.
                        b = BitmapFactory.decodeStream(in);
                        setImageBitmap(b);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Returning true accepts the cached copy as the result.
                    return true;
                }

                @Override
                public void onSuccess(File file)
                {
                    Bitmap b = null;
                    try (FileInputStream in = new FileInputStream(file)) {
                        b = BitmapFactory.decodeStream(in);
                        setImageBitmap(b);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {}

                @Override
                public void onCancelled(CancelledException cex) {}

                @Override
                public void onFinished() {}
            });
        }
        else
        {
            File f = new File(path);
            // A missing local file falls back to the bundled placeholder instead of decoding a
            // null bitmap.
            if (f.exists())
            {
                Bitmap b = BitmapFactory.decodeFile(path);
                setImageBitmap(b);
            }
            else
            {
                setImageResource(R.mipmap.default_item_icon);
            }
        }

        // Tapping the image closes the hosting activity
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // The context may not be an Activity (for example an application context), so the
                // cast is guarded and a tap then does nothing.
                if (mContext instanceof Activity) {
                    ((Activity)mContext).finish();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
