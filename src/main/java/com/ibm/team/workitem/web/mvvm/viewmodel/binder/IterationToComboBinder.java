/*
 * Converts an Iteration to a combo entry and back. The view direction builds a
 * QueryableComboAction from the item id and label, adds parent id, id and any icon, and stores the
 * iteration itself on the entry, which the model direction returns when present.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.rtc.foundation.web.api.process.model.Iteration;
import com.ibm.team.workitem.web.client.dtos.IterationDTO;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

public class IterationToComboBinder extends AttributeViewModelBinder<QueryableComboAction, Iteration> {

    public QueryableComboAction asViewValue(Iteration attribute) {

        String label = (attribute.getLabel()); 
        
        QueryableComboAction result = new QueryableComboAction(attribute.getItemId(), label)
                .setParentId(attribute.getParentId())
                .setId(attribute.getId());
        
        
        if (attribute.getIconUrl() != null) {
            result.iconUrl = attribute.getIconUrl();
        }
        
        // Storing the source here lets asModelValue hand back the very same iteration object.
        result.setModelValue(attribute);
        
        return result;
        
    }

    public Iteration asModelValue(QueryableComboAction value) {
        
        Iteration iteration = (Iteration) value.getModelValue();
        // Without a stored iteration, one is rebuilt through the iteration type's legacy binding
        // from the entry's id and label, with the standard iteration icon.
        if (iteration == null) {
            
            // TODO should do look-up if not set
            return (Iteration) AttributeTypes.ITERATION_TYPE.getLegacyModelBinding().fromLegacy(new IterationDTO().id(value.id).label(value.getLabel()).iconUrl(ImagePool.ITERATION.toUri()));
            
        }
        
        return iteration;
    }

}
