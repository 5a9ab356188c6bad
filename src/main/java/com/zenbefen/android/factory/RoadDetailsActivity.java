/*
 * Shows one road-condition report on a Baidu map locked at zoom 15, with its category tag, time,
 * text, address and optional picture. The report comes either as a serialized bean in the launch
 * bundle or, when that is absent, is fetched by id from the "road_detail" API; both paths end in
 * initData. A flag tracks whether the map has finished loading, so the marker is placed at once if
 * it has and deferred to a load callback if not. Every marker icon is kept in a list and recycled
 * in onDestroy, and pause, resume and destroy are forwarded to the map helper.
 */
package com.zenbefen.android.factory;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.RoadBean;
import com.zenbefen.android.factory.util.BaiduMapUtils;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.RoadJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class RoadDetailsActivity extends BaseSimpleActivity {

    /**
     * Report being shown; null until it comes from the bundle or from the first item of the
     * network response.
     */
    private RoadBean bean;
    private TextView contextView;
    private TextView tagBtn;
    private TextView timeText;
    private ImageView msgImg;
    private TextView addressTextView;
    /**
     * Read only by loadData, where it is appended to the request URL.
     */
    private String roadId;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView openRoadTextView;
    private LinearLayout openRoadLayout;
    private BaiduMapUtils mBaiduMapUtils;
    /**
     * Every descriptor getIcon creates is added here so onDestroy can recycle it.
     */
    private List<BitmapDescriptor> btList = new ArrayList<BitmapDescriptor>();
    /**
     * Set only by the first map-loaded callback; initData reads it to decide whether to draw the
     * marker now or wait.
     */
    private boolean mMapLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either value may be absent; a null bean makes onCreate fetch the report by roadId
        // instead of drawing it directly.
        bean = (RoadBean) bundle.getSerializable("data");
        roadId = bundle.getString("id");

        RelativeLayout mContentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.road_detail_layout, null);

        // Background comes from the map template config and falls back to white when no value is
        // set.
        mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", "#ffffff"));
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);

        mMapView = (MapView) mContentView.findViewById(R.id.road_bmapsView);
        mBaiduMapUtils = new BaiduMapUtils(mMapView);
        mBaiduMap = mBaiduMapUtils.getBaiduMap();
        // Equal min and max levels pin the map at zoom 15, so the user cannot zoom.
        mBaiduMap.setMaxAndMinZoomLevel(15, 15); // 设置最大级别、最小级别
        // This callback only records that loading finished; initData later replaces it if the map
        // is still loading at that point.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mMapLoaded = true;
            }
        });
        RelativeLayout roadItemView = (RelativeLayout) mContentView.findViewById(R.id.road_list_item_layout);
        // The detail screen reuses the list-item layout, so its item background and divider line
        // are removed.
        roadItemView.setBackgroundResource(0);
        mContentView.findViewById(R.id.road_item_line).setVisibility(View.GONE);
        contextView = (TextView) mContentView.findViewById(R.id.road_list_item_content_tv);
        tagBtn = (TextView) mContentView.findViewById(R.id.road_list_item_sortname_tv);
        msgImg = (ImageView) mContentView.findViewById(R.id.road_list_item_pic_img);
        timeText = (TextView) mContentView.findViewById(R.id.road_list_item_createtime_tv);
        addressTextView = (TextView) mContentView.findViewById(R.id.road_list_item_address_tv);
        openRoadTextView = (TextView) mContentView.findViewById(R.id.openordowntv);
        openRoadLayout = (LinearLayout) mContentView.findViewById(R.id.now_road_layout);
        setContentView(mContentView,false);

        // Listeners are attached before any data arrives so the retry tap on the failure view
        // works for the first load.
        setListener();

        if (bean == null) {
            loadData();
        } else {
            initData();
        }

    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("路况详情");
    }

    protected void setListener() {

        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the loading view again and repeats the request.
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                loadData();
            }
        });

        openRoadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The legend layout's visibility is the toggle state; the label is set to the
                // opposite action and the traffic layer follows.
                if (openRoadLayout.isShown()) {
                    openRoadTextView.setText("打开实时路况");
                    openRoadLayout.setVisibility(View.GONE);
                    mBaiduMapUtils.openNowMap(false);
                } else {
                    openRoadTextView.setText("关闭实时路况");
                    openRoadLayout.setVisibility(View.VISIBLE);
                    mBaiduMapUtils.openNowMap(true);
                }

            }
        });

        msgImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Util.hasStorage()) {
                    String[] imgUrls = {bean.getImgURI()};
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("urls", imgUrls);
                    Go2Util.startDetailActivity(mContext, sign, "ImageViewer",
                            null, bundle);
                } else {
                    CustomToast.showToast(mActivity, "未检测到存储卡,无法查看");
                }
            }
        });

    }

    private void initData() {
        if (bean != null) {
            // Parses latitude and longitude strings as doubles, adds a marker with the category
            // icon and centres the map on it; a parse failure skips both silently.
            // addSingleMapMarker then runs with the raw strings whether or not parsing succeeded.
            BaiduMap.OnMapLoadedCallback callback = new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    try {
                        LatLng ll = new LatLng(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()));
                        OverlayOptions oo = new MarkerOptions()
                                .position(ll)
                                .icon(getIcon(bean.getSort_name()));
                        mBaiduMap.addOverlay(oo);
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                        mBaiduMap.animateMapStatus(u);
                    } catch (Exception e) {
                    }

                    mBaiduMapUtils.addSingleMapMarker(bean.getLatitude(), bean.getLongitude(), getIcon(bean.getSort_name()), null);
                }
            };
            // If the map already loaded, its load callback will not fire again, so the drawing
            // runs immediately.
            if (mMapLoaded) {
                callback.onMapLoaded();
            } else {
                mBaiduMap.setOnMapLoadedCallback(callback);
            }

            tagBtn.setText(bean.getSort_name());
            // The bean's color must be in a form Color.parseColor accepts, such as "#ff0000";
            // otherwise it throws here.
            tagBtn.setBackgroundColor(Color.parseColor(bean.getColor()));
            // Update time is stored in seconds and converted to milliseconds, e.g. "1500000000"
            // becomes 1500000000000; a non-numeric string throws NumberFormatException.
            timeText.setText(Util.convertTime(Long.parseLong(bean.getUpdateTime()) * 1000));
            contextView.setText(bean.getContent());
            if (!TextUtils.isEmpty(bean.getAddress())) {
                addressTextView.setText(bean.getAddress());
            }
            if (!TextUtils.isEmpty(bean.getImgURI())) {
                msgImg.setVisibility(View.VISIBLE);
                // Picture is half the screen width wide and 0.42 of it tall, e.g. WIDTH 1080 gives
                // 540 by 453 pixels; the same size is requested from the image URL.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                        (int) (Variable.WIDTH * 0.5),
                        (int) (Variable.WIDTH * 0.42));
                msgImg.setLayoutParams(ll);
                msgImg.setTag(bean.getImgURI());
                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getImgURI(), (int) (Variable.WIDTH * 0.5), (int) (Variable.WIDTH * 0.42)), msgImg);
            } else {
                // INVISIBLE rather than GONE keeps the picture's space in the layout.
                msgImg.setVisibility(View.INVISIBLE);
            }
        }
    }


    private void loadData() {
        // String concatenation turns a null roadId into the text "null" in the query.
        String url = ConfigureUtils.getUrl(api_data, "road_detail") + "&road_id=" + roadId;
        // Without a connection the failure view is shown at once and no request is made.
        if (!Util.isConnected()) {
            mRequestLayout.setVisibility(View.GONE);
            mLoadingFailureLayout.setVisibility(View.VISIBLE);
        } else {
            mRequestLayout.setVisibility(View.VISIBLE);
            mLoadingFailureLayout.setVisibility(View.GONE);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    if (TextUtils.isEmpty(response)) {
                        mRequestLayout.setVisibility(View.GONE);
                        mLoadingFailureLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Only the first parsed report is used; an empty list is treated the same
                        // as an empty response.
                        ArrayList<RoadBean> list = RoadJsonUtil.getRoadBeanList(response);
                        if (list.size() > 0) {
                            mRequestLayout.setVisibility(View.GONE);
                            mLoadingFailureLayout.setVisibility(View.GONE);
                            // The content area is made visible here, after a report has been
                            // fetched.
                            findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
                            bean = list.get(0);
                            initData();
                        } else {
                            mRequestLayout.setVisibility(View.GONE);
                            mLoadingFailureLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Maps the Chinese category name to a marker drawable; any other or null tag falls back to the
     * accident icon. Each call creates a fresh descriptor and records it in btList.
     */
    private BitmapDescriptor getIcon(String tag) {
        BitmapDescriptor bitmp;
        if ("事故".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_accident);
        } else if ("拥堵".equals(tag)) {
            bitmp = BitmapDescriptorFactory
                    .fromResource(R.drawable.road_congestion);
        } else if ("施工".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_build);
        } else if ("管制".equals(tag)) {
            bitmp = BitmapDescriptorFactory
                    .fromResource(R.drawable.road_control);
        } else if ("其他".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_other);
        } else {
            bitmp = BitmapDescriptorFactory
                    .fromResource(R.drawable.road_accident);
        }
        btList.add(bitmp);
        return bitmp;
    }

    /**
     * 在activity执行onDestroy时销毁地图，并回收图标
     */
    @Override
    protected void onDestroy() {
        // The map is torn down before its icons are recycled.
        mBaiduMapUtils.onDestroy();
        try {
            // Exceptions during recycling are swallowed so super.onDestroy still runs.
            if (btList != null && btList.size() > 0) {
                for (BitmapDescriptor bitmp :
                        btList) {
                    if (bitmp != null) {
                        bitmp.recycle();
                    }
                }
                btList = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Map view lifecycle is driven through the helper before the activity's own handling.
        mBaiduMapUtils.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mBaiduMapUtils.onResume();
        super.onResume();
    }
}
