package com.ibm.team.tpt.web.ui.impex.internal.plan.actions;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Localized strings for the plan import and export actions.
 */
@LocalizationBundle
public class Messages extends DojoObject {

    /**
     * Label shown for the export action.
     */
    public static final String ExportPlanAction_LABEL               = "Export Plan to XML file";   //$NON-NLS-1$

    public static final String ImportXMLAction_LABEL                = "Import Microsoft Project XML file";
    // Error messages

    /**
     * [errors] Error message given when initializing the plan model did not work while attempting to export to MS project.
     */
    public static final String PROBLEM_INITIALIZING_PLAN_MODEL      = "Problem initializing plan model during export.";

}
