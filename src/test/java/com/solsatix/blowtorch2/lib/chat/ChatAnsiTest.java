/*
 * Checks ChatAnsi. It rebuilds a chat line from a template twice, once as plain text and once as
 * text with ANSI SGR codes, taking colors from a style model of the original line. It also splits
 * coded text into pieces that each carry a foreground color and a bold flag. The constants are
 * per-character styles in the 16- and 256-color spaces, and bobSaysHi builds the model that the
 * template tests share.
 */
package com.solsatix.blowtorch2.lib.chat;

import static org.junit.Assert.assertEquals;

import com.solsatix.blowtorch2.lib.trigger.style.StyleLineModel;
import com.solsatix.blowtorch2.lib.trigger.style.StyleSnapshot;
import com.solsatix.blowtorch2.lib.trigger.style.StyleSnapshot.ColorSpace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;

public class ChatAnsiTest {

    private static final String E = "\u001b[";
    /**
     * The last argument is bold: GREEN_BOLD, the only style setting it, is the only one written
     * with a 1 below.
     */
    private static final StyleSnapshot RED = new StyleSnapshot(ColorSpace.ANSI16, 31, false, false);
    private static final StyleSnapshot PLAIN = new StyleSnapshot(ColorSpace.ANSI16, 37, false, false);
    private static final StyleSnapshot GREEN_BOLD = new StyleSnapshot(ColorSpace.ANSI16, 32, false, true);
    private static final StyleSnapshot ORANGE = new StyleSnapshot(ColorSpace.XTERM256, 208, false, false);

    /** "Bob says hi": Bob red, " says " plain, "hi" bold green. */
    private static StyleLineModel bobSaysHi() {
        StyleSnapshot[] by = new StyleSnapshot[11];
        // Characters 0 to 2 are Bob, 3 to 8 are " says " and 9 to 10 are hi, eleven in all.
        for (int i = 0; i < 11; i++) by[i] = i < 3 ? RED : i < 9 ? PLAIN : GREEN_BOLD;
        return new StyleLineModel("Bob says hi", by);
    }

    /**
     * Pairs the arguments as key, value, key, value.
     */
    private static Map<String, String> values(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static final Pattern SAYS = Pattern.compile("(\\w+) says (.*)");

    @Test
    public void capturesTakeTheirRegionsPaintAndLiteralsOnlyAMatchingGap() {
        // Each capture is painted from the model region it came from, starting with 0 to reset.
        // The literal " says " is written plain after a reset.
        ChatAnsi.Painted p = ChatAnsi.paintTemplate(bobSaysHi(), "$1 says $2",
                values("1", "Bob", "2", "hi"), "Bob says hi", SAYS);
        assertEquals("Bob says hi", p.plain);
        assertEquals(E + "0;31mBob" + E + "0m says " + E + "0;1;32mhi", p.colored);

        // A hint that does not land on the text falls back to a content search.
        StyleSnapshot[] by = new StyleSnapshot[5];
        for (int i = 0; i < 5; i++) by[i] = i < 2 ? PLAIN : ORANGE;
        StyleLineModel shifted = new StyleLineModel("> Ann", by);
        // The trailing 0 is the position hint; in "> Ann" the name starts at 2.
        p = ChatAnsi.paintTemplate(shifted, "<$1>", values("1", "Ann"), "Ann",
                Pattern.compile("(\\w+)"), 0);
        assertEquals("<Ann>", p.plain);
        // The literals < and > lie outside the model and carry no codes; the capture takes the
        // 256-color form 38;5;208.
        assertEquals("<" + E + "0;38;5;208mAnn" + E + "0m>", p.colored);
    }

    @Test
    public void templateColorOverridesModelUntilAResetAndEscapedEscapesStayText() {
        // The backslash forms \e and \x1b here, and \033 below, stand for the escape character. A
        // code from the template is written as given, with no leading 0.
        ChatAnsi.Painted p = ChatAnsi.paintTemplate(bobSaysHi(), "\\e[33m[chat]\\x1b[0m $1",
                values("1", "Bob"), "Bob says hi", SAYS);
        assertEquals("[chat] Bob", p.plain);
        // The template's own reset closes its color before the model paint of Bob begins.
        assertEquals(E + "33m[chat]" + E + "0m " + E + "0;31mBob", p.colored);

        // After model paint a partial template code is preceded by a reset; codes with no text
        // after them are not written.
        p = ChatAnsi.paintTemplate(bobSaysHi(), "$1\\033[1m!\\e[32m", values("1", "Bob"),
                "Bob says hi", SAYS);
        assertEquals("Bob!", p.plain);
        assertEquals(E + "0;31mBob" + E + "0m" + E + "1m!", p.colored);

        // The template holds two backslashes before e; they give one literal backslash, so \e[31m
        // stays text in both outputs.
        p = ChatAnsi.paintTemplate(bobSaysHi(), "\\\\e[31m$1", values("1", "Bob"),
                "Bob says hi", SAYS);
        assertEquals("\\e[31mBob", p.plain);
        assertEquals("\\e[31m" + E + "0;31mBob", p.colored);
    }

    @Test
    public void plainTextIsEncodedOnlyWhenTheModelHoldsIt() {
        // With no values, matched text or pattern, the template is plain text, painted only where
        // it matches the model's text.
        ChatAnsi.Painted p = ChatAnsi.paintTemplate(bobSaysHi(), "Bob says", null, null, null);
        assertEquals("Bob says", p.plain);
        assertEquals(E + "0;31mBob" + E + "0m says", p.colored);
        // Ann is not in the model; " says " is, but on its own it is expected to give empty coded
        // output too, as does any template with a null model.
        assertEquals("", ChatAnsi.paintTemplate(bobSaysHi(), "Ann", null, null, null).colored);
        assertEquals("", ChatAnsi.paintTemplate(bobSaysHi(), " says ", null, null, null).colored);
        assertEquals("", ChatAnsi.paintTemplate(null, "$1", values("1", "x"), "x", null).colored);
    }

    @Test
    public void piecesSplitOnSgrAndFollowForegroundAndBold() {
        // SGR sequences split the text. The 2K sequence, which does not end in m, is dropped
        // without a split, and the unfinished 31 at the end is dropped as well.
        List<ChatAnsi.Piece> ps = ChatAnsi.pieces(
                "a" + E + "1;31mb" + E + "38;5;196mc" + E + "22;38;2;255;128;0md" + E + "2K"
                + E + "0me" + E + "94mf" + E + "mg" + E + "31");
        String[] text = { "a", "b", "c", "d", "e", "f", "g" };
        // Colors are ARGB, with 0 where no color is set; 38;5;196 and the true-color
        // 38;2;255;128;0 give ff0000 and ff8000.
        int[] fg = { 0, 0xffff5555, 0xffff0000, 0xffff8000, 0, 0xff5555ff, 0 };
        // 22 clears bold for d but keeps its color; 0m and the empty m both reset color and bold.
        boolean[] bold = { false, true, true, false, false, false, false };
        assertEquals(text.length, ps.size());
        for (int i = 0; i < text.length; i++) {
            assertEquals(text[i], ps.get(i).text);
            assertEquals("fg of " + text[i], fg[i], ps.get(i).fgArgb);
            assertEquals("bold of " + text[i], bold[i], ps.get(i).bold);
        }
    }
}
