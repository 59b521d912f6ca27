package com.ibm.team.process.internal.authoring.common.model;

import java.util.Map;
import java.util.Stack;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that keeps a stack of element builders. Each start tag asks the current builder for
 * a child builder, and each end tag restores the parent's builder.
 */
public class ModelHandler extends DefaultHandler {

    private final AbstractModel fModel;

    private BuildContext fContext;
    private AbstractElementBuilder fCurrentBuilder;
    private Stack<AbstractElementBuilder> fBuilder = new Stack<AbstractElementBuilder>();

    public ModelHandler(AbstractModel model) {
        fModel = model;
        fContext = new BuildContext(fModel);
        // The root wrapper is pushed once at the start. After a balanced document the stack holds
        // just this initial entry.
        fCurrentBuilder = new StartBuilder(model.getRootBuilder());
        fBuilder.push(fCurrentBuilder);
    }

    public void setDirectives(Map<?,?> directives){
        fContext.setDirectives(directives);
    }

    /**
     * Handles an error that occurred while parsing the model by delegating to the model.
     *
     * @param exception The error that occurred while parsing
     */
    @Override
    public void error(SAXParseException exception) {
        // Problems are wrapped with the model element being built when they were reported, then
        // handed to the model instead of thrown. Whether parsing goes on is up to the parser.
        fModel.error(new ModelParsingException(exception, fContext.getCurrentModelElement()));
    }

    /*
     * Handles an fatal error that occurred while parsing the model by delegating to the model.
     *
     * @param exception The fatal error that occurred while parsing
     */
    @Override
    public void fatalError(SAXParseException exception) {
        fModel.fatalError(new ModelParsingException(exception, fContext.getCurrentModelElement()));
    }

    /*
     * Handles an warning that occurred while parsing the model by delegating to the model.
     *
     * @param exception The warning that occurred while parsing
     */
    @Override
    public void warning(SAXParseException exception) {
        fModel.warning(new ModelParsingException(exception, fContext.getCurrentModelElement()));
    }

    /**
     * Handles the start of an element by delegating to the current builder.
     *
     * @param uri The namespace URI or the empty string
     * @param localName The local name or the empty string
     * @param qName The XML qualified name or the empty string
     * @param attributes The attributes attached to the element. If there are no attributes, it is a zero-length Attributes object.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // A null builder means the element is not allowed at this position. The message names it
        // by its qualified name.
        AbstractElementBuilder next = fCurrentBuilder.childStart(uri, localName, qName, attributes, fContext);
        if (next == null)
            throw new ModelParsingException(NLS.bind(Messages.getServerString("ModelHandler.0"), qName), fContext);
        // Push the parent before switching so endElement can restore it. start runs last, and only
        // for an accepted element.
        fBuilder.push(fCurrentBuilder);
        fCurrentBuilder = next;
        fCurrentBuilder.start(uri, localName, qName, attributes, fContext);
    }

    /**
     * Handles the end of an element by delegating to the current builder.
     *
     * @param uri The namespace URI or the empty string
     * @param localName The local name or the empty string
     * @param qName the XML qualified name or the empty string
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // The element's own builder finishes first, then the parent is restored and told that its
        // child has ended.
        fCurrentBuilder.end(uri, localName, fContext);
        fCurrentBuilder = fBuilder.pop();
        if (fCurrentBuilder != null)
            fCurrentBuilder.childEnd(uri, localName, qName, fContext);
    }

    /**
     * Handles the characters of an element by delegating to the current builder.
     *
     * @param ch The characters as char array
     * @param start The start position in the character array
     * @param length The number of characters to use from the character array
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text goes to the builder of the innermost open element.
        if (fCurrentBuilder != null)
            fCurrentBuilder.characters(ch, start, length, fContext);
    }

    /**
     * Handles the text offsets of an element by passing the locator to the build context.
     *
     * @param locator The locator of the stream
     */
    @Override
    public void setDocumentLocator(Locator locator) {
        fContext.setLocator(locator);
    }
}
