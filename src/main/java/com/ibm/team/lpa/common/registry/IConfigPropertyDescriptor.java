package com.ibm.team.lpa.common.registry;

import com.ibm.team.jfs.app.util.registry.IAbstractElementDescriptor;
import com.ibm.team.lpa.common.IConfigValidator;

public interface IConfigPropertyDescriptor extends IAbstractElementDescriptor {

	/**
	 * The element name of this element descriptor
	 */
	public static final String ELEMENT = "configProperty"; //$NON-NLS-1$
	/**
	 * The attribute string for accessing the name of this element
	 */
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	/**
	 * The attribute string for accessing the default this element
	 */
	public static final String DEFAULT_ATTRIBUTE = "default"; //$NON-NLS-1$
	/**
	 * The attribute string for accessing the description of this element
	 */
	public static final String DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$
	/**
	 * The attribute string for accessing the order of this element
	 */
	public static final String ORDER_ATTRIBUTE = "order"; //$NON-NLS-1$
	/**
	 * The attribute string for accessing the type of this element
	 */
	public static final String TYPE_ATTRIBUTE = "type"; //$NON-NLS-1$
	/**
	 * The attribute string for accessing the validator of this element
	 */
	public static final String VALIDATOR_ATTRIBUTE = "validator"; //$NON-NLS-1$

	/**
	 * @return Returns the name of the configuration property.
	 */
	String getNameAttribute();

	/**
	 * @return Returns the type of the property.
	 */
	String getTypeAttribute();

	/**
	 * @return Returns the description of the property.
	 */
	String getDescriptionAttribute();

	/**
	 * @return Returns the order, property UI presentation order.
	 */
	String getOrderAttribute();

	/**
	 * @return Returns the validator initializer for this property.
	 */
	String getValidatorAttribute();

	/**
	 * @return Returns the validator of the configuration property.
	 */
	IConfigValidator getValidator();

	/**
	 * @return Returns the configuration default if not set.
	 */
	String getDefaultAttribute();

}
