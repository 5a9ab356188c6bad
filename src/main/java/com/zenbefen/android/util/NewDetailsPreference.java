/*
 * Remembers a reading position per news id in the private "newsdetail" preferences of the
 * application instance.
 */
package com.zenbefen.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbefen.android.factory.base.BaseApplication;

/**
 * @Description:资讯详情阅读位置记录*/
public class NewDetailsPreference {

	private static SharedPreferences getPres() {
		return BaseApplication.getInstance().getSharedPreferences("newsdetail", Context.MODE_PRIVATE);
	}

	public static int addNewsDetailPos(String id, int position) {
		SharedPreferences pres = getPres();
		// commit writes synchronously; 1 means saved, 0 means the write failed.
		return pres.edit().putInt(id, position).commit() ? 1 : 0;
	}

	public static int getNewDetailPos(String id) {
		SharedPreferences pres;
		// -1 marks no saved position and is also returned when reading fails.
		int i=-1;
		try {
			pres = getPres();
			i = pres.getInt(id, -1);
		} catch (Exception e) {

		}
		return i;
	}

}
