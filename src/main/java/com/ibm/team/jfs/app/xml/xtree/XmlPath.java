package com.ibm.team.jfs.app.xml.xtree;

import java.util.ArrayList;

/**
 * A path into XML documents, in a part of the XPath syntax: steps separated by "/", "//" before a
 * step that may lie at any depth, "@" before an attribute name, "*" for any element. A path that
 * starts with one "/" starts at the document element; any other path may start anywhere, as an
 * XSLT match pattern does. Steps "." and "text()" and predicates ("[..]") do not narrow the match.
 * An unprefixed name is in the namespace given with the path; a prefixed one, whose prefix can't
 * be resolved here, is matched by its local name in any namespace.
 */
public class XmlPath extends ArrayList<XmlPathNode> {

	private static final long serialVersionUID = 1L;

	private final String path;
	private String alternateName;
	/** The number of leading steps that belong to the base path, for a path relative to one. */
	private final int baseLength;

	/**
	 * @param path the path
	 * @param namespace the namespace of unprefixed names, "*" or null for any
	 */
	public XmlPath(String path, String namespace) {
		this.path = path;
		this.baseLength = 0;
		parse(path, namespace, false);
	}

	/**
	 * A path below the last step of a base path: the steps of the base path followed by those of
	 * the sub path, which starts at the base's last step.
	 *
	 * @param base the base path
	 * @param subPath the path below it
	 * @param namespace the namespace of unprefixed names of the sub path, "*" or null for any
	 */
	public XmlPath(XmlPath base, String subPath, String namespace) {
		this.path = base.path + (subPath.startsWith("/") ? "" : "/") + subPath; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addAll(base);
		this.baseLength = base.size();
		parse(subPath, namespace, true);
	}

	private void parse(String text, String namespace, boolean relative) {
		String s = text == null ? "" : text.trim(); //$NON-NLS-1$
		// a path that doesn't start at the document element may start at any depth
		boolean descendant = !relative && !s.startsWith("/"); //$NON-NLS-1$
		int i = 0;
		if (s.startsWith("//")) { //$NON-NLS-1$
			descendant = true;
			i = 2;
		} else if (s.startsWith("/")) { //$NON-NLS-1$
			i = 1;
		}
		while (i <= s.length()) {
			int next = nextSlash(s, i);
			String step = s.substring(i, next);
			if (step.length() == 0) {
				// "//": the next step may be at any depth
				descendant = true;
			} else {
				step = stripPredicates(step).trim();
				if (!".".equals(step) && !"text()".equals(step) && step.length() != 0) { //$NON-NLS-1$ //$NON-NLS-2$
					add(newNode(step, namespace, descendant));
					descendant = false;
				}
			}
			i = next + 1;
		}
	}

	/** The next "/" outside a predicate, or the end. */
	private static int nextSlash(String s, int from) {
		int depth = 0;
		for (int i = from; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '[') {
				depth++;
			} else if (c == ']') {
				depth--;
			} else if (c == '/' && depth <= 0) {
				return i;
			}
		}
		return s.length();
	}

	private static String stripPredicates(String step) {
		int bracket = step.indexOf('[');
		return bracket < 0 ? step : step.substring(0, bracket);
	}

	private static XmlPathNode newNode(String step, String namespace, boolean descendant) {
		boolean attribute = step.startsWith("@"); //$NON-NLS-1$
		String name = attribute ? step.substring(1) : step;
		String ns = (namespace == null || namespace.length() == 0) ? XmlTreeNode.ANY : namespace;
		int colon = name.indexOf(':');
		if (colon >= 0) {
			name = name.substring(colon + 1);
			ns = XmlTreeNode.ANY;
		}
		return new XmlPathNode(attribute ? "@" + name : name, ns, descendant); //$NON-NLS-1$
	}

	int getBaseLength() {
		return baseLength;
	}

	/** @return the name a match of this path is reported by: the one set, else the path itself */
	public String getAlternateName() {
		return alternateName != null ? alternateName : path;
	}

	public void setAlternateName(String alternateName) {
		this.alternateName = alternateName;
	}

	/** @return the path as written */
	@Override
	public String toString() {
		return path;
	}
}
