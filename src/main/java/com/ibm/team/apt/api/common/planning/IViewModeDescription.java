/*
 * Shared string keys for describing a plan view mode as a configuration element: four fully
 * qualified class names (list, tree, task board, Kanban view modes), the names of the parameters
 * read with them, and special parameter values.
 */
package com.ibm.team.apt.api.common.planning;

public interface IViewModeDescription extends IConfigurationElement
{
	public final static String LIST_CTOR = "com.ibm.team.apt.shared.ui.internal.structure.SortedViewMode"; //$NON-NLS-1$
	public final static String TREE_CTOR = "com.ibm.team.apt.shared.ui.internal.structure.TreeViewMode"; //$NON-NLS-1$
	public final static String TASK_BOARD_CTOR = "com.ibm.team.apt.shared.ui.internal.structure.TaskboardViewMode"; //$NON-NLS-1$
	public final static String KANBAN_CTOR = "com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode"; //$NON-NLS-1$

	public final static String PARAM_ATTRIBUTE = "attribute"; //$NON-NLS-1$
	public final static String PARAM_INVERSED_ATTRIBUTE = "inversedAttribute"; //$NON-NLS-1$
	/**
	 * Value for the inversed-attribute parameter that means no inverse attribute is used.
	 */
	public final static String PARAM_NO_INVERSED_ATTRIBUTE = "none"; //$NON-NLS-1$
	public final static String PARAM_OSLC_ATTRIBUTE = "oslcAttribute"; //$NON-NLS-1$
	public final static String PARAM_OSLC_INVERSED_ATTRIBUTE = "oslcInversedAttribute"; //$NON-NLS-1$
	public final static String PARAM_TREE_DEPTH = "depth"; //$NON-NLS-1$
	/**
	 * Value for the depth parameter that asks for every tree level instead of a number.
	 */
	public final static String PARAM_VALUE_TREE_DEPTH_ALL = "all"; //$NON-NLS-1$
	
}
