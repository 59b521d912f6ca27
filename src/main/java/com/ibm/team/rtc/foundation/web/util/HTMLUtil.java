/*
 * Tests whether a DOM node is a given element type by comparing its lowercased node name with the
 * tag value cast to a string.
 */
package com.ibm.team.rtc.foundation.web.util;

import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;

public class HTMLUtil extends DojoObject {

	public static boolean is(Node node, HTMLTags.Enum<?> val) {
		return node.nodeName.toLowerCase() == Types.cast(val, String.class);
	}
}
