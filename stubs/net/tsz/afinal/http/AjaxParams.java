// Stand-in for afinal's net.tsz.afinal.http.AjaxParams (no registry serves afinal): the fields and
// files of a FinalHttp post; a post with a file is sent as multipart/form-data.
package net.tsz.afinal.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    public final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    public final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    /** A text field; a null value is not sent. */
    public void put(String key, String value) {
        if (value != null) {
            urlParams.put(key, value);
        }
    }

    /** A file sent as a multipart part named key, with the file's name. */
    public void put(String key, File file) {
        fileParams.put(key, file);
    }
}
