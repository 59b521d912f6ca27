/*
 * An action that removes every report held by the operation advice manager. It is enabled only
 * while the manager holds at least one report. Enablement is recomputed on selection changes in
 * the view and when reports are created or removed. The constructor registers the advice listener,
 * and dispose must be called to remove it.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.runtime.IOperationAdviceListener;
import com.ibm.team.process.common.advice.runtime.OperationAdviceListener;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdviceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class RemoveAllOperationReportsAction extends Action implements ISelectionChangedListener {
	
	private TeamAdvisorView fView;
	
	public RemoveAllOperationReportsAction(TeamAdvisorView view) {
		fView= view;
		// This action listens for selection changes on the view's selection provider. The advice
		// listener is registered with the process client's manager.
		fView.getSite().getSelectionProvider().addSelectionChangedListener(this);
		ProcessClient.getOperationAdviceManager().addAdviceListener(fListener);
	}
	
	public void run() {
		OperationAdviceManager manager= (OperationAdviceManager)ProcessClient.getOperationAdviceManager();
		manager.removeReports(manager.getReports());
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
		update();
	}

	private void update() {
		setEnabled(ProcessClient.getOperationAdviceManager().getReports().length > 0);
	}
	
	public void dispose() {
		ProcessClient.getOperationAdviceManager().removeAdviceListener(fListener);
	}

	/**
	 * Field initializers run before the constructor body, so fListener is already set when the
	 * constructor registers it.
	 */
	private IOperationAdviceListener fListener= new AdviceListener();		
	private class AdviceListener extends OperationAdviceListener {
		public void handleOperationReportsCreated(IOperationReport[] reports) {
			update();
		}
		public void handleOperationReportsRemoved(IOperationReport[] reports) {
			update();
		}
	}
}
