package com.ibm.team.process.internal.common.model.state;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds the root of a process state, &lt;process-state&gt;: its timelines and its iteration types
 * are typed, other children are generic.
 */
public class ProcessStateBuilder extends AbstractElementBuilder {

	public static final String PROCESS_STATE_ELEMENT = "process-state"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		return isProcessElement(PROCESS_STATE_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new ProcessStateElement(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		return typedOrGeneric(uri, localName, qName, new DevelopmentLineStateBuilder(), new IterationTypeDefinitionsBuilder());
	}
}
