/*
 * Forwards an incoming servlet request to another cluster node and relays that node's reply back
 * to the original caller. The constructor captures the service context and its servlet request.
 * createRequest then rebuilds an Apache HTTP request from the original method, URI, query string,
 * parameters and headers. processResponse copies the remote reply's status, headers and body into
 * the servlet response, and deserialize lets subclasses read the reply as an object instead. The
 * entity flag set in createRequest is read by copyParameters and the header filters, so
 * createRequest must run before them.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.internal.distributed.IClusterMemberService;
import com.ibm.team.repository.service.internal.oauth.shared.IInternalOAuthConsumerService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.log4j.lf5.util.StreamUtils;

/**
 * Subclasses decide whether and where to redirect by overriding the node hooks, and they supply
 * the message for missing services.
 */
public abstract class AbstractRedirectToAnotherClusterNode implements IResponseProcessor 
{
 	/**
 	 * Used to URL-encode parameters, as the default body encoding, and as the charset when
 	 * demarshalling replies.
 	 */
 	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	private ITeamServiceContext m_teamServiceContext;
    private HttpServletRequest m_originalHttpSrvRequest;
    private String m_methodName;
    private String m_requestedNodeId;
    /**
     * Set by createRequest from the original HTTP verb; stays null until then, so the filters that
     * unbox it must not run earlier.
     */
    private Boolean m_entityRequest;
    
    /**
     * These verbs are treated as carrying no body; every other verb is forwarded with a rebuilt
     * entity.
     */
    private static final String METHOD_GET    = "GET";  //$NON-NLS-1$
    private static final String METHOD_HEAD   = "HEAD"; //$NON-NLS-1$
    private static final String METHOD_DELETE = "DELETE";   //$NON-NLS-1$
    private static final String METHOD_TRACE  = "TRACE"; //$NON-NLS-1$

    /**
     * A null method leaves the method name null.
     */
    public AbstractRedirectToAnotherClusterNode( ITeamServiceContext teamServiceContext, Method method ) 
    {
   		setTeamServiceContext(teamServiceContext);
   		if (null != method)
   		{
   			setMethodName(method.getName());
   		}
    }

    /**
     * The servlet request is taken from the context here, so a null context fails at this point.
     */
    protected void setTeamServiceContext( ITeamServiceContext teamServiceContext )
    {
    	m_teamServiceContext = teamServiceContext;
    	m_originalHttpSrvRequest = m_teamServiceContext.getHttpServletRequest();
    }
    
    protected void setMethodName( String name )
    {
    	m_methodName = name;
    }
    
    public String getMethodName()
    {
    	return m_methodName;
    }

	/**
	 * Default answer is no redirect; subclasses that route to another node override this.
	 */
	public boolean isRedirectedToAnotherClusterNode()
			throws TeamRepositoryException 
	{
		return false;
	}

	/**
	 * @return address of a node in the cluster
	 * @throws TeamRepositoryException 
	 */
	protected String getRequestedNodeAddress() throws TeamRepositoryException {
		return null;
	}

	/**
	 * @param method the HTTP verb on the incoming request
	 * @return true if the request may or will have an entity
	 */
	private static boolean isEntityMessage(String method) {
		// POST, PUT or any custom verb returns true, since only the four listed verbs are
		// excluded.
		return !method.equals(METHOD_GET) && !method.equals(METHOD_HEAD)
				&& !method.equals(METHOD_DELETE) && !method.equals(METHOD_TRACE);
	}

    /**
     * Example: URI /app/svc with query a=1 becomes /app/svc?a=1; with no query string the URI is
     * used unchanged.
     */
    protected HttpRequest createRequest() throws TeamRepositoryException 
    {
    	String originalQueryString = getOriginalQueryString();
    	StringBuilder newURIsb = new StringBuilder( getOriginalURI());
    	if (originalQueryString != null) 
    	{
    		newURIsb.append("?"); //$NON-NLS-1$
    		newURIsb.append(originalQueryString);
    	}
    	
    	HttpRequest httpRequest;
    	m_entityRequest = isEntityMessage(m_originalHttpSrvRequest.getMethod());
    	if (m_entityRequest) {
    		httpRequest = new BasicHttpEntityEnclosingRequest(
    			      m_originalHttpSrvRequest.getMethod(), newURIsb.toString());
    	} else {
    		httpRequest = new BasicHttpRequest(m_originalHttpSrvRequest.getMethod(), newURIsb.toString());
    	}
   		// copyParameters and setHeaders both depend on m_entityRequest, which is assigned just
   		// above.
   		copyParameters(httpRequest);
   		setHeaders(httpRequest);
   		
   		return httpRequest;
    }
    
   	/**
   	 * UTF-8 support is required of every Java platform, so the raw-string fallback is not reached
   	 * in practice.
   	 */
   	protected String encode( String str )
   	{
   		try {
			return URLEncoder.encode(str, UTF_8);
		} catch (UnsupportedEncodingException e) {
			return str;
		}
   	}

	protected void copyParameters( HttpRequest httpRequest ) throws TeamRepositoryException 
	{
    	// For non-entity requests nothing is copied, because the parameters already travel in the
    	// query string appended by createRequest.
    	Enumeration parmNames = m_originalHttpSrvRequest.getParameterNames();
		if (m_entityRequest) {
    	/*
    	 * The entity of the new request is rebuilt from the parameters of the original request.
    	 */		
	    	try {
	    		StringBuilder sb = new StringBuilder();
	    		parmNames = m_originalHttpSrvRequest.getParameterNames();
	    		for(;parmNames.hasMoreElements();) {
	    			String name = (String)parmNames.nextElement();
	    			String val = m_originalHttpSrvRequest.getParameter(name);
    	    	    // getParameter returns only the first value of a repeated parameter. Example:
    	    	    // name "a b" and value "x&y" give a+b=x%26y.
    	    	    sb.append(String.format("%s=%s", encode(name), encode(val))); //$NON-NLS-1$ //$NON-NLS-2$
    	    	    if (parmNames.hasMoreElements()) {
    	    	    	sb.append('&');
    	    	    }
	    		}
	    		// The body bytes use the original request's content encoding, or UTF-8 when none
	    		// is given.
	    		String contentEncoding = ServerHttpUtil.getContentEncoding(m_originalHttpSrvRequest);
	    		if (contentEncoding == null) {
	    			contentEncoding = UTF_8;
	    		}
    			BasicHttpEntity entity = new BasicHttpEntity();
				entity.setContent(new ByteArrayInputStream(sb.toString().getBytes(contentEncoding)));
				// The original Content-Length header is attached to the entity here, and
				// shouldCopyContentLengthHeader keeps it from also being copied as a plain header.
				String contentLength = m_originalHttpSrvRequest.getHeader("Content-Length"); //$NON-NLS-1$
				if (contentLength != null) {
					entity.setContentLength(Long.parseLong(contentLength));
				}
				entity.setContentType(m_originalHttpSrvRequest.getHeader("Content-Type")); //$NON-NLS-1$
				entity.setContentEncoding(m_originalHttpSrvRequest.getHeader("Content-Encoding")); //$NON-NLS-1$
				((BasicHttpEntityEnclosingRequest)httpRequest).setEntity(entity);
	                       
			} catch (Exception e) {
				// Any failure, such as an unparsable Content-Length or an unknown encoding,
				// surfaces as a TeamRepositoryException.
				throw new TeamRepositoryException(e);
			}
    	} 
	}

	/**
	 * Every value of every header passes through shouldCopyHeader, which may drop or rewrite it.
	 * Accept headers are tracked only when ensureAcceptHeaders is true.
	 */
	protected void setHeaders(HttpRequest httpRequest, boolean ensureAcceptHeaders) 
	{	
		boolean hasAcceptEncoding = false;
		boolean hasAccept = false;
		Enumeration headers = m_originalHttpSrvRequest.getHeaderNames();
		for(;headers.hasMoreElements();) 
		{
			String headerName = (String) headers.nextElement();
			Enumeration headerValues = m_originalHttpSrvRequest.getHeaders(headerName);
			for(;headerValues.hasMoreElements();)
			{
				String headerValue = shouldCopyHeader(headerName, (String) headerValues.nextElement());
				if (headerValue != null) {
					httpRequest.addHeader(headerName, headerValue);
					if (ensureAcceptHeaders) {
						if (headerName.equalsIgnoreCase(HttpHeaders.ACCEPT_ENCODING)) {
							hasAcceptEncoding = true;
						} else if (headerName.equalsIgnoreCase(HttpHeaders.ACCEPT)) {
							hasAccept = true;
						}
					}
				}
			}
		}
		// We need to make sure we have Accept* headers set to something if
		// none were provided.
		if (ensureAcceptHeaders) {
			if (!hasAcceptEncoding) {
				// The defaults also pass through shouldCopyHeader, so an overriding subclass can
				// still suppress or change them.
				String headerValue = shouldCopyHeader(HttpHeaders.ACCEPT_ENCODING, "application/json"); //$NON-NLS-1$
				if (headerValue != null) {
					httpRequest.addHeader(HttpHeaders.ACCEPT_ENCODING, headerValue);
				}
			}
			if (!hasAccept) {
				// name() yields the enum constant's name, JSON, as the header value.
				String headerValue = shouldCopyHeader(HttpHeaders.ACCEPT, HttpUtil.MediaType.JSON.name());
				if (headerValue != null) {
					httpRequest.addHeader(HttpHeaders.ACCEPT, headerValue);
				}
			}
		}
	}

	protected void setHeaders(HttpRequest httpRequest) {
		setHeaders(httpRequest, false);
	}

	/**
	 * A null result means the header is dropped. Authorization is never forwarded, and subclasses
	 * may override this to rewrite values.
	 */
	protected String shouldCopyHeader(String headerName, String headerValue) {
		if (headerName.equalsIgnoreCase(HttpHeaders.AUTHORIZATION))
			return null;
		if (!shouldCopyContentLengthHeader(headerName))
			return null;
		return headerValue;
	}
	
	protected boolean shouldCopyContentLengthHeader(String headerName) {
		// Content-Length is dropped only for entity requests, whose rebuilt entity carries its own
		// length.
		return !m_entityRequest || !headerName.equalsIgnoreCase(HttpHeaders.CONTENT_LENGTH);
	}
	
    protected String getOriginalQueryString()
    {
    	return m_originalHttpSrvRequest.getQueryString();
    }
    
    protected String getOriginalURI()
    {
    	return m_originalHttpSrvRequest.getRequestURI();
    }
    
    protected HttpServletRequest getOriginalHttpSrvRequest() 
    {
    	return m_originalHttpSrvRequest;
    }

    protected IOAuthImplicitKeyService getOAuthImplicitKeyService( )
    {
    	// The registry result is returned without the null check used by the two lookups below.
    	return TeamServiceRegistry.INSTANCE.getService(IOAuthImplicitKeyService.class);
    }
    
    /**
     * Always throws; the subclass supplies the message text for the missing service's class name.
     */
    protected void throwServiceNotAvailableException( Class clazz ) throws ServiceNotAvailableException
    {
        throw new ServiceNotAvailableException(getServiceNotAvailableExceptionMsg(clazz.getName()));
    }
    
    protected abstract String getServiceNotAvailableExceptionMsg( String serviceName );
    
    /**
     * Throws ServiceNotAvailableException instead of returning null when the service is not
     * registered.
     */
    protected IInternalOAuthConsumerService getInternalOAuthConsumerService() throws ServiceNotAvailableException
    {
    	IInternalOAuthConsumerService oacs = TeamServiceRegistry.INSTANCE.getService(IInternalOAuthConsumerService.class);
    	if ( null == oacs )
    	{
    		throwServiceNotAvailableException( IInternalOAuthConsumerService.class );
    	}
    	return oacs;
    }

    protected IClusterMemberService getClusterMemberService() throws ServiceNotAvailableException
    {
    	IClusterMemberService cms = TeamServiceRegistry.INSTANCE.getService(IClusterMemberService.class);
    	if ( null == cms )
    	{
    		throwServiceNotAvailableException( IClusterMemberService.class );
    	}
    	return cms;
    }

	@Override
    public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
        // OAuth errors are checked before anything is written to the servlet response.
        OAuthHelper.checkResponseForOAuthErrors(response);
        onProcessResponse(response, true);
    }
	
	protected void onProcessResponse(HttpResponse response, boolean closeStream) throws IOException {
		HttpServletResponse httpSrvRsp = m_teamServiceContext.getHttpServletResponse();
		// The status and each header are copied as is. setHeader replaces, so a header name
		// repeated in the reply keeps only its last value.
		int StatusCode = response.getStatusLine().getStatusCode();
		httpSrvRsp.setStatus(StatusCode);
		for(int i=0; i<response.getAllHeaders().length; ++i){
			Header hdr = response.getAllHeaders()[i];
			httpSrvRsp.setHeader(hdr.getName(), hdr.getValue());
		}
		// With closeStream true the servlet output stream is closed after the copy; false leaves
		// it open so a caller can write more.
		if (closeStream) {
			StreamUtils.copyThenClose(response.getEntity().getContent(), httpSrvRsp.getOutputStream());
		} else {
			StreamUtils.copy(response.getEntity().getContent(), httpSrvRsp.getOutputStream()); 
		}
	}

	public String getRequestedNodeId() {
		return m_requestedNodeId;
	}

	/**
	 * The stored id is only returned by the getter; nothing else in this class reads it.
	 */
	public void setRequestedNodeId(String requestedNodeId) {
		m_requestedNodeId = requestedNodeId;
	}
	
	/**
	 * The first recognised type wins. Example: "application/xml; charset=UTF-8" is cut at ";" to
	 * "application/xml" before lookup. Returns null when the header is missing or no part is
	 * recognised.
	 */
	protected MediaType negotiateContentType(HttpResponse response)
	{
		MediaType mediaType = null;
		Header contentTypeHeader = response.getFirstHeader("Content-Type"); //$NON-NLS-1$
		if ( null != contentTypeHeader )
		{
			for ( String i : contentTypeHeader.getValue().split(",") ) //$NON-NLS-1$
			{
				MediaType mt = MediaType.fromString(i.split(";")[0]); //$NON-NLS-1$
				if ( null != mt )
				{
					mediaType = mt;
					break;
				}
			}
		}
		return mediaType;
	}
	
	protected <T> T deserialize(HttpResponse response, Class<T> expectedType) throws TeamRepositoryException
	{
		try
		{
			MediaType type = negotiateContentType(response);
			// JSON unless the response is XML
			int marshallType = 1;
			// An unrecognised or missing content type also falls through to JSON.
			if ( type == MediaType.XML )
			{
				marshallType = 0;
			}
			@SuppressWarnings("deprecation")   //$NON-NLS-1$
			Object obj = WebServicesMarshaller.INSTANCE.demarshalInputStreamToReturnValue(response.getEntity().getContent(),
					Charset.forName(UTF_8), expectedType, marshallType);
			// A result of the wrong type raises ClassCastException, which is not wrapped like the
			// marshalling and IO failures.
			return expectedType.cast(obj);
		}
		catch (MarshallingException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException ex) {
			throw new TeamRepositoryException(ex);
		}
	}

	
}
