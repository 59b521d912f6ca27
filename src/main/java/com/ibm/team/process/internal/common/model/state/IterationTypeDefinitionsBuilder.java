package com.ibm.team.process.internal.common.model.state;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds the iteration types a process state defines, &lt;iteration-types&gt;: its
 * &lt;iteration-type&gt; children are typed.
 */
public class IterationTypeDefinitionsBuilder extends AbstractElementBuilder {

	public static final String ITERATION_TYPES_ELEMENT = "iteration-types"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		return isProcessElement(ITERATION_TYPES_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new IterationTypeDefinitions(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		return typedOrGeneric(uri, localName, qName, new IterationTypeDefinitionBuilder());
	}
}
