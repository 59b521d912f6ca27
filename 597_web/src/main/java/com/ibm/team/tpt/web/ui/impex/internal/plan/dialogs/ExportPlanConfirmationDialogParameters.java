/*
 * Widget parameter object that carries the plan editor and the project area name into the export
 * confirmation dialog; its native setters fill those fields.
 */
package com.ibm.team.tpt.web.ui.impex.internal.plan.dialogs;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;

public class ExportPlanConfirmationDialogParameters extends _Widget._WidgetParameters {

    public PlanEditor  planEditor;

    public String      projectAreaName;

    public native ExportPlanConfirmationDialogParameters planEditor(PlanEditor planEditor);

    public native ExportPlanConfirmationDialogParameters projectAreaName(String projectAreaName);

}
