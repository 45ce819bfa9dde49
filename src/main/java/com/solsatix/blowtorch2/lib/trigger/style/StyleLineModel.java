/*
 * One line of terminal output as the trigger code saw it: the plain text with its escapes
 * stripped, and the style of each of its characters, so that byChar[i] is the style of
 * plain.charAt(i).
 */
package com.solsatix.blowtorch2.lib.trigger.style;

/** A painted line: plain text and one {@link StyleSnapshot} per character of it. */
public final class StyleLineModel {
  public final String plain;
  public final StyleSnapshot[] byChar;

  public StyleLineModel(String plain, StyleSnapshot[] byChar) {
    this.plain = plain;
    this.byChar = byChar;
  }
}
