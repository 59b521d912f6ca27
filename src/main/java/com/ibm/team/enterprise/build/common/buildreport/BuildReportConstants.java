/*
 * Holds shared constants for build report and build map code. They include the hash seed and
 * multiplier, string pieces for composing display paths, XML namespace URIs with their prefixes
 * and qualified element and attribute names, table column positions, editor and view identifiers,
 * and sort codes. Qualified names are built by joining a prefix and a local name when the class
 * loads, so changing a prefix changes every name derived from it. Each group of column positions
 * describes one table and means nothing for another.
 */
package com.ibm.team.enterprise.build.common.buildreport;

/**
 * Class to hold various constants referenced by various buildmap UI.
 */
public class BuildReportConstants {

	/**
	 * Seed and multiplier for CommonBuildReportUtil.hashCode, which computes 37 * result + value
	 * per step; a caller seeding with 17 gets 37 * 17 + 5 = 634 for the value 5.
	 */
	public static int HASHCODE_INITIAL = 17;
	public static int HASHCODE_PRIME = 37;

	/**
	 * One capture group of one or more ASCII digits, so group(1) of a match against "42 files"
	 * gives "42".
	 */
	public static final String REG_TOTAL_BUILDFILES = "([0-9]+)"; //$NON-NLS-1$

	/**
	 * EMPTY also stands in for null path parts in CommonBuildReportUtil, so a missing build path
	 * or file name adds nothing to a generated path.
	 */
	public static final String EMPTY = "";
	/**
	 * Single-character separators for assembling labels and paths; COMA holds a comma despite the
	 * spelling of its name.
	 */
	public static final String COLON = ":";
	public static final String COMA = ",";
	public static final String LEFT_BRACKET = "(";
	public static final String RIGHT_BRACKET = ")";
	public static final String SPACE = " ";
	public static final String HYPHEN = "-";


	/**
	 * Placeholder text shown where a value is not available.
	 */
	public static final String VALUE_N_A = "N/A";
	
	/**
	 * 'false' boolean value
	 */
	public static final String FALSE = "false"; //$NON-NLS-1$
	
	/**
	 * Attribute name for a version ID.
	 */
	public static final String VERSION_ID = "versionID"; //$NON-NLS-1$

	/**
	 * Attribute name to notate if a dependency has changed.
	 */
	public static final String CHANGED = "changed"; //$NON-NLS-1$


	/**
	 * Namespace URIs; each is paired by name with one of the prefixes below.
	 */
	public static final String BUILDABLEFILE_NAMESPACE = "http://www.ibm.com/team/enterprise/build/buildmap/BUILDABLEFILE/1.0/"; //$NON-NLS-1$
	public static final String OUTPUTS_NAMESPACE = "http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/"; //$NON-NLS-1$
	public static final String DEPENDENCYSET_NAMESPACE = "http://www.ibm.com/team/enterprise/build/dependencyset/1.0/"; //$NON-NLS-1$
	public static final String INPUTS_NAMESPACE = "http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/"; //$NON-NLS-1$

	/**
	 * Prefixes carry their trailing colon, so a qualified name is prefix plus local name, for
	 * example "bf:" + "name" gives "bf:name".
	 */
	public static final String BUILDABLEFILE_NAMESPACE_PREFIX = "bf:"; //$NON-NLS-1$
	public static final String OUTPUTS_NAMESPACE_PREFIX = "outputs:"; //$NON-NLS-1$
	public static final String DEPENDENCYSET_NAMESPACE_PREFIX = "ds:"; //$NON-NLS-1$
	public static final String INPUTS_NAMESPACE_PREFIX = "inputs:"; //$NON-NLS-1$

	/**
	 * Every qualified name in this block is built from BUILDABLEFILE_NAMESPACE_PREFIX, so all of
	 * them start with "bf:".
	 */
	public static final String BUILDABLEFILE_NAME_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"name"; //$NON-NLS-1$


	public static final String BUILDABLEFILE_COMPONENT_ELEMENT = BUILDABLEFILE_NAMESPACE_PREFIX+"component"; //$NON-NLS-1$
	/**
	 * Component name and component UUID are separate elements, so a reader can get one without the
	 * other.
	 */
	public static final String BUILDABLEFILE_COMPONENT_UUID_ELEMENT = BUILDABLEFILE_NAMESPACE_PREFIX+"componentUUID"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_PROJECT_ELEMENT = BUILDABLEFILE_NAMESPACE_PREFIX+"project"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_FILE_ELEMENT = BUILDABLEFILE_NAMESPACE_PREFIX+"file"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_UUID_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"uuid"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_STATEID_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"stateID"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_LANGDEF_NAME_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"langDefName"; //$NON-NLS-1$
	/**
	 * The local name here is buildMacro, not a UUID-style name, so code matching the attribute
	 * text must use this value and not the constant's name.
	 */
	public static final String BUILDABLEFILE_LANGDEF_UUID_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"buildMacro"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_LANGDEF_STATE_ID_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"langDefStateId"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_BUILD_FILE_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"buildFile"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_BUILD_PATH_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"buildPath"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_OUTPUT_TYPE_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"outputType"; //$NON-NLS-1$
	/**
	 * The value is bf:changedDependencyUUIDs, which holds the plural form.
	 */
	public static final String BUILDABLEFILE_CHANGED_DEPENDENCY_UUIDs_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"changedDependencyUUIDs"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_SEQUENTIAL_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"sequential"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_HFS_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"hfs"; //$NON-NLS-1$
	/**
	 * The local name is maxRc, although the constant name ends in MAXRCE.
	 */
	public static final String BUILDABLEFILE_MAXRCE_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"maxRc"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_REASON_CODE_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"reason"; //$NON-NLS-1$
	public static final String BUILDABLEFILE_BUILDMAP_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"buildMap"; //$NON-NLS-1$
	/**
	 * The local name buildResult is the last qualified name in this block.
	 */
	public static final String BUILDABLEFILE_BUILDRESULT_ATTRIBUTE = BUILDABLEFILE_NAMESPACE_PREFIX+"buildResult"; //$NON-NLS-1$
	

	/**
	 * Names here use the "outputs:" prefix; only the output type is named as an attribute and the
	 * rest as elements.
	 */
	public static final String OUTPUTS_FILE_ELEMENT = OUTPUTS_NAMESPACE_PREFIX+"file"; //$NON-NLS-1$
	public static final String OUTPUTS_BUILD_FILE_ELEMENT = OUTPUTS_NAMESPACE_PREFIX+"buildFile"; //$NON-NLS-1$
	public static final String OUTPUTS_BUILD_PATH_ELEMENT = OUTPUTS_NAMESPACE_PREFIX+"buildPath"; //$NON-NLS-1$
	public static final String OUTPUTS_SEQUENTIAL_ELEMENT = OUTPUTS_NAMESPACE_PREFIX+"sequential"; //$NON-NLS-1$
	public static final String OUTPUTS_HFS_ELEMENT = OUTPUTS_NAMESPACE_PREFIX+"hfs"; //$NON-NLS-1$
	public static final String OUTPUTS_TIMESTAMP_ELEMENT = OUTPUTS_NAMESPACE_PREFIX+"timestamp"; //$NON-NLS-1$
	public static final String OUTPUTS_OUTPUT_TYPE_ATTRIBUTE = OUTPUTS_NAMESPACE_PREFIX+"outputType"; //$NON-NLS-1$


	/**
	 * The only qualified name in the dependency set namespace; its local name contains a hyphen.
	 */
	public static final String DEPENDENCYSET_ELEMENT = DEPENDENCYSET_NAMESPACE_PREFIX+"dependency-set"; //$NON-NLS-1$


	/**
	 * Input element names use the "inputs:" prefix.
	 */
	public static final String INPUTS_FILE_ELEMENT = INPUTS_NAMESPACE_PREFIX+"file"; //$NON-NLS-1$
	public static final String INPUTS_TYPE_ELEMENT = INPUTS_NAMESPACE_PREFIX+"type"; //$NON-NLS-1$
	public static final String INPUTS_BUILD_FILE_ELEMENT = INPUTS_NAMESPACE_PREFIX+"buildFile"; //$NON-NLS-1$
	public static final String INPUTS_BUILD_PATH_ELEMENT = INPUTS_NAMESPACE_PREFIX+"buildPath"; //$NON-NLS-1$
	public static final String INPUTS_COMPONENT_ELEMENT = INPUTS_NAMESPACE_PREFIX+"componentName"; //$NON-NLS-1$
	public static final String INPUTS_COMPONENT_UUID_ELEMENT = INPUTS_NAMESPACE_PREFIX+"componentUUID"; //$NON-NLS-1$
	public static final String INPUTS_PROJECT_ELEMENT = INPUTS_NAMESPACE_PREFIX+"projectName"; //$NON-NLS-1$
	public static final String INPUTS_UUID_ELEMENT = INPUTS_NAMESPACE_PREFIX+"uuid"; //$NON-NLS-1$
	/**
	 * The local name is stateUuid, although the constant is named STATE_ID.
	 */
	public static final String INPUTS_STATE_ID_ELEMENT = INPUTS_NAMESPACE_PREFIX+"stateUuid"; //$NON-NLS-1$
	public static final String INPUTS_RESOURCEDEF_UUID_ELEMENT = INPUTS_NAMESPACE_PREFIX+"resourceDefinitionID"; //$NON-NLS-1$
	public static final String INPUTS_RESOURCEDEF_STATEUUID_ELEMENT = INPUTS_NAMESPACE_PREFIX+"resourceDefinitionStateID"; //$NON-NLS-1$
	public static final String INPUTS_SCM_LOCATION_ELEMENT = INPUTS_NAMESPACE_PREFIX+"scmLocation"; //$NON-NLS-1$
	public static final String INPUTS_TIMESTAMP_ELEMENT = INPUTS_NAMESPACE_PREFIX+"timestamp"; //$NON-NLS-1$
	/**
	 * The hfs element name also appears, under a different prefix, in the outputs group above.
	 */
	public static final String INPUTS_HFS_ELEMENT = INPUTS_NAMESPACE_PREFIX+"hfs"; //$NON-NLS-1$

	//Defines for BuildReportPage table columns
	public static final int BUILDREPORT_SOURCE_TABLECOLUMN_INDEX = 0;
	/**
	 * Build report page columns take positions 0 to 6 with no gaps, one constant for each column.
	 */
	public static final int BUILDREPORT_REASON_TO_BUILD_TABLECOLUMN_INDEX = 1;
	public static final int BUILDREPORT_LANGUAGE_DEFINITION_TABLECOLUMN_INDEX = 2;
	public static final int BUILDREPORT_OUTPUT_TABLECOLUMN_INDEX = 3;
	public static final int BUILDREPORT_BUILDMAP_TABLECOLUMN_INDEX = 4;
	public static final int BUILDREPORT_OUTPUT_TIMESTAMP_TABLECOLUMN_INDEX = 5;
	public static final int BUILDREPORT_MAX_RETURN_CODE_TABLECOLUMN_INDEX = 6;

	/**
	 * The failed-files layout puts max return code at 4, not 6; that equals
	 * BUILDREPORT_BUILDMAP_TABLECOLUMN_INDEX, so the two must not be used for the same table.
	 */
	public static final int BUILDREPORT_FAILED_MAX_RETURN_CODE_TABLECOLUMN_INDEX = 4;

	/**
	 * Default filter pattern for the build report page.
	 */
	public static final String BuildReportPage_Filter_DefaultPattern = "*";

	/* Various constants for the build map editor */
	public static final String BUILD_MAP_EDITOR_ID = "com.ibm.team.enterprise.build.ui.editors.buildMapEditor"; //$NON-NLS-1$
	/**
	 * Each page ID is the editor ID plus a dot suffix, for example the editor ID followed by
	 * ".overview".
	 */
	public static final String BUILD_MAP_EDITOR_OVERVIEW_ID = BUILD_MAP_EDITOR_ID + ".overview"; //$NON-NLS-1$
	public static final String BUILD_MAP_EDITOR_INPUTS_ID = BUILD_MAP_EDITOR_ID + ".inputs"; //$NON-NLS-1$
	public static final String BUILD_MAP_EDITOR_OUTPUTS_ID = BUILD_MAP_EDITOR_ID + ".outputs"; //$NON-NLS-1$
	public static final String BUILD_MAP_EDITOR_LOGS_ID = BUILD_MAP_EDITOR_ID + ".logs"; //$NON-NLS-1$
	public static final String BUILD_MAP_EDITOR_DETAILS_ID = BUILD_MAP_EDITOR_ID + ".details"; //$NON-NLS-1$

	/** team artifact view **/
	public static final String TEAM_ARTIFACTS_VIEW = "com.ibm.team.process.rcp.ui.teamArtifactsNavigator";

	// Table Column Numbers
	public static final int BUILDMAP_INPUTS_RESOLVED_DEPENDENCY_RESOURCE_TABLECOLUMN_INDEX = 0;
	/**
	 * Resolved inputs table, columns 1 to 3 after the dependency resource column at 0.
	 */
	public static final int BUILDMAP_INPUTS_RESOLVED_PATH_TABLECOLUMN_INDEX = 1;
	public static final int BUILDMAP_INPUTS_RESOLVED_TYPE_TABLECOLUMN_INDEX = 2;
	public static final int BUILDMAP_INPUTS_RESOLVED_VERSION_ID_TABLECOLUMN_INDEX = 3;

	/**
	 * Dependency set view columns run 0 to 6; path sits at 3 here but at 1 in the inputs tables,
	 * so the groups are not interchangeable.
	 */
	public static final int DependencySetView_DEPENDENCY_RESOURCE_TABLECOLUMN_INDEX = 0;
	public static final int DependencySetView_COMPONENT_TABLECOLUMN_INDEX = 1;
	public static final int DependencySetView_PROJECT_TABLECOLUMN_INDEX = 2;
	public static final int DependencySetView_PATH_TABLECOLUMN_INDEX = 3;
	public static final int DependencySetView_TYPE_TABLECOLUMN_INDEX = 4;
	public static final int DependencySetView_CHANGED_TABLECOLUMN_INDEX = 5;
	public static final int DependencySetView_VERSION_ID_TABLECOLUMN_INDEX = 6;

	/**
	 * Unresolved inputs take the same first three positions as resolved inputs but have no version
	 * column.
	 */
	public static final int BUILDMAP_INPUTS_UNRESOLVED_DEPENDENCY_RESOURCE_TABLECOLUMN_INDEX = 0;
	public static final int BUILDMAP_INPUTS_UNRESOLVED_PATH_TABLECOLUMN_INDEX = 1;
	public static final int BUILDMAP_INPUTS_UNRESOLVED_TYPE_TABLECOLUMN_INDEX = 2;

	/* Build Report Sorting */
	public static final int BUILDREPORT_TREE_SORTTYPE_REPORT = 0;
	/**
	 * Build report tree sort codes 0 and 1; their values overlap the build map sort codes below,
	 * so the two sets mean nothing outside their own tree or map.
	 */
	public static final int BUILDREPORT_TREE_SORTTYPE_INPUTS = 1;

	// Table Column Numbers
	public static final int BUILDMAP_OUTPUTS_FILE_LOCATION_TABLECOLUMN_INDEX = 0;
	/**
	 * Outputs table, columns 0 to 3.
	 */
	public static final int BUILDMAP_OUTPUTS_RESOURCE_DEFINITION_TABLECOLUMN_INDEX = 1;
	public static final int BUILDMAP_OUTPUTS_LAST_MODIFIED_TABLECOLUMN_INDEX = 2;
	public static final int BUILDMAP_OUTPUTS_DEPLOY_TYPE_TABLECOLUMN_INDEX = 3;
	
	/**
	 * Parser outputs table, columns 0 to 4, named with the spelling PARSEROUTPUIS.
	 */
	public static final int BUILDMAP_PARSEROUTPUIS_FILE_LOCATION_TABLECOLUMN_INDEX = 0;
	public static final int BUILDMAP_PARSEROUTPUIS_TYPE_TABLECOLUMN_INDEX = 1;
	public static final int BUILDMAP_PARSEROUTPUIS_LAST_MODIFIED_TABLECOLUMN_INDEX = 2;
	public static final int BUILDMAP_PARSEROUTPUIS_SOURCE_TABLECOLUMN_INDEX = 3;
	public static final int BUILDMAP_PARSEROUTPUIS_BUILDMAP_TABLECOLUMN_INDEX = 4;

	// Table Column Numbers
	public static final int BUILDMAP_LOGS_FILE_LOCATION_TABLECOLUMN_INDEX = 0;
	/**
	 * Logs table, columns 0 to 4.
	 */
	public static final int BUILDMAP_LOGS_RESOURCE_DEFINITION_TABLECOLUMN_INDEX = 1;
	public static final int BUILDMAP_LOGS_TRANSLATOR_TABLECOLUMN_INDEX = 2;
	public static final int BUILDMAP_LOGS_LAST_MODIFIED_TABLECOLUMN_INDEX = 3;
	public static final int BUILDMAP_LOGS_COMPACTED_TABLECOLUMN_INDEX = 4;

	/**
	 * Build map sort codes 0 to 4, one for each page type.
	 */
	public static final int BUILDMAP_SORTTYPE_INPUTS = 0;
	public static final int BUILDMAP_SORTTYPE_OUTPUTS = 1;
	public static final int BUILDMAP_SORTTYPE_PARSEROUTPUTS = 2;
	public static final int BUILDMAP_SORTTYPE_DEPENDENCYSET = 3;
	public static final int BUILDMAP_SORTTYPE_LOGS = 4;
	
	/**
	 * Type name string with the value languageDefinition.
	 */
	public static final String TYPE_LANGDEF = "languageDefinition";

	/**
	 * Literal prefix *LIBL/ for unresolved input files, trailing slash included.
	 */
	public static final String BUILDMAP_INPUTS_UNRESOLVED_FILE_IBMI_PREIX = "*LIBL/";

}
