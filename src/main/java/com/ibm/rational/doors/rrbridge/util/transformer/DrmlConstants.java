/*
 * Maps DRML element and attribute names to enum constants and back. Each constant's constructor
 * registers its name in a static lookup map, and fromString resolves a name, falling back to
 * UNRECOGNISED. toString returns the name, which BaseXmlTransformer's translation map uses as its
 * key.
 */
package com.ibm.rational.doors.rrbridge.util.transformer;

import java.util.HashMap;
import java.util.Map;

public class DrmlConstants {
	
	/**
	 * The enum constructors fill these maps, not this class. Reading the field from an enum first
	 * initialises DrmlConstants, so the map exists before any constant registers.
	 */
	private static Map<String, DrmlElement> elementByTag = new HashMap<String, DrmlElement>();
	private static Map<String, DrmlAttribute> attributeByTag = new HashMap<String, DrmlAttribute>();

	public static enum DrmlElement implements BaseXmlTransformer.ElementTag {
		
		STRONG("strong"),		// Bold
		PARAGRAPH("p"),
		LINEBREAK("br"),
		STRIKETHRU("strike"),	// Struckthrough
		UNDERLINE("u"),
		BLOCKQUOTE("blockquote"),
		UNORDEREDLIST("ul"),
		LISTENTRY("li"),
		SUPERSCRIPT("sup"),
		SUBSCRIPT("sub"),
		EMPHASIS("em"),			// Italics
		HYPERLINK("hyperlink"),
		RESOURCE("resource"),
		WHITESPACE(" "),
		INTERNAL_DRML_WRAPPER("drml"),		
		/**
		 * Registers a null key, which HashMap allows, and its toString returns null.
		 */
		UNRECOGNISED(null);
		
		private final String elemtag;
		
		DrmlElement (String tag) {
			elementByTag.put(tag, this);
			elemtag = tag;
		}
		public static DrmlElement fromString (String tag) {
			DrmlElement ret = elementByTag.get(tag);
			// Example: "p" gives PARAGRAPH, while "div" gives UNRECOGNISED.
			return ret == null ? DrmlElement.UNRECOGNISED : ret;
		}
		
		@Override
		public String toString () { return this.elemtag; }
	}
	
	public static enum DrmlAttribute {
		
		REFERENCE ("ref"),
		TYPE ("type"),
		STATEVERIFIER ("sv"),
		HREF ("href"),
		HEIGHT ("height"),
		WIDTH ("width"),
		SOURCE ("src"),
		UNRECOGNISED(null);

		private final String attrtag;

		DrmlAttribute (String tag) {
			attributeByTag.put(tag, this);
			attrtag = tag;
		}
		public static DrmlAttribute fromString (String tag) {
			DrmlAttribute ret = attributeByTag.get(tag);
			return ret == null ? DrmlAttribute.UNRECOGNISED : ret;
		}
		
		@Override
		public String toString () { return this.attrtag; }
	}
	
}
