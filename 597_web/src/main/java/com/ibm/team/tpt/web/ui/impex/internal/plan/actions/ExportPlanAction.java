/*
 * Plan-editor toolbar action that lets the user export the open plan, by showing an export
 * confirmation dialog for it. The constructor sets the initial enablement from the plan record and
 * the save manager, then registers a save-state listener that keeps enablement in step with
 * unsaved changes. handle() fills an ExportPlanConfirmationDialogParameters with this editor and
 * the current project area name and shows the dialog.
 */
package com.ibm.team.tpt.web.ui.impex.internal.plan.actions;

import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.process.web.client.ProjectAreaContext;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.SaveManager;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.tpt.web.ui.impex.internal.plan.dialogs.ExportPlanConfirmationDialog;
import com.ibm.team.tpt.web.ui.impex.internal.plan.dialogs.ExportPlanConfirmationDialogParameters;
import com.ibm.team.tpt.web.ui.internal.TPTImagePool;

public class ExportPlanAction extends AbstractAction {
    private static final String ID              = "msp.export"; //$NON-NLS-1$
    private final PlanEditor    fPlanEditor;

    public ExportPlanAction(PlanEditor planEditor) {
        fPlanEditor = planEditor;
        setName(Messages.ExportPlanAction_LABEL);
        setIcon(TPTImagePool.MSPEXPORT);
        // Starts enabled only for a plan that already exists and has nothing unsaved, so the
        // export works on a stored plan.
        setCanHandle(planEditor.getPlanRecord().isNew() == false
                && planEditor.getSaveManager().hasUnsavedChanges() == false);
        planEditor.getSaveManager().addUnsavedChangesStateListener(
                new SaveManager.IUnsavedChangesListener() {
                    @Override
                    public void saveStateChanged(boolean hasUnsavedChanges) {
                        // After construction only the unsaved-changes flag decides enablement; the
                        // plan record's isNew() is not checked again here.
                        setCanHandle(!hasUnsavedChanges);
                    }
                });
    }

    @Override
    public int getStyle() {
        return 1;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void handle() {
        ExportPlanConfirmationDialogParameters args = new ExportPlanConfirmationDialogParameters();
        args.planEditor(fPlanEditor);
        // The global app context is cast to ProjectAreaContext, so a context of another type would
        // fail the cast before the dialog opens.
        args.projectAreaName(((ProjectAreaContext) com.ibm.jdojo.jazz.app.context.get()).name);
        new ExportPlanConfirmationDialog(args).show();
    }

}
