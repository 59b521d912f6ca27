package com.ibm.team.apt.ide.ui;

/**
 * Action definition ids used by the plan editor, the my-work view and the quick query. Anything
 * that binds an action by id depends only on the string value. A constant can be renamed freely,
 * but an edited value no longer matches wherever the old string is declared. These are
 * compile-time constants, so their values are inlined into referencing classes, and a changed
 * value reaches those classes only after they are recompiled. The ids do not share one prefix:
 * groups use actions.iterationPlan, actions.myWork, action.iterationPlan.header, action.pages and
 * actions.quickquery, so no single prefix finds them all. Prefix tests also overlap:
 * QUICK_COLORIZE_COLOR is QUICK_COLORIZE followed by .color, so a startsWith check on the colorize
 * id matches both.
 */
public interface IIterationPlanActionDefinitionIds {
	/**
	 * Link color actions
	 */
	public static final String LINKS_COLORIZE = "com.ibm.team.apt.actions.plan.linksColorize";
	
	/**
	 * Action id for adding an item below the selected one.
	 */
	public static final String ADD = "com.ibm.team.apt.actions.iterationPlan.add.below";
	
	/**
	 * Action id for moving items up.
	 */
	public static final String MOVE_UP = "com.ibm.team.apt.actions.iterationPlan.move.up";
	
	/**
	 * Action id for moving items down.
	 */
	public static final String MOVE_DOWN = "com.ibm.team.apt.actions.iterationPlan.move.down";
	
	/**
	 * Action id for starting the edit session.
	 */
	public static final String START_EDIT_SESSION = "com.ibm.team.apt.actions.iterationPlan.startEditSession";

	/**
	 * Action id for cancelling the edit session.
	 */
	public static final String CANCEL_EDIT_SESSION = "com.ibm.team.apt.actions.iterationPlan.cancelEditSession";

	/**
	 * Action id for stopping the edit session.
	 */
	public static final String STOP_EDIT_SESSION = "com.ibm.team.apt.actions.iterationPlan.stopEditSession";
	
	/**
	 * Action id for indenting entries.
	 */
	public static final String INCREASE_INDENT = "com.ibm.team.apt.actions.iterationPlan.increaseIndent";
	
	/**
	 * Action id for unindenting entries.
	 */
	public static final String DECREASE_INDENT = "com.ibm.team.apt.actions.iterationPlan.decreaseIndent";

	/**
	 * Action id for opening a work item.
	 */
	public static final String OPEN_WORKITEM = "com.ibm.team.apt.actions.myWork.openWorkItem";

	/**
	 * Action id for expanding the planning tools.
	 */
	public static final String EXPAND_PLANNING_TOOLS = "com.ibm.team.apt.actions.myWork.expandPlanningTools";

	/**
	 * Action id for showing details.
	 */
	public static final String SHOW_DETAILS = "com.ibm.team.apt.actions.myWork.showDetails";

	/**
	 * Action id for showing news.
	 */
	public static final String SHOW_NEWS = "com.ibm.team.apt.actions.myWork.showNews";

	/**
	 * Action id for accepting work.
	 */
	public static final String ACCEPT_WORK = "com.ibm.team.apt.actions.myWork.acceptWork";

	/**
	 * Action id for unscheduling work.
	 */
	public static final String UNSCHEDULE_WORK = "com.ibm.team.apt.actions.myWork.unscheduleWork";
	
	/**
	 * Action id for adding a work item link.
	 */
	public static final String WORK_ITEM_LINK = "com.ibm.team.apt.actions.iterationPlan.wiki.addWorkItemLink";
	
	/**
	 * Action id for creating a work item.
	 */
	public static final String EXTRACT_WORK_ITEM = "com.ibm.team.apt.actions.iterationPlan.wiki.createWorkItem";
	
	/**
	 * Action id for finding similar work items.
	 */
	public static final String FIND_SIMILAR_WORK_ITEMS = "com.ibm.team.apt.actions.iterationPlan.wiki.findSimilarWorkItems";

	/**
	 * Action id for adding an attachment link.
	 */
	public static final String ATTACHMENT_LINK = "com.ibm.team.apt.actions.iterationPlan.wiki.attchmentLink";
	
	/**
	 * Action id for the quick query filter.
	 */
	public static final String QUICK_FILTER = "com.ibm.team.apt.actions.quickquery.filter";

	/**
	 * Action id for the quick query colorize.
	 */
	public static final String QUICK_COLORIZE = "com.ibm.team.apt.actions.quickquery.colorize";
	
	/**
	 * Action id for the quick query colorize color.
	 */
	public static final String QUICK_COLORIZE_COLOR = "com.ibm.team.apt.actions.quickquery.colorize.color";
	
	/**
	 * Expand all sections of the iteration plan
	 */
	public static final String EXPAND_ALL = "com.ibm.team.apt.action.iterationPlan.header.expandAll";
	
	/**
	 * Collapse all sections of the iteration plan
	 */
	public static final String COLLAPSE_ALL = "com.ibm.team.apt.action.iterationPlan.header.collapseAll";
	
	/**
	 * Toggle readable mode of the iteration plan
	 */
	public static final String TOGGLE_READ_MODE = "com.ibm.team.apt.action.iterationPlan.header.toggleReadMode";

	/**
	 * Open or close the side bar
	 */
	public static final String TOGGLE_SIDEBAR = "com.ibm.team.apt.action.iterationPlan.header.toogleSideBar";
	
	/**
	 * Open or close the bars
	 */
	public static final String TOGGLE_BARS = "com.ibm.team.apt.action.iterationPlan.header.toogleBars";
	

	/**
	 * Toggle subscription status for iteration plan
	 */
	public static final String SUBSCRIBE_TO_PLAN = "com.ibm.team.apt.action.iterationPlan.header.subscribeToPlan";
	/**
	 * Edit an attached wiki page
	 */
	public static final String EDIT_PAGE = "com.ibm.team.apt.action.pages.editPage";

	
	/**
	 * Command for the plan page menu 
	 */
	public static final String PAGES_MENU = "com.ibm.team.apt.action.pages.pagesMenu";
	
	/**
	 * Add an attached wiki page to an iteration plan
	 */
	public static final String ADD_PAGE = "com.ibm.team.apt.action.pages.addPage";
	
	/**
	 * Rename an attached wiki page
	 */
	public static final String RENAME_PAGE = "com.ibm.team.apt.action.pages.renamePage";
	
	/**
	 * Delete an attached wiki page from an iteration plan
	 */
	public static final String DELETE_PAGE = "com.ibm.team.apt.action.pages.deltePage";

}
