/*
 * Looks up weather for cities and reports to a caller's Handler as SUCCESS with cached data, NEW
 * with fresh network data, or FAIL with message text. The weather preferences file maps each
 * followed city name to its last update time in milliseconds. The citiyname file holds one
 * comma-separated string of city names. Raw responses are cached in the FinalDb under the weather
 * URL built from the raw city name. Cached data is posted before any request, so a handler can
 * receive SUCCESS and then NEW or FAIL.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.WeatherBean;
import com.zenbefen.android.factory.location.GPS;
import com.zenbefen.android.factory.location.OnGetLocation;
import com.zenbefen.android.factory.variable.Variable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class WeatherProcessor {
	public static final int SUCCESS = 1;//获取到本地天气信息
	public static final int FAIL = 2;//网络加载失败
	public static final int NEW = 3;//最新的天气信息
	/**
	 * Static, so all instances share it. Only the per-city getWeather sets it, and it starts at 0
	 * in each process, which the location-based getWeather reads as never updated.
	 */
	private static long updateTime = 0;//上一次更新时间
	/**
	 * Keys here are city names and values are update times, so the key set is the list of followed
	 * cities.
	 */
	private SharedPreferences getPres() {
		//1、本地保存要实时加载天气的城市/区县
		return BaseApplication.getInstance().getSharedPreferences(
				"weather", Context.MODE_PRIVATE);
	}
	private SharedPreferences getPres2() {
		//2、本地保存返回的所有城市名称
		return BaseApplication.getInstance().getSharedPreferences(
				"citiyname", Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取本地保存的返回城市/区县的名称
	 */
	public List<String> getAllCities(){
		List<String> vector = null;
		try{
			String citiesdata = getPres2().getString("cities", "");
			// Spaces are dropped before splitting, so "a, b" yields [a, b]. A missing or empty
			// value, or any exception, gives an empty list, never null.
			citiesdata = citiesdata.replace(" ", "");
			if(citiesdata.length()>0){
				if(citiesdata.contains(",")){
					vector = new ArrayList<String>(Arrays.asList(citiesdata.split(",")));
				}else{
					vector = new ArrayList<String>(Arrays.asList(new String[]{citiesdata}));
				}
			}else {
				vector = new ArrayList<String>();
			}
		}catch(Exception e){
			vector = new ArrayList<String>();
		}
		return vector;
	}
	
	/**
	 * 添加本地保存的城市/区县的名称
	 */
	public int addAllCities(String cityname){
		SharedPreferences pres = getPres2();
		// Clearing first makes the new string replace the old one instead of adding to it, so
		// callers pass the full comma-separated list. The result is 1 if the commit succeeds, else
		// 0.
		pres.edit().clear().commit();
		String citiesdata = pres.getString("cities", "");
		System.out.println(citiesdata);
		return (pres.edit().putString("cities", cityname).commit()) ? 1:0;
	}
	
	/**
	 * 获取城市/区县列表
	 * @return 城市/区县列表
	 */
	public List<String> getCustomerCities(){
		List<String> vector = null;
		try{
			SharedPreferences pres = getPres();
			vector = new ArrayList<String>(pres.getAll().keySet());
			
		}catch(Exception e){
			vector = new ArrayList<String>();
		}
		return vector;
	}

	/**
	 * 删除城市/区县
	 * @param city 城市/区县名称
	 * @return -1:本地仅剩一个城市/区县，不能删除；0:删除该城市/区县失败；1:删除该城市/区县成功
	 */
	public int delCity(String city){
		int result= 0;
		SharedPreferences pres = getPres();
		// This counts every stored city, not just this one, so with one city stored the answer is
		// -1 even for a name that is not stored.
		if(pres.getAll().size() <= 1){ 
			result = -1;
		}else{
			result = pres.edit().remove(city).commit()?1:0;
		}
		return result;
	}
	
	/**
	 * 添加城市/区县
	 * @param city 城市/区县名称
	 * @return -1.本地已存在该城市信息;0：保存城市/区县名称失败;1:成功保存城市/区县名称
	 */
	public int addCity(String city){
		int result= 0;
		SharedPreferences pres = getPres();
		if(pres.contains(city)){
			result = -1;
		}else{
			// Time 0 marks the city as never fetched, so getWeatherInfo requests it on the first
			// call.
			result = pres.edit().putLong(city, 0).commit()?1:0;
		}
		return result;
	}
	
	/**
	 * 获取最后一次更新的时间
	 * @param city 城市/区县名称
	 */
	public long getUpdateTime(String city){
		SharedPreferences pres = getPres();
		return pres.getLong(city,0);
	}
	
	/**
	 * 设置最后一次更新的时间
	 * @param city 城市/区县名称
	 * @param time 时间
	 */
	public void setUpdateTime(String city,long time){
		SharedPreferences pres = getPres();
		pres.edit().putLong(city, time).commit();
	}
	
	/**
	 * 获取天气预报信息
	 * @param city  城市/区县名称
	 * @param handler 接收信息
	 */
	public void getWeather(final FinalDb db,final String city, final Handler handler){
		try {
			String url = ConfigureUtils.getWeatherUrl(URLEncoder.encode(city, "UTF-8"));
			DataRequestUtil mDataRequestUtil = DataRequestUtil.getInstance(BaseApplication.getInstance());
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String result) {
					try {
						updateTime = System.currentTimeMillis();
						List<WeatherBean> weatherist = BaseJsonUtil.getWeatherList(result);
						// NEW goes out before saving, so if saving throws, the catch also posts
						// FAIL after NEW.
						handler.obtainMessage(NEW, weatherist).sendToTarget();
						Util.save(db, DBListBean.class,result,ConfigureUtils.getWeatherUrl(city));//保存
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(FAIL, "未获取到天气信息，请再试一次").sendToTarget();					
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				
				@Override
				public void errorResponse(String error) {
					handler.obtainMessage(FAIL, "网络故障，请稍后再试~").sendToTarget();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 外挂气象预报获取
	 * @param city
	 * @param handler
	 */
	public void getWeatherInfo(final FinalDb db,final String city, final Handler handler){
		long updatetime = getUpdateTime(city);
		String url = ConfigureUtils.getWeatherUrl(city);
		//判断数据库中是否保存过
		try {
			DBListBean dbbean = Util.find(db, DBListBean.class, url);
			if(dbbean!=null){
				List<WeatherBean> weatherist = BaseJsonUtil.getWeatherList(dbbean.getData());
				handler.obtainMessage(SUCCESS, weatherist).sendToTarget(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//离上一次更新必须超过1小时[判断天气预报是否需要更新]
		if(System.currentTimeMillis() - updatetime > 1000*60*60 || updatetime == 0){
			try {
				DataRequestUtil mDataRequestUtil = DataRequestUtil.getInstance(BaseApplication.getInstance());
				mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
					
					@Override
					public void successResponse(String result) {
						try {
							// The time is stored before parsing, so a reply that fails to parse
							// still holds off the next request for an hour.
							setUpdateTime(city, System.currentTimeMillis());						
							List<WeatherBean> weatherist = BaseJsonUtil.getWeatherList(result);
							handler.obtainMessage(NEW, weatherist).sendToTarget();
							Util.save(db, DBListBean.class,result,ConfigureUtils.getWeatherUrl(city));//保存
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}, new DataRequestUtil.ErrorResponseListener() {
					
					@Override
					public void errorResponse(String error) {
						handler.obtainMessage(FAIL, "无法获取天气信息").sendToTarget();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 天气预报获取
	 * @param db
	 * @param handler
	 */
	public void getWeather(final FinalDb db,final Handler handler){
		// Within the hour, or before any fetch in this process, cached data is posted as SUCCESS.
		// It returns early only when updateTime is non-zero, so the first call still goes on to
		// locate the user and fetch fresh data.
		if(System.currentTimeMillis() - updateTime < 1000*60*60 || updateTime == 0){//离上一次更新在1小时内或尚未更新过
			try {
				List<WeatherBean> weatherist = null;
				DBListBean dbbean = Util.find(db, DBListBean.class, ConfigureUtils.getWeatherUrl(null));
				if(dbbean!=null){
					weatherist = BaseJsonUtil.getWeatherList(dbbean.getData());
					handler.obtainMessage(SUCCESS, weatherist).sendToTarget(); 
					if(updateTime != 0){
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		GPS.request(new OnGetLocation() {

			@Override
			public void getLocation(BDLocation info) {
				String cityname = "";
				// The located city is used only when a location came back and either its city is
				// non-empty or Variable.CITY_NAME is empty. In every other case, including a null
				// location, Variable.CITY_NAME is fetched.
				if (info != null && (!Util.isEmpty(info.getCity()) || TextUtils.isEmpty(Variable.CITY_NAME))) {
					cityname = info.getCity();
					getWeather(db,cityname, handler);
				}else {
					cityname = Variable.CITY_NAME;
					getWeather(db,cityname, handler);
				}		
			}
		});
	}
}
