package com.ibm.rqm.xml.tests.client;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;

public class JRSHttpsClient extends HttpClient {
    private String protocol;
    private String host;
    private int port;
    private String contextRoot;
    private URL serverURL;
    
    public JRSHttpsClient(String protocol, String host, int port, String contextRoot) throws MalformedURLException {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.contextRoot = contextRoot;
        this.serverURL = new URL(protocol, host, port, "/");
        getParams().setParameter("http.protocol.single-cookie-header", true);
        
        // The cookie policy can be overridden through the environment
        String cookiePolicy = System.getenv("RQM_CLIENT_COOKIE_POLICY");
        if (cookiePolicy == null) {
            // default to compatibility
            cookiePolicy = "compatibility";
        }
        getParams().setCookiePolicy(cookiePolicy);
    }
    
    public void registerTrustingSSL() throws GeneralSecurityException {
        Protocol.registerProtocol("https", new Protocol("https", TrustingSSLProtocolSocketFactory.getInstance(), 443));     
    }
    
    @Override
    public int executeMethod(HttpMethod method) throws HttpException, IOException {
        if (method instanceof PostMethod) {
            // posts carry their own URI as the 'Referer' header
            method.addRequestHeader("Referer", method.getURI().toString());
        }
        return super.executeMethod(method);
    }

    public int login(String user, String password) throws URISyntaxException, HttpException, IOException {
        return login(user, password, contextRoot);
    }
    
    public int login(String user, String password, String contextRoot) throws URISyntaxException, HttpException, IOException {
        GetMethod get = null;
        int responseCode;

        // do a get to force a login request to return a value
        get = new GetMethod(serverURL.toString() + contextRoot + "/auth/authrequired");
        responseCode = executeMethod(get);
        followRedirects(get, responseCode);
        
        // attempt access the protected resource, this request will determine if we are
        // using form based or http basic authentication.
        get = new GetMethod(serverURL.toString() + contextRoot
                + "/authenticated/identity");
        responseCode = executeMethod(get);
        followRedirects(get, responseCode);
        
        HttpMethodBase authenticationMethod = null;
        Header authenticateHeader = get.getResponseHeader("WWW-Authenticate");

        if ((responseCode == 401)
                && (authenticateHeader != null 
                        && authenticateHeader.getValue().toLowerCase().indexOf("basic realm") == 0)) {
            // basic login
            // add the basic auth credentials to our session
            super.getState().setCredentials(
                    new AuthScope(host, port),
                    new UsernamePasswordCredentials(user, password));

            authenticationMethod = new GetMethod(
                    serverURL.toString() + contextRoot
                            + "/authenticated/identity");

            // repeat the identity request now that the credentials are set
            responseCode = super.executeMethod(get);
        } else {
            // formBased Login
            PostMethod post = new PostMethod(serverURL.toString()
                    + contextRoot + "/j_security_check");

            // parameters are passed as an array of name/value pairs
            NameValuePair[] nvps = { new NameValuePair("j_username", user),
                                     new NameValuePair("j_password", password) };
            post.addParameters(nvps);
            post.addRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

            // Set authMethod to this post method
            authenticationMethod = post;
            
            // perform the login execution now
            responseCode = executeMethod(post);
            Header location = post.getResponseHeader("Location");

            if ((location != null) && (location.getValue().indexOf("authfailed") >= 0)) {
                // a redirect to an authfailed page means the login failed
                responseCode = 401;
            }
        }

        if (responseCode != 200 && responseCode != 302) {
            String body = "";
            try {
                body = authenticationMethod.getResponseBodyAsString();
            } catch (Exception e) {
                // the body is only used for the error message
            }

            throw new IOException("login error (response code) - "
                    + responseCode + "\nResponse Body: " + body);
        }

        followRedirects(authenticationMethod, responseCode);

        // Access a service that requires authentication
        get = new GetMethod(serverURL.
                toString()
                + contextRoot 
                + "/service/com.ibm.team.repository.service.internal.webuiInitializer.IWebUIInitializerRestService/initializationData");
        responseCode = executeMethod(get);
        followRedirects(get, responseCode);

        // Return the last request code to finish our login
        return responseCode;
    }

    /**
     * Follows the 302 redirects of the given method; each redirect must answer 200.
     */
    private void followRedirects(HttpMethodBase method,
            int responseCode) throws IOException {
        // follow any redirects
        GetMethod get;
        Header location = method.getResponseHeader("Location");
        while (location != null && responseCode == 302) {
            get = new GetMethod(location.getValue());
            responseCode = executeMethod(get);

            if (responseCode != 200) {
                throw new IOException(
                        "After login, attempt to access init data returned: "
                                + responseCode);
            }

            location = get.getResponseHeader("Location");
        }
    }

}
