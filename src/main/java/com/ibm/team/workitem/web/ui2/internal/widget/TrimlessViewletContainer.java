package com.ibm.team.workitem.web.ui2.internal.widget;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;

/**
 * A barebones Viewlet container widget which does not contain any trim. Intended to be used for
 * dojo managed pieces of UI which do not have a header or other trim components.
 */
public class TrimlessViewletContainer extends _Widget implements _Templated, IViewletContainer {

	@InitializeInPrototype
	protected String templateString= "<div dojoAttachPoint='_content'></div>";

	private Node _content;

	@Override
	public void setContent(Node contentNode, Node headerNode) {
		// Replacing the first child keeps a single content node. headerNode is ignored because
		// this container has no trim to hold it.
		if (_content.firstChild != null) {
			_content.replaceChild(contentNode, _content.firstChild);
		} else {
			_content.appendChild(contentNode);
		}
	}

	@Override
	public void setHeaderIcon(String iconPath) {
	}
}
