package com.ibm.team.enterprise.build.ui.browser;

import com.ibm.team.build.extensions.common.debug.DebugStack;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.editors.EnterpriseBrowserEditor;
import com.ibm.team.enterprise.build.ui.editors.buildmap.BuildMapEditorInput;
import com.ibm.team.enterprise.internal.build.ui.browser.AbstractOpenEditorAction;
import com.ibm.team.enterprise.internal.build.ui.browser.IBrowserAction;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Action for opening a build map link in the build map editor
 * 
 */
public class OpenLocalBuildMapAction extends AbstractOpenEditorAction implements IBrowserAction {

	private static final String BUILD_MAP_NAMESPACE = "enterprise_buildmap";

	/**
	 * Determine whether this action can support the path of the specified file
	 * 
	 * @param filePath the path of the file
	 * 
	 * @return <code>true</code> if this action supports that file path
	 */
	protected boolean canSupportFile(String filePath) {
		// The namespace may appear anywhere in the path, not only at its start.
		return filePath.contains(OpenLocalBuildMapAction.BUILD_MAP_NAMESPACE);
	}
	
	/**
	 * Opens the build map editor for a build map link
	 * 
	 * @param uri the URI of the build map
	 * @param browser the browser from which this action was invoked, used
	 *                  to report errors
	 * @param monitor the progress monitor
	 * @param repository the team repository that this artifact belongs to
	 */
	public void run(URI uri, EnterpriseBrowserEditor browser, IProgressMonitor monitor, ITeamRepository repository) {
		IDebugger dbg = new Debugger(getClass());
		DebugStack.debug(dbg, getClass().getName(), new Mnm() {
		}.get());
		
		try {
			// The input is built on the calling thread, and the editor is opened later on the UI
			// thread. Failures while opening can only be logged there, because this method has
			// already returned.
			final IEditorInput editorInput = new BuildMapEditorInput(rewriteURI(uri), null, null, null, null, repository);
			
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					try {
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(editorInput, "com.ibm.team.enterprise.build.ui.editors.buildMapEditor");
					} catch (PartInitException e) {
						Activator.getDefault().logError(e);
					}
				}
			});
		} 
 catch (Exception e) {
			// Only failures that happen before the open is scheduled reach this dialog.
			MessageDialog.openError(
					browser.getSite().getShell(),
					Messages.DIALOG_TITLE_ERROR,
					Messages.DIALOG_MSG_ERROR_PREFIX + e.getLocalizedMessage());
			Activator.getDefault().logError(e);
		}
	}
	
	// Rewrite the Build Map uri to an appropriate URI object
	private URI rewriteURI(URI uri) {
		
		URI result = uri;
		// The second element returned by parseURI is treated as the file path.
		String[] temp = parseURI(uri);
		String filePath = temp[1];

		int slugIndex = filePath.indexOf(OpenLocalBuildMapAction.BUILD_MAP_NAMESPACE);
		if (slugIndex >= 0) {
			// Everything after the namespace plus one separator character becomes the new URI. For
			// example, "x/enterprise_buildmap/abc" gives "abc".
			String slug = filePath.substring(slugIndex + OpenLocalBuildMapAction.BUILD_MAP_NAMESPACE.length() + 1);
			try {
				result = new URI(slug);
			} catch (URISyntaxException e) {
				// must return a valid URI.  This one is bad...
				result = uri;
			}
		}
		return result;
	}

	/**
	 * Not used; the editor input is created in {@link #run}.
	 * 
	 * @return <code>null</code>
	 */
	protected IEditorInput getEditorInput(String editorId, String filePath, ITeamRepository repository) throws Exception {
		return null;
	}
}
