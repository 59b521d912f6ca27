/*
 * Keeps a team advisor view in step with the operation advice manager by listening for report
 * events and turning each into viewer work on the SWT display thread. The constructor registers
 * the listener and dispose() removes it, so the two must be paired. Every handler goes through
 * exec, which posts a runnable and drops it if the viewer control is already disposed. refresh
 * re-reads tree structure, while update only redraws labels, and both end in updateView, which
 * recomputes the view icon and busy state from the top-level rows. When operations complete, a
 * second runnable picks which report or error to select.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdviceListener;
import com.ibm.team.process.common.advice.runtime.IOperationAdviceManager;
import com.ibm.team.process.internal.common.advice.RunnableReport;
import com.ibm.team.process.internal.ide.ui.ImagePool;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public class TeamAdvisorViewEventHandler implements IOperationAdviceListener {

    private TeamAdvisorView fView;

    /**
     * Registering here means events can start arriving as soon as construction ends; dispose() is
     * the matching removal and uses the same manager lookup.
     */
    public TeamAdvisorViewEventHandler(TeamAdvisorView view) {
        super();
        fView = view;

        IOperationAdviceManager processAdviceManager = ProcessClient.getOperationAdviceManager();
        processAdviceManager.addAdviceListener(this);
    }

    public void dispose() {
        IOperationAdviceManager processOperationManager = ProcessClient.getOperationAdviceManager();
        processOperationManager.removeAdviceListener(this);
    }

    /**
     * An empty array returns at once, which also keeps the reports[0] fallback below from being
     * reached with no reports.
     */
    public void handleOperationReportsCompleted(final IOperationReport[] reports) {
        if (reports.length == 0)
            return;

        // update the operation nodes
        update(reports);

        // asyncExec runs runnables in the order they are posted, so the label update queued just
        // above is applied before this selection pass runs.
        exec(new Runnable() {
            public void run() {
                Object objectToSelect = null;

                // first find a failed operation/error info that is contained in the updated set that is also selected
                IStructuredSelection selection = getViewSelection();
                if (!selection.isEmpty()) {
                    List list = selection.toList();
                    for (int i = 0; i < reports.length; i++) {
                        IOperationReport report = reports[i];
                        if (list.contains(report)) {
                            objectToSelect = getFirstErrorInfo(report);
                            if (objectToSelect != null)
                                break; // found first failure, so break
                        }
                    }
                }

                // then find a failed operation/error info that is contained in the updated set
                for (int i = 0; objectToSelect == null && i < reports.length; i++) {
                    objectToSelect = getFirstErrorInfo(reports[i]);
                }

                // then find a failed operation/error info that is contained in the set of all reports
                IOperationReport[] operationReports = ProcessClient.getOperationAdviceManager().getReports();
                for (int i = 0; objectToSelect == null && i < operationReports.length; i++) {
                    objectToSelect = getFirstErrorInfo(operationReports[i]);
                }

                if (objectToSelect == null) {
                    // does not contain a failure, so select first operation
                    // unless an error info is already selected
                    Object firstElement = selection.getFirstElement();
                    // Severity 4 is an error, as getFirstErrorInfo notes. If the user already has
                    // an error info selected and no failure was found, the selection is left alone
                    // instead of jumping to reports[0].
                    if (!(firstElement instanceof IReportInfo && ((IReportInfo) firstElement).getSeverity() == 4)) {
                        objectToSelect = reports[0];
                    }
                }

                if (objectToSelect != null) {
                    // for group/header operations select the first child operation instead
                    if (objectToSelect instanceof RunnableReport) {
                        RunnableReport report = (RunnableReport) objectToSelect;
                        // A RunnableReport with a runnable but no infos of its own is treated as a
                        // group. Its first child is selected instead, and if it has no children
                        // the group itself stays selected.
                        if (report.getRunnable() != null && report.getInfos().length == 0) {
                            IOperationReport[] childReports = report.getOperationReports();
                            if (childReports.length > 0) {
                                objectToSelect = childReports[0];
                            }
                        }
                    }

                    // Setting the selection through the site's provider lets anything listening to
                    // the view's selection see the change.
                    fView.getViewSite().getSelectionProvider().setSelection(new StructuredSelection(objectToSelect));
                }

            }
        }, true);
    }

    /**
     * The cast assumes the site's selection provider always returns a structured selection.
     */
    private IStructuredSelection getViewSelection() {
        return (IStructuredSelection) fView.getViewSite().getSelectionProvider().getSelection();
    }

    /**
     * Searches depth first and returns the first error info that counts, or null. A report's own
     * infos are checked before any nested report, so an error directly on the report beats one
     * deeper down. Errors whose owning report is an overruled participant report are skipped.
     */
    private IReportInfo getFirstErrorInfo(IProcessReport report) {
        IReportInfo[] infos = report.getInfos();
        for (int i = 0; i < infos.length; i++) {
            IReportInfo info = infos[i];
            // 4 is the error severity
            if (info.getSeverity() == 4) {
                // The overrule check uses the info's own owning report, not the report passed in.
                IProcessReport parentReport = info.getProcessReport();
                if (parentReport instanceof IParticipantReport) {
                    IParticipantReport participantReport = (IParticipantReport) parentReport;
                    if (!participantReport.wasOverruled()) {
                        return info; // found it if not overruled
                    }
                }
                else {
                    return info; // found it if no overruling possible
                }
            }
        }
        // none of its own infos failed, so must be in nested reports
        IProcessReport[] nestedReports = report.getNestedReports();
        for (int i = 0; i < nestedReports.length; i++) {
            IProcessReport nestedReport = nestedReports[i];
            IReportInfo info = getFirstErrorInfo(nestedReport);
            if (info != null)
                return info;
        }
        return null;
    }

    /**
     * Creation and removal change the set of top-level rows, so the whole viewer is refreshed.
     */
    public void handleOperationReportsCreated(IOperationReport[] reports) {
        refresh();
    }

    public void handleOperationReportsAppended(IOperationReport report, IOperationReport[] appended) {
        // Refreshing the operation report that received the new reports makes them appear as its
        // children.
        refresh(new IOperationReport[] { report });
    }

    public void handleOperationReportsAppended(IParticipantReport report, IOperationReport[] appended) {
        // The appended reports themselves are refreshed. Any not yet shown in a tree are handled
        // through refreshParent.
        refresh(appended);
    }

    /**
     * Disposal is checked twice: before posting, since a disposed control has no display to post
     * to, and again on the UI thread, because the control can be disposed between posting and
     * running. Every caller in this class passes true.
     */
    private void exec(final Runnable runnable, final boolean checkDisposed) {
        Control control = fView.getViewer().getControl();
        if (!control.isDisposed()) {
            control.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    Control control = fView.getViewer().getControl();
                    if (!checkDisposed || !control.isDisposed()) {
                        runnable.run();
                    }
                }
            });
        }
    }

    public void handleOperationReportsRemoved(IOperationReport[] reports) {
        refresh();
    }

    public void handleInfosAdded(IReportInfo[] infos) {
        // Infos are reduced to their distinct owning reports so that each report is refreshed
        // once.
        List affectedReports = new ArrayList();
        for (int i = 0; i < infos.length; i++) {
            IReportInfo info = infos[i];
            IProcessReport report = info.getProcessReport();
            if (!affectedReports.contains(report)) {
                affectedReports.add(report);
            }
        }
        refresh(affectedReports.toArray());
    }

    public void handleParticipantReportsCompleted(IParticipantReport[] participantReports) {
        // A completed participant report only changes state shown in its label, so a label update
        // is enough.
        update(participantReports);
    }

    public void handleParticipantReportsCreated(IParticipantReport[] reports) {
        // The owning operation reports are refreshed so that new participant rows appear under
        // them. Duplicates are dropped first.
        List affectedReports = new ArrayList();
        for (int i = 0; i < reports.length; i++) {
            IOperationReport report = reports[i].getOperationReport();
            if (!affectedReports.contains(report)) {
                affectedReports.add(report);
            }
        }
        refresh(affectedReports.toArray());
    }

    protected void refresh() {
        // Null elements make refresh(Object[]) fall back to a full viewer refresh.
        refresh(null);
    }

    protected void refresh(final Object[] elements) {
        exec(new Runnable() {
            public void run() {
                StructuredViewer viewer = fView.getViewer();
                // Per-element refresh is done only for a tree. A table viewer, or a null element
                // array, gets a full refresh.
                if (viewer instanceof TreeViewer && elements != null) {
                    for (int i = 0; i < elements.length; i++) {
                        Object element = elements[i];
                        if (viewer.testFindItem(element) == null) {
                            // look for the closest ancestor that exists in the viewer
                            if (refreshParent(element)) {
                                // refreshParent returns true only after refreshing the entire
                                // viewer, so the remaining elements are already covered.
                                break;
                            }
                        }
                        else
                            viewer.refresh(element);
                    }
                    // just allow the 1st level nodes to refresh their icons
                    ((TreeViewer) viewer).expandToLevel(viewer.getInput(), 2);
                }
                else {
                    viewer.refresh();
                }
                updateView();
            }
        }, true);
    }

    /**
     * Redraws the labels of the given elements without re-reading their children. elements must
     * not be null. A tree element that is not shown yet cannot be updated, so its nearest shown
     * ancestor is refreshed instead.
     */
    private void update(final Object[] elements) {
        exec(new Runnable() {
            public void run() {
                StructuredViewer viewer = fView.getViewer();
                for (int i = 0; i < elements.length; i++) {
                    Object element = elements[i];
                    if (viewer instanceof TreeViewer && viewer.testFindItem(element) == null) {
                        // look for the closest ancestor that exists in the viewer
                        if (refreshParent(element)) {
                            break;
                        }
                    }
                    else {
                        viewer.update(element, null);
                    }
                }
                updateView();
            }
        }, true);
    }

    /**
     * Walks up the content provider's parents until one is shown in the viewer, then refreshes it
     * and returns false. It returns true when it had to refresh the whole viewer. For example, if
     * element E is missing, its parent P is missing and P's parent G is shown, it refreshes G and
     * returns false.
     */
    private boolean refreshParent(Object element) {
        StructuredViewer viewer = fView.getViewer();
        if (viewer instanceof TreeViewer) {
            ITreeContentProvider contentProvider = (ITreeContentProvider) viewer.getContentProvider();
            Object parent = contentProvider.getParent(element);
            // Treating a self-parent like no parent stops the recursion from looping forever on
            // the same element.
            if (parent == null || parent == element) {
                // no parent, so refresh everything
                viewer.refresh();
                return true;
            }

            if (viewer.testFindItem(parent) == null) {
                // parent doesn't exist, so recurse with parent
                return refreshParent(parent);
            }
            else {
                viewer.refresh(parent);
            }
        }
        else {
            viewer.refresh();
            return true;
        }
        return false;
    }

    /**
     * Only top-level table or tree items are examined. Any viewer that is not a TableViewer is
     * assumed to be a TreeViewer.
     */
    private void updateView() {
        boolean running = false;
        int maxSeverity = 0;
        StructuredViewer viewer = fView.getViewer();
        Object[] items;
        if (viewer instanceof TableViewer) {
            items = ((TableViewer) viewer).getTable().getItems();
        }
        else {
            items = ((TreeViewer) viewer).getTree().getItems();
        }
        for (int i = 0; i < items.length; i++) {
            Object data = ((Widget) items[i]).getData();
            if (data instanceof IOperationReport) {
                IOperationReport operation = (IOperationReport) data;
                int operationSeverity = operation.getSeverity();
                // While an operation is running, its own severity may not yet reflect its
                // children. For example, a running operation of severity 0 with a nested report of
                // severity 4 counts as 4, which gives the running-error icon.
                if (!operation.isComplete()) {
                    running = true;
                    // if running, go through the children, and see if the operation severity should be increased
                    IProcessReport[] reports = operation.getNestedReports();
                    for (int j = 0; j < reports.length; j++) {
                        IProcessReport report = reports[j];
                        if (report != null) {
                            int reportSeverity = report.getSeverity();
                            if (reportSeverity > operationSeverity) {
                                operationSeverity = reportSeverity;
                            }
                        }
                    }
                }
                if (operationSeverity > maxSeverity)
                    maxSeverity = operationSeverity;

            }
        }
        ImageDescriptor descriptor = null;
        // Severities other than 2 and 4 fall to the plain running or success icon. An empty view
        // gets the view's default icon.
        if (items.length > 0) {
            // 2 is the warning severity, 4 the error severity
            if (maxSeverity == 2) {
                descriptor = running ? ImagePool.PROCESS_RUNNING_WARN : ImagePool.PROCESS_WARNING;
            }
            else if (maxSeverity == 4) {
                descriptor = running ? ImagePool.PROCESS_RUNNING_ERROR : ImagePool.PROCESS_ERROR;
            }
            else {
                descriptor = running ? ImagePool.PROCESS_RUNNING : ImagePool.PROCESS_SUCCESS;
            }
        }
        else {
            descriptor = ImagePool.TEAM_ADVISOR_VIEW;
        }
        setViewImage(descriptor);
        setBusy(running);
    }

    /**
     * Records whether this handler currently holds a busy increment on the progress service, so
     * increments and decrements stay paired and at most one is outstanding.
     */
    private boolean fBusyIncremented;

    @SuppressWarnings("unchecked")
    private void setBusy(boolean running) {
        IWorkbenchSiteProgressService service = (IWorkbenchSiteProgressService) fView.getSite().getAdapter(IWorkbenchSiteProgressService.class);
        // With no progress service, nothing changes and the flag keeps its value.
        if (service != null) {
            if (running && !fBusyIncremented) {
                service.incrementBusy();
                fBusyIncremented = true;
            }
            else if (!running && fBusyIncremented) {
                service.decrementBusy();
                fBusyIncremented = false;
            }
        }
    }

    /**
     * Creates a fresh Image from the descriptor on each call and passes it to the view. A null
     * descriptor passes a null image.
     */
    private void setViewImage(ImageDescriptor imageDescriptor) {
        Image image = null;
        if (imageDescriptor != null) {
            image = imageDescriptor.createImage();
        }
        fView.setImage(image);
    }

}
