/*
 * Right-hand slide-out menu shown as its own window: the window is sized to the full screen and
 * anchored right, while an inner panel takes a configured fraction of the width and lists module
 * icons fetched from the server. onCreate inflates the layout, fills the injected view fields,
 * styles the panel from template settings, wires the listeners and starts the request.
 * getRightListData shows a loading layout; on success it replaces the adapter's list and resizes
 * the ListView to fit every row, and on failure it shows a layout that retries when tapped.
 * Tapping a row opens its outlink, and tapping the outer layout closes the screen.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenbefen.android.app.yinchuan.R;
import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.ArrayList;
import java.util.List;

public class RightSlideListActivity extends BaseActivity {

    @InjectByName
    private LinearLayout right_slid_layout;
    @InjectByName
    private RelativeLayout right_slid_main_layout;
    @InjectByName
    private RelativeLayout right_slid_layout_header_layout;
    @InjectByName
    private ImageView right_slid_layout_logo;
    @InjectByName
    private ListView right_slid_layout_list;

    /**
     * Created once in initView; the request callback replaces its contents and the adapter reads
     * from it.
     */
    private ArrayList<ModuleBean> rightList;
    private MyAdapter mMyAdapter;
    private float leftMenuWeight;
    /**
     * Panel width in pixels, computed in initView and reused as the requested width of each row
     * icon.
     */
    private int width;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setFullScreen();

        View mContentView = LayoutInflater.from(mContext).inflate(R.layout.right_slide_layout, null);
        setContentView(mContentView);

        // Must run before initView and setListener, which use the @InjectByName fields.
        Injection.init(this);

        // initView assigns mLoadingFailureLayout, which setListener then uses, so this order is
        // needed.
        initView();
        setListener();
        getRightListData();
    }

    /**
     * 设置activity的全屏属性
     */
    private void setFullScreen() {
        // The window covers Variable.WIDTH × Variable.HEIGHT, is fully opaque, does not dim what
        // lies behind it, and sits against the right edge.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = Variable.HEIGHT;
        p.width = Variable.WIDTH;
        p.alpha = 1.0f;
        p.dimAmount = 0.0f;
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.RIGHT);
    }

    private void setListener() {
        // Any click that reaches the main layout closes the menu.
        right_slid_main_layout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The failure layout acts as a retry button.
        mLoadingFailureLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRightListData();
            }
        });
    }

    private void initView() {
        // Float.valueOf throws NumberFormatException if the template value is not numeric; the
        // default is 0.2.
        leftMenuWeight = Float.valueOf(ConfigureUtils.getMultiValue(
                ConfigureUtils.template_map, "leftMenuWeight", "0.2"));

        int menuBackgroundColor = ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "menuBackgroundColor", "#ffffff");
        // 60% opacity: 60 * 255 = 15300, and integer division by 100 gives 153.
        int alpha = 60 * 255 / 100;

        mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);


        mRequestLayout.setBackgroundColor(menuBackgroundColor);
        mLoadingFailureLayout.setBackgroundColor(menuBackgroundColor);
        // setAlpha acts on the colour backgrounds set just above.
        mRequestLayout.getBackground().setAlpha(alpha);
        mLoadingFailureLayout.getBackground().setAlpha(alpha);

        // For example, a WIDTH of 1080 with weight 0.2 gives 216 px; the cast drops any fraction.
        width = (int) (Variable.WIDTH * leftMenuWeight);
        RelativeLayout.LayoutParams main_params = (RelativeLayout.LayoutParams) right_slid_layout.getLayoutParams();
        main_params.width = width;
        main_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        right_slid_layout.setLayoutParams(main_params);

        right_slid_layout.setBackgroundColor(menuBackgroundColor);
        right_slid_layout.getBackground().setAlpha(alpha);

        LinearLayout.LayoutParams header_params = (LinearLayout.LayoutParams) right_slid_layout_header_layout.getLayoutParams();
        // Header height comes from menuTopHeight (default 45) converted through Util.toDip.
        header_params.height = Util.toDip(ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "menuTopHeight", 45));
        right_slid_layout_header_layout.setLayoutParams(header_params);
        right_slid_layout_header_layout.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "menuTopBgColor", "#FFFFFF"));

        float menuTopBgColorAlpha = Float.valueOf(ConfigureUtils.getMultiValue(
                ConfigureUtils.template_map, "menuTopBgColorAlpha", "1"));
        // A fraction from 0 to 1 is scaled to 0–255; the default 1 gives 255 and 0.5 gives 127
        // after truncation.
        right_slid_layout_header_layout.getBackground().setAlpha((int) (255 * menuTopBgColorAlpha));

        right_slid_layout_logo.setImageResource(R.drawable.daohanglogo);

        rightList = new ArrayList<ModuleBean>();
        mMyAdapter = new MyAdapter();
        right_slid_layout_list.setAdapter(mMyAdapter);
    }

    private void getRightListData() {
        // Appends the version code, version name, debug flag and the stored AD_IMG value (empty
        // when absent) as query parameters.
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "baseset/app_right")
                + "&version_code=" + String.valueOf(Util.getVersionCode(this))
                + "&version=" + Util.getVersionName(this)
                + "&debug=" + Util.getDebug()
                + "&adimg=" + mSharedPreferenceService.get("AD_IMG", "");
        // Each attempt shows loading and hides the failure layout, so a retry starts from a clean
        // state.
        mRequestLayout.setVisibility(View.VISIBLE);
        mLoadingFailureLayout.setVisibility(View.GONE);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String data) {
                mRequestLayout.setVisibility(View.GONE);
                // Invalid data or a null parse result hides loading but leaves the previous rows
                // in place.
                if (Util.isValidData(mContext, data)) {
                    List<ModuleBean> list = ConfigureUtils.parseModule(data);
                    if (list != null) {
                        rightList.clear();
                        rightList.addAll(list);
                        mMyAdapter.notifyDataSetChanged();
                        // Resizing runs after the list is replaced, so the height matches the new
                        // count.
                        MeasuredListHeight();
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // The message depends on whether the device is connected at the moment of the
                // error.
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Gives the ListView a fixed height of row count × first row height; for example, 4 rows at
     * 120 px give 480 px, and an empty list gives 0. Every row is counted at the first row's
     * height.
     */
    private void MeasuredListHeight() {
        // An empty list has no first item to measure
        int itemHight = 0;
        if (!rightList.isEmpty()) {
            android.view.View listItem = mMyAdapter.getView(0, null, right_slid_layout_list);
            // Measure specs of 0 mean UNSPECIFIED, so the row reports its natural height.
            listItem.measure(0, 0);
            itemHight = listItem.getMeasuredHeight();
        }
        RelativeLayout.LayoutParams listpar = (RelativeLayout.LayoutParams) right_slid_layout_list.getLayoutParams();
        listpar.width = ViewGroup.LayoutParams.MATCH_PARENT;
        listpar.height = itemHight * rightList.size();
        right_slid_layout_list.setLayoutParams(listpar);
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 before the list exists.
            return rightList != null ? rightList.size() : 0;

        }

        @Override
        public Object getItem(int position) {
            return rightList != null ? rightList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows get a ViewHolder stored as the tag; recycled rows reuse it instead of
            // looking up their views again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.right_slide_layout_list_item, null);
                holder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ModuleBean bean = rightList.get(position);
            // Requests the icon at the panel width by 46dp converted to pixels, using
            // ImageOption.def_50.
            ConfigureUtils.loadingImgWithOutAnim(Util.getImageUrlByWidthHeight(bean.getIcon(), width, Util.dip2px(46)), holder.item_img, ImageOption.def_50);

            // The listener is set on every bind so a recycled row opens the outlink of the bean it
            // now shows.
            convertView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Go2Util.goTo(mContext, "", bean.getOutlink(), "", null);
                }
            });
            return convertView;
        }

        class ViewHolder {
            private LinearLayout item_layout;
            private ImageView item_img;
        }
    }

}
