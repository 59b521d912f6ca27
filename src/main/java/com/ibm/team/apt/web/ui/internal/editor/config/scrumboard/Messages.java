/*
 * Holds the English display strings for the board configuration editor as a localization bundle.
 * The Kanban entries label the limits section and its two combos, and each combo label doubles as
 * that combo's aria label.
 */
package com.ibm.team.apt.web.ui.internal.editor.config.scrumboard;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
@SuppressWarnings({ "nls" })
public class Messages extends DojoObject {

	public static final String ScrumBoardConfiguration_TITLE = "Board Configuration"; //$NON-NLS-1$

	public static final String ScrumBoardConfiguration_GROUPING_SECTION = "Grouping"; //$NON-NLS-1$

	public static final String ScrumBoardConfiguration_WORKFLOW = "Workflow:"; //$NON-NLS-1$

	public static final String KanbanBoardConfiguration_LIMITS_SECTION = "Limits"; //$NON-NLS-1$

	public static final String KanbanBoardConfiguration_WIP_LIMITS_BY = "Limit:"; //$NON-NLS-1$

	public static final String KanbanBoardConfiguration_WIP_LIMIT_STRATEGY = "Strictness:"; //$NON-NLS-1$

}
