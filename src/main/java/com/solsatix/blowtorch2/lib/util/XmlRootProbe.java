/*
 * Reads an XML document only as far as its root element and the root's first element child,
 * and gives back their local names. A document that breaks off or is not well formed before
 * that point gives what was read up to there (null where nothing was).
 */
package com.solsatix.blowtorch2.lib.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;

public final class XmlRootProbe {

  /** Local names of the root element and of its first element child (null when absent). */
  public static final class Outline {
    private final String root;
    private final String firstChild;

    Outline(String root, String firstChild) {
      this.root = root;
      this.firstChild = firstChild;
    }

    public String root() {
      return root;
    }

    public String firstChild() {
      return firstChild;
    }
  }

  private XmlRootProbe() {
  }

  /** Reads {@code r} up to the root's first element child. */
  public static Outline outline(Reader r) throws IOException {
    String root = null;
    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
      parser.setInput(r);
      for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlPullParser.START_TAG) {
          if (root != null) {
            return new Outline(root, parser.getName());
          }
          root = parser.getName();
        } else if (event == XmlPullParser.END_TAG) {
          // The root closed without an element child.
          break;
        }
      }
    } catch (XmlPullParserException e) {
      BlowTorchLogger.logMinor("XmlRootProbe.outline", e);
    }
    return new Outline(root, null);
  }
}
