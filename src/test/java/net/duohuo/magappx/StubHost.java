/*
 * Test helper that starts the stub server with port 0 and points magapp.host at the port it
 * returns. It then polls a condition while running due main-looper tasks, and fails after 15
 * seconds.
 */
package net.duohuo.magappx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** 测试用：启动本机替身服务并把 magapp.host 指过去；等待后台结果回到主线程。 */
public class StubHost {

    public static void start() throws Exception {
        System.setProperty("magapp.host", "http://127.0.0.1:" + StubServer.start(0));
    }

    /** 不推进模拟时钟，只执行主线程上已到期的任务，直到条件成立 */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The sleep gives worker threads time to finish. idle then runs whatever they posted
            // to the main looper, such as Net results.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
