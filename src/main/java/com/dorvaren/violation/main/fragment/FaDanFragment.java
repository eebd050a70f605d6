/*
 * Inflates the screen layout, sizes the banner to the display width and sends clicks on five views
 * through one onClick switch. The phone view opens a tel: URI, the tips image opens
 * BigViewListActivity on a single image, and the problem view always opens FaDanProblemActivity.
 * The order and add views go on only when the host's checkIsLogin returns true. The add view also
 * needs the entered code to be at least 15 characters, and passes it as the "data" extra.
 */
package com.dorvaren.violation.main.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.BigViewListActivity;
import com.dorvaren.violation.common.fragment.IFFragment;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.fadan.activity.AddFaDanActivity;
import com.dorvaren.violation.fadan.activity.FaDanProblemActivity;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.activity.FkOrderActivity;

public class FaDanFragment extends IFFragment implements View.OnClickListener {

    private ImageView banner, tips;
    private TextView problem;
    private EditText code;
    private LinearLayout add_fa_dan;
    TextView fadan_order, phone_number;


    /**
     * Cached in init from getActivity(). The cast means the host must be a BaseActivity.
     */
    private BaseActivity activity;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fa_dan, container, false);
        // init must run before initData, because initData registers listeners on the views that
        // init looks up.
        init(view);
        initData();
        return view;
    }

    private void init(View view) {
        activity = (BaseActivity) getActivity();
        banner = view.findViewById(R.id.banner);
        problem = view.findViewById(R.id.problem);
        code = view.findViewById(R.id.code);
        add_fa_dan = view.findViewById(R.id.add_fa_dan);
        tips = view.findViewById(R.id.tips);
        fadan_order = view.findViewById(R.id.fadan_order);
        phone_number = view.findViewById(R.id.phone_number);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        // Keeps a 792:354 width-to-height ratio, and integer math truncates the result. For
        // example, a 1080-pixel width gives 1080*354/792 = 482.
        layoutParams.height = ScreenUtil.getDisplayWidth() * 354 / 792;
        banner.setLayoutParams(layoutParams);
    }

    private void initData() {
        add_fa_dan.setOnClickListener(this);
        problem.setOnClickListener(this);
        tips.setOnClickListener(this);
        fadan_order.setOnClickListener(this);
        phone_number.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_number:
                // ACTION_VIEW with a tel: URI opens the dialer with the shown number filled in,
                // rather than placing the call.
                Uri uri = Uri.parse("tel:" + phone_number.getText().toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.tips:
                // The viewer gets an array holding one URL from ImageUtils and starts at index 0,
                // so it opens on that image.
                String[] images = new String[]{ImageUtils.getImageUrl("com/img/img7.jpg")};
                Intent intent1 = new Intent(getActivity(), BigViewListActivity.class);
                intent1.putExtra("index", 0);
                intent1.putExtra("bigPics", images);
                startActivity(intent1);
                break;
            case R.id.fadan_order:
                if (activity.checkIsLogin()) {
                    startActivity(new Intent(getActivity(), FkOrderActivity.class));
                }
                break;
            case R.id.add_fa_dan:
                if (activity.checkIsLogin()) {
                    // A length of 15 or more is the only format check. A 14-character entry shows
                    // the toast, while a 15-character one opens AddFaDanActivity.
                    if (!TextUtils.isEmpty(code.getText().toString()) && code.getText().toString().length() >= 15) {
                        Intent intent2 = new Intent(getActivity(), AddFaDanActivity.class);
                        intent2.putExtra("data", code.getText().toString());
                        startActivity(intent2);
                    } else {
                        WinToast.toast(getActivity(), "决定书编号格式不正确!");
                    }
                }
                break;
            case R.id.problem:
                startActivity(new Intent(getActivity(), FaDanProblemActivity.class));
                break;
            default:
                break;
        }
    }
}
