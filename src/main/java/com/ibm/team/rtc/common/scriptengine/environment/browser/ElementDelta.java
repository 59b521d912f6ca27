/*
 * Delta for an Element node; getDelta creates it for ELEMENT_NODE path entries.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import org.w3c.dom.Element;

public class ElementDelta extends NodeDelta {
	ElementDelta(NodeDelta parentDelta, Element node) {
		super(parentDelta, node);
	}
}
