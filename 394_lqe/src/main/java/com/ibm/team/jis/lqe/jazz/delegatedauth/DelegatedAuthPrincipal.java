/*
 * Wraps an OAuth principal and returns its name, roles, token and secret unchanged, and adds user
 * details fetched on demand from the auth provider. getUserUri finds the current-user service
 * through discovery and calls it with this user's own credentials; the response body becomes the
 * user URI. getUserName and getUserMail fetch that URI as RDF with admin credentials and read the
 * name and mailbox values. Each value is cached in a field after its first successful fetch, so
 * later calls make no HTTP request.
 */
package com.ibm.team.jis.lqe.jazz.delegatedauth;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.jazz.discovery.Discovery;
import com.ibm.team.jis.lqe.jazz.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.jazz.discovery.IServiceResource;
import com.ibm.team.jis.lqe.jazz.discovery.IServiceResourceProperty;
import com.ibm.team.jis.lqe.oauth.OAuthHelper;
import com.ibm.team.jis.lqe.resource.RDFEntity;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;

import org.apache.commons.configuration.Configuration;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * An implementation of the {@link IDelegatedAuthPrincipal} interface that
 * essentially proxies for another principal
 */
public class DelegatedAuthPrincipal implements IDelegatedAuthPrincipal {

    /**
     * Every identity getter delegates here, so this must not be null when they are called.
     */
    private OAuthHelper.OAuthPrincipal p = null;

    private final Configuration config;

    /**
     * Null means the value has not been fetched yet; this holds for all three caches.
     */
    private String userUri = null;

    private String userName = null;

    private String userMail = null;

    public DelegatedAuthPrincipal(OAuthHelper.OAuthPrincipal p, Configuration config) {
        this.p = p;
        this.config = config;
    }

    @Override
    public String getName() {
        return p.getName();
    }

    @Override
    public String[] getRoles() {
        return p.getRoles();
    }

    @Override
    public String getAccessToken() {
        return p.getAccessToken();
    }

    @Override
    public String getTokenSecret() {
        return p.getTokenSecret();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DelegatedAuthPrincipal) {
            DelegatedAuthPrincipal dap = (DelegatedAuthPrincipal) obj;
            // Two principals are equal only when name, access token and secret all match; the
            // config and the cached user data are ignored.
            return dap.getName().equals(getName()) && dap.getAccessToken().equals(getAccessToken())
                    && dap.getTokenSecret().equals(getTokenSecret());
        }
        return false;
    }

    @Override
    public String getUserUri() throws IOException {

        if (userUri == null) {
            // get the path of the currentuser service
            IDiscoveryHelper dh = Discovery.getHelper(config, config.getString("jts.discoveryService"));
            IServiceResource currentUserServiceResource = dh.getService(
                    "http://galbenia.net/xmlns/foundation/1.0/CurrentUser", null);
            IServiceResourceProperty currentUserServiceProperty = currentUserServiceResource
                    .getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service");

            URI currentUserServiceUri = URI.create(currentUserServiceProperty.getResourceURI());

            // The client and context are built from this principal, so the current-user call runs
            // as this user, not as the admin.
            HttpClient httpClient = HttpRequestUtil.getUserHttpClient(config, this);
            HttpContext userContext = HttpRequestUtil.createJtsUserHttpContext(this, config);

            HttpHost host = new HttpHost(currentUserServiceUri.getHost(), currentUserServiceUri.getPort(),
                    currentUserServiceUri.getScheme());
            HttpRequest whoamiReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(),
                    currentUserServiceUri.toString(), HttpVersion.HTTP_1_1);

            // execute the user request
            HttpResponse whoamiResp = null;
            try {
                whoamiResp = httpClient.execute(host, whoamiReq, userContext);

                // The whole response body, read as text, becomes the cached user URI.
                userUri = EntityUtils.toString(whoamiResp.getEntity());
            } finally {
                // Consuming the entity in finally releases the connection, even when reading the
                // body fails.
                if (whoamiResp != null && whoamiResp.getEntity() != null) {
                    EntityUtils.consume(whoamiResp.getEntity());
                }
            }
        }
        return userUri;
    }

    @Override
    public String getUserName() throws IOException {
        // A single fetch fills both the name and the mail, so calling either getter also caches
        // the other value.
        if (userName == null) {
            getWhoamiData();
        }

        return userName;
    }

    @Override
    public String getUserMail() throws IOException {
        if (userMail == null) {
            getWhoamiData();
        }

        return userMail;
    }

    private void getWhoamiData() throws IOException {
        // Unlike getUserUri, this fetch uses the admin client and context.
        HttpClient client = HttpRequestUtil.getAdminHttpClient(config);
        HttpContext context = HttpRequestUtil.createJtsAdminHttpContext(config);

        URI userUri = URI.create(getUserUri());

        HttpHost host = new HttpHost(userUri.getHost(), userUri.getPort(), userUri.getScheme());

        HttpRequest userReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), userUri.toString(),
                HttpVersion.HTTP_1_1);
        // Asks for RDF/XML so that RDFEntity can parse the reply into a model.
        userReq.setHeader("Accept", "application/rdf+xml");

        HttpResponse userResp = null;

        try {
            userResp = client.execute(host, userReq, context);
            Model model = RDFEntity.getModel(userResp);

            // The user URI itself is the subject whose FOAF name and mbox properties are read.
            Resource userResource = model.getResource(userUri.toString());

            Statement nameStatement = userResource.getProperty(new PropertyImpl("http://xmlns.com/foaf/0.1/", "name"));
            Statement mboxStatement = userResource.getProperty(new PropertyImpl("http://xmlns.com/foaf/0.1/", "mbox"));

            userName = nameStatement.getLiteral().getString();
            userMail = URLDecoder.decode(URI.create(mboxStatement.getResource().getURI()).toURL().getPath(), "UTF-8");
        } finally {
            if (userResp != null && userResp.getEntity() != null) {
                EntityUtils.consume(userResp.getEntity());
            }
        }

    }
}
