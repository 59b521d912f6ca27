/*
 * Sets field descriptions by field identifier on a stored resource representation. Each add call
 * first rebuilds an identifier-to-field map from the current fields array, creating an empty
 * fields container when none exists. It then updates the matching field or appends a new one to
 * the array.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.service.representations.storage.BasicResourceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.FieldStorageRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.FieldsRepresentation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Fields {
    
    private BasicResourceRepresentation representation;
    private Map<String, FieldStorageRepresentation> fieldIdToFieldMap;
    
    public Fields( BasicResourceRepresentation doc) {
        this.representation = doc;
    }
    
    /**
     * Rebuilds the map on every call, so it mirrors the array even if the representation was
     * changed elsewhere. When identifiers repeat, the later array entry wins.
     */
    private FieldsRepresentation getFieldsRepresentation() {
        if (this.representation.fields == null) {
            this.representation.fields = new FieldsRepresentation();
        }
        
        this.fieldIdToFieldMap = new HashMap<String, FieldStorageRepresentation>();
        if (this.representation.fields.fields != null) {
            int len = this.representation.fields.fields.length;
            for (int i = 0; i < len; i++) {
                FieldStorageRepresentation field = this.representation.fields.fields[i];
                this.fieldIdToFieldMap.put(field.identifier, field);
            }
        }        
        return this.representation.fields;
    }
    
    /**
     * With fields a and b, add("c", "x") grows the array to three entries with c last, and
     * add("a", "y") only sets a's description to y. The value always goes into description.
     */
    public void add(String fieldId, String fieldValue) {
        FieldsRepresentation fields = getFieldsRepresentation();
        FieldStorageRepresentation field = this.fieldIdToFieldMap.get(fieldId);
        if (field == null) {
            field = new FieldStorageRepresentation();
            field.identifier = fieldId;
            if (fields.fields != null) {
                int len = fields.fields.length;
                fields.fields = fields.fields == null ? new FieldStorageRepresentation[1] : Arrays.copyOf(fields.fields, len + 1);
                fields.fields[len] = field;
                this.fieldIdToFieldMap.put(fieldId, field);
            } else {
                // First field: a one-element array is created. No map entry is needed, because the
                // next call rebuilds the map.
                fields.fields = new FieldStorageRepresentation[] { field };
            }
        }
        field.description = fieldValue;
    }

}
