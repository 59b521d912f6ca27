/*
 * Shows an asterisk when the plan element's dirty attribute reports unsaved changes, and nothing
 * otherwise. postCreate tags the node with the gadget class and reads the dirty value from the
 * element. refreshGadget reads it again, and setGadgetValue takes a value from the caller. Each of
 * these paths rebuilds the node's content from scratch.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractWidgetHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IRefreshable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IUpdateable;

public class DirtyGadget extends AbstractWidgetHTMLGadget implements IUpdateable, IRefreshable {

	public static class DirtyGadgetParameters extends _Widget._WidgetParameters {
		public IPlanElement fElement;
		public native DirtyGadgetParameters fElement(IPlanElement element);
	}

	private IPlanElement fElement;
	private DirtyAttribute.DirtyAttributes fGadgetValue;
	/**
	 * CSS class added to domNode by addGadgetClass.
	 */
	private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-DirtyGadget";

	public DirtyGadget(DirtyGadgetParameters args) {
		super(args);
	}

	public void postCreate() {
		addGadgetClass(domNode);
		initializeGadget();
	}

	protected void addGadgetClass(HTMLElement domNode) {
		dojo.addClass(domNode, CLASS_NAME);
	}

	protected void initializeGadget() {
		fGadgetValue = _getModelValue();
		fillGadgetHTML(fGadgetValue);
	}

	/**
	 * Reads the DIRTY attribute from fElement; the cast expects that attribute to hold a
	 * DirtyAttributes value.
	 */
	protected DirtyAttribute.DirtyAttributes _getModelValue() {
		return (DirtyAttribute.DirtyAttributes) fElement.getAttributeValue(IPlanItem.DIRTY);
	}

	public void refreshGadget() {
		fGadgetValue = _getModelValue();
		fillGadgetHTML(fGadgetValue);
	}

	public DirtyAttribute.DirtyAttributes getGadgetValue() {
		return fGadgetValue;
	}

	public void setGadgetValue(Object value) {
		fGadgetValue = (DirtyAttribute.DirtyAttributes) value;
		fillGadgetHTML(fGadgetValue);
	}

	protected void fillGadgetHTML(DirtyAttribute.DirtyAttributes value) {
		// Emptying first keeps at most one asterisk however often the gadget refreshes.
		this.emptyDomNode();
		if (value.isDirty())
			domNode.appendChild(dojo.doc.createTextNode("*"));
	}
}
