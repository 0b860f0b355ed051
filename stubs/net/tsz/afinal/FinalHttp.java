/*
 * Stand-in for net.tsz.afinal.FinalHttp (afinal), not the real library: a small HTTP client on
 * java.net.HttpURLConnection. Each request runs on its own background thread; the AjaxCallBack
 * methods are delivered on the Android main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This stub has only post and download, both asynchronous; afinal's FinalHttp also offers get, put
 * and delete requests and blocking variants, which code written against the library will not find
 * here.
 */
public class FinalHttp {
    /** 连接和读取超时 (ms) */
    private static final int TIMEOUT = 10 * 1000;
    /** onLoading is delivered at most once per this many ms, plus once at the end. */
    private static final long LOADING_RATE = 1000;

    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String charset = "utf-8";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FinalHttp() {
    }

    /** Sent with every later request, as given. */
    public void addHeader(String header, String value) {
        synchronized (headers) {
            headers.put(header, value);
        }
    }

    /** Charset of the form body and of text responses. */
    public void configCharset(String charSet) {
        if (charSet != null && charSet.trim().length() != 0) {
            this.charset = charSet;
        }
    }

    /**
     * POSTs params form-encoded to url; onSuccess gets the response body as a String.
     */
    public void post(final String url, AjaxParams params, final AjaxCallBack<? extends Object> callBack) {
        final Map<String, String> requestHeaders = copyHeaders();
        final String cs = charset;
        // The params object may be reused and changed by the caller, so the body is built now.
        final byte[] body;
        try {
            body = (params == null ? "" : params.getParamString(cs)).getBytes(cs);
        } catch (IOException e) {
            deliverStart(callBack);
            deliverFailure(callBack, e, 0, e.getMessage());
            return;
        }
        deliverStart(callBack);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url, requestHeaders);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + cs);
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        deliverFailure(callBack, new IOException("response status error code:" + code), code,
                                "response status error code:" + code);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        bos.write(buf, 0, n);
                    }
                    in.close();
                    deliverSuccess(callBack, new String(bos.toByteArray(), cs));
                } catch (IOException e) {
                    deliverFailure(callBack, e, 0, e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Downloads url into the file target (parent folders are created). With isResume and a
     * partly downloaded target, only the missing bytes are asked for (Range header) and appended
     * when the server answers 206. onSuccess gets the target file.
     */
    public void download(final String url, final String target, final boolean isResume, final AjaxCallBack<File> callBack) {
        // Unlike afinal, whose download returns an HttpHandler that lets the caller stop the
        // transfer, this stub returns nothing, so a started download runs on until the stream ends
        // or an IOException ends it.
        final Map<String, String> requestHeaders = copyHeaders();
        deliverStart(callBack);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    File file = new File(target);
                    File parent = file.getAbsoluteFile().getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    long existing = (isResume && file.isFile()) ? file.length() : 0;
                    conn = open(url, requestHeaders);
                    if (existing > 0) {
                        conn.setRequestProperty("Range", "bytes=" + existing + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        String msg = "response status error code:" + code;
                        if (code == 416 && isResume) {
                            msg += " \n maybe you have download complete.";
                        }
                        deliverFailure(callBack, new IOException(msg), code, msg);
                        return;
                    }
                    boolean append = code == HttpURLConnection.HTTP_PARTIAL && existing > 0;
                    long current = append ? existing : 0;
                    long length = conn.getContentLengthLong();
                    long count = length < 0 ? -1 : current + length;

                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buf = new byte[4096];
                        int n;
                        long lastUpdate = System.currentTimeMillis();
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            if (now - lastUpdate >= LOADING_RATE) {
                                lastUpdate = now;
                                deliverLoading(callBack, count, current);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    deliverLoading(callBack, count < 0 ? current : count, current);
                    deliverSuccess(callBack, file);
                } catch (IOException e) {
                    deliverFailure(callBack, e, 0, e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private Map<String, String> copyHeaders() {
        synchronized (headers) {
            return new LinkedHashMap<String, String>(headers);
        }
    }

    private static HttpURLConnection open(String url, Map<String, String> requestHeaders) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
        return conn;
    }

    private void deliverStart(final AjaxCallBack<?> callBack) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private void deliverLoading(final AjaxCallBack<?> callBack, final long count, final long current) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliverSuccess(AjaxCallBack<?> callBack, final Object result) {
        if (callBack == null) {
            return;
        }
        final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(result);
            }
        });
    }

    private void deliverFailure(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo, final String strMsg) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
