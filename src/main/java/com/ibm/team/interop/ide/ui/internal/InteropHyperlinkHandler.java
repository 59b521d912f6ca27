/*
 * Recognizes repository location URIs that point at an external proxy or a sync rule, and opens
 * the matching editor for them. Both handles and open2 go through parseURI, which reads a Location
 * from the URI, accepts only those two item types and, when given a buffer, appends the repository
 * URI to it. open2 looks up the team repository from that buffer and fully fetches a sync rule on
 * the calling thread. It then hands editor opening to the display thread with asyncExec.
 */
package com.ibm.team.interop.ide.ui.internal;

import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.interop.ide.ui.internal.editors.ExternalProxyEditor;
import com.ibm.team.interop.ide.ui.internal.editors.SyncRuleEditor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;

@SuppressWarnings("restriction")
public class InteropHyperlinkHandler extends HyperlinkHandler {

	/**
	 * A URI counts as handled only when parseURI returns a handle; any exception while parsing is
	 * swallowed and means not handled.
	 */
	@Override
	public boolean handles(URI uri) {
		try {
			if (parseURI(uri, null) != null)
				return true;
		} catch (Exception e) {}
		return false;
	}
	
	@Override
	public IStatus open2(final URI uri, ContextProvider context, IProgressMonitor monitor) {
		try {
			// parseURI fills this with the repository URI, which is then used to look up the team
			// repository.
			StringBuilder repositoryURI = new StringBuilder();
			final IItemHandle itemHandle = parseURI(uri, repositoryURI);
			// A URI of another item type yields null and is reported as OK with nothing opened.
			if (itemHandle == null)
				return Status.OK_STATUS;
			final ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryURI.toString(), monitor);
			final ISyncRule syncRule;
			
			// Only sync rules are fetched here, with the caller's monitor, so the runnable just
			// opens the editor; proxies go to ExternalProxyEditor by item id and state id without
			// a fetch.
			if (itemHandle instanceof ISyncRuleHandle)
				syncRule = (ISyncRule)repository.itemManager().fetchCompleteItem(itemHandle, 1, monitor);
			else 
				syncRule = null;
			
			final IWorkbenchPage page = InteropIdeUIPlugin.getWorkbenchPage();
			// Editors are opened on the display thread; asyncExec returns at once, so open2
			// returns OK before the editor opens, and failures inside the runnable never reach the
			// returned status.
			page.getWorkbenchWindow().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (syncRule != null)
						SyncRuleEditor.openEditor(page, syncRule, repository,  null);
					else if (itemHandle instanceof IExternalProxyHandle)
						ExternalProxyEditor.openEditor(page, repository, itemHandle.getItemId(), itemHandle.getStateId());
				}
			});
		} catch (Exception e) {
			// A failure in parsing, repository lookup or fetching becomes an error status carrying
			// the exception.
			return StatusUtil.newStatus(this, Messages.InteropHyperlinkHandler_ERROR_OPENING_HYPERLINK, e);
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Callers that only need a yes or no pass a null buffer; any exception, including one from
	 * Location.location on an unreadable URI, returns null.
	 */
	private IItemHandle parseURI (URI uri, StringBuilder repositoryPart) {
		try {
			Location location = Location.location(uri);
			IItemType itemType = location.getItemType();
			if (itemType == null || (
					! IExternalProxy.ITEM_TYPE.equals(itemType)
					&& ! ISyncRule.ITEM_TYPE.equals(itemType)))
				return null;
			if (repositoryPart != null)
				repositoryPart.append(location.getRepoUri());
			return location.getItemHandle();
		} catch (Exception e) {
		}
		return null;
	}
}
