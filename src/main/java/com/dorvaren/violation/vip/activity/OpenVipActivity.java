/*
 * Lets the user buy a one-, two- or three-year VIP card and starts a WeChat payment for it.
 * onCreate binds the views and creates the IWXAPI, then initData wires the click handlers and
 * calls getConfig. getConfig reads system_run_type and sets isSystemSearch. In system mode,
 * getData loads the user's non-member cars and the prices from vipIndex. Otherwise the prices and
 * gift counts come from the config response itself. The chosen term is kept as year1's tag and the
 * chosen car id as carName's tag. The pay button reads both tags and posts either autopay (with a
 * car) or vippay_new, then turns the returned requestPayment object into a PayReq.
 */
package com.dorvaren.violation.vip.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.model.BaseItem;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.common.utils.FormatUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.activity.AddCarActivity;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.main.model.Car;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.vip.dialog.CarPopupWindow;
import com.dorvaren.violation.vip.dialog.VipPricePopupWindow;
import com.dorvaren.violation.vip.model.VipPrice;
import com.dorvaren.violation.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class OpenVipActivity extends BaseActivity implements
		PopupWindowRefreshUI {
	private IWXAPI api; // IWXAPI是第三方app和微信通信的openapi接口

	/**
	 * year1's tag holds the chosen term in years, set only by refreshPriceData. carName's tag
	 * holds the chosen car's id, or null when no car is chosen.
	 */
	TextView year1, outday, price, carName, year2, yuanjia, tips, huodongjia,
			xufei, btn_pay;

	/**
	 * Holds exactly three entries, for 1, 2 and 3 years. The popup item values are indexes into
	 * this list, so its order must stay the same.
	 */
	private ArrayList<VipPrice> prices;

	/**
	 * Stays null until getData succeeds, so the car row does nothing before then. It holds only
	 * cars whose ismember is 0, each keyed by prefix plus plate number, with the car id as its
	 * value.
	 */
	private ArrayList<BaseItem> cars;

	private User user;
	/**
	 * Set from system_run_type by getConfig. It picks the pay endpoint, which rows are visible,
	 * and whether the gift count is shown.
	 */
	private boolean isSystemSearch = true;// 是否走系统查询
	private TextView vip_gift;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_vip, true);
		// The user is read once here, and its openId, unionId and token feed every request in this
		// screen.
		user = DorvarenContext.getInstance().getCurrentUser();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// init must run first, because initData and the network callbacks use the view fields it
		// assigns.
		init();
		initData();
	}

	private void init() {
		year1 = (TextView) findViewById(R.id.year1);
		outday = (TextView) findViewById(R.id.outday);
		price = (TextView) findViewById(R.id.price);
		carName = (TextView) findViewById(R.id.carName);
		year2 = (TextView) findViewById(R.id.year2);
		yuanjia = (TextView) findViewById(R.id.yuanjia);
		tips = (TextView) findViewById(R.id.tips);
		huodongjia = (TextView) findViewById(R.id.huodongjia);
		xufei = (TextView) findViewById(R.id.xufei);
		btn_pay = (TextView) findViewById(R.id.btn_pay);
		vip_gift = (TextView) findViewById(R.id.vip_gift);
	}

	VipPricePopupWindow vppw;
	CarPopupWindow cpw;
	/**
	 * Formats the expiry date shown by refreshPriceData, for example 2025/03/07.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * Wires the pay button, the price row and the car row, strikes through the original price, and
	 * then starts loading with getConfig.
	 */
	private void initData() {
		btn_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isSystemSearch) {
					// The tag is null when getData found no non-member car, so payment stops here
					// with a toast asking the user to add a vehicle.
					if (carName.getTag() == null) {
						WinToast.toast(OpenVipActivity.this, "请添加车辆");
						return;
					}
					LoadingDialog.showProgressDialog(OpenVipActivity.this);
					// Each request sends the current epoch milliseconds together with the MD5 hex
					// of that same string; getConfig and getData use the same pattern.
					String time = String.valueOf(new Date().getTime());
					// The car id and the term both come from view tags, so the request uses
					// whatever refreshPriceData and the car popup last stored.
					HttpManager.VipHttp().autopay(carName.getTag().toString(), year1.getTag().toString(), user.getOpenId(),user.getUnionId(), time,
							MD5.hexMD5(time), new ResultCallback(
									OpenVipActivity.this) {

								@Override
								public void onSuccess(JSONObject jo) {
									// The dialog is dismissed before parsing, so it closes whether
									// the response succeeds, fails or cannot be parsed.
									LoadingDialog.dismissProgressDialog();
									if (jo != null) {
										try {
											// A code of "0" means success; any other code shows
											// the server's msg text instead.
											if ("0".equals(jo
													.getString("code"))) {
												// The seven requestPayment fields are copied one for
												// one into the PayReq, and sendReq hands it to the
												// WeChat client through api.
												JSONObject requestPayment = jo
														.getJSONObject("requestPayment");
												PayReq req = new PayReq();
												req.appId = requestPayment
														.getString("appid");
												req.partnerId = requestPayment
														.getString("partnerid");
												req.prepayId = requestPayment
														.getString("prepayid");
												req.packageValue = requestPayment
														.getString("package");
												req.nonceStr = requestPayment
														.getString("noncestr");
												req.timeStamp = requestPayment
														.getString("timestamp");
												req.sign = requestPayment
														.getString("sign");
												api.sendReq(req);
											} else {
												WinToast.toast(
														OpenVipActivity.this,
														jo.getString("msg"));
											}
										} catch (Exception e) {
											// A missing key or a wrong type throws a JSONException
											// here, which ends in the generic response-data error
											// toast.
											e.printStackTrace();
											WinToast.toast(OpenVipActivity.this,
													R.string.system_reponse_data_error);
										}
									} else {
										WinToast.toast(OpenVipActivity.this,
												R.string.system_reponse_data_error);
									}
								}

								@Override
								public void onCancelled(CancelledException e) {
								}

								@Override
								public void onFinished() {
								}
							});
				} else {
					LoadingDialog.showProgressDialog(OpenVipActivity.this);
					String time = String.valueOf(new Date().getTime());
					// This branch sends no car, only the term, openId, the platform string "app",
					// the app id, the user token, and the time and its signature.
					HttpManager.IndexHttp().vippay_new(
							year1.getTag().toString(), user.getOpenId(), "app",
							"YOUR_WECHAT_APP_ID", user.getToken(), time,
							MD5.hexMD5(time), new ResultCallback(
									OpenVipActivity.this) {

								@Override
								public void onSuccess(JSONObject jo) {
									LoadingDialog.dismissProgressDialog();
									if (jo != null) {
										try {
											if ("0".equals(jo
													.getString("code"))) {
												JSONObject requestPayment = jo
														.getJSONObject("requestPayment");
												PayReq req = new PayReq();
												req.appId = requestPayment
														.getString("appid");
												req.partnerId = requestPayment
														.getString("partnerid");
												req.prepayId = requestPayment
														.getString("prepayid");
												req.packageValue = requestPayment
														.getString("package");
												req.nonceStr = requestPayment
														.getString("noncestr");
												req.timeStamp = requestPayment
														.getString("timestamp");
												req.sign = requestPayment
														.getString("sign");
												api.sendReq(req);
											} else {
												WinToast.toast(
														OpenVipActivity.this,
														jo.getString("msg"));
											}
										} catch (Exception e) {
											e.printStackTrace();
											WinToast.toast(OpenVipActivity.this,
													R.string.system_reponse_data_error);
										}
									} else {
										WinToast.toast(OpenVipActivity.this,
												R.string.system_reponse_data_error);
									}
								}

								@Override
								public void onCancelled(CancelledException e) {
								}

								@Override
								public void onFinished() {
								}
							});
				}
			}
		});
		((View) year2.getParent()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing happens until prices is loaded. The popup is built once, from the prices
				// present at the first click, and each item's value is its list index as a string.
				// Picking an item comes back through refreshViewUI.
				if (prices != null && prices.size() > 0) {
					if (vppw == null) {
						ArrayList<BaseItem> list = new ArrayList<BaseItem>();
						for (int i = 0; i < prices.size(); i++) {
							VipPrice vp = prices.get(i);
							// For example, year "2" with original price 560 gives a label
							// beginning "2年VIP  2年VIP原价560现价", followed by the current price.
							String key = vp.getYear() + "年VIP  " + vp.getYear()
									+ "年VIP原价" + vp.getYuanjia() + "现价"
									+ vp.getXufei();
							BaseItem bi = new BaseItem(key, String.valueOf(i));
							list.add(bi);
						}
						// This activity is passed as the PopupWindowRefreshUI, so a selection
						// calls refreshViewUI on it.
						vppw = new VipPricePopupWindow(OpenVipActivity.this,
								list, OpenVipActivity.this);
					}
					vppw.showPopupWindow(getMenu());
				}
			}
		});
		((View) carName.getParent()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When cars is null the click is ignored; when it is empty, the user is sent to
				// add a car instead.
				if (cars != null) {
					if (cars.size() > 0) {
						// The popup is created once over the same cars list, and refreshUI runs
						// before each show.
						if (cpw == null) {
							cpw = new CarPopupWindow(OpenVipActivity.this,
									cars, null);
						}
						cpw.refreshUI();
						cpw.showPopupWindow(getMenu(), carName);
					} else {
						Intent intent = new Intent(OpenVipActivity.this,
								AddCarActivity.class);
						startActivity(intent);
						// This activity finishes, so it is created again, with fresh data, when
						// the user returns to buy.
						OpenVipActivity.this.finish();
					}
				}
			}
		});
		yuanjia.setPaintFlags(yuanjia.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		getConfig();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pending payment flag is only cleared on return; the screen does not reload any data
		// here.
		if (WXPayEntryActivity.PAY_FLAG) {
			WXPayEntryActivity.PAY_FLAG = false;
		}
	}

	/**
	 * Fetches the system config and decides which of the two modes the screen runs in. In system
	 * mode it goes on to getData; otherwise it fills prices straight from the config.
	 */
	private void getConfig() {
		String time = String.valueOf(new Date().getTime());
		HttpManager.IndexHttp().systemconfig(time, MD5.hexMD5(time),
				new ResultCallback(this) {

					@Override
					public void onSuccess(JSONObject jo) {
						LoadingDialog.dismissProgressDialog();
						if (jo != null) {
							try {
								if ("0".equals(jo.getString("code"))) {
									JSONObject data = jo.getJSONObject("data");
									// Only the value 1 selects the config-priced mode; a
									// non-numeric value throws and is caught below.
									if (Integer.valueOf(data
											.getString("system_run_type")) == 1) {
										isSystemSearch = false;
									} else {
										isSystemSearch = true;
									}
									// System mode shows the car row's container and hides the gift
									// row; the other mode does the reverse.
									if (isSystemSearch) {
										((View) carName.getParent().getParent())
												.setVisibility(View.VISIBLE);
										((View) vip_gift.getParent())
												.setVisibility(View.GONE);
										getData();
									} else {
										((View) carName.getParent().getParent())
												.setVisibility(View.GONE);
										((View) vip_gift.getParent())
												.setVisibility(View.VISIBLE);
										// Each term's original price, current price and gift count
										// come from the keys with suffixes 1, 2 and 3, for example
										// xufeiprice2_yj, xufeiprice2 and vip2_gift for two years.
										prices = new ArrayList<VipPrice>();
										VipPrice vp = new VipPrice();
										vp.setYear("1");
										vp.setYuanjia(data
												.getString("xufeiprice1_yj"));
										vp.setXufei(data
												.getString("xufeiprice1"));
										vp.setVip_gift(data
												.getString("vip1_gift"));
										prices.add(vp);
										VipPrice vp2 = new VipPrice();
										vp2.setYear("2");
										vp2.setYuanjia(data
												.getString("xufeiprice2_yj"));
										vp2.setXufei(data
												.getString("xufeiprice2"));
										vp2.setVip_gift(data
												.getString("vip2_gift"));
										prices.add(vp2);
										VipPrice vp3 = new VipPrice();
										vp3.setYear("3");
										vp3.setYuanjia(data
												.getString("xufeiprice3_yj"));
										vp3.setXufei(data
												.getString("xufeiprice3"));
										vp3.setVip_gift(data
												.getString("vip3_gift"));
										prices.add(vp3);
										price.setText(data
												.getString("xufeiprice1")
												+ "元/年");
										// The one-year entry is shown by default, which also sets
										// year1's tag to "1".
										refreshPriceData(vp);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								WinToast.toast(OpenVipActivity.this,
										R.string.system_reponse_data_error);
							}
						} else {
							WinToast.toast(OpenVipActivity.this,
									R.string.system_reponse_data_error);
						}
					}

					@Override
					public void onCancelled(CancelledException e) {
					}

					@Override
					public void onFinished() {
					}
				});
	}

	/**
	 * Loads the cars that can still be upgraded, plus the current prices, and preselects the first
	 * car and the one-year term.
	 */
	private void getData() {
		String time = String.valueOf(new Date().getTime());
		HttpManager.VipHttp().vipIndex(user.getOpenId(), user.getUnionId(), time, MD5.hexMD5(time),
				new ResultCallback(this) {

					@Override
					public void onSuccess(JSONObject jo) {
						if (jo != null) {
							try {
								String code = jo.getString("code");
								Gson gson = new Gson();
								if ("0".equals(code)) {
									cars = new ArrayList<BaseItem>();
									// A missing cars key, a JSON null, or the literal string
									// "null" all leave cars empty.
									if (!jo.isNull("cars")
											&& !jo.getString("cars").equals(
													"null")) {
										JSONArray array = jo
												.getJSONArray("cars");
										for (int i = 0; i < array.length(); i++) {
											// Cars already marked as members are skipped. Each
											// remaining car is parsed with Gson and stored as a
											// key and value pair.
											if (array.getJSONObject(i).getInt(
													"ismember") == 0) {
												Car c = gson.fromJson(
														array.getString(i),
														Car.class);
												BaseItem bi = new BaseItem(
														c.getPrefix()
																+ c.getPlateNumber(),
														c.getId());
												cars.add(bi);
											}
										}
									}
									// The first eligible car is preselected. With none, the row
									// reads "添加车辆" and the tag is cleared, which blocks the pay
									// button.
									if (cars.size() > 0) {
										BaseItem bi = cars.get(0);
										carName.setText(bi.getKey());
										carName.setTag(bi.getValue());
									} else {
										carName.setText("添加车辆");
										carName.setTag(null);
									}

									// In this mode the original prices are fixed at 280, 560 and
									// 840, that is 280 per year, while the current prices come
									// from the response.
									prices = new ArrayList<VipPrice>();
									VipPrice vp = new VipPrice();
									vp.setYear("1");
									vp.setYuanjia("280");
									vp.setXufei(jo.getString("xufeiprice1"));
									prices.add(vp);

									VipPrice vp2 = new VipPrice();
									vp2.setYear("2");
									vp2.setYuanjia("560");
									vp2.setXufei(jo.getString("xufeiprice2"));
									prices.add(vp2);

									VipPrice vp3 = new VipPrice();
									vp3.setYear("3");
									vp3.setYuanjia("840");
									vp3.setXufei(jo.getString("xufeiprice3"));
									prices.add(vp3);
									price.setText(jo.getString("xufeiprice1")
											+ "元/年");
									refreshPriceData(vp);
								} else {
									WinToast.toast(OpenVipActivity.this,
											R.string.system_reponse_data_error);
								}
							} catch (Exception e) {
								e.printStackTrace();
								WinToast.toast(OpenVipActivity.this,
										R.string.system_reponse_data_error);
							}
						} else {
							WinToast.toast(OpenVipActivity.this,
									R.string.system_reponse_data_error);
						}
					}

					@Override
					public void onCancelled(CancelledException e) {
					}

					@Override
					public void onFinished() {
					}
				});
	}

	/**
	 * Shows one price entry in every price view and stores its term as year1's tag, which the pay
	 * request reads later.
	 */
	private void refreshPriceData(VipPrice vp) {
		year1.setText(vp.getYear() + "年VIP会员卡");
		year1.setTag(String.valueOf(vp.getYear()));
		year2.setText(vp.getYear() + "年VIP会员卡");
		yuanjia.setText(vp.getYuanjia());
		tips.setText(vp.getYear() + "年VIP原价" + vp.getYuanjia() + "现价"
				+ vp.getXufei());
		// The current and original price strings are passed to FormatUtils.jian to produce the
		// activity-price text.
		huodongjia.setText(FormatUtils.jian(vp.getXufei(), vp.getYuanjia()));
		xufei.setText("¥" + vp.getXufei());
		// The expiry is today plus the term in years; for example, year "3" on 2024/05/10 shows
		// 2027/05/10.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.YEAR, Integer.valueOf(vp.getYear()));
		outday.setText("有效期至 : " + sdf.format(now.getTime()));
		
		// Gift counts are filled only in config-priced mode; the system-mode entries never set
		// one.
		if (!isSystemSearch) {
			vip_gift.setText(vp.getVip_gift() + "次");
		}
	}

	/**
	 * The first argument's BaseItem value is parsed as an index into prices. For example, value
	 * "2" shows the three-year entry.
	 */
	@Override
	public void refreshViewUI(Object... objs) {
		if (objs != null && objs.length > 0) {
			Object obj = objs[0];
			if (obj instanceof BaseItem) {
				int index = Integer.valueOf(((BaseItem) obj).getValue());
				refreshPriceData(prices.get(index));
			}
		}
	}

	/**
	 * Required by PopupWindowRefreshUI; nothing needs to happen when the popup closes.
	 */
	@Override
	public void onDismissView() {

	}

	/**
	 * Required by PopupWindowRefreshUI; nothing needs to happen when the popup opens.
	 */
	@Override
	public void onShowView() {

	}

}
