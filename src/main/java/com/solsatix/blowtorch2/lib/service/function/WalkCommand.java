/*
 * Handles the ".walk" command. It trims the argument and checks for a leading "back" to walk in
 * reverse. When reversing, it collects <command|way back> overrides, then passes the path, the
 * reverse flag, the overrides and the connection's direction data to SpeedwalkExpand.walk. On
 * success it stores the expanded command string and a visible echo in the shared Connection.Data
 * and returns that object. Every error path writes a message to the window and returns null.
 */
package com.solsatix.blowtorch2.lib.service.function;

import com.solsatix.blowtorch2.lib.util.TextCuts;

import com.solsatix.blowtorch2.lib.service.Connection;
import com.solsatix.blowtorch2.lib.speedwalk.SpeedwalkExpand;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class WalkCommand extends SpecialCommand
{

  /**
   * Supplied at construction; each successful execute overwrites its command and visible strings
   * and returns this same instance.
   */
  private final Connection.Data mData;

  public WalkCommand(final Connection.Data data)
  {
    this.commandName = "walk";
    mData = data;
  }

  public static String usage()
  {
    return ".walk <count><command><count><command>\u2026\n" +
           "Every command has a count in front and is sent as written:\n" +
           "\".walk 1ne1sw2e3nw\" sends ne;sw;e;e;nw;nw;nw.\n" +
           "\".walk 1nw1climb vine2s\" sends nw;climb vine;s;s.\n" +
           "A command runs to the next digit, so it cannot contain one.\n" +
           ".walk back <path> walks it in reverse: \".walk back 1nw1climb vine2s\" sends n;n;climb vine;se.\n" +
           "The way back is the Reverse of the Speedwalk Directions row with that Command,\n" +
           "else the compass opposite (n\u2194s, ne\u2194sw, up\u2194down, in\u2194out), else the command as written.\n" +
           "Name a way back on the spot with <command|way back> before the path:\n" +
           "\".walk back <climb vine|down> 1nw1climb vine2s\" sends n;n;down;se.\n" +
           ".run and .rev with direction letters work as before.";
  }

  @Override
  public Object execute(final Object argument, final Connection connection)
  {
    // A null argument is treated as empty, so it shows the usage text.
    String body = argument == null ? "" : ((String) argument).trim();
    if (body.length() == 0)
    {
      connection.sendDataToWindow(getErrorMessage("Walk (.walk) usage:",
              usage()));
      return null;
    }

    boolean reverse = false;
    final String low = body.toLowerCase(Locale.US);
    // "back" is a keyword only when it stands alone or is followed by a space, so a path such as
    // "backward" is left whole.
    if (low.equals("back") || low.startsWith("back "))
    {
      reverse = true;
      // Safe because the check above guarantees the first four characters are "back".
      body = body.substring(4)
              .trim();
    }

    // Leading <command|way back> pairs override the way back for a command.
    final Map<String, String> pairs = new LinkedHashMap<>();
    while (reverse && body.startsWith("<"))
    {
      final int close = body.indexOf('>');
      final int bar = body.indexOf('|');
      // A '>' and a '|' must both exist with the bar first, so "<a>|b" is rejected because its bar
      // comes after the close.
      if (close < 0 || bar < 0 || bar > close)
      {
        connection.sendDataToWindow(getErrorMessage(
                "Bad pair in .walk back:",
                "Write a pair as <climb vine|down>: " +
                        "the command, a bar, the way back."));
        return null;
      }
      final String command = body.substring(1, bar)
              .trim();
      final String wayBack = body.substring(bar + 1, close)
              .trim();
      // Both sides are already trimmed, so "< |down>" fails here.
      if (command.length() == 0 || wayBack.length() == 0)
      {
        connection.sendDataToWindow(getErrorMessage(
                "Bad pair in .walk back:",
                "Both sides of <" + command + "|" + wayBack +
                        "> need a command."));
        return null;
      }
      pairs.put(command, wayBack);
      body = TextCuts.after(close, 1, body);
    }

    // This catches "back" followed only by pairs, with no path left to walk.
    if (body.length() == 0)
    {
      connection.sendDataToWindow(getErrorMessage("Walk (.walk) usage:",
              usage()));
      return null;
    }
    // Pairs are parsed only when reversing, so a leading '<' without "back" gets a pointed
    // message.
    if (!reverse && body.startsWith("<"))
    {
      connection.sendDataToWindow(getErrorMessage(
              "Pairs go after back:",
              ".walk back <climb vine|down> 1nw1climb vine2s"));
      return null;
    }

    final SpeedwalkExpand.Result result =
            SpeedwalkExpand.walk(body, reverse, pairs,
                    connection.getDirectionData());
    if (!result.ok)
    {
      final StringBuilder detail = new StringBuilder(".walk ");
      detail.append(reverse ? "back " : "")
              .append(body)
              .append("\nNear \"")
              .append(result.errorBit)
              .append("\" (position ")
              .append(result.errorIndex + 1)
              .append(").\nEvery command needs a count in front, 1 to 99: 1ne1climb vine2s." +
                      "\nA command cannot contain a digit; use .run with commas for that.");
      connection.sendDataToWindow(getErrorMessage(
              "Each step of .walk is a count and a command:", detail.toString()));
      return null;
    }

    mData.setCmdString(result.cmd);
    // The echo uses the raw argument, not the trimmed body, so "back" and any pairs appear as
    // typed.
    mData.setVisString(".walk " + argument);
    return mData;
  }
}
