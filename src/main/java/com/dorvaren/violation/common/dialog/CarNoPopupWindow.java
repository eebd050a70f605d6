/*
 * Plate-number keyboard shown as a full-screen popup. Keys are TextViews in the rows of
 * input_layout: refreshUI shows a key tagged "" only in mode 1, leaves "删除" alone and splits other
 * tags on "/" into their mode 1 and mode 2 labels. When shown with a prefix view, the first
 * ordinary key fills that view and switches to mode 2. Later keys edit plateNumber up to 7
 * characters, and each edit reports prefixText plus the plate text through refreshUI.
 */
package com.dorvaren.violation.common.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.main.activity.BaseActivity;

public class CarNoPopupWindow extends BasePopupWindow implements View.OnClickListener {

    /**
     * 刷新UI
     */
    PopupWindowRefreshUI refreshUI;

    private LayoutInflater mLayoutInflater;

    private BaseActivity mActivity;

    /**
     * 主键盘
     */
    private LinearLayout input_layout;

    /**
     * 其它键盘
     */
    private LinearLayout other_layout;

    /**
     * 完成按钮
     */
    private TextView btn_finish;

    /**
     * 1是主键盘  2是其它键盘
     */
    private int type = 1;

    /**
     * Non-null only until the first ordinary key is pressed; while set, onClick sends key presses
     * to it instead of plateNumber.
     */
    private TextView prefix;

    /**
     * The chosen prefix's text, kept for the callback after prefix is cleared
     */
    private String prefixText = "";

    /**
     * Must be set before any key other than the mode switch is pressed, or onClick throws
     * NullPointerException.
     */
    private TextView plateNumber;

    public CarNoPopupWindow(Activity context, PopupWindowRefreshUI refreshUI) {
        super(context);

        this.refreshUI = refreshUI;

        this.mActivity = (BaseActivity) context;

        init();
    }

    public CarNoPopupWindow(Activity context) {
        super(context);

        this.mActivity = (BaseActivity) context;

        init();
    }

    private void init() {
        this.mLayoutInflater = LayoutInflater.from(this.mActivity);

        LinearLayout mLinearLayout = (LinearLayout) mLayoutInflater.inflate(
                R.layout.popupwindow_car_no, null);

        input_layout = (LinearLayout) mLinearLayout.findViewById(R.id.input_layout);

        other_layout = (LinearLayout) mLinearLayout.findViewById(R.id.other_layout);

        btn_finish = (TextView) mLinearLayout.findViewById(R.id.btn_finish);

        this.setContentView(mLinearLayout);

        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

        BitmapDrawable dw = new BitmapDrawable();

        this.setBackgroundDrawable(dw);

        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarNoPopupWindow.this.dismiss();
            }
        });


        // 主键盘 按钮长宽
        int huanyuan_height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(40)) / 10;

        int huanyuan_width = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(36) - huanyuan_height * 7) / 2;

        // 主键盘 行数
        int row = input_layout.getChildCount();

        for (int i = 0; i < row; i++) {
            // 主键盘 列数
            ViewGroup row_layout = (ViewGroup) input_layout.getChildAt(i);

            int col = row_layout.getChildCount();

            for (int j = 0; j < col; j++) {
                // Every key, control keys included, gets this class as listener and has its size
                // written into its existing LayoutParams.
                View view = row_layout.getChildAt(j);

                view.setOnClickListener(this);

                String tag = (String) view.getTag();

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

                layoutParams.height = huanyuan_height;

                if ("ABC/地区".equals(tag) || "删除".equals(tag)) {
                    layoutParams.width = huanyuan_width;
                } else {
                    layoutParams.width = huanyuan_height;
                }
            }
        }

        other_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarNoPopupWindow.this.dismiss();
            }
        });
    }


    /**
     * Starts in mode 1 with a fresh prefix target, so the first ordinary key becomes the prefix.
     */
    public void showPopupWindow(View parent, TextView prefix, TextView plateNumber) {
        this.type = 1;
        this.prefix = prefix;
        this.plateNumber = plateNumber;

        refreshUI();

        showPopupWindow(parent);
    }

    /**
     * Mode 2 without touching prefix or prefixText, so callbacks still prepend the last chosen
     * prefix, and a prefix target left unfilled by an earlier call still takes the next key.
     */
    public void showPopupWindow(View parent, TextView plateNumber) {
        this.type = 2;
        refreshUI();

        this.plateNumber = plateNumber;

        showPopupWindow(parent);
    }

    /**
     * Shows through the base delayed helper, or dismisses if already showing.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            showPopupWindow(parent, new Runnable() {
                @Override
                public void run() {
                    CarNoPopupWindow.this.setFocusable(true);

                    CarNoPopupWindow.this.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            });
        } else {
            this.dismiss();
        }
    }

    /**
     * 刷新切换键盘
     */
    private void refreshUI() {
        // 行数
        int row = input_layout.getChildCount();

        for (int i = 0; i < row; i++) {
            // 列数
            ViewGroup row_layout = (ViewGroup) input_layout.getChildAt(i);

            int col = row_layout.getChildCount();

            for (int j = 0; j < col; j++) {
                TextView view = (TextView) row_layout.getChildAt(j);

                String tag = (String) view.getTag();

                if ("".equals(tag)) {
                    if (type == 1) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                } else if ("删除".equals(tag)) {

                } else {
                    if (type == 1) {
                        view.setText(tag.split("/")[0]);
                    } else {
                        view.setText(tag.split("/")[1]);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        TextView child = (TextView) view;

        String tag = (String) view.getTag();

        // While a prefix target is pending, the delete and switch keys are ignored; any other
        // key's label becomes the prefix, is kept in prefixText and switches to mode 2.
        if (prefix != null) {
            if ("删除".equals(tag) || "ABC/地区".equals(tag)) {

            } else {
                prefix.setText(child.getText());
                prefixText = child.getText().toString();

                type = 2;

                // Clearing prefix routes all later presses to the plate branch.
                prefix = null;

                refreshUI();
            }
        } else {
            // The switch key flips between modes and edits nothing.
            if ("ABC/地区".equals(tag)) {

                if (type == 1) {
                    type = 2;
                } else {
                    type = 1;
                }

                refreshUI();

                return;
            }

            String text = plateNumber.getText().toString();

            if ("删除".equals(tag)) {
                // Delete does nothing on empty text and otherwise drops the last character before
                // reporting.
                if (text.length() >= 1) {
                    plateNumber.setText(text.subSequence(0, text.length() - 1));

                    if (refreshUI != null) {
                        refreshUI.refreshViewUI(prefixText + plateNumber.getText().toString());
                    }
                }
            } else {
                // Appends only while the text is shorter than 7: "A12345" plus "6" gives "A123456"
                // and reports prefixText + "A123456", and further keys are ignored.
                if (text.length() < 7) {
                    plateNumber.setText(text + child.getText().toString());

                    if (refreshUI != null) {
                        refreshUI.refreshViewUI(prefixText + plateNumber.getText().toString());
                    }
                }
            }
        }
    }
}
