/*
 * Supplies the English texts of the work item editor as public final String instance fields of a
 * class marked @Stub, so each text is read from an instance rather than from a static constant.
 * The texts cover page and dialog titles, menu section headings, busy and error messages, and
 * several formats that hold ${n} placeholders.
 */
package com.ibm.team.workitem.web.ui.internal.nls;

import com.ibm.jdojo.lang.annotations.Stub;

/**
 * stub for I18N
 */
@Stub
public class WorkItemEditorMessages
{
    public final String labelWorkItems = "Work Items"; //$NON-NLS-1$

    public final String busyLoading = "Loading..."; //$NON-NLS-1$
    public final String busyLoadingQueries = "Loading Queries..."; //$NON-NLS-1$

    public final String labelSelectNew = "Create New"; //$NON-NLS-1$
    public final String labelSelectExisting = "Select Existing"; //$NON-NLS-1$

    public final String labelSelectServiceProviderAndPressOK = "Select a Service Provider and press OK to link to a resource."; //$NON-NLS-1$
    public final String labelSelectPlannedForAndPressOK = "Select a Planned For value and press OK."; //$NON-NLS-1$

    /**
     * Starts with a space and a dash, while dialogTitleSelectPlannedFor2 starts with the dash
     * itself, so text that either value is appended to gets different spacing.
     */
    public final String dialogTitleSelectServiceProvider2 = " - Select Service Provider"; //$NON-NLS-1$
    public final String dialogTitleSelectPlannedFor2 = "- Select Planned For Target"; //$NON-NLS-1$

    /**
     * labelNewQueryForMenu repeats this prefix and follows it with a ${0} placeholder.
     */
    public final String labelNewQuery = "* [New Query]"; //$NON-NLS-1$
    public final String labelNewQueryForMenu = "* [New Query] ${0}"; //$NON-NLS-1$
    /**
     * The colon and trailing space belong to the format, so the value put in for ${0} is always
     * followed by a colon and a space.
     */
    public final String labelValue = "${0}: "; //$NON-NLS-1$
    
    public final String pageTitleShowQueries = "Queries"; //$NON-NLS-1$

    public final String labelLoadingSelectItemServiceProviders = "Loading Select Item service providers..."; //$NON-NLS-1$
    public final String labelLoadingNewItemServiceProviders = "Loading New Item service providers..."; //$NON-NLS-1$

    public final String dialogTitleSelectServiceProvider = "Add Link"; //$NON-NLS-1$

    public final String labelCreateWorkItem = "Create Work Item"; //$NON-NLS-1$

    /**
     * Same text as labelCreateWorkItem and menuSectionCreateWorkItem; each of the three can be
     * changed on its own.
     */
    public final String dialogTitleCreateWorkItem = "Create Work Item"; //$NON-NLS-1$
    public final String labelCreateFromTemplate = "Create From Template"; //$NON-NLS-1$
    
    public final String dialogTitleSelectWorkItemType = "Select Work Item Type"; //$NON-NLS-1$
    public final String actionSet = "Set..."; //$NON-NLS-1$
    public final String dialogTitleSelectPlannedFor = "Set Planned For"; //$NON-NLS-1$
    public final String buttonCreateQuery = "Create Query"; //$NON-NLS-1$

    public final String errorNoWorkItemTypes = "There are no work item types."; //$NON-NLS-1$
    public final String actionAdd = "Add..."; //$NON-NLS-1$

    public final String attributePlannedFor = "Planned For"; //$NON-NLS-1$

    public final String labelServiceProviders = "Service Providers"; //$NON-NLS-1$
    public final String labelRelated = "Related"; //$NON-NLS-1$

    public final String labelWorkItemTypes = "Work Item Types"; //$NON-NLS-1$

    public final String labelWorkItemsWelcome = "Welcome"; //$NON-NLS-1$

    /**
     * Two positional placeholders, ${0} before ${1}; a translation may move them but must keep
     * both, and labelNewWorkItem is the form with one placeholder.
     */
    public final String labelNewOfItemType = "[New ${0}] ${1}"; //$NON-NLS-1$
    public final String labelNewWorkItem = "[New Work Item] ${0}"; //$NON-NLS-1$

    public final String labelNoSummary = "[No Summary]"; //$NON-NLS-1$

    public final String optionShowAll = "(Show All)"; //$NON-NLS-1$
    public final String optionMore = "(More...)"; //$NON-NLS-1$
    public final String menuSectionRecentQueries = "Recent Queries"; //$NON-NLS-1$
    public final String menuSectionRecentWorkItems = "Recent Work Items"; //$NON-NLS-1$
    public final String menuSectionShowQueries = "Show Queries"; //$NON-NLS-1$
    public final String menuSectionRationalTeamConcert = "Rational Team Concert"; //$NON-NLS-1$
    public final String menuSectionProjectArea = "Project Area"; //$NON-NLS-1$
    public final String menuSectionServer = "Server"; //$NON-NLS-1$
    
    public final String menuSectionRecentlyViewed = "Recently Viewed"; //$NON-NLS-1$
    public final String menuSectionNoRecentItems = "No Recent Items"; //$NON-NLS-1$
    public final String menuSectionUnsavedQuery = "Unsaved Query"; //$NON-NLS-1$
    public final String menuSectionUnsavedWorkItems = "Unsaved Work Items"; //$NON-NLS-1$
    public final String menuSectionQueries = "Queries"; //$NON-NLS-1$
    public final String menuSectionServiceProvider = "Service Provider"; //$NON-NLS-1$
    public final String menuSectionWelcome = "Welcome"; //$NON-NLS-1$
    public final String menuSectionWelcomeToWorkItems = "Welcome to Work Items"; //$NON-NLS-1$
    public final String menuSectionCreateQuery = "Create Query"; //$NON-NLS-1$
    public final String menuSectionCreateWorkItem = "Create Work Item"; //$NON-NLS-1$
    public final String menuSectionCreateWorkItemSet = "Create Work Item Set"; //$NON-NLS-1$
    public final String menuSectionUnsavedQueries = "Unsaved Queries"; //$NON-NLS-1$
    public final String menuSectionAbout = "About"; //$NON-NLS-1$
    public final String menuItemSelectType = "Select Type..."; //$NON-NLS-1$
    public final String menuItemServiceProviderRTC = "IBM Rational Team Concert"; //$NON-NLS-1$
    public final String menuItemShowMyQueries = "My Queries"; //$NON-NLS-1$
    public final String menuItemShowSharedQueries = "Shared Queries"; //$NON-NLS-1$
    /**
     * Holds raw HTML, a line break and a span with the class menuItemServiceProviderHostname;
     * translations must keep the tags and class name intact around ${0} and ${1} so the markup
     * still renders.
     */
    public final String menuItemServiceProviderOnServer = "${0} on<br/><span class='menuItemServiceProviderHostname'>${1}</span>"; //$NON-NLS-1$

    public final String errorFailedToLoadEditableLinkTypes = "Error loading available link types. Adding links is disabled. Contact your project administrator."; //$NON-NLS-1$
    /**
     * Console error format with ${0} and ${1}, framed by asterisks and divided by a vertical bar.
     */
    public final String errorConsoleDetails = "*** Error: ${0} | Details: ${1}"; //$NON-NLS-1$
    /**
     * These two tab titles match menuItemShowSharedQueries, menuItemShowMyQueries and the tab
     * titles of the same name in WorkItemWelcomeMessages.
     */
    public final String tabTitleSharedQueries = "Shared Queries"; //$NON-NLS-1$
    public final String tabTitleMyQueries = "My Queries"; //$NON-NLS-1$
    
}
