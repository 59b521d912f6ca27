package com.ibm.team.enterprise.service.sample.money.internal;

/**
 * Constants for the setupRTCz.xml file and member XML files
 * 
 */
public interface IEnterpriseSystemDefinitionSampleContributionConstants {

	/*
	 * String constants used to set paths for system definition resources
	 */
	String Z_OS_SRC = "zOSsrc"; //$NON-NLS-1$
	
	String BASE = "content"; //$NON-NLS-1$

	String MTM_SAMPLE_NAME = "money-that-matters"; //$NON-NLS-1$

	/*
	 * String constants used as member names
	 */
	String DEPENDENCY = "dependency"; //$NON-NLS-1$
	String DEPENDENCY_PATH = "dependencyPath"; //$NON-NLS-1$
	/*
	 * String constants used as dependency attributes
	 */
	String DEPENDENCY_REFERENCE_TYPE = "dependencyReferenceType"; //$NON-NLS-1$
	String DEPENDENCY_LOGICAL_NAME = "dependencyLogicalName"; //$NON-NLS-1$
	String DEPENDENCY_FILE_TYPE = "dependencyFileType"; //$NON-NLS-1$
	/**
	 * This namespace is the prefix for the dependency attributes above. It ends with "/", so the
	 * names that follow it form a single key.
	 */
	String DEPENDENCY_NS = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"; //$NON-NLS-1$
	/**
	 * Appended to a pattern, this anchors the match at the end of the input, so "cbl" + this only
	 * matches text that ends in "cbl".
	 */
	String REGEXP_END_OF_STRING = "$"; //$NON-NLS-1$
	/**
	 * The dot is escaped so it matches a literal dot and not any character.
	 */
	String REGEXP_DOT = "\\."; //$NON-NLS-1$
	/**
	 * This matches an Ant-style reference ${name} and captures the name in group 1. Because "+?"
	 * is lazy, "${a}${b}" gives two matches, "a" and "b", and not one spanning both. "${}" does
	 * not match, since at least one character is required.
	 */
	String REGEXP_ANT_PROPERTY = "\\$\\{(.+?)\\}"; //$NON-NLS-1$
	/*
	 * String constants to signify empty space, space characters and slashes
	 */
	String SLASH_STRING = "/"; //$NON-NLS-1$
	char SLASH_CHAR = '/';
	char SPACE_CHAR = ' ';
	String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	/*
	 * String/Int constants used as default values
	 */
	String RECORD_FORMAT_DEFAULT = "FB"; //$NON-NLS-1$
	/**
	 * With fixed-block format, a record length of 80 and a block size of 80 give 80 / 80 = 1
	 * record per block. The block size has to stay a multiple of the record length.
	 */
	String RECORD_LENGTH_DEFAULT = "80"; //$NON-NLS-1$
	String BLOCK_SIZE_DEFAULT = "80"; //$NON-NLS-1$
	String SPACE_UNIT_DEFAULT = "blks"; //$NON-NLS-1$
	/**
	 * The defaults are kept as strings, like attribute values. A zero directory-block count is the
	 * default.
	 */
	String DIRECTORY_BLOCK_DEFAULT = "0"; //$NON-NLS-1$

	/**
	 * Each tag names one kind of token read from the setup XML and its member files. The comment
	 * on each constant names the element group it covers.
	 */
	enum Tag {
		PROPERTY, /* Used for build property tokens */
		DSDEF, /* Used for dataset definition tokens */
		TRANSLATOR, /* Used for building output dataset names */
		CONCATENATION, /* Used for concatenation tokens */
		ALLOCATION, /* Used for allocating dataset tokens */
		LANGDEF, /* Used for language definition tokens */
		DEPENDENCYTYPE,/* Used for dependency scanner content type tokens */
		SCANNER, /* Used for dependency scanner tokens */
		FILEMETADATA, /*Used for file metadata tokens */
		FILEMETADATARULE, /* Used for file metadata rules tokens */
		LINEDELIMETERRULE, /* Used for line delimeter rule tokens */
		RESOLVEMETADATA, /* Used for resolve metadata tokens */
		DSDEFRULE, /* Used for dataset definition rules tokens */
		LANGDEFRULE, /* Used for language definition rules tokens */
		SOURCECODEDATA, /* Used for context setup for RTCz */
		SOURCECODEDATARULE, /* source code data rules tokens */
		DEPENDENCY /* Used for source code dependencies tokens */
	};

	/* Static attributes used to parse setupRTCz file and member XML files */
	String xmlFilename = "setuprtcz.xml"; //$NON-NLS-1$

	/* Contains attributes for root element: systemDefinition */
	String MAX_RC_ATTR = "maxRC"; //$NON-NLS-1$
	String DEFAULT_OPTIONS_ATTR = "defaultOptions"; //$NON-NLS-1$

	/* Contains attributes for elements: dsDefs/dsDef and dsDefs/rulesDef/dsDefs/dsDef/allocation */
	String SPACE_UNITS_ATTR = "spaceUnits"; //$NON-NLS-1$
	String RECORD_LENGTH_ATTR = "recordLength"; //$NON-NLS-1$
	String RECORD_FORMAT_ATTR = "recordFormat"; //$NON-NLS-1$
	String SECONDARY_QUANTITY_ATTR = "secondaryQuantity"; //$NON-NLS-1$
	String PRIMARY_QUANTITY_ATTR = "primaryQuantity"; //$NON-NLS-1$
	String DS_TYPE_ATTR = "dsType"; //$NON-NLS-1$
	String DS_NAME_ATTR = "dsName"; //$NON-NLS-1$
	String BLOCK_SIZE_ATTR = "blockSize"; //$NON-NLS-1$
	String GENERIC_UNIT_ATTR = "genericUnit"; //$NON-NLS-1$
	String DS_MEMBER_ATTR = "dsMember"; //$NON-NLS-1$
	String PREFIX_DSN_ATTR = "prefixDSN"; //$NON-NLS-1$
	String DS_DEF_USAGE_TYPE_ATTR = "dsDefUsageType"; //$NON-NLS-1$

	/* Contains attributes for elements: property/propertyRule */
	String INPUT_ATTR = "input"; //$NON-NLS-1$
	String PROPERTY_NAME_ATTR = "propertyName"; //$NON-NLS-1$
	String PUBLISH_ATTR = "publish"; //$NON-NLS-1$
	String OUTPUT_ATTR = "output"; //$NON-NLS-1$
	String MEMBER_ATTR = "member"; //$NON-NLS-1$
	String KEEP_ATTR = "keep"; //$NON-NLS-1$

	/* Contains attributes for elements: scanner/dependencyType */
	String LANGUAGE_CODE_ATTR = "languageCode"; //$NON-NLS-1$
	String DEFAULT_EXTENSION_ATTR = "defaultExtension"; //$NON-NLS-1$
	String TRANSLATORS_ATTR = "translators"; //$NON-NLS-1$

	/*
	 * Contains attributes for compile dependencies and line delimeter rule items in scanner/line delimeter rule
	 * <NODE>s
	 */
	String REFERENCE_TYPE_ATTR = "referenceType"; //$NON-NLS-1$
	String PATH_ATTR = "path"; //$NON-NLS-1$
	String FILE_TYPE_ATTR = "fileType"; //$NON-NLS-1$
	String LOGICAL_NAME_ATTR = "logicalName"; //$NON-NLS-1$

	/*
	 * Contains attributes for elements: scanner/languageDefinition, dataSetDefinition
	 */
	String SCAN_ATTR = "scan"; //$NON-NLS-1$
	String LANGUAGE_DEFINITION_ATTR = "languageDefinition"; //$NON-NLS-1$
	String DATA_SET_DEFINITION_ATTR = "dataSetDefinition"; //$NON-NLS-1$

	/*
	 * Contains attributes for elements: metadataHandler/fileMetadata, sourceCodeData
	 */
	String USE_DEFAULT_RULES_ATTR = "useDefaultRules"; //$NON-NLS-1$

	/*
	 * Contains attributes for elements: metadataHandler/fileMetadata/resolveHandler/resolve
	 */
	String MATCH_ATTR = "match"; //$NON-NLS-1$
	String PROJECT_ROOT_ATTR = "projectRoot"; //$NON-NLS-1$

	/*
	 * Contains attributes for elements: metadataHandler/fileMetadata/tagRule, dsDefRules/ruleDef,
	 * languageDefinitionRules/ruleDef
	 */
	String VALUE_ATTR = "value"; //$NON-NLS-1$

	/* Contains attributes for <NODE>: metadataHandler/fileMetadata/metadataKey */
	String NAME_ATTR = "name"; //$NON-NLS-1$

	/* Contains attributes for <NODE>: allocation/spaceUnits */
	String RECORD_UNIT_ATTR = "recordUnit"; //$NON-NLS-1$

	/* Group of attributes for <NODES>: dsDefs/dsDef/unsupportedAttributes */
	String DATA_CLASS_ATTR = "dataClass"; //$NON-NLS-1$
	String MANAGEMENT_CLASS_ATTR = "managementClass"; //$NON-NLS-1$
	String STORAGE_CLASS_ATTR = "storageClass"; //$NON-NLS-1$
	String VOLUME_SERIAL_ATTR = "volumeSerial"; //$NON-NLS-1$
	String DIRECTORY_BLOCKS_ATTR = "directoryBlocks"; //$NON-NLS-1$
	String DESCRIPTION_ATTR = "description"; //$NON-NLS-1$
}
