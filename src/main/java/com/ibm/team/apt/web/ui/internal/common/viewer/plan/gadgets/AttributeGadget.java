/*
 * Shows one planning attribute of one plan element as text. On postCreate it reads the value from
 * the attribute, sets a tooltip and renders the value in a label span. The shown value is cached
 * in fGadgetValue; _setGadgetValue updates the cache, tooltip and HTML together, and refreshGadget
 * reloads from the model through the same path. Subclasses override fillGadgetHTML,
 * getDefaultLabel and the value methods, while helper checks report whether the element is a plan
 * item and whether a work item attribute applies to its type.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.PlanningWorkItemAttribute3;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.PlanningWorkItemAttributeAttribute;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CommonPlanImagePool;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractWidgetHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IRefreshable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IUpdateable;
import com.ibm.team.rtc.foundation.web.ui.util.NodeUtils;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class AttributeGadget<T> extends AbstractWidgetHTMLGadget implements IUpdateable, IRefreshable {
    protected HTMLElement fLabelContainer;
    private T fGadgetValue;
    protected String fAttributeLabel;
    protected IPlanningAttribute<T> fAttribute;
    protected IPlanElement fElement;

    private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-AttributeGadget"; //$NON-NLS-1$

    protected static final String ICON_CLASS = "icon"; //$NON-NLS-1$
    protected static final String LABEL_CLASS_NAME = "label"; //$NON-NLS-1$

	/**
	 * Constructor arguments that name the attribute, its display label and the element it is read
	 * from.
	 */
	public static class AttributeGadgetParameters extends _Widget._WidgetParameters {
		public IPlanningAttribute<?> fAttribute;
		public native AttributeGadgetParameters fAttribute(IPlanningAttribute<?> attribute);

		public String fAttributeLabel;
		public native AttributeGadgetParameters fAttributeLabel(String uiAttributeLabel);

        public IPlanElement fElement;
        public native AttributeGadgetParameters fElement(IPlanElement uiParentElement);
	}

	public AttributeGadget(AttributeGadgetParameters args) {
		super(args);
	}
	
	/**
	 * Runs once the widget's DOM node exists: adds the CSS class, then loads and renders the model
	 * value.
	 */
	public void postCreate() {
		addGadgetClass(domNode);
        initializeGadget();
	}

	protected void addGadgetClass(HTMLElement domNode) {
		dojo.addClass(domNode, CLASS_NAME);
	}

	/**
	 * Helper method to set the tooltip based on the value of the label
	 */
	protected void setTitle(T value) {
		// Without a label, the tooltip is just the value text; with one it reads "label: value",
		// so a null value under the label Owner gives "Owner: --".
		if (fAttributeLabel == null) {
			dojo.attr(domNode, "title", getLabelTextValue(value)); //$NON-NLS-1$
		} else {
			dojo.attr(domNode, "title", NLS.bind("${0}: ${1}", fAttributeLabel, getLabelTextValue(value))); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	 protected void initializeGadget() {
            	fGadgetValue = _getModelValue();

            	setTitle(fGadgetValue);            
            	fillGadgetHTML(fGadgetValue);	
    }   

	protected boolean isUnsupportedType() {
		// Any element that cannot adapt to IPlanItem counts as unsupported.
		if (fElement.getAdapter(IPlanItem.class) == null) {
			return true;
		}
		return false;
	}

	protected boolean isUnsupportedAttribute() {
		// Only PlanningWorkItemAttribute3 attributes are checked; every other attribute counts as
		// supported.
		if (!(fAttribute instanceof PlanningWorkItemAttribute3)) {
			return false;
		}
		IWorkItemType workItemType = (IWorkItemType) fElement.getAttributeValue(IPlanItem.ITEM_TYPE);
		// The work item type is asked about the attribute through a handle built from the
		// attribute's itemId parameter.
		String itemId = fAttribute.getDescription().getParameter("itemId"); //$NON-NLS-1$
		return !workItemType.isSupportedAttribute(UIItemHandle.itemHandleFrom(ItemType.WorkItemAttribute, itemId));
	}

	protected ItemType getAttributeType() {
		// Returns the reference type of the underlying work item attribute, or null for any other
		// attribute kind.
		if (fAttribute instanceof PlanningWorkItemAttribute3) {
			PlanningWorkItemAttributeAttribute planningWorkItemAttribute = ((PlanningWorkItemAttribute3)fAttribute).getPlanningWorkItemAttribute();
			IWorkItemAttribute workItemAttribute = planningWorkItemAttribute.getWorkItemAttribute();
			return workItemAttribute.getReferenceType();
		}
		return null;
	}

	protected HTMLElement createIcon(String url) {
		// A null url gets the pool's empty image, so an icon element is still created.
		ImageSource image = url == null ? CommonPlanImagePool.EMPTY : ImageSource.fromIconUri(url);
		return Sprites.create(image, new HTMLElement.HTMLElementAttrs().className(ICON_CLASS));
	} 

	protected String getDefaultLabel() {
		return "--"; //$NON-NLS-1$
	}

	// All elements not referring to IUIItem are inserted as plain strings
	protected String getLabelTextValue(T value) {
		// Null values and IUIItems without a label both show getDefaultLabel, which is "--" here.
		if (value == null) {
			return getDefaultLabel();
		} else if (value instanceof IUIItem) {
			if (((IUIItem) value).getLabel() != null) {
				return ((IUIItem) value).getLabel();
			} else {
				return getDefaultLabel();
			}
		} else {
			return (String) value;
		}
	}

	protected void fillLabelContainer(T value) {
		// Emptied first, so repeated fills replace the text instead of adding to it.
		NodeUtils.empty(fLabelContainer);
		fLabelContainer.appendChild(dojo.doc.createTextNode(getLabelTextValue(value)));
	}
	
	@SuppressWarnings("rawtypes")
	protected void fillGadgetHTML(T value) {
		// The label span is created on the first fill and reused on later ones.
		if (fLabelContainer == null) {
			fLabelContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(LABEL_CLASS_NAME), domNode);
		}
		fillLabelContainer(value);		
	}	
	
	@SuppressWarnings("rawtypes")
	protected T _getGadgetValue() {
		return fGadgetValue;
	}

	protected T _getModelValue() {
		return (T) fAttribute.getValue(fElement);
	}

	protected void _setGadgetValue(T value) {
	    // Keeps the cached value, tooltip and DOM in step but does not write the model;
	    // onSelectionChange writes the model as a separate step.
	    fGadgetValue = value;
	    setTitle(value);
		fillGadgetHTML(value);
	}
	
	public void refreshGadget() {
		_setGadgetValue(_getModelValue());
	}

	@SuppressWarnings("rawtypes")
	public Object getGadgetValue() {
		return _getGadgetValue();
	}

	@SuppressWarnings("unchecked")
	public void setGadgetValue(@SuppressWarnings("rawtypes") Object value) {
		_setGadgetValue((T) value);
	}
	
	protected boolean isNewWorkItem() {
        // Requires an element that adapts to IPlanItem; isUnsupportedType reports when it does
        // not.
        IPlanItem item = (IPlanItem) fElement.getAdapter(IPlanItem.class);
        return item.getWorkItem().isNew();
	}
}
