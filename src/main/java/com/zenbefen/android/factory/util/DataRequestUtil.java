package com.zenbefen.android.factory.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

public class DataRequestUtil {

    private RequestQueue mRequestQueue;
    private Context mContext;
    private static DataRequestUtil mInstance;

    public interface SuccessResponseListener {
        void successResponse(String response);
    }

    public interface ErrorResponseListener {
        void errorResponse(String error);
    }
    
    public interface StartResponseListener{
    	void startResponse();
    }

    /**
     * Takes its queue from VolleyRequestUtil for the given context; the context is also kept for
     * cancel.
     */
    public DataRequestUtil(Context context) {
        mContext = context;
        mRequestQueue = VolleyRequestUtil.getInstance(mContext).getRequestQueue();
    }

    /**
     * Lazily creates the single instance under the class lock; the context argument is used only
     * on the first call and ignored afterwards.
     */
    public synchronized static DataRequestUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataRequestUtil(context);
        }
        return mInstance;
    }

    /**
     * get request
     */
    public void request(final String url,
            final SuccessResponseListener successResponseListener,
            final ErrorResponseListener errorResponseListener) {
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            // The URL goes through ConvertUtils.convertChinese before being queued; the scheme
            // check above uses the unconverted string.
            String mUrl = ConvertUtils.convertChinese(url);
            StringRequest request = new StringRequest(mUrl,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (successResponseListener != null) {
                                successResponseListener.successResponse(response);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (errorResponseListener != null) {
                                // Concatenating with "" turns a null message into the text "null",
                                // so the listener always receives a non-null string.
                                errorResponseListener.errorResponse("" + error.getMessage());
                            }
                        }
                    });
            // Adding to the queue only schedules the request; the callbacks arrive later through
            // the Volley listeners.
            mRequestQueue.add(request);
        }
    }

    /**
     * post request
     */
    public void request(final String url,
            final SuccessResponseListener successResponseListener,
            final ErrorResponseListener errorResponseListener, final HashMap<String, String> map) {
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            String mUrl = ConvertUtils.convertChinese(url);

            StringRequest request = new StringRequest(Request.Method.POST, mUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if (successResponseListener != null) {
                        successResponseListener.successResponse(response);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (errorResponseListener != null) {
                        errorResponseListener.errorResponse("" + error.getMessage());
                    }
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    // Volley encodes these pairs as the form body of the POST.
                    return map;
                };
            };
            mRequestQueue.add(request);
        }
    }

    /**
     * 取消请求
     */
    public void cancel() {
        if (mRequestQueue != null) {
            // Cancels queued requests whose tag equals the stored context's class name.
            mRequestQueue.cancelAll(mContext.getClass().getName());
        }
    }
}
