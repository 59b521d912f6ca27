/*
 * Copies the public repository URI of the selected simple file to the system clipboard as text.
 * selectionChanged keeps the latest structured selection, and run resolves its first element to an
 * ISimpleFile. A handle with full state is used directly; otherwise the file comes from the
 * repository's auditable client. The URI is built with ResourceLocation, made public by
 * ClientURIUtils and written with TextTransfer.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.process.common.ISimpleFile;
import com.ibm.team.process.common.ISimpleFileHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.ResourceLocation;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CopySimpleFileUrlToClipboardAction implements
		IObjectActionDelegate {

	private IWorkbenchPart fWorkbenchPart;
	private IStructuredSelection fSelection;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart = targetPart;
	}

	public void run(IAction action) {
		// Null when there is no selection or the first element is not an ISimpleFileHandle; the
		// action then returns without touching the clipboard.
		final ISimpleFile simpleFile = getSimpleFileFromSelection();
		if (simpleFile == null) {
			return;
		}
		// The Clipboard holds a native resource; the finally block disposes it on every path,
		// including a URI failure.
		Clipboard cb = new Clipboard(fWorkbenchPart.getSite().getShell()
				.getDisplay());
		try {
			URI uri = ClientURIUtils.toPublicRepositoryURI(ResourceLocation.createSimpleFileURI(simpleFile));
			cb.setContents(new Object[] { uri.toString() },
					new Transfer[] { TextTransfer.getInstance() });
		} catch (URISyntaxException e) {
			// A malformed URI is only logged and the clipboard keeps its old contents.
			WorkItemRCPUIPlugin.getDefault().log("Could not copy URI", e); //$NON-NLS-1$
		} finally {
			cb.dispose();
		}
	}

	private ISimpleFile getSimpleFileFromSelection() {
		Object selection = fSelection != null ? fSelection.getFirstElement()
				: null;
		if (selection != null && selection instanceof ISimpleFileHandle) {
			ISimpleFileHandle handle = (ISimpleFileHandle) selection;
			// A handle that already carries full state is the file object itself, so no lookup is
			// needed.
			if (handle.hasFullState()) {
				return (ISimpleFile) handle;
			}
			// The handle's origin must be an ITeamRepository, or this cast fails.
			ITeamRepository repository = (ITeamRepository) handle.getOrigin();
			IAuditableClient client = (IAuditableClient) repository
					.getClientLibrary(IAuditableClient.class);
			return (ISimpleFile) client.findCachedAuditable(handle,
					ItemProfile.createFullProfile(handle.getItemType()));
		}
		return null;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// A selection that is not structured keeps the previously stored one.
		if (selection instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection) selection;
		}
	}

}
