package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;

/**
 * Util methods for dom
 */
public class DomUtil extends DojoObject {

	/**
	 * Remove child elements from the given node and append the provided node instead
	 */
	public static void replaceChildren(Node child, HTMLElement node) {
		// Clearing first leaves child as the only child of node.
		parser.removeChildren(node);
		node.appendChild(child);
	}

	public static String[] escapeXML(String[] items) {
		Console.info("Inside dom util");

		// Returns a new array and leaves items unchanged. A null array fails at items.length.
		String[] escapeddata = new String[items.length];
		for(int i = 0; i < items.length; i++){
			escapeddata[i] = Html.escape(items[i]);
		}
		return escapeddata;
	}

}
