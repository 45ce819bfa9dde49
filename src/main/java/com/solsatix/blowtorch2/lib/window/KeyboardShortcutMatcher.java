/*
 * Decides, for each key event from either interception hook, whether a shortcut row claims it and
 * what the host should do, and returns that as an Outcome. onKey first replays the verdict for the
 * second hook's copy of the same event and swallows framework fallbacks of a consumed physical
 * key. It then handles releases, modifier and latch toggles, and finally looks up a row and starts
 * a press. A started press records the held key and bumps timerToken; the host arms a delayed
 * message with the returned delays and token and calls onHoldFired or onRepeatFired, which act
 * only if the token still matches. Every cancelling state change goes through stopTimers, which
 * increments the token so queued messages fall through as pass.
 */
package com.solsatix.blowtorch2.lib.window;

import android.view.KeyEvent;

import com.solsatix.blowtorch2.lib.mapper.MapDirections;
import com.solsatix.blowtorch2.lib.speedwalk.DirectionData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The single key-event decider, fed by two hooks: the pre-IME preview and the Activity backstop. It returns a verdict
 * plus what to do (insert text, send a command, clear the bar, jump to live, start a hold/repeat). It holds no send or
 * timer reference: the host runs a delayed message with the handed token and calls back onHoldFired/onRepeatFired.
 * Pressing the rose modifier alone toggles the latch, under which unmodified keys also match the rose-modifier rows.
 */
public final class KeyboardShortcutMatcher
{
	public static final int ACTION_DOWN = 0; // mirrors KeyEvent.ACTION_DOWN

	public static final int ACTION_UP = 1; // mirrors KeyEvent.ACTION_UP

	/** KeyEvent.FLAG_FALLBACK: set when the framework synthesised this event as a fallback. */
	public static final int FLAG_FALLBACK = 1024;

	public static final int HOLD_DELAY_MS = 450; /* delay before a hold command fires. */

	/** Which interception layer delivered a key: the pre-IME preview or the Activity backstop. */
	public static final int HOOK_ACTIVITY = 2;

	public static final int HOOK_PRE_IME = 1;

	/**
	 * The seam to the widget's live-row store: a per-button record by set and id, so a shortcut following a button
	 * fires that button's current definition rather than a copied command.
	 */
	public interface ButtonLookup
	{
		/**
		 * A null result is tolerated: follow then substitutes empty strings for both the tap and
		 * the hold text.
		 */
		KeyboardShortcutButtons.Button find(String set, String id);
	}

	// Android key codes of the left and right variants of each modifier, mapped to their meta bits in modifierBit.
	private static final int KEY_ALT_LEFT = 57;
	private static final int KEY_ALT_RIGHT = 58;
	private static final int KEY_CTRL_LEFT = 113;
	private static final int KEY_CTRL_RIGHT = 114;
	private static final int KEY_META_LEFT = 117;
	private static final int KEY_META_RIGHT = 118;
	private static final int KEY_SHIFT_LEFT = 59;
	private static final int KEY_SHIFT_RIGHT = 60;

	public static final int REPEAT_MS = 200; /* interval between repeats of a repeating shortcut. */
	/** The virtual keyboard id (KeyCharacterMap.VIRTUAL_KEYBOARD): only the on-screen keyboard reports it. */
	public static final int VIRTUAL_DEVICE_ID = -1;

	/**
	 * Set by startPress and read by release, onHoldFired and onRepeatFired; only release clears it
	 * back to null.
	 */
	private KeyboardShortcuts.Row active; // shared by the release and the timer decisions.

	/**
	 * Holds a meta bit from modifierBit, or 0 for none. Any non-modifier down resets it, so only a
	 * modifier pressed with no other key in between toggles the latch on release.
	 */
	private int aloneRose;// the rose modifier that was pressed on its own.

	/**
	 * May be null, in which case button-bound rows fire with empty texts.
	 */
	private ButtonLookup buttonLookup;

	private boolean dialogOpen;// any managed dialog open.

	/**
	 * Read only by mark, to show the shortcuts-off note while a physical keyboard is present.
	 */
	private boolean hardwareKeyboard;

	private boolean haveLast; // lastHook..lastConsumed mean something only once a key has been seen.

	private boolean holdFired; // the hold command fired, so the release must not also run the tap.

	private boolean holdPending; // a hold timer is waiting to fire.

	private boolean idleOnly; // pad rows fire only while the bar is idle.

	private int lastAction; // the last key, for the duplicate-event tripwire...

	private boolean lastConsumed; // ...and its verdict, replayed to the second hook.

	/**
	 * lastDevice, lastScan, lastKey, lastAction, lastRepeat and lastHook together identify the
	 * last decided event, and isDuplicate compares all six.
	 */
	private int lastDevice;

	private int lastHook;

	private int lastKey;

	private int lastRepeat;

	private int lastScan;

	/**
	 * Stays null until noteRoseWalk accepts a command, and while null resolveStep returns null.
	 */
	private String lastWalk; // the most recent real rose walk, for a following shortcut's stepback.

	private boolean latchOn; // latched: unmodified keys also match the rose-modifier rows.

	/**
	 * markedDevice and markedScan mean something only while scanMarked is true.
	 */
	private int markedDevice;

	private int markedScan;

	private boolean padWalks = true; // numpad keys may fire pad rows.
	private boolean paired; // the current key paired with its sibling hook's duplicate.

	private boolean pressConsumed; // the press was consumed

	private boolean pressDown; // a fired shortcut is physically held; the release must answer it.

	/**
	 * pressDevice, pressScan and pressKey identify the held key; samePress matches a release or an
	 * auto-repeat against all three.
	 */
	private int pressDevice;
	private int pressKey;
	private int pressScan;

	private boolean repeating; // a repeating shortcut is firing on the timer.

	/**
	 * Keys and values are trimmed by setReverse, and a blank reverse removes its entry instead of
	 * being stored.
	 */
	private final Map<String, String> reverses = new HashMap<String, String>(); /*
												 * recorded reverse walks
												 */

	private boolean scanMarked; // the scan of a consumed press, so its framework fallback is swallowed too.

	/**
	 * Rebuilt by setDirections without null keys or values, then handed to
	 * MapDirections.suggestReverse.
	 */
	private Map<String, DirectionData> directions = new HashMap<String, DirectionData>();

	/**
	 * When true, Ctrl-only editing chords pass through before any row lookup.
	 */
	private boolean keepCtrlEdit = true;

	/**
	 * Consulted by padFires, and only when idleOnly is set.
	 */
	private boolean barIdle = true;

	private boolean suppressRelease; // a stop released a held binding; swallow its up too.

	private int timerToken; // bumped by held-state changes so a stale delayed message self-suppresses.

	/**
	 * When true, top-row digits are looked up under their numpad key codes.
	 */
	private boolean topRow;

	private boolean typingForced;

	/**
	 * Only its rising edge matters here: setWalkingSuspended stops timers when it turns on.
	 */
	private boolean walkingSuspended;

	/**
	 * An immutable snapshot of one key event plus the hook that delivered it. hook is HOOK_PRE_IME
	 * or HOOK_ACTIVITY, and it is the one field isDuplicate requires to differ.
	 */
	public static final class Key
	{
		public final int action;

		public final int deviceId;

		public final int flags;

		public final int hook;

		public final int keyCode;

		public final int metaState;

		public final int metaUnicode;

		public final int plainUnicode;

		/**
		 * 0 for the first down; greater values are auto-repeats, which onKey swallows or passes
		 * but never matches to a row.
		 */
		public final int repeatCount;

		/**
		 * 0 marks a non-physical event; hardware, isFallback and markScan all require it to be
		 * nonzero.
		 */
		public final int scanCode;

		public Key(int action, int keyCode, int metaState, int plainUnicode, int metaUnicode, int scanCode, int flags,
			 int repeatCount, int deviceId, int hook)
		{
			this.action = action;
			this.keyCode = keyCode;
			this.metaState = metaState;
			this.plainUnicode = plainUnicode;
			this.metaUnicode = metaUnicode;
			this.scanCode = scanCode;
			this.flags = flags;
			this.repeatCount = repeatCount;
			this.deviceId = deviceId;
			this.hook = hook;
		}
	}

	/**
	 * The verdict handed to the host. consumed says whether the key is eaten, and each factory
	 * sets at most one of send, sendInput, clearBar and jumpLive.
	 */
	public static final class Outcome
	{
		public final boolean consumed;

		public final boolean jumpLive;

		public final String send;
		public final boolean sendInput;

		public final boolean clearBar;
		/**
		 * Nonzero delays ask the host to arm a timer that reports back with timerToken; 0 means no
		 * timer.
		 */
		public final int scheduleHoldMs;
		/**
		 * Copied from the row; only send sets it, and only when a command is present.
		 */
		public final boolean quiet;
		public final int scheduleRepeatMs;
		public final int timerToken;

		public static Outcome clearBar()
		{
			return clearBar(0, 0, 0);
		}

		public static Outcome send(String command)
		{
			return send(command, 0, 0, 0, false);
		}

		public static Outcome clearBar(int holdMs, int repeatMs, int timerToken)
		{
			return new Outcome(true, null, false, holdMs, repeatMs, timerToken, false, true, false);
		}

		public static Outcome send(String command, int holdMs, int repeatMs, int timerToken)
		{
			return send(command, holdMs, repeatMs, timerToken, false);
		}

		/** A command to send as given; an empty command still consumes the key but sends nothing. */
		public static Outcome send(String command, int holdMs, int repeatMs, int timerToken, boolean quiet)
		{
			// For example, a step with no noted walk reaches here with null, so the key is still
			// eaten but nothing goes out.
			if (command == null || command.length() == 0) return new Outcome(true, null, false, holdMs, repeatMs, timerToken, false, false, false);
			return new Outcome(true, command, false, holdMs, repeatMs, timerToken, quiet, false, false);
		}

		public static Outcome input(int holdMs, int repeatMs, int timerToken)
		{
			return new Outcome(true, null, true, holdMs, repeatMs, timerToken, false, false, false);
		}

		public static Outcome jumpLive()
		{
			return new Outcome(true, null, false, 0, 0, 0, false, false, true);
		}

		/**
		 * The only factory that leaves the key unconsumed.
		 */
		public static Outcome pass()
		{
			return new Outcome(false, null, false, 0, 0, 0, false, false, false);
		}

		/** Consumed with nothing to send yet; the host arms a timer with the given delays and token. */
		public static Outcome schedule(int holdMs, int repeatMs, int timerToken)
		{
			return new Outcome(true, null, false, holdMs, repeatMs, timerToken, false, false, false);
		}

		/**
		 * Consumed with no action; used to swallow duplicates, marked fallbacks, auto-repeats,
		 * latch toggles and releases.
		 */
		public static Outcome taken()
		{
			return new Outcome(true, null, false, 0, 0, 0, false, false, false);
		}

		private Outcome(boolean consumed, String send, boolean sendInput, int scheduleHoldMs, int scheduleRepeatMs,
			 int timerToken, boolean quiet, boolean clearBar, boolean jumpLive)
		{
			this.consumed = consumed;
			this.send = send;
			this.sendInput = sendInput;
			this.scheduleHoldMs = scheduleHoldMs;
			this.scheduleRepeatMs = scheduleRepeatMs;
			this.timerToken = timerToken;
			this.quiet = quiet;
			this.clearBar = clearBar;
			this.jumpLive = jumpLive;
		}
	}

	private KeyboardShortcuts shortcuts = KeyboardShortcuts.empty();

	/**
	 * Any of these makes onKey skip its row matching. Releases of an owned press and modifier-up
	 * stops are handled earlier, so they are still answered.
	 */
	private boolean blocked()
	{
		return dialogOpen || typingForced || !shortcuts.isOn();
	}

	private void clearScan()
	{
		scanMarked = false;
	}

	/* Standard Ctrl editing chords (Ctrl alone held), left to the editor when keepCtrlEdit is set. */
	private static boolean ctrlEditingChord(int keyCode, int metaState)
	{
		// Only Ctrl alone counts; Ctrl combined with any other modifier returns false.
		if (KeyboardShortcuts.modifiers(metaState) != KeyboardShortcuts.MOD_CTRL)
			return false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_A:
			case KeyEvent.KEYCODE_C:
			case KeyEvent.KEYCODE_K:
			case KeyEvent.KEYCODE_V:
			case KeyEvent.KEYCODE_X:
			case KeyEvent.KEYCODE_Z:
			case KeyEvent.KEYCODE_DEL:
			case KeyEvent.KEYCODE_FORWARD_DEL:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Every decided path in onKey returns through here, recording the event so the other hook's
	 * copy can be recognised. Replayed duplicates skip it, so the record is not overwritten.
	 */
	private Outcome finish(Key key, Outcome outcome)
	{
		lastDevice = key.deviceId;
		lastScan = key.scanCode;
		lastKey = key.keyCode;
		lastAction = key.action;
		lastRepeat = key.repeatCount;
		lastHook = key.hook;
		lastConsumed = outcome.consumed;
		paired = false; // a fresh key; only its sibling from the other hook sets paired again.
		haveLast = true;
		return outcome;
	}

	// The matched shortcut's outcome, by its action.
	private Outcome fire(KeyboardShortcuts.Row row, int holdDelay, int repeatInterval, int token)
	{
		// A pad line row records its tap as the walk before it fires, so a later step can reverse
		// it; noteRoseWalk still filters what counts.
		if (row.pad && "line".equals(row.action)) noteRoseWalk(row.tap);
		if ("escape".equals(row.action)) return Outcome.clearBar();
		if ("live".equals(row.action)) return Outcome.jumpLive();
		if ("input".equals(row.action)) return Outcome.input(holdDelay, repeatInterval, token);
		if ("step".equals(row.action)) return Outcome.send(resolveStep(), holdDelay, repeatInterval, token, row.quiet);
		// Any other action, including a followed button, goes through sendCommand so that
		// .stepback and .clearbar are honoured.
		return sendCommand(row.tap, holdDelay, repeatInterval, token, row.quiet);
	}

	// Bound-button shortcuts follow the button's live definition.
	private KeyboardShortcuts.Row follow(KeyboardShortcuts.Row row)
	{
		// Rows that follow no button are returned unchanged.
		if (row == null || !row.followsButton()) return row;
		KeyboardShortcutButtons.Button button = buttonLookup == null ? null : buttonLookup.find(row.buttonSet, row.buttonId);
		return row.withLive(button == null ? "" : button.command, button == null ? "" : button.hold);
	}

	/* A key from a physical device: not the virtual keyboard, and with a scan code. */
	private static boolean hardware(Key event)
	{
		// Events that fail this test bypass all row matching in onKey.
		return event.deviceId != VIRTUAL_DEVICE_ID && event.scanCode != 0;
	}

	private static boolean isClearBarCommand(String command)
	{
		return command != null && ".clearbar".equals(command.trim());
	}

	/* The same event seen again by the other hook: its verdict is replayed rather than decided twice. */
	private boolean isDuplicate(Key event)
	{
		// paired stops a third matching event from also counting as a duplicate, and the next
		// finish clears it. The hook must differ, so a second event from the same hook is decided
		// afresh.
		return haveLast && !paired && event.deviceId == lastDevice && event.scanCode == lastScan
			 && event.keyCode == lastKey && event.action == lastAction && event.repeatCount == lastRepeat
			 && event.hook != lastHook;
	}

	// A framework fallback event from a physical key.
	private static boolean isFallback(Key event)
	{
		// Fallbacks never reach row matching: onKey swallows them when the key is marked and
		// passes them otherwise.
		return ((event.flags & FLAG_FALLBACK) != 0) && event.scanCode != 0
			 && event.deviceId != VIRTUAL_DEVICE_ID;
	}

	private static boolean isStepBackCommand(String command)
	{
		return command != null && ".stepback".equals(command.trim());
	}

	/* Remembers a consumed physical key, so the fallback events it leaves behind are swallowed. */
	private void markScan(Key event)
	{
		// Only one key is marked at a time, so a new consumed press replaces the previous mark.
		if (event.scanCode != 0 && event.deviceId != VIRTUAL_DEVICE_ID)
		{
			scanMarked = true;
			markedDevice = event.deviceId;
			markedScan = event.scanCode;
		}
	}

	private boolean marked(Key event)
	{
		return scanMarked && event.deviceId == markedDevice && event.scanCode == markedScan;
	}

	// The meta-state bit of a modifier key, or 0 for any other key.
	private static int modifierBit(int keyCode)
	{
		// These are Android's META_SHIFT_ON, META_ALT_ON, META_CTRL_ON and META_META_ON values,
		// comparable with row.modifiers and roseModifier.
		switch (keyCode)
		{
			case KEY_SHIFT_LEFT:
			case KEY_SHIFT_RIGHT:
				return KeyboardShortcuts.MOD_SHIFT;
			case KEY_ALT_LEFT:
			case KEY_ALT_RIGHT:
				return KeyboardShortcuts.MOD_ALT;
			case KEY_CTRL_LEFT:
			case KEY_CTRL_RIGHT:
				return KeyboardShortcuts.MOD_CTRL;
			case KEY_META_LEFT:
			case KEY_META_RIGHT:
				return KeyboardShortcuts.MOD_META;
			default:
				return 0;
		}
	}

	// Numpad keys (NUMPAD_0 to NUMPAD_DOT) fire pad rows only while padWalks is on; with idleOnly, only while the bar is idle.
	private boolean padFires(int keyCode)
	{
		// For example, NUMPAD_8 (152) returns false while padWalks is off; keys outside the range
		// skip this test.
		if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_DOT && !padWalks) return false;
		// idleOnly then applies to every pad row, numpad or not.
		return !idleOnly || barIdle;
	}

	private Outcome release()
	{
		KeyboardShortcuts.Row row = active;
		// A tap fires only if a hold was still pending at release. A row without a hold set
		// holdFired at press, a repeat row never set holdPending, and a stopped binding set
		// suppressRelease. For example, releasing a hold row after 200 ms sends the tap, while
		// releasing it after 450 ms, once onHoldFired has run, returns taken.
		boolean tap = holdPending && !holdFired && !suppressRelease;
		pressDown = false;
		pressConsumed = false;
		timerToken++; // and a held message in the pipe dies with it.
		holdPending = false;
		repeating = false;
		suppressRelease = false;
		active = null;
		// The tap fires with no timers, since the key is already up.
		if (tap && row != null) return fire(row, 0, 0, 0);
		return Outcome.taken();
	}

	/* A step shortcut sends the recorded reverse when one was taught, else the suggested reversal. */
	private String resolveStep()
	{
		if (lastWalk == null) return null;
		// A taught reverse takes precedence over MapDirections.suggestReverse, which works from
		// the directions map.
		if (reverses.containsKey(lastWalk))
		{
			String chosen = reverses.get(lastWalk);
			if (chosen != null && chosen.trim().length() > 0) return chosen.trim();
		}
		return MapDirections.suggestReverse(lastWalk, directions);
	}

	private boolean samePress(Key event)
	{
		// Meta state and action are not compared, so a release still matches even if modifiers
		// changed while the key was held.
		return event.deviceId == pressDevice && event.scanCode == pressScan && event.keyCode == pressKey;
	}

	/* One doorway for every command a shortcut sends, tap, hold or repeat: .stepback means the reverse and
	 * .clearbar empties the bar rather than being sent as text.*/
	private Outcome sendCommand(String command, int holdDelay, int repeatInterval, int token, boolean quiet)
	{
		// Both dot commands are matched after trimming, so surrounding spaces still count.
		if (isStepBackCommand(command)) return Outcome.send(resolveStep(), holdDelay, repeatInterval, token, quiet);
		if (isClearBarCommand(command)) return Outcome.clearBar(holdDelay, repeatInterval, token);
		return Outcome.send(command, holdDelay, repeatInterval, token, quiet);
	}

	// Own the press (consume + timers) and mark the fallback it leaves behind.
	private Outcome startPress(Key event, KeyboardShortcuts.Row row)
	{
		// The press is recorded before the row's kind is examined, so every matched row owns its
		// physical key and its release.
		pressDown = true;
		pressConsumed = true;
		pressDevice = event.deviceId;
		pressScan = event.scanCode;
		pressKey = event.keyCode;
		suppressRelease = false;
		markScan(event);
		active = row;
		// The fresh token invalidates any message armed for an earlier press.
		int token = ++timerToken;
		// Repeat rows fire at once and ask for a repeat every REPEAT_MS; their hold text is not
		// consulted.
		if (row.repeat)
		{
			holdPending = false;
			holdFired = false;
			repeating = true;
			return fire(row, 0, REPEAT_MS, token);
		}
		// With a hold, nothing fires now. After HOLD_DELAY_MS either onHoldFired sends the hold,
		// or an earlier release sends the tap.
		if (row.hold.length() > 0)
		{
			holdPending = true;
			holdFired = false;
			repeating = false;
			return Outcome.schedule(HOLD_DELAY_MS, 0, timerToken);
		}
		holdPending = false;
		holdFired = true; // no hold to wait for; tap-on-release is unreachable.
		repeating = false;
		return fire(row, 0, 0, 0);
	}

	// Stops a pending hold or repeat by invalidating the current timer token.
	private void stopTimers()
	{
		// Incrementing the token alone makes onHoldFired and onRepeatFired return pass for any
		// message already queued.
		timerToken++;
		holdPending = false;
		repeating = false;
		if (pressDown && pressConsumed) suppressRelease = true; // a held binding still has its physical up coming.
	}

	public boolean isLatchOn()
	{
		return latchOn;
	}

	public boolean isTypingForced()
	{
		return typingForced;
	}

	/* The bar mark for the current shortcut state, or null when there is none. */
	public String mark()
	{
		// The latch mark takes precedence; nothing is shown when shortcuts are on without the
		// latch, or off with no hardware keyboard.
		if (shortcuts.isOn() && latchOn && !typingForced) return "Pad walks";
		if (!shortcuts.isOn() && hardwareKeyboard) return "Shortcuts off";
		return null;
	}

	public void noteLook(String command)
	{
	}

	/**
	 * Accepts only single-word commands. For example, "north" is stored, while "open door", an
	 * empty command, the two dot commands or look leave lastWalk unchanged.
	 */
	public void noteRoseWalk(String command)
	{
		if (command == null) return;
		String text = command.trim();
		if (text.length() == 0 || text.indexOf(' ') >= 0) return; // plain walks only
		if (isStepBackCommand(text) || isClearBarCommand(text)) return;
		// "look" is not a movement to reverse.
		if ("look".equals(text.toLowerCase(Locale.US))) return;
		lastWalk = text;
	}

	public Outcome onHoldFired(int token)
	{
		if (token != timerToken || !holdPending || holdFired) return Outcome.pass(); // superseded or already settled.
		holdPending = false;
		holdFired = true;
		KeyboardShortcuts.Row row = active;
		if (row == null || row.hold.length() == 0) return Outcome.pass();
		// The hold text takes the same route as taps, so .stepback and .clearbar also work for
		// holds.
		return sendCommand(row.hold, 0, 0, 0, row.quiet);
	}

	/**
	 * Order matters: duplicates, fallbacks, the release of the owned press and modifier-up stops
	 * are all checked before blocked(). A press started before a dialog opened therefore still
	 * gets its release answered.
	 */
	public Outcome onKey(Key event)
	{
		if (event == null) return Outcome.pass();
		if (isDuplicate(event))
		{
			paired = true;
			// Replays the first hook's verdict without calling finish, which keeps the recorded
			// event intact.
			return lastConsumed ? Outcome.taken() : Outcome.pass();
		}
		if (isFallback(event))
		{
			if (marked(event))
			{
				// The mark lasts through the fallback down and its repeats and is cleared by the
				// fallback up.
				if (event.action == ACTION_UP) clearScan();
				return finish(event, Outcome.taken());
			}
			return finish(event, Outcome.pass());
		}

		if (event.action == ACTION_UP && pressDown && pressConsumed && samePress(event)) return finish(event, release());

		/* A modifier of the active shortcut released while that shortcut is still in play stops its timers. */
		if (event.action == ACTION_UP && modifierBit(event.keyCode) != 0
			 && active != null && (active.modifiers & modifierBit(event.keyCode)) != 0 && !(pressDown && samePress(event)))
		{
			stopTimers();
			// Only a rose modifier pressed on its own since the last non-modifier key toggles the
			// latch here; otherwise the up passes to the framework.
			if (aloneRose == modifierBit(event.keyCode) && hardware(event) && !blocked())
			{
				aloneRose = 0;
				setLatch(!latchOn);
				return finish(event, Outcome.taken());
			}
			return finish(event, Outcome.pass());
		}

		if (hardware(event) && !blocked())
		{
			// the rose modifier released after being pressed alone toggles the latch.
			if (event.action == ACTION_UP && aloneRose != 0 && modifierBit(event.keyCode) == aloneRose)
			{
				aloneRose = 0;
				stopTimers();
				setLatch(!latchOn);
				return finish(event, Outcome.taken());
			}
			// auto-repeats of a consumed press are swallowed; the timers do the repeating.
			if (event.action == ACTION_DOWN && event.repeatCount > 0 && pressDown && pressConsumed && samePress(event)) return finish(event, Outcome.taken());

			// Ups and auto-repeats that reach here belong to no owned press, so they pass.
			if (event.action != ACTION_DOWN || event.repeatCount > 0)
			{
				return finish(event, Outcome.pass());
			}
			// A configured latch key pressed with no modifiers flips the latch and is eaten; a
			// negative latchKey turns this off.
			if (shortcuts.latchKey() >= 0 && event.keyCode == shortcuts.latchKey() && KeyboardShortcuts.modifiers(event.metaState) == 0)
			{
				aloneRose = 0;
				setLatch(!latchOn);
				return finish(event, Outcome.taken());
			}
			int keyModifier = modifierBit(event.keyCode);
			// Pressing the rose modifier arms aloneRose, and other modifier keys leave it
			// unchanged.
			if (keyModifier != 0 && keyModifier == shortcuts.roseModifier())
			{
				aloneRose = keyModifier;
			}
			else if (keyModifier == 0)
			{
				aloneRose = 0; // any other key in between means the modifier joined a chord.
			}

			if (keepCtrlEdit && ctrlEditingChord(event.keyCode, event.metaState)) return finish(event, Outcome.pass());
			int code = event.keyCode;
			// top-row digits (KEYCODE_0..KEYCODE_9) count as their numpad twins.
			if (topRow && code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9)
			{
				// For example, KEYCODE_5 is 12 and becomes 149, NUMPAD_5.
				code += 137;
			}
			// find gets the full meta state. The latch retry below uses the rose modifier only
			// when the key carried no modifiers.
			KeyboardShortcuts.Row row = shortcuts.find(code, event.metaState);
			if (row == null && latchOn && shortcuts.roseModifier() != 0 && KeyboardShortcuts.modifiers(event.metaState) == 0)
			{
				// latched: a bare key matches the rose-modifier row.
				row = shortcuts.find(code, shortcuts.roseModifier());
			}
			// The pad policy is checked against the original key code.
			if (row != null && row.pad && !padFires(event.keyCode))
			{
				row = null;
			}
			if (row == null)
			{
				// A non-matching down of the marked key ends the mark, so that key's later
				// fallbacks pass.
				if (marked(event))
					clearScan();
				return finish(event, Outcome.pass());

			}
			// follow resolves a button-bound row before startPress stores it as active, so hold
			// and repeat timers use that snapshot.
			return finish(event, startPress(event, follow(row)));
		}

		// Virtual-keyboard or blocked downs of the marked key also end the mark.
		if (event.action == ACTION_DOWN && marked(event))
		{
			clearScan();
		}
		return finish(event, Outcome.pass());
	}

	public Outcome onRepeatFired(int token)
	{
		// Only a live repeat with the current token fires. The token handed back is unchanged, so
		// the chain continues until a stop bumps it.
		if (token != timerToken || !repeating) return Outcome.pass();
		KeyboardShortcuts.Row row = active;
		return row == null ? Outcome.pass() : fire(row, 0, REPEAT_MS, timerToken);
	}

	public void setBarIdle(boolean idle)
	{
		barIdle = idle;
	}

	public void setButtonLookup(ButtonLookup lookup)
	{
		buttonLookup = lookup;
	}

	public void setDialogOpen(boolean open)
	{
		// Only the transition to open stops timers; further calls with true do nothing more.
		if (open && !dialogOpen) stopTimers();
		dialogOpen = open;
	}

	public void setDirections(Map<String, DirectionData> map)
	{
		// The map is replaced rather than merged, and entries with a null key or value are
		// dropped.
		directions = new HashMap<String, DirectionData>();
		if (map == null) return;
		for (Map.Entry<String, DirectionData> entry : map.entrySet())
		{
			if (entry.getKey() != null && entry.getValue() != null) directions.put(entry.getKey(), entry.getValue());
		}
	}

	public void setHardwareKeyboard(boolean present)
	{
		hardwareKeyboard = present;
	}

	public void setLatch(boolean on)
	{
		// Turning the latch off cancels timers, so a row started through the latch stops
		// repeating.
		if (!on && latchOn) stopTimers();
		latchOn = on;
	}

	public void setPadPolicy(boolean padWalksLive, boolean padTopRow, boolean padIdleOnly, boolean keepCtrlEdits)
	{
		padWalks = padWalksLive;
		topRow = padTopRow;
		idleOnly = padIdleOnly;
		keepCtrlEdit = keepCtrlEdits;
	}

	public void setReverse(String command, String reverse)
	{
		if (command == null) return;
		String key = command.trim();
		if (key.length() == 0) return;
		// A blank reverse deletes the taught entry, so resolveStep goes back to the suggestion.
		if (reverse == null || reverse.trim().length() == 0) reverses.remove(key);
		else reverses.put(key, reverse.trim());
	}

	public void setShortcuts(KeyboardShortcuts set)
	{
		boolean wasOn = shortcuts.isOn();
		// A null set becomes the empty set, so shortcuts is never null.
		shortcuts = set == null ? KeyboardShortcuts.empty() : set;
		if (shortcuts.roseModifier() == 0) setLatch(false);
		aloneRose = 0;
		// aloneRose is reset every time, while timers stop only if the previous set was on.
		if (wasOn) stopTimers();
	}

	/** While typing is forced, shortcuts stand down. */
	public void setTypingForced(boolean forced)
	{
		if (forced && !typingForced) stopTimers();
		typingForced = forced;
	}

	/** Suspending walking stops any pending hold or repeat. */
	public void setWalkingSuspended(boolean suspended)
	{
		if (suspended && !walkingSuspended) stopTimers();
		walkingSuspended = suspended;
	}

	/** The current step-back send: taught reverse, else the suggestion. */
	public String stepBack()
	{
		// Returns the same text a step row would send, or null when no walk has been noted.
		return resolveStep();
	}
}
