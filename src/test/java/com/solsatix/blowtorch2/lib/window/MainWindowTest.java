/*
 * Drives MainWindow through a WindowHost. A test types a line, awaits the world's "The world
 * heard: " reply and checks the whole shown text, or a stored setting read through the binder. It
 * covers plain sending, semicolon splitting, and the dot commands .prefix, .simulate, .walk,
 * .stepback, .shortcuts and .kb, plus a hardware shortcut taken before the keyboard app. Each test
 * gets a fresh host in connect, and close shuts it.
 */
package com.solsatix.blowtorch2.lib.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.solsatix.blowtorch2.lib.R;
import com.solsatix.blowtorch2.lib.WindowHost;
import com.solsatix.blowtorch2.lib.service.plugin.settings.BaseOption;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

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
    public void typedLineReachesTheWorldAndItsAnswerShows() throws Exception {
        host.type("look");
        // The typed line is echoed on its own line before the world's reply.
        assertTrue(host.await("The world heard: look").contains("\nlook\nThe world heard: look"));
    }

    @Test
    public void semicolonSplitsTheLineAndADoubledOneIsKept() throws Exception {
        // ";;" stays as a literal ";", so "say a;b" goes as one command, followed by "n".
        host.type("say a;;b;n");
        String shown = host.await("The world heard: n");
        assertTrue(shown.contains("The world heard: say a;b\n"));
    }

    @Test
    public void prefixReportsSwitchesAndRejectsOtherWords() throws Exception {
        host.type(".prefix");
        // With no word, .prefix reports its state and explains how to turn it on.
        assertTrue(host.shown().contains(".prefix is off.\nOn: type ki"));
        host.type(".prefix on");
        assertTrue(host.shown().endsWith(".prefix is on.\n"));
        // Switching it on is stored in the shortcut_prefix setting.
        assertEquals(true, setting("shortcut_prefix"));
        host.type(".prefix toggle");
        assertTrue(host.shown().endsWith(".prefix is off.\n"));
        host.type(".prefix off");
        // Turning off something already off is reported as such.
        assertTrue(host.shown().endsWith(".prefix is already off.\n"));
        host.type(".prefix bad word");
        // More than one word, or a word it does not know, gives the usage text.
        assertTrue(host.shown().contains("Prefix command usage:\n.prefix\n.prefix on | off | toggle"));
    }

    @Test
    public void simulateShowsTheTextAsIfTheWorldSentIt() throws Exception {
        // In Java source "\\n" is a backslash and an n, which .simulate turns into a line break.
        host.type(".simulate Hi\\nthere");
        host.type("look");
        String shown = host.await("The world heard: look");
        assertTrue(shown.contains("Hi\nthere\n"));
        // The .simulate line is handled in the window and never reaches the world.
        assertFalse(shown.contains("heard: .simulate"));
    }

    @Test
    public void walkSendsEachStepAndABadPathSaysWhere() throws Exception {
        host.type(".walk 1ne2s");
        // "1ne2s" sends ne, then s twice, so the test waits for both replies to s.
        String shown = host.await("The world heard: s\nThe world heard: s");
        assertTrue(shown.contains(".walk 1ne2s\n"));
        assertTrue(shown.contains("The world heard: ne\n"));
        host.type(".walk 1n2");
        // "1n2" ends with a count that has no command, and the message names that step and its
        // position.
        assertTrue(host.shown().contains(".walk 1n2\nNear \"2\" (position 3)."));
    }

    @Test
    public void stepbackSendsTheWayBackFromTheLastPadWalk() throws Exception {
        KeyboardShortcuts.Row north = KeyboardShortcuts.Row.of(KeyEvent.KEYCODE_NUMPAD_8, 0,
                KeyboardShortcuts.ACTION_LINE, true, false, "n", "");
        // An empty config is turned on through apply("on").next and then given the single numpad
        // row.
        KeyboardShortcuts pad = KeyboardShortcuts.parse("").apply("on").next
                .withPad(Collections.singletonList(north), 0, -1);
        // The pad is stored through the binder's string setting, and idle lets the window pick up
        // the change.
        host.binder().updateStringSetting(KeyboardShortcuts.SETTING_KEY, pad.format());
        host.idle();
        MainWindow window = host.activity.get();
        // true means the window handled the key instead of passing it on.
        assertTrue(window.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_8, 0, 0, 1, 72)));
        window.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_NUMPAD_8, 0, 0, 1, 72));
        host.await("The world heard: n");
        // The last pad walk was n, so .stepback sends its reverse, s.
        host.type(".stepback");
        assertTrue(host.await("The world heard: s").contains("The world heard: s"));
        // Any word after .stepback gives the usage text.
        host.type(".stepback now");
        assertTrue(host.shown().contains("Step back usage:"));
    }

    @Test
    public void shortcutsTurnOnWithTheNoticeAndAreStored() throws Exception {
        host.type(".shortcuts");
        // Shortcuts start off.
        assertTrue(host.shown().endsWith("off\n"));
        host.type(".shortcuts on");
        assertTrue(host.shown().contains("on\nA hardware key follows"));
        // Once on, the stored setting text begins with "on=1".
        assertTrue(String.valueOf(setting(KeyboardShortcuts.SETTING_KEY)).startsWith("on=1"));
    }

    @Test
    public void kbPutsWordsInTheBarMovesTheCaretClearsAndSendsIt() throws Exception {
        EditText bar = (EditText) host.activity.get().findViewById(R.id.input);
        // One typed line splits on ";" into three .kb commands: insert "there", move the caret to
        // the start, then insert "hi", which gives "hithere".
        host.type(".kb insert there;.kb start;.kb insert hi");
        assertEquals("hithere", bar.getText().toString());
        // sendData goes through the same command path as typing: move to the end, add "!", and
        // flush sends what is in the bar.
        host.binder().sendData(".kb end;.kb insert !;.kb flush");
        assertTrue(host.await("The world heard: hithere!").contains("The world heard: hithere!"));
        host.binder().sendData(".kb insert x;.kb clear");
        // Idling lets the clear reach the bar before it is read.
        host.idle();
        assertEquals("", bar.getText().toString());
        host.type(".kb jump");
        // A .kb word that it does not know gives the usage text.
        assertTrue(host.shown().contains("Keyboard command usage:"));
    }

    @Test
    public void aQuietShortcutIsTakenBeforeTheKeyboardAppAndSentWithoutEcho() throws Exception {
        // The row for F5 is given in its stored text form, and the final assertion checks that its
        // line is sent without being echoed.
        host.binder().updateStringSetting(KeyboardShortcuts.SETTING_KEY,
                "on=1;" + KeyEvent.KEYCODE_F5 + "|0|line|1|0|kill goblin|||1");
        host.idle();
        View bar = host.activity.get().findViewById(R.id.input);
        bar.requestFocus();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // dispatchKeyEventPreIme returning true for both down and up shows that the shortcut
            // consumes the key before an input method sees it.
            assertTrue(bar.dispatchKeyEventPreIme(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F5, 0, 0, 1, 63)));
        }
        assertFalse(host.await("The world heard: kill goblin").contains("\nkill goblin\n"));
    }

    private Object setting(String key) throws Exception {
        // Reads the option's current value from the settings that the binder hands back.
        return ((BaseOption) host.binder().getSettings().findOptionByKey(key)).getValue();
    }
}
