/*
 * Reconciles the requirements stored in a versioned test plan against the current contents of
 * remote OSLC requirement collections, and reports the differences as result DTOs tagged with a
 * status. getReconcilationResultByCollections fetches each collection over HTTP and splits the
 * collections into reachable and unreachable ones. It then loads the plan's stored requirements,
 * brings the plan's collection models up to date, and runs the new, modified, removed/deleted,
 * unplanned and unreachable checks in that order, each built by toRequirementReconcileResultDTO.
 * The modified check asks the provider's filter or OSLC query service for changes made after a
 * last-sync time read from a test plan section. getRequirementsInCollections separately lists
 * requirement titles per collection, falling back to paged OSLC queries when nested selective GET
 * is not supported.
 */
package com.ibm.rqm.oslc.service.proxy;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.PropertyNotFoundException;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rqm.common.service.IMappingContentService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.JSONUtil;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.oslc.IOslcConstants;
import com.ibm.rqm.oslc.common.internal.rest.dto.CalmRequirementInfoDTO;
import com.ibm.rqm.oslc.common.internal.rest.dto.OslcResourceDTO;
import com.ibm.rqm.oslc.common.internal.rest.dto.RequirementCollectionDTO;
import com.ibm.rqm.oslc.common.internal.rest.dto.RequirementReconcileResultDTO;
import com.ibm.rqm.oslc.common.internal.rest.dto.RestFactory;
import com.ibm.rqm.planning.common.ISection;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.ITestPlanHandle;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.service.rest.ITestCaseRestService;
import com.ibm.rqm.planning.common.service.rest.ITestPlanRestService;
import com.ibm.rqm.planning.common.web.rest.dto.TestCaseSummaryDTO;
import com.ibm.rqm.planning.common.web.rest.dto.TestPlanDTO;
import com.ibm.rqm.requirement.common.ICalmRequirement;
import com.ibm.rqm.requirement.common.ICalmRequirementCollection;
import com.ibm.rqm.requirement.common.ICalmRequirementCollectionHandle;
import com.ibm.rqm.requirement.common.ICalmRequirementHandle;
import com.ibm.rqm.requirement.common.service.ICalmRequirementCollectionService;
import com.ibm.rqm.requirement.common.service.IRequirementService;
import com.ibm.rqm.requirement.common.service.rest.ICalmRequirementRestService;
import com.ibm.rqm.requirement.common.web.rest.dto.CalmReqtINChildTPsDTO;
import com.ibm.rqm.requirement.common.web.rest.dto.TestPlanItemDTO;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.server.IHttpService;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * Implementation for the proxy support of tester access requirements from RM provider
 *
 */
public class RequirementReconciliationRestService extends
		RequirementServiceProviderProxyRestService implements
		IRequirementReconciliationRestService, IOslcConstants {

	private final static Class<RequirementReconciliationRestService> CLAZZ = RequirementReconciliationRestService.class;

	/**
	 * Tracer used for entry, exit and error tracing; every use is guarded by a null check, so
	 * tracing is simply skipped whenever it is unset.
	 */
	private static ITracer logger;

	/**
	 * Id of the test plan section whose content holds a JSON array of collection entries;
	 * getLastModifiedTimeForCollections reads the last sync time of each collection from the first
	 * such section that has content.
	 */
	private static final String SECTION_ID_PLAN_REQUIREMENT_COLLECTION = "com.ibm.rqm.defects.web.RmColLinks";
	/**
	 * Keys of each JSON object in that section: ELEMENT_COLLECTION names the collection URI and
	 * ELEMENT_MODIFIED_TIME its last sync time, both read by fromJSONStringToCollectionAndTimeMap.
	 */
	public static final String ELEMENT_COLLECTION = "uri";
	public static final String ELEMENT_MODIFIED_TIME = "lastSync";
	/**
	 * Element local name and attribute qualified name that processAndConvertFilterResponse looks
	 * for in a filter response; each matching element's attribute value is taken as one
	 * requirement URI to fetch.
	 */
	private static final String RM_FILTER_TAG_LOCATION = "location";
	private static final String RDF_RESOURCE = "rdf:resource";
	
    /**
     * Configuration key read into QUERY_PAGE_SISE by activate and configurationChanged.
     */
    protected static final String PAGE_SIZE_PROPERTY  = "pageSize";	

	/**
	 * Largest number of identifiers placed in one OSLC query when
	 * getTitlesOfRequirementsInCollection falls back to querying; it is static, so a configured
	 * value replaces the default of 100 for every instance.
	 */
	private static int QUERY_PAGE_SISE = 100;

	/**
	 * Commons log cached in activate and cleared in deactivate; most uses check it for null first,
	 * so those statements are skipped after deactivation.
	 */
	private static Log log;
	
	public RequirementReconciliationRestService() {
		super();
	}

	/**
	 * Activates the superclass first, then caches its log and reads the page size used by paged
	 * requirement queries.
	 */
	public void activate() {
		super.activate();
		log = getLog();
		QUERY_PAGE_SISE = getIntegerConfigProperty(PAGE_SIZE_PROPERTY);
	}
	
	/**
	 * Clears the cached log before the superclass is deactivated, so later guarded log statements
	 * become no-ops.
	 */
	protected void deactivate() {
		if (log != null)
		{
			log = null;
		}
		super.deactivate();
	}
	
	/**
	 * Re-reads the page size so the next paged query uses the new value without reactivation.
	 */
	protected void configurationChanged() {
		QUERY_PAGE_SISE = getIntegerConfigProperty(PAGE_SIZE_PROPERTY);
	}

	/*
	 * Main APIs
	 */

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.rqm.oslc.service.proxy.IRequirementReconciliationRestService
	 * #getReconcilationResultByCollections
	 * (com.ibm.rqm.oslc.service.proxy.IRequirementReconciliationRestService
	 * .ParametersReconcileCalmRequirementCollections)
	 */
	public RequirementReconcileResultDTO[] getReconcilationResultByCollections(
			ParametersReconcileCalmRequirementCollections params)
			throws TeamRepositoryException {

		if (logger != null) {
			logger.trace(CLAZZ, "getReconcilationResultByCollections", Util
					.paramsToString(params.reqCollectionURIs, params.vtpItemId,
							params.processArea));
		}

		// Loads the full versioned test plan once; every check below receives it and uses its
		// handle to find stored collection models, test cases and child plans.
		IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IVersionedTestPlanHandle vtpHandel = (IVersionedTestPlanHandle) getItemHandle(
				IVersionedTestPlan.ITEM_TYPE, params.vtpItemId);
		IVersionedTestPlan vtestPlan = (IVersionedTestPlan) repoService
				.fetchItem(vtpHandel, IRepositoryItemService.COMPLETE);

		// Entries are appended in a fixed order: new, modified, removed, deleted, unplanned, and
		// finally others only when some collection could not be reached.
		List<RequirementReconcileResultDTO> dtos = new ArrayList<RequirementReconcileResultDTO>(){};

		/* Get the latest requirements from all the collections,
		 * Decide whether some requirement collection cannot be reachable.
		 */
		ReqInfoStatusInCollection infos = getReqsInCollectionFromRMProvider(params.reqCollectionURIs);
		// The three results of the HTTP pass: each distinct requirement URI listed by the
		// collections read with 200 together with the collections that list it, the collections
		// that failed, and per collection the URIs it lists.
		List<ReqInfo> lastestReqs = infos.reqInfoList;
		List<ReqColInfo> unReachedColList = infos.unReachableColList;
		HashMap<String, List> reqAndColMap = infos.colUriAndReqsMap;

		/*
		 * Take the active collections into account for parameters
		 */
		String[] availableCols = getActiveCollections(params.reqCollectionURIs,unReachedColList);

		/*
		 * Get the requirements currently stored in the test plan
		 */
		List<IItem> existingReqs = new ArrayList<IItem>();
		// Stored requirements are those the requirement service reports for this plan, fetched in
		// full so their calm links can be compared with the latest URIs.
		IRequirementService reqService = (IRequirementService) getService(IRequirementService.class);
		List extReqHdls = reqService
				.getCalmRequirementsInTestPlan(vtestPlan);
		existingReqs = this.fetchItems(extReqHdls, repoService);

		/*
		 * Update the collection model of the test plan with the stored requirements
		 * that are in the latest content of each collection
		 */
		for (String colUri : params.reqCollectionURIs) {
			// Iterates over every requested collection, including unreachable ones; those have no
			// entry in the URI map, so the update method returns early for them. A repository
			// failure on one collection is only logged, and the remaining collections are still
			// updated.
			try {
				updatCollectionModelFroLinkedRequirements(colUri, existingReqs, reqAndColMap.get(colUri), vtestPlan);
			} catch (TeamRepositoryException e) {
				log.warn("Fail to update calmRequirement Collection due to " + e.getMessage());
			}
		}

		// Only the reachable collections are passed on, so the new, modified, removed and deleted
		// checks never look at a collection whose GET failed.
		dtos.add(getNewRequirements(availableCols, params.processArea,
				vtestPlan, lastestReqs, existingReqs));
		dtos.add(getUpdatedRequirements(availableCols, params.processArea,
				vtestPlan, infos, existingReqs));
		// Removed and deleted come from one pass over the stored collection models; index 0 holds
		// the removed result and index 1 the deleted one.
		RequirementReconcileResultDTO[] dtoRMDel = getRemovedAndDeletedRequirements(
				availableCols, params.processArea, vtestPlan, lastestReqs);
		dtos.add(dtoRMDel[0]);
		dtos.add(dtoRMDel[1]);
		// The unplanned check receives both removed and deleted results so a requirement already
		// reported in either of them is not reported again as unplanned.
		dtos.add(getUnplannedRequirements(availableCols, params.processArea,
				vtestPlan, lastestReqs, existingReqs, dtoRMDel[0], dtoRMDel[1]));
		// Find out the collections are not able to be reached
		if (unReachedColList != null && unReachedColList.size() > 0) {
			// Unreachable collections are reported in a separate others entry that carries each
			// collection's error message.
			dtos.add(getOtherRequirements(unReachedColList, params.processArea,
					vtestPlan));
		}
		if (logger != null) {
			logger.trace(CLAZZ, "getReconcilationResultByCollections",
					Util.paramsToString(params.reqCollectionURIs, params.vtpItemId,
							params.processArea));
		}
		return dtos.toArray(new RequirementReconcileResultDTO[dtos.size()]);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.rqm.oslc.service.proxy.IRequirementReconciliationRestService
	 * #getRequirementsInCollections
	 * (com.ibm.rqm.oslc.service.proxy.IRequirementReconciliationRestService
	 * .ParametersGetRequirementsInCollection)
	 */
	public CalmRequirementInfoDTO[] getRequirementsInCollections(
			ParametersGetRequirementsInCollection params)
			throws TeamRepositoryException {
		if (logger != null) {
			logger.trace(CLAZZ, "getRequirementsInCollections",
					Util.paramsToString(params.reqCollectionURIs,
							params.processArea));
		}
		List<CalmRequirementInfoDTO> dtos = new ArrayList<CalmRequirementInfoDTO>();
		// A null or empty URI array yields an empty result; otherwise entries are concatenated in
		// the order of the given URIs, and a failure for any collection is thrown and ends the
		// whole call.
		if (params.reqCollectionURIs != null
				&& params.reqCollectionURIs.length > 0) {
			for (String reqColUri : params.reqCollectionURIs) {
				dtos.addAll(getTitlesOfRequirementsInCollection(reqColUri));
			}
		}
		if (logger != null) {
			logger.trace(CLAZZ, "getRequirementsInCollections",
					Util.paramsToString(params.reqCollectionURIs,
							params.processArea));
		}
		return dtos.toArray(new CalmRequirementInfoDTO[dtos.size()]);
	}


	/**
	 * Inner data Structure, for requirement
	 */
	 static class ReqInfo {
		/**
		 * Absolute URI of the requirement as listed by a collection's uses property; it is the
		 * identity matched against stored requirements' calm links.
		 */
		public String reqUri;
		/**
		 * Title and modified time as filled by toReqInfo; each stays null when the resource has no
		 * such statement.
		 */
		public String label;
		public String modifiedTime;
		public String errMessage;
		/**
		 * URIs of the collections that list this requirement, in the order the collections were
		 * requested; getReqsInCollectionFromRMProvider keeps one ReqInfo per distinct requirement
		 * URI.
		 */
		public List<String> collection;
	}

	/**
	 * Inner data structure, for requirement collection
	 */
	static class ReqColInfo {
		/**
		 * URI of a collection that could not be read; errMessage holds the exception message or,
		 * when there is none, the HTTP status code as text.
		 */
		public String reqColUri;
		public String label;
		public String errMessage;
	}

	/**
	 * Inner data Structure, for requirement Info
	 */
    static class ReqInfoStatusInCollection {
		/**
		 * Collections whose GET failed with a status other than 404 or 410, or threw.
		 */
		List<ReqColInfo> unReachableColList;
		/**
		 * For each collection read with 200, the requirement URIs it lists; collections answering
		 * 404 or 410 get no entry.
		 */
		HashMap<String, List> colUriAndReqsMap;
		/**
		 * Distinct requirement URIs across all collections read, in first-seen order.
		 */
		List<ReqInfo> reqInfoList;
	}

	/*
	 * Internal API to get the latest requiremetn from each collections
	 */

	/**
	 * Get the latest requiremetn from each collections
	 *
	 * @param reqColUris
	 * @return
	 */
	ReqInfoStatusInCollection getReqsInCollectionFromRMProvider(
			String[] reqColUris) {

		if (logger != null) {
			logger.trace(CLAZZ, "getReqsInCollectionFromRMProvider", Util
					.paramsToString(new Object[] { reqColUris }));
		}

		// One HTTP client serves every collection GET in this pass.
		IHttpClient httpClient = ((IHttpService) getService(IHttpService.class))
				.getHttpClient(true);
		List<String> reqUris = new ArrayList<String>();
		List<ReqInfo> latestReqs = new ArrayList<ReqInfo>();
		List<ReqColInfo> unReachableColList = new ArrayList<ReqColInfo>();
		// Key is the collection uri and the values are the requirements' uris
		HashMap<String, List> colUriAndReqsMap = new HashMap<String, List>();
		// Maps a requirement URI to its index in latestReqs, so a URI seen again from a later
		// collection only has that collection appended instead of creating a second entry.
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (String resourceUrl : reqColUris) {
			try {
				IHttpClient.IResponse response = httpClient.performGet(resourceUrl,
						OSLC_V2_HEADERS);
				// Only statuses other than 200, 404 and 410 mark a collection unreachable; a
				// collection answering 404 or 410 falls through both branches and is neither
				// reported as unreachable nor given an entry in colUriAndReqsMap.
				if (response.getStatusCode() != HttpURLConnection.HTTP_OK
						&& response.getStatusCode() != HttpURLConnection.HTTP_GONE
						&& response.getStatusCode() != HttpURLConnection.HTTP_NOT_FOUND) {

					ReqColInfo colInfo = new ReqColInfo();
					colInfo.reqColUri = resourceUrl;
					colInfo.errMessage = response.getException().getMessage();
					unReachableColList.add(colInfo);
					if (logger != null) {
						logger.error(
								CLAZZ,
								"getReqsInCollectionFromRMProvider",
								response.getException(),
								"FAILED_GET_REQUIREMENT_ERROR",
								new Object[] { resourceUrl,
										response.getStatusCode() });
					}

				} else if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

					// From the http header version, we can learn the RM
					// Versions
					HttpHeaders responseHeaders = response
							.getResponseHeaders();
					// The OSLC-Core-Version response header selects the namespace of the uses
					// property: version 1.0 selects the alternate namespace, and anything else,
					// including a missing header, the OSLC RM namespace.
					String oslc_rm_version = responseHeaders.getValue(
							"OSLC-Core-Version");

					String namespaceURI = "http://open-services.net/ns/rm#";
					if ("1.0".equals(oslc_rm_version)) {
						namespaceURI = "http://galbenia.net/xmlns/prod/jazz/calm/1.0/";
					}

					// The URL built with the dcterms:modified selection only serves as the base
					// URI for parsing; the body read is the one already fetched from resourceUrl.
					String resourceUri = buildOslcResourceUrl(resourceUrl,
							new String[] { "dcterms:modified" });
					Model model = createDefaultModel();
					model.read(response.getResponseReader(), resourceUri);

					// The collection resource is looked up by the URL that was requested, and its
					// uses statements name the member requirements.
					Resource resource = getResourceFromModel(model, resourceUrl);
					Property linkProperty = model.createProperty(namespaceURI
							+ "uses");
					StmtIterator stmtIter = model.listStatements(resource,
							linkProperty, (RDFNode) null);

					List<String> reqListInCurCol = new ArrayList<String>();
					// Example: collection A lists r1 and r2, then collection B lists r2;
					// latestReqs becomes r1 with [A] and r2 with [A, B], and the map holds A to
					// [r1, r2] and B to [r2].
					while (stmtIter.hasNext()) {
						Statement stmt = stmtIter.nextStatement();
						String url = stmt.getObject().toString();
						reqListInCurCol.add(url);
						// reqUris decides whether the URI is new; for a repeat, the index map
						// locates the existing ReqInfo directly so only the collection is
						// appended.
						if (!reqUris.contains(url)) {
							reqUris.add(url);
							ReqInfo reqInfo = new ReqInfo();
							reqInfo.collection = new ArrayList<String>();
							reqInfo.collection.add(resourceUrl);
							reqInfo.reqUri = url;
							latestReqs.add(reqInfo);
							map.put(url, latestReqs.size() - 1);
						} else {
							int index = map.get(url);
							latestReqs.get(index).collection.add(resourceUrl);
						}
					}
					colUriAndReqsMap.put(resourceUrl, reqListInCurCol);
				}
			} catch (IHttpClient.HttpAccessException e) {
				if (e.getResponse() != null) {
					ReqColInfo colInfo = new ReqColInfo();
					colInfo.reqColUri = resourceUrl;
					if (e.getResponse().getException() != null) {
						colInfo.errMessage = e.getResponse().getException()
								.getMessage();
					} else {
						colInfo.errMessage = String.valueOf(e.getResponse()
								.getStatusCode());
					}
					unReachableColList.add(colInfo);
					if (logger != null) {
						logger.error(
								CLAZZ,
								"getReqsInCollectionFromRMProvider",
								e.getResponse().getException(),
								"FAILED_GET_REQUIREMENT_ERROR",
								new Object[] { resourceUrl,
										e.getResponse().getStatusCode() });
					}
				}
			} catch (Exception e) {
				// The collection is recorded as unreachable
				ReqColInfo colInfo = new ReqColInfo();
				// Any other failure, such as an RDF parse error in the body, marks the collection
				// unreachable with the exception message and a null status in the trace.
				colInfo.reqColUri = resourceUrl;
				colInfo.errMessage = e.getMessage();
				unReachableColList.add(colInfo);
				if (logger != null) {
					logger.error(
							CLAZZ,
							"getReqsInCollectionFromRMProvider",
							e,
							"FAILED_GET_REQUIREMENT_ERROR",
							new Object[] { resourceUrl,
									null });
				}
			}
		}

		ReqInfoStatusInCollection infos = new ReqInfoStatusInCollection();
		infos.reqInfoList = latestReqs;
		infos.unReachableColList = unReachableColList;
		infos.colUriAndReqsMap = colUriAndReqsMap;

		if (logger != null) {
			logger.trace(CLAZZ, "getReqsInCollectionFromRMProvider", Util
					.paramsToString(new Object[] { reqColUris }));
		}

		return infos;
	}

	/**
	 * To construct the requirement information from the title and modified
	 * properties of the resource
	 *
	 * @param model
	 * @param resource
	 * @param resourceUri
	 * @return
	 */
	ReqInfo toReqInfo(Model model, Resource resource, String resourceUri) {

		// Builds a ReqInfo from a parsed resource using the Dublin Core title and modified
		// properties read as strings; either stays null when the resource lacks it, and the
		// collection list is left unset.
		ReqInfo reqInfo = new ReqInfo();
		reqInfo.reqUri = resourceUri;
		Property titleProperty = model.createProperty("http://purl.org/dc/terms/",
				"title");
		Statement titleStatement = resource.getProperty(titleProperty);
		if (titleStatement != null) {
			reqInfo.label = titleStatement.getString();
		}

		Property modifiedProperty = model.createProperty("http://purl.org/dc/terms/",
				"modified");
		Statement modifiedStatement = resource.getProperty(modifiedProperty);
		if (modifiedStatement != null) {
			reqInfo.modifiedTime = modifiedStatement.getString();
		}

		return reqInfo;

	}

	/**
	 *
	 * Http call to RM provider to get the title of the requirement
	 *
	 * @param reqUri
	 * @return
	 */
	String getRequirementLabel(String reqUri) {
		// Requests title and identifier through the proxied getResource but returns only the
		// title: an empty string when no DTO comes back and null when the lookup throws, so
		// callers can tell a failed lookup from an empty one.
		IServiceProviderProxyRestService.ResourceSpec resourceSpec = new IServiceProviderProxyRestService.ResourceSpec();
		resourceSpec.properties = new String[] { "dcterms:title",
				"dcterms:identifier" };
		resourceSpec.uri = reqUri;
		String linkLabel = "";
		try {
			OslcResourceDTO dto = getResource(resourceSpec);
			if (dto != null) {
				linkLabel = dto.getTitle();
			}
		} catch (TeamRepositoryException e) {
			return null;
		}
		return linkLabel;
	}

	/*
	 * Interfaces for checking the modified time of requirement
	 */

	/**
	 * Http call to RM provider to get the modified time of the requirement
	 *
	 * @param reqUri
	 * @return
	 * @throws TeamRepositoryException
	 */
	Date getRequirementModifiedTime(String reqUri)
			throws TeamRepositoryException {

		// Asks the provider for dcterms:modified only and returns the DTO's modified date;
		// isUpdatedRequirement treats a null date as not updated.
		String[] params = new String[1];
		params[0] = "dcterms:modified";
		OslcResourceDTO dto = getResource(reqUri, params);
		return dto.getModified();

	}

	/**
	 * Get the latest modified time of the requirement which has been existed in repository.
	 * @param reqUri
	 * @param processArea
	 * @return
	 */
	Timestamp getLatestModifiedTimeFromCalmRquriement(String reqUri, String processArea) 
	{
		// Reads the modification time stored locally for the requirement in the given process
		// area; any repository failure becomes null, which isUpdatedRequirement treats as having
		// no local time.
		ICalmRequirementRestService calmservice = (ICalmRequirementRestService) getService(ICalmRequirementRestService.class);
		ICalmRequirementRestService.ParametersgetCalmRequirementModifiedTime params = new ICalmRequirementRestService.ParametersgetCalmRequirementModifiedTime();
		params.internalReqURI = reqUri;
		params.processArea = processArea;
		Timestamp modified;
		try {
			modified = calmservice.getCalmRequirementModifiedTime(params);
		} catch (TeamRepositoryException e) {
			return null;
		}
		return modified;
	}
	/**
	 * Check if it is updated requirements
	 *
	 * @param reqUri
	 * @return
	 * @throws TeamRepositoryException
	 */
	boolean isUpdatedRequirement(String reqUri, String processArea)
			throws TeamRepositoryException {

		// Cases: with both times known the requirement is updated only when the remote time is
		// strictly later; with only the remote time known it counts as updated; with no remote
		// time it does not. Example: remote 10:05 and local 10:00 give true, equal times give
		// false.
		Date ModifiedFromRemote = getRequirementModifiedTime(reqUri);
		Timestamp localModified =  getLatestModifiedTimeFromCalmRquriement(reqUri,processArea);
		if (ModifiedFromRemote != null && localModified != null) {
			return ModifiedFromRemote.after(localModified);
		} else if (ModifiedFromRemote != null) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Interface for getting olsc query service for RM provider
	 */

	/**
	 * Get the service provider for requirement
	 *
	 * @param reqUri
	 * @return
	 * @throws TeamRepositoryException
	 */
	String getRequirementServiceProvider(String reqUri)
			throws TeamRepositoryException {

		// Returns the serviceProvider URI the provider reports for the resource;
		// getUpdatedRequirements passes a collection URI here to locate the services that can find
		// changed requirements.
		String[] params = new String[1];
		params[0] = "serviceProvider";
		OslcResourceDTO dto = getResource(reqUri, params);
		return dto.getServiceProvider();

	}

	/**
	 * Inner data structure for query and filterservices
	 */
	class QueryAndFilterServices {
		public QueryAndFilterServices() {
		}

		/**
		 * Base URIs found by findQueryAndFilterServices; each stays null when the provider
		 * advertises no matching service.
		 */
		String queryBaseUri = null;
		String filterBaseUri = null;
	}

	/**
	 * Method to find query service
	 *
	 * @param serviceProviderUri
	 * @param serviceUsageUri
	 * @param resourceTypeUri
	 * @param httpClient
	 * @return
	 * @throws TeamRepositoryException
	 */
	QueryAndFilterServices findQueryAndFilterServices(String serviceProviderUri,
			String serviceUsageUri, String resourceTypeUri,
			IHttpClient httpClient) throws TeamRepositoryException {
		// The service provider document must answer 200 through checkResponse before it is parsed
		// into a fresh model.
		IHttpClient.IResponse response = httpClient.performGet(serviceProviderUri,
				OSLC_V2_HEADERS);
		checkResponse(response, HttpURLConnection.HTTP_OK, serviceProviderUri);
		Model serviceProviderModel = ModelFactory.createDefaultModel();
		serviceProviderModel.read(
				response.getResponseReader(),
				serviceProviderUri);
		// Services are narrowed by usage URI; the callers shown pass null here.
		List<Resource> serviceResources = findServicesWithUsage(
				serviceUsageUri, serviceProviderModel);
		QueryAndFilterServices services = new QueryAndFilterServices();

		String queryBaseUri = null;
		String filterBaseUri = null;
		// Query base and filter base are searched independently, each taking the first service
		// that yields one, so they may come from different services and either may remain null.
		for (Resource serviceResource : serviceResources) {
			queryBaseUri = findQueryBaseForResourceType(serviceResource,
					resourceTypeUri);
			if (queryBaseUri != null) {
				break;
			}
		}

		for (Resource serviceResource : serviceResources) {
			filterBaseUri = findFilterBaseForRRC(serviceResource, resourceTypeUri);
			if (filterBaseUri != null) {
				break;
			}
		}
		services.queryBaseUri = queryBaseUri;
		services.filterBaseUri = filterBaseUri;
		return services;
	}

	/**
	 * Method to find filter service
	 *
	 * @param serviceResource
	 * @param resourceTypeUri
	 * @return
	 */
	String findFilterBaseForRRC(Resource serviceResource,
			String resourceTypeUri) {
		// Scans the service's filter statements for one whose resource type matches and returns
		// its filerBase URI; a null resourceTypeUri accepts any type, filter objects that are not
		// resources are skipped, and null comes back when no filter qualifies.
		Model model = serviceResource.getModel();
		Property resourceTypeProperty = model.createProperty(
				"http://open-services.net/ns/core#", "resourceType");
		Property filterProperty = model.createProperty("http://galbenia.net/xmlns/prod/jazz/calm/1.0/",
				"filter");
		Property filterBaseProperty = model.createProperty("http://galbenia.net/xmlns/prod/jazz/calm/1.0/",
				"filerBase");
		StmtIterator stmtIter = model.listStatements(serviceResource,
				filterProperty, (RDFNode) null);
		String filterBaseUri = null;
		while (stmtIter.hasNext()) {
			Statement filterStatement = stmtIter.nextStatement();
			RDFNode filterObject = filterStatement.getObject();
			if (!filterObject.isResource())
				continue;

			Resource filter = filterObject.asResource();
			Resource resourceType = filter.getPropertyResourceValue(resourceTypeProperty);
			String queryTypeUri = resourceType.getURI();
			if (resourceTypeUri != null && !resourceTypeUri.equals(queryTypeUri))
				continue;

			Resource filterBase = filter.getPropertyResourceValue(filterBaseProperty);
			if (filterBase != null) {
				filterBaseUri = filterBase.getURI();
				break;
			}
		}
		
		if ( log != null){
			log.debug("Filter service for the resource Type: " + resourceTypeUri + " is: " + filterBaseUri);
		}
		return filterBaseUri;
	}
	
	
	/*
	 * Interfaces for getting new requirements
	 */

	/**
	 * Get the new added requirements against the current test plan
	 * @param reqColUris
	 * @param processAreaItemId
	 * @param vtestPlan
	 * @param lastestReqs
	 * @param existingReqs
	 * @return
	 */
	RequirementReconcileResultDTO getNewRequirements(String[] reqColUris,
			String processAreaItemId, IVersionedTestPlan vtestPlan,
			List<ReqInfo> lastestReqs, List<IItem> existingReqs) {
		if (logger != null) {
			logger.trace(CLAZZ, "getNewRequirements", Util.paramsToString(
					reqColUris, processAreaItemId, vtestPlan, lastestReqs,
					existingReqs));
		}

		// A latest requirement is new when no stored requirement has the same calm link; its value
		// is the list of collections that list it. Every latest URI is compared against every
		// stored requirement.
		HashMap<String, List> newList = new HashMap<String, List>();
		for (ReqInfo reqInfo : lastestReqs) {
			boolean isNew = true;
			List<String> colList = reqInfo.collection;
			for (IItem existingReq : existingReqs) {
				String uri = ((ICalmRequirement) existingReq).getCalmLink();
				if (reqInfo.reqUri.equals(uri)) {
					isNew = false;
					break;
				}
			}
			if (isNew) {
				if ( log != null){
					for (String colUri : colList) {
						log.debug("Requirement: " + reqInfo.reqUri + " have not covered requirement in " + colUri);
					}
				}
				newList.put(reqInfo.reqUri, colList);
			}
		}
		RequirementReconcileResultDTO dto = toRequirementReconcileResultDTO(
				newList, processAreaItemId,
				(IVersionedTestPlanHandle) vtestPlan.getItemHandle(), "new",
				true);

		if (logger != null) {
			logger.trace(CLAZZ, "getNewRequirements", Util.paramsToString(
					reqColUris, processAreaItemId, vtestPlan, lastestReqs,
					existingReqs));
		}
		return dto;
	}

	/*
	 * Interfaces for getting the unplanned requirements
	 */
	/**
	 * Get the unplanned requirements against the latest requirements from collections
	 *
	 * @param reqColUris
	 * @param processAreaItemId
	 * @param vtestPlan
	 * @param lastestReqs
	 * @param existingReqs
	 * @return
	 */
	RequirementReconcileResultDTO getUnplannedRequirements(String[] reqColUris,
			String processAreaItemId, IVersionedTestPlan vtestPlan,
			List<ReqInfo> lastestReqs, List<IItem> existingReqs,
			RequirementReconcileResultDTO rmDTO,
			RequirementReconcileResultDTO dltDTO) {

		if (logger != null) {
			logger.trace(CLAZZ, "getUnplannedRequirements", Util
					.paramsToString(reqColUris, processAreaItemId, vtestPlan,
							lastestReqs, existingReqs));
		}

		// A stored requirement is unplanned when no reachable collection lists it any more; it is
		// then associated with every collection passed in, not only the one it came from.
		HashMap<String, List> unplannedList = new HashMap<String, List>();
		for (IItem existingReq : existingReqs) {
			boolean isUnpln = true;
			List<String> uriSets = new ArrayList<String>(){};

			String uri = ((ICalmRequirement) existingReq).getCalmLink();
			for (ReqInfo reqInfo : lastestReqs) {
				if (reqInfo.reqUri.equals(uri)) {
					isUnpln = false;
					break;
				}
			}
			if (isUnpln) {
				unplannedList.put(uri, Arrays.asList(reqColUris));
			}
		}

		// Requirements already classified as removed or deleted are taken out, so those two
		// results take precedence. Example: stored r1, r2, r3, latest r1, removed r2 leaves r3 as
		// unplanned.
		if (rmDTO != null) {
			for (Object infoDTO : rmDTO.getReqInfo()) {
				String reqUri = ((CalmRequirementInfoDTO) infoDTO).getUri();
				if (unplannedList.containsKey(reqUri)) {
					unplannedList.remove(reqUri);
				}
			}
		}

		if (dltDTO != null) {
			for (Object infoDTO : dltDTO.getReqInfo()) {
				String reqUri = ((CalmRequirementInfoDTO) infoDTO).getUri();
				if (unplannedList.containsKey(reqUri)) {
					unplannedList.remove(reqUri);
				}
			}
		}
		if (logger != null) {
			logger.trace(CLAZZ, "getUnplannedRequirements", Util
					.paramsToString(reqColUris, processAreaItemId, vtestPlan,
							lastestReqs, existingReqs));
		}
		return toRequirementReconcileResultDTO(unplannedList, processAreaItemId,
				(IVersionedTestPlanHandle) vtestPlan.getItemHandle(),
				"unplanned", false);

	}

	/*
	 * Interfaces for getting removed and deleted requirements
	 */
	/**
	 * Get the removed and deleted plan against current test plan stored model
	 *
	 * @param reqColUris
	 * @param processAreaItemId
	 * @param vtestPlan
	 * @param lastestReqs
	 * @return
	 */
	RequirementReconcileResultDTO[] getRemovedAndDeletedRequirements(
			String[] reqColUris, String processAreaItemId,
			IVersionedTestPlan vtestPlan, List<ReqInfo> lastestReqs) {

		if (logger != null) {
			logger.trace(CLAZZ, "getRemovedAndDeletedRequirements", Util
					.paramsToString(reqColUris, processAreaItemId, vtestPlan,
							lastestReqs));
		}

		IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		HashMap<String, List> removedList = new HashMap<String, List>();
		HashMap<String, List> deletedList = new HashMap<String, List>();
		RequirementReconcileResultDTO[] dtos = new RequirementReconcileResultDTO[2];

		// The latest URIs of all reachable collections are flattened into one list, so a stored
		// requirement counts as present if any reachable collection lists it, not only the
		// collection being examined.
		List<String> reqUrlList = new ArrayList<String>();
		Iterator<ReqInfo> iter = lastestReqs.iterator();
		while (iter.hasNext()) {
			ReqInfo info = iter.next();
			reqUrlList.add(info.reqUri);
		}

		// Each collection is handled on its own: a missing collection model or a repository error
		// skips only that collection, and the others are still examined.
		for (int i = 0; i < reqColUris.length; i++) {

			String uri = reqColUris[i];
			ICalmRequirementCollectionHandle calmReqCol = null ;
			try {
				calmReqCol = ((ICalmRequirementCollectionService) getService(ICalmRequirementCollectionService.class))
						.findCalmRequirementCollectionForTestPlan(
								(IVersionedTestPlanHandle) vtestPlan
										.getItemHandle(), uri);
			} catch( TeamRepositoryException e1){
				if ( log != null){
					log.warn("The calmRequirementCollection model is not found from: " + uri + "in TestPlan: " + vtestPlan.getName() + vtestPlan.getItemId() );
				}
			}

			if ( calmReqCol == null ){
				if ( log != null){
					log.info("The calmRequirementCollection model is not created for: " + uri + "in TestPlan: " + vtestPlan.getName() + vtestPlan.getItemId() );
				}
				continue;
			}

			try {
				ICalmRequirementCollection collection = (ICalmRequirementCollection) repoService
						.fetchItem(calmReqCol, IRepositoryItemService.COMPLETE);
				// Only stored requirements of this collection that are linked with a test case in
				// the plan are examined.
				List calmReqs = ((ICalmRequirementCollectionService) getService(ICalmRequirementCollectionService.class))
						.getRequirementsLinkedWithTestCaseInCollection(
								collection, vtestPlan);

				for (Iterator calmIter = calmReqs.iterator(); calmIter
						.hasNext();) {

					ICalmRequirementHandle calmReqHandle = (ICalmRequirementHandle) calmIter
							.next();
					ICalmRequirement calmReq = (ICalmRequirement) repoService
							.fetchItem(calmReqHandle,
									IRepositoryItemService.COMPLETE);

					String reqUri = calmReq.getCalmLink();
					if (!reqUrlList.contains(reqUri)) {

						// isReqGone issues one GET per candidate: 404 or 410 classifies the
						// requirement as deleted, any other outcome as removed.
						if (!isReqGone(reqUri)) {
							// Requirement has been removed from collection

							if ( log != null){
								log.debug("requirement: " + reqUri + " has been removed from Requirement Collection: " + uri);
							}

							// A requirement found in several collections accumulates every such
							// collection item in its value list.
							if (removedList.containsKey(reqUri))

							{
								removedList.get(reqUri).add(collection);
							} else {
								List<ICalmRequirementCollection> colList = new ArrayList<ICalmRequirementCollection>(){};
								colList.add(collection);
								removedList.put(reqUri, colList);

							}
						} else {
							// Requirement has been deleted from collection
							if ( log != null){
								log.debug("requirement: " + reqUri + " has been deleted from Requirement Collection: " + uri);
							}

							if (deletedList.containsKey(reqUri)) {
								deletedList.get(reqUri).add(collection);
							} else {
								List<ICalmRequirementCollection> colList = new ArrayList<ICalmRequirementCollection>(){};
								colList.add(collection);
								deletedList.put(reqUri, colList);

							}

						}
					}
				}
			} catch (TeamRepositoryException e1) {
				if (log != null) {
					log
							.warn("Can't be able to analysis removed and deleted requiremets due to  "
									+ e1.getMessage());
				}
			}

		}

		dtos[0] = toRequirementReconcileResultDTO(removedList,
				processAreaItemId,
				(IVersionedTestPlanHandle) vtestPlan.getItemHandle(), "removed",
				false);
		dtos[1] = toRequirementReconcileResultDTO(deletedList,
				processAreaItemId,
				(IVersionedTestPlanHandle) vtestPlan.getItemHandle(), "deleted",
				false);

		if (logger != null) {
			logger.trace(CLAZZ, "getRemovedAndDeletedRequirements", Util
					.paramsToString(reqColUris, processAreaItemId, vtestPlan,
							lastestReqs));
		}
		return dtos;

	}

	/**
	 *
	 * If the requirement has been deleted from collection
	 *
	 * @param reqUri
	 * @return
	 */
	boolean isReqGone(String reqUri) {
		final String methodName = "isReqGone";
		if (logger != null) {
			logger.trace(CLAZZ, methodName, Util.paramsToString(reqUri));
		}
		// Returns true only for 404 or 410, whether the status arrives in a response or inside an
		// access exception; every other status and every other failure yields false, which the
		// caller reads as removed.
		IHttpClient httpClient = ((IHttpService) getService(IHttpService.class))
				.getHttpClient(true);
		IHttpClient.IResponse response;
		try {
			response = httpClient.performGet(reqUri, OSLC_V2_HEADERS);
			if (response.getStatusCode() == HttpURLConnection.HTTP_GONE
					|| response.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				// Requiremetn is deleted from collection
				return true;
			} else
			{
				if (logger != null)
					logger.error(CLAZZ, methodName, response.getException(),
							"FAILED_GET_REQUIREMENT_ERROR", new Object[] {
									reqUri, response.getStatusCode() });
			}
		} catch (IHttpClient.HttpAccessException e) {
			if (e.getResponse() != null
					&& (e.getResponse().getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND || e
							.getResponse().getStatusCode() == HttpURLConnection.HTTP_GONE)) {
				return true;
			}
		} catch (Exception e) {
			if (logger != null)
				logger.error(CLAZZ, methodName, e,
						"FAILED_GET_REQUIREMENT_ERROR",
						new Object[] { reqUri, null });
		}

		if (logger != null) {
			logger.trace(CLAZZ, methodName, Util.paramsToString(reqUri));
		}
		return false;

	}

	/*
	 * Model transfer method
	 */

	/**
	 * Transfer the reqInList to the format of RequirementReconcileResultDTO
	 *
	 * @param reqInList
	 * @param processAreaItemId
	 * @return
	 */
	RequirementReconcileResultDTO toRequirementReconcileResultDTO(
			HashMap<String, List> reqInList, String processAreaItemId,
			IVersionedTestPlanHandle vtpHdl, String status, boolean isOnlyTcInTp) {
		if (logger != null) {
			logger.trace(CLAZZ, "toRequirementReconcileResultDTO", Util
					.paramsToString(reqInList, processAreaItemId, vtpHdl,
							status, isOnlyTcInTp));
		}

		// Values in reqInList are lists whose element type depends on the caller: collection URIs
		// for new, modified and unplanned, collection items for removed and deleted, ReqColInfo
		// for others. isOnlyTcInTp picks how linked test cases are found.
		ICalmRequirementCollectionService colService = (ICalmRequirementCollectionService) getService(ICalmRequirementCollectionService.class);
		ITestCaseRestService tcRestService = (ITestCaseRestService) getService(ITestCaseRestService.class);
		ICalmRequirementRestService reqRestServ = (ICalmRequirementRestService) getService(ICalmRequirementRestService.class);
		ITestPlanRestService tpRestServ = (ITestPlanRestService) getService(ITestPlanRestService.class);
		IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		RequirementReconcileResultDTO itemDTO = RestFactory.eINSTANCE
				.createRequirementReconcileResultDTO();
		itemDTO.setStatus(status);

		Set<String> keys = reqInList.keySet();
		// An empty map yields a DTO with only the status set; the services are contacted only when
		// there is something to report.
		if (keys.size() > 0) {
			List<ICalmRequirementCollection> reqColList = null;
			HashMap<String, ArrayList<TestPlanDTO>> childTestPlansByUri = new HashMap<String, ArrayList<TestPlanDTO>>();
			TestCaseSummaryDTO[] testcaseInPlanDTO = null;
			// Per-requirement mode: child test plans linked with the requirements are fetched in
			// one batch call for all keys, fetched as items, turned into minimal plan DTOs and
			// indexed by requirement URI; a failure leaves the index empty and is only logged.
			if (isOnlyTcInTp) {
				ICalmRequirementRestService.ParametersBatchGetCalmReqtInfoByURI params = new ICalmRequirementRestService.ParametersBatchGetCalmReqtInfoByURI();
				params.processArea = processAreaItemId;
				String[] ss = new String[keys.size()];
				params.reqURIs = keys.toArray(new String[keys.size()]);
				params.testPlanItemId = vtpHdl.getItemId().getUuidValue();
				try {
					CalmReqtINChildTPsDTO[] dtos = reqRestServ.postCalmReqtRelatedChildTPsByURIs(params);
					if ( dtos != null){
						for (CalmReqtINChildTPsDTO dto : dtos){
							ArrayList<IVersionedTestPlanHandle> vtpHandles = new ArrayList<IVersionedTestPlanHandle>();
							for ( Object planDTO : dto.getTestplanDTO()){
								UUID vtpID = UUID.valueOf(((TestPlanItemDTO)planDTO).getItemID());
								IVersionedTestPlanHandle vtpHandle = (IVersionedTestPlanHandle) IVersionedTestPlan.ITEM_TYPE.createItemHandle(vtpID, null);
								vtpHandles.add(vtpHandle);
							}
							IItem[] vchildTestPlans = repoService.fetchItems(vtpHandles.toArray(new IVersionedTestPlanHandle[vtpHandles.size()]), null);

							ArrayList<TestPlanDTO> childPlanDTOs = new ArrayList<TestPlanDTO>();
							if ( vchildTestPlans != null && vchildTestPlans.length > 0){
								for (IItem vchildTestPlan : vchildTestPlans){
									childPlanDTOs.add(tpRestServ.toMinimalDTO( (IVersionedTestPlan)vchildTestPlan));
								}
							}

							childTestPlansByUri.put(dto.getUri(), childPlanDTOs);
						}
					}

				} catch (TeamRepositoryException e) {
					if ( log != null)
						log.warn("Exception when getting child test plans which are linked with requirements from the childern plan of test plan" + vtpHdl.getItemId());
				}
			} else {
				// Plan mode: the plan's test cases are loaded once in minimal form and later
				// filtered per requirement by validation links, so only test cases of this plan
				// are attached.
				ITestCaseRestService.ParamsGetTestPlanTestCases params = new ITestCaseRestService.ParamsGetTestPlanTestCases();
				params.versionedTestPlanItemId = vtpHdl.getItemId().getUuidValue();
				params.minimal = true;
				try {
					testcaseInPlanDTO = tcRestService.getTestPlanTestCasesDTO(params);
				} catch (TeamRepositoryException e) {
					if (log != null){
						log.warn("Fail to fetch test case from plan:" + e.getMessage());
					}
				}
			}
			// The plan's stored collection items are loaded so a URI-only value can be given its
			// collection's item id; on failure reqColList stays null and item ids are left unset.
			try {
				ICalmRequirementCollectionHandle[] colItems = colService
						.findCalmRequirementCollectionsForTestPlan(vtpHdl);
				reqColList = batchRetrieveReqCollectionItems(colItems);
			} catch (TeamRepositoryException e1) {
				if (log != null) {
					log
							.warn("Exception when finding CalmRequirementCollections by test plan"
									+ vtpHdl.getItemId());
				}
			}

			for (String key : keys) {
				CalmRequirementInfoDTO infoDTO = RestFactory.eINSTANCE
						.createCalmRequirementInfoDTO();
				infoDTO.setUri(key);
				// Only new requirements get a label, and it is the URI itself, since no title is
				// fetched here.
				if (status.equals("new")) {
					infoDTO.setLabel(key);
				}

				for (Object col : (List) reqInList.get(key)) {
					RequirementCollectionDTO colDTO = RestFactory.eINSTANCE
							.createRequirementCollectionDTO();
					// A URI string gets its item id by lookup in reqColList, a collection item
					// supplies URI and item id directly, and ReqColInfo also carries its label and
					// error message.
					if (col instanceof String) {

						colDTO.setUri((String) col);
						ICalmRequirementCollection reqColl = findCollectionInList(
								reqColList, (String) col);
						if (reqColl != null) {
							colDTO.setItemId(reqColl.getItemId()
									.getUuidValue());
						}
					} else if (col instanceof ICalmRequirementCollection) {
						colDTO
								.setUri(((ICalmRequirementCollection) col)
										.getCalmLink());
						colDTO.setItemId(((ICalmRequirementCollection) col)
								.getItemId().getUuidValue());
					} else if (col instanceof ReqColInfo) {
						colDTO.setUri(((ReqColInfo) col).reqColUri);
						colDTO.setErrorMessage(((ReqColInfo) col).errMessage);
						colDTO.setLabel(((ReqColInfo) col).label);

						ICalmRequirementCollection reqColl = findCollectionInList(
								reqColList, ((ReqColInfo) col).reqColUri);
						if (reqColl != null) {
							colDTO.setItemId(reqColl.getItemId()
									.getUuidValue());
						}

						// Only the ReqColInfo branch adds its collection DTO to the requirement
						// entry.
						infoDTO.getRequirementCollection().add(colDTO);
					}

					// This block, like the add to the result at the end of the loop body, runs
					// once for each value in the requirement's list.
					if (isOnlyTcInTp) {
						ArrayList<TestPlanDTO> childTestPlans = childTestPlansByUri.get(key);
						if (childTestPlans!=null && childTestPlans.size() > 0){
							for (TestPlanDTO planDTO : childTestPlans){
								infoDTO.getChildTestPlan().add(planDTO);
							}
						}
						// Test cases linked with the requirement URI are looked up within the
						// given process area, whose id must parse as a UUID.
						ITestCaseRestService.ParamsGetRequirementTestCases getTCParams = new ITestCaseRestService.ParamsGetRequirementTestCases();
						getTCParams.processArea = UUID.valueOf(processAreaItemId);
						getTCParams.requirementUri = key;
						try {
							TestCaseSummaryDTO[] testcaseDTO = tcRestService.getRequirementTestCasesDTO(getTCParams);
							if (testcaseDTO != null) {	
								infoDTO.getLinkedTestCase().addAll(Arrays.asList(testcaseDTO));

							}
						} catch (TeamRepositoryException e) {
							if (log != null) {
								log
								.warn("Exception when getting the test cases which are linked with requirement: "
										+ key);
							}
						}
						
					} else {
						if ( testcaseInPlanDTO != null && testcaseInPlanDTO.length > 0){
					    	try {
								// Resolves each validatesRequirement link's source to a versioned
								// test case handle, then keeps the plan's test cases whose
								// versionable item id matches one of them. Example: plan cases T1,
								// T2, T3 and links from T2 and T9 attach only T2.
								List<ILink> links = getTestCaseReqLinks(key );
								List<IVersionedTestCaseHandle> caseHandles = new ArrayList<IVersionedTestCaseHandle>();
								for ( ILink link : links ){
									IVersionedTestCaseHandle vtcHandle = (IVersionedTestCaseHandle) link.getSourceRef().resolve();
									caseHandles.add(vtcHandle);
								}
								for ( TestCaseSummaryDTO dto : testcaseInPlanDTO){
									if (isTestCaseInList(caseHandles, UUID.valueOf(dto.getVersionableItemId()))){
										infoDTO.getLinkedTestCase().add(dto);
									}
								}
							} catch (TeamRepositoryException e) {
								if ( log != null) {
									log.warn("Fail to resolve the linked test case from requirment:" + key + e.getMessage());
								}
							}
						}
					}
					itemDTO.getReqInfo().add(infoDTO);
				}
			}
		}

		if (logger != null) {
			logger.trace(CLAZZ, "toRequirementReconcileResultDTO", Util
					.paramsToString(reqInList, processAreaItemId, vtpHdl,
							status, isOnlyTcInTp));
		}
		return itemDTO;
	}

	/**
	 * Find the links of the test cases which validate the requirement
	 *
	 * @param reqUri
	 * @return
	 * @throws TeamRepositoryException
	 */
	List<ILink> getTestCaseReqLinks(String reqUri) throws TeamRepositoryException {
		if (logger != null) {
			logger.trace(CLAZZ, "getTestCaseReqLinks", Util
					.paramsToString(reqUri));
		}

		// Finds links of the test-case-validates-requirement type whose target is the requirement
		// URI; URI.create throws IllegalArgumentException for a malformed URI, which is not a
		// TeamRepositoryException.
		ILinkService linkSvc = (ILinkService) getService(ILinkService.class);
		URI reqLink = URI.create(reqUri);
		List<ILink> links = Util
				.findLinksTo(
						"com.ibm.rqm.planning.linktype.testcase.validatesRequirement",
						reqLink,
						(ILinkServiceLibrary) linkSvc
								.getServiceLibrary(ILinkServiceLibrary.class));

		if (logger != null) {
			logger.trace(CLAZZ, "getTestCaseReqLinks", Util
					.paramsToString(reqUri));
		}
		return links;
	}


	/**
	 * Check whether one of the links comes from the versioned test case
	 *
	 * @param links
	 * @param vtcId
	 * @return
	 * @throws TeamRepositoryException
	 */

	boolean isTestCaseRelatedRequirement(List<ILink> links, UUID vtcId)
	throws TeamRepositoryException {
		if (logger != null) {
			logger.trace(CLAZZ, "isTestCaseRelatedRequirement", Util
					.paramsToString(links, vtcId));
		}
		// Resolves every link source as a versioned test case handle and compares UUID string
		// values, returning on the first match.
		for (ILink link : links) {
			IVersionedTestCaseHandle vtcHandle = (IVersionedTestCaseHandle) link
					.getSourceRef().resolve();
			if (vtcHandle.getItemId().getUuidValue().equals(vtcId
					.getUuidValue())) { 
				return true;
			}
		}
		if (logger != null) {
			logger.trace(CLAZZ, "isTestCaseRelatedRequirement", Util
					.paramsToString(links, vtcId));
		}
		return false;
	}
	
	/**
	 * Test the versioned test case is in list
	 * @param caseHandlers
	 * @param vtcId
	 * @return
	 * @throws TeamRepositoryException
	 */
	boolean isTestCaseInList(List<IVersionedTestCaseHandle> caseHandlers, UUID vtcId)
	throws TeamRepositoryException {
		if (logger != null) {
			logger.trace(CLAZZ, "isTestCaseInList", Util
					.paramsToString(caseHandlers, vtcId));
		}
		// Compares by UUID string value rather than handle identity, so handles from different
		// sources with the same item id match.
		for (IVersionedTestCaseHandle vtcHandle : caseHandlers) {
			if (vtcHandle.getItemId().getUuidValue().equals(vtcId
					.getUuidValue())) { 
				return true;
			}
		}
		if (logger != null) {
			logger.trace(CLAZZ, "isTestCaseInList", Util
					.paramsToString(caseHandlers, vtcId));
		}
		return false;
	}
	
	/*
	 * Batch fetch method
	 */
	/**
	 * Fetch the requirement collections of the handles
	 * @param list
	 * @return
	 * @throws TeamRepositoryException
	 */
	private List<ICalmRequirementCollection> batchRetrieveReqCollectionItems(
			ICalmRequirementCollectionHandle[] list)
			throws TeamRepositoryException {
		IRepositoryItemService itemSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		ArrayList<ICalmRequirementCollection> colList = new ArrayList<ICalmRequirementCollection>();
		// Fetches every handle in one call and keeps working copies of the collections; on failure
		// the error is logged and an empty list is returned instead of an exception.
		try {
			IItem[] items = itemSvc.fetchItems(list,
					IRepositoryItemService.COMPLETE);
			for (IItem item : items) {
				ICalmRequirementCollection col = (ICalmRequirementCollection) item
						.getWorkingCopy();
				colList.add(col);
			}
		} catch (TeamRepositoryException e) {
			if (log != null)
				log.warn("Fail to fetch requirement collection"
						+ e.getMessage());
		}
		return colList;
	}

	/**
	 * Find the collection in the list with the uri
	 * @param list
	 * @param uri
	 * @return
	 */
	private ICalmRequirementCollection findCollectionInList(
			List<ICalmRequirementCollection> list, String uri) {
		// Linear match on calm link equality; a null list, an empty list or no match returns null.
		if (list != null && list.size() > 0) {
			for (ICalmRequirementCollection reqCol : list) {
				if (reqCol.getCalmLink().equals(uri)) {
					return reqCol;
				}
			}
		}
		return null;
	}
	/*
	 * Update method for calculating the calm collection
	 */
	/**
	 * @param colUri
	 * @param existingReqs
	 * @param latestReqs
	 * @param vtp
	 * @throws TeamRepositoryException 
	 */
	void updatCollectionModelFroLinkedRequirements(String colUri, List<IItem> existingReqs, List<String> latestReqs, IVersionedTestPlanHandle vtp) throws TeamRepositoryException {
		if (logger != null) {
			logger.trace(CLAZZ, "isTestCaseRelatedRequirement", Util
					.paramsToString(colUri, existingReqs, latestReqs, vtp));
		}
		// latestReqs is null for a collection that was not read with 200, and the model is then
		// left untouched.
		if ( latestReqs == null ){
			if (logger != null) {
				logger.warning(CLAZZ, "isTestCaseRelatedRequirement", Util
						.paramsToString(latestReqs, colUri, vtp), new Object[0]);
			}
			return;
		}

		IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		ICalmRequirementCollectionService colService = (ICalmRequirementCollectionService) getService(ICalmRequirementCollectionService.class);

		// The first call, with null requirements, obtains the plan's model for this collection,
		// creating it if needed, so its current members can be read.
		ICalmRequirementCollection collection = colService.createOrUpdateCalmRequirementCollection(vtp, colUri, null);
		List<IItemHandle> reqHdlsInCol = collection.getCalmRequirements();
		List<String> reqForUpdated = new ArrayList<String>();
		List<IItem> reqsInCol = fetchItems(reqHdlsInCol, repoService);
		HashSet<String> reqSetForExisting = new HashSet<String>();
		for ( IItem item : existingReqs){
			reqSetForExisting.add(((ICalmRequirement)item).getCalmLink());
		}
		HashSet<String> reqSetInCol = new HashSet<String>();
		for ( IItem item : reqsInCol){
			if ( item != null){
				reqSetInCol.add(((ICalmRequirement)item).getCalmLink());
			}
		}

		// Selects latest requirements that the plan already stores but the collection model does
		// not yet reference. Example: latest r1, r2, r3, stored in plan r1, r3, in model r1 gives
		// r3.
		for ( String req : latestReqs){
			if ( reqSetForExisting.contains(req) && !reqSetInCol.contains(req)){
				reqForUpdated.add(req);
				if ( log != null){
					log.debug("Requirement:" + req + "will be updated to the collection: " + colUri);
				}

			}
		}

		// The second call passes only those additional URIs; an empty array is still passed when
		// nothing needs adding.
		colService.createOrUpdateCalmRequirementCollection(vtp, colUri, reqForUpdated.toArray(new String[reqForUpdated.size()]));

		if (logger != null) {
			logger.trace(CLAZZ, "isTestCaseRelatedRequirement", Util
					.paramsToString(colUri, existingReqs, latestReqs, vtp));
		}

	}


	public List<IItem> fetchItems(List<IItemHandle> itemHandles,
			IRepositoryItemService rSvc) throws TeamRepositoryException {

		// Null handles give an empty list; items come back in handle order.
		List<IItem> list = new ArrayList<IItem>(){};
		if (itemHandles == null)
			return list;
		int totalCount = itemHandles.size();
		// Fetch the items in chunks of at most 2048 handles
		for (int cursor = 0; cursor < totalCount;) {
			// Example: 5000 handles are fetched as ranges 0-2048, 2048-4096 and 4096-5000, three
			// calls of 2048, 2048 and 904 handles.
			int toIndex = Math.min(cursor + 2048, totalCount);
			List<IItemHandle> sublist = itemHandles.subList(cursor, toIndex);
			IItem[] items = rSvc.fetchItems(sublist
					.toArray(new IItemHandle[toIndex - cursor]),
					IRepositoryItemService.COMPLETE);
			list.addAll(Arrays.asList(items));
			cursor = toIndex;
		}
		return list;
	}


	/**
	 * Internal API for getting the updated requirements for the collections
	 *
	 * @param reqColUris
	 * @param processAreaItemId
	 * @param vtestPlan
	 * @param infos
	 * @param existingReqs
	 * @return
	 */
	RequirementReconcileResultDTO getUpdatedRequirements(String[] reqColUris,
			String processAreaItemId, IVersionedTestPlan vtestPlan,ReqInfoStatusInCollection infos,
			List<IItem> existingReqs) {

		if (logger != null) {
			logger.trace(CLAZZ, "getUpdatedRequirements", Util
					.paramsToString(reqColUris, processAreaItemId, vtestPlan,
							existingReqs));
		}

		IHttpClient httpClient = ((IHttpService) getService(IHttpService.class))
				.getHttpClient(true);
		HashMap<String, List> updateList = new HashMap<String, List>();
		ICalmRequirementRestService calmservice = (ICalmRequirementRestService) getService(ICalmRequirementRestService.class);
	    // Last sync times per collection URI come from the plan's requirement collection section;
	    // a collection absent there gets a computed start time below.
	    HashMap<String, String> map =  getLastModifiedTimeForCollections(vtestPlan);
	    HashMap<String, List> reqAndColMap = infos.colUriAndReqsMap;
		for (String reqColUri : reqColUris) {

			String lastModifiedTime = map.get(reqColUri);
			List<String> latestReqs = reqAndColMap.get(reqColUri);


			/* Only the requirements of the collection that are already stored in the test plan
			 * are checked for updates; a collection without such requirements is skipped.
			 */
			List<String> storedList = new ArrayList<String>();
			// Labelled loop: once a stored requirement matches a latest URI, the scan moves to the
			// next stored requirement, so each is added at most once.
			outer_loop:

			for ( IItem existingReq : existingReqs){		
				String uri = ((ICalmRequirement)existingReq).getCalmLink();
				for (String reqUri : latestReqs ){
					if ( reqUri.equals(uri)){
						storedList.add(reqUri);
						continue outer_loop;
					}
				}
			}
			if ( storedList.size() == 0){
				continue;
			}

			List<Resource> resources = new ArrayList<Resource>();

			// Use the earliest modified time of the stored requirements if no last sync time is recorded
			if (lastModifiedTime == null || lastModifiedTime.equals(""))
			{
				// Without a recorded sync time, the earliest local modification time of the stored
				// requirements is used, formatted as RFC 3339; a null earliest time formats as the
				// current time, and a failure leaves the time as it was.
				ICalmRequirementRestService.ParametersBatchGetCalmReqtInfoByURI params = new ICalmRequirementRestService.ParametersBatchGetCalmReqtInfoByURI();
				params.reqURIs = storedList.toArray(new String[storedList.size()]);
				params.processArea = processAreaItemId;
				try {
					lastModifiedTime = formatTimeRFC3339(calmservice.postEarliestModifiedTimeForCollection(params));
				} catch (TeamRepositoryException e) {
				}
			}

			try {
				String providerUri = getRequirementServiceProvider(reqColUri);
				QueryAndFilterServices services = findQueryAndFilterServices(
						providerUri, null, "http://open-services.net/ns/rm#Requirement",
						httpClient);
				// A provider filter service is preferred; its URL is built by plain concatenation
				// as filterBase?collection=C&after=T, with C and T inserted as they are.
				if ( services.filterBaseUri != null ){
					String filterUrl = services.filterBaseUri + "?collection="
					+ reqColUri + "&after="
					+ lastModifiedTime;
					if (log != null) {
						log.debug("Filter url" + filterUrl);
					}
					resources = runFilter("http://open-services.net/ns/rm#Requirement", filterUrl,
							httpClient);
				}else
				{
					// Without a filter, an OSLC query where dcterms:modified>"T" is form-encoded
					// in UTF-8 and sent to the query base; it is not limited to the collection, so
					// the stored-list check below restricts the results.
					IServiceProviderProxyRestService.Query queryParams = new IServiceProviderProxyRestService.Query();
					queryParams.where = URLEncoder.encode("dcterms:modified"
							+ ">\"" + lastModifiedTime + "\"", "UTF-8");
					String queryUrl = buildOslcQueryUrl(
							services.queryBaseUri, queryParams);
					if (log != null) {
						log.debug("Query url" + queryUrl);
					}
					resources = runQuery("http://open-services.net/ns/rm#Requirement", queryUrl,
							httpClient);

				}
			}catch (UnsupportedEncodingException e1) {
				if (log != null) {
					log.warn("Can't encode for the URI"+ e1.getMessage());
				}
			} catch (TeamRepositoryException e1) {
				if (log != null) {
					log.warn("Fail to query for the update requirement for Collection: " + reqColUri + e1.getMessage());
				}
			}

			// A resource is reported only when it is a stored requirement of this collection and
			// isUpdatedRequirement confirms the remote time is later than the local one; its value
			// collects every collection for which that held.
			OslcResourceDTOBuildManager dtoBuilder = getDtoBuilder();
			for (Resource resource : resources) {
				try {
					OslcResourceDTO dto = dtoBuilder.buildDTO(resource,
							"http://open-services.net/ns/rm#Requirement");
					// Only include the ones that are existed in the test plan
					if (storedList.contains(dto.getUri()) && isUpdatedRequirement(dto.getUri(), processAreaItemId)) {
						if (updateList.containsKey(dto.getUri())) {
							updateList.get(dto.getUri()).add(reqColUri);
						} else {
							List<String> colList = new ArrayList<String>(){};
							colList.add(reqColUri);
							updateList.put(dto.getUri(), colList);
						}
					}
				} catch (TeamRepositoryException e1) {
					if (log != null)
						log
								.warn("Fail to get the updated requirement for Collection: "
										+ reqColUri + e1.getMessage());
				}
			}
		}

		RequirementReconcileResultDTO dto = toRequirementReconcileResultDTO(
				updateList, processAreaItemId,
				(IVersionedTestPlanHandle) vtestPlan.getItemHandle(),
				"modified", true);
		if (logger != null) {
			logger.trace(CLAZZ, "getUpdatedRequirements", Util
					.paramsToString(reqColUris, processAreaItemId, vtestPlan,
							existingReqs));
		}
		return dto;
	}

	/**
	 * Return the array of Requirements which can be reached actually
	 *
	 * @param reqColURIs
	 * @param unReachedColList
	 * @return
	 */
	String[] getActiveCollections(String [] reqColURIs, List<ReqColInfo> unReachedColList)
	{
		if (logger != null) {
			logger.trace(CLAZZ, "getActiveCollections", Util
					.paramsToString(reqColURIs, 
							unReachedColList));
		}
		List<String> activeColList = new ArrayList<String>();
		// With no unreachable collections the input array itself is returned; otherwise reachable
		// URIs keep their input order. Example: A, B, C with B unreachable gives A, C.
		if ( unReachedColList == null || unReachedColList.size() == 0){
			return reqColURIs;
		}else
		{
			List<String> unReachedUriList = new ArrayList<String>();
			Iterator<ReqColInfo> iter = unReachedColList.iterator();
			while (iter.hasNext()){
				ReqColInfo colInfo = iter.next();
				unReachedUriList.add( colInfo.reqColUri);
				if ( log != null){
					log.info("Remote Requirement Collection can't be reached: " + colInfo );
				}
			}
			for ( String uri : reqColURIs ){
				if ( !unReachedUriList.contains(uri)){
					activeColList.add(uri);
				}
			}

			if (logger != null) {
				logger.trace(CLAZZ, "getActiveCollections", Util
						.paramsToString(reqColURIs, 
								unReachedColList));
			}
			return activeColList.toArray(new String[activeColList.size()]);
		}
	}

	/**
	 *  Get the result for the collections that can't be reached
	 *
	 * @param unReachedColList
	 * @param processAreaItemId
	 * @param vtestPlan
	 * @return
	 */
	RequirementReconcileResultDTO getOtherRequirements(
			List<ReqColInfo> unReachedColList, String processAreaItemId,
			IVersionedTestPlan vtestPlan) {

		if (logger != null) {
			logger.trace(CLAZZ, "getOtherRequirements", Util
					.paramsToString(unReachedColList, processAreaItemId, vtestPlan));
		}
		HashMap<String, List> otherList = new HashMap<String, List>();
		List<ReqColInfo> colList = unReachedColList;

		// All unreachable collections share one key, so the result holds the ReqColInfo list as
		// the collection values of that single key.
		otherList.put("", colList);
		RequirementReconcileResultDTO dto = toRequirementReconcileResultDTO(
				otherList, processAreaItemId,
				(IVersionedTestPlanHandle) vtestPlan.getItemHandle(), "others",
				false);

		if (logger != null) {
			logger.trace(CLAZZ, "getOtherRequirements", Util
					.paramsToString(unReachedColList, processAreaItemId, vtestPlan));
		}
		return dto;
	}




	/*
	 * Low level query method
	 */


	/**
	 * Get all the label titles of the Requirements which are directly linked with specified
	 * requirement collection.
	 *
	 * @param requirementCollectionUri
	 *            The URI of the staging area requirement collection.
	 *
	 * @return The requirement infos with uri, label and collection
	 */
	List<CalmRequirementInfoDTO> getTitlesOfRequirementsInCollection(
			String requirementCollectionUri) throws TeamRepositoryException {
		IHttpClient httpClient = ((IHttpService) getService(IHttpService.class))
		.getHttpClient(true);

		// Predicates are created on a separate model; Jena properties compare by URI, so they
		// still match statements in the models read below.
		Model defaultModel = createDefaultModel();
        Property titlePredicate = defaultModel.createProperty("http://purl.org/dc/terms/", "title");
        Property linkPredicate = defaultModel.createProperty("http://open-services.net/ns/rm#uses");
        Property identifierPredicate = defaultModel.createProperty("http://purl.org/dc/terms/", "identifier");
        Property serviceProviderPredicate = defaultModel.createProperty("http://open-services.net/ns/core#", "serviceProvider");
        String[] prefixs = new String[] {
          "oslc_rm=<http://open-services.net/ns/rm#>",
            "dcterms=<http://purl.org/dc/terms/>"
        };

		// Maps each member requirement URI to its title; null marks a title still unknown and
		// decides whether the fallback below runs.
		HashMap<String, String> reqUriToTitleMap = new HashMap<String, String>();
		List<CalmRequirementInfoDTO> dtos = new ArrayList<CalmRequirementInfoDTO>();
		try {
		    List<String> reqIdListInCurCol = new ArrayList<String>();
		    String serviceProviderUri = null;
		    if (log != null){
                log.debug("Get the children requirements of collection: " + requirementCollectionUri);
            }
		    IHttpClient.IResponse response = httpClient.performGet(requirementCollectionUri,
                OSLC_V2_HEADERS);
            Model model = createDefaultModel();
            model.read(response.getResponseReader(),
                requirementCollectionUri);
            // First GET: the plain collection document, giving its title, service provider and
            // member URIs.
            Resource resource = model.createResource(requirementCollectionUri);
            Statement titleStatement = resource.getProperty(titlePredicate);
            String collectionTitle = titleStatement.getString();
            Resource serviceProviderResource = resource.getPropertyResourceValue(serviceProviderPredicate);
            if (serviceProviderResource != null) {
              serviceProviderUri = serviceProviderResource.getURI();
            }
            if (log != null){
              log.debug("The service provider URI for current collection is: " + serviceProviderUri);
            }
            StmtIterator stmtIter = model.listStatements(resource, linkPredicate, (RDFNode) null);
            while (stmtIter.hasNext()) {
                Statement stmt = stmtIter.nextStatement();
                String uri = stmt.getObject().toString();
                reqUriToTitleMap.put(uri, null);
            }
            if (log != null){
              log.debug("The number of the requirements in current collection is: " + reqUriToTitleMap.size());
            }
            stmtIter.close();
		    // Second GET asks for nested member properties; its triples are read into the same
		    // model, so the member statements from the first read remain available.
		    String nestedPropertyGetUrl = buildEncodedOslcResourceUrl(requirementCollectionUri,
                new String[] { "dcterms:title",
                    "oslc_rm:uses{dcterms:identifier,dcterms:title}"},
                prefixs);
            response = httpClient.performGet(nestedPropertyGetUrl,
                    OSLC_V2_HEADERS);
            model.read(response.getResponseReader(),
                nestedPropertyGetUrl);
            resource = model.createResource(requirementCollectionUri);
            List<Resource> requirementResources = getResources(
                model, "http://open-services.net/ns/rm#Requirement");
            for (Resource re : requirementResources) {
                String title = re.getProperty(titlePredicate).getString();
                String uri = re.getURI();
                reqUriToTitleMap.put(uri, title);
            }
            // Any remaining null title means the nested selection was not honoured; identifiers
            // are then read from each member resource through the uses statements, and members
            // without one are skipped.
            if (reqUriToTitleMap.containsValue(null)) {
              if (log != null) {
                log.debug("The OSLC-RM provider does not support selective GET for nested properties.");
              }
              stmtIter = model.listStatements(resource, linkPredicate, (RDFNode) null);
              while (stmtIter.hasNext()) {
                Statement stmt = stmtIter.nextStatement();
                try {
                  String id = stmt.getProperty(identifierPredicate).getString();
                  reqIdListInCurCol.add(id);
                } catch (PropertyNotFoundException e) {
                  if (log != null){
                    log.debug("Property dcterms:identifier is not found in this oslc_rm:uses resource, ignore it.");
                  }
                }
              }
              stmtIter.close();
              // Every member needs an identifier for the query fallback; a count mismatch ends the
              // call with an error.
              if (reqUriToTitleMap.size() != reqIdListInCurCol.size()) {
                if (log != null) {
                  log.info("The OSLC-RM provider does not support query for nested properties.");
                }
                throw new TeamRepositoryException(getMessage("com.ibm.rqm.oslc.service",
                    "FAILED_GET_REQUIREMENT_NESTED_PROPERTY_ERROR", new Object[] {}));
              }
              String queryBaseUri = findQueryBase(serviceProviderUri,
                  null, "http://open-services.net/ns/rm#Requirement", httpClient);
              if (queryBaseUri == null) {
                if (log != null) {
                  log.info("The OSLC-RM provider does not support query for OSLC query.");
                }
                throw new TeamRepositoryException(getMessage("com.ibm.rqm.oslc.service",
                    "FAILED_QUERY_REQUIREMENT_ERROR", new Object[] {}));
              }
              // Identifiers are queried in pages of QUERY_PAGE_SISE. Example: 250 identifiers with
              // page size 100 give ranges 0-100, 100-200 and 200-250.
              int index = 0;
              while (index < reqIdListInCurCol.size()) {
                int toIndex;
                if (index + QUERY_PAGE_SISE > reqIdListInCurCol.size()) {
                  toIndex = reqIdListInCurCol.size();
                } else {
                  toIndex = index + QUERY_PAGE_SISE;
                }
                List<String> subReqIdListInCurCol = reqIdListInCurCol.subList(index, toIndex);
                if (log != null){
                  log.debug("Query for requirements " + index + " - " + toIndex + " in current collection");
                }
                IServiceProviderProxyRestService.Query queryParams = new IServiceProviderProxyRestService.Query();
                // List.toString with spaces removed forms the in-list; identifiers a and b become
                // [a,b].
                queryParams.where = "dcterms:identifier in " + subReqIdListInCurCol.toString().replace(" ", "");
                queryParams.select = new String[] { "dcterms:title" };
                queryParams.prefix = prefixs;
                String queryUrl = buildEncodedOslcQueryUrl(
                    queryBaseUri, queryParams);
                List<Resource> resources = runQuery(
                    "http://open-services.net/ns/rm#Requirement", queryUrl, httpClient);
                for (Resource requirement : resources) {
                    String uri = requirement.getURI();
                    String title = requirement.getProperty(titlePredicate).getString();
                    // Results that are not members of this collection are ignored.
                    if (reqUriToTitleMap.containsKey(uri)) {
                        reqUriToTitleMap.put(uri, title);
                    }
                }
                index = toIndex;
              }
            }
            // One collection DTO is shared by all requirement entries from this collection.
            RequirementCollectionDTO colDTO = RestFactory.eINSTANCE.createRequirementCollectionDTO();
            colDTO.setLabel(collectionTitle);
            colDTO.setUri(requirementCollectionUri);
            for (Map.Entry<String, String> entry: reqUriToTitleMap.entrySet()) {
              CalmRequirementInfoDTO infoDTO = RestFactory.eINSTANCE.createCalmRequirementInfoDTO();
              infoDTO.setLabel(entry.getValue());
              infoDTO.setUri(entry.getKey());
              infoDTO.getRequirementCollection().add(colDTO);
              dtos.add(infoDTO);
            }
			return dtos;
		} catch(TeamRepositoryException e) {
		    // Repository errors are logged and rethrown unchanged; any other exception, such as an
		    // RDF parse failure, is wrapped in a TeamRepositoryException.
		    if (log != null) {
                log.debug(e.getMessage());
            }
	        throw e;
		} catch (Exception ex) {
			if (log != null) {
				log.error(ex.getMessage());
			}
			throw new TeamRepositoryException(ex);
		}

	}

	HashMap<String, String> getLastModifiedTimeForCollections(IVersionedTestPlan versionedTestplan) {
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			ITestPlan testplan = null;
			// For a snapshot, the test plan state at the snapshot's version state id is fetched;
			// otherwise the current test plan.
			if (versionedTestplan.isSnapshot()) {
				ITestPlanHandle testplanHandle = (ITestPlanHandle) ITestPlan.ITEM_TYPE
				.createItemHandle(versionedTestplan.getTestPlan()
						.getItemId(), versionedTestplan
						.getVersionStateId());
				testplan = (ITestPlan) itemService.fetchState(testplanHandle,
						null);
			} else {
				testplan = (ITestPlan) RepositoryUtils.fetchItem(itemService,
						versionedTestplan.getTestPlan(),
						IRepositoryItemService.COMPLETE);

			}
			List<ISection> sections = testplan.getSections();

			// Only the first matching section with content is used, its text parsed as a JSON
			// array; any repository failure yields an empty map, which makes every collection fall
			// back to the computed start time.
			for (ISection section : sections) {
				String elementName = section.getId();
				if (elementName
						.equals(SECTION_ID_PLAN_REQUIREMENT_COLLECTION)) {
					IContent content = section.getContent();
					if (content != null) {
						String stringContent = CommonUtils
						.fromIContent(
								(IContentService) getService(IContentService.class),
								(IMappingContentService) getService(IMappingContentService.class),
								content);
						JSONArray jsArray = JSONUtil.toJSONArray(stringContent);
						map = fromJSONStringToCollectionAndTimeMap(jsArray);
						break;
					}

				}
			}
		} catch (TeamRepositoryException e) {
			if ( log != null){
				log.warn("Can't get the last sync Time of Requirment Collection from test plan : "
						+ versionedTestplan.getName()
						+ versionedTestplan.getItemId());
			}
		}
		return map;
	}

	/**
	 * @param jsArray
	 * @return
	 * @throws TeamRepositoryException
	 */
	private HashMap<String, String> fromJSONStringToCollectionAndTimeMap(
			JSONArray jsArray) throws TeamRepositoryException {

		// Each array element must be an object with uri and lastSync keys, whose values are taken
		// via toString; a later entry for the same URI overwrites an earlier one.
		HashMap<String, String> map = new HashMap<String, String>();
		ListIterator<?> jsIt = jsArray.listIterator();
		while (jsIt.hasNext()) {
			JSONObject asJSON = (JSONObject) jsIt.next();
			String collection = asJSON.get(ELEMENT_COLLECTION).toString();
			String lastModTime = asJSON.get(ELEMENT_MODIFIED_TIME)
					.toString();
			map.put(collection, lastModTime);
		}

		return map;
	}

	/**
	 * Format the time as RFC 3339, the current time if it is null
	 *
	 * @param time
	 * @return
	 */
	String formatTimeRFC3339(Date time) {
		// Millisecond pattern with a literal Z suffix; a null time is formatted as the current
		// time.
		SimpleDateFormat rfc3339DateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
		rfc3339DateFormat.setTimeZone(TimeZone.getTimeZone("GMT_ID"));
		if (time != null) {
			return rfc3339DateFormat.format(time);
		}
		return rfc3339DateFormat.format(new Date());
	}

	List<Resource> runFilter(String resourceTypeUri, String queryUrl,
			IHttpClient httpClient) throws TeamRepositoryException {

		// Filter responses are requested as XML and must answer 200 before they are parsed.
		HttpHeaders headers = new HttpHeaders();
		headers.addHeader("Accept", ContentType.XML_APP.getValue());
		IHttpClient.IResponse response = httpClient.performGet(queryUrl, headers);
		checkResponse(response, HttpURLConnection.HTTP_OK, queryUrl);

		return processAndConvertFilterResponse(response, resourceTypeUri, queryUrl );
	}

	List<Resource> processAndConvertFilterResponse(IHttpClient.IResponse response,
			String resourceTypeUri, String queryUrl) throws TeamRepositoryException {
		// result remembers URIs already fetched, so a location repeated in the response triggers
		// only one GET; resources are collected in first-occurrence order.
		final Collection<String> result = new HashSet<String>();
		final IHttpClient httpClient = ((IHttpService) getService(IHttpService.class))
				.getHttpClient(true);
		final List<Resource> resources = new ArrayList<Resource>();

		try {
			DefaultHandler handler = new DefaultHandler() {
				public void startElement(String uri, String localName,
						String qName, Attributes attributes) {
					// Each matching element triggers a GET of its requirement during parsing; a
					// non-200 answer or a failure is logged and that requirement skipped, so one
					// bad requirement does not stop the parse.
					if (RM_FILTER_TAG_LOCATION.equals(localName)) {
						String reqtUri = attributes.getValue(RDF_RESOURCE);
						if (!result.contains(reqtUri)) {
							result.add(reqtUri);
							try {
								IHttpClient.IResponse getReqtResponse = httpClient
								.performGet(reqtUri, OSLC_V2_HEADERS);
								if (getReqtResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

									Model model = createDefaultModel();
									model.read(getReqtResponse
											.getResponseReader(), reqtUri);
									Resource resource = getResourceFromModel(
											model, reqtUri);
									resources.add(resource);
								} else
									if (logger != null)
										logger.error(
												CLAZZ,
												"processAndConvertFilterResponse",
												getReqtResponse.getException(),
												"FAILED_GET_REQUIREMENT_ERROR",
												new Object[] {
														reqtUri,
														getReqtResponse
														.getStatusCode() });
							} catch (TeamRepositoryException e) {
								if (logger != null)
									logger.error(
											CLAZZ,
											"processAndConvertFilterResponse",
											"GENERIC_ERROR", new Object[] { e
											.getMessage() });
							}
						}
					}
				}
			};

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// External general and parameter entities are turned off, so the parser does not fetch
			// external content named in the response.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();

			saxParser.getXMLReader().setContentHandler(handler);
			saxParser.getXMLReader().setErrorHandler(handler);

			XMLReader xmlReader = saxParser.getXMLReader();

			// Any parse or setup exception is wrapped as a TeamRepositoryException; the reader is
			// closed in every case and a failure to close is ignored.
			xmlReader.parse(new InputSource(response.getResponseReader()));
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		} finally {
			try {
				response.getResponseReader().close();
			} catch (IOException e) {
			}
		}

		return resources;
	}
}
