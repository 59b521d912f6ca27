package com.ibm.rdm.fronting.server.internal.xhtmlstream.internal;

/**
 * The names of the XHTML elements and attributes that the stream transformers look for.
 */
public final class XhtmlCodec {

	private XhtmlCodec() {
	}

	/**
	 * XHTML elements, by their local name.
	 */
	public enum Element {
		A("a"), //$NON-NLS-1$
		BODY("body"), //$NON-NLS-1$
		DIV("div"), //$NON-NLS-1$
		IMG("img"), //$NON-NLS-1$
		LI("li"), //$NON-NLS-1$
		OL("ol"), //$NON-NLS-1$
		P("p"), //$NON-NLS-1$
		PRE("pre"), //$NON-NLS-1$
		SPAN("span"), //$NON-NLS-1$
		TABLE("table"), //$NON-NLS-1$
		TD("td"), //$NON-NLS-1$
		TR("tr"), //$NON-NLS-1$
		UL("ul"); //$NON-NLS-1$

		private final String value;

		private Element(String value) {
			this.value = value;
		}

		/**
		 * @return the element's local name
		 */
		public String getValue() {
			return value;
		}
	}

	/**
	 * XHTML attributes, by their local name.
	 */
	public enum Attribute {
		HREF("href"), //$NON-NLS-1$
		SRC("src"); //$NON-NLS-1$

		private final String value;

		private Attribute(String value) {
			this.value = value;
		}

		/**
		 * @return the attribute's local name
		 */
		public String getValue() {
			return value;
		}
	}
}
