package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * The configuration of one configuration point in a role (an operation, for one), named by its
 * "id" attribute.
 */
public abstract class ProcessConfiguration extends AbstractElement {

	public ProcessConfiguration(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	/**
	 * The value of the "id" attribute: the id of the configuration point.
	 */
	public String getId() {
		return getAttribute(ID_ATTRIBUTE);
	}
}
