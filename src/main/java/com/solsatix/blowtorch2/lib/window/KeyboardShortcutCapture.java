/*
 * Records one key chord for a shortcut picker. While armed, onKey overwrites a single slot of key
 * code and modifiers, and label turns that slot into the text a row shows. arm and disarm flip the
 * only gate, and set loads a saved chord and disarms. Modifiers pass through
 * KeyboardShortcuts.modifiers both when a key is recorded and when a chord is restored, so the
 * slot holds the normalized form whichever way it was filled.
 */
package com.solsatix.blowtorch2.lib.window;

import android.view.KeyEvent;

/**
 * The state behind a key picker that records the key a person presses, kept apart from
 * Android views.
 *
 * <p>While armed, a modifier pressed on its own is held only until a real key arrives. The
 * down of a real key takes the slot together with its modifiers. An up fills the slot only
 * while nothing but a modifier, or nothing at all, has been recorded. Recording goes on until
 * {@link #disarm()} or {@link #set(int, int)}. Back is never recorded.</p>
 */
public final class KeyboardShortcutCapture
{
  /**
   * These equal the values of KeyEvent.ACTION_DOWN and ACTION_UP, so onKey can take the action
   * straight from a platform event.
   */
  private static final int DOWN = 0;
  private static final int UP = 1;

  /** The sentinel for "no key". */
  public static final int NONE = -1;

  /** Whether a key is Up or Down held with Ctrl. */
  public static boolean ctrlVerticalArrow(int keyCode, int metaState)
  {
    if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN)
    {
      return false;
    }
    // The meta state is normalized by KeyboardShortcuts.modifiers before the Ctrl bit is tested.
    return (KeyboardShortcuts.modifiers(metaState) & KeyEvent.META_CTRL_ON) != 0;
  }

  /** Whether a key is Alt, Shift, Ctrl or Meta on either side. */
  private static boolean isModifier(int keyCode)
  {
    return keyCode == KeyEvent.KEYCODE_ALT_LEFT
            || keyCode == KeyEvent.KEYCODE_ALT_RIGHT
            || keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
            || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT
            || keyCode == KeyEvent.KEYCODE_CTRL_LEFT
            || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT
            || keyCode == KeyEvent.KEYCODE_META_LEFT
            || keyCode == KeyEvent.KEYCODE_META_RIGHT;
  }

  /**
   * label and onKey treat any negative value as empty, not only NONE.
   */
  private int keyCode = NONE;
  private int modifiers;
  private boolean armed;

  /**
   * Arm the recorder. Keys pressed from now on fill the slot until it is disarmed.
   */
  public void arm()
  {
    armed = true;
  }

  /** Whether keys are still being recorded. */
  public boolean armed()
  {
    return armed;
  }

  /** Stop recording. */
  public void disarm()
  {
    armed = false;
  }

  /** The recorded key, or {@link #NONE}. */
  public int keyCode()
  {
    return keyCode;
  }

  /** The shortcut a row is showing: the key and modifiers, or a cue that recording is open. */
  public String label()
  {
    if (keyCode < 0)
    {
      return armed ? "Press a key" : "nothing";
    }
    String name = KeyboardShortcuts.chordLabel(keyCode, modifiers);
    return armed ? ("Press a key: " + name) : name;
  }

  /**
   * The modifiers of the recorded key, as normalized by {@code KeyboardShortcuts.modifiers}, or 0.
   */
  public int modifiers()
  {
    return modifiers;
  }

  /**
   * Inspect a key as it arrives.
   *
   * @return whether the recorder handled the event. {@code false} means the recorder is not
   *  armed or the key is Back, and the caller carries on as if the recorder were not there.
   */
  public boolean onKey(int action, int keyCode, int metaState, int scanCode, int deviceId)
  {
    if (!armed)
    {
      return false;
    }
    // Back stays the way out of the picker
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      return false;
    }
    // A modifier alone is kept only until a real key has been recorded
    if (isModifier(keyCode))
    {
      // Example: Ctrl down stores CTRL_LEFT with modifiers 0. A following K down with Ctrl held
      // replaces it with K plus Ctrl. The later Ctrl up then finds a real key in the slot and
      // leaves it alone.
      if (this.keyCode < 0 || isModifier(this.keyCode))
      {
        this.keyCode = keyCode;
        // A lone modifier is stored with no modifier bits of its own.
        modifiers = 0;
      }
      return true;
    }
    if (action == DOWN)
    {
      // A down always overwrites, so while armed the last real key pressed wins, even after an
      // earlier real key was recorded.
      this.keyCode = keyCode;
      modifiers = KeyboardShortcuts.modifiers(metaState);
      return true;
    }
    if (action == UP)
    {
      // An up whose down was never seen fills the slot only when no real key is recorded
      if (this.keyCode < 0 || isModifier(this.keyCode))
      {
        this.keyCode = keyCode;
        modifiers = KeyboardShortcuts.modifiers(metaState);
      }
    }
    // Any other action value is still reported as handled, so the picker swallows it.
    return true;
  }

  /** Restore the recorder to a known value and disarm it. */
  public void set(int keyCode, int modifiers)
  {
    this.keyCode = keyCode;
    this.modifiers = KeyboardShortcuts.modifiers(modifiers);
    armed = false;
  }
}
