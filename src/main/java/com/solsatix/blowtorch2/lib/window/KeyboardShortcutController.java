/*
 * Turns hardware key events into shortcut actions. onKey converts each KeyEvent with fromEvent,
 * passes it to a KeyboardShortcutMatcher and enacts the returned outcome through the Sink in
 * apply. It then republishes the typing mark only when the mark changed. Hold and repeat timers
 * are posted on the Handler; when they fire they feed the matcher again with the outcome's token,
 * and the result goes back through apply, so one press can keep producing outcomes. The setters
 * forward window state to the matcher, and some of them also recompute the mark.
 */
package com.solsatix.blowtorch2.lib.window;

import android.os.Handler;
import android.view.KeyEvent;

import com.solsatix.blowtorch2.lib.speedwalk.DirectionData;

import java.util.Map;

/**
 * The hardware-keyboard shortcut dispatcher. {@link MainWindow} hands it every dispatched key
 * and it enacts the {@link KeyboardShortcutMatcher.Outcome} the matcher returns.
 *
 * <p>It owns the parsed {@link KeyboardShortcuts} handed to the matcher and the typing mark
 * published to the bar.</p>
 */
public final class KeyboardShortcutController
{
  /** The outcome of an event, enacted against the bar and the output. */
  public interface Sink
  {
    /** Send a line, quietly when {@code quiet} is true. */
    void sendLine(String line, boolean quiet);

    /** Send whatever the command bar holds. */
    void sendInput();

    /** Clear the command bar. */
    void clearBar();

    /** Show the current mark, or {@code null} when there is none. */
    void showMark(String mark);

    /** Jump the output to the newest text. */
    void jumpLive();
  }

  /**
   * One matcher serves the whole controller, so its state spans every key event and every timer
   * callback.
   */
  private final KeyboardShortcutMatcher matcher = new KeyboardShortcutMatcher();
  private final Handler handler;
  private final Sink sink;

  /** The normalized shortcut string the matcher was last given, so {@link #setStored(String)}
   *  can skip an unchanged value. */
  private String loaded;
  /**
   * The mark last sent to showMark, compared with the next one so an unchanged mark is not sent
   * again.
   */
  private String shownMark;
  /** Whether a mark has been published yet, distinguishing "not yet published" from a
   *  published {@code null}. */
  private boolean markPublished;

  /**
   * @param handler the handler that runs hold and repeat commands
   * @param sink    what receives sends and clears
   */
  public KeyboardShortcutController(Handler handler, Sink sink)
  {
    this.handler = handler;
    this.sink = sink;
  }

  /** Act on an outcome: its send, then whatever it scheduled. */
  private void apply(final KeyboardShortcutMatcher.Outcome outcome)
  {
    // A null sink also skips scheduling, because this return comes before any timer is posted.
    if (outcome == null || sink == null)
    {
      return;
    }
    // What to send first, then when
    if (outcome.clearBar)
    {
      // Only one of these four actions runs per outcome, in this order. An outcome with both
      // clearBar and a send line only clears the bar.
      sink.clearBar();
    }
    else if (outcome.jumpLive)
    {
      sink.jumpLive();
    }
    else if (outcome.sendInput)
    {
      sink.sendInput();
    }
    else if (outcome.send != null && outcome.send.length() > 0)
    {
      sink.sendLine(outcome.send, outcome.quiet);
    }

    if (handler == null)
    {
      return; // nothing to schedule timers on
    }
    if (outcome.scheduleHoldMs > 0)
    {
      // A hold and a repeat from the same outcome are posted separately, and both carry the same
      // token back to the matcher.
      final int token = outcome.timerToken;
      // The timer re-enters apply. An outcome from onRepeatFired that schedules another repeat
      // keeps the chain going until the matcher returns one without a delay.
      handler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          apply(matcher.onHoldFired(token));
        }
      }, outcome.scheduleHoldMs);
    }
    if (outcome.scheduleRepeatMs > 0)
    {
      final int token = outcome.timerToken;
      handler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          apply(matcher.onRepeatFired(token));
        }
      }, outcome.scheduleRepeatMs);
    }
  }

  /**
   * Carry everything of a platform event that a rule can ask about: the character the key
   * types bare and with its modifiers, the raw scan code, the flags, the repeat count and the
   * id of the keyboard it came from.
   */
  public static KeyboardShortcutMatcher.Key fromEvent(KeyEvent event, int hook)
  {
    // The meta state is passed unnormalized. getUnicodeChar(0) gives the character with no
    // modifiers, and getUnicodeChar(modifiers) gives the one the held modifiers produce.
    int modifiers = event.getMetaState();
    return new KeyboardShortcutMatcher.Key(event.getAction(), event.getKeyCode(), modifiers,
                                           event.getUnicodeChar(0), event.getUnicodeChar(modifiers),
                                           event.getScanCode(), event.getFlags(),
                                           event.getRepeatCount(), event.getDeviceId(), hook);
  }

  /** Recompute the mark and publish it when it changed. */
  private void publishMark()
  {
    String next = matcher.mark();

    // While markPublished is false the first call goes through even for a null mark, so the sink
    // always receives an initial state.
    if (markPublished && (next == null ? shownMark == null : next.equals(shownMark)))
    {
      return;
    }
    markPublished = true;
    shownMark = next;

    if (sink != null)
    {
      sink.showMark(next);
    }
  }

  /**
   * Run one dispatched key event through the matcher and enact its outcome.
   *
   * @return whether the event was consumed, meaning the caller must swallow it
   */
  public boolean onKey(KeyEvent event, int hook)
  {
    if (event == null)
    {
      return false;
    }
    KeyboardShortcutMatcher.Outcome outcome = matcher.onKey(fromEvent(event, hook));

    // The outcome is applied before the mark is recomputed, so the mark reflects the state after
    // the action.
    apply(outcome);
    publishMark();

    return outcome.consumed;
  }

  /** Publish the mark again even when it has not changed. */
  public void republishMark()
  {
    // Clearing the flag makes publishMark skip its equality check once.
    markPublished = false;

    publishMark();
  }

  /** Tell the matcher whether the command bar is idle. */
  public void setBarIdle(boolean idle)
  {
    matcher.setBarIdle(idle);
  }

  /** Register the touch-key lookup the matcher reads for {@code button <id>} rows. */
  public void setButtonLookup(KeyboardShortcutMatcher.ButtonLookup lookup)
  {
    matcher.setButtonLookup(lookup);
  }

  /** Tell the matcher whether a dialog is open. */
  public void setDialogOpen(boolean open)
  {
    matcher.setDialogOpen(open);
  }

  /** Register the compass map used to resolve direction rows. */
  public void setDirections(Map<String, DirectionData> directions)
  {
    matcher.setDirections(directions);
  }

  /**
   * Forward the hardware keyboard shortcuts setting.
   */
  public void setHardwareKeyboard(boolean enabled)
  {
    matcher.setHardwareKeyboard(enabled);
    publishMark(); // the mark follows the switch
  }

  /**
   * Forward the four stored switches the matcher gates dispatch on: walking with the
   * numeric keypad, the number row walking too, direction keys typing while a line is being
   * edited, and keeping Ctrl editing keys.
   */
  public void setPadPolicy(boolean numpadWalks, boolean rowWalks, boolean editorKeepsArrows, boolean ctrlEditKeys)
  {
    matcher.setPadPolicy(numpadWalks, rowWalks, editorKeepsArrows, ctrlEditKeys);
  }

  /**
   * Parse the stored shortcut text and hand it to the matcher, only when its normalized form
   * changed.
   */
  public void setStored(String value)
  {
    // The check compares formatted text, so two stored strings that format the same leave the
    // matcher untouched. loaded starts null, so the first call always loads.
    KeyboardShortcuts parsed = KeyboardShortcuts.parse(value);
    String normalized = parsed.format();

    if (normalized.equals(loaded))
    {
      return;
    }
    loaded = normalized;
    matcher.setShortcuts(parsed);

    // The mark is recomputed only here, in the keyboard and typing switches, in onKey and in
    // republishMark. The plain forwards such as setBarIdle and setDialogOpen show their effect on
    // the mark at the next of these calls.
    publishMark();
  }

  /**
   * Force the bar to count as editing text.
   */
  public void setTypingForced(boolean typing)
  {
    matcher.setTypingForced(typing);
    publishMark();
  }

  /** Tell the matcher whether walking is suspended. */
  public void setWalkingSuspended(boolean suspended)
  {
    matcher.setWalkingSuspended(suspended);
  }

  /** The line {@code .stepback} would send now, or {@code null} when there is none. */
  public String stepBackLine()
  {
    return matcher.stepBack();
  }
}
