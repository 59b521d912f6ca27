/*
 * Sets the overrule-request flag on the selected participant reports through the operation advice
 * manager, using the value returned by isRequestOverule, so an override returning false turns the
 * same flow into withdrawing the request. selectionChanged collects eligible reports and enables
 * the action only when every selected element qualifies. It also renames the action after the
 * report when exactly one is chosen, and run then applies the flag to each collected report.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdviceManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class RequestOverruleActionDelegate extends ActionDelegate implements IObjectActionDelegate, IViewActionDelegate {

	/**
	 * A set, so a participant report reached through several selected infos is held only once.
	 */
	private Set fAdvisorReports = new HashSet();
	/**
	 * Caches the action's first known text so that the label can be restored after a single-report
	 * selection has renamed it.
	 */
	private String fInitialText = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
	 *      org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// do nothing
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.actions.ActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
    	OperationAdviceManager manager = (OperationAdviceManager) ProcessClient.getOperationAdviceManager();
		for (Iterator iter = fAdvisorReports.iterator(); iter.hasNext();) {
			IParticipantReport report = (IParticipantReport) iter.next();
				// Every collected report gets the same flag; the selection filter already excluded
				// reports that were in that state.
				manager.setRequestOverrule(report, isRequestOverule());
		}
	}

	/**
	 * Return 'true' of this is a request and 'false' if this is an unrequest.
	 * 
	 * @return
	 */
	protected boolean isRequestOverule() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.actions.ActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		fAdvisorReports.clear();
		IStructuredSelection selection = (IStructuredSelection) sel;
		for (Iterator iter = selection.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof IReportInfo) {
				// A selected report info stands for the process report it belongs to.
				element = ((IReportInfo) element).getProcessReport();
			}
			// An element qualifies only if it is an overrulable participant report that is not
			// already in the target state; one element that fails clears the set and disables the
			// action.
			if (element instanceof IParticipantReport
				&& ((IParticipantReport) element).isRequestOverrule() != isRequestOverule()
				&& ((IParticipantReport) element).isOverrulable()) {
				fAdvisorReports.add(element);
			} else {
				fAdvisorReports.clear();
				break;
			}
		}
		action.setEnabled(fAdvisorReports.size() > 0);

		String text = getInitialText(action);
		// With exactly one report, the text names that report; with none or several, the cached
		// initial text is used again.
		if (fAdvisorReports.size() == 1) {
			if (isRequestOverule()) {
				text = NLS.bind(Messages.RequestOverruleActionDelegate_0, ((IParticipantReport) fAdvisorReports.iterator().next())
					.getName());
			} else {
				text = NLS.bind(Messages.RequestOverruleActionDelegate_1, ((IParticipantReport) fAdvisorReports.iterator().next())
					.getName());
			}
		}

		if (text != null) {
			action.setText(text);
		}
	}

	private String getInitialText(IAction action) {
		// Reads the action text the first time it is needed; if that text is null, it is read
		// again on the next call.
		if (fInitialText == null) {
			fInitialText = action.getText();
		}
		return fInitialText;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
		// nothing required here
	}
}
