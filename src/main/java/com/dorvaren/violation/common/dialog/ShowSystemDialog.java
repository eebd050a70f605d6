/*
 * Builds a two-button confirm dialog from layout_system_dialog and returns it already showing. The
 * caller supplies the message, both button labels and both click handlers.
 */
package com.dorvaren.violation.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dorvaren.violation.R;

public class ShowSystemDialog {
    public static Dialog ShowConfirmDialog(Context context, String message,
                                        String sureText,String cancleText, OnClickListener sureListener,
                                        OnClickListener cancleListener) {
        Dialog dialog = null;
        dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before setContentView because an AlertDialog installs its own layout
        // when first shown, and that would replace a view set earlier.
        dialog.show();
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View view = mLayoutInflater.inflate(
                R.layout.layout_system_dialog, null);
        TextView sureButton =(TextView) view.findViewById(R.id.positive_button);
        TextView cancleButton =(TextView) view.findViewById(R.id.negative_button);
        TextView titileTextView =(TextView) view.findViewById(R.id.message);
        titileTextView.setText(message);
        // Each button carries the dialog as its tag, so a shared listener can call getTag() on the
        // clicked view and dismiss the right dialog.
        sureButton.setTag(dialog);
        cancleButton.setTag(dialog);
        sureButton.setText(sureText);
        cancleButton.setText(cancleText);
        sureButton.setOnClickListener(sureListener);
        cancleButton.setOnClickListener(cancleListener);
         dialog.setContentView(view);  
        // The window background is made fully transparent, so only the inflated layout's own
        // drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }
}
