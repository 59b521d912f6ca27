package com.ibm.rdm.fronting.server.services.trs.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.discovery.JFSProjectAreaResource;
import com.ibm.rdm.fronting.server.common.discovery.SAXJfsProjectAreaResourceHandler;
import com.ibm.rdm.fronting.server.common.jena.core.JFSChangeAPI;
import com.ibm.rdm.fronting.server.common.jena.core.TRS;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.SAXParserUtil;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.repository.IRepositoryAccessManager;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.ChangeSet;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.ConflictException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.trs.ITrackedResourceSetBaseService;
import com.ibm.rdm.fronting.server.services.trs.ITrackedResourceSetChangeLogService;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Manage the TRS base: the paged list of members, its cutoff event and the pointer to the current base.
 * 
 */
public class TrackedResourceSetBaseService implements ITrackedResourceSetBaseService, EventHandler {
	private static Log logger = LogFactory.getLog(TrackedResourceSetBaseService.class);
	private static final String TRS_BASE_POINTER_NAME = "basePointer";
	/** The maximum number of times to retry the rebase operation before giving up */
	private static final int MAX_RETRIES = 10;
	/** The maximum number of members in the base per page */
	private static final int BASE_MEMBERS_PER_PAGE = 1024;

	public TrackedResourceSetBaseService() {
		Hashtable<String,String> props = new Hashtable<String,String>();
		// The topic wildcard delivers every repository access manager event, and handleEvent
		// filters them by state.
		props.put("event.topics", "com/ibm/rdm/RepositoryAccessManager/*");
		// Construction registers this instance as an event handler, which requires the class to
		// come from an OSGi bundle with a bundle context.
		FrameworkUtil.getBundle(getClass()).getBundleContext().registerService(EventHandler.class.getName(), this, props);
	}
	
	public void handleEvent(Event event) {
		IRepositoryAccessManager.RepositoryState newState = (IRepositoryAccessManager.RepositoryState) event.getProperty("NEW_STATE");
		
		// Only the transition to OPEN_FOR_BUSINESS schedules the rebase worker, and it does so
		// each time that state is entered.
		if(newState == IRepositoryAccessManager.RepositoryState.OPEN_FOR_BUSINESS) {
			IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
			long interval = config.getRDMTRSRebaseInterval();
			TRSRebaseWorker.INSTANCE.schedule(interval);			
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rdm.fronting.server.services.trs.ITrackedResourceSetBaseService#getCurrentBaseURL()
	 */
	public String getCurrentBaseURL() throws Exception {
		StorageParams params = new StorageParams();
		params.setContentType(HttpContentTypes.RdfXml.getMimeType());
		params.setPreauthorizedUser();		
		String basePointerURI = TrackedResourceSetBaseService.getBasePointerURL();
        
		IRRSResourceMapping resourceMapping = ((IServiceInfoRegistry) Activator.getInstance().getService(IServiceInfoRegistry.class)).getResourceMapping(basePointerURI);
		
		String baseURL = null;		
		
		try {
			IStorageService storageServiceResponse = (IStorageService) Activator.getInstance().getService(IStorageService.class);
			IServiceResponse response = storageServiceResponse.retrieveResource(params.setURI(resourceMapping));
			Model model = (Model) response.getAdapter(Model.class);
			
			Statement subjectStatement = model.getRequiredProperty(model.getResource(resourceMapping.getRRSFrontingResourceUrl()), RDF.subject);
			baseURL = subjectStatement.getResource().getURI();
		} catch(RRSException ire) {
			// Must be no basePointer
			
			// Create the initial base and its pointer
			baseURL = TrackedResourceSetBaseService.createBaseResource(null, null, null, null, true);
			// The pointer is written outside any change set here.
			setCurrentBaseURL(null, baseURL);
		}
		
		return baseURL;
	}
	
	/**
	 * Create an RDF resource for a TRS base, returning the URL for the newly created base.
	 * 
	 * @param changeSet the JFS change set to add this new resource to (may be null)
	 * @param cutoffEvent the event to set as the cutoff for this base (can be null to indicate rdf:nil)
	 * @param nextPage the URL of the next page, can be null to indicate no next page (rdf:nil).
	 * @param members the members of this base page (can be null).
	 * @param includeCutoff true if the cutoff event should be included, false otherwise.
	 * @return the URL of the new base resource.
	 * @throws Exception failure to create the TRS base resource.
	 */
	private static String createBaseResource(ChangeSet changeSet, String cutoffEvent, String nextPage, Collection<String> members, boolean includeCutoff) throws Exception {
		IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);

		Model baseResourceModel = TRS.initializeBaseModel();
		// Cutoff and members hang off one fixed URI that is the same for every page. Readers list
		// rdfs:member and trs:cutoffEvent objects regardless of subject.
		Resource baseRoot = baseResourceModel.createResource(config.getRDMFrontSideURL() + '/' + RRCConstants.Service.TRS.getName() + '/' + "base");
		if (includeCutoff) {
			baseRoot.addProperty(TRS.cutoffEvent, (cutoffEvent == null) ? RDF.nil : baseResourceModel.createResource(cutoffEvent));
		}
		
		if(members != null && !members.isEmpty()) {
			for(String memberURL: members) {
				baseRoot.addProperty(RDFS.member,  baseResourceModel.createResource(memberURL));
			}
		}

		// The page link hangs on the empty-URI subject, which is separate from the fixed base URI
		// above. A null nextPage is written as rdf:nil, which ends the chain.
		Resource base = baseResourceModel.createResource("");
		base.addProperty(TRS.nextPage, (nextPage == null) ? RDF.nil : baseResourceModel.createResource(nextPage));
		
		StorageParams params = new StorageParams();
		params.setModel(baseResourceModel);
		params.setChangeSet(changeSet);
		params.setContentType(HttpContentTypes.RdfXml.getMimeType());
		params.setPreauthorizedUser();
	
		IStorageService storageServiceResponse = (IStorageService) Activator.getInstance().getService(IStorageService.class);
		IServiceResponse response = storageServiceResponse.createResource(params.setURI(getBaseStorageURL()));
		return response.getServerPathURI();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rdm.fronting.server.services.trs.ITrackedResourceSetBaseService#setCurrentBaseURL(com.ibm.rdm.fronting.server.core.storage.ChangeSet, java.lang.String)
	 */
	public void setCurrentBaseURL(ChangeSet changeSet, String baseURL) throws Exception {
		StorageParams params = new StorageParams();
		params.setContentType(HttpContentTypes.RdfXml.getMimeType());
		params.setPreauthorizedUser();		
		String basePointerURI = TrackedResourceSetBaseService.getBasePointerURL();
		
		IStorageService storageService = (IStorageService) Activator.getInstance().getService(IStorageService.class);
		
	    try {
	    	// Update existing basePointer
			IRRSResourceMapping resourceMapping = ((IServiceInfoRegistry) Activator.getInstance().getService(IServiceInfoRegistry.class)).getResourceMapping(basePointerURI);
			IServiceResponse getResponse = storageService.retrieveResource(params.setURI(resourceMapping));
			
			Model m = (Model) getResponse.getAdapter(Model.class);
			// The model is cleared and rebuilt, so the pointer holds exactly one rdf:subject
			// triple.
			m.removeAll();
	
			Resource basePointer = m.createResource(resourceMapping.getRRSFrontingResourceUrl());
			basePointer.addProperty(RDF.subject, m.createResource(baseURL));
			
			params.setChangeSet(changeSet);
			params.setModel(m);
			// The update is conditional on the ETag just read, so it fails if the pointer changed
			// in between.
			params.setIfMatches(getResponse.getEtag());
			storageService.updateResource(params.setURI(resourceMapping));			
	    } catch(RRSException rre) {
	    	// Create new basePointer
			params.setName(TRS_BASE_POINTER_NAME);
	    	params.setChangeSet(changeSet);
			
			Model m = ModelFactory.createDefaultModel();
			Resource basePointer = m.createResource("");
			basePointer.addProperty(RDF.subject, m.createResource(baseURL));
			params.setModel(m);
			
			storageService.createResource(params.setURI(getBaseStorageURL()));			
	    }
	}
	
	/**
	 * Get the base URL for the TRS base resources.
	 * @return the URL for the base resources.
	 */
	private static String getBaseStorageURL() {
		IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
		
		return config.getJFSStorageUrl() + RRCConstants.Service.TRSBase.getNamespace();
	}
	
	/**
	 * Get the URL for the TRS current base pointer.
	 * @return the URL for the current base pointer.
	 */
	private static String getBasePointerURL() {
		// This is the storage URL, then the TRSBase namespace, then "/basePointer".
		return getBaseStorageURL() + '/' + TRS_BASE_POINTER_NAME;
	} 
	
	/* (non-Javadoc)
	 * @see com.ibm.rdm.fronting.server.services.trs.ITrackedResourceSetBaseService#performFullRebase()
	 */
	public void performFullRebase() throws Exception {
		// Query JFS for all current resources and resource types that should be members in the TRS
		String sProjectAreaUriValues = null;
		List<JFSProjectAreaResource> liProjectAreas = getJFSProjectAreas();
		if (liProjectAreas != null && !liProjectAreas.isEmpty()) {
			StringBuilder sparqlValues = new StringBuilder();
			for (JFSProjectAreaResource projectArea : liProjectAreas) {
				// Archived project areas are left out of the type filter.
				if (!projectArea.isArchived()) {
					sparqlValues.append("<").append(projectArea.getUrl()).append("> ");
				}
			}
			// If the project area list is null, empty or all archived, no VALUES clause is added
			// and types from every context match.
			if (sparqlValues.length() > 0) {
				sProjectAreaUriValues = sparqlValues.toString();
			}
		}

		StringBuilder sparqlQuery = new StringBuilder();
		sparqlQuery.append("PREFIX rdf: <").append(XmlNamespaces.Rdf.getURL()).append("> \n");
		sparqlQuery.append("PREFIX rm: <").append(XmlNamespaces.RRS30.getURL()).append("> \n");
		sparqlQuery.append("PREFIX dc: <").append(XmlNamespaces.DcTerms.getURL()).append("> \n");
		sparqlQuery.append("PREFIX jfs: <").append(XmlNamespaces.Jfs.getURL()).append("> \n");
		sparqlQuery.append("SELECT DISTINCT ?resource ?type \n");
		sparqlQuery.append("WHERE { \n");
		// Select all artifacts, artifact templates
		sparqlQuery.append("{ \n");
		// Artifacts and artifact templates are not restricted by project area.
		sparqlQuery.append("?resource dc:isPartOf <").append(Config.getInstance().getRDMFrontSideURL()).append("/").append(RRCConstants.Service.Resources.getName()).append("> .\n");
		sparqlQuery.append("?resource rdf:type ?resourceType .\n");
		sparqlQuery.append("FILTER (?resourceType = rm:Artifact || ?resourceType = rm:ArtifactTemplate)\n");
		sparqlQuery.append("} \n");
		sparqlQuery.append("UNION ");
		// Select all types
		sparqlQuery.append("{ \n");
		sparqlQuery.append("?resource dc:isPartOf <").append(Config.getInstance().getRDMFrontSideURL()).append("/").append(RRCConstants.Service.Types.getName()).append("> .\n");
		if (sProjectAreaUriValues != null) {
			sparqlQuery.append("?resource jfs:resourceContext ?resourceContext .\n");
			sparqlQuery.append("VALUES ?resourceContext { ").append(sProjectAreaUriValues).append("}\n");
		}
		sparqlQuery.append("} \n");
		// ?type is bound for every rdf:type, so a resource with several types yields several rows.
		// It is added to members once per row.
		sparqlQuery.append("?resource rdf:type ?type .\n");
		sparqlQuery.append("} \n");

		QueryParams params = new QueryParams();
		// Auto paging is set, so the results are expected to cover all pages of the query.
		params.setAutoPage(true).setProjectContext("globalProjectContext").setPreauthorizedUser();
		
		params.setQuery(sparqlQuery.toString());
		
		IQueryService queryService = (IQueryService) Activator.getInstance().getService(IQueryService.class);
		IServiceResponse response = queryService.query(params);
		
		QueryResults qr = (QueryResults) response.getAdapter(QueryResults.class);
		
		Collection<String> members = new LinkedList<String>();
		for(Result result: qr.getResults()) {
			members.add(result.getBindingByName("resource").getUri());
		}		
		
		// Get the latest event from the change log
		ITrackedResourceSetChangeLogService trsCL = (ITrackedResourceSetChangeLogService) Activator.getInstance().getService(ITrackedResourceSetChangeLogService.class);
		String cutoffEvent = trsCL.getLatestEvent();
		
		// rebase
		performRebase(members, cutoffEvent);
	}

	/**
	 * @return A list of project areas in JFS, or null on failure. This list includes all project areas, i.e. archived project areas as well.
	 */
	private static List<JFSProjectAreaResource> getJFSProjectAreas() {
		IRestClient restClient = (IRestClient) Activator.getInstance().getService(IRestClient.class);
		RestParams params = new RestParams();
		params.setPreauthorizedUser();
		params.setAccept(HttpContentTypes.ApplicationXml.getMimeType());

		params.setURI(Config.getInstance().getJFSProjectAreasUrl());

		try {
			RMRestResponse restResponse = restClient.get(params);
			InputStream iStream = restResponse.getStream();
			SAXJfsProjectAreaResourceHandler projectAreasHandler = new SAXJfsProjectAreaResourceHandler();
			SAXParserUtil.getSAXParser().parse(iStream, projectAreasHandler);
			iStream.close();
			return projectAreasHandler.getParsedProjectAreas();
		} catch (Exception e) {
			// On any failure only the message is logged, and null is returned to the caller.
			logger.error(e.getMessage());
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.rdm.fronting.server.services.trs.ITrackedResourceSetBaseService#performIncrementalRebase()
	 */
	public void performIncrementalRebase() throws Exception {
		// Get the latest base
		String originalBaseUrl = getCurrentBaseURL();
		String originalBaseCutoffEvent = getBaseCutoffEvent(originalBaseUrl);
		
		Collection<String> members = getAllMembersFromBase(originalBaseUrl);
		
		ITrackedResourceSetChangeLogService trsCL = (ITrackedResourceSetChangeLogService) Activator.getInstance().getService(ITrackedResourceSetChangeLogService.class);
		
		List<Resource> changeLogEntries = trsCL.getChangeLogEntriesSinceCutoffEvent(originalBaseCutoffEvent);
		
		// Process the reverse changeLog to restore order
		ListIterator<Resource> changeLogIterator = changeLogEntries.listIterator(changeLogEntries.size());
		String cutoffEvent = originalBaseCutoffEvent;
		while(changeLogIterator.hasPrevious()) {
			Resource changeLogEntry = changeLogIterator.previous();
			// Need the change event to cut-off at, once complete
			cutoffEvent = changeLogEntry.getURI();
			String changeType = changeLogEntry.getRequiredProperty(RDF.type).getResource().getURI();
			String changedEntryURL = changeLogEntry.getRequiredProperty(TRS.changed).getResource().getURI();
			
			// Event types other than creation and deletion leave membership unchanged. members is
			// the HashSet from getAllMembersFromBase, so a repeated creation adds nothing.
			if(changeType.equals(TRS.EventType.CREATION.getURI())) {
				members.add(changedEntryURL);
			} else if(changeType.equals(TRS.EventType.DELETION.getURI())) {
				members.remove(changedEntryURL);
			}			
		}
		
		// Only perform a rebase if we have some changes
		if(!cutoffEvent.equals(originalBaseCutoffEvent)) {
			performRebase(members, cutoffEvent);
		}
	}

	
	/**
	 * Performs a full rebuild of the trs base, using the supplied list of members and the cutoff event.
	 * @param members a list of members to include in the base.
	 * @param cutoffEvent the cutoff event for this base.
	 * @throws Exception rebase failure.
	 */
	private void performRebase(Collection<String> members, String cutoffEvent) throws Exception {
		// Paginate members
		int totalNumberOfPages = (int) Math.ceil(members.size()/(double) BASE_MEMBERS_PER_PAGE);
		List<Collection<String>> pagesOfMembers = new ArrayList<Collection<String>>(totalNumberOfPages);
		int count = 0;
		for(String member : members) {
			if(count == 0) {
				pagesOfMembers.add(new LinkedList<String>());
			} 
			
			Collection<String> currentPage = pagesOfMembers.get(pagesOfMembers.size() - 1);
			currentPage.add(member);
			
			if(++count == BASE_MEMBERS_PER_PAGE) {
				count = 0;
			}			
		}
		// At this point we have a list of pages with their corresponding members lists.
		
		// The changeset status
		String changeSetStatus = null;
		int tries = 0;
		// Save the current base URL
		String originalBaseUrl = getCurrentBaseURL();
		String originalBaseCutoffEvent = getBaseCutoffEvent(originalBaseUrl);
		
		// Do the rebase
		while(tries < MAX_RETRIES && !ChangeSet.Outcome.COMMITTED.getLiteral().equals(changeSetStatus)) {
			tries++;
			
			try {
				StorageParams params = new StorageParams();
				params.setPreauthorizedUser();
				IStorageService storage = (IStorageService) Activator.getInstance().getService(IStorageService.class);
				IServiceResponse serviceResponse = storage.createChangeSet(params);
				ChangeSet changeSet = (ChangeSet) serviceResponse.getAdapter(ChangeSet.class);			
				// Write out new base
				String previousPage = null;
				Iterator<Collection<String>> i = pagesOfMembers.iterator();
				while(i.hasNext()) {
					// NOTE: A page with 0 members is valid
					Collection<String> members2Write = i.next();
					// Only the last page written carries the cutoff event. Each page's nextPage
					// points at the page created just before it, so the last page created is the
					// head of the chain and becomes the new base URL. For example, 2500 members
					// give pages of 1024, 1024 and 452; the 452 page is the head and links back to
					// the second page.
					boolean includeCutoffEvent = !i.hasNext();
					
					previousPage = createBaseResource(changeSet, cutoffEvent, previousPage, members2Write, includeCutoffEvent);
				}
				
				// When there are no members, no pages were built and previousPage is still null.
				// One empty page with the cutoff is written so the pointer always names a real
				// base.
				if (previousPage == null) {
					List<String> emptyMembers = Collections.emptyList();
					previousPage = createBaseResource(changeSet, cutoffEvent, previousPage, emptyMembers, true);
				}
				// At this point previousPage will be the base URL
				setCurrentBaseURL(changeSet, previousPage);
				
				// commit change set
				params = new StorageParams();
				params.setChangeSet(changeSet);
				params.setPreauthorizedUser();
				serviceResponse = ((IStorageService) Activator.getInstance().getService(IStorageService.class)).commitChangeSet(params);
				JFSChangeAPI changeAPI = (JFSChangeAPI) serviceResponse.getAdapter(JFSChangeAPI.class);
				
				changeSetStatus = changeAPI.getChange().getStatus();
			} catch(Exception rre) {
				// ConflictException and its subclasses go to the next try without being logged;
				// any other exception is logged, then retried as well.
				if(ConflictException.class.isAssignableFrom(rre.getClass())) {
					// A conflict is retried without logging
				} else {
					logger.error("TRS rebase failed: " + rre.getMessage(), rre);
				}
				
			}
		}

		// The old pages are removed only after a confirmed commit; until then the pointer still
		// names them.
		if(ChangeSet.Outcome.COMMITTED.getLiteral().equals(changeSetStatus)) {
			// Cleanup old base and truncate changeLog
			cleanupBaseResources(originalBaseUrl);
			ITrackedResourceSetChangeLogService trsCL = (ITrackedResourceSetChangeLogService) Activator.getInstance().getService(ITrackedResourceSetChangeLogService.class);
			// The change log is truncated to the cutoff of the base being replaced, not to the new
			// cutoff.
			trsCL.truncateChangeLogToEvent(originalBaseCutoffEvent);
		}		
	}
	
	/**
	 * Delete all resources associated with this base, following the next page links.
	 * @param baseUrl the starting base URL to delete.
	 * @throws Exception
	 */
	private void cleanupBaseResources(String baseUrl) throws Exception {
		// Delete the base resource - make sure we're getting the latest version
		StorageParams params = new StorageParams();
		params.setPreauthorizedUser();
		IServiceResponse response = ((IStorageService) Activator.getInstance().getService(IStorageService.class)).retrieveResource(params.setURI(baseUrl));
		
		// The delete is conditional on the version just retrieved.
		params.setIfMatches(response.getEtag());
		((IStorageService) Activator.getInstance().getService(IStorageService.class)).deleteResource(params.setURI(baseUrl));
		
		// Is there a next page that needs to be deleted?
		Model model = (Model) response.getAdapter(Model.class);
 		// The next page is read from the model fetched before the delete. Recursion depth equals
 		// the number of pages in the chain.
 		List<RDFNode> nextPageResources = model.listObjectsOfProperty(TRS.nextPage).toList();
		RDFNode nextPage;
		if(!nextPageResources.isEmpty()) {
			nextPage = nextPageResources.get(0);
			if(!RDF.nil.equals(nextPage) && nextPage.canAs(Resource.class)) {
				this.cleanupBaseResources(nextPage.asResource().getURI());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rdm.fronting.server.services.trs.ITrackedResourceSetBaseService#getAllMembersFromBase(java.lang.String)
	 */
	public Collection<String> getAllMembersFromBase(String baseURL) throws Exception {
		// Members are kept in a set, so duplicates across pages collapse and page order is not
		// kept.
		Set<String> members = new HashSet<String>();
		
		// Load up all the base resources
		String currentBaseURL = baseURL;
		while(currentBaseURL != null) {
			StorageParams params = new StorageParams();
			params.setContentType(HttpContentTypes.RdfXml.getMimeType());
			params.setPreauthorizedUser();		

			IServiceResponse response = ((IStorageService) Activator.getInstance().getService(IStorageService.class)).retrieveResource(params.setURI(currentBaseURL));
			Model model = (Model) response.getAdapter(Model.class);
			
			NodeIterator ni = model.listObjectsOfProperty(RDFS.member);

			while(ni.hasNext()) {
				RDFNode memberNode = ni.next();
				if(memberNode.canAs(Resource.class)) {
					members.add(memberNode.asResource().getURI());
				}
			}
			
			// The walk ends when nextPage is missing, rdf:nil or not a resource.
			currentBaseURL = null;
			List<RDFNode> nextPageResources = model.listObjectsOfProperty(TRS.nextPage).toList();
			if(!nextPageResources.isEmpty()) {
				RDFNode nextPageURI = nextPageResources.get(0);
				if(!RDF.nil.equals(nextPageURI) && nextPageURI.canAs(Resource.class)) {
					currentBaseURL = nextPageURI.asResource().getURI();
				}
			}			
		}	
		
		return members;
	}
	
	/**
	 * For the given base URL, get the cutoff event Id.
	 * @param baseUrl the base URL to get the cutoff event Id for.
	 * @return the events Id or null if none is found.
	 * Warning: this method does not check for multiple cutoff events in a single base.
	 * @throws Exception problems getting the cutoff event.
	 */
	private static String getBaseCutoffEvent(String baseUrl) throws Exception {
		String cutoffEvent = null;
		
		// Load the base
		StorageParams params = new StorageParams();
		params.setContentType(HttpContentTypes.RdfXml.getMimeType());
		params.setPreauthorizedUser();			

		IServiceResponse response = ((IStorageService) Activator.getInstance().getService(IStorageService.class)).retrieveResource(params.setURI(baseUrl));
		Model model = (Model) response.getAdapter(Model.class);

		NodeIterator ni = model.listObjectsOfProperty(TRS.cutoffEvent);
		// Only the first cutoff value is read. An rdf:nil cutoff is a resource, so its URI is
		// returned rather than null.
		if (ni.hasNext()) {
			RDFNode cutoffNode = ni.next();
			if (cutoffNode.canAs(Resource.class)) {
				cutoffEvent = cutoffNode.asResource().getURI();
			}
		}	

		return cutoffEvent;
	}	
}
