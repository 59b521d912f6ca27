package com.ibm.rdm.fronting.server.services;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.bootstrap.ClusterID;
import com.ibm.rdm.fronting.server.bootstrap.RRSBootstrapProperties;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.log.HttpLogService;
import com.ibm.rdm.fronting.server.compact.internal.CompactParams;
import com.ibm.rdm.fronting.server.compact.internal.CompactRenderingUtil;
import com.ibm.rdm.fronting.server.core.DefaultExchangeHTTPSerializer;
import com.ibm.rdm.fronting.server.core.IExchangeHTTPSerializer;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.CSRFCheck;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.IAuthenticationService;
import com.ibm.rdm.fronting.server.core.internal.IInternalDomainService;
import com.ibm.rdm.fronting.server.core.internal.IInternalServiceProvider;
import com.ibm.rdm.fronting.server.core.internal.ITextSearchInitialiserService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RRSRestServiceBase;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.internal.WrappedHttpEntityEnclosingRequest;
import com.ibm.rdm.fronting.server.core.internal.WrappedHttpRequest;
import com.ibm.rdm.fronting.server.core.jpi.internal.InternalServiceExchange;
import com.ibm.rdm.fronting.server.core.nav.folder.RootFolderUtil;
import com.ibm.rdm.fronting.server.core.repository.IRepositoryAccessManager;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.license.ILicenseCheckService;
import com.ibm.rdm.fronting.server.redirect.IRedirectHandlerService;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectContext;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.servlet.util.JtsVersionCheck;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.jfs.app.util.jpimapping.IJPIMappingService;

import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.log4j.NDC;
import org.eclipse.osgi.util.NLS;

/**
 * abstract base class for RM's REST Services
 * 
 * inherit from this class & implement the getServiceInfo method
 * 
 * implements createISR which constructs an ISR specific to the method
 * the resulting exchange is then {@link #serializeISR(IServiceExchange, InternalHttpExecutionContext) serialized} to the response
 */
public abstract class RMRestService
	extends RMRestServiceBase
	implements IInternalDomainService, IInternalServiceProvider
{	

	
	/**
	 * service the request, this method will be triggered by the JFS interface and the execution context will be passed in
	 * 
	 * @param context
	 * @throws Exception
	 */
	public final void doDeleteInternal(InternalHttpExecutionContext context) throws Exception
	{
		IServiceResponse response = doDelete(translate(context));
		serializeResponse(response, context.getResponse());
	}

	/**
	 * service the request, this method will be triggered by the JFS interface and the execution context will be passed in
	 * 
	 * @param context
	 * @throws Exception
	 */
	public final void doGetInternal(InternalHttpExecutionContext context) throws Exception
	{
		IServiceResponse response = doGet(translate(context));
		serializeResponse(response, context.getResponse());
	}
	
	
	/**
	 * service the request, this method will be triggered by the JFS interface and the execution context will be passed in
	 * 
	 * @param context
	 * @throws Exception
	 */
	public final void doPutInternal(InternalHttpExecutionContext context) throws Exception
	{
		IServiceResponse response = doPut(translate(context));
		serializeResponse(response, context.getResponse());
	}
	
	/**
	 * service the request, this method will be triggered by the JFS interface and the execution context will be passed in
	 * 
	 * @param context
	 * @throws Exception
	 */
	public final void doPostInternal(InternalHttpExecutionContext context) throws Exception
	{
		IServiceResponse response = doPost(translate(context));
		serializeResponse(response, context.getResponse());
		
	}

	/**
	 * service the request, this method will be triggered by the JFS interface and the execution context will be passed in
	 * 
	 * @param context
	 * @throws Exception
	 */
	public final void doHeadInternal(InternalHttpExecutionContext context) throws Exception
	{
		IServiceResponse response = doHead(translate(context));
		serializeResponse(response, context.getResponse());
	}
	
	/**
	 * translate the InternalHttpExecutionContext to a cleaner data wrapper
	 * 
	 * @param context
	 * @return
	 */
	private RestParams translate(InternalHttpExecutionContext context)
	{
		return context.getRestParams();
	}
	
	/**
	 * handles a GET, this method will be triggered by {@link #doGetInternal(InternalHttpExecutionContext)}
	 * 
	 * @param params
	 * @return
	 */
	public IServiceResponse doGet(RestParams params)
	{
		throw RRSException.newMethodNotAllowException();
	}
	
	/**
	 * handles a PUT, this method will be triggered by {@link #doPutInternal(InternalHttpExecutionContext)}
	 * 
	 * @param params
	 * @return
	 */
	public IServiceResponse doPut(RestParams params)
	{
		throw RRSException.newMethodNotAllowException();
	}

	/**
	 * handles a POST, this method will be triggered by {@link #doPostInternal(InternalHttpExecutionContext)}
	 * 
	 * @param params
	 * @return
	 */
	public IServiceResponse doPost(RestParams params)
	{
		throw RRSException.newMethodNotAllowException();
	}
	
	/**
	 * handles a DELETE, this method will be triggered by {@link #doDeleteInternal(InternalHttpExecutionContext)}
	 * 
	 * @param params
	 * @return
	 */
	public IServiceResponse doDelete(RestParams params)
	{
		throw RRSException.newMethodNotAllowException();
	}

	/**
	 * handles a HEAD, this method will be triggered by {@link #doHeadInternal(InternalHttpExecutionContext)}
	 * 
	 * @param params
	 * @return
	 */
	public IServiceResponse doHead(RestParams params)
	{
		throw RRSException.newMethodNotAllowException();
	}
	
	/**
	 * overload to return a non-null ISR for DELETE params
	 * 
	 * @param params
	 * @return
	 */
	public IServiceRequest createDeleteISR(RestParams params)
	{
		return null;
	}

	/**
	 * overload to return a non-null ISR for PUT params
	 * 
	 * @param params
	 * @return
	 */
	public IServiceRequest createPutISR(RestParams params)
	{
		return null;
	}

	/**
	 * overload to return a non-null ISR for POST params
	 * 
	 * @param params
	 * @return
	 */
	public IServiceRequest createPostISR(RestParams params)
	{
		return null;
	}
	

	/**
	 * overload to return a non-null ISR for HEAD params
	 * 
	 * @param params
	 * @return
	 */
	public IServiceRequest createHeadISR(RestParams params)
	{
		return null;
	}
	
	/**
	 * overload to return a non-null ISR for GET params
	 * 
	 * @param params
	 * @return
	 */
	public IServiceRequest createGetISR(RestParams params)
	{
		return null;
	}
	
	/**
	 * serialize the response
	 * 
	 * @param response
	 * @param httpResponse
	 */
	private final void serializeResponse(IServiceResponse response, HttpResponse httpResponse)
	{
		passthru(new InternalServiceExchange(RRSRestServiceBase.class, response), httpResponse);
	}
	
	/**
	 * gets the ServiceInfo out at runtime
	 */
	public final RRCConstants.Service getServiceInfoTemp(String requestURI)
	{
		// The URI argument is ignored. The service info is the same for every request to this
		// service.
		return getServiceInfo();
	}

	/**
	 * Returns allowsDataRedirect of the service info
	 * 
	 * @return boolean
	 */
	public final boolean allowsDataRedirect(){
		return getServiceInfo().allowsDataRedirect();
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean supportsCompactRendering()
	{
		return getServiceInfo().supportsCompactRendering();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final boolean requiresLicenseCheck()
	{
		return getServiceInfo().requiresLicenseCheck();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final boolean requiresTRSOperation()
	{
		return getServiceInfo().requiresTRSOperation();
	}
	
	public final boolean requiresCSRFCheck() {
		return getServiceInfo().requiresCSRFCheck();
	}
	
	public final String getFrontSideLocation(String requestURI)
	{
		throw new RuntimeException("DON'T USE THIS METHOD");
	}

	public final String getStorageLocation(String requestURI)
	{
		throw new RuntimeException("DON'T USE THIS METHOD");
	}

	public final void setAcceptedStatusLineOnResponse(InternalHttpExecutionContext context)
	{
		throw new RuntimeException("DON'T USE THIS METHOD");
	}
	
	public void checkPermissions(InternalHttpExecutionContext context, ProjectContext projectContext, byte[] bytes) throws Exception
	{
	}

	/**
	 * this method checks the Jfs flavoured context and returns a rest service request which is then can be processed by the
	 * underlying ISR code
	 */
	public final IServiceRequest createISR(InternalHttpExecutionContext ctxt)
	{	
		String name = ctxt.getRequest().getRequestLine().getMethod();	
		HttpConstants.HttpMethod method = HttpConstants.HttpMethod.fromString(name);
		RestParams params = translate(ctxt);
		// An unknown method name gives null rather than an exception, which sends the caller to
		// the doXxx fallback.
		if(method == null){
			return null;
		}
		switch (method) {
		case OPTIONS:
			return null;
		case GET:
			return createGetISR(params);
		case HEAD:
			return createHeadISR(params);
		case POST:
			return createPostISR(params);
		case PUT:
			return createPutISR(params);
		case DELETE:
			return createDeleteISR(params);
		case TRACE:
			return null;
		default:
			// Reached only for enum constants not listed above.
			throw new RRSException("Unrecognizized method: " + method);
		}
	}
	
	/**
	 * returns an ISR appropriate for the method
	 * 
	 * @param params
	 * @return
	 */
	public final IServiceRequest createISR(RestParams params)
	{
		// Same dispatch as the context overload, but the method is read from the params instead of
		// the request line.
		HttpConstants.HttpMethod method = HttpConstants.HttpMethod.fromString(params.getMethod());
		if(method == null){
			return null;
		}
		switch (method) {
		case OPTIONS:
			return null;
		case GET:
			return createGetISR(params);
		case HEAD:
			return createHeadISR(params);
		case POST:
			return createPostISR(params);
		case PUT:
			return createPutISR(params);
		case DELETE:
			return createDeleteISR(params);
		case TRACE:
			return null;
		default:
			throw new RRSException("Unrecognizized method: " + method);
		}
	}
	
	/**
	 * serializes the ISR to process it
	 */
	public void serializeISR(IServiceExchange exchange, InternalHttpExecutionContext ctxt)
	{
		HttpRequest request = ctxt.getRequest();
		HttpResponse resp = ctxt.getResponse();
		// The serializer runs first and the status is set after it, so whatever status the
		// serializer wrote is overwritten: 201 for POST, 200 for every other method.
		passthru(exchange, resp);
		HttpConstants.HttpMethod method = HttpConstants.HttpMethod.fromString(request.getRequestLine().getMethod());
		if (method == HttpConstants.HttpMethod.POST)
		{
			resp.setStatusCode(HttpStatus.SC_CREATED);
		}
		else
		{
			resp.setStatusCode(HttpStatus.SC_OK);
		}
	}

	/**
	 * A response object can supply its own IExchangeHTTPSerializer through getAdapter. Otherwise
	 * the default serializer writes the exchange.
	 */
	protected static final void passthru(IServiceExchange exchange, HttpResponse httpResponse){
		IExchangeHTTPSerializer serializer = null;
		try
		{
			// okay, let's see if the service response object will give us a hook into the response...
			serializer = (IExchangeHTTPSerializer)exchange.getResponse().getAdapter(IExchangeHTTPSerializer.class);
		}
		catch (RuntimeException ex)
		{
			// do nothing
		}
		// Both a null adapter and a failed lookup end up here, so serialize is never called on
		// null.
		if(serializer == null){
			serializer=DefaultExchangeHTTPSerializer.INSTANCE;
		}
		serializer.serialize(exchange, httpResponse);
	}
	
	@Override
	public final <T> T getService(Class<T> classType){
		return Activator.getInstance().getService(classType);
	}
	
	public final <T> T getService(Class<T> clazz, long timeout, TimeUnit units)
	{
		// Same lookup as getService(Class), but waits up to the given time for the service to
		// become available.
		return Activator.getInstance().getService(clazz, timeout,
				units);
	}
	
	/**
	 * checks repository state, authentication, CSRF safety, the JTS version, server rename and cluster id,
	 * then runs the method and copies its response
	 * 
	 * @throws Exception
	 */
	protected final boolean performService(String uri, HttpRequest request, HttpResponse response) throws Exception
    {
        String start = HttpLogService.getService()
                                     .captureStart("client-service", NDC.get(), request.getRequestLine().getUri(),
                                                   request.getRequestLine().getMethod());
        try
        {
            // The repository state is checked before authentication. A closed repository gets its
            // error response even for callers who are not authenticated.
            if (checkRepositoryState(request, response))
            {
                return true;
            }
            if (performAuthentication(request.getRequestLine().getUri()))
            {
                IAuthenticationService auth = (IAuthenticationService) getService(IAuthenticationService.class);
                // When authorization is required, authorizeUser writes the challenge or redirect
                // into the response. Returning true stops all later steps.
                if (auth.requiresAuthorization(request, response))
                {
                    auth.authorizeUser(request, response, this.allowsDataRedirect());
                    return true;
                }
            }
            
            if (requiresCSRFCheck()) {
                // handlePossibleCSRFAttack always throws, so a request that fails the check never
                // reaches the version, rename or cluster checks.
                if (!CSRFCheck.isCsrfSafe(request)) {
                    handlePossibleCSRFAttack(request);
                }
            }
            IConfig config = Config.getInstance();
            InternalHttpExecutionContext ctxt = new InternalHttpExecutionContext(request, response);
            RestParams params = ctxt.getRestParams();
            String jtsVersionString = params.getURI().getFirstParamValue("jtsVersion");
            // Without a jtsVersion parameter, the version is always fetched from the discovery
            // service. The disable property below is only consulted when the caller supplies a
            // version.
            if (jtsVersionString == null)
            {
                // no version given by the caller: fetch it from the JTS discovery service and check it
                String jtsUrl = config.getJFSServerURL();
                String jtsDiscoveryUrl = config.getJFSServiceFor("jd:discovery");
                String installedJazzVersion = RRSBootstrapProperties.getBuiltOn();
                String errorResponse = JtsVersionCheck.fetchAndCheckValidJtsVersion(jtsUrl, jtsDiscoveryUrl, "[,5.1)", installedJazzVersion);
                if (errorResponse != null)
                {
                    ErrorUtils.serviceUnavailable(request, response, errorResponse);
                    return true;
                }
            }
            else
            {
                // Boolean.getBoolean reads a JVM system property and is true only when it is set
                // to "true". Any other value, or no value, keeps the check on.
                if (!Boolean.getBoolean("com.ibm.team.jfs.app.disableJtsVersionCheck"))
                {
                    String installedJazzVersion = RRSBootstrapProperties.getBuiltOn();
                    String errorMessage = JtsVersionCheck.checkValidJtsVersion(jtsVersionString, "[,5.1)", installedJazzVersion);
                    if (errorMessage != null)
                    {
                        ErrorUtils.serviceUnavailable(request, response, errorMessage);
                        return true;
                    }
                }
            }
            
            // This throws 412 on an etag mismatch, so the cluster check and the method run only
            // when the client's mappings etag matches or no header is sent.
            checkServerRenameHeader(request, response);
            // A true result means the request was proxied to another node and the response already
            // holds that node's reply.
            if (checkClusterIdHeader(request, response)){
            	return true;
            }
            
            // copy the handled response onto the outgoing one
            ctxt = handleMethod(params);
            // The handler's status line, entity, headers and params are copied onto the caller's
            // response. Nothing else from the handler's response is carried over.
            response.setStatusLine(ctxt.getResponse().getStatusLine());
            response.setEntity(ctxt.getResponse().getEntity());
            response.setHeaders(ctxt.getResponse().getAllHeaders());
            response.setParams(ctxt.getResponse().getParams());
        }
        finally
        {
            // This is in finally so the timing entry is closed on every early return and on
            // exceptions.
            HttpLogService.getService().captureEnd(start, new String[0]);
        }
        return true;
    }
	
	private String getServerRenameEtag() {
		IConfig config = getService(IConfig.class);
		String currentMappingsEtag = null;
		try {
			IJPIMappingService mappings = config.getJPIMappingService();
			currentMappingsEtag = mappings.getMappingsEtag();
		} catch (Exception ex) {
			// do nothing
		}
		
        if (currentMappingsEtag == null)
        {
            // A failed lookup and a null etag both fall back to the quoted string "0". A client
            // must send exactly that header value to pass the rename check in that state.
            currentMappingsEtag = "\"0\"";
        }
        
        return currentMappingsEtag;
	}
	
    private void checkServerRenameHeader(HttpRequest request, HttpResponse response)
    {
    	String currentMappingsEtag = getServerRenameEtag();
		Header h;
 
		h = request.getFirstHeader("X-RRS-servername");
        // No X-RRS-servername header means no rename check at all.
        if (h != null)
        {
            // If the etag validates then we're ok. Otherwise, return 'Precondition failed' and let client redo.
            if (!Objects.equal( currentMappingsEtag, h.getValue() ))
            {
                // The header is set before throwing so the 412 response tells the client to
                // refresh its mappings and retry.
                response.setHeader("X-RRS-servername", SERVER_HAS_BEEN_RENAMED_MSG);
                throw RRSException.newException(HttpStatus.SC_PRECONDITION_FAILED).setMessage(SERVER_HAS_BEEN_RENAMED_MSG).setRequest(request).setHttpResponse(response);
            }
        }
		    }
    
    private Optional<String> getHeaderValue(HttpMessage msg, String headerName)
	{
		Header header = msg.getFirstHeader(headerName);
		String header_value = header == null ? null : header.getValue();
		return Optional.fromNullable(header_value);
	}

	private Optional<String> getParamValue(HttpRequest request, String paramName)
	{
		// An empty query parameter is treated the same as an absent one.
		return Optional.fromNullable(Strings.emptyToNull(RequestUtils.getFirstParameterValue(request, paramName)));
	}

 /* 
* 	Checks for the clusterID and if the node doesn't match then proxies the request to the cluster, or answers with a bad gateway error.
*	throws exception if connection cannot be made.
*/
	private boolean checkClusterIdHeader(HttpRequest request, HttpResponse response) {
		// The header takes precedence over the query parameter of the same name. The parameter is
		// used only when the header is missing.
		String requestedID = getHeaderValue(request, "X-RM-Cluster-ID").or(getParamValue(request, "X-RM-Cluster-ID")).orNull();
		if (requestedID != null) {
			String myClusterID = ClusterID.getMyClusterID();
			if (!myClusterID.equals(requestedID)) {
				// Redirect defaults to true when the X-RM-Cluster-Redirect header is absent. Any
				// value other than "true" (case-insensitive) disables it.
				boolean redirect = Boolean.parseBoolean(getHeaderValue(request, "X-RM-Cluster-Redirect").or("true"));
				// Proxying happens only in a cluster of more than one node. A single node with a
				// mismatched ID always answers with bad gateway.
				if (redirect && ClusterID.getNumberOfNodes() > 1) {
					// perform our own cluster redirect.
					HttpUriRequest wrappedRequest;
					if(request instanceof HttpEntityEnclosingRequest){
						// Only the request line and entity are carried into the new request. The
						// headers are copied below with setHeaders.
						wrappedRequest = new WrappedHttpEntityEnclosingRequest(new BasicHttpEntityEnclosingRequest(request.getRequestLine()));
						if(((HttpEntityEnclosingRequest)request).getEntity() != null)
						{
							((HttpEntityEnclosingRequest)wrappedRequest).setEntity(((HttpEntityEnclosingRequest)request).getEntity());
						}
					}else{
						wrappedRequest = new WrappedHttpRequest(new BasicHttpEntityEnclosingRequest(request.getRequestLine()));
					}
					wrappedRequest.setHeaders(request.getAllHeaders());
					JazzHttpClient client = Activator.getInstance().getService(JazzHttpClient.class);
					try {
						// The other node's reply is copied onto our response and then stamped with
						// this node's cluster ID.
						HttpResponse redirect_response = client.execute(wrappedRequest);

						response.setStatusLine(redirect_response
								.getStatusLine());
						response.setEntity(redirect_response.getEntity());
						response.setHeaders(redirect_response.getAllHeaders());
						response.setParams(redirect_response.getParams());
						response.setHeader("X-RM-Cluster-ID",
								myClusterID);
					} catch (Exception exception) {
						// Checked exceptions from the client are rethrown wrapped in a
						// RuntimeException, so this method declares none.
						throw Throwables.propagate(exception);
					}
				} else {
					// aka... forget that, tell the client and tell them
					// loudly.
					response.setHeader("Location",
							request.getRequestLine().getUri());
					response.setHeader("X-RM-Cluster-ID",
							myClusterID);
					// The Location header points back at the same URI so the client can retry
					// against the right node.
					throw RRSException
							.newBadGatewayException(String
									.format("This node [%s] does not match requested node [%s]",
											myClusterID, requestedID));
				}

				// Reached only after a successful proxy. The bad-gateway branch always throws.
				return true;
			}
		}
		return false;
	}
    
    /**
     * if we are a INTERNAL service (i.e. FAPI/CAPI) then we require an INTERNAL header
     * 
     * @return true if  we should check
     */
    protected final boolean checkInternal() {
    	return getServiceInfo().requiresInternalHeader();
    }


    
    /**
     * runs the internal method
     * 
     * @param params
     * @return
     * @throws Exception
     */
    private final InternalHttpExecutionContext handleMethod(RestParams params) throws Exception
    {
		String perf1 = null;
    	try{
			perf1 = HttpLogService.getService().captureStart("client-handleMethod", NDC.get(), params.getURI().toString(), params.getMethod());
			return runInternalMethod(params);
		}finally{
			HttpLogService.getService().captureEnd(perf1, new String[0]);
		}
    }
	
	/**
	 * runs the underlying JFS method methods
	 * 
	 * @param params
	 * @return the context holding the response
	 * @throws Exception
	 */
    protected InternalHttpExecutionContext runInternalMethod(RestParams params) throws Exception {
    	
    	IServiceRequest ISR = null;
    	
		long start = System.currentTimeMillis();
		FakeContext ctxt = FakeContext.fakeContext(params);

		// The owning context must be one non-empty value without commas and must not start with
		// "/" before root folder reconciliation runs.
		if (isProjectContextValid(ctxt.getRequest()))
			RootFolderUtil.INSTANCE.reconcileRequest(ctxt);

		// Text search is initialised only when OAuth consumer properties are configured.
		if (Config.getInstance().getOAuthConsumerProperties() != null)
			Activator.getInstance().getService(ITextSearchInitialiserService.class).init(ctxt);
		//check for the old query timeout header
		ctxt.getRequest().removeHeaders("X-Jazz-Query-Timeout");
		//check for removed reqpro header
		ctxt.getRequest().removeHeaders("X-com-ibm-rdm-reqpro-migration-request");
		//only allow this header if we are in a debug environment
		if (getAllowQueryCap() == false)
			ctxt.getRequest().removeHeaders("X-RM-Query-Timeout-Enable");


    	
		// handles data redirect for read requests
		if ("GET".equals(ctxt.getRequest().getRequestLine().getMethod())){
			// Data redirect is tried only for GET. When the redirect service handles the request,
			// its response is returned and nothing below runs.
			if(allowsDataRedirect()){
				IRedirectHandlerService redirectService = Activator.getInstance().getService(IRedirectHandlerService.class);
				if (redirectService.handleRequest(ctxt))
	        		return ctxt;
			}    				
		}
    	
    	//check if it's compact request. If so handle compact request. 
    	if(supportsCompactRendering()){
    		// Compact responses are written and returned here, before the internal-header and
    		// license checks below, so those checks do not run for compact requests.
    		CompactParams compactParams = (CompactParams) ctxt.getRestParams().copy(new CompactParams());
    		CompactRenderingUtil compactRenderingUtil = new CompactRenderingUtil();
    		if(compactRenderingUtil.appliesTo(compactParams)){
    			IServiceResponse compactResponse = compactRenderingUtil.handleCompactRenderingRequest(compactParams);    			
    			DefaultExchangeHTTPSerializer.INSTANCE.passthru(compactResponse, ctxt.getResponse());
    			return ctxt;
    		}
    	}
    	
    	//Internal services require a header to be present
    	if (checkInternal() && !InternalHttpExecutionContext.isBasedOnInternalRdpRequest(ctxt.getRequest(), params)) {
    		handleNullInternalDomainService(ctxt.getRequest() );
    	}
    	
    	// license check service
    	if (requiresLicenseCheck()) {
    		ILicenseCheckService licenseCheckService = Activator.getInstance().getService(ILicenseCheckService.class);
    		licenseCheckService.handleRequest(ctxt);
    		// The TRS check runs only in addition to the normal license check, never on its own.
    		if(requiresTRSOperation()){
    			licenseCheckService.handleTRSRequest(ctxt);
    		}
    	}
    	
    	// develop ISR and allow the underlying JFS mechanism to handle them.
		ISR = createISR(params);
		// A null ISR falls back to the doXxx handlers, whose defaults throw method-not-allowed.
		// Methods other than these five, such as OPTIONS and TRACE, run no handler and return the
		// context's response as is.
		if (ISR != null)
		{
			IServiceExchange exchange = ISR.executeWithExchange();
			serializeISR(exchange, ctxt);
		}
		else
		{
			if (RRSRestServiceBase.isGET(ctxt))
				doGetInternal(ctxt);
			else if (RRSRestServiceBase.isHEAD(ctxt))
				doHeadInternal(ctxt);
			else if (RRSRestServiceBase.isPUT(ctxt))
				doPutInternal(ctxt);
			else if (RRSRestServiceBase.isPOST(ctxt))
				doPostInternal(ctxt);
			else if (RRSRestServiceBase.isDELETE(ctxt))
				doDeleteInternal(ctxt);
		
		
		}
		return ctxt;
    }
    
	private void handlePossibleCSRFAttack(HttpRequest request) {
		StringBuilder errBuilder = new StringBuilder();

		// Every header is logged, with credentials masked, before the request is rejected with
		// 400.
		for (Header h : request.getAllHeaders()) {
			errBuilder.append("\t" + h.getName() + " : " + valueForLog(h) + "\n");
		}

		getLogger()
				.warn(NLS.bind(
						RRSNLS.getNLS(ServerMessages.class).CSRF_Vulnerability_Request_Log,
						request.getRequestLine().toString(),
						errBuilder.toString()));

		throw RRSException
				.newBadRequestException(RRSNLS.getNLS(ServerMessages.class).CSRF_Vulnerability);
	}

	/**
	 * header value as written to the log, credentials are masked
	 */
	private static String valueForLog(Header h) {
		String name = h.getName();
		// Header names are compared case-insensitively because HTTP header names are
		// case-insensitive. Only these two credential headers are masked.
		if ("Authorization".equalsIgnoreCase(name) || "Cookie".equalsIgnoreCase(name)) {
			return "***";
		}
		return h.getValue();
	}
    
    /**
     * get value We'll only allow to cap query if we are in a debug env
     * @return
     */
    protected boolean getAllowQueryCap()
	{
		return Activator.getInstance().getService(IConfig.class).getRDMDebugEnabled();
	}
    
    /**
     * handles the case where an internal service is called without the internal header
     * 
     * @param request
     * @throws RRSException
     */
    private void handleNullInternalDomainService(HttpRequest request) throws RRSException
    {
    	StringBuilder errBuilder = new StringBuilder();
    	errBuilder.append("CRRRS4142E  getInternalRequestHandlerService(context) returned null. Could not retrieve a suitable IInternalDomainService given the request.\n");
    	errBuilder.append("The Request that led to the failure was:\n");
    	
    	for(Header h : request.getAllHeaders()){
    		// Each line is prefixed with the request method so the log shows which call lacked the
    		// internal header.
    		errBuilder.append("\t" + request.getRequestLine().getMethod() + " REQUEST " + h.getName() + " : " + valueForLog(h) + "\n");
    	}
		getLogger().error(errBuilder.toString());
		
		String errMsg = "CRRRS4142E  getInternalRequestHandlerService(context) returned null.";
		
		errMsg +=  " This error used to report 'The requested service requires a private header'.";
		throw RRSException.newMethodForbiddenException(errMsg);
    }
    
    
    private static boolean isProjectContextValid(HttpRequest context)
	{
		ProjectContext pc = new ProjectContext(context);

		String owningUrl = pc.getOwningContextUrl();
		if (owningUrl == null)
			return false;
		if (owningUrl.length() == 0)
			return false;
		// A comma means more than one owning context was given, which is rejected here.
		if (owningUrl.contains(","))
			return false;

		owningUrl = pc.getOwningContextUrl();
		if (owningUrl != null && !owningUrl.startsWith("/")) {
			return true;
		}
		return false;
	}
    
	/**
	 * this method should return true if serving data is not allowed for this request and an error response was written,
	 * it asks the repository access manager
	 * 
	 * @param httpRequest
	 * @return true if the request has been answered with an error response
	 */
    protected boolean checkRepositoryState(HttpRequest httpRequest, HttpResponse httpResponse) throws Exception
    {
		// The state is recalculated only when the first check fails, so open repositories avoid
		// that cost. The error response is written only if the second check also fails.
		IRepositoryAccessManager service = getService(IRepositoryAccessManager.class);
		//check for access to the repository, recalculate the state if needed
		if (!service.isOpenForBusiness(httpRequest)){
			service.recalculateRepositoryState();
			if (!service.isOpenForBusiness(httpRequest)){
				service.makeErrorResponse(httpRequest, httpResponse);
		    	return true;
			}
		}
		return false;
    }
    
    /**
	 * overload to provide alternative ways of authentication need before serving the client request
	 * 
	 * @param requestURI
	 * @return true if any authentication is needed.
	 */
    protected boolean performAuthentication(String requestURI)
    {
		// By default every request goes through authentication. Subclasses return false to skip
		// the authorization challenge.
		return true;
    }
    
    /**
     * Get Servicegroup name for logger.
     */
	protected String getServiceGroupName()
	{
		return this.getClass().getCanonicalName();
	}

}
