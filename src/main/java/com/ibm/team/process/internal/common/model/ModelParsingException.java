package com.ibm.team.process.internal.common.model;

import org.xml.sax.SAXParseException;

/**
 * A problem found while a model was built, with the model element that was being built.
 */
public class ModelParsingException extends SAXParseException {

	private static final long serialVersionUID = 1L;

	private final AbstractElement fElement;

	public ModelParsingException(SAXParseException x, AbstractElement currentElement) {
		super(x.getMessage(), x.getPublicId(), x.getSystemId(), x.getLineNumber(), x.getColumnNumber(), x.getException());
		fElement = currentElement;
	}

	public ModelParsingException(String message, BuildContext context) {
		super(message, context.getLocator());
		fElement = context.getCurrentModelElement();
	}

	public AbstractElement getElement() {
		return fElement;
	}
}
