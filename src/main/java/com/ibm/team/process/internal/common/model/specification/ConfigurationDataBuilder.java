package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElementBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds a &lt;configuration-data&gt; block. Its content, in the namespace of the configuration
 * point, is built as generic configuration elements.
 */
public class ConfigurationDataBuilder extends AbstractElementBuilder {

	public static final String CONFIGURATION_DATA_ELEMENT = "configuration-data"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		// the block carries the namespace of its configuration point
		return CONFIGURATION_DATA_ELEMENT.equals(localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new ConfigurationDataElement(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		return new ProcessConfigurationElementBuilder();
	}
}
