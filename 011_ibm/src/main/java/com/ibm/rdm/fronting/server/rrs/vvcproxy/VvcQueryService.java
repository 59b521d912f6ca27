/*
 * Answers configuration-management queries over HTTP by turning a request path suffix into a call
 * on the configuration cache, global configuration, component, revision, indexing or local
 * configuration services. doGet removes the query string, checks the remaining path against a
 * chain of endsWith tests, and runs the first branch that matches. Most branches return a bare
 * Location header, a UTF-8 JSON body with an "items" array, or a 400 response naming a missing
 * parameter. Configuration details are written to JSON by formatting a template with
 * jsonSafe-escaped values and then parsing the text back into a JSONObject. doPost handles a
 * single callback operation, and every other POST gets an empty response.
 */
package com.ibm.rdm.fronting.server.rrs.vvcproxy;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.history.VvcRevision;
import com.ibm.rdm.fronting.server.common.history.VvcRevisions;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.vvc.ComponentInfo;
import com.ibm.rdm.fronting.server.common.vvc.ComponentProjectUris;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.vvc.ConfigurationParams;
import com.ibm.rdm.fronting.server.rrs.vvcproxy.internal.VvcProxyActivator;
import com.ibm.rdm.fronting.server.services.RMRestService;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectAreaService;
import com.ibm.rdm.fronting.server.services.vvc.ComponentParams;
import com.ibm.rdm.fronting.server.services.vvc.GcAppUnavailableException;
import com.ibm.rdm.fronting.server.services.vvc.GlobalConfigurationParams;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationEventsService;
import com.ibm.rdm.fronting.server.services.vvc.IDefaultConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.IGlobalConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.IRMComponentService;
import com.ibm.rdm.fronting.server.services.vvc.IVvcRevisionsService;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.rdm.fronting.server.services.vvc.VvcRevisionsParams;
import com.ibm.rdm.fronting.server.services.vvc.VvcRevisionsResponse;
import com.ibm.rdm.fronting.server.services.vvc.vvcclasses.GlobalConfiguration;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.sdk.indexing.IIndexingService;
import com.ibm.team.jfs.sdk.indexing.IProgressInfo;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps no per-request state. Each branch looks up the services it needs through Activator when it
 * runs. Because branches are picked by endsWith in a fixed order, a new suffix that ends with an
 * existing one would be caught by whichever test comes first.
 */
public class VvcQueryService extends RMRestService{

	/**
	 * Shared by all instances. Only serializeConfigurationDetails writes to it, to record a
	 * failure to parse the generated JSON.
	 */
	private static Log logger = LogFactory.getLog(VvcQueryService.class);

	/**
	 * Path suffixes. They are compared with endsWith against the request URI after everything from
	 * the first '?' onward has been removed.
	 */
	private static final String SPACE_FROM_CONTEXT = "spacefromcontext"; // path
	private static final String CONFIGURATIONS_FOR_COMPONENT = "configurationsforcomponent"; // path
	private static final String CONFIGURATIONS_DETAILS = "configurationsdetails"; // path
	private static final String PROJECTS_IN_SPACE = "projectsinspace"; // path
	private static final String CONTEXT_FROM_COMPONENT = "contextfromcomponent"; // path
	private static final String CONFIGURATION_ARCHIVED = "configurationarchived";
	private static final String CONFIGURATION_BASELINES = "configurationbaselines";
	private static final String PROJECT_FOR_CONFIGURATION = "projectforconfiguration";

	private static final String GLOBAL_CONFIGURATION_FOR_PERSONAL = "globalconfigurationforpersonal";
	private static final String PERSONAL_GC_CHANGE_SET_FOR_SHARED = "activecsforglobalconfiguration";
	private static final String CHANGESET_RESOURCES = "changesetresources";
	private static final String CHANGESET_DELIVERED_TO = "deliveredto";

	/**
	 * Further path suffixes that doGet matches in the same way as those above. Each one drives a
	 * single cache operation directly (deliver, look up a version, archive, create, search by
	 * title).
	 */
	private static final String JUNIT_DELIVER = "junit_deliver";
	private static final String JUNIT_GET_VERSION = "junit_getversion";
	private static final String JUNIT_ARCHIVE_CONFIGURATION = "junit_archiveconfiguration";
	private static final String JUNIT_IS_VERSION_IN_CONFIGURATION = "junit_isversioninconfiguration";
	private static final String JUNIT_MOSTRECENTCHANGESET = "junit_mostrecentchangeset";
	private static final String JUNIT_CREATE_CHILD_CONFIGURATION = "junit_createchildconfiguration";
	private static final String JUNIT_FROM_PARENT_AND_TITLE = "junit_fromparentandtitle";
	private static final String JUNIT_FROM_CONTEXT_AND_TITLE = "junit_fromcontextandtitle";
	private static final String JUNIT_DEFAULT_FROM_CONTEXT="junit_defaultfromcontext";


	/**
	 * Query parameter names that the branches read with getFirstParamValue or getParamValues.
	 */
	private static final String PARAM_CONTEXT = "context";
	private static final String PARAM_TITLE = "title";
	private static final String PARAM_CONCEPT = "conceptUri";
	private static final String PARAM_VERSION = "versionUri";
	private static final String PARAM_CONFIGURATION = "vvc.configuration";
	private static final String PARAM_PARENT = "parent";
	private static final String PARAM_IS_SNAPSHOT = "isSnapshot";
	private static final String PARAM_IS_CHANGESET = "isChangeset";
	private static final String PARAM_COMPONENT = "component";
	private static final String PARAM_SPACE = "space";
	private static final String PARAM_RESOURCE= "resource";
	private static final String PARAM_CONFIGURATION_TYPE = "configurationtype";
	private static final String PARAM_PERSONAL_CONFIG = "personalconfiguration";

	@Override
	public RRCConstants.Service getServiceInfo() {
		return RRCConstants.Service.VvcQuery;
	}

	/**
	 * Each branch reads its own query parameters and usually returns at once. A path that matches
	 * no suffix falls through to a 400 response with no reason set. Branches that find nothing
	 * return ServiceResponse.EMPTY rather than an error.
	 */
	@Override
	public IServiceResponse doGet(RestParams params) {
		RMRestResponse restResponse = new RMRestResponse();
		// The pattern has to escape '?' because split takes a regex. For example,
		// ".../spacefromcontext?context=x" becomes ".../spacefromcontext", so the suffix tests
		// below never see the parameters.
		String requestURI = params.getURI().toString().split("\\?")[0];
		if(requestURI.endsWith(SPACE_FROM_CONTEXT)) {
			String projectUri = params.getURI().getFirstParamValue(PARAM_CONTEXT);
			if(projectUri==null)
				return missingParameter(PARAM_CONTEXT);

			// Converts the component-project URI into the component's resource URI, rooted at the
			// RmComponents fronting URL, and sends it back as the Location header.
			String component = ComponentProjectUris.componentResourceUriFromComponentProjectUri(RRCConstants.Service.RmComponents.getFrontingUrl(), projectUri);
			restResponse.setLocation(component);
			return restResponse;
		} else if(requestURI.endsWith(CONTEXT_FROM_COMPONENT)) {
			String componentUri = params.getURI().getFirstParamValue(PARAM_COMPONENT);
			if(componentUri==null)
				return missingParameter(PARAM_COMPONENT);
			IConfigurationCacheService service = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
			// The cache maps a component to the context it belongs to. That value goes back
			// unchanged as the Location.
			String projectUrl = service.getAssociatedContext(componentUri);
			restResponse.setLocation(projectUrl);
			return restResponse;

		} else if(requestURI.endsWith(CHANGESET_RESOURCES)) {
			// The multimap helper returns null for absent keys. A null page therefore selects the
			// unpaged listing, while any page value selects the paged one.
			ListMultimap<String, String> paramsMap = params.getURI().getAllParams();
			String changeSetUri = getFirstParamValue(paramsMap, "changeSetUri");
			String page = getFirstParamValue(paramsMap, "page");
			String configUri = getFirstParamValue(paramsMap, "vvc.configuration");
			try {
				if(page != null) {
					return VvcCompareService.getPagedResourceDisplayNames(params, configUri, changeSetUri, page);
				} else {
					return VvcCompareService.getResourceDisplayNames(params, configUri, changeSetUri);
				}
			}
			catch(Exception e) {
				// Throwables.propagate always throws: it rethrows runtime exceptions as they are
				// and wraps checked ones in RuntimeException. The return after it never runs.
				Throwables.propagate(e);
				return ServiceResponse.EMPTY;
			}
		} else if(requestURI.endsWith(CHANGESET_DELIVERED_TO)) {
			ListMultimap<String, String> paramsMap = params.getURI().getAllParams();
			String changeSetUri = getFirstParamValue(paramsMap, "changeSetUri");
			try {
				// Writes a JSON array of stream URIs. Exceptions leave through the same propagate
				// path as the branch above.
				return getAllStreamsChangeSetDeliveredTo(params, changeSetUri);
			}
			catch(Exception e) {
				Throwables.propagate(e);
				return ServiceResponse.EMPTY;
			}
		} else if(requestURI.endsWith(PROJECT_FOR_CONFIGURATION)) {
			String configurationUri = params.getURI().getFirstParamValue(PARAM_CONFIGURATION);
			if(configurationUri==null)
				return missingParameter(PARAM_CONFIGURATION);
			IConfigurationCacheService service = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);

			String projectUrl=null;
			// Each step takes the previous step's output as input: configuration to component,
			// component to its associated JTS project, then both of those to the component-project
			// URI in the Location.
			String component = service.getComponent(configurationUri);
			String jtsProject = service.getAssociatedContext(component);
			projectUrl = ComponentProjectUris.componentProjectUriFromJtsProjectArea(jtsProject, component);
			restResponse.setLocation(projectUrl);
			return restResponse;
		} else if(requestURI.endsWith(JUNIT_DEFAULT_FROM_CONTEXT)) {
			String projectUri = params.getURI().getFirstParamValue(PARAM_CONTEXT);
			if(projectUri==null)
				return missingParameter(PARAM_CONTEXT);
			IDefaultConfigurationService defaultConfigurationService = (IDefaultConfigurationService) Activator.getInstance().getService(IDefaultConfigurationService.class);
			// setProjectContext is called on the request params and its result is passed straight
			// in. The default configuration is therefore looked up for the context given in the
			// query.
			String defaultConfigUri = defaultConfigurationService.getDefaultProjectConfiguration(params.setProjectContext(projectUri));
			restResponse.setLocation(defaultConfigUri);
			return restResponse;
		} else if(requestURI.endsWith(JUNIT_DELIVER)) {
			String title = params.getURI().getFirstParamValue(PARAM_TITLE);
			String configurationUri = params.getURI().getFirstParamValue(PARAM_CONFIGURATION);
			String conceptUri = params.getURI().getFirstParamValue(PARAM_CONCEPT);
			String versionUri = params.getURI().getFirstParamValue(PARAM_VERSION);
			QueryScopeParameters qp = new QueryScopeParameters();
			qp.setTitle(title);
			qp.setConfigurationUri(configurationUri);
			Map<String, String> conceptToVersionMap = Maps.newHashMap();
			// Whether versionUri is present decides the operation. With a version, the concept is
			// added to the configuration at that version. Without one, the concept is mapped to
			// null and handed over as a removal.
			if(versionUri!=null) {
				conceptToVersionMap.put(conceptUri, versionUri);
				qp.setAddRefConceptToVersionMap(conceptToVersionMap);
			}
			else {
				conceptToVersionMap.put(conceptUri, null);
				qp.setRemoveRefConceptToVersionMap(conceptToVersionMap);
			}
			IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
			// The cache is updated first. Afterwards the same concept-to-version map goes to the
			// events service, so what listeners receive matches what was written.
			configurationCacheService.update(qp);
			IConfigurationEventsService events = (IConfigurationEventsService) Activator.getInstance().getService(IConfigurationEventsService.class);
			events.handleConfigurationUpdated(configurationUri, conceptToVersionMap);
			restResponse.setStatusCode(200);
			return restResponse;
		} else if(requestURI.endsWith(JUNIT_GET_VERSION)) {
			// Nothing is checked for null here. Missing parameters go into CoreParams as null, and
			// whatever the cache returns, null included, becomes the Location.
			String configurationUri = params.getURI().getFirstParamValue(PARAM_CONFIGURATION);
			String conceptUri = params.getURI().getFirstParamValue(PARAM_CONCEPT);
			CoreParams p = new CoreParams();
			p.setConfigurationUri(configurationUri);
			p.setConceptUri(conceptUri);
			IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
			String versionUri = configurationCacheService.getVersion(p);
			restResponse.setLocation(versionUri);
			restResponse.setStatusCode(200);
			return restResponse;
		} else if(requestURI.endsWith(JUNIT_FROM_CONTEXT_AND_TITLE)) {
			String projectUri = params.getURI().getFirstParamValue(PARAM_CONTEXT);
			String title = params.getURI().getFirstParamValue(PARAM_TITLE);
			if(title==null)
				return missingParameter(PARAM_TITLE);

			IConfigurationCacheService service = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);

			// Sorting into natural string order makes the result repeatable when several
			// configurations share a title: the match whose URI sorts lowest wins. Change sets are
			// never candidates. When context is given, the configuration's project must also equal
			// it.
			List<String> allConfigurations = Lists.newArrayList(service.getAllConfigurations());
			allConfigurations = Ordering.natural().sortedCopy(allConfigurations);
			for(String config : allConfigurations) {
				if(!service.getIsChangeSet(config)) {
					String configurationTitle2 = service.getConfigurationTitle(config);
					if(title.equals(configurationTitle2)) {
						if(projectUri!=null) {
							String configurationProject = service.findProjectForConfiguration(config);
							if(projectUri.equals(configurationProject)) {
								restResponse.setLocation(config);
								return restResponse;
							}
						} else {
							restResponse.setLocation(config);
							return restResponse;
						}
					}
				}
			}
			return ServiceResponse.EMPTY;
		} else if(requestURI.endsWith(PERSONAL_GC_CHANGE_SET_FOR_SHARED)){
			String gc=params.getURI().getFirstParamValue("oslc.configuration");
			GlobalConfigurationParams gcp = new GlobalConfigurationParams();
			gcp.setGlobalConfigurationUri(gc);
			IGlobalConfigurationService gcs = (IGlobalConfigurationService)Activator.getInstance().getService(IGlobalConfigurationService.class);
			IConfigurationCacheService ccs =
					(IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
			// Finds the personal global configuration tied to the shared one given in
			// oslc.configuration. It then lists that configuration's local configurations and
			// returns the first change set whose parent equals the vvc.configuration parameter. If
			// any step comes back absent or nothing matches, the result is EMPTY.
			Optional<String> pgcUri =gcs.getPersonalGCUriforSharedGC(gcp);
			if(pgcUri.isPresent()){
				String pgc=pgcUri.get();
				gcp.setGlobalConfigurationUri(pgc);
				Optional<List<String>> cs=gcs.getLocalConfigURIsForGC(gcp);
				if(cs.isPresent()){
					List<String> localConfigs=cs.get();
					Iterator<String> localConfigsIterator=localConfigs.iterator();
					while(localConfigsIterator.hasNext()){
						String lcUri=localConfigsIterator.next();
						if(ccs.getIsChangeSet(lcUri)){
							// The parent stream is read again on each iteration, but it comes from
							// the query, so its value is the same for every local configuration.
							String parentStream=params.getURI().getFirstParamValue("vvc.configuration");
							if(ccs.getParentConfiguration(lcUri).equals(parentStream)){
								restResponse.setLocation(lcUri);
								restResponse.setStatusCode(200);
								return restResponse;
							}
						}
					}
				}
			}
			return ServiceResponse.EMPTY;
		} else if(requestURI.endsWith(JUNIT_FROM_PARENT_AND_TITLE)) {
			String title = params.getURI().getFirstParamValue(PARAM_TITLE);
			String parentUri = params.getURI().getFirstParamValue(PARAM_CONFIGURATION);
			if(title==null)
				return missingParameter(PARAM_TITLE);
			if(parentUri==null)
				return missingParameter(PARAM_CONFIGURATION);

			IConfigurationCacheService service = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);

			// Holds the given parent plus every non-change-set configuration found below it so
			// far. That lets a title match at any depth, not only among direct children.
			List<String> possibleParents = Lists.newArrayList();
			possibleParents.add(parentUri);

			List<String> allConfigurations = Lists.newArrayList(service.getAllConfigurations());
			allConfigurations = Ordering.natural().sortedCopy(allConfigurations);
			// The list grows during a single sorted pass. A grandchild therefore matches only when
			// its parent's URI sorts before its own; otherwise its parent is not yet in
			// possibleParents when it is reached.
			for(String config : allConfigurations) {
				if(possibleParents.contains(service.getParentConfiguration(config))) {
					if(!service.getIsChangeSet(config)) {
						possibleParents.add(config);

						String configurationTitle = service.getConfigurationTitle(config);
						if(title.equals(configurationTitle)) {
							restResponse.setLocation(config);
							return restResponse;
						}
					}
				}
			}
			return ServiceResponse.EMPTY;
		} else if(requestURI.endsWith(JUNIT_CREATE_CHILD_CONFIGURATION)) {
			String parent = params.getURI().getFirstParamValue(PARAM_PARENT);
			String title = params.getURI().getFirstParamValue(PARAM_TITLE);
			// Boolean.valueOf returns false for null or any text other than "true" (case ignored),
			// so an absent flag means false.
			boolean isSnapshot = Boolean.valueOf(params.getURI().getFirstParamValue(PARAM_IS_SNAPSHOT));
			boolean isChangeset = Boolean.valueOf(params.getURI().getFirstParamValue(PARAM_IS_CHANGESET));
			if(parent==null)
				return missingParameter(PARAM_PARENT);
			if(title==null)
				return missingParameter(PARAM_TITLE);

			IConfigurationCacheService service = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
			// When the request asks for a plain stream from a mutable parent, a snapshot of that
			// parent is created first and becomes the actual parent. For example, title "Dev" with
			// mutable parent S creates "Dev baseline" from S, then "Dev" from that snapshot.
			if(!isSnapshot && !isChangeset && service.getIsMutable(parent)) {
				ConfigurationParams p = new ConfigurationParams();
				p.setConfigurationTitle(title + " baseline");
				p.setParentConfigurationURI(parent);
				p.setIsSnapshot(true);
				parent = service.create(p);
			}

			ConfigurationParams p = new ConfigurationParams();
			p.setConfigurationTitle(title);
			p.setParentConfigurationURI(parent);
			p.setIsSnapshot(isSnapshot);
			p.setIsChangeset(isChangeset);
			String configurationUri = service.create(p);
			restResponse.setLocation(configurationUri);
			return restResponse;
		} else if(requestURI.endsWith(CONFIGURATIONS_FOR_COMPONENT)) {
			String projectUri = params.getURI().getFirstParamValue(PARAM_COMPONENT);
			List<String> configurationTypes = params.getURI().getParamValues(PARAM_CONFIGURATION_TYPE);
			if(projectUri==null)
				return missingParameter(PARAM_COMPONENT);
			IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);

			ConfigurationParams p = new ConfigurationParams();
			p.setProjectContext(projectUri);

			// Without any configurationtype values, streams and baselines are included and change
			// sets are not. Change sets appear only when "changeset" is requested explicitly. For
			// example, configurationtype=stream gives streams only, and
			// configurationtype=changeset gives change sets only.
			boolean includeChangesets = false;
			boolean includeBaselines = false;
			boolean includeStreams = false;
			if(configurationTypes.contains("changeset"))
				includeChangesets = true;
			if(configurationTypes.isEmpty() || configurationTypes.contains("snapshot") || configurationTypes.contains("baseline"))
				includeBaselines = true;
			if(configurationTypes.isEmpty() || configurationTypes.contains("workspace") || configurationTypes.contains("stream"))
				includeStreams = true;

			JSONArray jsonArray = new JSONArray();
			// A set, so a configuration reached through more than one component is listed once.
			// Being a HashSet, it keeps no particular order in the output.
			Collection<String> configurations = Sets.newHashSet();
			// A plain project URI is expanded into every component it holds. Each component is
			// converted to its component-project URI before its configurations are collected.
			if(!ComponentProjectUris.isComponentProjectUri(projectUri)) {
				Collection<String> allComponents = configurationCacheService.getComponentsForProject(projectUri);
				for(String comp : allComponents) {
					Collection<String> compConfigs = getConfigurationsForComponent(ComponentProjectUris.componentProjectUriFromComponentRootProject(projectUri, comp), configurationCacheService, includeChangesets, includeBaselines, includeStreams);
					configurations.addAll(compConfigs);
				}
			} else {
				configurations = getConfigurationsForComponent(projectUri, configurationCacheService, includeChangesets, includeBaselines, includeStreams);
			}

			// Details are fetched for all configurations in one call. Configurations with no entry
			// in the map are silently left out of the items.
			Map<String, IConfigurationDetails> detailsMap = configurationCacheService.getConfigurationDetails(configurations);
			for(final String configuration : configurations) {
				final IConfigurationDetails details = detailsMap.get(configuration);
				if(details == null) {
					continue;
				}

				JSONObject configObject = serializeConfigurationDetails(
						configuration, details);

				jsonArray.add(configObject);
			}

			JSONObject json = new JSONObject();
			json.put("items", jsonArray);
			restResponse.setStream(getEncodedStream(json));
			return restResponse;
		} else if(requestURI.endsWith(CONFIGURATIONS_DETAILS)) {
			List<String> configurations = params.getURI().getParamValues("configuration");
			String[] configurationsArray = configurations.toArray(new String[configurations.size()]);
			// Asks the indexing service for progress on every requested configuration. The loop
			// below relies on the returned array lining up index by index with
			// configurationsArray.
			IProgressInfo[] progressInfos =
					((IIndexingService) ServiceManager.getService(this,
							IIndexingService.class)).getConfigurationsIndexingInformation(
									configurationsArray);
			for(int i = 0; i < progressInfos.length; i++) {
				if(progressInfos[i].getBacklog() > 0) { // the configuration is not indexed
					// List.remove(Object) drops one occurrence per configuration that still has an
					// indexing backlog. The details below are therefore fetched only for
					// configurations with no pending backlog.
					configurations.remove(configurationsArray[i]);
				}
			}

			IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);

			JSONArray jsonArray = new JSONArray();
			Map<String, IConfigurationDetails> detailsMap =
					configurationCacheService.getConfigurationDetails(configurations);
			for(final String configuration : configurations) {
				final IConfigurationDetails details = detailsMap.get(configuration);
				if(details == null) {
					continue;
				}
				JSONObject configObject = serializeConfigurationDetails(
						configuration, details);
				jsonArray.add(configObject);
			}

			JSONObject json = new JSONObject();
			json.put("items", jsonArray);
			restResponse.setStream(getEncodedStream(json));
			return restResponse;
		} else if(requestURI.endsWith(GLOBAL_CONFIGURATION_FOR_PERSONAL)) {
			String globalConfigUri = null;
			IGlobalConfigurationService gcs = (IGlobalConfigurationService)Activator.getInstance().getService(IGlobalConfigurationService.class);
			String personalConfigUri=params.getURI().getFirstParamValue(PARAM_PERSONAL_CONFIG);
			if(personalConfigUri==null)
				return missingParameter(PARAM_PERSONAL_CONFIG);
			GlobalConfigurationParams gcp=params.init(new GlobalConfigurationParams());
			gcp.setGlobalConfigurationUri(personalConfigUri);
			// The personal configuration's derivedFrom value becomes the Location. If the global
			// configuration service cannot retrieve it, the response is EMPTY.
			Optional<GlobalConfiguration> personalConfigOpt=gcs.retrieveGlobalConfiguration(gcp);
			if(personalConfigOpt.isPresent()){
				GlobalConfiguration personalConfig=personalConfigOpt.get();
				globalConfigUri=personalConfig.getDerivedFrom();
				restResponse.setLocation(globalConfigUri);
				return restResponse;
			}
			return ServiceResponse.EMPTY;
		}else if(requestURI.endsWith(PROJECTS_IN_SPACE)) {
			return handleProjectsInSpaceQuery(params, restResponse);
		} else if(requestURI.endsWith(CONFIGURATION_ARCHIVED)) {
			String configurationUri = params.getURI().getFirstParamValue("configuration");
			if(configurationUri == null)
				return missingParameter("configuration");
			// Responds with a JSON object whose only key is isArchived, holding a JSON boolean.
			JSONObject isArchived = isConfigurationArchived(params,
					configurationUri);
			restResponse.setStream(getEncodedStream(isArchived));
			return restResponse;
		} else if(requestURI.endsWith(JUNIT_ARCHIVE_CONFIGURATION)){
			String configurationUri = params.getURI().getFirstParamValue("configuration");
			if(configurationUri == null)
				return missingParameter("configuration");
			// Archives the whole subtree below the configuration as well as the configuration
			// itself. The response is 200 with no body.
			recursiveArchive(configurationUri);
			restResponse.setStatusCode(200);
			return restResponse;
		} else if(requestURI.endsWith(JUNIT_IS_VERSION_IN_CONFIGURATION)){
			String configurationUri = params.getURI().getFirstParamValue(PARAM_CONFIGURATION);
			String conceptUri = params.getURI().getFirstParamValue(PARAM_CONCEPT);
			String versionUri = params.getURI().getFirstParamValue(PARAM_VERSION);
			if(configurationUri == null)
				return missingParameter(PARAM_CONFIGURATION);
			if(conceptUri == null)
				return missingParameter(PARAM_CONCEPT);
			// versionUri is not required here and may reach the cache as null. The body is just
			// the text "true" or "false", from the Boolean case of getEncodedStream.
			QueryScopeParameters qsp = params.init(new QueryScopeParameters());
			qsp.setConfigurationUri(configurationUri);
			qsp.setConceptUri(conceptUri);
			qsp.setVersionUri(versionUri);
			IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
			boolean isVersion = configurationCacheService.isVersionInConfiguration(qsp);
			restResponse.setStream(getEncodedStream(isVersion));
			return restResponse;
		} else if(requestURI.endsWith(CONFIGURATION_BASELINES)) {
			String resourceUri = params.getURI().getFirstParamValue(PARAM_RESOURCE);
			// The resource parameter is optional. When it is absent, getConfigurationBaselines
			// returns every baseline without filtering by date.
			JSONObject baselines = getConfigurationBaselines(params, resourceUri);
			restResponse.setStream(getEncodedStream(baselines));
			return restResponse;
		} else if(requestURI.endsWith(JUNIT_MOSTRECENTCHANGESET)) {
			String configurationUri = params.getURI().getFirstParamValue(PARAM_PARENT);
			if(configurationUri==null)
				return missingParameter(PARAM_PARENT);

			// Only the parent parameter is read. The body is the serialized details of that
			// parent's newest change set.
			JSONObject changeset = getMostRecentChangeset(configurationUri);
			restResponse.setStream(getEncodedStream(changeset));
			return restResponse;
		}

		// Reached only when no suffix matched, so the caller gets a 400 with no reason text.
		restResponse.setStatusCode(400);
		return restResponse;
	}

	/**
	 * Produces the items list of configuration URI, component-project URL and component name. When
	 * a global configuration is in force, its local configurations are filtered to project areas
	 * the current user can access. Otherwise there is at most one entry, for the space parameter,
	 * paired with a local configuration chosen by the fallbacks below.
	 */
	private IServiceResponse handleProjectsInSpaceQuery(RestParams params,
			RMRestResponse restResponse) {
		IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
		IGlobalConfigurationService gcs = (IGlobalConfigurationService)Activator.getInstance().getService(IGlobalConfigurationService.class);
		Map<String,String> operatingContexts = Maps.newHashMap();
		// The global configuration is taken from oslc_config.context first, then from
		// oslc.configuration.
		String globalConfigUri = params.getURI().getFirstParamValue("oslc_config.context");
		if(globalConfigUri == null)
			globalConfigUri = params.getURI().getFirstParamValue("oslc.configuration");

		// When only a local configuration header is present and its project is not CM-enabled, a
		// fixed default global configuration URI is used. The request then goes through the global
		// configuration branch.
		if(globalConfigUri == null && params.getConfigurationUri() != null ) {
			String project = configurationCacheService.findProjectForConfiguration(params.getConfigurationUri());
			if(!ProjectAreaService.isCMEnabled(project)) {
				globalConfigUri = "http://DEFAULT.GC";
			}
		}

		Optional<Boolean> isGC = gcs.isGlobalConfigationUri(globalConfigUri);
		if(isGC.get()) {
			GlobalConfigurationParams p = params.init(new GlobalConfigurationParams());
			p.setProjectContext(null);
			p.setGlobalConfigurationUri(globalConfigUri);
			// The request's base URI is handed to the global configuration service as the concept
			// when it resolves local configurations.
			final String conceptUri = params.getURI().getBaseUri().toString();
			p.setConceptUri(conceptUri);
			Optional<List<String>> configUris = gcs.getLocalConfigURIsForGC(p);
			if(!configUris.isPresent()){
				// An absent list means the global configuration service could not answer. That is
				// reported as GcAppUnavailableException, not as an empty result.
				throw new GcAppUnavailableException(p.getGlobalConfigurationUri());
			}
			try{
				final IProjectAreaService paSvc =
						(IProjectAreaService)Activator.getInstance().getService(IProjectAreaService.class);
				final List<String> projectAreaUris = paSvc.getAllAccessibleProjectAreaURIsForCurrentUser();
				for(final String configUri : configUris.get()) {
					final String project = configurationCacheService.findProjectForConfiguration(configUri);
					// Local configurations in project areas the user cannot access are dropped.
					// This is a list contains check against the accessible project-area URIs.
					if(projectAreaUris.contains(project)) {
						String component = configurationCacheService.getComponent(configUri);
						operatingContexts.put(configUri, component);
					}
				}
			}
			catch(Exception e) {
				// propagate returns a RuntimeException. Writing throw in front of it tells the
				// compiler that this path ends here.
				throw Throwables.propagate(e);
			}
		} else {
			// Fallback order for the local configuration: the configuration header first, then the
			// vvc.configuration parameter, then whatever global configuration value was read
			// earlier.
			String currentConfiguration = params.getConfigurationUri(); //get from header
			if(currentConfiguration==null)
				currentConfiguration = params.getURI().getFirstParamValue("vvc.configuration"); //get from parameter
			if(currentConfiguration==null)
				currentConfiguration=globalConfigUri;
			String componentUri = params.getURI().getFirstParamValue("space");
			if(componentUri!=null) {
				if(currentConfiguration==null) {
					IConfigurationCacheService ccs =
							(IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
					String defaultProjectConfigurationUri=
							ccs.findConfigurationsForComponent(componentUri,true,false,false).iterator().next();
					operatingContexts.put(defaultProjectConfigurationUri, componentUri);
				}
				else
					operatingContexts.put(currentConfiguration, componentUri);
			}
		}
		// Nothing to report, either because no accessible local configurations were found or
		// because no space parameter was given.
		if(operatingContexts.size() == 0)
			return ServiceResponse.EMPTY;

		JSONArray jsonArray = new JSONArray();
		// Keyed by configuration, so each configuration gives at most one item, carrying the
		// component it was paired with above.
		for(String configuration : operatingContexts.keySet()) {
			JSONObject configObject = new JSONObject();
			URIUtil.ParsedURI componentUrl = URIUtil.parse(operatingContexts.get(configuration));
			ComponentParams cp = new ComponentParams().setComponentUrl(componentUrl);
			ComponentInfo ci = ((IRMComponentService)Activator.getInstance().getService(IRMComponentService.class)).getComponent(cp);
			// The component is resolved through the component service. That yields its canonical
			// URL and title, and the URL is then mapped to its JTS project.
			String jtsProjectContext = configurationCacheService.getAssociatedContext(ci.componentUrl);

			// Entries resolved through an implicit global configuration are skipped when their
			// project is CM-enabled. Such projects appear only under an explicit global
			// configuration.
			if(gcs.isImplicitGlobalConfigurationUri(globalConfigUri) &&
					ProjectAreaService.isCMEnabled(jtsProjectContext))
				continue;

			String componentProjectUri =ComponentProjectUris.componentProjectUriFromJtsProjectArea(jtsProjectContext, ci.componentUrl);
			configObject.put("configurationUri", configuration);
			configObject.put("url", componentProjectUri);
			configObject.put("name", ci.componentTitle);
			jsonArray.add(configObject);
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("items", jsonArray);
		restResponse.setStream(getEncodedStream(jsonObject));
		return restResponse;
	}

	/**
	 * Converts the component-project URI into the component resource URI used as the cache key.
	 * Note that the cache call takes the flags in the order streams, baselines, change sets, which
	 * differs from this method's parameter order.
	 */
	private  Collection<String> getConfigurationsForComponent(String componentProjectUri, IConfigurationCacheService configurationCacheService, boolean includeChangesets, boolean includeBaselines, boolean includeStreams) {
		String componentUri = ComponentProjectUris.componentResourceUriFromComponentProjectUri(RRCConstants.Service.RmComponents.getFrontingUrl(), componentProjectUri);
		Collection<String> configurations =
				configurationCacheService.findConfigurationsForComponent(componentUri, includeStreams, includeBaselines, includeChangesets);
		return configurations;
	}

	/**
	 * Depth first: every child, at any depth, is archived before its parent. Each call fetches
	 * children with all three flags true, and recursion depth equals the depth of the
	 * configuration tree.
	 */
	private void recursiveArchive(String configuration) {
		IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
		Collection<String> children =
				configurationCacheService.getChildren(configuration, true, true, true);
		for(String child : children) {
			recursiveArchive(child);
		}
		configurationCacheService.archiveConfiguration(configuration);
	}

	/**
	 * For example, missing "context" gives a 400 with the reason "context is required".
	 */
	private IServiceResponse missingParameter(String paramContext) {
		RMRestResponse restResponse = new RMRestResponse();
		restResponse.setStatusCode(400);
		restResponse.setReason(paramContext + " is required");
		return restResponse;
	}

	/**
	 * Lists the baselines of the configuration in the request. When a resource is given, only
	 * baselines created strictly after the resource's earliest revision are kept. Revision times
	 * are parsed in XSD format and baseline "created" values in ISO 8601, which matches how
	 * serializeConfigurationDetails writes them.
	 */
	private JSONObject getConfigurationBaselines(RestParams params, String resourceUri) {
		ConfigurationParams p = params.init(new ConfigurationParams());
		JSONObject baselines = getBaselinesOfConfiguration(p);
		if(resourceUri != null) {
			VvcRevisionsParams revisionsParams = params.init(new VvcRevisionsParams());
			revisionsParams.setConceptUri(resourceUri);
			revisionsParams.setIncludeRevisions(true);
			final IVvcRevisionsService revisionsService = VvcProxyActivator.getInstance().getService(IVvcRevisionsService.class);
			final VvcRevisionsResponse resp = revisionsService.getRevisions(revisionsParams);
			final VvcRevisions revisions = resp.getVvcRevisions();
			final List<VvcRevision> list = revisions.getRevisions();
			// Get the earliest revision date of the resource
			Date earliestDate = null;
			for(VvcRevision vvcRevision : list) {
				String creationDateAsString = vvcRevision.getCreationTime();
				try {
					Date creationDate = DateFormatterUtil.getXSDDateFormat().parse(creationDateAsString);
					// A revision time that fails to parse is printed and ignored. If none parse,
					// earliestDate stays null and the baselines come back unfiltered.
					if(earliestDate == null) {
						earliestDate = creationDate;
					} else if(creationDate.before(earliestDate)) {
						earliestDate = creationDate;
					}
				} catch (ParseException ignored) { ignored.printStackTrace(); }
			}
			if(earliestDate != null) {
				// Remove baselines that are older than the oldest revision for the resource
				JSONArray newDetails = new JSONArray();
				JSONArray items = (JSONArray)baselines.get("items");
				for(int i=0; i<items.size(); i++) {
					JSONObject item = (JSONObject)items.get(i);
					String createdAsString = (String)item.get("created");
					try {
						Date creationDate = DateFormatterUtil.getISO8601DateFormat().parse(createdAsString);
						// after() is strict, so a baseline created at exactly the earliest
						// revision time is dropped. A baseline whose "created" value fails to
						// parse is dropped too, because it is never added.
						if(creationDate.after(earliestDate)) {
							newDetails.add(item);
						}
					} catch (ParseException ignored) { ignored.printStackTrace(); }
				}
				JSONObject newBaselines = new JSONObject();
				newBaselines.put("items", newDetails);
				baselines = newBaselines;
			}
		}
		return baselines;
	}

	/**
	 * Only configurationUri is used. The answer is the cache's archived flag, wrapped as
	 * {"isArchived": true|false}.
	 */
	private JSONObject isConfigurationArchived(RestParams params,
			String configurationUri) {
		IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
		boolean isArchived = configurationCacheService.isConfigurationArchived(configurationUri);
		JSONObject json = new JSONObject();
		json.put("isArchived", isArchived);
		return json;
	}

	/**
	 * Handles only the vvccallback path with operation=GetVisibleResources. The request body is
	 * read as UTF-8 JSON and passed to the compare service. Any other POST, including one whose
	 * body fails to parse, yields EMPTY.
	 */
	@Override
	public IServiceResponse doPost(RestParams params) {
		String requestURI = params.getURI().toString().split("\\?")[0];
		if(requestURI.endsWith("vvccallback")) {
			String operation = params.getURI().getFirstParamValue("operation");
			if("GetVisibleResources".equals(operation)) {
				try {
					// The parse exception goes through Throwables.propagate, which always throws.
					// The EMPTY return below is therefore reached only for requests that do not
					// match.
					JSONObject parse = JSONObject.parse(new InputStreamReader(params.getStream(), CharSet.Utf8.getJavaCanonicalForm()));
					return VvcCompareService.getResourceDisplayNames(params, parse);
				}
				catch(Exception e) {
					Throwables.propagate(e);
				}
			}
		}

		return ServiceResponse.EMPTY;
	}

	/**
	 * The configuration URI in the params is required. Its children, fetched with flags false,
	 * true, false, are serialized under "items".
	 */
	private JSONObject getBaselinesOfConfiguration(ConfigurationParams p) {
		String parent = p.getConfigurationUri();
		if(parent == null) {
			throw new IllegalArgumentException("vvc.configuration header must be provided");
		}

		final IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
		Collection<String> configurations =
				configurationCacheService.getChildren(parent, false, true, false);

		try{
			JSONArray jsonConfigDetails = new JSONArray();
			// An empty child set skips the details lookup and gives {"items": []}.
			if(!configurations.isEmpty()) {
				Map<String, IConfigurationDetails> detailsMap =
						configurationCacheService.getConfigurationDetails(configurations);

				// Iterating the map's keys means children with no details entry are left out.
				// Output order follows the map's iteration order.
				for(final String configuration : detailsMap.keySet()) {
					final IConfigurationDetails details = detailsMap.get(configuration);
					jsonConfigDetails.add(serializeConfigurationDetails(configuration, details));
				}
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("items", jsonConfigDetails);
			return jsonObject;
		}
		catch(Exception e) {
			Throwables.propagate(e);
		}

		return null;
	}


	/**
	 * Asks the local configuration management service for every stream the change set was
	 * delivered to. The stream URIs are written as a bare JSON array, not wrapped in "items".
	 */
	private static IServiceResponse getAllStreamsChangeSetDeliveredTo(RestParams params, String changeSetUrl) throws Exception {
		ILocalConfigurationManagementService localConfigurationService =
				(ILocalConfigurationManagementService)Activator.getInstance().getService(ILocalConfigurationManagementService.class);
		Collection<String> streams = localConfigurationService.getAllStreamsChangeSetWasDeliveredTo(changeSetUrl);
		JSONArray array = new JSONArray();
		Iterator<String> iterator = streams.iterator();
		while(iterator.hasNext()) {
			String streamUri = iterator.next();
			array.add(streamUri);
		}

		RMRestResponse restResponse = new RMRestResponse();
		String resString = array.toString();
		restResponse.setStream(StreamUtil.stringToUTFByteStream(resString));
		return restResponse;
	}

	/**
	 * Picks the change set with the latest creation time from all change sets the cache returns
	 * for the parent. The second argument is passed as true.
	 */
	private JSONObject getMostRecentChangeset(String parentConfiguration) {
		IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
		Collection<String> configurations =
				configurationCacheService.getAllChangeSets(parentConfiguration, true);

		IConfigurationDetails mostRecentDetails = null;
		String mostRecentConfiguration = null;
		Map<String, IConfigurationDetails> detailsMap = configurationCacheService.getConfigurationDetails(configurations);
		for(final String configuration : detailsMap.keySet()) {
			final IConfigurationDetails details = detailsMap.get(configuration);
			// Replacement happens only when the current best is strictly before the candidate. On
			// equal creation times, the first change set met in the map's iteration wins.
			if(mostRecentDetails == null || mostRecentDetails.getCreationTime().before(details.getCreationTime())) {
				mostRecentDetails = details;
				mostRecentConfiguration = configuration;
			}
		}

		return serializeConfigurationDetails(mostRecentConfiguration,
				mostRecentDetails);
	}

	/**
	 * Builds the JSON text for a configuration and parses it back into a JSONObject. An
	 * IOException from that parse is logged and null is returned.
	 */
	private JSONObject serializeConfigurationDetails(
			final String configuration, final IConfigurationDetails details) {
		try {
			// A non-empty project-area id becomes a full URI: the front-side URL, then
			// "/process/project-areas/", then the id. Only then is the component turned into a
			// component-project URI. Otherwise the raw component value is used.
			String projectAreaUri = !Strings.isNullOrEmpty(details.getProjectArea()) ?
					RRCConstants.Service.getRDMFrontSideURL()  + "/process/project-areas" + "/" + details.getProjectArea() : null;
					String projectComponentUri =
							!Strings.isNullOrEmpty(projectAreaUri)  ?
									ComponentProjectUris.componentProjectUriFromJtsProjectArea(projectAreaUri, details.getComponent()) :
										details.getComponent();
									// Every string goes through jsonSafe so that quotes and
									// control characters cannot break the template. A null value
									// gives the text null inside quotes, which is a JSON string,
									// not JSON null. isArchived is written inside quotes too, so
									// consumers receive the string "true" or "false", not a
									// boolean.
									return JSONObject.parse(new StringReader(String.format("{\"title\": \"%s\", \"uri\": \"%s\", \"type\": \"%s\", \"description\": \"%s\", \"creator\": \"%s\", \"created\": \"%s\", \"isArchived\": \"%s\", \"componentUri\": \"%s\" }",
											jsonSafe(details.getTitle()),
											jsonSafe(configuration),
											jsonSafe(details.getType()),
											jsonSafe(details.getDescription()),
											jsonSafe(details.getCreator().getUserId()),
											jsonSafe(DateFormatterUtil.formatTimeISO8601(details.getCreationTime())),
											details.isArchived(),
											jsonSafe(projectComponentUri))));
		} catch (IOException e) {
			logger.error("Could not serialize configuration details\n " + details, e);
		}
		return null;
	}

	/*
	 * Escapes a string so it can be embedded in a JSON string literal.
	 */

	public static String jsonSafe(String value) {
		StringBuilder sb = new StringBuilder();
		// A null input returns null, not an empty string.
		if (value == null) {return null;}
		for (char c : value.toCharArray()) {
			switch(c) {
			case '\"' :
				sb.append("\\\""); break;
			case '\\' :
				sb.append("\\\\"); break;
			// Escaping '/' is optional in JSON. Parsers read "\/" as '/', so the value is not
			// changed.
			case '/' :
				sb.append("\\/"); break;
			case '\b' :
				sb.append("\\b"); break;
			case '\f' :
				sb.append("\\f"); break;
			case '\n' :
				sb.append("\\n"); break;
			case '\r' :
				sb.append("\\r"); break;
			case '\t' :
				sb.append("\\t"); break;
			default:
				if(c < 0x20 || c > 0x7E) {
					sb.append("\\u").append(rightAlignedZero(Integer.toHexString(c), 4));
				} else {
					sb.append(c); 
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Pads s on the left with '0' until it has len characters, leaving digits right-aligned. For
	 * example, ("e9", 4) gives "00e9". A string already len or longer comes back unchanged. The
	 * hex of a Java char has at most four digits, so jsonSafe never passes a longer one.
	 */
	private static String rightAlignedZero(String s, int len) {
		if(len == s.length()) {
			return s;
		}
		StringBuffer sb = new StringBuffer(s);
		while(sb.length() < len) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}


	/**
	 * Returns the first value for key, or null when the key has no values. This gives callers the
	 * same null check that getFirstParamValue on the URI gives.
	 */
	private static String getFirstParamValue(ListMultimap<String, String> paramsMap, String key) {

		List<String> list = paramsMap.get(key);
		if(list == null || list.size() == 0)
			return null;

		return list.get(0);
	}

	/**
	 * Only JSONObject and Boolean are accepted, both written as UTF-8 bytes of their string form.
	 * Any other type, including JSONArray, raises IllegalArgumentException.
	 */
	private ByteArrayInputStream getEncodedStream(Object obj) {
		ByteArrayInputStream inputStream = null;
		try {
			if(obj instanceof JSONObject) {
				inputStream = new ByteArrayInputStream(obj.toString().getBytes(CharSet.Utf8.getJavaCanonicalForm()));
			} else if(obj instanceof Boolean) {
				inputStream = new ByteArrayInputStream(String.valueOf(obj).getBytes(CharSet.Utf8.getJavaCanonicalForm()));
			} else {
				throw new IllegalArgumentException("Awaited object not found");
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the JVM, and propagate always throws, so the method
			// never returns null through this path.
			Throwables.propagate(e);
		}
		return inputStream;
	}


}
