/*
 * Wraps an OAuth principal from the delegated auth handler and adds lazily fetched user details.
 * Name, roles, token and secret come straight from the wrapped principal. getUserUri calls the
 * current-user service found by the discovery helper, using an HTTP client and context built for
 * this principal, and caches the response body as the user URI. getUserName and getUserMail both
 * rely on getWhoamiData, which fetches that URI as RDF with the admin client and a
 * client-credentials context and fills both cached fields from the foaf name and mbox properties.
 */
package com.ibm.team.jis.lqe.auth.inbound.jtsdelegated;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.jis.lqe.auth.inbound.AbstractExtendedPrincipal;
import com.ibm.team.jis.lqe.auth.inbound.IExtendedPrincipal;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpConstants;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;

import org.apache.http.Consts;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class JtsDelegatedAuthPrincipal extends AbstractExtendedPrincipal
        implements IExtendedPrincipal {

    /**
     * Source of the name, roles and token credentials. It must be non-null, since every getter
     * dereferences it.
     */
    private InboundJtsDelegatedAuthHandler.OAuthPrincipal p = null;
    /**
     * Lazily filled caches in which null means not fetched yet.
     */
    private String userUri = null;
    private String userName = null;
    private String userMail = null;
    private IHttpContextFactory httpContextFactory;
    private JtsDiscoveryHelper jtsDiscoveryHelper;

    public JtsDelegatedAuthPrincipal(
            InboundJtsDelegatedAuthHandler.OAuthPrincipal p,
            IHttpContextFactory httpContextFactory,
            JtsDiscoveryHelper jtsDiscoveryHelper) {
        this.p = p;
        this.httpContextFactory = httpContextFactory;
        this.jtsDiscoveryHelper = jtsDiscoveryHelper;
    }

    @Override
    public String getName() {
        return this.p.getName();
    }

    @Override
    public String[] getRoles() {
        return this.p.getRoles();
    }

    public String getAccessToken() {
        return this.p.getAccessToken();
    }

    public String getTokenSecret() {
        return this.p.getTokenSecret();
    }

    /**
     * Equal only to another instance with the same name, access token and token secret. Roles and
     * cached user data are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof JtsDelegatedAuthPrincipal) {
            JtsDelegatedAuthPrincipal dap = (JtsDelegatedAuthPrincipal)obj;
            if (dap.getName().equals(this.getName())) {
                if (dap.getAccessToken().equals(this.getAccessToken()) && dap.getTokenSecret().equals(this.getTokenSecret())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public String getUserUri() throws IOException {
        if (this.userUri == null) {
            // The service is called as this principal, through a client and context created for
            // it. The whole response body is kept as the user URI text.
            final URI currentUserServiceUri = URI.create(jtsDiscoveryHelper.getCurrentUserServiceUrl());
            HttpClient httpClient = HttpClientManager.getUserHttpClient(this);
            HttpContext userContext = this.httpContextFactory.createContext(this);
            // Host and request are passed to execute separately. A URI without an explicit port
            // yields -1, which HttpHost treats as the scheme's default port.
            HttpHost host = new HttpHost(currentUserServiceUri.getHost(),
                    currentUserServiceUri.getPort(), currentUserServiceUri
                    .getScheme());
            HttpRequest whoamiReq = new BasicHttpRequest(
                    HttpConstants.HttpMethod.GET.name(), currentUserServiceUri
                    .toString(), HttpVersion.HTTP_1_1);
            HttpResponse whoamiResp = null;
            try {
                whoamiResp = httpClient.execute(host, whoamiReq, userContext);
                this.userUri = EntityUtils.toString(whoamiResp.getEntity());
            } finally {
                // Runs even when reading the body throws, so the connection is released either
                // way.
                if (whoamiResp != null && whoamiResp.getEntity() != null) {
                    EntityUtils.consume(whoamiResp.getEntity());
                }
            }
        }
        return this.userUri;
    }

    @Override
    public String getUserName() throws IOException {
        if (this.userName == null) {
            getWhoamiData();
        }
        return this.userName;
    }

    @Override
    public String getUserMail() throws IOException {
        if (this.userMail == null) {
            getWhoamiData();
        }
        return this.userMail;
    }

    /**
     * Fills userName and userMail in one fetch, so whichever getter runs first also supplies the
     * other.
     */
    private void getWhoamiData() throws IOException {
        // execute this request in the admin context
        HttpClient client = HttpClientManager.getAdminHttpClient();
        HttpContext context = this.httpContextFactory.createContext(
                HttpContextConstants.CLIENT_CREDS_USER);

        // Goes through getUserUri, which may first make the current-user request and cache its
        // result.
        final URI userUri = URI.create(this.getUserUri());
        HttpHost host = new HttpHost(userUri
                .getHost(), userUri.getPort(), userUri
                .getScheme());
        HttpRequest userReq = new BasicHttpRequest(
                HttpConstants.HttpMethod.GET.name(), userUri
                .toString(), HttpVersion.HTTP_1_1);
        userReq.setHeader("Accept",
                "application/rdf+xml");

        // RDFModelResponseHandler, given the user URI, turns the reply into a Jena model. The raw
        // cast lets it be used with this execute overload.
        final Model model = (Model) client
        .execute(host, userReq, (ResponseHandler) new RDFModelResponseHandler(
                userUri.toString()), context);

        Resource userResource = model.getResource(userUri.toString());
        Statement nameStatement = userResource
                .getProperty(new PropertyImpl(
                        "http://xmlns.com/foaf/0.1/", "name"));
        Statement mboxStatement = userResource
                .getProperty(new PropertyImpl(
                        "http://xmlns.com/foaf/0.1/",
                        "mbox"));
        this.userName = nameStatement.getLiteral().getString();
        this.userMail = URLDecoder.decode(URI.create(
                mboxStatement.getResource().getURI()).toURL().getPath(),
                Consts.UTF_8.toString());
    }

}
