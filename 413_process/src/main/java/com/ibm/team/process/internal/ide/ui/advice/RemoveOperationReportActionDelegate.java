/*
 * Removes operation reports through the operation advice manager. On each selection change, every
 * selected operation report is replaced by its outermost operation-report ancestor, and run
 * removes those ancestors. A selection holding anything other than an operation report empties the
 * list and disables the action.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdviceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Action for removing an operation report record.
 */
public class RemoveOperationReportActionDelegate extends ActionDelegate implements IViewActionDelegate {

    private List fSelectedReports;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.actions.ActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        OperationAdviceManager manager = (OperationAdviceManager) ProcessClient.getOperationAdviceManager();
        manager.removeReports((IOperationReport[]) fSelectedReports.toArray(new IOperationReport[0]));
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.actions.ActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     * org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection sel) {
        fSelectedReports = new ArrayList();
        IStructuredSelection selection = (IStructuredSelection) sel;
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (element instanceof IOperationReport) {
                // This is a list, not a set, so two selected reports under the same top-level
                // report add that report twice.
                fSelectedReports.add(getTopLevelReport((IOperationReport) element));
            } else {
                fSelectedReports.clear();
                break;
            }
        }
        action.setEnabled(fSelectedReports.size() > 0);
    }

    /**
     * Walks the parent chain to its end and keeps the last operation report seen; other report
     * kinds, such as participant reports, are passed over without stopping the walk. For the chain
     * B (selected) → participant P → operation A, the result is A; a report with no parent returns
     * itself.
     */
    private IOperationReport getTopLevelReport(IOperationReport report) {
        IProcessReport pReport = report;
        while (pReport != null) {
            if (pReport instanceof IOperationReport) {
                report = (IOperationReport) pReport;
            }
            pReport = pReport.getParentReport();
        }
        return report;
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
