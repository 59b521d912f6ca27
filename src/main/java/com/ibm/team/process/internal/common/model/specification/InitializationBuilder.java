/*
 * Handles the initialization element of a project configuration. handlesElement recognises it by
 * namespace and local name, and createElement wraps it in an InitializationElement attached to its
 * parent. childStart offers an OperationBehaviorBuilder for each nested element, so operation
 * entries become typed nodes that InitializationElement.getOperations can later collect.
 */
package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.settings.OperationBehaviorBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds the &lt;initialization&gt; of a project configuration: its operations are typed.
 */
public class InitializationBuilder extends AbstractElementBuilder {

	public static final String INITIALIZATION_ELEMENT = "initialization"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		return isProcessElement(INITIALIZATION_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new InitializationElement(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// A fresh OperationBehaviorBuilder per child keeps the build of each operation independent
		// of the others.
		return typedOrGeneric(uri, localName, qName, new OperationBehaviorBuilder());
	}
}
