/*
 * Shows a full-screen popup with a pair of buttons and a tips text that carries two green
 * clickable ranges, each opening WebDetailActivity with its own page address. The no button
 * dismisses the popup and finishes the host. The yes button dismisses it, saves false through
 * Preferences.saveFirstEnter and calls the host's goToActivity. The whole view is built once in
 * init, from the constructor, before any show call.
 */
package com.dorvaren.violation.main.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.WebDetailActivity;
import com.dorvaren.violation.common.config.Preferences;
import com.dorvaren.violation.common.dialog.BasePopupWindow;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.main.activity.AppStartActivity;

public class XieYiPopupWindow extends BasePopupWindow {
    private AppStartActivity mActivity;
    private LayoutInflater mLayoutInflater;

    TextView btn_yes, btn_no;

    TextView tips;

    public XieYiPopupWindow(Activity context, PopupWindowRefreshUI popupWindowRefreshUI) {
        super(context);
        // Both constructors cast the given Activity to AppStartActivity, so any other host throws
        // ClassCastException.
        mActivity = (AppStartActivity) context;
        init();
    }

    public XieYiPopupWindow(Activity context) {
        super(context);
        mActivity = (AppStartActivity) context;
        init();
    }

    private void init() {
        mLayoutInflater = LayoutInflater.from(mActivity);
        LinearLayout contentView = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_xie_yi, null);
        btn_no = contentView.findViewById(R.id.btn_no);
        btn_yes = contentView.findViewById(R.id.btn_yes);
        tips = contentView.findViewById(R.id.tips);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);


        // PopupWindow needs a non-null background to handle outside touches and the back key, and
        // an empty BitmapDrawable draws nothing over the layout.
        setBackgroundDrawable(new BitmapDrawable());


        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mActivity.finish();
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed and the flag stored before goToActivity runs, so the
                // saved value is already false when the host moves on.
                dismiss();
                Preferences.saveFirstEnter(false);
                mActivity.goToActivity();
            }
        });

        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(tips.getText().toString());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mActivity, WebDetailActivity.class);
                intent.putExtra("url", "http://app.example/agreement.html");
                mActivity.startActivity(intent);
            }
        };
        // Both ranges are fixed widths from the first 《: [index, index+8) and [index+9, index+17),
        // which skips the character at index+8. For example, with 《 at 12 the ranges are [12,20)
        // and [21,29). The text must contain 《 and reach index+17, or setSpan throws on the
        // bounds.
        int index = tips.getText().toString().indexOf("《");
        spannableString.setSpan(clickableSpan, index, index + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#00CD66"));
        spannableString.setSpan(foregroundColorSpan, index, index + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mActivity, WebDetailActivity.class);
                intent.putExtra("url", "http://app.example/privacy1_main.html");
                mActivity.startActivity(intent);
            }
        };
        spannableString.setSpan(clickableSpan1, index + 9, index + 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#00CD66"));
        spannableString.setSpan(foregroundColorSpan1, index + 9, index + 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Without LinkMovementMethod, taps never reach the ClickableSpans and the ranges would
        // only be coloured.
        tips.setMovementMethod(LinkMovementMethod.getInstance());
        tips.setText(spannableString);

    }

    /**
     * Toggles the popup. When it is hidden, a Runnable goes to the base two-argument
     * showPopupWindow; the Runnable makes the popup focusable and centers it over p's window. When
     * it is showing, it is dismissed.
     */
    public void showPopupWindow(final View p) {
        if (!isShowing()) {
            showPopupWindow(p, new Runnable() {
                @Override
                public void run() {
                    setFocusable(true);
                    showAtLocation(p, Gravity.CENTER, 0, 0);
                }
            });
        } else {
            dismiss();
        }
    }
}
