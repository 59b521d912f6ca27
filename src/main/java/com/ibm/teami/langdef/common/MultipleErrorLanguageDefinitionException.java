package com.ibm.teami.langdef.common;

/**
 * No cause is set, so the chain checks inherited from LanguageDefinitionException never look
 * inside the grouped errors.
 */
public class MultipleErrorLanguageDefinitionException
		extends
			LanguageDefinitionException {

	/**
	 * Version id for serialization.
	 */
	private static final long serialVersionUID = -123130064950928703L;

	private Throwable[] fErrors;

	/**
	 * Constructs a MultipleErrorLanguageDefinitionException with the given Throwables.
	 * 
	 * @param errors The set of errors that this Exception will represent.
	 */
	public MultipleErrorLanguageDefinitionException(Throwable[] errors) {
		// The message is empty rather than null.
		super(""); //$NON-NLS-1$
		// The array is stored as passed, not copied. Later changes by the caller show through
		// getErrors(), and null is accepted.
		fErrors = errors;
	}

	/**
	 * Constructs a MultipleErrorLanguageDefinitionException with the given Throwables and message.
	 * 
	 * @param message A message describing the errors.  This should include information for all
	 *           the errors, not just the last one.
	 * @param errors The set of errors that this Exception will represent.
	 */
	public MultipleErrorLanguageDefinitionException(String message,
			Throwable[] errors) {
		super(message);
		fErrors = errors;
	}

	/**
	 * Returns the Throwables which are represented by this Exception.
	 * @return the errors.
	 */
	public Throwable[] getErrors() {
		return fErrors;
	}

}
