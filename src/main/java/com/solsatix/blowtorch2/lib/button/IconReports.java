package com.solsatix.blowtorch2.lib.button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Turns already-gathered state into .icon reply text. No platform classes: the
 * caller hands in plain names.
 *
 * Every block ends with a newline, so replies stitch cleanly when a path has
 * more than one thing to report.
 */
public final class IconReports {

    private IconReports() {}

    /** A folder's subfolders and top-level files, each sorted. */
    public static String files(String heading, List<String> names, List<String> folders) {
        StringBuilder out = new StringBuilder();
        // A null or empty heading falls back to "Icon folder".
        out.append(heading == null || heading.length() == 0 ? "Icon folder" : heading)
                .append(":\n");
        if (folders != null && !folders.isEmpty()) {
            // Sorting is String natural order, so capitals come first: "b" and "A" list as "A/"
            // then "b/".
            List<String> sorted = new ArrayList<>(folders);
            Collections.sort(sorted);
            for (int i = 0; i < sorted.size(); i++) {
                out.append("  ").append(sorted.get(i)).append("/\n");
            }
            // One real example, taken from an actual folder, so a user who has
            // only ever seen top-level files knows the slash syntax exists.
            out.append("  A file in a subfolder: .icon set <label> ")
                    .append(sorted.get(0)).append("/< file>.png\n");
        }
        // With subfolders but no top-level files, "(none)" is left out so the reply does not call
        // the folder empty.
        if ((names == null || names.isEmpty()) && folders != null && !folders.isEmpty()) {
            return out.toString();
        }
        if (names == null || names.isEmpty()) {
            return out.append("  (none)\n").toString();
        }
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        for (int i = 0; i < sorted.size(); i++) {
            out.append("  ").append(sorted.get(i)).append("\n");
        }
        return out.toString();
    }

    /** One set's members, sorted, under its label. */
    public static String oneSet(String label, List<String> members) {
        StringBuilder out = new StringBuilder();
        out.append(label).append(":\n");
        if (members == null || members.isEmpty()) {
            out.append("  (none)\n");
            return out.toString();
        }
        List<String> sorted = new ArrayList<>(members);
        Collections.sort(sorted);
        for (int i = 0; i < sorted.size(); i++) {
            out.append("  ").append(sorted.get(i)).append("\n");
        }
        return out.toString();
    }

    /**
     * The bare .icon listing: each built-in set with its member count.
     * {@code folderLine} is the optional named-folder status line (null or
     * empty omits it).
     */
    public static String sets(Map<String, List<String>> built, String folderLine) {
        StringBuilder out = new StringBuilder();
        out.append("Built-in icons:\n");
        if (built == null || built.isEmpty()) {
            out.append("  (none)\n");
        } else {
            List<String> rootKeys = new ArrayList<>(built.keySet());
            Collections.sort(rootKeys);
            for (int i = 0; i < rootKeys.size(); i++) {
                String label = rootKeys.get(i);
                List<String> members = built.get(label);
                // A set mapped to a null list is shown with a count of 0 rather than skipped.
                int count = members == null ? 0 : members.size();
                out.append("  ").append(label).append(" (").append(count).append(")\n");
            }
        }
        if (folderLine != null && folderLine.length() > 0) {
            out.append(folderLine).append("\n");
        }
        return out.toString();
    }

    /** The .icon status block. */
    public static String status(String folderLine) {
        StringBuilder out = new StringBuilder();
        // An empty line counts as no folder, the same as null.
        if (folderLine == null || folderLine.length() == 0) {
            out.append("No icon folder.\n")
                    .append(".icon folder chooses one.\n");
        } else {
            out.append(folderLine).append("\n")
                    .append(".icon set LOOK sword.png\n");
        }
        return out.toString();
    }
}
