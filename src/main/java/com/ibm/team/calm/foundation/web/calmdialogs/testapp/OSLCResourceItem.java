/*
 * A tree item for one resource, shown as an icon and a ResourceLink whose label is the url,
 * followed by the actions "Save Change" and "Show Full Content". Each action passes this item to
 * saveCallback or getContentCallback. A null callback makes its click do nothing. update builds
 * the nodes once, and destroy releases the ResourceLink before the base class.
 */
package com.ibm.team.calm.foundation.web.calmdialogs.testapp;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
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
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;

public class OSLCResourceItem extends AbstractItem implements _Templated {

	/**
	 * Callback given the item whose action was clicked, so one handler can serve many items.
	 */
	public interface IActionCallBack extends IJSFunction {
		void perform(OSLCResourceItem item);
	}

	@InitializeInPrototype
	public String templateString = "<div dojoAttachPoint='_container'></div>";

	public static class OSLCResourceItemParameters extends AbstractItemParameters {
		public String url;
		public String version;
		public String resourceID;
		public IActionCallBack saveCallback;
		public IActionCallBack getContentCallback;
	}

	public String url;
	public String version;
	public String resourceID;
	public IActionCallBack saveCallback;
	public IActionCallBack getContentCallback;

	private HTMLElement _container;
	private ResourceLink _resourceLink;

	public OSLCResourceItem(OSLCResourceItemParameters param) {
		super(param);
	}

	/**
	 * Returns at once when the ResourceLink already exists, so the nodes are built only once
	 * however often update runs.
	 */
	protected void update() {
		if (_resourceLink != null) {
			return;
		}
		HTMLDocument document = BrowserEnvironment.window.document;
		HTMLImageElement img = (HTMLImageElement) document
				.createElement(HTMLTags.IMG);
		this._container.appendChild(img);
		HTMLAnchorElement anchor = (HTMLAnchorElement) document
				.createElement(HTMLTags.A);
		this._container.appendChild(anchor);
		ResourceLink.ResourceLinkParameters params = new ResourceLink.ResourceLinkParameters();
		params.label = this.url;
		params.uri = this.url;
		params.iconNode = img;
		_resourceLink = new ResourceLink(params, anchor);
		// Captured for the click handlers so each callback receives this item.
		final OSLCResourceItem self = this ;
		HTMLAnchorElement saveLink = (HTMLAnchorElement) document.createElement(HTMLTags.A);
		saveLink.className = "action";
		saveLink.appendChild(document.createTextNode("Save Change"));
		dojo.connect(saveLink, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent e) {
				// Callbacks are optional: with a null saveCallback the click is only swallowed.
				if(OSLCResourceItem.this.saveCallback != null){
					OSLCResourceItem.this.saveCallback.perform(self);
				}
				// Prevents the anchor's default navigation and stops the click from reaching the
				// surrounding tree item.
				e.preventDefault();
				e.stopPropagation();
			}
		});
		this._container.appendChild(saveLink);
		HTMLAnchorElement getLink = (HTMLAnchorElement) document.createElement(HTMLTags.A);
		getLink.className = "action";
		getLink.appendChild(document.createTextNode("Show Full Content"));
		dojo.connect(getLink, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent e) {
				// Same pattern as Save Change, but for getContentCallback.
				if(OSLCResourceItem.this.getContentCallback != null){
					OSLCResourceItem.this.getContentCallback.perform(self);
				}
				e.preventDefault();
				e.stopPropagation();
			}
		});
		this._container.appendChild(getLink);
	}

	@Override
	public void destroy(boolean preserveDom) {
		if (this._resourceLink != null) {
			this._resourceLink.destroy(preserveDom);
			this._resourceLink = null;
		}
		super.destroy(preserveDom);
	}
}
