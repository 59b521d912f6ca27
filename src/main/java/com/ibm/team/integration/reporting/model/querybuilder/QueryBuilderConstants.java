/*
 * Holds the shared strings of the query builder: key names of the query builder UI JSON, filter
 * operator phrases, SQL join keywords, delimiters and project-type codes, plus one table-name
 * helper. BackwardCompatibility_SQL walks the JSON by these keys, from queryBuilder through
 * topFilterGroup and group to filtersAndGroups, whose elements each hold either a filter or a
 * nested group. Apart from IGNORE_VALUE and DW_WI_HISTORY_TYPE_ODS_SUFFIX the fields are static
 * but not final, so an assignment anywhere changes the value seen by every user of the class.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

/**
 * All constants used for bulding SQL in Query Builder and Expression Builder
 *
 */

public class QueryBuilderConstants {
	
	// QueryBuilderUI JSON tags
	//
	public static String manualEdit = "manualEdit";
	/**
	 * Key names below must match the JSON text exactly, since Jackson lookups such as node.get(id)
	 * are case-sensitive and return null when the key is absent.
	 */
	public static String reportVersion = "reportVersion";
	public static String topPathGroup = "topPathGroup";
	/**
	 * The group key is read at two levels: directly under topFilterGroup, and inside each
	 * filtersAndGroups element that holds a nested group rather than a filter.
	 */
	public static String group = "group";
	public static String operation = "operation";
	
	public static String pathsAndGroups = "pathsAndGroups";
	public static String path = "path";
	public static String conditions = "conditions";
	public static String condition = "condition";
	public static String name = "name";
	public static String domain = "domain";
	public static String id = "id";
	public static String target = "target";
	public static String domainLabel = "domainLabel";
	public static String targetLabel = "targetLabel";
	public static String notExists = "notExists";
	public static String innerJoin = "innerJoin";
	public static String optional = "optional";
	public static String required = "required";
	public static String leftJoin = "leftJoin";
	public static String rightJoin = "rightJoin";
	public static String fullJoin = "fullJoin";
	
	/**
	 * SQL keywords for the join tags above: leftJoin maps to LEFT OUTER JOIN, rightJoin to RIGHT
	 * OUTER JOIN, fullJoin to FULL OUTER JOIN and innerJoin to INNER JOIN.
	 */
	public static String leftJoinSql = "LEFT OUTER JOIN";
	public static String rightJoinSql = "RIGHT OUTER JOIN";
	public static String fullJoinSql = "FULL OUTER JOIN";
	public static String innerJoinSql = "INNER JOIN";

	public static String resultColumns = "resultColumns";
	
	public static String nameColumn = "NAME";
	public static String urlColumn = "URL";
	public static String referenceIDColumn = "REFERENCE_ID";

	public static String projects = "projects";

	/**
	 * Top-level key of the query builder JSON; BackwardCompatibility_SQL casts its value to an
	 * object node and reads topFilterGroup from it.
	 */
	public static String queryBuilder = "QueryBuilder";
	
	/**
	 * The labels array parallels the value array: updateFilterNode empties both and refills them
	 * together, giving each rewritten value a label with the same text.
	 */
	public static String labels = "labels";
	public static String label = "label";
	
	public static String topFilterGroup = "topFilterGroup";
	
	public static String columnFilters = "columnFilters";
	public static String filtersAndGroups = "filtersAndGroups";
	
	public static String filter = "filter";
	
	/**
	 * The singular and "any of" forms pair up: when updateFilterNode shrinks a multi-value list to
	 * a single value, for example ["Open", "InProgress"] to ["Unresolved"], it swaps "is any of"
	 * for "is" and "is not any of" for "is not".
	 */
	public static String filterIs = "is";
	public static String filterIsAnyOf = "is any of";
	public static String filterIsNot = "is not";
	public static String filterIsNotAnyOf = "is not any of";
	public static String filterIsInSubtree = "is in subtree";
	public static String filterIsNotInSubtree = "is not in subtree";
	public static String filterContains = "contains";
	public static String filterDoesNotContain = "does not contain";
	public static String filterEndsWith = "ends with";
	public static String filterStartWith = "starts with";
	public static String filterUnassigned = "Unassigned";

	public static String filterOperator = "operator";
	/**
	 * Key of a filter's value array; updateFilterNode rewrites the values only when this key holds
	 * a JSON array.
	 */
	public static String filterValue = "value";
	public static String filterAltValue = "altValue";
	/**
	 * Holds the same text as label, just as filterRequired below holds the same text as required,
	 * so each pair of names reaches one JSON key.
	 */
	public static String filterLabel = "label";
	public static String filterAfter = "after";
	public static String filterAfterIncluding = "after (including)";
	public static String filterBefore = "before";
	public static String filterBeforeIncluding = "before (including)";
	public static String filterYesterday = "yesterday";
	public static String filterAny = "any";
	public static String filterToday = "today";
	public static String filterDaysAgo = "days ago";
	public static String filterHoursAgo = "hours ago";
	public static String filterMonthsAgo = "months ago";
	public static String filterYearsAgo = "years ago";			
	
	public static String filterRelativeDateOp = "relativeDateOp";
	public static String filterRelativeDateOpEnd = "relativeDateOpEnd";
	public static String filterOperatorEnd = "operatorEnd";
	public static String filterValueEnd = "valueEnd";
	
	public static String filterGreaterThan = "greater than";
	public static String filterGreaterThanOrEquals = "greater than or equals";
	public static String filterLessThan = "less than";
	public static String filterLessThanOrEquals = "less than or equals";
	public static String filterExactdate = "exactdate";
	public static String filterCurrentuser = "currentuser";
	
	/**
	 * isBackwardCompatibleString reads the "type" key by its literal name and, on an enumeration
	 * property, treats a case-insensitive "STRING" there as the older encoding.
	 */
	public static String filterType = "type";			
	public static String filterLocked = "locked";
	public static String filterRequired = "required";
	public static String filterRuntimeVar = "runtimeVar";
	public static String filterSort = "filterSort";
	public static String filterIsInTwoLevels = "is any of selected or immediate children";
	public static String filterIsNotInTwoLevels = "is not any of selected nor immediate children";

	
	// Booleans
	//
	public static String isDateRange = "isDateRange";
	
	public static String isDynFiltering = "isDynFiltering";
	public static String asPercentage = "asPercentage";

	public static String isCustom = "isCustom";
	public static String expression = "expression";
	public static String variables = "variables";
	public static String varName = "varName";

	public static String resultColumn = "resultColumn";	

	public static String customLabel = "customLabel";
	public static String valueLabel = "valueLabel";	
	public static String sortType = "sortType";

	public static String variableName = "variableName";
	public static String variableType = "variableType";
	public static String sortOrder = "sortOrder";		
	public static String modifier = "modifier";
	public static String width = "width";	

	// result column calculations 
	public static String count = "COUNT";
	public static String avg = "AVG";
	public static String max = "MAX";
	public static String min = "MIN";
	public static String sum = "SUM";
	public static String custom = "CUSTOM";
	/**
	 * Sort directions are lower case, while the aggregate names above are upper case.
	 */
	public static String asc = "asc";
	public static String desc = "desc";
	
	public static String filterTypeDATE = "DATE";
	
	public static String hide = "hide";
	public static String hiddenId = "hidden-id";
	public static String hideGenerate = "hideGenerate";	
	
	public static String highlightConditions = "highlightConditions";
	public static String highlightCondition = "highlightCondition";
	public static String textColor = "textColor";
	public static String backgroundColor = "backgroundColor";
	public static String textColorOpacity = "textColorOpacity";
	public static String backgroundColorOpacity = "backgroundColorOpacity";
	public static String highlightElement = "highlightElement";
	public static String compareOperator = "compareOperator";
	public static String columnValue = "columnValue";
	public static String logicalOperator = "logicalOperator";
	public static String highlightOrder = "highlightOrder";
	
	
	// typical for filters += filterValue & columnValue
	//
	public static String filterLike = "like";
	public static String filterNotLike = "not like";	
	public static String filterBetween = "between";
	
	// highlightElement values
	public static String highlightCell = "cell";
	public static String highlightRow = "row";
	public static String highlightText = "text";
		
	// GENERAL 
	//
	public static String alias = "__alias";
	public static String dot = ".";
	public static String comma = ",";
	public static String dash = "-";
	public static String underscore = "_";
	public static String openBrace = "(";
	public static String closedBrace = ")";
	
	public static String projectIdColumn = "PROJECT_ID";
	
	public static String newLine = "\n";
	public static String quote = "'";
	
	public static String undefined = "undefined";
	
	public static String OR = "OR";
	public static String AND = "AND";
	
	// custom/"calculated" query columns
	//
	public static String CustomColumnId = "variableColumn";
	public static String CustomDomain = "Query:Variable";
	public static String CustomDomainLabel = "Query Variable";
	
	public static String EnumerationRegex = "regex:";

	// unique delimiter for adjusting extended enumeration filter (same value
	// present) - Java specific
	//
	public static String stringTemplateDelimiter = "$";
	/**
	 * The same dollar sign with a backslash before it, the form needed inside a Java regular
	 * expression such as String.split or replaceAll, where a bare $ matches the end of input.
	 */
	public static String stringTemplateDelimiterEscaped = "\\$";
	
	// a unique delimiter to split / recognize project name and encoded URI
	public static String projectDelimiter = " -- ";
	
	// unique delimiter for proper GC category/filtering handling as in CC
	public static String rqmCategoryDelimiter = " ~~~ ";
	
	// Unique generated domain/label pairs sql-wise
	public static String PROJECT_TYPE_AM     = "DM";
	public static String PROJECT_TYPE_CM     = "RTC";
	public static String PROJECT_TYPE_QM     = "RQM";
	public static String PROJECT_TYPE_RM     = "RRC";
	public static String PROJECT_TYPE_GC     = "GC";
	public static String PROJECT_TYPE_UNKNOWN = "???";
	public static String PROJECT_TYPE_ANY = "any";

    public static final double IGNORE_VALUE = -9999999.0; // less than this value means ignore 
    
    /**
     * Suffix stripped by fixOdsTableName below.
     */
    public static final String DW_WI_HISTORY_TYPE_ODS_SUFFIX = "_ODS";
    
	
	/**
	 * Returns the name cut before the first "_ODS" when it ends with that suffix, otherwise
	 * unchanged: "VW_HISTORY_ODS" gives "VW_HISTORY", "A_ODS_B_ODS" gives "A", and a null name
	 * throws NullPointerException from endsWith.
	 */
	public static String fixOdsTableName(String origTableName) {
		String actualTableName = origTableName
				.endsWith(DW_WI_HISTORY_TYPE_ODS_SUFFIX) ? origTableName
				.substring(0, origTableName
						.indexOf(DW_WI_HISTORY_TYPE_ODS_SUFFIX))
				: origTableName;
		return actualTableName;
	}	
	
}
