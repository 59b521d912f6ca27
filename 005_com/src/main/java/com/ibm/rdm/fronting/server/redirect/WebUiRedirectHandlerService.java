/*
 * Decides whether a request for a server resource should be answered with a 302 redirect into the
 * web application, and builds the target URL from configured templates. handleRequest checks the
 * global redirect switch, asks requiresRedirect whether the request qualifies, and then has
 * buildRedirectUrl choose a branch: review context, component-to-project,
 * stream/baseline/change-set editors, plain artifact view, module baseline, or artifact revision.
 * Each branch fills placeholders or appends query parameters carrying baselines and
 * configurations. Two private helpers query storage and the VVC service for a revision's concept
 * URI and a global configuration's working configuration. Besides the service provider passed to
 * the constructor, the handler keeps no state between requests.
 */
package com.ibm.rdm.fronting.server.redirect;

import com.google.common.base.Optional;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.IInternalServiceProvider;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.ModuleResourceSummary;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.calm.internal.OSLC20ContentHandler;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IDefaultConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.IGlobalConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.IRMComponentService;
import com.ibm.rdm.fronting.server.services.vvc.IRMConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.IVVCService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpRequest;

/**
 * Stateless apart from the constructor argument; all per-request data comes from the
 * InternalHttpExecutionContext passed to each method.
 */
public class WebUiRedirectHandlerService implements IRedirectHandlerService {

	private static final Log logger = LogFactory.getLog(WebUiRedirectHandlerService.class);

	private static final String CM_PATH = "/cm/";
	private static final String CONTENT_TYPE_DELIMITER = ",";
	public static final String ACCEPT_QUERY_PARAM_NAME = "accept";
	private static final String REVISION_QUERY_PARAM_NAME = "revision";
	private static final String OLD_BASELINE_QUERY_PARAM_NAME = "baselineURI";
	private static final String MODULE_BASELINE_QUERY_PARAM_NAME = "moduleBaseline";
	private static final String BASELINE_QUERY_PARAM_NAME1 = "baseline";
	private static final String BASELINE_QUERY_PARAM_NAME2 = "inBaseline";
	private static final String REVIEW_ID_PARAM_NAME = "reviewId";
	/**
	 * Regex source, not a literal: it matches the whole "&baselineURI={baselineURI}" segment of a
	 * template, braces escaped.
	 */
	private static final String BASELINE_PARAM = "&"+OLD_BASELINE_QUERY_PARAM_NAME+"=\\{" + OLD_BASELINE_QUERY_PARAM_NAME + "\\}";
	/**
	 * Matches the whole "&revision={revision}" segment, so a template can drop both the parameter
	 * name and its placeholder when no revision is known.
	 */
	private static final String REVISION_PARAM = "&"+REVISION_QUERY_PARAM_NAME+"=\\{" + REVISION_QUERY_PARAM_NAME+"\\}";
	IInternalServiceProvider serviceProvider;


	public WebUiRedirectHandlerService (IInternalServiceProvider serviceProvider){
		this.serviceProvider = serviceProvider;
	}

	/**
	 * Returns true only after it has written the 302 response; false means the response was left
	 * untouched for other handlers.
	 */
	public boolean handleRequest(InternalHttpExecutionContext context) throws Exception {	

		if( ! Config.getInstance().getRDMWebAppRedirect() ){
			return false;
		}

		if (requiresRedirect(context)) { 
			String fullRedirectUrl = buildRedirectUrl(context);

			// The status, the removal and the add happen together so the response ends up with a
			// single Location header.
			context.getResponse().setStatusCode(302);
			context.getResponse().removeHeaders("Location");
			context.getResponse().addHeader("Location", fullRedirectUrl);		

			return true;
		}
		
		return false;
	}

	/**
	 * Decides from headers and the path alone, with no service lookups, so it is cheap to call
	 * before the heavier URL building.
	 */
	public boolean requiresRedirect(InternalHttpExecutionContext context) {

		// if this was an XHR request, we don't want to do any redirect
		HttpRequest request = context.getRequest();
		Header requestedWith = request.getFirstHeader("X-Requested-With");
		// The header value must equal "XMLHttpRequest" exactly, case included; any other value
		// lets the checks continue.
		if (requestedWith!=null && requestedWith.getValue().equals("XMLHttpRequest")) return false;
		
		String requestUri = request.getRequestLine().getUri();
		// Only the path before the first '?' is tested against service names, so a service name
		// that appears only in the query does not suppress the redirect.
		String requestUriSegment = requestUri.split("\\?")[0];			
		Map<String,String> queryParams = RequestUtils.buildQueryParamsMap(requestUri);

		if(requestUriSegment.endsWith(  RRCConstants.Service.Configure.getName() ) ) return false;
		if(requestUriSegment.indexOf(  RRCConstants.Service.Counters.getName() ) > -1 ) return false;
		if(requestUriSegment.indexOf(  RRCConstants.Service.Warmup.getName() ) > -1 ) return false;

		// compact rendering requests are never redirected
		if ( requestUriSegment.endsWith("/compact") ) return false; 
		if ( requestUriSegment.endsWith("/compact/html") ) return false; 


		if(queryParams.containsKey("accept")){
			String value = queryParams.get("accept");
			if(value.startsWith("*/*")){
				return true;
			}else{
				return false;
			}
		} else if (request.containsHeader("Accept")) {
			Header [] acceptHeaders = request.getHeaders("Accept");
			for (Header header:acceptHeaders){
				String headerValue = header.getValue();
				String[] contentTypes = headerValue.split(CONTENT_TYPE_DELIMITER);
				for (String contentType:contentTypes) {
					contentType = contentType.trim();
					if (contentType.startsWith("*/*")) {
						return true;
					}
				}
			}
		}
		// A request with neither an accept parameter nor an Accept header is not redirected.
		return false;

	}


	/**
	 * Branches are tried in a fixed order and the first match returns; the later branches rely on
	 * the earlier ones having returned.
	 */
	private String buildRedirectUrl(InternalHttpExecutionContext context) throws UnsupportedEncodingException, MalformedURLException {

		String dataURL = context.getRequest().getRequestLine().getUri();
		
		boolean isMaterializedViewRedirectRequest = false;
		String viewUUIDFragmentAppend = null;
		// A materialized view is redirected to its owning module: the view is read as RDF/XML, the
		// module named by its RRS30 "module" property becomes the data URL, and the view UUID is
		// kept for a filterId parameter.
		if( OSLC20ContentHandler.isMaterializedViewURI(dataURL) ){
			isMaterializedViewRedirectRequest = true;
			dataURL = OSLC20ContentHandler.convertMaterializedViewURIToViewURI(dataURL).toString();
			
			//Find which module the view belongs to
			URIUtil.ParsedURI uri = URIUtil.parse(dataURL);
			String viewUUID =  uri.toPath().lastSegment();
			
			// Retrieve representation 
			ArtifactParams aparams = new ArtifactParams();
			aparams.setURI(dataURL).setProjectContext( context.getProjectContext() ).setConfigurationUri(context.getConfiguration()).setContentType(HttpContentTypes.RdfXml.getMimeType());
			IServiceResponse response = IArtifactService.READ.create(aparams).execute();
			ServiceResponse serviceResponse = (ServiceResponse) response;
			Model viewModel = serviceResponse.getAdapter(Model.class);

			Property moduleProperty = viewModel.createProperty(XmlNamespaces.RRS30.getURL(), "module");
			Resource viewResource = viewModel.getResource(uri.stripQuery().toString());
			String moduleSpecificViewURI = viewResource.getProperty(moduleProperty).getResource().getURI();

			// The filterId fragment is appended only in the plain artifact branch; the other
			// branches ignore it.
			viewUUIDFragmentAppend = new StringBuilder("&filterId=").append(viewUUID).toString();
			
			dataURL = moduleSpecificViewURI;
		}

		URL url = new URL(dataURL); 
		dataURL = new StringBuilder().append(url.getProtocol()).append("://").append(url.getAuthority()).append(url.getPath()).toString();
		String encodedDataUrl = URLEncoder.encode(dataURL, CharSet.Utf8.toString());

		// Retrieve value of 'revision' query param string
		Map<String,String> queryParams = RequestUtils.buildQueryParamsMap( context.getRequest().getRequestLine().getUri());
		// The revision is read from the request rather than from queryParams; a bare value such as
		// "5" is turned into ".../X?revision=5" so later code always works with a revision URL.
		String revisionQuery = RequestUtils.getFirstParameterValue(context.getRequest(), REVISION_QUERY_PARAM_NAME);
		if (revisionQuery!=null && !revisionQuery.startsWith(Config.getInstance().getRDMFrontSideURL())){ //appends the revision parameter if its value is not a uri.
			revisionQuery = new StringBuilder().append(dataURL).append("?").append(REVISION_QUERY_PARAM_NAME).append("=").append(revisionQuery).toString();
		}
		String reviewIdQuery = queryParams.get(REVIEW_ID_PARAM_NAME);
		String oldBaselineQuery = queryParams.get(OLD_BASELINE_QUERY_PARAM_NAME);
		String baselineQuery1 = queryParams.get(BASELINE_QUERY_PARAM_NAME1);
		String baselineQuery2 = queryParams.get(BASELINE_QUERY_PARAM_NAME2);
		// Precedence is baseline, then inBaseline, then baselineURI; whichever wins is encoded
		// once here and later sent as baselineURI.
		if (baselineQuery1 == null) baselineQuery1 = baselineQuery2;
		if (baselineQuery1 == null) baselineQuery1 = oldBaselineQuery; //use old baseline
		if (baselineQuery1 != null) baselineQuery1 = URLEncoder.encode(baselineQuery1, CharSet.Utf8.toString());
		// Redirect to the review context when a review id is given and a review URL is configured.
		if (reviewIdQuery != null) {
			String reviewRedirectUrl = Config.getInstance().getRDMWebAppDataReviewContextURL();
			if (reviewRedirectUrl != null) {
				String encodedReviewId = URLEncoder.encode(reviewIdQuery, CharSet.Utf8.toString());
				// The template holds {artifactURI} and {reviewId} placeholders; quoteReplacement
				// keeps '$' or '\' in the encoded id from being read as group references.
				String fullRedirectUrl = reviewRedirectUrl.replaceAll("\\{artifactURI\\}", encodedDataUrl).replaceAll("\\{" + REVIEW_ID_PARAM_NAME + "\\}", Matcher.quoteReplacement(encodedReviewId));
				if (revisionQuery != null) {
					revisionQuery = URLEncoder.encode(revisionQuery, CharSet.Utf8.toString());
					fullRedirectUrl = fullRedirectUrl.replaceAll("\\{" + REVISION_QUERY_PARAM_NAME + "\\}", revisionQuery);
				} else {
					// Without a revision the whole "&revision={revision}" segment is stripped so
					// no raw placeholder reaches the browser.
					fullRedirectUrl = fullRedirectUrl.replaceAll(REVISION_PARAM, "");

				}
				// If no review URL is configured, a request with a reviewId falls through to the
				// branches below.
				return fullRedirectUrl;
			}
		}
		
		String acceptHeader = null;
		if(context.getRequest().getFirstHeader("Accept") != null){
			// Only the first Accept header is consulted here, unlike requiresRedirect, which scans
			// all of them.
			acceptHeader = context.getRequest().getFirstHeader("Accept").getValue();
		}


		IRMComponentService componentService = (IRMComponentService) Activator.getInstance().getService(IRMComponentService.class);
		IGlobalConfigurationService gcService = (IGlobalConfigurationService) Activator.getInstance().getService(IGlobalConfigurationService.class);
		/*
		 * In the case where a Component URI is used this handler service will redirect to
		 * the project URI that the component is associated to. At that point it will also 
		 * resolve the GC and include it if it is associated to the project.
		 */
		if(componentService.isComponentUri(dataURL)){
			IConfigurationCacheService configCache = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
			String componentUrl = dataURL;
			// The component is mapped to its project through the configuration cache; the project
			// URI is URL-encoded below and appended to the configured project URL.
			String projectUri = configCache.getAssociatedContext(componentUrl);
			String oslcConfiguration = queryParams.get("oslc_config.context");
			String vvcConfiguration = null;
			if (oslcConfiguration != null) {
				//Only if we have a valid and accessible GC URI do we include it.
				Optional<Boolean> isGcUri = gcService.isGlobalConfigationUri(oslcConfiguration);
				// An absent Optional is treated like false: the configuration is omitted and only
				// a warning is logged, so the redirect still succeeds.
				if(isGcUri.isPresent() && isGcUri.get()){
					vvcConfiguration = gcService.getConfigurationForComponent(oslcConfiguration, componentUrl).get();
				} else {
					String msg = String.format("oslc_config.context parameter <%s> was submitted but the GC Application is either not available or the submitted URI is not a GC Applicaton URI.", oslcConfiguration);
					logger.warn(msg);
				}
			}
			String fullRedirectUrl = Config.getInstance().getRDMWebAppProjectURL() + URLEncoder.encode(projectUri, CharSet.Utf8.toString());
			if (vvcConfiguration != null) {
				// Parameters are joined with '&', never '?'; both the component's configuration
				// and the original global configuration are passed on.
				fullRedirectUrl += "&" + "vvc.configuration" + "=" + URLEncoder.encode(vvcConfiguration, CharSet.Utf8.toString())
				+ "&" + "oslc_config.context" + "=" + URLEncoder.encode(oslcConfiguration, CharSet.Utf8.toString());
			}
			return fullRedirectUrl;
		}
		
		//special case for stream, baseline and change set UI
		if (dataURL.startsWith(Config.getInstance().getRDMFrontSideURL() + CM_PATH + ConfigurationType.STREAM_LITERAL.getName()) 
				&& acceptHeader != null
				&& acceptHeader.contains(HttpContentTypes.HTML.getMimeType())){
			String streamEditorUrl = Config.getInstance().getRDMWebAppStreamEditorURL();
			String fullRedirectUrl = streamEditorUrl + encodedDataUrl;
			return fullRedirectUrl;
		
			
		}else if (dataURL.startsWith(Config.getInstance().getRDMFrontSideURL() + CM_PATH + ConfigurationType.BASELINE_LITERAL.getName()) 
				&& acceptHeader != null
				&& acceptHeader.contains(HttpContentTypes.HTML.getMimeType())){
			String streamEditorUrl = Config.getInstance().getRDMWebAppBaselineEditorURL();
			String fullRedirectUrl = streamEditorUrl + encodedDataUrl;
			return fullRedirectUrl;
		}else if (dataURL.startsWith(Config.getInstance().getRDMFrontSideURL() + CM_PATH + ConfigurationType.CHANGE_SET_LITERAL.getName().toLowerCase()) 
				&& acceptHeader != null
				&& acceptHeader.contains(HttpContentTypes.HTML.getMimeType())){
			String streamEditorUrl = Config.getInstance().getRDMWebAppChangeSetEditorURL();
			String fullRedirectUrl = streamEditorUrl + encodedDataUrl;
			return fullRedirectUrl;
		}else if (dataURL.startsWith(Config.getInstance().getRDMFrontSideURL() + CM_PATH + ConfigurationType.CHANGE_SET_IMMUTABLE_LITERAL.getName().toLowerCase()) 
				&& acceptHeader != null
				&& acceptHeader.contains(HttpContentTypes.HTML.getMimeType())){
			String streamEditorUrl = Config.getInstance().getRDMWebAppChangeSetEditorURL();
			String fullRedirectUrl = streamEditorUrl + encodedDataUrl;
			return fullRedirectUrl;
		}

		String moduleBaselineQuery = queryParams.get(MODULE_BASELINE_QUERY_PARAM_NAME);
		String projectContextURI = null;
		
			
		// The plain artifact branch applies only when neither a revision nor a module baseline was
		// requested.
		if (revisionQuery == null && moduleBaselineQuery == null) {
			
			
			String webAppDataRedirectURL = Config.getInstance().getRDMWebAppDataRedirectURL();
			
			try{
				//Construct module specific URI if artifact is shared artifact
				IModuleStorage moduleStorage = ModuleStorage.create(context);
				ModuleResourceSummary summary = moduleStorage.getModuleResourceSummary(dataURL, false);
				// The resource context found here later drives the default-configuration lookup;
				// if the lookup fails it stays null and that step is skipped.
				projectContextURI = summary.getResourceContext();
				if(summary.isReusedArtifact()){
					String encodedModuleDataUrl = URLEncoder.encode(summary.getModuleUrl(), CharSet.Utf8.toString());
					// A reused artifact opens through its module: the module binding template's
					// {moduleURI} placeholder is filled with the encoded module URL.
					webAppDataRedirectURL = Config.getInstance().getRDMWebAppDataModuleBindingRedirectURL().replaceAll("\\{moduleURI\\}", encodedModuleDataUrl);
				}
			}catch(Exception rre){
				//Do nothing and just go with the default redirect URL.
			}
			
			String fullRedirectUrl = webAppDataRedirectURL + encodedDataUrl;
			if(isMaterializedViewRedirectRequest){
				fullRedirectUrl = fullRedirectUrl.concat(viewUUIDFragmentAppend);
			}
			if (baselineQuery1 != null) {
				fullRedirectUrl += "&"+OLD_BASELINE_QUERY_PARAM_NAME+"=" + baselineQuery1;
				// With a baseline, a ".showArtifact&" action in the URL is rewritten to
				// ".showArtifactHistory&"; the dot is escaped so only that literal text matches.
				fullRedirectUrl = fullRedirectUrl.replaceAll("\\.showArtifact\\&", ".showArtifactHistory&");
			}

			String vvcConfiguration = queryParams.get("vvc.configuration");
			if (vvcConfiguration != null) {
				fullRedirectUrl += "&"+"vvc.configuration"+"=" + URLEncoder.encode(vvcConfiguration, CharSet.Utf8.toString());
			}
			
			// oslc_config.context wins over the older oslc.configuration when both are present.
			String oslcConfiguration = queryParams.get("oslc_config.context");
			if (oslcConfiguration == null) { //ask for the old oslc.configuration parameter
				oslcConfiguration = queryParams.get("oslc.configuration");
			}
			if (oslcConfiguration != null) {
				IConfigurationCacheService configService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
				boolean oslcConfigRepresentsLC = configService.isLocalConfiguration(oslcConfiguration);
				if(!oslcConfigRepresentsLC){
					//It wasnt a local configuration so lets check if it is accessible GC apps.
					Optional<Boolean> isGcUri = gcService.isGlobalConfigationUri(oslcConfiguration);
					// A configuration that is neither local nor a reachable global configuration
					// stops the redirect with a not-found exception naming the URL and
					// configuration.
					if(!isGcUri.isPresent() || !isGcUri.get()){
						//It wasnt a local or gc configuration so we must error we don't know what that configuration is.
						throw RRSException.newNotFoundException(dataURL + "&" + "oslc_config.context" + "=" + oslcConfiguration);
					}
				} 
				
				if(oslcConfigRepresentsLC){
					//A local configuration is passed on as vvc.configuration; for a global configuration
					//the working configuration is resolved and the global one is passed on as well.
					vvcConfiguration = oslcConfiguration;
				}else{
					vvcConfiguration = getWorkingConfiguration(context.getRestParams(), oslcConfiguration);
				}
				fullRedirectUrl += "&"+"vvc.configuration"+"=" + URLEncoder.encode(vvcConfiguration, CharSet.Utf8.toString());
				// In this branch a global configuration is passed on as oslc.configuration,
				// whereas the component and revision branches use oslc_config.context.
				if(!oslcConfigRepresentsLC){
					fullRedirectUrl += "&"+"oslc.configuration"+"=" + URLEncoder.encode(oslcConfiguration, CharSet.Utf8.toString());
				}				
			}
			
			//if no configuration has been given we need to ask what the default would be if the user didnt supply one.
			if(oslcConfiguration == null && vvcConfiguration == null && projectContextURI != null){
				RestParams projectParams = new RestParams().setProjectContext(projectContextURI);
		        IDefaultConfigurationService defaultConfigurationService = (IDefaultConfigurationService) Activator.getInstance().getService(IDefaultConfigurationService.class);
				// A null default adds nothing, leaving the URL without any configuration
				// parameter.
				String defaultConfig = defaultConfigurationService.getDefaultProjectConfiguration(projectParams);
				if(defaultConfig != null){
					fullRedirectUrl += "&"+"vvc.configuration"+"=" + URLEncoder.encode(defaultConfig, CharSet.Utf8.toString());
				}
			}
			return fullRedirectUrl;
		}
		// A module baseline takes priority over a revision: the baseline fills {baselineURI}, and
		// the revision segment is removed even if a revision was supplied.
		if (moduleBaselineQuery != null) {
			String webAppDataRevisionRedirectURL = Config.getInstance().getRDMWebAppDataRevisionRedirectURL();
			String fullRedirectUrl = webAppDataRevisionRedirectURL.replaceAll("\\{artifactURI\\}", encodedDataUrl).replaceAll("\\{" + OLD_BASELINE_QUERY_PARAM_NAME + "\\}", URLEncoder.encode(moduleBaselineQuery, CharSet.Utf8.toString())).replaceAll(REVISION_PARAM, "");
			
			return fullRedirectUrl;
		}
		String webAppDataRevisionRedirectURL = Config.getInstance().getRDMWebAppDataRevisionRedirectURL();
		// revisionQuery is non-null here because the branches above return in every other case.
		String conceptUri = computeConceptUriFromRevision(context, revisionQuery);
		String fullRedirectUrl = webAppDataRevisionRedirectURL
				.replaceAll("\\{artifactURI\\}",
						URLEncoder.encode(conceptUri, CharSet.Utf8.getJavaNioCanonicalForm()))
				.replaceAll("\\{" + REVISION_QUERY_PARAM_NAME + "\\}",
						URLEncoder.encode(revisionQuery, CharSet.Utf8.getJavaNioCanonicalForm()));
		String versionMappingTime = buildDoubleEncodedVersionTimeParam(queryParams);
		if (versionMappingTime != null) {
			// The versionMappingTime placeholder is either filled with the double-encoded pair or
			// removed entirely, never left in the URL.
			fullRedirectUrl = fullRedirectUrl.replaceAll("\\{versionMappingTime\\}", versionMappingTime);
		} else {
			fullRedirectUrl = fullRedirectUrl.replaceAll("\\{versionMappingTime\\}", "");

		}
		String vvcConfiguration = queryParams.get("vvc.configuration");
		if (vvcConfiguration != null) {
			fullRedirectUrl += "&"+"vvc.configuration"+"=" + URLEncoder.encode(vvcConfiguration, CharSet.Utf8.toString());
		}
		String oslcConfiguration = queryParams.get("oslc_config.context");
		if (oslcConfiguration != null) {
			// Unlike the artifact branch, this branch does not test for a local configuration; the
			// value is always resolved as a global configuration.
			vvcConfiguration = getWorkingConfiguration(context.getRestParams(), oslcConfiguration );
			fullRedirectUrl += "&"+"vvc.configuration"+"=" + URLEncoder.encode(vvcConfiguration, CharSet.Utf8.toString()) + "&" + "oslc_config.context"+"=" + URLEncoder.encode(oslcConfiguration, CharSet.Utf8.toString());
		}
		
		return fullRedirectUrl;
	}


	/**
	 * Returns null when the parameter is absent. Otherwise the value is encoded twice and prefixed
	 * with an encoded '=': "a b" becomes "a+b", then "a%2Bb", giving "versionMappingTime%3Da%2Bb".
	 */
	private String buildDoubleEncodedVersionTimeParam(Map<String, String> queryParams)
			throws UnsupportedEncodingException {
		String value = queryParams.get("versionMappingTime");
		if (value != null) {
			value = URLEncoder.encode(value, CharSet.Utf8.getJavaNioCanonicalForm());
			value = "versionMappingTime%3D"  
					+ URLEncoder.encode(value, CharSet.Utf8.getJavaNioCanonicalForm());
		}
		return value; 
	}



	/**
	 * Loads the revision resource from storage with the request's rest parameters and returns the
	 * URI of the first resource typed as a requirements artifact; if there is none, the revision
	 * URI itself is returned.
	 */
	private String computeConceptUriFromRevision(InternalHttpExecutionContext context, String revisionQuery){

		StorageParams storageParams = (StorageParams)context.getRestParams().init(new StorageParams());
		IServiceResponse storageResponse = IStorageService.RETRIEVE.execute(storageParams.setURI(revisionQuery));
		Model model = (Model)storageResponse.getAdapter(Model.class);

		List<Resource> resources = model.listResourcesWithProperty(RDF.type, RRMRequirements.artifactType).toList();
		if (resources.size() > 0) {
			String conceptUri = resources.get(0).getURI();
			return conceptUri;
		}
		return revisionQuery;
	}

	public boolean isConfigurationRequest(InternalHttpExecutionContext context) {
		String dataURL = context.getRequest().getRequestLine().getUri();
        IRMConfigurationService rmConfigs = (IRMConfigurationService) Activator.getInstance().getService(IRMConfigurationService.class);
		// Tests the raw request URI, query included, against the RM configuration URIs.
		return rmConfigs.isRmConfigUri(dataURL);
	}
	
    /**
     * Resolves which configuration a global configuration selects for the requested artifact,
     * using mapping parameters initialised from the request's rest parameters.
     */
    private String getWorkingConfiguration(RestParams restParams, String oslcConfiguration) {
        IVVCService vvcService = (IVVCService) Activator.getInstance().getService(IVVCService.class);
        MappingParameters mappingParams = (MappingParameters)restParams.init(new MappingParameters());
        
		mappingParams.setPreauthorizedUser();
		mappingParams.setGlobalConfigurationUri(oslcConfiguration);
		
		//A materialized view URI is converted to its view URI before it is used as concept URI.
		String conceptUri = restParams.getURI().getBaseUri().toString();
		if(conceptUri != null && OSLC20ContentHandler.isMaterializedViewURI(conceptUri)){
			conceptUri = OSLC20ContentHandler.convertMaterializedViewURIToViewURI(conceptUri).toString();
		}
		mappingParams.setConceptUri(conceptUri);
		
        return vvcService.getWorkingConfiguration(mappingParams);
    }
	
}
