/*
 * Shows the current user's driving licences in a carousel under a header image, with a leading
 * placeholder page for adding a new licence, and sends the action button either to adding a
 * licence or to a replacement request for the selected one. onCreate sizes the views and wires
 * listeners once, while onResume fetches the licence list again each time the screen comes back.
 * The success handler parses into the shared list field, and onFinished rebuilds the banner from
 * the placeholder plus that list. The button's text and tag carry the state that the click handler
 * reads, and two tabs switch between two content layouts.
 */
package com.dorvaren.violation.index.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.ShowSystemDialog2;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.model.CardBannerUtils;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.main.model.Card;
import com.dorvaren.violation.user.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class HuanZhengActivity extends BaseActivity implements View.OnClickListener {

	private ImageView bg_huan_zheng;
	private ConvenientBanner convenientBanner;
	private CardBannerUtils bannerUtils;
	TextView btn_huan_zheng, show_tips;
	LinearLayout tab_one_layout, tab_two_layout;
	ImageView tab_one_iv, tab_two_iv;
	TextView tab_one_tv, tab_two_tv;
	/**
	 * The same list object is handed to CardBannerUtils in initData and is later cleared and
	 * refilled in place, so the helper sees the new contents without being rebuilt.
	 */
	private ArrayList<Card> bannerList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huan_zheng, true);
		init();
		initData();
	}

	private void init() {
		bg_huan_zheng = (ImageView) findViewById(R.id.bg_huan_zheng);
		convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
		btn_huan_zheng = (TextView) findViewById(R.id.btn_huan_zheng);
		show_tips = (TextView) findViewById(R.id.show_tips);
		tab_one_iv = (ImageView) findViewById(R.id.tab_one_iv);
		tab_one_tv = (TextView) findViewById(R.id.tab_one_tv);
		tab_two_iv = (ImageView) findViewById(R.id.tab_two_iv);
		tab_two_tv = (TextView) findViewById(R.id.tab_two_tv);
		tab_one_layout = (LinearLayout) findViewById(R.id.tab_one_layout);
		tab_two_layout = (LinearLayout) findViewById(R.id.tab_two_layout);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bg_huan_zheng.getLayoutParams();
		// Keeps the header at an 800:360 aspect ratio, for example 1080 px wide gives 1080 * 360 /
		// 800 = 486 px; multiplying before dividing stops integer division from turning 360 / 800
		// into 0.
		params.height = ScreenUtil.getDisplayWidth() * 360 / 800;
		bg_huan_zheng.setLayoutParams(params);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) convenientBanner.getLayoutParams();
		// The banner starts at 70% of the header height, so 486 gives 340 px and the cards overlap
		// the lower part of the image.
		params2.topMargin = (int) (params.height * 0.7);
		convenientBanner.setLayoutParams(params2);
	}

	private void initData() {
		btn_huan_zheng.setOnClickListener(this);
		show_tips.setOnClickListener(this);
		tab_one_tv.setOnClickListener(this);
		tab_two_tv.setOnClickListener(this);
		bannerUtils = new CardBannerUtils(this, convenientBanner, bannerList, null, 1);
		convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Guards against a page index beyond the current list while the list is being
				// rebuilt.
				if (arg0 < bannerList.size()) {
					Card card = bannerList.get(arg0);
					// Only the placeholder has an empty id; the tag is not cleared here, but the
					// click handler checks the text first, so an older tag is ignored on this
					// page.
					if (TextUtils.isEmpty(card.getId())) {
						btn_huan_zheng.setText("新增驾驶证");
					} else {
						btn_huan_zheng.setText("去办理补换证");
						btn_huan_zheng.setTag(card);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetching on every resume lets a licence added in AddCardActivity appear when the user
		// returns.
		getData();
	}

	/**
	 * Carries the parsed result from onSuccess to onFinished; getData resets it to null so a
	 * failed request leaves only the placeholder page.
	 */
	ArrayList list = null;

	private void getData() {
		list = null;
		User user = DorvarenContext.getInstance().getCurrentUser();
		// The millisecond timestamp and its MD5 hash are sent together as the request's signature
		// pair.
		final String timeStamp = String.valueOf(new Date().getTime());
		HttpManager.IndexHttp().getMyLicenses(user.getUnionId(), timeStamp,MD5.hexMD5(timeStamp), new ResultCallback(this) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						// A code of "0" means success, and "data" holds a JSON array of Card
						// objects.
						if ("0".equals(jsonObject.getString("code"))) {
							String reult = jsonObject.getString("data");
							Gson gson = new Gson();
							list = gson.fromJson(reult, new TypeToken<List<Card>>() {
							}.getType());
						} else {
							WinToast.toast(HuanZhengActivity.this, R.string.system_reponse_data_error);
						}
					} catch (Exception e) {
						e.printStackTrace();
						WinToast.toast(HuanZhengActivity.this, R.string.system_reponse_data_error);
					}
				} else {
					WinToast.toast(HuanZhengActivity.this, R.string.system_reponse_data_error);
				}
			}
			@Override
			public void onFinished() {
				// Rebuilding here rather than in onSuccess means any path that reaches onFinished
				// ends with at least the placeholder page.
				bannerList.clear();
				// first page is the placeholder for adding a new licence
				Card card = new Card();
				card.setId(null);
				bannerList.add(card);
				if (list != null) {
					bannerList.addAll(list);
				}
				// Must run after bannerList is filled so the carousel pages match the new data.
				bannerUtils.init();
				// the rebuilt banner starts on the add-licence page
				btn_huan_zheng.setText("新增驾驶证");
				// Flips pages automatically every 3000 ms.
				convenientBanner.startTurning(3000);
			}
			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
			}
		});
	}

	/**
	 * Opens the dialer with a tel: URI built from the view's text, so the view passed in must be a
	 * TextView.
	 */
	public void clickPhone(View view) {
		String phoneNumber = "tel:" + ((TextView) view).getText().toString();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(phoneNumber));
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_huan_zheng:
			// This literal must match the text set in onPageSelected and onFinished, or taps on
			// the placeholder page would take the replacement branch.
			if ("新增驾驶证".equals(btn_huan_zheng.getText().toString())) {
				startActivity(new Intent(this, AddCardActivity.class));
			} else {
				Object tag = btn_huan_zheng.getTag();
				// With no card tagged yet, the tap does nothing.
				if (tag != null) {
					Card card = (Card) tag;
					Intent intent = new Intent(this, AddHuanZhengActivity.class);
					intent.putExtra("data", card);
					startActivity(intent);
				}
			}
			break;
		case R.id.show_tips:
			// The close listener expects the dialog to be stored as the clicked view's tag.
			ShowSystemDialog2.ShowNoticeDialog(HuanZhengActivity.this,
					"用户须知",
					"温馨提示：\n"
					+ "*申请人在提交申请后视为业务已办理，不再接受退办，否则将计入黑名单，停止办理网上机动车和驾驶人业务。\n"
					+ "*在办理过程中，请您如实填写相关信息，对于提供虚假信息申办业务的，一经发现，将被记入“黑名单”，"
					+ "停止办理网上机动车和驾驶人业务由此产生的一切法律责任由申请人承担。",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((Dialog) v.getTag()).dismiss();
						}
					});
			break;
		case R.id.tab_one_tv:
			// The two tabs are exclusive: each branch shows its own indicator and layout and hides
			// the other's.
			tab_one_iv.setVisibility(View.VISIBLE);
			tab_one_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
			tab_two_iv.setVisibility(View.GONE);
			tab_two_tv.setTextColor(getResources().getColor(R.color.gray2));
			tab_one_layout.setVisibility(View.VISIBLE);
			tab_two_layout.setVisibility(View.GONE);
			break;
		case R.id.tab_two_tv:
			tab_one_iv.setVisibility(View.GONE);
			tab_one_tv.setTextColor(getResources().getColor(R.color.gray2));
			tab_two_iv.setVisibility(View.VISIBLE);
			tab_two_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
			tab_one_layout.setVisibility(View.GONE);
			tab_two_layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
