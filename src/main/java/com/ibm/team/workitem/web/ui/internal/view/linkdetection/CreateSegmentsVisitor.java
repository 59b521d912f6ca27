/*
 * Walks a DOM subtree and flattens it into an ordered list of segments that LinkDetectorModel
 * turns into searchable text. Text nodes become text segments. Block-level and br tags become
 * separator segments on entry and on exit. Elements with the bookmark data attribute become empty
 * segments, and anchors that are not autolinks become separator-flagged segments. Each segment
 * keeps a copy of the element path, the enclosing autolink if any, and the segment before it. The
 * state shared across calls is the current path, the segment list and the open autolink.
 */
package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSUtil;
import com.ibm.team.rtc.foundation.web.ui.dom.DomVisitor;

public class CreateSegmentsVisitor extends DomVisitor {
	private static final String DATA_CKE_BOOKMARK = "data-cke-bookmark"; //$NON-NLS-1$

	private Node _root;
	private Node[] _currentPath;
	private Segment[] _segments;
	/**
	 * The autolink anchor currently being walked, or null; it is stamped onto each text segment so
	 * LinkDetectorModel can tell which existing autolink holds which text.
	 */
	private HTMLAnchorElement _linkElement = null;

	public CreateSegmentsVisitor(Node root) {
		super();
		this._currentPath = new Node[0];
		this._segments = new Segment[0];
		this._root = root;
	}

	public Segment[] storedSegments() {
		return this._segments;
	}
	
	public boolean enterDefault(Node node, Object arg) {
		// The path is changed in place, which is why each segment takes a copy made with slice(0)
		// instead of the array itself.
		JSArrays.push(this._currentPath, node, new Node[0]);
		return true;
	}

	public boolean leaveDefault(Node node, Object arg) {
		JSArrays.pop(this._currentPath);
		return true;
	}

	public boolean enterTextNode(Text text, Object arg) {
		super.enterTextNode(text, arg);
	
		String plainText;
		// A text node with an empty or missing value still yields a segment, but with empty text,
		// so it takes no room in the flattened text.
		if (JSUtil.isTruthy(text.nodeValue)) {
			plainText = text.nodeValue;
		} else {
			plainText = ""; //$NON-NLS-1$
		}
		Segment segment = new Segment(JSArrays.slice(this._currentPath, 0), text, this._linkElement, 
				plainText, this._getLastSegment(), false, false);
		JSArrays.push(this._segments, segment, new Segment[0]);
		return false;
	}

	public boolean enterElementNode(Element element, Object arg) {
		if (element == this._root) {
			return true;
		}
		super.enterElementNode(element, arg);
		if (JSUtil.isTruthy(element.nodeName)) {
			// Bookmark elements get no link element and empty text, so they add nothing to the
			// flattened text and only mark a place that LinkDetectorModel can move into a new
			// anchor.
			if (dojo.hasAttr(element, DATA_CKE_BOOKMARK)) {
				Segment segment = new Segment(JSArrays.slice(this._currentPath, 0), element, null, "", this._getLastSegment(), false, true); //$NON-NLS-1$
				JSArrays.push(this._segments, segment, new Segment[0]);
				return false;
			} else if (this._isSeparatorTag(element.nodeName)) {
				//separator tags start a new separator segment
				Segment segment = new Segment(JSArrays.slice(this._currentPath, 0), element, this._linkElement, "", this._getLastSegment(), true, false); //$NON-NLS-1$
				JSArrays.push(this._segments, segment, new Segment[0]);
			} else if (element.nodeName.toLowerCase().equals("a") && !dojo.hasAttr(element, LinkDetectionDataAttributes.AUTO_LINK_ATTRIBUTE)) { //$NON-NLS-1$
				//manually inserted links are skipped, only our autolinks are processed
				Segment segment = new Segment(JSArrays.slice(this._currentPath, 0), element, this._linkElement, "", this._getLastSegment(), true, false); //$NON-NLS-1$
				// Flagged as a separator, so LinkDetectorModel puts a newline in its place and the
				// hand-made link's text is cut off from the text around it.
				JSArrays.push(this._segments, segment, new Segment[0]);
				return false;
			}
			if (dojo.hasAttr(element, LinkDetectionDataAttributes.AUTO_LINK_ATTRIBUTE)) {
				this._linkElement = (HTMLAnchorElement) element;
			}
		}
		return true;
	}

	public boolean leaveElementNode(Element element, Object arg) {
		if (element == this._root) {
			return true;
		}
		if (JSUtil.isTruthy(element.nodeName)) {
			// Separators are emitted on both entry and exit, so "<p>a</p><p>b</p>" flattens to a
			// newline, a, two newlines, b, and a newline. The bookmark check keeps a bookmark that
			// uses a separator tag from adding one on exit.
			if (this._isSeparatorTag(element.nodeName) && !dojo.hasAttr(element, DATA_CKE_BOOKMARK)) {
				Segment segment = new Segment(JSArrays.slice(this._currentPath, 0), element, null, "", this._getLastSegment(), true, false); //$NON-NLS-1$
				JSArrays.push(this._segments, segment, new Segment[0]);
			}
		}
		// Cleared on exit so that text after the autolink is not attributed to it.
		if (dojo.hasAttr(element, LinkDetectionDataAttributes.AUTO_LINK_ATTRIBUTE)) {
			this._linkElement = null;
		}
		super.leaveElementNode(element, arg);
		return true;
	}
	
	/**
	 * Compares after lower-casing, since the HTML DOM reports nodeName in upper case, such as "P"
	 * or "BR".
	 */
	protected boolean _isSeparatorTag(String tag) {
		if (tag.toLowerCase().equals("br") || //$NON-NLS-1$ 
				tag.toLowerCase().equals("h1") || //$NON-NLS-1$ 
				tag.toLowerCase().equals("h2") ||  //$NON-NLS-1$ 
				tag.toLowerCase().equals("h3") ||  //$NON-NLS-1$ 
				tag.toLowerCase().equals("h4") ||  //$NON-NLS-1$ 
				tag.toLowerCase().equals("h5") ||  //$NON-NLS-1$ 
				tag.toLowerCase().equals("h6") ||  //$NON-NLS-1$ 
				tag.toLowerCase().equals("p") ||  //$NON-NLS-1$ 
				tag.toLowerCase().equals("dl") ||  //$NON-NLS-1$ 
				tag.toLowerCase().equals("dt") ||  //$NON-NLS-1$ 
				tag.toLowerCase().equals("dd") ||  //$NON-NLS-1$ 
				tag.toLowerCase().equals("li") ||  //$NON-NLS-1$ 
				tag.toLowerCase().equals("ul") ||  //$NON-NLS-1$ 
				tag.toLowerCase().equals("pre") ||  //$NON-NLS-1$ 
				tag.toLowerCase().equals("div")) {  //$NON-NLS-1$ 
			return true;
		}
		return false;
	}

	private Segment _getLastSegment() {
		// Null before the first segment, so the first segment has no predecessor.
		return this._segments.length == 0 ? null : this._segments[this._segments.length - 1];
	}
}
