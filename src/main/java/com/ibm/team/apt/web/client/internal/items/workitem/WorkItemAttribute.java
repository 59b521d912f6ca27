/*
 * Describes a work item attribute from its transfer object: its ids, allowed values, null value,
 * attribute type and reference type. When getReferenceType yields a known item type, both the
 * value set and the null value are turned from strings into item handles; otherwise they stay
 * plain strings. The value set and the attribute type are computed once and then cached.
 */
package com.ibm.team.apt.web.client.internal.items.workitem;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.api.common.workitem.WorkItemAttributeType;
import com.ibm.team.apt.web.client.internal.dto.WorkItemAttributeDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

/**
 * Implementation of the {@link IWorkItemAttribute} interface.
 *
 */
public class WorkItemAttribute extends UIItem<WorkItemAttributeDTO> implements IWorkItemAttribute {

    private Object[] fValueSet;
    private WorkItemAttributeType fAttributeType;

    public WorkItemAttribute(WorkItemAttributeDTO source) {
        super(source);
    }

    public String getPublicId() {
        return this.fSource.publicId;
    }

    @Override
    public String getInternalId() {
        return this.fSource.internalId;
    }

    /**
     * Built on the first call and reused after that: a null source list caches an empty array, and
     * later changes to the source are not picked up.
     */
    @Override
    public Object[] getValueSet() {
        if (fValueSet == null) {
            ItemType referenceType = getReferenceType();
            fValueSet = JSArrays.create();
            if (this.fSource.valueSet != null) {
                for(String strValue : this.fSource.valueSet) {
                    Object value = strValue;
                    if(referenceType != null) {
                        value = UIItemHandle.fromHandle(strValue);
                    }
                    JSArrays.push(fValueSet, value);
                }
            }
        }
        return fValueSet;
    }



    @Override
    public Object getNullValue() {
        String nullValue = fSource.nullValue;
        // The null value is reported as null when it is absent or equal to the fixed sentinel
        // string, and this check comes before any handle conversion.
        if (nullValue == null || "_sM_UI_9bEd24fuo2IY3YYw" == nullValue) {
            return null;
        }

        ItemType referenceType = getReferenceType();
        if (referenceType != null) {
            return UIItemHandle.fromHandle(nullValue);
        }

        return nullValue;
    }

    @Override
    public WorkItemAttributeType getAttributeType() {
        if (fAttributeType == null) {
            fAttributeType = WorkItemAttributeType.fromValue(this.fSource.attributeType);
        }
        return fAttributeType;
    }

    /**
     * An unrecognized type string maps to ItemType.$UNKNOWN and is reported as null, as is a
     * missing one, so callers only ever see known types.
     */
    @Override
    public ItemType getReferenceType() {
        String type = this.fSource.referenceType;
        if (type == null) {
            return null;
        }
        ItemType result = ItemType.fromString(type);
        if (result == ItemType.$UNKNOWN) {
            return null;
        }
        return result;
    }

    public boolean isWorkItem() {
        if (ItemType.WorkItem == getReferenceType()) {
            return true;
        }
        return false;
    }
}
