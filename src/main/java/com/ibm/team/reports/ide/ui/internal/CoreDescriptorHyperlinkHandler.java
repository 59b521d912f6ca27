/*
 * Lets the hyperlink framework link to, resolve and open report descriptors and report query
 * descriptors. A URI is accepted only when it parses to an absolute repository Location whose item
 * handle is one of those two descriptor handle types. resolve connects to that location's
 * repository and fetches the complete item, and open turns the result into the matching open
 * action. createHyperlink goes the other way, building a URIReference from a descriptor or a
 * CoreNode wrapping one.
 */
package com.ibm.team.reports.ide.ui.internal;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.reports.common.ICoreDescriptor;
import com.ibm.team.reports.common.ICoreDescriptorHandle;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptorHandle;
import com.ibm.team.reports.ide.ui.internal.actions.OpenReportAction;
import com.ibm.team.reports.ide.ui.internal.actions.OpenReportQueryAction;
import com.ibm.team.reports.ide.ui.internal.nodes.CoreNode;
import com.ibm.team.reports.ide.ui.internal.nodes.QueryNode;
import com.ibm.team.reports.ide.ui.internal.nodes.ReportNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class CoreDescriptorHyperlinkHandler extends HyperlinkHandler {

    /**
     * handles and resolves apply the same test: the URI must map to a report or report query
     * descriptor handle.
     */
    public boolean handles(URI uri) {
        if (getHandle(uri) != null) {
            return true;
        }
        return false;
    }

    public boolean resolves(URI uri) {
        if (getHandle(uri) != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean links(Object object) {
        // A tree node is unwrapped to its descriptor so nodes and bare handles get the same
        // answer; anything else is left to the superclass.
        if (object instanceof CoreNode) {
            object = ((CoreNode) object).getDescriptor();
        }
        if (object instanceof IReportDescriptorHandle || object instanceof IReportQueryDescriptorHandle) {
            return true;
        }
        return super.links(object);
    }

    /**
     * Each failing step yields null instead of an error: no absolute location, no reachable
     * repository, a handle of another type, or a fetched item that is not an ICoreDescriptor.
     */
    public Object resolve(URI uri, ContextProvider context) throws TeamRepositoryException {
        Location location = getLocationFor(uri);
        if (location == null) {
            return null;
        }

        IProgressMonitor moniter = new NullProgressMonitor();
        ITeamRepository repository = getTeamRepository(location, moniter);
        if (repository == null) {
            return null;
        }

        ICoreDescriptorHandle cdHandle = getHandle(location);
        if (cdHandle == null) {
            return null;
        }

        // Runs synchronously with a progress monitor that reports nothing, so the call blocks
        // until the repository answers.
        Object object = repository.itemManager().fetchCompleteItem(cdHandle, 1, moniter);
        if (object instanceof ICoreDescriptor) {
            return object;
        }
        return null;
    }

    public void open(URI uri, ContextProvider context, IProgressMonitor monitor) {
        try {
            Object object = resolve(uri, context);
            if (object != null) {
                if (object instanceof IReportDescriptor) {
                    // The report node gets an empty string as its second argument.
                    new OpenReportAction(new ReportNode((IReportDescriptor) object, "")).run(); //$NON-NLS-1$
                } else if (object instanceof IReportQueryDescriptor) {
                    new OpenReportQueryAction(new QueryNode((IReportQueryDescriptor) object)).run();
                }
            }
        } catch (TeamRepositoryException e) {
            // errors are ignored
        }
    }

    @Override
    public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
        if (object != null) {
            if (object instanceof CoreNode) {
                object = ((CoreNode) object).getDescriptor();
            }
            if (object instanceof IReportDescriptor || object instanceof IReportQueryDescriptor) {

                // The descriptor's origin must be an ITeamRepository, since its repository URI is
                // read through that cast to build the absolute location.
                ICoreDescriptor cd = (ICoreDescriptor) object;
                Location location = Location.itemLocation(cd, ((ITeamRepository) cd.getOrigin()).getRepositoryURI());
                if (location != null) {
                    URI uri = location.toAbsoluteUri();
                    if (uri != null) {
                        String details = cd.getDescription();
                        // A null description becomes an empty string, so the reference always
                        // carries non-null details.
                        if (details == null) {
                            details = ""; //$NON-NLS-1$
                        }
                        return new URIReference(cd.getName(), details, uri);
                    }
                }

            }
        }
        return super.createHyperlink(object, monitor);
    }

    private Location getLocationFor(URI uri) {
        if (uri == null) {
            return null;
        }

        try {
            Location location = Location.location(uri);
            if (!location.isAbsolute()) {
                return null;
            }
            return location;
        } catch (Exception e) {
            return null;
        }

    }

    private ICoreDescriptorHandle getHandle(URI uri) {
        Location location = getLocationFor(uri);
        if (location == null) {
            return null;
        }
        ICoreDescriptorHandle cdHandle = getHandle(location);
        return cdHandle;
    }

    private ICoreDescriptorHandle getHandle(Location location) {
        if (!(location.getItemHandle() instanceof IReportDescriptorHandle) && !(location.getItemHandle() instanceof IReportQueryDescriptorHandle)) {
            return null;
        }
        return (ICoreDescriptorHandle) location.getItemHandle();
    }

    private ITeamRepository getTeamRepository(Location location, IProgressMonitor monitor) {
        try {
            String repoUri = location.getRepoUri();
            ITeamRepository the_repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repoUri, monitor);
            return the_repo;
        } catch (Exception e) {
            return null;
        }
    }
}
