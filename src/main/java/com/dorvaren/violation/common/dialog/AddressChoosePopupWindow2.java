/*
 * Shows a full-screen popup with four linked wheel pickers for province, city, area and street,
 * filled from rows of the TArea table. The constructor runs init, which loads provinces and then
 * fills each lower level from the current pick one level up via initCitys, initAreas and
 * initStreets. Those methods refill shared list fields that the adapters wrap, and they cache
 * results per parent code. Turning a wheel rebuilds every level below it and resets each to its
 * first entry. Confirming stores a code in Preferences and passes all four picks to the callback.
 */
package com.dorvaren.violation.common.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.config.Preferences;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.common.model.Region;
import com.dorvaren.violation.common.utils.SQLdm;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.thirdparty.lib.wheelview.OnWheelChangedListener;
import com.dorvaren.violation.thirdparty.lib.wheelview.OnWheelScrollListener;
import com.dorvaren.violation.thirdparty.lib.wheelview.WheelView;
import com.dorvaren.violation.thirdparty.lib.wheelview.adapter.AbstractWheelTextAdapter1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择省市区
 *
 */
@SuppressLint("HandlerLeak")
public class AddressChoosePopupWindow2 extends PopupWindow implements
		OnClickListener {

	/**
	 * Text sizes in sp: the picked row in each wheel gets maxsize and every other row gets
	 * minsize, both in setTextviewSize and in each adapter.
	 */
	private int maxsize = 16;
	private int minsize = 14;
	private WheelView wvProvince, wvCitys, wvArea, wvStreet;
	private TextView btnSure;
	private TextView btnCancel;
	private LinearLayout top_layout;

	// 省
	private Map<String, ArrayList<Region>> mCitisDatasMap = new HashMap<String, ArrayList<Region>>();
	// 市
	private Map<String, ArrayList<Region>> mAreaDatasMap = new HashMap<String, ArrayList<Region>>();
	// 区
	private Map<String, ArrayList<Region>> mStreetDatasMap = new HashMap<String, ArrayList<Region>>();

	// arr数据
	private ArrayList<Region> arrProvinces = new ArrayList<Region>();
	/**
	 * The adapters hold references to these same lists, and initCitys, initAreas and initStreets
	 * clear and refill them in place.
	 */
	private ArrayList<Region> arrCitys = new ArrayList<Region>();
	private ArrayList<Region> arrAreas = new ArrayList<Region>();
	private ArrayList<Region> arrStreets = new ArrayList<Region>();

	// 当前选中省市区
	private Region strProvince, strCity, strArea, strStreet;

	// 所在界面
	private Context context;

	// adapter
	private AddressTextAdapter provinceAdapter;
	private AddressTextAdapter cityAdapter;
	private AddressTextAdapter areaAdapter;
	private AddressTextAdapter streetAdapter;

	// 选择地址后回调
	private PopupWindowRefreshUI refresh;

	// 数据库
	private SQLdm areaDb;

	/**
	 * init runs before the constructor returns, so the four selection fields are still null while
	 * the wheels are first built, and each wheel starts at index 0.
	 */
	public AddressChoosePopupWindow2(Context context, Region[] codes,
			PopupWindowRefreshUI refresh) {
		super(context);

		this.context = context;
		this.refresh = refresh;

		init();
	}

	/**
	 * 获取地址控件
	 */
	@SuppressLint({ "CutPasteId", "InflateParams" })
	private void init() {
		View contentView = View.inflate(context,
				R.layout.popupwindow_address_choose2, null);

		wvProvince = (WheelView) contentView
				.findViewById(R.id.wv_address_province);
		wvCitys = (WheelView) contentView.findViewById(R.id.wv_address_city);
		wvArea = (WheelView) contentView.findViewById(R.id.wv_address_area);
		wvStreet = (WheelView) contentView.findViewById(R.id.wv_address_street);
		btnSure = (TextView) contentView.findViewById(R.id.btn_myinfo_sure);
		btnCancel = (TextView) contentView.findViewById(R.id.btn_myinfo_cancel);
		top_layout = (LinearLayout) contentView.findViewById(R.id.top_layout);

		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		// The popup fills the screen with a translucent dark background, so the area outside the
		// picker panel shows through dimmed.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		// Taps on top_layout dismiss the popup the same way as cancel, without calling the
		// callback.
		top_layout.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// 初始化省
		initProvinces();

		// 设置适配器并显示数据(省)
		provinceAdapter = new AddressTextAdapter(context, arrProvinces,
				getProvinceItem(strProvince), maxsize, minsize);
		// With strProvince still null, getProvinceItem returns 0 here, so the province wheel
		// starts on the first row.
		wvProvince.setVisibleItems(5); // 行数
		wvProvince.setViewAdapter(provinceAdapter);
		wvProvince.setCurrentItem(getProvinceItem(strProvince));

		// 初始化市
		initCitys(strProvince);

		// 设置适配器并显示数据(市)
		cityAdapter = new AddressTextAdapter(context, arrCitys,
				getCityItem(strCity), maxsize, minsize);
		wvCitys.setVisibleItems(5); // 行数
		wvCitys.setViewAdapter(cityAdapter);
		wvCitys.setCurrentItem(getCityItem(strCity));

		// 初始化区
		initAreas(strCity);

		// 设置适配器并显示数据(县)
		areaAdapter = new AddressTextAdapter(context, arrAreas,
				getAreaItem(strArea), maxsize, minsize);
		wvArea.setVisibleItems(5); // 行数
		wvArea.setViewAdapter(areaAdapter);
		wvArea.setCurrentItem(getAreaItem(strArea));

		// 初始化街道
		initStreets(strArea);

		// 设置适配器并显示数据(镇)
		streetAdapter = new AddressTextAdapter(context, arrStreets,
				getStreetItem(strStreet), maxsize, minsize);
		wvStreet.setVisibleItems(5); // 行数
		wvStreet.setViewAdapter(streetAdapter);
		wvStreet.setCurrentItem(getStreetItem(strStreet));

		// 根据初始化结果决定是否默认
		if (strStreet == null) {
			if (arrStreets.size() > 0) {
				strStreet = arrStreets.get(0);
			}
		}

		// 设置省份监听
		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A province change cascades downward: cities, then areas, then streets are
				// reloaded, each gets a new adapter at index 0, and each pick becomes the first
				// entry or null.
				strProvince = provinceAdapter.getItem(wheel.getCurrentItem());
				setTextviewSize(strProvince.getName(), provinceAdapter);

				initCitys(strProvince); // 初始化城市数据
				strCity = null; // 当前城市设置为null
				cityAdapter = new AddressTextAdapter(context, arrCitys,
						0, maxsize, minsize);// 重新设置城市adapter
				wvCitys.setVisibleItems(5); // 行数
				wvCitys.setViewAdapter(cityAdapter);
				wvCitys.setCurrentItem(0);

				// 如果城市有数据
				if (arrCitys.size() > 0) {
					strCity = arrCitys.get(0);
					setTextviewSize(strCity.getName(), cityAdapter);
				}

				// If the province has no cities, strCity stays null, initAreas returns with an
				// empty list, and initStreets does the same, so the lower wheels are empty and
				// their picks are null.
				initAreas(strCity); // 初始化县区数据
				strArea = null; // 当前县设置为null
				areaAdapter = new AddressTextAdapter(context, arrAreas, 0,
						maxsize, minsize);// 重新设置县区adapter
				wvArea.setVisibleItems(5); // 行数
				wvArea.setViewAdapter(areaAdapter);
				wvArea.setCurrentItem(0);

				// 如果县区有数据
				if (arrAreas.size() > 0) {
					strArea = arrAreas.get(0);
					setTextviewSize(strArea.getName(), areaAdapter);
				}

				initStreets(strArea);
				strStreet = null;
				streetAdapter = new AddressTextAdapter(context, arrStreets, 0,
						maxsize, minsize);// 重新设置街道adapter
				wvStreet.setVisibleItems(5); // 行数
				wvStreet.setViewAdapter(streetAdapter);
				wvStreet.setCurrentItem(0);

				if (arrStreets.size() > 0) {
					strStreet = arrStreets.get(0);
					setTextviewSize(strStreet.getName(), streetAdapter);
				}
			}
		});

		wvProvince.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				// The count check keeps getItem within the list, because the wheel's current index
				// can outlast a list that was just refilled shorter.
				if (provinceAdapter.getItemsCount() > wheel.getCurrentItem()) {
					strProvince = provinceAdapter.getItem(wheel.getCurrentItem());
					setTextviewSize(strProvince.getName(), provinceAdapter);
				}
			}
		});

		// 城市监听
		wvCitys.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A city change redoes only the area and street levels, in the same order as the
				// province listener.
				strCity = cityAdapter.getItem(wheel.getCurrentItem());
				setTextviewSize(strCity.getName(), cityAdapter);

				initAreas(strCity); // 初始化县区数据
				strArea = null; // 当前县区设置为null
				areaAdapter = new AddressTextAdapter(context, arrAreas, 0,
						maxsize, minsize);// 重新设置县区adapter
				wvArea.setVisibleItems(5); // 行数
				wvArea.setViewAdapter(areaAdapter);
				wvArea.setCurrentItem(0);

				// 如果县区有数据
				if (arrAreas.size() > 0) {
					strArea = arrAreas.get(0);
					setTextviewSize(strArea.getName(), areaAdapter);
				}

				initStreets(strArea);
				strStreet = null;
				streetAdapter = new AddressTextAdapter(context, arrStreets, 0,
						maxsize, minsize);// 重新设置街道adapter
				wvStreet.setVisibleItems(5); // 行数
				wvStreet.setViewAdapter(streetAdapter);
				wvStreet.setCurrentItem(0);

				if (arrStreets.size() > 0) {
					strStreet = arrStreets.get(0);
					setTextviewSize(strStreet.getName(), streetAdapter);
				}
			}
		});

		wvCitys.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				if (cityAdapter.getItemsCount() > wheel.getCurrentItem()) {
					strCity = cityAdapter.getItem(wheel.getCurrentItem());
					setTextviewSize(strCity.getName(), cityAdapter);
				}
			}
		});

		wvArea.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// An area change reloads only the streets and selects the first one if any exist.
				strArea = areaAdapter.getItem(wheel.getCurrentItem());
				setTextviewSize(strArea.getName(), areaAdapter);

				initStreets(strArea);
				strStreet = null;
				streetAdapter = new AddressTextAdapter(context, arrStreets, 0,
						maxsize, minsize);// 重新设置街道adapter
				wvStreet.setVisibleItems(5); // 行数
				wvStreet.setViewAdapter(streetAdapter);
				wvStreet.setCurrentItem(0);

				if (arrStreets.size() > 0) {
					strStreet = arrStreets.get(0);
					setTextviewSize(strStreet.getName(), streetAdapter);
				}

			}
		});

		wvArea.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				if (areaAdapter.getItemsCount() > wheel.getCurrentItem()) {
					strArea = areaAdapter.getItem(wheel.getCurrentItem());
					setTextviewSize(strArea.getName(), areaAdapter);
				}
			}
		});
		// 街道监听
		wvStreet.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The street is the last level, so a change here only updates the pick and the
				// text sizes.
				strStreet = streetAdapter.getItem(wheel.getCurrentItem());
				setTextviewSize(strStreet.getName(), streetAdapter);
			}
		});

		wvStreet.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				if (streetAdapter.getItemsCount() > wheel.getCurrentItem()) {
					strStreet = streetAdapter.getItem(wheel.getCurrentItem());
					setTextviewSize(strStreet.getName(), streetAdapter);
				}
			}
		});

	}

	/**
	 * 显示Popwindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(final View parent) {
		// Calling this while the popup is showing closes it instead, so the same call toggles it.
		if (!this.isShowing()) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				// The soft keyboard is hidden first, and the popup is shown 200 ms later through
				// BaseActivity.handler at the top-left corner of the parent's window.
				imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
			}
			BaseActivity.handler.postDelayed(new Runnable() {
				public void run() {
					// 显示窗口
					setFocusable(true);// 获得焦点
					showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);
				}
			}, 200);

		} else {
			this.dismiss();
		}
	}

	/**
	 * 设置选中样式
	 * 
	 * @param curriteItemText
	 * @param adapter
	 */
	public void setTextviewSize(String curriteItemText,
			AddressTextAdapter adapter) {
		// Views are matched by their text, so every view showing the same name gets maxsize sp and
		// all others get minsize sp.
		ArrayList<View> arrayList = adapter.getTextViews();
		// Only views the adapter has handed out are resized; rows the wheel builds later get their
		// size from the adapter's own maxsize and minsize.
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxsize);
			} else {
				textvew.setTextSize(TypedValue.COMPLEX_UNIT_SP, minsize);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// 确定
		if (v == btnSure) {
			// The stored code is the street code when a street is picked, else the area code; with
			// neither, Preferences is left unchanged.
			if(strStreet != null) {
				Preferences.setStepcode(strStreet.getCode());
			}else if(strArea != null) {
				Preferences.setStepcode(strArea.getCode());
			}
			// The callback receives all four picks as they stand, any of which may be null when a
			// level had no rows.
			refresh.refreshViewUI(strProvince, strCity, strArea, strStreet);
			this.dismiss();
		}
		// 取消
		else if (v == btnCancel) {
			this.dismiss();
		} else if (v == top_layout) {
			this.dismiss();
		}
	}

	/**
	 * 初始化省数据
	 */
	public void initProvinces() {
		// areaDb is created only here, so initProvinces must run before initCitys, initAreas and
		// initStreets.
		areaDb = new SQLdm();
		Region region = new Region();
		SQLiteDatabase db = areaDb.openDatabase(context);
		// Provinces are the rows whose pcode is exactly two characters long; the list is not
		// cleared here, so each further call appends another full set.
		String sql = "select * from TArea where length(pcode)=2 ";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			region = new Region();
			region.setCode(cursor.getString(cursor.getColumnIndex("code")));
			region.setName(cursor.getString(cursor.getColumnIndex("name")));
			region.setPcode(cursor.getString(cursor.getColumnIndex("pcode")));
			arrProvinces.add(region);
		}
		cursor.close();
	}

	/**
	 * 根据省初始化城市数据
	 * 
	 * @param provinceRegion 省
	 */
	public void initCitys(Region provinceRegion) {
		// 清空数据
		arrCitys.clear();

		// 如果当前省为null,以第一个省份为准
		Region region = new Region();
		if (provinceRegion == null) {
			provinceRegion = arrProvinces.get(0);
			strProvince = provinceRegion;
		}

		// 尝试到缓存中取数据
		if (mCitisDatasMap.get(provinceRegion.getCode()) != null) {
			arrCitys.addAll(mCitisDatasMap.get(provinceRegion.getCode()));
		} else {

			// 没取到，去数据库查询
			SQLiteDatabase db = areaDb.openDatabase(context);
			// Every level uses the same query: the children of a region are the rows whose pcode
			// equals that region's code.
			String sql = "select * from TArea where pcode=?";
			Cursor cursor = db.rawQuery(sql,
					new String[] { provinceRegion.getCode() });
			while (cursor.moveToNext()) {
				region = new Region();
				region.setCode(cursor.getString(cursor.getColumnIndex("code")));
				region.setName(cursor.getString(cursor.getColumnIndex("name")));
				region.setPcode(cursor.getString(cursor.getColumnIndex("pcode")));
				arrCitys.add(region);
			}
			cursor.close();
 
			// 加入缓存
			mCitisDatasMap.put(provinceRegion.getCode(),
					(ArrayList<Region>) arrCitys.clone());
		}
	}

	/**
	 * 根据城市初始化县区数据
	 * 
	 * @param cityRegion 城市
	 */
	public void initAreas(Region cityRegion) {
		// 清空数据
		arrAreas.clear();

		Region region = new Region();
		// With no city given, the first city becomes both the query parent and strCity, which
		// keeps the fields in line with what the wheel shows at index 0.
		if (cityRegion == null && arrCitys.size() != 0) {
			cityRegion = arrCitys.get(0);
			strCity  = cityRegion;
		}

		// Reached when there are no cities at all, so arrAreas stays empty and nothing is cached.
		if (cityRegion == null)
			return;

		// 尝试到缓存中取数据
		if (mAreaDatasMap.get(cityRegion.getCode()) != null) {
			arrAreas.addAll(mAreaDatasMap.get(cityRegion.getCode()));
		} else {

			// 没取到，去数据库查询
			SQLiteDatabase db = areaDb.openDatabase(context);
			String sql = "select * from TArea where pcode=?";
			Cursor cursor = db.rawQuery(sql, new String[] { cityRegion.getCode() });
			while (cursor.moveToNext()) {
				region = new Region();
				region.setCode(cursor.getString(cursor.getColumnIndex("code")));
				region.setName(cursor.getString(cursor.getColumnIndex("name")));
				region.setPcode(cursor.getString(cursor.getColumnIndex("pcode")));
				arrAreas.add(region);
			}
			cursor.close();

			// 加入缓存
			mAreaDatasMap.put(cityRegion.getCode(),
					(ArrayList<Region>) arrAreas.clone());
		}
	}

	/**
	 * 根据县区初始化镇数据
	 * 
	 * @param areaRegion 县区
	 */
	public void initStreets(Region areaRegion) {
		// 清空数据
		arrStreets.clear();

		Region region = new Region();
		// As in initAreas, a null area falls back to the first area and updates strArea; with no
		// areas the method returns and the street list stays empty.
		if (areaRegion == null && arrAreas.size() != 0) {
			areaRegion = arrAreas.get(0);
			strArea = areaRegion;
		}

		if (areaRegion == null)
			return;

		// 尝试到缓存中取数据
		if (mStreetDatasMap.get(areaRegion.getCode()) != null) {
			arrStreets.addAll(mStreetDatasMap.get(areaRegion.getCode()));
		} else {

			// 没取到，去数据库查询
			SQLiteDatabase db = areaDb.openDatabase(context);
			String sql = "select * from TArea where pcode=?";
			Cursor cursor = db.rawQuery(sql, new String[] { areaRegion.getCode() });
			while (cursor.moveToNext()) {
				region = new Region();
				region.setCode(cursor.getString(cursor.getColumnIndex("code")));
				region.setName(cursor.getString(cursor.getColumnIndex("name")));
				region.setPcode(cursor.getString(cursor.getColumnIndex("pcode")));
				arrStreets.add(region);
			}
			cursor.close();

			// 加入缓存
			mStreetDatasMap.put(areaRegion.getCode(),
					(ArrayList<Region>) arrStreets.clone());
		}
	}

	/**
	 * Only non-null arguments overwrite the current picks, and the wheels are not moved, so a
	 * value set here reaches the callback unless a wheel change replaces it first.
	 */
	public void setAddress(Region stProvince, Region stCity, Region stArea) {

		if (stProvince != null) {
			strProvince = stProvince;
		}
		if (stCity != null)
			strCity = stCity;
		if (stArea != null) {
			strArea = stArea;
		}

	}

	// 未找到时返回列表长度
	public int getProvinceItem(Region code) {
		// Returns the index of the province whose code matches; when nothing matches it returns
		// the list size, e.g. 34 for a 34-row list, unlike the other lookups. A null argument
		// gives 0.
		int index = 0;
		if (code != null) {
			index = 0;
			int size = arrProvinces.size();
			for (int i = 0; i < size; i++) {
				if (code.getCode().equals(arrProvinces.get(i).getCode()))
					return index;
				index++;
			}
		}
		return index;
	}

	/**
	 * Matches by code and returns 0 both for a null argument and when nothing matches, so an
	 * unknown city shows the first row.
	 */
	public int getCityItem(Region code) {

		int index = 0;
		if (code != null) {
			index = 0;
			int size = arrCitys.size();
			for (int i = 0; i < size; i++) {
				if (code.getCode().equals(arrCitys.get(i).getCode()))
					return index;
				index++;
			}
		}
		return 0;
	}

	/**
	 * Same rule as getCityItem, applied to the current area list.
	 */
	public int getAreaItem(Region code) {
		int index = 0;
		if (code != null) {
			index = 0;
			int size = arrAreas.size();
			for (int i = 0; i < size; i++) {
				if (code.getCode().equals(arrAreas.get(i).getCode()))
					return index;
				index++;
			}
		}
		return 0;
	}

	/**
	 * Same rule as getCityItem, applied to the current street list; each lookup needs a non-null
	 * getCode on the argument.
	 */
	public int getStreetItem(Region code) {
		int index = 0;
		if (code != null) {
			index = 0;
			int size = arrStreets.size();
			for (int i = 0; i < size; i++) {
				if (code.getCode().equals(arrStreets.get(i).getCode()))
					return index;
				index++;
			}
		}
		return 0;
	}

	/**
	 * Wheel adapter over a Region list held by reference, so the count and names always follow the
	 * current contents of that list.
	 */
	private class AddressTextAdapter extends AbstractWheelTextAdapter1 {
		ArrayList<Region> list;

		protected AddressTextAdapter(Context context, ArrayList<Region> list,
				int currentItem, int maxsize, int minsize) {
			// Each row is built from item_address_choose, with its text placed in the tempValue
			// view; currentItem and the two sizes let the base class size the picked row.
			super(context, R.layout.item_address_choose, 0,
					currentItem, maxsize, minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Concatenating with "" turns a null name into the text "null" rather than passing
			// null to the wheel.
			return list.get(index).getName() + "";
		}

		/**
		 * Returns the Region at a wheel index and throws when the index is past the end, which is
		 * why the scroll listeners check getItemsCount first.
		 */
		public Region getItem(int index) {
			return list.get(index);
		}
	}
}
