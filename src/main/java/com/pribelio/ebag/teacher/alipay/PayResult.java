/*
 * Parses the raw payment result string into a status code and a result payload, both read once in
 * the constructor. A null input leaves both fields null.
 */
package com.pribelio.ebag.teacher.alipay;

/**
 * 支付宝支付结果，解析 PayTask.pay 返回的字符串：
 * resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * 取 key={value} 中的value：到下一个"};"为止，最后一项到最后一个"}"为止；没有该项时返回null
     */
    private static String getValue(String content, String key) {
        String prefix = key + "={";
        int start;
        if (content.startsWith(prefix)) {
            start = prefix.length();
        } else {
            int index = content.indexOf(";" + prefix);
            if (index < 0) {
                return null;
            }
            // For "resultStatus={9000};result={ok}" the match is at 19, so start is 19 + 1 + 8 =
            // 28, the "o". No "};" follows, so end falls back to the last "}" at 30 and the value
            // is "ok".
            start = index + 1 + prefix.length();
        }
        int end = content.indexOf("};", start);
        if (end < 0) {
            end = content.lastIndexOf('}');
        }
        if (end < start) {
            return null;
        }
        return content.substring(start, end);
    }

    /**
     * 结果码，9000为支付成功，8000为正在处理
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
