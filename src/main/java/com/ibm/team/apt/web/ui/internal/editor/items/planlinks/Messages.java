/*
 * English default texts for the plan links editor: column labels, action names, loading and
 * failure states, and the tooltip that marks plan membership.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
    public static final String PlanLinkColumns_ACTIONS_LABEL = "Actions"; //$NON-NLS$
    public static final String PlanLinkColumns_COMMENT_LABEL = "Comment"; //$NON-NLS$
    public static final String PlanLinkColumns_LINKTYPE_LABEL = "Link Type"; //$NON-NLS$
    public static final String PlanLinkColumns_NAME_LABEL = "Name"; //$NON-NLS$
    public static final String PlanLinkColumns_MESSAGE_LABEL = "Message"; //$NON-NLS$
    public static final String PlanLinkColumns_IMPLEMENTED_ITEMS = "Implemented Items"; //$NON-NLS$
    public static final String RemovePlanLinkAction_NAME = "Remove Plan Link"; //$NON-NLS$
    /**
     * Name returned by the cancel action shown on the requirements-loading row.
     */
    public static final String CancelRequirementsLoadingAction_NAME = "Cancel"; //$NON-NLS$
    public static final String ShowInPlanAction_NAME = "Show in Plan"; //$NON-NLS$
    public static final String RefreshCollectionAction_NAME = "Refresh"; //$NON-NLS$
    public static final String PlanLinkColumns_PROGRESS_LABEL = "Progress"; //$NON-NLS$
    /**
     * Same text as LOADING_CHILDREN but under a separate key, so the two can be translated
     * independently.
     */
    public static final String PlanLinkProgressCell_PROGRESS = "Loading..."; //$NON-NLS$
    public static final String NO_REQUIREMENTS_LINKS = "No Requirements"; //$NON-NLS$
    public static final String FAILED_LOADING_REQUIREMENS = "No Requirement Loaded"; //$NON-NLS$
    public static final String LOADING_REQUIREMENTS = "Loading requirements"; //$NON-NLS$
    public static final String LOADING_CHILDREN = "Loading..."; //$NON-NLS$
    /**
     * Shown in the marker cell's tooltip, HTML-escaped before it is placed into markup.
     */
    public static final String BELONGS_TO_PLAN = "The item is part of this plan."; //$NON-NLS$
}
