/*
 * Creates the RoleDefinitions container for a <role-definitions> tag and offers a new
 * RoleDefinitionBuilder as the typed candidate for each child. <role-definition> children
 * therefore become RoleDefinition objects that RoleDefinitions.getRoleDefinitions returns, and
 * other child tags go the generic way.
 */
package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds &lt;role-definitions&gt;: its &lt;role-definition&gt; children are typed.
 */
public class RoleDefinitionsBuilder extends AbstractElementBuilder {

	public static final String ROLE_DEFINITIONS_ELEMENT = "role-definitions"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		// The process-element check takes the uri as well, unlike ConfigurationDataBuilder, which
		// matches on the local name alone.
		return isProcessElement(ROLE_DEFINITIONS_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new RoleDefinitions(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		return typedOrGeneric(uri, localName, qName, new RoleDefinitionBuilder());
	}
}
