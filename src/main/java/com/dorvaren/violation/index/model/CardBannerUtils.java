/*
 * Builds the card pages of a ConvenientBanner the same way as the car banner: init registers a
 * NetworkImageHolderView creator with the card list and sets a centred dot indicator. Each holder
 * inflates one layout holding two alternative panels and caches their views in createView;
 * UpdateUI then shows one panel for the Card it gets. A Card with an empty id is drawn as an
 * add-card page whose button opens AddCardActivity with no extra. Any other Card shows its licence
 * number, texts and an edit button that opens AddCardActivity with the Card in the "data" extra.
 */
package com.dorvaren.violation.index.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.dorvaren.violation.R;
import com.dorvaren.violation.index.activity.AddCardActivity;
import com.dorvaren.violation.main.model.Card;

import java.util.List;

/**
 * 描述：用来初始化CardBanner
 */
public class CardBannerUtils {
    private Activity mActivity;
    private ConvenientBanner mConvenientBanner;
    private List<Card> mBannerList;
    private int mAnimIndex = 0; //animation index.
    private OnItemClickListener mOnItemClickListener;

    public CardBannerUtils(Activity mActivity, ConvenientBanner mConvenientBanner,
                          List<Card> mBannerList, OnItemClickListener mOnItemClickListener, int mAnimIndex ) {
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
        // A null list skips setPages; the indicator is still set.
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

    public class NetworkImageHolderView implements Holder<Card> {
        private TextView cardName,editCard,examine_lang,examine_lang1;
        private LinearLayout add_card;
        private LinearLayout one_layout,two_layout;
        @Override
        public View createView(Context context) {
            // Both panels live in this one layout, so switching between them is only a visibility
            // change.
            View view = LayoutInflater.from(mActivity). inflate(R.layout.item_card_list_1, null);
            one_layout = (LinearLayout) view.findViewById(R.id.one_layout);
            cardName = (TextView) view.findViewById(R.id.cardName);
            editCard = (TextView) view.findViewById(R.id.editCard);
            examine_lang = (TextView) view.findViewById(R.id.examine_lang);
            examine_lang1 = (TextView) view.findViewById(R.id.examine_lang1);
            two_layout = (LinearLayout) view.findViewById(R.id.two_layout);
            add_card = (LinearLayout) view.findViewById(R.id.add_card);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, final Card data) {
            // TextUtils.isEmpty is true for null or "", so a Card whose id is, e.g., "" selects
            // the add-card panel.
            if (TextUtils.isEmpty(data.getId())) {
                // Both branches set both panels' visibility, since a panel shown for one card
                // would otherwise keep that state when this holder binds the next.
                one_layout.setVisibility(View.GONE);
                two_layout.setVisibility(View.VISIBLE);
                add_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, AddCardActivity.class);
                        mActivity.startActivity(intent);
                    }
                });
            } else {
                one_layout.setVisibility(View.VISIBLE);
                two_layout.setVisibility(View.GONE);
                cardName.setText(data.getLicensenumber());
                editCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, AddCardActivity.class);
                        intent.putExtra("data", data);
                        mActivity.startActivity(intent);
                    }
                });
                // When the text equals this fixed placeholder, the whole parent row is made
                // INVISIBLE, keeping its space in the layout, and the text view is left unchanged.
                if ("未填写发证日期".equals(data.getExamine_lang())) {
                    ((View) (examine_lang.getParent())).setVisibility(View.INVISIBLE);
                } else {
                    ((View) (examine_lang.getParent())).setVisibility(View.VISIBLE);
                    examine_lang.setText(data.getExamine_lang());
                }
                // The second text is set in both cases, unlike the first.
                examine_lang1.setText(data.getExamine_lang1());
            }
        }
    }
}
