/*
 * Holds the shared string values for building queries: keys naming the parts of a query
 * description (path groups, conditions, filter groups, result columns, sorting), SQL join clauses
 * and aggregate function names, the operator phrases a filter may carry, column names, and
 * single-character pieces for assembling text. There are only static fields and no methods, so
 * every value is read directly through the class name.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

public class QueryBuilderConstants {

	/**
	 * From here down to fullJoin each value is spelled exactly like its field name, e.g.
	 * topPathGroup holds "topPathGroup", so case matters wherever these keys are matched.
	 */
	public static String manualEdit = "manualEdit";
	public static String topPathGroup = "topPathGroup";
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
	public static String optional = "optional";
	public static String leftJoin = "leftJoin";
	public static String rightJoin = "rightJoin";
	public static String fullJoin = "fullJoin";
	/**
	 * Complete SQL join clauses with their spaces included; innerJoinSql has no counterpart among
	 * the join keys leftJoin, rightJoin and fullJoin above.
	 */
	public static String leftJoinSql = "LEFT OUTER JOIN";
	public static String rightJoinSql = "RIGHT OUTER JOIN";
	public static String fullJoinSql = "FULL OUTER JOIN";
	public static String innerJoinSql = "INNER JOIN";
	public static String resultColumns= "resultColumns";
	/**
	 * Upper-case column names, unlike the camel-case keys around them.
	 */
	public static String nameColumn = "NAME";
	public static String urlColumn = "URL";
	public static String referenceIDColumn = "REFERENCE_ID";
	public static String projects = "projects";
	
	public static String topFilterGroup = "topFilterGroup";
	public static String filtersAndGroups = "filtersAndGroups";
	public static String filter = "filter";
	/**
	 * Filter operators are stored as the readable phrases themselves, spaces included, so a match
	 * needs the exact wording; filterOperator, filterValue and filterLabel below are key names
	 * rather than phrases, and filterUnassigned starts with a capital.
	 */
	public static String filterIs = "is";
	public static String filterIsAnyOf = "is any of";
	public static String filterIsNot ="is not";
	public static String filterIsNotAnyOf ="is not any of";
	public static String filterContains = "contains";
	public static String filterDoesNotContain = "does not contain";
	public static String filterEndsWith = "ends with";
	public static String filterStartWith= "starts with";
	public static String filterUnassigned = "Unassigned";
	public static String filterOperator = "operator";
	public static String filterValue = "value";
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
	/**
	 * Each shorter phrase here is a prefix of its longer partner, as greater than is of greater
	 * than or equals, and is is of is any of and is not, so only a whole-string comparison tells
	 * them apart.
	 */
	public static String filterGreaterThan = "greater than";
	public static String filterGreaterThanOrEquals = "greater than or equals";
	public static String filterLessThan = "less than";
	public static String filterLessThanOrEquals = "less than or equals";
	public static String filterExactdate = "exactdate";
	public static String filterCurrentuser = "currentuser";
	
	public static String resultColumn = "resultColumn";
	public static String customLabel = "customLabel";
	public static String sortType = "sortType";
	public static String variableName = "variableName";
	public static String variableType = "variableType";
	public static String sortOrder = "sortOrder";
	public static String modifier = "modifier";
	/**
	 * SQL aggregate function names in upper case, while the sort directions asc and desc below are
	 * lower case.
	 */
	public static String count = "COUNT";
	public static String avg = "AVG";
	public static String max = "MAX";
	public static String min = "MIN";
	public static String sum = "SUM";
	public static String asc = "asc";
	public static String desc = "desc";
	public static String alias = "__alias";
	public static String dot = ".";
	public static String dash = "-";
	public static String underscore = "_";
	/**
	 * Despite the names, openBrace and closedBrace hold round parentheses.
	 */
	public static String openBrace = "(";
	public static String closedBrace = ")";
	public static String projectIdColumn = "PROJECT_ID";
	public static String newLine = "\n";
	public static String quote = "'";
	public static String undefined = "undefined";
	public static String OR = "OR";
	public static String AND = "AND";
	
	/* Custom Query  Variable Column Name Constants */
	public static String CustomColumnId = "variableColumn";
	public static String CustomDomain = "Query:Variable";
	public static String CustomDomainLabel = "Query Variable";
	/**
	 * EnumerationRegex ends with a colon, so it stands as a prefix in front of further text.
	 */
	public static String EnumerationRegex = "regex:";
	
}
