/*
 * Forwards a servlet request to another cluster node when a request parameter names a node other
 * than this one, then copies that node's answer into this request's servlet response.
 * isRedirectedToAnotherClusterNode asks getRequestedNodeAddress for a target URL and, if there is
 * one, executeRequest builds an Apache HTTP request through createRequest, copyParameters and
 * setHeaders, and sends it through the authenticating client service. That service calls back
 * processResponse on this same object, which writes status, headers and body to the servlet
 * response. createRequest sets m_entityRequest, and copyParameters and
 * shouldCopyContentLengthHeader read it, so they must run after it. Subclasses supply the
 * exception messages and may override how the URI, query and headers are chosen.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.distributed.AllowProxyingToClusterNodes;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.transport.HostUnknownException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.internal.distributed.IClusterMemberService;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.oauth.shared.IInternalOAuthConsumerService;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.lf5.util.StreamUtils;

/**
 * Each instance serves one incoming request: it holds that request's context, the invoked service
 * method's proxying annotation and the node id parsed from the parameters.
 */
public abstract class AbstractRedirectToAnotherClusterNode implements IResponseProcessor
{
    private static final JazzLog jlog = JazzLog.getLog(AbstractRedirectToAnotherClusterNode.class); 

    
    /**
     * Charset used for the rebuilt form body when the request names none, and for reading
     * forwarded responses.
     */
    private static final String UTF_8 = "UTF-8";
    private ITeamServiceContext m_teamServiceContext;
    private HttpServletRequest m_originalHttpSrvRequest;
    /**
     * When null, forwarding to another node is refused and the node id is read from the
     * "humanReadableNodeId" parameter.
     */
    private AllowProxyingToClusterNodes m_allowProxying = null; 
    private String m_methodName;
    private String m_requestedNodeId;
    /**
     * Boxed value that stays null until createRequest runs; later reads unbox it.
     */
    private Boolean m_entityRequest;
    /**
     * Boolean.getBoolean is true only when the system property node.redirect.asUser equals "true",
     * ignoring case; it selects sending as user rather than as application.
     */
    private boolean useIACSAsUser = false;
    
    /**
     * Set-Cookie headers whose value contains this name are not relayed, so the other node's
     * session cookie never reaches the caller.
     */
    private static final String JSESSIONID = "JSESSIONID";

    /**
     * Methods in this group are sent without a body; every other method is treated as carrying
     * one.
     */
    private static final String METHOD_GET    = "GET";
    private static final String METHOD_HEAD   = "HEAD";
    private static final String METHOD_DELETE = "DELETE";
    private static final String METHOD_TRACE  = "TRACE";
    
    /**
     * method may be null; then there is no annotation and getMethodName returns null. The context
     * is set first so the original servlet request is available to the later calls.
     */
    public AbstractRedirectToAnotherClusterNode(ITeamServiceContext teamServiceContext, Method method) {
        useIACSAsUser  = Boolean.getBoolean("node.redirect.asUser");
        setTeamServiceContext(teamServiceContext);
        m_allowProxying = (method == null) ? null : method.getAnnotation(AllowProxyingToClusterNodes.class);
        if(method != null) {
            setMethodName(method.getName());
        }
    }
    
    /**
     * Keeps the context and casts its servlet request once, so teamServiceContext must be non-null
     * here.
     */
    protected void setTeamServiceContext(ITeamServiceContext teamServiceContext) {
        m_teamServiceContext = teamServiceContext;
        m_originalHttpSrvRequest = (HttpServletRequest) m_teamServiceContext.getHttpServletRequest();
    }
    
    
    protected void setMethodName(String name) {
        m_methodName = name;   
    }
    
    public String getMethodName() {
        return m_methodName;
    }
    
    /**
     * Returns true only after the whole forwarded exchange has been written to the servlet
     * response; false means the caller should handle the request locally. Non-repository
     * throwables, including errors, are wrapped in a TeamRepositoryException.
     */
    public boolean isRedirectedToAnotherClusterNode() throws TeamRepositoryException {
        try {
            String theOtherAddress = getRequestedNodeAddress();
            if(theOtherAddress != null) {
                executeRequest(theOtherAddress);
                return true;
            }
        } catch( TeamRepositoryException tre) {
            // Pass this one along
            throw tre;
        } catch( Throwable t) {
            throw new TeamRepositoryException(t);
        }
        return false;
    }
    
    /**
     * Returns null when the request should stay here: not clustered, no parameters, no node id
     * parameter, or the id matches this node. It throws when this node has no id, when the method
     * lacks the annotation, or when no member has the requested id. Example: annotation value
     * "node", query node=B, this node A, so the member whose human-readable id is B is found and
     * its URL returned.
     */
    protected String getRequestedNodeAddress() throws TeamRepositoryException {
        String theOtherAddress = null;
        
        IClusterMemberService cms = getClusterMemberService();
        
        if (!cms.getIsInCluster()) {
            return null; 
        }
        
        // getParameterMap may have to parse the request body, so a runtime failure there is
        // rethrown as a checked exception carrying the request URL.
        Map params = null;
        try {
            params = m_originalHttpSrvRequest.getParameterMap();
            if(params == null || params.isEmpty() ) {
                return null; 
            }
        } catch( RuntimeException e) {
            // Bail out with a checked exception
            throw new TeamRepositoryException(
                    "Failed to retrieve parameters map from " + m_originalHttpSrvRequest.getRequestURL(), e);
        }
        String qParamName = m_allowProxying == null ? "humanReadableNodeId" : m_allowProxying.value();
        String[] cNodeIdParams = (String[]) params.get(qParamName);
        if ((cNodeIdParams == null) || (cNodeIdParams.length == 0) ) {
            return null;
        }
        // Only the first value counts when the parameter is repeated; it is stored for the lookup
        // below and for error messages.
        setRequestedNodeId(cNodeIdParams[0]);
        
        String myNodeId = cms.getNodeId(); 
        
        // A null id means this node is not yet registered; registering it with the local server
        // URL yields the id.
        if (myNodeId == null && m_teamServiceContext != null) {
            // Retry adding the cluster member 
            myNodeId = cms.addClusterMember(m_teamServiceContext.getLocalServerURL());
        }
            
        // This call always throws, so the equals check below never sees a null id.
        if (myNodeId == null) {
            throwHostUnknownException();
        }
        
        if (myNodeId.equals(getRequestedNodeId())) {
            // We are the proper node. Nothing more to do
            return null;
        }
        
        // This call always throws: only methods carrying the annotation may be forwarded.
        if (m_allowProxying == null) {
            // We are not on the proper node and redirecting to another node is NOT allowed.
            throwProxyingNotAllowedException(getMethodName());
        }
        
        // We are not on the proper node, so find the proper node!
        ClusterMemberDTO[] nodes = cms.getClusterMembers();
        
        // The loop stops at the first member whose human-readable id matches.
        for( int i = 0; i < nodes.length && theOtherAddress == null; i++) {
            if( nodes[i].getHumanReadableNodeId().equals(getRequestedNodeId()) ) {
                theOtherAddress = nodes[i].getUrl();
            }
        }
        if (theOtherAddress == null) {
            throwNoIpForOtherNodeException(getRequestedNodeId());
        }
        return theOtherAddress;
    }
    
    
    /**
     * Comparison is case sensitive, so POST, PUT and any unrecognized or lowercase method name
     * count as entity messages.
     */
    private static boolean isEntityMessage( String method) {
       return !(  method.equals(METHOD_GET) || 
               method.equals(METHOD_HEAD) || 
               method.equals(METHOD_DELETE) || 
               method.equals(METHOD_TRACE));
    }
    
    
    /**
     * The original request's host is stored under the signing-host parameter for the
     * authenticating client service to read. Passing this object as the processor makes
     * processResponse write the servlet response during send.
     */
    private void executeRequest(String theOtherAddress) 
            throws ServiceNotAvailableException, TeamRepositoryException, URISyntaxException {
        
        HttpRequest httpRequest = createRequest(theOtherAddress);
        HttpHost theOtherHost = HostUtil.uriToHost(theOtherAddress);
        HttpHost signingHost = HostUtil.uriToHost(m_originalHttpSrvRequest.getRequestURL().toString());
        
        httpRequest.getParams().setParameter("com.ibm.team.repository.service.oauth.signing.host", signingHost);
        
        try {
            IAuthenticatingClientService acs = getAuthenticatingClientService();
            IAuthenticatingClientService.ProviderStatus ps;
            // Sends as the user when the node.redirect.asUser property is set; otherwise sends as
            // the application.
            if(isUseIACSAsUser()) {
                ps = acs.send(theOtherHost, httpRequest, true, this);                 
            } else {
                ps = acs.sendAsApplication(theOtherHost, httpRequest, this);
            }
            
            // Provider statuses that mean the other node refused or wants a login become the
            // matching repository exceptions.
            if(ps.equals(IAuthenticatingClientService.ProviderStatus.PROVIDER_DENIED_AUTH)) {
                throw new PermissionDeniedException(theOtherAddress);
            }
            if(ps.equals(IAuthenticatingClientService.ProviderStatus.PROVIDER_REQUIRES_AUTH)) {
                throw new NotLoggedInException(theOtherAddress);
            }
        } catch(IOException e) {
            throw new TeamRepositoryException(e);
        } catch(TeamRepositoryException ex) {
            // The exception is rewrapped with a localized message but keeps the same data tag, so
            // callers that test the data still recognize it.
            if("NonLocalClusterForJASException".equals(ex.getData())) {
                TeamRepositoryException tre = new TeamRepositoryException(Messages.getServerString("AbstractRedirectToAnotherClusterNode.updateOIDCRegistration"), ex);
                tre.setData("NonLocalClusterForJASException");
                throw tre;
            }
            throw ex;
        }
        return;
    }

    protected HttpRequest createRequest(String theOtherAddress) throws TeamRepositoryException 
    {
        jlog.debug("Creating new request based on {0}", new Object[] { theOtherAddress});
        String originalQueryString = getOriginalQueryString();
        jlog.debug("   The original query string is: {0}", new Object[] { originalQueryString});

        String originalUri = getOriginalURI();
        jlog.debug("   The original uri string is: {0}", new Object[] { originalUri});

        StringBuilder newURIsb = new StringBuilder(theOtherAddress);
        if(originalUri.charAt(0) == '/') {
            // Strip the /xxxx portion off of this string because it will have been added back in onto theOtherAddress.
            int second = originalUri.indexOf("/", 1); 
            if(second != -1) {
                String context = originalUri.substring(0, second+1); // +1 to account for ending "/"
                if(theOtherAddress.endsWith(context)) {
                    // We have a match - strip off the context
                    int offset = theOtherAddress.endsWith("/") ? 1 : 0;
                    originalUri = originalUri.substring(second + offset);  
                    newURIsb.append(originalUri);
                }
            }
        }
        if(originalQueryString != null) {
            newURIsb.append("?");
            newURIsb.append(originalQueryString);
        }
        String theNewUri = newURIsb.toString();
        jlog.debug("The new URi is: {0}", new Object[] { theNewUri});
        
        HttpRequest httpRequest;
        // Must be set before copyParameters and setHeaders, which read it.
        m_entityRequest = isEntityMessage(m_originalHttpSrvRequest.getMethod()) ;
        if (m_entityRequest) {
            httpRequest = new BasicHttpEntityEnclosingRequest(m_originalHttpSrvRequest.getMethod(), theNewUri);
        } else {
            httpRequest = new BasicHttpRequest(m_originalHttpSrvRequest.getMethod(), theNewUri);
        }

        copyParameters(httpRequest);

        setHeaders(httpRequest);
        return httpRequest;
    }
    
    /**
     * Form-encodes with UTF-8, e.g. "a b&c" becomes "a+b%26c"; the value is returned unchanged if
     * the charset is reported unsupported.
     */
    protected String encode(String value) {
    	try {
    		return URLEncoder.encode(value, UTF_8);
    	} catch (UnsupportedEncodingException e) {
    		return value;
    	}
    }
    
    /**
     * Does nothing for bodiless methods, whose parameters travel in the query string that
     * createRequest appended. For entity methods the body is rebuilt from the parameters, since
     * the servlet container may already have consumed the original body to build the parameter
     * map.
     */
    protected void copyParameters(HttpRequest httpRequest) throws TeamRepositoryException {
        Enumeration parmNames = m_originalHttpSrvRequest.getParameterNames();

        if (m_entityRequest) {
            // Read the parameters from the original request, 
            // create a single entity message and add it into the new request.
            try {
                StringBuilder sb = new StringBuilder();
                parmNames = m_originalHttpSrvRequest.getParameterNames();
                for (;parmNames.hasMoreElements();) {
                    String name = (String) parmNames.nextElement();
                    String val = m_originalHttpSrvRequest.getParameter(name);
                    // Uses the first value of each parameter as getParameter returns it, with no
                    // encoding applied; e.g. a=1 and b=x give "a=1&b=x".
                    sb.append(String.format("%s=%s", name, val) );
                    if (parmNames.hasMoreElements()) {
                        sb.append('&');
                    }
                }
                
                // The charset names the bytes written for the rebuilt body and falls back to
                // UTF-8.
                String contentEncoding = ServerHttpUtil.getContentEncoding(m_originalHttpSrvRequest);
                if(contentEncoding == null) {
                	contentEncoding = UTF_8;
                }
                
                BasicHttpEntity entity = new BasicHttpEntity();
                entity.setContent(new ByteArrayInputStream(sb.toString().getBytes(contentEncoding)) );
                String contentLength = m_originalHttpSrvRequest.getHeader("Content-Length");
                if (contentLength != null) {
                    // A non-numeric Content-Length throws NumberFormatException, which the catch
                    // below wraps.
                    entity.setContentLength(Long.parseLong(contentLength));
                }
                
                // Fix up the entity with some headers from the original request
                entity.setContentType(m_originalHttpSrvRequest.getHeader("Content-Type") );
                entity.setContentEncoding(m_originalHttpSrvRequest.getHeader("Content-Encoding"));
                
                ((BasicHttpEntityEnclosingRequest) httpRequest).setEntity(entity);

            } catch(Exception e) {
                throw new TeamRepositoryException(e); 
            }
        }
    }
    
    
    /**
     * Copies every value of every original header that shouldCopyHeader keeps. With
     * ensureAcceptHeaders, absent Accept-Encoding and Accept headers get JSON defaults, which also
     * pass through shouldCopyHeader so an override can veto them.
     */
    protected void setHeaders(HttpRequest httpRequest, boolean ensureAcceptHeaders) {

        boolean hasAcceptEncoding = false;
        boolean hasAccept = false;
        for (Enumeration hn = m_originalHttpSrvRequest.getHeaderNames(); hn.hasMoreElements();) {
            String headerName = (String) hn.nextElement();
            for( Enumeration hv = m_originalHttpSrvRequest.getHeaders( headerName); hv.hasMoreElements();) {
                String headerValue = shouldCopyHeader( headerName, (String) hv.nextElement());
                if( headerValue != null ) {
                    httpRequest.addHeader( headerName, headerValue);
                    if (ensureAcceptHeaders) {
                        if (headerName.equalsIgnoreCase("Accept-Encoding")) {
                            hasAcceptEncoding = true;
                        } else if (headerName.equalsIgnoreCase("Accept")) {
                            hasAccept = true;
                        }
                    }
                }
            }
        }
        
        if (ensureAcceptHeaders) {
            if (!hasAcceptEncoding) {
                String headerValue = shouldCopyHeader("Accept-Encoding", "application/json");
                if (headerValue != null) {
                    httpRequest.addHeader("Accept-Encoding", headerValue);
                }
            }
            if (!hasAccept) {
                // The value is the enum constant's name, not a MIME string.
                String headerValue = shouldCopyHeader("Accept", HttpUtil.MediaType.JSON.name());
                if (headerValue != null) {
                    httpRequest.addHeader("Accept", headerValue);
                }
            }
        }
    }
    
    protected void setHeaders(HttpRequest httpRequest) {
        setHeaders(httpRequest, false);
    }

    /**
     * Returns the value to copy, or null to drop the header. Authorization is always dropped, so
     * the caller's credentials are never forwarded; authenticating the forwarded request is left
     * to the authenticating client service.
     */
    protected String shouldCopyHeader( final String headerName, 
                                       final String headerValue) {
        if( headerName.equalsIgnoreCase( "Authorization")) {
            return null;
        }
        if( !shouldCopyContentLengthHeader( headerName)) {
            return null;
        }
        return headerValue;
    }

    /**
     * False only for Content-Length on entity requests, whose rebuilt entity carries its own
     * length. Requires m_entityRequest to be set already.
     */
    protected boolean shouldCopyContentLengthHeader( final String headerName) { 
        return !m_entityRequest || !headerName.equalsIgnoreCase("Content-Length");
    }

    /**
     * Returns the original query string that was used for this request. The
     * original query string is used in the constructed URI so that all query parameters
     * are passed. This can be overridden to modify the query string before it is used..
     * @return String
     */
    protected String getOriginalQueryString() {
        return m_originalHttpSrvRequest.getQueryString();
    }
    
    /**
     * Servlet request URI: context path plus path, without the query string, which createRequest
     * strips and rejoins.
     */
    protected String getOriginalURI() {
        return m_originalHttpSrvRequest.getRequestURI();
    }
    
    protected HttpServletRequest getOriginalHttpSrvRequest() {
        return m_originalHttpSrvRequest;
    }
    
    /**
     * Unlike the getters below, this performs no null check.
     */
    protected IOAuthImplicitKeyService getOAuthImplicitKeyService() {
        return TeamServiceRegistry.INSTANCE.getService(IOAuthImplicitKeyService.class);
    }

    protected abstract String getNoIpForOtherNodeExceptionMsg(
                                    final String requestedNodeId);

    /**
     * Always throws, with the subclass message for a node id that has no known URL.
     */
    protected void throwNoIpForOtherNodeException( final String requestedNodeId) throws TeamRepositoryException {
        throw new TeamRepositoryException( getNoIpForOtherNodeExceptionMsg(requestedNodeId));
    }

    protected abstract String getProxyingNotAllowedExceptionMsg(
                                    final String methodName);

    /**
     * Always throws, with the subclass message for a method that may not be forwarded.
     */
    protected void throwProxyingNotAllowedException( final String methodName) throws TeamRepositoryException {
        throw new TeamRepositoryException( getProxyingNotAllowedExceptionMsg(methodName));
    }

    
    protected abstract String getHostUnknownExceptionMsg();

    /**
     * Always throws, with the subclass message for a node with no cluster id.
     */
    protected void throwHostUnknownException( ) throws HostUnknownException {
        throw new HostUnknownException( getHostUnknownExceptionMsg() );
    }

    /**
     * Always throws; the message is built from the given class's name.
     */
    protected void throwServiceNotAvailableException( Class clazz ) throws ServiceNotAvailableException {
        throw new ServiceNotAvailableException( getServiceNotAvailableExceptionMsg( clazz.getName()) );
    }
    
    protected abstract String getServiceNotAvailableExceptionMsg( final String className );

    /**
     * Throws rather than returning null when the service is not registered.
     */
    protected IAuthenticatingClientService getAuthenticatingClientService() 
            throws ServiceNotAvailableException {
        IAuthenticatingClientService acs = 
            (IAuthenticatingClientService) TeamServiceRegistry.INSTANCE.getService(IAuthenticatingClientService.class);
        if( acs == null ) {
            throwServiceNotAvailableException( IInternalOAuthConsumerService.class );
        }
        return acs;
    }

    protected IInternalOAuthConsumerService getInternalOAuthConsumerService() 
            throws ServiceNotAvailableException {
        IInternalOAuthConsumerService oacs = 
            (IInternalOAuthConsumerService) TeamServiceRegistry.INSTANCE.getService(IInternalOAuthConsumerService.class);
        if( oacs == null ) {
            throwServiceNotAvailableException( IInternalOAuthConsumerService.class );
        }
        return oacs;
    }

    /**
     * Throws rather than returning null, so getRequestedNodeAddress can call it without a check.
     */
    protected IClusterMemberService getClusterMemberService() 
            throws ServiceNotAvailableException {
        IClusterMemberService cms = 
            (IClusterMemberService) TeamServiceRegistry.INSTANCE.getService(IClusterMemberService.class);
        if( cms == null ) {
            throwServiceNotAvailableException( IClusterMemberService.class );
        }
        return cms;
    }

    /**
     * Callback from the authenticating client service; OAuth errors in the response are raised
     * before anything is written to the servlet response.
     */
    @Override
    public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
        OAuthHelper.checkResponseForOAuthErrors(response);
        onProcessResponse(response, true);
    }
    
    /**
     * Relays the status, the headers and then the body. setHeader replaces any earlier value of
     * the same name, so only the last of repeated headers survives. With closeStream false the
     * output stays open for further writing by the caller.
     */
    protected void onProcessResponse(HttpResponse response, boolean closeStream) throws IOException {
        HttpServletResponse httpSrvRsp = m_teamServiceContext.getHttpServletResponse();
        
        int statusCode = response.getStatusLine().getStatusCode();
        
        httpSrvRsp.setStatus(statusCode);
        
        for (int i = 0; i < response.getAllHeaders().length; i++) {
            Header hdr = response.getAllHeaders()[i];
            // Only an exact-case "Set-Cookie" name containing the session cookie name is skipped;
            // all other headers are copied.
            if(!hdr.getName().equals("Set-Cookie") || !hdr.getValue().contains(JSESSIONID)) {
                httpSrvRsp.setHeader(hdr.getName(), hdr.getValue());
            }
            
        }
        if(closeStream) {
            StreamUtils.copyThenClose(response.getEntity().getContent(), httpSrvRsp.getOutputStream());
        } else {
            StreamUtils.copy(response.getEntity().getContent(), httpSrvRsp.getOutputStream());
        }
    }

    public String getRequestedNodeId() {
        return m_requestedNodeId;
    }

    public void setRequestedNodeId(String requestedNodeId) {
        m_requestedNodeId = requestedNodeId;
    }
    
    /**
     * Reads only the first Content-Type header, tries each comma-separated type with parameters
     * after ";" removed, and returns the first that HttpUtil.MediaType.fromString recognizes, or
     * null. Example: "application/xml; charset=UTF-8" is tried as "application/xml". Pieces are
     * not trimmed.
     */
    protected HttpUtil.MediaType negotiateContentType(HttpResponse response) {
        Header contentTypeHeader = response.getFirstHeader("Content-Type");
        HttpUtil.MediaType mediaType = null;
        if (null != contentTypeHeader) {
            String[] types = contentTypeHeader.getValue().split(",");
            for (String type : types) {
                HttpUtil.MediaType mt = HttpUtil.MediaType.fromString(type.split(";")[0]);
                if (null != mt) {
                    mediaType = mt;
                    break;
                }
            }
        }
        return mediaType;
    }
    
    /**
     * Chooses XML demarshalling only when the negotiated type is XML; null or any other type falls
     * back to JSON.
     */
    protected <T> T deserialize(HttpResponse response, Class<T> expectedType) throws TeamRepositoryException {
        try {
            HttpUtil.MediaType type = negotiateContentType(response);
            // 1 selects JSON demarshalling, 0 selects XML
            int marshallType = 1;
            if (type == HttpUtil.MediaType.XML) {
                marshallType = 0;
            }
            Object obj = WebServicesMarshaller.INSTANCE.demarshalInputStreamToReturnValue(response.getEntity().getContent(),
                    Charset.forName(UTF_8), expectedType, marshallType);
            return expectedType.cast(obj); 
        } catch (MarshallingException | IOException e) {
            throw new TeamRepositoryException(e);
        } catch (Exception e) {
            try {
                // Dump out the http status and body
                String s = String.format("Return status=%s (%d),%nbody=%s",
                                response.getStatusLine().getReasonPhrase(), 
                                response.getStatusLine().getStatusCode(),
                                EntityUtils.toString(response.getEntity(), Charset.forName(UTF_8)));
                jlog.error("Error while reading resonse: {0}", new Object[] {s});
                throw new TeamRepositoryException(s, e);
            } catch(ParseException | IOException e1) {
                throw new TeamRepositoryException("Error while reading resonse", e);
            }
        }
    }

    /**
     * Protected so subclasses can change how executeRequest chooses between sending as user and as
     * application.
     */
    protected boolean isUseIACSAsUser() {
       return useIACSAsUser;
    }

}
