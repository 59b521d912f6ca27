/*
 * Declares a model of work item types, their categories, properties and custom and built-in
 * attributes as signatures only: the class is marked @Stub and every method is native, so no
 * behavior is written in Java here. Most methods are addressed by a type id, and custom attributes
 * also by an attribute id.
 */
package com.ibm.team.workitem.web.process.ui.internal.page.models;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.process.dto.WorkItemAttribute;
import com.ibm.team.workitem.web.process.dto.WorkItemType;

@Stub
public class _TypeModel extends _AbstractModel {

    // Category

    native public Object getAllWorkItemCategories();
    native public Object getWorkItemCategory(Object typeId);
    native public void setWorkItemCategory(Object typeId, Object value);

    // Type

    native public Object getWorkItemTypes(Object isSubscribed);
    native public void addType(WorkItemType type);
    /**
     * Takes a String id, whereas addType takes a whole WorkItemType.
     */
    native public void removeType(String typeId);
    native public Object getAffectedTypes(Object value);
    /**
     * Returns void despite its get prefix, so no configuration comes back through this call.
     */
    native public void getWorkItemConfig(Object typeId, Object limitAction);
    native public Object validateTypeName(Object name);
    native public Object validateTypes();
    native public Object getReservedAttributeNames();
    native public void onTypeChanged(Object typeId);
    native public void setTypeFinal(Object value);
    /**
     * The only method here declared to return String.
     */
    native public String getTypesPostData();

    // Properties

    native public Object getWorkItemType(Object typeId);
    native public Object getTypeProperty(Object typeId, Object key);
    native public void setTypeProperty(Object typeId, Object key, Object value);

    // Custom Attributes

    native public WorkItemAttribute[] getAllCustomAttributes();
    native public Object getArchivedAttributes();
    native public Object getCustomAttributes(String typeId);
    native public Object findAttributeDefinition(Object attributeId);
    native public void setCustomAttributes(String typeId, Object attributeIds);
    native public void addCustomAttribute(String typeId, WorkItemAttribute attribute);
    native public void removeCustomAttribute(String typeId, Object attributeId);
    native public void setCustomAttributeProperty(Object typeId, Object attributeId, Object key, Object value);

    // Built-in Attributes

    native public Object getBuiltInAttributes();
    /**
     * Takes one propertyValues argument instead of the separate key and value used by
     * setCustomAttributeProperty.
     */
    native public void setBuiltInAttributeProperty(Object typeId, Object attributeId, Object propertyValues);

}
