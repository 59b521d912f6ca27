/*
 * Declares the element and attribute names of a configurationProperty extension element, the type
 * names and boolean strings its attributes can hold, and getters for the raw attribute strings
 * alongside enum forms of the access and update policies.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import org.eclipse.core.runtime.IConfigurationElement;

public interface IConfigurationPropertyElementDescriptor {

	String ELEMENT = "configurationProperty";

	String NAME_ATTRIBUTE = "name";
	
	String DISPLAYABLE_NAME_ATTRIBUTE = "displayableName";

	String DESCRIPTION_ATTRIBUTE = "description";
	
	String ACCESS_POLICY_ATTRIBUTE = "accessPolicy";

	String DEFAULT_ATTRIBUTE = "default";
	
	String TYPE_ATTRIBUTE = "type";
	
	String UPDATE_POLICY_ATTRIBUTE = "updatePolicy";

	String REQUIRED_ATTRIBUTE = "required";
	
	/**
	 * STRING, INTEGER, LONG and BOOLEAN are the uppercase type names this interface offers for the
	 * type attribute.
	 */
	String STRING = "STRING";
	
	String INTEGER = "INTEGER";
	
	String LONG = "LONG";
	
	String BOOLEAN = "BOOLEAN";
	
	/**
	 * TRUE and FALSE come from Boolean.toString, so they are the lowercase strings true and false.
	 */
	String TRUE = Boolean.TRUE.toString();
	
	String FALSE = Boolean.FALSE.toString();

	public enum AccessPolicy {
		OPEN, RESTRICTED, SENSITIVE,
	}

	/**
	 * The access policy is available both as the AccessPolicy enum and as the raw attribute
	 * string.
	 */
	AccessPolicy getAccessPolicy();

	String getAccessPolicyAttribute();

	String getDefaultAttribute();

	String getDescriptionAttribute();
	
	String getDisplayableNameAttribute();

	String getNameAttribute();
	
	String getQualifiedName();

	String getRequiredAttribute();

	IConfigurationElement getServiceProviderElement();
	
	String getImplementationClassName();
	
	String getTypeAttribute();

	public enum UpdatePolicy {
		NO_RESTART_REQUIRED, SERVICE_RESTART_REQUIRED, FRAMEWORK_RESTART_REQUIRED,
	}
	
	public UpdatePolicy getUpdatePolicy();

	String getUpdatePolicyAttribute();

}
