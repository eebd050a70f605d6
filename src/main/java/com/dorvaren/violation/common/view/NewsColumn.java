/*
 * One banner page: it holds a `Banner` item, the image view found in its layout, and a small
 * indicator dot created in code. `setItem` stores the item and tags the view with its image value,
 * so the view can be found by that tag. `onFinishInflate` finds the picture view and builds the
 * indicator with its layout margin, disabled state and background. The attribute constructors cast
 * the context to `BaseActivity`; the one-argument constructor does not set that field.
 */
package com.dorvaren.violation.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.model.Banner;
import com.dorvaren.violation.main.activity.BaseActivity;

public class NewsColumn extends RelativeLayout {
    private ImageView pic;
    private ImageView pointView;
    private BaseActivity context;

    public NewsColumn(Context context) {
        super(context);
    }

    public NewsColumn(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Requires the hosting activity to extend `BaseActivity`; any other context makes this
        // cast throw.
        this.context = (BaseActivity) context;
    }

    public NewsColumn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = (BaseActivity) context;
    }

    private Banner item;

    public Banner getItem() {
        return item;
    }

    public void setItem(Banner item) {
        // The item must be non-null. The tag holds the result of `getImg()`, not the item itself.
        this.setTag(item.getImg());
        this.item = item;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The `pic == null` check keeps a second call from building another indicator or replacing
        // listeners.
        if (pic == null) {
            pic = (ImageView) this.findViewById(R.id.pic);
            pointView = new ImageView(getContext());
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margin is in raw pixels (15), so the spacing between dots changes with screen
            // density.
            linearLayoutParams.rightMargin = 15;
            pointView.setLayoutParams(linearLayoutParams);
            // The dot starts disabled, so it is drawn with the disabled state of its `point_bg`
            // background.
            pointView.setEnabled(false);
            pointView.setBackgroundResource(R.drawable.point_bg);
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            this.setOnClickListener(listener);
        }

    }

    public ImageView getPic() {
        return pic;
    }

    public ImageView getPointView() {
        return pointView;
    }

    /**
     * Replaces the indicator built in `onFinishInflate`; `getPointView` then returns the
     * replacement.
     */
    public void setPointView(ImageView pointView) {
        this.pointView = pointView;
    }

}
