/*
 * Lets the hyperlink framework link, recognize, resolve and open contributors. createHyperlink
 * turns a contributor handle into a URI reference built from the contributor's repository
 * location. handles and resolves accept URIs whose location parses to the contributor item type.
 * resolve logs in and fetches the full contributor for such a URI, and open resolves a URI and
 * then opens the contributor editor on the UI thread. createHyperlink and links defer to the base
 * handler for objects they do not treat.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The hyperlink handler class for the contributor object
 */
public final class ContributorHyperlinkHandler extends HyperlinkHandler {

	/**
	 * Namespace string of the form "<namespace URI>.<type name>" passed with each reference;
	 * String.valueOf writes "null" if the namespace URI is null.
	 */
	private static final String CONTRIBUTOR_NAME_SPACE =
		new StringBuilder(String.valueOf(IContributor.ITEM_TYPE.getNamespaceURI())).append('.').append(IContributor.ITEM_TYPE.getName()).toString();
	
	/* (non-Javadoc)
	 * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#createHyperlink(java.lang.Object, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
		// Only handles whose origin is a repository are linked here; anything else, or any failure
		// below, falls through to the base handler.
		if (object instanceof IContributorHandle) {
      	    if (monitor == null) monitor = new NullProgressMonitor();
      	    IContributorHandle contributorHandle = (IContributorHandle) object;
      	    Object origin = contributorHandle.getOrigin();
      	    if (origin instanceof ITeamRepository) {
				ITeamRepository repo = (ITeamRepository)origin;
				// 200 units of work: 100 for a login when needed and 100 for fetching the item.
				monitor.beginTask(Messages.ContributorHyperlinkHandler_0, 200);
				try {
	      	      if (!repo.loggedIn()) {
	      	          repo.login(new SubProgressMonitor(monitor,100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
	      	      }
	      	      // Checked after the login attempt so that no fetch is tried unless a session
	      	      // exists.
	      	      if (repo.loggedIn()) {
	      	    	IItem contributor = repo.itemManager().fetchCompleteItem(contributorHandle, IItemManager.DEFAULT, new SubProgressMonitor(monitor,100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
	      	    	if (contributor instanceof IContributor) {
	      	    		IContributor cont = (IContributor) contributor;
	      	    	    // The public URI root is preferred for the link address, with the
	      	    	    // repository URI used when it is null. The reference carries the name as
	      	    	    // label, a text built from the name, e-mail and user ID, the namespace and
	      	    	    // the item's absolute location.
	      	    	    String publicUriRoot = repo.publicUriRoot();
	      	            if (publicUriRoot == null) publicUriRoot = repo.getRepositoryURI();
	      	            return new URIReference(cont.getName(), NLS.bind(Messages.ContributorHyperlinkHandler_1, new Object[] {cont.getName(), cont.getEmailAddress(), cont.getUserId()}), 
	      	            		CONTRIBUTOR_NAME_SPACE, Location.itemLocation(contributorHandle, publicUriRoot).toAbsoluteUri());
	      	      }
	      	      }
				} catch (ItemNotFoundException x) {
					// nothing to log
				} catch (TeamRepositoryException x) {
					ProcessIdeUIPlugin.getDefault().log(x);
				} finally {
					// Runs on every path through the try, including a fall-through when the item
					// is not a contributor.
					monitor.done();
				}
      	    }
		}
		return super.createHyperlink(object, monitor);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#handles(java.net.URI)
	 */
	public boolean handles(URI uri) {
		// Like resolves, reports true only when the URI parses to a location of the contributor
		// item type; URIs that fail to parse give false instead of an exception.
		Assert.isNotNull(uri);
        try {
			return IContributor.ITEM_TYPE.equals(Location.location(uri).getItemType());
		} catch (TeamRepositoryException e) {
		} catch (IllegalArgumentException e) {
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#links(java.lang.Object)
	 */
	public boolean links(Object object) {
		if (object instanceof IContributorHandle) {
			return true;
		}
		return super.links(object);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#open(java.net.URI, com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void open(URI uri, ContextProvider contextProvider, IProgressMonitor monitor) {
		Assert.isNotNull(uri);
		try {
			// The resolved object is used as a contributor handle; a null result opens nothing,
			// and resolution errors are dropped without a message.
			final IContributorHandle contributorHandle = (IContributorHandle) Hyperlinks.resolve(uri, contextProvider, monitor);
			if (contributorHandle != null) {
				Display display = PlatformUI.getWorkbench().getDisplay();
				if (!display.isDisposed()) {
					// Editor opening needs the UI thread, so it runs there synchronously, and only
					// when a window and a page are active; "contributorOverview" names the editor
					// page to show.
					display.syncExec(new Runnable() {
						public void run() {
							IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							if (activeWindow != null) {
								IWorkbenchPage activePage = activeWindow.getActivePage();
								if (activePage != null) {
									EditorUtilities.openContributorEditor(activePage, contributorHandle, "contributorOverview"); //$NON-NLS-1$
								}
							}
						}
					});
				}
			}
		} catch (CoreException e) {
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#resolve(java.net.URI, com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public Object resolve(URI uri, ContextProvider contextProvider, IProgressMonitor monitor) throws CoreException {
		Assert.isNotNull(uri);
		// 300 units: 100 for finding the repository, 100 for the login or marked as done, 100 for
		// the fetch.
		if (monitor == null) monitor = new NullProgressMonitor();
		monitor.beginTask(Messages.ContributorHyperlinkHandler_2, 300);  
		try {
            Location location = Location.location(uri);
    		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(location.getRepoUri(), new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));		
    		// A repository in an error state yields null instead of an attempt to log in or fetch.
    		if (repo.getErrorState() != 0) return null; // ignore contexts inside of a repository where the connection is broken.		
    		if (!repo.loggedIn()) {
    			repo.login(new SubProgressMonitor(monitor,100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
    		} else {
    			// Reports the login share as done so the monitor still reaches its total.
    			monitor.worked(100);
    		}
    		return repo.itemManager().fetchCompleteItem(location, IItemManager.DEFAULT, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
		} catch(TeamRepositoryException x) {
			// Repository failures are rethrown as an error status for callers of the hyperlink
			// framework.
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.ContributorHyperlinkHandler_3, x)); //$NON-NLS-1$
		} finally {
			monitor.done();
		}	
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#resolves(java.net.URI)
	 */
	public boolean resolves(URI uri) {
		Assert.isNotNull(uri);
        try {
			return IContributor.ITEM_TYPE.equals(Location.location(uri).getItemType());
		} catch (TeamRepositoryException e) {
		} catch (IllegalArgumentException e) {
		}
		return false;
	}
	
}
