/*
 * Immutable value holding one conversation message: thread id, title, plain body, timestamp,
 * own-message flag and optional colored form. The shorter constructors chain into the six-argument
 * one with mine false and colored "". Null strings are stored as "", so no getter returns null.
 */
package com.solsatix.blowtorch2.lib.chat;

/** A single conversation message. {@code body} is the plain text; the optional
 * {@code colored} form carries the same text with self-contained SGR sequences.
 * {@code mine} flags this client's own message. */
public final class ChatMessage {
  private final String threadId;
  private final String title;
  private final String body;            // plain text
  private final long whenMs;
  private final boolean mine;           // this client's own message
  private final String colored;         // plain + self-contained SGR ("" = plain)

  /**
   * Use this for a message that is not this client's own and has no colored form.
   */
  public ChatMessage(String threadId, String title, String body, long whenMs) {
    this(threadId, title, body, whenMs, false);
  }

  public ChatMessage(String threadId, String title, String body, long whenMs, boolean mine) {
    this(threadId, title, body, whenMs, mine, "");
  }

  public ChatMessage(String threadId, String title, String body, long whenMs, boolean mine, String colored) {
    this.threadId = threadId == null ? "" : threadId;
    this.title = title == null ? "" : title;
    this.body = body == null ? "" : body;
    // Stored as given with no validation, so zero or negative values pass through.
    this.whenMs = whenMs;
    this.mine = mine;
    // An empty colored string means callers should show body as plain text.
    this.colored = colored == null ? "" : colored;
  }

  public String getBody() {
    return body;
  }

  /** Self-contained colored form, or "" when there is none. */
  public String getColored() {
    return colored;
  }

  public String getThreadId() {
    return threadId;
  }

  public String getTitle() {
    return title;
  }

  public long getWhenMs() {
    return whenMs;
  }

  public boolean isMine() {
    return mine;
  }
}
