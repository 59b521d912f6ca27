/*
 * Shared constants for the build report and build map editors: hash-code seeds, literal and
 * punctuation strings, XML namespace URIs with their prefixes and the prefixed element and
 * attribute names, zero-based column indices for each table viewer, sort-type codes, and workbench
 * editor and view IDs. It holds no state or methods and is only read through its static fields.
 */
package com.ibm.team.enterprise.build.ui.editors.result.internal;

public class BuildReportConstants {
    
	//Prime numbers used for reportBuildFile hashCode
    public static int HASHCODE_INITIAL = 17;
    /**
     * Unlike every other field here, these two are not final, so they are not compile-time
     * constants and any assignment to them changes the hash codes computed after it.
     */
    public static int HASHCODE_PRIME   = 37;
	
	// Regex
	public static final String REG_TOTAL_BUILDFILES = "([0-9]+)"; //$NON-NLS-1$
	
	/**
	 * Literal pieces for assembling or splitting display text; COMA is the comma separator and
	 * VALUE_N_A the text for a value that is not available.
	 */
	public static final String EMPTY = ""; //$NON-NLS-1$
	public static final String COLON = ":";	//$NON-NLS-1$
	public static final String COMA = ",";	//$NON-NLS-1$
	public static final String LEFT_BRACKET = "("; //$NON-NLS-1$
	public static final String RIGHT_BRACKET = ")"; //$NON-NLS-1$
	public static final String SPACE = " "; //$NON-NLS-1$
	public static final String HYPHEN = "-"; //$NON-NLS-1$
	public static final String VALUE_N_A = "N/A"; //$NON-NLS-1$
	/**
	 * FALSE, VERSION_ID and CHANGED are plain strings, so comparisons against them must use equals
	 * rather than ==.
	 */
	public static final String FALSE = "false" ; //$NON-NLS-1$		
	public static final String VERSION_ID = "versionID"; //$NON-NLS-1$
	public static final String CHANGED = "changed"; //$NON-NLS-1$

	// XML Namespace parameters
	public static final String BUILDABLEFILE_NAMESPACE = "http://www.ibm.com/team/enterprise/build/buildmap/BUILDABLEFILE/1.0/"; //$NON-NLS-1$
	/**
	 * Each namespace URI in this group pairs with one prefix below, in the order bf, outputs, ds,
	 * inputs.
	 */
	public static final String OUTPUTS_NAMESPACE = "http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/"; //$NON-NLS-1$
	public static final String DEPENDENCYSET_NAMESPACE = "http://www.ibm.com/team/enterprise/build/dependencyset/1.0/"; //$NON-NLS-1$
	public static final String INPUTS_NAMESPACE = "http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/"; //$NON-NLS-1$

	/**
	 * Every qualified name below is one of these prefixes plus a local name, e.g. "bf:" plus
	 * "name" gives "bf:name"; changing a prefix means changing all of its names too.
	 */
	public static final String BUILDABLEFILE_NAMESPACE_PREFIX = "bf:"; //$NON-NLS-1$
	public static final String OUTPUTS_NAMESPACE_PREFIX = "outputs:"; //$NON-NLS-1$
	public static final String DEPENDENCYSET_NAMESPACE_PREFIX = "ds:"; //$NON-NLS-1$
	public static final String INPUTS_NAMESPACE_PREFIX = "inputs:"; //$NON-NLS-1$
	
	//buildablefileElementInfo
	public static final String BUILDABLEFILE_NAME_ATTRIBUTE = "bf:name"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_COMPONENT_ELEMENT = "bf:component"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_COMPONENT_UUID_ELEMENT = "bf:componentUUID"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_PROJECT_ELEMENT = "bf:project"; //$NON-NLS-1$  
	public static final String BUILDABLEFILE_FILE_ELEMENT = "bf:file"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_UUID_ATTRIBUTE = "bf:uuid"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_STATEID_ATTRIBUTE = "bf:stateID"; //$NON-NLS-1$

	public static final String BUILDABLEFILE_LANGDEF_NAME_ATTRIBUTE = "bf:langDefName"; //$NON-NLS-1$
	/**
	 * The constant name says LANGDEF_UUID but its value is "bf:buildMacro", so searching the XML
	 * by the constant's name finds nothing; search by the value.
	 */
	public static final String BUILDABLEFILE_LANGDEF_UUID_ATTRIBUTE = "bf:buildMacro"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_LANGDEF_STATE_ID_ATTRIBUTE = "bf:langDefStateId"; //$NON-NLS-1$

	public static final String BUILDABLEFILE_BUILD_FILE_ATTRIBUTE = "bf:buildFile"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_BUILD_PATH_ATTRIBUTE = "bf:buildPath"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_OUTPUT_TYPE_ATTRIBUTE = "bf:outputType"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_CHANGED_DEPENDENCY_UUIDs_ATTRIBUTE = "bf:changedDependencyUUIDs"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_SEQUENTIAL_ATTRIBUTE = "bf:sequential"; //$NON-NLS-1$
	/**
	 * Local names do not always follow the constant names: MAXRCE maps to "bf:maxRc" and
	 * REASON_CODE to "bf:reason".
	 */
	public static final String BUILDABLEFILE_MAXRCE_ATTRIBUTE = "bf:maxRc"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_REASON_CODE_ATTRIBUTE = "bf:reason"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_BUILDMAP_ATTRIBUTE = "bf:buildMap"; //$NON-NLS-1$


	//outputsInfoMap elements/attributes
	public static final String OUTPUTS_FILE_ELEMENT = "outputs:file"; //$NON-NLS-1$  
	/**
	 * Names in the outputs namespace; only OUTPUT_TYPE is named as an attribute.
	 */
	public static final String OUTPUTS_BUILD_FILE_ELEMENT = "outputs:buildFile"; //$NON-NLS-1$
	public static final String OUTPUTS_BUILD_PATH_ELEMENT = "outputs:buildPath"; //$NON-NLS-1$
	public static final String OUTPUTS_SEQUENTIAL_ELEMENT = "outputs:sequential"; //$NON-NLS-1$
	public static final String OUTPUTS_TIMESTAMP_ELEMENT = "outputs:timestamp"; //$NON-NLS-1$

	public static final String OUTPUTS_OUTPUT_TYPE_ATTRIBUTE = "outputs:outputType"; //$NON-NLS-1$

	//DependencySetInfoMap elements/attributes
	public static final String DEPENDENCYSET_ELEMENT  = "ds:dependency-set"; //$NON-NLS-1$   

	//InputsInfoMap elements/attributes
	public static final String INPUTS_FILE_ELEMENT = "inputs:file"; //$NON-NLS-1$
	public static final String INPUTS_TYPE_ELEMENT = "inputs:type"; //$NON-NLS-1$  
	public static final String INPUTS_BUILD_FILE_ELEMENT = "inputs:buildFile"; //$NON-NLS-1$
	public static final String INPUTS_BUILD_PATH_ELEMENT = "inputs:buildPath"; //$NON-NLS-1$

	/**
	 * These use the local names componentName and projectName, unlike their bf counterparts
	 * component and project.
	 */
	public static final String INPUTS_COMPONENT_ELEMENT = "inputs:componentName"; //$NON-NLS-1$
	public static final String INPUTS_COMPONENT_UUID_ELEMENT = "inputs:componentUUID"; //$NON-NLS-1$
	
	public static final String INPUTS_PROJECT_ELEMENT = "inputs:projectName"; //$NON-NLS-1$

	public static final String INPUTS_UUID_ELEMENT = "inputs:uuid";  //$NON-NLS-1$
	/**
	 * STATE_ID maps to "inputs:stateUuid", not to a stateID name as in the bf group.
	 */
	public static final String INPUTS_STATE_ID_ELEMENT = "inputs:stateUuid";  //$NON-NLS-1$
	
	public static final String INPUTS_RESOURCEDEF_UUID_ELEMENT = "inputs:resourceDefinitionID";  //$NON-NLS-1$
	public static final String INPUTS_RESOURCEDEF_STATEUUID_ELEMENT = "inputs:resourceDefinitionStateID";  //$NON-NLS-1$

	public static final String INPUTS_SCM_LOCATION_ELEMENT = "inputs:scmLocation"; //$NON-NLS-1$
	
	public static final String INPUTS_TIMESTAMP_ELEMENT = "inputs:timestamp"; //$NON-NLS-1$
	
	
	
	// Column index used to get and set the column values
    // in the buildReportPage's viewer
    public static final int BUILDREPORT_SOURCE_TABLECOLUMN_INDEX = 0; 
	/**
	 * Columns of the build report viewer are numbered 0 to 6 without gaps; inserting a column
	 * means renumbering every later index, together with the code that gets and sets column values
	 * by them.
	 */
	public static final int BUILDREPORT_REASON_TO_BUILD_TABLECOLUMN_INDEX = 1;
	public static final int BUILDREPORT_LANGUAGE_DEFINITION_TABLECOLUMN_INDEX = 2;
	public static final int BUILDREPORT_OUTPUT_TABLECOLUMN_INDEX = 3;
	public static final int BUILDREPORT_BUILDMAP_TABLECOLUMN_INDEX = 4;
	public static final int BUILDREPORT_OUTPUT_TIMESTAMP_TABLECOLUMN_INDEX = 5;
	public static final int BUILDREPORT_MAX_RETURN_CODE_TABLECOLUMN_INDEX = 6;
	
	//Generic Constant
	
	public static final String BuildReportPage_Filter_DefaultPattern = "*";	//$NON-NLS_1$

	
	/**
	 * The four IDs below are this editor ID with a suffix appended, e.g. BUILD_MAP_EDITOR_ID +
	 * ".inputs".
	 */
	public static final String BUILD_MAP_EDITOR_ID = "com.ibm.team.enterprise.build.ui.editors.buildMapEditor"; //$NON-NLS-1$
	/**
	 * Concatenating two constants keeps these compile-time constants, so they can serve as switch
	 * case labels.
	 */
	public static final String BUILD_MAP_EDITOR_OVERVIEW_ID = BUILD_MAP_EDITOR_ID+".overview";
	public static final String BUILD_MAP_EDITOR_INPUTS_ID = BUILD_MAP_EDITOR_ID+".inputs";
	public static final String BUILD_MAP_EDITOR_OUTPUTS_ID = BUILD_MAP_EDITOR_ID+".outputs";
	public static final String BUILD_MAP_EDITOR_DETAILS_ID = BUILD_MAP_EDITOR_ID+".details";
	public static final String TEAM_ARTIFACTS_VIEW = "com.ibm.team.process.rcp.ui.teamArtifactsNavigator";

	/**
	 * Each viewer has its own zero-based column set: resolved inputs use 0 to 3, the dependency
	 * set 0 to 6, unresolved inputs 0 to 2.
	 */
	public static final int BUILDMAP_INPUTS_RESOLVED_DEPENDENCY_RESOURCE_TABLECOLUMN_INDEX = 0;
	public static final int BUILDMAP_INPUTS_RESOLVED_PATH_TABLECOLUMN_INDEX = 1;
	public static final int BUILDMAP_INPUTS_RESOLVED_TYPE_TABLECOLUMN_INDEX = 2;
	public static final int BUILDMAP_INPUTS_RESOLVED_VERSION_ID_TABLECOLUMN_INDEX = 3;	
	
	/**
	 * The same index values recur across groups, e.g. 0 here and 0 for resolved inputs, so an
	 * index only means something together with the viewer it belongs to.
	 */
	public static final int DependencySetView_DEPENDENCY_RESOURCE_TABLECOLUMN_INDEX = 0; 
	public static final int DependencySetView_COMPONENT_TABLECOLUMN_INDEX = 1;	
	public static final int DependencySetView_PROJECT_TABLECOLUMN_INDEX = 2;
	public static final int DependencySetView_PATH_TABLECOLUMN_INDEX= 3;
	public static final int DependencySetView_TYPE_TABLECOLUMN_INDEX = 4;
	public static final int DependencySetView_CHANGED_TABLECOLUMN_INDEX = 5;
	public static final int DependencySetView_VERSION_ID_TABLECOLUMN_INDEX = 6;	
	

	public static final int BUILDMAP_INPUTS_UNRESOLVED_DEPENDENCY_RESOURCE_TABLECOLUMN_INDEX = 0;
	public static final int BUILDMAP_INPUTS_UNRESOLVED_PATH_TABLECOLUMN_INDEX = 1;
	public static final int BUILDMAP_INPUTS_UNRESOLVED_TYPE_TABLECOLUMN_INDEX = 2;

	/**
	 * Sort-type codes for the build report tree, separate from the build map sort types below,
	 * which reuse 0 and 1 with other meanings.
	 */
	public static final int BUILDREPORT_TREE_SORTTYPE_REPORT = 0;
	public static final int BUILDREPORT_TREE_SORTTYPE_INPUTS = 1;
	
	/**
	 * Output and parser-output viewers both have three columns, with the last-modified column at
	 * index 2.
	 */
	public static final int BUILDMAP_OUTPUTS_FILE_LOCATION_TABLECOLUMN_INDEX = 0;
	public static final int BUILDMAP_OUTPUTS_RESOURCE_DEFINITION_TABLECOLUMN_INDEX = 1;
	public static final int BUILDMAP_OUTPUTS_LAST_MODIFIED_TABLECOLUMN_INDEX = 2;

	public static final int BUILDMAP_PARSEROUTPUIS_FILE_LOCATION_TABLECOLUMN_INDEX = 0;
	public static final int BUILDMAP_PARSEROUTPUIS_TYPE_TABLECOLUMN_INDEX = 1;
	public static final int BUILDMAP_PARSEROUTPUIS_LAST_MODIFIED_TABLECOLUMN_INDEX = 2;

	
	/**
	 * Build map sort codes run 0 to 3; a code from the report tree group would select a different
	 * meaning here.
	 */
	public static final int BUILDMAP_SORTTYPE_INPUTS = 0;
	public static final int BUILDMAP_SORTTYPE_OUTPUTS = 1;
	public static final int BUILDMAP_SORTTYPE_PARSEROUTPUTS = 2;
	public static final int BUILDMAP_SORTTYPE_DEPENDENCYSET = 3;
	
	/**
	 * Type value marking a language definition.
	 */
	public static final String TYPE_LANGDEF = "languageDefinition"; //$NON-NLS-1$
	
	// Prefix to differentiate *LIBL/filename files from rest of inputs
	public static final String BUILDMAP_INPUTS_UNRESOLVED_FILE_IBMI_PREIX = "*LIBL/";
}
