/*
 * Builds a timeline inside a process state, offered by ProcessStateBuilder. handlesElement matches
 * the timeline element by namespace and local name, and createElement makes a
 * DevelopmentLineStateElement. childStart offers IterationStateBuilder for nested elements, so
 * top-level iterations become IterationStateElement nodes directly under the timeline.
 */
package com.ibm.team.process.internal.common.model.state;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds the state of a development line, &lt;timeline id="..."&gt;: its iterations are typed.
 */
public class DevelopmentLineStateBuilder extends AbstractElementBuilder {

	/**
	 * DevelopmentLineConfigurationBuilder shares this name; the parent builder decides which of
	 * the two is offered.
	 */
	public static final String DEVELOPMENT_LINE_ELEMENT = "timeline"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		return isProcessElement(DEVELOPMENT_LINE_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new DevelopmentLineStateElement(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		return typedOrGeneric(uri, localName, qName, new IterationStateBuilder());
	}
}
