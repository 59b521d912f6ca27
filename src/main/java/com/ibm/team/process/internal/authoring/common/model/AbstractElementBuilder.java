package com.ibm.team.process.internal.authoring.common.model;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * This class and its subclasses are used to build model objects from SAX events.
 */
public abstract class AbstractElementBuilder {

    /**
     * Lets a parent builder decide which builder takes a child start tag.
     */
    public abstract boolean handlesElement(String uri, String localName, String name);

    /**
     * Handle a start tag for the current element.
     * If there is an error, throw a ModelParsingException.
     * 
     * @param uri
     *            The URI associated with the tag.
     *            This may be absent.
     * @param localName
     *            The local name of the tag.
     *            This may be absent.
     * @param qName
     *            Name of the XML element.
     *            If there's a namespace qualifier (as in XMLFoo.XMLBar), it is included here rather than in the
     *            namespace.
     * @param attributes
     *            Attributes of the XML element.
     *            This may be absent.
     * @param context
     *            The context in which the model is being built.
     */
    public void start(String uri, String localName, String qName, Attributes attributes, BuildContext context) {
        // The element on top of the context stack becomes the parent. The new element is added to
        // it and pushed, so nested tags attach to it until end pops it. Every start must be paired
        // with an end.
        AbstractElement current = context.getCurrentModelElement();
        AbstractElement newElement = createElement(current, uri, localName, attributes);
        // Offsets are computed only when the directive is mapped to a non-null value.
        if (context.getDirective(ElementBuilderDirectives.COMPUTE_ELEMENT_OFFSETS) != null) {
            newElement.setOffsetsForStart(context);
        }
        context.pushCurrentModelElement(current.addChildElement(newElement));
    }

    /**
     * Throws unless overridden, so every builder whose start is reached must supply its own
     * element.
     */
    protected AbstractElement createElement(AbstractElement current, String uri, String localName,
            Attributes attributes) {
        throw new UnsupportedOperationException(Messages.getServerString("AbstractElementBuilder.0")); //$NON-NLS-1$;
    }

    /**
     * Finish processing for this element.
     * This will not be called if there has been an exception thrown. You should not throw any exceptions in this method.
     * 
     * @param uri
     *            The URI associated with the tag.
     *            This may be absent.
     * @param localName
     *            The local name of the tag.
     *            This may be absent.
     * @param context
     *            The context in which the model is being built.
     */
    public void end(String uri, String localName, BuildContext context) {
        // Offsets are set before the pop, while this element is still the current one.
        if (context.getDirective(ElementBuilderDirectives.COMPUTE_ELEMENT_OFFSETS) != null) {
            AbstractElement current = context.getCurrentModelElement();
            current.setOffsetsForEnd(context);
        }
        context.popCurrentModelElement();
    }

    /**
     * Handle text for this element.
     * 
     * @param buf
     *            The characters.
     * @param start
     *            The start position in the character array.
     * @param count
     *            The number of characters to use from the character array.
     * @param context
     *            The context in which the model is being built.
     * @throws SAXParseException
     */
    public void characters(char[] buf, int start, int count, BuildContext context) throws SAXParseException {
        // Whitespace-only text is ignored. Any other text is an error unless a subclass overrides
        // this method.
        String string = new String(buf, start, count).trim();
        if (string.length() > 0) {
            throw new ModelParsingException(NLS.bind(Messages.getServerString("AbstractElementBuilder.1"), string), //$NON-NLS-1$
                    context);
        }
    }

    /**
     * Handle a child start tag for the current element.
     * If there is an error, throw a SAXParseException.
     * 
     * @param uri
     *            The URI associated with the tag.
     *            This may be absent.
     * @param localName
     *            The local name of the tag.
     *            This may be absent.
     * @param qName
     *            Name of the XML element.
     *            If there's a namespace qualifier (as in XMLFoo.XMLBar), it is included here rather than in the
     *            namespace.
     * @param attributes
     *            Attributes of the XML element.
     *            This may be absent.
     * @param context
     *            The context in which the model is being built.
     * @return The builder to handle the child element.
     * @throws SAXParseException
     *             If there is an error.
     */
    public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes,
            BuildContext context) throws SAXParseException {
        // By default every child element is rejected. Subclasses return a builder for the children
        // they accept.
        throw new ModelParsingException(NLS.bind(Messages.getServerString("AbstractElementBuilder.2"), qName), //$NON-NLS-1$
                context);
    }

    /**
     * Handle a child end tag for the current element.
     * 
     * @param uri
     *            The URI associated with the tag.
     *            This may be absent.
     * @param localName
     *            The local name of the tag.
     *            This may be absent.
     * @param qName
     *            Name of the XML element.
     *            If there's a namespace qualifier (as in XMLFoo.XMLBar), it is included here rather than in the
     *            namespace.
     * @param parsingContext
     *            The context in which the model is being built.
     */
    public void childEnd(String uri, String localName, String qName, BuildContext parsingContext) {
        // do nothing
    }
}
