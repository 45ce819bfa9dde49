/*
 * The main window: the world's text above, the input bar below. It binds the connection service,
 * registers its callback, connects to the host and port that started it, sends what the bar holds
 * on Enter, and hands every key to the keyboard shortcuts first. Up and Down in the bar recall sent
 * lines (only those that start with the draft while .prefix is on), and Escape restores the draft,
 * clears the bar or hides the keyboard.
 */
package com.solsatix.blowtorch2.lib.window;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsatix.blowtorch2.lib.R;
import com.solsatix.blowtorch2.lib.button.ButtonAssetPick;
import com.solsatix.blowtorch2.lib.button.IconFolderPick;
import com.solsatix.blowtorch2.lib.service.ConnectionService;
import com.solsatix.blowtorch2.lib.service.IConnectionBinder;
import com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback;
import com.solsatix.blowtorch2.lib.service.SendEcho;
import com.solsatix.blowtorch2.lib.service.function.IconCommand;
import com.solsatix.blowtorch2.lib.service.function.KbCommand;
import com.solsatix.blowtorch2.lib.service.function.PrefixCommand;
import com.solsatix.blowtorch2.lib.service.plugin.settings.BaseOption;
import com.solsatix.blowtorch2.lib.service.plugin.settings.Option;
import com.solsatix.blowtorch2.lib.service.plugin.settings.SettingsGroup;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Binder callbacks arrive off the main thread, so each callback posts its work to handler. In
 * dispatchKeyEvent a key goes to the focus helper first, then to the shortcuts, and only then to
 * the default handling.
 */
public class MainWindow extends Activity {

    /**
     * Intent extras read when the service connects: host decides whether to connect at all, and
     * port falls back to 23.
     */
    public static final String EXTRA_HOST = "host";
    public static final String EXTRA_PORT = "port";

    /** ANSI escape sequences and carriage returns, which the output shows as nothing. */
    private static final Pattern ESCAPES = Pattern.compile("\u001b\\[[0-9;]*[A-Za-z]|\r");

    /**
     * Bound to the main looper, so runnables posted from binder threads may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView output;
    private ScrollView scroller;
    private EditText input;
    private IConnectionBinder service;
    private KeyboardShortcutController shortcuts;
    /**
     * Gets the first look at every key in dispatchKeyEvent, ahead of the shortcuts.
     */
    private final KeyboardShortcutFocus focus = new KeyboardShortcutFocus();
    /** Sent lines, newest first. */
    private final List<String> history = new ArrayList<String>();
    /**
     * Set by loadSettings from the PrefixCommand option. True only when that option's value is
     * Boolean TRUE.
     */
    private boolean prefixRecall;
    /** The draft that Up and Down started from, the line they last put in the bar, and its index. */
    private String draft;
    private String recalled;
    /**
     * -1 means the bar holds the draft, or that no recall is in progress.
     */
    private int recallIndex = -1;

    private final ServiceConnection link = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = (IConnectionBinder) binder;
            try {
                // The callback is registered before connect, so output from the new connection
                // already has somewhere to go.
                service.registerCallback(callback);
                // Settings load before connecting, so the shortcuts and the recall mode are in
                // place for the first lines.
                loadSettings();
                String host = getIntent().getStringExtra(EXTRA_HOST);
                if (host != null) {
                    service.connect(host, getIntent().getIntExtra(EXTRA_PORT, 23));
                }
            } catch (RemoteException e) {
                show("\nThe connection service is gone.\n");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With service null, send() shows a notice and drops the line.
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_window);
        output = findViewById(R.id.output);
        scroller = findViewById(R.id.output_scroll);
        input = findViewById(R.id.input);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Sends on the IME's Send action, when there is no key event (other IME actions),
                // or on a key down. A key up is consumed without sending, so one press of Enter
                // sends once.
                if (actionId == EditorInfo.IME_ACTION_SEND || event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendInput();
                }
                return true;
            }
        });
        input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only key downs are handled, so an arrow's key up falls through to the default
                // handling.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    recall(keyCode == KeyEvent.KEYCODE_DPAD_UP);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    escape();
                    return true;
                }
                return false;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Tells the shortcuts on every edit whether the bar is empty. The watcher fires
                // only on later edits, by which time shortcuts has been assigned.
                shortcuts.setBarIdle(s.length() == 0);
            }
        });
        shortcuts = new KeyboardShortcutController(handler, new KeyboardShortcutController.Sink() {
            public void sendLine(String line, boolean quiet) {
                // Quiet lines are sent with their echo hidden. Other lines inherit the service's
                // echo setting.
                send(line, quiet ? SendEcho.HIDE : SendEcho.INHERIT);
            }

            public void sendInput() {
                MainWindow.this.sendInput();
            }

            public void clearBar() {
                // Goes through escape(), so clearing the bar follows the same rules as the Escape
                // key: give back the draft, clear the text, or hide the keyboard.
                escape();
            }

            public void showMark(String mark) {
                input.setHint(mark);
            }

            public void jumpLive() {
                scrollToEnd();
            }
        });
        // The bar starts empty, and the watcher won't report that until the first edit.
        shortcuts.setBarIdle(true);
        ((InputBar) input).shortcuts = shortcuts;
        // Connecting, settings and callback registration all wait for onServiceConnected.
        bindService(new Intent(this, ConnectionService.class), link, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Unregistering is only tried while the service is still bound.
        if (service != null) {
            try {
                service.unregisterCallback(callback);
            } catch (RemoteException e) {
                // The service is gone already.
            }
        }
        unbindService(link);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // IconFolderPick gets the first chance at the result. ButtonAssetPick sees it only when
        // the icon picker returns false.
        if (!IconFolderPick.onActivityResult(this, requestCode, resultCode, data)) {
            ButtonAssetPick.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A key the focus helper consumes goes no further, not even to the shortcuts. focusBar()
        // decides whether that key should also move focus to the bar.
        if (focus.consume(event.getAction(), event.getKeyCode(), event.getFlags(), event.getScanCode(),
                event.getDeviceId(), event.getRepeatCount(), input.hasFocus())) {
            if (focus.focusBar()) {
                input.requestFocus();
            }
            return true;
        }
        // This is the activity-level hook. Keys typed in the bar also meet the shortcuts earlier,
        // before the keyboard app, through InputBar.
        if (shortcuts.onKey(event, KeyboardShortcutMatcher.HOOK_ACTIVITY)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void sendInput() {
        String line = input.getText().toString();
        // An empty line still goes to the service, but it isn't kept in history. Index 0 is always
        // the newest line.
        if (line.length() > 0) {
            history.add(0, line);
        }
        // Resetting here makes the next Up start from a fresh draft.
        draft = null;
        recallIndex = -1;
        input.setText("");
        send(line);
    }

    /** Puts the next older ({@code older}) or newer sent line in the bar. */
    private void recall(boolean older) {
        String text = input.getText().toString();
        // A null draft means this is the first recall since the last send or escape.
        if (draft == null || !text.equals(recalled)) {
            // The bar was edited since the last recall: what it holds now is the new draft.
            draft = text;
            recalled = text;
            recallIndex = -1;
        }
        HistoryPrefix.Step step;
        // When prefix recall is on and the draft isn't empty, stepping is left to HistoryPrefix.
        // An empty draft always steps through plain history.
        if (prefixRecall && draft.length() > 0) {
            step = HistoryPrefix.step(history, draft, recallIndex, older);
        } else {
            // Plain stepping, with history ["look", "north"] and an empty draft: Up gives index 0
            // "look", Up again gives 1 "north", and a third Up gives 2, which is out of range, so
            // nothing happens. Down from 0 gives -1, which puts the draft back, and one more Down
            // gives -2, which also does nothing.
            int next = recallIndex + (older ? 1 : -1);
            step = next < -1 || next >= history.size() ? null
                    : new HistoryPrefix.Step(next, next < 0 ? draft : history.get(next), 0);
        }
        // A null step or null line leaves the bar and the recall state unchanged.
        if (step == null || step.line == null) return;
        recallIndex = step.index;
        recalled = step.line;
        input.setText(step.line);
        input.setSelection(step.line.length());
    }

    /** Escape: a recalled line gives the draft back, other text is cleared, an empty bar hides the keyboard. */
    private void escape() {
        // Which result comes back depends on whether a recall is in progress, on the draft and on
        // the current text.
        InputBarEscape.Result result = InputBarEscape.decide(recallIndex >= 0, draft, input.getText().toString());
        if (result.kind == InputBarEscape.Kind.HIDE) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
            return;
        }
        draft = null;
        recallIndex = -1;
        input.setText(result.text);
        input.setSelection(result.text.length());
    }

    /** Runs a scroll: action line from a scroll command. */
    private void scroll(ScrollStep.Decision decision) {
        if (decision.kind == ScrollStep.Kind.JUMP) {
            scrollToEnd();
        } else if (!decision.horizontal()) {
            // The output wraps at the screen's width, so only vertical moves have anywhere to go.
            scroller.scrollBy(0, ScrollStep.verticalPixels(decision.amount, true, output.getLineHeight()));
        }
    }

    /** The touch buttons a shortcut can follow, one a line; this window has no button panel. */
    String shortcutButtonLines() {
        // KeyboardShortcutButtons.parse reads "" as no buttons, so the picker shows its "no
        // buttons" message.
        return "";
    }

    private void openShortcutList() {
        // Handed the current binder, which may be null if the service hasn't connected.
        KeyboardShortcutListDialog list = new KeyboardShortcutListDialog(this, service);
        list.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            public void onDismiss(android.content.DialogInterface dialog) {
                shortcuts.setDialogOpen(false);
            }
        });
        // Set to true before show, and back to false on dismiss, so the shortcuts know while the
        // list dialog is up.
        shortcuts.setDialogOpen(true);
        list.show();
    }

    private void send(String line) {
        send(line, SendEcho.INHERIT);
    }

    private void send(String line, int echo) {
        // Lines sent before the service connects are dropped, with a notice in the output.
        if (service == null) {
            show("\nNot connected to the service yet.\n");
            return;
        }
        try {
            service.sendData(line, echo);
        } catch (RemoteException e) {
            show("\nThe connection service is gone.\n");
        }
    }

    private void show(String text) {
        output.append(ESCAPES.matcher(text).replaceAll(""));
        scrollToEnd();
    }

    private void scrollToEnd() {
        // Posted, so the scroll runs after the newly appended text has been laid out.
        scroller.post(new Runnable() {
            public void run() {
                scroller.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /** Reads the settings that the window follows: the shortcuts and the direction table. */
    private void loadSettings() throws RemoteException {
        // Called from the connection callback and from the service's loadSettings callback. It
        // reads each setting fresh from the service.
        if (service == null) return;
        SettingsGroup settings = service.getSettings();
        Option option = settings == null ? null : settings.findOptionByKey(KeyboardShortcuts.SETTING_KEY);
        Object value = option instanceof BaseOption ? ((BaseOption) option).getValue() : null;
        // A missing option, or one that isn't a BaseOption, stores "" in the shortcuts.
        shortcuts.setStored(value == null ? "" : String.valueOf(value));
        shortcuts.setDirections(service.getDirectionData());
        Option prefix = settings == null ? null : settings.findOptionByKey(PrefixCommand.OPTION_KEY);
        prefixRecall = prefix instanceof BaseOption && Boolean.TRUE.equals(((BaseOption) prefix).getValue());
        // Any keyboard type other than KEYBOARD_NOKEYS counts as a hardware keyboard.
        shortcuts.setHardwareKeyboard(getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);
    }

    private final IConnectionBinderCallback.Stub callback = new IConnectionBinderCallback.Stub() {
        public void dataIncoming(byte[] data) {
            // Each chunk is decoded as UTF-8 on the binder thread. Only the append is posted to
            // the main thread.
            final String text = new String(data, StandardCharsets.UTF_8);
            handler.post(new Runnable() {
                public void run() {
                    show(text);
                }
            });
        }

        public void stepBack() {
            handler.post(new Runnable() {
                public void run() {
                    // The shortcuts may have no line to step back to, and then nothing is sent.
                    String line = shortcuts.stepBackLine();
                    if (line != null) {
                        send(line);
                    }
                }
            });
        }

        public void loadSettings() {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        MainWindow.this.loadSettings();
                    } catch (RemoteException e) {
                        show("\nThe connection service is gone.\n");
                    }
                }
            });
        }

        public void runUiAction(final String action) {
            handler.post(new Runnable() {
                public void run() {
                    // Scroll actions are checked first. An action that matches nothing is ignored.
                    ScrollStep.Decision scroll = ScrollStep.fromAction(action);
                    if (scroll != null) {
                        scroll(scroll);
                    } else if ("shortcuts-edit".equals(action)) {
                        openShortcutList();
                    } else if (IconCommand.UI_FOLDER.equals(action)) {
                        IconFolderPick.launch(MainWindow.this);
                    } else if (KbCommand.UI_FLUSH.equals(action)) {
                        // Sends what the bar holds, just as Enter does, including the history
                        // bookkeeping.
                        sendInput();
                    }
                }
            });
        }

        public void clearInputBar() {
            handler.post(new Runnable() {
                public void run() {
                    // Clears the text directly, without touching the draft or recall state that
                    // escape() resets.
                    input.setText("");
                }
            });
        }

        public void inputBarCursorToEnd() {
            handler.post(new Runnable() {
                public void run() {
                    input.setSelection(input.length());
                }
            });
        }

        public void inputBarCursorToStart() {
            handler.post(new Runnable() {
                public void run() {
                    input.setSelection(0);
                }
            });
        }

        public void inputBarInsertWord(final String word) {
            handler.post(new Runnable() {
                public void run() {
                    // getSelectionEnd() is -1 when the bar has no cursor. The clamp then inserts
                    // the word at the start.
                    input.getText().insert(Math.max(0, input.getSelectionEnd()), word);
                }
            });
        }

        // The window has nothing to do for the callbacks below.
        public void applySplit(int layoutMode, int dividerPosition) { }
        public void buttonHeat(String buttonId) { }
        public void chatInboxUpdated(String selection) { }
        public void clearAllButtons() { }
        public void closeChatPanel() { }
        public void displayPluginSaveError(String pluginName, String message) { }
        public void displaySaveError(String message) { }
        public void displayXMLError(String message) { }
        public void doDisconnectNotice(String message) { }
        public void doLineBreak(int count) { }
        public void doVibrateBell(int intensity, int duration) { }
        public void doVibrateBellBurst(int intensity, int duration, int count, int gap) { }
        public void doVisualBell() { }
        public void executeColorDebug(int type) { }
        public void executeGrabber(int type) { }
        public void executePrefixPick(int type) { }
        public void extraTextUi(int mode) { }
        public void frameUi(int mode) { }
        public void gaugeWidgetUi(int mode) { }
        public void gaugeWidgetValues(String addValue, String upValue) { }
        public void htmlDataIncoming(String html) { }
        public void inputBarCopy() { }
        public void inputBarCursorStep(int delta) { }
        public void inputBarCursorVertical(int direction) { }
        public void inputBarCut() { }
        public void inputBarEditTools(int command) { }
        public void inputBarHistory(int direction) { }
        public void inputBarInsertLiteral(String literal) { }
        public void inputBarPaste() { }
        public void inputBarSelectAll() { }
        public void invokeDirtyExit() { }
        public void launchUrl(String url) { }
        public void loadWindowSettings() { }
        public void luaOmg(int errorType) { }
        public void mapperUi(int mode) { }
        public void markSettingsDirty() { }
        public void markWindowsDirty() { }
        public void openChatPanel() { }
        public void openChatThread(String threadVar) { }
        public void openLogHistory() { }
        public void openOptions() { }
        public void openScrollbackSearch(String initialQuery) { }
        public void pickCompletion(String word, int mode) { }
        public void processedDataIncoming(CharSequence text) { }
        public void promptLine(String prompt, String seedText) { }
        public void rawBufferIncoming(byte[] data) { }
        public void rawDataIncoming(byte[] data) { }
        public void reloadBuffer() { }
        public void reloadButtons(String pane) { }
        public void scrollbackSearchNav(int delta) { }
        public void setCompatibilityMode(boolean enabled) { }
        public void setGrowInputBar(boolean enabled) { }
        public void setKeepLast(boolean enabled) { }
        public void setKeepScreenOn(boolean enabled) { }
        public void setOrientation(int mode) { }
        public void setRegexWarning(boolean enabled) { }
        public void setScreenMode(boolean enabled) { }
        public void setUseFullscreenEditor(boolean enabled) { }
        public void setUseSuggestions(boolean enabled) { }
        public void showChatPanel() { }
        public void showDialog(String message) { }
        public void showKeyBoard(String pickerPair, boolean defFull, boolean newState, boolean multi, boolean onStartup, boolean hide) { }
        public void showMcpSimpleEdit(String event, String newValue, String editedContent, String role) { }
        public void showMessage(String message, boolean allowMarkup) { }
        public void switchTo(String categoryId) { }
        public void updateEnemy(int pct) { }
        public void updateMaxVitals(int maxHealth, int maxMana, int maxMove) { }
        public void updateTriggerDebugString(String triggerDebug) { }
        public void updateVitals(int health, int mana, int move) { }
        public void updateVitals2(int exp, int expNext, int spellpoints, int warpoints, int enemyPct) { }
        public void vocabularyForget(String category, String word) { }
        public void vocabularyReset(String category) { }
        public void vocabularyText(String category, String text) { }
    };

    /** The input bar, which hands each key to the shortcuts before the keyboard app sees it. */
    public static class InputBar extends EditText {
        /**
         * Assigned by MainWindow.onCreate and null before that. The cast there requires the
         * layout's input view to be this class.
         */
        KeyboardShortcutController shortcuts;

        /**
         * The two-argument constructor lets the layout inflate this class.
         */
        public InputBar(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event) {
            // A key the shortcuts consume is never seen by the keyboard app. Otherwise the normal
            // pre-IME dispatch runs.
            return (shortcuts != null && shortcuts.onKey(event, KeyboardShortcutMatcher.HOOK_PRE_IME))
                    || super.dispatchKeyEventPreIme(event);
        }
    }
}
