/*
 * Sorts saved XML into launcher list, world settings or unknown by the root element name and first
 * element child alone. classify reads both names with XmlRootProbe and passes them to of, which
 * holds the rules.
 */
package com.solsatix.blowtorch2.lib.launcher;

import com.solsatix.blowtorch2.lib.util.XmlRootProbe;

import java.io.IOException;
import java.io.Reader;

/**
 * Peeks at a settings document’s root (and first element child) to tell a <strong>launcher list</strong>
 * from <strong>world settings</strong> by the XML shape.
 */
public final class SettingsDocumentKind {

	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private SettingsDocumentKind() {
	}

	/** Coarse classification; {@link #UNKNOWN} means root or markers did not match the known shapes. */
	public enum Kind {
		/** {@code <root><launcher>} document. */
		LAUNCHER_LIST,

		/** {@code <blowtorch>} document, or {@code <root>} with any other first element child. */
		WORLD_SETTINGS,

		UNKNOWN
	}

	/**
	 * Classifies saved XML by its root and first element child.
	 *
	 * @throws IOException when the stream cannot be read
	 */
	public static Kind classify(Reader r) throws IOException {
		XmlRootProbe.Outline outline = XmlRootProbe.outline(r);
		return of(outline.root(), outline.firstChild());
	}

	/**
	 * Maps structural root and optional first element child into a document kind.
	 *
	 * @param root optional local name of the document root
	 * @param firstChild optional first element child (e.g. {@code launcher} inside {@code root})
	 */
	public static Kind of(String root, String firstChild) {
		if ("blowtorch".equals(root))
			return Kind.WORLD_SETTINGS;
		// Must run before the next check, or root with launcher would count as world settings;
		// root plus launcher gives LAUNCHER_LIST, root plus any other child gives WORLD_SETTINGS.
		if ("root".equals(root) && "launcher".equals(firstChild))
			return Kind.LAUNCHER_LIST;
		if ("root".equals(root) && firstChild != null)
			return Kind.WORLD_SETTINGS;
		// Reached by a root element with no child, a null root, or any other root name.
		return Kind.UNKNOWN;
	}
}
