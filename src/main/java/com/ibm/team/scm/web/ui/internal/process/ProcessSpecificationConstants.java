/*
 * Holds the string constants shared by the SCM precondition editors: operation behavior ids,
 * option values written into precondition content, CSS class names, template location pieces and
 * JSStrings.substitute patterns. The editors compare drop-down values against these strings, so
 * changing a value changes what is read and stored.
 */
package com.ibm.team.scm.web.ui.internal.process;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Constants used for working with various SCM Change Set Precondition and Delivery Tasks
 */
public class ProcessSpecificationConstants extends DojoObject {

	/*
	 * Operation behavior ids
	 */
	final public static String	DISALLOW_INCOMING_CHANGES   = "com.ibm.team.process.definitions.server.disallowIncomingChanges";
	/**
	 * Server operation behavior ids, one per precondition kind.
	 */
	final public static String	CHANGES_CLOSED_ON_LINK   	= "com.ibm.team.scm.server.changesClosedOnLinkAdvisor";
	final public static String	PREVENT_LINK_APPROVAL   	= "com.ibm.team.scm.server.preventLinkToApprovedWorkItem";
	
	/*
	 * Strings used by various tasks
	 */
	public static final String VAL_COMMENT = "comment";
	public static final String VAL_WORKITEM = "workitem";
	public static final String VAL_WORKITEM_OR_COMMENT = "workitem-or-comment";
	public static final String VAL_WORKITEM_AND_COMMENT = "workitem-and-comment";
	public static final String VAL_OPTIONAL = "optional";
	public static final String VAL_REQUIRED = "required";
	public static final String VAL_CURRENT_CONTRIBUTOR = "current-contributor";
	public static final String VAL_CURRENT_ITERATION = "current-iteration";
	
	/*
	 * Strings used for determining component match
	 */
	public static final String VAL_ANCESTORS = "ANCESTORS";
	public static final String VAL_NONE = "NONE";
	public static final String VAL_CHILDREN = "CHILDREN";

	/**
	 * WorkItemsMatchQueryDeliverEditor compares the component drop-down value against VAL_TRUE to
	 * make its grid read-only.
	 */
	public static final String VAL_TRUE = "true";
	public static final String VAL_FALSE = "false";
	public static final String STRING_EMPTY = "";
	
	public static final String STATE_DISABLED = "disabled";

	/**
	 * Combined with dojo.moduleUrl and a template file name to locate an editor's HTML template.
	 */
	public static final String MODULE_URL = "com.ibm.team.scm.web";
	public static final String WIDGET_BASE = "ui/internal/process/operationbehavior/templates/";
	
	/*
	 * Css styles
	 */
	public static final String STYLE_HIDE = "hidden";
	/**
	 * WorkItemsMatchQueryDeliverEditor toggles STYLE_HIDE on its main content while precondition
	 * data loads.
	 */
	public static final String STYLE_VISIBLE = "visible";
	public static final String STYLE_DISPLAY_NONE = "noDisplay";
	public static final String STYLE_DISABLED_DISPLAY = "disabledState";
	public static final String STYLE_WIDTH = "width";
	
	public static final String PX = "px";
	
	public static final String DISPLAY_NONE = "none";
	public static final String DISPLAY_INLINE = "inline";
	
	public static final String ATTR_TITLE = "title";
	/**
	 * Patterns for JSStrings.substitute, where ${0} and ${1} take the first and second arguments;
	 * for example "a" and "b" give "a/b", and with the roles pattern they give "a  [b]", with two
	 * spaces before the bracket.
	 */
	public static final String PATH_CONCAT_STRING = "${0}/${1}";
	public static final String PROCESS_ROLES_CONCAT_STRING = "${0}  [${1}]";
	
	/*
	 * WorkitemsMatchQueryDeliver task configuration values
	 */
	public static final String VAL_ALL = "ALL";
	/**
	 * VAL_SPEFIFIC stands for the stored value "AT_LEAST_ONE", not for a value matching its own
	 * name.
	 */
	public static final String VAL_SPEFIFIC = "AT_LEAST_ONE";
	public static final String VAL_ALLOWED = "ALLOWED";
	public static final String VAL_PROHIBITED = "PROHIBITED";
	public static final String VAL_RUN_NORMALLY = "RUN_NORMALLY";
	public static final String VAL_RUN_IN_THIS_PROJECT_AREA = "RUN_IN_THIS_PROJECT_AREA";

	public static final String COMPONENT_OWNER_DISPLAY_STRING = "Component Owner";
	public static final String OPEN_PARENTHESIS = "[";
	public static final String CLOSE_PARENTHESIS = "]";
	
	/**
	 * Type identifiers, the last three being fully qualified process and repository item type
	 * names.
	 */
	public static final String TYPE_COMPONENT = "component";
	public static final String TYPE_TEAM_AREA = "com.ibm.team.process.TeamArea";
	public static final String TYPE_PROJECT_AREA = "com.ibm.team.process.ProjectArea";
	public static final String TYPE_CONTRIBUTOR = "com.ibm.team.repository.Contributor";
}
