/*
 * Supplies the English strings of the planning welcome menu and welcome page as constants in a
 * localization bundle, grouped by the menu section or page element that uses them.
 */
package com.ibm.team.apt.web.ui.internal.welcome;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Some values hold HTML markup such as <b> and &gt;. They must be inserted as markup, or the tags
 * show up as literal text.
 */
@LocalizationBundle
public class Messages extends DojoObject {

	/**
	 * PlanningWelcomePage_PAGE_TITLE further down carries the same text.
	 */
	public static final String PlanningWelcomeMenu_TITLE = "Welcome to Plans";
	
	public static final String PlanningWelcomeMenu_MANAGE_TITLE = "Access and manage your work:";
	public static final String PlanningWelcomeMenu_MANAGE_STEP1 = "Use the <b>navigation bar drop-down menu</b> to create resources or to access existing resources.";
	public static final String PlanningWelcomeMenu_MANAGE_STEP2 = "Search for resources with <b>quick search</b>.";
	/**
	 * Ends mid-sentence with a trailing space, so it reads correctly only when followed by more
	 * text such as PlanningWelcomeMenu_DASH_MINI.
	 */
	public static final String PlanningWelcomeMenu_MANAGE_STEP3 = "Track resources available from <b>navigation bar drop-down menu</b> and ";
	public static final String PlanningWelcomeMenu_DASH_MINI = "mini dashboard.";
	/**
	 * PlanningWelcomePage_SHOW_ME is a separate entry with different capitalisation and an arrow
	 * entity.
	 */
	public static final String PlanningWelcomeMenu_MANAGE_SHOWME = "Show me";

	public static final String PlanningWelcomeMenu_QuickPlanner_TITLE = "Quick Planner";
	public static final String PlanningWelcomeMenu_QuickPlanner_DESC = "Quick Planner offers an easy way to manage any type of project by using an agile approach.";
	public static final String PlanningWelcomeMenu_QuickPlanner_LEARNMORE = "Learn more about Quick Planner";

	public static final String PlanningWelcomeMenu_BROWSE_ACTION_TITLE = "Browse current plans";
	public static final String PlanningWelcomeMenu_BROWSE_ACTION_DESC = "Browse your project or team area plans, or explore other plans.";

	public static final String PlanningWelcomeMenu_CREATE_ACTION_TITLE = "Create a plan";
	public static final String PlanningWelcomeMenu_CREATE_ACTION_DESC = "Create a plan to organize your milestones and track the progress of your project development.";
	public static final String PlanningWelcomeMenu_LEARNMORE = "Learn more about plans";

	/**
	 * Returned by PlanningWelcomePage.getPageLabel.
	 */
	public static final String PlanningWelcomePage_PAGE_TITLE = "Welcome to Plans";
	public static final String PlanningWelcomePage_SEARCH_PLANS_ACTION = "Search for a plan";
	/**
	 * Hint text naming the fields a plan search covers.
	 */
	public static final String PlanningWelcomePage_SEARCH_PLANS_TEXT = "Search for a plan by name, iteration, or owner";
	
	/**
	 * &gt; renders as ">" only when the text is inserted as HTML.
	 */
	public static final String PlanningWelcomePage_SHOW_ME = "Show Me &gt;";
}
