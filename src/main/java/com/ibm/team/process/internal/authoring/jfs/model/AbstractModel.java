package com.ibm.team.process.internal.authoring.jfs.model;

import java.util.List;

/**
 * <p>
 * Abstract base implementation for all model roots.
 * </p>
 * <p>
 * The contract for the lifecycle of this class and all classes that derive from
 * it is:
 * <ol>
 * <li>call {@link #initialize(String)} with xml data to be parsed.</li>
 * <li>access elements of the model. This can be done through the AbstractElement API or subclass-specific APIs.</li>
 * <li>call {@link #dispose()} to release all the elements in the model (also clears all child elements).</li>
 * </ol>
 * </p>
 */
public abstract class AbstractModel extends AbstractElement {

	private Exception fException = null;

	protected ModelGenerator fModelGenerator = null;

	/**
	 * constructs a Abstract Model.
	 */
	protected AbstractModel() {
		// The model is a nameless root with no parent or namespace. The parsed document element
		// becomes its first child.
		super(null, null, "", null); //$NON-NLS-1$
	}

	/**
	 * Initialize this model with the content of xml.
	 * 
	 * @param xmlData the xml data to parse
	 * @return the exception recorded while initializing, or <code>null</code>
	 */
	public Exception initialize(String xmlData) {
		// Only the first real parse runs. Null or blank data skips parsing and leaves the
		// generator unset, so a later call may still parse.
		if (fModelGenerator == null) {
			if (xmlData != null && xmlData.trim().length()>0) {
				try {
					fModelGenerator = createModelGenerator();
					fModelGenerator.generate(xmlData);
				} catch (RuntimeException e) {
					fException = e;
				}
			}
		} else {
			fException = new Exception(Messages.getClientString("AbstractModel.1")); //$NON-NLS-1$
		}
		return fException;
	}

	/**
	 * This method can be re-implemented by subclasses to plug another kind of
	 * {@link ModelGenerator}, e.g. one with stronger validation.
	 * 
	 * @return an instance created with <code>new</code>. Must not be
	 *         <code>null</code>.
	 */
	protected ModelGenerator createModelGenerator() {
		return new ModelGenerator(this);
	}

	/**
	 * @see org.xml.sax.ErrorHandler
	 */
	public void warning(Exception exception) {
		// nothing to do here.
	}

	/**
	 * @see org.xml.sax.ErrorHandler
	 */
	public void error(Exception exception) {
		fException = exception;
	}

	/**
	 * @see org.xml.sax.ErrorHandler
	 */
	public void fatalError(Exception exception) {
		fException = exception;
	}

	/**
	 * Dispose this object, clearing its child elements.
	 */
	public void dispose() {
		clearChildElements();
	}

	/**
	 * @return the root of the model.
	 */
	public AbstractElement getRoot() {
		List childElements = getChildElements();
		// Null before anything has been parsed and after dispose.
		return childElements.size() > 0 ? (AbstractElement) childElements.get(0) : null;
	}

	/**
	 * @return the top-level builder for this model. Must not be
	 *         <code>null</code>.
	 */
	public abstract AbstractElementBuilder getRootBuilder();
}
