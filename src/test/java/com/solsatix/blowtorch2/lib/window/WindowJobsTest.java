/*
 * Drives the window's dialogs and keys. It covers the shortcut list and editor dialogs, history
 * recall with and without the prefix filter, Escape on the input bar, and the vertical and
 * sideways scroll commands. The helpers search a dialog's view tree by type and text or hint,
 * click what they find and then let the looper run. recall sets the bar, presses a key and reads
 * the bar back.
 */
package com.solsatix.blowtorch2.lib.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsatix.blowtorch2.lib.R;
import com.solsatix.blowtorch2.lib.WindowHost;
import com.solsatix.blowtorch2.lib.service.plugin.settings.BaseOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WindowJobsTest {

    private WindowHost host;

    @Before
    public void connect() throws Exception {
        host = WindowHost.onStandInWorld();
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void shortcutsEditOpensTheListAndANewShortcutSendsItsLine() throws Exception {
        host.type(".shortcuts on");
        host.type(".shortcuts edit");
        // getLatestDialog gives the dialog shown most recently, which here is the list that
        // ".shortcuts edit" opened.
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof KeyboardShortcutListDialog && list.isShowing());
        click(list, "New");
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor instanceof KeyboardShortcutEditorDialog);
        // Clicking the key row and then pressing F5 binds F5 to the new shortcut, as the stored
        // row for F5 confirms below.
        find(editor.getWindow().getDecorView(), KeyboardShortcutEditorDialog.KeyRow.class, null).performClick();
        editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5, 0, 0, 1, 63));
        editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F5, 0, 0, 1, 63));
        ((EditText) find(editor.getWindow().getDecorView(), EditText.class, "Tap command")).setText("kill goblin");
        click(editor, "Done");
        // Closing the list with Done is what stores the shortcuts in the setting read next.
        click(list, "Done");
        Object stored = ((BaseOption) host.binder().getSettings().findOptionByKey(KeyboardShortcuts.SETTING_KEY)).getValue();
        assertEquals("kill goblin", KeyboardShortcuts.parse(String.valueOf(stored)).row(KeyEvent.KEYCODE_F5, 0).tap);
        // Linking a button set yields a row that follows the button and has no tap line of its
        // own.
        KeyboardShortcuts.Row linked = KeyboardShortcuts.parse(String.valueOf(stored)).row(KeyEvent.KEYCODE_F5, 0).withButton("main", "b1");
        assertTrue(linked.followsButton() && "main".equals(linked.buttonSet) && linked.tap.isEmpty());
        // Pressing the bound key now sends its tap line.
        host.press(KeyEvent.KEYCODE_F5);
        assertTrue(host.await("The world heard: kill goblin").contains("The world heard: kill goblin"));
        host.type(".shortcuts edit");
        list = ShadowDialog.getLatestDialog();
        // Pressing a bound key while the list is open opens the editor for that row.
        list.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5, 0, 0, 1, 63));
        assertTrue(ShadowDialog.getLatestDialog() instanceof KeyboardShortcutEditorDialog);
    }

    @Test
    public void upRecallsOnlyLinesStartingWithTheDraftWhilePrefixIsOn() throws Exception {
        host.type(".prefix on");
        host.type("kill goblin");
        host.type("look");
        // With the prefix on and "ki" as the draft, Up skips "look" and recalls the latest line
        // that starts with "ki".
        assertEquals("kill goblin", recall("ki", KeyEvent.KEYCODE_DPAD_UP));
        // Down past the newest match gives the draft back.
        assertEquals("ki", recall(null, KeyEvent.KEYCODE_DPAD_DOWN));
        host.type(".prefix off");
        // With the prefix off, Up recalls the latest line whatever the draft is, and that line is
        // ".prefix off" itself, so dot commands are kept in history.
        assertEquals(".prefix off", recall("ki", KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("look", recall(null, KeyEvent.KEYCODE_DPAD_UP));
    }

    @Test
    public void escapeGivesTheDraftBackThenClearsTheBar() throws Exception {
        host.type("kill goblin");
        assertEquals("kill goblin", recall("ki", KeyEvent.KEYCODE_DPAD_UP));
        // The first Escape restores the draft that was in the bar before recall, and the second
        // empties the bar.
        assertEquals("ki", recall(null, KeyEvent.KEYCODE_ESCAPE));
        assertEquals("", recall(null, KeyEvent.KEYCODE_ESCAPE));
    }

    @Test
    public void scrollCommandsMoveTheOutputAndABadCountIsExplained() throws Exception {
        StringBuilder lines = new StringBuilder(".simulate ");
        // 200 lines joined by "\\n" fill the output well past one screen.
        for (int i = 0; i < 200; i++) lines.append("line ").append(i).append("\\n");
        host.type(lines.toString());
        // Idle lets layout finish and the scroller settle at the bottom, which becomes the
        // reference position.
        host.idle();
        ScrollView scroller = (ScrollView) host.activity.get().findViewById(R.id.output_scroll);
        int bottom = scroller.getScrollY();
        int line = ((TextView) host.activity.get().findViewById(R.id.output)).getLineHeight();
        host.type(".scrollv 10");
        // .scrollv 10 moves up by 10 line heights from the bottom.
        assertEquals(bottom - 10 * line, scroller.getScrollY());
        host.type(".scrollnew");
        // .scrollnew goes back to the newest text at the bottom.
        assertEquals(bottom, scroller.getScrollY());
        host.type(".scrollv 0");
        // A count of 0 is refused with an explanation.
        assertTrue(host.shown().contains(".scrollv needs a whole number of lines, other than 0."));
        host.type(".scrollh 5");
        // With text at full width there is nothing to scroll sideways, so .scrollh only explains
        // this.
        assertTrue(host.shown().contains("There is nothing to scroll sideways. Text width is 100%"));
    }

    /** Puts {@code draft} in the bar (unless null), presses {@code key} and returns the bar. */
    private String recall(String draft, int key) {
        EditText input = (EditText) host.activity.get().findViewById(R.id.input);
        // A null draft keeps the bar as it is, so repeated presses continue the same recall.
        if (draft != null) input.setText(draft);
        host.press(key);
        return input.getText().toString();
    }

    private void click(Dialog dialog, String label) {
        find(dialog.getWindow().getDecorView(), TextView.class, label).performClick();
        // Idling lets the work posted by the click finish before the test goes on.
        host.idle();
    }

    /** The first view of {@code type} whose text or hint is {@code label} (any, when null). */
    private static View find(View view, Class<?> type, String label) {
        // When a label is given, the type must be a TextView or a subclass, because the view is
        // cast before its text and hint are compared.
        if (type.isInstance(view) && (label == null || label.equals(String.valueOf(((TextView) view).getText()))
                || label.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        // The search is depth-first in child order, so the first match in tree order is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, label);
                if (found != null) return found;
            }
        }
        // null when no view in this subtree matches.
        return null;
    }
}
