/*
 * Handles code-review links: it recognises URIs whose location names a code-review item and opens
 * them in the system browser. Opening first resolves the repository, fetches the review, then
 * fetches its change sets and target workspace with permission checks. Three cases stop with a
 * warning dialog instead of launching: no change sets, a target workspace that cannot be
 * retrieved, and no completed change set. All UI work is posted to the display thread
 * asynchronously, and each of these cases returns OK; only missing repository or workbench context
 * and repository exceptions return an ERROR status.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.handlers;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class CodeReviewHyperlinkHandler extends HyperlinkHandler {

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#handles(java.net.URI)
	 */
	public boolean handles(URI uri) {
		// Any failure while parsing the URI as a location is swallowed and treated as "not
		// handled".
		try {
			Location location = Location.location(uri);
			if (location.getItemType() == ICodeReview.ITEM_TYPE) { 
				return true;
			}
		}
		catch (Exception e) {
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#open2(java.net.URI, com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus open2(URI uri, ContextProvider provider, IProgressMonitor monitor) {
		// A URI that is not a code-review location falls through and returns OK without doing
		// anything.
		if (handles(uri)) {
			try {
				// The 100 ticks split as 10 for resolving the repository and 45 each for the two
				// fetches.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				Location location = Location.location(uri);
				IItemHandle handle = location.getItemHandle();
				
				ITeamRepository repo = resolveTeamRepository(location, progress.newChild(10));
				if (repo == null) {
					return new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.ui.workitems", "Couldn't determine the repository of the code review.");
				}
				
				IItemManager itemManager = repo.itemManager();
				ICodeReview cr = (ICodeReview) itemManager.fetchCompleteItem(handle, 1, progress.newChild(45));
				UIContext context = getUIContext();
				if (context == null) {
					return new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.ui.workitems", "Couldn't find an active workbench context");
				}
				final Display display = context.getShell().getDisplay();
				List<IChangeSetHandle> changeSets = cr.getChangeSets();
				// With no change sets there is nothing to check, so the warning is shown and OK is
				// returned to avoid an error status on top of the dialog.
				if (changeSets.isEmpty()) {
					display.asyncExec(new Runnable() { public void run() {
						if (!display.isDisposed()) {
							String dialogTitle = Messages.CodeReviewPresentationPart_CannotOpenDialogTitle;
							String dialogMessage = Messages.CodeReviewPresentationPart_NoChangeSetsDialogMessage;
							MessageDialog.openWarning(display.getActiveShell(), dialogTitle, dialogMessage);
						}
					}});
					return Status.OK_STATUS;
				}
				
				List<IItemHandle> itemsToFetch = new ArrayList<IItemHandle>();
				itemsToFetch.addAll(changeSets);
				// The target workspace is fetched in the same batch as the change sets; whether it
				// appears in the retrieved items is what decides stream access below.
				itemsToFetch.add(cr.getTargetWorkspace());
				
				boolean isStreamAccessible = false;
				boolean containsCompletedCS = false;
				// Only items present in the retrieved results are counted; a handle the user may
				// not read is absent, so an unreadable target workspace leaves isStreamAccessible
				// false.
				IFetchResult result = itemManager.fetchCompleteItemsPermissionAware(itemsToFetch, 1, progress.newChild(45));
				for (Object item : result.getRetrievedItems()) {
					if (item instanceof IChangeSet) {
						IChangeSet cs = (IChangeSet) item;
						if (!cs.isActive()) {
							containsCompletedCS = true;
							// The loop ends early only when a completed change set is found after
							// the workspace was already seen; otherwise it scans every retrieved
							// item.
							if (isStreamAccessible) {
								break;
							}
						}
					}
					if (item instanceof IWorkspace) {
						isStreamAccessible = true;
					}
				}
				
				// Stream access is checked before completed change sets, so an inaccessible stream
				// gives its own warning even when no change set is completed.
				if (!isStreamAccessible) { // Can't access the stream, so show a warning
					display.asyncExec(new Runnable() { public void run() {
						if (!display.isDisposed()) {
							String dialogTitle = Messages.CodeReviewPresentationPart_CannotOpenDialogTitle;
							String dialogMessage = Messages.CodeReviewPresentationPart_TargetStreamInaccessible;
							MessageDialog.openWarning(display.getActiveShell(), dialogTitle, dialogMessage);
						}
					}});
					return Status.OK_STATUS;
				}
				if (!containsCompletedCS) { // No CS in the review has a status of completed, so show a warning
					display.asyncExec(new Runnable() { public void run() {
						if (!display.isDisposed()) {
							String dialogTitle = Messages.CodeReviewPresentationPart_CannotOpenDialogTitle;
							String dialogMessage = Messages.CodeReviewPresentationPart_NoCompletedChangeSetsDialogMessage;
							MessageDialog.openWarning(display.getActiveShell(), dialogTitle, dialogMessage);
						}
					}});
					return Status.OK_STATUS;
				}
				
				// The original URI string is launched with the platform's default program, and
				// only while the display is still alive.
				final String url = uri.toString();
				display.asyncExec(new Runnable() { public void run() {
					if (!display.isDisposed()) {
						Program.launch(url);
					}
				}});
			} catch (TeamRepositoryException e) {
				// Repository failures from resolving or fetching become an ERROR status carrying
				// the exception, not a thrown exception.
				return new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.ui.workitems", "Couldn't open code review.", e);
			}
		}
		return Status.OK_STATUS;
	}	
	
	private ITeamRepository resolveTeamRepository(Location loc, IProgressMonitor monitor) throws TeamRepositoryException {
		if (loc == null) {
			throw new IllegalArgumentException("location must not be null");
		}
		// A location without a repository URI yields null, which open2 reports as an ERROR status.
		if (loc.getRepoUri() == null) {
			return null;
		}
		ITeamRepositoryService service = TeamPlatform.getTeamRepositoryService();
		ITeamRepository repo = service.getTeamRepository(loc.getRepoUri(), monitor);
		return repo;
	}
	
	private UIContext getUIContext(){
		final IWorkbenchPage activePage = JFaceUtils.getWorkbenchPage();
		// Returns null when there is no active page or window, and open2 turns that into an ERROR
		// status.
		if (activePage == null || activePage.getWorkbenchWindow() == null) {
			return null;
		}
		
		IWorkbenchWindow workbenchWindow = activePage.getWorkbenchWindow();
		UIContext context = UIContext.createPageContext(workbenchWindow.getShell().getDisplay(), workbenchWindow.getShell(), activePage);
		return context;
	}
}
