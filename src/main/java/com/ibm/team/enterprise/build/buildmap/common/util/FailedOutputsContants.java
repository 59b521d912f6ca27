/*
 * Holds shared string constants for three XML vocabularies: language definitions (ld), build
 * outputs (outputs) and buildable files (bf). Each vocabulary has a namespace URI, an xmlns
 * attribute name and a prefix, and its qualified element names are built by joining the prefix to
 * a local name. The class also holds whitespace strings used by OutputXMLUtils for indenting, a
 * pattern for property references and a report file name. The LANG fields and the first three
 * BUILDFILE fields are public but not final. Derived names are fixed when the class initializes,
 * so reassigning a prefix later does not change names already built from it.
 */
package com.ibm.team.enterprise.build.buildmap.common.util;

public class FailedOutputsContants {
    
    public static final String LANG_OUTPUTS_XML_PATH = "team.enterprise.langOutputsXml"; //$NON-NLS-1$

    // Private to prevent instantiation of this class.
    private FailedOutputsContants(){
    }
    public static String LANG_NAMESPACE = "http://www.ibm.com/team/enterprise/systemdefinition/languagedefs"; //$NON-NLS-1$
    public static String LANG_XML_PREFIX = "xmlns:ld"; //$NON-NLS-1$
    public static String LANG_PREFIX = "ld:"; //$NON-NLS-1$
    /**
     * Joined when the class initializes, giving "ld:langdefs".
     */
    public static String LANG_DEFS = LANG_PREFIX + "langdefs"; //$NON-NLS-1$
    public static String LANG_DEF = LANG_PREFIX + "langdef"; //$NON-NLS-1$
    public static String LANG_NAME = LANG_PREFIX + "name"; //$NON-NLS-1$
    public static String LANG_UUID = LANG_PREFIX + "uuid"; //$NON-NLS-1$
    public static String LANG_STATE_ID = LANG_PREFIX + "stateid"; //$NON-NLS-1$

    public static final String OUTPUTS_NAMESPACE = "http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/"; //$NON-NLS-1$
    public static final String OUTPUTS_XML_PREFIX = "xmlns:outputs"; //$NON-NLS-1$
    public static final String OUTPUTS_PREFIX = "outputs:"; //$NON-NLS-1$
    /**
     * Resolves to "outputs:file", the qualified name that OutputXMLUtils passes to
     * writeStartElement.
     */
    public static final String OUTPUTS_FILE_ELEMENT = OUTPUTS_PREFIX + "file"; //$NON-NLS-1$
    public static final String OUTPUTS_TYPE_ELEMENT = OUTPUTS_PREFIX + "type"; //$NON-NLS-1$
    public static final String OUTPUTS_COMPONENT_UUID_ELEMENT = OUTPUTS_PREFIX + "componentUUID";
    public static final String OUTPUTS_COMPONENT_NAME_ELEMENT = OUTPUTS_PREFIX + "componentName";
    public static final String OUTPUTS_PROJECT_NAME_ELEMENT = OUTPUTS_PREFIX + "projectName";
    public static final String OUTPUTS_RESOURCE_DEFINITION_ID_ELEMENT = OUTPUTS_PREFIX + "resourceDefinitionID";
    public static final String OUTPUTS_RESOURCE_DEFINITION_STATE_ID_ELEMENT = OUTPUTS_PREFIX + "resourceDefinitionStateID";
    public static final String OUTPUTS_BUILD_FILE_ELEMENT = OUTPUTS_PREFIX + "buildFile";
    public static final String OUTPUTS_SEQUENTIAL_ELEMENT = OUTPUTS_PREFIX + "sequential";
    public static final String OUTPUTS_HFS_ELEMENT = OUTPUTS_PREFIX + "hfs";
    public static final String OUTPUTS_DEPLOYTYPE_ELEMENT = OUTPUTS_PREFIX + "deployType";
    public static final String OUTPUTS_BUILD_PATH_ELEMENT = OUTPUTS_PREFIX + "buildPath";
    public static final String OUTPUTS_OUTPUT_TYPE_ELEMENT = OUTPUTS_PREFIX + "outputType";


    /**
     * OutputXMLUtils writes ENTER and then TAB once per indent level before each element.
     */
    public static final String ENTER = "\n"; //$NON-NLS-1$
    public static final String TAB = "\t"; //$NON-NLS-1$
    public static final String EMPTY = ""; //$NON-NLS-1$
    
    public static final String UTF8 = "UTF-8";
    public static final String COLON = ":";

    /**
     * Matches either @{name} or ${name}, where name is made of letters, digits, hyphen, underscore
     * and dot. For the @ form the name is captured in group 1, and for the $ form in group 2.
     */
    public static final String PROPERTIES_PATTERN = "@\\{([-0-9a-zA-Z_.]+)\\}|\\$\\{([-0-9a-zA-Z_.]+)\\}"; //$NON-NLS-1$
    public static final int PROPERTIES_PATTERN_LEVEL = 3;

    public static final String FAILED_BUILDREPORT_XML = "failedBuildReport.xml";
    
    /**
     * Namespaces
     */
    public static String BUILDFILE_NAMESPACE = "http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/"; //$NON-NLS-1$
    public static String BUILDFILE_XML_PREFIX = "xmlns:bf"; //$NON-NLS-1$
    public static String BUILDFILE_PREFIX = "bf:"; //$NON-NLS-1$
    /**
     * Built from BUILDFILE_PREFIX, so it resolves to "bf:buildable".
     */
    public static final String BUILDFILE_BUILDABLE_ELEMENT = BUILDFILE_PREFIX + "buildable"; //$NON-NLS-1$
    public static final String BUILDFILE_FILE_ELEMENT = BUILDFILE_PREFIX + "file"; //$NON-NLS-1$
    public static final String BUILDFILE_FILE_UUID_ATTRIBUTE = BUILDFILE_PREFIX + "uuid"; //$NON-NLS-1$

}
