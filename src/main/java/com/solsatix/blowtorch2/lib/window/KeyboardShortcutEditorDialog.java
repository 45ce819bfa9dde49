/*
 * Builds a full-screen form for creating or editing one hardware-keyboard shortcut row, then hands
 * the whole updated shortcut set back through Host.save. The constructor fills every field from
 * the row stored under previousKey/previousMods, adds listeners that keep Repeat, the hold command
 * and the followed-button link consistent, and ends with applyAction to set which blocks are
 * visible. Key recording goes through a KeyboardShortcutCapture: while it is armed,
 * dispatchKeyEvent and KeyRow's pre-IME hook feed it keys, and the text fields lose focusability.
 * save rejects a clashing chord before building the new Row, and confirmDelete removes the row.
 * formLock is shared state that stops listeners from reacting to field changes the dialog makes
 * itself.
 */
package com.solsatix.blowtorch2.lib.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsatix.blowtorch2.lib.R;

import androidx.core.content.ContextCompat;

/**
 * Built only through show, which does nothing when the activity or host is null; every field below
 * is set once in the constructor except the link and live-line strings and formLock.
 */
public final class KeyboardShortcutEditorDialog extends Dialog {

    /**
     * Supplied by the caller: save receives the complete shortcut set with this row replaced or
     * removed, and buttonLines supplies the text that the picker and refreshFollow search for
     * buttons.
     */
    public interface Host {
        void save(KeyboardShortcuts updated);

        String buttonLines();
    }

    /**
     * Never null, because a null set falls back to KeyboardShortcuts.empty. Save and delete both
     * hand the host a set derived from it with withRow or withoutRow.
     */
    private final KeyboardShortcuts stored;
    /**
     * The chord the row was stored under. A negative key means a new shortcut, so no row is looked
     * up. Both values go to clash, withRow and withoutRow so the old slot is the one that is
     * replaced or removed.
     */
    private final int previousKey;
    private final int previousMods;
    private final Host host;
    // Action of the row being edited; "line" for a new shortcut.
    private final String loadedAction;
    /**
     * Not shown in the form. These two flags are copied into the saved row unchanged; a new
     * shortcut starts enabled and not part of the pad.
     */
    private final boolean rowEnabled;
    private final boolean rowPad;
    /**
     * Holds the recorded chord and the armed flag. A negative keyCode means nothing has been
     * recorded yet, which save checks before anything else.
     */
    private final KeyboardShortcutCapture capture = new KeyboardShortcutCapture();

    private final EditText nameField;
    private final TextView keyLabel;
    private final EditText tapField;
    private final EditText holdField;
    private final CheckBox repeatBox;
    // The button this key follows, and that button's current lines.
    private String linkSet = "";
    /**
     * An empty linkId means the key is not following a button; applyAction and save both test only
     * its length.
     */
    private String linkId = "";
    /**
     * Filled by refreshFollow. The unlink button copies these into the tap and hold boxes.
     */
    private String liveCommand = "";
    private String liveHold = "";
    // Set while the dialog changes its own fields, so the listeners ignore it.
    private boolean formLock;
    /**
     * Exactly one of these two blocks is visible at a time, chosen in applyAction by whether
     * linkId is empty.
     */
    private final View commandBlock;
    private final View followBlock;
    private final TextView followNote;
    private final CheckBox quietBox;
    private final TextView quietNote;
    /**
     * Non-null only when the loaded action is input, step or escape. applyAction treats a non-null
     * note as the sign that the row has a built-in action.
     */
    private TextView legacyNote;

    private KeyboardShortcutEditorDialog(Activity activity,
                                         KeyboardShortcuts shortcuts,
                                         int previousKey,
                                         int previousMods,
                                         Host host) {
        // Android requires requestWindowFeature to be called before setContentView, which is why
        // the no-title request comes ahead of building the layout.
        super(activity, EditorDialogChrome.fullScreenTheme());
        this.stored = shortcuts != null ? shortcuts : KeyboardShortcuts.empty();
        this.previousKey = previousKey;
        this.previousMods = previousMods;
        this.host = host;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_window_crawler1);
        }

        // An existing row is looked up by the key it is stored under.
        KeyboardShortcuts.Row seed = previousKey >= 0 ? stored.row(previousKey, previousMods) : null;
        // Falls back to "line" when there is no row or its action is null, so the built-in-action
        // branches below are skipped.
        this.loadedAction = seed != null && seed.action != null
                ? seed.action : "line";
        if (seed != null) {
            // Preloads the stored chord so the key row shows it and Done works without recording
            // again.
            capture.set(seed.keyCode, seed.modifiers);
        }

        // Sizes are given in dp and converted here; for example 16 dp at density 2.0 becomes 32
        // px, and the int cast drops any fraction.
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ContextCompat.getColor(activity, R.color.chrome_body));

        root.addView(title(activity, seed == null ? "New shortcut" : "Keyboard shortcut", density));

        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);

        nameField = field(activity, "Name");
        if (seed != null) {
            nameField.setText(seed.name);
        }
        body.addView(label(activity, "Name"));
        body.addView(nameField);

        // Not editable here; carried over to the saved row.
        rowEnabled = seed == null || seed.enabled;
        rowPad = seed != null && seed.pad;

        body.addView(label(activity, "Key (tap to record keystroke)"));
        // A KeyRow rather than a plain TextView, so Ctrl+Up and Ctrl+Down reach the capture before
        // the input method can take them.
        keyLabel = new KeyRow(activity);
        keyLabel.setText(capture.label());
        keyLabel.setTextColor(ContextCompat.getColor(activity, R.color.chrome_title_text));
        keyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        keyLabel.setBackgroundColor(ContextCompat.getColor(activity, R.color.chrome_title_bar));
        int keyPad = (int) (12 * density);
        keyLabel.setPadding(keyPad, keyPad, keyPad, keyPad);
        // Starts unfocusable; applyKeyListening makes it focusable only while recording is armed.
        keyLabel.setFocusable(false);
        keyLabel.setFocusableInTouchMode(false);
        keyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles recording: armed turns it off, anything else arms it, and
                // applyKeyListening then moves focus to match.
                setKeyListening(!capture.armed());
            }
        });
        body.addView(keyLabel);

        // Rows with a built-in action explain it until a tap command replaces it.
        if ("input".equals(loadedAction)) {
            legacyNote = caption(activity, "This key sends the current line."
                    + " Type a tap command to replace that.");
            body.addView(legacyNote);
        } else if ("step".equals(loadedAction)) {
            legacyNote = caption(activity, "This key steps back."
                    + " Type a tap command to replace that.");
            body.addView(legacyNote);
        } else if ("escape".equals(loadedAction)) {
            legacyNote = caption(activity, "This key clears the bar."
                    + " Type a tap command to replace that."
                    + " .clearbar does the same.");
            body.addView(legacyNote);
        }

        // Holds the tap and hold boxes and Repeat, all hidden together while a button is followed.
        commandBlock = new LinearLayout(activity);
        ((LinearLayout) commandBlock).setOrientation(LinearLayout.VERTICAL);
        tapField = field(activity, "Tap command");
        holdField = field(activity, "Hold command");
        if (seed != null) {
            // For an existing row, these setText calls run before any listener is attached, so
            // loading Repeat and a hold line together does not clear either.
            tapField.setText(seed.tap);
            holdField.setText(seed.hold);
        }
        ((ViewGroup) commandBlock).addView(label(activity, "Tap command"));
        ((ViewGroup) commandBlock).addView(tapField);
        ((ViewGroup) commandBlock).addView(label(activity, "Hold command"));
        ((ViewGroup) commandBlock).addView(holdField);

        repeatBox = new CheckBox(activity);
        repeatBox.setText("Repeat while held");
        repeatBox.setTextColor(ContextCompat.getColor(activity, R.color.chrome_title_text));
        repeatBox.setChecked(seed != null && seed.repeat);
        ((ViewGroup) commandBlock).addView(repeatBox);
        TextView repeatNote = caption(activity,
                "A hold command and Repeat cannot both be on."
                        + " Typing a hold command turns Repeat off."
                        + " Turning Repeat on clears the hold command.");
        repeatNote.setPadding((int) (36 * density), 0, 0, (int) (4 * density));
        ((ViewGroup) commandBlock).addView(repeatNote);
        body.addView(commandBlock);

        // Shown instead of the command and hold boxes once the key is following
        // a button.
        followBlock = new LinearLayout(activity);
        ((LinearLayout) followBlock).setOrientation(LinearLayout.VERTICAL);
        // Empty until refreshFollow writes the followed button's details.
        followNote = caption(activity, "");
        ((ViewGroup) followBlock).addView(followNote);
        Button unlink = new Button(activity);
        unlink.setAllCaps(false);
        unlink.setText("Stop following this button");
        unlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carried over as plain commands, so unlinking loses nothing
                // and the boxes that come back are not blank.
                formLock = true;
                tapField.setText(liveCommand);
                holdField.setText(liveHold);
                linkSet = "";
                linkId = "";
                formLock = false;
                // formLock stops the hold watcher from switching Repeat off when liveHold is
                // non-empty. applyAction runs after linkId is cleared so the command boxes come
                // back and the follow block hides.
                applyAction();
            }
        });
        ((ViewGroup) followBlock).addView(unlink);
        body.addView(followBlock);

        // The stored link is restored and refreshFollow reads the button's current lines from the
        // host, so the note reflects edits made to that button since the row was saved.
        if (seed != null && seed.followsButton()) {
            linkSet = seed.buttonSet;
            linkId = seed.buttonId;
            refreshFollow();
        }

        // Checked means echo; an unchecked box saves the row as quiet.
        quietBox = new CheckBox(activity);
        quietBox.setText("Local echo");
        quietBox.setTextColor(ContextCompat.getColor(activity, R.color.chrome_title_text));
        // New shortcuts start with echo on; an existing row shows it checked unless it was saved
        // quiet.
        quietBox.setChecked(seed == null || !seed.quiet);
        body.addView(quietBox);
        quietNote = caption(activity,
                "Show this key's line, including when Local echo is off."
                        + " Off, the game still receives it.");
        quietNote.setPadding((int) (36 * density), 0, 0, (int) (4 * density));
        body.addView(quietNote);

        Button attach = new Button(activity);
        attach.setAllCaps(false);
        attach.setSingleLine(false);
        attach.setText("Follow a button that already exists on your screen");
        attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickButton();
            }
        });
        body.addView(attach);

        // Only the form body scrolls; the title above and the button bar below stay fixed.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(body, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 gives the scroll view all the height left after the title and
        // button bar, so the bar stays on screen for long forms.
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button cancel = new Button(activity);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button help = new Button(activity);
        help.setText("?");
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorHelp.show(getContext(), "Keyboard shortcut",
                        "A shortcut sends a line when you press a hardware key."
                                + " The keys on the screen do not.\n\n"
                                + "**Partially experimental**\n"
                                + "Android does not read every keyboard the"
                                + " same way. What a key does also depends on"
                                + " the keyboard app installed on the phone.\n\n"
                                + "**Switches**\n"
                                + "Options → Typing → Hardware keyboard holds Hardware keyboard"
                                + " shortcuts, Walk with the numeric keypad,"
                                + " Number row walks too, Direction keys type"
                                + " while a line is being edited, and Keep Ctrl"
                                + " editing keys. Up finds a command that"
                                + " starts with what you typed stays on"
                                + " Typing.\n\n"
                                + "**Name**\nWhat this list shows. Leave it"
                                + " blank and the list shows the key.\n\n"
                                + "**Row switch**\n"
                                + "The switch on a row in the list turns"
                                + " that shortcut off. The row stays. That"
                                + " key then types as usual. You can replace"
                                + " the key or the line.\n\n"
                                + "**Press a key**\n"
                                + "Tap Key to start recording. Tap that row"
                                + " again when the key on it is the one you"
                                + " want. The name can be typed before that."
                                + " It stays nothing when the phone ate that"
                                + " key.\n\n"
                                + "**Tap command**\n"
                                + "A short press sends this line."
                                + " Ctrl+K can send kill goblin."
                                + " A tap line of .kb insert say puts say"
                                + " in the bar."
                                + " F1 starts empty."
                                + " A tap line of .kb flush sends the bar."
                                + " .kb clear empties the bar."
                                + " .stepback sends the reverse of the last number-pad walk."
                                + " Until that pad has walked, .stepback sends nothing."
                                + " .clearbar does what Escape does: a"
                                + " recalled line puts the draft back, any"
                                + " other text clears the bar, and an empty bar"
                                + " hides the keyboard. The Escape key"
                                + " shortcuts turn on does the same until"
                                + " you replace its line.\n\n"
                                + "**Hold command**\n"
                                + "Waits 450 ms, then sends the hold line once.\n\n"
                                + "**Repeat**\n"
                                + "Sends the tap line immediately and again every 200 ms until"
                                + " you let go. A hold command and Repeat cannot both be on."
                                + " Typing a hold command turns Repeat off."
                                + " Turning Repeat on clears the hold command.\n\n"
                                + "**Local echo**\n"
                                + "Show this key's line, including when Local echo is off."
                                + " Off, the game still receives it."
                                + " A password prompt still hides it.\n\n"
                                + "**Follow a button that already exists on"
                                + " your screen**\n"
                                + "The key keeps sending that button's current"
                                + " command and its hold line. Changing the"
                                + " button changes this key. The list shows the"
                                + " id, and the search box matches it. It also"
                                + " matches the words on the button, its"
                                + " name, its command, its hold line, and the"
                                + " set name. Every set starts"
                                + " closed. Tap the set to open it.\n\n"
                                + "**Number pad**\n"
                                + "The pinned row at the top. Done writes"
                                + " those rows. Compass words is a preset you"
                                + " apply. It fills 8 with north. Until Done,"
                                + " 8 still types. None walks on the bare"
                                + " number. Alt walks on Alt plus the number,"
                                + " and the bare number types. Ctrl walks on"
                                + " Ctrl plus the number, and the bare number"
                                + " types. Look is a second layer. With Alt"
                                + " walking, Ctrl+8 sends look north. The"
                                + " walk-lock button sends .shortcuts toggle."
                                + " The bar shows Pad walks.\n\n"
                                + "**Up**\n"
                                + ".prefix is off at the start. Up steps through every command."
                                + " .prefix on: type ki and Up finds kill goblin.\n\n"
                                + "**Ctrl editing**\n"
                                + "Ctrl+Left moves back one word."
                                + " Keep Ctrl editing keys, off, lets a shortcut on that chord run.\n\n"
                                + "**Typing**\n"
                                + ".shortcuts off sends keys into the bar."
                                + " Right Alt+a still inserts ą."
                                + " Ctrl and Alt together are not a shortcut"
                                + " unless that exact chord was bound.\n\n"
                                + "**Scrolling**\n"
                                + ".scrollnew jumps to the newest text."
                                + " Ctrl+Enter and Ctrl+End start as that line."
                                + " Enter still sends the line."
                                + " .scrollv 10 moves toward the text that was above."
                                + " .scrollh 10 moves to the right."
                                + " .kb start and .kb end move the caret.\n\n"
                                + "**.shortcuts**\n"
                                + ".shortcuts on turns them on."
                                + " .shortcuts off turns them off."
                                + " .shortcuts with no argument prints on or off and does not change it."
                                + " .shortcuts edit opens this list.\n\n"
                                + "A hardware key follows the keyboard app you"
                                + " selected, the same app that shows the"
                                + " on-screen keys. The same key can type"
                                + " with one app and do something else with"
                                + " another. A shortcut is read before that"
                                + " app changes the key.");
            }
        });
        Button save = new Button(activity);
        save.setText("Done");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Delete is offered only for an existing row, since a new shortcut has no stored slot to
        // remove.
        if (seed != null) {
            Button remove = new Button(activity);
            remove.setText("Delete");
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
            root.addView(buttonBar(activity, density, cancel, help, remove, save));
        } else {
            root.addView(buttonBar(activity, density, cancel, help, save));
        }

        setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Called after setContentView so the full-screen settings apply to a window that already
        // has its content.
        EditorDialogChrome.applyFullScreen(this);

        // Repeat and a hold command exclude each other: turning Repeat on
        // clears the hold command.
        repeatBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Ignores changes the dialog makes itself, such as the picker unchecking Repeat.
                if (formLock) {
                    return;
                }
                // Example: hold is "flee" and Repeat gets checked, so hold is cleared under
                // formLock; without the lock the hold watcher would run on that change too.
                if (checked && holdField.getText().length() > 0) {
                    formLock = true;
                    holdField.setText("");
                    formLock = false;
                }
                applyAction();
            }
        });
        // Typing a hold command turns Repeat off.
        holdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formLock) {
                    return;
                }
                // The text is trimmed, so a hold box holding only spaces leaves Repeat on;
                // clearing the box never turns Repeat back on.
                if (s != null && s.toString().trim().length() > 0
                        && repeatBox.isChecked()) {
                    formLock = true;
                    repeatBox.setChecked(false);
                    formLock = false;
                }
                applyAction();
            }
        });
        // Tap edits need no lock because they only re-run applyAction; the first character typed
        // hides a built-in action's note.
        tapField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { applyAction(); }
        });

        // Sets the starting visibility from the loaded link, tap and hold values, since no
        // listener has fired yet.
        applyAction();
    }

    // Shows the follow block or the command boxes, and the built-in action's
    // note while no tap or hold command replaces it.
    private void applyAction() {
        boolean follows = linkId.length() > 0;
        // Example: a "step" row with blank tap and hold that follows nothing shows its note and
        // hides Repeat and echo; typing "n" into tap reverses all three.
        boolean legacy = !follows && legacyNote != null
                && tapField.getText().toString().trim().length() == 0
                && holdField.getText().toString().trim().length() == 0;
        commandBlock.setVisibility(follows ? View.GONE : View.VISIBLE);
        followBlock.setVisibility(follows ? View.VISIBLE : View.GONE);
        repeatBox.setVisibility(legacy ? View.GONE : View.VISIBLE);
        quietBox.setVisibility(legacy ? View.GONE : View.VISIBLE);
        quietNote.setVisibility(legacy ? View.GONE : View.VISIBLE);
        if (legacyNote != null) {
            // Skipped for plain line rows, which never create a note.
            legacyNote.setVisibility(legacy ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the window is shown, so the first focus goes to the name field unless the
        // capture is already armed.
        applyKeyListening();
    }

    // While recording, the text fields cannot take focus and the key row holds it.
    private void applyKeyListening() {
        boolean armed = capture.armed();
        // The three text fields lose focusability while armed, so typed keys cannot land in them
        // and reach the capture instead.
        setTypingAllowed(nameField, !armed);
        setTypingAllowed(tapField, !armed);
        setTypingAllowed(holdField, !armed);
        keyLabel.setFocusable(armed);
        keyLabel.setFocusableInTouchMode(armed);
        keyLabel.setText(capture.label());
        if (!armed) {
            // Leaving recording hands focus back to the name field and ends here.
            nameField.requestFocus();
            return;
        }
        // An edit box that still holds focus is cleared first so the key row can take focus and
        // receive the keys.
        View current = getCurrentFocus();
        if (current instanceof EditText) {
            current.clearFocus();
        }
        keyLabel.requestFocus();
    }

    private void setKeyListening(boolean recording) {
        if (recording) {
            capture.arm();
        } else {
            capture.disarm();
        }
        applyKeyListening();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys the capture takes do not reach the rest of the dialog.
        if (event != null && capture.onKey(event.getAction(), event.getKeyCode(),
                event.getMetaState(), event.getScanCode(), event.getDeviceId())) {
            keyLabel.setText(capture.label());
            return true;
        }
        // Keys the capture does not take, such as those pressed while it is disarmed, go through
        // normal dialog handling.
        return super.dispatchKeyEvent(event);
    }

    // While recording, Ctrl+Up and Ctrl+Down are recorded before the input
    // method sees them.
    private boolean takeCtrlVerticalArrow(KeyEvent event) {
        // Acts only on key-down while recording; every other event goes on to the normal pre-IME
        // path.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN
                || !capture.armed()) {
            return false;
        }
        if (!KeyboardShortcutCapture.ctrlVerticalArrow(event.getKeyCode(),
                event.getMetaState())) {
            return false;
        }
        // The result of onKey is not checked. After this call the method always returns true, so
        // the input method never sees the chord.
        capture.onKey(event.getAction(), event.getKeyCode(), event.getMetaState(),
                event.getScanCode(), event.getDeviceId());
        keyLabel.setText(capture.label());
        return true;
    }

    // The key row, which sees keys before the input method does.
    public final class KeyRow extends TextView {
        public KeyRow(Activity activity) {
            super(activity);
        }

        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event) {
            // Falls through to the normal pre-IME handling for every key the capture does not take
            // here.
            return takeCtrlVerticalArrow(event)
                    || super.dispatchKeyEventPreIme(event);
        }
    }

    private void save() {
        int key = capture.keyCode();
        // With no key recorded, Done arms recording instead of saving, and the form stays open.
        if (key < 0) {
            // No key recorded yet: start recording instead of saving.
            setKeyListening(true);
            return;
        }
        String tap = tapField.getText().toString();
        String hold = holdField.getText().toString();
        // A built-in action survives only while nothing replaces it.
        boolean carried = tap.trim().length() == 0
                && hold.trim().length() == 0
                && linkId.length() == 0
                && ("input".equals(loadedAction)
                || "step".equals(loadedAction)
                || "escape".equals(loadedAction));
        // Any tap text, hold text or link turns the row into a plain "line" row, which drops the
        // built-in action.
        String action = carried ? loadedAction : "line";
        // Input and escape rows are never saved quiet, even with the echo box unchecked; a step or
        // line row is quiet exactly when the box is unchecked.
        boolean quiet = !quietBox.isChecked()
                && !"input".equals(action)
                && !"escape".equals(action);
        int newKey = capture.keyCode();
        int newMods = capture.modifiers();
        // Both the new chord and the previous chord are passed. Any non-null row stops the save
        // with a message and leaves the dialog open for another key.
        KeyboardShortcuts.Row clash = stored.clash(newKey, newMods, previousKey, previousMods);
        if (clash != null) {
            // Names the clashing row by its trimmed name, or falls back to the pad or a generic
            // label when the name is blank.
            String named = clash.name != null && clash.name.trim().length() > 0
                    ? clash.name.trim()
                    : (clash.pad ? "the number pad" : "another shortcut");
            new android.app.AlertDialog.Builder(getContext())
                    .setTitle("Key already used")
                    .setMessage(KeyboardShortcuts.chordLabel(newKey, newMods)
                            + " is already used by " + named + ".")
                    .setPositiveButton("OK", null)
                    .show();
            return;
        }
        KeyboardShortcuts.Row edited = KeyboardShortcuts.Row.of(newKey, newMods,
                action, rowEnabled, repeatBox.isChecked(), tap, hold,
                nameField.getText().toString(), quiet).asPad(rowPad);
        // Since carried requires an empty linkId, a followed button always produces a "line"
        // action, and the link is attached here.
        if ("line".equals(action) && linkId.length() > 0) {
            edited = edited.withLink(linkSet, linkId);
        }
        // withRow is given the previous chord so the old slot is replaced even when the key
        // changed.
        host.save(stored.withRow(previousKey, previousMods, edited));
        dismiss();
    }

    /**
     * Turns off both focusability flags so neither touch nor keyboard navigation can focus the
     * field.
     */
    private static void setTypingAllowed(EditText field, boolean allowed) {
        field.setFocusable(allowed);
        field.setFocusableInTouchMode(allowed);
    }

    private void pickButton() {
        // The picker searches the host's current button text; the callback runs only when the user
        // picks a button.
        KeyboardShortcutButtonPicker.show(getContext(), host.buttonLines(),
                new KeyboardShortcutButtonPicker.Choice() {
                    @Override
                    public void picked(KeyboardShortcutButtons.Button button) {
                        // The lock covers every field write in the callback, so neither watcher
                        // reacts, and Repeat is cleared on every pick.
                        formLock = true;
                        repeatBox.setChecked(false);
                        if (button.id.length() == 0) {
                            // A button without an id cannot be followed; its
                            // lines are copied instead.
                            linkSet = "";
                            linkId = "";
                            tapField.setText(button.command);
                            holdField.setText(button.hold);
                        } else {
                            linkSet = button.set;
                            linkId = button.id;
                            // The lines are not copied into the boxes here; refreshFollow reads
                            // the button's current lines for the note and for a later unlink.
                            refreshFollow();
                        }
                        formLock = false;
                        // Runs once after the lock is released, so the follow block or the command
                        // boxes show to match the pick.
                        applyAction();
                    }
                });
    }

    // Shows the followed button's current lines.
    private void refreshFollow() {
        // Looks the button up by set and id in the host's current text; a null result means it no
        // longer exists.
        KeyboardShortcutButtons.Button button = KeyboardShortcutButtons.find(host.buttonLines(), linkSet, linkId);
        // Example: set "Combat" and id "k1" give "Combat / k1"; with an empty set only "k1" is
        // shown.
        String where = linkSet.length() > 0 ? linkSet + " / " + linkId : linkId;
        // A missing button clears the live lines, so unlinking afterwards leaves empty tap and
        // hold boxes.
        if (button == null) {
            liveCommand = "";
            liveHold = "";
            followNote.setText("Follows " + where + ". That button is not in the list.");
            return;
        }
        liveCommand = button.command;
        liveHold = button.hold;
        StringBuilder note = new StringBuilder();
        note.append("Follows ").append(where).append(".\n");
        note.append("This key sends that button's current command");
        if (liveHold.length() > 0) {
            note.append(" and its hold line");
        }
        note.append(".\n");
        // An empty command is shown as "(empty)" so the note never ends in a blank after "Now:".
        note.append("Now: ").append(liveCommand.length() > 0 ? liveCommand : "(empty)");
        if (liveHold.length() > 0) {
            note.append("\nHold: ").append(liveHold);
        }
        followNote.setText(note.toString());
    }

    private void confirmDelete() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Delete shortcut");
        dialog.setMessage("Delete this shortcut?");
        dialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                // Removes the slot under the previous chord, not any newly recorded key, then
                // closes the editor as well as the alert.
                host.save(stored.withoutRow(previousKey, previousMods));
                dismiss();
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Every button gets weight 1 with zero width, so the bar splits its width evenly among the
     * three or four buttons passed in.
     */
    private static LinearLayout buttonBar(Activity activity, float density, Button... buttons) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        int barPad = (int) (6 * density);
        bar.setPadding(barPad, barPad, barPad, barPad);
        bar.setBackgroundColor(ContextCompat.getColor(activity, R.color.chrome_title_bar));
        for (int i = 0; i < buttons.length; i++) {
            // Sets a 44 dp minimum height on each bar button, which is 88 px at density 2.0.
            buttons[i].setMinHeight((int) (44 * density));
            bar.addView(buttons[i], new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return bar;
    }

    /**
     * Smaller hint-coloured text for the explanatory notes under fields and checkboxes.
     */
    private static TextView caption(Activity activity, String text) {
        TextView caption = new TextView(activity);
        caption.setText(text);
        caption.setTextColor(ContextCompat.getColor(activity, R.color.chrome_hint));
        caption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        return caption;
    }

    /**
     * Single-line entry, so pressing Enter does not insert a new line in the name, tap or hold
     * text.
     */
    private static EditText field(Activity activity, String hint) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setTextColor(ContextCompat.getColor(activity, R.color.chrome_title_text));
        field.setHintTextColor(ContextCompat.getColor(activity, R.color.chrome_hint));
        return field;
    }

    /**
     * Density is read again from the activity because no density parameter is passed; the 8 dp top
     * padding spaces it from the control above.
     */
    private static TextView label(Activity activity, String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(ContextCompat.getColor(activity, R.color.chrome_title_text));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        label.setPadding(0, (int) (8 * activity.getResources().getDisplayMetrics().density), 0, 0);
        return label;
    }

    /**
     * Fixed 42 dp height, centred bold text on the title-bar colour.
     */
    private static TextView title(Activity activity, String text, float density) {
        TextView title = new TextView(activity);
        title.setText(text);
        title.setTextColor(ContextCompat.getColor(activity, R.color.chrome_title_text));
        title.setBackgroundColor(ContextCompat.getColor(activity, R.color.chrome_title_bar));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (42 * density)));
        return title;
    }

    /**
     * A null shortcuts value is still allowed; the constructor replaces it with an empty set.
     */
    public static void show(Activity activity, KeyboardShortcuts shortcuts, int key, int mods, Host host) {
        if (activity == null || host == null) {
            return;
        }
        new KeyboardShortcutEditorDialog(activity, shortcuts, key, mods, host).show();
    }
}
