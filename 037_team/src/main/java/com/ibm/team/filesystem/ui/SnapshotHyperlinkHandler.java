/*
 * Turns snapshot (baseline set) items into hyperlinks and back, and opens them in an editor.
 * handles accepts a URI only when its parsed location names the baseline set item type. resolve
 * fetches the complete item from the repository and wraps it, attaching the owner's workspace
 * connection when that can be reached. open2 calls resolve and then schedules a UI job that opens
 * the snapshot editor. links and getBaselineSet accept the same three kinds of object, and
 * createHyperlink builds a URI reference from the fetched item's name and comment.
 */
package com.ibm.team.filesystem.ui;

import com.ibm.team.filesystem.ui.views.SnapshotEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.progress.UIJob;

public class SnapshotHyperlinkHandler extends HyperlinkHandler {
    /**
     * Opens the snapshot referenced by the URI.
     */
    public IStatus open2(URI uri, ContextProvider context, IProgressMonitor monitor) {
        // Stays OK when the URI is not a snapshot URI or resolve gives null, so nothing opens and
        // nothing is reported.
        IStatus status = Status.OK_STATUS;
        if(handles(uri)) {
            try {
                RawSnapshotWrapper wrapper = (RawSnapshotWrapper) resolve(uri, context, monitor);
                if (wrapper != null) {
                    // The snapshot is read here, off the UI thread, so the job only has to capture
                    // this final local.
                    final IBaselineSet baselineSet = wrapper.getSnapshot();
                    UIJob uiJob = new UIJob(Messages.SnapshotHyperlinkHandler_OpeningSnapshotJobTitle) {
                        @Override
                        public IStatus runInUIThread(IProgressMonitor monitor) {
                            // With no active workbench page, the job does nothing and still
                            // reports OK.
                            IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
                            if(page != null)
                                TeamPlacePart2.open(page, SnapshotEditorInput.newForEdit(baselineSet));
                            return Status.OK_STATUS;
                        }
                    };
                    // Scheduling does not wait, so open2 returns OK before the editor opens.
                    uiJob.schedule();
                }
            } catch (CoreException e) {
                // Repository failures that resolve wraps in a CoreException come back as this
                // status instead of being thrown.
                return e.getStatus();
            }
        }
        return status;
    }

    /**
     * Determines whether the specified
     * URI represents a snapshot item.
     */
    public boolean handles(URI uri) {
        try {
            // Any exception while parsing or reading the location makes the URI count as not
            // handled rather than failing.
            Location location = Location.location(uri);
            if (location.getItemType() == IBaselineSet.ITEM_TYPE)
                return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Determines whether the specified
     * Object can be linked.
     */
    @Override
    public boolean links(Object object) {
        // Uses the same checks in the same order as getBaselineSet, so objects accepted here can
        // normally be turned into a handle by createHyperlink.
        RawSnapshotWrapper rawSnapshotWrapper = (RawSnapshotWrapper)Adapters.getAdapter(object, RawSnapshotWrapper.class);
        if (rawSnapshotWrapper != null)
            return true;
        SnapshotWrapper snapshotWrapper = (SnapshotWrapper)Adapters.getAdapter(object, SnapshotWrapper.class);
        if (snapshotWrapper != null)
            return true;
        if (object instanceof IBaselineSetHandle)
            return true;
        return super.links(object);
    }
    
    @Override
    public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
        // Two units: one for the item fetch and one for the superclass fallback; a call uses only
        // one of them.
        SubMonitor sm = SubMonitor.convert(monitor, 2);
        try {
            IBaselineSetHandle bs = getBaselineSet(object);
            if (bs != null) {
                // The origin is the repository the handle came from; its URI forms the link's
                // absolute location.
                ITeamRepository repo = (ITeamRepository)bs.getOrigin();
                Location location = Location.itemLocation(bs, repo.getRepositoryURI());
                // The full item is fetched because a handle does not carry the name and comment
                // used as the link's label and description.
                IBaselineSet bsItem = (IBaselineSet) repo.itemManager().fetchCompleteItem(bs, 0, sm.newChild(1));
                return new URIReference(bsItem.getName(), bsItem.getComment(), location.toAbsoluteUri());
            }
        } catch (TeamRepositoryException e) {
            // A repository failure yields no link at all, without trying the superclass.
            return null;
        }
        return super.createHyperlink(object, sm.newChild(1));
    }

    public boolean resolves(URI uri) {
        return handles(uri);
    }

    public Object resolve(URI uri, ContextProvider context, IProgressMonitor monitor) throws CoreException {
        // Three units: repository lookup, item fetch and workspace connection.
        SubMonitor sm = SubMonitor.convert(monitor, 3);
        try {
            Location location = Location.location(uri);
            
            // URIs for other item types give null, which open2 treats as nothing to open.
            if (!handles(uri))
                return null;

            ITeamRepository server = ChangeSetHyperlinkHandler.resolveTeamRepository(location, sm.newChild(1));
            IItemManager itemManager = server.itemManager();
            
            IBaselineSet item = (IBaselineSet) itemManager.fetchCompleteItem(location, 0, sm.newChild(1));
            
            
            IWorkspaceConnection ws = null;
            try {
                // If the owning workspace is missing or not accessible, the snapshot is still
                // returned, wrapped without a connection.
                ws = SCMPlatform.getWorkspaceManager(server).getWorkspaceConnection(item.getOwner(), sm.newChild(1));
            } catch (ItemNotFoundException e) {
                return new RawSnapshotWrapper(item);
            } catch (PermissionDeniedException e) {
                return new RawSnapshotWrapper(item);
            }
            return new SnapshotWrapper(ws, item);
        } catch (TeamRepositoryException e) {
            // Any other repository error becomes a CoreException whose message names the URI.
            throw new CoreException(StatusUtil.newStatus(this, NLS.bind(Messages.SnapshotHyperlinkHandler_UnableToResolveUriError, uri, new Object[] {  }), e));
        } finally {
            // Run in finally so the monitor is completed on early returns and exceptions too.
            sm.done();
        }
    }

    /**
     * Returns the handle from a raw wrapper, a wrapper, or the object itself; null tells
     * createHyperlink to fall back to the superclass.
     */
    protected IBaselineSetHandle getBaselineSet(Object object) {
        RawSnapshotWrapper rawSnapshotWrapper = (RawSnapshotWrapper)Adapters.getAdapter(object, RawSnapshotWrapper.class);
        if (rawSnapshotWrapper != null)
            return rawSnapshotWrapper.getSnapshot();
        
        SnapshotWrapper snapshotWrapper = (SnapshotWrapper)Adapters.getAdapter(object, SnapshotWrapper.class);
        if (snapshotWrapper != null)
            return snapshotWrapper.getSnapshot();
        
        if (object instanceof IBaselineSetHandle)
            return (IBaselineSetHandle) object;
        
        return null;
    }
}
