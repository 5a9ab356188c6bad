/*
 * Starts WeChat Pay in two ways. goWXPay(String) fetches signed order parameters from the app's
 * order endpoint, stores the success, failure and cancel callback URLs in shared preferences, and
 * sends the rest. The seven-argument goWXPay takes the parameters directly. Both paths end in
 * sendPayReq, which copies a WXPayBean into a PayReq and sends it through the API registered in
 * the constructor.
 */
package com.zenbefen.android.factory.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.zenbefen.android.factory.bean.WXPayBean;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.util.BaseJsonUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.MMAlert;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayUtil {

    private Context mContext;
    private IWXAPI api;
    private ProgressDialog mDialog;

    public WXPayUtil(Context mContext) {
        this.mContext = mContext;
        initWXPlat(mContext);
    }

    /**
     * The app id is registered once per instance, before any request can be sent.
     */
    private void initWXPlat(Context mContext) {
        api = WXAPIFactory.createWXAPI(mContext, Variable.WEIXIN_APP_ID);
        api.registerApp(Variable.WEIXIN_APP_ID);
    }

    public void goWXPay(String param) {
        // The progress dialog is cancelable and is dismissed and cleared in both HTTP callbacks.
        mDialog = MMAlert.showProgressDlg(mContext, null, "请稍后...", false, true, null);
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "webview/orderDetailWXPay");
        // param is appended as is, so it must already be encoded key=value pairs joined by '&'.
        url = url + "&" + param;
        FinalHttp fh = new FinalHttp();
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                // The body is parsed only when Util.isValidData accepts it; otherwise the flow
                // stops here.
                if (Util.isValidData(mContext, t)) {
                    parse(t);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                // The failure is shown only when Variable.IS_DEBUG is set; otherwise it is silent.
                if (Variable.IS_DEBUG) {
                    Toast.makeText(mContext, "获取参数失败->" + strMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void parse(String data) {
        // The three callback URLs are stored before the request is sent, under errorUrl,
        // successUrl and cancelUrl.
        SharedPreferenceService mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
        try {
            JSONObject obj = new JSONObject(data);
            WXPayBean bean = new WXPayBean();
            bean.setAppid(BaseJsonUtil.parseJsonBykey(obj, "appid"));
            bean.setNoncestr(BaseJsonUtil.parseJsonBykey(obj, "noncestr"));
            bean.setPartnerid(BaseJsonUtil.parseJsonBykey(obj, "partnerid"));
            bean.setWxpackage(BaseJsonUtil.parseJsonBykey(obj, "package"));
            bean.setPrepayid(BaseJsonUtil.parseJsonBykey(obj, "prepayid"));
            bean.setTimestamp(BaseJsonUtil.parseJsonBykey(obj, "timestamp"));
            bean.setSign(BaseJsonUtil.parseJsonBykey(obj, "sign"));
            // appkey is set on the bean, but sendPayReq does not copy it into the request.
            bean.setAppkey(BaseJsonUtil.parseJsonBykey(obj, "appkey"));

            mSharedPreferenceService.put("errorUrl", BaseJsonUtil.parseJsonBykey(obj, "fail_callback"));
            mSharedPreferenceService.put("successUrl", BaseJsonUtil.parseJsonBykey(obj, "success_callback"));
            mSharedPreferenceService.put("cancelUrl", BaseJsonUtil.parseJsonBykey(obj, "cancel_callback"));

            sendPayReq(bean);
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body shows the parse error in a toast, and no payment request is sent.
            Toast.makeText(mContext, "解析参数失败->" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Skips the network fetch and the callback-URL storage; appkey is left unset.
     */
    public void goWXPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign, String wxpackage) {
        WXPayBean bean = new WXPayBean();
        bean.setAppid(appid);
        bean.setPartnerid(partnerid);
        bean.setPrepayid(prepayid);
        bean.setNoncestr(noncestr);
        bean.setTimestamp(timestamp);
        bean.setSign(sign);
        bean.setWxpackage(wxpackage);
        sendPayReq(bean);
    }

    private void sendPayReq(WXPayBean bean) {
        // Each PayReq field is copied one to one from the bean, so an empty bean field reaches the
        // SDK unchanged.
        PayReq req = new PayReq();
        req.appId = bean.getAppid();
        req.partnerId = bean.getPartnerid();
        req.prepayId = bean.getPrepayid();
        req.nonceStr = bean.getNoncestr();
        req.timeStamp = bean.getTimestamp();
        req.packageValue = bean.getWxpackage();
        req.sign = bean.getSign();
        api.sendReq(req);
    }

}
