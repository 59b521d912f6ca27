/*
 * Holds the string identifiers of three action groups: open, schedule and edit.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

public class APTActionConstants {
	public final static String GROUP_OPEN = "group.open"; //$NON-NLS-1$
	public final static String GROUP_SCHEDULE = "group.schedule"; //$NON-NLS-1$
	public final static String GROUP_EDIT = "group.edit"; //$NON-NLS-1$
}
