/*
 * Turns a work item's attribute entries into a key-to-value map, keeping only entries whose key
 * and value are both non-null.
 */
package com.ibm.team.workitem.web.client.dtos;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

public class DTOUtil extends DojoObject {

    
    public static JSMap<Object> getAttributeMap(WorkItemDTO workItemDTO) {
        JSMap<Object> result = new JSMap<Object>();
        // A null work item, or null or empty attributes, gives an empty map rather than null.
        if (workItemDTO == null || workItemDTO.attributes == null || workItemDTO.attributes.length == 0) {
           return result;
        }
        for (int i = 0; i < workItemDTO.attributes.length; i++) {
            AttributeEntry entry = workItemDTO.attributes[i];
            if (entry.key != null && entry.value != null) {
                result.put(entry.key, entry.value);
            }
        }
        return result;
    }

}
