/*
 * Sorts out direction keys that a hardware keyboard sends as fallback events. blocksFocusWalk and
 * isTwin are stateless tests on event fields. consume keeps state across a down and its up, so the
 * up is judged by the focus the down saw. focusBar reports whether the event just passed to
 * consume should move focus to the command bar, so it is read after that call.
 */
package com.solsatix.blowtorch2.lib.window;

/**
 * Decides what happens to direction keys that a hardware device delivers as fallback events,
 * and whether such a key hands focus to the command bar.
 *
 * <p>A fallback direction key on its down is swallowed and remembers whether the bar had focus.
 * Its up is swallowed only when the bar did not have focus, and then it asks for the bar to be
 * focused. Other keys pass untouched.</p>
 */
public final class KeyboardShortcutFocus
{
  /** {@link android.view.KeyEvent#KEYCODE_DPAD_UP}, mapped locally. */
  public static final int KEYCODE_DPAD_UP = 19;
  /** {@link android.view.KeyEvent#KEYCODE_DPAD_DOWN}. */
  public static final int KEYCODE_DPAD_DOWN = 20;
  /** {@link android.view.KeyEvent#KEYCODE_DPAD_LEFT}. */
  public static final int KEYCODE_DPAD_LEFT = 21;
  /** {@link android.view.KeyEvent#KEYCODE_DPAD_RIGHT}. */
  public static final int KEYCODE_DPAD_RIGHT = 22;
  /** {@link android.view.KeyEvent#KEYCODE_DPAD_CENTER}. */
  public static final int KEYCODE_DPAD_CENTER = 23;

  /**
   * The bar focus and key code seen by the last first down are kept until the matching up arrives;
   * a downKeycode of -1 means no down is pending.
   */
  private boolean barHadFocus;
  private int downKeycode = -1;
  private boolean focusOnThisEvent;

  /**
   * Whether an Up or Down press should be kept from walking focus: it came from a device with a
   * scan code and is not a fallback event.
   */
  public static boolean blocksFocusWalk(int action, int keyCode, int flags, int scanCode, int deviceId)
  {
    if (action != android.view.KeyEvent.ACTION_DOWN)
    {
      return false;
    }
    if (keyCode != KEYCODE_DPAD_UP && keyCode != KEYCODE_DPAD_DOWN)
    {
      return false;
    }
    // No scan code or no device means it is not a hardware key
    if (scanCode == 0 || deviceId == -1)
    {
      return false;
    }
    // Example: a hardware Down press with a scan code and no fallback flag gives true. The same
    // press flagged as fallback gives false and is left to isTwin and consume.
    return (flags & android.view.KeyEvent.FLAG_FALLBACK) == 0;
  }

  /**
   * Whether the key is a direction or center key that a hardware device delivered as a
   * fallback event.
   *
   * @param flags the {@link android.view.KeyEvent#getFlags()} of the event
   */
  public static boolean isTwin(int keyCode, int flags, int scanCode, int deviceId)
  {
    if ((flags & android.view.KeyEvent.FLAG_FALLBACK) == 0 || scanCode == 0 || deviceId == -1)
    {
      return false;
    }
    return keyCode >= KEYCODE_DPAD_UP && keyCode <= KEYCODE_DPAD_CENTER;
  }

  /**
   * Feed one up or down event.
   *
   * @return whether to swallow the event
   */
  public boolean consume(int action, int keyCode, int flags, int scanCode, int deviceId, int repeatCount,
                         boolean barFocused)
  {
    // The flag is reset first, so a key that passes through never leaves an earlier focus request
    // behind.
    focusOnThisEvent = false;
    if (!isTwin(keyCode, flags, scanCode, deviceId))
    {
      return false;
    }

    // Only the first down records state. Auto-repeat downs skip this block and reach the final
    // return, where they are swallowed without changing the recorded state.
    if (action == android.view.KeyEvent.ACTION_DOWN && repeatCount == 0)
    {
      barHadFocus = barFocused;
      downKeycode = keyCode;

      // Without focus on the bar, this press hands it the focus
      focusOnThisEvent = !barFocused;
      return true;
    }

    if (action == android.view.KeyEvent.ACTION_UP)
    {
      // An up matching the recorded down is decided by the focus that down saw
      boolean barFocusSeen = downKeycode == keyCode ? barHadFocus : barFocused;
      if (downKeycode == keyCode)
      {
        downKeycode = -1;
      }

      focusOnThisEvent = !barFocusSeen;
      return !barFocusSeen;
    }
    // Any other action on a fallback direction key is swallowed.
    return true;
  }

  /**
   * Whether the last event passed to {@link #consume} should hand the focus to the bar.
   */
  public boolean focusBar()
  {
    return focusOnThisEvent;
  }
}
