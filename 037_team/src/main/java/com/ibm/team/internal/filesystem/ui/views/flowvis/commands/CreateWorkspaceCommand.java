/*
 * Creates a new stream or repository workspace on a diagram and then adds it through the parent
 * command. getHandles asks for a name on the display thread and creates the item. When a template
 * node is given, it also copies the template's components or flows. It then registers the new
 * workspace before the parent computes the handles to show. updateAddTargetCollaboration
 * additionally bumps the target's remote incoming count.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.dialogs.NewStreamDialog;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.FlowUtils;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.osgi.util.NLS;

public class CreateWorkspaceCommand extends AddConnectionsCommand {

	private boolean isStream;
	private FlowNode template;

	/**
	 * With a template, the new node is placed at the template node's location.
	 */
	public CreateWorkspaceCommand(boolean isStream, FlowNode template) {
		this(isStream, template.getConstraint().getLocation());
		this.template = template;
	}
	
	public CreateWorkspaceCommand(boolean isStream, Point location) {
		super();
		setLocation(location);
		this.isStream = isStream;
	}
	
	/**
	 * Uses 100 progress units: one each for the template lookup, creation, component copy and flow
	 * copy steps, and 99 reserved at the end for the parent's handle lookup. If the user cancels a
	 * dialog, nothing is created or registered, and the parent still runs.
	 */
	protected List<? extends IFlowEntry> getHandles(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor sub = SubMonitor.convert(monitor, 100);
		final ITeamRepository repo = getDiagram().getUtil().getRepository();
		IWorkspaceConnection connection = null;
		
		IWorkspaceConnection templateConnection = template == null ? null : template.getWorkspaceConnection(sub.newChild(1));
		
		if (isStream) {
			final String initialValue = templateConnection == null ? Messages.CreateWorkspaceCommand_0 : templateConnection.getName();
			// One-element arrays carry the dialog results out of the Runnable. A null name
			// afterwards means the dialog was cancelled.
			final String[] nameArray = new String[1];
			final IProcessArea[] areaArray = new IProcessArea[1];
			getDiagram().getUtil().getDisplay().syncExec(new Runnable() {

				public void run() {
					NewStreamDialog dialog = new NewStreamDialog(getDiagram().getUtil().getShell(), initialValue);
					dialog.setInput(repo);
					dialog.setBlockOnOpen(true);
					dialog.open();
					if (dialog.getReturnCode() == Dialog.OK) {
						nameArray[0] = dialog.getName();
						areaArray[0] = dialog.getSelectedProcessArea();
					}
				}
				
			});
			final String name = nameArray[0];
			final IProcessArea area = areaArray[0];
			
			if (name != null) {
				connection = SCMPlatform.getWorkspaceManager(repo).createStream(area, name, "", sub.newChild(1)); //$NON-NLS-1$
				// A stream built from a template receives every component of the template
				// connection in one batch of addition operations.
				if (templateConnection != null) {
					IFlowNodeConnection.IComponentOpFactory factory = connection.componentOpFactory();
					List<IFlowNodeConnection.IComponentAdditionOp> compAdds = new ArrayList<IFlowNodeConnection.IComponentAdditionOp>();
					for (Object o : templateConnection.getComponents()) {
						if (o instanceof IComponentHandle) {
							IComponentHandle handle = (IComponentHandle) o;
							compAdds.add(factory.addComponent(handle, templateConnection, false));
						}
					}
					connection.applyComponentOperations(compAdds, sub.newChild(1));
					
					if (templateConnection.isStream()) {
						addTemplateFlows(connection, templateConnection, sub.newChild(1));
					} else {
						FlowUtils.addFlowTarget(templateConnection, connection, templateConnection.getFlowTable().getCurrentAcceptFlow() == null, sub.newChild(1));
					}
				}
			}
		} else {
			final IContributor owner = repo.loggedInContributor();
			final String initialValue = templateConnection == null ? NLS.bind(Messages.CreateWorkspaceCommand_2, owner.getName()) : templateConnection.getName();
			final InputDialog dialog = new InputDialog(getDiagram().getUtil().getShell(), Messages.CreateWorkspaceCommand_3, Messages.CreateWorkspaceCommand_4, initialValue, new IInputValidator() {

				// Rejects null or empty names, so OK cannot return a blank name.
				public String isValid(String newText) {
					if (newText == null || newText.length() == 0) {
						return Messages.CreateWorkspaceCommand_5;
					}
					return null;
				}

			});
			dialog.setBlockOnOpen(true);
			getDiagram().getUtil().getDisplay().syncExec(new Runnable() {

				public void run() {
					dialog.open();
				}

			});
			if (dialog.getReturnCode() == InputDialog.OK) {
				String name = dialog.getValue();
				if (templateConnection != null) {
					// A stream template is also passed as the stream argument, and both kinds are
					// passed as the template. Its flows are then copied with addTemplateFlows.
					connection = SCMPlatform.getWorkspaceManager(repo).createWorkspace(owner, name, "", templateConnection.isStream() ? templateConnection : null, templateConnection, sub.newChild(1)); //$NON-NLS-1$
					addTemplateFlows(connection, templateConnection, sub.newChild(1));
				} else {
					connection = SCMPlatform.getWorkspaceManager(repo).createWorkspace(owner, name, "", sub.newChild(1)); //$NON-NLS-1$
				}
			}
		}
		
		if (connection != null) {
			addWorkspace(connection.getResolvedWorkspace());
		}
		
		// Sets the remaining work to 99 however many single units were consumed above, so the
		// parent always gets the same share.
		sub.setWorkRemaining(99);
		return super.getHandles(sub.newChild(99));
	}
	
	/**
	 * Besides the parent's update, queues a rise of the target node's remote incoming count by
	 * one, for example from 2 to 3.
	 */
	protected void updateAddTargetCollaboration(FlowNode flowNode, FlowNode targetFlowNode, boolean addingTarget) throws OperationFailedException, TeamRepositoryException {
		super.updateAddTargetCollaboration(flowNode, targetFlowNode, addingTarget);
		int count = targetFlowNode.getRemoteIncomingCount() + 1;
		add(new UpdateArg(targetFlowNode, FlowNode.PropertyId.REMOTE_INCOMING_COUNT, count));
	}

	
	/**
	 * Copies every deliver target and accept source, with their component scopes, from the
	 * template's flow table into a working copy of the target's table, then saves it with
	 * setFlowTable. Current and default flows are chosen in order. With exactly one accept source,
	 * it becomes both current and default. A workspace made from a stream uses the stream's own
	 * accept flow. Otherwise the template's current and default accept flows are mirrored where
	 * the template has them.
	 */
	private static void addTemplateFlows(IWorkspaceConnection target, IWorkspaceConnection templateSource, IProgressMonitor monitor) throws TeamRepositoryException {
		IFlowTable flowTable = target.getFlowTable().getWorkingCopy();
		
		IFlowTable streamFlowTable = templateSource.getFlowTable();
		for (Object o : streamFlowTable.deliverTargets()) {
			if (o instanceof IFlowEntry) {
				IFlowEntry entry = (IFlowEntry) o;
				IFlowNodeHandle flowNode = entry.getFlowNode();
				flowTable.addDeliverFlow(flowNode, entry.getRemoteRepositoryIdentifier(), entry.getRemoteRepositoryURI(), Collections.EMPTY_LIST, null);
				flowTable.setComponentScopes(flowNode, streamFlowTable.getComponentScopes(flowNode));
			}
		}
		
		for (Object o : streamFlowTable.acceptSources()) {
			if (o instanceof IFlowEntry) {
				IFlowEntry entry = (IFlowEntry) o;
				IFlowNodeHandle flowNode = entry.getFlowNode();
				flowTable.addAcceptFlow(flowNode, entry.getRemoteRepositoryIdentifier(), entry.getRemoteRepositoryURI(), Collections.EMPTY_LIST, null);
				flowTable.setComponentScopes(flowNode, streamFlowTable.getComponentScopes(flowNode));
			}
		}
		
		if (flowTable.acceptSources().size() == 1) {
			IFlowEntry entry = (IFlowEntry) flowTable.acceptSources().iterator().next();
			IFlowEntry acceptFlow = flowTable.getAcceptFlow(entry.getFlowNode());
			flowTable.setCurrent(acceptFlow);
			flowTable.setDefault(acceptFlow);
		} else if (!target.isStream() && templateSource.isStream()) {
			flowTable.setCurrent(flowTable.getAcceptFlow(templateSource.getResolvedWorkspace()));
			flowTable.setDefault(flowTable.getAcceptFlow(templateSource.getResolvedWorkspace()));
		} else {
			IFlowEntry currentAcceptFlow = streamFlowTable.getCurrentAcceptFlow();
			if (currentAcceptFlow != null) {
				flowTable.setCurrent(flowTable.getAcceptFlow(currentAcceptFlow.getFlowNode()));
			}
			
			IFlowEntry currentDefaultFlow = streamFlowTable.getDefaultAcceptFlow();
			if (currentDefaultFlow != null) {
				flowTable.setDefault(flowTable.getAcceptFlow(currentDefaultFlow.getFlowNode()));
			}
		}
		
		// Until this call the working copy's changes are not written to the target connection.
		target.setFlowTable(flowTable, monitor);
	}
}
