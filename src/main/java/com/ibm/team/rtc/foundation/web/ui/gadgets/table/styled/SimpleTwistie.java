/*
 * A clickable toggle that mirrors the collapsed state of its parent, which must be an
 * ICollapsible. postCreate listens for clicks on the widget node and adds a span whose classes and
 * title show the state. setGadgetValue stores the flag and updates that span, refreshGadget copies
 * the parent's state into it, and a click asks the parent to take the opposite state.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.Console;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractWidgetHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.ICollapsible;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IRefreshable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IUpdateable;

public class SimpleTwistie extends AbstractWidgetHTMLGadget implements IUpdateable, IRefreshable {
	
	private static final String CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-styled-SimpleTwistie";
	private static final String TWISTIE_CLASS_NAME = "twistie";
	private static final String EXPANDED_CLASS_NAME = "expanded";
	private static final String COLLAPSED_CLASS_NAME = "collapsed";
	
	private HTMLElement fRootElement;
	private Boolean fIsCollapsed;
	private String fCollapseTitle;
	private String fExpandTitle;
	
	@Override
	public void postCreate() {
		final SimpleTwistie self = this;
		own(this.connect(this.domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

			public void handle(MouseEvent evt){
				self.onMouseClick(evt);
			}
		}));
		
		dojo.addClass(domNode, CLASS_NAME);
		
		this.fRootElement = (HTMLElement) dojo.create(HTMLTags.SPAN, 
                new HTMLElement.HTMLElementAttrs().className(TWISTIE_CLASS_NAME), this.domNode);
	}
	
	public void setTooltips(String collapseTooltip, String expandTooltip) {
		fCollapseTitle = collapseTooltip;
		fExpandTitle = expandTooltip;
		
		this.setTitle(this.fIsCollapsed);
	}
	
	public Boolean getGadgetValue() {
		return fIsCollapsed;
	}

	/**
	 * The title names what a click will do: the expand tooltip while collapsed, the collapse
	 * tooltip while expanded, and empty when unset.
	 */
	protected void setTitle(boolean isCollapsed) {
		if (isCollapsed) {
			this.fRootElement.setAttribute("title", this.fExpandTitle == null ? "" : this.fExpandTitle);
		} else {
			this.fRootElement.setAttribute("title", this.fCollapseTitle == null ? "" : this.fCollapseTitle );
		}
	}

	public void setGadgetValue(Object value) {
		this.fIsCollapsed = (Boolean) value;

		// Both classes are toggled from the same flag, so exactly one of expanded and collapsed is
		// on.
		dojo.toggleClass(this.fRootElement, EXPANDED_CLASS_NAME, !this.fIsCollapsed);
		dojo.toggleClass(this.fRootElement, COLLAPSED_CLASS_NAME, this.fIsCollapsed);
		
		this.setTitle(this.fIsCollapsed);
	}

	public void refreshGadget() {
		if (this.getParent() != null) {
			this.setGadgetValue(this.getParent().isCollapsed());
		}
	}
	
	public boolean onMouseClick(MouseEvent event) {
		// Only clicks inside the widget node count. The default action is stopped, and the parent,
		// not this gadget, receives the flipped state.
		if (dojo.isDescendant(event.target, this.domNode)) {
			event.preventDefault();
			this.getParent().setIsCollapsed(!this.getGadgetValue());
			return true;
		}
		return false;
	}

	@Override
	public ICollapsible getParent() {
		return (ICollapsible) super.getParent();
	}
	
	@Override
	public void setParent(Object parent) {
		// Any other parent is logged and ignored, keeping the previous parent, so the cast in
		// getParent holds.
		if (parent instanceof ICollapsible) {
			super.setParent(parent);
			return;
		}
		else {
			Console.error(Messages.SimpleTwistie_ERROR_UNEXPECTED_PARENT);
		}
	}	

}
