/*
 * Acts as a virtual root for a parsed XML model: it has no name, parent or attributes, and the
 * first element added under it becomes the document root. initialize creates a ModelGenerator once
 * and parses the text. Runtime failures from parsing, and exceptions passed to error or
 * fatalError, are stored in one shared field.
 */
package com.ibm.team.process.internal.authoring.common.model;

import java.util.List;

/*
 * Parent for all models parsed by model generator
 */
public abstract class AbstractModel extends AbstractElement {

    private Exception fException;
    protected ModelGenerator fModelGenerator;

    protected AbstractModel() {
        super(null, null, "", null); //$NON-NLS-1$
        fException = null;
        fModelGenerator = null;
    }

    /**
     * Returns the stored exception, or null on success. If the text is null or only whitespace, no
     * generator is created, so a later call can still parse. Once a generator exists, every
     * further call returns a new Exception.
     */
    public Exception initialize(String xmlData) {
        if (fModelGenerator == null) {
            if (xmlData != null && xmlData.trim().length() > 0) {
                try {
                    fModelGenerator = createModelGenerator();
                    fModelGenerator.generate(xmlData);
                } catch (RuntimeException x) {
                    fException = x;
                }
            }
            return fException;
        } else {
            // do not allow model to be parsed more than once
        	fException = new Exception(Messages.getClientString("AbstractModel.1")); //$NON-NLS-1$
            return fException;
        }
    }
    
	protected ModelGenerator createModelGenerator() {
		return new ModelGenerator(this);
	}
    
    public abstract AbstractElementBuilder getRootBuilder();

    public void warning(Exception x) {
        // do nothing
    }

    public void error(Exception x) {
        fException = x;
    }

    public void fatalError(Exception x) {
        fException = x;
    }
    
	public void dispose() {
		clearChildElements();
	}
	
	/**
	 * The root is the first child; this returns null before a successful parse or after dispose.
	 */
	public AbstractElement getRoot() {
		List<?> childElements = getChildElements();
		if (childElements.size() > 0) {
			return (AbstractElement)childElements.get(0);
		} else {
			return null;
		}
	}
}
