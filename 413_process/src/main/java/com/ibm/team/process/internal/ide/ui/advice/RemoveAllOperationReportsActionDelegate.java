/*
 * An action delegate that removes every report held by the operation advice manager, with its
 * enablement tied to whether any report exists. The IAction is only known after the first
 * selectionChanged call, so updates made before then do nothing. init registers the advice
 * listener and dispose removes it.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.runtime.IOperationAdviceListener;
import com.ibm.team.process.common.advice.runtime.OperationAdviceListener;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdviceManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

public class RemoveAllOperationReportsActionDelegate extends ActionDelegate implements IViewActionDelegate {

	private IAction fAction;
	
	public void run(IAction action) {
		OperationAdviceManager manager= (OperationAdviceManager)ProcessClient.getOperationAdviceManager();
		manager.removeReports(manager.getReports());
	}
	
	public void selectionChanged(IAction action, ISelection sel) {
		// The action is remembered so that later advice events can enable or disable it without a
		// selection change.
		fAction= action;
		updateAction();
	}

	public void init(IViewPart view) {
		ProcessClient.getOperationAdviceManager().addAdviceListener(fListener);
	}
	
	public void dispose() {
		super.dispose();
		ProcessClient.getOperationAdviceManager().removeAdviceListener(fListener);
	}

	private IOperationAdviceListener fListener= new AdviceListener();		
	private class AdviceListener extends OperationAdviceListener {
		public void handleOperationReportsCreated(IOperationReport[] reports) {
			updateAction();
		}
		public void handleOperationReportsRemoved(IOperationReport[] reports) {
			updateAction();
		}
	}

	private void updateAction() {
		// Without a stored action there is nothing to enable yet.
		if (fAction != null) {
			fAction.setEnabled(ProcessClient.getOperationAdviceManager().getReports().length > 0);
		}
	}
}
