/*
 * Reports the device's connection state and performs blocking HTTP calls. getConnectedType and
 * isConnect both read the active NetworkInfo through getActiveNetworkInfo, and getPhoneIp scans
 * the local interfaces. Every public request method ends in request, sometimes after
 * appendParameters adds a query string. It returns the response body as text or throws. The calls
 * block the calling thread until the body is read or a timeout hits, so they must run off the main
 * thread.
 */
package com.pribelio.ebag.teacher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.pribelio.ebag.teacher.http.ExchangeBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Map;

/**
 * 网络状态及HTTP请求。
 * <p>
 * 请求使用 HttpURLConnection：POST 把 postContent（JSON 字符串）按 UTF-8 原样作为请求体发送，
 * Content-Type 为 "application/json;charset=UTF-8"；返回 2xx 时以 UTF-8 读取响应体并返回，
 * 其他状态码抛出 IOException。超时抛出 SocketTimeoutException，都由 ExchangeBase 处理（状态置为"-1"）。
 */
public class NetWorkUtils {

    /** 连接、读取超时（毫秒） */
    private static final int TIMEOUT = 15 * 1000;
    /**
     * Used both for URL-encoding query parameters and for encoding and decoding bodies.
     */
    private static final String CHARSET = "UTF-8";

    /** 无网络 */
    private static final int TYPE_NONE = -1;
    /** 2G */
    private static final int TYPE_2G = 1;
    /** 3G及以上移动网络 */
    private static final int TYPE_3G = 2;
    /** WIFI（及其他非移动网络） */
    private static final int TYPE_WIFI = 3;

    /**
     * The class has only static members, and the private constructor stops instances.
     */
    private NetWorkUtils() {
    }

    /**
     * 当前连接的网络类型：1为2G，2为3G及以上，3为WIFI，-1为无网络（见NetworkBroadcastReceiver）
     */
    public static int getConnectedType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is present but not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any non-mobile type, Ethernet for example, is reported as WIFI.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_WIFI;
        }
        // Only the listed subtypes count as 2G. Every other subtype returns 2, unknown ones
        // included, so LTE gives 2 as well.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return TYPE_2G;
            default:
                return TYPE_3G;
        }
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isConnect(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 本机IPv4地址（非回环），取不到时返回null
     */
    public static String getPhoneIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // The first non-loopback IPv4 address in enumeration order wins and IPv6
                    // addresses are skipped. With several active interfaces, the result depends on
                    // that order.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * GET请求
     */
    public static String requestByGet(String url, ExchangeBean bean) throws IOException {
        // Sends url exactly as given, with no query parameters added.
        return request(url, "GET", null);
    }

    /**
     * GET请求，parameters 作为查询参数拼接到地址后
     */
    public static String requestByGet(String url, Map<String, String> parameters) throws IOException {
        return request(appendParameters(url, parameters), "GET", null);
    }

    /**
     * POST请求，postContent 作为请求体
     */
    public static String requestByPost(String url, String postContent, ExchangeBean bean) throws IOException {
        return request(url, "POST", postContent);
    }

    /**
     * POST请求，postContent 作为请求体，parameters 作为查询参数拼接到地址后
     */
    public static String requestByPost(String url, String postContent, Map<String, String> parameters)
            throws IOException {
        return request(appendParameters(url, parameters), "POST", postContent);
    }

    /**
     * POST请求（HTTP或HTTPS，由地址决定）
     */
    public static String requestURLConnectionPost(String url, String postContent) throws IOException {
        return request(url, "POST", postContent);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static String appendParameters(String url, Map<String, String> parameters) throws IOException {
        if (parameters == null || parameters.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // 地址已以"?"或"&"结尾时（如 Constant 中的地址）直接拼接
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(URLEncoder.encode(entry.getKey(), CHARSET));
            sb.append('=');
            if (entry.getValue() != null) {
                sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }

    private static String request(String url, String method, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            if ("POST".equals(method)) {
                // A null body sends an empty POST with Content-Length 0.
                byte[] data = body == null ? new byte[0] : body.getBytes(CHARSET);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                // Fixed-length mode sends Content-Length and streams without buffering. It has to
                // be set before getOutputStream.
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            // getResponseCode sends the request if it is not sent yet and waits for the status
            // line, so connect and read timeouts both surface here.
            int code = conn.getResponseCode();
            // Any status outside 200–299, such as 404 or a redirect that is not followed, throws
            // instead of returning the error body.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, n);
                }
                // The body is collected whole before decoding, so a multibyte UTF-8 character
                // split across two 4096-byte reads still decodes correctly.
                return new String(bos.toByteArray(), CHARSET);
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs in finally, so the connection is released even when the status check
            // throws.
            conn.disconnect();
        }
    }
}
