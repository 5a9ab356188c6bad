/*
 * Holds one city's weather report as strings: temperatures, description, wind, humidity, UV,
 * air-quality index and pollutant readings, update times, a background image URL and a date. It
 * also holds a list of WeatherIndexBean entries and a list of image URL strings, and its getters
 * and setters store and return values unchanged. As a Parcelable it can be carried in an Android
 * Parcel. writeToParcel writes the 22 string fields and then the two lists in a fixed order, and
 * CREATOR rebuilds a new instance by reading them back in exactly that order.
 */
package com.zenbefen.android.factory.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The write order in writeToParcel and the read order in createFromParcel must match field for
 * field. For example, if a new string were written right after id but read after city_name, the
 * city slot would receive the new value and every later field would shift by one.
 */
public class WeatherBean implements Parcelable {

    private String id;

    private String city_name;//城市名字

    private String cur_temp;//当前的温度

    private String weather_brief;//天气描述

    private String update_time;//天气更新时间

    private String temp_range;//当前的温度范围

    private String wind_level;//风向等级

    private String humidity;//湿度 %

    private String ray;//紫外线

    private String air_index;//空气质量指数

    private String air_quality;//空气质量

    private String bg_img_url;//壁纸地址

    private String pm2_5;//PM2.5值

    private String pm10;//PM10值

    private String no2;//二氧化氮值

    private String so2;//二氧化硫值

    private String co;//一氧化碳值

    private String o3;//O3值

    private String air_refresh_time;//空气质量更新时间

    private List<WeatherIndexBean> weather_index_list;//天气指数列表

    private List<String> image_url_list;//天气未来几天的地址列表

    /**
     * High and low temperature are kept apart from temp_range; in the parcel they come after
     * air_refresh_time, together with format_date.
     */
    private String high_temp;

    private String low_temp;

    private String format_date;

    /**
     * No-argument constructor used by createFromParcel; every field is null until a setter runs.
     */
    public WeatherBean() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCur_temp() {
        return cur_temp;
    }

    public void setCur_temp(String cur_temp) {
        this.cur_temp = cur_temp;
    }

    public String getWeather_brief() {
        return weather_brief;
    }

    public void setWeather_brief(String weather_brief) {
        this.weather_brief = weather_brief;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getTemp_range() {
        return temp_range;
    }

    public void setTemp_range(String temp_range) {
        this.temp_range = temp_range;
    }

    public String getWind_level() {
        return wind_level;
    }

    public void setWind_level(String wind_level) {
        this.wind_level = wind_level;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getRay() {
        return ray;
    }

    public void setRay(String ray) {
        this.ray = ray;
    }

    public String getAir_index() {
        return air_index;
    }

    public void setAir_index(String air_index) {
        this.air_index = air_index;
    }

    public String getAir_quality() {
        return air_quality;
    }

    public void setAir_quality(String air_quality) {
        this.air_quality = air_quality;
    }

    public String getBg_img_url() {
        return bg_img_url;
    }

    public void setBg_img_url(String bg_img_url) {
        this.bg_img_url = bg_img_url;
    }

    public String getPm2_5() {
        return pm2_5;
    }

    public void setPm2_5(String pm2_5) {
        this.pm2_5 = pm2_5;
    }

    public String getPm10() {
        return pm10;
    }

    public void setPm10(String pm10) {
        this.pm10 = pm10;
    }

    public String getNo2() {
        return no2;
    }

    public void setNo2(String no2) {
        this.no2 = no2;
    }

    public String getSo2() {
        return so2;
    }

    public void setSo2(String so2) {
        this.so2 = so2;
    }

    public String getCo() {
        return co;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public String getO3() {
        return o3;
    }

    public void setO3(String o3) {
        this.o3 = o3;
    }

    public String getAir_refresh_time() {
        return air_refresh_time;
    }

    public void setAir_refresh_time(String air_refresh_time) {
        this.air_refresh_time = air_refresh_time;
    }

    public List<WeatherIndexBean> getWeather_index_list() {
        return weather_index_list;
    }

    public void setWeather_index_list(List<WeatherIndexBean> weather_index_list) {
        this.weather_index_list = weather_index_list;
    }

    public List<String> getImage_url_list() {
        return image_url_list;
    }

    public void setImage_url_list(List<String> image_url_list) {
        this.image_url_list = image_url_list;
    }

    public String getHigh_temp() {
        return high_temp;
    }

    public void setHigh_temp(String high_temp) {
        this.high_temp = high_temp;
    }

    public String getLow_temp() {
        return low_temp;
    }

    public void setLow_temp(String low_temp) {
        this.low_temp = low_temp;
    }

    public String getFormat_date() {
        return format_date;
    }

    public void setFormat_date(String format_date) {
        this.format_date = format_date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(id);
        dest.writeString(city_name);
        dest.writeString(cur_temp);
        dest.writeString(weather_brief);
        dest.writeString(update_time);
        dest.writeString(temp_range);
        dest.writeString(wind_level);
        dest.writeString(humidity);
        dest.writeString(ray);
        dest.writeString(air_index);
        dest.writeString(air_quality);
        dest.writeString(bg_img_url);
        dest.writeString(pm2_5);
        dest.writeString(pm10);
        dest.writeString(no2);
        dest.writeString(so2);
        dest.writeString(co);
        dest.writeString(o3);
        dest.writeString(air_refresh_time);

        dest.writeString(high_temp);
        dest.writeString(low_temp);
        dest.writeString(format_date);

        // writeList writes each element through Parcel's generic value writer, so WeatherIndexBean
        // entries must be a type Parcel supports, such as Parcelable or Serializable, or writing
        // fails. A null list is written as a marker and read back as null.
        dest.writeList(weather_index_list);
        dest.writeList(image_url_list);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances, so it
     * must keep that name.
     */
    public static final Parcelable.Creator<WeatherBean> CREATOR = new Parcelable.Creator<WeatherBean>() {

        @Override
        public WeatherBean createFromParcel(Parcel source) {
            WeatherBean weatherBean = new WeatherBean();

            // Reads the 22 strings in the same order writeToParcel wrote them, and each setter
            // stores its value directly.
            weatherBean.setId(source.readString());
            weatherBean.setCity_name(source.readString());
            weatherBean.setCur_temp(source.readString());
            weatherBean.setWeather_brief(source.readString());
            weatherBean.setUpdate_time(source.readString());
            weatherBean.setTemp_range(source.readString());
            weatherBean.setWind_level(source.readString());
            weatherBean.setHumidity(source.readString());
            weatherBean.setRay(source.readString());
            weatherBean.setAir_index(source.readString());
            weatherBean.setAir_quality(source.readString());
            weatherBean.setBg_img_url(source.readString());
            weatherBean.setPm2_5(source.readString());
            weatherBean.setPm10(source.readString());
            weatherBean.setNo2(source.readString());
            weatherBean.setSo2(source.readString());
            weatherBean.setCo(source.readString());
            weatherBean.setO3(source.readString());
            weatherBean.setAir_refresh_time(source.readString());

            weatherBean.setHigh_temp(source.readString());
            weatherBean.setLow_temp(source.readString());
            weatherBean.setFormat_date(source.readString());

            // Uses WeatherIndexBean's class loader so Parcel can find that class when rebuilding
            // elements; the returned ArrayList is stored as the List field.
            weatherBean.setWeather_index_list(source.readArrayList(WeatherIndexBean.class.getClassLoader()));
            // Strings are a built-in Parcel value type, so the loader passed here does not affect
            // how they are read.
            weatherBean.setImage_url_list(source.readArrayList(String.class.getClassLoader()));

            return weatherBean;
        }

        @Override
        public WeatherBean[] newArray(int size) {
            return new WeatherBean[size];
        }
    };

}
