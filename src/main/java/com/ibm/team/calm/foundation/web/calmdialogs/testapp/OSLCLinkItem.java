/*
 * A tree item that shows one link and an action anchor, and records a pending add or remove.
 * update renders the item once, as an icon plus a ResourceLink anchor. Clicking the action anchor
 * runs actionInvoked. On a link created as new, the action removes the item from its parent tree.
 * On an existing link, the action toggles a pending-remove state that callers read through
 * isRemoved.
 */
package com.ibm.team.calm.foundation.web.calmdialogs.testapp;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLDocument;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.jazz.ui.tree.AbstractItem;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;

public class OSLCLinkItem  extends AbstractItem implements _Templated {
	@InitializeInPrototype
	public String templateString = "<div dojoAttachPoint='_container'></div>";

	public static class OSLCLinkParameters extends AbstractItemParameters {
		public String url;
		public String label;
		public boolean isNew;
	}

	public String url;
	public String label;

	private HTMLElement _container;
	private ResourceLink _resourceLink;
	/**
	 * Set from param.isNew and never changed afterwards; it selects the "Undo Add" behaviour.
	 */
	private boolean _isAdded;
	private boolean _isRemoved;
	private HTMLAnchorElement _anchor;
	private HTMLAnchorElement _actionLink;

	public OSLCLinkItem(OSLCLinkParameters param) {
		super(param);
		_isAdded = param.isNew;
		_isRemoved = false;
	}

	public boolean isAdded() {
		return _isAdded;
	}

	public boolean isRemoved() {
		return _isRemoved;
	}

	/**
	 * The ResourceLink acts as a marker that rendering is done, so repeated update calls do not
	 * add duplicate nodes.
	 */
	protected void update() {
		if (_resourceLink != null) {
			return;
		}
		HTMLDocument document = BrowserEnvironment.window.document;
		HTMLImageElement img = (HTMLImageElement) document
				.createElement(HTMLTags.IMG);
		this._container.appendChild(img);
		_anchor = (HTMLAnchorElement) document.createElement(HTMLTags.A);
		this._container.appendChild(_anchor);
		ResourceLink.ResourceLinkParameters params = new ResourceLink.ResourceLinkParameters();
		params.label = this.label;
		params.uri = this.url;
		params.iconNode = img;
		_resourceLink = new ResourceLink(params, _anchor);
		_actionLink = (HTMLAnchorElement) document.createElement(HTMLTags.A);
		_actionLink.className = "action";
		if (_isAdded) {
			// New links get the pendingAdd style and an "Undo Add" action; existing links start
			// with "Remove".
			dojo.addClass(_anchor, "pendingAdd");
			_actionLink.appendChild(document.createTextNode("Undo Add"));
		} else {
			_actionLink.appendChild(document.createTextNode("Remove"));
		}
		dojo.connect(_actionLink, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent e) {
				OSLCLinkItem.this.actionInvoked(_actionLink);
				// Stops the anchor from navigating and keeps the click from reaching the enclosing
				// tree row.
				e.preventDefault();
				e.stopPropagation();
			}
		});
		this._container.appendChild(_actionLink);
	}

	/**
	 * Undo Add detaches the item from its parent instead of toggling a flag. Otherwise each click
	 * flips _isRemoved: false becomes true, with pendingRemove added and the action reading "Undo
	 * Remove", and a second click restores both.
	 */
	private void actionInvoked(HTMLAnchorElement saveLink) {
		if (_isAdded) {
			getParent().removeChild(this, false);
		} else if (_isRemoved) {
			_isRemoved = false;
			dojo.removeClass(_anchor, "pendingRemove");
			// The old action text is cleared first, so only the new label remains.
			parser.removeChildren(_actionLink);
			_actionLink.appendChild(BrowserEnvironment.window.document
					.createTextNode("Remove"));
		} else {
			_isRemoved = true;
			dojo.addClass(_anchor, "pendingRemove");
			parser.removeChildren(_actionLink);
			_actionLink.appendChild(BrowserEnvironment.window.document
					.createTextNode("Undo Remove"));
		}
	}

	@Override
	public void destroy(boolean preserveDom) {
		if (_resourceLink != null) {
			_resourceLink.destroy(preserveDom);
			_resourceLink = null;
		}
		super.destroy(preserveDom);
	}
}
