/*
 * Holds the English strings for the Work Items welcome page: labels for action links, headings and
 * descriptive sentences. Several values contain HTML, such as the &gt; entity and <b> tags. They
 * must be inserted as markup, not plain text, for the arrow and the bold type to render.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class WorkItemWelcomeMessages extends DojoObject {

    /**
     * &gt; is an HTML entity that renders as ">", so the value must be shown as HTML.
     */
    public static final String actionShowMe = "Show me &gt;";
    
    public static final String actionCreateWorkItem = "Create a work item";
    
    public static final String actionCreateQuery = "Create a query";
    
    public static final String actionShowQueries = "Show queries";
    
    public static final String actionSearchWorkItems = "Search for a work item";
    
    public static final String textWelcomeToWorkItems = "Welcome to Work Items";
    
    public static final String textAccessAndManageYourWork = "Access and manage your work:";
    
    public static final String textCreateWorkItem = "Create a work item to start or continue a work flow within the project; such as when implementing a story; performing a task; or fixing a defect.";
    
    public static final String textCreateQuery = "Create a query to find work items more quickly. Save your queries for later use; and share them with your team.";
    
    /**
     * Like actionShowMe, this ends in the &gt; entity, which renders as a trailing ">" only when
     * the text is shown as HTML.
     */
    public static final String textLearnMore = "Learn more about work items &gt;";
    
    /**
     * The <b> tags bold the menu name, so this value is HTML too.
     */
    public static final String textUseCapabilityMenu = "Use the <b>Work Items menu</b> to create resources or to access existing resources.";
    
    public static final String textSearchForResources = "Search for resources with <b>quick search</b>.";
    
    /**
     * ${0} is filled with the name of a further place to track resources. textMiniDashboard fits
     * it, giving "...the Work Items menu and the mini dashboard."
     */
    public static final String textTrackResources = "Track resources available from the <b>Work Items menu</b> and the ${0}.";
    
    public static final String textMiniDashboard = "mini dashboard";
    
    public static final String textShowQueries = "Browse available queries.";
    
    public static final String textSearchWorkItems = "Search for a work item by ID or keyword.";
    
    /**
     * This has the same value as textWelcomeToWorkItems but is a separate constant, so either one
     * can change without the other.
     */
    public static final String shortNameForWelcomePage= "Welcome to Work Items";
}
