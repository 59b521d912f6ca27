/*
 * Builds the HTML detail text for a deliver operation report. createDetailText opens the body and
 * table, then appends the report state, a section naming the source and target workspaces with one
 * hyperlink per outgoing change, and an explain link, and closes the table last. Workspace
 * connections are found by matching item ids against the connections known to the repository's
 * workspace manager. The listed changes are outgoing activities of the local sync model whose
 * change set is among the operation's change set handles, and clicking one shows it in the pending
 * changes view.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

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
import com.ibm.team.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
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

public class DeliverProcessDetailProvider extends AdviceElementDetailProvider {
	public static final String ADD_A_DESCRIPTION = Messages.DeliverProcessDetailProvider_0;

	public DeliverProcessDetailProvider(IOperationReport report) {
		super(report);
	}


	/**
	 * Returns null when the report has no operation; any new section must be appended before the
	 * closing tags written at the end.
	 */
	protected String createDetailText() { 
		IOperationReport report = (IOperationReport) fElement;
		AdvisableOperation operation = report.getOperation();
		if (operation == null) {
			return null;
		}
		
		Object data = operation.getOperationData();
		
		StringBuffer buffer = new StringBuffer();
		appendBodyAndTableStart(buffer, report);
		appendReportState(report, buffer);
		appendDeliveryDetails(data, buffer);
		appendExplainOperationLink(report, buffer);
		buffer.append("</td></tr></table></body>"); //$NON-NLS-1$
		
		return buffer.toString();
	}
	
	/**
	 * Writes nothing when either workspace has no known connection, which includes data that is
	 * not DeliverOperationData. Otherwise it lists each matching activity on its own indented
	 * line, or writes one message when none match, for example when the change sets are not in the
	 * local sync model.
	 */
	private void appendDeliveryDetails(Object data, StringBuffer buffer) {
		IWorkspaceConnection sourceWorkspace = getSourceWorkspace(data);
		IWorkspaceConnection destWorkspace = getDestWorkspace(data);
		if (sourceWorkspace == null || destWorkspace == null) {
			return;
		}
		String detailsTitle = Messages.DeliverProcessDetailProvider_6; // assume a deliver
		buffer.append("<br><br><b><font color=\"").append(getTitleFontColor()).append(NLS.bind("\">{0}</font></b><br>", detailsTitle));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		List activities =  getActivities(data);
		
		if (activities.size() > 0) {
			buffer.append(NLS.bind(Messages.DeliverProcessDetailProvider_7, sourceWorkspace.getName(), destWorkspace.getName()));
			for(Iterator iter = activities.iterator(); iter.hasNext(); ) {
				IRemoteActivity activity = (IRemoteActivity) iter.next();
				buffer.append("<br>&nbsp;&nbsp;&nbsp;"); //$NON-NLS-1$
				appendActivityLink(activity, buffer);	
			}	
		} else {
			buffer.append(NLS.bind(Messages.DeliverProcessDetailProvider_8, sourceWorkspace.getName(), destWorkspace.getName()));
		}
	}


	/**
	 * The label is converted to HTML before it becomes link text. The action runs on a click; it
	 * does nothing without an active window and page, and defers opening the view with asyncExec,
	 * logging a view that fails to open.
	 */
	private void appendActivityLink(final IRemoteActivity activity, StringBuffer buffer) {
		appendHyperlink(convertToHtml(LocalWorkspaceChangesViewLabelProvider.getLabel(activity)), Messages.DeliverProcessDetailProvider_9, buffer,
				new Runnable() {
					public void run() {
						final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						if (window != null) {
							final IWorkbenchPage page = window.getActivePage();
							if (page != null) {
								window.getShell().getDisplay().asyncExec(new Runnable() {
									public void run() {
										try {
											LocalWorkspaceChangesView view = (LocalWorkspaceChangesView)page.showView("com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"); //$NON-NLS-1$
											view.show(activity);
										} catch (PartInitException e) {
											DefinitionsIdeUIPlugin.getDefault().log(e);
										}
									}
								});
							}
						}
					}

				});
	}
	
	/**
	 * Compares each outgoing activity of each component by item id against every handle of the
	 * operation, adding it once per matching handle. Returns an empty list when the data is
	 * another type, the source is unknown or there is no sync context. With outgoing activities A,
	 * B and C and handles for B and C, the result is [B, C], in component order and then activity
	 * order.
	 */
	private List getActivities(Object object) {
		List activities = new ArrayList();
		if (object instanceof DeliverOperationData) {
			DeliverOperationData data = (DeliverOperationData)object;
			IWorkspaceConnection source = getSourceWorkspace(data);
			List changeSetHandles = data.getChangeSetHandles();
			if (source != null) {
				IWorkspaceSyncContext workspaceContext = FileSystemResourcesPlugin.getComponentSyncModel().getWorkspaceSyncContext(source);
				if (workspaceContext != null) {
					IComponentSyncContext[] contexts = workspaceContext.getComponentSyncContexts();
					for (int i = 0; i < contexts.length; i++) {
						IComponentSyncContext context = contexts[i];
						List outgoingActivities = context.getOutgoingActivitySource().getActivities();
						for (Iterator iter = outgoingActivities.iterator(); iter.hasNext();) {
							IRemoteActivity activity = (IRemoteActivity) iter.next();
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
				}
			}
		}
		return activities;
	}
	
	private IWorkspaceConnection getSourceWorkspace(Object data) {
		if (data instanceof DeliverOperationData) { 
			return getWorkspaceConnection(((DeliverOperationData)data).getSourceWorkspace());
		}
		return null;
	}
	
	private IWorkspaceConnection getDestWorkspace(Object data) {
		if (data instanceof DeliverOperationData) {
			return getWorkspaceConnection(((DeliverOperationData)data).getDestWorkspace());
		}
		
		return null;
	}
	
	/**
	 * Linear search over the known connections; returns null when this client has no connection
	 * for the workspace.
	 */
	private IWorkspaceConnection getWorkspaceConnection(IWorkspace workspace) {
		ITeamRepository repo = (ITeamRepository)workspace.getOrigin();
		List connections = SCMPlatform.getWorkspaceManager(repo).knownWorkspaceConnections();
		for (Iterator iter = connections.iterator(); iter.hasNext();) {
			IWorkspaceConnection connection = (IWorkspaceConnection)iter.next();
			if (workspace.sameItemId(connection.getResolvedWorkspace())) {
				return connection;
			}
		}
		return null;
	}
}
