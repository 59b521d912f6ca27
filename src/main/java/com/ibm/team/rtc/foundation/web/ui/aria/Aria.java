/*
 * Sets the node's aria-busy attribute to the text "true" or "false" according to isBusy.
 */
package com.ibm.team.rtc.foundation.web.ui.aria;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;

public class Aria extends DojoObject {

	public static void busy(HTMLElement node, boolean isBusy) {
		node.setAttribute("aria-busy", String.valueOf(isBusy));
	}

}
