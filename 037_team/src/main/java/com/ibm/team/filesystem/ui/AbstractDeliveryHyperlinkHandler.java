/*
 * Opens change sets, baselines and related delivery items from hyperlink URIs, and offers static
 * helpers that show change sets or a baseline comparison in the UI. A URI is accepted when it
 * parses into a Location that the subclass's handles(Location) accepts. Opening turns every URI
 * into a Location, and doOpen parses them into a DeliveryLinkData. That data goes to the
 * subclass's open(DeliveryLinkData, IProgressMonitor). Not-logged-in and connection failures end
 * quietly with an OK status, while other repository failures become error statuses.
 */
package com.ibm.team.filesystem.ui;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.progress.UIJob;

/**
 * Abstract implementation of hyperlink handlers that open the change set /
 * baseline / changes viewers.
 */
public abstract class AbstractDeliveryHyperlinkHandler extends AbstractFilesystemHyperLinkHandler {

    /**
     * Opens the change summary view on a list of change sets.
     * 
     * @param changeSets
     *            the change sets to open
     */
    public static void openChangesView(final List<IChangeSetHandle> changeSets) {
        // Passing a null workspace makes the change sets open without a snapshot context.
        openChangesView(null, changeSets);
    }

    /**
     * Opens the change summary view on the parent workspace with the change
     * sets
     * 
     * @param workspace
     *            parent workspace (may be null)
     * @param changeSets
     *            the change sets
     */
    public static void openChangesView(final IWorkspaceHandle workspace, final List<IChangeSetHandle> changeSets) {
        // The view is opened inside a UIJob because it must be touched on the UI thread; the
        // method only schedules the job and returns before the view appears.
        final UIJob job = new UIJob(Messages.AbstractDeliveryHyperlinkHandler_OpeningChangeSummaryJobName) {
            public IStatus runInUIThread(IProgressMonitor monitor) {
                IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
                // If there is no workbench page, nothing is opened, yet the job still reports OK.
                if (page != null) {
                    if (workspace == null) {
                        ChangeSummaryView.open(new ChangeSetInput(changeSets).getOutgoing(), changeSets);
                    } else {
                        // The workspace is converted to a SnapshotId so the ChangeSetInput is
                        // built relative to that workspace's state.
                        SnapshotId sid = SnapshotId.getSnapshotId(workspace);
                        ChangeSummaryView.open(new ChangeSetInput(sid, changeSets).getOutgoing(), changeSets);
                    }
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * Opens the change explorer (aka compare layer) view on two baselines
     * 
     * @param baseline1
     *            the left baseline
     * @param baseline2
     *            the right baseline
     */
    public static void openChangesView(final ITeamRepository repo, final IBaselineHandle baseline1, final IBaselineHandle baseline2) {
        final UIJob job = new UIJob(Messages.AbstractDeliveryHyperlinkHandler_OpeningChangeExplorerJobName) {
            public IStatus runInUIThread(IProgressMonitor monitor) {
                IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
                if (page != null) {
                    // Both baselines are wrapped as BaselineIds against the same repository, and
                    // the UI context comes from the page's own shell and page.
                    ChangesViewConverter.compare(UIContext.createPageContext(page.getWorkbenchWindow().getShell(), page), BaselineId.create(repo, baseline1),
                            BaselineId.create(repo, baseline2));
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    public boolean handles(URI uri) {
        Location location;
        try {
            // Any exception from parsing or from the subclass test makes the answer false rather
            // than propagating to the caller.
            location = Location.location(uri);
            return handles(location);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tests whether this handler handles the given location.
     * 
     * @param location
     *            the location to test
     * @return true iff the location is handled
     */
    public abstract boolean handles(Location location);

    public boolean resolves(URI uri) {
        // A URI is reported as resolvable exactly when this handler handles it.
        return handles(uri);
    }

    public IStatus open2(URI uri, ContextProvider contextProvider, IProgressMonitor progressMonitor) {
        // The single URI is wrapped in a one-element list so it follows the same path as a
        // multi-URI open.
        return open(Collections.singletonList(uri), contextProvider, progressMonitor);
    }

    /**
     * Open the change set, baseline, etc. object that the URIs encode.
     * 
     * @param uris
     *            URIs to open
     * @param contextProvider
     *            context provider
     * @param monitor
     *            progress monitor
     */
    public IStatus open(List<URI> uris, ContextProvider contextProvider, IProgressMonitor monitor) {
        try {
            // Every URI is converted before doOpen runs, so the parse step always works on
            // Locations.
            List<Location> locations = new ArrayList<Location>(uris.size());
            for (URI uri : uris) {
                locations.add(Location.location(uri));
            }
            return doOpen(locations, contextProvider, monitor);
        } catch (NotLoggedInException e) {
            // Not being logged in is not treated as an error, so the caller gets OK and no error
            // status.
            return Status.OK_STATUS;
        } catch (ConnectionException e) {
            return Status.OK_STATUS;
        } catch (TeamRepositoryException e) {
            return StatusUtil.newStatus(this, Messages.AbstractDeliveryHyperlinkHandler_ErrorOpeningChangeSetReferences, e);
        }
    }

    /**
     * Open the change set, baseline, etc. object that the locations encode.
     * 
     * @param locations
     *            locations to open
     * @param monitor
     *            progress monitor
     */
    public IStatus doOpen(List<Location> locations, ContextProvider contextProvider, IProgressMonitor monitor) {
        try {
            // The monitor is split into two units, and parsing consumes one of them.
            SubMonitor localMonitor = SubMonitor.convert(monitor, 2);
            DeliveryLinkData data = parse(locations, localMonitor.newChild(1));
            // Cancellation during parsing ends the open quietly with OK, before anything is shown.
            if (localMonitor.isCanceled())
                return Status.OK_STATUS;
            // Parsing returns null when the first location is rejected, no usable item handle
            // remains, or every fetched item is null.
            if (data == null)
                return StatusUtil.newStatus(this, com.ibm.team.internal.filesystem.ui.Messages.AbstractDeliveryHyperlinkHandler_ERROR_CHANGESET_NOTACCESSIBLE);
            open(data, monitor);
        } catch (NotLoggedInException e) {
            return Status.OK_STATUS;
        } catch (ConnectionException e) {
            return Status.OK_STATUS;
        } catch (FileSystemStatusException e) {
            // This exception already carries a status, which is returned unchanged.
            return e.getStatus();
        } catch (TeamRepositoryException e) {
            return StatusUtil.newStatus(this, Messages.AbstractDeliveryHyperlinkHandler_ErrorOpeningChangeSetReferences, e);
        }
        return Status.OK_STATUS;
    }

    /**
     * Open the referenced change set, baseline, etc. object
     * 
     * @param data
     *            URI reference data
     * @param monitor
     *            progress monitor
     * @throws TeamRepositoryException
     */
    protected abstract void open(DeliveryLinkData data, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * The handler test guards the lookup, so an unhandled location yields null instead of a fetch.
     */
    public DeliveryLinkData parse(Location location, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
        if (!handles(location))
            return null;
        ITeamRepository repository = resolveTeamRepository(location, monitor);
        // fetch the item
        IItemManager itemManager = repository.itemManager();
        @SuppressWarnings("unchecked")
        IItem item = itemManager.fetchCompleteItem(location, 0, monitor);
        if (item == null)
            throw new FileSystemException(NLS.bind(Messages.AbstractDeliveryHyperlinkHandler_ErrorChangeSetNotAccessableWithLocation, location.toAbsoluteUri()));

        // The workspace is optional; extractWorkspace yields null when the location has no
        // workspace query parameter or the fetch fails.
        IWorkspace workspace = extractWorkspace(location, monitor);
        // Only the presence of the delivery event-category parameter matters, and its value is
        // ignored.
        String deliveryEvent = getQueryParam(location, "com.ibm.team.scm.eventCategory.delivery");
        return new DeliveryLinkData(repository, location, item, workspace, deliveryEvent != null);
    }

    public DeliveryLinkData parse(List<Location> locations, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
        // Only the first location is tested against the handler, and the others are assumed to be
        // of the same kind.
        if (!handles(locations.get(0)))
            return null;
        List<IItemHandle> handles = new ArrayList<IItemHandle>(locations.size());
        List<Location> newLocations = new ArrayList<Location>(locations.size());
        for (Location location : locations) {
            // A location without an item handle gets one more chance through conversion to a
            // legacy resource URI. If the conversion throws or yields no handle, the location is
            // dropped without error. For example, with three locations where the second cannot be
            // converted, two handles are fetched.
            if (location.getItemHandle() == null) {
                // try to convert the URI into a legacy resource URI
                URI origUri = location.toAbsoluteUri();
                URI newURI = null;
                try {
                    newURI = OslcLinkUtil.convertToLegacyResourceUri(origUri);
                } catch (URISyntaxException e) {
                    // ignore
                }
                if (newURI != null) {
                    Location l = Location.location(newURI);
                    if (l != null) {
                        IItemHandle handle = l.getItemHandle();
                        if (handle != null) {
                            newLocations.add(l);
                            handles.add(handle);
                        }
                    }
                }
            } else {
                handles.add(location.getItemHandle());
                newLocations.add(location);
            }
        }
        // Every location was dropped, so there is nothing to fetch.
        if (newLocations.isEmpty())
            return null;
        // The repository, the workspace and the delivery flag all come from the first surviving
        // location only.
        Location firstLocation = newLocations.get(0);
        ITeamRepository repository = resolveTeamRepository(firstLocation, monitor);
        IItemManager itemManager = repository.itemManager();
        @SuppressWarnings("unchecked")
        List<IItem> items = itemManager.fetchCompleteItems(handles, 0, monitor);
        List<IItem> itemsForData = new ArrayList<IItem>();
        // Null entries are filtered out, so two fetched entries with one null leave a single item
        // here.
        for (int i = 0; i < items.size(); i++) {
            IItem item = items.get(i);
            if (item != null) {
                itemsForData.add(item);
            }
        }
        // If no fetched item exists, the links are treated as not accessible.
        if (itemsForData.size() == 0)
            return null;

        IWorkspace workspace = extractWorkspace(firstLocation, monitor);
        String deliveryEvent = getQueryParam(firstLocation, "com.ibm.team.scm.eventCategory.delivery");
        return new DeliveryLinkData(repository, locations, items, workspace, deliveryEvent != null);
    }

}
