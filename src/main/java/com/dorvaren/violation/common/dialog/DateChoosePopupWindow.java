/*
 * Date picker popup with plus and minus buttons for year, month and day. calendar holds the
 * browsed date; each button moves it with Calendar.add, and init rewrites the three labels from it
 * as yyyy, MM and dd. The sure button joins the labels as yyyyMMdd (type 1) or yyyy-MM-dd and
 * writes the result to showView or, without one, to refreshUI. It then clears calendar and
 * dismisses, so the next show starts from today.
 */
package com.dorvaren.violation.common.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.main.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateChoosePopupWindow extends BasePopupWindow implements View.OnClickListener {

    /**
     * 刷新UI
     */
    private PopupWindowRefreshUI refresh;

    /**
     * 1是yyyyMMdd  2是yyyy-MM-dd
     */
    private int type = 1;

    /**
     * 刷新UI
     */
    private PopupWindowRefreshUI refreshUI;

    private LayoutInflater mLayoutInflater;

    private BaseActivity mActivity;

    private TextView title;

    private ImageView year_grow , month_grow , day_grow;

    private ImageView
            year_reduce , month_reduce , day_reduce;

    private TextView year , month , day;

    private Button sure;

    /**
     * Null between sessions; refreshTime creates it as the current date and time.
     */
    private Calendar calendar;

    /**
     * Two-digit patterns zero-pad, so March 5 shows as 03 and 05 and the joined strings keep a
     * fixed width.
     */
    private SimpleDateFormat yearSDF;

    private SimpleDateFormat monthSDF;

    private SimpleDateFormat daySDF;

    /**
     * Once set it stays set, so later showPopupWindow(parent) calls still write into it.
     */
    private TextView showView;

    public DateChoosePopupWindow(Activity context) {
        super(context);

        this.mActivity = (BaseActivity) context;

        initData();
    }

    public DateChoosePopupWindow(Activity context, PopupWindowRefreshUI refreshUI) {
        super(context);

        this.mActivity = (BaseActivity) context;

        this.refreshUI = refreshUI;
        this.refresh = refreshUI;

        initData();
    }

    private void initData() {
        mLayoutInflater = LayoutInflater.from(mActivity);
        View view = mLayoutInflater.inflate(R.layout.popupwindow_date_choose, null);

        this.setContentView(view);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        BitmapDrawable dw = new BitmapDrawable();
        this.setBackgroundDrawable(dw);


        yearSDF = new SimpleDateFormat("yyyy");
        monthSDF = new SimpleDateFormat("MM");
        daySDF = new SimpleDateFormat("dd");


        title = (TextView) view.findViewById(R.id.title);
        year_grow = (ImageView) view.findViewById(R.id.year_grow);
        month_grow = (ImageView) view.findViewById(R.id.month_grow);
        day_grow = (ImageView) view.findViewById(R.id.day_grow);
        year_reduce = (ImageView) view.findViewById(R.id.year_reduce);
        month_reduce = (ImageView) view.findViewById(R.id.month_reduce);
        day_reduce = (ImageView) view.findViewById(R.id.day_reduce);
        year = (TextView) view.findViewById(R.id.year);
        month = (TextView) view.findViewById(R.id.month);
        day = (TextView) view.findViewById(R.id.day);
        sure = (Button) view.findViewById(R.id.sure);

        year_grow.setOnClickListener(this);
        month_grow.setOnClickListener(this);
        day_grow.setOnClickListener(this);
        year_reduce.setOnClickListener(this);
        month_reduce.setOnClickListener(this);
        day_reduce.setOnClickListener(this);
        sure.setOnClickListener(this);

        // Fills the labels with today's date before the first show.
        refreshTime();

        // The calendar is reset here only when refresh exists; onDismissView is sent for every
        // dismissal, including the one after sure.
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (DateChoosePopupWindow.this.refresh != null) {
                    DateChoosePopupWindow.this.refresh.onDismissView();
                    DateChoosePopupWindow.this.calendar = null;
                }
            }
        });
    }

    public void setType(int type) {
        this.type = type;
    }

    public void refreshTime(){
        if (calendar == null){
            calendar = Calendar.getInstance();
        }

        init();
    }

    /**
     * All three labels read the same Calendar, so they always describe one valid date.
     */
    private void init() {
        year.setText(yearSDF.format(calendar.getTime()));
        month.setText(monthSDF.format(calendar.getTime()));
        day.setText(daySDF.format(calendar.getTime()));
    }

    /**
     * Calendar.add carries into larger fields and clamps the day: day_grow on 31 Jan gives 1 Feb,
     * month_grow on 31 Jan 2024 gives 29 Feb 2024, and year_reduce on 29 Feb 2024 gives 28 Feb
     * 2023. calendar must be non-null, which the show path ensures.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.year_grow:
                calendar.add(Calendar.YEAR, 1);
                init();
                break;
            case R.id.month_grow:
                calendar.add(Calendar.MONTH, 1);
                init();
                break;
            case R.id.day_grow:
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                init();
                break;
            case R.id.year_reduce:
                calendar.add(Calendar.YEAR, -1);
                init();
                break;
            case R.id.month_reduce:
                calendar.add(Calendar.MONTH, -1);
                init();
                break;
            case R.id.day_reduce:
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                init();
                break;
            case R.id.sure:
                // The result is built from the labels, not from calendar, so clearing it first
                // loses nothing; 2024, 03, 05 becomes "20240305" or "2024-03-05". showView takes
                // priority over the callback.
                calendar = null;

                if (showView != null) {
                    if(type == 1){
                        showView.setText(year.getText().toString() + month.getText().toString() + day.getText().toString());
                    }else {
                        showView.setText(year.getText().toString() + "-" + month.getText().toString() + "-" + day.getText().toString());
                    }
                } else {
                    if (refreshUI != null) {
                        if(type == 1){
                            refreshUI.refreshViewUI(year.getText().toString() + month.getText().toString() + day.getText().toString());
                        }else {
                            refreshUI.refreshViewUI(year.getText().toString() + "-" + month.getText().toString() + "-" + day.getText().toString());
                        }
                    }
                }

                dismiss();
                break;
        }
    }

    private View tag;

    public View getTag() {
        return tag;
    }

    public void setTag(View tag) {
        this.tag = tag;
    }

    public void showPopupWindow(View parent, TextView showView) {
        this.showView = showView;

        showPopupWindow(parent);
    }

    public void showPopupWindow(View parent) {
        // calendar is null after a confirm (or any dismiss, with a refresh listener), so reopening
        // resets to now; otherwise the last browsed date stays.
        if (calendar == null){
            refreshTime();
        }

        // A call while already showing closes the popup instead.
        if (!this.isShowing()) {
            showPopupWindow(parent, new Runnable() {
                @Override
                public void run() {
                    DateChoosePopupWindow.this.setFocusable(true);

                    DateChoosePopupWindow.this.showAtLocation(parent, Gravity.CENTER, 0, 0);

                    // Runs after the 200 ms delayed show, not when showPopupWindow returns.
                    if (refresh != null) {
                        refresh.onShowView();
                    }
                }
            });
        } else {
            this.dismiss();
        }
    }
}
