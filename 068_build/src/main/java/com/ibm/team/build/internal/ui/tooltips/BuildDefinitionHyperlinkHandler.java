/*
 * Connects build definitions to the hyperlink framework. It decides which objects and URIs it
 * handles, turns definitions and favorites into URI references, and turns URIs back into
 * definitions. A URI is resolved in three steps: getLocationFor keeps only absolute locations,
 * getBuildDefinitionHandle requires a build definition handle, and getTeamRepository prefers a
 * logged-in repository whose URI matches. The item is then fetched through that repository's item
 * manager. resolve returns null at the first failing step, while fetchBuildDefinition throws a
 * TeamRepositoryException naming the URI, which open2 turns into an error status.
 */
package com.ibm.team.build.internal.ui.tooltips;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.IBuildFavoriteItem;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.build.internal.ui.helper.ItemNotFoundHelper;
import com.ibm.team.build.internal.ui.tooltips.jobs.OpenBuildDefinitionEditorJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Hyperlink handler for build definitions
 */
public class BuildDefinitionHyperlinkHandler extends AbstractBuildItemHyperlinkHandler {

    /**
     * Constructor for BuildDefinitionHyperlinkHandler.
     */
    public BuildDefinitionHyperlinkHandler() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#links(java.lang.Object)
     */
    @Override
    public boolean links(Object object) {

        // Query node objects are accepted without inspecting their contents.
        if (object instanceof BuildDefinitionQueryNode) {
            return true;
        }

        // Raw definition handles and favorite items are both turned into links by createHyperlink
        // below.
        if (object instanceof IBuildDefinitionHandle || object instanceof IBuildFavoriteItem) {
            return true;
        }

        // Every other object is left to the superclass to decide.
        return super.links(object);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#resolve(java.net.URI)
     */
    public Object resolve(URI bdDescriptor, ContextProvider context) throws TeamRepositoryException {
        // getLocationFor yields null for a null URI or a non-absolute location, so only absolute
        // locations go further.
        Location builddefLoc= getLocationFor(bdDescriptor);
        if (builddefLoc == null) {
            return null;
        }
        // The handle is checked before the repository lookup, so a location naming another item
        // type returns null without searching repositories.
        IBuildDefinitionHandle bdHandle= getBuildDefinitionHandle(builddefLoc);
        if (bdHandle == null) {
            return null;
        }
        // A logged-in repository with a matching URI is preferred, ignoring a trailing slash;
        // otherwise the repository service is asked, and a URI it rejects with
        // IllegalArgumentException gives null.
        ITeamRepository teamRepository= getTeamRepository(builddefLoc, null);
        if (teamRepository == null) {
            return null;
        }
        IItemManager itemManager= teamRepository.itemManager();
        // Fetch failures propagate as TeamRepositoryException rather than turning into null.
        return itemManager.fetchCompleteItem(bdHandle, IItemManager.DEFAULT, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#open2(java.net.URI, com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IStatus open2(URI url, ContextProvider context, IProgressMonitor monitor) {
        try {
            // Both fetches run synchronously on the caller's monitor, and a failure in either
            // skips scheduling the editor.
            IBuildDefinition buildDefinition= fetchBuildDefinition(url, monitor);
            IProcessArea processArea= fetchProcessArea(buildDefinition, monitor);
            // The job is only scheduled, so OK status means the open was started, not that the
            // editor is showing; the repository is taken from the fetched definition's origin.
            new OpenBuildDefinitionEditorJob(buildDefinition, processArea, (ITeamRepository) buildDefinition.getOrigin(), null).schedule();
            return Status.OK_STATUS;
        } catch (final ItemNotFoundException e) {
            // A missing item is handed to the deleted-item helper as the handle carried in the
            // exception's data, and OK is returned instead of an error status; this catch sits
            // ahead of the general one.
            ItemNotFoundHelper.handleDeletedBuildItem((IItemHandle) e.getData(), IStatus.ERROR);
            return Status.OK_STATUS;
        } catch (TeamRepositoryException e) {
            // Other failures, including the invalid-URI, missing-repository and missing-definition
            // exceptions from fetchBuildDefinition, become an error status that keeps the cause.
            return new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(), IStatus.ERROR, TooltipsMessages.BuildDefinitionHyperlinkHandler_EXCEPTION_OPENING_DEFINITION, e);
        }
    }

    /**
     * fetch buildDefinition from URI
     * 
     * @throws TeamRepositoryException
     */
    protected IBuildDefinition fetchBuildDefinition(URI url, IProgressMonitor monitor) throws TeamRepositoryException {
        Location builddefLoc= getLocationFor(url);
        if (builddefLoc == null) {
            // Each failed step throws with a message bound to the URI text, so the resulting
            // status shows which link could not be opened.
            throw new TeamRepositoryException(NLS.bind(TooltipsMessages.BuildDefinitionHyperlinkHandler_INVALID_URI, url.toString()));
        }
        // Unlike resolve, the repository is looked up here before the handle is checked.
        ITeamRepository teamRepository= getTeamRepository(builddefLoc, null);
        if (teamRepository == null) {
            throw new TeamRepositoryException(NLS.bind(TooltipsMessages.BuildDefinitionHyperlinkHandler_NO_REPOSITORY, url.toString()));
        }
        IBuildDefinitionHandle bdHandle= getBuildDefinitionHandle(builddefLoc);
        if (bdHandle == null) {
            throw new TeamRepositoryException(NLS.bind(TooltipsMessages.BuildDefinitionHyperlinkHandler_NO_BUILD_DEFINITION, url.toString()));
        }
        IItemManager itemManager= teamRepository.itemManager();
        // The cast relies on the handle check above; progress is reported on the caller's monitor.
        IBuildDefinition buildDefinition= (IBuildDefinition) itemManager.fetchCompleteItem(bdHandle, IItemManager.DEFAULT, monitor);
        return buildDefinition;
    }

    /**
     * fetch the process area given a build definition
     * 
     * @throws TeamRepositoryException
     */
    private IProcessArea fetchProcessArea(IBuildDefinition buildDefinition, IProgressMonitor monitor) throws TeamRepositoryException {
        // The definition's origin serves as its repository, so the process area is fetched from
        // the same repository as the definition.
        ITeamRepository teamRepository= (ITeamRepository) buildDefinition.getOrigin();
        IItemManager itemManager= teamRepository.itemManager();
        return (IProcessArea) itemManager.fetchCompleteItem(buildDefinition.getProcessArea(), IItemManager.DEFAULT, monitor);
    }

    /**
     * @param url
     *            a Uri
     * @return true if the url is known to this handler even if it does not resolve
     */
    @Override
    public boolean handles(URI url) {
        // The no-exception variant turns TeamRepositoryException and IllegalArgumentException into
        // null, so a malformed URI answers false instead of throwing.
        Location builddefLoc= getLocationForUriNoException(url);
        if (builddefLoc == null) {
            return false;
        }
        // Nothing is fetched here, so true means only that the location names a build definition
        // handle, not that the definition exists.
        IBuildDefinitionHandle bdHandle= getBuildDefinitionHandle(builddefLoc);
        if (bdHandle == null) {
            return false;
        }
        return true;
    }

    /**
     * @param builddefLoc
     *            a valid build definition Location
     * @return the BuildDefinitionHandle referenced by the location
     */
    protected IBuildDefinitionHandle getBuildDefinitionHandle(Location builddefLoc) {
        ValidationHelper.validateNotNull("location", builddefLoc); //$NON-NLS-1$
        IBuildDefinitionHandle bhandle= null;
        // instanceof is false for a null item handle, which leaves the result null.
        if (builddefLoc.getItemHandle() instanceof IBuildDefinitionHandle) {
            bhandle= (IBuildDefinitionHandle) builddefLoc.getItemHandle();
        }
        return bhandle;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#createHyperlink(java.lang.Object, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public URIReference createHyperlink(Object object, IProgressMonitor monitor) {

        // build definition references
        if (object instanceof IBuildFavoriteItem) {
            IBuildFavoriteItem fave= (IBuildFavoriteItem) object;
            IItem item= fave.getItem();
            ITeamRepository repository= (ITeamRepository) item.getOrigin();
            // The URI is built from the repository URI directly, unlike getAbsoluteURI, which
            // prefers the public URI root.
            URI uri= Location.itemLocation(item, repository.getRepositoryURI()).toAbsoluteUri();
            // The favorite's own name, description and reference type are reused for the link.
            return new URIReference(fave.getItemName(), fave.getItemDescription(), fave.getItemReferenceType(), uri);
        }

        // build definition handle references
        if (object instanceof IBuildDefinitionHandle) {
            IBuildDefinitionHandle buildDefinitionHandle= (IBuildDefinitionHandle) object;
            ITeamRepository teamRepository= (ITeamRepository) buildDefinitionHandle.getOrigin();
            // A null origin gives a null repository and so a null URI, and the handle then falls
            // through to the superclass.
            URI uri= getAbsoluteURI(buildDefinitionHandle, teamRepository);
            if (uri != null) {
                IBuildDefinition buildDefinition;
                try {
                    buildDefinition= getBuildDefinitionForCreateHyperlink(buildDefinitionHandle, teamRepository);
                } catch (TeamRepositoryException e) {
                    // A fetch failure is logged and ends the call with null, without trying the
                    // superclass.
                    BuildUIPlugin.log(e);
                    return null;
                }
                if (buildDefinition != null) {
                    // The definition's ID is the visible label and is also bound into the
                    // alternate text.
                    String label= buildDefinition.getId();
                    String alt= NLS.bind(TooltipsMessages.BuildDefinitionHyperlinkHandler_LINK_TEXT, buildDefinition.getId());
                    return new URIReference(label, alt, uri);
                }
            }
        }

        // Reached for other objects, and for handles whose URI or definition came back null.
        return super.createHyperlink(object, monitor);
    }

    /**
     * @param buildDefinitionHandle
     *            a build definition handle
     * @return the build definition this handle refers to, or null if not known
     * @throws TeamRepositoryException
     *             if something went wrong fetching it
     */
    protected IBuildDefinition getBuildDefinitionForCreateHyperlink(IBuildDefinitionHandle buildDefinitionHandle, ITeamRepository teamRepository) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle); //$NON-NLS-1$
        // Without a repository nothing can be fetched, so null is returned.
        if (teamRepository == null) {
            return null;
        }

	// If we already know, and can get without fetching, use it.
        if (buildDefinitionHandle instanceof IBuildDefinition) {
            IBuildDefinition buildDefinition= (IBuildDefinition) buildDefinitionHandle;
            // A full definition item whose ID is already set needs no server round trip.
            if (buildDefinition.isPropertySet(IBuildDefinition.PROPERTY_ID)) {
        		return buildDefinition;
        	}
        }

        // Only the ID property is requested because createHyperlink reads nothing else; the result
        // is a partial item.
        List<String> propertyIds= new ArrayList<String>();
        propertyIds.add(IBuildDefinition.PROPERTY_ID);
        IItemManager itemManager= teamRepository.itemManager();
        IBuildDefinition buildDefinition= (IBuildDefinition) itemManager.fetchPartialItem(buildDefinitionHandle, IItemManager.DEFAULT, propertyIds, null);
        return buildDefinition;
    }

}
