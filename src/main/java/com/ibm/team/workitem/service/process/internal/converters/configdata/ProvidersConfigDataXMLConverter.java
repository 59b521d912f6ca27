/*
 * Describes the XML layout of providers configuration data as a static tree of XMLElementDetails.
 * Five leaf element kinds, each wrapped by a plural container, hang under the configuration-data
 * root. The two overrides give that tree, and a root memento tagged with this configuration's id
 * and xmlns, to the inherited AbstractXMLConverter. Every instance shares the tree, which is built
 * once during class initialization.
 */
package com.ibm.team.workitem.service.process.internal.converters.configdata;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;

public class ProvidersConfigDataXMLConverter extends AbstractXMLConverter {
	
	/**
	 * All five leaf descriptors below share this one array, so an attribute added here applies to
	 * every provider kind at once.
	 */
	private static final String[] PROVIDER_TYPE_ATTRIBUTES = { "id", "name", "providerId" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	private static final XMLElementDetails VALUE_SET_PROVIDER_DETAILS =
		new XMLElementDetails("valueSetProvider", false, PROVIDER_TYPE_ATTRIBUTES); //$NON-NLS-1$
	private static final XMLElementDetails DEFAULT_VALUE_PROVIDER_DETAILS =
		new XMLElementDetails("defaultValueProvider", false, PROVIDER_TYPE_ATTRIBUTES); //$NON-NLS-1$
	private static final XMLElementDetails VALUE_PROVIDER_DETAILS =
		new XMLElementDetails("valueProvider", false, PROVIDER_TYPE_ATTRIBUTES); //$NON-NLS-1$
	private static final XMLElementDetails CONDITION_DETAILS =
		new XMLElementDetails("condition", false, PROVIDER_TYPE_ATTRIBUTES); //$NON-NLS-1$
	private static final XMLElementDetails VALIDATOR_DETAILS =
		new XMLElementDetails("validator", false, PROVIDER_TYPE_ATTRIBUTES); //$NON-NLS-1$
	
	
	/**
	 * Descriptors are built bottom-up. Each container comes after the leaf it wraps because static
	 * fields initialize in textual order, and a forward reference by simple name would not
	 * compile.
	 */
	private static final XMLElementDetails[] VALUE_SET_PROVIDERS_CHILDREN =
		new XMLElementDetails[] {
			VALUE_SET_PROVIDER_DETAILS
		};

	/**
	 * Each container passes true where its leaf passes false, has no attributes of its own and
	 * allows one child kind.
	 */
	private static final XMLElementDetails VALUE_SET_PROVIDERS_DETAILS =
		new XMLElementDetails("valueSetProviders", true, new String[0], VALUE_SET_PROVIDERS_CHILDREN); //$NON-NLS-1$

	private static final XMLElementDetails[] DEFAULT_VALUE_PROVIDERS_CHILDREN =
		new XMLElementDetails[] {
			DEFAULT_VALUE_PROVIDER_DETAILS
		};

	private static final XMLElementDetails DEFAULT_VALUE_PROVIDERS_DETAILS =
		new XMLElementDetails("defaultValueProviders", true, new String[0], DEFAULT_VALUE_PROVIDERS_CHILDREN); //$NON-NLS-1$
	
	private static final XMLElementDetails[] VALUE_PROVIDERS_CHILDREN =
		new XMLElementDetails[] {
			VALUE_PROVIDER_DETAILS
		};

	private static final XMLElementDetails VALUE_PROVIDERS_DETAILS =
		new XMLElementDetails("valueProviders", true, new String[0], VALUE_PROVIDERS_CHILDREN); //$NON-NLS-1$

	private static final XMLElementDetails[] CONDITIONS_CHILDREN =
		new XMLElementDetails[] {
			CONDITION_DETAILS
		};

	private static final XMLElementDetails CONDITIONS_DETAILS =
		new XMLElementDetails("conditions", true, new String[0], CONDITIONS_CHILDREN); //$NON-NLS-1$

	private static final XMLElementDetails[] VALIDATORS_CHILDREN =
		new XMLElementDetails[] {
			VALIDATOR_DETAILS
		};

	private static final XMLElementDetails VALIDATORS_DETAILS =
		new XMLElementDetails("validators", true, new String[0], VALIDATORS_CHILDREN); //$NON-NLS-1$
	
	
	private static final XMLElementDetails[] CONFIGURATION_DATA_CHILDREN =
		new XMLElementDetails[] {
			VALUE_SET_PROVIDERS_DETAILS,
			DEFAULT_VALUE_PROVIDERS_DETAILS,
			VALUE_PROVIDERS_DETAILS,
			CONDITIONS_DETAILS,
			VALIDATORS_DETAILS
		};
	
	@Override
	protected XMLElementDetails[] getChildrenForRootElement() {
		return CONFIGURATION_DATA_CHILDREN;
	}

	@Override
	protected XMLMemento getRootXmlMemento() {
		// The inherited factory builds the root element, and the id and xmlns written next set
		// this configuration apart from the work item type and workflow ones.
		XMLMemento memento = createConfigurationDataRootXMLMemento();
		memento.putString("id", "com.ibm.team.workitem.configuration.providers"); //$NON-NLS-1$ //$NON-NLS-2$
		memento.putString("xmlns", "http://com.ibm.team.workitem/providers"); //$NON-NLS-1$ //$NON-NLS-2$
		
		return memento;
	}

}
