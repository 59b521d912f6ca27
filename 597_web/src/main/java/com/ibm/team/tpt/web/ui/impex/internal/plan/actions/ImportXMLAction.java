/*
 * Plan-editor toolbar action that opens the import wizard for a Microsoft Project XML file on the
 * current plan editor. Its enablement follows the same rules as the export action: the constructor
 * requires an existing plan with no unsaved changes, and a save-state listener updates it later.
 */
package com.ibm.team.tpt.web.ui.impex.internal.plan.actions;

import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.SaveManager;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.tpt.web.ui.impex.internal.wizard.ImportWizard;
import com.ibm.team.tpt.web.ui.internal.TPTImagePool;

public class ImportXMLAction extends AbstractAction {
    private static final String ID              = "msp.import";                                           //$NON-NLS-1$
    private final PlanEditor    fPlanEditor;

    public ImportXMLAction(PlanEditor planEditor) {
        fPlanEditor = planEditor;
        setName(Messages.ImportXMLAction_LABEL);
        setIcon(TPTImagePool.MSPIMPORT);
        setCanHandle(planEditor.getPlanRecord().isNew() == false && planEditor.getSaveManager().hasUnsavedChanges() == false);
        planEditor.getSaveManager().addUnsavedChangesStateListener(new SaveManager.IUnsavedChangesListener() {
            @Override
            public void saveStateChanged(boolean hasUnsavedChanges) {
                // Re-enables the action as soon as the editor is saved, and disables it while
                // edits are pending.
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
        // A fresh wizard is built on each call, bound to the editor given at construction.
        ImportWizard wizard = new ImportWizard(fPlanEditor);
        wizard.open();
    }

}
