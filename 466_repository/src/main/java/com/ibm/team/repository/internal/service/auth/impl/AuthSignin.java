package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LoginFailureException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.jauth.IAuthSignin;
import com.ibm.team.repository.common.transport.BadRequestException;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.internal.service.auth.nls.Messages;
import com.ibm.team.repository.service.internal.identity.DelegatedHttpRequest;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.identity.UserIdentityHelper;
import com.ibm.team.repository.service.internal.util.HttpClientUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AuthSignin extends IssueAuthToken
                        implements IAuthSignin {


    @Override
    public void perform_POST(String uri,
                             HttpServletRequest request,
                             HttpServletResponse response) throws IOException {


        String authType = null;
        try {
            authType = getContainerAuthType(request);
        } catch (ServletException e) {
            String msg = String.format("Unable to determine authentication type. Exception message: \"%s\"", e.getMessage());
            ServerHttpUtil.sendError(response, 500, msg);
            return;
        }
        
        boolean secureTesting = false;
        if (authType.equals(UNSECURE)) {
            try {
                authType = getSecondaryAuthType(request);
                secureTesting = true;
            } catch (ServletException e) {
                String msg = String.format("Unable to determine secondary authentication type. Exception message: \"%s\"", e.getMessage());
                ServerHttpUtil.sendError(response, 500, msg);
                return;
            }
        }
        secureTesting = false;

        // Send an error if the auth type is not basic or form.

        if (! (authType.equals(BASIC) || authType.equals(FORM))) {
            String msg = NLS.bind(Messages.getClientString("AuthSignin.0"), //$NON-NLS-1$
                              authType, new Object[0]);
            error(msg);
            forbidden(request, response, msg);
            return;
        }
        

        // The client should not expect any response content for either method

        if (! ServletRequestUtil.isMimeTypeAcceptable(request, "text/plain", null)) {
            unacceptableMedia(request, response, "text/plain");
            return;
        }

        if (! ServletRequestUtil.isCharsetAcceptable(request, "ASCII")) {
            unacceptableCharset(request, response, "ASCII");
            return;
        }

        // call the proper method

        HttpServletRequest wrappedRequest = null;

        try {
            if (authType.equals(BASIC)) {
                wrappedRequest = authenticateWithBasic(request, secureTesting);
            }
            else {
                wrappedRequest = authenticateWithForm(request, secureTesting);
            }
        } catch (TeamRepositoryException e) {
            ServerHttpUtil.serializeError(request, response, e);
            return;
        }

        respondWithToken(wrappedRequest, response);
    }

    private HttpServletRequest authenticateWithForm(HttpServletRequest request, boolean secureTesting) throws IOException, TeamRepositoryException {
        debug("authenticateWithForm");

        HttpClient httpClient = getTrustingClient();

        String repoURL = getServerURL(secureTesting); 

        // Connect to the authenticated/identity service first, without credentials, because
        // the client has not given them to us yet. With FORM authentication this forces a
        // challenge, which carries a header like this:
        //
        // X-com-ibm-team-repository-web-auth-msg: authrequired

        getAuthenticatedRequestWrapper(request, httpClient, repoURL, null);

        // Now, formulate the request that will ask the authentication service to authenticate
        // the user and establish a session for the client to use. We will pass the
        // jazz-specific j_security_check URL to do this. The POSTed entity
        // will be form formatted and will contain the j_username and j_password that are taken
        // from the current request's parameters.

        HttpPost signinRequest = new HttpPost(new StringBuilder(repoURL).append("authenticated/identity/j_security_check").toString());

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        UsernamePasswordCredentials creds = getCredentials(request);

        params.add(new BasicNameValuePair("j_username", creds.getUserName()));
        params.add(new BasicNameValuePair("j_password", creds.getPassword()));

        UrlEncodedFormEntity entity = new UrlEncodedFormEntity (params, "UTF-8");

        signinRequest.setEntity(entity);

        HttpResponse newResponse = null;

        HttpServletRequest wrappedRequest = null;

        try {
            newResponse = httpClient.execute(signinRequest);

            // what was returned will depend on what was returned from the container. In normal
            // authentication, the response will be a redirect (I think). For secure FORM
            // authentication, the response code is OK and there will be a response header
            // that indicates authentication has failed (fragile?).

            int statusCode = newResponse.getStatusLine().getStatusCode();
            Header[] headers = newResponse.getHeaders(FORM_AUTH_HEADER);

            if (headers != null && headers.length > 0) {
                Header authHeader = headers[0];

                if (authHeader.getValue().equals(FORM_AUTH_REQUIRED_MSG)) {
                    debug("Error - unexpected request for form authentication");
                    throw new InternalRepositoryException(Messages.getClientString("AuthSignin.1"));
                }

                if (authHeader.getValue().equals(FORM_AUTH_FAILED_MSG)) {
                    debug("Invalid credentials specified");
                    throw new LoginFailureException(Messages.getClientString("AuthSignin.2"), null);
                }

                debug("An unexpected response from container authentication was received. ");
                throw new InternalRepositoryException(Messages.getClientString("AuthSignin.3"));
            }
            else {
                if (statusCode == 302) {
                    Header[] locHeaders = newResponse.getHeaders(LOCATION);

                    if (locHeaders != null && locHeaders.length > 0) {
                        String redirectURI = locHeaders[0].getValue();

                        if (redirectURI.matches("^.*\\/auth\\/authfailed.*$")) {
                            // Whenever the container redirects its authentication to 'this' authentication
                            // then we know authentication failed.
                            debug("Invalid credentials specified");
                            throw new LoginFailureException(Messages.getClientString("AuthSignin.2"), null);
                        }
                    }
                } else if (statusCode != 200) {
                    debug("Unexpected response from container authentication");
                    throw new InternalRepositoryException(Messages.getClientString("AuthSignin.3"));
                }

            }

            // get the requestWrapper with user info. Null means authenticated failed.

            wrappedRequest = getAuthenticatedRequestWrapper(request, httpClient, repoURL, null);

        } finally {
            if (newResponse != null) {
                try {
                    EntityUtils.consume(newResponse.getEntity());
                } catch (IOException e) {
                    // don't let this exception prevent the real error (if any) from getting out.
                }
            }
        }

        return wrappedRequest;

    }

    private UsernamePasswordCredentials getCredentials(HttpServletRequest request) throws BadRequestException {
        debug("getCredentials");

        UsernamePasswordCredentials creds;

        Map parmMap = request.getParameterMap();

        // watch for no parms at all

        Object userArray = parmMap.get("userid");
        if (userArray == null) {
            throw new BadRequestException(Messages.getClientString("AuthSignin.6")); //$NON-NLS-1$
        }

        // watch for more user parms than expected

        if (((String[])userArray).length != 1) {
            throw new BadRequestException(Messages.getClientString("AuthSignin.7")); //$NON-NLS-1$
        }

        Object passwordArray = parmMap.get("password");

        if (passwordArray == null) {
            throw new BadRequestException(Messages.getClientString("AuthSignin.8")); //$NON-NLS-1$
        }

        if (((String[])passwordArray).length != 1) {
            throw new BadRequestException(Messages.getClientString("AuthSignin.9")); //$NON-NLS-1$
        }

        // convert the username and password after decoding.

        try {
            creds = new UsernamePasswordCredentials(URLDecoder.decode(((String[])userArray)[0], LOC_UTF8),
                                                    URLDecoder.decode(((String[])passwordArray)[0], LOC_UTF8));
        } catch (UnsupportedEncodingException e) {
            // shouldn't ever happen...
            throw new IllegalStateException(String.format("Unexpected encoder error when decoding credentials: \"%s\"", e.getMessage()));
        }

        debug("getCredentials - returning \"%s\"", creds);
        return creds;
    }

    /**
     * Creates a request wrapper object that contains the name of an authenticated user.
     * Returns null if the user was not authenticated. If credentials is nil, then the
     * request is '''not''' setup with any credentials. If credentials is non-nil, then
     * the request is sent with an Authorization header that contains the Base64 encoded
     * credentials, encoded as UTF-8.
     * 
     * @param request
     * @param httpClient
     * @param repoUrl
     * @param credentials
     * @return
     * @throws IOException 
     * @throws TeamRepositoryException 
     */

    private HttpServletRequest getAuthenticatedRequestWrapper(HttpServletRequest request, HttpClient httpClient, String repoUrl, Credentials credentials) throws IOException, TeamRepositoryException {

        debug("getAuthenticatedRequestWrapper");
        HttpGet httpGet = new HttpGet(new StringBuilder(repoUrl).append("authenticated/identity").toString());
        httpGet.addHeader(new BasicHeader("Accept", "text/json; charset=utf-8"));

        // add an authenticate header if necessary

        if (credentials != null) {
            Header authenticate = BasicScheme.authenticate(credentials, LOC_UTF8, false);
            httpGet.addHeader(authenticate);
        }

        // call the service and check the results.

        HttpResponse response = null;

        try {
            response = httpClient.execute(httpGet);

            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode != 200 || hasAuthRequiredHeader(response)) {
                debug("Unable to authenticate - returning nil userinfo");
                return null;
            }

            HttpEntity entity = response.getEntity();

            // get userid and roles out of the response

            JSONObject obj = JSONObject.parse(new InputStreamReader(entity.getContent(), LOC_UTF8));

            String user = (String)obj.get(ATTR_USERID);

            if (user == null || user.trim().length() == 0) {
                throw new InternalRepositoryException("An expected userid was not available in the response from the authentication servlet");
            }

            JSONArray roles = (JSONArray)obj.get(ATTR_ROLES);

            if (roles == null || roles.size() == 0) {
                throw new InternalRepositoryException("An expected role list was not available in the response from the authentication servlet");
            }

            // build a hash set of the user's roles.

            HashSet<String> roleSet = new HashSet<String>(5);

            for (int i = 0; i < roles.size(); ++i) {
                roleSet.add((String)roles.get(i));
            }

            // make an identity object and a wrapped request from that.

            UserIdentity identity = new UserIdentity(user, roleSet);

            debug("Authenticated - returning userinfo");

            return new DelegatedHttpRequest(request, identity);

        } finally {
            if (response != null) {
                try {
                    EntityUtils.consume(response.getEntity());
                } catch (IOException e) {
                    // don't let this exception prevent the real error (if any) from getting out.
                }
            }
        }



    }

    private HttpServletRequest authenticateWithBasic(HttpServletRequest request, boolean secureTesting) throws IOException, TeamRepositoryException {

        debug("authenticateWithBasic");
        // get the credentials in the request and format them so we can pass the container
        // authentication

        // The httpClient is created here so concurrent requests don't try to initialize
        // the same shared client.

        HttpClient httpClient = HttpClientUtil.createTrustingClient();

        UsernamePasswordCredentials creds = getCredentials(request);

        // Attempt to get the user information for the specified userid and password. If they
        // are invalid, you'll get null.

        HttpServletRequest requestWrapper = getAuthenticatedRequestWrapper(request, httpClient, getServerURL(secureTesting), creds);

        if (requestWrapper == null) {
            throw new LoginFailureException("An invalid username or password was specified", null);
        }

        return requestWrapper;
    }

    /**
     * returns true if the header is there and it has the "authrequired" content that suggests a
     * form request. Returns false if anything else. Typically, if you get a response with a http code
     * of OK, but no header, you're authenticated.
     * 
     * @param response
     * @return
     */

    private static boolean hasAuthRequiredHeader(HttpResponse response) {
        Header formAuthMsg = response.getFirstHeader(FORM_AUTH_HEADER);

        if (formAuthMsg != null && formAuthMsg.getValue().equals(FORM_AUTH_REQUIRED_MSG)) {
            return true;
        }

        return false;
    }

    /**
     * Returns the auth type of the request. If the request has none, the auth type
     * of the server identity provider is returned instead. The options are things like
     * BASIC or FORM, but can also be UNSECURE in more complicated setups.
     * 
     * @param request
     * @return
     */

    private String getContainerAuthType(HttpServletRequest request) throws ServletException {
        String authType = request.getAuthType();

        if (authType == null) {
            UserIdentityHelper.AuthType authMethod = identityHelper.getAuthMethod(request);
            authType = authMethod.getType().toString().toUpperCase(Locale.ROOT);
        }

        return authType;
    }

    private String getSecondaryAuthType(HttpServletRequest request) throws ServletException {
        String authType = "";

        UserIdentityHelper.AuthType authMethod = identityHelper.getAuthMethod(request);
        if (authMethod.getSecondaryMethod() != null) {
            authType = authMethod.getSecondaryMethod().getType().toString().toUpperCase(Locale.ROOT);
        }

        return authType;
    }
    
    private String getServerURL(boolean secureTesting) {
        String serverURL = getLocalServerURL();
        if (secureTesting) {
            serverURL = new StringBuilder(serverURL).append("secure/").toString();
        }
        return serverURL;
    }

    private final UserIdentityHelper identityHelper = new UserIdentityHelper();

    @Override
    protected Log getLogger() {
        return _logger;
    }

    private static final Log _logger = LogFactory.getLog(IssueAuthToken.class);

    private static final String FORM_AUTH_HEADER = "X-com-ibm-team-repository-web-auth-msg";
    private static final String FORM_AUTH_REQUIRED_MSG = "authrequired";
    private static final String FORM_AUTH_FAILED_MSG = "authfailed";

    private static final String FORM_AUTH_FAILED_URI = "/auth/authfailed";

    private static final String ATTR_USERID = "userId";
    private static final String ATTR_ROLES = "roles";

    private static final String LOC_UTF8 = "utf-8";

    private static final String BASIC = "BASIC";
    private static final String FORM = "FORM";
    private static final String UNSECURE = "UNSECURE";

    private final static String LOCATION = "Location";

}
