/*
 * Holds the string constants used to build and match the import XML. Each tag name joins the "cpf"
 * prefix, a colon and a local name, and ImpexBaseObject compares node names against these tags to
 * choose an object type.
 */
package com.ibm.team.tpt.internal.service.impex;

public class ImpexConstants {
	public static final String EMPTY_STRING = "";
	public static final String SPACE = " ";
	public static final String SEQUENCE = "/";
	public static final String ASTERISK = "*";
	public static final String BRACES_ROUND_OPEN = "(";
	public static final String BRACES_ROUND_CLOSE = ")";
	public static final String BRACES_OPEN = "{";
	public static final String BRACES_CLOSE = "}";
	public static final String BRACES_SQUARE_OPEN = "[";
	public static final String BRACES_SQUARE_CLOSE = "]";
	public static final String BRACES_ANGULAR_OPEN = "<";
	public static final String BRACES_ANGULAR_CLOSE = ">";
	public static final String NEWLINE = "\n";
	public static final String DOT = ".";
	public static final String COMMA = ",";
	public static final String SINGLE_QUOTE = "'";
	public static final String AT = "@";
	public static final String COLON = ":";
	public static final String ZERO = "0";
	public static final String ONE = "1";
	public static final String T = "T";
	public static final String MINUS = "-";
	public static final String MINUSONE = "-1";
	public static final String DOTPLUSONE = ".1";
	public static final String TARGET = "cpf";
	public static final String UPDATE = "update";
	// XML TAGS
	public static final String WORKITEM	="workitem";
	public static final String PROJECT_SMALL	="project";
	public static final String PLAN_SMALL	="plan";
	public static final String TASK_ASSIGNMENT_SMALL="taskAssignment";
	public static final String PROJECT_ASSIGNMENT_SMALL="projectAssignment";


	/**
	 * For example, TARGET, COLON and "project" give "cpf:project".
	 */
	public static final String TAG_PROJECT	= TARGET+COLON+PROJECT_SMALL;
	public static final String TAG_PLAN	= TARGET+COLON+PLAN_SMALL;
	/**
	 * UPDATE and WORKITEM are joined with no separator, so this tag is "cpf:updateworkitem".
	 */
	public static final String TAG_UPDATE_WORKITEM	= TARGET+COLON+UPDATE+WORKITEM;
	public static final String TAG_WORKITEM	= TARGET+COLON+WORKITEM;
	public static final String TAG_DEPENDENCY = TARGET +COLON+"dependency";
	public static final String TAG_TASK_ASSIGNMENT = TARGET+COLON+TASK_ASSIGNMENT_SMALL;
	public static final String TAG_PROJECT_ASSIGNMENT = TARGET+COLON+PROJECT_ASSIGNMENT_SMALL;

	
	/**
	 * Namespace URI string for MS Project XML, kept next to the tag names.
	 */
	public static final String MSPROJECT_NAMESPACE = "http://schemas.microsoft.com/project";
	
	
}
