/*
 * Builds the <data> part of a configuration into a DataElement and offers a
 * ConfigurationDataBuilder for each child. That builder accepts <configuration-data> in any
 * namespace and builds its whole content generically, so each data block ends up as a
 * ConfigurationDataElement that DataElement.getConfigurationData can list.
 */
package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds the &lt;data&gt; of a configuration: its &lt;configuration-data&gt; blocks are typed, other
 * children are generic.
 */
public class DataBuilder extends AbstractElementBuilder {

	public static final String DATA_ELEMENT = "data"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		// The <data> tag itself is matched with its uri, while its <configuration-data> children
		// are not.
		return isProcessElement(DATA_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new DataElement(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		return typedOrGeneric(uri, localName, qName, new ConfigurationDataBuilder());
	}
}
