/*
 * Serves an RDF/XML discovery document whose content depends on application state and
 * authentication setup. getRootServices picks one of three MessageFormat templates. While the
 * servlet-context attribute lqe.appState is not READY_FOR_BUSINESS, it uses a minimal one. When
 * the stored discovery helper is a JtsDiscoveryHelper and the inbound auth config names a jts root
 * URL, it uses a full one with OAuth URLs and domains. Otherwise it uses one listing only the
 * query endpoints. Every template is filled from a base URI that always ends in a slash, and doGet
 * turns any failure into an error response.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.wink.json4j.JSONException;

public class RootServicesServlet extends AbstractServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Set once, at class load, by the static block below: four extra endpoint elements when
     * lqe.configScopingEnabled is true, otherwise an empty string. Its {0} placeholders are filled
     * with the base URI because this text is spliced into the templates.
     */
    private static String CONFIG_SCOPED_ENDPOINTS;

    static {
        // Boolean.parseBoolean yields false for a missing property or any value other than true in
        // any letter case. This block must stay above JLIP_RS and FULL_RS: static initializers run
        // in source order, and concatenating the still-null field would put the text null into
        // both templates. Changing the property after class load has no effect here.
        boolean isConfigScopingEnabled = Boolean.parseBoolean(System
                .getProperty("lqe.configScopingEnabled")); //$NON-NLS-1$

        if (isConfigScopingEnabled) {
            CONFIG_SCOPED_ENDPOINTS = "<lqe:variableConfigSparqlEndpoint rdf:resource=\"{0}sparql/variable-config\"/>\n" //$NON-NLS-1$
                + "<lqe:variableConfigFtsEndpoint rdf:resource=\"{0}fts/variable-config\"/>\n" //$NON-NLS-1$
                + "<lqe:unversionedSparqlEndpoint rdf:resource=\"{0}sparql/unversioned\"/>\n" //$NON-NLS-1$
                + "<lqe:unversionedFtsEndpoint rdf:resource=\"{0}fts/unversioned\"/>\n"; //$NON-NLS-1$
        } else {
            CONFIG_SCOPED_ENDPOINTS = ""; //$NON-NLS-1$
        }

    }

    /**
     * References only {0}, so the extra argument getRootServices passes is ignored. None of the
     * templates may contain an apostrophe, which MessageFormat treats as a quoting character.
     */
    private static final String PARTIAL_RS = 
        "<?xml version=\"1.0\"?>\n" + //$NON-NLS-1$
        "<rdf:Description rdf:about=\"{0}rootservices\"\n" + //$NON-NLS-1$
        "xmlns:jfs=\"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/\"\n" + //$NON-NLS-1$
        "xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + //$NON-NLS-1$
        "xmlns:jd=\"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/\"\n" + //$NON-NLS-1$
        "xmlns:sd=\"http://www.w3.org/ns/sparql-service-description#\"\n" + //$NON-NLS-1$
        "xmlns:dc=\"http://purl.org/dc/terms/\">\n" + //$NON-NLS-1$
        "<dc:description>Rootservices resource for Lifecycle Query Engine application</dc:description>\n" + //$NON-NLS-1$
        "<dc:title>Rootservices resource for Lifecycle Query Engine Application</dc:title>\n" + //$NON-NLS-1$
        "</rdf:Description>"; //$NON-NLS-1$

    /**
     * Same service block as FULL_RS but without OAuth entries; only {0} is used.
     */
    private static final String JLIP_RS =
        "<?xml version=\"1.0\"?>\n" + //$NON-NLS-1$
            "<rdf:Description rdf:about=\"{0}rootservices\"\n" + //$NON-NLS-1$
            "xmlns:jfs=\"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/\"\n" + //$NON-NLS-1$
            "xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + //$NON-NLS-1$
            "xmlns:jd=\"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/\"\n" + //$NON-NLS-1$
            "xmlns:fts=\"http://galbenia.net/ns/fts#\"\n" + //$NON-NLS-1$
            "xmlns:lqe=\"http://galbenia.net/ns/lqe#\"\n" + //$NON-NLS-1$
            "xmlns:sd=\"http://www.w3.org/ns/sparql-service-description#\"\n" + //$NON-NLS-1$
            "xmlns:dc=\"http://purl.org/dc/terms/\">\n" + //$NON-NLS-1$
            "<jd:service>\n" + //$NON-NLS-1$
            "<sd:Service>\n" + //$NON-NLS-1$
            "<fts:endpoint rdf:resource=\"{0}fts\"/>\n" + //$NON-NLS-1$
            "<sd:endpoint rdf:resource=\"{0}sparql\"/>\n" + //$NON-NLS-1$
            CONFIG_SCOPED_ENDPOINTS +
            "</sd:Service>\n" + //$NON-NLS-1$
            "</jd:service>\n" + //$NON-NLS-1$
            "<dc:description>Rootservices resource for Lifecycle Query Engine application</dc:description>\n" + //$NON-NLS-1$
            "<dc:title>Rootservices resource for Lifecycle Query Engine application</dc:title>\n" + //$NON-NLS-1$
            "</rdf:Description>"; //$NON-NLS-1$

    /**
     * Placeholders {2} to {6} receive, in argument order, the request token, access token and user
     * authorization URLs, the domain list and the consumer key URL; {1} is not referenced.
     */
    private static final String FULL_RS = 
        "<?xml version=\"1.0\"?>\n" + //$NON-NLS-1$
        "<rdf:Description rdf:about=\"{0}rootservices\"\n" + //$NON-NLS-1$
        "xmlns:jfs=\"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/\"\n" + //$NON-NLS-1$
        "xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + //$NON-NLS-1$
        "xmlns:jd=\"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/\"\n" + //$NON-NLS-1$
        "xmlns:fts=\"http://galbenia.net/ns/fts#\"\n" + //$NON-NLS-1$
        "xmlns:lqe=\"http://galbenia.net/ns/lqe#\"\n" + //$NON-NLS-1$
        "xmlns:sd=\"http://www.w3.org/ns/sparql-service-description#\"\n" + //$NON-NLS-1$
        "xmlns:dc=\"http://purl.org/dc/terms/\">\n" + //$NON-NLS-1$
        "<jd:service>\n" + //$NON-NLS-1$
        "<sd:Service>\n" + //$NON-NLS-1$
        "<fts:endpoint rdf:resource=\"{0}fts\"/>\n" + //$NON-NLS-1$
        "<sd:endpoint rdf:resource=\"{0}sparql\"/>\n" + //$NON-NLS-1$
        CONFIG_SCOPED_ENDPOINTS +
        "</sd:Service>\n" + //$NON-NLS-1$
        "</jd:service>\n" + //$NON-NLS-1$
        "<jfs:oauthRequestTokenUrl rdf:resource=\"{2}\"/>\n" + //$NON-NLS-1$
        "<jfs:oauthAccessTokenUrl rdf:resource=\"{3}\"/>\n" + //$NON-NLS-1$
        "<jfs:oauthUserAuthorizationUrl rdf:resource=\"{4}\"/>\n" + //$NON-NLS-1$
        "<jfs:oauthDomain>{5}</jfs:oauthDomain>\n" + //$NON-NLS-1$
        "<jfs:oauthRequestConsumerKeyUrl rdf:resource=\"{6}\" />\n" + //$NON-NLS-1$
        "<dc:description>Rootservices resource for Lifecycle Query Engine application</dc:description>\n" + //$NON-NLS-1$
        "<dc:title>Rootservices resource for Lifecycle Query Engine application</dc:title>\n" + //$NON-NLS-1$
        "</rdf:Description>"; //$NON-NLS-1$


    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        try {
            String rs = getRootServices(request);
            // Status and content type are set only after the whole document is built, so a failure
            // in getRootServices leaves the response untouched for the error writer.
            response.setStatus(HttpServletResponse.SC_OK);
            response.setHeader("Content-Type", "application/rdf+xml;charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
            response.getWriter().write(rs);
        } catch (Exception e) {
            // Catches every exception, checked or runtime, instead of letting it reach the
            // container.
            HttpErrorWriter.writeUnknownExceptionAsError(request, response, e, true);
        }
    }

    private String getRootServices(HttpServletRequest request) throws IOException {

        String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
        // Adds a slash when missing so template text such as {0}sparql becomes a child path: a
        // root ending in /lqe becomes /lqe/ and yields /lqe/sparql rather than /lqesparql.
        URI baseUri = URI.create(appRootUrl.endsWith("/") ? appRootUrl : appRootUrl.concat("/")); //$NON-NLS-1$ //$NON-NLS-2$
        ServletContext sc = getServletContext();
        // Read on every request; if the attribute is absent, the equals call below throws
        // NullPointerException, which doGet reports as an error.
        Constants.AppState appState = (Constants.AppState) sc.getAttribute("lqe.appState"); //$NON-NLS-1$
        // Any other state skips the discovery helper and config store and returns PARTIAL_RS.
        if (appState.equals(Constants.AppState.READY_FOR_BUSINESS)) {
            IDiscoveryHelper dh = (IDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper"); //$NON-NLS-1$
            IInboundAuthConfig inboundAuthConfig;
            // The JSON failure is wrapped as IOException to fit this method's throws clause.
            try {
                inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
            } catch (JSONException e) {
                throw new IOException(e);
            }
            // Both conditions are needed for the OAuth document; another helper type or a null jts
            // root URL falls back to JLIP_RS.
            if (dh instanceof JtsDiscoveryHelper && inboundAuthConfig.getJtsRootUrl() != null) {
                OAuthProviderProperties props = ((JtsDiscoveryHelper) dh).getOAuthProviderProperties();
                String oauthRequestConsumerKeyUrl = ((JtsDiscoveryHelper) dh).getJtsOAuthRequestConsumerKeyUrl();
                // The oauthDomain value is the application root, a comma, then the jts root URL,
                // with no slash added to either.
                String domains = MessageFormat.format("{0},{1}", appRootUrl, inboundAuthConfig.getJtsRootUrl()); //$NON-NLS-1$
                // baseUri is passed twice, which shifts the OAuth values onto indexes {2} through
                // {6}.
                String result = MessageFormat.format(FULL_RS, baseUri, baseUri, props.requestTokenURL, props.accessTokenURL, props.userAuthorizationURL,
                    domains, oauthRequestConsumerKeyUrl);
                return result;
            } else {
                String result = MessageFormat.format(JLIP_RS, baseUri);
                return result;
            }
        } else {
            // Application not ready yet: serve the minimal document.
            String result = MessageFormat.format(PARTIAL_RS, baseUri, appRootUrl);
            return result;
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        return new String []{"GET"}; //$NON-NLS-1$
    }

}
