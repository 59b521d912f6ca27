package com.ibm.team.enterprise.scmee.zos;

import java.io.File;

/**
 * This class simply defines some of the constants used by multiple classes
 * in this package.
 */
public interface ResourceConstants {

	/**
	 * Constant used to indicate the resource type of MVS.
	 */
	static final String MVS_RESOURCE_TYPE = "MVS"; //$NON-NLS-1$

	/**
	 * Constant used to indicate the resource type of USS.
	 */
	static final String USS_RESOURCE_TYPE = "USS"; //$NON-NLS-1$

	/**
	 * Constant used to indicate the resource type of metadata.
	 */
	static final String METADATA_RESOURCE_TYPE = "METADATA"; //$NON-NLS-1$

	/**
	 * Constant used to separate resource path elements.
	 */
	static final String RESOURCE_SEPARATOR = "/"; //$NON-NLS-1$

	/**
	 * Constant used to separate resource path elements.
	 */
	static final char RESOURCE_SEPARATOR_CHAR = '/';

	/**
	 * Constant used to separate filesystem elements.
	 */
	static final String FILE_SEPARATOR = File.separator;
	
	/**
	 * Constant used to separate filesystem elements.
	 */
	static final char FILE_SEPARATOR_CHAR = File.separatorChar;

	/**
	 * Constant used to separate filename from file extension.
	 */
	static final String FILE_EXTENSION_SEPARATOR = "."; //$NON-NLS-1$

	/**
	 * Constant used to separate partitioned dataset (PDS)
	 * high-level-qualifier (HLQ) from the PDS's dataset name (XXX).
	 */
	static final String PDS_QUALIFIER_SEPARATOR = "."; //$NON-NLS-1$

	/**
	 * The PDS separates partitioned dataset (PDS) dataset name (XXX) from the 
	 * PDS's member name (MBR) using an open parentheses.
	 */
	static final String PDS_MEMBER_SEPARATOR_BEGIN = "("; //$NON-NLS-1$

	/**
	 * The PDS separates partitioned dataset (PDS) dataset name (XXX) from the 
	 * PDS's member name (MBR) using an close parentheses.
	 */
	static final String PDS_MEMBER_SEPARATOR_END = ")"; //$NON-NLS-1$

	/**
	 * Name of the metadata folder.
	 */
         static final String METADATA_FOLDER_NAME = ".antzBuild"; //$NON-NLS-1$

	/**
	 * Name of the source folder.
	 */
	static final String SOURCE_FOLDER_NAME = "zOSsrc"; //$NON-NLS-1$
        
	/**
	 * Name of the project definition file.
	 */
	static final String FILE_PROJECT_DEFINITION_NAME = ".project"; //$NON-NLS-1$

	/**
	 * File extension of properties files.
	 */
	static final String PROPERTIES_EXTENSION = ".properties"; //$NON-NLS-1$
        
	/**
	 * Default encoding of XML files.
	 */
	static final String XML_DEFAULT_FILE_ENCODING = "UTF-8"; //$NON-NLS-1$

	/**
	 * Default encoding of .properties files.
	 */
	static final String PROPERTIES_DEFAULT_FILE_ENCODING = "ISO-8859-1"; //$NON-NLS-1$

	/**
	 * Name of the encoding environment variable.
	 */
	static final String ENCODING_ENVIRONMENT_VARIABLE = "ZLANG"; //$NON-NLS-1$

	/**
	 * Name of the Jazz encoding environment variable.
	 */
	static final String JAZZ_ENCODING_ENVIRONMENT_VARIABLE = "JAZZ_ENCODING"; //$NON-NLS-1$

	/**
	 * Name of the Jazz language environment variable.
	 */
	static final String JAZZ_LANG_ENVIRONMENT_VARIABLE = "JAZZ_LANG"; //$NON-NLS-1$

	/**
	 * Prefix of a quoted data set name.
	 */
	static final String SLASHSLASHQUOTED = "//'"; //$NON-NLS-1$

	/**
	 * Constant used to indicate a resource literal is surround by ticks.
	 */
	static final String QUOTE = "'"; //$NON-NLS-1$

	/**
	 * Constant used to indicate a unknown length of a dataset.
	 */
	static final int UNKNOWN_SIZE = -1;
	
	/**
	 * Constant used to indicate the properties key value for a binary file property.
	 */
	static final String IS_BINARY_FILE_KEY = "isBinary";
	
	/**
	 * Constant used to indicate the properties key value for the MVS Codepage property.
	 */
	static final String MVS_FILE_CODEPAGE_KEY = "mvsCodePage";
	
	/**
	 * Private property key for the DD name.
	 */
	static final String PRIVATE_PROPERTY_FOR_DDNAME = "PrivateZOSProp_DDName"; //$NON-NLS-1$
	
	/**
	 * Private property key for the RECFM.
	 */
	static final String PRIVATE_PROPERTY_FOR_RECFM = "PrivateZOSProp_RECFM"; //$NON-NLS-1$
	
	/**
	 * Private property key for the timestamp.
	 */
	static final String PRIVATE_PROPERTY_FOR_TIMESTAMP = "PrivateZOSProp_Timestamp"; //$NON-NLS-1$
	
	
	/**
	 * Leading character of file names to exclude.
	 */
	static final String FILE_TO_EXCLUDE_STARTING_WITH_DOT = ".";
        
	/**
	 * Regular expression pattern used to match a dynamic property value. 
	 */
	static final String PROPERTY_REGEX_PATTERN = "(.*)(\\$\\{?.*?(?:}|$))"; //$NON-NLS-1$
}
