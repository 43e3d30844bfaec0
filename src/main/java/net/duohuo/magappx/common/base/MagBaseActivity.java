/*
 * Subclasses without a companion proxy class run normally. Any other reflection or construction
 * failure aborts creation with an IllegalStateException.
 */
package net.duohuo.magappx.common.base;

import android.app.Activity;
import android.os.Bundle;

import net.duohuo.core.IProxy;

/**
 * 页面基类：创建时由 "类名$$Proxy" 注入 Extra 并绑定事件，销毁时解绑。
 */
public class MagBaseActivity extends Activity {

    private IProxy<Object> proxy;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getClass() gives the runtime subclass, so each page resolves its own proxy. For
            // example, a page class X loads X$$Proxy.
            proxy = (IProxy<Object>) Class.forName(getClass().getName() + "$$Proxy").getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            proxy = null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (proxy != null) {
            proxy.inject(this, this);
            proxy.injectEvent(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (proxy != null) {
            // Events are unbound while the activity is still intact, before super.onDestroy runs.
            proxy.unInjectEvent(this);
        }
        super.onDestroy();
    }

    /** 本基类不带侧滑返回，开关不起作用 */
    public void setSwipeBackEnable(boolean enable) {
    }

    /** 本基类不带顶部导航栏，开关不起作用 */
    public void hasNavigatorBar(boolean has) {
    }
}
