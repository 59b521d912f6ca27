/*
 * Tree node for one link property of a loaded resource: it shows the property id and an "Add"
 * action that appends a new OSLCLinkItem child. The resource widget's save reads propertyId from
 * each such node and collects changes from its link children.
 */
package com.ibm.team.calm.foundation.web.calmdialogs.testapp;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLDocument;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.tree.AbstractItem;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSDate;

public class PropertyItem extends AbstractItem implements _Templated {

	public static class PropertyItemParameters extends AbstractItem.AbstractItemParameters {
		public String propertyId;
	}

	public String propertyId;
	
	/**
	 * _container is the attach point that update fills.
	 */
	@InitializeInPrototype protected String templateString = ""
		+ "<div dojoAttachPoint='_container'></div>";
	
	private boolean _hasBeenUpdated;
	private HTMLElement _container;
	private String _baseURI = "https://www.testserver.example/";
		
	public PropertyItem(PropertyItemParameters params) {
		super(params);
	}
	
	/**
	 * The DOM is built only on the first call; the _hasBeenUpdated flag stops repeated calls from
	 * adding the label and link again.
	 */
	protected void update() {
		if(_hasBeenUpdated) {
			return;
		}
	
		HTMLDocument document = BrowserEnvironment.window.document;
		
		_container.appendChild(document.createTextNode(propertyId));
		
		HTMLAnchorElement actionLink = (HTMLAnchorElement)document.createElement(HTMLTags.A);
		actionLink.className = "action";
        actionLink.appendChild(document.createTextNode("Add"));
        dojo.connect(actionLink, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent e) {
				addLink();
				// preventDefault stops the anchor from navigating and stopPropagation keeps the
				// click from bubbling to enclosing elements.
				e.preventDefault();
				e.stopPropagation();
			}
        });
        _container.appendChild(actionLink);
        
        this._hasBeenUpdated = true;
	}
	
	private void addLink() {
		// getMilliseconds gives 0 to 999, so the modulo leaves it unchanged; a click at 427 ms
		// adds "Item 427" with the base URI plus "427", and two clicks at the same millisecond
		// value produce identical links.
		int count = new JSDate().getMilliseconds() % 9999;
		OSLCLinkItem linkItem = newOSLCLinkItem("Item " + count, this._baseURI + count);
		this.addChild(linkItem, 1);
	}
	
	private OSLCLinkItem newOSLCLinkItem(String label, String uri) {
		OSLCLinkItem.OSLCLinkParameters params = new OSLCLinkItem.OSLCLinkParameters();
		params.label = label;
		params.url = uri;
		params.tree = this.tree;
		// Marks the link as created on this page rather than loaded from the resource.
		params.isNew = true;
		return new OSLCLinkItem(params);
	}
}
