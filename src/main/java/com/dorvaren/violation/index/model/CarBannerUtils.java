/*
 * Builds the car pages of a ConvenientBanner: init hands the library a creator of
 * NetworkImageHolderView together with the car list, then sets a two-drawable dot indicator
 * centred horizontally. The library calls createView to inflate the item layout and cache its four
 * text views, then UpdateUI for a position to fill them from that Car. Tapping the edit text opens
 * EditCarActivity with the Car in the "data" extra. The activity given to the constructor is used
 * both for inflating and for starting the edit screen.
 */
package com.dorvaren.violation.index.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.dorvaren.violation.R;
import com.dorvaren.violation.index.activity.EditCarActivity;
import com.dorvaren.violation.main.model.Car;

import java.util.List;

/**
 * 描述：用来初始化CarBanner
 */
public class CarBannerUtils {
    private Activity mActivity;
    private ConvenientBanner mConvenientBanner;
    private List<Car> mBannerList;
    private int mAnimIndex = 0; //animation index.
    private OnItemClickListener mOnItemClickListener;

    public CarBannerUtils(Activity mActivity, ConvenientBanner mConvenientBanner,
                          List<Car> mBannerList, OnItemClickListener mOnItemClickListener, int mAnimIndex ) {
        this.mConvenientBanner = mConvenientBanner;
        this.mBannerList = mBannerList;
        this.mActivity = mActivity;
        this.mOnItemClickListener = mOnItemClickListener;
        this.mAnimIndex = mAnimIndex;
    }

    /**
     * 初始化Convenient Banner.
     */
    public void init() {
        // With a null list no pages are set, but the indicator below is still applied.
        if(mBannerList!=null){
            mConvenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                @Override
                public NetworkImageHolderView createHolder() {
                    return new NetworkImageHolderView();
                }
            }, mBannerList);
        }
        mConvenientBanner
                .setPageIndicator(new int[]{R.drawable.point_normal, R.drawable.point_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    public class NetworkImageHolderView implements Holder<Car> {
        private TextView carName,editCar,examine_time,tips;
        @Override
        public View createView(Context context) {
            // Inflates through the stored activity rather than the context argument; with a null
            // root the layout's own root layout params are not applied here.
            View view = LayoutInflater.from(mActivity). inflate(R.layout.item_nian_jian_list, null);
            carName = (TextView) view.findViewById(R.id.carName);
            editCar = (TextView) view.findViewById(R.id.editCar);
            examine_time = (TextView) view.findViewById(R.id.examine_time);
            tips = (TextView) view.findViewById(R.id.tips);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, final Car data) {
            // The plate text is the prefix joined directly to the plate number, e.g. prefix "A"
            // and number "12345" give "A12345".
            carName.setText(data.getPrefix()+data.getPlateNumber());
            // The listener is replaced on every bind, so a click opens the Car bound last to this
            // holder.
            editCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, EditCarActivity.class);
                    intent.putExtra("data",data);
                    mActivity.startActivity(intent);
                }
            });
            //兼容7.0以下和7.0及以上系统的Html解析
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getExamine_lang is treated as HTML markup, while getExamine_lang1 below is set
                // as plain text.
                examine_time.setText(Html.fromHtml(data.getExamine_lang(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                examine_time.setText(Html.fromHtml(data.getExamine_lang()));
            }
            tips.setText(data.getExamine_lang1());
        }
    }
}
