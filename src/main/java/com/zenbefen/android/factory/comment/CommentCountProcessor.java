/*
 * Fetches a comment total from the server and passes it to a caller's Handler. getCommentCount
 * adds a count action to the caller's parameter map and builds the comment URL from
 * ConfigureUtils.api_map. When Util reports a connection, it posts the request asynchronously
 * through FinalHttp. A successful JSON reply's total field becomes message 2000. Being offline, an
 * empty body, a parse error or a failure sends no message.
 */
package com.zenbefen.android.factory.comment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zenbefen.android.factory.constants.ApiConstants;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *评论处理器
 */
public class CommentCountProcessor {
	public static final String TAG = "CommentCountProcessor";

	public CommentCountProcessor() {
	}
	public void getCommentCount(final Context mContext,Map<String, String> map,final Handler mHandler){
		// This changes the caller's map, so the a=count entry stays in it after the call, and
		// Map.put replaces any existing "a" value.
		map.put("a","count");
		String URL = ConfigureUtils.getUrl(ConfigureUtils.api_map,ApiConstants.COMMENT_URL,map);
		if(!Util.isConnected()){
			Util.log("NETWORK IS ERROR");
		}else{
			final FinalHttp fh = Util.getFinalHttp();
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>(){
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String t,String url) {
					super.onSuccess(t,url);
					if(!TextUtils.isEmpty(t)){
						JSONObject json = null;
						try{
							json = new JSONObject(t);
							int total = json.getInt("total");
							// The total is put in arg1, arg2 and obj (boxed), so the receiver may
							// read any of them; e.g. {"total":5} sends what=2000 with arg1=arg2=5.
							mHandler.obtainMessage(2000,total,total,total).sendToTarget();
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(Throwable t,String strMsg,String url) {
					super.onFailure(t,strMsg,url);
				}
				
			};
			// This returns at once; the count arrives later through the callback above, never as a
			// return value.
			fh.post(URL, ajaxCallBack);
		}
	}
	
}
