/*
 * Keeps a list of the operation reports selected in the advisor view and removes them through the
 * operation advice manager when run. The constructor registers this action with the view site's
 * selection provider, so selectionChanged refreshes the list and the enabled state before run uses
 * them.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdviceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Action for removing an operation report record.
 */
public class RemoveOperationReportAction extends Action implements ISelectionChangedListener {

    private final TeamAdvisorView fView;
    /**
     * Rebuilt on every selection change, and left empty whenever the selection holds anything
     * other than operation reports.
     */
    private List fSelectedReports;

    public RemoveOperationReportAction(TeamAdvisorView view) {
        fView = view;
        fView.getSite().getSelectionProvider().addSelectionChangedListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        OperationAdviceManager manager = (OperationAdviceManager) ProcessClient.getOperationAdviceManager();
        manager.removeReports((IOperationReport[]) fSelectedReports.toArray(new IOperationReport[0]));
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {
        fSelectedReports = new ArrayList();
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (element instanceof IOperationReport) {
                fSelectedReports.add(element);
            } else {
                // The selection is all-or-nothing: two reports enable the action with both, but
                // two reports plus one other element leave the list empty and the action disabled.
                fSelectedReports.clear();
                break;
            }
        }
        setEnabled(fSelectedReports.size() > 0);
    }

}
