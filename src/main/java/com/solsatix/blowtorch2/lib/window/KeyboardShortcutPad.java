/*
 * Converts a fifteen-cell numeric-pad model to and from KeyboardShortcuts rows. A Draft of Cells
 * starts blank, from a preset direction list, or is read back from stored rows by fromRows. The
 * edit method changes the Draft's cells. The apply method then passes rows built from the cells to
 * withPad. The Enter cell's sendInput and command fields, together with the draft's enterCleared
 * flag, decide whether Enter sends the input line, types a command, keeps a stored row or is
 * dropped. The remaining methods produce caption and chip text for the editor.
 */
package com.solsatix.blowtorch2.lib.window;

import android.view.KeyEvent;

import com.solsatix.blowtorch2.lib.mapper.MapDirections;
import com.solsatix.blowtorch2.lib.speedwalk.DirectionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The shortcut pad: fifteen keys on the numeric pad, each holding a command.  This
 * lowers the pad to ordinary {@link KeyboardShortcuts} rows.  Enter carries a command
 * or sends the current input line.
 */
public final class KeyboardShortcutPad
{
	/**
	 * Cell index i pairs KEYS[i] with FACES[i]; index 14 is Enter, whose key code in KEYS is 160.
	 */
	public static final int CELLS = 15;

	/** How many cells make the compass and take the preset walks. */
	public static final int ROSE_CELLS = 12;

	/** The cell that holds look; it does not repeat. */
	private static final int LOOK_CELL = 4;

	/** The cell that carries Enter: a command, or the input send. */
	private static final int ENTER_CELL = 14;

	/* Key codes of the numeric pad keys, in cell order. */
	private static final int[] KEYS = {
		KeyEvent.KEYCODE_NUMPAD_7, KeyEvent.KEYCODE_NUMPAD_8, KeyEvent.KEYCODE_NUMPAD_9,
		KeyEvent.KEYCODE_NUMPAD_4, KeyEvent.KEYCODE_NUMPAD_5, KeyEvent.KEYCODE_NUMPAD_6,
		KeyEvent.KEYCODE_NUMPAD_1, KeyEvent.KEYCODE_NUMPAD_2, KeyEvent.KEYCODE_NUMPAD_3,
		KeyEvent.KEYCODE_NUMPAD_0, KeyEvent.KEYCODE_NUMPAD_ADD, KeyEvent.KEYCODE_NUMPAD_SUBTRACT,
		KeyEvent.KEYCODE_NUMPAD_MULTIPLY, KeyEvent.KEYCODE_NUMPAD_DIVIDE, KeyEvent.KEYCODE_NUMPAD_ENTER
	};

	/**
	 * Face text per cell, in the same order as KEYS.
	 */
	private static final String[] FACES = {
		"7", "8", "9", "4", "5", "6", "1", "2", "3", "0", "+", "\u2212", "*", "/", "Enter"
	};

	/**
	 * Commands for the first twelve cells, in face order 7, 8, 9, 4, 5, 6, 1, 2, 3, 0, +, minus;
	 * index 4, face 5, is look.
	 */
	private static final String[] COMPASS = {
		"northwest", "north", "northeast", "west", "look", "east",
		"southwest", "south", "southeast", "down", "up", "down"
	};

	/**
	 * Abbreviated counterpart of COMPASS, index by index, used by shortSteps.
	 */
	private static final String[] SHORT = {
		"nw", "n", "ne", "w", "look", "e", "sw", "s", "se", "d", "u", "d"
	};

	/** What the Enter cell shows while it sends the current input line. */
	public static final String SEND_CURRENT_LINE = "Send the current line";

	private KeyboardShortcutPad() { }

	/**
	 * Returns the shared array itself, so a caller writing into it changes the pad's key codes.
	 */
	public static int[] getKeys()
	{
		return KEYS;
	}

	public static String[] getFaces()
	{
		return FACES;
	}

	/**
	 * Linear search from key code to cell index, returning -1 for keys not on the pad; fromRows
	 * skips rows that give -1.
	 */
	private static int cellIndex(int keyCode)
	{
		for(int i = 0; i < KEYS.length; i++)
		{
			if(KEYS[i] == keyCode)
			{
				return i;
			}
		}

		return -1;
	}

	/** The caption drawn on a key: its face, then the command it holds. */
	public static String cellLabel(Cell cell)
	{
		if(cell == null)
		{
			return "";
		}

		// For example, face "8" with command "north" gives "8\nnorth", while a blank command gives
		// just "8".
		String command = displayedCommand(cell);
		return command.length() == 0 ? cell.face : cell.face + "\n" + command;
	}

	/**
	 * sendInput takes precedence, so the caption shows even if command still holds text.
	 */
	private static String displayedCommand(Cell cell)
	{
		if(cell.sendInput)
		{
			return SEND_CURRENT_LINE;
		}

		return cell.command == null ? "" : cell.command.trim();
	}

	/** The modifier for look rows: Ctrl when the pad uses Alt, otherwise Alt. */
	public static int lookModifier(int rowModifier)
	{
		// With Alt rows, look rows go on Ctrl; any other value, including 0, puts them on Alt.
		return rowModifier == KeyboardShortcuts.MOD_ALT ? KeyboardShortcuts.MOD_CTRL : KeyboardShortcuts.MOD_ALT;
	}

	/** What the player types for a direction: the matching command from the direction map, else the direction itself. */
	public static String commandFor(java.util.Map<String, DirectionData> directions, String direction)
	{
		if(direction == null)
		{
			return "";
		}
		// Look is returned unchanged without consulting the map.
		if(LOOK_WORD.equals(direction))
		{
			return LOOK_WORD;
		}

		// The requested direction and each map command are both brought to long form before
		// comparing, so a short form can match a long one.
		String want = MapDirections.toLongForm(direction);

		if(directions != null && want != null)
		{
			for(DirectionData data : directions.values())
			{
				if(data == null || data.getCommand() == null)
				{
					continue;
				}

				String command = data.getCommand().trim();

				if(command.length() == 0)
				{
					continue;
				}

				// The command is lowercased and has its movement prefix stripped only for the
				// comparison. The returned value is the trimmed command in its own case, and the
				// first match in map iteration order wins.
				if(want.equals(MapDirections.toLongForm(MapDirections.stripMovementPrefix(command.toLowerCase(Locale.US)))))
				{
					return command;
				}
			}
		}

		// With no map, no long form or no match, the direction word itself is used.
		return direction;
	}

	private static final String LOOK_WORD = "look";

	/**
	 * Case-insensitive and ignoring surrounding whitespace; null never matches.
	 */
	private static boolean equalsWord(String value, String word)
	{
		return value != null && word.equalsIgnoreCase(value.trim());
	}

	/**
	 * Every cell is blank and repeats, except look and Enter; the modifier is 0 and the latch key
	 * is -1.
	 */
	public static Draft empty()
	{
		return new Draft();
	}

	/**
	 * Like compass, except each direction becomes the map's own command; cells 12 to 14 stay
	 * blank.
	 */
	public static Draft speedwalk(java.util.Map<String, DirectionData> directions)
	{
		Draft draft = empty();
		for(int i = 0; i < ROSE_CELLS; i++)
		{
			draft.cells[i].command = commandFor(directions, COMPASS[i]);
			draft.cells[i].repeat = (i != LOOK_CELL);
		}
		return draft;
	}

	public static Draft compass()
	{
		return filled(COMPASS);
	}

	public static Draft shortSteps()
	{
		return filled(SHORT);
	}

	/**
	 * Fills only the twelve rose cells, so values needs at least ROSE_CELLS entries, and cells 12
	 * to 14 keep their blank defaults.
	 */
	private static Draft filled(String[] values)
	{
		Draft draft = empty();

		for(int i = 0; i < ROSE_CELLS; i++)
		{
			draft.cells[i].command = values[i];
			draft.cells[i].repeat = (i != LOOK_CELL);
		}

		return draft;
	}

	/** Copy the compass cells' commands and repeat flags from source into target. */
	public static void copyCommands(Draft target, Draft source)
	{
		if(target == null || source == null)
		{
			return;
		}

		// Cells past ROSE_CELLS, including Enter, and the draft's modifier, latch and look
		// settings are left unchanged.
		for(int i = 0; i < ROSE_CELLS; i++)
		{
			target.cells[i].command = source.cells[i].command;
			target.cells[i].repeat = source.cells[i].repeat;
		}
	}

	/** Text for the cell editor: the command, or the input-send caption. */
	public static String editorText(Cell cell)
	{
		if(cell == null)
		{
			return "";
		}

		if(cell.sendInput)
		{
			return SEND_CURRENT_LINE;
		}

		return cell.command != null ? cell.command : "";
	}

	/** Store an edit into a cell; the Enter cell also tracks whether it was cleared or sends input. */
	public static void edit(Draft draft, int index, String command, boolean repeat)
	{
		// A null draft or an out-of-range index is ignored.
		if(draft == null || index < 0 || index >= CELLS)
		{
			return;
		}

		Cell cell = draft.cells[index];

		if(index == ENTER_CELL)
		{
			// Enter text is trimmed and the repeat argument is ignored, so Enter keeps repeat
			// false.
			String trimmed = command == null ? "" : command.trim();

			// Blank text marks enterCleared, which tells apply and appendEnter to drop a stored
			// input row rather than keep it.
			if(trimmed.length() == 0)
			{
				cell.sendInput = false;
				cell.command = "";
				draft.enterCleared = true;
				return;
			}

			// Typing the caption itself switches the cell to sending the input line instead of
			// storing the caption as a command.
			if(SEND_CURRENT_LINE.equals(trimmed))
			{
				cell.sendInput = true;
				cell.command = "";
				draft.enterCleared = false;
				return;
			}

			cell.sendInput = false;
			cell.command = trimmed;
			draft.enterCleared = true;
			return;
		}

		// Other cells store the text untrimmed; rows trims it later and skips any blank result.
		cell.command = command == null ? "" : command;
		cell.repeat = repeat;
	}

	/**
	 * Null shortcuts start from an empty set, and a null draft returns the shortcuts unchanged.
	 */
	public static KeyboardShortcuts apply(KeyboardShortcuts shortcuts, Draft draft)
	{
		if(shortcuts == null)
		{
			shortcuts = KeyboardShortcuts.empty();
		}
		if(draft == null)
		{
			return shortcuts;
		}

		KeyboardShortcuts updated = shortcuts.withPad(rows(draft, shortcuts), draft.modifier, draft.latchKey);

		Cell enterCell = draft.cells[ENTER_CELL];

		// After the rebuild, when Enter was cleared and holds no command, any input row left on
		// key 160 with no modifier is removed.
		if(draft.enterCleared && !enterCell.sendInput
			&& (enterCell.command == null ? "" : enterCell.command.trim()).length() == 0)
		{
			KeyboardShortcuts.Row enter = updated.row(KeyboardShortcuts.KEYCODE_NUMPAD_ENTER, 0);

			if(enter != null && "input".equals(enter.action))
			{
				updated = updated.withoutRow(KeyboardShortcuts.KEYCODE_NUMPAD_ENTER, 0);
			}
		}

		return updated;
	}

	/** The pad's rows: one per filled cell, an optional look row beside each walk, then Enter. */
	private static List<KeyboardShortcuts.Row> rows(Draft draft, KeyboardShortcuts existing)
	{
		ArrayList<KeyboardShortcuts.Row> rows = new ArrayList<>();
		// Only Alt (2) or Ctrl (4096) is kept. For example, modifier 2 puts the main rows on 2 and
		// the look rows on 4096, while modifier 7 puts the main rows on 0 and the look rows on 2.
		int modifier = (draft.modifier == KeyboardShortcuts.MOD_ALT || draft.modifier == KeyboardShortcuts.MOD_CTRL) ? draft.modifier : 0;
		int lookModifier = lookModifier(modifier);

		for(int i = 0; i < CELLS; i++)
		{
			if(i == ENTER_CELL)
			{
				continue;
			}

			Cell cell = draft.cells[i];
			String command = cell.command == null ? "" : cell.command.trim();

			if(command.length() == 0)
			{
				continue;
			}

			rows.add(line(cell.keyCode, modifier, command, cell.repeat, true));

			/* The other modifier on the same key sends look followed by the walk. */
			if(draft.look && command.indexOf(' ') < 0 && !equalsWord(command, LOOK_WORD))
			{
				// For example, cell "8" holding "north" with look on adds a non-repeating "look
				// north" row; "go north" or "look" itself adds none.
				rows.add(line(cell.keyCode, lookModifier, "look " + command, false, false));
			}
		}

		// The Enter row always comes after all other cells' rows.
		appendEnter(rows, draft, existing);

		return rows;
	}

	/**
	 * Precedence, in order: sendInput or the caption text gives the input row; otherwise a command
	 * reuses a stored pad row with the same tap or builds a new line row. A blank cell keeps a
	 * stored input or pad row unless enterCleared is set.
	 */
	private static void appendEnter(List<KeyboardShortcuts.Row> rows, Draft draft, KeyboardShortcuts shortcuts)
	{
		Cell cell = draft.cells[ENTER_CELL];
		String command = cell.command == null ? "" : cell.command.trim();

		/* The send-current-line caption means the input send, not a command to type. */
		if(cell.sendInput || SEND_CURRENT_LINE.equals(command))
		{
			rows.add(inputRow(shortcuts));
			return;
		}

		KeyboardShortcuts.Row existing = shortcuts.row(KeyboardShortcuts.KEYCODE_NUMPAD_ENTER, 0);
		String existingTap = existing == null || existing.tap == null ? "" : existing.tap.trim();

		if(command.length() > 0)
		{
			// A stored pad row whose tap equals the command is added as it is, not rebuilt.
			if(existing != null && existing.pad && command.equals(existingTap) && !"input".equals(existing.action))
			{
				rows.add(existing);
			}
			else
			{
				rows.add(line(cell.keyCode, 0, command, false, false));
			}
			return;
		}

		/* A blank Enter cell keeps the existing Enter row unless the user cleared it. */
		if(!draft.enterCleared && SEND_CURRENT_LINE.equals(existingTap))
		{
			rows.add(inputRow(shortcuts));
			return;
		}

		// A cleared, blank Enter cell contributes no Enter row at all.
		if(draft.enterCleared)
		{
			return;
		}

		if(existing != null && "input".equals(existing.action))
		{
			rows.add(existing.asPad(true));
		}
		else if(existing != null && existing.pad)
		{
			rows.add(existing);
		}
	}

	/**
	 * Reuses a stored input row on Enter, marked as pad; otherwise it builds a new input row with
	 * blank texts.
	 */
	private static KeyboardShortcuts.Row inputRow(KeyboardShortcuts shortcuts)
	{
		KeyboardShortcuts.Row existing = shortcuts == null ? null : shortcuts.row(KeyboardShortcuts.KEYCODE_NUMPAD_ENTER, 0);

		if(existing != null && "input".equals(existing.action))
		{
			return existing.asPad(true);
		}

		return KeyboardShortcuts.Row.of(KeyboardShortcuts.KEYCODE_NUMPAD_ENTER, 0,
			"input", true, false, "", "").asPad(true);
	}

	/**
	 * One pad key, with a fixed key code and face plus an editable command, repeat flag and
	 * sendInput flag; only the Enter cell's sendInput is ever set here.
	 */
	public static final class Cell
	{
		public final int keyCode;
		public final String face;
		public String command = "";
		public boolean repeat = true;
		public boolean sendInput;

		private Cell(int keyCode, String face)
		{
			this.keyCode = keyCode;
			this.face = face;
		}
	}

	/**
	 * The editable state of the whole pad, where a latchKey of -1 means no latch. The edit method
	 * sets enterCleared to true when Enter is blanked or given a command, and to false when Enter
	 * is set to send input.
	 */
	public static final class Draft
	{
		public final Cell[] cells = new Cell[CELLS];
		public int modifier;
		public int latchKey = -1;
		public boolean look;
		public boolean enterCleared;

		private Draft()
		{
			for(int i = 0; i < CELLS; i++)
				{
					cells[i] = new Cell(KEYS[i], FACES[i]);
					cells[i].repeat = (i != LOOK_CELL && i != ENTER_CELL);
				}
		}
	}

	/**
	 * Builds an enabled row with the "line" action and blank extra texts; asPad(true) marks the
	 * result as a pad row.
	 */
	private static KeyboardShortcuts.Row line(int keyCode, int modifiers, String command, boolean repeat, boolean quiet)
	{
		return KeyboardShortcuts.Row.of(keyCode, modifiers, "line", true, repeat, command, "", "", quiet).asPad(true);
	}

	/** Read the pad's cells back from stored shortcut rows. */
	public static Draft fromRows(KeyboardShortcuts shortcuts)
	{
		Draft draft = empty();
		if(shortcuts == null)
		{
			return draft;
		}
		// The stored modifier fixes lookModifier, so look rows are recognized only on the opposite
		// modifier.
		draft.modifier = shortcuts.roseModifier();
		draft.latchKey = shortcuts.latchKey();
		int lookModifier = lookModifier(draft.modifier);
		List<KeyboardShortcuts.Row> rows = shortcuts.rows();
		boolean look = false;
		for(int i = 0; i < rows.size(); i++)
		{
			KeyboardShortcuts.Row row = rows.get(i);
			if(row == null)
			{
				continue;
			}
			// An input row on Enter with no modifier is checked before the pad flag, so non-pad
			// input rows also set sendInput.
			if(isEnterInput(row))
			{
				draft.cells[ENTER_CELL].sendInput = true;
				continue;
			}

			if(!row.pad)
			{
				continue;
			}

			// Rows with no pad flag or a key code outside the pad are skipped.
			int cell = cellIndex(row.keyCode);
			if(cell < 0)
			{
				continue;
			}
			if(cell == ENTER_CELL)
			{
				/* Only a plain Enter row with a real command fills the Enter cell. */
				String tap = row.tap == null ? "" : row.tap.trim();
				if(row.modifiers == 0 && tap.length() > 0 && !SEND_CURRENT_LINE.equals(tap))
				{
					draft.cells[ENTER_CELL].command = row.tap;
				}
			}
			else if(row.modifiers == lookModifier && startsWithLook(row.tap))
			{
				/* A stored look row means the pad writes look rows. */
				look = true;
			}
			else if(draft.cells[cell].command.length() == 0 || row.modifiers == draft.modifier)
			{
				draft.cells[cell].command = row.tap == null ? "" : row.tap;
				draft.cells[cell].repeat = row.repeat;
			}
		}

		draft.look = look;
		return draft;
	}

	private static boolean isEnterInput(KeyboardShortcuts.Row row)
	{
		return row.keyCode == KeyboardShortcuts.KEYCODE_NUMPAD_ENTER
			&& row.modifiers == 0
			&& "input".equals(row.action);
	}

	/**
	 * Needs "look" followed by a space after trimming, so a bare "look" row loads as an ordinary
	 * command.
	 */
	private static boolean startsWithLook(String value)
	{
		return value != null && value.trim().toLowerCase(java.util.Locale.US).startsWith("look ");
	}

	/** Caption for the latch row, naming the chosen modifier. */
	public static String latchCaption(int modifier)
	{
		// Any other value, including -1, gets the no-latch caption.
		if(modifier == KeyboardShortcuts.MOD_ALT)
		{
			return "This key, or Alt alone, turns walking on. The same key turns it off. The bar shows Pad walks.";
		}

		if(modifier == KeyboardShortcuts.MOD_CTRL)
		{
			return "This key, or Ctrl alone, turns walking on. The same key turns it off. The bar shows Pad walks.";
		}

		return "Pick Alt or Ctrl above. The numbers already walk, so there is nothing to keep on.";
	}

	/**
	 * Mirrors lookModifier: modifier 2 puts look on Ctrl, and anything else puts it on Alt.
	 */
	public static String lookCaption(int rowModifier)
	{
		if(rowModifier == KeyboardShortcuts.MOD_ALT)
		{
			return "Ctrl sends look plus that walk. A walk with a space has no look line.";
		}

		return "Alt sends look plus that walk. A walk with a space has no look line.";
	}

	/** What the latch row's chip shows: the given label while holding, else the latch key's
	 *  chord label, or "nothing" when no Alt or Ctrl modifier or no latch key is set. */
	public static String latchChip(int modifier, int latchKey, boolean holding, String label)
	{
		// Without an Alt or Ctrl modifier, the chip shows "nothing" whatever holding and latchKey
		// are.
		if(modifier == KeyboardShortcuts.MOD_ALT || modifier == KeyboardShortcuts.MOD_CTRL)
		{
			if(holding)
			{
				return label == null ? "nothing" : label;
			}
			if(latchKey < 0)
			{
				return "nothing";
			}
			// The latch key is labelled as a chord with no modifier.
			return KeyboardShortcuts.chordLabel(latchKey, 0);
		}

		return "nothing";
	}

}
