package com.ibm.team.lpa.common.services;

import com.ibm.team.jfs.app.IDestroyer;
import com.ibm.team.jfs.app.IRestServiceInitializer;
import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpNotImplementedException;
import com.ibm.team.jfs.app.http.HttpUnauthorizedException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.oauth.OAuthInvalidSignatureException;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.oauth.OAuthRequestException;
import com.ibm.team.jfs.app.util.oauth.OAuthCookieNames;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.CommonInitializer;
import com.ibm.team.lpa.common.ConfigurationState;
import com.ibm.team.lpa.common.ConfigurationState.State;
import com.ibm.team.lpa.common.ServiceContextBean;
import com.ibm.team.lpa.common.ServiceParams;
import com.ibm.team.lpa.common.auth.OAuthUtils;
import com.ibm.team.lpa.common.clients.LpaPropertiesClient;
import com.ibm.team.lpa.common.http.ContentNegotiationUtil;
import com.ibm.team.lpa.common.http.InheritableThreadParams;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.NLS;

import java.awt.ComponentOrientation;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Subclasses override the do* methods they support; any verb without an override answers 501.
 */
@SuppressWarnings("nls")
public abstract class AbstractLpaRestHandler implements HttpRequestHandler,  IRestServiceInitializer,
                                                                                IDestroyer {
    private static final ILog logger = LoggingConcerns.CONFIG;
    
    /**
     * Read once when the class loads; it is false unless the system property is set to true.
     */
    protected static final boolean USE_INDEX = Boolean.parseBoolean(System.getProperty("com.ibm.team.lpa.useIndex", "false"));
    
    // These are special resources that are always available
    private static final String ALWAYS_ON_URI_PATTERNS[] = { "^.*/$",
                                                             "^.*/friends$",
                                                             "^.*/rootservices$",
                                                             "^.*/scr$",
                                                             "^.*/wizard-descriptor$",
                                                             "^.*/licenses/.*",
                                                             "^.*/dummy-registration$",
                                                             "^.*/appServerRenameStatus$"
                                                           };
    
    // These resources are only available while the server is not yet initialized
    private static final String INIT_ONLY_URI_PATTERNS[] = { "^.*/(?i)jtsRegistration$" };
    
    // These resources are available anonymously while the server is not yet initialized
    private static final String ALLOW_CONFIG_URI_PATTERNS[] = { "^.*/connection-helper.*" };


    private static final String HEADER_CALLBACK_URL = "X-com-ibm-team-lpa-callbackUrl";
    private static final String HEADER_LPA_LOCATION = "X-com-ibm-team-lpa-location";


    
    private final JfsHttpExceptionMarshaller jfsHttpExceptionAsHTMLMarshaller = new JfsHttpExceptionAsHTMLMarshaller();
    private final JfsHttpExceptionMarshaller jfsHttpExceptionAsJSONMarshaller = new JfsHttpExceptionAsJSONMarshaller();
    private static final String CONTENT_TYPES[] = { "text/html", "application/json", "text/json" };    


    /**
     * Falls back to HTML when nothing in CONTENT_TYPES is acceptable; both text/json and
     * application/json get the JSON marshaller.
     */
    private JfsHttpExceptionMarshaller getJfsHttpExceptionMarshaller(HttpRequest request) {

        JfsHttpExceptionMarshaller jfsHttpExceptionMarshaller = null;

        String returnContentType = ContentNegotiationUtil.getAcceptableResponseContentType(request, CONTENT_TYPES);

        // Select an appropriate handler to deal with JfsHttpException
        if(returnContentType == null || returnContentType.equals("text/html")) {
           jfsHttpExceptionMarshaller = jfsHttpExceptionAsHTMLMarshaller;
        } else {
           jfsHttpExceptionMarshaller = jfsHttpExceptionAsJSONMarshaller;
        }
        
        return jfsHttpExceptionMarshaller;
    }
    
    private class JfsHttpExceptionAsHTMLMarshaller implements JfsHttpExceptionMarshaller {
        
        final static String CONTEXT_ROOT = "contextRoot";
        final static String ORIENTATION = "orientation";
        final static String HTTP403_MESSAGE = "HTTP403message";
        
        public void buildResponse(JfsHttpException jfsHttpException,
                                  HttpRequest request, HttpResponse response) {

            // Fetch the servlet request and construct the parameters
            HttpServletRequest httpServletRequest = (HttpServletRequest)request.getParams().getParameter("com.ibm.team.jfs.servlet.request");
            Map <String, Object>parameters = new HashMap<String, Object>();
            
            // Every text value is escaped because it is pasted into HTML; the status code is
            // digits only and needs no escaping.
            parameters.put(CONTEXT_ROOT, escapeHtml(httpServletRequest.getContextPath()));
            parameters.put(ORIENTATION, getOrientation( httpServletRequest.getLocale() ));
            parameters.put(MESSAGE, escapeHtml(jfsHttpException.getMessage() == null ? jfsHttpException.getClass().getName() : jfsHttpException.getMessage()));
            parameters.put(STATUS_CODE, Integer.toString(jfsHttpException.getStatusCode()));
            // Without a sub-status the numeric status code is shown in its place.
            parameters.put(SUB_STATUS, escapeHtml(jfsHttpException.getSubStatus() == null ? Integer.toString(jfsHttpException.getStatusCode()) : jfsHttpException.getSubStatus()));
            
            String template = "ExceptionTemplate.html";
            // 403 uses its own template, which also expects the localized HTTP403message value.
            if (jfsHttpException.getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                template = "HTTP403ExceptionTemplate.html";
                parameters.put(HTTP403_MESSAGE, Messages.getClientString( "AbstractLpaRestHandler.403Message" , request ));
            }
            
            // Build the response...
            try {
                String content = processTemplate(template, parameters);
                StringEntity entity = new StringEntity(content, "UTF-8");
                entity.setContentType(TEXT_HTML);
                response.setEntity(entity);
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
            } catch (IOException e) {
                logger.error(e);
            }
        }

        /**
         * Null stays null, and insertParameter then leaves that placeholder untouched. Example:
         * a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
         */
        private String escapeHtml(String text) {
            if (text == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder(text.length());
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                switch (c) {
                    case '&': sb.append("&amp;"); break;
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&#39;"); break;
                    default: sb.append(c);
                }
            }
            return sb.toString();
        }

        private String getOrientation(Locale locale) {
            String orientation = null;
            if(ComponentOrientation.getOrientation(locale).equals(ComponentOrientation.RIGHT_TO_LEFT)) {
                orientation = "rtl";
            } else {
                orientation = "ltr";
            }
            return orientation;
        }

        /**
         * Each {{key}} placeholder is replaced by the map value; placeholders without a value stay
         * in the text.
         */
        private String processTemplate(String templateFile, Map<String, Object> parameters) throws IOException {
            String result = readFileToString(templateFile);
            
            for (String key : parameters.keySet()) {
                result = insertParameter(result, key, parameters);
            }
            return result;
        }
        
        private String readFileToString(String filePath) throws IOException {

            InputStream stream = getClass().getResourceAsStream(filePath);
            if(stream == null) {
                throw new IOException("Unable to find resource with the name '" + filePath + "'.");
            }
            
            // TODO: read in streaming fashion without using 32K buffer
            byte[] buffer = new byte[32000];
            int len = 0;
            try {  
              len = stream.read(buffer);
              while (len!=-1) {
                len = stream.read(buffer);
              }
            } finally {
              stream.close();
            }     
            return new String(buffer);
        }
        
        private String insertParameter(String string, String key, Map<String, Object> parameters ) {
            Object value = parameters.get( key );
            if( value == null || value.toString() == null )
                return string;
            return string.replace("{{"+key+"}}", parameters.get(key).toString());
        }         
    }
    
    private class JfsHttpExceptionAsJSONMarshaller implements JfsHttpExceptionMarshaller {

        private static final String X_ERROR_CONTENT_TYPE = "X-Error-Content-Type";
        private static final String JFS_HTTP_EXCEPTION = "JfsHttpException";
        
        public void buildResponse(JfsHttpException jfsHttpException,
                                  HttpRequest request, HttpResponse response) {

            // The header lets clients tell this JSON error body from an ordinary JSON result.
            response.addHeader( X_ERROR_CONTENT_TYPE, JFS_HTTP_EXCEPTION );
            
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(MESSAGE, jfsHttpException.getMessage());
            jsonObj.put(STATUS_CODE, jfsHttpException.getStatusCode());
            jsonObj.put(SUB_STATUS, jfsHttpException.getSubStatus());
            try {
                StringEntity entity = new StringEntity( jsonObj.toString(), "UTF-8" );
                entity.setContentType("application/json;charset=UTF-8");
                response.setEntity(entity);
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
            }
        }
    }
    
    
    private interface JfsHttpExceptionMarshaller {
        final String TEXT_HTML = "text/html";
        final String MESSAGE = "message";
        final String STATUS_CODE = "statusCode";
        final String SUB_STATUS = "subStatus";
        public void buildResponse(JfsHttpException jfsHttpException, HttpRequest request, HttpResponse response);    
    }     
    
    protected void dispatch(HttpRequest request, HttpResponse response, HttpContext context)
                                  throws HttpException, IOException {

        String reqUri = request.getRequestLine().getUri();

        // If necessary, attempt to initialize
        synchronized (ConfigurationState.INSTANCE) {
            if((ConfigurationState.INSTANCE.getCurrentState() != State.READY_FOR_BUSINESS) &&
               (ConfigurationState.INSTANCE.getCurrentState() != State.FINALIZATION_NEEDED)) {
                CommonInitializer.instance().initialize();
            }
            
            // if not configured, only allow requests to the dummy URIs
            if(ConfigurationState.INSTANCE.getCurrentState() == State.UNINITIALIZED) {
                
                // Is this a connection helper request
                if (checkMatches(reqUri, ALLOW_CONFIG_URI_PATTERNS)) {
                    // Disable authentication in the RequestParams 
                    ServiceParams.setAnonymousAccessEnabled(request.getParams(), true);
                } else {
                
                    // If not, is this is URI we must process in all states (including before initialization)
                    boolean match = checkMatches(reqUri, INIT_ONLY_URI_PATTERNS) || checkMatches(reqUri, ALWAYS_ON_URI_PATTERNS);

                    if(!match) {
                        // redirect to error page
                        redirectToErrorPage( request, response );
                        return;
                    }
                }
            } else {
                
                // In FINALIZATION_NEEDED every URI passes, including the init-only ones; in any
                // other initialized state the init-only URIs get a plain-text 403.
                if(ConfigurationState.INSTANCE.getCurrentState() != State.FINALIZATION_NEEDED) {
                    
                    // Generate an error if the service only works on initialization
                    boolean match = checkMatches(reqUri, INIT_ONLY_URI_PATTERNS);
    
                    // Return a special error code to a special request
                    if(match) {
                        response.setStatusCode(HttpStatus.SC_FORBIDDEN);
                        StringEntity entity = new StringEntity( Messages.getClientString("AbstractLpaRestHandler.InitOnlyService", request), "UTF-8" );
                        entity.setContentType("text/plain");
                        response.setEntity(entity);                     
                        return;
                    }   
                }
            }
        }
    
    
        try {                      
            ServiceContextBean serviceProcessor = new ServiceContextBean( context );
            serviceProcessor.process( request );
            
            // Thrown exceptions arrive wrapped in InvocationTargetException. The response half of
            // ServiceContextBean runs only when the handler returns normally.
            getMethodHandler(request).invoke(this, request, response, context);
            
            serviceProcessor.process( response );    
            
        } catch (InvocationTargetException e) {
            // Unwrapped so an HttpException or IOException from the handler keeps its own type and
            // status; anything else becomes a 500 that names the request URI.
            Throwable targetThrowable = e.getCause();
            if (targetThrowable instanceof HttpException) {
                throw (HttpException) targetThrowable;
            }
            if (targetThrowable instanceof IOException) {
                throw (IOException) targetThrowable;
            }
            throw new HttpInternalServerErrorException(
                    NLS.bind(Messages.getClientString("AbstractLpaRestHandler.UnexpectedError", request), //$NON-NLS-1$
                             new Object[] { request.getRequestLine().getUri() }),
                             e);
        } catch (HttpException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpInternalServerErrorException(
                    NLS.bind(Messages.getClientString("AbstractLpaRestHandler.UnexpectedError", request), //$NON-NLS-1$
                             new Object[] { request.getRequestLine().getUri() }),
                             e);
        } 
    }

    private void redirectToErrorPage( HttpRequest request, HttpResponse response ) {
        String reqUri = request.getRequestLine().getUri();
        HttpServletRequest servletRequest = (HttpServletRequest)RequestParams.getServletRequest(request.getParams());
        String contextPath = servletRequest.getContextPath();

        // Build redirect
        String redirectUri =
            new StringBuilder(reqUri.substring(0, reqUri.indexOf(contextPath)))
                .append(contextPath)
                .append("/web/error")
                .toString();
            
            
        redirect(request, response, redirectUri);
    }

    
    /**
     * Browsers (html or xhtml acceptable) get a 302. Other clients get a 401 with the target in
     * HEADER_LPA_LOCATION, so script callers can handle the login themselves instead of following
     * a redirect.
     */
    private void redirect(HttpRequest request, HttpResponse response, String redirectUri) {
        if (shouldRedirect(request)) {
            response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
            response.setHeader("Location", redirectUri);
        } else {
            response.setStatusCode(HttpStatus.SC_UNAUTHORIZED);
            response.setHeader(HEADER_LPA_LOCATION, redirectUri);
        }
    }

    private Method getMethodHandler(HttpRequest request) throws HttpException, IOException {
        try {
            String methodName = request.getRequestLine().getMethod();
            HttpMethod method;
            try {
                method = HttpMethod.valueOf(methodName);
            } catch (IllegalArgumentException e) {
                throw new HttpNotImplementedException();
            }

            // Reflection finds the public handler by name, so HttpMethod.toString() must yield the
            // name of a method taking exactly (HttpRequest, HttpResponse, HttpContext). If a
            // subclass lacks that method the result is 501, the same as an unknown verb.
            Method methodHandler = getClass().getMethod(method.toString(), new Class[] { HttpRequest.class, HttpResponse.class, HttpContext.class });
            return methodHandler;
        } catch (SecurityException e) {
            throw new HttpInternalServerErrorException(
                    NLS.bind(Messages.getClientString("AbstractLpaRestHandler.UnexpectedError", request), //$NON-NLS-1$
                             new Object[] { request.getRequestLine().getUri() }),
                             e);
        } catch (NoSuchMethodException e) {
            throw new HttpNotImplementedException();
        }
    }

    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
                       throws HttpException, IOException {
        // Any Throwable, Errors included, becomes an error response through processThrowable.
        // postprocess runs only when the request was not fully handled in preprocess and dispatch
        // completed.
        try {
            // Store the request params on the thread local storage to enable downstream components
            // to have access to the incoming information
            InheritableThreadParams.set(request.getParams());
            
            // Preprocess the request
            boolean handled = preprocess( request, response, context );
            
            // If we are unable to handle the request immediately, then we will continue processing
            if(!handled) {
                dispatch(request, response, context);
                postprocess( request, response, context );
             }
             
        } catch(final Throwable t) {
            
            processThrowable( request, response, context, t );

        } finally {

            // Clear the thread local storage
            InheritableThreadParams.clear();
            
        }
    }

    /**
     * Method to handle an HTTP TRACE request.
     *
     * @param request this is the JFS request
     * @param response this is the JFS response
     * @param context this is the JFS context
     * @throws HttpException if there is a problem
     * @throws IOException if an I/O error occurs
     * @exception HttpNotImplementedException if this method is not implemented by a subclass
     */
    public void doTrace(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        throw new HttpNotImplementedException();
    }

    /**
     * Method to handle an HTTP DELETE request.
     *
     * @param request this is the JFS request
     * @param response this is the JFS response
     * @param context this is the JFS context
     * @throws HttpException if there is a problem
     * @throws IOException if an I/O error occurs
     * @exception HttpNotImplementedException if this method is not implemented by a subclass
     */
    public void doDelete(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        throw new HttpNotImplementedException();
    }

    /**
     * Method to handle an HTTP PUT request.
     *
     * @param request this is the JFS request
     * @param response this is the JFS response
     * @param context this is the JFS context
     * @throws HttpException if there is a problem
     * @throws IOException if an I/O error occurs
     * @exception HttpNotImplementedException if this method is not implemented by a subclass
     */
    public void doPut(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        throw new HttpNotImplementedException();
    }

    /**
     * Method to handle an HTTP POST request.
     *
     * @param request this is the JFS request
     * @param response this is the JFS response
     * @param context this is the JFS context
     * @throws HttpException if there is a problem
     * @throws IOException if an I/O error occurs
     * @exception HttpNotImplementedException if this method is not implemented by a subclass
     */
    public void doPost(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        throw new HttpNotImplementedException();
    }

    /**
     * Method to handle an HTTP HEAD request.
     *
     * @param request this is the JFS request
     * @param response this is the JFS response
     * @param context this is the JFS context
     * @throws HttpException if there is a problem
     * @throws IOException if an I/O error occurs
     * @exception HttpNotImplementedException if this method is not implemented by a subclass
     */
    public void doHead(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        throw new HttpNotImplementedException();
    }

    /**
     * Method to handle an HTTP GET request.
     *
     * @param request this is the JFS request
     * @param response this is the JFS response
     * @param context this is the JFS context
     * @throws HttpException if there is a problem
     * @throws IOException if an I/O error occurs
     * @exception HttpNotImplementedException if this method is not implemented by a subclass
     */
    public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        throw new HttpNotImplementedException();
    }

    
    /**
     * Method to handle an HTTP OPTIONS request.
     *
     * @param request this is the JFS request
     * @param response this is the JFS response
     * @param context this is the JFS context
     * @throws HttpException if there is a problem
     * @throws IOException if an I/O error occurs
     * @exception HttpNotImplementedException if this method is not implemented by a subclass
     */
    public void doOptions(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        throw new HttpNotImplementedException();
    }

    protected void postprocess( HttpRequest request, HttpResponse response, HttpContext context )
                              throws HttpException, IOException {
        // Default implementation does nothing
    }
    
    /**
     * Order matters: the annotation flags must be set before handleHostnameRedirect and
     * handleDelegatedAuth, because both skip their work when anonymous access is enabled.
     * Returning true means the response is complete and dispatch is skipped.
     */
    protected boolean preprocess( HttpRequest request, HttpResponse response, HttpContext context )
                                   throws HttpException, IOException {

        // Methods get annotated with @AllowAnonymousAccess when unauthentication access is allowed
        Method methodHandler = getMethodHandler(request);
        if( methodHandler.getAnnotation(AllowAnonymousAccess.class) != null ) {
            // Disable authentication in the RequestParams 
            ServiceParams.setAnonymousAccessEnabled(request.getParams(), true);
        } 
        if( methodHandler.getAnnotation(RequireAdminAuthority.class) != null ) {
            ServiceParams.setAdminService(request.getParams(), true);
        }
        if (methodHandler.getAnnotation(RequireProjectAdminAuthority.class) != null) {
            ServiceParams.setProjectAdminService(request.getParams(), true);
        }
        
        // Redirect to the appropriate host before obtaining acess tokens.
        if (handleHostnameRedirect(request, response)) {
            return true;
        }

        // obtain / check access token
        if(handleDelegatedAuth( request, response, context )) {
            return true;
        }
        
        //Access tokens have been obtained.
        Map<IFriend, OAuthAccessToken> oauthAccessTokenMap = new HashMap<IFriend, OAuthAccessToken>();
        FriendsConfig fc = FriendsConfig.getFriendsConfig();
        // Make sure we found a FriendsConfig.
        if (fc != null) {
            // Friends (may) have access tokens in the request, add these to a map of friend -> accesstoken
            Set<IFriend> allFriends = new HashSet<IFriend>(fc.getFriends());
            // Every friend gets an entry, null when the request has no token cookies for it. The
            // friend whose rootservices URL is the current one falls back to the token already in
            // the context.
            for (IFriend friend : allFriends) {
                // Get access tokens from request (if they exist)
                OAuthCookieNames oauthCookieNames = new OAuthCookieNames(request, friend, null, allFriends);
                OAuthAccessToken token = OAuthHelper.getAccessTokenFromRequest(request,
                        oauthCookieNames.getAccessTokenName(), oauthCookieNames.getAccessTokenSecretName());
                oauthAccessTokenMap.put(friend, token);
                // Special case for the token currently being used
                // In the case that we are using our existing token it may not be in the request
                // and a token needs to be added to the map.
                if( token == null 
                    && CommonContextUtil.getJfsRootServicesUtil(context) != null 
                    && friend.getRootServicesLocation().toString().equals(CommonContextUtil.getJfsRootServicesUtil(context).getUrl()) ) {
                    oauthAccessTokenMap.put(friend, OAuthContextUtil.getOAuthAccessToken(context) );
                }
            }
            // Store the access tokens in the context 
            CommonContextUtil.setOAuthAccessTokenMap(context, oauthAccessTokenMap);
        }
        
        // Stash the current request cookie headers into the context
        // This will allow extension points to access the cookies as they'll have access to the context.
        CommonContextUtil.setCookieHeaders(context, request.getHeaders("Cookie") );
        
        // We've handled authentication, initialize the response
        response.setStatusLine(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK"); //$NON-NLS-1$

        // Return false to allow processing to continue
        return false;
    }
    
    private boolean handleHostnameRedirect(HttpRequest request, HttpResponse response) {
        // Don't do any redirection if anonymous access is enabled
        if (ServiceParams.isAnonymousAccessEnabled(request.getParams())) {
            return false;
        }

        // Get the authority that the request says it's intended for.
        // First try the callback URL.
        URI callbackUri = URI.create(getCallbackUrl(request));
        String authority = callbackUri.getAuthority();
        
        // If the callback URL doesn't have an authority, it was likely a path-only URL. In this case, use
        // the Host header instead.
        if (authority == null) {
            Header header = request.getFirstHeader("Host");
            if (header != null) {
                authority = header.getValue();
            }
        }
        
        // What is the frontside URL set for LPA? It may be a vertical proxy, etc.
        String frontsideUrl = LpaPropertiesClient.getFrontsideUrl();
        String frontsideUrlAuthority = frontsideUrl == null ? null : URI.create(frontsideUrl).getAuthority();
        
        // If frontsideUrl could not be found or we don't have an authority, don't do anything.
        if (authority == null || frontsideUrlAuthority == null) {
            return false;
        }
        
        // Does the authority we have match the one LPA is set to use?
        if (frontsideUrlAuthority.toLowerCase().equals(authority.toLowerCase())) {
            return false;
        }

        // Preserve as much of the callback URL as possible, changing only the host name.
        try {
            // A path-only callback has no scheme, so the result is a scheme-relative URI such as
            // //hostB:9443/lpa/x.
            URI redirectUri = new URI(
                callbackUri.getScheme(),
                frontsideUrlAuthority,
                callbackUri.getPath(),
                callbackUri.getQuery(),
                callbackUri.getFragment());
            redirect(request, response, redirectUri.toString());
            return true;
        } catch (URISyntaxException e) {
            logger.error("Unexpected exception attempting to redirect a web request");
        }

        return false;
    }
    
    private String getCallbackUrl(HttpRequest request) {
        String callbackUrl = request.getRequestLine().getUri();
        Header header = request.getFirstHeader(HEADER_CALLBACK_URL);
        if (header != null) {
            callbackUrl = header.getValue();
        }
        return callbackUrl;
    }
    
    /**
     * Returns false when the handler should go on and true when the response has already been
     * written (error page, redirect or login challenge). Checks run in order: token already in the
     * request, anonymous access, Authorization header, then full OAuth principal lookup.
     */
    protected boolean handleDelegatedAuth(HttpRequest request, HttpResponse response, HttpContext context, boolean redirect )
            throws IOException {
        if (OAuthHelper.hasAccessToken(request)) {
            OAuthUtils.initJtsRequestContext(request, context);
            return false;
        }
        // If the url is allow anonymous no need to check OAuth
        // The OAuth stuff will be done at a later stge if necessary.
        if (ServiceParams.isAnonymousAccessEnabled(request.getParams())) {
            // Continue processing returning false
            return false;
        }
        HttpHost host = null;
        String frontsideUrl = LpaPropertiesClient.getFrontsideUrl();
        if (frontsideUrl != null) {
            // Only the host name is kept; scheme and port of the frontside URL are dropped here.
            host = new HttpHost(URI.create(frontsideUrl).getHost());
        }
        if (OAuthHelper.hasAuthorizationHeader(request)) {
            String checkAuthUri = CommonContextUtil.getJfsRootServicesUtil(context).getService(
                    "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "jauthCheckAuthUrl");
            OAuthAccessToken accessToken =
                    OAuthHelper.getAccessTokenFromAuthorizationHeader(request, host, checkAuthUri);
            OAuthContextUtil.setOAuthAccessToken(context, accessToken);
            return false;
        }
        OAuthConsumerProperties consumer = OAuthContextUtil.getOAuthConsumerProperties(context);
        // A missing consumer produces the error page rather than an exception, while a missing
        // provider produces a 500.
        if (consumer == null) {
            logger.error(Messages.getServerString("OAuthInterceptor.ConsumerError")); //$NON-NLS-1$            
            redirectToErrorPage(request, response);
            return true;
        }
        OAuthProviderProperties provider = OAuthContextUtil.getOAuthProviderProperties(context);
        if (provider == null) {
            throw new HttpInternalServerErrorException(Messages.getServerString("OAuthInterceptor.ProviderError")); //$NON-NLS-1$
        }
        try {
            String checkAuthUri = CommonContextUtil.getJfsRootServicesUtil(context).getService(
                    "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "jauthCheckAuthUrl");
            OAuthHelper.OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(request, host, checkAuthUri,
                    consumer.consumerKey);
            OAuthAccessToken accessToken = new OAuthAccessToken(principal.getAccessToken(), principal.getTokenSecret());
            OAuthContextUtil.setOAuthAccessToken(context, accessToken);
            return false;
        } catch (HttpBadRequestException e) {
            logger.error(e);
            // The user's signature is invalid or the user didn't supply enough information.
            redirectToErrorPage(request, response);
        } catch (HttpUnauthorizedException e) {
            OAuthHelper.updateResponseForAuthentication(consumer, provider, request, response,
                    getCallbackUrl(request), redirect);
        } catch (OAuthRequestException e) {
            OAuthHelper.updateResponseForAuthentication(consumer, provider, request, response, 
                    getCallbackUrl(request), redirect);
        } catch (Exception e) {
            logger.error(e);
            throw OAuthUtils.createOAuthAuthorizationException(request, context, this);
        }
        return true;
    }

    protected boolean handleDelegatedAuth( HttpRequest request, HttpResponse response, HttpContext context ) throws IOException {
        return handleDelegatedAuth(request, response, context, shouldRedirect(request));
    }
    
    private boolean shouldRedirect(HttpRequest request) {
        // Conditions to determine whether or not to redirect or respond with a 401 to bring up user login popup
        if(  HttpParseUtil.isMimeTypeAcceptable(request, "text/html", null) ||
            HttpParseUtil.isMimeTypeAcceptable(request, "application/xhtml+xml", null)) {
            return true;
        }
        return false;
    }
    
    /**
     * Any exceptions thrown are processed here. A JFS HTTP response will be stored in the context 
     * to ensure a fully formed HTTP response will be returned to the client.
     * @param context
     * @param t
     */
    protected void processThrowable( HttpRequest request, HttpResponse response, HttpContext context, Throwable t  ) throws IOException {
        
        // Check for OAuth errors
        // Clearing the OAuth cookies and forcing a login should force the access token 
        // to be retrieved again
        if (t instanceof OAuthInvalidOrExpiredTokenException || t instanceof OAuthInvalidSignatureException) {
            OAuthUtils.clearOAuthCookies(request, response, context);
            t = OAuthUtils.createOAuthAuthorizationException(request, response, context);
        }
        
        // Build the appropriate servlet exception
        JfsHttpException jfsHttpException = null;
        if(t instanceof JfsHttpException) {
            jfsHttpException = (JfsHttpException)t;
        } else {
            jfsHttpException = new HttpInternalServerErrorException( t.getMessage(), t );
        }
        
        // Clear everything from the response headers and entity
        jfsHttpException.buildResponse(response);
        
        // Log out the uncaught exception
        if(jfsHttpException.getStatusCode() >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            logger.error("An uncaught Exception has been thrown", jfsHttpException);
        }
        
        // Build the response according to the specified content type 
        if(jfsHttpException.getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
            getJfsHttpExceptionMarshaller(request).buildResponse(jfsHttpException, request, response);
        }
    }
    
    /**
     * Dojo iframe transport reads the body as HTML and cannot see the HTTP status, so the status
     * is forced to 200. When no JSON is given, the original status and reason are copied into it
     * first; that must happen before the status is overwritten.
     */
    protected void formatDojoIframeJsonResponse( HttpResponse response, JSONObject jsonResp ) 
        throws UnsupportedEncodingException {    
        if( jsonResp == null ) {
            jsonResp = new JSONObject();
            jsonResp.put("statusCode", response.getStatusLine().getStatusCode());
            jsonResp.put("reasonPhrase", response.getStatusLine().getReasonPhrase());
        }
        String htmlResp = "<html><body><textarea>"+jsonResp.toString(false)+"</textarea></body></html>";
        StringEntity entity = new StringEntity( htmlResp, "UTF-8" );
        entity.setContentType("text/html");
        response.setStatusCode(HttpStatus.SC_OK);
        response.setEntity(entity);
    }


    public void init( HttpParams params, HttpContext context ) throws InitializationException, IOException {
        // Do nothing
    }
    
    
    public void destroy( HttpParams params, HttpContext context ) {
        // Do nothing
    }
    
    /**
     * String.matches tests the whole string, so the ^ and $ anchors in the patterns change
     * nothing. An empty pattern list never matches.
     */
    private boolean checkMatches( String uri, String...regularExpressions ) {
        for( String regex : regularExpressions ) {
            if( uri.matches( regex ) ) {
                return true;
            }
        }
        return false;
    }
    
    protected static HttpClient getHttpClient(HttpContext context) {
        return CommonContextUtil.getHttpClient(context);
    }
    
    protected static HttpContext getAdminContext(HttpContext context) {
        return CommonContextUtil.getAdminContext(context); 
    }
}
