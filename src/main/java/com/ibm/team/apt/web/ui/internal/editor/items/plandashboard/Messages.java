/*
 * English default texts for the plan dashboard tab: loading and empty states, save conflicts and
 * deletions, the case of a plan without a dashboard, and clipboard copy and paste errors.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.plandashboard;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Marks the class as a localization bundle, so each public constant serves as a translatable
 * message with this value as its default.
 */
@LocalizationBundle
public class Messages extends DojoObject {

    public static final String PlanDashboardTab_LOADING = "Loading ..."; //$NON-NLS-1$

    /**
     * The <0> and </0> markers enclose the Add Widget text and are part of the value, so
     * translations need to keep them.
     */
    public static final String PlanDashboardTab_Empty = "There are no widgets in the plan dashboard. Click on the <0>Add Widget</0> button to add some."; //$NON-NLS-1$

    public static final String PlanDashboardTab_ERROR_CONFLICT = "The plan dashboard could not be saved because it was modified in another browser window. Please refresh to see the latest content."; //$NON-NLS-1$

    public static final String PlanDashboardTab_ERROR_DELETED = "The plan dashboard could not be saved because it was deleted. Please refresh and create a new dashboard."; //$NON-NLS-1$

    public static final String PlanDashboardTab_ChangeListener_MONITOR = "Plan Dashboard"; //$NON-NLS-1$

    public static final String PlanDashboardTab_Create = "There is no dashboard associated with the plan, save the plan to create a dashboard and associate with the plan."; //$NON-NLS-1$

    public static final String PlanDashboardTab_FeatureNotSupported = "Your browser does not support dashboard copy/paste."; //$NON-NLS-1$

    public static final String PlanDashboardTab_ClipboardEmpty = "The clipboard is empty."; //$NON-NLS-1$

    public static final String PlanDashboardTab_CannotPasteTab = "A dashboard tab cannot be pasted here."; //$NON-NLS-1$
}
