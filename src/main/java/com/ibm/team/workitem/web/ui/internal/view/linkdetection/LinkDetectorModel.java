/*
 * Flattens a DOM subtree into one string for link-detection regexes, then wraps detected ranges of
 * that string in anchor elements. The constructor runs two traversals: ModelInitializer normalizes
 * text nodes, strips zero-width spaces on WebKit and tags existing auto-link anchors, then
 * CreateSegmentsVisitor yields the segments whose text is joined and whose start offsets go into
 * _positions. insertLink is called per detected link, keeping, replacing or creating anchors and
 * splitting text nodes. complete is called afterwards to unwrap tagged auto-links that no
 * insertLink call kept, and changed reports whether the DOM was altered.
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
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.ui.dom.DomTraverser;
import com.ibm.team.rtc.foundation.web.ui.dom.DomVisitor;

public class LinkDetectorModel extends DojoObject {
	/**
	 * Set on each existing auto-link at construction; insertLink clears it from anchors it keeps,
	 * and complete unwraps anchors still carrying it.
	 */
	private static final String AUTO_LINK_ATTRIBUTE_TAG = "data-cke-rtc-autolink-tag"; //$NON-NLS-1$
	private String _textForRegex;
	private HTMLAnchorElement[] _autoLinks;
	private boolean _changed;
	private Segment[] _segments;
	/**
	 * Parallel to _segments: _positions[i] is the offset in _textForRegex where _segments[i]
	 * starts.
	 */
	private int[] _positions;

	LinkDetectorModel(Node root) {
		DomTraverser domTraverser = new DomTraverser(root);
		
		ModelInitializer modelInit = new ModelInitializer();
		domTraverser.accept(modelInit);
		this._autoLinks = modelInit._autoLinks;
		this._changed = modelInit.changed;
		
		CreateSegmentsVisitor visitor = new CreateSegmentsVisitor(root);
		domTraverser.accept(visitor);
		this._segments = visitor.storedSegments();
		
		this._positions = new int[this._segments.length];

		this._textForRegex = ""; //$NON-NLS-1$
		// Example: segments "ab", separator, "cd" give text "ab\ncd" and positions 0, 2, 3.
		int pos = 0;
		for (int i = 0; i < this._segments.length; i++) {
			Segment s = this._segments[i];
			this._positions[i] = pos;
			if (s.isSeparator) {
				// A separator counts as one character, so regex offsets stay aligned with segment
				// positions.
				this._textForRegex += '\n';
				pos += 1;
			} else {
				this._textForRegex += s.plainText;
				int length = s.plainText.length();
				pos += length;
			}
		}
	}

	String getText() {
		return this._textForRegex;
	}

	void insertLink(DetectedLink link) {
		int index = link.index;
		int length = link.length;
		Element existingLink = this._findExistingLink(link);
		// An anchor already spanning exactly this range with the same text and URL is kept;
		// clearing its tag stops complete from unwrapping it.
		if (existingLink != null) {
			dojo.removeAttr(existingLink,LinkDetectorModel.AUTO_LINK_ATTRIBUTE_TAG);
			return;
		} 
		this._removeExistingOldLinks(link);
		HTMLAnchorElement anchor = this._createAnchor(link);
		// This loop handles merging into the anchor the splits of text
		// nodes inside that represent the bounds of the index and length
		for (int i = index, j; i < index + length; i = j) {
			Segment segment = this._getSegment(i);
			int position = this._getPosition(i);
			// Offset inside the segment's text node; a segment starting at 10 with i = 12 splits
			// at 2, so newNode holds the text from offset 12 on.
			int splitIndex = i - position;
			Node newNode = splitIndex == 0 ? segment.node : ((Text) segment.node).splitText(splitIndex); 
					
			// Stops at the link's end or at the first index belonging to another segment.
			for (j = i; this._getSegment(j) == segment && j < index  + length; j++) { };
			// The link ends inside this segment: split off the tail, let the segment refer to it
			// and move its start to j. Example: "abcdef" at 10, link 12 length 3 gives newNode
			// "cde", tail "f" at position 15.
			if (j == index + length && this._getSegment(j) == segment) {
				segment.node = ((Text) newNode).splitText(j - i);
				this._positions[JSArrays.indexOf(this._segments, segment)] = j;
			}
			//insert the anchor before the first wrapped node
			if (anchor.parentNode == null) {
				newNode.parentNode.insertBefore(anchor, newNode);
			}
			anchor.appendChild(newNode);
			Segment nextSegment = this._getSegment(j);
			// Cursor segments lying between this segment and the next one in the range are pulled
			// into the anchor too.
			if (segment != nextSegment && j < index + length) {
				Segment next = segment.next;
				while (next != null && next != nextSegment) {
					//This just pulls all of the open position segments that are inside this boundary inside
					if (next.isCursor) {
						anchor.appendChild(next.node);
					}
					next = next.next;
				}
			}
		}
		if (link.isResourceLink) {
			new ResourceLink(new ResourceLink.ResourceLinkParameters().retainLinkText(true).lazyFetch(true), anchor);
		}
	}

	private Element _findExistingLink(DetectedLink link) {
		String text = this._getTextForLink(link);
		Segment preSegment = link.index > 0 ? this._getSegment(link.index - 1) : null;
		Segment segment = this._getSegment(link.index);
		Segment endSegment = this._getSegment(link.index + link.length - 1);
		// Null when the link reaches the end of the text.
		Segment postSegment = (link.index + link.length) < this._textForRegex.length() ? this
				._getSegment(link.index + link.length) : null;
		// Start and end must lie in the same anchor, and the neighbours just outside the range
		// must not, so the anchor covers exactly the range.
		if (segment.linkElement == null || segment.linkElement != endSegment.linkElement) {
			return null;
		}
		if ((preSegment != null && segment.linkElement == preSegment.linkElement)
				|| (postSegment != null && segment.linkElement == postSegment.linkElement)) {
			return null;
		}
		return dojo.attr(segment.linkElement, LinkDetectionDataAttributes.AUTO_LINK_ATTRIBUTE_TEXT)  == text
				&& dojo.attr(segment.linkElement, LinkDetectionDataAttributes.AUTO_LINK_ATTRIBUTE_URL) == link.url ? 
						segment.linkElement : null;
	}
	
	private HTMLAnchorElement _createAnchor(DetectedLink link) {
		HTMLAnchorElement anchor = (HTMLAnchorElement) dojo.create(HTMLTags.A, null);
		anchor.href = link.url;
		dojo.attr(anchor, LinkDetectionDataAttributes.AUTO_LINK_ATTRIBUTE, "true"); //$NON-NLS-1$
		dojo.attr(anchor, LinkDetectionDataAttributes.AUTO_LINK_ATTRIBUTE_TEXT, this._getTextForLink(link));
		dojo.attr(anchor, LinkDetectionDataAttributes.AUTO_LINK_ATTRIBUTE_URL, link.url);
		this._changed = true;
		return anchor;
	}
	
	private String _getTextForLink(DetectedLink link) {
			return this._textForRegex.substring(link.index, link.index + link.length);
	}

	/**
	 * The text of the link's range, as _getTextForLink gives it; for a DOM modifier strategy.
	 */
	public String getTextForLink(DetectedLink link) {
		return this._getTextForLink(link);
	}
	
	/**
	 * Unwraps every anchor overlapping the range, keeping its children, so anchors never nest.
	 */
	private void _removeExistingOldLinks(DetectedLink link) {
		for (int i = link.index; i < (link.index + link.length); i++) {
			Segment segment = this._getSegment(i);
			if (segment.linkElement != null && segment.linkElement.parentNode != null) {
				this._removeAnchorElement(segment.linkElement);
			}
		}
	}

	/**
	 * Meant to run after all insertLink calls, when only untouched tagged anchors still carry the
	 * tag.
	 */
	void complete() {
		for (HTMLAnchorElement anchor : this._autoLinks) {
			if (!dojo.hasAttr(anchor, LinkDetectorModel.AUTO_LINK_ATTRIBUTE_TAG))  {
				continue;
			}
			if (anchor.parentNode != null) {
				this._removeAnchorElement(anchor);
				this._changed = true;
			}
		}
	}

	boolean changed() {
		return this._changed;
	}

	/**
	 * Linear scan returning the last non-cursor segment whose start is at most index; cursor
	 * segments never win. With positions 0, 2, 3, index 2 gives the separator. Before any match
	 * the first segment is returned.
	 */
	private Segment _getSegment(int index) {
		Segment current = this._segments[0];
		for (int i = 0; i < this._positions.length; i++) {
			int pos = this._positions[i];
			if (pos > index) {
				return current;
			}
			current = this._segments[i].isCursor ? current : this._segments[i];
		}
		return current;
	}
	
	/**
	 * The segment at index, as _getSegment finds it; for a DOM modifier strategy.
	 */
	public Segment getSegment(int index) {
		return this._getSegment(index);
	}

	/**
	 * The start offset of the segment at index, as _getPosition finds it.
	 */
	public int getPosition(int index) {
		return this._getPosition(index);
	}

	/**
	 * Moves the segment's start offset to position, as insertLink does when a link ends inside the
	 * segment and the segment keeps the tail of its split text node.
	 */
	public void updateSegmentPosition(Segment segment, int position) {
		this._positions[JSArrays.indexOf(this._segments, segment)] = position;
	}

	/**
	 * Same scan as _getSegment, returning that segment's start offset instead, so the two always
	 * agree.
	 */
	private int _getPosition(int index) {
		int current = this._positions[0];
		for (int i = 0; i < this._positions.length; i++) {
			if (this._positions[i] > index) {
				return current;
			}
			current = this._segments[i].isCursor ? current : this._positions[i];
		}
		return current;
	}

	private static class ModelInitializer extends DomVisitor {
		private HTMLAnchorElement[] _autoLinks = JSArrays.create();
		private boolean changed = false;
		
		public ModelInitializer(){
		}
		
		public boolean leaveElementNode(Element element, Object arg) 
		{
			// Merges adjacent text nodes before segments are built; skipped on IE.
			if (!dojo.isIE()) {
				element.normalize();
			}
			if (dojo.hasAttr(element, LinkDetectionDataAttributes.AUTO_LINK_ATTRIBUTE)) {
				dojo.attr(element, LinkDetectorModel.AUTO_LINK_ATTRIBUTE_TAG, "true"); //$NON-NLS-1$
				// Collected so complete can find the anchors still tagged.
				JSArrays.push(this._autoLinks, element, new Element[0]);	
			}
			return true;
		}

		/**
		 * Runs for each text node; removing a zero-width space alters the DOM, so changed is set.
		 */
		public boolean leaveTextNode(Text text, Object arg) {
			if (dojo.isWebKit() && text.nodeValue.indexOf("\u200B") >= 0) { //$NON-NLS-1$ 
				// Remove zero-width spaces on WebKit.
				this.changed = true;
				text.nodeValue = text.nodeValue.replace("\u200B", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return super.leaveTextNode(text, arg);
		}
	}

	/**
	 * Unwraps the anchor: its children take its place in the parent.
	 */
	private void _removeAnchorElement(Element element) {
		element.removeAttribute(LinkDetectorModel.AUTO_LINK_ATTRIBUTE_TAG);
		// Siblings are captured first because removeChild detaches the element from them.
		Node nextSibling = element.nextSibling;
		Node parentNode = element.parentNode;
		element.parentNode.removeChild(element);
		//move the children of the removed anchor into a fragment and place it
		//before the former next sibling, or at the end of the former parent
		DocumentFragment fragment = dojo.doc.createDocumentFragment();
		while (element.firstChild != null) {
			fragment.appendChild(element.firstChild);
		}
		if (nextSibling != null) {
			dojo.place(fragment, (HTMLElement)nextSibling, dojo.Position.before);
		} else {
			dojo.place(fragment, (HTMLElement)parentNode, dojo.Position.last);
		}
	}
}
