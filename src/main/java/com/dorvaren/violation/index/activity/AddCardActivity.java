/*
 * Adds or edits a driver's licence record. A Card passed under "data" puts the screen in edit
 * mode: the delete button is shown and the licence is fetched to fill the fields. Without it the
 * form starts empty. Save checks the required fields, then calls editLicense or addLicense; both
 * report to the shared callback field, which closes the screen on success. Delete asks for
 * confirmation, then calls deleteLicense and closes on success.
 */
package com.dorvaren.violation.index.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.DateChoosePopupWindow;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.dialog.ShowSystemDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.dialog.CardTypePopupWindow;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.main.model.Card;
import com.dorvaren.violation.user.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class AddCardActivity extends BaseActivity implements View.OnClickListener {

	EditText licensenumber;
	TextView type;
	private EditText realname;
	private TextView startdate;
	private LinearLayout btn_save,btn_delete;
	private DateChoosePopupWindow dcpw;
	private CardTypePopupWindow ctpw;
	/**
	 * Formats the fetched start date for display; save sends whatever text the start date view
	 * holds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private User user;
	/**
	 * Null means add mode; non-null means edit mode, and its id is used for the fetch, edit and
	 * delete requests.
	 */
	private Card card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card, true);
		card = (Card) getIntent().getSerializableExtra("data");
		type = (TextView) findViewById(R.id.type);
		licensenumber = (EditText) findViewById(R.id.licensenumber);
		realname = (EditText) findViewById(R.id.realname);
		startdate = (TextView) findViewById(R.id.startdate);
		btn_save = (LinearLayout) findViewById(R.id.btn_save);
		btn_delete = (LinearLayout) findViewById(R.id.btn_delete);
		// Dereferenced for the unionId in every request and for the openId when adding.
		user = DorvarenContext.getInstance().getCurrentUser();
		type.setOnClickListener(this);
		startdate.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		if(card!=null){
			// Delete is made visible only in edit mode; its handler uses card.getId().
			btn_delete.setVisibility(View.VISIBLE);
			String timestamp = String.valueOf((new Date()).getTime());
			HttpManager.IndexHttp().getLicense(card.getId(),user.getUnionId(),timestamp,MD5.hexMD5(timestamp),new ResultCallback(this) {
				@Override
				public void onSuccess(JSONObject result) {
					if(result!=null){
		                try {
		                	// Requires code "0" and a non-null data object; otherwise the server's
		                	// msg is shown and the fields stay empty.
		                	if("0".equals(result.getString("code"))&&!result.isNull("data")){
		                		JSONObject json = result.getJSONObject("data");
		                		AddCardActivity.this.type.setText(json.getString("type"));
		                		AddCardActivity.this.licensenumber.setText(json.getString("licensenumber"));
		                		AddCardActivity.this.realname.setText(json.getString("realname"));
		                		// the server sends the start date in seconds
		                		long t = Long.valueOf(json.getString("startdate"))*1000;
		                		// Long.valueOf unboxes to a long before multiplying by 1000, so
		                		// large second counts do not overflow int. For example, 1500000000
		                		// seconds becomes 1500000000000 ms, formatted in the device's
		                		// default time zone.
		                		AddCardActivity.this.startdate.setText(sdf.format(new Date(t)));
		                	}else{
		                		WinToast.toast(AddCardActivity.this, result.getString("msg"));
		    				}
		                } catch (Exception e) {
		                    e.printStackTrace();
		                    WinToast.toast(AddCardActivity.this, R.string.system_reponse_data_error);
		                }
		            } else {
		                WinToast.toast(AddCardActivity.this, R.string.system_reponse_data_error);
		            }
				}
	            @Override
	            public void onCancelled(CancelledException cex) {
	                
	            }

	            @Override
	            public void onFinished() {
	                
	            }
			});
		}
	}

	public void clickPhone(View view) {
		String phone = "tel:" + ((TextView) view).getText().toString();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(phone));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type:
			if (ctpw == null) {
				// Built with two null arguments and given the type TextView as its target.
				ctpw = new CardTypePopupWindow(this, null, null);
			}
			ctpw.showPopupWindow(getMenu(), type);
			break;
		case R.id.startdate:
			if (dcpw == null) {
				dcpw = new DateChoosePopupWindow(this, null);
				// Type 2 is set only when the popup is first created; the instance and setting are
				// kept for later taps.
				dcpw.setType(2);
			}
			dcpw.showPopupWindow(getMenu(), startdate);
			break;
		case R.id.btn_delete:
			ShowSystemDialog.ShowConfirmDialog(this, "确定删除此证件吗?"
					, "确定", "取消"
					, new View.OnClickListener() {
								public void onClick(View v) {
									((Dialog) v.getTag()).dismiss();
									LoadingDialog.showProgressDialog(AddCardActivity.this);
									String timestamp = String.valueOf((new Date()).getTime());
									HttpManager.IndexHttp().deleteLicense(card.getId(),user.getUnionId(),timestamp,MD5.hexMD5(timestamp),new ResultCallback(AddCardActivity.this) {
										@Override
										public void onSuccess(JSONObject result) {
											LoadingDialog.dismissProgressDialog();
											if(result!=null){
								                try {
								                	if("0".equals(result.getString("code"))){
								                		WinToast.toast(AddCardActivity.this, "删除成功");
								    					AddCardActivity.this.finish();
								                	}else{
								                		WinToast.toast(AddCardActivity.this, result.getString("msg"));
								    				}
								                } catch (Exception e) {
								                    e.printStackTrace();
								                    WinToast.toast(AddCardActivity.this, R.string.system_reponse_data_error);
								                }
								            } else {
								                WinToast.toast(AddCardActivity.this, R.string.system_reponse_data_error);
								            }
										}
							            @Override
							            public void onCancelled(CancelledException cex) {
							                
							            }

							            @Override
							            public void onFinished() {
							                
							            }
									});
								}
							}
					, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((Dialog) v.getTag()).dismiss();
						}
					});
			break;
		case R.id.btn_save:
			// Checks run in order: licence number, then name, then date. The first empty field
			// shows a toast and returns before the progress dialog opens. The type field is not
			// checked.
			if(TextUtils.isEmpty(licensenumber.getText().toString())){
				WinToast.toast(this, "驾驶证号不能为空!");
				return ;
			}
			if(TextUtils.isEmpty(realname.getText().toString())){
				WinToast.toast(this, "姓名不能为空!");
				return ;
			}
			if(TextUtils.isEmpty(startdate.getText().toString())){
				WinToast.toast(this, "请选择日期!");
				return ;
			}
			LoadingDialog.showProgressDialog(AddCardActivity.this);
			String timestamp = String.valueOf((new Date()).getTime());
			// Edit sends the card id and no openId; add sends the openId and no id. Both send the
			// same four form values.
			if(card!=null){
				HttpManager.IndexHttp().editLicense(card.getId(),type.getText().toString(),licensenumber.getText().toString(),realname.getText().toString(),startdate.getText().toString(),user.getUnionId(),timestamp,MD5.hexMD5(timestamp),callback);
			}else{
				HttpManager.IndexHttp().addLicense(type.getText().toString(),licensenumber.getText().toString(),realname.getText().toString(),startdate.getText().toString(),user.getOpenId(),user.getUnionId(),timestamp,MD5.hexMD5(timestamp),callback);
			}
			break;
		}
	}

	/**
	 * A field shared by the add and edit requests. It is built when the activity object is
	 * constructed, so AddCardActivity.this refers to the instance before onCreate runs.
	 */
	private ResultCallback callback = new ResultCallback(AddCardActivity.this) {
		@Override
		public void onSuccess(JSONObject result) {
			LoadingDialog.dismissProgressDialog();
			if(result!=null){
                try {
                	// On success the progress dialog is already gone; the screen then closes after
                	// a toast.
                	if("0".equals(result.getString("code"))){
                		WinToast.toast(AddCardActivity.this, "保存成功");
    					AddCardActivity.this.finish();
                	}else{
                		WinToast.toast(AddCardActivity.this, result.getString("msg"));
    				}
                } catch (Exception e) {
                    e.printStackTrace();
                    WinToast.toast(AddCardActivity.this, R.string.system_reponse_data_error);
                }
            } else {
                WinToast.toast(AddCardActivity.this, R.string.system_reponse_data_error);
            }
		}
        @Override
        public void onCancelled(CancelledException cex) {
            
        }

        @Override
        public void onFinished() {
            
        }
	};
}
