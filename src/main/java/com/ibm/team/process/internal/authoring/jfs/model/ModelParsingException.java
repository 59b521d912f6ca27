package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.SAXParseException;

/**
 * An instance of ModelParsingException is thrown if an error or a warning
 * occurred during the parsing of the XML source to create the model.
 */
public class ModelParsingException extends SAXParseException {

    /**
     * Holds the element to the model for which the error/warning occurred.
     */
    private AbstractElement fElement;

    /**
     * Constructor for an exception wrapping a SAXParseException.
     * @param x the wrapped simple SAXParseException
     * @param currentElement the element being built when the problem occurred
     */
    public ModelParsingException(SAXParseException x, AbstractElement currentElement) {
        // Copies message, ids, line, column and cause so the location of the original parser error
        // survives the wrapping.
        super(x.getMessage(), x.getPublicId(), x.getSystemId(), x.getLineNumber(), x.getColumnNumber(), x.getException());
        fElement = currentElement;
    }
    /**
     * Constructor for a customized exception.
     * @param message   customized error message
     * @param context the build context providing the current location and element
     */
    public ModelParsingException(String message, BuildContext context) {
        // Location comes from the context's current locator, i.e. where the parser is when the
        // builder fails.
        super(message, context.getLocator());
        fElement = context.getCurrentModelElement();
    }

    /**
     * Returns the element of the model where the error occurred. This is
     * usually the one created before the exception is thrown.
     * @return the element of the model where the error occurs
     */
    public AbstractElement getElement() {
        return fElement;
    }
}
