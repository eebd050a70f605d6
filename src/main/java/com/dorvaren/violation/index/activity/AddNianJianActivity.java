/*
 * Drives the form for ordering a vehicle's annual inspection and paying for it. On start it loads
 * any saved order data for the car passed in the intent. The user attaches up to four document
 * photos, by camera or album, and each one is compressed on a worker thread and then uploaded. The
 * server path returned for each photo is stored as that ImageView's tag. The pay button checks
 * these tags and the text fields, submits the order, then fetches signed payment parameters and
 * hands them to the WeChat SDK. `onResume` reads a static flag to leave for the order list once
 * payment returns. `currentImg` and `uri` carry state between the chooser, the activity result and
 * the upload callback.
 */
package com.dorvaren.violation.index.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.AddressChoosePopupWindow2;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.dialog.PictureChoosePopupWindow;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.model.BaseItem;
import com.dorvaren.violation.common.model.PermissionCallBack;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.common.model.Region;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.dialog.CarType2PopupWindow;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.main.model.Car;
import com.dorvaren.violation.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.violation.user.activity.NjOrderActivity;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

/**
 * Acts as its own click listener and as the refresh target for its popups, which report choices
 * back through `refreshViewUI`.
 */
public class AddNianJianActivity extends BaseActivity implements
		OnClickListener, PopupWindowRefreshUI {

	private TextView carName, cartype;
	/**
	 * The four photo slots. Each slot's tag is null until an image is uploaded or restored from
	 * the server, and then holds the server-side path. `btn_pay` relies on that null check for
	 * validation and sends the tags as the image fields.
	 */
	private ImageView xsz_zm, xsz_fm, clqzbxd_zp, dwzzjg_zp;
	EditText name, mobile, address;
	TextView btn_pay;
	TextView nianjianprice, nianjianprice1, area;

	Car car;
	private User user;

	/**
	 * Content URI created for the camera to write into. `onActivityResult` and `setImageView` read
	 * it back after capture.
	 */
	private Uri uri = null;
	private static final int RESULT_CAPTURE_IMAGE = 1002;
	private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003;

	/**
	 * Path of the compressed cache copy. It is written on a worker thread and read in the
	 * UI-thread runnable that thread posts.
	 */
	private String picPath = null;
	/**
	 * Filled by the worker thread in `setMoreImageView`, and read only after `runOnUiThread` hands
	 * control back.
	 */
	ArrayList<String> cacheList = new ArrayList<String>();

	private PictureChoosePopupWindow chooseView;
	/**
	 * The slot tapped most recently. `upload` binds its result to whatever this refers to when the
	 * response arrives.
	 */
	private ImageView currentImg;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_nian_jian, true);

		// The car must be present, because `initData` dereferences it straight away.
		car = (Car) getIntent().getSerializableExtra("data");
		user = DorvarenContext.getInstance().getCurrentUser();

		// Used only by `pay` to send the payment request.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

		init();

		initData();

	}

	private CarType2PopupWindow ctpw;

	/**
	 * Looks up every view once. The original-price label is struck through so it reads as the
	 * pre-discount price.
	 */
	private void init() {
		carName = (TextView) findViewById(R.id.carName);
		cartype = (TextView) findViewById(R.id.cartype);

		xsz_zm = (ImageView) findViewById(R.id.xsz_zm);
		xsz_fm = (ImageView) findViewById(R.id.xsz_fm);

		clqzbxd_zp = (ImageView) findViewById(R.id.clqzbxd_zp);
		dwzzjg_zp = (ImageView) findViewById(R.id.dwzzjg_zp);

		name = (EditText) findViewById(R.id.name);
		mobile = (EditText) findViewById(R.id.mobile);
		area = (TextView) findViewById(R.id.area);
		address = (EditText) findViewById(R.id.address);

		nianjianprice = (TextView) findViewById(R.id.nianjianprice);
		nianjianprice1 = (TextView) findViewById(R.id.nianjianprice1);
		btn_pay = (TextView) findViewById(R.id.btn_pay);

		nianjianprice1.setPaintFlags(nianjianprice1.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
	}

	/**
	 * Sizes the photo slots, wires the listeners and prefills the form from the server's
	 * inspection data for this car.
	 */
	private void initData() {

		carName.setText(car.getPrefix() + car.getPlateNumber());

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) xsz_zm.getLayoutParams();
		// Height is (screen width − 45dp) × 107 / 321, in integer math. For example, a 1080px
		// screen at density 3 gives (1080 − 135) × 107 / 321 = 945 × 107 / 321 = 315px, which is
		// one third of the usable width.
		lp.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
		xsz_zm.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) xsz_fm.getLayoutParams();
		lp.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
		xsz_fm.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) clqzbxd_zp.getLayoutParams();
		lp.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
		clqzbxd_zp.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) dwzzjg_zp.getLayoutParams();
		lp.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
		dwzzjg_zp.setLayoutParams(lp);

		cartype.setOnClickListener(this);
		xsz_zm.setOnClickListener(this);
		xsz_fm.setOnClickListener(this);
		clqzbxd_zp.setOnClickListener(this);
		dwzzjg_zp.setOnClickListener(this);

		area.setOnClickListener(this);
		btn_pay.setOnClickListener(this);

		// Every request in this class sends the current epoch milliseconds together with their MD5
		// as a check pair.
		String timestamp = String.valueOf(new Date().getTime());
		HttpManager
				.IndexHttp()
				.getExamineData(user.getOpenId(), user.getUnionId(),
						car.getId(), timestamp, MD5.hexMD5(timestamp),
						new ResultCallback(AddNianJianActivity.this) {

							@Override
							public void onSuccess(JSONObject data) {
								if (data != null) {
									try {
										// A code of "0" means success. Any other code shows the
										// server's "msg" text.
										if ("0".equals(data.getString("code"))) {

											nianjianprice.setText("¥ "
													+ data.getString("nianjianprice"));
											nianjianprice1
													.setText("(原价¥ "
															+ data.getString("nianjianprice1")
															+ ")");

											// This local shadows the `car` field. A JSON null
											// comes back from `getString` as the text "null", so
											// both cases skip the prefill.
											String car = data.getString("car");
											if (car != null
													&& !car.equals("null")) {
												cartype.setText(data
														.getString("cartype"));
												// The tag is "2" for "单位车辆" and "1" otherwise.
												// `examine` sends this tag as the car type.
												cartype.setTag("单位车辆".equals(data
														.getString("cartype")) ? "2" : "1");
												name.setText(data
														.getString("name"));
												mobile.setText(data
														.getString("mobile"));
												area.setText(data
														.getString("area"));
												address.setText(data
														.getString("address"));

												// A tag is set only for a non-empty path, so a photo
												// missing on the server keeps a null tag and must
												// still be uploaded.
												if (!TextUtils.isEmpty(data
														.getString("xsz_zm"))) {
													xsz_zm.setTag(data
															.getString("xsz_zm"));
													bind(xsz_zm,
															ImageUtils
																	.getImageUrl(data
																			.getString("xsz_zm")));
												}

												if (!TextUtils.isEmpty(data
														.getString("xsz_fm"))) {
													xsz_fm.setTag(data
															.getString("xsz_fm"));
													bind(xsz_fm,
															ImageUtils
																	.getImageUrl(data
																			.getString("xsz_fm")));
												}

												if (!TextUtils.isEmpty(data
														.getString("clqzbxd_zp"))) {
													clqzbxd_zp
															.setTag(data
																	.getString("clqzbxd_zp"));
													bind(clqzbxd_zp,
															ImageUtils
																	.getImageUrl(data
																			.getString("clqzbxd_zp")));
												}

												if (!TextUtils.isEmpty(data
														.getString("dwzzjg_zp"))) {
													dwzzjg_zp
															.setTag(data
																	.getString("dwzzjg_zp"));
													bind(dwzzjg_zp,
															ImageUtils
																	.getImageUrl(data
																			.getString("dwzzjg_zp")));
												}

											}
										} else {
											WinToast.toast(
													AddNianJianActivity.this,
													data.getString("msg"));
										}
									} catch (Exception e) {
										e.printStackTrace();
										WinToast.toast(AddNianJianActivity.this,
												R.string.system_reponse_data_error);
									}
								} else {
									WinToast.toast(AddNianJianActivity.this,
											R.string.system_reponse_data_error);
								}
							}

							@Override
							public void onFinished() {

							}

							@Override
							public void onCancelled(CancelledException arg0) {

							}
						});

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.cartype:
			// Created once and reused on later taps.
			if (ctpw == null) {
				ctpw = new CarType2PopupWindow(this, null, this);
				ctpw.setCallBack(true);
			}
			ctpw.showPopupWindow(getMenu(), cartype);
			break;

		case R.id.xsz_zm:
		case R.id.xsz_fm:
		case R.id.clqzbxd_zp:
		case R.id.dwzzjg_zp:

			// Both storage and camera permission must already be granted. Otherwise it only
			// requests them with code 111, and the slot has to be tapped again afterwards.
			if (ContextCompat.checkSelfPermission(AddNianJianActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat
							.checkSelfPermission(AddNianJianActivity.this,
									Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

				// Records the target slot before the chooser opens, so the later upload knows
				// which image to fill.
				currentImg = (ImageView) view;

				if (chooseView == null) {
					chooseView = new PictureChoosePopupWindow(this);
					chooseView.setTitle("选择图片");
					chooseView.setPhotoAlbumOnClickListener(photo_album);
					chooseView.setTakePictureOnClickListener(take_picture);
				}
				chooseView.showPopupWindow(getMenu());

			} else {
				ActivityCompat
						.requestPermissions(
								AddNianJianActivity.this,
								new String[] {
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.CAMERA },
								111);
			}

			break;

		case R.id.area:
			if (acpw == null) {
				acpw = new AddressChoosePopupWindow2(this, null, this);
			}
			acpw.showPopupWindow(getMenu());
			break;

		// Checks run in this order, and the first failure shows a toast and stops.
		case R.id.btn_pay:

			if (xsz_zm.getTag() == null) {
				WinToast.toast(AddNianJianActivity.this, "行驶证正本不能为空!");
				return;
			}

			if (xsz_fm.getTag() == null) {
				WinToast.toast(AddNianJianActivity.this, "行驶证副本不能为空!");
				return;
			}

			if (clqzbxd_zp.getTag() == null) {
				WinToast.toast(AddNianJianActivity.this, "车辆强制保险单不能为空!");
				return;
			}

			// The organization-code photo is required only when the type text is "单位车辆".
			if ("单位车辆".equals(cartype.getText().toString())) {
				if (dwzzjg_zp.getTag() == null) {
					WinToast.toast(AddNianJianActivity.this, "组织结构代码不能为空!");
					return;
				}
			}

			if (TextUtils.isEmpty(name.getText())) {
				WinToast.toast(AddNianJianActivity.this, "收件人姓名不能为空!");
				return;
			}

			// The mobile number must be exactly 11 characters. Its content is not checked.
			if (TextUtils.isEmpty(mobile.getText()) || mobile.getText().toString().length() != 11) {
				WinToast.toast(AddNianJianActivity.this, "手机号格式不正确!");
				return;
			}

			if (TextUtils.isEmpty(area.getText())) {
				WinToast.toast(AddNianJianActivity.this, "请选择地区!");
				return;
			}

			if (TextUtils.isEmpty(address.getText())) {
				WinToast.toast(AddNianJianActivity.this, "详细地址不能为空!");
				return;
			}

			// This dialog is dismissed at the start of `onSuccess`.
			LoadingDialog.showProgressDialog(AddNianJianActivity.this);

			String timestamp = String.valueOf(new Date().getTime());

			// The organization-code photo is optional here and is sent as an empty string when its
			// tag is null.
			HttpManager
					.IndexHttp()
					.examine(
							car.getId(),
							cartype.getTag().toString(),
							car.getPrefix(),
							car.getPlateNumber(),
							xsz_zm.getTag().toString(),
							xsz_fm.getTag().toString(),
							clqzbxd_zp.getTag().toString(),
							dwzzjg_zp.getTag() == null ? "" : dwzzjg_zp
									.getTag().toString(), name.getText()
									.toString(), area.getText().toString(),
							mobile.getText().toString(), address.getText()
									.toString(), user.getOpenId(), user
									.getUnionId(), timestamp,
							MD5.hexMD5(timestamp),
							new ResultCallback(AddNianJianActivity.this) {

								@Override
								public void onSuccess(JSONObject data) {
									LoadingDialog.dismissProgressDialog();
									if (data != null) {
										try {
											if ("0".equals(data
													.getString("code"))) {

												// The order id from the submit response starts the
												// second request, which fetches the payment
												// parameters.
												pay(data.getString("id"));

											} else {
												WinToast.toast(
														AddNianJianActivity.this,
														data.getString("msg"));
											}
										} catch (Exception e) {
											e.printStackTrace();
											WinToast.toast(
													AddNianJianActivity.this,
													R.string.system_reponse_data_error);
										}
									} else {
										WinToast.toast(AddNianJianActivity.this,
												R.string.system_reponse_data_error);
									}
								}

								@Override
								public void onFinished() {

								}

								@Override
								public void onCancelled(CancelledException arg0) {

								}
							});

			break;

		default:
			break;
		}

	}

	/**
	 * `WXPayEntryActivity.PAY_FLAG` is static and shared. It is cleared before navigating so the
	 * jump to the order list happens once. `finish` keeps back navigation from returning to this
	 * form.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (WXPayEntryActivity.PAY_FLAG) {
			WXPayEntryActivity.PAY_FLAG = false;
			Intent intent = new Intent(AddNianJianActivity.this,
					NjOrderActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Fetches the prepared payment under "requestPayment" and copies its seven fields into a
	 * `PayReq`. A missing field throws, and the catch shows the data-error toast instead of
	 * sending the request.
	 */
	private void pay(String id) {
		LoadingDialog.showProgressDialog(this);

		String timestamp = String.valueOf(new Date().getTime());

		HttpManager.IndexHttp().examinepay(user.getOpenId(), user.getUnionId(),
				id, timestamp, MD5.hexMD5(timestamp),
				new ResultCallback(AddNianJianActivity.this) {

					@Override
					public void onSuccess(JSONObject data) {
						LoadingDialog.dismissProgressDialog();
						if (data != null) {
							try {
								if ("0".equals(data.getString("code"))) {

									JSONObject jo = data
											.getJSONObject("requestPayment");

									PayReq req = new PayReq();
									req.appId = jo.getString("appid");
									req.partnerId = jo.getString("partnerid");
									req.prepayId = jo.getString("prepayid");
									req.packageValue = jo.getString("package");
									req.nonceStr = jo.getString("noncestr");
									req.timeStamp = jo.getString("timestamp");
									req.sign = jo.getString("sign");

									// 请求支付
									api.sendReq(req);

								} else {
									WinToast.toast(AddNianJianActivity.this,
											data.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								WinToast.toast(AddNianJianActivity.this,
										R.string.system_reponse_data_error);
							}
						} else {
							WinToast.toast(AddNianJianActivity.this,
									R.string.system_reponse_data_error);
						}
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onCancelled(CancelledException arg0) {

					}
				});
	}

	/**
	 * 拍照
	 */
	private OnClickListener take_picture = new OnClickListener() {

		// Closes the chooser, then asks the base activity to confirm camera permission before
		// opening the camera.
		@Override
		public void onClick(View v) {
			chooseView.dismiss();
			checkSelfPermission(REQUEST_CAMERA, new PermissionCallBack() {

				@Override
				public void doPermissionGranted() {
					// Inserting an empty MediaStore row creates the output URI the camera will
					// write into.
					uri = AddNianJianActivity.this.getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new ContentValues());
					Intent intent_capture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent_capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 将拍取的照片保存到指定URI
					startActivityForResult(intent_capture,
							RESULT_CAPTURE_IMAGE);
				}
			});
		}
	};

	private OnClickListener photo_album = new OnClickListener() {

		// Opens the picture picker limited to one image, with the result coming back under
		// `REQUEST_CHOOSE_MORE_IMAGE`.
		@Override
		public void onClick(View v) {
			chooseView.dismiss();
			checkSelfPermission(REQUEST_WRITE_EXTERNAL_STORAGE, new PermissionCallBack() {

				@Override
				public void doPermissionGranted() {
					Intent intent_more_image = new Intent(
							AddNianJianActivity.this,
							ChoosePictureActivity.class);
					intent_more_image.putExtra("max", 1);
					startActivityForResult(intent_more_image,
							REQUEST_CHOOSE_MORE_IMAGE);
				}
			});
		}
	};

	/**
	 * A capture counts only with `RESULT_OK` and a non-null `uri`. A picker result counts only
	 * when its "data" list holds exactly one path. More than one shows a tip, and an empty list
	 * does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CAPTURE_IMAGE:
			if (resultCode == RESULT_OK && uri != null) {
				setImageView();
			}
			break;
		case REQUEST_CHOOSE_MORE_IMAGE:
			if (data != null) {
				ArrayList<String> l = data
						.getStringArrayListExtra("data");
				if (l != null && l.size() > 0) {
					if (l.size() <= 1) {
						setMoreImageView(l);
					} else {
						WinToast.toast(AddNianJianActivity.this,
								R.string.choose_picture_tips_2);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 拍照图片显示
	 */
	private void setImageView() {
		// The cache name is the MD5 of the URI path, so an already compressed copy for the same
		// URI is reused. Compression runs off the main thread, and the dialog is dismissed on the
		// UI thread in every branch.
		LoadingDialog.showProgressDialog(this, "加载中");
		new Thread(new Runnable() {

			@Override
			public void run() {
				picPath = DorvarenContext.getInstance().getFileSysDir("cache")
						+ File.separator + MD5.getMD5String(uri.getPath())
						+ ".jpg";
				File file = new File(picPath);
				if (file.exists()) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.dismissProgressDialog();
							upload(picPath);
						}
					});
				} else {
					if (ImageUtils.zipImage(
							AddNianJianActivity.this.getContentResolver(), uri,
							picPath)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.dismissProgressDialog();
								upload(picPath);
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.dismissProgressDialog();
								WinToast.toast(AddNianJianActivity.this,
										R.string.load_pic_fail);
							}
						});
					}
				}

			}
		}).start();
	}

	/**
	 * 相册选择的图片显示
	 * 
	 * @param l
	 */
	private void setMoreImageView(final ArrayList<String> l) {
		LoadingDialog.showProgressDialog(this, "加载中");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each source path that exists is compressed into a cache file named by the MD5 of
				// that path, or reused if the cache file is already there. Missing files and
				// failed compressions are skipped.
				cacheList.clear();
				for (int i = 0; i < l.size(); i++) {
					File file = new File(l.get(i));
					if (file.exists()) {
						picPath = DorvarenContext.getInstance().getFileSysDir(
								"cache")
								+ File.separator
								+ MD5.getMD5String(l.get(i))
								+ ".jpg";
						File cacheFile = new File(picPath);
						if (cacheFile.exists()) {
							cacheList.add(picPath);
						} else {
							if (ImageUtils.zipImage(file, picPath)) {
								cacheList.add(picPath);
							}
						}
					}
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LoadingDialog.dismissProgressDialog();
						// If nothing could be cached the user sees a load failure. Otherwise only
						// the first cached file is uploaded.
						if (cacheList.size() == 0) {
							WinToast.toast(AddNianJianActivity.this,
									R.string.load_pic_fail);
						} else {
							upload(cacheList.get(0));
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 上传图片
	 * 
	 * @param url
	 */
	private void upload(String url) {
		// `url` is a local file path here. The response's "url", the server path, shadows it
		// inside the callback and becomes the slot's tag.
		LoadingDialog.showProgressDialog(AddNianJianActivity.this, "加载中");
		HttpManager
				.IndexHttp()
				.upload(user.getOpenId(), user.getUnionId(), url,
						new ResultCallback(AddNianJianActivity.this) {

							@Override
							public void onSuccess(JSONObject data) {
								LoadingDialog.dismissProgressDialog();
								if (data != null) {
									try {
										// Failures here read "errorMsg", not "msg". A null
										// response shows `system_reponse_null`.
										if (data.getString("code").equals("0")) {
											String url = data.getString("url");
											currentImg.setTag(url);
											bind(currentImg,
													ImageUtils.getImageUrl(url));
										} else {
											WinToast.toast(
													AddNianJianActivity.this,
													data.getString("errorMsg"));
										}
									} catch (Exception e) {
										WinToast.toast(AddNianJianActivity.this,
												R.string.system_reponse_data_error);
									}
								} else {
									WinToast.toast(AddNianJianActivity.this,
											R.string.system_reponse_null);
								}
							}

							@Override
							public void onFinished() {

							}

							@Override
							public void onCancelled(CancelledException arg0) {

							}
						});
	}

	/**
	 * Region picker, created on the first tap of the area field.
	 */
	private AddressChoosePopupWindow2 acpw;

	/**
	 * Reused buffer for the joined region names. It is cleared on each refresh.
	 */
	private StringBuilder sb = new StringBuilder();

	@Override
	public void onShowView() {

	}

	@Override
	public void onDismissView() {

	}

	/**
	 * Popups call this with their selection. `Region` arrays are joined by name with no separator,
	 * stopping at the first null. For example, three regions followed by null give three names in
	 * a row. A `BaseItem` whose value is "1" hides the organization-code row, and `INVISIBLE`
	 * keeps its space in the layout. Any other value shows the row.
	 */
	@Override
	public void refreshViewUI(Object... obj) {
		if (obj != null && obj.length > 0) {
			if (obj[0] != null) {
				if (obj[0] instanceof Region) {
					sb.setLength(0);
					for (int i = 0; i < obj.length; i++) {
						Region r = (Region) obj[i];
						if (r == null) {
							break;
						}
						sb.append(r.getName());
						r.getCode();
					}
					area.setText(sb.toString());
				} else if (obj[0] instanceof BaseItem) { // 车辆类型
					BaseItem bi = (BaseItem) obj[0];
					if ("1".equals(bi.getValue())) {
						((View) dwzzjg_zp.getParent())
								.setVisibility(View.INVISIBLE);
					} else {
						((View) dwzzjg_zp.getParent())
								.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

}
