/*
 * Sends the SDK's two requests, a parameter fetch and an ID verification, as JSON POSTs on a pool
 * thread. Each public method wraps an appInfo block of app and device fields, plus any caller
 * data, into a body. It then picks one of two endpoints according to RealNameManager's
 * mIsUseGameSDK flag. doPost does the blocking HTTP exchange and hands the response text, or an
 * error string, to the callback through RealNameManager.post. Every endpoint is built from a base
 * address read once from a system property when the class loads.
 */
package com.evrovex.lhrealnamesdk.utils;

import android.os.Build;
import android.text.TextUtils;

import com.evrovex.lhrealnamesdk.RealNameConfig;
import com.evrovex.lhrealnamesdk.RealNameManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtil {

    // The server's base, set with the system property lhrealnamesdk.server.
    private static final String SERVER = System.getProperty("lhrealnamesdk.server", "https://sdk-service.example");
    /**
     * The endpoints form two pairs: the first URL of each pair is chosen when mIsUseGameSDK is
     * true, and the second when it is false.
     */
    public static final String URL_SDK_PARAM = SERVER + "/openapi/sdk/param";
    public static final String URL_ONLINE_PARAM = SERVER + "/report/online/kv";
    public static final String URL_VERIFY_IDCARD = SERVER + "/report/send/verify-idcard";
    public static final String URL_VERIFY_IDCARD_TWO = SERVER + "/report/count/verify-idcard";

    public static void getSDKParam(NetCallback callback) {
        ThreadPoolUtils.execute(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("appInfo", getAppInfo());
                String url;
                // The flag is read on the pool thread when the task runs, so it applies to
                // requests that have not yet started.
                if (RealNameManager.getInstance().mIsUseGameSDK) {
                    url = URL_SDK_PARAM;
                } else {
                    url = URL_ONLINE_PARAM;
                }
                LogUtil.e("url=" + url);
                doPost(json.toString(), url, callback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public static void verifyIdcard(JSONObject data, NetCallback callback) {
        ThreadPoolUtils.execute(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("appInfo", getAppInfo());
                // The caller's object is nested under "data", next to "appInfo", rather than
                // merged into the top level of the body.
                json.put("data", data);
                String url;
                if (RealNameManager.getInstance().mIsUseGameSDK) {
                    url = URL_VERIFY_IDCARD;
                } else {
                    url = URL_VERIFY_IDCARD_TWO;
                }
                LogUtil.e("url=" + url);
                doPost(json.toString(), url, callback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs on the pool thread and blocks there, with 5000 ms allowed for connecting and 5000 ms
     * for each read.
     */
    private static void doPost(String param, String url, NetCallback callback) {
        HttpURLConnection httpUrlConnection = null;
        try {
            URL serverUrl = new URL(url);
            httpUrlConnection = (HttpURLConnection) serverUrl
                    .openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setReadTimeout(5000);
            httpUrlConnection.setConnectTimeout(5000);
            httpUrlConnection.setRequestProperty("Content-Type",
                    "application/json; charset=utf-8");
            httpUrlConnection.setRequestProperty("Charset", "utf-8");
            httpUrlConnection.connect();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                OutputStream outputStream = httpUrlConnection.getOutputStream();
                // Try-with-resources closes the writer and, with it, the output stream, which
                // completes the request body before the response is read.
                try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8))) {
                    writer.write(param);
                }
            }

            // HttpURLConnection throws here for statuses of 400 and above, so a 404 or 500 reaches
            // the catch block with the exception's message, not the "code = " branch below.
            InputStream inputStream = httpUrlConnection.getInputStream();
            int code = httpUrlConnection.getResponseCode();
            LogUtil.e("httpCode=" + code);
            if (code == 200) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so a body spread over several lines arrives
                    // joined into one string; JSON parsing is not affected.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();

                    String result = builder.toString();
                    LogUtil.e("result=" + result);
                    // A 200 response with an empty body is reported through onFailure, carrying
                    // that empty string.
                    if (callback != null && !TextUtils.isEmpty(result)) {
                        RealNameManager.getInstance().post(() -> callback.onSuccess(result));
                    } else {
                        RealNameManager.getInstance().post(() -> {
                            if (callback != null) {
                                callback.onFailure(result);
                            }
                        });
                    }
                }
            } else {
                RealNameManager.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onFailure("code = " + code);
                    }
                });
            }

        } catch (Exception e) {
            // This catch handles bad URLs, timeouts and error statuses alike; the message passed
            // on may be null.
            e.printStackTrace();
            RealNameManager.getInstance().post(() -> {
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            });
        } finally {
            // Runs on every path, after the callback has been queued rather than after it has run.
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * Builds the identity block sent with every request; if a put throws, the partly filled object
     * is still returned.
     */
    private static JSONObject getAppInfo() {
        JSONObject appInfo = null;
        try {
            appInfo = new JSONObject();
            appInfo.put("pkg", RealNameConfig.getInstance().getPkgName());
            appInfo.put("chn", RealNameConfig.getInstance().getChannel());
            appInfo.put("key", RealNameConfig.getInstance().getAppKey());
            appInfo.put("ver", RealNameConfig.getInstance().getVer());
            appInfo.put("uid", RealNameConfig.getInstance().getUserID());
            appInfo.put("dev", Build.MODEL);
            // The "os" field is "Android OS ", then the release string, then " /API-", then the
            // SDK level.
            appInfo.put("os", "Android OS " + android.os.Build.VERSION.RELEASE + " /API-" + android.os.Build.VERSION.SDK);
            appInfo.put("deviceId", RealNameConfig.getInstance().getDeviceID());
            appInfo.put("imei", RealNameConfig.getInstance().getImei());
            appInfo.put("androidId", RealNameConfig.getInstance().getAndroidID());
            appInfo.put("sig", RealNameConfig.getInstance().getSign());
            appInfo.put("ua", RealNameConfig.getInstance().getUa());
            appInfo.put("oaid", RealNameConfig.getInstance().getOaid());
            appInfo.put("sdkVer", RealNameConfig.getInstance().getSDKVer());
            appInfo.put("userCategory", RealNameConfig.getInstance().getUserCategory());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * doPost invokes both methods through RealNameManager.post, not directly on the request
     * thread.
     */
    public interface NetCallback {

        void onSuccess(String response);

        void onFailure(String error);

    }
}
