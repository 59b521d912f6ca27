/*
 * Turns a <role-definition> tag into a RoleDefinition, whose getters read the role-id, name,
 * cardinality and description attributes. No typed child builders are offered, so anything nested
 * inside a role definition is kept as generic elements.
 */
package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds a &lt;role-definition&gt;; its children are generic.
 */
public class RoleDefinitionBuilder extends AbstractElementBuilder {

	public static final String ROLE_DEFINITION_ELEMENT = "role-definition"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		return isProcessElement(ROLE_DEFINITION_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new RoleDefinition(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// With no candidates, typedOrGeneric has nothing typed to pick, leaving each child to the
		// generic path.
		return typedOrGeneric(uri, localName, qName);
	}
}
