/*
 * Result callback for cloud ad calls: either the decoded value, or a failure code and message.
 */
package net.duohuo.magappx.cloudad;

/**
 * 云广告接口回调，在主线程执行。
 */
public interface CloudAdCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String message);
}
