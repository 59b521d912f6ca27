package com.ibm.team.process.internal.common.model;

import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElementBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds model elements from the SAX events of one kind of tag. The builder of an element is asked
 * (childStart) which builder takes each of its child tags.
 */
public abstract class AbstractElementBuilder {

	/**
	 * The namespace of the process XML; its tags are taken without a namespace as well.
	 */
	public static final String PROCESS_NAMESPACE_URI = "http://com.ibm.team.process"; //$NON-NLS-1$

	/**
	 * Whether a tag is the given tag of the process namespace (or of no namespace).
	 */
	protected static boolean isProcessElement(String elementName, String uri, String localName) {
		return elementName.equals(localName) && (uri == null || uri.length() == 0 || PROCESS_NAMESPACE_URI.equals(uri));
	}

	/**
	 * The first of the given builders that takes the tag, else a builder of generic configuration
	 * elements.
	 */
	protected static AbstractElementBuilder typedOrGeneric(String uri, String localName, String qName, AbstractElementBuilder... typed) {
		for (AbstractElementBuilder builder : typed) {
			if (builder.handlesElement(uri, localName, qName)) {
				return builder;
			}
		}
		return new ProcessConfigurationElementBuilder();
	}

	/**
	 * Whether this builder takes a tag of the given name.
	 */
	public abstract boolean handlesElement(String uri, String localName, String qName);

	/**
	 * Creates the element of a start tag below the current element and makes it the current one.
	 */
	public void start(String uri, String localName, String qName, Attributes attributes, BuildContext context) {
		AbstractElement current = context.getCurrentModelElement();
		AbstractElement element = createElement(current, uri, localName, attributes, context);
		context.pushCurrentModelElement(current.addChildElement(element));
	}

	/**
	 * Creates the element of a tag; builders whose start is reached override this.
	 */
	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		throw new UnsupportedOperationException(getClass().getName() + " creates no element for <" + localName + ">"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Ends the current element.
	 */
	public void end(String uri, String localName, BuildContext context) {
		AbstractElement current = context.popCurrentModelElement();
		if (context.getDirective(ElementBuilderDirectives.COMPUTE_ELEMENT_OFFSETS) != null) {
			current.setOffsetsForEnd(context);
		}
	}

	/**
	 * Text inside the current element: only white space is allowed unless a builder takes text.
	 */
	public void characters(char[] buf, int start, int count, BuildContext context) throws SAXParseException {
		String text = new String(buf, start, count).trim();
		if (text.length() > 0) {
			throw new ModelParsingException("Unexpected text: " + text, context); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the builder of a child tag of the current element. No child is allowed unless a builder
	 * accepts it.
	 */
	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		throw new ModelParsingException("Unexpected element: " + qName, context); //$NON-NLS-1$
	}

	/**
	 * A child tag of the current element has ended.
	 */
	public void childEnd(String uri, String localName, String qName, BuildContext context) {
		// nothing to do by default
	}
}
