/*
 * Builds the hover content that lists who voted: render returns a fragment holding either a list
 * of voter links or a no-voters message, based on the list last set through value.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.votes;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.DocumentFragment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.Collections;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.model.IContributor;

public class VotesHoverRenderer extends DojoObject {
	/**
	 * At most this many voters get a link; one further entry with an ellipsis marks that more
	 * exist.
	 */
	private static final int POPUP_VOTERS_LIMIT = 15;
	/**
	 * Starts empty, so calling render before value shows the no-voters text.
	 */
	private IList<IContributor> _value = Collections.emptyList();

	public Node render() {
		DocumentFragment tooltipNode = dojo.doc.createDocumentFragment();
		if (!_value.isEmpty()) {
			_renderVotersList(tooltipNode);
		} else {
			tooltipNode.appendChild(dojo.doc.createTextNode(Messages.VotesView_NO_VOTERS));
		}
		return tooltipNode;
	}

	public VotesHoverRenderer value(IList<IContributor> value) {
		_value = value;
		return this;
	}

	private void _renderVotersList(DocumentFragment tooltipDomNode) {
		HTMLElement tooltipListNode = (HTMLElement) dojo.create(HTMLTags.UL, null);
		tooltipDomNode.appendChild(tooltipListNode);
		int i = 0;
		for (IContributor voter : _value) {
			// The counter is raised before the check, so with 20 voters entries 1 to 15 become
			// links and the 16th adds the ellipsis and stops; with exactly 15 voters no ellipsis
			// appears.
			if (++i > POPUP_VOTERS_LIMIT) {
				HTMLElement listEntry = (HTMLElement) dojo.create(HTMLTags.LI, null, tooltipListNode);
				listEntry.appendChild(dojo.doc.createTextNode(Messages.VotesView_ELLIPSIS));
				break;
			}

			HTMLElement listEntry = (HTMLElement) dojo.create(HTMLTags.LI, null, tooltipListNode);
			String href = voter.getUrl();
			HTMLAnchorElement anchor = (HTMLAnchorElement) dojo.create(HTMLTags.A,
					new HTMLAnchorElement.HTMLAnchorElementAttrs().href(href), listEntry);
			anchor.appendChild(dojo.doc.createTextNode(voter.getLabel()));
		}
	}
}
