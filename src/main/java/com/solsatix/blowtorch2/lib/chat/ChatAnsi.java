/*
 * Turns a chat template into a plain string and an ANSI-colored string. It takes color from the
 * template's own SGR codes, or else from the per-character snapshots (byChar) of a StyleLineModel
 * that line up with its plain text. paintTemplate reads the template one token at a time: escaped
 * escapes, SGR sequences, $N captures and literal runs. placed, locate and literalGap map captures
 * and literals to model offsets, and emit, encodeRange and sgr write the colored output. pieces
 * works the other way, parsing ANSI text into foreground and bold runs through applySgr and
 * Colorizer. Every method is static and no state is shared between calls.
 */
package com.solsatix.blowtorch2.lib.chat;

import com.solsatix.blowtorch2.lib.service.Colorizer;
import com.solsatix.blowtorch2.lib.trigger.style.StyleLineModel;
import com.solsatix.blowtorch2.lib.trigger.style.StyleSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Pure-Java helpers that turn chat/capture text into colored spans.
 *
 * <p>{@link #paintTemplate} colors a chat line that was produced from a template from the
 * paint the terminal applied to the path text the template referenced. A capture is colored
 * from the region its group matched when that region holds the same text, else from a
 * content match. A literal run between captures is tinted only when its text equals the
 * plain text between the previous capture and the next one. The returned {@code plain} is
 * always the template-rendered string, so a mismatched paint can only cost color. */
public final class ChatAnsi {

  /** Result of painting a template: {@code plain} is the exact text that was coloured,
   * {@code colored} is that same text wrapped in colour ("" when nothing was colored). */
  public static final class Painted {
    public final String plain;
    public final String colored;
    public Painted(String plain, String colored) {
      // Null becomes "", so callers can test colored.length() without a null check.
      this.plain = plain == null ? "" : plain;
      this.colored = colored == null ? "" : colored;
    }
  }

  /** One run of uniformly-styled text. {@code fgArgb} is ARGB (0 = default). */
  public static final class Piece {
    public final String text;
    public final int fgArgb;
    public final boolean bold;
    public Piece(String text, int fgArgb, boolean bold) {
      this.text = text == null ? "" : text;
      this.fgArgb = fgArgb;
      this.bold = bold;
    }
  }

  /**
   * Holds only static helpers, so no instance is ever created.
   */
  private ChatAnsi() {}

  /** Re-encode the slice of {@code text} as the terminal colored it, recovered from the
   * cached {@code model}, as a single self-contained SGR block. The resolved per-character
   * style is re-encoded; the original SGR bytes are not kept.
   *
   * <p>The slice is located in the model's plain text by content ({@link String#indexOf}).
   * If the text is not in the model, or the model is missing, this returns {@code ""}. */
  public static String encodeSlice(StyleLineModel model, String text) {
    // A hint of -1 fails the range check in placed, so the slice is found by indexOf alone.
    return encodeSlice(model, text, -1);
  }

  /** Paint a template-rendered chat line from the paint the terminal applied.
   * {@code captureValues} maps a capture group (the digits after {@code $}) to the text it
   * resolved to; {@code captureRegex} re-matches {@code capturePlain} to recover each
   * group's region. */
  public static Painted paintTemplate(StyleLineModel model, String text,
                                      Map<String, String> captureValues,
                                      String capturePlain, Pattern captureRegex) {
    // With -1, placed skips the offset check and finds capturePlain in the model by its first
    // occurrence.
    return paintTemplate(model, text, captureValues, capturePlain, captureRegex, -1);
  }

  /** As above, plus {@code capturePlainHint}: the caller's known offset of
   * {@code capturePlain} within {@code model.plain}, tried before a content search. */
  public static Painted paintTemplate(StyleLineModel model, String text,
                                      Map<String, String> captureValues,
                                      String capturePlain, Pattern captureRegex,
                                      int capturePlainHint) {
    if (text == null) text = "";
    if (!wantsPaint(text)) {
      // Plain text: nothing to bind. Keep the exact-match encode fallback so the token
      // still colors when it resolved identically.
      int sliceHint = (capturePlain != null && text.equals(capturePlain)) ? capturePlainHint : -1;
      return new Painted(text, encodeSlice(model, text, sliceHint));
    }

    // Where the captured path sits in the model, and each capture group's region inside it.
    int base = placed(model, capturePlain, capturePlainHint);
    int[] groupStart = null;
    int[] groupEnd = null;
    if (base >= 0 && captureRegex != null) {
      try {
        Matcher m = captureRegex.matcher(capturePlain);
        // matches() needs the whole capturePlain to match. For example, "(\w+) says (.*)" on "Bob
        // says hi" gives group 1 at [0,3) and group 2 at [9,11); an unmatched optional group
        // records -1.
        if (m.matches()) {
          int gc = m.groupCount();
          groupStart = new int[gc + 1];
          groupEnd = new int[gc + 1];
          for (int g = 0; g <= gc; g++) { groupStart[g] = m.start(g); groupEnd[g] = m.end(g); }
        }
      } catch (RuntimeException ignored) {
        // Any regex failure leaves both arrays null, so locate falls back to content search
        // instead of aborting the paint.
        groupStart = null;
        groupEnd = null;
      }
    }

    // plain collects uncolored text and colored collects the ANSI form. pending holds template SGR
    // that is written only once text follows, so codes with no text after them add no bytes.
    // sgrActive means template color is in force, so model paint is ignored.
    StringBuilder plain = new StringBuilder();
    StringBuilder colored = new StringBuilder();
    StringBuilder pending = new StringBuilder();
    int length = text.length();
    int i = 0;
    boolean sgrActive = false;
    int prevEnd = -1;                       // model offset where the last bound span ended
    while (i < length) {
      if (escapedSgr(text, i)) {
        // A doubled backslash keeps the following escape as literal text.
        emit(plain, colored, pending, sgrActive, model, null, "\\");
        // Skipping only the two backslashes leaves i on the escape's spelling, which no longer
        // starts an SGR, so it is copied as a literal; a raw `\\e[31m` comes out as `\e[31m`.
        i += 2;
        // The emitted backslash has no model span, so a following literal cannot be aligned.
        prevEnd = -1;
        continue;
      }
      int start = i;
      int end = sgrEnd(text, start);
      if (end > start) {
        String params = paramsOf(text, start, end);
        if (clearsToInherit(params)) {
          // A reset back to the inherited style drops template codes not yet written, and later
          // text is painted from the model again.
          pending.setLength(0);
          sgrActive = false;
        } else {
          // Model-painted output may have left a color open; a reset first keeps a partial code
          // such as "1" from stacking on it.
          if (!sgrActive && pending.length() == 0 && colored.indexOf("\u001b") >= 0) {
            pending.append("\u001b[0m");
          }
          // Every spelling of the introducer is rewritten to a real ESC, so the output holds only
          // genuine SGR.
          pending.append('\u001b').append('[').append(params).append('m');
          sgrActive = true;
          prevEnd = -1;
        }
        i = end;
        continue;
      }
      if (captureAt(text, start)) {
        int digitsStart = start + 1;
        int digitsEnd = digitsStart;
        // Digits are read greedily, so "$12" is group 12 rather than group 1 followed by "2".
        while (digitsEnd < length && text.charAt(digitsEnd) >= '0' && text.charAt(digitsEnd) <= '9') {
          digitsEnd++;
        }
        String group = text.substring(digitsStart, digitsEnd);
        boolean known = captureValues != null && captureValues.containsKey(group);
        String value;
        if (known) {
          value = captureValues.get(group);
          if (value == null) value = "";
        } else {
          // An unknown group is printed as written ("$7"); with a null span it gets no model
          // color.
          value = text.substring(start, digitsEnd);
        }
        int[] span = known
            ? locate(model, capturePlain, base, groupStart, groupEnd, parseInt(group), value)
            : null;
        if (value.length() == 0) {
          // An empty capture prints nothing but still moves prevEnd, so a literal after it can
          // align to the model.
          if (span != null) prevEnd = span[1];
        } else {
          emit(plain, colored, pending, sgrActive, model, span, value);
          prevEnd = span != null ? span[1] : -1;
        }
        i = digitsEnd;
        continue;
      }
      // Starting at start+1 always consumes at least one character, so the outer loop always
      // advances.
      for (i = start + 1; i < length && !escapedSgr(text, i) && sgrEnd(text, i) < 0
          && !captureAt(text, i); i++) {}
      String literal = text.substring(start, i);
      // Under template color the literal keeps that color, so no model span is looked up.
      int[] span = !sgrActive
          ? literalGap(model, capturePlain, base, groupStart, groupEnd, prevEnd, text, i,
              captureValues, literal)
          : null;
      emit(plain, colored, pending, sgrActive, model, span, literal);
      prevEnd = !sgrActive && span != null ? span[1] : -1;
    }
    String coloredText = colored.toString();
    // Char 27 is ESC; with none, nothing was colored and "" is returned so callers render plain
    // text.
    return new Painted(plain.toString(), coloredText.indexOf(27) >= 0 ? coloredText : "");
  }

  /** As {@link #encodeSlice(StyleLineModel, String)} but with a {@code hint} offset for
   * the start of {@code text} within {@code model.plain}. The hint is used only if it is in
   * range and the plain bytes at it match {@code text} exactly; otherwise the whole model
   * is searched by content. Pass {@code -1} to force content search. */
  public static String encodeSlice(StyleLineModel model, String text, int hint) {
    // Without both plain and byChar there is nothing to encode from.
    if (model == null || text == null || text.length() == 0
        || model.plain == null || model.byChar == null) {
      return "";
    }
    int s = placed(model, text, hint);
    if (s < 0) return "";
    return encodeRange(model, s, s + text.length());
  }

  /** Model span for a capture: its group's own region when that region holds
   * {@code value}, else the first occurrence in {@code capturePlain}, else the first in the
   * model's plain text; null if none applies. */
  private static int[] locate(StyleLineModel model, String capturePlain, int base,
                              int[] groupStart, int[] groupEnd,
                              int group, String value) {
    if (value == null) value = "";
    if (groupStart != null && group >= 0 && group < groupStart.length) {
      // The region is relative to capturePlain, so it is shifted by base; with base 20,
      // group 2 at [9,11) becomes [29,31).
      int gs = groupStart[group], ge = groupEnd[group];
      // gs >= 0 rules out groups that did not take part in the match.
      if (gs >= 0 && capturePlain != null && base >= 0
          && gs <= ge && ge <= capturePlain.length()) {
        String region = capturePlain.substring(gs, ge);
        // The region is used only if it holds exactly the resolved value, because a value may
        // differ from the text the group matched.
        if (region.equals(value)) return new int[] { gs + base, base + ge };
      }
    }
    if (value.length() == 0 || model == null || model.plain == null) return null;
    if (capturePlain != null && base >= 0) {
      // First occurrence only: a value that repeats inside capturePlain maps to its earliest copy.
      int local = capturePlain.indexOf(value);
      if (local >= 0) return new int[] { local + base, local + value.length() + base };
    }
    int at = model.plain.indexOf(value);
    if (at < 0) return null;
    return new int[] { at, at + value.length() };
  }

  /** Model span for a literal run: from the end of the previous bound span to the start of
   * the next capture's span, when the plain text there equals {@code literal}. */
  private static int[] literalGap(StyleLineModel model, String capturePlain, int base,
                                  int[] groupStart, int[] groupEnd, int prevEnd,
                                  String text, int from, Map<String, String> captureValues,
                                  String literal) {
    // A literal can be aligned only right after a bound span, so a leading literal or one after
    // template color stays unpainted.
    if (prevEnd < 0 || literal == null || literal.length() == 0
        || model == null || model.plain == null) {
      return null;
    }
    int length = text.length();
    int pos = from;
    // SGR codes between the literal and the next token are stepped over, since they take no room
    // in the model.
    while (pos < length) {
      int end = sgrEnd(text, pos);
      if (end <= pos) break;
      pos = end;
    }
    // Only a literal directly followed by a capture can be aligned; a trailing literal returns
    // null.
    if (!captureAt(text, pos)) return null;
    int digitsStart = pos + 1;
    int digitsEnd = digitsStart;
    while (digitsEnd < length && text.charAt(digitsEnd) >= '0' && text.charAt(digitsEnd) <= '9') {
      digitsEnd++;
    }
    String group = text.substring(digitsStart, digitsEnd);
    if (captureValues == null || !captureValues.containsKey(group)) return null;
    String value = captureValues.get(group);
    if (value == null) value = "";
    int[] next = locate(model, capturePlain, base, groupStart, groupEnd, parseInt(group), value);
    // The next capture must start at or after prevEnd, or the gap would be negative.
    if (next == null || next[0] < prevEnd || next[0] > model.plain.length()) return null;
    // With model "Bob says hi", prevEnd 3 and the next capture at 9, substring(3,9) is " says ".
    // That equals the literal, so [3,9) is returned.
    if (!model.plain.substring(prevEnd, next[0]).equals(literal)) return null;
    return new int[] { prevEnd, next[0] };
  }

  /** Split ANSI text into runs of uniform foreground and bold; every CSI sequence is
   * dropped and only SGR ({@code m}) sequences change the style. */
  public static List<Piece> pieces(String s) {
    // Only the real ESC form is parsed here; the backslash spellings that sgrEnd accepts stay as
    // text.
    if (s == null || s.length() == 0) return Collections.emptyList();
    List<Piece> out = new ArrayList<Piece>();
    StringBuilder text = new StringBuilder();
    // Attributes inherit from prior SGR; 38;5 and 38;2 consume their sub-params.
    int curBold = 0, curFgArgb = 0;    // 0 = default
    int pendingBold = 0, pendingFgArgb = 0;
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      // An ESC not followed by '[' is kept as an ordinary character.
      if (c == 0x1b && i + 1 < s.length() && s.charAt(i + 1) == '[') {
        int j = i + 2;
        while (j < s.length()) {
          char cj = s.charAt(j);
          if ((cj >= 'A' && cj <= 'Z') || (cj >= 'a' && cj <= 'z')) break;
          j++;
        }
        // Text after an unterminated CSI is dropped, but text before it is flushed.
        if (j >= s.length()) break;              // unterminated: treat as end of styled text
        char fin = s.charAt(j);
        if (fin == 'm') {
          // For "\e[31mred\e[0m ok", the flush at \e[0m emits "red" in red ARGB, and the final
          // flush emits " ok" with fg 0. Runs with the same style are not merged.
          flush(out, text, pendingFgArgb, pendingBold);   // text so far is in the old style
          int[] state = applySgr(s.substring(i + 2, j), curBold, curFgArgb);
          curBold = state[0];
          curFgArgb = state[1];
          pendingBold = state[0];
          pendingFgArgb = state[1];
        }
        i = j + 1;                               // drop the CSI sequence itself
      } else {
        text.append(c);
        i++;
      }
    }
    flush(out, text, pendingFgArgb, pendingBold);
    return out;
  }

  private static void flush(List<Piece> out, StringBuilder text, int fgArgb, int bold) {
    if (text.length() == 0) return;
    // Bold is carried as 0/1 here and becomes a boolean only in the Piece.
    out.add(new Piece(text.toString(), fgArgb, bold != 0));
    text.setLength(0);
  }

  /** Apply one SGR parameter string to the inherited {@code {bold, fgArgb}} state,
   * returning the new pair. An explicit {@code 0} resets; 38;5 and 38;2 consume their
   * sub-parameters; unknown parameters are ignored. An empty string resets. */
  private static int[] applySgr(String params, int bold, int fgArgb) {
    // An empty parameter list, as in "\e[m", is a full reset.
    if (params == null || params.length() == 0) return new int[] { 0, 0 };
    String[] nums = params.split(";");
    for (int n = 0; n < nums.length; n++) {
      int v = parseInt(nums[n]);
      if (v == 0) { bold = 0; fgArgb = 0; }
      else if (v == 1) bold = 1;
      else if (v == 22) bold = 0;
      else if (v == 39) fgArgb = 0;
      else if (v >= 30 && v <= 37) fgArgb = foreground(bold, v, false);
      else if (v >= 90 && v <= 97) { v -= 60; fgArgb = foreground(1, v, false); }
      else if (v == 38 && n + 2 < nums.length && parseInt(nums[n + 1]) == 5) {
        fgArgb = foreground(bold, parseInt(nums[n + 2]), true);
        n += 2;
      } else if (v == 38 && n + 4 < nums.length && parseInt(nums[n + 1]) == 2) {
        // Each channel is masked to 8 bits and full alpha is added, so 38;2;255;128;0 gives
        // 0xffff8000.
        int r = parseInt(nums[n + 2]) & 0xff, g = parseInt(nums[n + 3]) & 0xff,
            b = parseInt(nums[n + 4]) & 0xff;
        fgArgb = 0xff000000 | (r << 16) | (g << 8) | b;
        n += 4;
      }
    }
    return new int[] { bold, fgArgb };
  }

  /** Lenient integer parse: blank means 0 and a non-number means -1. */
  private static int parseInt(String s) {
    if (s == null) return -1;
    s = s.trim();
    // Blank maps to 0 because an empty SGR field, as in ";31", means reset. Overflowing or
    // non-numeric text gives -1, which no branch uses.
    if (s.length() == 0) return 0;
    try { return Integer.parseInt(s); } catch (NumberFormatException e) { return -1; }
  }

  /** True when the parameters are blank, or contain a reset and leave neither bold nor a
   * color set, so the sequence only returns to the inherited style. */
  private static boolean clearsToInherit(String params) {
    if (params == null || params.trim().length() == 0) return true;
    String[] parts = params.split(";");
    boolean reset = false;
    // A 0 anywhere counts as a reset, even one that comes after other codes.
    for (int i = 0; i < parts.length; i++) if (parseInt(parts[i]) == 0) reset = true;
    if (!reset) return false;
    // Replaying from a blank state tells whether codes after the reset set anything: "1;0" and
    // "0;22" clear, "0;31" does not.
    int[] state = applySgr(params, 0, 0);
    return state[0] == 0 && state[1] == 0;
  }

  private static void emit(StringBuilder plain, StringBuilder colored, StringBuilder pending,
                           boolean sgrActive, StyleLineModel model,
                           int[] span, String literal) {
    if (literal == null || literal.length() == 0) return;
    plain.append(literal);
    if (sgrActive) {
      // Pending template codes are written right before the first text they apply to.
      colored.append(pending);
      pending.setLength(0);
      colored.append(literal);
    } else {
      // Each model run from encodeRange starts with its own reset-based SGR, so it does not depend
      // on earlier output.
      String run = span == null ? "" : encodeRange(model, span[0], span[1]);
      // No model color for this run: close any open color so it renders plain.
      if (run.length() == 0) {
        // The reset is added only once some escape has been written, so fully plain output gets no
        // stray codes.
        if (colored.indexOf("\u001b") >= 0) colored.append("\u001b[0m");
        colored.append(literal);
      } else colored.append(run);
    }
  }

  private static boolean captureAt(String s, int i) {
    // A '$' counts only when a digit follows; "$" or "$x" stays literal.
    return i + 1 < s.length() && s.charAt(i) == '$'
        && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '9';
  }

  /** A doubled backslash directly before an escaped SGR sequence. */
  private static boolean escapedSgr(String s, int i) {
    // sgrEnd is checked from the second backslash, so the pair acts only when a backslash-spelled
    // escape follows.
    return i + 1 < s.length() && s.charAt(i) == '\\' && s.charAt(i + 1) == '\\'
        && sgrEnd(s, i + 1) > i + 1;
  }

  /** A snapshot is "default" when it carries no bold and renders as plain white, i.e.
   * reset would produce the same look: 16-color white (37) or foreground default (39). */
  private static boolean isDefault(StyleSnapshot snapshot) {
    // A missing snapshot counts as default and is encoded as a plain reset.
    if (snapshot == null) return true;
    if (snapshot.bright || snapshot.isBold()) return false;
    if (snapshot.fgSpace != StyleSnapshot.ColorSpace.ANSI16) return false;
    return snapshot.fgCode == 37 || snapshot.fgCode == 39;
  }

  /** Placement for {@code text} in the plain model: the hint if it lands on an exact byte
   * match, else the first content ({@link String#indexOf}) match, else -1. */
  private static int placed(StyleLineModel model, String text, int hint) {
    if (model == null || model.plain == null || text == null || text.length() == 0) return -1;
    // last is negative when text is longer than plain, which rejects any hint; indexOf then
    // returns -1.
    int last = model.plain.length() - text.length();
    // regionMatches needs every char at the hint to match, so a stale hint falls through to the
    // first-occurrence search.
    if (hint >= 0 && hint <= last && model.plain.regionMatches(hint, text, 0, text.length())) {
      return hint;
    }
    return model.plain.indexOf(text);
  }

  /** SGR sequence that sets {@code snapshot}'s style from a reset. */
  private static String sgr(StyleSnapshot snapshot) {
    // Every sequence begins with 0, so each run is self-contained no matter what came before.
    if (isDefault(snapshot)) return "\u001b[0m";
    StringBuilder sb = new StringBuilder("\u001b[0");
    if (snapshot.bright || snapshot.isBold()) sb.append(";1");
    StyleSnapshot.ColorSpace space = snapshot.fgSpace;
    if (space == StyleSnapshot.ColorSpace.XTERM256) {
      // For example, XTERM256 code 208 without bold gives "\e[0;38;5;208m".
      sb.append(";38;5;").append(snapshot.fgCode);
    } else if (space == StyleSnapshot.ColorSpace.RGB) {
      // An RGB color's low 24 bits are split into the r;g;b fields of 38;2.
      int rgb = snapshot.fgCode & 0xffffff;
      sb.append(";38;2;").append((rgb >> 16) & 0xff)
          .append(';').append((rgb >> 8) & 0xff).append(';').append(rgb & 0xff);
    } else {
      int code = snapshot.fgCode;
      if (code == 37 || code == 39) {
        // Default white is written only when bright needs it; otherwise the reset and an optional
        // ;1 are enough.
        if (snapshot.bright) sb.append(";37");
      } else {
        sb.append(';').append(code);
      }
    }
    return sb.append('m').toString();
  }

  /** The parameter substring of an SGR sequence {@code [start, end)}: the text between its
   * {@code [} and the final {@code m}. The introducer may be ESC or a backslash form, so the
   * parameter start is found by the next {@code [}. */
  private static String paramsOf(String s, int start, int end) {
    int lb = s.indexOf('[', start);
    if (lb < 0 || lb >= end) return "";
    // For "\x1b[1;31m" the '[' is at offset 4 and the result is "1;31".
    return s.substring(lb + 1, end - 1);   // end is one past the final 'm'
  }

  /** Whether a template contains paint we can honor: a real or escaped SGR sequence or a
   * capture reference {@code $<digits>}; a bare {@code $} or {@code $foo} is just a dollar
   * and does not force the match-and-validate path. */
  private static boolean wantsPaint(String s) {
    int n = s.length();
    for (int i = 0; i < n; i++) {
      // Any single capture or SGR start is enough to take the full paint path.
      if (captureAt(s, i) || sgrEnd(s, i) > i) return true;
    }
    return false;
  }

  /** If an SGR sequence begins at {@code i}, return the exclusive end index just past its
   * terminating {@code m}; else {@code -1}. Recognized introducers, each followed directly
   * by {@code [}: a real ESC, and the backslash spellings {@code \e}/{@code \E},
   * {@code \027}, {@code \033} and {@code \x1b}/{@code \x1B}. The sequence is scanned to its
   * first letter, which must be {@code m}; any other CSI stays literal text. */
  private static int sgrEnd(String s, int i) {
    int n = s.length();
    if (i >= n) return -1;
    char c = s.charAt(i);
    int lb = -1;
    if (c == 0x1b) {                                     // real ESC + '['
      lb = i + 1 < n && s.charAt(i + 1) == '[' ? i + 1 : -1;
    } else if (c == '\\' && i + 1 < n) {
      char d = s.charAt(i + 1);
      if ((d == 'e' || d == 'E') && i + 2 < n && s.charAt(i + 2) == '[') {
        lb = i + 2;                                      // escaped ESC
      } else if (d == '0' && i + 4 < n && s.charAt(i + 2) == '2' && s.charAt(i + 3) == '7'
          && s.charAt(i + 4) == '[') {
        lb = i + 4;                                      // \027
      } else if (d == '0' && i + 4 < n && s.charAt(i + 2) == '3' && s.charAt(i + 3) == '3'
          && s.charAt(i + 4) == '[') {
        lb = i + 4;                                      // octal \033
      } else if ((d == 'x' || d == 'X') && i + 4 < n && s.charAt(i + 2) == '1'
          && (s.charAt(i + 3) == 'b' || s.charAt(i + 3) == 'B') && s.charAt(i + 4) == '[') {
        lb = i + 4;                                      // literal \x1b / \x1B
      }
    }
    if (lb < 0) return -1;
    // Parameters run to the first ASCII letter, so digits, ';' and any other non-letters are
    // included.
    int j = lb + 1;                                          // == the '[' index + 1
    while (j < n) {
      char cj = s.charAt(j);
      if ((cj >= 'A' && cj <= 'Z') || (cj >= 'a' && cj <= 'z')) break;
      j++;
    }
    // "\033[1;32m" found at i ends with 'm' at i+9, giving i+10. A CSI ending in another letter
    // stays literal.
    if (j < n && s.charAt(j) == 'm') return j + 1;      // only a real SGR behaves as paint
    return -1;
  }

  /** Render a contiguous slice {@code [start, end)} of {@code model}'s plain text as one
   * ANSI-colored string, emitting an SGR prefix at every style-run boundary inside it.
   * Returns "" when the range is invalid or every character has the default style. */
  private static String encodeRange(StyleLineModel model, int start, int end) {
    if (model == null || model.byChar == null || model.plain == null
        || start < 0 || end > model.byChar.length || start >= end || end > model.plain.length()) {
      return "";
    }
    boolean anyStyled = false;
    for (int i = start; i < end; i++) {
      if (!isDefault(model.byChar[i])) { anyStyled = true; break; }
    }
    // An all-default range gives "", so the caller writes plain text instead of codes that change
    // nothing.
    if (!anyStyled) return "";
    StringBuilder sb = new StringBuilder();
    int pos = start;
    while (pos < end) {
      StyleSnapshot st = model.byChar[pos];
      int run = pos + 1;
      while (run < end && st != null && st.sameRecipe(model.byChar[run])) run++;
      sb.append(sgr(st));
      // For "abc" with "ab" in ANSI red (31) and "c" default, this yields "\e[0;31mab\e[0mc".
      sb.append(model.plain, pos, run);
      pos = run;
    }
    return sb.toString();
  }

  /** Map a parsed SGR state ({@code bold 0/1}, ANSI or xterm-256 {@code code}) to an
   * opaque ARGB. */
  private static int foreground(int bold, int code, boolean xterm256) {
    // A palette value whose alpha byte is zero gets 0xff alpha so the color is opaque; a nonzero
    // alpha is kept.
    int c = Colorizer.getColorValue(Integer.valueOf(bold), Integer.valueOf(code), xterm256);
    // Add full alpha when the palette value carries none.
    return (c & 0xff000000) == 0 ? (c | 0xff000000) : c;
  }
}
