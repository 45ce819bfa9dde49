/*
 * Gives imported server entries unique display names, so that no two share a display name or a
 * settings XML file, and sorts connections for display. assign runs two passes over the requested
 * names. The first keeps each name that is still free, in list order. The second gives each
 * remaining name the lowest free " (n)" suffix, starting at 2. Both passes share a set of taken
 * display names and a map from XML file name to the display names that own it, and every claim
 * updates both.
 */
package com.solsatix.blowtorch2.lib.launcher;

import com.solsatix.blowtorch2.lib.settings.SettingsFileNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ImportedServerNames {
  // Matches names that already carry a numeric suffix, e.g. "Name (3)".
  private static final Pattern NUMBERED =
      Pattern.compile("^(.*) \\((\\d+)\\)$");

  private ImportedServerNames() {
  }

  public static String textOrEmpty(final String value) {
    return text(value);
  }

  /**
   * Passes reserveStarterTutorial as false, so every non-null existing name counts as a taken
   * display name; a null or empty preferred name comes back as "Mud" or a numbered "Mud".
   */
  public static String allocate(final String preferredName, final Set<String> existingNames) {
    List<String> existing = new ArrayList<String>();
    if (existingNames != null) {
      existing.addAll(existingNames);
    }
    List<String> allocated =
        assign(existing, Collections.singletonList(preferredName), false);
    return allocated.get(0);
  }

  public static List<String> assign(final Collection<String> existingNames,
      final List<String> sourceNames, final boolean reserveStarterTutorial) {
    List<String> requested = new ArrayList<String>();
    if (sourceNames != null) {
      Iterator<String> iterator = sourceNames.iterator();
      while (iterator.hasNext()) {
        String base = iterator.next();
        // Null or empty sources become "Mud" instead of being dropped, so result index i always
        // matches source index i.
        if (base == null || base.length() == 0) {
          base = "Mud";
        }
        requested.add(base);
      }
    }

    // Several display names can map to one file name, so each file keeps a set of owners.
    HashMap<String, HashSet<String>> fileOwners = new HashMap<String, HashSet<String>>();
    if (existingNames != null) {
      Iterator<String> iterator = existingNames.iterator();
      while (iterator.hasNext()) {
        String value = iterator.next();
        if (value != null) {
          putOwner(fileOwners, value);
        }
      }
    }

    HashSet<String> usedDisplays = new HashSet<String>();
    // When reserving, only "Starter Tutorial" blocks a display name, and its file gets a fresh
    // owner set in place of any existing one. Existing names then block only by file, and a source
    // equal to an existing name may keep it, because it already owns its file.
    if (!reserveStarterTutorial && existingNames != null) {
      Iterator<String> iterator = existingNames.iterator();
      while (iterator.hasNext()) {
        String value = iterator.next();
        if (value != null) {
          usedDisplays.add(value);
        }
      }
    } else if (reserveStarterTutorial) {
      usedDisplays.add("Starter Tutorial");
      HashSet<String> owner = new HashSet<String>();
      owner.add("Starter Tutorial");
      fileOwners.put(SettingsFileNames.xmlFileName("Starter Tutorial"), owner);
    }

    String[] finalNames = new String[requested.size()];
    boolean[] duplicate = new boolean[requested.size()];
    // Example: sources ["A", "A"] with nothing existing; the first keeps "A", the second is marked
    // for numbering.
    for (int i = 0; i < requested.size(); i++) {
      String candidate = requested.get(i);
      if (canKeepExact(candidate, usedDisplays, fileOwners)) {
        finalNames[i] = candidate;
        claim(candidate, usedDisplays, fileOwners);
      } else {
        duplicate[i] = true;
      }
    }

    // Numbering waits until every exact name is claimed. For ["A", "A", "A (2)"], the second "A"
    // skips the taken "A (2)" and becomes "A (3)".
    for (int i = 0; i < requested.size(); i++) {
      if (!duplicate[i]) {
        continue;
      }
      // Strips an existing suffix, so a duplicate "A (2)" becomes "A (3)" rather than "A (2) (2)".
      String base = baseOf(requested.get(i));
      int number = 2;
      String candidate = base + " (" + number + ")";
      while (!canNumber(candidate, usedDisplays, fileOwners)) {
        number++;
        candidate = base + " (" + number + ")";
      }
      finalNames[i] = candidate;
      claim(candidate, usedDisplays, fileOwners);
    }

    List<String> result = new ArrayList<String>();
    for (int i = 0; i < finalNames.length; i++) {
      result.add(finalNames[i]);
    }
    return result;
  }

  private static String baseOf(final String candidate) {
    Matcher matcher = NUMBERED.matcher(candidate);
    // A name that is only " (3)" has an empty prefix and is kept whole as its own base.
    if (matcher.matches() && matcher.group(1).length() > 0) {
      return matcher.group(1);
    }
    return candidate;
  }

  /**
   * Returns a new sorted list without null entries. It orders by display name, then host, both
   * ignoring case, then by port string with case kept; null fields compare as empty.
   */
  public static List<MudConnection> byName(final Collection<MudConnection> connections) {
    List<MudConnection> result = new ArrayList<MudConnection>();
    if (connections == null) {
      return result;
    }
    Iterator<MudConnection> iterator = connections.iterator();
    while (iterator.hasNext()) {
      MudConnection connection = iterator.next();
      if (connection != null) {
        result.add(connection);
      }
    }
    Collections.sort(result, new Comparator<MudConnection>() {
      @Override
      public int compare(final MudConnection first, final MudConnection second) {
        int displayOrder =
            textOrEmpty(first.getDisplayName()).compareToIgnoreCase(
                textOrEmpty(second.getDisplayName()));
        if (displayOrder != 0) {
          return displayOrder;
        }
        int hostOrder =
            textOrEmpty(first.getHostName()).compareToIgnoreCase(
                textOrEmpty(second.getHostName()));
        if (hostOrder != 0) {
          return hostOrder;
        }
        return textOrEmpty(first.getPortString()).compareTo(
            textOrEmpty(second.getPortString()));
      }
    });
    return result;
  }

  private static boolean canKeepExact(final String candidate,
      final Set<String> usedDisplays, final Map<String, HashSet<String>> fileOwners) {
    if (!displayAllowed(candidate, usedDisplays)) {
      return false;
    }
    Set<String> owners = fileOwners.get(SettingsFileNames.xmlFileName(candidate));
    // An exact name passes if its file is unowned or already owned by that same display name.
    return owners == null || owners.contains(candidate);
  }

  private static boolean canNumber(final String candidate,
      final Set<String> usedDisplays, final Map<String, HashSet<String>> fileOwners) {
    if (!displayAllowed(candidate, usedDisplays)) {
      return false;
    }
    Set<String> owners = fileOwners.get(SettingsFileNames.xmlFileName(candidate));
    // Stricter than the exact check: a numbered name needs a file that no display name owns at
    // all.
    return owners == null || owners.isEmpty();
  }

  private static void claim(final String candidate, final Set<String> usedDisplays,
      final Map<String, HashSet<String>> fileOwners) {
    usedDisplays.add(candidate);
    putOwner(fileOwners, candidate);
  }

  private static boolean displayAllowed(final String candidate,
      final Set<String> usedDisplays) {
    if (usedDisplays.contains(candidate)) {
      return false;
    }
    String xmlName = SettingsFileNames.xmlFileName(candidate);
    // Rejects names whose file name is just ".xml" or which the settings code treats as a launcher
    // list.
    return !".xml".equals(xmlName) && !SettingsFileNames.isLauncherList(xmlName);
  }

  private static void putOwner(final Map<String, HashSet<String>> fileOwners, final String displayName) {
    String fileName = SettingsFileNames.xmlFileName(displayName);
    HashSet<String> owners = fileOwners.get(fileName);
    if (owners == null) {
      owners = new HashSet<String>();
      fileOwners.put(fileName, owners);
    }
    owners.add(displayName);
  }

  private static String text(final String value) {
    return value == null ? "" : value;
  }
}
