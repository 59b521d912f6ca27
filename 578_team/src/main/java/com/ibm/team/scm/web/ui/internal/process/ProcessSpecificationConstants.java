/*
 * Holds shared string constants for the process-specification web UI: capability ids, attribute
 * values, advisor and scope keywords, CSS class and style names, message templates and process
 * item type ids. Every member is a public static final String, so the class holds no state and
 * acts only as a namespace. ProcessUtil uses the item type ids as keys of its icon map and the
 * bracket strings when it builds a component label.
 */
package com.ibm.team.scm.web.ui.internal.process;

import com.ibm.jdojo.lang.DojoObject;

public class ProcessSpecificationConstants extends DojoObject {

	//Capability IDs
	public static final String DISALLOW_INCOMING_CHANGES = "com.ibm.team.process.definitions.server.disallowIncomingChanges"; //$NON-NLS-1$
	public static final String CHANGES_CLOSED_ON_LINK = "com.ibm.team.scm.server.changesClosedOnLinkAdvisor"; //$NON-NLS-1$
	public static final String PREVENT_LINK_APPROVAL = "com.ibm.team.scm.server.preventLinkToApprovedWorkItem"; //$NON-NLS-1$
	
	//Attribute value types
	public static final String VAL_COMMENT = "comment"; //$NON-NLS-1$
	public static final String VAL_WORKITEM = "workitem"; //$NON-NLS-1$
	public static final String VAL_WORKITEM_OR_COMMENT = "workitem-or-comment"; //$NON-NLS-1$
	public static final String VAL_WORKITEM_AND_COMMENT = "workitem-and-comment"; //$NON-NLS-1$
	
	//Operation behavior attribute states
	public static final String VAL_OPTIONAL = "optional"; //$NON-NLS-1$
	public static final String VAL_REQUIRED = "required"; //$NON-NLS-1$
	
	//Operation reference types
	public static final String VAL_CURRENT_CONTRIBUTOR = "current-contributor";//$NON-NLS-1$
	public static final String VAL_CURRENT_ITERATION = "current-iteration";//$NON-NLS-1$
	
	//Advisor type
	public static final String VAL_ANCESTORS = "ANCESTORS";//$NON-NLS-1$
	public static final String VAL_NONE = "NONE"; //$NON-NLS-1$
	public static final String VAL_CHILDREN = "CHILDREN"; //$NON-NLS-1$
	
	//Other
	public static final String VAL_TRUE = "true"; //$NON-NLS-1$
	public static final String VAL_FALSE = "false"; //$NON-NLS-1$
	public static final String STRING_EMPTY = ""; //$NON-NLS-1$
	public static final String STATE_DISABLED = "disabled"; //$NON-NLS-1$
	
	//Stylez
	public static final String MODULE_URL = "com.ibm.team.scm.web"; //$NON-NLS-1$
	/**
	 * Relative path that ends in a slash, so a template file name can be appended directly:
	 * WIDGET_BASE plus name gives ui/internal/process/operationbehavior/templates/name.
	 */
	public static final String WIDGET_BASE = "ui/internal/process/operationbehavior/templates/"; //$NON-NLS-1$
	public static final String STYLE_HIDE = "hidden";//$NON-NLS-1$
	public static final String STYLE_VISIBLE = "visible";//$NON-NLS-1$
	public static final String STYLE_DISPLAY_NONE= "noDisplay";//$NON-NLS-1$
	public static final String STYLE_DISABLED_DISPLAY = "disabledState";//$NON-NLS-1$
	public static final String STYLE_WIDTH = "width";//$NON-NLS-1$
	/**
	 * Unit suffix for CSS lengths: a width of 120 becomes "120" + PX = "120px" for the STYLE_WIDTH
	 * property.
	 */
	public static final String PX = "px"; //$NON-NLS-1$
	public static final String DISPLAY_NONE = "none"; //$NON-NLS-1$
	public static final String DISPLAY_INLINE = "inline"; //$NON-NLS-1$
	
	//Attributes
	public static final String ATTR_TITLE = "title"; //$NON-NLS-1$
	
	//Templates
	public static final String PATH_CONCAT_STRING = "${0}/${1}"; //$NON-NLS-1$
	public static final String PROCESS_ROLES_CONCAT_STRING = "${0}  [${1}]"; //$NON-NLS-1$
	
	//Common vals
	public static final String VAL_ALL = "ALL"; //$NON-NLS-1$
	/**
	 * The stored value is AT_LEAST_ONE, so the text differs from the constant's name.
	 */
	public static final String VAL_SPEFIFIC = "AT_LEAST_ONE"; //$NON-NLS-1$
	public static final String VAL_ALLOWED = "ALLOWED"; //$NON-NLS-1$
	public static final String VAL_PROHIBITED = "PROHIBITED"; //$NON-NLS-1$
	
	//Context constants
	public static final String COMPONENT_OWNER_DISPLAY_STRING = "Component Owner"; //$NON-NLS-1$
	/**
	 * Despite the names these are square brackets; getComponentLabel puts a space before the first
	 * one, so component c with owner x is labelled "c [x]".
	 */
	public static final String OPEN_PARENTHESIS = "["; //$NON-NLS-1$
	public static final String CLOSE_PARENTHESIS = "]"; //$NON-NLS-1$
	public static final String TYPE_COMPONENT = "component"; //$NON-NLS-1$
	/**
	 * Fully qualified item type ids; getComponentIconsMap uses these three and TYPE_COMPONENT as
	 * the keys of its icon map.
	 */
	public static final String TYPE_TEAM_AREA = "com.ibm.team.process.TeamArea"; //$NON-NLS-1$
	public static final String TYPE_PROJECT_AREA = "com.ibm.team.process.ProjectArea"; //$NON-NLS-1$
	public static final String TYPE_CONTRIBUTOR = "com.ibm.team.repository.Contributor"; //$NON-NLS-1$

}
