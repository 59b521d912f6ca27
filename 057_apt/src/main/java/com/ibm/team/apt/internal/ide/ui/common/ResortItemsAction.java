/*
 * Sidebar action that asks the plan view model to recompute its sort order. It holds no resources
 * and never reports itself as in progress.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IterationPlanViewModel;

import org.eclipse.jface.action.Action;

public class ResortItemsAction extends Action implements ISidebarAction {

	private final IterationPlanViewModel fViewModel;

	public ResortItemsAction(IterationPlanViewModel viewModel) {
		super(Messages.ResortItemsAction_LABEL);
		fViewModel= viewModel;
		setImageDescriptor(ImagePool.VERIFY_RUN_ENABLED);
		setDisabledImageDescriptor(ImagePool.VERIFY_RUN_DISABLED);
	}

	public boolean isInProgress() {
		return false;
	}

	public void dispose() {}
	
	public void run() {
		// Runs synchronously on the caller's thread.
		fViewModel.refreshSortOrder();
	}

}
