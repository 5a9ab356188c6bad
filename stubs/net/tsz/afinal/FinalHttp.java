// Stand-in for afinal's net.tsz.afinal.FinalHttp (no registry serves afinal): GET, POST (form or
// multipart) and file downloads over HttpURLConnection on a background thread, each step told to the
// AjaxCallBack on the main thread.
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /** onLoading is told at most this often (ms), and once more at the end. */
    private static final long LOADING_INTERVAL = 200;
    private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE);

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalHttp");
            t.setDaemon(true);
            return t;
        }
    });

    public void get(String url, AjaxCallBack<String> callBack) {
        send("GET", url, null, null, callBack);
    }

    public void post(String url, AjaxCallBack<String> callBack) {
        send("POST", url, null, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        send("POST", url, params, null, callBack);
    }

    /** Saves the answer to url in the file target; a failed download leaves no file behind. */
    public void download(String url, String target, AjaxCallBack<File> callBack) {
        send("GET", url, null, new File(target), callBack);
    }

    private <T> void send(final String method, final String url, final AjaxParams params, final File target,
            final AjaxCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    @SuppressWarnings("unchecked")
                    final T result = (T) fetch(method, url, params, target, callBack, main);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result, url);
                        }
                    });
                } catch (final Exception e) {
                    if (target != null) {
                        target.delete();
                    }
                    final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, msg, url);
                        }
                    });
                }
            }
        });
    }

    /** Runs the request; the answer is the body as a String, or target once the body is saved in it. */
    private static Object fetch(String method, String url, AjaxParams params, File target,
            final AjaxCallBack<?> callBack, Handler main) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                writeBody(conn, params);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            if (target != null && target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            final long count = conn.getContentLengthLong();
            InputStream in = conn.getInputStream();
            OutputStream out = target != null ? new FileOutputStream(target) : new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                long current = 0;
                long toldAt = System.nanoTime();
                long told = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    if (System.nanoTime() - toldAt >= LOADING_INTERVAL * 1000000L) {
                        toldAt = System.nanoTime();
                        told = current;
                        postLoading(main, callBack, count, current);
                    }
                }
                if (current != told) {
                    postLoading(main, callBack, count, current);
                }
            } finally {
                in.close();
                out.close();
            }
            if (target != null) {
                return target;
            }
            Matcher m = CHARSET.matcher(String.valueOf(conn.getContentType()));
            return new String(((ByteArrayOutputStream) out).toByteArray(),
                    m.find() ? Charset.forName(m.group(1).replace("\"", "")) : Charset.forName("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private static void postLoading(Handler main, final AjaxCallBack<?> callBack, final long count,
            final long current) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }

    /** A form body for text fields only, else multipart/form-data with the files after the fields. */
    private static void writeBody(HttpURLConnection conn, AjaxParams params) throws IOException {
        if (params == null || params.fileParams.isEmpty()) {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
            byte[] body = form.toString().getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return;
        }
        String boundary = "----FinalHttp" + Long.toHexString(System.nanoTime());
        List<Object> parts = new ArrayList<Object>();
        for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
            parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                    + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
            File file = e.getValue();
            if (!file.isFile()) {
                throw new FileNotFoundException(file.getPath());
            }
            parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            parts.add(file);
            parts.add("\r\n".getBytes("UTF-8"));
        }
        parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        long length = 0;
        for (Object part : parts) {
            length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(length);
        OutputStream out = conn.getOutputStream();
        try {
            byte[] buf = new byte[8192];
            for (Object part : parts) {
                if (part instanceof File) {
                    InputStream in = new FileInputStream((File) part);
                    try {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                } else {
                    out.write((byte[]) part);
                }
            }
        } finally {
            out.close();
        }
    }
}
