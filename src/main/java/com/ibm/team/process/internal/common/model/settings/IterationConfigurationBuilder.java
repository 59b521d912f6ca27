/*
 * Turns an <iteration> tag into an IterationConfiguration and picks the builders for its children:
 * permissions and behavior blocks get their own builders, and a nested iteration gets a fresh
 * instance of this builder, so iterations nest to any depth. createElement makes the model node
 * and childStart chooses a builder for each child tag.
 */
package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds the configuration of an &lt;iteration&gt;: its permissions, behavior and child iterations.
 */
public class IterationConfigurationBuilder extends AbstractElementBuilder {

	public static final String ITERATION_ELEMENT = "iteration"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		return isProcessElement(ITERATION_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new IterationConfiguration(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// New builders are made on every call, so each child gets builders of its own rather than
		// instances shared with its siblings.
		return typedOrGeneric(uri, localName, qName, new PermissionsBuilder(), new BehaviorBuilder(), new IterationConfigurationBuilder());
	}
}
