/*
 * Opens the create-iteration dialog for a plan, handing it the service provider, plan model and
 * iteration given at construction. Whether the action is enabled is fixed when it is built: it can
 * run only if the plan editor had no unsaved changes at that moment.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.apt.web.ui.internal.view.plan.dialogs.CreateIterationDialog;
import com.ibm.team.apt.web.ui.internal.view.plan.dialogs.CreateIterationDialogParameters;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

public class CreateIterationAction extends AbstractAction {
	private static final String	ID	= Types.getName(CreateIterationAction.class);

	private final IServiceProvider fServiceProvider;
	private final IPlanModel fPlanModel;
	private final IIteration fIteration;

	public CreateIterationAction(IServiceProvider serviceProvider, IPlanModel planModel, IIteration iteration) {
		super();

		this.fPlanModel = planModel;
		this.fServiceProvider = serviceProvider;
		this.fIteration = iteration;

		boolean hasUnsavedChanges = false;
		// The service provider must be a PlannedItemsTab, or this cast throws; a null editor
		// counts as having no unsaved changes.
		PlanEditor planEditor = ((PlannedItemsTab) fServiceProvider).getPlanEditor();
		if (planEditor != null) {
			hasUnsavedChanges = planEditor.getSaveManager().hasUnsavedChanges();
		}
		// Checked only here, so later edits or saves do not change whether the action is enabled.
		setCanHandle(!hasUnsavedChanges);

		setName("Create Iteration");
		setIcon(PlanImagePool.CREATE_ITERATION);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public int getStyle() {
		return 1;
	}

	@Override
	public void handle() {
		CreateIterationDialogParameters createIterationDlgParams = new CreateIterationDialogParameters();
		createIterationDlgParams.serviceProvider(this.fServiceProvider);
		createIterationDlgParams.iteration(this.fIteration);
		createIterationDlgParams.planModel(this.fPlanModel);
		// A new dialog is built on each handle call from the stored values, so repeated runs share
		// no dialog state.
		CreateIterationDialog fDialog = new CreateIterationDialog(createIterationDlgParams);
		fDialog.show();
	}

}
