/*
 * Opens, reveals or activates the team advisor view in response to operation advice events. New
 * reports show the view when any of them has mode 0, or create it when the open-on-new-report
 * preference is set. Completed, appended and participant reports activate the view when they carry
 * an ERROR severity that did not come from a cancellation. All view work is posted asynchronously
 * to the default display. A newly created view is given every completed report, because it missed
 * the events sent before it existed.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.OperationAdviceListener;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ProcessIdeUIAdviceListener extends OperationAdviceListener {
	
	public void handleOperationReportsCreated(IOperationReport[] reports) {
		// Events that arrive before the workbench runs are dropped, with no view opened for them.
		if (!PlatformUI.isWorkbenchRunning()) {	// we are not ready yet
			return;
		}
		// Example: reports with modes 1 and 0 give VIEW_VISIBLE. If no report has mode 0, the mode
		// stays VIEW_CREATE, and the view opens only when the preference is on.
		int mode= IWorkbenchPage.VIEW_CREATE;
		for (int i= 0; i < reports.length; i++) {
			if (reports[i].getMode() == 0) {
				mode= IWorkbenchPage.VIEW_VISIBLE;
				break;
			}
		}
		boolean openAdvisor= ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("teamAdvisor.openOnNewReport"); //$NON-NLS-1$
		if (mode == IWorkbenchPage.VIEW_VISIBLE || openAdvisor) {
			showView(mode);
		}
	}

	public void handleOperationReportsCompleted(IOperationReport[] reports) {
		for (int i= 0; i < reports.length; i++) {
			handleReport(reports[i]);
		}
	}

	public void handleOperationReportsAppended(IOperationReport parent, IOperationReport[] operationReports) {
		for (int i= 0; i < operationReports.length; i++) {
			handleReport(operationReports[i]);
		}
	}
	
	public void handleParticipantReportsCreated(IParticipantReport[] participantReports) {
		for (int i= 0; i < participantReports.length; i++) {
			handleReport(participantReports[i]);
		}
	}
	
	private void handleReport(IProcessReport report) {
		int severity= report.getSeverity();
		// Only ERROR severity counts. Any cancellation info anywhere in the report tree suppresses
		// activation.
		if (severity == IStatus.ERROR && !isCanceled(report)) {
			showView(IWorkbenchPage.VIEW_ACTIVATE);
		}
	}
	
	private void showView(int mode) {
		boolean openAdvisor= ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("teamAdvisor.openOnNewReport"); //$NON-NLS-1$
		// The workbench must still be running and not closing, because the runnable reaches it
		// later. VIEW_CREATE proceeds only when the preference is on; VIEW_VISIBLE and
		// VIEW_ACTIVATE always proceed.
		if (PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().isClosing()
				&& (mode != IWorkbenchPage.VIEW_CREATE || openAdvisor)) {
			final int m= mode;
			Runnable runnable= new Runnable() {
				public void run() {
					IWorkbenchWindow window= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage page= window.getActivePage();
						if (page != null) {
							try {
								// The view is looked up before showView. A null result means
								// showView is about to create it.
								IViewPart viewPart= page.findView("com.ibm.team.process.operationAdviceView"); //$NON-NLS-1$
								TeamAdvisorView view= (TeamAdvisorView)page.showView("com.ibm.team.process.operationAdviceView", null, m); //$NON-NLS-1$
								// If the view is still not visible after the VIEW_VISIBLE request,
								// it is shown again with VIEW_ACTIVATE.
								if (m == IWorkbenchPage.VIEW_VISIBLE && !page.isPartVisible(view)) {
									page.showView("com.ibm.team.process.operationAdviceView", null, IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
								}
								// The new handler is first refreshed with an empty array. Then
								// only the manager's reports whose isComplete is true are passed
								// on, as one completed-reports event.
								if (viewPart == null) { // view was just created, pass it the already completed reports
									view.getEventHandler().refresh(new Object[] {});
									List completed= new ArrayList();
									IOperationReport[] reports= ProcessClient.getOperationAdviceManager().getReports();
									for (int i= 0; i < reports.length; i++) {
										IOperationReport report= reports[i];
										if (report.isComplete()) {
											completed.add(report);
										}
									}
									view.getEventHandler().handleOperationReportsCompleted((IOperationReport[])completed.toArray(new IOperationReport[completed.size()]));
								}
							} catch (PartInitException e) {
								ProcessIdeUIPlugin.getDefault().log(e);
							}
						}
					}
				}
			};
			Display.getDefault().asyncExec(runnable);
		}
	}
	
	/**
	 * The search is depth first. It returns true at the first ERROR info carrying the cancellation
	 * identifier, in this report or in any nested report at any depth.
	 */
	private boolean isCanceled(IProcessReport report) {
		IReportInfo[] infos= report.getInfos();
		for (int i = 0; i < infos.length; i++) {
			IReportInfo info= infos[i];
			if (info.getSeverity() == IStatus.ERROR && "com.ibm.team.process.internal.operationCanceled".equals(info.getIdentifier())) { //$NON-NLS-1$
				return true;
			}
		}
		IProcessReport[] nestedReports= report.getNestedReports();
		for (int i= 0; i < nestedReports.length; i++) {
			IProcessReport nestedReport= nestedReports[i];
			if (isCanceled(nestedReport)) {
				return true;
			}
		}
		return false;
	}	
}
