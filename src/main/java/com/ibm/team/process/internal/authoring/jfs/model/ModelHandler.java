package com.ibm.team.process.internal.authoring.jfs.model;

import java.util.Map;
import java.util.Stack;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler driving a stack of element builders: each start tag asks the current builder which
 * builder handles the child, and each end tag returns to the parent builder.
 */
public class ModelHandler extends DefaultHandler {
    /**
     * The model for which the document location is associated
     */
    private final AbstractModel fModel;
    /**
     * Context that keeps various information about current file
     * and configuration.
     */
    private BuildContext fContext;
    /**
     * The current builder responsible for constructing the model from the source.
     */
    private AbstractElementBuilder fCurrentBuilder;
    /**
     * A stack of current builders. One is pushed as an element starts
     * and popped when the element finishes.
     */
    private Stack fBuilder = new Stack();


    /**
     * Initializes a new document handler for the given model.
     * @param model the model to be initialized from the source
     */
    public ModelHandler(AbstractModel model) {
        super();
        fModel = model;
        fContext = new BuildContext(fModel);
        // The root builder is wrapped in a StartBuilder, which stays at the bottom of the stack.
        fCurrentBuilder= new StartBuilder(model.getRootBuilder());
        fBuilder.push(fCurrentBuilder);
    }

    public void setDirectives(Map directives) {
        fContext.setDirectives(directives);
    }

    /**
     * Reports a recoverable parser error to the model.
     */
    public void error(SAXParseException e) {
        // Problems are reported to the model rather than rethrown, so the parser decides whether
        // to continue; each carries the element being built.
        fModel.error(new ModelParsingException(e, fContext.getCurrentModelElement()));
    }
    /**
     * Reports a fatal parser error to the model.
     */
    public void fatalError(SAXParseException e) {
        fModel.fatalError(new ModelParsingException(e, fContext.getCurrentModelElement()));
    }

    /**
     * Reports a parser warning to the model.
     */
    public void warning(SAXParseException e) {
        fModel.warning(new ModelParsingException(e, fContext.getCurrentModelElement()));
    }

    /**
     * Starts a new element builder depending on the attributes and URI.
     *
     * @param uri   The Namespace URI, or the empty string if the
     *        element has no Namespace URI or if Namespace
     *        processing is not being performed.
     * @param localName The local name (without prefix), or the
     *        empty string if Namespace processing is not being
     *        performed.
     * @param qName   The qualified XML 1.0 name (with prefix), or the
     *        empty string if qualified names are not available.
     * @param attributes The attributes attached to the element.  If
     *        there are no attributes, it shall be an empty
     *        Attributes object.
     * @exception SAXException if parsing fails
     * @see org.xml.sax.Attributes
     */
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        AbstractElementBuilder next= fCurrentBuilder.childStart(uri, localName, qName, attributes, fContext);
        // A null builder means no builder accepts this child; the parse stops with an error naming
        // its qualified name.
        if (next == null) {
            throw new ModelParsingException(
                    NLS.bind(Messages.getServerString("ModelHandler.0"), qName), //$NON-NLS-1$
                    fContext);
        }
        // The parent goes on the stack before switching, so endElement can restore it.
        fBuilder.push(fCurrentBuilder);
        fCurrentBuilder= next;
        // Let the builder construct the associated AbstractElement
        fCurrentBuilder.start(uri, localName, qName, attributes, fContext);
    }

    /**
     * Pops the current builder for the element up to the previous builder.
     */
    public void endElement(String uri, String localName, String qName)
        throws SAXException {
        super.endElement(uri, localName, qName);
        // end runs on the child's builder first, then childEnd on the restored parent, so the
        // parent is told only after the child is complete.
        fCurrentBuilder.end(uri, localName, fContext);
        fCurrentBuilder= (AbstractElementBuilder)fBuilder.pop();
        if (fCurrentBuilder != null) {
            fCurrentBuilder.childEnd(uri, localName, qName, fContext);
        }
    }

    /**
     * Processes the characters associated with the element.
     *
     * @param ch   The characters.
     * @param start The start position in the character array.
     * @param length The number of characters to use from the
     * character array.
     * @exception SAXException if parsing fails
     *
     */
    public void characters(char[] ch, int start, int length)
        throws SAXException {
        // SAX may split one text node over several calls; PropertyElementBuilder appends the
        // pieces.
        if (fCurrentBuilder != null) {
            fCurrentBuilder.characters(ch, start, length, fContext);
        }
    }

    /**
     * Sets the document locator for the parser. This provides a
     * context for error messages
     *
     * @param locator  a SAX Locator object or <code>null</code>
     * to reset the Locator.
     */
    public void setDocumentLocator(Locator locator) {
        // Keeps line and column available for errors created from the build context.
        fContext.setLocator(locator);
    }
}
