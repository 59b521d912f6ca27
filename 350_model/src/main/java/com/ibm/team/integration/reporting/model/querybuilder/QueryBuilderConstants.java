/*
 * Provides shared string constants: JSON member names for the query-builder document, operator
 * labels shown in filters, SQL join keywords and column names, and delimiters used when building
 * text. The upgrade code in BackwardCompatibility_SQL reads the document with these keys, going
 * from queryBuilder to topFilterGroup, then group, then the filtersAndGroups entries and each
 * filter's id, value, labels and operator. The fields are public, static and not final, so one
 * assignment changes a value for every caller in the JVM. Saved documents keep whatever key text
 * was written, so changing a key's text stops them from matching.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

public class QueryBuilderConstants {

	public static String manualEdit = "manualEdit";
	public static String topPathGroup = "topPathGroup";
	/**
	 * Used for the group object under topFilterGroup and for nested groups inside filtersAndGroups
	 * entries, so the upgrade's recursive walk finds both with one key.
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
	 * Unlike most keys here it starts with a capital letter, and Jackson member lookups are
	 * case-sensitive, so "queryBuilder" would not match.
	 */
	public static String queryBuilder = "QueryBuilder";
	/**
	 * Holds labels that the upgrade keeps aligned with value: it clears both arrays and appends
	 * the same entries to each in the same order.
	 */
	public static String labels = "labels";

	public static String topFilterGroup = "topFilterGroup";
	public static String columnFilters = "columnFilters";
	public static String filtersAndGroups = "filtersAndGroups";
	public static String filter = "filter";

	/**
	 * The upgrade rewrites "is any of" to "is" and "is not any of" to "is not" when a filter that
	 * had two or more values ends up with exactly one.
	 */
	public static String filterIs = "is";
	public static String filterIsAnyOf = "is any of";
	public static String filterIsNot = "is not";
	public static String filterIsNotAnyOf = "is not any of";
	public static String filterContains = "contains";
	public static String filterDoesNotContain = "does not contain";
	public static String filterEndsWith = "ends with";
	public static String filterStartWith = "starts with";
	public static String filterUnassigned = "Unassigned";

	public static String filterOperator = "operator";
	/**
	 * Under this key a filter's selected values are stored as an array, which the upgrade empties
	 * and refills, for example turning ["Open","Closed"] into ["Unresolved","Resolved"].
	 */
	public static String filterValue = "value";
	public static String filterAltValue = "altValue";
	public static String filterLabel = "label";
	public static String filterAfter = "after";
	public static String filterAfterIncluding = "after (including)";
	public static String filterBefore = "before";
	public static String filterBeforeIncluding = "before (including)";
	public static String filterYesterday = "yesterday";
	public static String filterToday = "today";
	public static String filterDaysAgo = "days ago";
	public static String filterHoursAgo = "hours ago";
	public static String filterMonthsAgo = "months ago";
	public static String filterYearsAgo = "years ago";
	public static String filterRelativeDateOp = "relativeDateOp";

	public static String filterGreaterThan = "greater than";
	public static String filterGreaterThanOrEquals = "greater than or equals";

	public static String filterLessThan = "less than";
	public static String filterLessThanOrEquals = "less than or equals";
	public static String filterExactdate = "exactdate";
	public static String filterCurrentuser = "currentuser";
	/**
	 * isBackwardCompatibleString reads the literal "type" rather than this field, so reassigning
	 * this field does not change that check.
	 */
	public static String filterType = "type";
	public static String filterLocked = "locked";
	public static String filterRequired = "required";
	public static String filterRuntimeVar = "runtimeVar";
	public static String filterSort = "filterSort";
	
	/**
	 * These hierarchy operators also cover each selected item's direct children.
	 */
	public static String filterIsInTwoLevels = "is any of selected or immediate children";
	public static String filterIsNotInTwoLevels = "is not any of selected nor immediate children";

	public static String isDateRange = "isDateRange";
	public static String isDynFiltering = "isDynFiltering";
	public static String asPercentage = "asPercentage";

	public static String resultColumn = "resultColumn";
	public static String customLabel = "customLabel";
	public static String sortType = "sortType";
	public static String variableName = "variableName";
	public static String variableType = "variableType";
	public static String sortOrder = "sortOrder";
	public static String modifier = "modifier";

	/**
	 * Aggregate names are upper case, matching SQL function keywords, unlike the lower-case asc
	 * and desc sort values below.
	 */
	public static String count = "COUNT";
	public static String avg = "AVG";
	public static String max = "MAX";
	public static String min = "MIN";
	public static String sum = "SUM";

	public static String asc = "asc";
	public static String desc = "desc";

	public static String filterTypeDATE = "DATE";

	/**
	 * The leading double underscore keeps this marker apart from ordinary key names.
	 */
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

	// CustomDomain/CustomColumnId must be used together
	public static String CustomColumnId = "variableColumn";
	public static String CustomDomain = "Query:Variable";
	public static String CustomDomainLabel = "Query Variable";

	// enumeration property for representing a regular expression pattern
	public static String EnumerationRegex = "regex:";
	
	// default template delimiter
	public static String stringTemplateDelimiter = "$";
	/**
	 * The backslash makes "$" literal when this string is used as a regular expression, where a
	 * bare "$" matches only at the end of input.
	 */
	public static String stringTemplateDelimiterEscaped = "\\$";
	
	/**
	 * The surrounding spaces are part of the delimiter, so splitting on it also strips them from
	 * the pieces.
	 */
	public static String projectDelimiter = " -- ";
	
	public static String rqmCategoryDelimiter = " ~~~ ";
	
	/**
	 * Short codes for each project kind, with "???" used when the kind is unknown.
	 */
	public static String PROJECT_TYPE_CM = "RTC";
	public static String PROJECT_TYPE_QM = "RQM";
	public static String PROJECT_TYPE_RM = "RRC";
	public static String PROJECT_TYPE_UNKNOWN = "???";
		
}
