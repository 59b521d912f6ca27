/*
 * Runs every HTTP request for a REST service through one shared pipeline, then hands the work to a
 * subclass-supplied IInternalDomainService. service() wraps the request and response, switches the
 * thread locale, starts timers, counters and wire logging, and rewrites composite ETags before
 * calling performService. It then restores the locale and, in its finally block, post-processes
 * the response. performService checks repository state, authorization and the server-rename
 * header, then dispatches by method name to doGet, doPut and the other handlers. Each of those
 * funnels through handleMethod into runInternalMethod, which applies redirect, compact rendering,
 * license and CSRF checks before delegating. Exceptions at any stage become HTTP error responses
 * through handleInternalServiceException, sendError and doSendError, and a thread-local flag keeps
 * wire logging to the outermost service() call on a thread.
 */
package com.ibm.rdm.fronting.server.core.internal;

import com.google.common.base.Objects;
import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;
import com.google.common.io.CharStreams;
import com.google.common.io.LineProcessor;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.RMRestClientBridge;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.HttpContentType;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.log.HttpLogService;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.compact.internal.CompactParams;
import com.ibm.rdm.fronting.server.compact.internal.CompactRenderingUtil;
import com.ibm.rdm.fronting.server.core.DefaultExchangeHTTPSerializer;
import com.ibm.rdm.fronting.server.core.IExchangeHTTPSerializer;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.jpi.internal.InternalServiceExchange;
import com.ibm.rdm.fronting.server.core.repository.IRepositoryAccessManager;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.servlet.StreamingHttpResponse;
import com.ibm.rdm.fronting.server.counter.CounterService;
import com.ibm.rdm.fronting.server.counter.ICounter;
import com.ibm.rdm.fronting.server.counter.TimeCounter;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.license.ILicenseCheckService;
import com.ibm.rdm.fronting.server.redirect.IRedirectHandlerService;
import com.ibm.rdm.fronting.server.rrs.modules.internal.CompositeETag;
import com.ibm.rdm.fronting.server.services.RMBridgeService;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.debug.internal.DebugServiceInternal;
import com.ibm.rdm.fronting.server.util.ClientCapabilityProvider;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.HttpLoggingUtil;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.jfs.app.RestService;
import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.servlet.BridgeRestService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.galbenia.ajax.BootstrapProperties;
import net.oauth.OAuth;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.EnglishReasonPhraseCatalog;
import org.apache.http.protocol.HTTP;
import org.apache.log4j.NDC;
import org.eclipse.osgi.util.NLS;

public abstract class RRSRestServiceBase extends RMBridgeService {

	/**
	 * When false, service() creates a BridgeRestService and initializes its team context before
	 * handling requests; the field is public and static, so one value is shared by every instance
	 * and thread.
	 */
	public static boolean DISABLE_TEAM_INIT = true;
	
	private static final Log perfLogger = PerfLog.getPerfLogger(RRSRestServiceBase.class);
	
	/**
	 * Resolved once when the class loads; the same text is used both as the X-RRS-servername
	 * header value and as the 412 message when a client's rename etag is out of date.
	 */
	private static final String SERVER_HAS_BEEN_RENAMED_MSG = ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ServerHasBeenRenamed; 
	/**
	 * Header that carries the server-rename etag: checkServerRenameHeader compares it,
	 * setServerRenameHeader writes it, and doSendError saves and restores it around error
	 * rendering.
	 */
	private static final String X_RRS_SERVERNAME = "X-RRS-servername"; //$NON-NLS-1$
	
	/**
	 * Wire logger; when its debug level is on, service() dumps the outermost request and response
	 * text line by line with "REQ >>" and "RES <<" prefixes.
	 */
	private static Log RM_WIRE = LogFactory.getLog("com.ibm.rdm.fronting.server.wire"); //$NON-NLS-1$

	/**
	 * Per-thread marker telling whether a service() call is already under way on this thread; each
	 * thread starts at FALSE, so its first call counts as the outermost one.
	 */
	private static ThreadLocal<Boolean> REENTRANT = new ThreadLocal<Boolean>(){
		
		@Override
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}

	};

	
	/**
	 * Each of the five per-method handlers delegates to handleMethod, so GET, HEAD, PUT, POST and
	 * DELETE share one execution path; performService reaches them through its method switch, and
	 * a subclass can override one to change a single verb.
	 */
	public void doDelete(HttpRequest request, HttpResponse response) {
		handleMethod(request, response);
	}

	public void doGet(HttpRequest request, HttpResponse response) {
		handleMethod(request, response);
	}

	public void doHead(HttpRequest request, HttpResponse response) {
		handleMethod(request, response);
	}

	public void doPut(HttpRequest request, HttpResponse response) {
		handleMethod(request, response);
	}

	public void doPost(HttpRequest request, HttpResponse response) {
		handleMethod(request, response);
	}

	
    /**
     * Handles the request with perf logging, wire logging, etag translation and error handling.
     */
    public final boolean service(String methodName, HttpRequest req, HttpResponse res) {

    	// Team context setup happens only when the flag has been cleared, the service is not a
    	// servlet, no bridge is active and the request has no "streaming" parameter; a failure is
    	// only logged as a warning, so the request still proceeds.
    	if (!DISABLE_TEAM_INIT && !isServlet() && !RMRestClientBridge.isBridging()
    			&& req.getParams().getParameter("streaming")==null)
    	{
    		BridgeRestService bridge = new BridgeRestService();
    		try {
				bridge.initTeamContext();
			} catch (Exception e) {
				getLogger().warn("Error", e); //$NON-NLS-1$
			}
    	}

		PerfLog perfLog = PerfLog.getInstanceForLogger(PerfLog.commsPerfContextLogger, this, "service"); //$NON-NLS-1$
		
		// Reads whether an enclosing service() call on this thread is already running; only the
		// outermost call sets the flag and produces the request and response wire dumps.
		boolean reentrant = REENTRANT.get().booleanValue();
	
		if (!reentrant)
		{
			REENTRANT.set(Boolean.TRUE);
		}
		
		HttpRequest wrappedRequest;
		// Entity-enclosing requests get the wrapper that keeps their entity reachable; later casts
		// to WrappedHttpRequest (for toString(false) and getRequestLine) assume that either
		// wrapper is of that type.
		if (req instanceof HttpEntityEnclosingRequest)
		{
			wrappedRequest = new WrappedHttpEntityEnclosingRequest((HttpEntityEnclosingRequest)req);
		}
		else
		{
			wrappedRequest = new WrappedHttpRequest(req);
		}
		if (perfLog.isEnabled())
		{
			perfLog.setRequest(wrappedRequest);
			perfLog.startTiming();
		}
		
		if (!reentrant && RM_WIRE.isDebugEnabled())
		{
			// The request text is split into lines and each line is logged separately; characters
			// outside 0x20..0x7f are written as bracketed hex, so a tab appears as [0x9] and a
			// carriage return as [0xd].
			String requestDebug = ((WrappedHttpRequest)wrappedRequest).toString(false);

			try {
				
				CharStreams.readLines(CharStreams.newReaderSupplier(requestDebug), new LineProcessor<String>() {

					@Override
					public String getResult() {
						// The processor only logs, so there is no result to hand back to
						// readLines.
						return null;
					}
	
					@Override
					public boolean processLine(String line) throws IOException {
						StringBuilder b = new StringBuilder();
						for (char c : line.toCharArray())
						{
							if (c >= 0x20 && c <= 0x7f)
							{
								b.append(c);
							}
							else
							{
								b.append("["); //$NON-NLS-1$
								b.append("0x"); //$NON-NLS-1$
								b.append(Integer.toHexString(c));
								b.append("]"); //$NON-NLS-1$
							}
						}
						RM_WIRE.debug("REQ >> " + b.toString());				 //$NON-NLS-1$
						// Returning true keeps readLines going until the last line of the dump.
						return true;
					}});
			} catch (IOException e) {
				RM_WIRE.error("Error while outputing request", e); //$NON-NLS-1$
			}
		}
		
		HttpResponse wrappedResponse;
		// A StreamingHttpResponse is used without a wrapper, so the response wire dump in the
		// finally block is skipped for it, because that dump needs a WrappedHttpResponse.
		if (res instanceof StreamingHttpResponse)
		{
			wrappedResponse = res;
		}
		else
		{
			wrappedResponse = new WrappedHttpResponse(res);
		}
		
		
		
		
		// add counter for time spent working
		String url = RequestUtils.getRequestURI(wrappedRequest);
		// The counter's service name comes from the domain service's service info for this URL,
		// and falls back to the concrete class name when there is no domain service or no info for
		// the URL.
		String serviceName = null;
		
		IInternalDomainService internalRdpDomainService = this.getInternalRdpDomainService();
		if (internalRdpDomainService != null){
			RRCConstants.Service serviceInfoTemp = internalRdpDomainService.getServiceInfoTemp(url);
			if (serviceInfoTemp != null){
				serviceName = serviceInfoTemp.getName();
			}
		}
		
		if (serviceName == null){
			serviceName = this.getClass().getName();
		}
		// One time counter per group "RestServices", service name and HTTP method; the run started
		// here is stopped in the finally block and tagged with the request line.
		TimeCounter c = CounterService.getInstance().createCounter("RestServices", TimeCounter.class, serviceName,  //$NON-NLS-1$
				methodName, ICounter.Unit.Time);
		
		TimeCounter.Run r = c.start();
		
		// Time service request handling
		long startMillis = System.currentTimeMillis();
		// Saves the thread's current locale so the finally block can put it back after the
		// request's own locale has been applied for the handler.
		Locale current = RRSNLS.getCurrentLocale();
		RRSNLS.setCurrentLocaleFromRequest(wrappedRequest);
		
		boolean handled = true;
		try {
            HttpLoggingUtil.logServiceEntry(getHeadersLogger(url), wrappedRequest);
			// Turns composite If-Match and If-None-Match values into the plain tags the handlers
			// understand; this has to happen before dispatch, because the handlers compare against
			// their own ETags.
			processRequestEtags(wrappedRequest);

			
			// A false result means performService declined the request; the perf log then ends
			// with the "NOT-EXECUTED" marker.
			handled = performService(methodName, wrappedRequest, wrappedResponse);
			
			if (handled)
			{
				perfLog.setExtraMsg(wrappedResponse);
			}
		} catch (Exception ex) {
			// Any exception from the pipeline becomes an error response here; handled is forced to
			// true so the perf log does not report the request as not executed.
			handleInternalServiceException(ex, wrappedRequest, wrappedResponse, getLogger());
			perfLog.setExtraMsg(ex.toString());
			
			handled = true;
		} finally {			
			
			// Restored in finally so a failing handler cannot leave the request's locale on this
			// thread.
			RRSNLS.setCurrentLocale(current);
			
			// Clears the marker so a later service() call on this same thread starts out as the
			// outermost one again.
			REENTRANT.set(Boolean.FALSE);
          
			// Runs after the handler so the handler's own ETag is folded into a composite tag that
			// also carries the current mapping etag.
			processResponseEtags(wrappedResponse);

			// Placed after the ETag step so the iframe wrapper captures the final status, headers
			// and body, including the composite ETag.
			encodeDojoIFrameTransport(methodName, wrappedRequest, wrappedResponse);
			
			long endMillis = System.currentTimeMillis();
			// The elapsed milliseconds are passed to the exit log as a decimal string.
			long durationMillis = endMillis - startMillis;
            					
			HttpLoggingUtil.logServiceExit(getHeadersLogger(url), getResponseLogger(url), wrappedRequest, wrappedResponse, Long.toString(durationMillis));
			r.stop(((WrappedHttpRequest)wrappedRequest).getRequestLine().toString()); 

			// The response dump is limited to the outermost call and to wrapped responses, because
			// only WrappedHttpResponse offers toString(false).
			if (!reentrant && RM_WIRE.isDebugEnabled() && wrappedResponse instanceof WrappedHttpResponse)
			{
				WrappedHttpResponse wr = (WrappedHttpResponse)wrappedResponse;
				
				String responseDebug = wr.toString(false);

				try {					
					CharStreams.readLines(CharStreams.newReaderSupplier(responseDebug), new LineProcessor<String>() {

						@Override
						public String getResult() {
							return null;
						}
		
						@Override
						public boolean processLine(String line) throws IOException {
							StringBuilder b = new StringBuilder();
							for (char c : line.toCharArray())
							{
								if (c >= 0x20 && c <= 0x7f)
								{
									b.append(c);
								}
								else
								{
									b.append("["); //$NON-NLS-1$
									b.append("0x"); //$NON-NLS-1$
									b.append(Integer.toHexString(c));
									b.append("]"); //$NON-NLS-1$
								}
							}
							RM_WIRE.debug("RES << " + b.toString());				  //$NON-NLS-1$
							return true;
						}});
				} catch (IOException e) {
					RM_WIRE.error("Error while outputing request", e); //$NON-NLS-1$
				}
				
			}
			// null marks a normal end; the "NOT-EXECUTED" marker is written only when
			// performService returned false.
			perfLog.endTiming(handled ? null : "NOT-EXECUTED"); //$NON-NLS-1$
		}
		return handled;
    }

    /**
     * Does nothing unless the repository is open for business. When the response has an ETag
     * value, it replaces it with a composite of the current JPI mapping etag and the handler's
     * tag, so a later conditional request from the client carries both parts back to
     * processRequestEtags.
     */
    public static final void processResponseEtags(HttpResponse response) {

		IRepositoryAccessManager manager = (IRepositoryAccessManager) Activator.getInstance().getService(IRepositoryAccessManager.class);
		if (manager.getState() != IRepositoryAccessManager.RepositoryState.OPEN_FOR_BUSINESS) {
			return;
		}

		
		Header etag = response.getFirstHeader("ETag"); //$NON-NLS-1$
		if (etag != null && etag.getValue() != null) {
			// add the jpi etag to response if tags exist (Interop mode)

			String currentMappingEtag = getJPIEtag();

			CompositeETag ifMatch = CompositeETag.create(currentMappingEtag, etag.getValue());
			response.removeHeaders("ETag"); //$NON-NLS-1$
			response.setHeader("ETag", ifMatch.toString());
		}
	}

	/**
	 * Reverse of processResponseEtags: it splits composite tags in If-Match and If-None-Match,
	 * where element 0 is the mapping etag and element 1 is the handler's own tag. The wildcard "*"
	 * and absent headers are left untouched, and the step is skipped while the repository is not
	 * open for business.
	 */
	public static final void processRequestEtags(HttpRequest request) {
		IRepositoryAccessManager manager = (IRepositoryAccessManager) Activator.getInstance().getService(IRepositoryAccessManager.class);
		if (manager.getState() != IRepositoryAccessManager.RepositoryState.OPEN_FOR_BUSINESS) {
			// skip if the repository cannot process mappings
			return;
		}

		String ifMatchEtag = null;
		Header ifMatchHeader = request.getFirstHeader("If-Match"); //$NON-NLS-1$
		if (ifMatchHeader != null) {
			ifMatchEtag = ifMatchHeader.getValue();
		}
		if (ifMatchEtag != null && !"*".equals(ifMatchEtag)) { //$NON-NLS-1$
			String currentMappingEtag = getJPIEtag();

			CompositeETag ifMatch = CompositeETag.fromComposite(ifMatchEtag);

			if (!ifMatch.getETags().isEmpty()) {

				// Iterables.get with a null default yields null when the composite holds fewer
				// elements than requested, so a one-element composite gives a null actual tag.
				String mappingEtag = Iterables.get(ifMatch.getETags(), 0, null);
				String actualEtag = Iterables.get(ifMatch.getETags(), 1, null);

				// If-Match is rewritten to the bare tag only while the mapping etag is still
				// current; otherwise the header stays as the client sent it.
				if (currentMappingEtag.equals(mappingEtag)) {
					// we match on mapping etag, so send the request using the actual etag
					request.setHeader("If-Match", actualEtag);
				}
			}
		}

		String ifNoneMatchEtag = null;
		Header ifNoneMatchHeader = request.getFirstHeader("If-None-Match");  //$NON-NLS-1$ 
		if (ifNoneMatchHeader != null) {
			ifNoneMatchEtag = ifNoneMatchHeader.getValue();
		}
		if (ifNoneMatchEtag != null && !"*".equals(ifNoneMatchEtag)) { //$NON-NLS-1$
			String currentMappingEtag = getJPIEtag();

			CompositeETag ifNoneMatch = CompositeETag.fromComposite(ifNoneMatchEtag);

			if (!ifNoneMatch.getETags().isEmpty()) {

				String mappingEtag = Iterables.get(ifNoneMatch.getETags(), 0, null);
				String actualEtag = Iterables.get(ifNoneMatch.getETags(), 1, null);

				// A matching mapping etag leaves just the handler's tag. A changed mapping etag
				// removes If-None-Match entirely, so the handler cannot answer 304 on the basis of
				// a tag issued before the mapping changed.
				if (currentMappingEtag.equals(mappingEtag)) {
					request.setHeader("If-None-Match", actualEtag); //$NON-NLS-1$
				} else {
					request.removeHeaders("If-None-Match"); //$NON-NLS-1$
				}
			}
		}
	}

    
	/**
	 * Defers to the domain service when one exists; a service without a domain service allows data
	 * redirects.
	 */
	public boolean allowsDataRedirect() {
		if (getInternalRdpDomainService() != null) {
			return getInternalRdpDomainService().allowsDataRedirect();
		}
		return true;
	}
	
    /**
     * To be called from subclasses to handle common service calls or call doGet, doPut, etc. methods
     */
    protected boolean performService(String methodName, HttpRequest request, HttpResponse response)  throws Exception{
		// The capture token is opened before any check and closed in finally, so early returns and
		// exceptions also end the capture.
		String token = HttpLogService.getService().captureStart("client-service", NDC.get(), request.getRequestLine().getUri(), request.getRequestLine().getMethod()); //$NON-NLS-1$
		try {
			// A true result means the repository manager has already written an error response, so
			// dispatch stops here.
			if (checkRepositoryState(request, response)) {
				return true;
			}

			IAuthenticationService authService = (IAuthenticationService) getInternalServiceProvider().getService(IAuthenticationService.class);
			
			// When authorization is needed, the authentication service writes the response itself
			// and the request ends without reaching a method handler.
			if (authService.requiresAuthorization(request, response)) {
				authService.authorizeUser(request, response, allowsDataRedirect());
				return true;
			}
			
			// Add rename check, which throws 412 if header is out of date 
			checkServerRenameHeader(request, response);
	
			// fromString gives null for method names the enum does not know, and those go to
			// doOther instead of the switch.
			HttpMethod method = HttpMethod.fromString(methodName);
			
			if (method == null) { // must be some other method that we do not know
				doOther(methodName, request, response);
			}
			else{
				switch (method) {
				case OPTIONS:
					doOptions(request, response);
					break;
				case GET:
					doGet(request, response);
					break;
				case HEAD:
					doHead(request, response);
					break;
				case POST:
					doPost(request, response);
					break;
				case PUT:
					doPut(request, response);
					break;
				case DELETE:
					doDelete(request, response);
					break;
				case TRACE:
					doTrace(request, response);
					break;
				default:
					// Enum values without a case of their own, such as methods added to HttpMethod
					// later, are answered with 400 and the method name in the message.
					RestService.setError(response, HttpServletResponse.SC_BAD_REQUEST, NLS.bind("Unregonized method: {0}", methodName)); //$NON-NLS-1$
					break;
				}
			}
			
		} finally {
			HttpLogService.getService().captureEnd(token);
		}
        // The shown implementation reports every request as handled; only an override can return
        // false and trigger the "NOT-EXECUTED" perf marker in service().
        return true;
    }

	/**
	 * Reads the mapping etag through the service provider's IConfig. Any exception, or a null
	 * etag, yields the same fixed default literal that getJPIEtag uses, so the client and the
	 * server compare against a stable value.
	 */
	protected String getServerRenameEtag() {
		String currentEtag = null;
		IConfig service = (IConfig)getInternalServiceProvider().getService(IConfig.class);
		try {
			IJPIMappingService jpi = service.getJPIMappingService();
			currentEtag = jpi.getMappingsEtag();
		} catch (Exception e) {
			// fall back to the default etag below
		}
		
		if (currentEtag == null) {
			currentEtag = "\"0\"";
		}
		return currentEtag;
	}
	
    protected void setServerRenameHeader(HttpResponse response) {
    	response.setHeader(X_RRS_SERVERNAME, getServerRenameEtag());
    }
    
    /**
     * The check applies only when the client sent X-RRS-servername; an absent header passes. On a
     * mismatch (Objects.equal also treats null safely) the header is set to the rename message and
     * a 412 RRSException is thrown, which service() turns into the error response.
     */
    protected void checkServerRenameHeader(HttpRequest request, HttpResponse response) {
		String currentEtag = getServerRenameEtag();
		
		Header rename = request.getFirstHeader(X_RRS_SERVERNAME);
		
		if (rename != null){
			if (!Objects.equal(currentEtag, rename.getValue())) {
	            response.setHeader(X_RRS_SERVERNAME, SERVER_HAS_BEEN_RENAMED_MSG);
	            throw RRSException.newException(HttpStatus.SC_PRECONDITION_FAILED).setMessage(SERVER_HAS_BEEN_RENAMED_MSG).setRequest(request).setHttpResponse(response);
			}
		}
    }

	/**
	 * Only POST requests with the parameter dojo.iframe.transport=true are rewritten: the response
	 * body becomes an HTML page whose textarea holds JSON with statusCode, reasonPhrase, body and
	 * headers. For example, a 201 with body "ok" becomes a textarea holding statusCode 201, body
	 * "ok" and one object per header.
	 */
	private void encodeDojoIFrameTransport(String methodName, HttpRequest request, HttpResponse response)
	{

		HttpMethod method = HttpMethod.fromString(methodName);
		if (HttpMethod.POST == method)
		{
			boolean iframeTransport = Boolean.parseBoolean(RequestUtils.getFirstParameterValue(request, "dojo.iframe.transport", "false"));
			if (iframeTransport)
			{
				String body = ""; //$NON-NLS-1$
				// The body is read only when the content length is positive, so an unknown length
				// (-1) or a zero length leaves the body field empty; a read failure is logged and
				// also leaves it empty.
				if (response.getEntity()!=null && response.getEntity().getContentLength()> 0)
				{
					try
					{
						body = StreamUtil.entityToString(response.getEntity());
					} catch (IOException e)
					{
						getLogger().warn("Error encoding dojo iframe transport", e); //$NON-NLS-1$
					}

				}
				JSONObject obj = new JSONObject();

				obj.put("statusCode", response.getStatusLine().getStatusCode()); //$NON-NLS-1$
				obj.put("reasonPhrase", response.getStatusLine().getReasonPhrase()); //$NON-NLS-1$
				obj.put("body", body); //$NON-NLS-1$

				JSONArray headerArray = new JSONArray();
				for (Header h : response.getAllHeaders())
				{
					JSONObject headerObj = new JSONObject();
					// Each header becomes its own one-key object in the array, so repeated header
					// names such as several Set-Cookie values all survive.
					headerObj.put(h.getName(), h.getValue());
					headerArray.add(headerObj);
				}
				obj.put("headers", headerArray); //$NON-NLS-1$

				StringBuilder wrapped = new StringBuilder();
				wrapped.append("<html><body><textarea>"); //$NON-NLS-1$
				wrapped.append(obj.toString());
				wrapped.append("</textarea></body></html>"); //$NON-NLS-1$
				try
				{
                    // The original MIME type is kept when the response declared one, and HTML is
                    // used otherwise; the charset is set to utf-8 to match the StringEntity
                    // encoding.
                    HttpContentType ct = HttpContentTypes.fromHttpMessage(response);
					StringEntity ent = new StringEntity(wrapped.toString(), "utf-8"); //$NON-NLS-1$
                    if (ct != null)
                    {
                        ent.setContentType(ct.getMimeType() + "; charset=" + "utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    else
                    {
                        ent.setContentType(HttpContentTypes.HTML.getMimeType() + "; charset=" + "utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
					response.setEntity(ent);

				} catch (UnsupportedEncodingException e)
				{
				}
			}
		}
	}
	 /**
     * Subclasses need to return their logger
     */
    protected abstract Log getLogger();
    
    /**
     * Picks a per-service header logger named after the service info for the URL. It returns the
     * subclass logger when there is no service info or when any exception occurs, including a
     * missing domain service.
     */
    private Log getHeadersLogger(String url) {
		try {
			IInternalDomainService internalRdpDomainService = this.getInternalRdpDomainService();
			RRCConstants.Service serviceInfoTemp = internalRdpDomainService.getServiceInfoTemp(url);
			
			if (serviceInfoTemp == null) {
				return this.getLogger();
			}

			String headerServices = "com.ibm.rdm.fronting.server.headers.services." + serviceInfoTemp.toString(); //$NON-NLS-1$
			return LogFactory.getLog(headerServices);
		} catch (Exception e) {
			return this.getLogger();
		}    	
    }
    
    /**
     * Same lookup as getHeadersLogger but under the response logger prefix, so header and body
     * logging can be switched on separately for each service.
     */
    private Log getResponseLogger(String url) {
		try {
			IInternalDomainService internalRdpDomainService = this.getInternalRdpDomainService();
			RRCConstants.Service serviceInfoTemp = internalRdpDomainService.getServiceInfoTemp(url);
			
			if (serviceInfoTemp == null) {
				return this.getLogger();
			}

			String headerServices = "com.ibm.rdm.fronting.server.response.services." + serviceInfoTemp.toString(); //$NON-NLS-1$
			return LogFactory.getLog(headerServices);
		} catch (Exception e) {
			return this.getLogger();
		}
    }
    
    /**
     * Returns the domain service that handles the request, or null if the internal check fails
     */
    protected IInternalDomainService getInternalRequestHandlerService(InternalHttpExecutionContext context){
    	// Returns null when checkInternal() is true and the request was not built on an internal
    	// request; a subclass that overrides checkInternal to return false always gets its domain
    	// service.
    	IInternalDomainService domainService = this.getInternalRdpDomainService();
    	if (this.checkInternal() && !context.isBasedOnInternalRdpRequest()) {
    		return null;
    	}
    	return domainService;
    }
	
	/**
	 * Allows subclasses to disable the internal rdp service check
	 */
	protected boolean checkInternal() {
		// Default keeps the internal-request check on; runInternalMethod relies on the resulting
		// null to reject requests through handleNullInternalDomainService.
		return true;
	}
    
    /**
     * Subclasses need to return their InternalPdpDomainService
     */
    protected abstract IInternalDomainService getInternalRdpDomainService(); 
    
    public final IInternalDomainService getDomainService() {
    	return this.getInternalRdpDomainService();
    }
    
    protected abstract IInternalServiceProvider getInternalServiceProvider();

    /**
     * Wraps runInternalMethod with perf timing and an HTTP log capture and turns any exception
     * into an error response, so the doXxx methods never throw. The capture is closed in finally,
     * even after the early return from the catch block.
     */
    private void handleMethod(HttpRequest request, HttpResponse response){
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, this, "handleMethod"); //$NON-NLS-1$
		if (perfLog.isEnabled())
		{
			perfLog.setRequest(request);
			perfLog.startTiming();
		}
		String token = null;
		try {
			token = HttpLogService.getService().captureStart("client-handleMethod", NDC.get(), request.getRequestLine().getUri(), request.getRequestLine().getMethod()); //$NON-NLS-1$
			
			runInternalMethod(request, response);
		} catch (Exception ex) {
			perfLog.endTiming(ex);
			
			String serviceName = null;
			Throwable cause = null;
			InternalHttpExecutionContext context = new InternalHttpExecutionContext(request, response);
			
			// Failures while finding the cause or the service group name are ignored; serviceName
			// stays null and the general error branch runs.
			try {
				cause = ex.getCause();
				serviceName = getServiceGroupName(context);
	        }
	        catch (Exception e) {
	        	//nop, handled below
	        }

			// The explicit 400 path is taken only when the cause is a RuntimeException, the group
			// name ends in "ViewService" and the request carries OSLC-Core-Version 2.0; every
			// other exception uses the overload's default status.
			if (cause != null &&
					cause instanceof RuntimeException &&
					serviceName != null &&
					serviceName.endsWith("ViewService") &&
					isOSLCRequest(context))
			{
				handleInternalServiceException(ex, request, response, getLogger(), HttpServletResponse.SC_BAD_REQUEST);
			}
			else
			{
				handleInternalServiceException(ex, request, response, getLogger());

			}
			return;
		}
        finally
        {
        	HttpLogService.getService().captureEnd(token);
        	perfLog.endTiming(response);
        }
    }
    /**
     * Steps run in a fixed order. Rich clients are rejected, unsupported headers are stripped, and
     * GET redirects and compact rendering may answer early. Then the domain service is resolved,
     * license and CSRF checks run, and the request is executed. Moving a check after execution
     * would let an unchecked request through.
     */
    private void runInternalMethod(HttpRequest request, HttpResponse response)  throws Exception{
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, this, "runInternalMethod");
		perfLog.startTiming();
		long start = System.currentTimeMillis();

		InternalHttpExecutionContext context = new InternalHttpExecutionContext(request, response);
		
		ClientCapabilityProvider clientCapabilities = new ClientCapabilityProvider(context);
		
		if (clientCapabilities.isRichClient()){
			throw RRSException.newNotImplementedException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).RichClientNotSupported);
		}
		
	    //Remove jazz query timeout header which is not supported.
	    //Remove supplemental RRS query timeout header when query caps "deployment control" is disabled.
	    request.removeHeaders("X-Jazz-Query-Timeout");
	    request.removeHeaders("X-com-ibm-rdm-reqpro-migration-request");
	    // The query-timeout enable header is kept only when getAllowQueryCap() returns true, which
	    // by default follows the debug setting.
	    if (!getAllowQueryCap())
	    {
	        request.removeHeaders("X-RM-Query-Timeout-Enable");
	    }		
		
		// Redirects are tried only for GET, and only when the domain service allows data
		// redirects; a redirect that handles the request ends processing before any license or
		// CSRF check.
		if (isGET(context) && this.getInternalRdpDomainService().allowsDataRedirect()) {
			IRedirectHandlerService redirectService = (IRedirectHandlerService) Activator.getInstance().getService(IRedirectHandlerService.class);
			if (redirectService.handleRequest(context)) { // successfully handled request
				return;
			}
		}
		
        if (supportsCompactRendering())
        {
        	// The request's REST parameters are copied into CompactParams; when compact rendering
        	// applies, its result is serialized straight into the response and nothing else runs.
        	CompactParams compact = (CompactParams)context.getRestParams().copy(new CompactParams());
        	CompactRenderingUtil compactRendering = new CompactRenderingUtil();
        	
        	if (compactRendering.appliesTo(compact)){
        		IServiceResponse r = compactRendering.handleCompactRenderingRequest(compact);
        		DefaultExchangeHTTPSerializer.INSTANCE.passthru(r, context.getResponse());
        		return;
        	}
        }
		
		
		IInternalDomainService internalService = getInternalRequestHandlerService(context);
		
		// handleNullInternalDomainService throws unconditionally, so the code below never sees a
		// null internal service.
		if (internalService == null){
			handleNullInternalDomainService(request);
		}
		
		// The TRS check runs only inside the license branch, so a service that needs TRS but no
		// license check gets neither.
		if (internalService.requiresLicenseCheck()){
			ILicenseCheckService licenseCheckService = (ILicenseCheckService) Activator.getInstance().getService(ILicenseCheckService.class);
			licenseCheckService.handleRequest(context);
			if (internalService.requiresTRSOperation()){
				licenseCheckService.handleTRSRequest(context);
			}
		}
		
		if (internalService.requiresCSRFCheck()){
			// A request that fails the CSRF check is logged with its masked headers and rejected
			// with 400 before any handler sees it.
			if (!CSRFCheck.isCsrfSafe(context)){
				handlePossibleCSRFAttack(request);
			}
		}
		
		// A non-null service request is executed as an exchange and serialized by the domain
		// service. A null one falls back to the per-method internal handlers, and methods other
		// than the five listed then reach no handler at all.
		IServiceRequest createISR = internalService.createISR(context);
		if (createISR != null){
			IServiceExchange x = createISR.executeWithExchange();
			internalService.serializeISR(x, context);
		}
		else{ // if createISR returns null, we fall through to the old methods
			
		    if (isGET(context))
		    {
		    	internalService.doGetInternal(context);
		    }
		    else if (isHEAD(context))
		    {
		    	internalService.doHeadInternal(context);
		    }
		    else if (isPUT(context))
		    {
		    	internalService.doPutInternal(context);
		    }
		    else if (isPOST(context))
		    {
		    	internalService.doPostInternal(context);
		    }
		    else if (isDELETE(context))
		    {
				// For every service except the debug service, a DELETE must target a URI with a
				// resource mapping; a URI that cannot be mapped gets 403.
				if (!(internalService instanceof DebugServiceInternal)) {
					IRRSResourceMapping resourceMapping;
					try {
						resourceMapping = RequestUtils.getResourceMapping(Activator.getInstance(),
								RequestUtils.getRequestURI(context.getRequest()));
					} catch (IllegalArgumentException e) {
						throw RRSException.newException(HttpStatus.SC_FORBIDDEN);
					}
					String frontingResourceName = resourceMapping.getFrontingResourceName();
					// With && binding tighter than ||, a null fronting name gives 400, while a
					// blank one gives 400 only if the storage name is set. For example, null
					// always fails, "  " fails only with a storage name, and "abc" passes.
					if (frontingResourceName == null || frontingResourceName.trim().length() == 0
							&& resourceMapping.getAssociatedServiceInfo().getStorageName() != null) {
						throw RRSException.newBadRequestParametersException();
					}
				}
				internalService.doDeleteInternal(context);
			}
		}
		// Timing and the counter update run only on normal completion; the early returns for
		// redirect and compact rendering skip both, and so do exceptions.
		perfLog.endTiming(response);
   		updateCounterService(context, start, getLogger());
		
    }
    
	/**
	 * Logs the request line and every header, with credentials masked by loggableHeaderValue, and
	 * then throws a localized 400 RRSException, so this method never returns normally.
	 */
	private void handlePossibleCSRFAttack(HttpRequest request) {
		StringBuilder errBuilder = new StringBuilder();
		for (Header h: request.getAllHeaders()) {
			errBuilder.append(("\t" + h.getName() + " : " + loggableHeaderValue(h) + "\n"));
		}
		getLogger().warn(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).CSRF_Vulnerability_Request_Log, new String[] {request.getRequestLine().toString(),errBuilder.toString()}));
		throw RRSException.newBadRequestException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).CSRF_Vulnerability);
	}

	/**
	 * Header names are compared ignoring case, so "cookie" is masked as well; every other header
	 * value is logged as it is.
	 */
	private static String loggableHeaderValue(Header h) {
		// keep credentials and session cookies out of the log
		if ("Authorization".equalsIgnoreCase(h.getName()) || "Cookie".equalsIgnoreCase(h.getName())) {
			return "****";
		}
		return h.getValue();
	}
	
	/**
	 * Query-timeout control is tied to the debug setting by default; override to decide it
	 * differently.
	 */
	protected boolean getAllowQueryCap() {
		return ((IConfig) Activator.getInstance().getService(IConfig.class)).getRDMDebugEnabled();
	}

	/**
	 * Logs every request header, masked and prefixed with the method, then throws a
	 * method-forbidden RRSException; the caller depends on this never returning.
	 */
	private void handleNullInternalDomainService(HttpRequest request) throws RRSException {
		StringBuilder errBuilder = new StringBuilder();
		errBuilder.append("CRRRS4142E  getInternalRequestHandlerService(context) returned null. Could not retrieve a suitable IInternalDomainService given the request.\n");
		errBuilder.append("The Request that led to the failure was:\n");
		for (Header h: request.getAllHeaders()) {
			errBuilder.append(("\t" + request.getRequestLine().getMethod() + " REQUEST " + h.getName() + " : " + loggableHeaderValue(h)) + "\n");
		}
		getLogger().error(errBuilder.toString());
		String errMsg = "CRRRS4142E  getInternalRequestHandlerService(context) returned null.";
		errMsg += " This error used to report 'The requested service requires a private header'.";
		throw RRSException.newMethodForbiddenException(errMsg);
	}

	/**
	 * Non-RRSException failures passed through this overload get 400; an RRSException supplies its
	 * own status instead.
	 */
	public static void handleInternalServiceException(Exception ex, HttpRequest request,
			HttpResponse response, Log logger) {
		handleInternalServiceException(ex, request, response, logger, HttpServletResponse.SC_BAD_REQUEST);
	}

	/**
	 * CALMUnauthorizedException takes the OAuth path. For RRSException, a 500 code is rewritten to
	 * 400 before the status is read, and the reason phrase is chosen from the embedded response,
	 * then the original message, then the standard English phrase. For example, code 500 with
	 * message "boom" and no embedded response gives status 400 with reason "boom".
	 */
	public static void handleInternalServiceException(Exception ex, HttpRequest request,
			HttpResponse response, Log logger, int statusCode) {

		if (ex instanceof CALMUnauthorizedException) {
			handleCLMUnauthorizedException((CALMUnauthorizedException) ex, request, response);
			return;
		}
		String reasonPhrase = EnglishReasonPhraseCatalog.INSTANCE.getReason(statusCode, null);
		if (ex instanceof RRSException) {

			RRSException httpResponseEx = ((RRSException) ex);
			if (httpResponseEx.getErrorCode() == 500){
				httpResponseEx.setCode(HttpServletResponse.SC_BAD_REQUEST);
			}

			statusCode = httpResponseEx.getErrorCode();
			reasonPhrase = null;
			if (httpResponseEx.getResponse() != null && httpResponseEx.getResponse().getStatusLine() != null) {
				reasonPhrase = httpResponseEx.getResponse().getStatusLine().getReasonPhrase();
			}
			if (reasonPhrase == null) {
				reasonPhrase = ((RRSException) ex).getOriginalMessage();
			}
			if (reasonPhrase == null) {
				reasonPhrase = EnglishReasonPhraseCatalog.INSTANCE.getReason(statusCode, null);
			}

			boolean userAuthRequested = false;

			if (statusCode == HttpServletResponse.SC_UNAUTHORIZED || 
					(httpResponseEx.getResponse() != null && httpResponseEx.getResponse().getStatusLine().getStatusCode() == HttpServletResponse.SC_UNAUTHORIZED)) {
				userAuthRequested = handleAuthenticationFailure(request, httpResponseEx.getResponse(), response, logger);

				if (userAuthRequested) {
					return;
				}
			}

			try{
				// Stores the exception in the response parameters for later stages; a failure here
				// is only logged at debug so the error can still be sent.
				response.getParams().setParameter("com.ibm.rdm.Exception", ex); 
			} catch (Exception e) {
				// double-failure
				if (logger.isDebugEnabled())
				{
					logger.debug("CRRRS4122E  Double-fault: Error handling exception", e);  //$NON-NLS-1$
				}
			}
		}

		try{
			response.setStatusCode(statusCode);
			response.setReasonPhrase(reasonPhrase);
		} catch (Exception e) {
			// double-failure
			if (logger.isDebugEnabled())
			{
				logger.debug("CRRRS4122E  Double-fault: Error handling exception", e);  //$NON-NLS-1$
			}
		}

		// Prefers the RRSException's original message over getMessage(), and uses toString() when
		// the message is null or blank.
		String msg = ex.getMessage();
		String jtsHtmlResponse = null;
		if (ex instanceof RRSException) {
			RRSException httpResponseException = ((RRSException) ex);
			msg = httpResponseException.getOriginalMessage();
		}
		if (msg == null || msg.trim().length() == 0) {
			msg = ex.toString();
		}

		// When errors are logged, a random hex correlation id is written to the log together with
		// the stack trace and bound into the client message, so a user report can be matched to
		// the log entry.
		if (!HttpLoggingUtil.shouldLog(request, response) || !logger.isErrorEnabled()) {
			// don't render the detailed error info in response if we are told not to log the errors.
		} else {
			// bind it together
			String correlation = HttpLoggingUtil.randomHexLong();
			msg = NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).MoreInfoAtUniqueId, msg, correlation);
			logger.error(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ErrorLogUniqueIdEntry, correlation), ex);
		}

		ErrorInfo info = new ErrorInfo(request, response, statusCode, msg, jtsHtmlResponse, ex);

		sendError(info, logger);

		// Set after sendError, so the error body has already been written when this parameter
		// appears.
		response.getParams().setParameter("exception", ex); 
	}
	   	    
	/**
	 * Builds a 401 for a downstream authorization failure: the OAuth URL comes from the downstream
	 * response's X-jazz-web-oauth-url header, and all existing response headers are dropped first.
	 */
	private static void handleCLMUnauthorizedException(CALMUnauthorizedException e,
			HttpRequest incomingRequest, HttpResponse incomingResponse) {
		
		try {
			HttpResponse calmResponse = e.getCalmResponse();
		
		 	// Pull the 'X-jazz-web-oauth-url' header value from the CALM response
            URI redirectURL = new URI(HttpParseUtil.getHeaderValue("X-jazz-web-oauth-url", calmResponse));
            
            String requestUri = incomingRequest.getRequestLine().getUri();
            URI uri = new URI(incomingRequest.getRequestLine().getUri());
            List<OAuth.Parameter> parameters = OAuth.decodeForm(uri.getRawQuery());
            String params = "";
            for (OAuth.Parameter parameter : parameters) { 
                if (!parameter.getKey().equals("uri") &&
                    !parameter.getKey().equals("request_token_secret") &&
                    !parameter.getKey().equals("oauth_token")) {
                    if (params.length() > 0) {
                        params += "&";
                    }
                    params += parameter.getKey() + "=";
                    if (parameter.getValue() != null) {
                        params += parameter.getValue();
                    }
                }
            }
            int indexOf = requestUri.indexOf("?");
            if (indexOf != -1) {
                requestUri = requestUri.substring(0, indexOf);
                if (params != null && params.length() > 0) {
                    requestUri = requestUri + "?" + params;
                }
            }
            
           
            // Remove any headers that may be present in the response. 
            for (Header header : incomingResponse.getAllHeaders())
            	incomingResponse.removeHeader(header);

            // Set the status code to 401, add the OAuth URL to the X- header, set the WWW-Authenticate header
            // and add that to the response as well
            incomingResponse.setStatusCode(HttpServletResponse.SC_UNAUTHORIZED);
            incomingResponse.addHeader("X-jazz-web-oauth-url", redirectURL.toString());
            incomingResponse.addHeader("WWW-Authenticate", "DownstreamAuth");
            		
		} catch (Exception e1) {
			// Guava's propagate rethrows a RuntimeException as it is and wraps a checked exception
			// in a RuntimeException, so a missing or malformed OAuth URL surfaces to the caller.
			Throwables.propagate(e1);
		}
	}

	/**
	 * A streaming response gets an error body only if its stream can be reset; otherwise nothing
	 * more is written. Any failure while sending is logged at debug level and not rethrown.
	 */
	protected static void sendError(final ErrorInfo info, final Log logger)
	{
		try  {
			if (info.response instanceof StreamingHttpResponse)
			{
				StreamingHttpResponse streaming = (StreamingHttpResponse)info.response;
				if (streaming.resetStreamForError())
				{
					doSendError(info, logger);
				}
			}
			else
			{
				doSendError(info, logger);
			}

		} catch (Exception e) {
			logger.debug("CRRRS4122E  Double-fault: Error while reporting exception to client", e);   //$NON-NLS-1$
		}
	}

	/**
	 * Chooses an error body in order: a custom body from the RRSException, a JSON rename warning,
	 * a JSON service-unavailable message, an HTML page, and otherwise an ErrorUtils response by
	 * status. The saved X-RRS-servername header is restored in finally because several branches
	 * clear all headers.
	 */
	protected static void doSendError(final ErrorInfo errorInfo, final Log logger)
	{
		Header saveHeader = errorInfo.response.getFirstHeader(X_RRS_SERVERNAME);
		
		RRSException rrs = null;
		if (errorInfo.ex instanceof RRSException)
		{
			rrs = (RRSException)errorInfo.ex;
			if (rrs.getClientResponseHeaders() != null)
			{
				// Client headers from the exception are added up front; the custom-body and HTML
				// branches clear headers and add them again afterwards.
				for (Map.Entry<String,String> entry : rrs.getClientResponseHeaders().entrySet())
				{
					errorInfo.response.addHeader(entry.getKey(), entry.getValue());
				}
			}
		}

		try
		{			
			if (rrs!=null){

				String body = rrs.getClientResponseBody();
				// special case for a custom error body
				if (body != null){

					try
					{
						StringEntity entity = new StringEntity(body, HTTP.UTF_8);
						entity.setContentType(HttpContentTypes.HTML.getMimeType());
						errorInfo.response.setEntity(entity);

						// Clearing the headers drops everything set so far, so Content-Type and
						// the exception's headers are re-added right after, and the rename header
						// is restored by the finally block.
						errorInfo.response.setHeaders(new Header[0]);
						errorInfo.response.addHeader("Content-Type", ((RRSException) errorInfo.ex).getClientContentType().getMimeType());
						if (rrs.getClientResponseHeaders() != null)
						{
							for (Map.Entry<String,String> entry : rrs.getClientResponseHeaders().entrySet())
							{
								errorInfo.response.addHeader(entry.getKey(), entry.getValue());
							}
						}
					} catch (UnsupportedEncodingException e)
					{
					}         				            	
					return;
				}
			}

			boolean showHtml = false;
			
		        try {
		            // HTML is chosen when the request has no Accept header or accepts text/html;
		            // an Accept header that cannot be parsed also leads to HTML.
		            showHtml = !errorInfo.request.containsHeader("Accept") // If Accept header wasn't set, use HTML by default
		                    || HttpParseUtil.isMimeTypeAcceptable(errorInfo.request, HttpContentTypes.HTML.getMimeType(), null);
		        } catch (Exception e) {
		            showHtml = true;  //if accept header is invalid, return HTML to the client.
		            logger.debug("CRRRS4122E  While reporting error to client, the request had invalid header \"Accept: " + HttpParseUtil.getHeaderValue(errorInfo.request.getHeaders("Accept")) + "\", will use text/html output");
		        }
		        
		        // While a server rename is in progress, a 503 or 500 becomes a JSON warning with
		        // code CRRRS9301W and an X-RM-Server-Message-Code header instead of the usual
		        // error body.
		        if (Config.getInstance().isRenameInProgress() && (errorInfo.statusCode == HttpServletResponse.SC_SERVICE_UNAVAILABLE || errorInfo.statusCode == HttpServletResponse.SC_INTERNAL_SERVER_ERROR)) {
		        	try{
	   	        		String code = "CRRRS9301W";
	
	   	        		String message = ServerMessages.RRSRestServiceBase_ServerRename11;
	   	        		String explanation = ServerMessages.RRSRestServiceBase_ServerRename12;
	   	        		
	                    StringEntity entity = new StringEntity("{\"code\":\""+code+"\",\"message\":\""+ message+"\",\"explanation\":\"" + explanation + "\"}", HTTP.UTF_8);
	                    entity.setContentType(HttpContentTypes.Json.getMimeType());
	                    errorInfo.response.setEntity(entity);
	
	   	        		errorInfo.response.setHeader("X-RM-Server-Message-Code", "Warning");
	   	        		errorInfo.response.addHeader("Content-Type", HttpContentTypes.Json.getMimeType());
	   	        		
		        	} catch (UnsupportedEncodingException e) {
		        		Throwables.propagate(e);
		        	} finally {
		        		if (saveHeader != null) {
		        			errorInfo.response.addHeader(saveHeader);
		        		}
		        	}
		        } else if (rrs != null && rrs.getErrorCode() == HttpServletResponse.SC_SERVICE_UNAVAILABLE && rrs.getClientErrorMessage() != null){
	   	        	try {
	   	        		String code = rrs.getClientErrorMessage().getCode();
	
	   	        		String message = rrs.getClientErrorMessage().getMsg();
	   	        		String explanation = rrs.getClientErrorMessage().getExplanation();
	
	                    JSONObject json = new JSONObject();
	                    json.put("code", code);
	                    json.put("message", message);
	                    json.put("explanation", explanation);
	   	                        		   	        		
	                    BasicHttpEntity e = new BasicHttpEntity();
	                    e.setContent(StreamUtil.stringToUTFByteStream(json.toString()));
	                    e.setContentType(HttpContentTypes.Json.getMimeType());
	                    errorInfo.response.setEntity(e);
	                    
	                    errorInfo.response.setHeader("X-RM-Server-Message-Code", "Warning");
	                    errorInfo.response.addHeader("Content-Type", HttpContentTypes.Json.getMimeType());
	   	        	
	   	        	}finally {
	   	        		if (saveHeader != null) {
	   	        			errorInfo.response.addHeader(saveHeader);
	   	        		}
	   	        	}
		        } else if (errorInfo.msg != null && showHtml)
				{
		        	StringBuilder builder = new StringBuilder();
					// The title and heading hold the localized status text, the message is
					// XML-escaped in the paragraph, and the footer shows the application name and
					// version as "name/version".
					String reasonPhrase = TranslatedReasonPhraseCatalog.INSTANCE.getReason(errorInfo.statusCode);
					String errMsg = NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).HttpStatusCode_Error, errorInfo.statusCode, reasonPhrase);
					
					builder.append("<html><head><title>");
					builder.append(errMsg);
					builder.append("</title></head>");

					builder.append("<body><h1>");
					builder.append(errMsg);
					builder.append("</h1>");
					builder.append("<p>");
					
					builder.append(XMLUtil.escapeStringForXML(errorInfo.msg));
					if (errorInfo.underlyingJtsHtmlResponse != null)
					{
						builder.append("<iframe>");
						builder.append(errorInfo.underlyingJtsHtmlResponse);
						builder.append("</iframe>");
					}
					builder.append("<hr><i>");
					final java.lang.String name= BootstrapProperties.getApplicationName(Locale.getDefault());
			        final java.lang.String version= BootstrapProperties.getApplicationVersion(Locale.getDefault());
			        final java.lang.String agent= NLS.bind("{0}/{1}", name, version); //$NON-NLS-1$
			        builder.append(agent);
			        builder.append("</i></p>");
					builder.append("</body></html>");
			        try {
						StringEntity entity = new StringEntity(builder.toString(), HTTP.UTF_8);
						entity.setContentType(HttpContentTypes.HTML.getMimeType());
						errorInfo.response.setEntity(entity);
						  
			            errorInfo.response.setHeaders(new Header[0]);
			            errorInfo.response.addHeader("Content-Type", HttpContentTypes.HTML.getMimeType());
			            
			            // After re-adding the exception's headers the method returns early; the
			            // finally block still restores the rename header.
			            if (rrs != null && rrs.getClientResponseHeaders() != null) {
			    			for (java.util.Map.Entry<String, String> entry : rrs.getClientResponseHeaders().entrySet()) {
			    				errorInfo.response.addHeader(entry.getKey(), entry.getValue());
			    			}
			    			return;
			    		}
			        } catch (UnsupportedEncodingException e) {
			        }
				}
				else
				{
		            try {
		            	// A 304 is sent without body or Content-Type, since HTTP forbids a body
		            	// there; listed codes use the matching ErrorUtils writer, unlisted ones
		            	// fall back to internalError, and write IOExceptions are ignored.
		            	switch (errorInfo.statusCode) {
		            	case HttpServletResponse.SC_NOT_MODIFIED:
	  		            		errorInfo.response.setEntity(null);
	                            errorInfo.response.removeHeaders("Content-Type");
		            		break;
		            	case HttpServletResponse.SC_BAD_REQUEST:
		            		ErrorUtils.badRequest(errorInfo.request, errorInfo.response, errorInfo.msg);
		            		break;
		            	case HttpServletResponse.SC_UNAUTHORIZED:
		            		ErrorUtils.unauthorizedUser(errorInfo.request, errorInfo.response, errorInfo.msg);
		            		break;
		            	case HttpServletResponse.SC_FORBIDDEN:
		            		ErrorUtils.forbidden(errorInfo.request, errorInfo.response, errorInfo.msg);
		            		break;
		            	case HttpServletResponse.SC_NOT_FOUND:
		            		ErrorUtils.notFound(errorInfo.request, errorInfo.response, errorInfo.msg);
		            		break;
		            	case HttpServletResponse.SC_METHOD_NOT_ALLOWED:
		            		ErrorUtils.methodNotAllowed(errorInfo.request, errorInfo.response, errorInfo.msg);
		            		break;
		            	case HttpServletResponse.SC_PRECONDITION_FAILED:
		            		ErrorUtils.preconditionFailed(errorInfo.request, errorInfo.response, errorInfo.msg);
		            		break;
		            	case HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE:
		            		ErrorUtils.unsupportedMediaType(errorInfo.request, errorInfo.response, errorInfo.msg);
		            		break;
		            	case HttpServletResponse.SC_CONFLICT:
		            		ErrorUtils.conflict(errorInfo.request, errorInfo.response, errorInfo.msg);
		            		break;
		            	case HttpServletResponse.SC_NOT_IMPLEMENTED:
		            		ErrorUtils.notImplemented(errorInfo.request, errorInfo.response, errorInfo.msg);
		            		break;
		            	case HttpServletResponse.SC_SERVICE_UNAVAILABLE:
		            		ErrorUtils.serviceUnavailable(errorInfo.request, errorInfo.response, errorInfo.msg);
		            		break;
		            	case HttpServletResponse.SC_GONE:
							ErrorUtils.gone(errorInfo.request, errorInfo.response, errorInfo.msg);
							break;
						case HttpServletResponse.SC_NOT_ACCEPTABLE:
							ErrorUtils.notAcceptable(errorInfo.request, errorInfo.response, errorInfo.msg);
							break;
		            	default:
		            		ErrorUtils.internalError(errorInfo.request, errorInfo.response, errorInfo.msg);
		            		break;
		            	}
		            	
		            } catch (IOException e1) {
		            }
				}
		
		} finally {
			if (saveHeader != null) {
				errorInfo.response.addHeader(saveHeader);
			}
		}
	}

	/**
	 * Acts only when the downstream WWW-Authenticate header contains "invalid_expired_token": it
	 * expires the cookies and starts re-authorization. It returns true on success so the caller
	 * writes no error body; a failure is logged and returns false, so the normal error path
	 * continues.
	 */
	private static boolean handleAuthenticationFailure(HttpRequest request, HttpResponse clientResponse, HttpResponse globalResponse, final Log logger) {
		boolean userAuthRequested = false;
		Header header = clientResponse != null ? clientResponse.getFirstHeader("WWW-Authenticate") : null; //$NON-NLS-1$

		if (header !=null && header.getValue().contains("invalid_expired_token")) { //$NON-NLS-1$
			IAuthenticationService authService = (IAuthenticationService)  Activator.getInstance().getService(IAuthenticationService.class);
			authService.setExpireRRSCookies(globalResponse);
			try{
				authService.authorizeUser(request, globalResponse);
				userAuthRequested = true;
        	} catch (Exception e){
        		if(logger.isErrorEnabled())
        		{
        			logger.error(e);	        		        			
        		}	        		
	        }	    			    				  
		}
		return userAuthRequested;
	}

	/**
	 * A closed repository is checked twice, with a state recalculation in between, so a stale
	 * closed state does not reject the request; if it is still closed, the manager writes the
	 * error response and the method returns true.
	 */
	protected boolean checkRepositoryState(HttpRequest httpRequest, HttpResponse httpResponse) throws Exception {
		IRepositoryAccessManager repositoryStateManager = (IRepositoryAccessManager) getInternalServiceProvider().getService(IRepositoryAccessManager.class);
		if (!repositoryStateManager.isOpenForBusiness(httpRequest)) {
			// test to see if the state is stale?
			repositoryStateManager.recalculateRepositoryState();
			if (!repositoryStateManager.isOpenForBusiness(httpRequest)) {
				// the Repository Access Manager (RAM) handled the response
				repositoryStateManager.makeErrorResponse(httpRequest, httpResponse);
				return true;
			}
		}
		return false;
	}
    
	/**
	 * Runs only when the counter service is enabled, and then only traces the elapsed time. For
	 * example, group "a.FooService" and name "get" are logged as "a.FooService.get" with the
	 * duration in milliseconds.
	 */
	protected void updateCounterService(InternalHttpExecutionContext context, long start, Log logger) {
	   	
       	if (Config.getInstance().getRDMCounterServiceEnablement())
       	{
	   		long stop = System.currentTimeMillis();
	   		long diff = stop - start;
			
			String serviceGroupName = getServiceGroupName(context);
			String serviceName = getServiceName(context);
			
			if (serviceGroupName != null && serviceName != null) {
				String serviceFullName = serviceGroupName + "." + serviceName; //$NON-NLS-1$

				if (logger != null && logger.isTraceEnabled()) {
					logger.trace("[PERFORMANCE]: " + serviceFullName + " [ID]: " + NDC.get() + " [ELAPSED]: " + diff); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				}
			}
	   	}
	}
	
	/**
	 * Defaults to the concrete class's canonical name; handleMethod tests the result for a
	 * "ViewService" suffix.
	 */
	protected String getServiceGroupName(IDoNothingInterface context){
		return this.getClass().getCanonicalName();
	}
	
	/**
	 * Lower-cases the request method, so a GET request gives "get".
	 */
	protected String getServiceName(InternalHttpExecutionContext context){
		return context.getRequest().getRequestLine().getMethod().toLowerCase();
	}
    
	/**
	 * Off by default; overriding it to return true makes runInternalMethod try compact rendering
	 * before the domain service.
	 */
	protected boolean supportsCompactRendering(){
        return false;
    }

	
	 /**
     * Override if you have custom serialization of the ISR
     * @param exchange
     * @param context
     */
    public void serializeISR(IServiceExchange exchange, InternalHttpExecutionContext context) {
		// Serializes the exchange first and then overrides whatever status the serializer set: 201
		// for POST and 200 for every other method.
		HttpRequest httpRequest = context.getRequest();
    	HttpResponse httpResponse = context.getResponse();
    	
        passthru(exchange, httpResponse);
    	HttpMethod method = HttpMethod.fromString(httpRequest.getRequestLine().getMethod());

        if (method == HttpMethod.POST) {
        	httpResponse.setStatusCode(HttpServletResponse.SC_CREATED);
        }
        else {
        	httpResponse.setStatusCode(HttpServletResponse.SC_OK);
        }
    }
    
    /**
     * Wraps a bare service response in an exchange attributed to this class so it can go through
     * the same serializer lookup.
     */
    public static void passthru(IServiceResponse response, HttpResponse http) {
        passthru(new InternalServiceExchange(RRSRestServiceBase.class, response), http);
    }

    /**
     * Serialized the exchange to the output stream.  This generally will be dumb, assuming the proper
     * content type and such is set up already and all that.  If you need something smarter, subclass this
     * and have the service reference the special thing.
     */
    public static void passthru(IServiceExchange exchange, HttpResponse http) {
        Object o = null;
        // Uses the response's own IExchangeHTTPSerializer adapter when it has one; a
        // RuntimeException from getAdapter is swallowed and, like a null adapter, leads to
        // DefaultExchangeHTTPSerializer.
        try { o = exchange.getResponse().getAdapter(IExchangeHTTPSerializer.class); }
        catch (RuntimeException e) {}
        
        if (o == null) o = DefaultExchangeHTTPSerializer.INSTANCE;
        ((IExchangeHTTPSerializer)o).serialize(exchange, http);
    }
	
	public static boolean isOSLCRequest(InternalHttpExecutionContext context){
		Header OSLCCoreVersionHeader = context.getRequest().getFirstHeader("OSLC-Core-Version");
		
		// Only the exact value "2.0" counts as OSLC, so any other version string or a missing
		// header gives false.
		if (OSLCCoreVersionHeader != null && "2.0".equals(OSLCCoreVersionHeader.getValue())) {
			return true;
		}
		return false;
	}
	
	public static boolean isPAPIRequest(InternalHttpExecutionContext context){
		Header requestTypeHeader = context.getRequest().getFirstHeader("DoorsRP-Request-Type");
		
		// Only the exact header value "public 1.0" marks the request as this request type.
		if (requestTypeHeader != null && "public 1.0".equals(requestTypeHeader.getValue())) {
			return true;
		}
		return false;
	}
	
	public static boolean isGET(InternalHttpExecutionContext context){
		// The method name is compared case-sensitively with the library's upper-case constant
		// ("GET"), so a lower-case "get" would not match; isPOST, isPUT, isDELETE and isHEAD
		// follow the same rule.
		String method = context.getRequest().getRequestLine().getMethod();
		return HttpGet.METHOD_NAME.equals(method);
	}
	
	public static boolean isPOST(InternalHttpExecutionContext context){
		String method = context.getRequest().getRequestLine().getMethod();
		return HttpPost.METHOD_NAME.equals(method);
	}
	
	public static boolean isPUT(InternalHttpExecutionContext context){
		String method = context.getRequest().getRequestLine().getMethod();
		return HttpPut.METHOD_NAME.equals(method);
	}
	
	public static boolean isDELETE(InternalHttpExecutionContext context){
		String method = context.getRequest().getRequestLine().getMethod();
		return HttpDelete.METHOD_NAME.equals(method);
	}
	
	public static boolean isHEAD(InternalHttpExecutionContext context){
		String method = context.getRequest().getRequestLine().getMethod();
		return HttpHead.METHOD_NAME.equals(method);
	}
	
	public static URIUtil.ParsedURI getParsedRequest(InternalHttpExecutionContext context){
        // Parses the request URI that RequestUtils reconstructs into URIUtil's structured form.
        String requestURI = RequestUtils.getRequestURI(context.getRequest());
		URIUtil.ParsedURI parse = URIUtil.parse(requestURI);
		return parse;
	}
	 
	public static String getJPIEtag(){
		// Reads the mapping etag through the Config singleton. A null etag or a
		// TeamRepositoryException gives the fixed default literal, and other runtime exceptions
		// propagate; both ETag translators call this so they agree on the current value.
		IJPIMappingService jpiMappingService = Config.getInstance().getJPIMappingService();
		String currentMappingEtag;
		try {
			currentMappingEtag = jpiMappingService.getMappingsEtag();
			if (currentMappingEtag == null) {
				currentMappingEtag = "\"0\"";
			}
		} catch (TeamRepositoryException e) {
			// getting mappings should not blow up, default to '0'
			// and see logs for underlying cause
			LogFactory.getLog(RRSRestServiceBase.class).error("Error getting jpi mapping etag", e);
			currentMappingEtag = "\"0\"";
		}
		return currentMappingEtag;
	}
}
