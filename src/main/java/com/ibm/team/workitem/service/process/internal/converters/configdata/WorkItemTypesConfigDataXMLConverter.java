/*
 * Describes the XML layout of work item type configuration data as a static tree of
 * XMLElementDetails with three top-level elements. The type element has alias children,
 * customAttributes has customAttribute children, and attributeDefinitions holds
 * attributeDefinition entries that may contain dependsOn and four provider-reference children. The
 * two overrides give that tree, and a root memento tagged with this configuration's id and xmlns,
 * to the inherited converter. Every descriptor here passes false as its second flag and an
 * explicit, possibly empty, child array.
 */
package com.ibm.team.workitem.service.process.internal.converters.configdata;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;

public class WorkItemTypesConfigDataXMLConverter extends AbstractXMLConverter {
	
	private static final String[] ALIAS_ATTRIBUTES = { "name" }; //$NON-NLS-1$
	/**
	 * An empty child array means alias declares no nested elements, only its name attribute.
	 */
	private static final XMLElementDetails ALIAS_DETAILS =
		new XMLElementDetails("alias", false, ALIAS_ATTRIBUTES, new XMLElementDetails[0]); //$NON-NLS-1$
	
	private static final String[] TYPE_ATTRIBUTES = { "id", "category", "name", "icon", "dimmedicon" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private static final XMLElementDetails[] TYPE_CHILDREN = new XMLElementDetails[] {
		ALIAS_DETAILS
	};
	private static final XMLElementDetails TYPE_DETAILS =
		new XMLElementDetails("type", false, TYPE_ATTRIBUTES, TYPE_CHILDREN); //$NON-NLS-1$
	
	/**
	 * The category attribute belongs to the enclosing customAttributes element, not to each
	 * customAttribute.
	 */
	private static final String[] CUSTOMATTRIBUTE_ATTRIBUTES = { "id", "type", "name" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final XMLElementDetails CUSTOMATTRIBUTE_DETAILS =
		new XMLElementDetails("customAttribute", false, CUSTOMATTRIBUTE_ATTRIBUTES, new XMLElementDetails[0]); //$NON-NLS-1$
	
	private static final String[] CUSTOMATTRIBUTES_ATTRIBUTES = { "category" }; //$NON-NLS-1$
	private static final XMLElementDetails[] CUSTOMATTRIBUTES_CHILDREN = new XMLElementDetails[] {
		CUSTOMATTRIBUTE_DETAILS
	};
	private static final XMLElementDetails CUSTOMATTRIBUTES_DETAILS =
		new XMLElementDetails("customAttributes", false, CUSTOMATTRIBUTES_ATTRIBUTES, CUSTOMATTRIBUTES_CHILDREN); //$NON-NLS-1$
	
	private static final String[] DEPENDS_ON_ATTRIBUTES = { "id" }; //$NON-NLS-1$
	private static final XMLElementDetails DEPENDS_ON_DETAILS =
		new XMLElementDetails("dependsOn", false, DEPENDS_ON_ATTRIBUTES, new XMLElementDetails[0]); //$NON-NLS-1$
	
	/**
	 * These four references use the same element names as the providers configuration, but here
	 * they list only providerId and have no id or name.
	 */
	private static final String[] VALUE_SET_PROVIDER_ATTRIBUTES = { "providerId" }; //$NON-NLS-1$
	private static final XMLElementDetails VALUE_SET_PROVIDER_DETAILS =
		new XMLElementDetails("valueSetProvider", false, VALUE_SET_PROVIDER_ATTRIBUTES, new XMLElementDetails[0]); //$NON-NLS-1$
	
	private static final String[] VALUE_PROVIDER_ATTRIBUTES = { "providerId" }; //$NON-NLS-1$
	private static final XMLElementDetails VALUE_PROVIDER_DETAILS =
		new XMLElementDetails("valueProvider", false, VALUE_PROVIDER_ATTRIBUTES, new XMLElementDetails[0]); //$NON-NLS-1$
	
	private static final String[] DEFAULT_VALUE_PROVIDER_ATTRIBUTES = { "providerId" }; //$NON-NLS-1$
	private static final XMLElementDetails DEFAULT_VALUE_PROVIDER_DETAILS =
		new XMLElementDetails("defaultValueProvider", false, DEFAULT_VALUE_PROVIDER_ATTRIBUTES, new XMLElementDetails[0]); //$NON-NLS-1$
	
	private static final String[] VALIDATOR_ATTRIBUTES = { "providerId" }; //$NON-NLS-1$
	private static final XMLElementDetails VALIDATOR_DETAILS =
		new XMLElementDetails("validator", false, VALIDATOR_ATTRIBUTES, new XMLElementDetails[0]); //$NON-NLS-1$
	
	private static final String[] ATTRIBUTE_DEFINITION_ATTRIBUTES = { "id", "type", "name", "readOnly" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	/**
	 * dependsOn comes first, then the four provider references. Each of these descriptors must be
	 * declared above this array because static initializers run in textual order.
	 */
	private static final XMLElementDetails[] ATTRIBUTE_DEFINITION_CHILDREN = new XMLElementDetails[] {
		DEPENDS_ON_DETAILS,
		VALUE_SET_PROVIDER_DETAILS,
		VALUE_PROVIDER_DETAILS,
		DEFAULT_VALUE_PROVIDER_DETAILS,
		VALIDATOR_DETAILS
	};
	private static final XMLElementDetails ATTRIBUTE_DEFINITION_DETAILS =
		new XMLElementDetails("attributeDefinition", false, ATTRIBUTE_DEFINITION_ATTRIBUTES, ATTRIBUTE_DEFINITION_CHILDREN); //$NON-NLS-1$
	
	private static final XMLElementDetails[] ATTRIBUTE_DEFINITIONS_CHILDREN = new XMLElementDetails[] {
		ATTRIBUTE_DEFINITION_DETAILS
	};
	/**
	 * This container has no attributes of its own, and unlike the plural containers in the
	 * providers configuration it passes false.
	 */
	private static final XMLElementDetails ATTRIBUTE_DEFINITIONS_DETAILS =
		new XMLElementDetails("attributeDefinitions", false, new String[0] /* attributes */, ATTRIBUTE_DEFINITIONS_CHILDREN); //$NON-NLS-1$
	
	
	private static final XMLElementDetails[] CONFIGURATION_DATA_CHILDREN =
		new XMLElementDetails[] {
			TYPE_DETAILS,
			CUSTOMATTRIBUTES_DETAILS,
			ATTRIBUTE_DEFINITIONS_DETAILS
		};

	@Override
	public XMLElementDetails[] getChildrenForRootElement() {
		return CONFIGURATION_DATA_CHILDREN;
	}

	@Override
	public XMLMemento getRootXmlMemento() {
		// The root comes from the inherited factory, and its id and xmlns mark it as the work item
		// types configuration.
		XMLMemento rootXmlMemento = createConfigurationDataRootXMLMemento();
		rootXmlMemento.putString("id", "com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$ //$NON-NLS-2$
		rootXmlMemento.putString("xmlns", "http://com.ibm.team.workitem/workitemTypes"); //$NON-NLS-1$ //$NON-NLS-2$
		
		return rootXmlMemento;
	}

}
