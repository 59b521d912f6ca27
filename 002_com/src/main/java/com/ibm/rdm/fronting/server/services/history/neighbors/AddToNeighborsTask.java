/*
 * Makes sure a neighbors resource exists for each requested Neighbors entry and that it holds the
 * requested neighbors and legacy flag. All existing neighbors resources are first fetched in one
 * bulk call. Each fetched result is then matched back to its requested entry by URL and turned
 * into an UPDATE request, a CREATE request (when the fetch raised NotFoundException), or skipped
 * if nothing would change. The collected requests go out in a second bulk call. The shared
 * coreParams is changed along the way (content type and stripped concept URI) and is used as the
 * base for every per-request copy.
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
	private CoreParams coreParams;
	/**
	 * Only the values are read; each value's getUrl() is the resource URL that identifies which
	 * neighbors resource to fetch and write.
	 */
	private Map<String, Neighbors> neighborsToAdd;
	
	public AddToNeighborsTask(CoreParams coreParams, Map<String, Neighbors> neighborsToAdd) {
		this.coreParams = coreParams;
		this.neighborsToAdd = neighborsToAdd;		
	}
	
	@Override
	public String getName() {
		return "Add to Neighbors Task";
	}

	@Override
	protected RDMStatus execute(IProgressMonitor monitor) throws Exception {
		logger.debug("Running task to add neighbors:");
		// Set on the shared params before any copy() so that every per-request NeighborsParams
		// copied from it carries the RDF/XML content type.
		coreParams.setContentType(HttpContentTypes.RdfXml.getMimeType());		
		List<IServiceRequest> bulkRequests = new ArrayList<IServiceRequest>();
		for(Neighbors n : neighborsToAdd.values()) {
			NeighborsParams requestParams = (NeighborsParams)coreParams.copy(new NeighborsParams());
			String neighborsUri = n.getUrl(); 
			// A URL containing "revision" has its query cut off, e.g. ".../res?revision=3" becomes
			// ".../res", so the neighbors URL is built from the bare resource URL.
			if (neighborsUri.contains("revision") ) {				
				neighborsUri = neighborsUri.substring(0, neighborsUri.indexOf("?"));
			}
			requestParams.setConceptUri(Neighbors.resourcesToNeighborsUrl(neighborsUri));		
			bulkRequests.add(INeighborsService.GET.create(requestParams));				
		}		
		// One bulk round trip fetches every neighbors resource; each exchange keeps its request,
		// whose parameters are read back below to learn which resource it was.
		List<IServiceExchange> exchanges = CoreServices.bulk(coreParams, bulkRequests);
				
		List<IServiceRequest> createAndUpdateRequests = new ArrayList<IServiceRequest>(neighborsToAdd.size());		
		for(IServiceExchange exchange: exchanges) {						
			NeighborsParams requestParams = (NeighborsParams)exchange.getRequest().getParameters();
			// The query is dropped and the neighbors URL converted back to a resource URL so it
			// can be compared with the requested entries' URLs.
			String neighborUri = URIUtil.parse(requestParams.getConceptUri()).stripQuery().toString();
			requestParams.setConceptUri(neighborUri);
			neighborUri = Neighbors.neighborsToResourcesUrl(neighborUri);
			if (logger.isDebugEnabled()) {
				logger.debug("    Neighbor Resource: " + neighborUri);
			}
			 
			//Get the change logs we running an update on
			//Unfortunately, we cannot do this before as we had to run a get on each result to see if they existed and had the most
			//recent data
			Neighbors neighborsRequestedToAdd = null;			
			for(Neighbors n: neighborsToAdd.values()) {
				// Matches on equality or substring, so a requested URL that still carries a
				// revision query (".../res?revision=3") matches its stripped form (".../res").
				if(n.getUrl().equals(neighborUri) || n.getUrl().contains(neighborUri)) {
					neighborsRequestedToAdd = n;
					break;
				}
			}
			
			IServiceResponse neighborsResponse = null; 
			boolean found = false;
			// getResponse() throws NotFoundException for a missing resource; that leaves found
			// false and routes the entry to the CREATE branch.
			try {
                neighborsResponse = exchange.getResponse();
                found = true;
            } catch (NotFoundException e) {                
            }
            
            if(found) {
				Neighbors fetchedNeighbors = (Neighbors)neighborsResponse.getAdapter(Neighbors.class);
				
				if (logger.isDebugEnabled()) {
					logger.debug("    Neighbor resource currently exists: " + neighborUri + ", current legacy flag = " + fetchedNeighbors.isLegacyChangeLogsProcessed());			
					logger.debug("    Exists and etag is : " + exchange.getResponse().getEtag());
				}
				
				//If all the fetched neighbors contains the ones we requested to add, skip it
				if(fetchedNeighbors != null 
						&& fetchedNeighbors.isLegacyChangeLogsProcessed() == neighborsRequestedToAdd.isLegacyChangeLogsProcessed()
						&& fetchedNeighbors.getNeighbors() != null
						&& fetchedNeighbors.getNeighbors().containsAll(neighborsRequestedToAdd.getNeighbors())) {						
					// Skipped when the stored flag already equals the requested one and every
					// requested neighbor is present, so no write is issued.
					continue;
				}
				
				logger.debug("    Existing neighbors resource doesn't contain the changes, so updating now: " + neighborUri);
				
				// The requested neighbors are merged into the fetched object, keeping what is
				// already stored; the flag is then overwritten with the requested value.
				if (neighborsRequestedToAdd.getNeighbors() != null) {
					fetchedNeighbors.addNeighbors(neighborsRequestedToAdd.getNeighbors());
				}
				fetchedNeighbors.setLegacyChangeLogsProcessed(neighborsRequestedToAdd.isLegacyChangeLogsProcessed());
				
				NeighborsParams neighborsParams = (NeighborsParams)coreParams.copy(new NeighborsParams());					
				// The update is sent with dontVersion set and configuration control
				// "noMappingUpdate", and the merged fetched object is the body.
				neighborsParams.setDontVersion(true);
				neighborsParams.setConfigurationControl("noMappingUpdate");
				neighborsParams.setConceptUri(Neighbors.resourcesToNeighborsUrl(neighborsRequestedToAdd.getUrl()));
				neighborsParams.setNeighbors(fetchedNeighbors);
				neighborsParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
				createAndUpdateRequests.add(INeighborsService.UPDATE.create(neighborsParams));
            } else {
            	 logger.debug("    Existing neighbor resource does not exist, so creating it now: " + neighborUri + ", legacy flag = " + neighborsRequestedToAdd.isLegacyChangeLogsProcessed());			                     
            	 // Same revision-query stripping as in the fetch loop, applied to the requested
            	 // URL so the new resource is created at the bare neighbors URL.
            	 String concept = neighborsRequestedToAdd.getUrl(); 
       			 if (concept.contains("revision") ) {				
       				concept = concept.substring(0, concept.indexOf("?"));
       			 }
            	 NeighborsParams neighborsParams = (NeighborsParams)coreParams.copy(new NeighborsParams());
            	 neighborsParams.setConceptUri(Neighbors.resourcesToNeighborsUrl(concept));
                 neighborsParams.setNeighbors(neighborsRequestedToAdd);
                 neighborsParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
                 createAndUpdateRequests.add(INeighborsService.CREATE.create(neighborsParams));
            }
		}
		
		// When every entry was skipped, the second bulk call is not made.
		if (createAndUpdateRequests.size() == 0) {
			logger.debug("Exiting task to add neighbors, none needed updating.");
			return RDMStatus.OK;
		}
		
		//Strip the revision query from the base concept URI
		if (coreParams.getConceptUri() != null && coreParams.getConceptUri().contains("revision")) {
			String concept = coreParams.getConceptUri();
			concept = concept.substring(0, concept.indexOf("?"));
			coreParams.setConceptUri(concept);
		}
		
		// All creates and updates go out in one bulk call, using the shared params whose revision
		// query was just stripped.
		exchanges = CoreServices.bulk(coreParams,createAndUpdateRequests);
				
		if(exchanges.size() > 0) {
			for(IServiceExchange exchange: exchanges) {			
				if(exchange != null) {
					// The responses are read only so the URI and new etag can be logged.
					IServiceResponse response = exchange.getResponse();
					if (logger.isDebugEnabled()) {
						logger.debug("AddToNeighborsTask create/update response: " + response.getURI());
						logger.debug("New etag is " + response.getEtag());
					}
				}
			}
		}
		logger.debug("Exiting task to add neighbors, done with updates.");	
		return RDMStatus.OK;
	}
}
