/*
 * Duration gadget for a complexity attribute. It reads the value through the attribute's delegate,
 * opens its drop-down only for top-level plan items, and labels a value by its converted number
 * plus the attribute's abbreviation.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;

public class ComplexityDurationGadget extends DurationGadget {

    public ComplexityDurationGadget(AttributeGadgetParameters args) {
        super(args);
    }
    
    private boolean isTopLevelPlanItem() {
        // True only when the element is a plan element that adapts to a plan item whose work item
        // type is top level.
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
    protected IDuration _getModelValue() {
        return (IDuration) ((ComplexityAttribute) (Object) fAttribute).getDelegateValue(fElement);
    }

    @Override
    protected String getLabelTextValue(IDuration value) {
        if (value == null) return getDefaultLabel();
        // A null value or a null conversion gives the default label; a value that converts to 5
        // gives "5.0", a space and the abbreviation.
        Double valueInt = ((ComplexityAttribute) (Object) fAttribute).convertValue(value);
        if (valueInt == null) return getDefaultLabel();
        return new StringBuilder(String.valueOf(valueInt)).append(" ").append(((ComplexityAttribute) (Object) fAttribute).getPresentationOptions().abbreviation).toString();
    }

}
