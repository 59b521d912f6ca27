/*
 * Holds one proposal: the label to display, an optional no-argument callback run when the proposal
 * is chosen, and optional MatchInformation that locates filter hits in the label. The static
 * highlight method renders a label into a list item and wraps each hit in a span with class
 * Highlight.
 */
package com.ibm.team.rtc.foundation.web.ui.views.autocomplete;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.api.common.CallBacks;

public class AutoCompleteAction extends DojoObject {
	private String _label;

	private CallBacks.INoArgsCallback _onActionSelected;

	private MatchInformation _matchInformation;

	@Overload
	public AutoCompleteAction(final String label, final CallBacks.INoArgsCallback onActionSelected) {
		this(label, onActionSelected, (MatchInformation) JSConstants.VOID);
	}

	public AutoCompleteAction(final String label, final CallBacks.INoArgsCallback onActionSelected, final MatchInformation matchInformation) {
		this._label = label;
		this._matchInformation = matchInformation;
		this._onActionSelected = onActionSelected;
	}

	public String getLabel() {
		return this._label;
	}

	public CallBacks.INoArgsCallback getCallBack() {
		return this._onActionSelected;
	}

	public MatchInformation getMatchInformation() {
		return this._matchInformation;
	}

	public void onActionSelected(final CallBacks.INoArgsCallback onActionSelected) {
		this._onActionSelected = onActionSelected;

	}

	public void setMatchInformation(final MatchInformation matchInformation) {
		this._matchInformation = matchInformation;

	}

	/**
	 * Slices the label between highlights, which must be in ascending index order as
	 * MatchInformation produces them. For the label Foobar with one highlight (3, 3), the item
	 * gets the text Foo, a span holding bar, then an empty trailing text node.
	 */
	public static void highlight(final HTMLElement listItem, final AutoCompleteAction action) {
		MatchInformation info = action.getMatchInformation();
		String name = action.getLabel();

		if (info != null) {
			dojo.empty(listItem);

			int index = 0;
			for (MatchInformation.Highlight h : info.getHighlights()) {
				dojo.place(dojo.doc.createTextNode(name.substring(index, h.index)), listItem);
				// appendChild returns the text node, so its parentNode is the new span, and that
				// span is what gets placed.
				dojo.place(((HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("Highlight"))).appendChild(dojo.doc.createTextNode(name.substring(h.index, h.index + h.length))).parentNode,
						listItem);
				index = h.index + h.length;
			}

			dojo.place(dojo.doc.createTextNode(name.substring(index, name.length())), listItem);
		} else {
			// Position.only replaces any existing children with the plain label.
			dojo.place(dojo.doc.createTextNode(name), listItem, dojo.Position.only);
		}
	}
}
