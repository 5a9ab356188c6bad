/*
 * Shows one decoded scan result that another screen passes in through the launching Intent's
 * extras. onCreate reads the extras bundle and fills the header views: picture, format, type,
 * time, metadata and raw text. addContentView then picks a detail layout from the type string, and
 * a matching setXxxLayoutDate method fills it from the same bundle and wires its buttons. Click
 * handlers turn the shown values into Intents for dialing, texting, mail, web search, browsing,
 * contact insertion and Wi-Fi setup, and most of them start through launchIntent. The type,
 * oriData and mBundle fields must be set by initData before any layout method reads them.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.wifi.NetworkSetting;
import com.google.zxing.client.android.wifi.WifiActivity;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.zenbefen.android.ewm.R;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Expects to be started with an extras bundle holding the "ewm_*" keys, plus the type-specific
 * keys that each setXxxLayoutDate method reads.
 */
public class CaptureResultActivity extends Activity {

    /**
     * Set to this activity in onCreate; launchIntent starts every routed Intent through it.
     */
    public Context mContext;

    public LayoutInflater mInflater;

    /**
     * Extras of the launching Intent. getExtras returns null when there are none, and initData
     * would then throw on its first getString.
     */
    public Bundle mBundle = null;

    public com.google.zxing.Result rawResult;
    
    public ImageView mPicImg;

    /**
     * format, type, time, meta and oriData are copied from the "ewm_*" extras by initData and
     * shown in the header views.
     */
    public String format;

    public String type;

    public String time;

    public String meta;

    /**
     * Raw decoded text. setUrlLayoutDate can rewrite it, and the click listeners read this field
     * when clicked, not when wired.
     */
    public String oriData;

    public TextView formatTv;

    public TextView typeTv;

    public TextView timeTv;

    public TextView metaTv;

    public TextView oriDataTv;
    
    /**
     * Container that addContentView appends the single type-specific detail view into.
     */
    public LinearLayout mContentLayout;
    
	public LinearLayout mTextLayout;

    public LinearLayout mSmsLayout;

    public LinearLayout mTelLayout;

    public LinearLayout mUrlLayout;

    public LinearLayout mEmailLayout;

    public LinearLayout mCalLayout;

    public LinearLayout mAddressBookLayout;

    public LinearLayout mIsbnLayout;

    public LinearLayout mProductLayout;

    public LinearLayout mWifiLayout;

    /**
     * Fill-parent in both directions; one instance is shared by whichever detail view
     * addContentView inflates.
     */
    public LinearLayout.LayoutParams contentLp;

    /**
     * Both formats are shared static SimpleDateFormat instances, which are not thread-safe, so
     * calculateMilliseconds locks each one while parsing. Parsing uses the default time zone.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss");

    public ResultHandler resultHandler;

    /**
     * Row strings for the contact screen, rebuilt by each setAddressBookLayoutDate call.
     */
    public List<String> addressbookList = null;

    /**
     * Dialog items. Their positions are what the which switches in showSingleChoiceDialogTel (0,
     * 1, 2) and showSingleChoiceDialogEmail (0, 1) map to actions, so reordering them changes what
     * each item does.
     */
    protected String[] telActionsData = { "拨打", "短信", "保存" }, emailActionsData = { "邮件", "保存" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initCaptureResultViews and initLayouts look up ids
        // in it.
        setContentView(R.layout.ewm_capture_result);

        mContext = this;
        mBundle = getIntent().getExtras();
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shared by every detail view; FILL_PARENT makes the inflated view take the whole
        // container.
        contentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        // Steps run in this order because initData writes into the header views found here, and
        // addContentView needs both mContentLayout and the type set by initData.
        initCaptureResultViews();
        initLayouts();

        initData();
        addContentView();
    }

    /**
     * Dispatches on an exact, case-sensitive match of the type string. An unknown type adds no
     * detail view, and a null type throws on equals. TEXT inflates the product layout and relabels
     * its buttons in setTextLayoutDate.
     */
    protected void addContentView() {
        if (type.equals("SMS")) {
            View view = mInflater.inflate(R.layout.ewm_capture_result_sms_layout, null);
            view.setLayoutParams(contentLp);
            mContentLayout.addView(view);
            setSmsLayoutDate(view);
        } else if (type.equals("URI")) {
            View view = mInflater.inflate(R.layout.ewm_capture_result_url_layout, null);
            view.setLayoutParams(contentLp);
            mContentLayout.addView(view);
            setUrlLayoutDate(view);
        } else if (type.equals("TEL")) {
            View view = mInflater.inflate(R.layout.ewm_capture_result_tel_layout, null);
            view.setLayoutParams(contentLp);
            mContentLayout.addView(view);
            setTelLayoutDate(view);
        } else if (type.equals("EMAIL_ADDRESS")) {
            View view = mInflater.inflate(R.layout.ewm_capture_result_email_layout, null);
            view.setLayoutParams(contentLp);
            mContentLayout.addView(view);
            setEmailLayoutDate(view);
        } else if (type.equals("ADDRESSBOOK")) {
            View view = mInflater.inflate(R.layout.ewm_capture_result_addressbook_layout, null);
            view.setLayoutParams(contentLp);
            mContentLayout.addView(view);
            setAddressBookLayoutDate(view);
        } else if (type.equals("PRODUCT")) {
            View view = mInflater.inflate(R.layout.ewm_capture_result_product_layout, null);
            view.setLayoutParams(contentLp);
            mContentLayout.addView(view);
            setProductLayoutDate(view);
        } else if (type.equals("TEXT")) {
            View view = mInflater.inflate(R.layout.ewm_capture_result_product_layout, null);
            view.setLayoutParams(contentLp);
            mContentLayout.addView(view);
            setTextLayoutDate(view);
        } else if (type.equals("WIFI")) {
            View view = mInflater.inflate(R.layout.ewm_capture_result_wifi_layout, null);
            view.setLayoutParams(contentLp);
            mContentLayout.addView(view);
            setWifiLayoutDate(view);
        }
    }
    
    /**
     * WIFI
     * @param view
     */
    protected void setWifiLayoutDate(View view){
    	// Reads "ssid", "networkEncryption" and "password" from the extras. A missing value is
    	// concatenated into the row as the text "null".
    	LinearLayout wifi = (LinearLayout)view.findViewById(R.id.ewm_capture_result_wifi_container);
    	final String ssid = mBundle.getString("ssid");
    	final String networkEncryption = mBundle.getString("networkEncryption");
    	final String password = mBundle.getString("password");
    	
    	// The three rows use the top, center and bottom rounded backgrounds, so they read as one
    	// grouped box in this order.
    	TextView tv_ssid = (TextView)mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
    	tv_ssid.setText(Html.fromHtml("SSID：<font color=#808080>"+ssid+"</font>"));
    	tv_ssid.setBackgroundResource(R.drawable.round_btn_top_select_bg_no_solid);
    	
    	TextView tv_pwd = (TextView)mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
    	tv_pwd.setText(Html.fromHtml("密码：<font color=#808080>"+password+"</font>"));
    	tv_pwd.setBackgroundResource(R.drawable.round_btn_center_select_bg_no_solid);
    	
    	TextView tv_encryption = (TextView)mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
    	tv_encryption.setText(Html.fromHtml("加密类型：<font color=#FF6347>"+networkEncryption+"</font>"));
    	tv_encryption.setBackgroundResource(R.drawable.round_btn_bottom_select_bg_no_solid);

    	wifi.addView(tv_ssid);
    	wifi.addView(tv_pwd);
    	wifi.addView(tv_encryption);
    	
    	// Looked up on the whole activity rather than on the inflated view, and hidden right after
    	// its listener is set.
    	findViewById(R.id.wifi_connect_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wifiConnect(ssid, networkEncryption, password);
			}
		});
    	findViewById(R.id.wifi_connect_btn).setVisibility(View.GONE);
    	
    	
    }
    
    /**
     * 其他二维码
     * @param view
     */
    protected void setTextLayoutDate(View view){
    	// Reuses the product layout. Its text view shows the whole raw text underlined in grey.
    	TextView tv_content = (TextView)view.findViewById(R.id.addressbook_text);
    	tv_content.setText(Html.fromHtml("<u><font color=#808080>"+oriData+"</font></u>"));
    	tv_content.setBackgroundResource(R.drawable.round_btn_select_bg_no_solid);
    	
    	// Buttons come from the activity's tree. Both exist only because the product layout was
    	// just added, and here they are relabeled as SMS share and email share.
    	Button btn1 = (Button)findViewById(R.id.search_in_web_btn);
    	Button btn2 = (Button)findViewById(R.id.search_product_btn);
    	
    	btn1.setText("短信分享");
    	btn2.setText("邮件分享");
    	btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty recipient opens the composer with only the body filled.
				sendMsg("", oriData);
			}
		});
    	btn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendEmail("", oriData);
			}
		});
    }
    /**
     * 产品二维码
     * @param view
     */
    protected void setProductLayoutDate(View view) {
        // Scanned product code from the "NormalizedProductID" extra; a missing key shows "null".
        final String productId = mBundle.getString("NormalizedProductID");

        TextView tv_pro = (TextView) view.findViewById(R.id.addressbook_text);
        tv_pro.setText(Html.fromHtml("条形码：<u><font color=#808080>" + productId + "</font></u>"));
        tv_pro.setBackgroundResource(R.drawable.round_btn_select_bg_no_solid);
        findViewById(R.id.search_in_web_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button runs a generic web search for the code, and the other opens a product
                // search URL built by openProductSearch.
                webSearch(productId);
            }
        });
        findViewById(R.id.search_product_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openProductSearch(productId);
            }
        });
    }

    /**
     * 通讯录二维码
     * @param view
     */
    protected void setAddressBookLayoutDate(View view) {
        // Arrays may be absent and are then null, but names must be present with at least one
        // element because names[0] is read unconditionally.
        final String[] names = mBundle.getStringArray("names");
        final String pronunciation = mBundle.getString("pronunciation");
        final String[] phoneNumbers = mBundle.getStringArray("phoneNumbers");
        final String[] emails = mBundle.getStringArray("emails");
        final String note = mBundle.getString("note");
        final String[] addresses = mBundle.getStringArray("addresses");
        final String org = mBundle.getString("org");
        final String birthday = mBundle.getString("birthday");
        final String title = mBundle.getString("title");
        final String url = mBundle.getString("url");

        addressbookList = new ArrayList<String>();

        // Call order fixes row order. Empty values add no row, so the row count varies. Rows
        // passed true get underlined, which setBackgroundRes uses to choose the clickable style
        // and onItemClickAction uses through their label prefix.
        setDataToList(names[0], null, addressbookList, "姓名", false);
        setDataToList(pronunciation, null, addressbookList, "拼音", false);
        setDataToList(birthday, null, addressbookList, "生日", false);
        setDataToList(org, null, addressbookList, "公司", false);
        setDataToList(title, null, addressbookList, "职务", false);

        setDataToList(null, phoneNumbers, addressbookList, "电话", true);
        setDataToList(null, emails, addressbookList, "邮箱", true);
        setDataToList(url, null, addressbookList, "主页", true);
        setDataToList(null, addresses, addressbookList, "地址", true);

        setDataToList(note, null, addressbookList, "备注", false);

        LinearLayout lin = (LinearLayout) view.findViewById(R.id.addressbook_linearlayout);
        // Each row's index and the total count decide whether it gets the top, center or bottom
        // background.
        int l = addressbookList.size();
        for (int i = 0; i < l; i++) {
            TextView item = createAddressItem(i, l, addressbookList.get(i));
            lin.addView(item);
        }

        findViewById(R.id.addressbook_addcontacts_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the arrays from the extras rather than the joined row strings, so every
                // phone, email and address goes to the contact form separately.
                addContact(names, phoneNumbers, emails, note, addresses, org, title);
            }
        });
    }

    /**
     * Renders one row's HTML string into an inflated list-item TextView and styles it by position.
     */
    protected TextView createAddressItem(int index, int size, final String s) {
        TextView item = (TextView) mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
        item.setText(Html.fromHtml(s));
        setBackgroundRes(index, size, s, item);
        return item;
    }

    /**
     * Index 0 is checked first, so a single row (size 1) gets the top style. A row counts as
     * clickable only if its HTML contains "<u>", which setDataToList adds for clickable keys.
     */
    protected void setBackgroundRes(int index, int size, final String s, TextView item) {
        if (index == 0) {
            if (s.contains("<u>")) {
                item.setBackgroundResource(R.drawable.round_btn_top_select_bg);
                item.setClickable(true);
            } else {
                item.setBackgroundResource(R.drawable.round_btn_top_select_bg_no_solid);
                item.setClickable(false);
            }
        } else if (index == size - 1) {
            if (s.contains("<u>")) {
                item.setBackgroundResource(R.drawable.round_btn_bottom_select_bg);
                item.setClickable(true);
            } else {
                item.setBackgroundResource(R.drawable.round_btn_bottom_select_bg_no_solid);
                item.setClickable(false);
            }
        } else {
            if (s.contains("<u>")) {
                item.setBackgroundResource(R.drawable.round_btn_center_select_bg);
                item.setClickable(true);
            } else {
                item.setBackgroundResource(R.drawable.round_btn_center_select_bg_no_solid);
                item.setClickable(false);
            }
        }

        // The listener is attached to every row; onItemClickAction does nothing for rows whose
        // label matches none of its prefixes.
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickAction(s);
            }
        });
    }

    /**
     * Takes the value between the grey font tag and "</font>" and routes it by the row's label
     * prefix. For "电话：<u><font color=#808080>1;\n2</font></u>" the value is "1;\n2"; splitting on
     * ";" gives "1" and "\n2", so two numbers open the choice list.
     */
    protected void onItemClickAction(String s) {
        String key = "<font color=#808080>";

        // Assumes the row was built by setDataToList with that exact font tag. If the tag were
        // absent, indexOf would return -1 and the start index would point inside the string.
        String data = s.substring(s.indexOf(key) + key.length(), s.indexOf("</font>"));

        if (s.startsWith("电话")) {
            String[] tels = data.split(";");
            if (tels.length == 1) {
                showSingleChoiceDialogTel(tels[0]);
            } else {
                showChoiceDialog(1, tels);
            }
        } else if (s.startsWith("邮箱")) {

            String[] emails = data.split(";");
            if (emails.length == 1) {
                showSingleChoiceDialogEmail(emails[0]);
            } else {
                showChoiceDialog(2, emails);
            }
        } else if (s.startsWith("主页")) {
            // The home-page row opens the value as a URL, and the address row runs a web search
            // for it.
            openWebUrlAction(data);
        } else if (s.startsWith("地址")) {
            webSearch(data);
        }
    }

    /**
     * type 1 means phone numbers and 2 means emails, as chosen by onItemClickAction. Picking an
     * entry dismisses this list and opens the per-value action dialog.
     */
    protected void showChoiceDialog(final int type, final String[] datas) {
        new AlertDialog.Builder(this).setTitle("请选择").setItems(datas, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (type == 1) {
                    showSingleChoiceDialogTel(datas[which]);
                } else if (type == 2) {
                    showSingleChoiceDialogEmail(datas[which]);
                }
            }
        }).show();
    }

    /**
     * A non-empty single value wins over the array. Otherwise the array is joined with ";" plus a
     * newline, so {"a","b","c"} becomes "a;\nb;\nc". An empty array still adds a row with an empty
     * value. A null or empty value with a null array adds nothing.
     */
    protected void setDataToList(String data, String[] datas, List<String> list, String key, boolean clickAble) {
        if (!TextUtils.isEmpty(data)) {
            if (clickAble) {
                // The full-width colon after the key and the grey font tag are the markers
                // onItemClickAction relies on when it parses the row back.
                list.add(key + "：<u><font color=#808080>" + data + "</font></u>");
            } else {
                list.add(key + "：<font color=#808080>" + data + "</font>");
            }
        } else if (datas != null) {
            StringBuilder sb = new StringBuilder();
            int size = datas.length;
            for (int i = 0; i < size; i++) {
                if (i < size - 1) {
                    sb.append(datas[i] + ";");
                    sb.append("\n");
                } else {
                    sb.append(datas[i]);
                }
            }
            if (clickAble) {
                list.add(key + "：<u><font color=#808080>" + sb.toString() + "</font></u>");
            } else {
                list.add(key + "：<font color=#808080>" + sb.toString() + "</font>");
            }
        }
    }

    /**
     * 邮箱
     * @param view
     */
    protected void setEmailLayoutDate(View view) {
        TextView email_email_tv = (TextView) view.findViewById(R.id.email_email_tv);
        // The whole raw text is treated as the email address.
        email_email_tv.setText(Html.fromHtml("邮箱： <u><font color=#808080>" + oriData + "</font></u>"));
        email_email_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSingleChoiceDialogEmail(oriData);
            }
        });
    }

    /**
     * Builds a mailto: URI, so an empty address leaves the recipient blank. The subject is the app
     * name plus a fixed suffix. It calls startActivity directly, so the reset flag from
     * launchIntent is not added.
     */
    protected void sendEmail(String email, String content) {
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:" + email));
        data.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.appname) + "二维码扫描");
        data.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(data);
    }

    /**
     * 电话
     * @param view
     */
    protected void setTelLayoutDate(View view) {
        TextView tel_tel_tv = (TextView) view.findViewById(R.id.tel_tel_tv);
        // Takes the part after the first colon: "tel:12345" gives "12345". Text without a colon
        // throws ArrayIndexOutOfBoundsException.
        final String telNum = oriData.split(":")[1];
        tel_tel_tv.setText(Html.fromHtml("电话： <u><font color=#808080>" + telNum + "</font></u>"));
        tel_tel_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSingleChoiceDialogTel(telNum);
            }
        });
    }

    /**
     * URl
     * @param view
     */
    protected void setUrlLayoutDate(View view) {
        // replace removes every "url:" occurrence, not just the leading one. The header view
        // already shows the unmodified text because initData ran first.
        if (oriData.startsWith("url:")) {
            oriData = oriData.replace("url:", "");
        }
        TextView url_url_tv = (TextView) view.findViewById(R.id.url_url_tv);
        url_url_tv.setText(Html.fromHtml("<u><font color=#1C86EE>" + oriData + "</font></u>"));
        url_url_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebUrlAction(oriData);
            }
        });
        view.findViewById(R.id.open_url_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebUrlAction(oriData);
            }
        });
    }

    /**
     * 短信
     * @param view
     */
    protected void setSmsLayoutDate(View view) {
        TextView sms_tel_btn = (TextView) view.findViewById(R.id.sms_tel_btn);
        TextView sms_msg_btn = (TextView) view.findViewById(R.id.sms_msg_btn);
        sms_msg_btn.setClickable(false);
        Button sms_send_to_btn = (Button) view.findViewById(R.id.sms_send_to_btn);
        // prefix, number, message; the message itself may contain ':'
        final String[] smsDatas = oriData.split(":", 3);
        // "smsto:123:hi:there" splits into "smsto", "123", "hi:there". "smsto:123" has no third
        // part, so the body is empty. smsDatas[1] needs at least one colon.
        final String smsBody = smsDatas.length > 2 ? smsDatas[2] : "";

        sms_tel_btn.setText(Html.fromHtml("电话： <u><font color=#808080>" + smsDatas[1] + "</font></u>"));
        sms_msg_btn.setText(Html.fromHtml("短信： <font color=#808080>" + smsBody + "</font>"));

        sms_send_to_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg(smsDatas[1], smsBody);
            }
        });
        sms_tel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSingleChoiceDialogTel(smsDatas[1]);
            }
        });
    }

    /**
     * Opens the SMS composer for the number with the body prefilled. An empty number leaves the
     * recipient unset.
     */
    public void sendMsg(String tel, String msg) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+tel));
        intent.putExtra("sms_body", msg);
        intent.putExtra("compose_mode", true);
        launchIntent(intent);
    }

    protected void initLayouts() {
        mContentLayout = (LinearLayout) findViewById(R.id.ewm_capture_result_content_layout);
    }

    protected void initCaptureResultViews() {
    	mPicImg = (ImageView)findViewById(R.id.ewm_capture_result_pic);
        formatTv = (TextView) findViewById(R.id.ewm_capture_result_format_tv);
        typeTv = (TextView) findViewById(R.id.ewm_capture_result_type_tv);
        timeTv = (TextView) findViewById(R.id.ewm_capture_result_time_tv);
        metaTv = (TextView) findViewById(R.id.ewm_capture_result_meta_tv);
        oriDataTv = (TextView) findViewById(R.id.ewm_capture_result_ori_text_tv);
    }

    /**
     * Missing strings show as "null" after the labels because of string concatenation. The picture
     * bytes are optional.
     */
    protected void initData() {
        format = mBundle.getString("ewm_format");
        type = mBundle.getString("ewm_type");
        time = mBundle.getString("ewm_time");
        meta = mBundle.getString("ewm_meta");
        oriData = mBundle.getString("ewm_ori_data");

        byte[] bitmap = mBundle.getByteArray("ewm_bitmap");

        if(bitmap != null){
        	// Clears the placeholder background so only the decoded picture shows.
        	mPicImg.setBackgroundDrawable(null);
        	mPicImg.setImageBitmap(getBitmapFromByte(bitmap));
        }
        
        formatTv.setText("格式：" + format);
        typeTv.setText("类型：" + type);
        timeTv.setText("时间：" + time);
        metaTv.setText("元数据：" + meta);
        oriDataTv.setText(oriData);
    }

    /**
     * BitmapFactory returns null for bytes it cannot decode, and the image view is then left
     * empty.
     */
    public Bitmap getBitmapFromByte(byte[] temp) {
    	
        if (temp != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            return bitmap;
        } else
            return null;
    }
    
    /**
     * ACTION_CALL places the call directly instead of opening the dialer, which requires the
     * CALL_PHONE permission. It starts without launchIntent's flag.
     */
    protected void callPhone(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        startActivity(intent);
    }

    protected void showSingleChoiceDialogEmail(final String email) {
        // The address is the dialog title, and the item index selects the action from
        // emailActionsData.
        new AlertDialog.Builder(this).setTitle(email).setItems(emailActionsData, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (which) {
                    case 0:
                        sendEmail(email, "");
                        break;
                    case 1:
                        saveEmail(email);
                        break;
                }
            }
        }).show();
    }

    protected void showSingleChoiceDialogTel(final String telNum) {
        // The number is the dialog title. Items 0, 1 and 2 call, text and save, matching
        // telActionsData.
        new AlertDialog.Builder(this).setTitle(telNum).setItems(telActionsData, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (which) {
                    case 0:
                        callPhone(telNum);
                        break;
                    case 1:
                        sendMsg(telNum, "");
                        break;
                    case 2:
                        saveTel(telNum);
                        break;
                }
            }
        }).show();
    }

    protected void saveTel(String telNum) {
        // Opens the contact insert form of the legacy Contacts API with only the phone field
        // filled; saveEmail does the same for email.
        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
        intent.putExtra(Contacts.Intents.Insert.PHONE, telNum);
        launchIntent(intent);
    }

    protected void saveEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
        intent.putExtra(Contacts.Intents.Insert.EMAIL, email);
        launchIntent(intent);
    }

    /**
     * The flag clears the launched activity from this task when the task is reset from the
     * launcher. Every route except sendEmail and callPhone starts here.
     */
    public void launchIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        mContext.startActivity(intent);
    }

    /**
     * DoCoMo-style fields end at ';'; this returns every non-empty value for the prefix, or null.
     */
    protected String[] matchDoCoMoPrefixedField(String prefix, String rawText, boolean trim) {
        return matchPrefixedField(prefix, rawText, ';', trim);
    }

    /**
     * Returns only the first matching value, or null when there is none.
     */
    protected String matchSingleDoCoMoPrefixedField(String prefix, String rawText, boolean trim) {
        String[] matches = matchPrefixedField(prefix, rawText, ';', trim);
        return matches == null ? null : matches[0];
    }

    /**
     * ResultParser's matchPrefixedField, which zxing keeps package-private: each value after prefix
     * up to an unescaped endChar, backslash escapes taken off; empty values are skipped, null if none.
     */
    private static String[] matchPrefixedField(String prefix, String rawText, char endChar, boolean trim) {
        List<String> matches = new ArrayList<String>();
        int i = rawText.indexOf(prefix);
        while (i >= 0) {
            StringBuilder element = new StringBuilder();
            // Copies characters until the end character. A backslash skips itself so the next
            // character is copied literally, even if it is ';'.
            for (i += prefix.length(); i < rawText.length() && rawText.charAt(i) != endChar; i++) {
                if (rawText.charAt(i) == '\\') {
                    i++;
                }
                if (i < rawText.length()) {
                    element.append(rawText.charAt(i));
                }
            }
            String value = trim ? element.toString().trim() : element.toString();
            // A value is kept only if the end character was reached. With prefix "N:", "N:Smith;"
            // yields ["Smith"], while "N:Smith" runs to the end and yields null.
            if (i < rawText.length() && value.length() > 0) {
                matches.add(value);
            }
            // Searching resumes from the end character, so later occurrences of the same prefix
            // add more values.
            i = rawText.indexOf(prefix, i);
        }
        return matches.isEmpty() ? null : matches.toArray(new String[matches.size()]);
    }

    /**
     * Only the first comma counts: "Doe,John" becomes "John Doe", and a name with no comma is
     * returned unchanged.
     */
    protected String parseName(String name) {
        int comma = name.indexOf(',');
        if (comma >= 0) {
            // Format may be last,first; switch it around
            return name.substring(comma + 1) + ' ' + name.substring(0, comma);
        }
        return name;
    }

    /**
     * True only for a non-null string of exactly the given length made of ASCII digits 0 to 9.
     */
    protected boolean isStringOfDigits(String value, int length) {
        if (value == null) {
            return false;
        }
        int stringLength = value.length();
        if (length != stringLength)
            return false;
        for (int i = 0; i < length; i++)
            if (value.charAt(i) < '0' || value.charAt(i) > '9')
                return false;
        return true;
    }

    /**
     * An 8-character start is treated as an all-day event and no end time is sent. Otherwise a
     * null end reuses the start, which gives a zero-length event.
     */
    private void addCalendarEvent(String summary, String start, String end, String location,
                                  String description) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        long startMilliseconds = calculateMilliseconds(start);
        intent.putExtra("beginTime", startMilliseconds);
        boolean allDay;
        if (start.length() == 8) {
            allDay = true;
        } else {
            allDay = false;
        }
        if (allDay) {
            intent.putExtra("allDay", true);
        } else {
            long endMilliseconds;
            if (end == null) {
                endMilliseconds = startMilliseconds;
            } else {
                endMilliseconds = calculateMilliseconds(end);
            }
            intent.putExtra("endTime", endMilliseconds);
        }
        intent.putExtra("title", summary);
        intent.putExtra("eventLocation", location);
        intent.putExtra("description", description);
        launchIntent(intent);
    }

    /**
     * Starts WifiActivity by explicit class with the Wi-Fi connect action. Null or empty SSID,
     * type or password are left out of the extras.
     */
    protected void wifiConnect(WifiParsedResult wifiResult) {
        Intent intent = new Intent("com.google.zxing.client.android.WIFI_CONNECT");
        intent.setClassName(mContext, WifiActivity.class.getName());
        putExtra(intent, "SSID", wifiResult.getSsid());
        putExtra(intent, "TYPE", wifiResult.getNetworkEncryption());
        putExtra(intent, "PASSWORD", wifiResult.getPassword());
        launchIntent(intent);
    }

    /**
     * Skips null and empty values, so the receiver sees the key as absent rather than empty.
     */
    protected static void putExtra(Intent intent, String key, String value) {
        if (value != null && value.length() > 0) {
            intent.putExtra(key, value);
        }
    }

    /**
     * Input must be 8 characters or at least 15. A shorter non-8 string throws in substring, and
     * text the format cannot parse makes parse return null, which then throws.
     */
    protected static long calculateMilliseconds(String when) {
        long milliseconds;
        if (when.length() == 8) {
            // Only year, month, day
            synchronized (DATE_FORMAT) {
                milliseconds = DATE_FORMAT.parse(when, new ParsePosition(0)).getTime();
            }
        } else {
            synchronized (DATE_TIME_FORMAT) {
                // Parses the first 15 characters in the default zone. A 16th character 'Z' then
                // adds the local zone and DST offsets to the parsed time.
                milliseconds = DATE_TIME_FORMAT.parse(when.substring(0, 15), new ParsePosition(0)).getTime();
            }
            if (when.length() == 16 && when.charAt(15) == 'Z') {
                Calendar calendar = new GregorianCalendar();
                int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
                milliseconds += (long) offset;
            }
        }
        return milliseconds;
    }

    protected void webSearch(String query) {
        // Hands the text to whatever app handles web search queries.
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra("query", query);
        launchIntent(intent);
    }

    protected void openProductSearch(String upc) {
        // The country domain comes from LocaleManager, and the code is appended unencoded as the
        // query parameter.
        Uri uri = Uri.parse("http://www.google." + LocaleManager.getProductSearchCountryTLD() + "/m/products?q=" + upc
                + "&source=zxing");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        launchIntent(intent);
    }

    /**
     * 添加联系人
     */
    protected void addContact(String[] names, String[] phoneNumbers, String[] emails, String note, String[] address,
                              String org, String title) {
        // Only the first name is used. Phones, emails and addresses are capped at the number of
        // slots in the matching Contents key arrays, so extra entries are dropped, and null or
        // empty values are skipped by putExtra.
        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
        putExtra(intent, Contacts.Intents.Insert.NAME, names != null ? names[0] : null);

        int i;

        int phoneCount = Math.min(phoneNumbers != null ? phoneNumbers.length : 0, Contents.PHONE_KEYS.length);
        for (i = 0; i < phoneCount; i++) {
            putExtra(intent, Contents.PHONE_KEYS[i], phoneNumbers[i]);
        }

        int emailCount = Math.min(emails != null ? emails.length : 0, Contents.EMAIL_KEYS.length);
        for (i = 0; i < emailCount; i++) {
            putExtra(intent, Contents.EMAIL_KEYS[i], emails[i]);
        }
        int addressCount = Math.min(address != null ? address.length : 0, Contents.ADDRESS_KEYS.length);
        for (i = 0; i < addressCount; i++) {
            putExtra(intent, Contents.ADDRESS_KEYS[i], address[i]);
        }

        putExtra(intent, Contacts.Intents.Insert.NOTES, note);
        putExtra(intent, Contacts.Intents.Insert.COMPANY, org);
        putExtra(intent, Contacts.Intents.Insert.JOB_TITLE, title);

        launchIntent(intent);
    }

    /**
     * 格式化地址
     */
    protected String formatAddress(String address) {
        // Replaces each ';' with a space and trims, so "A;B;" becomes "A B". A null input returns
        // null.
        if (address == null) {
            return null;
        }
        int length = address.length();
        StringBuffer newAddress = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            char c = address.charAt(i);
            if (c == ';') {
                newAddress.append(' ');
            } else {
                newAddress.append(c);
            }
        }
        return newAddress.toString().trim();
    }

    protected void openWebUrlAction(String d) {
        String url = d;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        launchIntent(intent);
    }
    
    
    /**
     * Used by the Wi-Fi detail button. It builds the same explicit Intent as the WifiParsedResult
     * overload, from the bundle's strings.
     */
    protected void wifiConnect(String ssid, String network, String pwd) {
        Intent intent = new Intent("com.google.zxing.client.android.WIFI_CONNECT");
        intent.setClassName(mContext, WifiActivity.class.getName());
        putExtra(intent, "SSID", ssid);
        putExtra(intent, "TYPE", network);
        putExtra(intent, "PASSWORD", pwd);
        launchIntent(intent);
    }
    
    /**
     * Takes one "ssid-type-pwd" string: "Home-WPA-pass" gives ssid "Home", type "WPA" and password
     * "pass". Fewer than three parts throws on the array index.
     */
    protected class ConnectionWifi extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String[] datas = params[0].split("-");
			String ssid = datas[0];

			String type = datas[1];

			String pwd = datas[2];

			WifiActivity.NetworkType networkT;
			// Only the exact strings WPA, WEP and NOPASS map to a network type. Any other type
			// returns false before any NetworkSetting is built.
			if (type.equals("WPA")) {
				networkT = WifiActivity.NetworkType.NETWORK_WPA;
			} else if (type.equals("WEP")) {
				networkT = WifiActivity.NetworkType.NETWORK_WEP;
			} else if (type.equals("NOPASS")) {
				networkT = WifiActivity.NetworkType.NETWORK_NOPASS;
			} else {
				return false;
			}

			if (pwd == null) {
				pwd = "";
			}

			// The network settings are built from the parsed values, and the task result is still
			// false.
			new NetworkSetting(ssid, pwd, networkT);
			
			return false;
		}
    	
    }
}
