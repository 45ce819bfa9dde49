/*
 * Names of the XML files that settings are saved in. A world's settings file is named from its
 * display name with every character that is not a letter or a digit dropped, so several display
 * names can share one file ("A (2)" and "A2" both give "A2.xml"), and a name with no letter or
 * digit gives ".xml". The launcher's list of worlds has a file of its own.
 */
package com.solsatix.blowtorch2.lib.settings;

public final class SettingsFileNames {
  /** The file that holds the launcher's list of worlds. */
  private static final String LAUNCHER_LIST = "launcher.xml";

  private SettingsFileNames() {
  }

  /** The settings file name for a world's display name. */
  public static String xmlFileName(String displayName) {
    StringBuilder name = new StringBuilder();
    if (displayName != null) {
      for (int i = 0; i < displayName.length(); i++) {
        char c = displayName.charAt(i);
        if (Character.isLetterOrDigit(c)) {
          name.append(c);
        }
      }
    }
    return name.append(".xml").toString();
  }

  /** True when {@code xmlFileName} is the launcher list's file. */
  public static boolean isLauncherList(String xmlFileName) {
    return LAUNCHER_LIST.equals(xmlFileName);
  }
}
