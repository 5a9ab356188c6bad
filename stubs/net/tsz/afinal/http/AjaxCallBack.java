// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (no registry serves afinal): what FinalHttp
// tells about a request, always on the main thread. T is String for get/post, File for download.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** Before the request is sent. */
    public void onStart() {
    }

    /** While the answer arrives: count is its length in bytes (-1 when the server does not say). */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** The answer for the request to url; by default hands it to onSuccess(t). */
    public void onSuccess(T t, String url) {
        onSuccess(t);
    }

    public void onFailure(Throwable t, String strMsg) {
    }

    /** The request to url failed; by default hands the failure to onFailure(t, strMsg). */
    public void onFailure(Throwable t, String strMsg, String url) {
        onFailure(t, strMsg);
    }
}
