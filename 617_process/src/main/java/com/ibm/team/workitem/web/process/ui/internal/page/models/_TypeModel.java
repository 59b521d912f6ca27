/*
 * Declares the operations of a work item type model: adding and removing types, reading and
 * writing properties of types, built-in attributes and custom attributes, validating types and
 * type names, and looking up categories, reserved names, archived attributes and the types an
 * attribute affects. Every method is native, so none has a Java body and the Java code only fixes
 * the call signatures. Configuration loading and error reporting come from _AbstractModel.
 */
package com.ibm.team.workitem.web.process.ui.internal.page.models;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.process.dto.WorkItemAttribute;
import com.ibm.team.workitem.web.process.dto.WorkItemType;

@Stub
public class _TypeModel extends _AbstractModel {
	
	public native void addType(WorkItemType type);
	
	public native String getTypesPostData();
	
	public native void removeType(String typeId);
	
	public native WorkItemAttribute[] getAllCustomAttributes();
	
	public native void addCustomAttribute(String typeId, WorkItemAttribute attribute);
	
	public native void setTypeFinal(Object staticTypeId);

	public native void onTypeChanged(Object typeId);

	public native void setWorkItemCategory(Object workItemId, Object category);

	public native Object getWorkItemType(Object id);

	public native Object getWorkItemCategory(Object modelItemId);

	public native Object validateTypes();

	public native Object getWorkItemTypes(Object type);

	/**
	 * This returns void, so the callback is the only channel shown through which the loaded
	 * configuration can reach the caller.
	 */
	public native void getWorkItemConfig(Object uri, Object callback);

	public native Object getReservedAttributeNames();

	public native void setTypeProperty(Object type, Object attr, Object value);

	public native Object getTypeProperty(Object type, Object attr);

	public native Object validateTypeName(Object name);

	public native Object getAllWorkItemCategories();

	public native Object getBuiltInAttributes();
	
	public native void setBuiltInAttributeProperty(Object attrName, Object name, Object value);

	public native void setCustomAttributeProperty(Object typeName, Object attribText, Object propName, Object propValue);

	public native void removeCustomAttribute(String type, Object builtonSource);

	public native Object getCustomAttributes(String workItemTypeName);

	public native void setCustomAttributes(String workItemTypeName, Object attributeArrayObject);
	
	public native Object findAttributeDefinition(Object attributeId);

	public native Object getArchivedAttributes();

	public native void getDirtyDeletedAttributes();

	public native Object getAffectedTypes(Object attribId);


}
