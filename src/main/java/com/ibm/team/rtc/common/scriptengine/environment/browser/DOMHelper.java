package com.ibm.team.rtc.common.scriptengine.environment.browser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every method ignores its argument and returns "", whatever the content.
 */
public class DOMHelper {
	
	/**
	 * Placeholder for the outer HTML markup of the element.
	 * 
	 * @param element
	 * @return Always an empty string.
	 */
	public static String getOuterHTML(Element element) {
		return "";
	}
	
	/**
	 * Placeholder for the outer HTML markup of the nodes.
	 * 
	 * @param element
	 * @return Always an empty string.
	 */
	public static String getOuterHTML(NodeList element) {
		return "";
	}
	
	/**
	 * Placeholder for the HTML markup of the element's content.
	 * 
	 * @param element
	 * @return Always an empty string.
	 */
	public static String getInnerHTML(Element element) {
		return "";
	}
}
