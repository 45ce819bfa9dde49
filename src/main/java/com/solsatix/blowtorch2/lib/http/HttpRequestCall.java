/*
 * Checks an HTTP request's inputs before it is sent and shapes the reply data afterwards. All
 * members are static and no state is shared between calls. rejection vets the function name,
 * method, body and URL. headerRejection separately vets the guest's request header fields. On the
 * reply side, read pulls a body stream under a byte cap, and responseHeaders flattens the
 * multi-valued header map into one lower-cased string per field.
 */
package com.solsatix.blowtorch2.lib.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rules for an HTTP request: which methods, URLs and header fields are accepted, how a response
 * body is read under a cap, and how response header fields are folded into one string each.
 */
public final class HttpRequestCall {

  /** Timeouts a guest cannot change, so a silent server fails a call. */
  public static final int TIMEOUT_MS = 10_000;

  /** Cap on a returned body, so an endless stream cannot grow without limit. */
  public static final int BODY_CAP = 256 * 1024;

  /** Content type declared when the guest did not set one, so a server can read the POST as text. */
  public static final String POST_CONTENT_TYPE = "text/plain; charset=utf-8";

  /**
   * Only the static rules are used, so no instance is ever made.
   */
  private HttpRequestCall() {}

  /** The method upper-cased so {@code get} works, or {@code null} for anything but GET and POST. */
  public static String canonicalMethod(String method) {
    if (method == null) {
      return null;
    }
    // Surrounding whitespace is dropped, so " post " maps to POST, while verbs such as PUT or HEAD
    // fall through to null.
    String cleaned = method.trim();
    if ("GET".equalsIgnoreCase(cleaned)) {
      return "GET";
    }
    if ("POST".equalsIgnoreCase(cleaned)) {
      return "POST";
    }
    return null;
  }

  /** Denies {@code url} unless it is absolute http or https with a host. */
  private static String schemeProblem(String url) {
    if (url == null || url.trim().isEmpty()) {
      return "url is empty";
    }
    URI uri;
    try {
      // The URL is trimmed here too, matching the emptiness check above; a parse error gets the
      // same message as a wrong scheme.
      uri = new URI(url.trim());
    } catch (URISyntaxException exception) {
      return "url is not http or https";
    }
    String scheme = uri.getScheme();
    // A relative URL has no scheme, and a form like http:/path has no authority and so a null
    // host, so both are refused.
    if (scheme == null
        || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
        || uri.getHost() == null
        || uri.getHost().isEmpty()) {
      return "url is not http or https";
    }
    return null;
  }

  /**
   * {@code true} when {@code headers} carries a field whose name is {@code name}, compared without
   * case. Used to add a {@code Content-Type} only when the guest did not.
   */
  public static boolean hasHeader(Map<String, String> headers, String name) {
    if (headers == null) {
      return false;
    }
    // The keys are scanned one by one because the map's own lookup is case sensitive; a null key
    // never matches.
    for (String key : headers.keySet()) {
      if (key != null && key.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The reason a request's headers cannot be sent, or {@code null} when every field is safe. The
   * connection writes a field as {@code name: value} plus CRLF, so a value carrying a line break
   * would write a header of the guest's choosing, and a name must be a plain token. A framing field
   * the connection already sets is also refused.
   */
  public static String headerRejection(Map<String, String> headers) {
    if (headers == null) {
      return null;
    }
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      String name = entry.getKey();
      String value = entry.getValue();
      // The name is checked before the framing list, so an empty or malformed name is reported as
      // invalid rather than as connection-owned.
      if (name == null || name.length() == 0 || !isToken(name)) {
        return "header name is not valid: " + name;
      }
      // Locale.ROOT keeps lower-casing independent of the default locale, so HOST and Host both
      // match the list below.
      String lower = name.toLowerCase(Locale.ROOT);
      if ("content-length".equals(lower)
          || "transfer-encoding".equals(lower)
          || "host".equals(lower)
          || "connection".equals(lower)) {
        return "header " + name + " is set by the connection";
      }
      if (value == null) {
        return "header " + name + " has no value";
      }
      // The first entry with a CR, LF or NUL ends the scan and rejects the whole map; entries
      // after it are not examined.
      for (int i = 0; i < value.length(); i++) {
        char ch = value.charAt(i);
        if (ch == '\r' || ch == '\n' || ch == 0) {
          return "header " + name + " contains a line break";
        }
      }
    }
    return null;
  }

  /** A field name that may be written unquoted, the {@code token} rule of RFC 7230. */
  private static boolean isToken(String name) {
    for (int i = 0; i < name.length(); i++) {
      char ch = name.charAt(i);
      // Any other character, such as a space, a colon or a non-ASCII letter, makes the name fail.
      if ((ch >= 'a' && ch <= 'z')
          || (ch >= 'A' && ch <= 'Z')
          || (ch >= '0' && ch <= '9')
          || "!#$%&'*+-.^_`|~".indexOf(ch) >= 0) {
        continue;
      }
      return false;
    }
    return true;
  }

  /** A response body read from a stream, clamped to {@code cap}: {@code overCap} means it ran on. */
  public static final class Read {
    /** The bytes read, at most {@code cap} of them; empty when over the cap. */
    public final byte[] bytes;

    /** {@code true} when the stream carried more than {@code cap}, and it was refused. */
    public final boolean overCap;

    public Read(boolean overCap, byte[] bytes) {
      this.overCap = overCap;
      this.bytes = bytes;
    }
  }

  /**
   * Reads {@code input} in 8 KB chunks. {@code overCap} is set only when the stream carries more
   * than {@code cap} bytes, and then no bytes are kept.
   */
  public static Read read(InputStream input, int cap) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    // total is a long, so summing chunk counts cannot overflow before the comparison with cap.
    long total = 0;
    while (true) {
      int count = input.read(buffer);
      // End of stream returns everything buffered so far; an empty stream gives an empty array
      // with overCap false.
      if (count <= 0) {
        return new Read(false, out.toByteArray());
      }
      total += count;
      // The cap is inclusive: with cap 262144, a stream of exactly 262144 bytes comes back whole,
      // while 262145 bytes sets overCap and discards what was buffered.
      if (total > cap) {
        return new Read(true, new byte[0]);
      }
      // Bytes are written only after the cap check, so the buffer never holds more than cap bytes.
      out.write(buffer, 0, count);
    }
  }

  /** The reason a request built from these inputs must not run, or {@code null} when all is valid. */
  public static String rejection(String method, String url, byte[] body, String functionName) {
    // The checks run in a fixed order and the first failure wins: function name, then method, then
    // a body on GET, then the URL.
    if (functionName == null || functionName.length() == 0) {
      return "function name is empty";
    }
    String canonical = canonicalMethod(method);
    if (canonical == null) {
      return "method must be GET or POST";
    }
    // A null or zero-length body is allowed on GET, and a POST may carry any body, including none.
    if ("GET".equals(canonical) && body != null && body.length > 0) {
      return "GET does not take a body";
    }
    return schemeProblem(url);
  }

  /**
   * The response headers as a consumer reads them: {@code name -> one string}, lower-cased, with the
   * values of a field the server sent more than once joined by a newline, so none are lost.
   */
  public static Map<String, String> responseHeaders(Map<String, List<String>> fields) {
    // A LinkedHashMap keeps the field names in the order the source map yields them.
    var result = new LinkedHashMap<String, String>();
    if (fields == null) {
      return result;
    }
    for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
      if (entry.getKey() == null || entry.getValue() == null) {
        continue; // the null key is the status line an HttpURLConnection returns first
      }
      String name = entry.getKey().toLowerCase(Locale.ROOT);
      StringBuilder value = new StringBuilder();
      // Two source keys that differ only in case land on one lower-cased name, and the later
      // values are appended; Set-Cookie [a, b] followed by set-cookie [c] gives set-cookie ->
      // "a\nb\nc".
      String prior = result.get(name);
      if (prior != null) {
        value.append(prior);
      }
      for (String v : entry.getValue()) {
        if (v == null) {
          continue;
        }
        // The newline goes only between values, so a single value has none, and a list holding
        // only nulls stores an empty string.
        if (value.length() > 0) {
          value.append('\n');
        }
        value.append(v);
      }
      result.put(name, value.toString());
    }
    return result;
  }
}
