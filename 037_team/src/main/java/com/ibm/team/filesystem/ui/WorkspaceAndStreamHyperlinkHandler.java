/*
 * Builds and opens hyperlinks for workspace items, and for streams too, because guessItemType maps
 * stream-browse URIs to the workspace item type. getWrapper does the shared work: it parses the
 * URI, resolves the repository, fetches the full workspace and wraps it. open2 hands that wrapper
 * to a user job that opens the team place editor, and resolve returns it directly. createHyperlink
 * goes the other way, unwrapping a place wrapper to its workspace handle and asking the workspace
 * location factory for a URI. It does this only while the handle's repository is logged in.
 */
package com.ibm.team.filesystem.ui;

import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.client.internal.ClientProviderFactory;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.links.WorkspaceLocationFactory;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.progress.UIJob;

/**
 * The workspace hyperlink handler must handle workspace links, but it must also handle
 * stream links so that it doesn't fail in those cases.
 */
public class WorkspaceAndStreamHyperlinkHandler extends HyperlinkHandler {
	
	public boolean handles(URI uri) {
        try {
            Location location = Location.location(uri);
            IItemType type = location.getItemType();
            // Only the workspace item type is accepted; a URI that fails to parse counts as not
            // handled.
            if (type != null && (type == IWorkspace.ITEM_TYPE)) {
                return true;
            }
            return false;
        } catch(Exception e) {
            return false;
        }
	}

	/**
	 * Repository errors are logged and shown in a dialog here, and OK is returned even then, so
	 * callers never receive an error status from this path.
	 */
	public IStatus open2(URI uri, ContextProvider context, IProgressMonitor monitor) {
		try {
			final AbstractPlaceWrapper placeWrapper = getWrapper(uri, monitor);
			
			// Null means the workspace was not found, which getWrapper has already reported to the
			// user.
			if (placeWrapper == null)
				return Status.OK_STATUS;
			
			UIJob job = new UIJob(Messages.WorkspaceAndStreamHyperlinkHandler_OpeningJobName) {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
					if (page != null) {
						TeamPlaceEditorInput input = TeamPlaceEditorInput.newForEdit(placeWrapper);
						TeamPlacePart2.open(page, input);
					}
					return Status.OK_STATUS;
				}
			};
			// Marks the job as user-initiated, so progress is shown to the user.
			job.setUser(true);
			job.schedule();
		}
		catch (TeamRepositoryException e) {
			String msg = Messages.WorkspaceAndStreamHyperlinkHandler_ErrorOpeningWorkspaceLinkError + uri.toString();
			StatusUtil.log(this, msg, e);
			JFaceUtils.showError(Messages.WorkspaceAndStreamHyperlinkHandler_OpenWorkspaceErrorTitle, msg, e);
		}
		
		return Status.OK_STATUS;
	}

	protected AbstractPlaceWrapper getWrapper(URI uri, IProgressMonitor monitor) throws TeamRepositoryException {
		// 100 units split 30 for the repository lookup and 70 for the item fetch.
		SubMonitor sMonitor = SubMonitor.convert(monitor, 100);
		Location location = Location.location(uri);
		ITeamRepository server = AbstractDeliveryHyperlinkHandler.resolveTeamRepository(location, sMonitor.newChild(30));
		
		IWorkspace workspace = null;
		try {
			// A missing item is logged and shown here and turns into a null result, so open2 and
			// resolve see no wrapper rather than an exception.
			workspace = (IWorkspace) server.itemManager().fetchCompleteItem(location, 0, sMonitor.newChild(70));
		} catch (ItemNotFoundException e) {
			String msg = Messages.WorkspaceAndStreamHyperlinkHandler_DoesNotExistMessage;
			StatusUtil.log(this, msg, e);
			JFaceUtils.showError(Messages.WorkspaceAndStreamHyperlinkHandler_DoesNotExistTitle, msg, e);
			return null;
		}
		
		// An absent item, or one with no origin repository, is raised as a failure to resolve the
		// URI.
		if ((workspace == null) || (workspace.getOrigin() == null))
			throw new TeamRepositoryException(Messages.WorkspaceAndStreamHyperlinkHandler_CannotResolveUri);
		
		return AbstractPlaceWrapper.newWrapper(workspace);
	}
	
	@Override
	public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
        // first look for a place wrapper and unwrap it
        if (object instanceof AbstractPlaceWrapper) {
            // A place wrapper is replaced by its workspace so the handle branch below can build
            // the link.
            object = ((AbstractPlaceWrapper)object).getWorkspace();
        }
        if (object instanceof IWorkspaceHandle) {
            try {
            	IWorkspaceHandle wh = (IWorkspaceHandle) object;
            	// When the repository is not logged in, the result is null and the superclass is
            	// not tried.
            	if (!((ITeamRepository)wh.getOrigin()).loggedIn()) return null;
          
                // The reference comes from the handle's own repository; its comment becomes the
                // link label and the description is left empty.
                IReference ref = WorkspaceLocationFactory.createWorkspaceURI(
                		new ClientProviderFactory((ITeamRepository)wh.getOrigin()).getItemProvider(), wh, monitor);
                return new URIReference(
                		ref.getComment(), 
                		"", //$NON-NLS-1$
                        ref.createURI());
            } catch(IllegalStateException e) {
                // These failures are only logged, after which the superclass gets a chance to
                // build the link.
                StatusUtil.log(this, e);
            } catch (TeamRepositoryException e) {
            	StatusUtil.log(this, e);
			}
        }
        return super.createHyperlink(object, monitor);
	}

	public Object resolve(URI uri, ContextProvider context, IProgressMonitor monitor) throws CoreException {
		try {
			return getWrapper(uri, monitor);
		} catch (TeamRepositoryException e) {
			// Repository errors give null instead of a CoreException, just as a missing workspace
			// does inside getWrapper.
			return null;
		}
	}

	public boolean resolves(URI uri) {
        return handles(uri);
	}

	@Override
	public boolean links(Object object) {
        // Accepts the same two kinds of object that createHyperlink knows how to turn into a
        // workspace link.
        if (object instanceof AbstractPlaceWrapper) {
            return true;
        } else if (object instanceof IWorkspaceHandle) {
            return true;
        }
        return super.links(object);
	}

	@Override
	public IItemType guessItemType(URI uri) {
		String uriString = uri.toString();
		// A plain substring test on the whole URI text; stream and workspace browse actions both
		// map to the workspace item type, so stream links reach this handler.
		if (uriString.contains("#action=com.ibm.team.scm.browseStream")) { //$NON-NLS-1$
			return IWorkspace.ITEM_TYPE;
		}
		
		if (uriString.contains("#action=com.ibm.team.scm.browseWorkspace")) { //$NON-NLS-1$
			return IWorkspace.ITEM_TYPE;
		}
		
		return super.guessItemType(uri);
	}
}
