/*
 * Opens the repository files view on one component of a workspace when a report link asks to
 * browse it. handlesURL claims links that contain the browse marker. handleURL then reads the
 * workspace and component item ids from the link, resolves them against the repository of the
 * editor's project area, and connects to that workspace. From the component's namespace in that
 * connection it builds the view input and hands the view opening to runInUI as a runnable.
 */
package com.ibm.team.reports.filesystem.ide.ui.internal;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.reports.common.util.Util;
import com.ibm.team.reports.filesystem.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.ReportEditor;
import com.ibm.team.reports.ide.ui.ReportURLHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchPage;

public class ViewFilesHandler extends ReportURLHandler {
	
	private static final String BROWSE_ELEMENT = "com.ibm.team.scm.browseElement"; //$NON-NLS-1$
	private static final String WORKSPACE_ITEM_ID = "workspaceItemId"; //$NON-NLS-1$
	private static final String COMPONENT_ITEM_ID = "componentItemId"; //$NON-NLS-1$
	
	@Override
	public boolean handlesURL(String url) {
		// A null url is rejected here rather than failing later, and the marker may appear
		// anywhere in the link to match.
		if(url != null && url.contains(BROWSE_ELEMENT)) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean handleURL(final IWorkbenchPage workbenchPage, ReportEditor editor, String url) throws TeamRepositoryException {
		
		// Parameters are read under the browse marker, and each id is decoded before it is turned
		// into a UUID below.
		Map<String, String> parameters = getSingleParameters(url, BROWSE_ELEMENT);
		String workspaceItemId = Util.decode(parameters.get(WORKSPACE_ITEM_ID));
		String componentItemId = Util.decode(parameters.get(COMPONENT_ITEM_ID));
		
		IProjectArea projectArea = editor.getProjectArea();
		// The repository is taken from the editor's project area, so both ids are resolved in that
		// repository.
		ITeamRepository repository = (ITeamRepository) projectArea.getOrigin();
		IWorkspaceManager workspaceManager = (IWorkspaceManager) repository.getClientLibrary(IWorkspaceManager.class);
		
		// Handles are built from the ids alone, with no item state attached.
		IWorkspaceHandle workspace = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceItemId), null);
		IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentItemId), null);
		
		// No progress is reported, and a TeamRepositoryException from the connection propagates
		// out of handleURL.
		IWorkspaceConnection connection = workspaceManager.getWorkspaceConnection(workspace, new NullProgressMonitor());
		
		ItemNamespace namespace = ItemNamespace.getNamespace(connection, component);
		final RepositoryFilesViewInput input = new RepositoryFilesViewInput(namespace);
		runInUI(Messages.getString("ViewFilesHandler.3"), //$NON-NLS-1$
				new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException,
							InterruptedException {
						// The view is opened by its view id inside the runnable, with the input
						// built above.
						Parts.openView(workbenchPage, input, "com.ibm.team.filesystem.history.FileSystemView"); //$NON-NLS-1$
					}
				}, null);
		return true;
	}
}
