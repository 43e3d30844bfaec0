/*
 * Robolectric tests for the content statement dialog against the stub server. They cover listing
 * and picking, the reprint source prompt with its length cap, a preloaded list that needs no
 * request, retry after a failure, the empty-list message, and default-entry lookup. Picks are
 * stored in picked as name|id|source, so null means nothing was chosen.
 */
package net.duohuo.magappx.circle.show.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.duohuo.magapp.R;
import net.duohuo.magappx.StubHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContentStatementDialogTest {

    private Activity activity;
    private String picked;

    @Before
    public void setUp() throws Exception {
        StubHost.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ContentStatementDialog open(String currentId, String source) {
        ContentStatementDialog dialog = new ContentStatementDialog(activity, currentId, source,
                (name, id, s) -> picked = name + "|" + id + "|" + s);
        dialog.show();
        return dialog;
    }

    private static View row(ContentStatementDialog dialog, int index) {
        // Reads the dialog's statementBox field directly; its children are the rows in display
        // order.
        return dialog.statementBox.getChildAt(index);
    }

    private static int visibility(ContentStatementDialog dialog, int index, int id) {
        return row(dialog, index).findViewById(id).getVisibility();
    }

    @Test
    public void listsFromServerAndPicks() throws Exception {
        ContentStatementDialog dialog = open("1", "");
        // The stub's list yields three rows, and the wait lets the background load reach the main
        // thread.
        StubHost.waitUntil(() -> dialog.statementBox.getChildCount() == 3);
        assertEquals("原创", ((TextView) row(dialog, 0).findViewById(R.id.content)).getText().toString());
        // Current id 1 marks the first row as checked. The second row shows an arrow and the first
        // does not.
        assertEquals(View.VISIBLE, visibility(dialog, 0, R.id.check_icon));
        assertEquals(View.GONE, visibility(dialog, 2, R.id.check_icon));
        assertEquals(View.VISIBLE, visibility(dialog, 1, R.id.arrow_icon));
        assertEquals(View.GONE, visibility(dialog, 0, R.id.arrow_icon));

        row(dialog, 2).performClick();
        // A plain pick carries an empty source and closes the dialog at once.
        assertEquals("内容含有 AI 生成|3|", picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reprintAsksSourceCutAt20() throws Exception {
        ContentStatementDialog dialog = open("1", "某网站");
        StubHost.waitUntil(() -> dialog.statementBox.getChildCount() == 3);
        // When a non-empty source is passed in, the reprint row shows it in its source text view.
        TextView sourceText = row(dialog, 1).findViewById(R.id.source_text);
        assertEquals(View.VISIBLE, sourceText.getVisibility());
        assertEquals("某网站", sourceText.getText().toString());

        row(dialog, 1).performClick();
        Dialog sourceDialog = ShadowDialog.getLatestDialog();
        EditText input = sourceDialog.findViewById(R.id.source_input);
        assertEquals("某网站", input.getText().toString());
        // The input is 24 characters: two spaces, then 22 characters. The expected 18-character
        // result shows the text is cut to its first 20 characters (the two spaces plus 18) before
        // trimming. Nothing is picked until confirm is clicked.
        input.setText("  一二三四五六七八九十一二三四五六七八九十超出");
        assertNull(picked);
        sourceDialog.findViewById(R.id.confirm_btn).performClick();
        assertEquals("转载|2|一二三四五六七八九十一二三四五六七八", picked);
        assertFalse(sourceDialog.isShowing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void givenListNeedsNoRequestAndCloseCloses() {
        // With the server failing, the test shows that the preloaded list is used without any
        // request.
        StubServer.failing = true;
        JSONArray list = JSON.parseArray("[{\"id\":\"5\",\"name\":\"自有\"},{\"id\":\"6\",\"name\":\"其它\"}]");
        ContentStatementDialog dialog = new ContentStatementDialog(activity, list, "6", "", (name, id, s) -> picked = id);
        dialog.show();
        assertEquals(2, dialog.statementBox.getChildCount());
        assertEquals(View.VISIBLE, visibility(dialog, 1, R.id.check_icon));
        dialog.findViewById(R.id.close).performClick();
        // Idling first lets any dismissal posted by the close click run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(picked);
    }

    @Test
    public void failureRetriesAndEmptySaysSo() throws Exception {
        StubServer.failing = true;
        ContentStatementDialog dialog = open("1", "");
        StubHost.waitUntil(() -> dialog.statementBox.getChildCount() == 1);
        // After a failure the box holds one TextView with retry text. Clicking it reloads the list
        // once the server works again.
        TextView retry = (TextView) row(dialog, 0);
        assertEquals("内容声明加载失败，点击重试", retry.getText().toString());
        StubServer.failing = false;
        retry.performClick();
        StubHost.waitUntil(() -> dialog.statementBox.getChildCount() == 3);

        // An empty list from the server gives a single message row, and unlike the retry row it
        // has no click listener.
        StubServer.declarations = new JSONArray();
        ContentStatementDialog empty = open("1", "");
        StubHost.waitUntil(() -> empty.statementBox.getChildCount() == 1);
        TextView message = (TextView) row(empty, 0);
        assertEquals("暂无可选内容声明", message.getText().toString());
        assertFalse(message.hasOnClickListeners());
    }

    @Test
    public void findDefaultDeclarationPicksIsDefaultOne() {
        // The bare number 3 checks that a non-object entry does not break the search. The entry
        // whose is_default is "1" is returned.
        JSONArray list = JSON.parseArray("[{\"id\":\"1\",\"is_default\":\"0\"},3,{\"id\":\"2\",\"is_default\":\"1\"}]");
        assertEquals("2", ContentStatementDialog.findDefaultDeclaration(list).getString("id"));
        // A list with no flagged entry and a null list both give null.
        assertNull(ContentStatementDialog.findDefaultDeclaration(JSON.parseArray("[{\"id\":\"1\"}]")));
        assertNull(ContentStatementDialog.findDefaultDeclaration(null));
    }
}
