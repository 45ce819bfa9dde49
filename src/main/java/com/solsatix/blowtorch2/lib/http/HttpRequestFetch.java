/*
 * Runs one HTTP request over HttpURLConnection and reports every result, including failures, as an
 * Outcome instead of throwing. fetch sets timeouts, redirect policy and the caller's header
 * fields, then writes the body for a POST. It then reads the status and headers and checks that
 * the final URL is still http or https. Finally it reads the body through HttpRequestCall.read
 * under BODY_CAP. fetch itself does not call rejection or headerRejection; method, url and headers
 * go to the connection as given.
 */
package com.solsatix.blowtorch2.lib.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/** Calls a server and reads its reply. See {@link HttpRequestCall} for deny paths. */
public final class HttpRequestFetch {

  /** The result of a fetch: success flag, status, body, error text, and headers. */
  public static final class Outcome {

    /** {@code true} only for a 2xx status within the body cap. */
    public final boolean ok;

    /** HTTP status, or {@code 0} when the server was never reached. */
    public final int status;

    /** Response body, empty when the server sent none or the request failed. */
    public final byte[] body;

    /** Reason the request failed, or {@code "server answered N"} for a non-2xx reply. */
    public final String err;

    /** Response header fields, lower-cased and joined across repeats. Empty when none arrived. */
    public final Map<String, String> headers;

    /**
     * Null body and headers are replaced by empty values, so callers can read both without null
     * checks.
     */
    private Outcome(boolean ok, int status, byte[] body, String err, Map<String, String> headers) {
      this.ok = ok;
      this.status = status;
      this.body = body == null ? new byte[0] : body;
      this.err = err;
      this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
    }

    /** A 2xx reply carrying a body and its header fields. */
    public static Outcome success(int status, byte[] body, Map<String, String> headers) {
      return new Outcome(true, status, body, null, headers);
    }

    /** A reply that came but is not 2xx, carrying the body it sent along with its header fields. */
    public static Outcome http(int status, byte[] body, Map<String, String> headers) {
      // A 404, for example, gives ok false and err "server answered 404", while still keeping any
      // error page the server sent.
      return new Outcome(false, status, body, "server answered " + status, headers);
    }

    /** A failed request, with an empty body and whatever status and header fields were known. */
    public static Outcome transport(int status, String reason, Map<String, String> headers) {
      return new Outcome(false, status, new byte[0], reason, headers);
    }
  }

  private HttpRequestFetch() {}

  /** Fetches with no extra headers, following redirects. */
  public static Outcome fetch(String method, String url, byte[] body) {
    // Because null headers are passed, a POST through this overload always gets the default
    // Content-Type.
    return fetch(method, url, body, null, true);
  }

  /**
   * Performs one request and reports failures as an {@link Outcome} rather than throwing. Passes
   * {@code followRedirects} to {@link HttpURLConnection#setInstanceFollowRedirects}. Applies {@code
   * headers} verbatim and declares {@link HttpRequestCall#POST_CONTENT_TYPE} as the {@code
   * Content-Type} for a {@code POST} that leaves it unspecified. Reads the response header fields
   * into {@link Outcome#headers}. Closes the connection in every path.
   */
  public static Outcome fetch(
      String method, String url, byte[] body, Map<String, String> headers, boolean followRedirects) {
    HttpURLConnection connection = null;
    InputStream input = null;
    // status and responseHeaders live outside the try, so a failure after the reply arrived still
    // reports them; status stays 0 when the failure comes before getResponseCode.
    int status = 0;
    Map<String, String> responseHeaders = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(HttpRequestCall.TIMEOUT_MS);
      connection.setReadTimeout(HttpRequestCall.TIMEOUT_MS);
      connection.setInstanceFollowRedirects(followRedirects);
      connection.setUseCaches(false);
      connection.setRequestMethod(method);
      if (headers != null) {
        for (Map.Entry<String, String> field : headers.entrySet()) {
          connection.setRequestProperty(field.getKey(), field.getValue());
        }
      }

      // Only the exact upper-case POST writes a body, so the method is expected in the form
      // canonicalMethod returns; a body given with GET is never sent.
      if ("POST".equals(method)) {
        byte[] payload = body == null ? new byte[0] : body;
        connection.setDoOutput(true);
        // A Content-Type the guest set in any letter case takes precedence over the default.
        if (!HttpRequestCall.hasHeader(headers, "Content-Type")) {
          connection.setRequestProperty("Content-Type", HttpRequestCall.POST_CONTENT_TYPE);
        }
        // Once the output stream is taken the connection counts as connected and request
        // properties can no longer be set, so every header step must come before this.
        OutputStream out = connection.getOutputStream();
        try {
          out.write(payload);
        } finally {
          out.close();
        }
      }

      // This sends the request if it was not sent already and follows redirects when enabled; the
      // headers read next come from the final reply.
      status = connection.getResponseCode();
      responseHeaders = HttpRequestCall.responseHeaders(connection.getHeaderFields());

      // The URL the connection ended on must still be http or https.
      String landed = connection.getURL() == null ? null : connection.getURL().getProtocol();
      if (landed == null
          || !("http".equalsIgnoreCase(landed) || "https".equalsIgnoreCase(landed))) {
        // In this case the status and headers of the landed reply are still reported, but its body
        // is never read.
        return Outcome.transport(status, "redirect left http", responseHeaders);
      }

      // A non-2xx body comes from the error stream; getInputStream would throw for it.
      boolean ok = status >= 200 && status <= 299;
      input = ok ? connection.getInputStream() : connection.getErrorStream();
      // A null stream, such as an error reply with no content, is treated as an empty body rather
      // than a failure.
      if (input == null) {
        return ok
            ? Outcome.success(status, new byte[0], responseHeaders)
            : Outcome.http(status, new byte[0], responseHeaders);
      }

      HttpRequestCall.Read read = HttpRequestCall.read(input, HttpRequestCall.BODY_CAP);
      // An oversized body turns even a 2xx reply into a failure, with ok false and the real status
      // kept.
      if (read.overCap) {
        return Outcome.transport(status, "body is over 256 KB", responseHeaders);
      }
      return ok
          ? Outcome.success(status, read.bytes, responseHeaders)
          : Outcome.http(status, read.bytes, responseHeaders);
    } catch (Exception exception) {
      // Timeouts, refused connections and protocol errors all end up here; an exception with no
      // message reports its simple class name instead.
      String reason = exception.getMessage();
      if (reason == null || reason.length() == 0) {
        reason = exception.getClass().getSimpleName();
      }
      return Outcome.transport(status, reason, responseHeaders);
    } finally {
      // This runs on every return path, including the early ones above; input stays null on paths
      // that never opened a body stream.
      if (input != null) {
        try {
          input.close();
        } catch (IOException ignore) {
          // Closing is best effort.
        }
      }
      if (connection != null) {
        // The connection is released on every path, including after an exception thrown while
        // connecting.
        connection.disconnect();
      }
    }
  }
}
