package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult;
import com.ibm.team.process.internal.authoring.common.model.QueryResultModel;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class PermissionHelper {
	
	// SPARQL constants for security context query
	private static final String PD_OWNERS_SPARQL_PREFIX = 
			new StringBuilder("PREFIX jtp: <")  //$NON-NLS-1$
				.append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/") //$NON-NLS-1$
				.append(">\n") //$NON-NLS-1$
				.append("PREFIX dc: <")  //$NON-NLS-1$
				.append("http://purl.org/dc/terms/") //$NON-NLS-1$
				.append(">\n") //$NON-NLS-1$
				.append("SELECT ?resource ?owner\n") //$NON-NLS-1$
				.append("WHERE {\n") //$NON-NLS-1$
				.toString();

	/**
	 * A process description is owned directly by its process area: one jtp:owner hop.
	 */
	private static String getSparqlForProcessDescriptions(Collection<String> uriCollection) {
		return new StringBuilder(PD_OWNERS_SPARQL_PREFIX)
			.append(" ?resource jtp:owner ?owner") //$NON-NLS-1$
				.append(".\n FILTER ( ") //$NON-NLS-1$
				.append(QueryHelper.toUriFilter(uriCollection))
				.append(" )\n")  //$NON-NLS-1$
				.append('}')
				.toString();
	}

	/**
	 * A practice reaches its process area in two hops, through the process description that owns
	 * it.
	 */
	private static String getSparqlForPractices(Collection<String> uriCollection) {
		return new StringBuilder(PD_OWNERS_SPARQL_PREFIX)
			.append(" ?resource jtp:owner ?pd") //$NON-NLS-1$
				.append(".\n ?pd jtp:owner ?owner") //$NON-NLS-1$
				.append(".\n FILTER ( ") //$NON-NLS-1$
				.append(QueryHelper.toUriFilter(uriCollection))
				.append(" )\n")  //$NON-NLS-1$
				.append('}')
				.toString();
	}
	
	/**
	 * A practice element reaches its process area in three hops: practice, then process
	 * description, then owner.
	 */
	private static String getSparqlForPracticeElements(Collection<String> uriCollection) {
		return new StringBuilder(PD_OWNERS_SPARQL_PREFIX)
			.append(" ?resource jtp:owner ?practice") //$NON-NLS-1$
			.append(".\n ?practice jtp:owner ?pd") //$NON-NLS-1$
			.append(".\n ?pd jtp:owner ?owner") //$NON-NLS-1$
				.append(".\n FILTER ( ") //$NON-NLS-1$
				.append(QueryHelper.toUriFilter(uriCollection))
				.append(" )\n")  //$NON-NLS-1$
				.append('}')
				.toString();		
	}
	
	/**
	 * Adds resource-to-context entries into the map passed in. The incoming request's
	 * If-Modified-Since header is forwarded with the query.
	 */
	private static void fetchSecurityContexts(Map<String, String> resourceToContextMap, String sparql, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {		
		HttpResponse queryResponse = null;
		
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since"); //$NON-NLS-1$
			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince, HttpConstants.HttpMethod.POST);
			// Any status other than 200 is raised with the response body as the message.
			if (queryResponse.getStatusLine().getStatusCode() != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			} else {
				// Process the query result.
				HttpEntity entity = queryResponse.getEntity();
				QueryResultModel model = new QueryResultModel();
				String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
				// initialize reports a parse failure by returning the exception, not by throwing
				// it.
				Exception ex = model.initialize(xml);
				if (ex != null) {
					throw new ProcessAuthoringException(ex);
				} else {
					IQueryResult.IFeed feed = model.getFeed();
					if (feed != null) {
						List<IQueryResult.IResultEntry> entries = feed.getEntries();
						if (entries.size() > 0) {
							for (IQueryResult.IResultEntry entry : entries) {
								String owner = null;
								String resource = null;
								List<IQueryResult.IBinding> bindings = entry.getBindings();
								for (IQueryResult.IBinding binding : bindings) {
									String bindingName = binding.getName();
									if (bindingName != null) {
										if (bindingName.equals("owner")) { //$NON-NLS-1$
											owner = binding.getUri();
										} else if (bindingName.equals("resource")) { //$NON-NLS-1$
											resource = binding.getUri();
										}
									}
								}
								
								// Entries missing either binding are skipped.
								if (resource != null && owner != null) {
									// Owners that are not project-area URLs are dropped, so that
									// resource gets no entry.
									if (isProcessArea(owner)) {
										try {
											resourceToContextMap.put(resource, jfsClient.getURIConverter().getMappingService().jpiToUrl(owner));
										} catch (TeamRepositoryException e) {
											throw new ProcessAuthoringException(e);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (URISyntaxException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				try {
					// Errors while finalizing are swallowed so they cannot replace an exception
					// already being thrown.
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e2) {
					// Ignore
				}
			}

		}

	}
	
	/**
	 * Gets the security context (project or team area) for a given resource URI.  If the resource has no security context, then null will be returned.
	 * @param resourceUri
	 *            the resource URI.  The referenced resource must have a security context, i.e.
	 *            it must either be owned by a process description or be a containing resource like
	 *            a publish configuration or template.
	 * @param jfsClient jfs client
	 * @return the security context
	 * @throws ProcessAuthoringException
	 *             if the security context cannot be determined.
	 */
	public static String getSecurityContext(String resourceUri, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// Content resources are resolved to their owning practice first. A null result means there
		// is no security context.
		if ( jfsClient.isContent(resourceUri)) {
			resourceUri = QueryHelper.getContentOwningPratice(resourceUri, jfsClient);
		}

		if (resourceUri != null) {
			Map<String, String> resourceToContextMap = getSecurityContexts(Collections.singletonList(resourceUri), jfsClient);
			// The map is keyed by the resolved URI, so a missing entry returns null.
			return resourceToContextMap.get(resourceUri);
		} else {
			return null; // no security context for the resource
		}
	}
	
	/**
	 * Gets the security contexts (project or team area) for a given list of resource URIs.  For a resource without a security context, there will be no entry in the returned map
	 * for that resource.
	 * 
	 * @param uriCollection
	 *            the resource URIs
	 * @param jfsClient jfs client
	 * @return the security contexts by resource URI
	 * @throws ProcessAuthoringException
	 *             if the security contexts cannot be determined.
	 */
	public static Map<String, String> getSecurityContexts(Collection<String> uriCollection, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {		
		// Each URI goes into the first matching type. URIs matching no type are never queried and
		// get no entry.
		Set<String> processDescriptionURIs = new HashSet<String>();
		Set<String> practiceURIs = new HashSet<String>();
		Set<String> practiceElementURIs = new HashSet<String>();
		Set<String> processAreaURIs = new HashSet<String>();
		
		// divide URIs according to resource type
		for (String uri : uriCollection) {
			if (jfsClient.isProcessDescription(uri)) {
				processDescriptionURIs.add(uri);
			} else if (jfsClient.isPractice(uri)) {
					practiceURIs.add(uri);
			} else if (jfsClient.isPracticeElement(uri)) {
				practiceElementURIs.add(uri);
			} else if (isProcessArea(uri)) {
				processAreaURIs.add(uri);
			}
		}
		
		Map<String, String> resourceToContextMap = new HashMap<String, String>();
		
		// At most one query is run per non-empty resource type, so up to three queries in all.
		if (!processDescriptionURIs.isEmpty()) {
			String sparql = getSparqlForProcessDescriptions(processDescriptionURIs);
			fetchSecurityContexts(resourceToContextMap, sparql, jfsClient);
		}
		if (!practiceURIs.isEmpty()) {
			String sparql= getSparqlForPractices(practiceURIs);
			fetchSecurityContexts(resourceToContextMap, sparql, jfsClient);			 
		}
		

		if (!practiceElementURIs.isEmpty()) {
			String sparql= getSparqlForPracticeElements(practiceElementURIs);
			fetchSecurityContexts(resourceToContextMap, sparql, jfsClient);
		}
		
		// Put the process area URIs directly into the map without query
		if (!processAreaURIs.isEmpty()) {
			for (String uri : processAreaURIs) {
				try {
					// A process area is its own security context, converted through the mapping
					// service without a query.
					resourceToContextMap.put(uri, jfsClient.getURIConverter().getMappingService().jpiToUrl(uri));
				} catch (TeamRepositoryException e) {
					throw new ProcessAuthoringException(e);
				}
			}
		}
		
		// An empty result is the immutable empty map. A non-empty result is the mutable HashMap.
		if (resourceToContextMap.isEmpty()) {
			return Collections.emptyMap();
		}
		return resourceToContextMap;
	}
	
	public static void checkReadAccess(String securityContextUrl, IServiceContext context)
			throws ProcessAuthoringException {
		
		// Only project-area URLs are checked. Null and other URLs return without any check.
		if (securityContextUrl != null && isProcessArea(securityContextUrl)) {			
			String projectAreaId = HttpHelper.getResourceId(securityContextUrl);
			IProjectAreaHandle itemHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
					UUID.valueOf(projectAreaId), null);

			try {
				// Fetching only the item ID is enough to test read access. Denied maps to 403 and
				// not found maps to 404.
				context.getPeerService(IRepositoryItemService.class).fetchItem(
						itemHandle, new String[] { IItem.ITEM_ID_PROPERTY });
			} catch (PermissionDeniedException e) {
				throw new ServiceException(e.getMessage(), e, 403);
			} catch (ItemNotFoundException e) {
				throw new ServiceException(e.getMessage(), e, 404);
			} catch (TeamRepositoryException e) {
				throw new ProcessAuthoringException(e);
			}
		}
	}
	
	/**
	 * the returned items may not be in same order as the passed in params.
	 * @param storageResourceURLs
	 * @param context
	 * @return the URLs the read access is granted for
	 * @throws ProcessAuthoringException
	 */
	public static Collection<String> checkReadAccess(Collection<String> storageResourceURLs, IServiceContext context) throws ProcessAuthoringException {
		// Non-process-area URLs are granted without a check. Process-area URLs are granted only if
		// the repository returns their item.
		HashSet<String> grantedSet = new HashSet<String>();
		HashMap<String, String> uuidToUrlMap = new HashMap<String, String>();

		// get process area uuid after filtering
		for(String url : storageResourceURLs) {
				if (isProcessArea(url)) {
					// The map is keyed by resource ID, so two URLs with the same ID keep only the
					// last one.
					uuidToUrlMap.put(HttpHelper.getResourceId(url), url);
				} else {
					// non process area granted by default
					grantedSet.add(url);
				}
		}
		
		if (!uuidToUrlMap.isEmpty()) {
			// i fills the array exactly, because it has one slot per map key.
			IItemHandle[] itemHandles = new IItemHandle[uuidToUrlMap.size()];
			int i = 0;
			for (String uuid : uuidToUrlMap.keySet()) {
				// URLs containing "/team-areas/" are fetched as team areas. All other URLs are
				// fetched as project areas.
				if (uuidToUrlMap.get(uuid).indexOf("/team-areas/") != -1) { //$NON-NLS-1$
					itemHandles[i++] = ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
				} else {
					itemHandles[i++] = IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
				}
			}
			
			IItem[] items = null;
			try {
				items = context.getPeerService(IRepositoryItemService.class).fetchItems(itemHandles, IRepositoryItemService.COMPLETE);
			} catch (PermissionDeniedException e) {
				throw new ServiceException(e.getMessage(), e, 403);
			} catch (TeamRepositoryException e) {
				throw new ProcessAuthoringException(e);
			}
			
			for (IItem item : items) {
				// Null entries are skipped, so those URLs are not granted.
				if (item != null) {
					String url = uuidToUrlMap.get(item.getItemId().getUuidValue());
					if (url != null) {
						grantedSet.add(url);	
					}			
				}			
			}
		}

		// An empty result is the immutable empty set.
		return grantedSet.isEmpty() ? Collections.<String> emptySet() : grantedSet;
	}

	/*
	 * We assume that the passed in URL is well formed.
	 * 
	 */
	public static boolean isProcessArea(String url) {
		// This is a plain substring test, so it is also true for URLs that continue below a
		// project area.
		if (url.indexOf("/process/project-areas/") != -1) {
			return true;
		}

		return false;
	}

	public static boolean isProcessTemplate(String url) {
		if (url.indexOf("/process/templates/") != -1) {
			return true;
		}

		return false;
	}

	public static String getProcessTemplateDescriptionUnauthMessage() {
		return Messages.getClientString("PermissionHelper.0"); //$NON-NLS-1$
	}

}
