/*
 * Converts a single literal to a combo entry whose id is the literal's identifier, and rebuilds a
 * new Literal from an entry's id, label and icon.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.workitem.api.common.ILiteral;
import com.ibm.team.workitem.web.model.Literal;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;

/**
 * Maps between ILiterals and QueryableComboActions 
 *
 */
public class LiteralToComboBinder extends AttributeViewModelBinder<QueryableComboAction, ILiteral> {
    
    @Override
    public QueryableComboAction asViewValue(ILiteral attribute) {
        QueryableComboAction result = new QueryableComboAction(attribute.getIdentifier(), attribute.getLabel());
        
        // The icon is copied only when the literal has one; otherwise the field stays as the
        // constructor set it.
        if (attribute.getIconUrl() != null) {
            result.iconUrl = attribute.getIconUrl();
        }  
        
        return result;
    }

    @Override
    public ILiteral asModelValue(QueryableComboAction value) {
        // The result is a new object carrying identifier, label and icon, not the literal instance
        // that was shown.
        return (ILiteral) new Literal(value.id, value.getLabel()).iconUrl((value.iconUrl != null) ? value.iconUrl : null);
    }

 
    
}
