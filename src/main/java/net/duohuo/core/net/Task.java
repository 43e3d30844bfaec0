/*
 * Single-method callback through which Net hands back the result of a finished request.
 */
package net.duohuo.core.net;

/**
 * 网络请求的结果回调，在主线程执行。
 */
public interface Task<T> {

    void onResult(T result);
}
