/*
 * Container whose getConfigurationData returns only the ConfigurationDataElement children, so each
 * entry's id and final flag can be read one block at a time. DataBuilder is what makes those typed
 * children.
 */
package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * The &lt;data&gt; of a configuration: its &lt;configuration-data&gt; blocks.
 */
public class DataElement extends AbstractElement {

	public DataElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * The &lt;configuration-data&gt; children, in document order.
	 */
	public ConfigurationDataElement[] getConfigurationData() {
		return findChildren(ConfigurationDataElement.class, new ConfigurationDataElement[0]);
	}
}
