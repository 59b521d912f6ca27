/*
 * Passes reference property values between the external system and Jazz, checking custom attribute
 * targets before either transfer. External-to-Jazz returns the field that the inherited
 * getFieldFromReferenceProperty extracts from the reference property. Jazz-to-external copies the
 * Jazz state value as a string. Both directions require a process area and validate "attribute:"
 * property names against the project area first.
 */
package com.ibm.team.interop.service.managers.workitem;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.service.IValueTransformer;
import com.ibm.team.interop.service.managers.workitem.internal.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;

import java.util.Map;

/**
 * Transforms reference property values between the external and the Jazz side.
 *
 */
public class ReferenceValueTransformer extends AbstractReferenceValueTransformer implements IValueTransformer {

	public Object transformExternalToJazz(String externalPropertyName,
			Map<String, ?> externalState, String jazzPropertyName,
			Map<String, ?> currentJazzState, Map<String, ?> newJazzState,
			IExternalProxy workingProxy, ISyncRule syncRule,
			IProcessArea processArea) throws TeamRepositoryException {
		
		// The process area is checked before anything else, even for properties that never use it.
		if (processArea == null)
			throw new IllegalArgumentException("A project area is required for creating a work item."); //$NON-NLS-1$		
		
		// Only custom attribute names are validated; built-in properties pass straight through.
		if (jazzPropertyName.startsWith("attribute:"))  //$NON-NLS-1$
			checkCustomAttributeProperty(jazzPropertyName, processArea.getProjectArea());
		// With no external property there is nothing to read, so the Jazz value is left empty.
		if (externalPropertyName == null || externalPropertyName.length() == 0) {
			return null;
		}

		String fieldValue = getFieldFromReferenceProperty(externalPropertyName, externalState, syncRule, workingProxy);
		return fieldValue;			
	}	
	
	public Object transformJazzToExternal(String jazzPropertyName,
			Map<String, ?> jazzState, String externalPropertyname,
			Map<String, ?> currentExternalState,
			Map<String, ?> newExternalState, IExternalProxy workingProxy,
			ISyncRule syncRule, IProcessArea processArea)
			throws TeamRepositoryException {

		if (processArea == null)
			throw new IllegalArgumentException("A project area is required for creating a work item."); //$NON-NLS-1$		

		if (jazzPropertyName.startsWith("attribute:"))  //$NON-NLS-1$
			checkCustomAttributeProperty(jazzPropertyName, processArea.getProjectArea());

		// The value is copied unchanged; no reference resolution happens in this direction.
		return (String)jazzState.get(jazzPropertyName);	
	}

	/**
	 * Accepts "attribute:<id>", taking the type from the declared attribute, or
	 * "attribute:<type>:<id>", where a declared attribute must have the stated type.
	 */
	private void checkCustomAttributeProperty(String propertyName, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		String type = null;
		String attrId = null;
		IAttribute attr = null;
		
		String[] customAttributeParts = propertyName.split(":"); //$NON-NLS-1$
		if (customAttributeParts.length == 2) {
			attrId = customAttributeParts[1];
			
			// look for the individual attr
			attr = workItemService().findAttribute(projectAreaHandle, attrId, null);
			if (attr == null) {
				throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropWorkItemManager.ERROR_CUSTOM_ATTRIBUTE_NOT_DECLARED_IN_PROCESS_SPEC"), attrId)); //$NON-NLS-1$
			}
			type = attr.getAttributeType();
		}
		else if (customAttributeParts.length == 3) {
			type = customAttributeParts[1];
			attrId = customAttributeParts[2];
			
			// look for the individual attr
			attr = workItemService().findAttribute(projectAreaHandle, attrId, null);
			if (attr != null) {
				if (!type.equals(attr.getAttributeType())) {				
					throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropWorkItemManager.ERROR_MISMATCH_CUSTOM_ATTRIBUTE_TYPE"), attr)); //$NON-NLS-1$
				}
			}
		} else {
			throw new IllegalArgumentException(NLS.bind(Messages.getServerString("InteropWorkItemManager.ERROR_INVALID_CUSTOM_ATTRIBUTE_FORMAT"), propertyName, "attribute:<type>:<attribute id>")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Unlike the custom attribute summary transformer, enumeration types are accepted here as
		// well as string types.
		if (!(AttributeTypes.STRING_TYPES.contains(type) || AttributeTypes.isEnumerationAttributeType(type)))
			throw new IllegalArgumentException(NLS.bind(Messages.getServerString("ReferenceToCustomAttributeValueTransformer.ERROR_INVALID_CUSTOM_ATTRIBUTE_TYPE"), type)); //$NON-NLS-1$
	}
}
