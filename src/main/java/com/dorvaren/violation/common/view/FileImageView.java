/*
 * An image view that stands for a non-image attachment, showing a generic file icon. Only the path
 * constructor sets the icon and the click handling. A click opens `FileDisplayActivity` with the
 * path as the "path" extra when the path is a web address, and otherwise shows a toast saying the
 * file address is invalid.
 */
package com.dorvaren.violation.common.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.FileDisplayActivity;

public class FileImageView extends AppCompatImageView {
    /**
     * The attachment location; the click handler reads it each time, so a value reassigned after
     * construction is the one used.
     */
    public String path;
    private Context mContext;

    public FileImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileImageView(Context context, String path) {
        super(context);
        this.path = path;
        mContext = context;
        this.setImageResource(R.mipmap.other_file_icon);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only paths starting with "http" are passed on; local paths are refused here.
                if(FileImageView.this.path.startsWith("http"))
                {
                    Intent intent = new Intent(mContext, FileDisplayActivity.class);
                    intent.putExtra("path",FileImageView.this.path);
                    mContext.startActivity(intent);
                }
                else
                {
                    WinToast.toast(mContext,"文件地址不正确");
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
