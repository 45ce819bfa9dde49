/*
 * Lists the stored hardware-keyboard shortcuts and edits them through child dialogs. fill rebuilds
 * the rows from the KeyboardShortcuts in stored, with a pinned number-pad row first. Each shortcut
 * row's list key encodes its key code and modifiers, and every press, toggle or delete parses that
 * key back and looks the row up in stored at that moment. Each change assigns the result to
 * stored, and write formats it into the service setting. The editor and pad dialogs report through
 * Host callbacks that follow the same path, and a hardware press of a bound key opens that row's
 * editor.
 */
package com.solsatix.blowtorch2.lib.window;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.solsatix.blowtorch2.lib.service.IConnectionBinder;
import com.solsatix.blowtorch2.lib.service.plugin.settings.BaseOption;
import com.solsatix.blowtorch2.lib.service.plugin.settings.Option;
import com.solsatix.blowtorch2.lib.service.plugin.settings.SettingsGroup;
import com.solsatix.blowtorch2.lib.speedwalk.DirectionData;
import com.solsatix.blowtorch2.lib.util.BlowTorchLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The list of hardware-keyboard shortcuts, read from and written to the
 * {@code keyboard_shortcuts} setting. A pinned row opens the number-pad presets, and choosing
 * any other row opens it in {@link KeyboardShortcutEditorDialog}.
 *
 * <p>Each row's switch, each edit and each delete writes the whole shortcut string back at
 * once.</p>
 */
public class KeyboardShortcutListDialog extends BaseSelectionDialog implements BaseSelectionDialog.UtilityToolbarListener, BaseSelectionDialog.OptionItemClickListener
{
  /** The list key of the pinned number-pad row. Shortcut rows use keys of the form
   *  {@code keyCode|modifiers}. */
  private static final String PAD_KEY = "number-pad";

  private final MainWindow activity;
  private final IConnectionBinder service;

  /**
   * The field starts empty so it is never null, and the constructor replaces it through load
   * before the first fill.
   */
  private KeyboardShortcuts stored = KeyboardShortcuts.empty();

  public KeyboardShortcutListDialog(MainWindow activity, IConnectionBinder service)
  {
    super(activity);
    this.activity = activity;
    this.service = service;
    setToolbarListener(this);
    setOptionItemClickListener(this);
    setTitle("Keyboard shortcuts");
    // This option sits at position 0, which onOptionItemClicked checks for.
    addOptionItem("Delete all", true);

    // load must come before fill, because fill builds every row from stored.
    stored = load();
    fill();
  }

  /**
   * The compass, read live from the service. A binder exception is logged and leaves what was
   * read so far.
   */
  private Map<String, DirectionData> directionMap()
  {
    // The pad host calls this each time it needs directions, so each call reads the service again
    // into a new map.
    Map<String, DirectionData> directions = new HashMap<String, DirectionData>();
    if (service == null)
    {
      return directions;
    }
    try
    {
      Map raw = service.getDirectionData();
      if (raw == null)
      {
        return directions;
      }
      for (Map.Entry entry : (Set<Map.Entry>) raw.entrySet())
      {
        // Entries with a null key, or with a value that is not DirectionData, are dropped; the
        // remaining keys become strings through String.valueOf.
        if (entry.getKey() != null && entry.getValue() instanceof DirectionData)
        {
          directions.put(String.valueOf(entry.getKey()), (DirectionData) entry.getValue());
        }
      }
    }
    catch (RemoteException e)
    {
      BlowTorchLogger.logThrowable("KeyboardShortcutListDialog", e);
    }
    return directions;
  }

  /** Rebuild the rows from the stored shortcuts. */
  private void fill()
  {
    // fill discards every row and rebuilds from stored, so it has to run after stored changes for
    // the list to match.
    clearListItems();

    // The number pad row is pinned above the keys
    addListItem(PAD_KEY, "Number pad", "Presets for the number pad", 0, true);
    setLastItemPinned();

    for (int i = 0; i < stored.rows().size(); i++)
    {
      KeyboardShortcuts.Row row = stored.rows().get(i);
      KeyboardShortcuts.ListText text = KeyboardShortcuts.listText(row);

      // The row's enabled flag sets the item's switch. The list key comes from listKey so that
      // parseKey can turn it back into keyCode and modifiers.
      addListItem(KeyboardShortcuts.listKey(row.keyCode, row.modifiers), text.title, text.detail, 0, row.enabled);
      setLastItemSearch(text.search);
    }

    // The constructor calls fill before the dialog is showing, when no redraw is needed.
    if (isShowing())
    {
      invalidateList();
    }
  }

  /** Read the shortcuts from the stored setting. */
  private KeyboardShortcuts load()
  {
    // Every failure path, including a missing setting or one that is not a BaseOption, yields an
    // empty set rather than null.
    if (service == null)
    {
      return KeyboardShortcuts.empty();
    }
    try
    {
      SettingsGroup settings = service.getSettings();
      if (settings == null)
      {
        return KeyboardShortcuts.empty();
      }
      Option option = settings.findOptionByKey("keyboard_shortcuts");
      if (!(option instanceof BaseOption))
      {
        return KeyboardShortcuts.empty();
      }
      Object value = ((BaseOption) option).getValue();
      // A null value is parsed as the empty string.
      return KeyboardShortcuts.parse(value == null ? "" : String.valueOf(value));
    }
    catch (RemoteException e)
    {
      BlowTorchLogger.logThrowable("KeyboardShortcutListDialog", e);
      return KeyboardShortcuts.empty();
    }
  }

  private static boolean isModifier(int keyCode)
  {
    // dispatchKeyEvent uses this so that a modifier pressed alone never opens an editor.
    return keyCode == android.view.KeyEvent.KEYCODE_ALT_LEFT
            || keyCode == android.view.KeyEvent.KEYCODE_ALT_RIGHT
            || keyCode == android.view.KeyEvent.KEYCODE_SHIFT_LEFT
            || keyCode == android.view.KeyEvent.KEYCODE_SHIFT_RIGHT
            || keyCode == android.view.KeyEvent.KEYCODE_CTRL_LEFT
            || keyCode == android.view.KeyEvent.KEYCODE_CTRL_RIGHT
            || keyCode == android.view.KeyEvent.KEYCODE_META_LEFT
            || keyCode == android.view.KeyEvent.KEYCODE_META_RIGHT;
  }

  /** Open the editor for a row, or for a new key when {@code keyCode} is -1. */
  private void openEditor(int keyCode, int modifiers)
  {
    // A keyCode of -1 opens the editor for a new key, as onNewPressed does.
    KeyboardShortcutEditorDialog.show(activity, stored, keyCode, modifiers, new KeyboardShortcutEditorDialog.Host()
    {
      @Override
      public void save(KeyboardShortcuts updated)
      {
        stored = updated;
        write(stored);
        // fill runs after write, so the list is rebuilt from the set that was just saved.
        fill();
      }

      @Override
      public String buttonLines()
      {
        // The editor reads the button lines from the window each time it asks.
        return activity.shortcutButtonLines();
      }
    });
  }

  /** Open the number-pad dialog. */
  private void openPad()
  {
    KeyboardShortcutPadDialog.show(activity, stored, new KeyboardShortcutPadDialog.Host()
                                   {
                                     @Override
                                     public void save(KeyboardShortcuts updated)
                                     {
                                       stored = updated;
                                       write(stored);
                                       fill();
                                     }

                                     @Override
                                     public Map<String, DirectionData> directions()
                                     {
                                       return directionMap();
                                     }
                                   });
  }

  /** Parse a list key back to a keycode and meta pair. */
  private static int[] parseKey(String key)
  {
    if (key == null)
    {
      return null;
    }
    // A split of 0 or less rejects a key with no bar (-1), such as PAD_KEY, and a key with nothing
    // before the bar (0). Example: "45|0" gives {45, 0}, while "a|0" throws and yields null.
    int split = key.indexOf('|');
    if (split <= 0)
    {
      return null;
    }
    try
    {
      return new int[]{Integer.parseInt(key.substring(0, split)), Integer.parseInt(key.substring(split + 1))};
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  /** Find the stored row for a list position. */
  private KeyboardShortcuts.Row rowFor(int position)
  {
    return rowFromKey(getItemKey(position));
  }

  /** The stored row a list key names, or {@code null} once that key no longer exists. */
  private KeyboardShortcuts.Row rowFromKey(String listKey)
  {
    int[] parsed = parseKey(listKey);
    // Returns null for the pad row and for a key whose row has since left stored.
    return parsed == null ? null : stored.row(parsed[0], parsed[1]);
  }

  /** Write the shortcut string back to the service setting. */
  private void write(KeyboardShortcuts updated)
  {
    // stored takes the new value even when service is null or the call throws, so the list keeps
    // the change in memory.
    stored = updated;
    if (service == null)
    {
      return;
    }
    try
    {
      // The whole set is formatted and sent as one string, replacing the stored setting.
      service.updateStringSetting("keyboard_shortcuts", updated.format());
    }
    catch (RemoteException e)
    {
      BlowTorchLogger.logThrowable("KeyboardShortcutListDialog", e);
    }
  }

  /**
   * Open the editor for a stored shortcut when its hardware key is pressed while the list is
   * showing. Keys go to a focused text field as usual.
   */
  @Override
  public boolean dispatchKeyEvent(android.view.KeyEvent event)
  {
    // A focused text field takes its keys for text
    if (getCurrentFocus() instanceof android.widget.EditText)
    {
      // Passing the key through here lets the text field receive it, even when it is bound to a
      // shortcut.
      return super.dispatchKeyEvent(event);
    }

    // Only a first hardware down counts. Repeats, keys with no device or scan code, and lone
    // modifiers fall through to normal dispatch.
    if (event != null && event.getAction() == android.view.KeyEvent.ACTION_DOWN
            && event.getRepeatCount() == 0 && event.getDeviceId() != KeyCharacterMap.VIRTUAL_KEYBOARD
            && event.getScanCode() != 0 && !isModifier(event.getKeyCode()))
    {
      // Only a hardware press of a key that already has a shortcut opens its editor
      KeyboardShortcuts.Row row = stored.row(event.getKeyCode(), event.getMetaState());
      if (row != null)
      {
        openEditor(row.keyCode, row.modifiers);
        // Returning true keeps the key from also reaching the list once the editor opens.
        return true;
      }
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public String getHelpBody()
  {
    return "A shortcut sends a line when you press a hardware key. The keys on the screen do not.\n"
            + "\n"
            + "**Partially experimental**\n"
            + "Android does not read every keyboard the same way. What a key does also depends on the keyboard app installed on the phone.\n"
            + "\n"
            + "**Switches**\n"
            + "Options \u2192 Typing \u2192 Hardware keyboard holds Hardware keyboard shortcuts, Walk with the numeric keypad, Number row walks too, Direction keys type while a line is being edited, and Keep Ctrl editing keys. Up finds a command that starts with what you typed stays on Typing.\n"
            + "\n"
            + "**Name**\n"
            + "What this list shows. Leave it blank and the list shows the key.\n"
            + "\n"
            + "**Row switch**\n"
            + "The switch on a row in the list turns that shortcut off. The row stays. That key then types as usual. You can replace the key or the line.\n"
            + "\n"
            + "**Press a key**\n"
            + "Tap Key to start recording. Tap that row again when the key on it is the one you want. The name can be typed before that. It stays nothing when the phone ate that key.\n"
            + "\n"
            + "**Tap command**\n"
            + "A short press sends this line. Ctrl+K can send kill goblin. A tap line of .kb insert say puts say in the bar. F1 starts empty. A tap line of .kb flush sends the bar. .kb clear empties the bar. .stepback sends the reverse of the last number-pad walk. Until that pad has walked, .stepback sends nothing. .clearbar does what Escape does: a recalled line puts the draft back, any other text clears the bar, and an empty bar hides the keyboard. The Escape key shortcuts turn on does the same until you replace its line.\n"
            + "\n"
            + "**Hold command**\n"
            + "Waits 450 ms, then sends the hold line once.\n"
            + "\n"
            + "**Repeat**\n"
            + "Sends the tap line immediately and again every 200 ms until you let go. A hold command and Repeat cannot both be on. Typing a hold command turns Repeat off. Turning Repeat on clears the hold command.\n"
            + "\n"
            + "**Local echo**\n"
            + "Show this key's line, including when Local echo is off. Off, the game still receives it. A password prompt still hides it.\n"
            + "\n"
            + "**Follow a button that already exists on your screen**\n"
            + "The key keeps sending that button's current command and its hold line. Changing the button changes this key. The list shows the id, and the search box matches it. It also matches the words on the button, its name, its command, its hold line, and the set name. Every set starts closed. Tap the set to open it.\n"
            + "\n"
            + "**Number pad**\n"
            + "The pinned row at the top. Done writes those rows. Compass words is a preset you apply. It fills 8 with north. Until Done, 8 still types. None walks on the bare number. Alt walks on Alt plus the number, and the bare number types. Ctrl walks on Ctrl plus the number, and the bare number types. Look is a second layer. With Alt walking, Ctrl+8 sends look north. The walk-lock button sends .shortcuts toggle. The bar shows Pad walks.\n"
            + "\n"
            + "**Up**\n"
            + ".prefix is off at the start. Up steps through every command. .prefix on: type ki and Up finds kill goblin.\n"
            + "\n"
            + "**Ctrl editing**\n"
            + "Ctrl+Left moves back one word. Keep Ctrl editing keys, off, lets a shortcut on that chord run.\n"
            + "\n"
            + "**Typing**\n"
            + ".shortcuts off sends keys into the bar. Right Alt+a still inserts \u0105. Ctrl and Alt together are not a shortcut unless that exact chord was bound.\n"
            + "\n"
            + "**Scrolling**\n"
            + ".scrollnew jumps to the newest text. Ctrl+Enter and Ctrl+End start as that line. Enter still sends the line. .scrollv 10 moves toward the text that was above. .scrollh 10 moves to the right. .kb start and .kb end move the caret.\n"
            + "\n"
            + "**.shortcuts**\n"
            + ".shortcuts on turns them on. .shortcuts off turns them off. .shortcuts with no argument prints on or off and does not change it. .shortcuts edit opens this list.\n"
            + "\n"
            + "A hardware key follows the keyboard app you selected, the same app that shows the on-screen keys. The same key can type with one app and do something else with another. A shortcut is read before that app changes the key.";
  }

  @Override
  public String getHelpTitle()
  {
    return "Keyboard shortcuts";
  }

  @Override
  public void onButtonPressed(View view, int pos, int part)
  {
    // The pinned row has no stored shortcut, so it is matched by its key before any row lookup.
    if (PAD_KEY.equals(getItemKey(pos)))
    {
      openPad();
      return;
    }

    // The row is looked up when the press arrives
    KeyboardShortcuts.Row row = rowFor(pos);

    // A position whose key names no stored row does nothing.
    if (row == null)
    {
      return;
    }
    openEditor(row.keyCode, row.modifiers);
  }

  @Override
  public void onButtonStateChanged(ImageButton button, int pos, int part, boolean newState)
  {
    // The stored row behind this position, looked up now
    KeyboardShortcuts.Row row = rowFor(pos);

    if (row == null)
    {
      return;
    }
    // The new state comes from inverting the stored row's enabled flag, not from newState.
    boolean toggled = !row.enabled;

    // Persist at once, writing the whole string
    write(stored = stored.withEnabled(row.keyCode, row.modifiers, toggled));

    // Only this item and its switch are updated. The rows are not rebuilt, so other rows keep
    // their places.
    setItemEnabled(pos, toggled);

    // Draw the switch in its new state
    applyToggleTint(button, toggled);
  }

  @Override
  public void onNewPressed(View view)
  {
    openEditor(-1, 0);
  }

  @Override
  public void onItemDeleted(int pos)
  {
    // Remove the deleted row from the stored shortcuts and write them back
    int[] parsed = parseKey(getItemKey(pos));

    // The pad row's key does not parse, so it never reaches withoutRow.
    if (parsed == null)
    {
      return;
    }
    write(stored = stored.withoutRow(parsed[0], parsed[1]));
  }

  @Override
  public void onDonePressed(View view)
  {
    // Every change is written as it is made.
  }

  @Override
  public void willShowToolbar(LinearLayout layout, int pos)
  {
    // The pad row keeps child 1 and hides the rest. For example, with three children, children 0
    // and 2 are hidden.
    if (PAD_KEY.equals(getItemKey(pos)))
    {
      // The pad row keeps only its second toolbar button
      for (int child = 0; child < layout.getChildCount(); child++)
      {
        if (child != 1)
        {
          layout.getChildAt(child).setVisibility(View.GONE);
        }
      }
      return;
    }

    // A row missing from stored leaves the toolbar untouched.
    KeyboardShortcuts.Row row = rowFor(pos);
    if (row == null)
    {
      return;
    }

    // The toggle is the first child of the toolbar; tint it to the row's state
    if (layout.getChildCount() == 0)
    {
      return;
    }
    View first = layout.getChildAt(0);
    if (first instanceof ImageButton)
    {
      // The tint is set from the stored enabled flag each time the toolbar opens, so it matches
      // the row even after a toggle.
      applyToggleTint((ImageButton) first, row.enabled);
    }
  }

  @Override
  public void willHideToolbar(LinearLayout layout, int pos)
  {
    // Nothing to restore.
  }

  @Override
  public void onOptionItemClicked(int pos)
  {
    // Position 0 is the Delete all item added in the constructor; any other position does nothing.
    if (pos != 0)
    {
      return;
    }
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
    builder.setTitle("Delete all");
    builder.setMessage("Delete every shortcut in this list?");
    builder.setPositiveButton("Delete", new android.content.DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(android.content.DialogInterface dialog, int which)
      {
        dialog.dismiss();
        // The pad presets are cleared along with the rows.
        stored = stored.withoutRows().withPad(null, 0, -1);
        // The setting is saved first, and then fill rebuilds the list with only the pinned pad
        // row.
        write(stored);
        fill();
      }
    });
    builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(android.content.DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }
}
