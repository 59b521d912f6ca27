/*
 * SAX parse error that also records the model element being built when the error arose. One
 * constructor copies the message, ids, line, column and cause from an existing SAXParseException.
 * The other takes its position from the build context's locator and its element from the context's
 * current model element.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.SAXParseException;

public class ModelParsingException extends SAXParseException{

    private static final long serialVersionUID = 7595698456694285629L;
    private AbstractElement fElement;

    public ModelParsingException(SAXParseException x, AbstractElement currentElement) {
        super(x.getMessage(),x.getPublicId(),x.getSystemId(),x.getLineNumber(), x.getColumnNumber(), x.getException());
        fElement = currentElement;
    }

    public ModelParsingException(String message, BuildContext context) {
        super(message, context.getLocator());
        fElement = context.getCurrentModelElement();
    }

    public AbstractElement  getElement(){
        return fElement;
    }

}
