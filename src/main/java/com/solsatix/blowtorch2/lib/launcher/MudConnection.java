/*
 * One saved world in the launcher's list: the name shown for it, and the host and port that
 * its connection opens. The port is kept as the text the user entered.
 */
package com.solsatix.blowtorch2.lib.launcher;

/** A launcher entry: display name, host name and port. */
public final class MudConnection {
  private final String displayName;
  private final String hostName;
  private final String portString;

  public MudConnection(String displayName, String hostName, String portString) {
    this.displayName = displayName;
    this.hostName = hostName;
    this.portString = portString;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getHostName() {
    return hostName;
  }

  public String getPortString() {
    return portString;
  }
}
