/*
 * Base for builders that turn SAX parse events into a tree of AbstractElement nodes, using the
 * BuildContext stack to track the open element. start creates a node through createElement, adds
 * it as a child of the current node and pushes it; end pops it, so every start must be matched by
 * one end. Offsets are set only when the COMPUTE_ELEMENT_OFFSETS directive is present. By default,
 * non-blank text and any child element raise a ModelParsingException, so subclasses must override
 * childStart to accept children.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * This class must be specialized by subclasses in order to produce type-specific {ModelElement}.
 */
public abstract class AbstractElementBuilder {
	public abstract boolean handlesElement(String namespaceURI, String localName, String qName);

	/**
	 * The new node is attached to its parent and then pushed, so later start calls nest it under
	 * this element.
	 */
	public void start(String namespaceURI, String localName, String qName, Attributes attributes, BuildContext context) {
		AbstractElement current = context.getCurrentModelElement();
		AbstractElement newElement = createElement(current, namespaceURI, localName, attributes);
		if (context.getDirective(ElementBuilderDirectives.COMPUTE_ELEMENT_OFFSETS) != null)
			newElement.setOffsetsForStart(context);
		context.pushCurrentModelElement(current.addChildElement(newElement));
	}

	/**
	 * Creates the element for a start tag. Subclasses override this; the default implementation throws.
	 */
	protected AbstractElement createElement(AbstractElement current, String namespaceURI, String localName, Attributes attributes) {
		throw new UnsupportedOperationException(Messages.getServerString("AbstractElementBuilder.0")); //$NON-NLS-1$
	}

	/**
	 * Offsets are computed before the pop, while the element being closed is still on top of the
	 * stack.
	 */
	public void end(String namespaceURI, String localName, BuildContext context) {
		if (context.getDirective(ElementBuilderDirectives.COMPUTE_ELEMENT_OFFSETS) != null) {
			AbstractElement current = context.getCurrentModelElement();
			current.setOffsetsForEnd(context);
		}
		context.popCurrentModelElement();
	}

	/**
	 * Text is trimmed first, so whitespace such as "\n\t" is ignored, while "abc" raises an
	 * exception.
	 */
	public void characters(char ch[], int start, int length, BuildContext context) throws SAXParseException {
		String string = new String(ch, start, length).trim();
		if (string.length() > 0) {
			throw new ModelParsingException(NLS.bind(Messages.getServerString("AbstractElementBuilder.1"), string), context); //$NON-NLS-1$
		}
	}

	public AbstractElementBuilder childStart(String namespaceURI, String localName, String qName, Attributes attributes, BuildContext context)
			throws SAXParseException {
		throw new ModelParsingException(NLS.bind(Messages.getServerString("AbstractElementBuilder.2"), qName), context); //$NON-NLS-1$
	}

	public void childEnd(String namespaceURI, String localName, String qName, BuildContext parsingContext) {
		// nothing to do, but available to specializations.
	}
}
