/*
 * Static helpers that show short, centred toasts built from the custom `ui_toast` layout.
 * `makeText` inflates the layout, puts the text into its `android.R.id.message` view and returns
 * the toast without showing it. The two `toast` overloads call it and, when called off the main
 * thread, post the show call to the main looper. The `toastWithCat` pair builds and shows the
 * toast directly on the calling thread and does not check for a null context.
 */
package com.dorvaren.violation.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvaren.violation.R;

public class WinToast {
    public static void toast(Context context, int stringResId) {
        // A null context makes the call a silent no-op rather than an exception.
        if (context != null) {
            // The string is resolved on the calling thread, before any hand-off to the main
            // thread.
            CharSequence text = context.getResources().getText(stringResId);
            // Toasts need a Looper on the creating thread, so off the main thread the toast is
            // posted to the main looper.
            if (Looper.getMainLooper()
                    == Looper.myLooper()) {
                makeText(context, text).show();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        makeText(context, text).show();
                    }
                });
            }
        }

    }

    public static void toast(final Context context, final CharSequence text) {
        if (context != null) {
            if (Looper.getMainLooper()
                    == Looper.myLooper()) {
                makeText(context, text).show();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        makeText(context, text).show();
                    }
                });
            }
        }

    }


    public static void toastWithCat(Context context, int stringResId, boolean cat) {
        // Unlike `toast`, this throws when the context is null.
        CharSequence text = context.getResources().getText(stringResId);
        toastWithCat(context, text, cat);
    }

    public static void toastWithCat(Context context, CharSequence text, boolean cat) {
        // No switch to the main looper here, so the caller must be on a thread with a Looper,
        // normally the main thread.
        Toast toast = new Toast(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent leaves the root's layout parameters unset; the toast window
        // sizes the view.
        View view = inflater.inflate(R.layout.ui_toast, null);
        toast.setView(view);
        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);

        TextView textView = (TextView) view.findViewById(android.R.id.message);
        textView.setText(text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The caller must call `show()`; this method only configures the toast.
     */
    public static Toast makeText(Context context, CharSequence text) {
        Toast toast = new Toast(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ui_toast, null);
        toast.setView(view);
        TextView textView = (TextView) view.findViewById(android.R.id.message);
        textView.setText(text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

}
