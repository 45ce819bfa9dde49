/*
 * The main window: the world's text above, the input bar below. It binds the connection service,
 * registers its callback, connects to the host and port that started it, sends what the bar holds
 * on Enter, and hands every key to the keyboard shortcuts first.
 */
package com.solsatix.blowtorch2.lib.window;

import android.app.Activity;
import android.content.ComponentName;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsatix.blowtorch2.lib.R;
import com.solsatix.blowtorch2.lib.service.ConnectionService;
import com.solsatix.blowtorch2.lib.service.IConnectionBinder;
import com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback;
import com.solsatix.blowtorch2.lib.service.plugin.settings.BaseOption;
import com.solsatix.blowtorch2.lib.service.plugin.settings.Option;
import com.solsatix.blowtorch2.lib.service.plugin.settings.SettingsGroup;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MainWindow extends Activity {

    public static final String EXTRA_HOST = "host";
    public static final String EXTRA_PORT = "port";

    /** ANSI escape sequences and carriage returns, which the output shows as nothing. */
    private static final Pattern ESCAPES = Pattern.compile("\u001b\\[[0-9;]*[A-Za-z]|\r");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView output;
    private ScrollView scroller;
    private EditText input;
    /** Sent lines, newest first, and the prefix recall's state (see HistoryPrefix). */
    private final List<String> history = new ArrayList<String>();
    private String historyPrefix;
    private String historyExpected;
    private int historyIndex = -1;
    private IConnectionBinder service;
    private KeyboardShortcutController shortcuts;

    private final ServiceConnection link = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = (IConnectionBinder) binder;
            try {
                service.registerCallback(callback);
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
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_window);
        output = (TextView) findViewById(R.id.output);
        scroller = (ScrollView) findViewById(R.id.output_scroll);
        input = (EditText) findViewById(R.id.input);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendInput();
                }
                return true;
            }
        });
        input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_DOWN && onBarKey(keyCode);
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shortcuts.setBarIdle(s.length() == 0);
            }
        });
        shortcuts = new KeyboardShortcutController(handler, new KeyboardShortcutController.Sink() {
            public void sendLine(String line, boolean quiet) {
                send(line);
            }

            public void sendInput() {
                MainWindow.this.sendInput();
            }

            public void clearBar() {
                input.setText("");
            }

            public void showMark(String mark) {
                input.setHint(mark);
            }

            public void jumpLive() {
                scrollToEnd();
            }
        });
        shortcuts.setBarIdle(true);
        bindService(new Intent(this, ConnectionService.class), link, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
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
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (shortcuts.onKey(event, KeyboardShortcutMatcher.HOOK_ACTIVITY)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Up and down recall sent lines that start with what the bar held; Esc clears the bar. */
    private boolean onBarKey(int keyCode) {
        String current = input.getText().toString();
        if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            InputBarEscape.Result result = InputBarEscape.decide(false, null, current);
            if (result.kind == InputBarEscape.Kind.HIDE) return false;
            input.setText(result.text);
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return false;
        if (historyPrefix == null || HistoryPrefix.ended(historyPrefix, historyExpected, current)) {
            historyPrefix = current;
            historyExpected = null;
            historyIndex = -1;
        }
        HistoryPrefix.Step step = HistoryPrefix.step(history, historyPrefix, historyIndex,
                keyCode == KeyEvent.KEYCODE_DPAD_UP);
        if (step.line == null) return false;
        historyIndex = step.index;
        historyExpected = step.line;
        input.setText(step.line);
        input.setSelection(step.line.length());
        return true;
    }

    private void sendInput() {
        String line = input.getText().toString();
        input.setText("");
        if (line.length() > 0) history.add(0, line);
        historyPrefix = null;
        send(line);
    }

    private void send(String line) {
        if (scroll(line)) return;
        if (service == null) {
            show("\nNot connected to the service yet.\n");
            return;
        }
        try {
            service.sendData(line);
        } catch (RemoteException e) {
            show("\nThe connection service is gone.\n");
        }
    }

    private void show(String text) {
        output.append(ESCAPES.matcher(text).replaceAll(""));
        scrollToEnd();
    }

    /**
     * Runs a lone .scrollv, .scrollh or .scrollnew, or a shortcut's scroll: action, on the output
     * view; false for any other line. The output wraps, so its text width is the screen's.
     */
    private boolean scroll(String line) {
        String trimmed = line.trim();
        String[] words = trimmed.split("\\s+", 2);
        ScrollStep.Decision decision = trimmed.startsWith(ScrollStep.ACTION_PREFIX)
                ? ScrollStep.fromAction(trimmed)
                : trimmed.startsWith(".") && !trimmed.contains(";")
                        ? ScrollStep.decide(words[0], words.length > 1 ? words[1] : "", ScrollStep.FIT_WIDTH_PERCENT)
                        : null;
        if (decision == null) return false;
        if (decision.message() != null) {
            show("\n" + decision.message() + "\n");
        } else if (decision.kind == ScrollStep.Kind.JUMP) {
            scrollToEnd();
        } else if (!decision.horizontal()) {
            // A positive count moves back toward older text.
            scroller.scrollBy(0, ScrollStep.verticalPixels(decision.amount, true, output.getLineHeight()));
        }
        return true;
    }

    private void scrollToEnd() {
        scroller.post(new Runnable() {
            public void run() {
                scroller.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /** Reads the settings that the window follows: the shortcuts and the direction table. */
    private void loadSettings() throws RemoteException {
        if (service == null) return;
        SettingsGroup settings = service.getSettings();
        Option option = settings == null ? null : settings.findOptionByKey(KeyboardShortcuts.SETTING_KEY);
        Object value = option instanceof BaseOption ? ((BaseOption) option).getValue() : null;
        shortcuts.setStored(value == null ? "" : String.valueOf(value));
        shortcuts.setDirections(service.getDirectionData());
        shortcuts.setHardwareKeyboard(getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);
    }

    private final IConnectionBinderCallback.Stub callback = new IConnectionBinderCallback.Stub() {
        public void dataIncoming(byte[] data) {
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

        public void runUiAction(String action) {
        }

        // The window has nothing to do for the callbacks below.
        public void applySplit(int layoutMode, int dividerPosition) { }
        public void buttonHeat(String buttonId) { }
        public void chatInboxUpdated(String selection) { }
        public void clearAllButtons() { }
        public void clearInputBar() { }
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
        public void inputBarCursorToEnd() { }
        public void inputBarCursorToStart() { }
        public void inputBarCursorVertical(int direction) { }
        public void inputBarCut() { }
        public void inputBarEditTools(int command) { }
        public void inputBarHistory(int direction) { }
        public void inputBarInsertLiteral(String literal) { }
        public void inputBarInsertWord(String word) { }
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
}
