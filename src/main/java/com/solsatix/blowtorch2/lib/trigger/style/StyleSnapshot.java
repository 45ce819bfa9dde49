/*
 * The resolved style of one character of terminal output: its foreground colour (a colour space
 * and a code in it), the ANSI bright flag and bold weight. Snapshots that share a recipe render
 * the same and are written as one run.
 */
package com.solsatix.blowtorch2.lib.trigger.style;

/** One character's foreground and weight, as the terminal painted it. */
public final class StyleSnapshot {

  /** How {@link #fgCode} is read: an ANSI 30-37/39 code, an xterm-256 index or a 0xRRGGBB. */
  public enum ColorSpace { ANSI16, XTERM256, RGB }

  public final ColorSpace fgSpace;
  public final int fgCode;
  /** The ANSI bright (bold-as-bright) flag. */
  public final boolean bright;
  private final boolean bold;

  public StyleSnapshot(ColorSpace fgSpace, int fgCode, boolean bright, boolean bold) {
    this.fgSpace = fgSpace;
    this.fgCode = fgCode;
    this.bright = bright;
    this.bold = bold;
  }

  /** True when the character is drawn in bold weight. */
  public boolean isBold() {
    return bold;
  }

  /** True when {@code other} renders exactly as this snapshot does. */
  public boolean sameRecipe(StyleSnapshot other) {
    return other != null && other.fgSpace == fgSpace && other.fgCode == fgCode
        && other.bright == bright && other.bold == bold;
  }
}
