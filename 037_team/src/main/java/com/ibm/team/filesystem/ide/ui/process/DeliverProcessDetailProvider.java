/*
 * Builds the HTML detail text for a deliver operation report. The text holds the report message
 * and advice status, then a section naming the source and destination workspaces. That section
 * lists each outgoing activity whose change set is part of the deliver, as a hyperlink that opens
 * the activity in the local workspace changes view. Workspaces are resolved by matching the
 * operation data's workspaces against the repository's known workspace connections. If either one
 * has no connection, the delivery section is left out entirely.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewLabelProvider;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.process.DeliverOperationData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Generates detail text for the deliver operation from the operation data.
 */
public class DeliverProcessDetailProvider extends AdviceElementDetailProvider {

    public static final String ADD_A_DESCRIPTION = Messages.DeliverProcessDetailProvider_0;

    /**
     * Constructor.
     *
     * @param operationReport to generate.
     */
    public DeliverProcessDetailProvider(IOperationReport operationReport) {
        super(operationReport);
    }

    @Override
    protected String createDetailText() {
        // fElement is the report handed to the constructor. A report without an operation yields
        // null instead of an empty document.
        IOperationReport report = (IOperationReport) fElement;
        AdvisableOperation operation = report.getOperation();
        if (operation == null) {
            return null;
        }


        Object data = operation.getOperationData();

        // All appends write into one buffer in order, so every helper's output lands inside the
        // markup that appendBodyAndTableStart opens and the closing append at the end shuts.
        StringBuffer buffer = new StringBuffer();
        // Message
        appendBodyAndTableStart(buffer, report);
        // Advice Status
        appendReportState(report, buffer);

        appendDeliveryDetails(data, buffer);

        // Hyperlink to explain this operation
        appendExplainOperationLink(report, buffer);

        // Closes the cell, row, table and body in one append, so the preceding helpers must leave
        // exactly that nesting open.
        buffer.append("</td></tr></table></body>"); //$NON-NLS-1$
        return buffer.toString();
    }

    private void appendDeliveryDetails(Object data, StringBuffer buffer) {
        IWorkspaceConnection sourceWorkspace = getSourceWorkspace(data);
        IWorkspaceConnection destWorkspace = getDestWorkspace(data);
        // Both connections are required: if the data is not DeliverOperationData, or either
        // workspace is not a known local connection, not even the section title is written.
        if (sourceWorkspace == null || destWorkspace == null) {
            return;
        }

        String detailsTitle = Messages.DeliverProcessDetailProvider_6;
        // The first literal leaves the color attribute's quote open; the bound pattern closes it
        // and wraps the title in bold font tags followed by a line break.
        buffer.append("<br><br><b><font color=\"").append(getTitleFontColor()).append(NLS.bind("\">{0}</font></b><br>", detailsTitle)); //$NON-NLS-1$ //$NON-NLS-2$
        List activities = getActivities(data);
        // Message 7 introduces the activity list and message 8 reports that none matched. Both
        // bind the source name as {0} and the destination name as {1}.
        if (activities.size() > 0) {
            buffer.append(NLS.bind(Messages.DeliverProcessDetailProvider_7, sourceWorkspace.getName(), destWorkspace.getName()));
            for (Iterator iter = activities.iterator(); iter.hasNext();) {
                IRemoteActivity activity = (IRemoteActivity) iter.next();
                // Each activity starts on a new line, indented by three non-breaking spaces.
                buffer.append("<br>&nbsp;&nbsp;&nbsp;"); //$NON-NLS-1$
                appendActivityLink(activity, buffer);
            }
        } else {
            buffer.append(NLS.bind(Messages.DeliverProcessDetailProvider_8, sourceWorkspace.getName(), destWorkspace.getName()));
        }
    }

    private void appendActivityLink(IRemoteActivity activity, StringBuffer buffer) {
        // The activity's label, converted to HTML, becomes the link text. The anonymous Runnable
        // is the action passed to appendHyperlink for that link.
        appendHyperlink(convertToHtml(LocalWorkspaceChangesViewLabelProvider.getLabel(activity)), Messages.DeliverProcessDetailProvider_9, buffer, new Runnable() {
            @Override
            public void run() {
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (window != null) {
                    final IWorkbenchPage page = window.getActivePage();
                    if (page != null) {
                        // The page is captured as final so the deferred runnable can open the view
                        // on the display thread later.
                        window.getShell().getDisplay().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The view id is expected to produce a
                                    // LocalWorkspaceChangesView. A PartInitException from opening
                                    // it is logged, and the activity is not shown.
                                    LocalWorkspaceChangesView view = (LocalWorkspaceChangesView) page.showView("com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"); //$NON-NLS-1$
                                    view.getFullChangesViewPage().show(activity);
                                } catch (PartInitException e) {
                                    StatusUtil.log(this, e);
                                }
                            }

                        });
                    }
                }
            }
        });
    }

    private IWorkspaceConnection getSourceWorkspace(Object data) {
        if (data instanceof DeliverOperationData) {
            return getWorkspaceConnection(((DeliverOperationData) data).getSourceWorkspace());
        }
        return null;
    }

    private IWorkspaceConnection getDestWorkspace(Object data) {
        if (data instanceof DeliverOperationData) {
            return getWorkspaceConnection(((DeliverOperationData) data).getDestWorkspace());
        }
        return null;
    }

    private IWorkspaceConnection getWorkspaceConnection(IWorkspace workspace) {
        // The workspace's origin is taken as its repository. The method returns the first known
        // connection whose resolved workspace has the same item id, or null when the workspace is
        // not connected in this client.
        ITeamRepository repo = (ITeamRepository) workspace.getOrigin();
        List connections = SCMPlatform.getWorkspaceManager(repo).knownWorkspaceConnections();
        for (Iterator iter = connections.iterator(); iter.hasNext();) {
            IWorkspaceConnection connection = (IWorkspaceConnection) iter.next();
            if (workspace.sameItemId(connection.getResolvedWorkspace())) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Collects outgoing activities, across every component sync context of the source workspace,
     * whose change set matches a handle in the deliver's list. For example, with deliver change
     * sets A and B and outgoing activities for A and C, only A's activity is kept. Returns an
     * empty list when the data is of another type, the source has no connection, or no sync
     * context exists.
     */
    private List getActivities(Object object) {
        List activities = new ArrayList();
        if (object instanceof DeliverOperationData) {
            DeliverOperationData data = (DeliverOperationData) object;
            IWorkspaceConnection source = getSourceWorkspace(data);
            List changeSetHandles = data.getChangeSetHandles();
            if (source != null) {
                // get the sync context of the source workspace
                IWorkspaceSyncContext workspaceContext = FileSystemResourcesPlugin.getComponentSyncModel().getWorkspaceSyncContext(source);
                if (workspaceContext != null) {
                    IComponentSyncContext[] contexts = workspaceContext.getComponentSyncContexts();
                    for (int i = 0; i < contexts.length; i++) {
                        IComponentSyncContext context = contexts[i];
                        List outgoingActivities = context.getOutgoingActivitySource().getActivities();
                        for (Iterator iter = outgoingActivities.iterator(); iter.hasNext();) {
                            IRemoteActivity activity = (IRemoteActivity) iter.next();
                            // Only outgoing activities qualify; other activity kinds from the same
                            // source are skipped even when their change set matches.
                            if (activity instanceof IOutgoingRemoteActivity) {
                                IChangeSetHandle activityChangeSet = activity.getChangeSetHandle();
                                for (Iterator iterator = changeSetHandles.iterator(); iterator.hasNext();) {
                                    IChangeSetHandle handle = (IChangeSetHandle) iterator.next();
                                    if (handle.sameItemId(activityChangeSet)) {
                                        activities.add(activity);
                                    }
                                }
                            }
                        }

                    }
                    return activities;
                }
            }
        }
        return activities;
    }
}
