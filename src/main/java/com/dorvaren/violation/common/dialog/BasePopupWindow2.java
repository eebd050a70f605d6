/*
 * Generic centered popup that lists items of type T and reports the one tapped. A subclass
 * implements refreshData to get a JSON array and pass it to parsingData, which builds each element
 * into mClass, appends it to list and calls refreshUI. refreshUI draws one row per item, labelled
 * with the String field named by key and read through reflection. A row tap dismisses the popup,
 * stores the item as current, then fills showView or calls refresh.refreshViewUI; refresh also
 * hears onShowView and onDismissView.
 */
package com.dorvaren.violation.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePopupWindow2<T> extends PopupWindow implements View.OnClickListener {

    private Class<T> mClass;

    /**
     * parsingData appends here without clearing, and the show methods call refreshData only while
     * this list is empty.
     */
    public List<T> list = new ArrayList<T>();

    private LayoutInflater mLayoutInflater;

    /**
     * Names of String fields of T: key gives the row text and showView's text, value gives
     * showView's tag.
     */
    private String key;

    private String value;

    /**
     * 是否需要回调
     */
    private boolean isCallBack = false;

    /**
     * 选中
     */
    private T current;

    public BaseActivity mActivity;

    public PopupWindowRefreshUI refresh;

    private LinearLayout conentView;

    public TextView showView;

    public BasePopupWindow2(Activity activity, PopupWindowRefreshUI refresh, T current, Class<T> clazz, String key, String value) {
        super(activity);

        // The cast requires a BaseActivity; any other activity throws ClassCastException here.
        this.mActivity = (BaseActivity) activity;

        this.current = current;

        this.mLayoutInflater = LayoutInflater.from(this.mActivity);

        this.refresh = refresh;

        this.mClass = clazz;

        this.key = key;

        this.value = value;

        LinearLayout mLinearLayout = (LinearLayout) mLayoutInflater.inflate(
                R.layout.popupwindow_base, null);

        conentView = (LinearLayout) mLinearLayout.findViewById(R.id.content_layout);

        LinearLayout extra_layout = (LinearLayout) mLinearLayout.findViewById(R.id.extra_layout);

        extra_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView delete_btn = (TextView) mLinearLayout.findViewById(R.id.delete_btn);

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        this.setContentView(mLinearLayout);

        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

        BitmapDrawable dw = new BitmapDrawable();

        this.setBackgroundDrawable(dw);

        // Runs for every dismissal path, including a row tap, both buttons and the show toggle, so
        // refresh hears onDismissView each time.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (BasePopupWindow2.this.refresh != null) {
                    BasePopupWindow2.this.refresh.onDismissView();
                }
            }
        });
    }

    /**
     * Subclasses obtain the data here and pass it to parsingData; the show methods call this only
     * while list is empty.
     */
    public abstract void refreshData();

    /**
     * Empty data, a non-array JSON value and an empty array all dismiss the popup and toast msg.
     * For [{"name":"A"},{"name":"B"}] with key "name", two beans are appended and refreshUI shows
     * rows A and B. Malformed JSON throws from JsonParser.parse and is not caught here.
     */
    public void parsingData(String msg, String data) {
        if (TextUtils.isEmpty(data)) {
            WinToast.toast(mActivity, msg);

            this.dismiss();
        } else {
            Gson gson = new Gson();

            JsonElement json = new JsonParser().parse(data);

            if (json.isJsonArray()) {
                JsonArray jsonArray = json.getAsJsonArray();

                if (jsonArray.size() > 0) {
                    for (JsonElement element : jsonArray) {
                        T bean = gson.fromJson(element, mClass);

                        list.add(bean);
                    }

                    refreshUI();
                } else {
                    this.dismiss();

                    WinToast.toast(mActivity, msg);
                }
            } else {
                this.dismiss();

                WinToast.toast(mActivity, msg);
            }
        }
    }

    /**
     * Rebuilds every row from list; each row's TextView carries its bean as tag and this class as
     * click listener, which is how onClick gets the chosen item back.
     */
    public void refreshUI() {
        conentView.removeAllViews();

        int size = list.size();

        for (int i = 0; i < size; i++) {
            T bean = list.get(i);

            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_popupwindow_list, conentView, false);

            TextView msg = (TextView) view.findViewById(R.id.msg);

            // This local value shadows the field; it is the key field's text, or null when
            // reflection fails.
            String value = getFieldValueByFieldName(key, bean);

            msg.setText(value);

            msg.setTag(bean);

            msg.setOnClickListener(this);

            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            conentView.addView(view, margin);
        }
    }

    /**
     * 带 view  参数
     *
     * @param parent
     * @param showView
     */
    public void showPopupWindow(View parent, TextView showView) {
        this.showView = showView;

        // Loading comes before the show decision, so even a call that ends in dismiss can trigger
        // refreshData on an empty list.
        if (list.size() == 0) {
            refreshData();
        }

        // A call while already showing closes the popup instead.
        if (!this.isShowing()) {
            showPopupWindow(parent, new Runnable() {
                @Override
                public void run() {
                    // Focusability is set before showAtLocation because PopupWindow applies it
                    // only when next shown or updated.
                    BasePopupWindow2.this.setFocusable(true);

                    BasePopupWindow2.this.showAtLocation(parent, Gravity.CENTER, 0, 0);

                    if (BasePopupWindow2.this.refresh != null) {
                        BasePopupWindow2.this.refresh.onShowView();
                    }
                }
            });
        } else {
            this.dismiss();
        }
    }

    /**
     * 没有view  参数
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Same toggle, but shown at once, without hiding the keyboard or the 200 ms delay.
        if (list.size() == 0) {
            refreshData();
        }

        if (!this.isShowing()) {
            this.setFocusable(true);

            this.showAtLocation(parent, Gravity.CENTER, 0, 0);

            if (refresh != null) {
                refresh.onShowView();
            }
        } else {
            this.dismiss();
        }
    }

    public boolean isCallBack() {
        return isCallBack;
    }

    public void setCallBack(boolean callBack) {
        isCallBack = callBack;
    }

    /**
     * Dismisses first, so onDismissView fires before refreshViewUI. With showView set, the
     * callback runs only when isCallBack is true; without showView it always runs.
     */
    @Override
    public void onClick(View view) {
        this.dismiss();

        // Unchecked cast; it holds because refreshUI tags each row with a T bean.
        current = (T) view.getTag();

        refreshUI();

        if (showView != null) {
            showView.setText(getFieldValueByFieldName(key, current));
            showView.setTag(getFieldValueByFieldName(value, current));

            if (isCallBack) {
                if (refresh != null) {
                    refresh.refreshViewUI(current);
                }
            }
        } else {
            if (refresh != null) {
                refresh.refreshViewUI(current);
            }
        }
    }

    public void clear() {
        current = null;

        refreshUI();
    }


    /**
     * Same keyboard-hiding, 200 ms delayed show as BasePopupWindow, with the activity as context.
     */
    public void showPopupWindow(View parent, Runnable runnable) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
        }
        BaseActivity.handler.postDelayed(runnable, 200);
    }


    /**
     * 根据属性名获取属性值
     */
    public String getFieldValueByFieldName(String fieldName, Object object) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            // 对于私有变量的访问必须加上这个
            field.setAccessible(true);
            // 返回变量的值
            return (String) field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
