/*
 * Handles validity requests for links between two concept versions. It builds a pre-request
 * sequence that checks permissions and fills in missing versions and content hashes, first from
 * remote applications and then from local configuration data. It then builds one sequence per
 * request that fills in any remaining hashes and queues the read, update, roll-up or configuration
 * request. Versions and hashes are written straight into each request's ValidityParams, so later
 * steps see what earlier steps filled in. Content hashes come from a static Guava cache keyed by
 * concept URI and revision URI, which every instance shares and each constructor call replaces.
 */
package com.ibm.rdm.fronting.server.services.validity;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IRequestProcessor;
import com.ibm.rdm.fronting.server.core.IRequestType;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.jpi.internal.InternalCoreServices;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.spi.AbstractOrdinaryService;
import com.ibm.rdm.fronting.server.core.spi.BaseServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.Binding;
import com.ibm.rdm.fronting.server.core.spi.OrdinaryExecutionServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.RequestSequence;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.NotImplementedException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.process.IOperationsService;
import com.ibm.rdm.fronting.server.services.process.OperationsParams;
import com.ibm.rdm.fronting.server.services.validity.isrs.HashArtifactRequest;
import com.ibm.rdm.fronting.server.services.validity.isrs.ValidityBulkUpdateRequest;
import com.ibm.rdm.fronting.server.services.validity.isrs.ValidityLinksQueryRequest;
import com.ibm.rdm.fronting.server.services.validity.isrs.ValidityReadConfigRequest;
import com.ibm.rdm.fronting.server.services.validity.isrs.ValidityReadRequest;
import com.ibm.rdm.fronting.server.services.validity.isrs.ValidityRollUpRequest;
import com.ibm.rdm.fronting.server.services.validity.isrs.ValidityUpdateRequest;
import com.ibm.rdm.fronting.server.services.validity.isrs.ValidityWriteConfigRequest;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.rdm.fronting.server.util.RepositoryRoleCheck;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.validity.IContentHashProvider;
import com.ibm.team.repository.service.validity.IValidityClientService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.commons.collections.keyvalue.MultiKey;

public class ValidityService extends AbstractOrdinaryService<ValidityParams> implements IValidityService, IRequestProcessor{
   
	/**
	 * Shared by all instances and rebuilt by each constructor call, so a new instance drops every
	 * hash cached so far.
	 */
	private static LoadingCache<MultiKey, String> hashCache;
	/**
	 * Upper bound on cached hashes; once it is reached, Guava evicts entries so the cache stays
	 * near this size.
	 */
	private static final int MAX_HASH_CACHE = 10000;
	
	/**
	 * Registers this instance as a request processor, then builds the hash cache with statistics
	 * recording and registers it under a display name.
	 */
	public ValidityService() {
		InternalCoreServices.getInstance().addRequestProcessor(this);
		hashCache = CacheBuilder.newBuilder().maximumSize(MAX_HASH_CACHE).recordStats().build(getHashLoader());
        RRSConcurrency.registerLoadingCache(hashCache, "Validity content hash cache");
	}
	
	@Override
	public boolean select(IRequestType rt) {
		// Claims eight validity actions; any other request type returns false.
		if(rt == ValidityAction.IS_VALID || rt == ValidityAction.READ_CONFIG || rt == ValidityAction.UPDATE || rt == ValidityAction.BULK_UPDATE || rt == ValidityAction.VALIDITY_INFO || rt == ValidityAction.VALID_SOURCE_VERSIONS || rt == ValidityAction.VALID_TARGET_VERSIONS || rt == ValidityAction.WRITE_CONFIG) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean shouldPreRequestFailureStopExecution(IServiceExchange exchange) {
		// Always true, so a failed pre-request step, such as the forbidden check or a version
		// lookup that throws, is meant to stop the exchange.
		return true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected RequestSequence createRequestSequence(BaseServiceRequest<ValidityParams> isr) {
		// Each request type gets its own sequence. Hashes are computed only when still null, so
		// hashes already filled in by the remote fetch are not recomputed.
		RequestSequence seq = new RequestSequence();
		
		ValidityParams params = isr.getParameters();
		try {
			if (isr.getRequestType() == ValidityAction.IS_VALID || isr.getRequestType() == ValidityAction.VALIDITY_INFO){
				if(params.getTargetContentHash() == null){
					// getContentHash throws not-found when the version is still null or empty, so
					// a concept whose version could not be resolved earlier fails here.
					params.setTargetContentHash(getContentHash(params.getTargetConcept(), params.getTargetVersion()));
				}
				if(params.getSourceContentHash() == null){
					params.setSourceContentHash(getContentHash(params.getSourceConcept(), params.getSourceVersion()));
				}
				// IS_VALID and VALIDITY_INFO compare both ends, so both hashes must be set before
				// the read request runs.
				seq.addSequential(new ValidityReadRequest(params, isr.getRequestType()));
			}else if(isr.getRequestType() == ValidityAction.ROLLUP){
				
				ValidityLinksQueryRequest linksQuery = new ValidityLinksQueryRequest(params);
				seq.addSequential(linksQuery);
				// Copies the link query's validityLinks output into params after the query runs,
				// so the roll-up request queued next can read it; the query must be added before
				// the request that uses it.
				seq.addBinding(new Binding(linksQuery, "validityLinks", params, "validityLinks"));
				seq.addSequential(new ValidityRollUpRequest(params));
			}else if(isr.getRequestType() == ValidityAction.READ_CONFIG){				
				seq.addSequential(new ValidityReadConfigRequest(params));
			}else if (isr.getRequestType() == ValidityAction.VALID_TARGET_VERSIONS){
				// Only the source hash is needed, because the target versions are what this
				// request computes.
				if(params.getSourceContentHash() == null){
					params.setSourceContentHash(getContentHash(params.getSourceConcept(), params.getSourceVersion()));
				}
				seq.addSequential(new ValidityReadRequest(params, isr.getRequestType()));
			}else if (isr.getRequestType() == ValidityAction.VALID_SOURCE_VERSIONS){
				// Mirror of the case above: the source versions are computed, so only the target
				// hash is filled in.
				if(params.getTargetContentHash() == null){
					params.setTargetContentHash(getContentHash(params.getTargetConcept(), params.getTargetVersion()));
				}
				seq.addSequential(new ValidityReadRequest(params, isr.getRequestType()));
			}else if(isr.getRequestType() == ValidityAction.UPDATE){		
				if(params.getTargetContentHash() == null){
					params.setTargetContentHash(getContentHash(params.getTargetConcept(), params.getTargetVersion()));
				}
				if(params.getSourceContentHash() == null){
					params.setSourceContentHash(getContentHash(params.getSourceConcept(), params.getSourceVersion()));
				}
				// An update stores validity for both ends, so both hashes are resolved first, in
				// the same way as IS_VALID.
				seq.addSequential(new ValidityUpdateRequest(params));
			}else if(isr.getRequestType() == ValidityAction.BULK_UPDATE){
				ValidityLinksQueryRequest linksQuery = new ValidityLinksQueryRequest(params);
				seq.addSequential(linksQuery);
				// Same query-then-bind pattern as ROLLUP, here feeding the bulk update.
				seq.addBinding(new Binding(linksQuery, "validityLinks", params, "validityLinks"));
				seq.addSequential(new ValidityBulkUpdateRequest(params));			
			}else if (isr.getRequestType() == ValidityAction.WRITE_CONFIG) {
				seq.addSequential(new ValidityWriteConfigRequest(params));
			} else{
				// Any type without a branch here is rejected outright.
				throw new NotImplementedException();
			}				
		} catch (ExecutionException e) {
			// Rethrows the cache's ExecutionException unchecked, so the return below is reached
			// only when every hash lookup succeeded.
			Throwables.propagate(e);
		}
		
		return seq;
	}
	
	@Override
	protected boolean hasRequestSequence(BaseServiceRequest<ValidityParams> isr) {
		return true;
	}
	
	public RequestSequence createPreRequestSequence(CoreParams coreParameters, Multimap<IRequestType, IServiceRequest> requestsByType) {
		// Steps run in order: a permission check, then remote lookups if a global configuration is
		// set, then local version lookups.
		RequestSequence seq = new RequestSequence();
		
		// The admin check for WRITE_CONFIG runs only when the batch has no UPDATE or BULK_UPDATE
		// request; with either present, the setValidity modify operation check is queued instead.
		if(requestsByType.get(ValidityAction.UPDATE).size() == 0 && requestsByType.get(ValidityAction.BULK_UPDATE).size() == 0){
			if(requestsByType.get(ValidityAction.WRITE_CONFIG).size() != 0){
				if(!RepositoryRoleCheck.INSTANCE.isJazzAdminOrJazzProjectAdmin()){
					// Thrown at once, while the sequence is being built, so nothing queued later
					// runs.
					throw RRSException.newMethodForbiddenException(RRSNLS.getNLS(ServerMessages.class).RRSException_0);					
				}
			}
		} else {		
			// The operation check is scoped to the current project context.
			OperationsParams params = coreParameters.init(new OperationsParams());
			
			params.setProcessArea(coreParameters.getProjectContext());
			params.setOperation("com.ibm.rrs.setValidity");
			params.setActions(new String[] { "modify" });
			seq.addSequential(IOperationsService.CHECK.create(params));
		}
		// Remote lookups need the global configuration URI, because every remote hash query is
		// sent with it.
		if(coreParameters.getGlobalConfigurationUri() != null){
			seq.addSequential(fetchRemoteVersionsAndHashes(requestsByType, coreParameters));
		}
		// Queued after the remote step, so any remote concept that now has a version is skipped by
		// the null checks in the local lookup.
		seq.addSequential(fetchUnknownVersions(requestsByType, coreParameters));
		return seq;
	}


	
	/**
	 * Fetch and set the version of any concept uris that do not have them set
	 */
	private IServiceRequest fetchUnknownVersions(final Multimap<IRequestType, IServiceRequest> requestsByType, final CoreParams coreParams) {
		// Runs as a pre-request step. It gathers concepts that still lack a version, resolves
		// their current version and revision URIs in bulk, then writes the revisions back into
		// each request's params.
		class UnknownVersionRequest extends OrdinaryExecutionServiceRequest {

			private static final long serialVersionUID = -8658939405443684307L;

			@Override
			protected IServiceResponse executeServiceRequest() {
				
				Set<String> conceptUrls =  new HashSet<>();
				IServiceInfoRegistry serviceInfoRegistry = ServiceManager.getService(this, IServiceInfoRegistry.class);
				// Collect all the RRS concept URIs that we do not have a version mapping for
				for (IServiceRequest request : requestsByType.values()) {
					IRequestType type = request.getRequestType();
					ValidityParams params = (ValidityParams) request.getParameters();
					try{
						// VALID_TARGET_VERSIONS is skipped here because that request produces the
						// target versions itself.
						if ((params.getTargetVersion() == null) && (type != IValidityService.ValidityAction.VALID_TARGET_VERSIONS))  {
							// if target version is blank and target is not computed elsewhere
							// if target concept is part of versioned resources
						if (params.getTargetConcept() != null && serviceInfoRegistry.getResourceMapping(params.getTargetConcept()) != null) {
								conceptUrls.add(params.getTargetConcept());
							}
						}
					} catch(IllegalArgumentException e){} // not a core resource 	
					try{
						if ((params.getSourceVersion() == null) && (type != IValidityService.ValidityAction.VALID_SOURCE_VERSIONS)){
							if (params.getSourceConcept() != null && serviceInfoRegistry.getResourceMapping(params.getSourceConcept()) != null) {
								conceptUrls.add(params.getSourceConcept());
							}
						}
					} catch(IllegalArgumentException e){} // not a core resource 
				}
				// The first map goes from version URL to concept and the second from concept to
				// revision URL; both start empty, so when there is nothing to look up every
				// version stays null.
				Map<String, String> versionMapByVersion = Maps.newHashMap();
				Map<String, String> versionMapByConcept = Maps.newHashMap();
				try {
					// If applicable find current versions of those URIs
					if (conceptUrls.size() > 0) {
						IConfigurationCacheService configCacheService = (IConfigurationCacheService) ServiceManager.getService(this, IConfigurationCacheService.class);
						// The returned map is keyed by version URL with the concept as its value,
						// as the lookup further down relies on.
						versionMapByVersion = configCacheService.getVersions(coreParams.init(new QueryScopeParameters().setConceptUris(new ArrayList<>(conceptUrls))), false);
						// fetch revision URIs
						List<IServiceRequest> revisionReqs = Lists.newArrayList();
						for(String versionUrl: versionMapByVersion.keySet()) {
							StorageParams storageParams = coreParams.init(new StorageParams().setURI(versionUrl));
							revisionReqs.add(IStorageService.CHECK.create(storageParams));
						}
						// One storage request per version URL, sent in a single bulk call. Each
						// response's server path URI leads back to the concept, and its URI is the
						// revision stored for that concept.
						List<IServiceExchange> revisionExchanges = CoreServices.bulk(coreParams, revisionReqs);
						for(IServiceExchange thisExchg: revisionExchanges) {
							String concept = versionMapByVersion.get(thisExchg.getResponse().getServerPathURI());
							String revisionUrl = thisExchg.getResponse().getURI();
							versionMapByConcept.put(concept, revisionUrl);
						}
					}
				} catch (Exception e) {
					// Any lookup failure escapes unchecked, which fails this pre-request step and,
					// as set above, stops execution.
					Throwables.propagate(e);
				}

				// Now go back over the requests and set versions where missing
				for (IServiceRequest request : requestsByType.values()) {
					IRequestType type = request.getRequestType();
					ValidityParams params = (ValidityParams) request.getParameters();
					
					// Concepts that were not resolved get null from the map, so their version
					// stays null and the later hash lookup throws not-found.
					if ((params.getTargetVersion() == null) && (type != IValidityService.ValidityAction.VALID_TARGET_VERSIONS)) {
						String version = versionMapByConcept.get(params.getTargetConcept());
						params.setTargetVersion(version);
					}
					if ((params.getSourceVersion() == null) && (type != IValidityService.ValidityAction.VALID_SOURCE_VERSIONS)){
						String version = versionMapByConcept.get(params.getSourceConcept());
						params.setSourceVersion(version);
					}
				}
				// The result is carried by the params changed in place; the response itself is
				// empty.
				return new ServiceResponse();
			}
			
		}
		return new UnknownVersionRequest();
	}

	/**
	 * Used to generate the response for the requests
	 */
	public static JSONObject buildResponseObject(ValidityParams params){
		// Builds the JSON for one link. For the reverse link types listed below, it swaps source
		// and target before writing the fields. Example: a Derives link with source A and target B
		// is written with targetConcept A and srcConcept B.
		JSONObject responseObject = new JSONObject();
		// If this is a reverse link, swap the values as the URI is that of the inverse if available
		if ("http://open-services.net/ns/qm#validatesRequirement".equals(params.getLinkType()) ||
				OSLCLinkType.Derives.getWellKnownURI().equals(params.getLinkType()) ||
				OSLCLinkType.Satisfy.getWellKnownURI().equals(params.getLinkType()) ||
				OSLCLinkType.Trace.getWellKnownURI().equals(params.getLinkType()) ||
				OSLCLinkType.Refines.getWellKnownURI().equals(params.getLinkType())){
			// If this was a reverse rel then swap the source and target
			if ("http://open-services.net/ns/qm#validatesRequirement".equals(params.getLinkType())) {
				// Handle the tool validates requirement special case
				params.setLinkType(OSLCLinkType.ValidatedBy.getWellKnownURI());
			}
			// The swap changes the caller's params object as well, not only this response.
			params = swapSrcAndTarget(params);
		}
		responseObject.put("linkType", params.getLinkType());
		responseObject.put("targetConcept", params.getTargetConcept());
		responseObject.put("srcConcept", params.getSourceConcept());
		// The link URI and the versions are written only when set, so a missing version is left
		// out of the JSON rather than written as null.
		if (params.getLinkUri() != null){
			responseObject.put(Validity.PARAMS.LINK_URI, params.getLinkUri());
		}
		
		if(params.getTargetVersion() != null){
			responseObject.put("targetVersion", params.getTargetVersion());
		}
		if(params.getSourceVersion() != null){
			responseObject.put("srcVersion", params.getSourceVersion());
		}
		return responseObject;
	}
	
	/**
	 * For processing the inverse of the current link so that target concept and source concept are swapped
	 */
	public static ValidityParams swapSrcAndTarget(ValidityParams params) {
		// Swaps the concepts, the versions and the content hashes together, so each version and
		// hash stays with its concept. The same object is changed and returned.
		String temp = params.getTargetConcept();
		params.setTargetConcept(params.getSourceConcept());
		params.setSourceConcept(temp);
		temp = params.getTargetVersion();
		params.setTargetVersion(params.getSourceVersion());
		params.setSourceVersion(temp);
		temp = params.getTargetContentHash();
		params.setTargetContentHash(params.getSourceContentHash());
		params.setSourceContentHash(temp);
		return params;
	}
	
	/**
	 * Fetch and set the version of any remote concept uris that do not have them set
	 */
	private IServiceRequest fetchRemoteVersionsAndHashes(final Multimap<IRequestType, IServiceRequest> requestsByType, final CoreParams coreParams) {
		// Like the local step, but for concepts in other applications. The concepts are grouped by
		// application context, one bulk hash-and-version call is made per group, and the first
		// version ID and the hash are written back.
		class UnknownVersionRequest extends OrdinaryExecutionServiceRequest {

			private static final long serialVersionUID = -8658939405443684307L;

			@Override
			protected IServiceResponse executeServiceRequest() {
				
				Set<String> remoteConceptUrls =  new HashSet<String>();
				IConfig configService = ServiceManager.getService(this, IConfig.class);

				List<ValidityParams> containingRemoteSource = new ArrayList<ValidityParams>();
				List<ValidityParams> containingRemoteTarget = new ArrayList<ValidityParams>();
				// Collect all the remote concept URIs that we do not have a version mapping for
				Map<String, Set<String>> queryContentHashByHost = new HashMap<String, Set<String>>();
				for (IServiceRequest request : requestsByType.values()) {
					ValidityParams params = (ValidityParams) request.getParameters();
					// Only link types in the remote profile are handled. A concept that starts
					// with this server's front-side URL is local and is left to
					// fetchUnknownVersions.
					if (DefaultValidityProfile.VALID_REMOTE_TYPES.contains(params.getLinkType())) {
						if ((params.getTargetVersion() == null) && (params.getTargetConcept() != null) && !params.getTargetConcept().startsWith(configService.getRDMFrontSideURL())) {
							String targetConcept = params.getTargetConcept();
							URIUtil.ParsedURI parsedConcept = URIUtil.parse(targetConcept);
							// The group key is the concept's server followed by its context root,
							// so concepts under the same application share one query.
							String appContext = parsedConcept.toServer() + parsedConcept.toContextRoot();
							addRemoteHashQuery(queryContentHashByHost, appContext, targetConcept);
							remoteConceptUrls.add(targetConcept);
							containingRemoteTarget.add(params);
						}
						if ((params.getSourceVersion() == null) && (params.getSourceConcept() != null) && !params.getSourceConcept().startsWith(configService.getRDMFrontSideURL())){
							String sourceConcept = params.getSourceConcept();
							URIUtil.ParsedURI parsedConcept = URIUtil.parse(sourceConcept);
							String appContext = parsedConcept.toServer() + parsedConcept.toContextRoot();
							addRemoteHashQuery(queryContentHashByHost, appContext, sourceConcept);
							remoteConceptUrls.add(sourceConcept);
							containingRemoteSource.add(params);
						}
					}
				}
				IValidityClientService validityService = ServiceManager.getService(this, IValidityClientService.class);
				List<IContentHashProvider.HashAndVersions> remoteHashResponses = new ArrayList<IContentHashProvider.HashAndVersions>();
				for(String thisHost: queryContentHashByHost.keySet()) {
					// Sized to the host's concept set so that toArray below fills it in place.
					IValidityClientService.QueryContentHash[] contentHashQueryArray = new IValidityClientService.QueryContentHash[queryContentHashByHost.get(thisHost).size()];
					try {
						Set<String> remoteConceptsForHost = queryContentHashByHost.get(thisHost);
						List<IValidityClientService.QueryContentHash> queryContentHashList = new ArrayList<IValidityClientService.QueryContentHash>();
						for(String thisConcept: remoteConceptsForHost) {
							queryContentHashList.add(new IValidityClientService.QueryContentHash(thisConcept, coreParams.getGlobalConfigurationUri()));
						}
						// A failure for one host is swallowed so other hosts are still queried;
						// its params keep null versions and hashes.
						remoteHashResponses.addAll(Arrays.asList(validityService.getBulkExternalContentHashAndVersion(thisHost, queryContentHashList.toArray(contentHashQueryArray))));
					} catch (TeamRepositoryException ex) {
						// ignored; versions and hashes for this host stay unset
					} catch (Exception ex) {
						// ignored; versions and hashes for this host stay unset
					} 
				}
				// Now fill in the version and hash
				Map<String, IContentHashProvider.HashAndVersions> responseMapByConcept = new HashMap<String, IContentHashProvider.HashAndVersions>();
				for (IContentHashProvider.HashAndVersions thisContentHash: remoteHashResponses){
					// If several responses carry the same concept ID, the last one wins.
					responseMapByConcept.put(thisContentHash.getConceptId(), thisContentHash);
				}
				for(ValidityParams params: containingRemoteTarget) {
					IContentHashProvider.HashAndVersions thisResponse = responseMapByConcept.get(params.getTargetConcept());
					if(thisResponse != null) {
						// Setting the hash here as well means createRequestSequence does not look
						// it up through the local hash cache.
						params.setTargetVersion(thisResponse.getVersionIds()[0]); // just get latest revision
						params.setTargetContentHash(thisResponse.getContentHash());
					}
				}
				for(ValidityParams params: containingRemoteSource) {
					IContentHashProvider.HashAndVersions thisResponse = responseMapByConcept.get(params.getSourceConcept());
					if(thisResponse != null) {
						params.setSourceVersion(thisResponse.getVersionIds()[0]); // just get latest revision
						params.setSourceContentHash(thisResponse.getContentHash());
					}
					
				}
				return new ServiceResponse();
			}
			
		}
		return new UnknownVersionRequest();
	}	

	/**
	 * Groups a remote concept URI under its application context in the given map
	 */
	private void addRemoteHashQuery(
			Map<String, Set<String>> queryContentHashByHost,
			String appContext, String remoteConceptUrl) {
		// Creates the host's concept set on first use; because it is a set, a concept used by
		// several links is queried only once.
		if(!queryContentHashByHost.containsKey(appContext)) {
			queryContentHashByHost.put(appContext, new HashSet<String>());
		}
		queryContentHashByHost.get(appContext).add(remoteConceptUrl);
	}
	@Override
	public void processRequests(CoreParams coreParameters, Multimap<IRequestType, IServiceRequest> requestsByType) {
		
	}
	
	@Override
	protected String getServiceName() {
		// Uses the interface's simple name as the service name.
		return IValidityService.class.getSimpleName(); 
	}

	@Override
	public String getContentHash(String conceptURI, String revisionURI) throws ExecutionException {
		// Null or empty URIs are rejected with not-found before they can form a cache key.
		if(Strings.isNullOrEmpty(conceptURI) || Strings.isNullOrEmpty(revisionURI)){
			throw RRSException.newNotFoundException("Null conceptURI or null revisionURI requested; cannot compute validity");
		}
		// A miss runs the loader below; a repeated concept and revision pair is answered from the
		// cache without another request. Checked loader failures arrive wrapped in
		// ExecutionException.
		return hashCache.get(new MultiKey(conceptURI, revisionURI));
	}

    /**
     * Loads one hash per key by running a hash request against storage. The key holds the concept
     * URI at index 0 and the revision URI at index 1.
     */
    private static CacheLoader<MultiKey, String> getHashLoader() {
        return new CacheLoader<MultiKey, String>() {
			@Override
			public String load(MultiKey key) throws Exception {
				// build request
				StorageParams sp = new StorageParams();
				sp.setPreauthorizedUser();
				sp.setConceptUri((String)key.getKey(0));
				sp.setURI((String)key.getKey(1));
				
				// The request runs with a preauthorized user and the hash is read from its md5Hash
				// property.
				IServiceResponse hashResponse = new HashArtifactRequest(sp).execute();
				String md5 = (String) hashResponse.getProperty("md5Hash");
				
				// If the property is absent and null is returned, Guava's get throws
				// InvalidCacheLoadException rather than caching null.
				return md5;
			}
        };
    }
}
