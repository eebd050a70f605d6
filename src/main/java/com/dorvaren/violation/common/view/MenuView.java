/*
 * A title bar whose child views come from the inflated layout by id: left icon, title, right icon,
 * right text and right layout. `onFinishInflate` looks up and caches these views and makes the
 * left icon finish the host activity by default. The setters then change text, visibility and
 * listeners on the cached views. Except for `setTitle`, the setters need `onFinishInflate` to have
 * run first. Every constructor casts the context to `Activity`, so the view can only be created
 * with an activity context.
 */
package com.dorvaren.violation.common.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvaren.violation.R;

/**
 * 自定义 title 菜单
 */
public class MenuView extends RelativeLayout {
    private Activity activity;
    private ImageView left_icon;
    private TextView title;
    private ImageView right_icon;
    private LinearLayout rightLinearLayout;
    private TextView right_tv;

    public MenuView(Context context) {
        super(context);
        // Throws ClassCastException when the context is not an Activity.
        activity = (Activity) context;
    }


    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The null check on `title` makes the lookup and default listener run only once.
        if (title == null) {
            left_icon = (ImageView) findViewById(R.id.left_icon);
            rightLinearLayout = (LinearLayout) findViewById(R.id.right_layout);
            title = (TextView) findViewById(R.id.title);
            right_icon = (ImageView) findViewById(R.id.right_icon);
            right_tv = (TextView) findViewById(R.id.right_tv);
            // This default back behaviour is replaced by `setLeftLinearLayoutClickListener`, which
            // sets a new listener on the same icon.
            left_icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }
    }

    public void setTitle(String str) {
        // Calls made before inflation finishes are ignored instead of throwing.
        if (title != null) {
            title.setText(str);
        }
    }

    public void setLeftLinearLayoutVisibility(int visibility) {
        left_icon.setVisibility(visibility);
    }

    public void setRightText(String str) {
        // A null or empty string hides the right text entirely (GONE, so it takes no space) rather
        // than showing an empty label.
        if (!TextUtils.isEmpty(str)) {
            right_tv.setVisibility(VISIBLE);
            right_tv.setText(str);
        } else {
            right_tv.setVisibility(GONE);
        }

    }

    public void setLeftLinearLayoutClickListener(OnClickListener onClickListener) {
        left_icon.setOnClickListener(onClickListener);
    }

    public void setRightTextClickListener(OnClickListener onClickListener) {
        right_tv.setOnClickListener(onClickListener);
    }

    /**
     * Setting an icon also makes it visible, so callers need no separate visibility call.
     */
    public void setRightIcon(int resId) {
        right_icon.setVisibility(VISIBLE);
        right_icon.setImageResource(resId);
    }

    public void setRightIconClickListener(OnClickListener onClickListener) {
        right_icon.setOnClickListener(onClickListener);
    }

}
