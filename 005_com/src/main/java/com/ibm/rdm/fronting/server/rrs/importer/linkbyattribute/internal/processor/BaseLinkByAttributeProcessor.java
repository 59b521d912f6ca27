/*
 * Reconciles links of one type with the artifact identifiers typed into an attribute, in whichever
 * direction a subclass chooses. execute reads the link type, attribute, direction and
 * reconciliation mode from the LinkByAttributeContext parameter. It then turns the grid rows into
 * source URI → target URIs, resolving plain and module-qualified numeric IDs through SPARQL. It
 * turns the link rows into subject URI → existing LinkInfo, and passes both maps to the subclass's
 * executeResults. The shared helpers either create (and, when syncing, delete) links in bulk, or
 * rewrite the attribute from existing links. Every outcome and error is accumulated in one report
 * per processor, which getReport serializes.
 */
package com.ibm.rdm.fronting.server.rrs.importer.linkbyattribute.internal.processor;

import com.google.common.base.Function;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.ResourceUtils;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.util.RDFUtil;
import com.ibm.rdm.fronting.server.common.views.ViewQueryResults;
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolution;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceParams;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.exception.ForbiddenException;
import com.ibm.rdm.fronting.server.exception.GoneException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.importer.ImportServiceMessages;
import com.ibm.rdm.fronting.server.rrs.importer.linkbyattribute.internal.LinkByAttributeContext;
import com.ibm.rdm.fronting.server.rrs.importer.linkbyattribute.internal.LinkByAttributeReport;
import com.ibm.rdm.fronting.server.rrs.importer.linkbyattribute.internal.LinkByAttributeViewBuilder;
import com.ibm.rdm.fronting.server.rrs.links.internal.CreateLinkRequest;
import com.ibm.rdm.fronting.server.rrs.links.internal.DeleteLinkRequest;
import com.ibm.rdm.fronting.server.rrs.links.internal.LinkParams;
import com.ibm.rdm.fronting.server.rrs.links.internal.util.LinkModelBuilder;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.requirements.internal.RequirementCommandHelper;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.util.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

public abstract class BaseLinkByAttributeProcessor implements ILinkByAttributeProcessor {

	private static final Log logger = LogFactory.getLog(BaseLinkByAttributeProcessor.class);

	/**
	 * Request parameters captured at construction; every later method reads the context,
	 * configuration URI and project context from it and passes it to each bulk call.
	 */
	RestParams p;

	/**
	 * Collects created links, removed links, updated attributes and error messages across all
	 * calls on this instance; getReport turns it into JSON.
	 */
	LinkByAttributeReport report;

	/**
	 * The report is built from the same request parameters the processor keeps.
	 */
	public BaseLinkByAttributeProcessor(RestParams restParams) {
		this.p = restParams;
		report = new LinkByAttributeReport(restParams);
	}

	/**
	 * Works on the params passed in rather than the stored ones; a bad request is thrown when the
	 * type system knows the link type or the attribute definition by neither name.
	 */
	public void validate(RestParams restParams) {
		LinkByAttributeContext linkByAttributeContext = (LinkByAttributeContext) restParams.internalGetParameter("LinkByAttributeContext");
		String linkType = (String) linkByAttributeContext.getParams().get("linkType");
		String sourceAttr = (String) linkByAttributeContext.getParams().get("sourceAttr");

		// The type system is looked up for the request's project and configuration, so a link type
		// or attribute defined only in another configuration fails validation.
		IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystem(restParams.getProjectContext(), restParams.getConfigurationUri());
		Resource linkTypeResource = typeSystem.getTypeResource(linkType);
		Resource attributeResource = typeSystem.getAttributeDefinition(sourceAttr);
		
		if ((linkTypeResource == null) || (attributeResource == null)) {
			if (linkTypeResource == null) {
				logDebug("Invalid Link Type specified ", linkType);			  
				throw RRSException.newBadRequestException();
			}
			else if (attributeResource == null) {
				logDebug("Invalid Attribute specified ", linkType);			  
				throw RRSException.newBadRequestException();
			}
		}
	}

	/**
	 * Requires the LinkByAttributeContext parameter on the stored params; both maps are fully
	 * built before the subclass runs, so the subclass only acts on resolved URIs and parsed links.
	 */
	public void execute(ViewQueryResults gridResults, ViewQueryResults linkResults) {

		LinkByAttributeContext linkByAttributeContext = (LinkByAttributeContext) p.internalGetParameter("LinkByAttributeContext");
		String linkType = (String) linkByAttributeContext.getParams().get("linkType");
		String sourceAttr = (String) linkByAttributeContext.getParams().get("sourceAttr");

		boolean isLinkOut = getIsLinkOut();
		boolean isSync = getIsSync();

		// Parse the results and retrieve the list of targets for each artifact
		Map<String, List<String>> resourceToTargetLinksMap = parseResultsForLinkTargets(gridResults, sourceAttr); 
		
		// Parse the result and retrieve existing links for artifacts in the grid results
		Map<String, List<LinkInfo>> existingLinksMap = parseResultsForExistingLinks(linkResults, linkType, isLinkOut);
		
		executeResults(resourceToTargetLinksMap, existingLinksMap, linkType, sourceAttr, isSync, isLinkOut);
	}
	
	/**
	 * Receives the attribute-derived targets, the existing links keyed by subject URI, and the
	 * sync and direction flags computed by execute.
	 */
	abstract void executeResults(Map<String, List<String>> resourceToTargetLinksMap, Map<String, List<LinkInfo>> existingLinksMap, String linkType, String sourceAttr, boolean sync, boolean isLinkOut);

	public String getReport() {
		return report.toJson();
	}

	/**
	 * Only the exact, case-sensitive value "in" selects inbound links; a missing value, "out",
	 * "IN" or anything else yields true.
	 */
	protected boolean getIsLinkOut() {
		LinkByAttributeContext linkByAttributeContext = (LinkByAttributeContext) p.internalGetParameter("LinkByAttributeContext");
		String direction = (String) linkByAttributeContext.getParams().get("direction");

		//Default value is link out
		if (direction != null) {
		  if ("in".equals(direction)) {
			  return false;
		  }
		}		
		return true;
	}

	/**
	 * Requires a reconciliation value, since equalsIgnoreCase is called on it; only the two sync
	 * modes, in any letter case, return true.
	 */
	protected boolean getIsSync() {
		LinkByAttributeContext linkByAttributeContext = (LinkByAttributeContext) p.internalGetParameter("LinkByAttributeContext");
		String reconciliation = (String) linkByAttributeContext.getParams().get("reconciliation");

		if ((reconciliation.equalsIgnoreCase("LINKSFROMATTRIBUTESYNC")) || (reconciliation.equalsIgnoreCase("ATTRIBUTEFROMLINKSSYNC"))) {
			return true;
		}
		return false;
	}

	/**
	 * Builds each grid resource's list of target URIs from the IDs in its attribute column
	 * "R1.<sourceAttr>". IDs are split into a plain set and a module set so each set is resolved
	 * with one batch of queries instead of one query per row. Example: value "12, 3.45" on R gives
	 * IDs 12 and 3.45; if 12 resolves to u12 and 3.45 to u45, R maps to [u12, u45].
	 */
	protected Map<String, List<String>> parseResultsForLinkTargets(ViewQueryResults results, String sourceAttr) {

		Set<String> artifactIdentifiers = Sets.newHashSet();
		Set<String> moduleArtifactIdentifiers = Sets.newHashSet();
		ListMultimap<String,String> resourceToIdentiferMap = ArrayListMultimap.create();

		for (ViewQuerySolution result : results) {

			String resourceUri = result.get("R1").getUri();
			Binding attrValBinding = result.get(("R1.<" + sourceAttr + ">"));

			if (attrValBinding != null) {
				String attrValue = attrValBinding.getLiteral().getContent();

				if ((attrValue != null) && (attrValue.length() > 0)) {

					List <String> attrIDs = getIDsFromString(attrValue);

					for (String id : attrIDs) {

						// A dot marks a module-qualified ID of the form module.id, which needs the
						// module lookup.
						if ((id != null) && (id.contains("."))) {
							moduleArtifactIdentifiers.add(id);  							
						}
						else if (id != null) {
							artifactIdentifiers.add(id);  
						}
						// Every ID is recorded per resource, so an ID listed twice in one
						// attribute yields its target URI twice.
						resourceToIdentiferMap.put(resourceUri, id);
					}
					// These sets accumulate over all rows, so the log shows every ID seen so far,
					// not just this row's.
					logDebug("Core artifacts ids in attribute = ", artifactIdentifiers.toString());
					logDebug("Module artifacts ids in attribute = " , moduleArtifactIdentifiers.toString());
				}
			}
		}

		// retrieve the artifact uris
		Map<String, String> artifactIDToURIMap = queryById(Lists.newArrayList(artifactIdentifiers));
		// Module IDs may resolve to several URIs, hence a multimap; plain IDs resolve to one URI
		// each.
		ListMultimap<String, String> idToURIMap = queryByIdInModules(Lists.newArrayList(moduleArtifactIdentifiers));
		
		// Plain-ID results are merged into the module multimap so the next loop can resolve either
		// kind with a single lookup.
		for (String key : artifactIDToURIMap.keySet()) { 
			idToURIMap.put(key, artifactIDToURIMap.get(key));
		}

		ListMultimap<String,String> resourceToTargetMap = ArrayListMultimap.create();
		for (String key : resourceToIdentiferMap.keySet()) { 
			List <String> identifiers = resourceToIdentiferMap.get(key);
			for (String identifier : identifiers) {
				// An unresolved ID gives an empty list and adds nothing, so a resource whose IDs
				// all fail to resolve is absent from the returned map.
				List <String> uris = idToURIMap.get(identifier);
				resourceToTargetMap.putAll(key, uris);
			}
		}

		// Convert the multimap to regular map
		Map<String, List<String>> resourceToTargetLinksMap = Maps.newHashMap();
		for (String source : resourceToTargetMap.keySet()) {
			List<String> targets = resourceToTargetMap.get(source);
			resourceToTargetLinksMap.put(source, targets);
		}	
		return resourceToTargetLinksMap; 
	}

	/**
	 * Keys each link by its R2 subject URI, which is how doCreateLinkFromAttribute and
	 * doUpdateAttributeFromLinks look links up by resource. Each row must bind the ID field, since
	 * its literal is read without a null check. The link type and direction arguments are not read
	 * here.
	 */
	protected Map<String, List<LinkInfo>> parseResultsForExistingLinks(ViewQueryResults results, String linkType, boolean isLinkOut) {

		ListMultimap<String, LinkInfo> resourceToExistingLinksMultimap = ArrayListMultimap.create();

		for (ViewQuerySolution result : results) {

			String subjectUri = result.get("R2").getUri();
			String objectUri = result.get("R1").getUri();
			String linkUri = result.get("L1").getUri();

			Binding objectIdentifierBinding = result.get(LinkByAttributeViewBuilder.ID_FIELD);
			String objectIdentifier = objectIdentifierBinding.getLiteral().getContent();
			
			// Prefixing the module ID gives the object the same module.id form used in attribute
			// values, e.g. module 7 and ID 45 become "7.45".
			Binding moduleIdentifierBinding = result.get(LinkByAttributeViewBuilder.MODULE_ID_FIELD);
			if (moduleIdentifierBinding != null) {
				String moduleIdentifier = moduleIdentifierBinding.getLiteral().getContent();
				objectIdentifier = moduleIdentifier+ "." + objectIdentifier;
			}

			LinkInfo link = new LinkInfo(linkUri, subjectUri, objectUri, objectIdentifier);
			resourceToExistingLinksMultimap.put(subjectUri, link);
		}
		// Convert the multimap to regular map
		Map<String, List<LinkInfo>> resourceToExistingLinksMap = Maps.newHashMap();
		for (String source : resourceToExistingLinksMultimap.keySet()) {
			List<LinkInfo> targets = resourceToExistingLinksMultimap.get(source);
			resourceToExistingLinksMap.put(source, targets);
		}	
		return resourceToExistingLinksMap;
	}
	

	/**
	 * Direction decides the link's ends: outbound links run from the grid resource to each target,
	 * inbound links from each target to the resource. Creation is sent first; with sync, each
	 * resource's existing links whose object is not among its attribute targets are then deleted.
	 * A resource with existing links but no resolved targets loses all of them.
	 */
	protected void doCreateLinkFromAttribute(Map<String, List<String>> resourceToTargetLinksMap, Map<String, List<LinkInfo>> existingLinksMap, String linkType, String sourceAttr, boolean sync, boolean isLinkOut) {

		// Generate the requests for creating link
		List<IServiceRequest> creates = new ArrayList<IServiceRequest>();
		for (String resourceUri : resourceToTargetLinksMap.keySet()) {
			List<String> targetUris = resourceToTargetLinksMap.get(resourceUri);
			for (final String targetUri : targetUris) {
				if (isLinkOut) {
					creates.add(createCreateLinkRequest(resourceUri, targetUri, linkType));
				} else {
					creates.add(createCreateLinkRequest(targetUri, resourceUri, linkType));
				}
			}
		}

		// An empty list makes no bulk call; duplicates of existing links are tolerated inside
		// executeBulkCreateLinks.
		executeBulkCreateLinks(creates);

		if (sync) {
			List<IServiceRequest> deletes = new ArrayList<IServiceRequest>();

			for (String resourceUri : existingLinksMap.keySet()) {

				List<String> targetUris = resourceToTargetLinksMap.get(resourceUri);
				List<LinkInfo> existingLinks = existingLinksMap.get(resourceUri);
				List<IServiceRequest> deleteExistingLinks = removeIDsOfExistingLinks(resourceUri, linkType, targetUris, isLinkOut, existingLinks);
				deletes.addAll(deleteExistingLinks);
			}

			executeBulkDeleteLinks(deletes);
		}
	}

	/**
	 * Sends every create in one bulk call and reports per exchange: a response with a server path
	 * counts as created, a response without one as an error, and a null response is not reported.
	 */
	private void executeBulkCreateLinks(List<IServiceRequest> creates) {

		if (creates.size() > 0) {

			Collection<IServiceExchange> bulk = CoreServices.bulk(p, creates, true, true);

			for (IServiceExchange exchange : bulk) {

				// The subject and object were stored as user data by createCreateLinkRequest so
				// failures can name both ends.
				LinkParams linkParams = (LinkParams) exchange.getRequest().getParameters();
				String subject = (String) linkParams.getUserData("subject");
				String object = (String) linkParams.getUserData("object");

				try {
					// Failures of a single request surface here when its response is read, so one
					// failed link does not stop the others from being reported.
					IServiceResponse response = exchange.getResponse();

					if (response != null) {
						String linkLocation = response.getServerPathURI();

						if (linkLocation != null) {
							logDebug("createLink : Link created = ", linkLocation);
							report.addCreatedLink(linkParams.getModel());
						}
						else {
							logDebug("createLink : Link creation error!!!! ");

							report.addError(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).LinkCreateError, subject, object));
						}
					}
				} catch (ForbiddenException fe) {
					// Ignore errors if the link is a duplicate link
					if ((fe.getCause() != null) && (fe.getCause().getMessage() != null)) {
						if (fe.getCause().getMessage().contains("CRRRS4506W")) {
							logDebug("createLink : Link already exists ignoring error!!!! ");
						} 
						else {
							report.addError(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).LinkCreateError, subject, object) + "\r\n" + fe.getMessage());
						}
					}
				}
				catch (Exception e) {
					logDebug("createLink : Link creation error", e.getMessage());
					report.addError(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).LinkCreateError, subject, object) + "\r\n" + e.getMessage());
				}
			}
		}
	}


	/**
	 * Mirrors the create path: one bulk call, a non-null response counts as removed, and any
	 * exception becomes an error naming the link URI.
	 */
	protected void executeBulkDeleteLinks(List<IServiceRequest> deletes) {

		if (deletes.size() > 0) {

			Collection<IServiceExchange> bulk = CoreServices.bulk(p, deletes, true, true);

			for (IServiceExchange exchange : bulk) {
				DeleteLinkRequest deleteRequest = (DeleteLinkRequest) exchange.getRequest();
				// The LinkInfo was attached by createDeleteLinkRequest so the report can describe
				// the removed link.
				LinkInfo linkInfo = (LinkInfo) deleteRequest.getParameters().getUserData("linkInfo");

				try {
					IServiceResponse response = exchange.getResponse();
					if (response != null) {
						report.addRemovedLink(linkInfo);
					}
				} catch (Exception e) {
					logDebug("deleteLink : Link deletion error",e.getMessage());
					report.addError(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).LinkDeleteError, linkInfo.getUri()) + "\r\n" + e.getMessage());
				}
			}
		}
	}

	/**
	 * One bulk call for all attribute updates; each result is reported by the URI read from the
	 * request's "vvc.concept.uri" parameter.
	 */
	protected void executeBulkUpdateArtifacts(List<IServiceRequest> updates) {

		if (updates.size() > 0) {

			Collection<IServiceExchange> bulk = CoreServices.bulk(p, updates, true, true);

			for (IServiceExchange exchange : bulk) {

				ServiceParams params = exchange.getRequest().getParameters();
				String resourceUri = (String) params.internalGetParameter("vvc.concept.uri");

				try {
					IServiceResponse response = exchange.getResponse();
					if (response != null) {
						report.addUpdatedAttribute(resourceUri);
					}
				} catch (Exception e) {
					logDebug("Failed to update Artifact=", resourceUri , " configuraton=", p.getConfigurationUri(), " error message=", e.getMessage());
					report.addError(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).ArtifactUpdateError, resourceUri));
				}
			}
		}
	}

	/**
	 * Reads every affected artifact in one bulk call, rewrites sourceAttr from the object
	 * identifiers of its existing links, and sends the changed ones as one bulk update. Without
	 * sync only resources that have links are read, so attribute IDs are only ever added. With
	 * sync, resources that have attribute targets are read too, so an artifact with no links can
	 * have its attribute cleared. A resource in both maps is listed, and read, twice.
	 */
	protected void doUpdateAttributeFromLinks(Map<String, List<String>> resourceToTargetLinksMap, Map<String, List<LinkInfo>> existingLinksMap, String linkType, String sourceAttr, boolean sync) {

		// Retrieve the current list of requirements to be updated
		List <String> keysToRetrieve = Lists.newArrayList();
		keysToRetrieve.addAll(existingLinksMap.keySet());

		if (sync) {
			keysToRetrieve.addAll(resourceToTargetLinksMap.keySet());
		}

		List<IServiceRequest> retrieves = fetchRequirements(keysToRetrieve);
		Collection<IServiceExchange> bulk = CoreServices.bulk(p, retrieves, true, true);

		// Generate the requests for update
		List<IServiceRequest> updates = Lists.newArrayList();
		for (IServiceExchange exchange : bulk) {
			try {
				IServiceResponse response = exchange.getResponse();

				if (response != null) {
					String resourceUri = getUriFromServiceRequest(exchange.getRequest());
					// The existing model is edited in place by updateArtifactAttribute and becomes
					// the body of the update.
					Model existingModel = (Model) response.getAdapter(Model.class);

					List<LinkInfo> links = existingLinksMap.get(resourceUri);
					List<String> targetIDs = Lists.newArrayList();
					
					// A resource with no links keeps an empty ID list, which under sync empties
					// its attribute.
					if (links != null) {
						// Takes each link's module-qualified or plain object identifier, the same
						// form getIDsFromString accepts.
						targetIDs = Lists.transform(links, new Function<LinkInfo, String>() {
							@Override
							public String apply(LinkInfo linkInfo) {
								return linkInfo.getObjectIdentifier();
							}});
					}
					IServiceRequest update = updateArtifactAttribute(resourceUri, existingModel, sourceAttr, targetIDs, sync);
					if (update != null) {
						updates.add(update);
					}
				}				
			} catch (GoneException e) {
				continue;
			}
		}
		executeBulkUpdateArtifacts(updates);
	}

	/**
	 * Prefers the "parseduri" parameter and falls back to "uri"; one of them must be set, since
	 * toString is called on the result.
	 */
	protected String getUriFromServiceRequest(IServiceRequest request) {

		ServiceParams params = request.getParameters();
		URIUtil.ParsedURI uri = (URIUtil.ParsedURI) params.internalGetParameter("parseduri");
		if (uri == null) {
			uri = (URIUtil.ParsedURI) params.internalGetParameter("uri");
		}
		return uri.toString();
	}


	/**
	 * One READ request per URI, each initialized from the stored params and keeping their
	 * preauthorized-user status.
	 */
	protected List<IServiceRequest> fetchRequirements(Collection<String> uris) {
		List<IServiceRequest> retrieves = Lists.newArrayList();

		for (String uri : uris) {
			ArtifactParams params = (ArtifactParams) p.init(new ArtifactParams());

			if (p.isPreauthorizedUser()) {
				params.setPreauthorizedUser();
			}
			params.setURI(uri);
			retrieves.add(IArtifactService.READ.create(params));
		}
		return retrieves;
	}


	/**
	 * Builds the link model to post to the links service under the front-side URL; the permission
	 * check stays on. Subject and object are kept as user data only for reporting after the bulk
	 * call.
	 */
	private IServiceRequest createCreateLinkRequest(String subject, String object, String predicate) {

		String linkServiceUrl = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Links.getFrontingName();
		logDebug("createLink : Creating link subject = ", subject,"  object =", object,"  predicate =", predicate);

		LinkModelBuilder builder = new LinkModelBuilder(linkServiceUrl, null);
		Model linkModel = builder.buildLinkModel(null, subject, object, predicate, null, null, null);
		ResourceUtils.renameResource(RDFUtil.getMainResource(linkModel), "");

		IServiceRequest linkPost = new CreateLinkRequest(new LinkParams().setModel(linkModel).setSkipPermissionCheck(false).setConfigurationUri(p.getConfigurationUri()).setProjectContext(p.getProjectContext()));

		// Add additional data for use after request is done
		linkPost.getParameters().setUserData("subject", subject);
		linkPost.getParameters().setUserData("object", object);
		return linkPost;
	}

	/**
	 * Resolves plain IDs to URIs by dc:identifier, in batches of at most 500 IDs per SPARQL query,
	 * across the global project context. IDs are written unquoted into VALUES, relying on
	 * getIDsFromString having admitted only numeric forms. If two resources share an ID, the later
	 * row overwrites the earlier in the map. An empty list returns an empty map without querying.
	 */
	private Map<String, String> queryById(List <String> artifactIdentifiers) {

		final Map<String, String> identifierToUriMap = Maps.newHashMap();
		if (artifactIdentifiers.isEmpty()) return identifierToUriMap;

		List<List<String>> partitions = Lists.partition(artifactIdentifiers, 500);

		for (List<String> partition : partitions) {
			StringBuilder sparql = new StringBuilder();				
			sparql.append("PREFIX dc:<" + DCTerms.getURI() + "> \n");
			sparql.append("SELECT ?uri ?id \n");
			sparql.append("WHERE {\n");
			sparql.append("VALUES ?id { \n");
			for (String identifier : partition) { 
				sparql.append( identifier + " " );
			}
			sparql.append("} . \n");
			sparql.append("  ?uri dc:identifier ?id .\n");
			sparql.append("}");

			QueryParams qp = (QueryParams) p.init(new QueryParams());
			qp.setProjectContext("globalProjectContext");
			QueryResults queryResults = QueryServiceUtil.querySparql(sparql.toString(), p, qp, null, true, false);
		
			List<Result> results = queryResults.getResults();

			for (Result result : results) {
				String uri = result.getUri("uri");
				String id = result.getString("id");
				identifierToUriMap.put(id, uri);
			}
		}
		return identifierToUriMap;
	}
	
	/**
	 * Resolves module.id identifiers in batches of 500. Only the part after the dot is sent,
	 * matched against rm:boundIdentifier and joined to the owning module's dc:identifier. Rows are
	 * then rebuilt as moduleID.id and kept only if that exact pair was requested. Example: for
	 * "7.45" the query sends 45; rows (uA, 45, module 7) and (uB, 45, module 9) give only 7.45 →
	 * uA.
	 */
	private ListMultimap<String, String> queryByIdInModules(List <String> moduleArtifactIdentifiers) {

		final ListMultimap<String,String> identifierToUriMap = ArrayListMultimap.create();
		if (moduleArtifactIdentifiers.isEmpty()) return identifierToUriMap;

		List<List<String>> partitions = Lists.partition(moduleArtifactIdentifiers, 500);

		for (List<String> partition : partitions) {
			StringBuilder sparql = new StringBuilder();				
			sparql.append("PREFIX dc:<" + DCTerms.getURI() + "> \n");
			sparql.append("PREFIX rm:<" + XmlNamespaces.RRS30.getURL() + "> \n");
			sparql.append("SELECT ?uri ?id ?moduleID \n");
			sparql.append("WHERE {\n");
			sparql.append("VALUES ?id { \n");
			for (String identifier : partition) { 
				if ((identifier != null) && (identifier.contains("."))) {
					String reqIdentifier = identifier.substring(identifier.indexOf(".") + 1);
				    sparql.append( reqIdentifier + " " );
				}
			}
			sparql.append(" } . \n");
			sparql.append("  ?uri rm:boundIdentifier ?id .\n");
			sparql.append("  ?uri rm:module  ?moduleURI .\n");
			sparql.append("  ?moduleURI dc:identifier ?moduleID .\n");
			sparql.append("}");

			QueryParams qp = (QueryParams) p.init(new QueryParams());
			qp.setProjectContext("globalProjectContext");
			QueryResults queryResults = QueryServiceUtil.querySparql(sparql.toString(), p, qp, null, true, false);
		
			List<Result> results = queryResults.getResults();

			for (Result result : results) {
				String uri = result.getUri("uri");
				String id = result.getString("id");
				String modID = result.getString("moduleID");
				String identifier = modID + "." + id;
				
				// The check is against the whole request list, not just this batch, so a pair
				// requested in another batch is kept too.
				if (moduleArtifactIdentifiers.contains(identifier)) {
					identifierToUriMap.put(identifier, uri);
				}
			}
		}
		return identifierToUriMap;
	}

	/**
	 * Returns an UPDATE request, or null when the attribute value would not change. Without sync
	 * the new value is the current IDs plus any target IDs not already present; with sync it is
	 * exactly the target IDs. Example: current "12; 7.45", targets [12, 30], no sync →
	 * "12,7.45,30". With sync and no targets an existing value becomes empty, while a missing
	 * attribute is left absent.
	 */
	protected IServiceRequest updateArtifactAttribute(String resourceUri, Model existingModel, String sourceAttr, List<String> targetIDs, boolean sync) {

		// First remove system properties from the model
		IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystem(p.getProjectContext(), p.getConfigurationUri());

		// System properties are stripped first so the model read from the server can be written
		// back as an update.
		RequirementCommandHelper.removeSystemPropertiesInOrderToUpdate(existingModel, resourceUri, typeSystem);

		Artifact previousArtifact = Artifact.fromModel(existingModel);
		Attribute attrToBeChanged = previousArtifact.getAttributeIfExists(sourceAttr);

		// Keep the current IDs of the attribute unless synchronizing
		List <String> currentIDs = new ArrayList<String>();

		if ((sync == false) && (attrToBeChanged != null)) {
			String allCurrentValues = attrToBeChanged.getAttrValue();
			if ((allCurrentValues != null) && (allCurrentValues.length() > 0)) {
				// Parsing the current value also reports any token that is not a valid ID and
				// drops it from the rewritten value.
				currentIDs = getIDsFromString(allCurrentValues);
			}
		}

		for (String newID : targetIDs) {
			if (!currentIDs.contains(newID))  {
				currentIDs.add(newID);
			}
		}
		StringBuilder newValue = new StringBuilder();
		newValue.append("");
		for (String id : currentIDs) {
			// A comma separates IDs, so a single ID has none and an empty list gives an empty
			// value.
			if (newValue.length() > 0) newValue.append(",");
			newValue.append(id);
		}

		// Without sync an empty value never triggers an update; with sync it may clear an existing
		// attribute.
		if ((newValue.length() > 0) || (sync)) {

			boolean changed = false;

			if (attrToBeChanged == null) {

				if (newValue.length() > 0) {
					previousArtifact.addAttrVal(sourceAttr, newValue.toString());
					changed = true;
				}
			}
			else if (!newValue.toString().equals(attrToBeChanged.getAttrValue())) {

				attrToBeChanged.setAttrValue(newValue.toString());
				changed = true;
			}

			if (changed) {

				ArtifactParams aparams = (ArtifactParams) p.init(new ArtifactParams());
				aparams.setContentType(HttpContentTypes.RdfXml.getMimeType());
				aparams.setModel(previousArtifact.getModel());
				aparams.setProjectContext(p.getProjectContext());
				aparams.setURI(resourceUri);
				aparams.setConceptUri(resourceUri);

				return IArtifactService.UPDATE.create(aparams);
			}
		}
		return null;
	}


	/**
	 * Compares object URIs, not IDs: each existing link whose object URI is not among the
	 * resource's attribute targets gets a delete request. Null targets are treated as empty, so
	 * every existing link is deleted.
	 */
	protected List<IServiceRequest> removeIDsOfExistingLinks(String resourceUri, String linkType, List<String> targetUris, boolean isLinkOut, List<LinkInfo> existingLinks) {

		List<IServiceRequest> deletes = new ArrayList<IServiceRequest>();

		if (targetUris == null) {
			targetUris = Lists.newArrayList();
		}

		for (LinkInfo link : existingLinks) {

			String linkObject = link.getObject();

			if (!targetUris.contains(linkObject)) {
				deletes.add(createDeleteLinkRequest(link));
			}
		}
		return deletes;
	}

	/**
	 * Deletes within the request's configuration and attaches the LinkInfo so
	 * executeBulkDeleteLinks can report it.
	 */
	private IServiceRequest createDeleteLinkRequest(LinkInfo link) {
		logDebug("removeLink : Deleting link = ", link.getUri());
		IServiceRequest linkDelete = new DeleteLinkRequest(URIUtil.parse(link.getUri()), URIUtil.parse(p.getConfigurationUri()));

		linkDelete.getParameters().setUserData("linkInfo", link);
		return linkDelete;
	}

	/**
	 * Splits on runs of whitespace, commas and semicolons, and keeps tokens that are an int or
	 * exactly int.int. Other tokens are reported as invalid IDs and skipped. Example: " 12,3.45; x
	 * 1.2.3" gives [12, 3.45]; the leading empty token is dropped silently, and x and 1.2.3 are
	 * reported. Values beyond the int range, "3." and ".5" are also rejected, while a sign, as in
	 * "-5", passes Integer.parseInt.
	 */
	protected List<String> getIDsFromString(String attrValue) {
		List <String> artifactIdentifiers = new ArrayList<String>();

		if ((attrValue != null) && (attrValue.length() > 0)) {

			// Find all the IDs in the attribute string
			String[] values = attrValue.split("[\\s,;\\n\\t]+");
			for (int i = 0; i < values.length; i++) {
				String value = values[i];
				if (value != null) {
					value = value.trim();
					if (value.length() != 0) {
						try {
							// Validate that the value is a numeric ID
							if (value.contains(".")) { //Check if the artifact is in a module
								String[] modIds = value.split("\\.");
								if (modIds.length != 2) {
									throw new NumberFormatException(value);
								}
								Integer.parseInt(modIds[0]);
								Integer.parseInt(modIds[1]);
							} else {
							  Integer.parseInt(value);
							} 
						} catch (NumberFormatException e) {
							//Not a valid ID, ignore it
							report.addError(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).InvalidArtifactID, value));
							continue;
						}							
						artifactIdentifiers.add(value);
					}
				}
			}
			return artifactIdentifiers;
		}		
		return artifactIdentifiers;
	}


	/**
	 * Concatenates the parts only when debug logging is on, though callers still evaluate every
	 * argument.
	 */
	protected void logDebug(String... strings) {
		if (logger.isDebugEnabled()) {
			StringBuilder debugBuilder = new StringBuilder();
			for (String string : strings) {
				debugBuilder.append(string);
			}
			logger.debug(debugBuilder);
		}
	}

}
