/*
 * Shows a full-screen popup with three linked wheels for picking a province, a city and a
 * county/district, filled from a JSON reply passed to setUpData. initDatas parses the reply into
 * several structures: name and code arrays for provinces, city arrays keyed by province name, area
 * arrays keyed by city code, and code-to-name maps. setUpData then binds the province wheel and
 * cascades through updateCities and updateAreas. Each wheel reports moves to onChanged, which
 * reruns the cascade below it, so the province and city fields follow the wheels while the area
 * fields follow the area wheel. Callers read the choice through the getters, usually from the
 * confirm listener given to the constructor.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Cities;
import com.pribelio.ebag.teacher.bean.City;
import com.pribelio.ebag.teacher.bean.County;
import com.pribelio.ebag.teacher.bean.Regions;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.wheel.adapter.ArrayWheelAdapter;
import com.pribelio.ebag.teacher.view.wheel.widget.OnWheelChangedListener;
import com.pribelio.ebag.teacher.view.wheel.widget.WheelView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CityPopupWindow extends PopupWindow implements
		OnWheelChangedListener {
	private WheelView mProvince, mCity, mArea;

	/**
	 * Province display names, parallel by index to mProvinceValues and to the province wheel's
	 * items; null until initDatas finds a cities list.
	 */
	protected String[] mProvinceDatas;
	protected String mCurrentProviceName;
	protected String mCurrentCityName;

	/**
	 * City names keyed by province display name; mCitisDataValues keeps the matching codes at the
	 * same indexes, which updateAreas relies on.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

	/**
	 * County/district names keyed by city code, not city name; mAreaDataValues is its
	 * index-parallel twin, and cities with no counties get no entry.
	 */
	protected Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();

	protected Map<String, String[]> mCitisDataValues = new HashMap<String, String[]>();

	protected Map<String, String[]> mAreaDataValues = new HashMap<String, String[]>();

	protected String[] mProvinceValues; // 所有省Value
	protected String mCurrentProviceValue; // 当前省Value
	protected String mCurrentCityValue; // 当前市Value

	/**
	 * Reverse lookups from a code to its display name for each level, filled while parsing and
	 * read by the get...NameByValue methods; a repeated code keeps the last name seen.
	 */
	protected Map<String, String> mProvinceMap = new HashMap<String, String>();
	protected Map<String, String> mCityMap = new HashMap<String, String>();
	protected Map<String, String> mCountryMap = new HashMap<String, String>();

	/**
	 * Empty until the area wheel moves; the area getters treat empty as not chosen and fall back
	 * to the first area of the current city.
	 */
	protected String mCurrentAreaName = "";
	protected String mCurrentAreaValue = "";

	private Context mContext;
	private View view;
	private TextView cancel_text,confirm_text;

	public CityPopupWindow(Context context, View.OnClickListener mOnClickListener) {
		mContext = context;
		view = LayoutInflater.from(mContext).inflate(R.layout.address_pop,null);
		
		mProvince = (WheelView) view.findViewById(R.id.id_province);
		mCity = (WheelView) view.findViewById(R.id.id_city);
		mArea = (WheelView) view.findViewById(R.id.id_area);

		cancel_text = (TextView) view.findViewById(R.id.cancel_text);
		confirm_text = (TextView) view.findViewById(R.id.confirm_text);
		
		// The caller handles confirm and reads the selection through the getters; cancel only
		// dismisses.
		confirm_text.setOnClickListener(mOnClickListener);
		cancel_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setUpListener();
		
		this.setContentView(view);// 设置View
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的宽
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的高
		this.setFocusable(true);// 设置弹出窗口可获取焦点
		this.setAnimationStyle(R.style.PopupAnimation);// 设置动画
		ColorDrawable dw = new ColorDrawable(0xb0000000);// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	
		// A finger released above the top edge of the pop_layout panel (y less than its top)
		// closes the popup. Returning true keeps the gesture with this listener, so the later
		// ACTION_UP arrives here.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y<height) {
						dismiss();
					}
				}
				return true;	
			}
		});
	}
	
	public String getCurrentProviceName(){
		return mCurrentProviceName;
	}
	
	public String getCurrentCityName(){
		return mCurrentCityName;
	}
	
	public String getCurrentAreaName(){
		// Lazy fallback when no area was picked on the wheel: for city code c1 with areas [X, Y]
		// this returns X, and it stays empty if that city has no area list.
		if(TextUtils.isEmpty(mCurrentAreaName)&&mAreaDatasMap.size()>0){
			String[] area=mAreaDatasMap.get(mCurrentCityValue);
			if(area!=null&&area.length>0){
				mCurrentAreaName=area[0];
			}
		}
		return mCurrentAreaName;
	}
	
	public String getCurrentProviceValue() {
		return mCurrentProviceValue;
	}

	public String getCurrentCityValue() {
		return mCurrentCityValue;
	}

	public String getCurrentAreaValue() {
		// Same fallback as getCurrentAreaName but over the code array, so name and code both come
		// from index 0.
		if(TextUtils.isEmpty(mCurrentAreaValue)&&mAreaDataValues.size()>0){
			String[] area=mAreaDataValues.get(mCurrentCityValue);
			if(area!=null&&area.length>0){
				mCurrentAreaValue=area[0];
			}
		}
		return mCurrentAreaValue;
	}

	public String getProvinceNameByValue(String value) {
		return mProvinceMap.get(value);
	}

	public String getCityNameByValue(String value) {
		return mCityMap.get(value);
	}
	
	public String getCountryNameByValue(String value) {
		return mCountryMap.get(value);
	}

	private void setUpListener() {
		// 添加change事件
		mProvince.addChangingListener(this);
		// 添加change事件
		mCity.addChangingListener(this);
		// 添加change事件
		mArea.addChangingListener(this);
	}

	/**
	 * Must run before the picker is used; a reply that fails to parse or has no provinces returns
	 * early and leaves the wheels without adapters.
	 */
	public void setUpData(String data) {
		initDatas(data);
		if (mProvinceDatas == null) {
			return;
		}
		mProvince.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mProvinceDatas));
		// 设置可见条目数量
		mProvince.setVisibleItems(12);
		mCity.setVisibleItems(12);
		mArea.setVisibleItems(12);
		// updateCities already ends with updateAreas, so this rebuilds the area wheel a second
		// time with the same result.
		updateCities();
		updateAreas();
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// Index into the parallel province arrays; the city wheel is reset to 0 below so
		// updateAreas reads a valid city index.
		int pCurrent = mProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		mCurrentProviceValue = mProvinceValues[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// A province without cities shows a single blank item so the wheel still has something to
		// display.
		if (cities == null) {
			cities = new String[] { "" };
		}
		mCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
		mCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		int pCurrent = mCity.getCurrentItem();
		// Reads the city arrays by the province name stored in updateCities, so that must have run
		// first; a province with no cities gives a blank city name and code.
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		String[] cityValues = mCitisDataValues.get(mCurrentProviceName);
		mCurrentCityName = cities == null ? "" : cities[pCurrent];
		mCurrentCityValue = cityValues == null ? "" : cityValues[pCurrent];
		// Areas are looked up by city code: province A with cities [B] and codes [b1] finds its
		// areas under b1.
		String[] areas = mAreaDatasMap.get(mCurrentCityValue);

		if (areas == null) {
			areas = new String[] { "" };
		}
		mArea.setViewAdapter(new ArrayWheelAdapter<String>(mContext, areas));
		mArea.setCurrentItem(0);
	}

	/**
	 * 改变后回调的方法
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Moving a wheel rebuilds only the wheels below it: province resets city and area, city
		// resets area.
		if (wheel == mProvince) {
			updateCities();
		} else if (wheel == mCity) {
			updateAreas();
		} else if (wheel == mArea) {
			// newValue indexes the same area array that updateAreas bound to the wheel; when the
			// city has no areas the wheel shows one blank item and the fields stay unchanged.
			String[] areas = mAreaDatasMap.get(mCurrentCityValue);
			String[] areaValues = mAreaDataValues.get(mCurrentCityValue);
			if (areas != null && areaValues != null) {
				mCurrentAreaName = areas[newValue];
				mCurrentAreaValue = areaValues[newValue];
			}
		}
	}

	/**
	 * 解析省市区的JSON数据
	 */
	public void initDatas(String data) {
		try {
			// Expected shape is code, message and body, where body is a JSON string of a list
			// whose entries hold cities (provinces), each with regions (cities), each with county
			// entries.
			JSONObject jsonObject = new JSONObject(data);
			String code=jsonObject.optString("code");
			String message=jsonObject.optString("message");
			// Any code other than 200 shows the server message as a toast and leaves all data as
			// it was.
			if(code.equals("200")){
				String body=jsonObject.optString("body");
				Gson gson = new Gson();
				Type type = new TypeToken<List<City>>(){}.getType();
				List<City> cityList = (List<City>)gson.fromJson(body, type);
				if(cityList!=null){
					for(int i=0;i<cityList.size();i++){
						List<Cities> citiesList = cityList.get(i).getCities();
						if(citiesList!=null){
								// These arrays are allocated for each outer entry that has a
								// cities list, so a later such entry replaces the arrays built
								// from an earlier one while the maps keep accumulating.
								mProvinceDatas=new String[citiesList.size()];
								mProvinceValues=new String[citiesList.size()];
							for(int j=0;j<citiesList.size();j++){
								// 遍历省份
								Cities cities=citiesList.get(j);
								String province = cities.getText();
								String value = cities.getValue();
								mProvinceDatas[j]=province;
								mProvinceValues[j]=value;
								mProvinceMap.put(value, province);
								List<Regions> regionsList=cities.getRegions();
								if(regionsList!=null){
									String[] mCitiesDatas = new String[regionsList.size()];
									String[] mCitiesValues = new String[regionsList.size()];
									for(int k = 0;k<regionsList.size();k++){
										// 遍历城市
										Regions regions=regionsList.get(k);
										String text=regions.getText();
										String cityValue=regions.getValue();
										mCitiesDatas[k]=text;
										mCitiesValues[k]=cityValue;
										mCityMap.put(cityValue, text);
										List<County> countyList = regions.getCounty();
										if(countyList!=null){
											String[] mAreasDatas=new String[countyList.size()];

											String[] mAreasValues = new String[countyList.size()];

											for(int l=0;l<countyList.size();l++){
												// 遍历县/区
												County county=countyList.get(l);
												mAreasDatas[l]=county.getText();

												mAreasValues[l]=county.getValue();

												mCountryMap.put(county.getValue(), county.getText());

											}
											//存储
											if(mAreasDatas.length>0){
												mAreaDatasMap.put(cityValue, mAreasDatas);

												mAreaDataValues.put(cityValue,mAreasValues);
											}
										}
									}
									// 存储第二步数组

									if(mCitiesDatas.length>0){
										mCitisDatasMap.put(province, mCitiesDatas);

										mCitisDataValues.put(province,mCitiesValues);
									}
								}
							}	
						}

					}
				}
			}else{
				ToastUtils.showShort(mContext, message);
			}
		} catch (JSONException e) {
			
			// Malformed JSON is only logged; the fields keep their previous contents.
			e.printStackTrace();
		}
	
	}
}
