/*
 * Process-wide registry of single instances keyed by class. The application context is captured
 * once at start, and implementations are bound explicitly. Any other type is created on first
 * lookup with its no-argument constructor and then cached. All map access is synchronized on the
 * map itself.
 */
package net.duohuo.core.ioc;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 简单的单例容器：Application 启动时初始化，按类型取实例。
 */
public class Ioc {

    private static Context applicationContext;

    private static final Map<Class<?>, Object> BEANS = new HashMap<>();

    public static void initApplication(Context context) {
        // Storing the application context instead of the passed one keeps an activity from being
        // held. Calling this again also drops every bound instance.
        applicationContext = context.getApplicationContext();
        synchronized (BEANS) {
            BEANS.clear();
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** 注册某个类型的实现 */
    public static <T> void bind(Class<T> type, T instance) {
        synchronized (BEANS) {
            BEANS.put(type, instance);
        }
    }

    /** 取已注册的实例，未注册时以无参构造创建并缓存 */
    public static <T> T get(Class<T> type) {
        synchronized (BEANS) {
            Object bean = BEANS.get(type);
            if (bean == null) {
                try {
                    bean = type.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("无法创建 " + type.getName(), e);
                }
                BEANS.put(type, bean);
            }
            return type.cast(bean);
        }
    }
}
