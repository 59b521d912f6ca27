package com.ibm.team.scm.common;

/**
 * How a component's line delimiters are handled (IWorkspaceConnection.getLineDelimiterHandling).
 * Its literals are protocol values that no file in the tree names; they are left out until they are known.
 */
public enum LineDelimiterHandlingEnum {
}
