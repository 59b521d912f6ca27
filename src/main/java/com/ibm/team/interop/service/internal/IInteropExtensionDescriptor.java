package com.ibm.team.interop.service.internal;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

/**
 * 
 * Extension descriptor of the interop extension point.
 *
 */
public interface IInteropExtensionDescriptor<T> {

	/**
	 * Names of attributes read through getAttributeByName.
	 */
	public String ALLOW_INCOMING_VALUE_MAPPING_ATTRIBUTE = "allowIncomingValueMapping";  //$NON-NLS-1$
	public String ALLOW_OUTGOING_VALUE_MAPPING_ATTRIBUTE = "allowOutgoingValueMapping";  //$NON-NLS-1$

	/**
	 * States whether value mapping is skipped or applied before or after the value transform.
	 */
	public enum ValueMappingOption {
		NONE, BEFORE_TRANSFORM, AFTER_TRANSFORM
	}
	
	/**
	 * Get extension service element description for the interop service element.
	 * 
	 * @return extension service element description
	 */
	IExtensionServiceElementDescriptor<T> getExtensionServiceElementDescriptor();
	
	/**
	 * Get the unique id attribute name of the interop extension point description.
	 * 
	 * @return the id attribute name
	 */
	String getIdAttribute();
	
	/**
	 * Get the name attribute name of the interop extension point description.
	 * 
	 * @return the name attribute name
	 */
	String getNameAttribute();
	
	/**
	 * Get the value of the attribute with the given name.
	 * 
	 * @return the attribute value
	 */
	String getAttributeByName(String attributeName);
	
}
