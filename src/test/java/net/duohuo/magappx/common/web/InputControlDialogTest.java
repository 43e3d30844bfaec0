/*
 * Tests InputControlDialog, a text entry dialog with a send button and a dim area, through an
 * OnResultListener that records the confirmed and exited text. Sending hands back trimmed text and
 * closes, and works again after the same dialog is shown a second time. Blank text disables send,
 * and a max length of 5 cuts input. Leaving by the dim area or back while text is present asks
 * through an AlertDialog: OK exits with the text, Cancel keeps editing, and with empty text the
 * dim area closes without calling onExit.
 */
package net.duohuo.magappx.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import net.duohuo.magapp.R;

@RunWith(RobolectricTestRunner.class)
public class InputControlDialogTest {

    private Activity activity;
    /**
     * Set by onConfirm; null means confirm never ran.
     */
    private String confirmed;
    /**
     * Set by onExit; null means exit never ran.
     */
    private String exited;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private InputControlDialog open(String defaultText, int maxLength) {
        InputControlDialog dialog = new InputControlDialog(activity, "说点什么", defaultText, maxLength);
        dialog.setOnResultListener(new InputControlDialog.OnResultListener() {
            @Override
            public void onConfirm(String text) {
                confirmed = text;
            }

            @Override
            public void onExit(String content) {
                exited = content;
            }
        });
        dialog.show();
        idle();
        return dialog;
    }

    private static void idle() {
        // Runs the main looper for 500 ms so that work the dialog posts, such as showing or
        // closing, is done before asserting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void sendHandsTrimmedTextAndCloses() {
        // Empty default text with the class's default max length.
        InputControlDialog dialog = open("", InputControlDialog.DEFAULT_MAX_LENGTH);
        ((EditText) dialog.findViewById(R.id.input_control_input)).setText("  你好  ");
        dialog.findViewById(R.id.input_control_send).performClick();
        idle();
        // Leading and trailing spaces are trimmed, while inner text is kept.
        assertEquals("你好", confirmed);
        assertFalse(dialog.isShowing());
        // The same dialog is shown again: a second send must still confirm and close it.
        dialog.show();
        idle();
        ((EditText) dialog.findViewById(R.id.input_control_input)).setText("再次");
        dialog.findViewById(R.id.input_control_send).performClick();
        idle();
        assertEquals("再次", confirmed);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void blankTextDisablesSendAndMaxLengthCuts() {
        // A default of only spaces counts as blank, so send starts disabled and clicking it
        // confirms nothing.
        InputControlDialog dialog = open("   ", 5);
        EditText input = dialog.findViewById(R.id.input_control_input);
        assertFalse(dialog.findViewById(R.id.input_control_send).isEnabled());
        dialog.findViewById(R.id.input_control_send).performClick();
        assertNull(confirmed);
        input.setText("abcdefgh");
        // A max length of 5 cuts the eight typed characters to the first five, and non-blank text
        // enables send.
        assertEquals("abcde", input.getText().toString());
        assertTrue(dialog.findViewById(R.id.input_control_send).isEnabled());
    }

    @Test
    public void dimWithTextAsksAndOkExits() {
        InputControlDialog dialog = open("草稿", 0);
        dialog.findViewById(R.id.input_control_dim).performClick();
        // The confirmation is an AlertDialog, found through Robolectric's record of the latest one
        // shown.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // onExit receives the unsent draft, and the input dialog closes.
        assertEquals("草稿", exited);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelKeepsEditingAndEmptyDimCloses() {
        InputControlDialog dialog = open("草稿", 0);
        // Back with text present raises the same confirmation as the dim area.
        dialog.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel leaves the dialog open and onExit uncalled.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(exited);
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.input_control_input)).setText("");
        // With the text cleared, the dim area closes the dialog at once, with no confirmation and
        // no onExit.
        dialog.findViewById(R.id.input_control_dim).performClick();
        idle();
        assertNull(exited);
        assertFalse(dialog.isShowing());
    }
}
