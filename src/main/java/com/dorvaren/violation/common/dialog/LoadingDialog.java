/*
 * Loading indicator whose image animation runs while the dialog is shown. The static show methods
 * keep one shared instance, reusing it for the same context and replacing it for a different one.
 * show and dismiss are overridden to start and stop the animation.
 */
package com.dorvaren.violation.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaren.violation.R;

public class LoadingDialog extends Dialog {

    private ImageView animation_IV;

    private TextView title;

    private AnimationDrawable ad;

    /**
     * The one shared instance; dismissProgressDialog clears it only after dismissing a dialog that
     * is showing.
     */
    private static LoadingDialog dialog;

    public LoadingDialog(Context context) {
        super(context, R.style.WinDialog);

        setContentView(R.layout.ui_dialog_loading);
        this.animation_IV = (ImageView) findViewById(R.id.animation_IV);
        title = (TextView) findViewById(R.id.title);
        // The layout's image must carry an AnimationDrawable, or this cast throws.
        ad = (AnimationDrawable)animation_IV.getDrawable();
    }

    public void setTitle(String message){
        title.setText(message);
    }


    /**
     * Not cancelable. A reused instance keeps any title text set by an earlier call that passed a
     * message.
     */
    public static LoadingDialog showProgressDialog(Context context) {
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }

        // do this incase the context is different
        if (dialog.getContext() != context) {
            // An old dialog that is not showing is not dismissed; its reference is simply replaced
            // by the new one.
            dismissProgressDialog();
            dialog = new LoadingDialog(context);
        }

        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    public static LoadingDialog showProgressDialog(Context context, String message) {
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }

        // do this incase the context is different
        if (dialog.getContext() != context) {
            dismissProgressDialog();
            dialog = new LoadingDialog(context);
        }
        dialog.setTitle(message);
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    /**
     * When cancelable, a user cancel leaves the shared reference set, so the next call reuses that
     * instance.
     */
    public static LoadingDialog showProgressDialog(Context context, boolean cancelable) {
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }

        // do this incase the context is different
        if (dialog.getContext() != context) {
            dismissProgressDialog();
            dialog = new LoadingDialog(context);
        }

        dialog.setCancelable(cancelable);
        dialog.show();

        return dialog;
    }

    /**
     * If dismiss throws, the exception is swallowed and the reference is kept.
     */
    public static void dismissProgressDialog() {
        if (dialog == null) {
            return;
        }

        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;

            } catch (Exception e) {
                // nothing
            }
        }
    }

    @Override
    public void show() {
        super.show();
        ad.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        ad.stop();
    }
}
