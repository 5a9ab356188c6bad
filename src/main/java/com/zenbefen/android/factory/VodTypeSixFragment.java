/*
 * Shows a live stream player above a two-column grid of on-demand items. On creation it requests
 * the live detail, which supplies the stream address, program name, logo and aspect ratio to the
 * player layout. It also shows any cached column list and then requests a fresh one from the
 * network. Cached and network responses both pass through setData, which parses VodBean items and
 * builds a new adapter whose rows each pair two consecutive items. Rotation switches the player
 * between full-screen landscape and a portrait box sized from the stored ratio, and the player
 * layout calls back into this fragment for playback, full screen and back.
 */
package com.zenbefen.android.factory;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.listeners.AnimateFirstDisplayListener;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.VideoViewLayout;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点播
 * （双列）
 */
public class VodTypeSixFragment extends BaseSimpleFragment implements VideoViewLayout.VideoLayoutListener {

    /**
     * Latest parsed list; the network error handler reads it to decide whether the failure layout
     * should replace an empty screen.
     */
    private List<VodBean> items;
    /**
     * Replaced by a new instance on every successful setData.
     */
    private MyAdapter adapter;
    private XListView mListView;
    /**
     * Kept so MyAdapter can inflate its rows.
     */
    private LayoutInflater mInflater;
    private View mContentView;

    /**
     * Taken from mVideoViewLayout in getViews, so it is only usable after getContentView has run.
     */
    private MyVideoView mVideoView;
    private VideoViewLayout mVideoViewLayout;

    //直播地址
    private String live_url;

    private String program_name;
    /**
     * Logo address joined from host, dir, filepath and filename; stays empty when the live
     * response has no logo.
     */
    private String snap = "";
    /**
     * Player aspect ratio, 4:3 until the live response supplies "aspect"; portrait height is
     * Variable.WIDTH * ratioHeight / ratioWidth, so a width of 1080 gives 810 at 4:3 and 607 at
     * 16:9 (607.5 truncated by integer division).
     */
    private int ratioWidth = 4;
    private int ratioHeight = 3;


    //***********生命周期************
    @Override
    protected View getContentView(LayoutInflater inflater) {

        mInflater = inflater;
        mContentView = inflater.inflate(R.layout.vod_layout, null);

        // Must run before setListeners and the loads, since both use the view fields it assigns.
        getViews();

        setListeners();

        // The list and the status layouts start hidden; setData shows the list once the column
        // list arrives.
        loadLiveData();

        mLoadingFailureLayout.setVisibility(View.GONE);
        mRequestLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        // Shows the cached column list at once, then always requests a fresh one.
        loadDataFromDB();

        return mContentView;
    }

    private void getViews() {
        mVideoViewLayout = (VideoViewLayout) mContentView.findViewById(R.id.video_layout);
        mVideoView = mVideoViewLayout.getVideoView();

        // Sizes the player at 4:3 before the live response arrives and may resize it.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);
        mVideoViewLayout.setLayoutParams(mParams);
        mVideoViewLayout.setVideoLayoutSize(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);

        mListView = (XListView) mContentView.findViewById(R.id.list_view);
        mListView.init(0, 0);
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
    }

    private void setListeners() {
        // Tapping the failure layout swaps it for the request layout and retries the column
        // request.
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLoadingFailureLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.VISIBLE);
                loadData();
            }
        });
        // Pull-to-refresh repeats the column request; setData disables load-more, so onLoadMore
        // has nothing to do.
        mListView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }


    //***********业务方法************
    private void loadLiveData() {
        String url = ConfigureUtils.getUrl(api_data, "live_detail");
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    // The response is a JSON array and only its first element is used; any failure
                    // in this outer try leaves the remaining fields as they were and is ignored.
                    JSONArray array = new JSONArray(response);
                    JSONObject object = array.getJSONObject(0);

                    live_url = JsonUtil.parseJsonBykey(object, "m3u8");
                    // Playback starts before the program name is parsed, so a missing cur_program
                    // still leaves the stream playing but skips the logo and ratio steps.
                    loadVideoUrl(live_url);

                    JSONObject json = object.getJSONObject("cur_program");
                    program_name = JsonUtil.parseJsonBykey(json, "program");
                    mVideoViewLayout.setProgramName(program_name);

                    // The logo has its own try so a missing logo does not prevent the ratio update
                    // below.
                    try {
                        JSONObject imgObj = object.getJSONObject("logo").getJSONObject("rectangle");
                        snap = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") + JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
                        mVideoViewLayout.displayLogo(snap);
                    } catch (Exception e) {
                    }

                    try {
                        // "16:9" splits into 16 and 9; each non-positive side falls back on its
                        // own, so "0:9" gives 4:9; a missing or non-numeric value lands in the
                        // catch, which restores 4:3 and leaves the player at its earlier size.
                        String[] ratio = JsonUtil.parseJsonBykey(object, "aspect").split(":");
                        ratioWidth = Integer.parseInt(ratio[0]);
                        ratioHeight = Integer.parseInt(ratio[1]);
                        if (ratioWidth <= 0) {
                            ratioWidth = 4;
                        }
                        if (ratioHeight <= 0) {
                            ratioHeight = 3;
                        }
                        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);
                        mVideoViewLayout.setLayoutParams(mParams);
                        mVideoViewLayout.setVideoLayoutSize(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);
                    } catch (Exception e) {
                        ratioWidth = 4;
                        ratioHeight = 3;
                    }
                    // Passed to the layout whether parsing succeeded or fell back.
                    mVideoViewLayout.setRatioWidth(ratioWidth);
                    mVideoViewLayout.setRatioHeight(ratioHeight);
                } catch (Exception e) {
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
            }
        });
    }

    private void loadDataFromDB() {
        // The same URL is the cache key that loadData saves under, so this lookup finds the last
        // network response.
        final String url = ConfigureUtils.getUrl(api_data, "ccolumn");
        DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (dbListBean != null) {
            mRequestLayout.setVisibility(View.GONE);
            setData(dbListBean.getData(), dbListBean.getSave_time());
        }
        loadData();
    }

    private void loadData() {
        final String url = ConfigureUtils.getUrl(api_data, "ccolumn");
        // Offline only shows a toast; the request is still sent and its error handler cleans up.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // The raw response is cached before parsing, so the next loadDataFromDB sees it
                // even if parsing fails.
                Util.save(fdb, DBListBean.class, response, url);
                mRequestLayout.setVisibility(View.GONE);
                mListView.stopRefresh();
                // Fresh data is stamped with the current time in milliseconds, while cached data
                // keeps its stored save time.
                setData(response, System.currentTimeMillis() + "");
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                mRequestLayout.setVisibility(View.GONE);
                mListView.stopRefresh();
                // Skips the error toast when offline, because loadData has already shown the
                // no-connection toast.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
                // The failure layout appears only when nothing is listed, so a failed refresh
                // keeps cached items on screen.
                if (items == null || items.size() <= 0) {
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A null response is ignored. If parsing throws, items keeps its earlier list and the adapter
     * is rebuilt from it; an empty result leaves the list as it was.
     */
    private void setData(String response, String refreshTime) {
        if (response != null) {
            mListView.setRefreshTime(refreshTime);
            try {
                items = VodJsonParse.getVodList(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (items != null && items.size() > 0) {
                mLoadingFailureLayout.setVisibility(View.GONE);
                adapter = new MyAdapter(items);
                mListView.setAdapter(adapter);
                mListView.setPullLoadEnable(false);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the orientation from the current resources rather than from newConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //判断当前屏幕的方向
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVideoViewLayout.setFull(true);//放大播放屏幕

            // Landscape passes Variable.HEIGHT as the width and Variable.WIDTH as the height.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH);
            mVideoViewLayout.setLayoutParams(mParams);

            mVideoViewLayout.onOrientationLandscape();
            actionBar.setVisibility(View.GONE);
            // Share and comment buttons appear only when the module attrs enable them; the default
            // "0" gives false.
            mVideoViewLayout.setShareBtnVisibility(ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenShare", "0"), false));
            mVideoViewLayout.setCommentBtnVisibility(ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenComment", "0"), false));
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Util.enabledSystemBarTintManager(tintManager, getActivity(), null, false);

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            mVideoViewLayout.setFull(false);

            // Portrait restores the box from the stored ratio, so the aspect from the live
            // response survives rotation.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);
            mVideoViewLayout.setLayoutParams(mParams);

            mVideoViewLayout.onOrientationPortrait();
            actionBar.setVisibility(View.VISIBLE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Util.enabledSystemBarTintManager(tintManager, getActivity(), null, true);

        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void loadVideoUrl(String url) {
        // A null or empty address is ignored and playback errors are swallowed.
        if (!TextUtils.isEmpty(url)) {
            try {
                mVideoView.setVideoPath(url);
                mVideoView.requestFocus();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void finish() {
    }

    @Override
    public void fullScreen() {
        // Only requests landscape; the layout change itself happens when onConfigurationChanged
        // runs.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void share() {
    }

    @Override
    public void comment() {
    }

    @Override
    public void back() {
        // In full screen, back returns to portrait instead of leaving the screen.
        if (mVideoViewLayout.isFull()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Otherwise sends a back key-down event to the activity.
            getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player layout's receiver is unregistered after the base class has torn down.
        mVideoViewLayout.unregisterBroadcastReceiver();
    }


    //***********内部类或接口************

    private class MyAdapter extends BaseAdapter {
        /**
         * Refers to the same list that setData assigned to items.
         */
        private List<VodBean> list;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        /**
         * One params instance is shared by every cell of every row.
         */
        LinearLayout.LayoutParams params;

        public MyAdapter(List<VodBean> items) {
            this.list = items;
            // Cell width is half of the screen width minus 30dp, and height is 0.56 of that; if
            // WIDTH is 1080 and Util.toDip(30) returns 90, each cell is 495 by 277 (277.2
            // truncated).
            int width = (Variable.WIDTH - Util.toDip(30)) / 2;
            params = new LinearLayout.LayoutParams(width, (int) (width * 0.56));
        }

        @Override
        public int getCount() {
            // Row count is n/2 rounded up: 5 items give 3 rows, 4 give 2, and 0 give none.
            return list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1;
        }

        @Override
        public Object getItem(int position) {
            // Rows hold two items, so there is no single item or id per position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Row p covers indexes 2p and 2p+1; row 2 shows items 4 and 5.
         */
        public VodBean getLeft(int position) {
            return list.get(position * 2);
        }

        public VodBean getRight(int position) {
            return list.get(position * 2 + 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Sizes are applied only when a row is first inflated; recycled rows reuse the holder
            // kept in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.vod_list_item_6, null);
                holder.left_layout = (FrameLayout) convertView.findViewById(R.id.item_left_layout);
                holder.right_layout = (FrameLayout) convertView.findViewById(R.id.item_right_layout);
                holder.left_img = (ImageView) convertView.findViewById(R.id.item_left_img);
                holder.right_img = (ImageView) convertView.findViewById(R.id.item_right_img);
                holder.left_layout.setLayoutParams(params);
                holder.right_layout.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // left img
            try {
                // Every row below getCount has a left item, because index 2p is always less than
                // n.
                VodBean item1 = getLeft(position);
                if (item1 != null) {
                    ConfigureUtils.loadingImg(item1.getIcon(), holder.left_img);
                    holder.left_layout.setTag(item1);
                    holder.left_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The bean is read from the cell's tag, so a recycled row opens
                            // whichever item was bound to it last.
                            VodBean bean = (VodBean) view.getTag();
                            Map<String, String> args = new HashMap<String, String>();
                            args.put("id", bean.getId());
                            args.put("name", bean.getName());
                            // Opens the detail target joined from the module sign,
                            // "VodShowDetailInfo", and the item's id and name, together with the
                            // item's outlink and the configured go/VodTypeSix value.
                            Go2Util.goTo(mContext, Go2Util.join(module_data.get("sign"), "VodShowDetailInfo", args), bean.getOutlink(), ConfigureUtils.getMultiValue(module_data, "go/VodTypeSix", ""), null);
                        }
                    });
                }
            } catch (Exception e) {
            }

            // right img; the last row of an odd-sized list has no right item
            try {
                // The index check stops getRight from going out of range; with 5 items, row 2
                // checks index 5 < 5 and gets null.
                VodBean item2 = position * 2 + 1 < list.size() ? getRight(position) : null;
                if (item2 != null) {
                    // Visibility is reset because a recycled row may have been the hidden last
                    // row.
                    holder.right_layout.setVisibility(View.VISIBLE);
                    ConfigureUtils.loadingImg(item2.getIcon(), holder.right_img);
                    holder.right_layout.setTag(item2);
                    holder.right_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VodBean bean = (VodBean) view.getTag();
                            Map<String, String> args = new HashMap<String, String>();
                            args.put("id", bean.getId());
                            args.put("name", bean.getName());
                            Go2Util.goTo(mContext, Go2Util.join(module_data.get("sign"), "VodShowDetailInfo", args), bean.getOutlink(), ConfigureUtils.getMultiValue(module_data, "go/VodTypeSix", ""), null);
                        }
                    });
                } else {
                    // INVISIBLE keeps the empty right cell's space in the row.
                    holder.right_layout.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
            }

            return convertView;
        }

        /**
         * Caches the two cells and images of a row so recycled rows skip findViewById.
         */
        class ViewHolder {
            FrameLayout left_layout, right_layout;
            ImageView left_img, right_img;
        }
    }
}
