/*
 * String keys naming the vote node, list, detail and vote actions, plus verify code.
 */
package com.zenbefen.android.util;

public class VoteApi {
    public static final String VOTE_NODE = "vote_node";
    public static final String VOTE_LIST = "vote_list";
    public static final String VOTE_DETAIL = "vote_detail";
    public static final String VOTE = "vote";

    public static final String VERIFYCODE = "verifycode";

}
