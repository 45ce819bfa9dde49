/*
 * Shows a full-screen dialog for editing a fifteen-key number pad mapping, plus a modifier, a look
 * flag and a walk-lock key. The stored shortcuts become a draft through
 * KeyboardShortcutPad.fromRows, and every control edits that draft in place. Done passes the draft
 * through KeyboardShortcutPad.apply and hands the result to the host; Cancel drops it. Tapping a
 * grid button loads that cell into one shared command field and repeat box, and edits there are
 * written back to the selected cell. While the walk-lock chip is armed, key presses outside the
 * command field are routed to a capture helper that picks the lock key.
 */
package com.solsatix.blowtorch2.lib.window;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsatix.blowtorch2.lib.R;
import com.solsatix.blowtorch2.lib.speedwalk.DirectionData;

import java.util.Map;

import androidx.core.content.ContextCompat;

final public class KeyboardShortcutPadDialog extends Dialog {
  
  /**
   * Callback surface: supplies the direction table for the speedwalk fill and receives the edited
   * shortcuts when Done is pressed.
   */
  public interface Host {
    Map<String, DirectionData> directions();
    void save(KeyboardShortcuts shortcuts);
  }
  
  /**
   * Never null: a null argument is replaced by KeyboardShortcuts.empty() so the draft always has a
   * source.
   */
  final private KeyboardShortcuts stored;
  final private Host host;
  final private KeyboardShortcutPad.Draft draft;
  /**
   * Indexed row * 3 + column, the same indices used for draft.cells, so a button and its cell
   * share one number.
   */
  final private Button[] cells = new Button[KeyboardShortcutPad.CELLS];
  private TextView commandHeading;
  private EditText commandField;
  private CheckBox repeatBox;
  final private RadioGroup modifiers;
  /**
   * Index of the cell shown in the editor; the constructor sets it to 0 through selectCell(0).
   */
  private int selected;
  /**
   * True while selectCell loads a cell into the field and checkbox, so their listeners do not
   * write half-loaded values back. Without it, setText would fire afterTextChanged and store the
   * new command with the previous cell's repeat state.
   */
  private boolean editorLock;
  /**
   * True while the next suitable key press should become the walk-lock key; it can only be
   * switched on while a modifier is chosen.
   */
  private boolean latchArmed;
  final private KeyboardShortcutCapture latchCapture = new KeyboardShortcutCapture();
  final private TextView lookNote;
  final private TextView latchLabel;
  final private TextView latchNote;
  /**
   * Radio button ids generated at runtime, compared in the modifier listener to map a checked
   * button back to a meta value.
   */
  final private int noneId, altId, ctrlId;
  
  /**
   * Quietly does nothing when the activity or host is null; a null shortcuts argument is allowed
   * and treated as empty.
   */
  public static void show(
    Activity activity,
    KeyboardShortcuts shortcuts,
    Host host)
  {
    if (activity == null || host == null) {
      return;
    }
    new KeyboardShortcutPadDialog(activity, shortcuts, host).show();
  }
  
  private KeyboardShortcutPadDialog(
    Activity activity,
    final KeyboardShortcuts shortcuts,
    final Host host)
  {
    super(activity, EditorDialogChrome.fullScreenTheme());
    stored = (shortcuts != null) ? shortcuts : KeyboardShortcuts.empty();
    this.host = host;
    // Working copy that every control mutates; nothing reaches the host until Done.
    draft = KeyboardShortcutPad.fromRows(stored);
    
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = getWindow();
    if (window != null) {
      window.setBackgroundDrawableResource(R.drawable.dialog_window_crawler1);
    }
    float density = activity.getResources().getDisplayMetrics().density;
    int pad = (int) (16 * density);
    
    LinearLayout root = new LinearLayout(activity);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(ContextCompat.getColor(activity, R.color.chrome_body));
    root.addView(title(activity, "Number pad", density));
    
    LinearLayout body = new LinearLayout(activity);
    body.setOrientation(LinearLayout.VERTICAL);
    body.setPadding(pad, pad, pad, pad);
    body.addView(grid(activity, density));
    
    // Placeholder text; selectCell(0) replaces it with the first cell's face.
    commandHeading = label(activity, "7");
    body.addView(commandHeading);
    commandField = new EditText(activity);
    commandField.setSingleLine(true);
    commandField.setInputType(InputType.TYPE_CLASS_TEXT);
    commandField.setTextColor(ContextCompat.getColor(activity, R.color.chrome_title_text));
    commandField.setHintTextColor(ContextCompat.getColor(activity, R.color.chrome_hint));
    commandField.setHint("Command");
    commandField.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable editable) { onEditorChanged(); }
      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      public void onTextChanged(CharSequence s, int start, int before, int count) { }
    });
    body.addView(commandField);
    repeatBox = new CheckBox(activity);
    repeatBox.setText("Repeat while held");
    repeatBox.setTextColor(ContextCompat.getColor(activity, R.color.chrome_title_text));
    repeatBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        onEditorChanged();
      }
    });
    body.addView(repeatBox);
    // Must run after the grid, commandField and repeatBox exist: selectCell returns early while
    // commandField is null and otherwise touches every cell button and the repeat box.
    selectCell(0);
    
    body.addView(label(activity, "Preset"));
    body.addView(preset(activity, "Compass words", KeyboardShortcutPad.compass()));
    body.addView(preset(activity, "Short steps", KeyboardShortcutPad.shortSteps()));
    Button derive = new Button(activity);
    derive.setText("Fill from Speedwalk Directions");
    derive.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Overwrites the draft's commands with ones generated from the host's direction table,
        // then reselects the current cell so the labels and the editor show the new text.
        Map<String, DirectionData> table = host.directions();
        KeyboardShortcutPad.Draft generated = KeyboardShortcutPad.speedwalk(table);
        KeyboardShortcutPad.copyCommands(draft, generated);
        selectCell(selected);
      }
    });
    body.addView(derive);
    
    body.addView(label(activity, "Modifier"));
    modifiers = new RadioGroup(activity);
    modifiers.setOrientation(RadioGroup.VERTICAL);
    noneId = View.generateViewId();
    altId = View.generateViewId();
    ctrlId = View.generateViewId();
    modifiers.addView(radio(activity, noneId, "None"));
    modifiers.addView(radio(activity, altId, "Alt"));
    modifiers.addView(radio(activity, ctrlId, "Ctrl"));
    // Sets the starting radio from the draft, with any value other than Ctrl or Alt shown as None.
    // It runs before the listener below is attached, so it cannot clear an existing latch key.
    if (draft.modifier == KeyEvent.META_CTRL_ON) {
      modifiers.check(ctrlId);
    } else if (draft.modifier == KeyEvent.META_ALT_ON) {
      modifiers.check(altId);
    } else {
      modifiers.check(noneId);
    }
    body.addView(modifiers);
    
    final CheckBox look = new CheckBox(activity);
    look.setText("Look");
    look.setTextColor(ContextCompat.getColor(activity, R.color.chrome_title_text));
    look.setChecked(draft.look);
    body.addView(look);
    lookNote = caption(activity, KeyboardShortcutPad.lookCaption(draft.modifier));
    body.addView(lookNote);
    
    body.addView(label(activity, "Walk lock"));
    latchLabel = new TextView(activity);
    latchLabel.setTextColor(ContextCompat.getColor(activity, R.color.chrome_title_text));
    latchLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    latchLabel.setBackgroundColor(ContextCompat.getColor(activity, R.color.chrome_title_bar));
    int chip = (int) (12 * density);
    latchLabel.setPadding(chip, chip, chip, chip);
    latchLabel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // With no modifier chosen the chip ignores taps, so capture cannot be armed.
        if (draft.modifier == 0) {
          return;
        }
        latchArmed = !latchArmed;
        if (latchArmed) {
          latchCapture.arm();
        } else {
          latchCapture.disarm();
        }
        showLatch();
      }
    });
    body.addView(latchLabel);
    latchNote = caption(activity, KeyboardShortcutPad.latchCaption(draft.modifier));
    body.addView(latchNote);
    // First fill of the chip and both captions, before any listener can call showLatch.
    showLatch();
    
    TextView walk = caption(
        activity,
        "Walk with the numeric keypad is Options \u2192 Typing \u2192 Hardware keyboard.");
    body.addView(walk);
    
    // Attached after setChecked(draft.look) so the initial state is not written back to the draft.
    look.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        draft.look = checked;
      }
    });
    modifiers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == ctrlId) {
          draft.modifier = KeyEvent.META_CTRL_ON;
        } else if (checkedId == altId) {
          draft.modifier = KeyEvent.META_ALT_ON;
        } else {
          // Choosing None also clears the latch key and ends any capture in progress, since a walk
          // lock needs a modifier.
          draft.modifier = 0;
          draft.latchKey = -1;
          latchArmed = false;
          latchCapture.disarm();
        }
        showLatch();
      }
    });
    
    ScrollView scroll = new ScrollView(activity);
    scroll.addView(body, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    // Weight 1 with zero height lets the scrolling body take all space between the title and the
    // button bar.
    root.addView(scroll, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    
    Button cancel = new Button(activity);
    cancel.setText("Cancel");
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    Button help = new Button(activity);
    help.setText("?");
    help.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        EditorHelp.show(getContext(), "Number pad", EditorHelp.NUMBER_PAD);
      }
    });
    Button done = new Button(activity);
    done.setText("Done");
    done.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Saves first, then closes; Cancel only closes, leaving the host's shortcuts untouched.
        host.save(KeyboardShortcutPad.apply(shortcuts, draft));
        dismiss();
      }
    });
    root.addView(buttonBar(activity, density, cancel, help, done));
    
    setContentView(root, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    EditorDialogChrome.applyFullScreen(this);
  }
  
  /**
   * Builds five rows of three equally weighted buttons; for example row 2, column 1 becomes cell
   * 7. Labels are set later by showCells, not here.
   */
  private LinearLayout grid(Activity activity, float density) {
    LinearLayout column = new LinearLayout(activity);
    column.setOrientation(LinearLayout.VERTICAL);
    int gap = (int) (4 * density);
    for (int row = 0; row < 5; row++) {
      LinearLayout line = new LinearLayout(activity);
      line.setOrientation(LinearLayout.HORIZONTAL);
      for (int col = 0; col < 3; col++) {
        final int cell = (row * 3) + col;
        Button button = new Button(activity);
        button.setAllCaps(false);
        button.setMinHeight((int) (64 * density));
        button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            selectCell(cell);
          }
        });
        cells[cell] = button;
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        layout.setMargins(gap, gap, gap, gap);
        line.addView(button, layout);
      }
      column.addView(line);
    }
    return column;
  }
  
  /**
   * Each preset button holds its own source draft and copies only its commands into the working
   * draft, leaving the modifier, look and latch settings alone.
   */
  private Button preset(Activity activity, String label, final KeyboardShortcutPad.Draft source) {
    Button button = new Button(activity);
    button.setText(label);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        KeyboardShortcutPad.copyCommands(draft, source);
        selectCell(selected);
      }
    });
    return button;
  }
  
  /**
   * Ignores out-of-range indices and calls made before the editor exists. It marks the chosen cell
   * bold, then loads its face, command text and repeat flag with the caret placed at the end.
   */
  private void selectCell(int cell) {
    if (cell < 0 || cell >= cells.length || commandField == null) {
      return;
    }
    selected = cell;
    showCells();
    KeyboardShortcutPad.Cell current = draft.cells[cell];
    editorLock = true;
    commandHeading.setText(current.face);
    commandField.setText(KeyboardShortcutPad.editorText(current));
    CharSequence text = commandField.getText();
    if (text != null) {
      commandField.setSelection(text.length());
    }
    // The numpad Enter cell has no repeat option
    boolean numpadEnter = current.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    repeatBox.setChecked(current.repeat);
    repeatBox.setVisibility(numpadEnter ? View.GONE : View.VISIBLE);
    editorLock = false;
  }
  
  /**
   * Runs on every text change and repeat toggle. It writes the current field text (empty if null)
   * and checkbox state into the selected cell, then refreshes only that cell's button label.
   */
  private void onEditorChanged() {
    if (editorLock || commandField == null || selected < 0 || selected >= cells.length) {
      return;
    }
    CharSequence text = commandField.getText();
    KeyboardShortcutPad.edit(
        draft,
        selected,
        (text == null) ? "" : text.toString(),
        repeatBox.isChecked());
    cells[selected].setText(KeyboardShortcutPad.cellLabel(draft.cells[selected]));
  }
  
  /**
   * Relabels every button from the draft and bolds only the selected one, so a preset or speedwalk
   * fill shows up across the whole grid.
   */
  private void showCells() {
    for (int cell = 0; cell < cells.length; cell++) {
      cells[cell].setText(KeyboardShortcutPad.cellLabel(draft.cells[cell]));
      cells[cell].setTypeface(
          cell == selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
  }
  
  /**
   * Recomputes both captions and the chip text from the draft's modifier, latch key, armed flag
   * and the capture helper's label. It is called after a modifier change, an arm toggle or a
   * captured key.
   */
  private void showLatch() {
    lookNote.setText(KeyboardShortcutPad.lookCaption(draft.modifier));
    latchNote.setText(KeyboardShortcutPad.latchCaption(draft.modifier));
    latchLabel.setText(KeyboardShortcutPad.latchChip(
        draft.modifier,
        draft.latchKey,
        latchArmed,
        latchCapture.label()));
  }
  
  /**
   * Keys go straight to normal handling while the command field has focus, so typing a command is
   * never captured.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    View focus = getCurrentFocus();
    if (focus == commandField) {
      return super.dispatchKeyEvent(event);
    }
    // The capture helper decides which events it consumes; any consumed event is swallowed here.
    if (latchArmed && draft.modifier != 0 && event != null
        && latchCapture.onKey(
            event.getAction(),
            event.getKeyCode(),
            event.getMetaState(),
            event.getScanCode(),
            event.getDeviceId())) {
      int captured = latchCapture.keyCode();
      // A negative key code from the helper leaves the existing latch key unchanged, though the
      // chip is still refreshed.
      if (captured >= 0) {
        draft.latchKey = captured;
      }
      showLatch();
      return true;
    }
    return super.dispatchKeyEvent(event);
  }
  
  /**
   * Fixed 42dp bar with centred bold text in the title colours.
   */
  private static TextView title(Activity activity, String text, float density) {
    TextView view = new TextView(activity);
    view.setText(text);
    view.setTextColor(ContextCompat.getColor(activity, R.color.chrome_title_text));
    view.setBackgroundColor(ContextCompat.getColor(activity, R.color.chrome_title_bar));
    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    view.setTypeface(Typeface.DEFAULT_BOLD);
    view.setGravity(Gravity.CENTER);
    view.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, (int) (42 * density)));
    return view;
  }
  
  private static RadioButton radio(Activity activity, int id, String label) {
    RadioButton button = new RadioButton(activity);
    button.setId(id);
    button.setText(label);
    button.setTextColor(ContextCompat.getColor(activity, R.color.chrome_title_text));
    return button;
  }
  
  /**
   * Section heading with 8dp top padding to separate it from the control above.
   */
  private static TextView label(Activity activity, String text) {
    TextView view = new TextView(activity);
    view.setText(text);
    view.setTextColor(ContextCompat.getColor(activity, R.color.chrome_title_text));
    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    int top = (int) (8 * activity.getResources().getDisplayMetrics().density);
    view.setPadding(0, top, 0, 0);
    return view;
  }
  
  /**
   * Smaller text in the hint colour, used for notes under controls.
   */
  private static TextView caption(Activity activity, String text) {
    TextView view = new TextView(activity);
    view.setText(text);
    view.setTextColor(ContextCompat.getColor(activity, R.color.chrome_hint));
    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    return view;
  }
  
  /**
   * Gives every button an equal share of the width and a minimum height of 44dp, on the title-bar
   * background.
   */
  private static LinearLayout buttonBar(
      Activity activity,
      float density,
      Button... buttons)
  {
    LinearLayout bar = new LinearLayout(activity);
    bar.setOrientation(LinearLayout.HORIZONTAL);
    bar.setGravity(Gravity.CENTER);
    int pad = (int) (6 * density);
    bar.setPadding(pad, pad, pad, pad);
    bar.setBackgroundColor(ContextCompat.getColor(activity, R.color.chrome_title_bar));
    for (int index = 0; index < buttons.length; index++) {
      buttons[index].setMinHeight((int) (44 * density));
      bar.addView(buttons[index], new LinearLayout.LayoutParams(
          0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }
    return bar;
  }
}
