/*
 * Shows a one-button notice dialog from layout_system_dialog2 and returns nothing. Like
 * ShowSystemDialog, it shows the AlertDialog first and then swaps in the custom view.
 */
package com.dorvaren.violation.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dorvaren.violation.R;

/**
 * One-button dialog. title fills R.id.title and content fills R.id.message; a null or empty value
 * hides that view instead.
 */
public class ShowSystemDialog2 {
    public static void ShowNoticeDialog(Context context, String title,
                                        String content, OnClickListener sureListener) {
        Dialog dialog = null;
        dialog = new AlertDialog.Builder(context).create();
        // Showing must come before setContentView, or the AlertDialog's own layout replaces the
        // custom view when it first shows.
        dialog.show();
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View view = mLayoutInflater.inflate(
                R.layout.layout_system_dialog2, null);
        TextView sureButton =(TextView) view.findViewById(R.id.sure);
        TextView titileTextView =(TextView) view.findViewById(R.id.title);
        TextView contentView =(TextView) view.findViewById(R.id.message);
        if (TextUtils.isEmpty(title)){
            titileTextView.setVisibility(View.GONE);
        }else {
            titileTextView.setText(title);
        }
        if (TextUtils.isEmpty(content)){
            contentView.setVisibility(View.GONE);
        }else {
            contentView.setText(content);
        }

        // With no return value, getTag() on the clicked button is the listener's only way to reach
        // and dismiss this dialog.
        sureButton.setTag(dialog);

        sureButton.setOnClickListener(sureListener);

        dialog.setContentView(view);
        // The transparent window background leaves only the layout's own shapes visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
