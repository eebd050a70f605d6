/*
 * Lists the device's picture files and lets the user tick up to max of them. loadPictures fills
 * pictures once during onCreate, before the empty hint and the grid adapter read it. Each grid tap
 * toggles one path in chosen, then redraws the title counter and the grid's checkboxes. The right
 * title button hands chosen back in the order the pictures were picked.
 */
package com.dorvaren.violation.thirdparty.lib.chooseview;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.main.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 从相册选择图片：传入 int "max"（最多可选张数），点确定后以 RESULT_OK 返回
 * "data" = 所选图片的绝对路径（ArrayList<String>）
 */
public class ChoosePictureActivity extends BaseActivity {

    private int max;
    // 设备上的全部图片路径，新的在前
    private ArrayList<String> pictures = new ArrayList<String>();
    // 已选图片路径，按选择顺序
    private ArrayList<String> chosen = new ArrayList<String>();
    private PictureAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_picture, true);
        setTitle("选择图片");
        // With no extra, max is 1; a max of 0 makes every tap on an unpicked picture show the
        // limit toast.
        max = getIntent().getIntExtra("max", 1);
        // Runs before any picture is picked, so the button first reads 确定(0/max), e.g. 确定(0/3).
        refreshRightText();
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty pick never returns RESULT_OK; the activity stays open.
                if (chosen.isEmpty()) {
                    WinToast.toast(ChoosePictureActivity.this, "请选择图片");
                    return;
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("data", chosen);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        loadPictures();
        // Checked once, right after loading; pictures is not reloaded while the screen is open.
        findViewById(R.id.empty).setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
        GridView grid = findView(R.id.grid);
        adapter = new PictureAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = pictures.get(position);
                // Deselecting skips the limit check, so a full selection can still be changed;
                // e.g. with max 2 and two picked, a third tap only toasts and changes nothing.
                if (chosen.contains(path)) {
                    chosen.remove(path);
                } else if (chosen.size() >= max) {
                    WinToast.toast(ChoosePictureActivity.this, "最多只能选择" + max + "张图片");
                    return;
                } else {
                    chosen.add(path);
                }
                refreshRightText();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshRightText() {
        setRightText("确定(" + chosen.size() + "/" + max + ")");
    }

    /**
     * 从媒体库读出设备上的图片文件
     */
    private void loadPictures() {
        // Only the DATA column is asked for, so getString(0) below reads the file path; DATE_ADDED
        // desc puts the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " desc");
        // A null cursor leaves pictures empty, which shows the empty view.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows with an empty path or a path that is no longer a file are skipped.
            if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                pictures.add(path);
            }
        }
        cursor.close();
    }

    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cell views are reused; only a missing one is inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_choose_picture, parent, false);
            }
            String path = pictures.get(position);
            bind((ImageView) convertView.findViewById(R.id.pic), path);
            ((CheckBox) convertView.findViewById(R.id.check)).setChecked(chosen.contains(path));
            return convertView;
        }
    }
}
