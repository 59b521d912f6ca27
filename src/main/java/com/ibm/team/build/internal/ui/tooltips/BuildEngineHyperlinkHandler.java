/*
 * Resolves, opens and creates hyperlinks for build engine items, whose URIs map to a repository
 * Location holding a build engine handle. handles and resolve turn a URI into a Location, then
 * into a handle, and finally into a fully fetched engine. open2 goes through fetchBuildEngine and
 * fetchProcessArea before scheduling an editor job. createHyperlink works the other way, from a
 * handle to a URI labelled with the engine ID, and fetches only the ID property when the object it
 * was given lacks it.
 */
package com.ibm.team.build.internal.ui.tooltips;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.helper.ItemNotFoundHelper;
import com.ibm.team.build.internal.ui.tooltips.jobs.OpenBuildEngineEditorJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class BuildEngineHyperlinkHandler extends AbstractBuildItemHyperlinkHandler {

    /**
     * Returns the complete engine, or null when the URI has no location, the location's handle is
     * not an engine, or no repository is found. Fetch failures propagate as
     * TeamRepositoryException.
     */
    public Object resolve(URI uriReference, ContextProvider context) throws TeamRepositoryException {

        Location location = getLocationForUriNoException(uriReference);
        if (location != null) {
            IBuildEngineHandle buildEngineHandle = getBuildEngineHandle(location);
            if (buildEngineHandle != null) {
                ITeamRepository teamRepository = getTeamRepository(location, null);
                if (teamRepository != null) {
                    IBuildEngine buildEngine = (IBuildEngine) teamRepository.itemManager().fetchCompleteItem(buildEngineHandle,
                            0, null);
                    return buildEngine;
                }
            }
        }
        return null;
    }

    @Override
    public boolean links(Object buildEngine) {
        // allow the handle
        if (buildEngine instanceof IBuildEngineHandle) {
            return true;
        }

        return super.links(buildEngine);
    }
    
    @Override
    public URIReference createHyperlink(Object buildEngine, IProgressMonitor monitor) {
        // the handle may not contain all the attributes we need to create the hyperlink.
        if (buildEngine instanceof IBuildEngineHandle) {
            IBuildEngineHandle buildEngineHandle = (IBuildEngineHandle) buildEngine;

            // The handle's origin is taken to be the repository it came from.
            // getBuildEngineForCreateHyperlink returns null when that origin is null.
            ITeamRepository teamRepository = (ITeamRepository) buildEngineHandle.getOrigin();
            URI uri = getAbsoluteURI(buildEngineHandle, teamRepository);
            // If no URI or engine can be obtained, control falls through to the superclass rather
            // than returning a link without a label.
            if (uri != null) {
                IBuildEngine completeEngine;
                try {
                    completeEngine = getBuildEngineForCreateHyperlink(buildEngineHandle, teamRepository);
                } catch (TeamRepositoryException e) {
                    BuildUIPlugin.log(e);
                    return null;
                }
                if (completeEngine != null) {
                    // The engine ID serves both as the label and as the argument bound into the
                    // description message.
                    String label = completeEngine.getId();
                    String description = NLS.bind(TooltipsMessages.BuildEngineHyperlinkHandler_LINK_TEXT, completeEngine.getId());
                    
                    return new URIReference(label, description, uri);
                }
            }
        }

        return super.createHyperlink(buildEngine, monitor);
    }

    /**
     * Fetch problems never escape: a missing item is handed to the deleted-item helper and still
     * reported as OK, and any other repository failure is logged and returned as an ERROR status.
     * On success the editor opens later, when the scheduled job runs.
     */
    public IStatus open2(URI reference, ContextProvider context, IProgressMonitor monitor) {

        try {
            IBuildEngine buildEngine = fetchBuildEngine(reference, monitor);
            // The process area is fetched before the job is created because the editor job takes
            // the complete process area along with the engine.
            IProcessArea processArea = fetchProcessArea(buildEngine, monitor);
            OpenBuildEngineEditorJob openJob = new OpenBuildEngineEditorJob(buildEngine, processArea,
                    (ITeamRepository) buildEngine.getOrigin(), null);
            openJob.schedule();
            return Status.OK_STATUS;
        } catch (ItemNotFoundException e) {
            ItemNotFoundHelper.handleDeletedBuildItem((IItemHandle) e.getData(), 4);
            return Status.OK_STATUS;
        } catch (TeamRepositoryException e) {
            BuildUIPlugin.log(e);
            return new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(), IStatus.ERROR,
                    TooltipsMessages.BuildEngineHyperlinkHandler_EXCEPTION_FETCHING_ENGINE, e);
        }
    }

    /**
     * Each failed lookup step throws a TeamRepositoryException whose message names the reference,
     * so open2 can report all of them the same way.
     */
    protected IBuildEngine fetchBuildEngine(URI reference, IProgressMonitor monitor) throws TeamRepositoryException {

        Location location = getLocationFor(reference);
        if (location == null) {
            throw new TeamRepositoryException(NLS.bind(TooltipsMessages.BuildEngineHyperlinkHandler_INVALID_URI, reference.toString()));
        }

        ITeamRepository repository = getTeamRepository(location, null);
        if (repository == null) {
            throw new TeamRepositoryException(NLS.bind(TooltipsMessages.BuildEngineHyperlinkHandler_NO_REPOSITORY, reference.toString()));
        }

        IBuildEngineHandle engineHandle = getBuildEngineHandle(location);
        if (engineHandle == null) {
            throw new TeamRepositoryException(NLS.bind(TooltipsMessages.BuildEngineHyperlinkHandler_NO_BUILD_ENGINE, reference.toString()));
        }

        IBuildEngine buildEngine = (IBuildEngine) repository.itemManager().fetchCompleteItem(engineHandle, 0, monitor);
        return buildEngine;
    }

    /**
     * This is a second full fetch, made through the engine's origin repository rather than through
     * the URI's location.
     */
    private IProcessArea fetchProcessArea(IBuildEngine buildEngine, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository repository = (ITeamRepository) buildEngine.getOrigin();        
        IProcessArea processArea = (IProcessArea) repository.itemManager().fetchCompleteItem(buildEngine.getProcessArea(), 0, monitor);
        return processArea;
    }

    /**
     * The ID is the only property the hyperlink label and description need.
     */
    protected boolean hasRequiredCreateHyperlinkProperties(IBuildEngine buildEngine) {
        return buildEngine.isPropertySet(IBuildEngine.PROPERTY_ID);
    }
    
    /**
     * A URI is accepted only if it has no query part and maps to a Location whose item handle is a
     * build engine handle.
     */
    @Override
    public boolean handles(URI reference) {

        // cannot support queries
        if (reference.getQuery() != null) {
            return false;
        }

        Location location = getLocationForUriNoException(reference);
        if (location == null) {
            return false;
        }

        IBuildEngineHandle buildEngineHandle = getBuildEngineHandle(location);
        if (buildEngineHandle == null) {
            return false;
        }
        
        return true;
    }

    /**
     * Throws through ValidationHelper on a null location. Returns null for a location of any other
     * item type.
     */
    protected IBuildEngineHandle getBuildEngineHandle(Location location) {
        ValidationHelper.validateNotNull("location", location); //$NON-NLS-1$

        if(location.getItemHandle() instanceof IBuildEngineHandle ) {
            return (IBuildEngineHandle) location.getItemHandle();
        }
        return null;
    }

    /**
     * The buildEngineHandle may be a complete build engine already containing all the attributes required to create the hyperlink.
     */
    protected IBuildEngine getBuildEngineForCreateHyperlink(IBuildEngineHandle buildEngineHandle, ITeamRepository teamRepository) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$

        // A null repository yields null, and callers treat that as "no hyperlink".
        if (teamRepository == null) {
            return null;
        }
        if (buildEngineHandle instanceof IBuildEngine) {
            IBuildEngine buildEngine = (IBuildEngine) buildEngineHandle;
            if (hasRequiredCreateHyperlinkProperties(buildEngine)) {
                return buildEngine;
            }
        }

        /*
         * The buildEngineHandle did not contain all the attributes (properties)
         * required to create the hyperlink so we need to fetch the engine from
         * the repository, fetching only the attributes that are required.
         */
        ArrayList<String> requiredAttributes = new ArrayList<String>();
        // The partial fetch asks only for the ID, which is the property
        // hasRequiredCreateHyperlinkProperties checks.
        requiredAttributes.add(IBuildEngine.PROPERTY_ID);
        return (IBuildEngine)
            teamRepository.itemManager().fetchPartialItem(buildEngineHandle, 0, requiredAttributes, null);
    }
}
