/*
 * Holds string constants for sample system definition data: XML attribute names, data set
 * allocation defaults, regular expression fragments and path pieces. A Tag enum lists the kinds of
 * definition elements. Interface fields are implicitly public, static and final, so the repeated
 * modifiers change nothing, and implementing or importing the interface makes them available
 * unqualified.
 */
package com.ibm.team.enterprise.service.sample.money.legacy.internal;

/**
 * Suppresses non-externalized string warnings for the whole interface, so the per-line NON-NLS
 * markers are not what keeps them quiet.
 */
@SuppressWarnings("nls")
public interface IEnterpriseSystemDefinitionSampleContributionConstants {

    static final public String Z_OS_SRC = "zOSsrc";  //$NON-NLS-1$
    
    static final public String DEPENDENCY = "dependency";    //$NON-NLS-1$
    
    static final public String DEPENDENCY_PATH = "dependencyPath";    //$NON-NLS-1$
    static final public String DEPENDENCY_REFERENCE_TYPE =
        "dependencyReferenceType";  //$NON-NLS-1$
    static final public String DEPENDENCY_LOGICAL_NAME =
            "dependencyLogicalName";  //$NON-NLS-1$
    static final public String DEPENDENCY_FILE_TYPE =
            "dependencyFileType";  //$NON-NLS-1$
    /**
     * Namespace URI for dependency metadata; it ends in a slash.
     */
    static final public String DEPENDENCY_NS = 
            "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"; //$NON-NLS-1$
    
    /**
     * Appended to a pattern to anchor it at the end of the input; REGEXP_DOT + "cbl" +
     * REGEXP_END_OF_STRING matches only a trailing ".cbl".
     */
    public static final String REGEXP_END_OF_STRING = "$"; //$NON-NLS-1$
    /**
     * Escaped so it matches a literal dot rather than any character.
     */
    public static final String REGEXP_DOT = "\\."; //$NON-NLS-1$
    /**
     * Matches a ${name} reference with the name in group 1; the reluctant +? makes "${a}/${b}"
     * match "${a}" first instead of one span up to the last brace.
     */
    public static final String REGEXP_ANT_PROPERTY = "\\$\\{(.+?)\\}"; //$NON-NLS-1$
    public static final String SLASH_STRING = "/"; //$NON-NLS-1$
    /**
     * Char forms of the slash and the space, for APIs that take a char rather than a String.
     */
    public static final char SLASH_CHAR = '/'; //$NON-NLS-1$
    public static final char SPACE_CHAR = ' ';
    public static final String BASE = "content"; //$NON-NLS-1$
    public static final String MTM_SAMPLE_NAME = "money-that-matters"; //$NON-NLS-1$
    public static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$

    /**
     * Allocation defaults of fixed-block format, record length 80 and block size 80, so each block
     * holds exactly one record (80 / 80 = 1).
     */
    public static final String RECORD_FORMAT_DEFAULT = "FB"; //$NON-NLS-1$;
    public static final String RECORD_LENGTH_DEFAULT = "80"; //$NON-NLS-1$;
    public static final String BLOCK_SIZE_DEFAULT = "80"; //$NON-NLS-1$;
    public static final String SPACE_UNIT_DEFAULT = "blks"; //$NON-NLS-1$;
    public static final String DIRECTORY_BLOCK_DEFAULT = "0"; //$NON-NLS-1$;
    
    /**
     * File name of the setup XML read by code that uses these constants.
     */
    static final public String xmlFilename = "setuprtcz.xml"; //$NON-NLS-1$
    
    /**
     * Attribute names as they appear in that XML; each constant holds the attribute's exact
     * camel-case spelling.
     */
    static final public String MAX_RC_ATTR = "maxRC"; //$NON-NLS-1$
    static final public String DEFAULT_OPTIONS_ATTR = "defaultOptions"; //$NON-NLS-1$
    static final public String SPACE_UNITS_ATTR = "spaceUnits"; //$NON-NLS-1$
    static final public String RECORD_LENGTH_ATTR = "recordLength"; //$NON-NLS-1$
    static final public String RECORD_FORMAT_ATTR = "recordFormat"; //$NON-NLS-1$
    static final public String SECONDARY_QUANTITY_ATTR = "secondaryQuantity"; //$NON-NLS-1$
    static final public String PRIMARY_QUANTITY_ATTR = "primaryQuantity"; //$NON-NLS-1$
    static final public String DS_TYPE_ATTR = "dsType"; //$NON-NLS-1$
    static final public String DS_NAME_ATTR = "dsName"; //$NON-NLS-1$
    static final public String BLOCK_SIZE_ATTR = "blockSize"; //$NON-NLS-1$
    static final public String GENERIC_UNIT_ATTR = "genericUnit"; //$NON-NLS-1$
    static final public String DS_MEMBER_ATTR = "dsMember"; //$NON-NLS-1$
    static final public String PREFIX_DSN_ATTR = "prefixDSN"; //$NON-NLS-1$
    static final public String DS_DEF_USAGE_TYPE_ATTR = "dsDefUsageType"; //$NON-NLS-1$
    static final public String INPUT_ATTR = "input"; //$NON-NLS-1$
    static final public String PROPERTY_NAME_ATTR = "propertyName"; //$NON-NLS-1$
    static final public String PUBLISH_ATTR = "publish"; //$NON-NLS-1$
    static final public String OUTPUT_ATTR = "output"; //$NON-NLS-1$
    static final public String MEMBER_ATTR = "member"; //$NON-NLS-1$
    static final public String KEEP_ATTR = "keep"; //$NON-NLS-1$
    static final public String LANGUAGE_CODE_ATTR = "languageCode"; //$NON-NLS-1$
    static final public String DEFAULT_EXTENSION_ATTR = "defaultExtension"; //$NON-NLS-1$
    static final public String TRANSLATORS_ATTR = "translators"; //$NON-NLS-1$
    static final public String REFERENCE_TYPE_ATTR = "referenceType"; //$NON-NLS-1$
    static final public String PATH_ATTR = "path"; //$NON-NLS-1$
    static final public String FILE_TYPE_ATTR = "fileType"; //$NON-NLS-1$
    static final public String LOGICAL_NAME_ATTR = "logicalName"; //$NON-NLS-1$
    static final public String SCAN_ATTR = "scan"; //$NON-NLS-1$
    static final public String LANGUAGE_DEFINITION_ATTR = "languageDefinition"; //$NON-NLS-1$
    static final public String DATA_SET_DEFINITION_ATTR = "dataSetDefinition"; //$NON-NLS-1$
    static final public String USE_DEFAULT_RULES_ATTR = "useDefaultRules"; //$NON-NLS-1$
    static final public String MATCH_ATTR = "match"; //$NON-NLS-1$
    static final public String PROJECT_ROOT_ATTR = "projectRoot"; //$NON-NLS-1$
    static final public String VALUE_ATTR = "value"; //$NON-NLS-1$
    static final public String NAME_ATTR = "name"; //$NON-NLS-1$
    static final public String RECORD_UNIT_ATTR = "recordUnit"; //$NON-NLS-1$
    static final public String DATA_CLASS_ATTR = "dataClass"; //$NON-NLS-1$
    static final public String MANAGEMENT_CLASS_ATTR = "managementClass"; //$NON-NLS-1$
    static final public String STORAGE_CLASS_ATTR = "storageClass"; //$NON-NLS-1$
    static final public String VOLUME_SERIAL_ATTR = "volumeSerial"; //$NON-NLS-1$
    static final public String DIRECTORY_BLOCKS_ATTR = "directoryBlocks"; //$NON-NLS-1$
    static final public String DESCRIPTION_ATTR = "description";
    
    /**
     * Seventeen tag kinds; their declaration order fixes each constant's ordinal(), so inserting
     * or reordering changes the values of ordinal-based code. This DEPENDENCY constant is separate
     * from the DEPENDENCY string constant above.
     */
    public enum Tag {
        PROPERTY,
        DSDEF, 
        TRANSLATOR, 
        CONCATENATION, 
        ALLOCATION, 
        LANGDEF, 
        DEPENDENCYTYPE, 
        SCANNER, 
        FILEMETADATA, 
        FILEMETADATARULE, 
        LINEDELIMETERRULE, 
        RESOLVEMETADATA, 
        DSDEFRULE, 
        LANGDEFRULE, 
        SOURCECODEDATA, 
        SOURCECODEDATARULE, 
        DEPENDENCY
    }
    
}
