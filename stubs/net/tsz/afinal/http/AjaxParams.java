/*
 * Stand-in for net.tsz.afinal.http.AjaxParams (afinal), not the real library: string form
 * parameters for FinalHttp.post.
 */
package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    public AjaxParams() {
    }

    /** A null key or value is ignored; putting a key again replaces its value. */
    public synchronized void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /** The parameters as an application/x-www-form-urlencoded body, e.g. "a=1&b=x+y". */
    public synchronized String getParamString(String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), charset));
            sb.append('=');
            sb.append(URLEncoder.encode(entry.getValue(), charset));
        }
        return sb.toString();
    }
}
