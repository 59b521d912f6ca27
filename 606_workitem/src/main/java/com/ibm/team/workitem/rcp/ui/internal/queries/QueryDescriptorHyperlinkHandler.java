/*
 * Lets the hyperlink framework recognize, resolve, open and create links to saved query
 * descriptors. The handles and resolves tests and the two resolve methods all work from the item
 * type or object that URIService derives from the URI. open2 first picks a workbench window from
 * the caller's UI context, or else the global one. It then checks that the URI's repository is
 * known and valid, resolves the handle and shows its results in that window. createHyperlink goes
 * the other way, building a named URIReference from a handle when its repository is logged in, and
 * guessItemType recognizes query URIs by a substring.
 */
package com.ibm.team.workitem.rcp.ui.internal.queries;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class QueryDescriptorHyperlinkHandler extends HyperlinkHandler {
    /**
     * Type string stored in every URIReference that createHyperlink builds itself.
     */
    public static final String TYPE = IQueryDescriptor.class.getName();

    /**
     * handles and resolves apply the same test: the item type URIService finds in the URI must
     * equal the query descriptor item type, so a URI with no recognized type gives false.
     */
    public boolean handles(URI uri) {
        return IQueryDescriptor.ITEM_TYPE.equals(URIService.findItemType(uri));
    }
    
    public boolean resolves(URI uri) {
        return IQueryDescriptor.ITEM_TYPE.equals(URIService.findItemType(uri));
    }

    /**
     * Resolves with a null progress monitor; repository failures propagate unchanged as
     * TeamRepositoryException.
     */
    public Object resolve(URI uri, ContextProvider contextProvider) throws TeamRepositoryException {
        return URIService.resolveObject(uri, null);
    }

    public Object resolve(URI uri, ContextProvider contextprovider, IProgressMonitor progressmonitor) throws CoreException {
        try {
            return URIService.resolveObject(uri, progressmonitor);
        } catch (TeamRepositoryException e) {
            // The repository failure becomes an error status under this plugin's id with an empty
            // message, keeping the original exception as its cause.
            throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", "", e)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public IStatus open2(URI uri, ContextProvider context, IProgressMonitor progressmonitor) {
        try {
            IWorkbenchWindow window = null;
            // The UI context may be a workbench window itself or a bare Shell, which is matched to
            // the window owning it; any other context, or a shell no window owns, falls through to
            // the global lookup below.
            if (context != null) {
                Object ui = context.findUIContext();

                if (ui instanceof IWorkbenchWindow) {
                    window = (IWorkbenchWindow) ui;
                } else if (ui instanceof Shell) {
                    window = getWorkbenchWindow((Shell) ui);
                }
            }
            
            if (window == null) {
                window = getWorkbenchWindow();
            }
            
            // Without a window there is nowhere to show results, so an error is returned before
            // any repository work starts.
            if (window == null) {
                return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.QueryDescriptorHyperlinkHandler_COULD_NOT_LOCATE_WORKBENCHWINDOW); //$NON-NLS-1$
            }
            ITeamRepository teamRepository = URIService.findTeamRepository(uri);
            // An unknown repository yields CANCEL_STATUS rather than an error status.
            if (teamRepository == null) {
                return Status.CANCEL_STATUS;
            }
            IStatus status = FoundationUIUtils.validateRepository(teamRepository, false, progressmonitor);
            // Any non-OK validation status is handed back as is, and the query is never resolved.
            if (!status.isOK()) {
                return status;
            }
            
            Object obj = URIService.resolveObject(uri, progressmonitor);
            // The URI may resolve to some other kind of object; only query descriptor handles can
            // be shown.
            if (!(obj instanceof IQueryDescriptorHandle)) {
                return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.QueryDescriptorHyperlinkHandler_UNKNOWN_CLASS); //$NON-NLS-1$
            }
            
            IQueryDescriptorHandle query = (IQueryDescriptorHandle) obj;
            QueriesUI.showQueryResults(window, query);
            
            return Status.OK_STATUS;
        } catch (PermissionDeniedException e) {
            // A permission failure is reported to the user by dialog and then answered with
            // OK_STATUS, so no second error is raised for it.
            WorkItemUI.openPermissionDeniedDialog(Messages.QueryDescriptorHyperlinkHandler_QUERY);
            return Status.OK_STATUS;
        } catch (TeamRepositoryException e) {
            // Any other repository failure becomes an error status whose message ends with the
            // URI.
            return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.QueryDescriptorHyperlinkHandler_RESOLVE_FAILED + uri, e); //$NON-NLS-1$
        }
    }


/**
 * Only handles whose origin repository is logged in get a named link; a not-logged-in repository,
 * a null fetch result or a fetch failure (which is logged) all fall through to the superclass.
 */
public URIReference createHyperlink(Object object, IProgressMonitor progressmonitor) {	
	if(object instanceof IQueryDescriptorHandle) {
		IQueryDescriptorHandle queryHandle = (IQueryDescriptorHandle)object;
		ITeamRepository teamRepository = (ITeamRepository)queryHandle.getOrigin();
		if(teamRepository.loggedIn()) {
			Collection<String> props = new ArrayList<String> (2);
			props.add(IQueryDescriptor.NAME_PROPERTY);
			props.add(IQueryDescriptor.DESCRIPTION_PROPERTY);

			try {
				// A partial fetch of just name and description is enough for the link label and
				// tooltip text; no other properties of queryDesc are loaded.
				IQueryDescriptor queryDesc = (IQueryDescriptor) teamRepository.itemManager().fetchPartialItem(queryHandle, 0, props, progressmonitor);
				if(queryDesc != null) {
					// The link target is the item location resolved against the repository URI and
					// made absolute.
					URI queryURI = Location.itemLocation(queryDesc,teamRepository.getRepositoryURI()).toAbsoluteUri();
					return new URIReference(queryDesc.getName(), queryDesc.getDescription(), TYPE, queryURI);
				} 
			} catch(TeamRepositoryException te) {
				WorkItemRCPUIPlugin.getDefault().log(Messages.QueryDescriptorHyperlinkHandler_EXCEPTION_RESOLVING_QUERY_DESCRIPTOR, te);
			}
		}
	}
	
	return super.createHyperlink(object, progressmonitor);
}

	/**
	 * Claims every query handle regardless of login state, even though createHyperlink may still
	 * fall back to the superclass.
	 */
	public boolean links(Object object) {
        if (object instanceof IQueryDescriptorHandle) {
            return true;
        }
        return super.links(object);
    }

    /**
     * Prefers the active window; when none is active but windows exist, the first one is taken;
     * null only when no window is open.
     */
    private static IWorkbenchWindow getWorkbenchWindow() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        
        if (window == null) {
            if (workbench.getWorkbenchWindowCount() > 0) {
                window = workbench.getWorkbenchWindows()[0];
            } else {
                return null;
            }
        }
        
        return window;       
    }
    
    /**
     * Matches by shell equality, returning null when the shell belongs to no workbench window.
     */
    private static IWorkbenchWindow getWorkbenchWindow(Shell shell) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
        
        for (int i=0;i<windows.length;i++) {
            if (windows[i].getShell().equals(shell)) {
                return windows[i];
            }
        }   
        
        return null;
    }

    @Override
    public IItemType guessItemType(URI uri) {
        // Any URI whose text contains the run-saved-query id is taken as a query descriptor,
        // wherever the id appears; other URIs go to the superclass.
        String uriString = uri.toString();
        if (uriString.contains("com.ibm.team.workitem.runSavedQuery")) { //$NON-NLS-1$
	        return IQueryDescriptor.ITEM_TYPE;
	    }
        return super.guessItemType(uri);
    }
}
