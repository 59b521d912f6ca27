/*
 * Converts a single literal to a radio element whose value is the literal's identifier, and
 * rebuilds a new Literal from an element's value, label and icon.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.rtc.foundation.web.ui.views.values.RadioViewElement;
import com.ibm.team.workitem.api.common.ILiteral;
import com.ibm.team.workitem.web.model.Literal;

/**
 * Maps between ILiterals and RadioViewElements 
 *
 */
public class LiteralToRadioGroupBinder extends AttributeViewModelBinder<RadioViewElement, ILiteral> {
    
    @Override
    public RadioViewElement asViewValue(ILiteral attribute) {
        RadioViewElement result = new RadioViewElement(attribute.getIdentifier(), attribute.getLabel());
        
        // The icon is copied only when present; otherwise the element keeps its constructed icon.
        if (attribute.getIconUrl() != null) {
            result.iconUrl = attribute.getIconUrl();
        }  
        
        return result;
    }

    @Override
    public ILiteral asModelValue(RadioViewElement value) {
        // The result is a new Literal, not the instance that produced the element.
        return (ILiteral) new Literal(value.value, value.label).iconUrl((value.iconUrl != null) ? value.iconUrl : null);
    }

 
    
}
