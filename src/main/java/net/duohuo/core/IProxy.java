package net.duohuo.core;

import android.content.Context;

/**
 * 注入代理：由 "类名$$Proxy" 实现，负责 Extra 注入与事件绑定/解绑。
 */
public interface IProxy<T> {

    void inject(Context context, T o);

    void injectEvent(T o);

    void unInjectEvent(T o);
}
