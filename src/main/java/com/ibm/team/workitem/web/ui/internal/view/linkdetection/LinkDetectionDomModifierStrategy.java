/*
 * DOM changes used by link detection: adding links, editing text and attributes, normalizing,
 * unwrapping anchors, and a final complete step, each returning a boolean.
 */
package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.Text;

public interface LinkDetectionDomModifierStrategy {
	boolean addLink(DetectedLink newLink, LinkDetectorModel linkDetectorModel);

	boolean replaceText(Text element, String newText);

	boolean addAttribute(Element element, String name, String value);

	boolean removeAttribute(Element element, String name);

	boolean normalizeElement(Element element);

	boolean removeAnchorElement(Element element);

	boolean complete();
}
