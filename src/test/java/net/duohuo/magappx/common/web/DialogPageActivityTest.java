/*
 * Tests DialogPageActivity, a web page shown in a card over a dim layer, together with
 * DialogPageDimView, the layer that decides where touches go. Each activity is opened by calling
 * jumpToDialogPage from a host activity and then starting the Intent it recorded. The cases cover
 * replacing the URL's host with the magapp.host property, the JavaScript bridge, forwarding
 * touches in the card's hole with shifted coordinates, and closing on a tap on the dim area, on
 * back or when no URL is given. Closing is delayed, so finishing is checked only after idle.
 */
package net.duohuo.magappx.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.duohuo.magapp.R;
import net.duohuo.magappx.MagBizWebView;

@RunWith(RobolectricTestRunner.class)
public class DialogPageActivityTest {

    /**
     * Advances the main looper by 300 ms, long enough for the delayed close the tests wait for.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * A single-pointer event at x=100 and the given y, in the coordinates of the view it is
     * dispatched to.
     */
    private static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 100, y, 0);
    }

    private static DialogPageActivity open(String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DialogPageActivity.jumpToDialogPage(host, url);
        // jumpToDialogPage only starts an Intent; Robolectric records it, and building the
        // activity from that Intent runs the page's real launch path.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(DialogPageActivity.class, intent).setup().get();
    }

    @Test
    public void opensUrlAndClosesOnTapAbove() {
        System.setProperty("magapp.host", "http://127.0.0.1:8080");
        DialogPageActivity activity = open("https://app.example/static/page.html");
        MagBizWebView webView = activity.getWebView();
        assertEquals("http://127.0.0.1:8080/static/page.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:8080/static/page.html", activity.getBaseUrl());
        // Pages reach the app through the bridge named MagAndroidClient, which is backed by a
        // WebObj.
        assertTrue(shadowOf(webView).getJavascriptInterface("MagAndroidClient") instanceof WebObj);

        View dim = activity.findViewById(R.id.dialog_page_dim);
        dim.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        dim.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10));
        // The tap on the dim area does not close the page at once; the close runs only when the
        // looper does, hence the checks before and after idle.
        assertFalse(activity.isFinishing());
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchInCardReachesWebViewShifted() {
        DialogPageActivity activity = open("https://app.example/static/page.html");
        View card = activity.findViewById(R.id.dialog_page_card);
        // The card's top margin is where the hole starts, so a touch at holeTop + 50 in the dim
        // view lies 50 px into the card.
        int holeTop = ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).topMargin;
        final List<Float> seen = new ArrayList<>();
        activity.getWebView().setOnTouchListener((v, event) -> seen.add(event.getY()));
        View dim = activity.findViewById(R.id.dialog_page_dim);
        dim.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, holeTop + 50));
        dim.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, holeTop + 60));
        // The webview receives y values shifted by holeTop: 50 and 60 rather than holeTop + 50 and
        // holeTop + 60.
        assertEquals(List.of(50f, 60f), seen);
        idle();
        // A touch sequence that starts in the hole never closes the page.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAndMissingUrlClose() {
        DialogPageActivity activity = open("https://app.example/static/page.html");
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());

        // With a null URL, the page closes by itself and loads nothing into its webview.
        DialogPageActivity empty = open(null);
        idle();
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(empty.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void dimViewForwardsWholeSequenceStartedInHole() {
        DialogPageDimView dim = new DialogPageDimView(RuntimeEnvironment.getApplication());
        // With this layout and hole, y=150 falls inside the hole and y=50 outside it, as the cases
        // below rely on.
        dim.layout(0, 0, 300, 400);
        dim.setHole(100, 10);
        final List<Integer> actions = new ArrayList<>();
        View target = new View(RuntimeEnvironment.getApplication());
        target.setOnTouchListener((v, event) -> actions.add(event.getActionMasked()));
        dim.setTouchTarget(target);
        // An array so that the lambda can count dismissals.
        final int[] dismissed = {0};
        dim.setOnDismissListener(v -> dismissed[0]++);

        // 在镂空区按下后移到蒙层区抬起：整个序列都交给 webview，不关闭
        dim.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
        dim.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50));
        dim.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50));
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP), actions);
        assertEquals(0, dismissed[0]);

        // 在蒙层区按下、镂空区抬起：不转发，也不关闭
        dim.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50));
        dim.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150));
        assertEquals(3, actions.size());
        assertEquals(0, dismissed[0]);

        // 蒙层区完整点击才关闭
        dim.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50));
        dim.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60));
        assertEquals(1, dismissed[0]);
    }
}
