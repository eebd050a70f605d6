/*
 * Shows and edits the current user's profile. On creation it fetches the stored profile, signed
 * with a timestamp and its MD5 hash, and fills the fields; the save button validates them and
 * posts them back. Tapping the avatar offers camera or album. Either path compresses the image to
 * a cache file on a worker thread and uploads it, and the server path is kept as the avatar view's
 * tag. That tag is the state shared between loading, uploading and saving, and save refuses to
 * proceed while it is null.
 */
package com.dorvaren.violation.user.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.dialog.PictureChoosePopupWindow;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.model.PermissionCallBack;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.violation.user.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
	private ImageView headerimg;
	private EditText nikename;
	private EditText addrStreet;
	private EditText name;
	private EditText mobile;
	private LinearLayout btn_save;
	private User user;

	/**
	 * The two request codes tell camera and album results apart in onActivityResult, so they must
	 * stay distinct.
	 */
	private final static int RESULT_CAPTURE_IMAGE = 1002; //请求码-拍摄照片  
	private final static int REQUEST_CHOOSE_MORE_IMAGE = 1003;//请求码-相册选(多)  
	private PictureChoosePopupWindow chooseView;
	/**
	 * Set just before the camera is launched and read back in onActivityResult and setImageView,
	 * so it must survive until the camera returns.
	 */
	private Uri uri = null;//拍照后照片  
	/**
	 * Written on the worker threads of setImageView and setMoreImageView and then read on the UI
	 * thread; it holds the last compressed file path.
	 */
	private String picPath = null;
	/**
	 * Reused for every album selection: cleared and filled on a worker thread, then read on the UI
	 * thread once that thread posts back.
	 */
	ArrayList<String> cacheList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info, true);
		headerimg = (ImageView) findViewById(R.id.headerimg);
		name = (EditText) findViewById(R.id.name);
		nikename = (EditText) findViewById(R.id.nikename);
		addrStreet = (EditText) findViewById(R.id.addrStreet);
		mobile = (EditText) findViewById(R.id.mobile);
		btn_save = (LinearLayout) findViewById(R.id.btn_save);
		user = DorvarenContext.getInstance().getCurrentUser();
		headerimg.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		// Epoch milliseconds as a string; the same string is sent both plainly and as its MD5 hex,
		// so both must come from this one value.
		String timestamp = String.valueOf(new Date().getTime());
		HttpManager.UserHttp()
				.getUserinfo(user.getOpenId(), user.getUnionId(), timestamp, MD5.hexMD5(timestamp), new ResultCallback(this) {

					@Override
					public void onSuccess(JSONObject result) {
						if (result != null) {
							try {
								// The profile fetch treats code "0" as success, while the update
								// below checks for "1".
								if ("0".equals(result.getString("code"))) {
									if(!result.isNull("user") && result.getJSONObject("user") != null){
										JSONObject userdto = result.getJSONObject("user");
										// The tag is set only for a non-empty avatar, so a profile
										// without one keeps a null tag and cannot be saved until
										// an image is uploaded.
										if(!TextUtils.isEmpty(userdto.getString("headerimg"))){
											bind(headerimg,userdto.getString("headerimg"));
											headerimg.setTag(userdto.getString("headerimg"));
										}
										nikename.setText(userdto.getString("nikename"));
										name.setText(userdto.getString("name"));
										mobile.setText(userdto.getString("mobile"));
										addrStreet.setText(userdto.getString("addrStreet"));
									}
								} else {
									WinToast.toast(UserInfoActivity.this, result.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								WinToast.toast(UserInfoActivity.this, R.string.system_reponse_data_error);
							}
						} else {
							WinToast.toast(UserInfoActivity.this, R.string.system_reponse_data_error);
						}

					}

					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException e) {
					}

					@Override
					public void onFinished() {
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				// Checks run in order and the first failure toasts and returns. The mobile number
				// must be exactly 11 characters, so "1380013800" (10) is rejected. The name field
				// is not checked.
				if (headerimg.getTag()==null) {
					WinToast.toast(this, "头像不能为空!");
					return;
				} else if (TextUtils.isEmpty(nikename.getText().toString())) {
					WinToast.toast(this, "昵称不能为空!");
					return;
				} else if (TextUtils.isEmpty(mobile.getText()) || mobile.getText().toString().length() != 11) {
					WinToast.toast(this, "手机号格式不正确!");
					return;
				} else if (TextUtils.isEmpty(addrStreet.getText().toString())) {
					WinToast.toast(this, "地址不能为空!");
					return;
				}
				LoadingDialog.showProgressDialog(this);
				String timestamp = String.valueOf(new Date().getTime());
				HttpManager.UserHttp()
						.updateUserinfo(headerimg.getTag().toString(), name.getText().toString(), nikename.getText().toString(), mobile.getText().toString(), addrStreet.getText().toString(), user.getOpenId(), user.getUnionId(), timestamp, MD5.hexMD5(timestamp), new ResultCallback(this) {

							@Override
							public void onSuccess(JSONObject result) {
								LoadingDialog.dismissProgressDialog();
								if (result != null) {
									try {
										if ("1".equals(result.getString("code"))) {
											WinToast.toast(UserInfoActivity.this, "信息修改成功");
											Intent intent = new Intent();
											// The broadcast carries only this action string and no
											// extras, and is sent before the screen finishes.
											intent.setAction("action_message_refresh_login");
											sendBroadcast(intent);
											finish();
										} else {
											WinToast.toast(UserInfoActivity.this, result.getString("msg"));
										}
									} catch (Exception e) {
										e.printStackTrace();
										WinToast.toast(UserInfoActivity.this, R.string.system_reponse_data_error);
									}
								} else {
									WinToast.toast(UserInfoActivity.this, R.string.system_reponse_data_error);
								}

							}

							@Override
							public void onCancelled(org.xutils.common.Callback.CancelledException e) {
							}

							@Override
							public void onFinished() {
							}
						});
				break;
			case R.id.headerimg:
				// Both storage and camera must already be granted for the popup to open. Otherwise
				// both are requested together under code 111, and this branch shows nothing more.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					// The popup and its two listeners are created on first use and reused on later
					// taps.
					if (chooseView == null) {
						chooseView = new PictureChoosePopupWindow(this);
						chooseView.setTitle("选择图片");
						chooseView.setPhotoAlbumOnClickListener(photo_album);
						chooseView.setTakePictureOnClickListener(take_picture);
					}
					chooseView.showPopupWindow(getMenu());
				} else {
					//如果没有赋权限，就需要请求系统显示系统提示框，请求用户授权
					ActivityCompat.requestPermissions(
							this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
							111);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Sends a compressed local file. On code "0" the returned path becomes the tag used by save,
	 * while the image is shown through ImageUtils.getImageUrl. Errors here read "errorMsg" rather
	 * than "msg".
	 */
	private void upload(String picPath) {
		LoadingDialog.showProgressDialog(this, "加载中");
		HttpManager.IndexHttp()
				.upload(user.getOpenId(), user.getUnionId(), picPath, new ResultCallback(this) {
					@Override
					public void onSuccess(JSONObject result) {
						LoadingDialog.dismissProgressDialog();
						if (result != null) {
							try {
								if (result.getString("code").equals("0")) {
									String path = result.getString("url");
									headerimg.setTag(path);
									bind(headerimg, ImageUtils.getImageUrl(path));
								} else {
									WinToast.toast(UserInfoActivity.this, result.getString("errorMsg"));
								}
							} catch (Exception e) {
								WinToast.toast(UserInfoActivity.this, R.string.system_reponse_data_error);
							}
						} else {
							WinToast.toast(UserInfoActivity.this, R.string.system_reponse_null);
						}
					}

					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException e) {
					}

					@Override
					public void onFinished() {
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case RESULT_CAPTURE_IMAGE://拍摄照片返回
				// A cancelled capture or a missing uri leaves the current avatar untouched.
				if (resultCode == RESULT_OK) {
					if (uri != null) {
						setImageView();
					}
				}
				break;
			case REQUEST_CHOOSE_MORE_IMAGE://多选照片返回  
				if (data != null) {
					ArrayList<String> picPathList = data.getStringArrayListExtra("data");
					if (picPathList != null && picPathList.size() > 0) {
						// The picker is launched with max 1, so more than one path only shows the
						// limit toast.
						if (picPathList.size() <= 1) {//正常情况  
							setMoreImageView(picPathList);
						} else {
							//超出当前限制  
							WinToast.toast(this, R.string.choose_picture_tips_2);
						}

					}
				}
				break;
		}

	}

	private View.OnClickListener photo_album = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			chooseView.dismiss();
			// The picker opens only from the granted callback, after the popup has been dismissed.
			checkSelfPermission(REQUEST_WRITE_EXTERNAL_STORAGE, new PermissionCallBack() {
				@Override
				public void doPermissionGranted() {
					Intent intent = new Intent(UserInfoActivity.this, ChoosePictureActivity.class);
					intent.putExtra("max",1);
					startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);
				}
			});
		}
	};
	private View.OnClickListener take_picture = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			chooseView.dismiss();
			checkSelfPermission(REQUEST_CAMERA, new PermissionCallBack() {
				@Override
				public void doPermissionGranted() {
					// 指定路径  
					//指定图片输出地址  
					uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
					// The uri inserted just above is an empty MediaStore image entry. Passing it
					// as EXTRA_OUTPUT makes the camera write the full image there, which
					// setImageView then reads.
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");//拍照
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
				}
			});
		}
	};

	private void setImageView() {
		LoadingDialog.showProgressDialog(this, "加载中");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The cache name is the MD5 of the uri path, so retaking to the same uri reuses
				// the earlier compressed file instead of compressing again.
				picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(uri.getPath()) + ".jpg";

				// An existing cache file is reused as is and goes straight to upload.
				if (new File(picPath).exists()) {
				} else {
					boolean bRet = ImageUtils.zipImage(getContentResolver(),uri, picPath);
					if (!bRet) {
						// Toasts and dialog work must go back to the UI thread; the return skips
						// the upload below.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismissProgressDialog();
								WinToast.toast(UserInfoActivity.this, R.string.load_pic_fail);
							}
						});
						return;
					}
				}

				// The compression dialog is dismissed before upload, which opens its own.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.dismissProgressDialog();
						upload(picPath);
					}
				});
			}
		}).start();

	}

	/**
	 * 多选图片 设置图片控件
	 */
	private void setMoreImageView(final ArrayList<String> list) {
		LoadingDialog.showProgressDialog(this, "加载中");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Paths whose files no longer exist, and files that fail to compress, are skipped.
				// For example, a single deleted path leaves cacheList empty and ends in the
				// load-failure toast.
				cacheList.clear();
				for (int i = 0; i < list.size(); i++) {
					File file = new File(list.get(i));
					if (file.exists()) {
						picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(list.get(i)) + ".jpg";

						if (new File(picPath).exists()) {
							cacheList.add(picPath);
						} else {
							boolean bRet = ImageUtils.zipImage(file, picPath);
							if (!bRet) continue;
							cacheList.add(picPath);
						}
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.dismissProgressDialog();

						if (cacheList.size() == 0) {
							WinToast.toast(UserInfoActivity.this, R.string.load_pic_fail);
							return;
						}
						// Only the first cached file is uploaded, matching the one-image limit
						// given to the picker.
						upload(cacheList.get(0));
					}
				});
			}
		}).start();
	}
}
