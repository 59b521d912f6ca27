/*
 * A checked list for enumeration-list attributes. The values are already arrays, so splitting and
 * joining pass them through unchanged. The saved value is the list of item IDs in the first
 * ListDTO.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.client.dtos.ListDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.model.types.AttributeTypes;

public class EnumerationListAttributePart extends CheckedListAttributePart {
    @Override
    protected Object _joinValues(Object arr) {
        return arr;
    }
    
    @Override
    protected Object _splitValues(Object vals) {
        return vals;
    }
    
    @Override
    protected String _getBoundEnumeration() {
        // Binds the list to the element type of the list attribute's type, not to the list type
        // itself.
        return AttributeTypes.getContainedType(presentation.attributeType);
    }
    
    @Override
    protected Object _getSavedValue() {
        JSArray<String> result = JSArray.<String> create();
        // Only the first entry of values is read; any later entries are ignored.
        if(values.length > 0)
        {
        	ListDTO o = (ListDTO)values.get(0);
        	Object[] items = o.items;
        	if(items != null) {
		        for(int i = 0;i<items.length;i++) {
		            UIItemDTO dto = (UIItemDTO)items[i];
		            // Items without an ID are skipped, so items with IDs a, null, c give [a, c].
		            if(dto.id != null) 
		            {
		            	result.push(dto.id);
		            }
		        }
		        return result;
        	}
        }
        // Returns an empty array, never null, when values is empty or the first ListDTO has no
        // items.
        return result;
    }
}
