/*
 * Acts as the server-side client of a global configuration (GC) application: it finds the
 * application's root URI, sends HTTP requests through the authenticating client service, and turns
 * the replies into contribution trees, configuration URI lists, change-set results and RDF-backed
 * configuration info. Contribution trees come either straight from the application or through the
 * cache service. addOrUpdateCache fills and refreshes that cache by comparing ETags from HEAD
 * requests before callers read it back, and it retries when concurrent cache changes raise
 * ItemNotFoundException. Component lookups walk a tree depth-first and keep a stack of overriding
 * pairs, so an overridden configuration resolves to its replacement. On activation, a server that
 * reports itself as the team server starts a daemon thread that pushes the provider URI to each
 * discovered application.
 */
package com.ibm.team.gc.sdk.service.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.juno.core.utils.StringUtils;
import com.ibm.team.gc.sdk.common.New;
import com.ibm.team.gc.sdk.common.vocabulary.OslcConfig;
import com.ibm.team.gc.sdk.service.IGcInfo;
import com.ibm.team.gc.sdk.service.exception.GcApplicationErrorExceptionFactory;
import com.ibm.team.gc.sdk.service.exception.GcSdkAuthenticationException;
import com.ibm.team.gc.sdk.service.exception.GcSdkGcApplicationErrorException;
import com.ibm.team.gc.sdk.service.exception.GcSdkGcApplicationInternalErrorException;
import com.ibm.team.gc.sdk.service.exception.GcSdkGcRequestNoContributionResultsException;
import com.ibm.team.gc.sdk.service.internal.nls.Messages;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.discovery.IServiceResourceProperty;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.globalconfiguration.IGlobalConfigurationCacheService;
import com.ibm.team.repository.service.globalconfiguration.model.ContributionPair;
import com.ibm.team.repository.service.globalconfiguration.model.ContributionTree;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionTree;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionUriPair;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IClientResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Instances share the deactivation flag through a static singleton. Each instance holds its own
 * cache service, executor and optional application URI override. activate() must run before any
 * cache path is used, because cacheService is assigned only there.
 */
@SuppressWarnings({ "restriction" })
public class GlobalConfigurationService extends AbstractService implements IInternalGlobalConfigurationService {

    // Evaluated once at class load. When the provisioning context-path system property is set,
    // activate() creates no executor and deactivate() skips shutdown, so gcProviderExecutor stays
    // null in that mode.
    private static final boolean isRepotoolsRunning = System.getProperty("com.ibm.team.repository.provision.context.path") != null; //$NON-NLS-1$

    private static final Log LOG = LogFactory.getLog(GlobalConfigurationService.class);

    // Bound for the cache retry loops. addOrUpdateCache counts from 0 with <=, which allows 11 add
    // attempts. getConfigurationsForComponents and getContributionsTreeFor count from 1, which
    // allows 10 passes. After that, HttpServiceUnavailableException is thrown.
    private static final int MAXIMUM_CACHE_RETRIES = 10;
    // Predicate used by queryGcInfo to pick the subjects whose RDF type is the OSLC configuration
    // type.
    private static final Property RDF_TYPE_PROPERTY = ResourceFactory.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"); //$NON-NLS-1$
    // Sent with value 2 on every contributions request and read back by getContributionVersion; a
    // reply without this header is taken as version 1.
    private static final String CONTRIBUTION_VERSION_HEADER = "Contribution-version"; //$NON-NLS-1$


	// Single daemon thread named GC Provider. It is created in activate() only outside
	// provisioning mode and only runs updateGcProviders.
	private ExecutorService gcProviderExecutor;

    // Looked up in activate(). addOrUpdateCache, contributionChanged and removeCacheEntryIfPresent
    // all depend on it being set.
    private IGlobalConfigurationCacheService cacheService;

	// Form field name under which sendGcProviderUri posts the provider URI to each application's
	// gcsdk endpoint.
	static final String PROPERTY_GC_PROVIDER_URI = "providerUri"; //$NON-NLS-1$

    // Keys read from the contributions JSON by buildContributionTree. The root object is read for
    // mutable, and child objects are read for overrides.
    private static final String COMPONENT = "component"; //$NON-NLS-1$
    private static final String CONFIGURATION = "configuration"; //$NON-NLS-1$
    private static final String OVERRIDES = "overrides"; //$NON-NLS-1$
    private static final String CHILDREN = "children"; //$NON-NLS-1$
    private static final String MUTABLE = "mutable"; //$NON-NLS-1$
    // Server configuration property names read by isCacheEnable and isCacheSynchronous on every
    // call, so a changed setting applies to the next request.
    private static final String CACHE_ENABLED = "cacheEnabled"; //$NON-NLS-1$
    private static final String SYNCHRONOUS_CACHE = "synchronousCache"; //$NON-NLS-1$

    // Appended to the application root, with the GC URI added directly after it as the query
    // value.
    private static final String CONTRIBUTIONS_SERVICE = "contributions?configurationUri="; //$NON-NLS-1$
    private static final String JENA_RDFXML_LANGUAGE = "RDF/XML";

    // Override set through setApplicationUri and always slash-terminated. While it is null,
    // getApplicationUri() falls back to the server property and discovery on every call.
    private String gcApplicationUri = null;

    // Reads a static flag shared by all instances. activate() clears it and deactivate() sets it,
    // so the most recent lifecycle call of any instance decides the answer.
    public static boolean isDeactivated(){
    	return DeactivationStatus.getInstance().isDeactivated();
    }

	@Override
	protected void activate() {
		super.activate();

		// Clearing the shared flag lets isDeactivated() report false again after an earlier
		// deactivate().
		DeactivationStatus.getInstance().setDeactivated(false);

        cacheService = getGlobalConfigurationCacheService();
		if (!isRepotoolsRunning) {
			//Start a new thread to send GC provider location to the other apps
			gcProviderExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		        @Override
		        public Thread newThread(Runnable r) {
		            Thread t = new Thread(r);
		            t.setName("GC Provider"); //$NON-NLS-1$
		            t.setDaemon(true);
		            if (t.getPriority() != Thread.NORM_PRIORITY)
		                t.setPriority(Thread.NORM_PRIORITY);
		            return t;
		        }
    		});

		    // Only the team server pushes the provider location. On other servers the executor
		    // exists but never receives a task.
		    boolean isJTS = getServerDescriptionService().isThisJazzTeamServer();
		    if (isJTS) {
		    	gcProviderExecutor.submit(new UpdateGcProvidersAsync());
		    }
		}
	}

	@Override
	protected void deactivate() {
		super.deactivate();

		// The flag is set after superclass deactivation. shutdown() lets a running
		// updateGcProviders task finish instead of interrupting it. In provisioning mode no
		// executor was created, so shutdown is skipped.
		DeactivationStatus.getInstance().setDeactivated(true);

		if (!isRepotoolsRunning) {
			gcProviderExecutor.shutdown();
		}
	}

	@Override
	public String getApplicationUri() throws HttpServiceUnavailableException {
		// Resolution order is the explicit override, then the globalConfigurationProviderUri
		// property normalized by normalizeGcProviderUri, then discovery. Only the override is
		// stored; the other two lookups are repeated on each call. When both return null or empty,
		// HttpServiceUnavailableException is thrown.
		if (gcApplicationUri != null) {
			return gcApplicationUri;
		}

		String globalConfigurationProviderUri = getGcProviderFromServerProperty();
		if (globalConfigurationProviderUri != null && !globalConfigurationProviderUri.isEmpty()) {
			LOG.debug("GC Provider location was obtained from the server property: " + globalConfigurationProviderUri);
			return globalConfigurationProviderUri;
		}

		String discoveryService = getServerDescriptionService().getJazzTeamServerDiscoveryService();
	    final IDiscoveryHelper discoveryHelper = Discovery.getHelper(discoveryService);
	    globalConfigurationProviderUri = getGcProviderFromDiscovery(discoveryHelper);
		if (globalConfigurationProviderUri != null && !globalConfigurationProviderUri.isEmpty()) {
			return globalConfigurationProviderUri;
		}

		throw new HttpServiceUnavailableException(Messages.getServerString("GlobalConfigurationService.GCServiceNotFound")); //$NON-NLS-1$
	}

	@Override
	public void setApplicationUri(String gcApplicationUri) {
        // Some parts of the code assumes that gcApplicationUri is slash terminated
        if (gcApplicationUri.endsWith("/")) {
            this.gcApplicationUri = gcApplicationUri;
        } else {
            this.gcApplicationUri = gcApplicationUri + "/";
        }
	}

    private String getApplicationUri(String gcUri) {
        // Derives the application root from the first path segment of gcUri, keeping protocol,
        // host and port. For example, the path /gc/configuration/12 splits into "", gc,
        // configuration and 12, so the root path becomes /gc/. The URI needs at least one path
        // segment, since element 1 of the split is read. A malformed URL becomes a
        // RuntimeException.
        if (gcUri == null || gcUri.isEmpty()) {
            throw new IllegalArgumentException(Messages.getClientString(
                "GlobalConfigurationService.MissingMandatoryParameters", "gcUri")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        String gcRootUri = null;
        try {
            URL url = new URL(gcUri);
            String[] pathElem = url.getPath().split("/");
            gcRootUri = new URL(url.getProtocol(), url.getHost(), url.getPort(), "/" + pathElem[1] + "/").toString();
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        return gcRootUri;
    }

	private String getGcProviderFromServerProperty() {
        // Returns null when the property is unset or empty, so getApplicationUri() moves on to
        // discovery.
        String uri = getStringConfigProperty("globalConfigurationProviderUri"); //$NON-NLS-1$
        return normalizeGcProviderUri(uri);
	}

	//Find apps that provide GC SDK and select the first one that has a context root
	private String getGcProviderFromDiscovery(final IDiscoveryHelper discoveryHelper) throws HttpServiceUnavailableException {
		// Asks discovery for services typed as both an application and a GC info service. It
		// returns the contextRoot of the first one that has that property, with a slash appended,
		// and returns null when none do. An IOException from discovery is logged and rethrown as
		// HttpServiceUnavailableException.
		try{
        	final IServiceResource[] serviceResources = discoveryHelper.getServices(
        			new String[] {"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", "http://galbenia.net/ns/gc#infoService" }, null);

        	for (IServiceResource resource : serviceResources) {
    			IServiceResourceProperty root = resource.getProperty("http://galbenia.net/ns/gc#contextRoot");
    			if(root != null){
    				//Add a trailing slash
    				String uri = (root.getResourceURI()) + "/";
    				return uri;
    			}
    		}
	         return null;
	     } catch (IOException e) {
		        String errorMsg = Messages.getClientString("GlobalConfigurationService.IoException"); //$NON-NLS-1$
		        LOG.error(errorMsg, e);
		        throw new HttpServiceUnavailableException(errorMsg);
	     }
	}

	private String normalizeGcProviderUri(String uri) {
		// Null or empty input gives null. Otherwise a trailing slash is added, so gc becomes gc/
		// and is returned as is. A value starting with a slash, such as /gc, becomes /gc/ and is
		// combined with the scheme, host and port of the team server URI to form an absolute URI.
		// If the team server URI is unknown, the result is null.
		if (!StringUtils.isEmpty(uri)) {
	        if (!uri.endsWith("/")) { //$NON-NLS-1$
				uri = uri + "/"; //$NON-NLS-1$
	        }
			if (uri.startsWith("/")) { //$NON-NLS-1$
				String jtsUri = getServerDescriptionService().getJazzTeamServerURI();
				if (jtsUri != null) {
					URI jtsURI = URI.create(jtsUri);
					URI normalizedURI;
                    try {
                        normalizedURI = new URI(jtsURI.getScheme(), null, jtsURI.getHost(), jtsURI.getPort(), uri, null, null);
                        return normalizedURI.toString();
                    } catch (URISyntaxException e) {
                        throw new RuntimeException(e);
                    }
				}

				return null;
			}

			return uri;
		}

		return null;
	}

	/**
	 * Returns the configuration URIs used by the given components in a given global configuration
	 * @param gcUri the configuration URI (must be a global configuration)
	 * @param componentUris the component URIs. At least one component URI must be provided
	 * @param findAll true to return all the configuration URIs for the given components. Else the method returns
	 *  the first configuration found for component in depth-first order
	 * @return list containing the configuration URIs found in the global configuration identified by 'gcUri'
	 * @throws JfsHttpException
	 */
	@SuppressWarnings("unchecked")
	private List<String> getConfigurationsForComponentsFromGc(final String gcUri, final Set<String> componentUris, boolean findAll)
            throws JfsHttpException {
        // Besides the null and empty checks, an empty string among the component URIs is rejected.
        // The components are joined with commas into one form field and posted, together with the
        // context configuration and findAll, to the configuration endpoint. That endpoint sits
        // under the root derived from gcUri, not under the provider URI from getApplicationUri().
        if (gcUri == null || gcUri.isEmpty() || componentUris == null || componentUris.isEmpty()  || componentUris.contains("")) { //$NON-NLS-1$
            throw new IllegalArgumentException(Messages.getClientString("GlobalConfigurationService.MissingMandatoryParameters")); //$NON-NLS-1$
        }

        String componentCSVs = StringUtils.join(componentUris, ",");
        List<? extends NameValuePair> parameterList = Arrays.asList(new BasicNameValuePair[] {
                new BasicNameValuePair("contextConfigurationUri", gcUri), //$NON-NLS-1$
                new BasicNameValuePair("componentUri", componentCSVs), //$NON-NLS-1$
                new BasicNameValuePair("findAll", Boolean.toString(findAll))}); //$NON-NLS-1$
        HttpEntity entity;
        try {
            entity = new UrlEncodedFormEntity((List<NameValuePair>) parameterList, "UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException exception) {
            throw new IllegalArgumentException(exception);
        }
        HttpPost post = new HttpPost(getApplicationUri(gcUri) + "configuration");
        post.setEntity(entity);
        post.setHeader("Content-Type", HttpUtil.MediaType.FORM_URLENCODED.toString()); //$NON-NLS-1$
        post.setHeader("Accept", HttpUtil.MediaType.FORM_URLENCODED.toString()); //$NON-NLS-1$
        post.setHeader("Accept-Charset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$

        final IAuthenticatingClientService authenticatingClientService = getAuthenticatingClientService();
        final String operation = post.toString() + parameterList.toString();
        LOG.debug("About to execute: " + operation);

        IClientResponse response = null;
        try {
             response = authenticatingClientService.sendWithResponse(null, post, true);

            // Any provider status other than PROVIDER_RESPONDED is reported as an authentication
            // failure. On 200 the body is parsed as form-encoded pairs, and only the first value
            // is used, as a comma-separated URI list: a value of X,Y yields [X, Y]. A 200 with no
            // pairs or an empty first value is raised as not found.
            if (response.getProviderStatus() == IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
                final List<String> resultsList = New.arrayList();
                final HttpResponse httpResponse = response.getResponse();

                int responseCode = httpResponse.getStatusLine().getStatusCode();
                if (responseCode == HttpStatus.SC_OK) {
                    List<NameValuePair> nvpList = URLEncodedUtils.parse(httpResponse.getEntity());
                    if(nvpList == null || nvpList.isEmpty()){
                        throw GcApplicationErrorExceptionFactory.create(HttpStatus.SC_NOT_FOUND);
                    }
                    String resultUriCSV = nvpList.get(0).getValue();

                    if (resultUriCSV == null || resultUriCSV.isEmpty()) {
                        throw GcApplicationErrorExceptionFactory.create(HttpStatus.SC_NOT_FOUND);
                    }

                    //Handle multiple URIs
                    String[] multipleUriArray = resultUriCSV.split(",");
                    resultsList.addAll(Arrays.asList(multipleUriArray));

                    LOG.debug(resultsList.toString() + " returned by operation " + operation);
                    return resultsList;
                } else {
                    // Any non-200 status, 404 included, is logged and turned by the factory into
                    // an application error built from the response; the 404 debug line only adds
                    // context.
                    if(responseCode == HttpStatus.SC_NOT_FOUND){
                        LOG.debug("Zero configurations returned by operation " + operation);
                    }

                    LOG.error(Messages.getClientString("GlobalConfigurationService.BadOperationResponse", operation, httpResponse.toString())); //$NON-NLS-1$

                    throw GcApplicationErrorExceptionFactory.create(httpResponse);
                }
            } else {
                String errorMsg = Messages.getClientString("GlobalConfigurationService.OperationException", operation); //$NON-NLS-1$
                LOG.error(errorMsg);
                throw new GcSdkAuthenticationException(errorMsg);
            }
        } catch (IOException exception) {
            // HTTP exceptions raised inside the try are IOExceptions too, so they pass through
            // unchanged. Only other I/O failures become HttpServiceUnavailableException.
            if (exception instanceof JfsHttpException) {
                throw (JfsHttpException) exception;
            }

            String errorMsg = Messages.getClientString("GlobalConfigurationService.IoException"); //$NON-NLS-1$
            LOG.error(errorMsg, exception);
            throw new HttpServiceUnavailableException(errorMsg);

        } catch (TeamRepositoryException exception) {
            String errorMsg = Messages.getClientString("GlobalConfigurationService.OperationException", operation); //$NON-NLS-1$
            LOG.error(errorMsg, exception);
            throw new HttpServiceUnavailableException(errorMsg);
        } finally {
            if (response != null) {
                // We know that response is IClientResponse, so we want call close to ensure that response
                // is consumed in order to return underlying HTTP connection back to the connection pool
                if (response.getProviderStatus() == IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
                    try {
                        response.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
	}

	/**
	 * Method to update or add the contribution to the cache.
	 *
	 * NOTE: This method is not thread safe, but is OK to call from multiple places since the side effect of
	 * 		this method is idempotent.
	 *
	 * @param gcUri
	 * @throws JfsHttpException
	 * @throws TeamRepositoryException
	 */
	private void addOrUpdateCache(final String gcUri) throws JfsHttpException, TeamRepositoryException {

		// A GC already in the cache needs work only when it is mutable, synchronous caching is on
		// and the HEAD ETag differs; then a full GET refreshes the entry. ItemNotFoundException
		// from the cache, whether from the first lookup or the update, leads to a GET and an add.
		// An IllegalArgumentException from the add counts as a failed attempt, and the loop starts
		// again from the cache check.
		if(gcUri == null) throw new NullPointerException("null gcUri"); //$NON-NLS-1$

		int numberOfAttempts = 0;
		while(numberOfAttempts <= MAXIMUM_CACHE_RETRIES){
			try{
				boolean isMutable = cacheService.isMutable(gcUri);
				//Only check for the contribution change if server property is to synchronously update the cache
				if(isMutable && isCacheSynchronous() && contributionChanged(gcUri)) {
					IContributionTree contributionTree = getOrHeadContributionFor(true, gcUri);
					//This could throw an ItemNotFoundException if the cache was updated since contributionChanged(...)
					cacheService.updateCachedGlobalConfiguration(contributionTree);
				} //else don't have to do anything as the contribution is initially added and no update is needed
				return; //Success
			}catch(ItemNotFoundException notFoundInCacheException){
				IContributionTree contributionTree = getOrHeadContributionFor(true, gcUri);

				//Asking for the contribution of an invalid global configuration. Shouldn't be getting here
				//But to resolve, just return
				if(contributionTree == null) return;

				try{
					cacheService.addGlobalConfigurations(contributionTree);
					return; //Success
				}catch(IllegalArgumentException iae){
					numberOfAttempts ++;
				}
			}
		}
		throw new HttpServiceUnavailableException(Messages.getServerString("GlobalConfigurationService.ExceededCacheRetries", MAXIMUM_CACHE_RETRIES)); //$NON-NLS-1$
	}

    @Override
    public List<String> getConfigurationsForComponents(String gcUri, Set<String> componentUris, boolean findAll)
            throws JfsHttpException {

        if (gcUri == null || gcUri.isEmpty()) {
            throw new IllegalArgumentException(Messages.getClientString(
                "GlobalConfigurationService.MissingMandatoryParameters", "gcUri")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (componentUris == null) {
            throw new IllegalArgumentException(Messages.getClientString(
                "GlobalConfigurationService.MissingMandatoryParameters", "componentUris")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // With caching on, the cache is refreshed and then read. If an entry disappears between
        // the two steps, ItemNotFoundException triggers another pass.
        if(isCacheEnable()){
            try{
                int numberOfAttempts = 1;
                while(numberOfAttempts <= MAXIMUM_CACHE_RETRIES){
                    try{
                        addOrUpdateCache(gcUri);
                        // Resolution runs on the cached tree. An empty result becomes a not-found
                        // error, so this path never returns an empty list.
                        List<String> results = getConfigurationUrisForComponents(cacheService.getContributionTree(gcUri), componentUris, findAll);
                        if(results == null || results.isEmpty()) throw GcApplicationErrorExceptionFactory.create(HttpStatus.SC_NOT_FOUND);

                        return results;

                    }catch(ItemNotFoundException nfe){
                        //Could throw an ItemNotFoundException if the item is deleted between the update and the get
                        //The below exception could occur in this call when the cache is concurrently updated
                        numberOfAttempts++;
                    }
                }
                //Exhausted retry-attempts with no resolution, blame the GC app
                throw new HttpServiceUnavailableException(Messages.getServerString("GlobalConfigurationService.ExceededCacheRetries", MAXIMUM_CACHE_RETRIES)); //$NON-NLS-1$
            }catch(GcSdkGcRequestNoContributionResultsException nrce){
                //The contribution tree could not be obtained from the gc app aka the gc uri is bad
                //This should never be the case since the above add to cache would have thrown a GcApplicationErrorException - TODO Remove this catch statement?
                throw GcApplicationErrorExceptionFactory.create(HttpStatus.SC_NOT_FOUND);
            }catch(GcSdkGcApplicationErrorException gcse){
                // Application errors are rethrown unchanged. Any other exception from the cache
                // path goes to the last catch, including the exhausted-retries exception, which is
                // thrown inside this try. That catch logs it and answers by querying the GC
                // application directly.
                throw gcse;
            }catch(Exception e){
                //Catch all exception as this API call has been established so we'll go to the GC app as a failsafe
                getLog().error(e);
                // Both direct queries, the fallback and the non-cache branch, pass findAll as
                // false.
                return getConfigurationsForComponentsFromGc(gcUri, componentUris, false);
            }
        } else {
            return getConfigurationsForComponentsFromGc(gcUri, componentUris, false);
        }
    }

	private List<String> getConfigurationUrisForComponents(IContributionTree contributionTree, Set<String> componentUris, boolean findAll)
	{
		// The LinkedHashSet keeps the depth-first order in which configurations are found and
		// drops repeats. With findAll false the walk stops after the first match, so the list then
		// has at most one entry.
		if (componentUris == null || componentUris.isEmpty()) {
			throw new IllegalArgumentException("null or empty componentUris"); //$NON-NLS-1$
		}

		Set<String> resolvedConfigurationUris = new LinkedHashSet<String>();
		resolveComponents(contributionTree, componentUris, new ArrayList<IContributionUriPair>(), resolvedConfigurationUris, findAll);

		return new ArrayList<String>(resolvedConfigurationUris);
	}

	private void resolveComponents(IContributionUriPair contributionUriPair, Collection<String> componentUris, List<IContributionUriPair> overridingContributionUriPairs, Set<String> resolvedConfigurationUris, boolean findAll) {

		// A node matches only when it is not itself an override and its component is requested.
		// Its configuration is swapped for that of any collected overriding pair whose overridden
		// URI equals it. For example, take a root whose children are O (configuration Y,
		// overriding X) and then sub-GC S, where S has child P for component C1 with configuration
		// X. O is pushed first, so P resolves to Y.
		if (contributionUriPair.getOverriddenConfigurationURI() == null && (componentUris.contains(contributionUriPair.getComponentURI()))) {
			String configurationUri = contributionUriPair.getConfigurationURI();

			String overridingConfigurationUri = getOverridingConfigurationUri(configurationUri, overridingContributionUriPairs);
			resolvedConfigurationUris.add(overridingConfigurationUri == null ? configurationUri : overridingConfigurationUri);

			if (!findAll) {
				return;
			}
		}

		// Override children are not descended into; they are pushed onto the shared list for the
		// nodes visited after them in this subtree. Once a match exists and findAll is false, the
		// remaining plain children are skipped, but override children are still pushed so the pop
		// below stays balanced.
		int numberOfOverridingContributions = 0;
		for (IContributionUriPair childNode : contributionUriPair.getChildren()) {
			String overriddenConfigurationUri = childNode.getOverriddenConfigurationURI();
			if (overriddenConfigurationUri == null) {
				if (!findAll && !resolvedConfigurationUris.isEmpty()) {
					continue;
				}
				
				resolveComponents(childNode, componentUris, overridingContributionUriPairs, resolvedConfigurationUris, findAll);
			} else {
				overridingContributionUriPairs.add(childNode);
				numberOfOverridingContributions++;
			}
		}

		// Pops exactly the pairs this call pushed, leaving the shared list as it was on entry, so
		// overrides do not reach the parent's other subtrees.
		for (int count = 1; count <= numberOfOverridingContributions; count++) {
			overridingContributionUriPairs.remove(overridingContributionUriPairs.size() - 1);
		}
	}

	private String getOverridingConfigurationUri(String configurationUri, List<IContributionUriPair> overridingContributionUriPairs) {

		// Linear scan in push order. When several collected overrides replace the same
		// configuration, the one pushed first, nearest the root, wins. Null means the
		// configuration is not overridden.
		for (IContributionUriPair overridingPair : overridingContributionUriPairs) {
			if (overridingPair.getOverriddenConfigurationURI().equals(configurationUri)) {
				return overridingPair.getConfigurationURI();
			}
		}

		return null;
	}

	@Override
	public String getConfigurationForComponent(String gcUri, String componentUri) throws JfsHttpException {
		if (gcUri == null || gcUri.isEmpty()) {
			throw new IllegalArgumentException(Messages.getClientString("GlobalConfigurationService.MissingMandatoryParameters", "gcUri")); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (componentUri == null) {
			throw new IllegalArgumentException(Messages.getClientString("GlobalConfigurationService.MissingMandatoryParameters", "componentUri")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Delegates with a one-element set and findAll false, then returns the first
		// configuration. An empty list also ends in a not-found error.
		List<String> configurations = getConfigurationsForComponents(gcUri, New.hashSet(componentUri), false);
		if (configurations.size() >= 1) {
			return configurations.get(0);
		} else {
			throw GcApplicationErrorExceptionFactory.create(HttpStatus.SC_NOT_FOUND);
		}
	}

	@Override
    public IContributionTree getContributionsTreeFor(String gcUri, boolean useCache) throws JfsHttpException, TeamRepositoryException {

	    if (gcUri == null || gcUri.isEmpty()) {
	        throw new IllegalArgumentException(Messages.getClientString(
	            "GlobalConfigurationService.MissingMandatoryParameters", "gcUri")); //$NON-NLS-1$ //$NON-NLS-2$
	    }

	    // With both the cache property and useCache on, the cache is refreshed and then read,
	    // retrying when an entry vanishes between the two steps. Otherwise a full GET goes to the
	    // GC application and nothing is cached.
	    if (isCacheEnable() && useCache) {
	        int numberOfAttempts = 1;
	        while (numberOfAttempts <= MAXIMUM_CACHE_RETRIES) {
	            try {
	                addOrUpdateCache(gcUri);
	                IContributionTree contribution = cacheService.getContributionTree(gcUri);
	                if (contribution == null) {
	                    throw new GcSdkGcRequestNoContributionResultsException(HttpStatus.SC_NOT_FOUND);
	                }
	                return contribution;
	            } catch(ItemNotFoundException nfe){
	                //Could throw an ItemNotFoundException if the item is deleted between the update and the get
	                //The below exception could occur in this call when the cache is concurrently updated
	                numberOfAttempts++;
	            }
	        }
	        //Exhausted retry-attempts with no resolution, blame the GC app
	        throw new HttpServiceUnavailableException(Messages.getServerString("GlobalConfigurationService.ExceededCacheRetries", MAXIMUM_CACHE_RETRIES)); //$NON-NLS-1$
	    } else {
	        return getOrHeadContributionFor(true, gcUri);
	    }
	}

	@Override
	public List<IContributionUriPair> getContributionComponentsWithoutSkew(String gcUri) throws JfsHttpException, TeamRepositoryException {

	    if (gcUri == null || gcUri.isEmpty()) {
	        throw new IllegalArgumentException(Messages.getClientString(
	            "GlobalConfigurationService.MissingMandatoryParameters", "gcUri")); //$NON-NLS-1$ //$NON-NLS-2$
	    }

	    final List<IContributionUriPair> pairs = produceListForGcContributions(gcUri, false);

        // Keeps only the first pair seen for each component URI in traversal order and removes
        // later ones through the iterator. For example, flattened pairs (C1,X), (C2,Y), (C1,Z)
        // become (C1,X), (C2,Y).
        final Set<String> componentUris = new HashSet<String>(pairs.size());

        final Iterator<IContributionUriPair> pairIterator = pairs.iterator();
        while (pairIterator.hasNext()) {
             final IContributionUriPair pair = pairIterator.next();
            if (componentUris.contains(pair.getComponentURI())) {
               pairIterator.remove();
            } else {
               componentUris.add(pair.getComponentURI());
            }
        }

        return pairs;
	}

	@Override
	public List<IContributionUriPair> getFlatListOfContibutionTreeComponentsWithConfigurations(String gcUri)
	        throws JfsHttpException, TeamRepositoryException {

	    if (gcUri == null || gcUri.isEmpty()) {
	        throw new IllegalArgumentException(Messages.getClientString(
	            "GlobalConfigurationService.MissingMandatoryParameters", "gcUri")); //$NON-NLS-1$ //$NON-NLS-2$
	    }

	    // Overridden configurations appear as replacement pairs, and override nodes themselves are
	    // left out.
	    return produceListForGcContributions(gcUri, false);
	}

	@Override
    public List<IContributionUriPair> getFlatListOfContibutionTreeComponentsWithOverriding(String gcUri)
            throws JfsHttpException, TeamRepositoryException {

        if (gcUri == null || gcUri.isEmpty()) {
            throw new IllegalArgumentException(Messages.getClientString(
                "GlobalConfigurationService.MissingMandatoryParameters", "gcUri")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Override nodes and their subtrees are listed, and overridden nodes keep their original
        // configuration.
        return produceListForGcContributions(gcUri, true);
    }

    private List<IContributionUriPair> produceListForGcContributions(String gcUri, boolean includeOverriding)
            throws JfsHttpException, TeamRepositoryException {

        // Always reads the tree through the cache path when caching is enabled.
        final IContributionTree contributionTree = getContributionsTreeFor(gcUri, true);

        int contributionVersion = contributionTree.getContributionVersion();
        final List<IContributionUriPair> flatPairs = new ArrayList<IContributionUriPair>();

        // Versions 0 and 1 set includeAllChildren to includeOverriding and then fall through into
        // the version 2 traversal, where it stays false. For example, version 1 with
        // includeOverriding true also merges each GC child's own direct children, fetched
        // separately. Any other version raises IllegalStateException.
        boolean includeAllChildren = false;
        switch (contributionVersion) {
        case 0:
        case 1:
            //Unchanged behavior. For backward compatibility only
            includeAllChildren = includeOverriding;
        case 2:
            //If includeOverriding == true then include all contributions in the chain
            //else flatten the overriding ones
            traverseNode(contributionTree, new ArrayList<IContributionUriPair>(), includeAllChildren, includeOverriding, flatPairs);
            break;
        default:
            //Add new cases if changes to the API are required. However, existing functionality should be kept unchanged
            throw new IllegalStateException("Illegal contribution version " + contributionVersion);
        }

        return flatPairs;
    }

    private void traverseNode(final IContributionUriPair node, final List<IContributionUriPair> overridingPairs,
            final boolean includeAllChildren, final boolean includeOverriding, final List<IContributionUriPair> flatPairs)
                    throws JfsHttpException, TeamRepositoryException {

       // Every non-override node is emitted, the root first. When a pushed pair overrides its
       // configuration and includeOverriding is false, a new pair is emitted instead: it has the
       // overriding configuration as its configuration and the original recorded as overridden.
       // Override nodes are emitted only when includeOverriding is true.
       final String overriddenConfigurationUri = node.getOverriddenConfigurationURI();
       if (overriddenConfigurationUri == null) {
            final String overridingConfigurationUri = getOverridingConfigurationUri(node.getConfigurationURI(), overridingPairs);
            if (overridingConfigurationUri != null && !includeOverriding) {
                final IContributionUriPair replacedNode = new ContributionPair(node.getComponentURI(), overridingConfigurationUri,
                                                                               node.getConfigurationURI());
                flatPairs.add(replacedNode);
            } else {
                flatPairs.add(node);
            }
       } else if (includeOverriding) {
           //Add the chain if includeOverriding=true
           flatPairs.add(node);
       }

        int numberOfOverridingContributions = 0;
        // Configuration URIs of the direct children are remembered so the extra fetch below does
        // not add a child twice.
        final Set<String> childConfigurationUris = new HashSet<String>(node.getChildren().size());

        for (final IContributionUriPair childNode : node.getChildren()) {
           String childOverriddenConfigurationUri = childNode.getOverriddenConfigurationURI();
           childConfigurationUris.add(childNode.getConfigurationURI());
            if (childOverriddenConfigurationUri == null) {
                traverseNode(childNode, overridingPairs, includeAllChildren, includeOverriding, flatPairs);
            } else {
                // Pushed for the nodes visited after it. The override's own subtree is walked only
                // when overriding chains are wanted.
                overridingPairs.add(childNode);
                numberOfOverridingContributions++;

                if (includeOverriding) {
                    //Recursively add overriding trees
                    traverseNode(childNode, overridingPairs, includeAllChildren, includeOverriding, flatPairs);
                }
            }
        }

        // Extra step for version 0 and 1 replies. When the node's configuration lies under the
        // provider URI, its own contribution tree is fetched, and its direct children not already
        // listed are appended without descending further. getApplicationUri() may throw
        // HttpServiceUnavailableException here.
        if (includeAllChildren && node.getConfigurationURI().startsWith(getApplicationUri())) {
            final IContributionTree tree = getContributionsTreeFor(node.getConfigurationURI(), true);
            for (final IContributionUriPair childNode : tree.getChildren()) {
                //Don't double add if overriding configs
                if (!childConfigurationUris.contains(childNode.getConfigurationURI())) {
                    flatPairs.add(childNode);
                }
            }
        }

       // Same stack discipline as resolveComponents: only this node's pushes are undone.
       for (int count = 1; count <= numberOfOverridingContributions; count++) {
           overridingPairs.remove(overridingPairs.size() - 1);
       }
   }

	@Override
	public boolean contributionChanged(String gcUri)
			throws JfsHttpException, TeamRepositoryException, ItemNotFoundException {

		if (gcUri == null || gcUri.isEmpty()) {
			throw new IllegalArgumentException(Messages.getClientString("GlobalConfigurationService.MissingMandatoryParameters", "gcUri")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Immutable GCs never report a change. Otherwise a HEAD request fetches the current ETag
		// and compares it with the one the cache stored. A null ETag from the server is reported
		// as no change. The method declares ItemNotFoundException, which addOrUpdateCache catches
		// to take its add branch.
		if(!cacheService.isMutable(gcUri)) return false;

		final IContributionTree oldContribution = getOrHeadContributionFor(false, gcUri);

		String etag = oldContribution.getEtag();

		//If the etag is null, just say there is no change (this should result in a get of the contributions during an add)
		//	   We shouldn't do any get here since this may be just a HEADS as it may not be that big of deal if the
		//	   contribution is updated sometime during the following get
		if(etag != null){
			//Compare the old and new etags
			if(!etag.equals(cacheService.getGlobalConfigurationEtag(gcUri))){
				//Case where the contribution etag has changed
				return true;
			}
		}

		//no change, same etag
		return false;
	}

	/**
	 * This method is used by both the HEAD and GET HTTP verb on the
	 * contributions/ path. If isGet is set <code>true</code> then the GET call
	 * is made, else a HEAD is issued
	 *
	 * @param isGet
	 * @param gcUri
	 * @return IContributionTree <b>holding only the ETag if isGet == false</b>
	 * @throws JfsHttpException
	 */
	private IContributionTree getOrHeadContributionFor(boolean isGet,
			String gcUri) throws JfsHttpException {
		// The request goes to the root derived from gcUri, not to getApplicationUri(). It is sent
		// through sendAsApplicationWithResponse, while the configuration lookup uses
		// sendWithResponse. It asks for UTF-8 JSON and announces contribution version 2.
		if (gcUri == null || gcUri.isEmpty()) {
			throw new IllegalArgumentException(
					Messages.getClientString("GlobalConfigurationService.MissingMandatoryParameters")); //$NON-NLS-1$
		}

		HttpRequestBase request = null;
		final HttpRequestBase contributionRequest;

		if (isGet) {
			contributionRequest = new HttpGet(getApplicationUri(gcUri)
					+ CONTRIBUTIONS_SERVICE + gcUri);
		} else {
			contributionRequest = new HttpHead(getApplicationUri(gcUri)
					+ CONTRIBUTIONS_SERVICE + gcUri);
		}

		contributionRequest.setHeader("Accept", HttpUtil.MediaType.JSON.toString()); //$NON-NLS-1$
		contributionRequest.setHeader("Accept-Charset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$

		contributionRequest.setHeader(CONTRIBUTION_VERSION_HEADER, "2");

		final IAuthenticatingClientService authenticatingClientService = getAuthenticatingClientService();
		final String operation = contributionRequest.toString();
		LOG.debug("About to execute: " + operation);

		IClientResponse response = null;
		try {
			response = authenticatingClientService.sendAsApplicationWithResponse(null, contributionRequest);
			if (response.getProviderStatus() != IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
				String errorMsg = Messages.getClientString("GlobalConfigurationService.OperationException", operation); //$NON-NLS-1$
				LOG.error(errorMsg);
				throw new GcSdkAuthenticationException(errorMsg);
			}

			final HttpResponse httpResponse = response.getResponse();

			int responseCode = httpResponse.getStatusLine().getStatusCode();

    		// Any status other than 200, including 404, ends in an application error built from
    		// the response; the 404 debug line only adds context.
    		if (responseCode != HttpStatus.SC_OK) {
    			if(responseCode == HttpStatus.SC_NOT_FOUND) {
    			    LOG.debug("No Contribution returned by operation " + operation);
    			}

    			LOG.error(Messages.getClientString(
    			    "GlobalConfigurationService.BadOperationResponse", operation, httpResponse.toString())); //$NON-NLS-1$
    			throw GcApplicationErrorExceptionFactory.create(httpResponse);
    		}

    		//Handle the HEAD response
    		final Header etagHeader = httpResponse.getFirstHeader("ETag"); //$NON-NLS-1$
            final String etag = etagHeader == null ? null : etagHeader.getValue();

    		if(!isGet) return new ContributionTree(null, null, etag, false);

    		// For GET, the version from the reply header decides how produceListForGcContributions
    		// later flattens the tree; malformed or out-of-range values abort here.
    		final int contributionVersion = getContributionVersion(httpResponse);

    		final IContributionTree contribution = buildContributionTree(httpResponse.getEntity().getContent(), etag, contributionVersion);
    		if(contribution == null){
    			//This case means that the GC app service returns a 200, but no results were found
    			//Since this should always descend from the previous if condition, this statement is only used to make the code
    			//	more readable and explain the scenario.
    			throw new GcSdkGcRequestNoContributionResultsException(HttpStatus.SC_NOT_FOUND);
    		}

    		return contribution;

		} catch (IOException exception) {
		    if (exception instanceof JfsHttpException) {
		        throw (JfsHttpException) exception;
		    }

		    final String errorMsg = Messages.getClientString("GlobalConfigurationService.IoException"); //$NON-NLS-1$
		    LOG.error(errorMsg, exception);
		    throw new HttpServiceUnavailableException(errorMsg);

		} catch (TeamRepositoryException exception) {
            final String errorMsg = Messages.getClientString("GlobalConfigurationService.OperationException", operation); //$NON-NLS-1$
            LOG.error(errorMsg, exception);
            throw new HttpServiceUnavailableException(errorMsg);
		} finally {
		    if (response != null) {
                // We know that response is IClientResponse, so we want call close to ensure that response
                // is consumed in order to return underlying HTTP connection back to the connection pool
                if(response.getProviderStatus() == IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED){
                    try {
                        response.close();
                    } catch (IOException e) {

                    }
                }
		    }
		}
	}

    private int getContributionVersion(final HttpResponse httpResponse) throws GcSdkGcApplicationErrorException {
        // A missing header means 1. Only 1 and 2 are accepted, so a header of 3, or of text such
        // as abc, raises an application error built from the response.
        int contributionVersion = 1; //default
        final Header contributionVersionHeader = httpResponse.getFirstHeader(CONTRIBUTION_VERSION_HEADER);
        if (contributionVersionHeader != null) {
            // We are throwing exception in case of invalid versions. Should we consider switching to use 1 instead?
            try {
                contributionVersion = Integer.parseInt(contributionVersionHeader.getValue());
                if (contributionVersion < 1 || contributionVersion > 2) {
                    LOG.error(Messages.getClientString("GlobalConfigurationService.BadOperationResponse",
                            HttpConstants.HttpMethod.GET, httpResponse.toString()));
                    throw GcApplicationErrorExceptionFactory.create(httpResponse);
                }
            } catch (NumberFormatException nfe) {
                LOG.error(Messages.getClientString("GlobalConfigurationService.BadOperationResponse",
                        HttpConstants.HttpMethod.GET, httpResponse.toString()));
                throw GcApplicationErrorExceptionFactory.create(httpResponse);
            }
        }
        return contributionVersion;
    }

	// Runnable that activate() submits once on the team server; it runs updateGcProviders on the
	// executor's daemon thread.
	private class UpdateGcProvidersAsync implements Runnable {
		@Override
		public void run() {
			updateGcProviders();
		}
	}

	/*
	 * Send the GC uri to other applications
	 * The purpose is to always have GC uri available for all applications
	 * The sending happens asyncronosly in a separate thread as we don't want
	 * this to interfere with the server startup
	 */
	public void updateGcProviders() {
		// Null from findNonJtsApps means the server is not configured, and nothing is sent.
		// Applications are notified one after another, so an unresponsive application delays those
		// after it by its whole retry time.
		LOG.debug("Sending GC Provider location to all applications");
		List<String> apps = findNonJtsApps();
		if (apps == null) {
			return;
		}
		for (String appUri : apps) {
			updateGcProviderUriForApplication(appUri);
		}
	}

	private List<String> findNonJtsApps() {
		// Returns null when the team server URI or discovery URI is unset, and an empty list when
		// no discovery helper exists. Otherwise it returns the slash-terminated context roots of
		// the discovered applications. An IOException is logged as a warning, and the applications
		// gathered so far are returned.
		String JTS_CONTEXT_ROOT = getServerDescriptionService().getJazzTeamServerURI();
		String discoveryServiceUri = getServerDescriptionService().getJazzTeamServerDiscoveryService();
		if (JTS_CONTEXT_ROOT == null || discoveryServiceUri == null) {
			LOG.debug("Discovery service not found. JTS or JTS url properties are not configured. Application is probably not set up."); //$NON-NLS-1$
			return null;
		}

		List<String> apps = new ArrayList<String>();

		final IDiscoveryHelper discoveryHelper = Discovery.getHelper(discoveryServiceUri);
		if (discoveryHelper == null) {
			return apps;
		}

		try {
        	IServiceResource[] applicationServiceResources = discoveryHelper.getServices(
        			"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null);

        	for (IServiceResource resource : applicationServiceResources) {
    			String appPublicUrl = resource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot").getLiteral();
    			// A context root that is a prefix of the team server URI marks the team server
    			// itself, which is skipped. An application counts as a consumer unless its
    			// sdkConsumer literal is present and does not parse as true.
    			if (appPublicUrl != null && !JTS_CONTEXT_ROOT.startsWith(appPublicUrl)) {
    				boolean isGcSdkConsumer = true;
    				IServiceResourceProperty sdkConsumerValue = resource.getProperty("http://galbenia.net/ns/gc#sdkConsumer");
    				if (sdkConsumerValue != null) {
    					isGcSdkConsumer = Boolean.valueOf(sdkConsumerValue.getLiteral());
    				}
    				if (isGcSdkConsumer) {
    					apps.add(appPublicUrl + "/"); //$NON-NLS-1$
    				}
    			}
    		}
        } catch (IOException e) {
            LOG.warn(Messages.getServerString("GlobalConfigurationService.FailedToFindAppsToUpdateGcProvider")); //$NON-NLS-1$
		}

		return apps;
	}

	private void updateGcProviderUriForApplication(String appUri) {

		LOG.debug("Sending GC Provider location to application " + appUri); //$NON-NLS-1$

        // The URI sent is the server property after normalizeGcProviderUri, not the discovery
        // result. Each failure waits 5000 ms and the loop allows 10 attempts, so an application
        // that never answers costs about 50 seconds before the error is logged.
        String gcProviderUri = getGcProviderFromServerProperty();
		String applicationGcSdkUri = appUri + "gcsdk"; //$NON-NLS-1$

		int attempt = 0;
		while (attempt < 10) {
			try {
				sendGcProviderUri(applicationGcSdkUri, gcProviderUri);
				//We managed to send GC uri to the application
				return;
			} catch(Exception e) {
				//Could not send the message yet, probably the application is not ready to receive it
				LOG.debug("Failed to notify application of the GC Provider location.", e); //$NON-NLS-1$
				waitFor(5000); //wait for 5 seconds for the app to get ready
				attempt++;
			}
		}

		LOG.error(Messages.getServerString("GlobalConfigurationService.FailedToUpdateGcProvider", appUri)); //$NON-NLS-1$
	}

	private void sendGcProviderUri(String applicationGcSdkUri, String gcProviderUri) throws Exception {
		//Create the message
		List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		// The provider URI travels as a single UTF-8 form field posted to the application's gcsdk
		// endpoint.
		parameterList.add(new BasicNameValuePair(PROPERTY_GC_PROVIDER_URI, gcProviderUri));

		HttpEntity entity = new UrlEncodedFormEntity(parameterList, "UTF-8");//$NON-NLS-1$

		HttpPost post = new HttpPost(applicationGcSdkUri);
		post.setEntity(entity);

		//Add headers
		post.setHeader("Content-Type", HttpUtil.contentTypeHeader(HttpUtil.MediaType.FORM_URLENCODED.toString(), HttpUtil.CharsetEncoding.UTF8.toString())); //$NON-NLS-1$

		LOG.debug("Executing POST request: " + post.toString()); //$NON-NLS-1$

		//Add authentication and execute the request
		final IAuthenticatingClientService authenticatingClientService = getAuthenticatingClientService();
		IClientResponse clientResponse = authenticatingClientService.sendAsApplicationWithResponse(null, post);
		try {
			// Authentication failures and non-200 replies both throw, and the retry loop in the
			// caller catches either kind. A missing response counts as success. The client
			// response is closed on every outcome because of the finally block.
			if (clientResponse.getProviderStatus() != IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
				String errorMsg = Messages.getClientString("GlobalConfigurationService.OperationException", post); //$NON-NLS-1$
				LOG.error(errorMsg);
				throw new GcSdkAuthenticationException(errorMsg);
			}

			final HttpResponse httpResponse = clientResponse.getResponse();
			if (httpResponse == null) {
				return; //No response
			} else if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				//We require OK as a valid reply
				throw new Exception();
			}
		} finally {
			clientResponse.close();
		}
	}

    private IContributionTree buildContributionTree(InputStream input, String etag, int contributionVersion) throws UnsupportedEncodingException, IOException {
        // Parses the body as UTF-8 JSON. The root object must carry component, configuration and a
        // boolean mutable, since mutable is unboxed directly; the ETag and version come from the
        // reply headers. Children are optional and are built recursively into the tree.
        JSONObject jsonTree = com.ibm.team.json.JSONObject.parse(new InputStreamReader(input, "UTF-8")); //$NON-NLS-1$

        IContributionTree gc = new ContributionTree(
                (String) jsonTree.get(COMPONENT),
                (String) jsonTree.get(CONFIGURATION),
                etag,
                ((Boolean) jsonTree.get(MUTABLE)).booleanValue(), contributionVersion);

        buildContributionTree(gc, (JSONArray) jsonTree.get(CHILDREN));
        return gc;
    }

	private void buildContributionTree(IContributionUriPair parentPair,
			ArrayList<JSONObject> pairs) {
		// A missing children array ends recursion for that branch. Children are appended in JSON
		// order, which fixes the depth-first order that resolveComponents and traverseNode see.
		// Each child may carry an overrides URI.
		if (pairs == null) {
			return;
		}
		for (JSONObject pair : pairs) {
			final IContributionUriPair modelPair = new ContributionPair(
					(String) pair.get(COMPONENT),
					(String) pair.get(CONFIGURATION),
					(String) pair.get(OVERRIDES));
			parentPair.getChildren().add(modelPair);
			buildContributionTree(modelPair, (JSONArray)pair.get(CHILDREN));
		}
	}


	@Override
	public boolean isCacheEnable(){
		return getBooleanConfigProperty(CACHE_ENABLED);
	}
	@Override
	public boolean isCacheSynchronous(){
		return getBooleanConfigProperty(SYNCHRONOUS_CACHE);
	}

	private void waitFor(final int ms) {
		try {
			// Waits on this service's own monitor, so a notify on the instance or an interrupt
			// ends the pause early. The interrupt is absorbed and the retry loop goes on.
			synchronized (this) {
				this.wait(ms);
			}
		} catch (InterruptedException e) {
			//do nothing
		}
	}


	private IServerDescriptionService getServerDescriptionService() {
		return getService(IServerDescriptionService.class);
	}

	private IAuthenticatingClientService getAuthenticatingClientService() {
		return getService(IAuthenticatingClientService.class);
	}

	private IGlobalConfigurationCacheService getGlobalConfigurationCacheService(){
		return getService(IGlobalConfigurationCacheService.class);
	}

	// Lazily created process-wide holder with a synchronized getter. Its volatile flag makes a
	// change by one thread visible to the static isDeactivated() check in other threads.
	private static class DeactivationStatus {

		private static DeactivationStatus _INSTANCE;

		private volatile boolean deactivated = false;

		private static synchronized DeactivationStatus getInstance() {
			if (_INSTANCE == null) {
				_INSTANCE = new DeactivationStatus();
			}
			return _INSTANCE;
		}

		void setDeactivated(boolean setting) {
			deactivated = setting;
		}

		boolean isDeactivated() {
			return deactivated;
		}
	}

	@Override
	public String addChangeSet(final String gcUri, final String changeSetUri) throws IOException, TeamRepositoryException {
		// Posts operation add with the GC and change-set URIs to the changeset endpoint under the
		// root derived from gcUri. A status other than 200 raises
		// GcSdkGcApplicationInternalErrorException carrying that status. The reply's personalGcUri
		// is returned after its cache entry, if any, is deleted, so the next read fetches fresh
		// contributions.
		if (gcUri == null || gcUri.isEmpty()) {
			throw new IllegalArgumentException(Messages.getClientString("GlobalConfigurationService.MissingMandatoryParameters", "gcUri")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if(changeSetUri == null || changeSetUri.isEmpty()) {
			throw new IllegalArgumentException(Messages.getClientString("GlobalConfigurationService.MissingMandatoryParameters", "changeSetUri")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//Create the message
		List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair("operation", "add")); //$NON-NLS-1$ //$NON-NLS-2$
		parameterList.add(new BasicNameValuePair("gcUri", gcUri)); //$NON-NLS-1$
		parameterList.add(new BasicNameValuePair("changeSetUri", changeSetUri)); //$NON-NLS-1$

		HttpEntity entity = new UrlEncodedFormEntity(parameterList, "UTF-8");//$NON-NLS-1$

		HttpPost post = new HttpPost(getApplicationUri(gcUri) + "changeset"); //$NON-NLS-1$
		post.setEntity(entity);

		//Add headers
		post.setHeader("Content-Type", HttpUtil.contentTypeHeader(HttpUtil.MediaType.FORM_URLENCODED.toString(), HttpUtil.CharsetEncoding.UTF8.toString())); //$NON-NLS-1$

		LOG.debug("Executing POST request: " + post.toString()); //$NON-NLS-1$

		//Add authentication and execute the request
		final IAuthenticatingClientService authenticatingClientService = getAuthenticatingClientService();
		IClientResponse clientResponse = authenticatingClientService.sendWithResponse(null, post, true);
		try {
		if (clientResponse.getProviderStatus() != IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
				String errorMsg = Messages.getClientString("GlobalConfigurationService.OperationException", post); //$NON-NLS-1$
				LOG.error(errorMsg);
				throw new GcSdkAuthenticationException(errorMsg);
			}

			final HttpResponse httpResponse = clientResponse.getResponse();
			int statusCode = httpResponse.getStatusLine().getStatusCode();
	        if (statusCode != HttpStatus.SC_OK) {
	            throw new GcSdkGcApplicationInternalErrorException(statusCode);
	        }

	        // The body is read fully as UTF-8 before parsing, so the client response can be closed
	        // in the outer finally.
	        String jsonString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8"); //$NON-NLS-1$

	        JSONObject json = null;
	        StringReader reader = new StringReader(jsonString);
	        try {
	            json = JSONObject.parse(reader);
	        } finally {
	            reader.close();
	        }

	        String personalGcUri = (String) json.get("personalGcUri"); //$NON-NLS-1$

	        //Remove it from cache in case we already have it there, otherwise there will be no cache entry to remove
	        removeCacheEntryIfPresent(personalGcUri);
	        return personalGcUri;
		} finally {
			clientResponse.close();
		}
	}

    private void removeCacheEntryIfPresent(String configurationUri) throws TeamRepositoryException {
        // A GC that is not cached counts as already removed; other repository failures propagate
        // to the caller.
        try {
            cacheService.deleteGlobalConfiguration(configurationUri);
        } catch (ItemNotFoundException e) {
            //If not in cache, just ignore
        }
    }

	@Override
	public void removeChangeSet(final String gcUri, final String changeSetUri) throws IOException, TeamRepositoryException {
		// Same request as addChangeSet, but with operation remove. No body is read, and on success
		// the given gcUri, not a returned personal URI, is evicted from the cache.
		if (gcUri == null || gcUri.isEmpty()) {
			throw new IllegalArgumentException(Messages.getClientString("GlobalConfigurationService.MissingMandatoryParameters", "gcUri")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if(changeSetUri == null || changeSetUri.isEmpty()) {
			throw new IllegalArgumentException(Messages.getClientString("GlobalConfigurationService.MissingMandatoryParameters", "changeSetUri")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//Create the message
		List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add(new BasicNameValuePair("operation", "remove")); //$NON-NLS-1$ //$NON-NLS-2$
		parameterList.add(new BasicNameValuePair("gcUri", gcUri)); //$NON-NLS-1$
		parameterList.add(new BasicNameValuePair("changeSetUri", changeSetUri)); //$NON-NLS-1$

		HttpEntity entity = new UrlEncodedFormEntity(parameterList, "UTF-8");//$NON-NLS-1$

		HttpPost post = new HttpPost(getApplicationUri(gcUri) + "changeset"); //$NON-NLS-1$
		post.setEntity(entity);

		//Add headers
		post.setHeader("Content-Type", HttpUtil.contentTypeHeader(HttpUtil.MediaType.FORM_URLENCODED.toString(), HttpUtil.CharsetEncoding.UTF8.toString())); //$NON-NLS-1$

		LOG.debug("Executing POST request: " + post.toString()); //$NON-NLS-1$


		//Add authentication and execute the request
		final IAuthenticatingClientService authenticatingClientService = getAuthenticatingClientService();
		IClientResponse clientResponse = authenticatingClientService.sendWithResponse(null, post, true);
		try {
			if (clientResponse.getProviderStatus() != IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
				String errorMsg = Messages.getClientString("GlobalConfigurationService.OperationException", post); //$NON-NLS-1$
				LOG.error(errorMsg);
				throw new GcSdkAuthenticationException(errorMsg);
			}

			final HttpResponse httpResponse = clientResponse.getResponse();
			int statusCode = httpResponse.getStatusLine().getStatusCode();
	        if (statusCode != HttpStatus.SC_OK) {
	            throw new GcSdkGcApplicationInternalErrorException(statusCode);
	        }

	        //Remove it from cache
	        removeCacheEntryIfPresent(gcUri);
		} finally {
			clientResponse.close();
		}
	}

	@Override
    public void removeDeletedOrDeliveredChangeSet(final String changeSetUri) throws IOException,
            TeamRepositoryException {

        // Unlike the add and remove calls, this is a DELETE to the provider root from
        // getApplicationUri(), with the change-set URI in a request header. The 200 reply must be
        // a JSON array of objects with a gcUri field, and each named GC is evicted; a reply
        // listing two GCs deletes two cache entries.
        if (changeSetUri == null || changeSetUri.isEmpty()) {
            throw new IllegalArgumentException(
                Messages.getClientString("GlobalConfigurationService.MissingMandatoryParameters", "changeSetUri")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        //Create the message
        final HttpDelete delete = new HttpDelete(getApplicationUri() + "changeset"); //$NON-NLS-1$
        delete.addHeader("changeSetUri", changeSetUri); //$NON-NLS-1$

        LOG.debug("Executing DELETE request: " + delete.toString()); //$NON-NLS-1$


        //Add authentication and execute the request
        final IAuthenticatingClientService authenticatingClientService = getAuthenticatingClientService();
        IClientResponse clientResponse = authenticatingClientService.sendAsApplicationWithResponse(null, delete);
        try {
            if (clientResponse.getProviderStatus() != IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
                String errorMsg = Messages.getClientString("GlobalConfigurationService.OperationException", delete); //$NON-NLS-1$
                LOG.error(errorMsg);
                throw new GcSdkAuthenticationException(errorMsg);
            }

            final HttpResponse httpResponse = clientResponse.getResponse();
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                throw new GcSdkGcApplicationInternalErrorException(statusCode);
            }

            String jsonString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8"); //$NON-NLS-1$

            //Read the response so that we can delete the cache entries
            JSONArray jsonArray = null;
            StringReader reader = new StringReader(jsonString);
            try {
                jsonArray = JSONArray.parse(reader);
            } finally {
                reader.close();
            }

            for (int index = 0; index < jsonArray.size(); index++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(index);
                String updatedGcUri = (String) jsonObject.get("gcUri"); //$NON-NLS-1$
                removeCacheEntryIfPresent(updatedGcUri);
            }
        } finally {
            clientResponse.close();
        }
    }

	@Override
    public IGcInfo getGcInfo(String gcUri) throws JfsHttpException {
	    // Fetches the GC URI itself as RDF/XML into a Jena model and wraps the resource named by
	    // gcUri. Status checks and exception mapping follow the same scheme as the configuration
	    // lookup.
	    if (gcUri == null || gcUri.isEmpty()) {
            throw new IllegalArgumentException(Messages.getClientString(
                "GlobalConfigurationService.MissingMandatoryParameters", "gcUri")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        LOG.debug("Invoked GlobalConfigurationService.getConfigurationInfo(\"" + gcUri + "\")"); //$NON-NLS-1$ //$NON-NLS-2$

        HttpGet get = new HttpGet(gcUri);
        get.setHeader("Accept", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
        get.setHeader("Accept-Charset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$

        final IAuthenticatingClientService authenticatingClientService = getAuthenticatingClientService();
        final String operation = get.toString();
        LOG.debug("About to execute: " + operation);

        IClientResponse response = null;
        try {
             response = authenticatingClientService.sendWithResponse(null, get, true);

             if (response.getProviderStatus() == IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
                final HttpResponse httpResponse= response.getResponse();

                int responseCode = httpResponse.getStatusLine().getStatusCode();
                if (responseCode == HttpStatus.SC_OK) {
                    final HttpEntity entity = httpResponse.getEntity();
                    final Model model = ModelFactory.createDefaultModel();
                    model.read(entity.getContent(), null, JENA_RDFXML_LANGUAGE);

                    final Resource gcResource = model.getResource(gcUri);
                    final IGcInfo info = new GcInfo(gcResource);
                    return info;
                } else {
                    if (responseCode == HttpStatus.SC_NOT_FOUND) {
                        LOG.debug("Configurations was not found by operation " + operation); //$NON-NLS-1$
                    }
                    LOG.error(Messages.getClientString("GlobalConfigurationService.BadOperationResponse", operation, httpResponse.toString())); //$NON-NLS-1$

                    throw GcApplicationErrorExceptionFactory.create(httpResponse);
                }
            } else {
                String errorMsg = Messages.getClientString("GlobalConfigurationService.OperationException", operation); //$NON-NLS-1$
                LOG.error(errorMsg);
                throw new GcSdkAuthenticationException(errorMsg);
            }
        } catch (IOException exception) {
            if (exception instanceof JfsHttpException) {
                throw (JfsHttpException) exception;
            }

            String errorMsg = Messages.getClientString("GlobalConfigurationService.IoException"); //$NON-NLS-1$
            LOG.error(errorMsg, exception);
            throw new HttpServiceUnavailableException(errorMsg);

        } catch (TeamRepositoryException exception) {
            String errorMsg = Messages.getClientString("GlobalConfigurationService.OperationException"); //$NON-NLS-1$
            LOG.error(errorMsg, exception);
            throw new HttpServiceUnavailableException(errorMsg);
        } finally {
            if (response != null) {
                // We know that response is IClientResponse, so we want call close to ensure that response
                // is consumed in order to return underlying HTTP connection back to the connection pool
                if (response.getProviderStatus() == IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
                    try {
                        response.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
	}

	@Override
	public IGcInfo getSharedGcForPersonal(String personalGcUri) throws JfsHttpException {
	    // Returns the info read by getGcInfo for the personal GC URI itself.
	    if (personalGcUri == null || personalGcUri.isEmpty()) {
            throw new IllegalArgumentException(Messages.getClientString(
                "GlobalConfigurationService.MissingMandatoryParameters", "personalGcUri")); //$NON-NLS-1$ //$NON-NLS-2$
        }

	    final IGcInfo info = getGcInfo(personalGcUri);
	    return info;
	}

	@Override
	public Map<String, IGcInfo> queryGcInfo(String title, Boolean mutable) throws JfsHttpException {
        // Builds an OSLC query under the provider root. For example, mutable true and title Rel
        // give the clause oslc_config:mutable=true and dcterms:title="Rel". URLEncoder turns that
        // into oslc_config%3Amutable%3Dtrue+and+dcterms%3Atitle%3D%22Rel%22 after
        // configuration/?oslc.where=. A null mutable is written as the literal null, and a null
        // title leaves out the title clause.
        StringBuilder uriBuilder = new StringBuilder();
        String applicationUri = getApplicationUri();
        uriBuilder.append(applicationUri);
        if (!applicationUri.endsWith("/")) { //$NON-NLS-1$
            uriBuilder.append("/"); //$NON-NLS-1$
        }
        uriBuilder.append("configuration/?oslc.where="); //$NON-NLS-1$

        final StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append("oslc_config:mutable=")//$NON-NLS-1$
                .append(mutable == null ? "null" : mutable.toString());//$NON-NLS-1$
        if (title != null) {
            whereBuilder.append(" and dcterms:title=\"").append(title).append('"');//$NON-NLS-1$
        }

        try {
            uriBuilder.append(URLEncoder.encode(whereBuilder.toString(), "UTF-8")); //$NON-NLS-1$
        } catch (UnsupportedEncodingException exception) {
            throw new HttpInternalServerErrorException("cannot URL encode in UTF-8", exception);
        }

        HttpGet get = new HttpGet(uriBuilder.toString());
        get.setHeader("Accept", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
        get.setHeader("Accept-Charset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$

        final IAuthenticatingClientService authenticatingClientService = getAuthenticatingClientService();
        final String operation = get.toString();
        LOG.debug("About to execute: " + operation);

        IClientResponse clientResponse = null;
        try {
             clientResponse = authenticatingClientService.sendWithResponse(null, get, true);

             if (clientResponse.getProviderStatus() == IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
                final HttpResponse httpResponse= clientResponse.getResponse();

                int responseCode = httpResponse.getStatusLine().getStatusCode();
                if (responseCode == HttpStatus.SC_OK) {
                    final HttpEntity entity = httpResponse.getEntity();
                    final Model model = ModelFactory.createDefaultModel();
                    model.read(entity.getContent(), null, JENA_RDFXML_LANGUAGE);

                    Map<String, IGcInfo> gcInfoForUri = new HashMap<String, IGcInfo>();
                    // Each subject typed as a configuration becomes one map entry keyed by its
                    // URI. A reply with no such subjects yields an empty map, not an error.
                    StmtIterator stmtIterator = model.listStatements(null, RDF_TYPE_PROPERTY, OslcConfig.RDF_TYPE_CONFIGURATION);
                    while (stmtIterator.hasNext()) {
                        final Statement statement = stmtIterator.next();
                        final Resource gcSubject = statement.getSubject();
                        final IGcInfo info = new GcInfo(gcSubject);
                        gcInfoForUri.put(gcSubject.getURI(), info);
                    }
                    return gcInfoForUri;
                } else {
                    if (responseCode == HttpStatus.SC_NOT_FOUND) {
                        LOG.debug("Configurations was not found by operation " + operation); //$NON-NLS-1$
                    }
                    LOG.error(Messages.getClientString("GlobalConfigurationService.BadOperationResponse", operation, httpResponse.toString())); //$NON-NLS-1$

                    throw GcApplicationErrorExceptionFactory.create(httpResponse);
                }
            } else {
                String errorMsg = Messages.getClientString("GlobalConfigurationService.OperationException", operation); //$NON-NLS-1$
                LOG.error(errorMsg);
                throw new GcSdkAuthenticationException(errorMsg);
            }
        } catch (IOException exception) {
            if (exception instanceof JfsHttpException) {
                throw (JfsHttpException) exception;
            }

            String errorMsg = Messages.getClientString("GlobalConfigurationService.IoException"); //$NON-NLS-1$
            LOG.error(errorMsg, exception);
            throw new HttpServiceUnavailableException(errorMsg);

        } catch (TeamRepositoryException exception) {
            String errorMsg = Messages.getClientString("GlobalConfigurationService.OperationException"); //$NON-NLS-1$
            LOG.error(errorMsg, exception);
            throw new HttpServiceUnavailableException(errorMsg);
        } finally {
            if (clientResponse != null) {
                // We know that response is IClientResponse, so we want call close to ensure that response
                // is consumed in order to return underlying HTTP connection back to the connection pool
                if (clientResponse.getProviderStatus() == IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
                    try {
                        clientResponse.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
	}

}
