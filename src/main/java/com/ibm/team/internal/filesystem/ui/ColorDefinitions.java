/*
 * Declares the string identifiers for colors used to draw pending-changes entries and
 * component-hierarchy problems. Each value is the class's fully qualified name followed by a dot
 * and the constant's own name, which keeps every key distinct; new constants should follow the
 * same pattern.
 */
package com.ibm.team.internal.filesystem.ui;

public class ColorDefinitions {
	
	/**
	 * Keys for parts of pending-changes entries: contributor name, date, conflict description and
	 * the two lock states.
	 */
	public static final String PENDING_CHANGES_CONTRIBUTOR_NAME_COLOR = "com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_CONTRIBUTOR_NAME_COLOR";  //$NON-NLS-1$
	public static final String PENDING_CHANGES_DATE_COLOR = "com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_DATE_COLOR";  //$NON-NLS-1$
	public static final String PENDING_CHANGES_CONFLICT_DESCRIPTION_COLOR = "com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_CONFLICT_DESCRIPTION_COLOR";  //$NON-NLS-1$
	public static final String PENDING_CHANGES_LOCKED_BY_OTHER_COLOR = "com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_LOCKED_BY_OTHER_COLOR";  //$NON-NLS-1$
	public static final String PENDING_CHANGES_LOCKED_BY_ME_COLOR = "com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_LOCKED_BY_ME_COLOR";  //$NON-NLS-1$
	
	/**
	 * Keys for component-hierarchy problems: a cycle and a missing component.
	 */
	public static final String COMPONENT_HIERARCHY_CYCLE = "com.ibm.team.internal.filesystem.ui.ColorDefinitions.COMPONENT_HIERARCHY_CYCLE";  //$NON-NLS-1$
	public static final String COMPONENT_HIERARCHY_MISSING_COMPONENT = "com.ibm.team.internal.filesystem.ui.ColorDefinitions.COMPONENT_HIERARCHY_MISSING_COMPONENT";  //$NON-NLS-1$
	
}
