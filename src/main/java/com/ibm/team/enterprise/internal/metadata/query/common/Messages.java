/*
 * Loads localized text for attribute labels and validation messages from a resource bundle into
 * the public static fields below, using the Eclipse NLS mechanism.
 */
package com.ibm.team.enterprise.internal.metadata.query.common;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Names a properties bundle in this package. Each key must match a field name exactly, because
	 * NLS fills the fields by name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.metadata.query.common.messages"; //$NON-NLS-1$

	public static String AttributeLabel_FILENAME;
	public static String AttributeLabel_FILEPATH;
	public static String AttributeLabel_FILETYPE;
	public static String AttributeLabel_LANGUAGE;
	public static String AttributeLabel_LOCGICALNAME;
	public static String AttributeLabel_EXECSQL;
	public static String AttributeLabel_EXECCICS;
	public static String AttributeLabel_DEPENDENCY;
	public static String AttributeLabel_DEPENDENCYNAME;
	public static String AttributeLabel_DEPENDENCYFILETYPE;
    public static String AttributeLabel_DEPENDENCYREFTYPE;
	public static String AttributeLabel_STREAM;
	
	/**
	 * MetadataQueryValidator binds this message with the attribute's display name to build its
	 * missing-value error.
	 */
	public static String QueryValidationError_MISSING_VALUE;
	
	public static String QueryNameValidation_NAME_NOT_EMPTY_MESSAGE;
    public static String QueryNameValidation_NAME_INVALID_CHARACTER;
	
	static {
		// Runs once when the class is first used, so every field is filled before any caller reads
		// it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
