/*
 * Full-screen popup that offers take-picture, photo-album and cancel choices, built from the
 * popupwindow_choose_pic layout. The constructor wires the surrounding area and the cancel row to
 * close the popup. Callers plug their own actions into the take-picture and photo-album rows
 * through the two setters. showPopupWindow works as a toggle: it shows the popup centered when
 * hidden and dismisses it when it is already showing.
 */
package com.dorvaren.violation.common.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvaren.violation.R;

public class PictureChoosePopupWindow extends BasePopupWindow implements
        View.OnClickListener {
    private LayoutInflater mLayoutInflater;
    private Activity context;
    private TextView title, take_picture, photo_album, cancel;

    public PictureChoosePopupWindow(final Activity context) {
        super(context);
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        final RelativeLayout view = (RelativeLayout) mLayoutInflater.inflate(
                R.layout.popupwindow_choose_pic, null);
        title = (TextView) view.findViewById(R.id.title);
        take_picture = (TextView) view.findViewById(R.id.take_picture);
        photo_album = (TextView) view.findViewById(R.id.photo_album);
        cancel = (TextView) view.findViewById(R.id.cancel);
        // Taps on extra_layout close the popup, so touching the area around the choices acts the
        // same as cancel.
        view.findViewById(R.id.extra_layout).setOnClickListener(this);
        take_picture.setOnClickListener(this);
        photo_album.setOnClickListener(this);
        cancel.setOnClickListener(this);

        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setTitle(String s) {
        title.setText(s);
    }

    public void showPopupWindow(final View parent) {
        if (!isShowing()) {
            // The centered showAtLocation call is not run here; it is handed as a Runnable to the
            // inherited two-argument showPopupWindow.
            showPopupWindow(parent, new Runnable() {
                @Override
                public void run() {
                    showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            });

        } else {
            dismiss();
        }
    }

    /**
     * Replaces this popup as the row's listener. onClick never handled take_picture, so the popup
     * stays open unless l dismisses it.
     */
    public void setTakePictureOnClickListener(OnClickListener l) {
        take_picture.setOnClickListener(l);

    }

    public void setPhotoAlbumOnClickListener(OnClickListener l) {

        photo_album.setOnClickListener(l);
    }

    @Override
    public void onClick(View view) {
        // Only extra_layout and cancel dismiss the popup. take_picture and photo_album fall to
        // default and do nothing until their setters install listeners.
        switch (view.getId()) {
        case R.id.extra_layout:
            dismiss();
            break;
        case R.id.cancel:
            dismiss();
            break;
        default:
            break;
        }

    }
}
