/*
 * Applies detected links to the DOM by rewriting text nodes in place. addLink first unwraps any
 * anchors already covering the link's character range, then builds an anchor carrying the URL and
 * auto-link data attributes, then splits the segment text nodes from LinkDetectorModel at the
 * link's edges and moves the covered pieces into the anchor. Splitting writes back into the model,
 * giving a segment the trailing remainder as its node and updating its position, so later lookups
 * by character index stay consistent. Resource links are also wrapped in a lazily fetching
 * ResourceLink that keeps the link text.
 */
package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.DocumentFragment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.lang.DojoObject;

public class DefaultDomModifier extends DojoObject implements LinkDetectionDomModifierStrategy {

	public boolean replaceText(Text element, String newText) {
		// Remove zero-width space characters
		element.nodeValue = element.nodeValue.replace("\u200B", "");
		return true;
	}

	public boolean addLink(DetectedLink newLink, LinkDetectorModel linkDetectorModel) {
		// Unwrapping first keeps anchors from nesting when a new link overlaps an older one.
		_removeExistingOldLinks(newLink, linkDetectorModel);
		// Create an anchor element for the link
		HTMLAnchorElement anchor = _createAnchor(newLink, linkDetectorModel);

		// Split overlapping nodes for inserting the anchor
		_splitOverlappingNodes(newLink.index, newLink.length, anchor, linkDetectorModel);

		if (newLink.isResourceLink) {
			new ResourceLink(new ResourceLink.ResourceLinkParameters().retainLinkText(true).lazyFetch(true), anchor);
		}

		return true;
	}

	private void _splitOverlappingNodes(int index, int length, HTMLAnchorElement anchor, LinkDetectorModel linkDetectorModel) {
		int i = index, j;
		while (i < index + length) {
			Segment segment = linkDetectorModel.getSegment(i);
			int position = linkDetectorModel.getPosition(i);
			int start = i - position;
			com.ibm.jdojo.dom.Node node = start == 0 ? segment.node : ((Text) segment.node).splitText(start);
			for (j = i; linkDetectorModel.getSegment(j) == segment && j < index + length; j++) {
				/*INTENTIONALLY BLANK*/
			};
			// The link ends inside this segment, so the tail is split off and becomes the
			// segment's node.
			if (j == index + length && linkDetectorModel.getSegment(j) == segment) {
				segment.node = ((Text) node).splitText(j - i);
				linkDetectorModel.updateSegmentPosition(segment, j);
			}

			// The anchor enters the DOM once, before the first covered piece.
			if ((anchor.parentNode == null)) {
				node.parentNode.insertBefore(anchor, node);
			}
			anchor.appendChild(node);
			Segment nextSegment = linkDetectorModel.getSegment(j);
			// Cursor segments between this segment and the next one in range are carried into the
			// anchor so they stay inside the link.
			if (segment == nextSegment || j >= index + length) {} else {
				Segment temp = segment.next;
				while (temp != null && temp != nextSegment) {
					if (temp.isCursor) {
						anchor.appendChild(temp.node);
					}
					temp = temp.next;
				}
			}
			i = j;
		}
	}

	private boolean _removeExistingOldLinks(DetectedLink link, LinkDetectorModel linkDetectorModel) {
		boolean removedOldLink = false;

		for (int i = link.index; i < link.index + link.length; i++) {
			Segment segment = linkDetectorModel.getSegment(i);
			if (segment.linkElement != null && segment.linkElement.parentNode != null) {
				removedOldLink |= removeAnchorElement(segment.linkElement);
			}
		}

		return removedOldLink;
	}

	private HTMLAnchorElement _createAnchor(DetectedLink link, LinkDetectorModel linkDetectorModel) {
		// Create an anchor and set its attributes
		com.ibm.jdojo.dom.HTMLAnchorElement anchor = (HTMLAnchorElement) dojo.create(HTMLTags.A, null);
		anchor.href = link.url;
		dojo.attr(anchor, LinkDetectionDataAttributes.AUTO_LINK_ATTRIBUTE, "true");
		dojo.attr(anchor, LinkDetectionDataAttributes.AUTO_LINK_ATTRIBUTE_TEXT, linkDetectorModel.getTextForLink(link));
		dojo.attr(anchor, LinkDetectionDataAttributes.AUTO_LINK_ATTRIBUTE_URL, link.url);

		return anchor;
	}

	public boolean addAttribute(Element element, String name, String value) {
		dojo.attr(element, name, value);
		return false;
	}

	public boolean removeAttribute(Element element, String name) {
		element.removeAttribute(name);
		return false;
	}

	public boolean normalizeElement(Element element) {
		// Normalization is skipped on IE
		if (!dojo.isIE()) {
			element.normalize();
			return true;
		}
		return false;
	}

	/**
	 * Unwraps the anchor by putting its children back where it stood: before the sibling saved
	 * ahead of removal, or at the end of the parent when the anchor was last.
	 */
	public boolean removeAnchorElement(Element element) {
		com.ibm.jdojo.dom.Node nextSibling = element.nextSibling;
		com.ibm.jdojo.dom.Node parent = element.parentNode;
		element.parentNode.removeChild(element);
		com.ibm.jdojo.dom.DocumentFragment fragment = dojo.doc.createDocumentFragment();
		while (element.firstChild != null) {
			fragment.appendChild(element.firstChild);
		}
		if (nextSibling != null) {
			dojo.place(fragment, (HTMLElement) nextSibling, dojo.Position.before);
		} else {
			dojo.place(fragment, (HTMLElement) parent, dojo.Position.last);
		}
		return true;
	}

	public boolean complete() {
		return false;
	}
}
