package com.ibm.rdm.fronting.server.services.history.neighbors;

import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.history.Neighbor;
import com.ibm.rdm.fronting.server.common.history.Neighbors;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.tasks.Task;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Task to add to / remove from the requested neighbor or neighbors resources.
 * If the neighbors resource for an artifact doesn't exist, then it is created.
 */
public class AddToNeighborsTask extends Task {

    private static Log logger = LogFactory.getLog(AddToNeighborsTask.class);

    private CoreParams coreParams;
    private Map<String,Neighbors> neighborsToAdd;
    private Map<String, Neighbors> neighborsToRemove;
    
    /**
     * Add to the neighbors resources given
     * 
     * @param coreParams info about the client request (user, project, component, etc.)
     * @param neighborsToAdd map keyed by neighbors resource URI with values of neighbor info to add
     */
    public AddToNeighborsTask(CoreParams coreParams, Map<String,Neighbors> neighborsToAdd) {
        // neighborsToRemove stays null with this constructor; execute treats a null map as empty.
        this.coreParams = coreParams;
        this.neighborsToAdd = neighborsToAdd;
    }
    
    /**
     * Add to and remove from the neighbors resources given
     * 
     * @param coreParams info about the client request (user, project, component, etc.)
     * @param neighborsToAdd map keyed by neighbors resource URI with values of neighbor info to add
     * @param neighborsToRemove map keyed by neighbors resource URI with values of neighbor info to remove
     */
    public AddToNeighborsTask(CoreParams coreParams, Map<String,Neighbors> neighborsToAdd, Map<String,Neighbors> neighborsToRemove) {
        this.coreParams = coreParams;
        this.neighborsToAdd = neighborsToAdd;
        this.neighborsToRemove = neighborsToRemove;
    }
    
    @Override
    public String getName() {
        return "Add to Neighbors Task";
    }

    @Override
    protected RDMStatus execute(IProgressMonitor monitor) throws Exception {

        if (logger.isDebugEnabled()) {
            logger.debug("Running task to add neighbors, this many neighbors resources to ADD passed in: " + (neighborsToAdd == null ? 0 : neighborsToAdd.size()));
            if (neighborsToRemove != null) {
                logger.debug("Running task to add neighbors, this many neighbors resources to REMOVE passed in: " + neighborsToRemove.size());
            }
        }
        
        // Union of both key sets, so a URI present only in the remove map is still processed, and
        // a URI in both maps is processed once with its add and remove content together.
        Set<String> allNeighborsResourcesToProcess = new HashSet<>();
        if (neighborsToAdd != null) {
            allNeighborsResourcesToProcess.addAll(neighborsToAdd.keySet());
        }
        if (neighborsToRemove != null) {
            allNeighborsResourcesToProcess.addAll(neighborsToRemove.keySet());
        }
        // An exception while processing one resource ends the loop, so later resources are not
        // processed.
        for (String neighborUri : allNeighborsResourcesToProcess) {
            String artifactUri = null;
            Neighbors neighborToAdd = null;
            Neighbors neighborToRemove = null;
            if (neighborsToAdd != null) {
                neighborToAdd = neighborsToAdd.get(neighborUri);
                if (neighborToAdd != null) {
                    // The add entry's URL takes precedence; the remove entry supplies it only when
                    // the URI has no add entry.
                    artifactUri = neighborToAdd.getUrl();
                }
            }
            if (neighborsToRemove != null) {
                neighborToRemove = neighborsToRemove.get(neighborUri);
                if (neighborToRemove != null) {
                    if (artifactUri == null) {
                        artifactUri = neighborToRemove.getUrl();
                    }
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("  Artifact Resource: " + artifactUri);
            }
            if (artifactUri.contains("revision")) {
                artifactUri = artifactUri.substring(0, artifactUri.indexOf('?'));
            }
            processOneNeighborsResource(neighborToAdd, neighborToRemove, artifactUri);
        }
        
        logger.debug("Exiting task to add neighbors, done with updates.");
        return RDMStatus.OK;
    }

    /**
     * Update the neighbors resource with the contents of
     * the neighbors to add and remove, as appropriate.
     * <p>
     * If the neighbors resource does not already exist, create it
     * with the 'to add' content.
     * <p>
     * If the neighbors resource exists, and the given neighbor info does not 
     * already exist in the current neighbors resource,
     * then 'add' the contents and 'remove' the contents as appropriate.
     * 
     * @param neighborToAdd a Neighbors object with contents containing relations to add
     * @param neighborToRemove a Neighbors object with contents containing relations to remove
     * @param artifactUri the URI of the artifact associated with this Neighbors resource
     */
    private void processOneNeighborsResource(Neighbors neighborToAdd, Neighbors neighborToRemove, String artifactUri) {
        String neighborsUri = Neighbors.resourcesToNeighborsUrl(artifactUri);
        NeighborsParams neighborsParams = (NeighborsParams)coreParams.init(new NeighborsParams());
        neighborsParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
        neighborsParams.setConceptUri(neighborsUri);
        IServiceResponse response = null;
        try {
            // Only NotFoundException is absorbed; it leaves response null, which selects the
            // create branch. Any other exception propagates out of execute.
            response = NeighborsService.GET.create(neighborsParams).execute();
        } catch (NotFoundException nfe) {
            // not found: the resource is created below
        }
        // Update path when the resource exists. In the create path, the incoming add object itself
        // is modified (repair version forced to 1, removals applied) and sent as the new resource.
        if (response != null) {
            // Resource exists
            Neighbors existingNeighbors = (Neighbors) response.getAdapter(Neighbors.class);
            if (logger.isDebugEnabled()) {
                logger.debug("    Neighbor resource currently exists: " + neighborsUri + 
                             ", current legacy flag = " + existingNeighbors.isLegacyChangeLogsProcessed() +
                             ", version = " + existingNeighbors.getNeighborsModelVersion() +
                             ", repair version = " + existingNeighbors.getNeighborsRepairVersion());
                        
                logger.debug("    Exists and etag is : " + response.getEtag());
            }
            int existingNeighborsVersion = existingNeighbors.getNeighborsModelVersion();
            boolean existingNeighborsLegacyProcessed = existingNeighbors.isLegacyChangeLogsProcessed();
            int existingNeighborsRepairVersion = existingNeighbors.getNeighborsRepairVersion();
            int newNeighborsVersion;
            boolean newNeighborsLegacyProcessed;
            int newNeighborsRepairVersion;
            // Flags and versions come from the add entry when there is one, otherwise from the
            // remove entry.
            if (neighborToAdd != null) {
                newNeighborsVersion = neighborToAdd.getNeighborsModelVersion();
                newNeighborsLegacyProcessed = neighborToAdd.isLegacyChangeLogsProcessed();
                newNeighborsRepairVersion = neighborToAdd.getNeighborsRepairVersion();
            }
            else {
                newNeighborsVersion = neighborToRemove.getNeighborsModelVersion();
                newNeighborsLegacyProcessed = neighborToRemove.isLegacyChangeLogsProcessed();
                newNeighborsRepairVersion = neighborToRemove.getNeighborsRepairVersion();
            }
            
            // Update based on which one is the latest
            if (existingNeighborsLegacyProcessed && !newNeighborsLegacyProcessed) {
                // Out of date, keep the existing one
                newNeighborsLegacyProcessed = existingNeighborsLegacyProcessed;
            }
            if (existingNeighborsVersion > newNeighborsVersion) {
                // Out of date, keep the existing one
                newNeighborsVersion = existingNeighborsVersion;
            }
            if (existingNeighborsRepairVersion > newNeighborsRepairVersion) {
                // Out of date, keep the existing one
                newNeighborsRepairVersion = existingNeighborsRepairVersion;
            }
            
            // See if we need to update the resource
            boolean needUpdate = false;
            
            // Are we changing the other information?
            boolean legacyChangeLogsProcessedChanging = (existingNeighborsLegacyProcessed ^ newNeighborsLegacyProcessed);
            boolean versionChanging = (existingNeighborsVersion != newNeighborsVersion);
            boolean repairVersionChanging = (existingNeighborsRepairVersion != newNeighborsRepairVersion);
            
            // Are we adding info not already there?
            Collection<Neighbor> allExistingNeighbors = existingNeighbors.getNeighbors();
            boolean allNeighborsToAddAreThere = true;
            if (neighborToAdd != null) {
                // Only relations not already present trigger a write; the check relies on Neighbor
                // equality.
                allNeighborsToAddAreThere = allExistingNeighbors.containsAll(neighborToAdd.getNeighbors());
            }
            // Any non-empty remove list forces an update, whether or not those relations are
            // present in the resource.
            int neighborsLeftToRemove = 0;
            if (neighborToRemove != null) {
                neighborsLeftToRemove = neighborToRemove.getNeighbors().size();
            }
            
            // One of the above affects the resource, so we'll want to update it
            needUpdate = legacyChangeLogsProcessedChanging ||
                         versionChanging ||
                         repairVersionChanging ||
                         !allNeighborsToAddAreThere ||
                         (neighborsLeftToRemove > 0);
            
            // Skip update if we don't need to modify it
            if (needUpdate) {
                if (logger.isDebugEnabled()) {
                    logger.debug("    Existing neighbors resource doesn't contain the changes, so updating now: " + neighborsUri);
                    logger.debug("        Project context passed in is: " + coreParams.getProjectContext());
                    logger.debug("        Component passed in is: " + coreParams.getComponent());
                    logger.debug("        Legacy change log flag changing? " + legacyChangeLogsProcessedChanging);
                    logger.debug("        Neighbors model version changing? " + versionChanging);
                    logger.debug("        Neighbors repair version changing? " + repairVersionChanging);
                    logger.debug("        Neighbor relations need to be added? " + !allNeighborsToAddAreThere + ", size = " + (neighborToAdd == null ? 0 : neighborToAdd.getNeighbors().size()));
                    logger.debug("        Neighbor relations need to be removed, size = " + neighborsLeftToRemove);
                }
                // Adds are applied before removes, so a relation listed in both ends up removed.
                if (neighborToAdd != null && neighborToAdd.getNeighbors() != null) {
                    existingNeighbors.addNeighbors(neighborToAdd.getNeighbors());
                }
                if (neighborToRemove != null && neighborToRemove.getNeighbors() != null) {
                    existingNeighbors.removeNeighbors(neighborToRemove.getNeighbors());
                }
                // The merged metadata is written whatever change triggered the update.
                existingNeighbors.setLegacyChangeLogsProcessed(newNeighborsLegacyProcessed);
                existingNeighbors.setNeighborsModelVersion(newNeighborsVersion);
                existingNeighbors.setNeighborsRepairVersion(newNeighborsRepairVersion);
                
                // A new params object is built for the write instead of reusing the GET params.
                neighborsParams = (NeighborsParams)coreParams.init(new NeighborsParams());
                neighborsParams.setDontVersion(true);
                neighborsParams.setConfigurationControl("noMappingUpdate");
                neighborsParams.setConceptUri(neighborsUri);
                neighborsParams.setNeighbors(existingNeighbors);
                neighborsParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
                response = NeighborsService.UPDATE.create(neighborsParams).execute();
                if (logger.isDebugEnabled()) {
                    logger.debug("    AddToNeighborsTask update response: " + response.getURI());
                    logger.debug("    Updated etag is " + response.getEtag());
                }
            }
        }
        else {
            // Does not exist yet, so create with the remaining contents after the removals
            neighborToAdd.setNeighborsRepairVersion(1);
            if (logger.isDebugEnabled()) {
                logger.debug("    Existing neighbor resource does not exist, so creating it now: " + neighborsUri +
                             ", legacy flag = " + neighborToAdd.isLegacyChangeLogsProcessed() +
                             ", version = " + neighborToAdd.getNeighborsModelVersion() +
                             ", repair version = " + neighborToAdd.getNeighborsRepairVersion());
                logger.debug("        Project context passed in is: " + coreParams.getProjectContext());
                logger.debug("        Component passed in is: " + coreParams.getComponent());
            }
            // Removals are applied to the add content before creating, so the new resource holds
            // only relations not also listed for removal.
            if (neighborToRemove != null && neighborToRemove.getNeighbors() != null) {
                neighborToAdd.removeNeighbors(neighborToRemove.getNeighbors());
            }
            neighborsParams = (NeighborsParams)coreParams.init(new NeighborsParams());
            neighborsParams.setConceptUri(neighborsUri);
            neighborsParams.setNeighbors(neighborToAdd);
            neighborsParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
            response = NeighborsService.CREATE.create(neighborsParams).execute();
            if (logger.isDebugEnabled()) {
                logger.debug("    AddToNeighborsTask create response: "+response.getURI());
                logger.debug("    New etag is " + response.getEtag());
            }
        }
    }
}
