/*
 * Enumeration gadget for a complexity attribute, with the same rules as the duration variant.
 * Values come from the attribute's delegate, the drop-down opens only for top-level plan items,
 * and labels show the converted number followed by the abbreviation.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;

public class ComplexityEnumerationGadget extends EnumerationGadget {

    public ComplexityEnumerationGadget(AttributeGadgetParameters args) {
        super(args);
    }
    
    private boolean isTopLevelPlanItem() {
        if (!(fElement instanceof IPlanElement)) return false;
        IPlanItem planItem = (IPlanItem) fElement.getAdapter(IPlanItem.class);
        if (planItem != null && planItem.getWorkItemType().isTopLevel()) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isDropDownEnabled() {
        if (!super.isDropDownEnabled()) return false;
        return isTopLevelPlanItem();
    }
    
    @Override
    protected IEnumerationElement _getModelValue() {
        // The cast goes through Object, so it compiles whatever the declared type of fAttribute
        // is; an attribute that is not a ComplexityAttribute fails at run time with a
        // ClassCastException.
        return (IEnumerationElement) ((ComplexityAttribute) (Object) fAttribute).getDelegateValue(fElement);
    }


    @Override
    protected String getLabelTextValue(IEnumerationElement value) {
        if (value == null) return getDefaultLabel();
        Double valueInt = ((ComplexityAttribute) (Object) fAttribute).convertValue(value);
        if (valueInt == null) return getDefaultLabel();
        // For example, an element that converts to 3 is shown as "3.0", a space and the
        // abbreviation; a null value or a null conversion gives the default label.
        return new StringBuilder(String.valueOf(valueInt)).append(" ").append(((ComplexityAttribute) (Object) fAttribute).getPresentationOptions().abbreviation).toString();
    }

}
