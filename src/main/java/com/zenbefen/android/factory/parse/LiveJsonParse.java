/*
 * Turns JSON text from the live side into bean lists: channels with their current programme, a
 * channel's programme schedule with its stream variants, and chat-style interactive messages. Each
 * method builds fresh beans from one array, copying plain fields by key and joining an image's
 * host, dir, filepath and filename into one address. Optional sub-objects sit in their own try
 * blocks, so a missing one only leaves those fields unset while the bean is still kept.
 * parseJsonData also records, in the shared static nowPosition, which schedule entry is flagged as
 * currently playing.
 */
package com.zenbefen.android.factory.parse;

import com.zenbefen.android.factory.bean.LiveBean;
import com.zenbefen.android.factory.bean.LiveChannelBean;
import com.zenbefen.android.factory.bean.LiveInteractiveMessageBean;
import com.zenbefen.android.factory.bean.LiveProgramBean;
import com.zenbefen.android.factory.bean.VideoRateBean;
import com.zenbefen.android.factory.util.BaseJsonUtil;
import com.zenbefen.android.factory.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveJsonParse {

	/**
	 * Input is a JSON array of channel objects. Any failure outside the inner try blocks clears
	 * the list, so the caller gets either every entry or none.
	 */
	public static ArrayList<LiveBean> getLiveData(String jsonData) {
		ArrayList<LiveBean> data = new ArrayList<LiveBean>();
		try {
			JSONArray jData = new JSONArray(jsonData);
			int length = jData.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = jData.getJSONObject(i);
				LiveBean bean = new LiveBean();
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setModule_id(JsonUtil.parseJsonBykey(obj, "module_id"));
				bean.setName(JsonUtil.parseJsonBykey(obj, "name"));
				bean.setAudio_only(JsonUtil.parseJsonBykey(obj, "audio_only"));
				bean.setOutlink(JsonUtil.parseJsonBykey(obj, "outlink"));
				try {
					JSONObject curr_ob = obj.getJSONObject("cur_program");
					bean.setProgram(JsonUtil.parseJsonBykey(curr_ob, "program"));
					bean.setTime(JsonUtil.parseJsonBykey(curr_ob, "start_time"));

				} catch (Exception e) {
				}
				try {
					JSONObject logo_jobj = obj.getJSONObject("logo");
					JSONObject rectangle_jobj = logo_jobj
							.getJSONObject("rectangle");
					// Parts are joined with no separator, so host "h/", dir "d/", filepath "p/"
					// and filename "f.png" give "h/d/p/f.png"; any slashes must already be in the
					// parts.
					bean.setLogo(JsonUtil.parseJsonBykey(rectangle_jobj,
							"host")
							+ JsonUtil
									.parseJsonBykey(rectangle_jobj, "dir")
							+ JsonUtil.parseJsonBykey(rectangle_jobj,
									"filepath")
							+ JsonUtil.parseJsonBykey(rectangle_jobj,
									"filename"));
				} catch (Exception e) {
				}
				data.add(bean);
			}
		} catch (Exception e) {
			data.clear();
		}

		return data;
	}

	/**
	 * Unlike the other parsers this catches only JSONException and keeps what was already parsed,
	 * so a bad element at index 3 returns entries 0 to 2.
	 */
	public static ArrayList<LiveProgramBean> parseJsonData(String jsonData) {
		ArrayList<LiveProgramBean> data = new ArrayList<LiveProgramBean>();
		try {
			JSONArray jData = new JSONArray(jsonData);
			int l = jData.length();
			for (int i = 0; i < l; i++) {
				JSONObject _obj = jData.getJSONObject(i);
				// nowPosition ends as the index of the last entry whose zhi_play is "1". It is not
				// reset here, so when no entry matches it keeps whatever value it held before.
				if (JsonUtil.parseJsonBykey(_obj, "zhi_play").equals("1"))
					nowPosition = i;
				LiveProgramBean item = new LiveProgramBean();
				item.setId(JsonUtil.parseJsonBykey(_obj, "id"));
				item.setTheme(JsonUtil.parseJsonBykey(_obj, "theme"));
				item.setDisplay(JsonUtil.parseJsonBykey(_obj, "display"));
				item.setZhi_play(JsonUtil.parseJsonBykey(_obj, "zhi_play"));
				item.setM3u8(JsonUtil.parseJsonBykey(_obj, "m3u8"));
				item.setStart_time(JsonUtil.parseJsonBykey(_obj, "start"));
				item.setEnd_time(JsonUtil.parseJsonBykey(_obj, "end"));
				item.setDates(JsonUtil.parseJsonBykey(_obj, "dates"));
				item.setStime(JsonUtil.parseJsonBykey(_obj, "stime"));
				item.setDuration(JsonUtil.parseJsonBykey(_obj, "toff"));
				try {
					ArrayList<VideoRateBean> rateList=new ArrayList<VideoRateBean>();
					// channel_stream is read as a string and then parsed again as an array; if
					// that fails, the entry keeps no stream list but is still added.
					JSONArray rateJarray=new JSONArray(JsonUtil.parseJsonBykey(_obj, "channel_stream"));
					for (int j = 0,len=rateJarray.length(); j < len; j++) {
						JSONObject rateobj=rateJarray.getJSONObject(j);
						VideoRateBean bean=new VideoRateBean();
						bean.setM3u8(JsonUtil.parseJsonBykey(rateobj, "m3u8"));
						bean.setName(JsonUtil.parseJsonBykey(rateobj, "name"));
						bean.setStream_name(JsonUtil.parseJsonBykey(rateobj, "stream_name"));
						rateList.add(bean);
					}
					item.setChannel_stream(rateList);
				} catch (Exception e) {
				}
				data.add(item);
			}
		} catch (JSONException e) {
		}
		return data;
	}

	/**
	 * Same all-or-nothing handling as getLiveData, but fields are read through BaseJsonUtil,
	 * except the share map, which comes from JsonUtil.
	 */
	public static List<LiveChannelBean> getChannelData(String jsonData) {
		List<LiveChannelBean> data = new ArrayList<LiveChannelBean>();
		try {
			JSONArray jData = new JSONArray(jsonData);
			int length = jData.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = jData.getJSONObject(i);
				LiveChannelBean bean = new LiveChannelBean();
				bean.setId(BaseJsonUtil.parseJsonBykey(obj, "id"));
				bean.setName(BaseJsonUtil.parseJsonBykey(obj, "name"));
				bean.setAudio_only(BaseJsonUtil.parseJsonBykey(obj,"audio_only"));
				bean.setSave_time(BaseJsonUtil.parseJsonBykey(obj, "save_time"));
				bean.setM3u8(BaseJsonUtil.parseJsonBykey(obj, "m3u8"));
				
				try {
					// snap, logo, cur_program and next_program are each optional and handled
					// independently of one another.
					JSONObject snap_jobj = obj.getJSONObject("snap");
					bean.setSnap(BaseJsonUtil.parseJsonBykey(snap_jobj, "host")
							+ BaseJsonUtil.parseJsonBykey(snap_jobj, "dir")
							+ BaseJsonUtil.parseJsonBykey(snap_jobj, "filepath")+ BaseJsonUtil.parseJsonBykey(snap_jobj, "filename"));
				} catch (Exception e) {
				}
				try {
					JSONObject logo_jobj = obj.getJSONObject("logo");
					JSONObject rectangle_jobj = logo_jobj
							.getJSONObject("rectangle");
					bean.setLogo(BaseJsonUtil.parseJsonBykey(rectangle_jobj, "host")
							+ BaseJsonUtil.parseJsonBykey(rectangle_jobj, "dir")
							+ BaseJsonUtil.parseJsonBykey(rectangle_jobj,
									"filepath")+ BaseJsonUtil.parseJsonBykey(rectangle_jobj,
											"filename"));
				} catch (Exception e) {
				}
				try {
					JSONObject curr_ob = obj.getJSONObject("cur_program");
					bean.setCur_program_time(BaseJsonUtil.parseJsonBykey(curr_ob,"start_time"));
					bean.setCur_program_name(BaseJsonUtil.parseJsonBykey(curr_ob,"program"));
				} catch (Exception e) {
				}
				try {
					JSONObject next_ob = obj.getJSONObject("next_program");
					bean.setNext_program_time(BaseJsonUtil.parseJsonBykey(next_ob,"start_time"));
					bean.setNext_program_name(BaseJsonUtil.parseJsonBykey(next_ob,"program"));
				} catch (Exception e) {
				}
				bean.setCopywriting_credit(BaseJsonUtil.parseJsonBykey(obj, "copywriting_credit"));
				bean.setShareMap(JsonUtil.getShareMap(obj));
				data.add(bean);
			}
		} catch (Exception e) {
			data.clear();
		}

		return data;
	}
	
	/**
	 * Expects an object whose "messages" key holds the array; without that key the list comes back
	 * empty.
	 */
	public static List<LiveInteractiveMessageBean> parseInteractiveMessageData(String data) {
		List<LiveInteractiveMessageBean> messages = new ArrayList<LiveInteractiveMessageBean>();
		try {
			JSONObject _obj = new JSONObject(data);
			JSONArray messagesJson = _obj.getJSONArray("messages");
			int length = messagesJson.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = messagesJson.getJSONObject(i);
				LiveInteractiveMessageBean item = new LiveInteractiveMessageBean();
				item.setId(JsonUtil.parseJsonBykey(obj, "id"));
				item.setSession_id(JsonUtil.parseJsonBykey(obj, "session_id"));
				item.setSend_uid(JsonUtil.parseJsonBykey(obj, "send_uid"));
				item.setSend_uname(JsonUtil.parseJsonBykey(obj, "send_uname"));
				item.setSend_time(JsonUtil.parseJsonBykey(obj, "send_time"));
				item.setMessage(JsonUtil.parseJsonBykey(obj, "message"));
				// The key string must match the spelling used in the data exactly as written here.
				item.setLongitude(JsonUtil.parseJsonBykey(obj, "longtitude"));
				item.setLatitude(JsonUtil.parseJsonBykey(obj, "latitude"));
				try {
					JSONObject send_uavatar_json = obj.getJSONObject("send_uavatar");
					item.setSend_uavatar(JsonUtil.parseJsonBykey(send_uavatar_json,"host")+ JsonUtil.parseJsonBykey(send_uavatar_json,"dir")+ JsonUtil.parseJsonBykey(send_uavatar_json,"filepath")+ JsonUtil.parseJsonBykey(send_uavatar_json,"filename"));
				} catch (Exception e) {
				}
				try {
					// An element in imgs that is not an object throws and skips setImgs, leaving
					// the message with no images even if earlier ones parsed.
					JSONArray imgsJsonArray = obj.getJSONArray("imgs");
					ArrayList<String> imgArr=new ArrayList<String>();
					for (int j = 0,imglength=imgsJsonArray.length(); j < imglength; j++) {
						JSONObject imgJson=imgsJsonArray.getJSONObject(j);
						imgArr.add(JsonUtil.parseJsonBykey(imgJson,"host")+ JsonUtil.parseJsonBykey(imgJson,"dir")+ JsonUtil.parseJsonBykey(imgJson,"filepath")+ JsonUtil.parseJsonBykey(imgJson,"filename"));
					}
					item.setImgs(imgArr);
				} catch (Exception e) {
				}
				try {
					JSONArray audioJsonArray = obj.getJSONArray("audios");
					// Only the first audio is used, and its address skips the dir part. An empty
					// audios array throws here, so both audio fields stay unset.
					JSONObject audioJson=audioJsonArray.getJSONObject(0);
					item.setAudio_url(JsonUtil.parseJsonBykey(audioJson,"host")+ JsonUtil.parseJsonBykey(audioJson,"filepath")+ JsonUtil.parseJsonBykey(audioJson,"filename"));
					item.setAudio_duration(JsonUtil.parseJsonBykey(audioJson, "audio_duration"));
				} catch (Exception e) {
				}
				messages.add(item);
			}
		} catch (Exception e) {
			messages.clear();
		}

		return messages;
	}
	
	/**
	 * Public and static, so it is shared by all callers and overwritten by each parseJsonData call
	 * that finds a flagged entry.
	 */
	public static int nowPosition = 0;

}
