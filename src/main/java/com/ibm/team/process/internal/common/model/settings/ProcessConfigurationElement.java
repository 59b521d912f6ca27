package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * An element of configuration XML that the process model does not type: any tag, its attributes,
 * its text (getCharacterData) and its children.
 */
public class ProcessConfigurationElement extends AbstractElement {

	public ProcessConfigurationElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes) {
		this(parent, namespaceURI, name, attributes, null);
	}

	public ProcessConfigurationElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}
}
