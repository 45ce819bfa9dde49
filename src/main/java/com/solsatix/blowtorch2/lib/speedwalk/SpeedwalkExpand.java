/*
 * Expands a .walk path of counted commands ("1ne1climb vine2s") into the ';'-joined commands it
 * sends, forwards or walked back in reverse order.
 */
package com.solsatix.blowtorch2.lib.speedwalk;

import com.solsatix.blowtorch2.lib.mapper.MapDirections;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SpeedwalkExpand {

    private static final int MAX_COUNT = 99;

    /** The expansion, or where the path went wrong. */
    public static final class Result {
        public final boolean ok;
        public final String cmd;
        public final String errorBit;
        public final int errorIndex;

        private Result(boolean ok, String cmd, String errorBit, int errorIndex) {
            this.ok = ok;
            this.cmd = cmd;
            this.errorBit = errorBit;
            this.errorIndex = errorIndex;
        }
    }

    private SpeedwalkExpand() {
    }

    /**
     * Each step is a count of 1 to 99 and a command that runs to the next digit. In reverse the
     * steps run last first, each command replaced by its way back: the pair named for it, else
     * {@link MapDirections#suggestReverse}, else the command itself.
     */
    public static Result walk(String body, boolean reverse, Map<String, String> pairs,
            Map<String, DirectionData> directions) {
        List<String> steps = new ArrayList<String>();
        int i = 0;
        int length = body.length();
        while (i < length) {
            int start = i;
            while (i < length && Character.isDigit(body.charAt(i))) i++;
            if (i == start) {
                return failure(body, start, nextDigit(body, start));
            }
            String digits = body.substring(start, i);
            int count = digits.length() > 2 ? MAX_COUNT + 1 : Integer.parseInt(digits);
            int end = nextDigit(body, i);
            String command = body.substring(i, end).trim();
            if (count < 1 || count > MAX_COUNT || command.length() == 0) {
                return failure(body, start, end);
            }
            if (reverse) {
                command = wayBack(command, pairs, directions);
            }
            for (int n = 0; n < count; n++) steps.add(command);
            i = end;
        }
        StringBuilder cmd = new StringBuilder();
        for (int n = 0; n < steps.size(); n++) {
            if (n > 0) cmd.append(';');
            cmd.append(steps.get(reverse ? steps.size() - 1 - n : n));
        }
        return new Result(true, cmd.toString(), null, -1);
    }

    private static String wayBack(String command, Map<String, String> pairs, Map<String, DirectionData> directions) {
        if (pairs != null && pairs.containsKey(command)) return pairs.get(command);
        String suggested = MapDirections.suggestReverse(command, directions);
        return suggested == null ? command : suggested;
    }

    private static int nextDigit(String body, int from) {
        int i = from;
        while (i < body.length() && !Character.isDigit(body.charAt(i))) i++;
        return i;
    }

    private static Result failure(String body, int start, int end) {
        return new Result(false, null, body.substring(start, Math.max(end, start)).trim(), start);
    }
}
