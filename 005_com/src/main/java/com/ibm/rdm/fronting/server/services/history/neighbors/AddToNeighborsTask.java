/*
 * Makes sure each requested neighbors resource exists on the server and holds the requested data,
 * using two bulk passes. The first pass sends one GET per requested entry. Each result is matched
 * back to its requested entry. Missing resources become CREATE requests. Existing ones that differ
 * become UPDATE requests carrying the merged data. The second pass sends all of those together.
 * The shared coreParams is copied into every request, and execute changes its content type and
 * possibly its concept URI.
 */
package com.ibm.rdm.fronting.server.services.history.neighbors;

import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.history.Neighbors;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.tasks.Task;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;

public class AddToNeighborsTask extends Task {

	private static Log logger = LogFactory.getLog(AddToNeighborsTask.class);
	
	/**
	 * Shared with the caller; execute writes into it, so values set here carry into every later
	 * copy.
	 */
	private CoreParams coreParams = null;
	/**
	 * Only the values are read; the keys play no part in matching.
	 */
	private Map<String, Neighbors> neighborsToAdd;
	
	public AddToNeighborsTask(CoreParams coreParams, Map<String, Neighbors> neighborsToAdd) {
		this.coreParams = coreParams;
		this.neighborsToAdd = neighborsToAdd;
	}

	/*
	 * @see com.ibm.rdm.fronting.server.core.tasks.Task#getName()
	 */
	@Override
	public String getName() {
		return "Add to Neighbors Task";
	}

	/* 
	 * @see com.ibm.rdm.fronting.server.core.tasks.Task#execute(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected RDMStatus execute(IProgressMonitor monitor) throws Exception {
		
		logger.debug("Running task to add neighbors:");
		
		// Set before any copy is made, so every GET request built below inherits the RDF/XML
		// content type.
		coreParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		
		List<IServiceRequest> bulkRequests = new ArrayList<IServiceRequest>();
		
		for(Neighbors n : neighborsToAdd.values()) {		
			NeighborsParams params = (NeighborsParams) coreParams.copy(new NeighborsParams());
			String neighborsUri = n.getUrl();
			// Revision URLs lose everything from the first "?" so the GET targets the unversioned
			// resource, e.g. "…/res?revision=3" becomes "…/res".
			if(neighborsUri.contains("revision")) {
				neighborsUri = neighborsUri.substring(0, neighborsUri.indexOf("?"));
			}
			params.setConceptUri(Neighbors.resourcesToNeighborsUrl(neighborsUri));
			bulkRequests.add(INeighborsService.GET.create(params));	
		}
		
		// Each exchange carries its own request parameters, so the loop below does not depend on
		// the order of the results.
		List<IServiceExchange> exchanges = CoreServices.bulk(coreParams, bulkRequests);
		
		List<IServiceRequest> createAndUpdateRequests = new ArrayList<IServiceRequest>(neighborsToAdd.size());
		
		for(IServiceExchange exchange : exchanges) {
			NeighborsParams params1 = (NeighborsParams)exchange.getRequest().getParameters();
			// The query is stripped and the neighbors URL mapped back to a resource URL so it can
			// be compared with the requested entries' URLs.
			String neighborUri = URIUtil.parse(params1.getConceptUri()).stripQuery().toString();
			
			params1.setConceptUri(neighborUri);
			neighborUri = Neighbors.neighborsToResourcesUrl(neighborUri);

			if(logger.isDebugEnabled()) {
				logger.debug("    Neighbor Resource: " + neighborUri);
			}

			Neighbors neighborsRequestedToAdd = null;
			for(Neighbors n : neighborsToAdd.values()) {
				// The first entry that is equal to or contains the resource URL wins; containment
				// lets a requested URL that still has its revision query match the stripped form.
				if(n.getUrl().equals(neighborUri) || n.getUrl().contains(neighborUri)) {
					neighborsRequestedToAdd = n;
					break;
				}
			}
			
			IServiceResponse neighborsResponse = null;
			boolean found = false;
			// A NotFoundException from getResponse is treated as "resource absent" and sends this
			// entry down the create branch.
			try {
				neighborsResponse = exchange.getResponse();
				found = true;
			} catch(NotFoundException e) {
			}
				
			if(found) {
				Neighbors fetchedNeighbors = (Neighbors)neighborsResponse.getAdapter(Neighbors.class);
				if(logger.isDebugEnabled()) {
					logger.debug("    Neighbor resource currently exists: " + neighborUri + ", current legacy flag = " + fetchedNeighbors.isLegacyChangeLogsProcessed() + "\n" + 
							", version = " + fetchedNeighbors.getNeighborsModelVersion());
					logger.debug("    Exists and etag is : " + exchange.getResponse().getEtag());
				}
				
				// An update is queued only if something differs: the legacy flag, the model
				// version, or the fetched set does not already contain every requested neighbor.
				// Otherwise no request is added.
				if(fetchedNeighbors == null || 
						fetchedNeighbors.isLegacyChangeLogsProcessed() != neighborsRequestedToAdd.isLegacyChangeLogsProcessed() ||
						fetchedNeighbors.getNeighbors() == null || !fetchedNeighbors.getNeighbors().containsAll(neighborsRequestedToAdd.getNeighbors()) ||
						fetchedNeighbors.getNeighborsModelVersion() != neighborsRequestedToAdd.getNeighborsModelVersion()) {
					
					if(logger.isDebugEnabled()) {
						logger.debug("    Existing neighbors resource doesn't contain the changes, so updating now: " + neighborUri);
					}							

					// Requested neighbors are added to the fetched ones, so entries already stored
					// on the server are kept.
					if(neighborsRequestedToAdd.getNeighbors() != null) {
						fetchedNeighbors.addNeighbors(neighborsRequestedToAdd.getNeighbors());
					}
					fetchedNeighbors.setLegacyChangeLogsProcessed(neighborsRequestedToAdd.isLegacyChangeLogsProcessed());
					fetchedNeighbors.setNeighborsModelVersion(neighborsRequestedToAdd.getNeighborsModelVersion());
						
					NeighborsParams neighbors_params = (NeighborsParams) coreParams.copy(new NeighborsParams());			
					// Updates are written without a new version and without a mapping update.
					neighbors_params.setDontVersion(true);
					neighbors_params.setNoMappingUpdate(true);
					neighbors_params.setConceptUri(Neighbors.resourcesToNeighborsUrl(neighborsRequestedToAdd.getUrl()));
					neighbors_params.setNeighbors(fetchedNeighbors);
					neighbors_params.setContentType(HttpContentTypes.RdfXml.getMimeType());			

					createAndUpdateRequests.add(INeighborsService.UPDATE.create(neighbors_params));
				}
			} else {
				if(logger.isDebugEnabled()) {
					logger.debug("    Existing neighbor resource does not exist, so creating it now: " + neighborUri + ", legacy flag = " + neighborsRequestedToAdd.isLegacyChangeLogsProcessed() + "\n" +
							", version = " + neighborsRequestedToAdd.getNeighborsModelVersion());
				}
							
				// The same revision-query stripping as in the first loop is applied here, so the
				// create targets the unversioned neighbors URL.
				String concept = neighborsRequestedToAdd.getUrl();
				if(concept.contains("revision")) {
					concept = concept.substring(0, concept.indexOf("?"));
				}
				
				NeighborsParams neighbors_params = (NeighborsParams) coreParams.copy(new NeighborsParams());	
				
				neighbors_params.setConceptUri(Neighbors.resourcesToNeighborsUrl(concept));
				neighbors_params.setNeighbors(neighborsRequestedToAdd);
				neighbors_params.setContentType(HttpContentTypes.RdfXml.getMimeType());			

				createAndUpdateRequests.add(INeighborsService.CREATE.create(neighbors_params));
			}
		}	
		
		// With nothing to create or update, the task skips the second bulk call and returns OK.
		if(createAndUpdateRequests.size() == 0) {
			logger.debug("Exiting task to add neighbors, none needed updating.");
			return RDMStatus.OK;
		}
		
		// Strip the revision query from the concept URI before running the bulk create/update.
		if(coreParams.getConceptUri() != null && coreParams.getConceptUri().contains("revision")) {
			// Everything from the first "?" is cut off the shared concept URI, so the bulk call
			// runs against the unversioned resource.
			String concept = coreParams.getConceptUri();
			concept = concept.substring(0, concept.indexOf("?"));
			coreParams.setConceptUri(concept);			
		}
		
		// Responses are only logged; null exchanges are skipped, and each response is read for its
		// URI and etag only when debug logging is on.
		exchanges = CoreServices.bulk(coreParams, createAndUpdateRequests);
		if(exchanges.size() > 0) {
			for(IServiceExchange exchange : exchanges) {
				if(exchange != null) {
					IServiceResponse response = exchange.getResponse();
					if(logger.isDebugEnabled()) {
						logger.debug("AddToNeighborsTask create/update response: " + response.getURI());
						logger.debug("New etag is " + response.getEtag());
					}
				}
			}
		}
		
		logger.debug("Exiting task to add neighbors, done with updates.");
		
		// Returns OK without checking the content of any create or update response.
		return RDMStatus.OK;
	}
	
}
