/*
 * Full-screen popup that shows one TipDetail's title, message and image, inflated once from
 * popupwindow_huan_zheng by init. showPopupWindow with a detail fills the views, sets the image
 * height and then toggles visibility: a hidden popup is shown centred on the parent through the
 * base class's Runnable-based show, and a showing one is dismissed. The close icon only dismisses,
 * while the confirm button dismisses and hands the stored detail to refreshUI.refreshViewUI.
 */
package com.dorvaren.violation.index.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.BasePopupWindow;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.index.model.TipDetail;
import com.dorvaren.violation.main.activity.BaseActivity;

/**
 * 显示换证服务的弹窗
 */
public class ShowHuanZhengPopupWindow extends BasePopupWindow implements
		View.OnClickListener {
	private BaseActivity mActivity;
	private LayoutInflater mLayoutInflater;
	PopupWindowRefreshUI refreshUI;
	ImageView close;
	TextView tips_title;
	ImageView tips_image_path;
	TextView tips_msg;
	private TextView btn_sure;
	/**
	 * Set by the detail-taking showPopupWindow and read by the confirm handler; it stays null if
	 * only the one-argument show is ever used.
	 */
	TipDetail detail;

	/**
	 * Leaves refreshUI null, so confirm only dismisses; the activity must be a BaseActivity or the
	 * cast throws ClassCastException.
	 */
	public ShowHuanZhengPopupWindow(Activity activity) {
		super(activity);
		mActivity = (BaseActivity) activity;
		init();
	}

	public ShowHuanZhengPopupWindow(Activity activity,
			PopupWindowRefreshUI refreshUI) {
		super(activity);
		this.refreshUI = refreshUI;
		mActivity = (BaseActivity) activity;
		init();
	}

	/**
	 * Builds the views once per instance, so later shows only change texts, image and height.
	 */
	private void init() {
		mLayoutInflater = LayoutInflater.from(mActivity);
		LinearLayout contentView = (LinearLayout) mLayoutInflater.inflate(
				R.layout.popupwindow_huan_zheng, null);
		close = (ImageView) contentView.findViewById(R.id.close);
		tips_title = (TextView) contentView.findViewById(R.id.tips_title);
		tips_image_path = (ImageView) contentView
				.findViewById(R.id.tips_image_path);
		tips_msg = (TextView) contentView.findViewById(R.id.tips_msg);
		btn_sure = (TextView) contentView.findViewById(R.id.btn_sure);
		setContentView(contentView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before the callback, so the host sees the popup already closed when it
				// handles the detail.
				dismiss();
				if (refreshUI != null) {
					refreshUI.refreshViewUI(detail);
				}
			}
		});
	}

	/**
	 * detail must be non-null, and its image path is used as a resource id; height is in pixels,
	 * and the cast assumes the image sits in a LinearLayout.
	 */
	public void showPopupWindow(View parent, TipDetail detail,int height) {
		this.detail = detail;
		tips_title.setText(detail.getTips_title());
		tips_msg.setText(detail.getTips_msg());
		tips_image_path.setImageResource(detail.getTips_image_path());

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tips_image_path.getLayoutParams();
		params.height =height;
		tips_image_path.setLayoutParams(params);
		
		// If the popup is already showing, this call dismisses it after the views have been
		// updated.
		showPopupWindow(parent);
	}

	public void showPopupWindow(final View parent) {
		if (!this.isShowing()) {
			showPopupWindow(parent, new Runnable() {
				@Override
				public void run() {
					// Focusable is set just before showing so the popup receives key events such
					// as back.
					setFocusable(true);
					showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
			});

		} else {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {

	}
}
