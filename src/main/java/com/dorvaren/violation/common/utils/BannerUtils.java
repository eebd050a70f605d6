/*
 * Sets up a ConvenientBanner carousel from a list of Banner objects. init gives the banner a
 * holder factory whose NetworkImageHolderView pages load each banner's image with xUtils, then
 * sets the two-dot page indicator, centered. The constructor only stores its arguments, so nothing
 * is shown until init is called.
 */
package com.dorvaren.violation.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.model.Banner;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.List;

/**
 * 描述：用来初始化Banner（广告图轮播）
 */
public class BannerUtils {
    private Activity mActivity;
    private ConvenientBanner mConvenientBanner;
    private List<Banner> mBannerList;
    private int mAnimIndex = 0; //animation index.
    private OnItemClickListener mOnItemClickListener;

    public BannerUtils(Activity mActivity, ConvenientBanner mConvenientBanner,
                       List<Banner> mBannerList, OnItemClickListener mOnItemClickListener, int mAnimIndex) {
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
        // With a null list no pages are set, but the indicator below is still configured.
        if (mBannerList != null) {
            // The factory makes a new holder for each page, and each holder owns its own
            // ImageView.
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

    /**
     * 一页广告图，加载Banner.getImg()
     */
    public class NetworkImageHolderView implements Holder<Banner> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // Built from the outer activity rather than the context argument; FIT_XY stretches the
            // image to fill the page without keeping its aspect ratio.
            imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Banner data) {
            // The same default icon shows while loading and on failure, so a broken address leaves
            // the placeholder in place.
            ImageOptions options = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setFailureDrawableId(R.mipmap.default_item_icon)
                    .setLoadingDrawableId(R.mipmap.default_item_icon)
                    .build();
            x.image().bind(imageView, data.getImg(), options);
        }
    }
}
