/*
 * Converts a work item type to a radio element whose value is the type's identifier, and builds a
 * new WorkItemType from an element's value, label and icon.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.rtc.foundation.web.ui.views.values.RadioViewElement;
import com.ibm.team.workitem.web.model.WorkItemType;

public class TypeToRadioBinder extends AttributeViewModelBinder<RadioViewElement, WorkItemType> {

    @Override
    public RadioViewElement asViewValue(WorkItemType attribute) {

        RadioViewElement result = new RadioViewElement(attribute.getIdentifier(), attribute.getLabel());
        // The icon is set only when present, leaving the element's constructed icon otherwise.
        if (attribute.getIconUrl() != null) {
            result.iconUrl = attribute.getIconUrl(); 
        }
        
        return result;
    }

    @Override
    public WorkItemType asModelValue(RadioViewElement value) {
        // A new type object is returned, not the instance that produced the element.
        return (WorkItemType) new WorkItemType(value.value, value.label).iconUrl(value.iconUrl);
    }
    
}
