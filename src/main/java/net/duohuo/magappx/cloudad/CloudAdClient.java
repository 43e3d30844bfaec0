/*
 * Shared client for the cloud ad endpoints. The ad request and the exposure and click reports all
 * go through send. send serializes the payload to JSON, encrypts it with a key fetched for that
 * call, and issues a GET with media_code and data query parameters. The data field of the reply is
 * decrypted with the same key and parsed into the expected type. Each outcome, including a local
 * failure before any request, reaches the callback once.
 */
package net.duohuo.magappx.cloudad;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.duohuo.core.net.Net;
import net.duohuo.core.net.Result;
import net.duohuo.core.net.Task;

/**
 * 云广告服务：请求与上报的数据用 {@link CloudAdCrypto} 加密后发送，应答解密后在主线程回调。
 */
public class CloudAdClient {

    private static final CloudAdClient INSTANCE = new CloudAdClient();

    public static CloudAdClient get() {
        return INSTANCE;
    }

    public void requestAd(CloudAdRequest request, CloudAdCallback<CloudAdResponse> callback) {
        send("/cloudad/request", request, CloudAdResponse.class, callback);
    }

    public void reportExposure(String requestId, long adId, CloudAdCallback<Boolean> callback) {
        send("/cloudad/exposure", report(requestId, adId), Boolean.class, callback);
    }

    public void reportClick(String requestId, long adId, CloudAdCallback<Boolean> callback) {
        send("/cloudad/click", report(requestId, adId), Boolean.class, callback);
    }

    private static JSONObject report(String requestId, long adId) {
        JSONObject data = new JSONObject();
        data.put("requestId", requestId);
        data.put("adId", adId);
        return data;
    }

    private <T> void send(String path, Object data, final Class<T> type, final CloudAdCallback<T> callback) {
        final String key;
        final String url;
        try {
            // The key is captured here, so the reply is decrypted with the same key that encrypted
            // this request.
            key = CloudAdCrypto.key();
            url = Uri.parse(path).buildUpon()
                    .appendQueryParameter("media_code", CloudAdCrypto.mediaCode())
                    .appendQueryParameter("data", CloudAdCrypto.encrypt(JSON.toJSONString(data), key))
                    .build().toString();
        } catch (Exception e) {
            // Unlike network results, which arrive on the main thread, this failure is reported
            // synchronously on the caller's thread.
            callback.onFailure(-1, e.getMessage());
            return;
        }
        Net net = Net.url(url);
        // The failure toast is turned off here, so failures reach the user only through the
        // callback.
        net.showToast(false);
        net.get(new Task<Result>() {
            @Override
            public void onResult(Result result) {
                if (!result.success()) {
                    callback.onFailure(result.code, result.msg);
                    return;
                }
                T value;
                try {
                    // Code -1 here marks a reply the server reported as successful but whose data
                    // could not be decrypted or parsed.
                    value = JSON.parseObject(CloudAdCrypto.decrypt(result.getData(), key), type);
                } catch (Exception e) {
                    callback.onFailure(-1, e.getMessage());
                    return;
                }
                callback.onSuccess(value);
            }
        });
    }
}
