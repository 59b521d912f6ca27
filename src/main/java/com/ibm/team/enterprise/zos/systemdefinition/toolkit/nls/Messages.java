/*
 * Holds the toolkit's localized message texts in public static String fields. On class load the
 * static block passes BUNDLE_NAME and this class to Eclipse NLS.initializeMessages, which assigns
 * each field the text of the bundle key with the same name. Tasks read these fields as plain log
 * text or as templates for NLS.bind, for example FND_REQUIRED_FUNCTION_ATTRIBUTE bound with the
 * missing attribute name. Fields are grouped by name prefix, such as FND_, LED_, VND_, TOOLKIT_
 * and UTIL_.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls;

import org.eclipse.osgi.util.NLS;

/**
 * ZOS MVS System Definition Toolkit specific messages.
 */
public class Messages extends NLS {

	/**
	 * Base name of the properties bundle that holds the texts; changing it without moving the
	 * bundle leaves every field without its text.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a key in the bundle exactly, since NLS assigns values by field
	 * name; renaming a field also means renaming its key.
	 */
	public static String CANNOT_EXECUTE_OP;
	
	public static String CREATE_DS_DEF;
	public static String CREATE_DS_DEFS_DESCRIPTION;
	public static String CREATE_TRANSLATOR;

	/**
	 * DeleteDsDefsTask logs one of these two, depending on whether any resource name rules were
	 * nested.
	 */
	public static String DELETING_ALL_DS_DEFS;
	public static String DELETING_REQ_DS_DEFS;

	public static String DS_DEF_FOUND;
	public static String DS_DEF_NOT_FOUND;

	public static String NOT_ZCOMPONENT_PROJECT;

	public static String PROJECT_FILE_NOT_FOUND;
	public static String PROJECT_FILE_NOT_READABLE;

	public static String SAME_DS_DEF_FOUND;
	public static String SAME_DS_DEF_FOUND_IN_THIS_PROJECT_AREA;
	
	public static String SAME_TRANSLATOR_FOUND;
	public static String SAME_TRANSLATOR_FOUND_IN_THIS_PROJECT_AREA;

	public static String SOURCE_DIR_NOT_DIRECTORY;
	public static String SOURCE_DIR_NOT_FOUND;

	public static String TRANSLATOR_FOUND;
	public static String TRYING_TO_MATCH_REGEXP;
	public static String VALIDATING_DS_DEF;
	public static String OUTPUT_IN_TEMPORARY;
	
	/**
	 * CreateFunctionDefinitionSmpeTask uses these. FND_DUPLICATE_FUNCTION_ID is bound with the id,
	 * the requested name and the existing name, and FND_INVALID_FUNCTION_DEFINITION is used
	 * unbound as the exception text after validation fails.
	 */
	public static String FND_DUPLICATE_FUNCTION_ID;
	public static String FND_FOUND_FUNCTION_DEFINITION;
	public static String FND_INVALID_FUNCTION_DEFINITION;
	public static String FND_ALPHANUM_FUNCTION_ATTRIBUTE;
	public static String FND_NOTVALID_FUNCTION_ATTRIBUTE;
	public static String FND_REQUIRED_FUNCTION_ATTRIBUTE;
	public static String FND_REQUIRED_FUNCTION_SCOPEDPROPERTY_ATTRIBUTE;
	
	public static String LED_CREATE_LANGUAGE_DEFINITION;
	public static String LED_CREATE_PACKAGING_DEFINITION;
	public static String LED_DATASET_NOT_FOUND;
	public static String LED_FOUND_LANGUAGE_DEFINITION;
	public static String LED_FOUND_PACKAGING_DEFINITION;
	public static String LED_FUNCTION_NOT_FOUND;
	public static String LED_INVALID_BOOLEAN_VALUE;
	public static String LED_INVALID_LANGUAGE_ATTRIBUTE_DISTTYPE;
	public static String LED_INVALID_LANGUAGE_ATTRIBUTE_HFSDATA;
	public static String LED_INVALID_LANGUAGE_ATTRIBUTE_ITEMTYPE;
	public static String LED_INVALID_LANGUAGE_ATTRIBUTE_MCSCLASS;
	public static String LED_INVALID_LANGUAGE_ATTRIBUTE_STATEID;
	public static String LED_INVALID_LANGUAGE_DEFINITION;
	public static String LED_INVALID_PACKAGING_ATTRIBUTE_EXTENSION;
	public static String LED_INVALID_PACKAGING_ATTRIBUTE_FOLDER;
	public static String LED_INVALID_PACKAGING_ATTRIBUTE_ID;
	public static String LED_INVALID_PACKAGING_ATTRIBUTE_MCSTYPE;
	public static String LED_INVALID_PACKAGING_ATTRIBUTE_NAME;
	public static String LED_INVALID_PACKAGING_ATTRIBUTE_PROCESSOR;
	public static String LED_NOTALLOW_PACKAGING_ATTRIBUTE_LST;
	public static String LED_NOTFOUND_PACKAGING_ATTRIBUTE_EXTENSION;
	public static String LED_NOTFOUND_PACKAGING_ATTRIBUTE_FOLDER;
	public static String LED_REQUIRED_ELEMENT;
	public static String LED_REQUIRED_LANGUAGE_ATTRIBUTE;
	public static String LED_REQUIRED_PACKAGING_ATTRIBUTE;
	public static String LED_REQUIRED_PACKAGING_ATTRIBUTE_LST;
	public static String LED_REQUIRED_PACKAGING_ATTRIBUTE_OBJSRC;
	public static String LED_UPDATE_PACKAGING_DETAIL_DEFINITION;
	
	public static String VND_CREATE_FMID_DEFINITION;
	public static String VND_FOUND_FMID_DEFINITION;
	public static String VND_FOUND_VERSION_DEFINITION;
	public static String VND_DATASET_NOT_FOUND;
	public static String VND_FUNCTION_NOT_FOUND;
	public static String VND_INVALID_JCLIN_ATTRIBUTE_ID;
	public static String VND_INVALID_MCSCPYRT_ATTRIBUTE;
	public static String VND_INVALID_MCSCPYRT_ATTRIBUTE_ID;
	public static String VND_INVALID_VERSION_DEFINITION;
	public static String VND_INVALID_VERSION_ATTRIBUTE_COMPONENTID;
	public static String VND_INVALID_VERSION_ATTRIBUTE_ID;
	public static String VND_INVALID_VERSION_ATTRIBUTE_SERVICE;
	public static String VND_INVALID_VERSION_ATTRIBUTE_SINGLEFUNCTION;
	public static String VND_INVALID_VERSION_ATTRIBUTE_SYSTEMRELEASE;
	public static String VND_INVALID_VERSION_ATTRIBUTE_USERMODPREFIX;
	public static String VND_ALPHANUM_FMID_ATTRIBUTE;
	public static String VND_MULTIPLE_FMID;
	public static String VND_NOTVALID_FMID_ATTRIBUTE;
	public static String VND_ORIGINAL_FMID_ATTRIBUTE;
	public static String VND_REQUIRED_FMID;
	public static String VND_REQUIRED_FMID_ATTRIBUTE;
	public static String VND_REQUIRED_FMID_BASEFUNCTION;
	public static String VND_REQUIRED_FMID_ELEMENT_RELFILE;
	public static String VND_REQUIRED_JCLIN_ATTRIBUTE;
	public static String VND_REQUIRED_MCSCPYRT_ELEMENT;
	public static String VND_REQUIRED_MCSCPYRT_ATTRIBUTE;
	public static String VND_REQUIRED_RELFILE_ATTRIBUTE;
	public static String VND_ALPHANUM_VERSION_ATTRIBUTE;
	public static String VND_NOTVALID_VERSION_ATTRIBUTE;
	public static String VND_REQUIRED_VERSION_ATTRIBUTE;
	public static String VND_REQUIRED_VERSION_SCOPEDPROPERTY_ATTRIBUTE;
	public static String VND_TOO_MANY_BASEFMID;
	public static String VND_TOO_MANY_ELEMENTS;
	public static String VND_UPDATE_FMID_DEFINITION;
	
	public static String TOOLKIT_INIT_FAILED;
	public static String TOOLKIT_TERM_FAILED;

	public static String UTIL_PROJECT_ZOSSRC_NOT_SHARED;
	public static String UTIL_PROJECT_FILE_NOT_ZPROJECT;
	public static String UTIL_PROJECT_ZOSSRC_NOT_DIRECTORY;
	public static String UTIL_PROJECT_ZOSSRC_NOT_FOUND;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	/**
	 * Private so other code cannot make instances; the messages are read only through the static
	 * fields.
	 */
	private Messages() {
	}
}
