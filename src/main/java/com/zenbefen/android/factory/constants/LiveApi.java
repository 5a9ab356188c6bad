/*
 * Keys for the live module: a live-detail entry, channel keys for data, current topic, detail and
 * node, a program list, replay messages and chat-room messages. LIVE_DETAIL is camel case; the
 * rest use lower case with underscores.
 */
package com.zenbefen.android.factory.constants;

public class LiveApi {

	/** 聊天室直播 **/
	public static final String LIVE_DETAIL = "LiveDetail";

	/** 栏目 数据 **/
	public static final String CHANNEL = "channel";

	/** 当前聊天室 **/
	public static final String CHANNEL_CUR_TOPIC = "channel_curr_topic";

	/** 频道详情 **/
	public static final String CHANNEL_DETAIL = "channel_detail";

	/** 频道节目单 **/
	public static final String PROGRAM = "program";

	/** 频道状态 **/
	public static final String CHANNEL_NODE = "channel_node";
    /** 回放节点 **/
	public static final String REPLAY_MESSAGE = "replay_message";
	/**获取聊天室信息**/
	public static final String GET_CHATROOM_MESSAGE = "get_chatroom_messages";
}
