/*
 * Describes workflow binding configuration data, whose root holds only workItemCategoryBinding
 * elements. Each has a workItemCategoryId and a workflowId attribute and no children, and the root
 * memento carries this configuration's id and xmlns.
 */
package com.ibm.team.workitem.service.process.internal.converters.configdata;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;

public class WorkflowBindingConfigDataXMLConverter extends AbstractXMLConverter {

	/**
	 * These fields are not final, unlike the other converters, but the descriptor below still
	 * reads this array during static initialization, so the declaration order must stay.
	 */
	private static String[] WORKITEM_CATEGORY_BINDING_ATTRIBUTES = {
		"workItemCategoryId", "workflowId" //$NON-NLS-1$ //$NON-NLS-2$
	};

	private static XMLElementDetails WORKITEM_CATEGORY_BINDING_DETAILS =
		new XMLElementDetails("workItemCategoryBinding", false, WORKITEM_CATEGORY_BINDING_ATTRIBUTES, new XMLElementDetails[0]); //$NON-NLS-1$

	private static XMLElementDetails[] CONFIGURATION_DATA_CHILDREN =
		new XMLElementDetails[] {
			WORKITEM_CATEGORY_BINDING_DETAILS
		};

	@Override
	protected XMLElementDetails[] getChildrenForRootElement() {
		return CONFIGURATION_DATA_CHILDREN;
	}

	@Override
	protected XMLMemento getRootXmlMemento() {
		XMLMemento memento = createConfigurationDataRootXMLMemento();
		memento.putString("id", "com.ibm.team.workitem.configuration.workflowBinding"); //$NON-NLS-1$ //$NON-NLS-2$
		memento.putString("xmlns", "http://com.ibm.team.workitem/workflowBinding"); //$NON-NLS-1$ //$NON-NLS-2$

		return memento;
	}

}
