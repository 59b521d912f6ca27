package com.ibm.team.workitem.web.ui.internal.nls;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

/**
 * stub for I18N
 */
@Stub
public class WorkItemWelcomeMessages extends DojoObject {
    
    public final String textWelcomeToWorkItems = "Welcome to Work Items"; //$NON-NLS-1$
    /**
     * Markup in these texts is written as &lt; and &gt; entities rather than raw tags; new or
     * translated texts should use the same escaping.
     */
    public final String textTrackResources = "Track resources available from the &lt;b&gt;capability menu&lt;/b&gt;and the &lt;b&gt;dashboard mini&lt;/b&gt;."; //$NON-NLS-1$
    public final String textMiniDashboard = "mini dashbaord"; //$NON-NLS-1$
    public final String textUseCapabilityMenu = "Use the &lt;b&gt;capability menu&lt;/b&gt; to create resources or to access existing resources."; //$NON-NLS-1$
    public final String textAccessAndManageYourWork = "Access and manage your work:"; //$NON-NLS-1$
    public final String textSearchForResources = "Search for resources with &lt;b&gt;quick search&lt;/b&gt;."; //$NON-NLS-1$
    public final String textSearchWorkItems = "Search for a work item by ID or keyword."; //$NON-NLS-1$
    public final String textShowQueries = "Browse available queries."; //$NON-NLS-1$
    public final String textCreateQuery = "Create a query to customize your work item searches to find what you are looking for more quickly. Save your queries for later use."; //$NON-NLS-1$
    /**
     * Here the trailing &gt; stands alone as an arrow character, not part of a tag, as in
     * actionShowMe.
     */
    public final String textLearnMore = "Learn more about work items &gt;"; //$NON-NLS-1$
    public final String textCreateWorkItem = "Create a work item to submit a defect, task, or other type of work request that the project uses"; //$NON-NLS-1$
    public final String actionSearchWorkItems = "Search for a work item"; //$NON-NLS-1$
    public final String actionShowQueries = "Show queries"; //$NON-NLS-1$
    public final String actionCreateQuery = "Create a query"; //$NON-NLS-1$
    public final String actionCreateWorkItem = "Create\ta work item"; //$NON-NLS-1$
    public final String tabTitleSharedQueries = "Shared Queries"; //$NON-NLS-1$
    public final String tabTitleMyQueries = "My Queries"; //$NON-NLS-1$
    public final String actionShowMe = "Show me &gt;"; //$NON-NLS-1$
    /**
     * Same text as textWelcomeToWorkItems but a separate key, so the two can differ.
     */
    public final String shortNameForWelcomePage = "Welcome to Work Items"; //$NON-NLS-1$
}
