package com.ibm.rdm.fronting.server.core.internal;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentType;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.RRSConstants;
import com.ibm.rdm.fronting.server.common.jena.core.JFSChangeAPI;
import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;
import com.ibm.rdm.fronting.server.common.util.SecurityUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.ServiceParams;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.request.bufferedContent.IHttpRepeatableContentProvider;
import com.ibm.rdm.fronting.server.core.request.bufferedContent.internal.HttpBufferedContentProvider;
import com.ibm.rdm.fronting.server.core.storage.ChangeSet;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Execution context.  Used to pass instance specific information along request handling flow.
 */
public class InternalHttpExecutionContext implements IDoNothingInterface {

	private IHttpRepeatableContentProvider requestResponseBuffer;

	private HttpRequest request;

	private HttpResponse response;

	/**
	 * The page size for paged-queries.
	 */
	private int pageSize = -1;

	/**
	 * The active change set associated with the request.  Can be null.  Modifications should be made through the
	 * ChangeSet wrapping objects.
	 */
	private ChangeSet changeSet;
	private ChangeSet commitErrorChangeSet;
	private Object CHANGESET_SYNC = new Object();
	
	/**
	 * The last page identifier in a paged-query.
	 */
	private BigInteger lastIdentifier;

	boolean isPreAuth = false;
	private String serviceName;

	/**
	 * Context Objects. Sub processors can add static objects into the context so that each may be consumed downstream
	 */
	
	public ConcurrentHashMap<String, Object> contextObjects = new ConcurrentHashMap<String, Object>();

	private final String REQPRO_BASELINE_URL = "reqproMigration/baselinearchive" ;

	public InternalHttpExecutionContext() {
		super();
	}

	/**
	 * Constructor
	 *
	 * @param request
	 * @param response
	 */
	public InternalHttpExecutionContext( HttpRequest request, HttpResponse response )
	{
		super();
		this.request = request;
		if(this.request!=null)
			setActiveChangeSet((ChangeSet)request.getParams().getParameter("changeset")); //$NON-NLS-1$
		normalizeRequestContentTypeToMimeType();
		this.response = response;
		this.requestResponseBuffer = new HttpBufferedContentProvider(getRequest(), getResponse());
	}

	public IHttpClientWrapperService getClientWrapper() {
		if ( isPreAuth ) {
			return (IHttpClientWrapperService)Activator.getInstance().getService(IPreAuthorizedHttpClientWrapperService.class);
		}
		return (IHttpClientWrapperService)Activator.getInstance().getService(IHttpClientWrapperService.class);
	}

	/**
	 * @param request the request to set
	 */
	public void setRequest(HttpRequest request) {
		Header contentTypeHeader = request.getFirstHeader("Content-Type");
		if (contentTypeHeader != null)
		{
			String contentType = contentTypeHeader.getValue();
			if((contentType.startsWith(HttpContentTypes.WWWMultipartForm.getMimeType())) || contentType.startsWith(HttpContentTypes.MultipartHttp.getMimeType())){
				// contentType is not normalized for multipart/*, we should not normalize it
			} else {
				int charsetIndex = contentType.lastIndexOf(";");
				if ( charsetIndex > 0 ) {
					contentType = contentType.substring(0, charsetIndex);
					request.removeHeader(contentTypeHeader);
					request.addHeader("Content-Type",contentType);
				}
			}
		}

		// wrap the request unless it is already wrapped
		if (request instanceof WrappedHttpRequest)
		{
			this.request = request;
		}
		else if (request instanceof HttpEntityEnclosingRequest)
		{
			this.request = new WrappedHttpEntityEnclosingRequest((HttpEntityEnclosingRequest) request);
		}
		else
		{
			this.request = new WrappedHttpRequest(request);
		}
	}

	/**
	 * sets native httpRequest as the request in this http Exec context
	 * @param request
	 */
	public void setRequestForFakeContext(HttpRequest request){
			this.request = request;
	}

	/**
	 * @return the request
	 */
	public HttpRequest getRequest()
	{
		return this.request;
	}

	/**
	 * @param response the response to set
	 */
	public void setResponse(HttpResponse response)
	{
		this.response = response;
	}

	/**
	 * @return the response
	 */
	public HttpResponse getResponse()
	{
		return this.response;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @param serviceName the serviceName to set
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}


	public InternalHttpExecutionContext setPreAuth(boolean newPreAuthValue) {
		isPreAuth = newPreAuthValue;
		return this;
	}

	public boolean isPreAuth() {
		return isPreAuth;
	}

	public IHttpRepeatableContentProvider getBufferedContentProvider()	{
		return this.requestResponseBuffer;
	}

	/**
	 * Retrieves the OAuth token from the context.  If the request carries no token and
	 * is pre-authorized, the pre-authorized access token is returned.
	 * @return the access token, or null
	 */
	public OAuthAccessToken getOauthToken() {
		OAuthAccessToken accessToken = null;
		if(request != null) {
			Object object = request.getParams().getParameter("accessToken");
			if (object instanceof OAuthAccessToken) {
				accessToken = (OAuthAccessToken) object;
			}
		}
		if(accessToken == null) {
			if(isPreAuth())  {
				accessToken = RRSConstants.PREAUTH_ACCESS_TOKEN;
			}
		}

		return accessToken;
	}

	/**
	 * Gets the project context associated with the request.
	 * @return The value of the owning-context header.  Will return null if there is no
	 * request or the header is missing.
	 */
	public String getProjectContext() {
		if(request != null) {
			Header resourceContextHeader = request.getFirstHeader("net.galbenia.jfs.owning-context"); //$NON-NLS-1$
			if(resourceContextHeader != null) {
				return resourceContextHeader.getValue();
			}
		}
		return null;
	}

	/**
	 * @return True if this is a private service.  Marking a request as private will cause
	 * special behavior in certain services.
	 */
	public boolean isBasedOnInternalRdpRequest() {

		return isBasedOnInternalRdpRequest(getRequest(), null);
	}

	/**
	 *
	 * @param request
	 * @param restParams
	 * @return  True if this is a private service
	 */
	public static boolean isBasedOnInternalRdpRequest(HttpRequest request, RestParams restParams ) {

		boolean isInternalRdpDomainServiceRequest = false;
		if (RequestUtils.containsParameter(request, "private")) {
			isInternalRdpDomainServiceRequest = true;
		}
		else if (restParams!=null && "true".equalsIgnoreCase(restParams.getURI().getFirstParamValue("private"))) { //$NON-NLS-1$
			isInternalRdpDomainServiceRequest = true;
		} 
		else if (request.containsHeader("DoorsRP-Request-Type")) {
			Header internalServiceHeader = request.getFirstHeader("DoorsRP-Request-Type"); 
			if ("private".equals(internalServiceHeader.getValue())) 
			{
				isInternalRdpDomainServiceRequest = true;
			}
		}
		else 
		{ try {
			if (Config.getInstance().getRDMPrivateRequests()) { 
				isInternalRdpDomainServiceRequest = true;
			}
		} catch (IllegalStateException e) {}
	}
	return isInternalRdpDomainServiceRequest;
	}

	/**
	 * Normalizes request content types to simple mime type.  Content-Type parameters
	 * are cleared, except for multipart types.
	 */
	private void normalizeRequestContentTypeToMimeType() {
		Header contentTypeHeader = request.getFirstHeader("Content-Type");
		if (contentTypeHeader != null)
		{
			String headerValue = contentTypeHeader.getValue();
			if((headerValue.startsWith(HttpContentTypes.WWWMultipartForm.getMimeType())) || headerValue.startsWith(HttpContentTypes.MultipartHttp.getMimeType())){
				// contentType is not normalized for multipart/*, we should not normalize it
			} else {
				// First section is the content mime type
				String[] headerValueSegments = headerValue.split(";");
				if(headerValueSegments.length > 1) {
					String contentMimeType = headerValueSegments[0];
					request.setHeader("Content-Type", SecurityUtil.sanitizeHeader(contentMimeType));
				}
			}
		}
	}

	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * @return The active changeset
	 */
	public ChangeSet getActiveChangeSet() {
		synchronized (CHANGESET_SYNC) {
			return changeSet;
		}
	}

	/**
	 * Sets the active changeset
	 *
	 * @param changeSet
	 */
	public void setActiveChangeSet(ChangeSet changeSet) {
		synchronized (CHANGESET_SYNC) {
			this.changeSet = changeSet;
		}
	}

	/**
	 * Starts a new change set if none is active
	 *
	 * @return true if a new change set was created
	 */
	public boolean startChangeSet() {
		synchronized (CHANGESET_SYNC) {
			if(changeSet == null) {
				changeSet = (ChangeSet)((IStorageService)Activator.getInstance().getService(IStorageService.class)).createChangeSet(getStorageParams()).getAdapter(ChangeSet.class);
				return true;
			}
			return false;
		}
	}

	public JFSChangeAPI commitChangeSet() throws Exception {
		synchronized (CHANGESET_SYNC) {
			JFSChangeAPI changeResource = null;
			if(changeSet != null) {
				try {
					StorageParams storageParams = getStorageParams();
					storageParams.setChangeSet(changeSet);

					changeResource = (JFSChangeAPI)((IStorageService)Activator.getInstance().getService(IStorageService.class)).commitChangeSet(storageParams).getAdapter(JFSChangeAPI.class);
					String changesetXsdModified = DateFormatUtil.format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", changeResource.getChange().getModified());
					getResponse().setHeader("X-Last-Modified-XSD", changesetXsdModified);
					commitErrorChangeSet = null;
				}
				catch(Throwable t){
					commitErrorChangeSet = changeSet;
					if(t instanceof Exception) {
						throw (Exception)t;
					}
					else {
						throw new Exception(t);
					}
				}
				finally {
					changeSet = null;
				}
			}
			return changeResource;
		}
	}

	public JFSChangeAPI rollbackChangeSet(){
		synchronized (CHANGESET_SYNC) {
			JFSChangeAPI changeResource = null;
			if(changeSet == null) {
				changeSet = commitErrorChangeSet;
			}
			if(changeSet != null) {
				try {
					changeResource = (JFSChangeAPI)((IStorageService)Activator.getInstance().getService(IStorageService.class)).rollbackChangeSet(getStorageParams()).getAdapter(JFSChangeAPI.class);
				}
				finally {
					commitErrorChangeSet = null;
					changeSet = null;
				}
			}
			return changeResource;
		}
	}

	
	/**
	 * @return the lastIdentifier
	 */
	public BigInteger getLastIdentifier() {
		return lastIdentifier;
	}

	/**
	 * @param nextPage the lastIdentifier to set
	 */
	public void setLastIdentifier(BigInteger nextPage) {
		this.lastIdentifier = nextPage;
	}

	/**
	 * Returns a representation of the request parameters
	 *
	 * @return RestParams
	 */
	public RestParams getRestParams() {

		RestParams params = new RestParams();

		if(request != null) {

			Map<String,Object> paramMap = populate(RestParams.class, request);
			params.internalSetParameters(null,paramMap,false);
			params.setURI(request.getRequestLine().getUri());
			params.setMethod(request.getRequestLine().getMethod());
		}

		HttpContentType ct = HttpContentTypes.fromString(params.getContentType());

		if(ct!=null && "application/x-www-form-urlencoded".equals(ct.getMimeType())){

			//merge the URI params and the form params and
			//then replace them with the final URI on the RestParams object

			ListMultimap<String,String> merged = params.getURI().getAllParams();
			merged.putAll(params.getAllParams());
			URIUtil.ParsedURI uri = params.getURI().setParams(merged);
			params.setURI(uri);
		}

		return params;
	}

	/**
	 * Returns StorageParams built from the request parameters
	 *
	 * @return StorageParams
	 */
	public StorageParams getStorageParams() {

		Map<String, Object> paramMap = populate(StorageParams.class, request);

		StorageParams params = new StorageParams();
		params.internalSetParameters(null,paramMap,false);
		return params;
	}

	public StorageParams getOauthStorageParams() {

		Map<String,Object> paramMap = Maps.newHashMap();
		Object object = request.getParams().getParameter("accessToken");
		if (object instanceof OAuthAccessToken) 
		{
			paramMap.put("oauth", object);
		}
		if(isPreAuth())  
		{
			paramMap.put("oauth", RRSConstants.PREAUTH_ACCESS_TOKEN);
		}
		StorageParams params = new StorageParams();
		params.internalSetParameters(null,paramMap,false);
		return params;
	}

	/**
	 * Creates a new ServiceParams object and populates it with the current request's
	 * paramaters
	 *
	 * @return ServiceParams
	 */
	public ServiceParams getParams(){

		CoreParams core = new CoreParams();
		Map<String,Object> allParams = core.internalGetParameters();
		allParams.putAll( populate(StorageParams.class, request) );
		allParams.putAll( populate(QueryParams.class, request) );

		return core;
	}

	public QueryParams getQueryParams(){
		Map<String, Object> paramMap = populate(QueryParams.class, request);
		QueryParams params = new QueryParams();
		params.internalSetParameters(null,paramMap,false);
		params.setProjectContext(null);
		return params;
	}

	private Map<String,Object> populate(Class<? extends ServiceParams> clazz, HttpMessage msg) {
		try {

			ServiceParams  params = clazz.newInstance();

			Map<String,Object> p = Maps.newConcurrentMap();

			// put all context objects into map
			if (contextObjects != null && ! contextObjects.isEmpty())
				for(String type: contextObjects.keySet()) {
					if (!type.startsWith("user.key" )) {
						p.put("user.key." + type, contextObjects.get(type));
					}else {
						p.put(type, contextObjects.get(type));
					}
				}
			
			//pre-build a multimap so no one has to search for the header of interest
			ImmutableListMultimap<String, Header> index = Multimaps.index(
					Arrays.asList(msg.getAllHeaders()),
					new Function<Header, String>()
					{
						public String apply(Header header) {
							return header.getName().toLowerCase(Locale.US);
						}
					});

			//now populate anything that has the name of a registered header param
			Iterator<String> headers = params.internalHeaderNames();
			while(headers.hasNext()){
				String headerName = headers.next();
				Header h = Iterables.getFirst(index.get(headerName.toLowerCase(Locale.US)),null);
				if(h!=null){
					if(h.getValue()!= null){
						p.put(headerName,h.getValue());
					}
				}
			}

			Object object = msg.getParams().getParameter("accessToken");

			if (object instanceof OAuthAccessToken) {
				p.put("oauth", object);
			}
			if(isPreAuth()){
				p.put("oauth", RRSConstants.PREAUTH_ACCESS_TOKEN);
			}

			if(getActiveChangeSet() != null) {
				p.put("changeset", getActiveChangeSet());
			}
			if(msg instanceof HttpEntityEnclosingRequest){

				HttpEntityEnclosingRequest e = (HttpEntityEnclosingRequest)msg;
				if (shouldBuffer()) {
					WrappedHttpEntityEnclosingRequest.ensureBufferedRequest(e);
				}
				HttpEntity entity = e.getEntity();
				if(entity != null){
					try{
						
						if (shouldBuffer()) {
							p.put("stream", StreamUtil.copy(entity.getContent(), true));
						}
						else {
							p.put("stream", entity.getContent());
						}
					}
					catch(Exception ex){
						LogFactory.getLog(this.getClass()).warn("Stream copy to restParams failed...this may result in errors",ex);
					}
				}
			}

			return p;

		}
		catch(Exception e){
		   throw new RuntimeException(e);
		}
	}

	private boolean shouldBuffer() {
		if (request.getRequestLine().getUri().contains(REQPRO_BASELINE_URL)) {
			return false;
		}

		return true;
	}

	/**
	 * Makes printable request and response.
	 */
	public String toString () {
		StringBuffer retVal = new StringBuffer();
		if (getRequest() != null) {
		retVal.append("---------------REQUEST---------------\n");
		retVal.append(getRequest().toString());
		retVal.append("\n-------------END-REQUEST-------------\n");
		}

		if (getResponse() != null) {
			retVal.append("\n-------------RESPONSE---------------\n");
			retVal.append(getResponse().toString());
			retVal.append("\n------------END-RESPONSE-------------\n");
		}
		return retVal.toString();

	}

	public Object getObject(String key){
		Object object = contextObjects.get(key);
		return object;
	}
	public void putObject(String key, Object object){
		if (object == null)
		{
			contextObjects.remove(key);
			return;
		}
		contextObjects.put(key, object);
	}

	public void doAtestExtractRefactoring() {
	}

	public void share(InternalHttpExecutionContext httpCtx) {
		if (httpCtx instanceof InternalHttpExecutionContext){

			ConcurrentHashMap<String, Object> newMap = new ConcurrentHashMap<String, Object>();
			newMap.putAll(this.contextObjects);
			newMap.putAll(((InternalHttpExecutionContext) httpCtx).contextObjects);

			 this.contextObjects = newMap;
			 ((InternalHttpExecutionContext) httpCtx).contextObjects = newMap;
		}
	}


}
