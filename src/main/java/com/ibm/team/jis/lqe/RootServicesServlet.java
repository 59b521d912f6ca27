/*
 * Serves an RDF/XML rootservices document for GET requests, choosing its content from state kept
 * in servlet-context attributes. doGet calls getRootServices, which fills one of three
 * MessageFormat templates. PARTIAL_RS is used while "lqe.appState" is anything other than
 * READY_FOR_BUSINESS. FULL_RS, which adds OAuth URLs, is used when the app is ready, the discovery
 * helper is a JtsDiscoveryHelper and the configuration holds "jts.rootUrl". JLIP_RS is used in the
 * remaining ready case. Any exception raised while building or writing the document is handed to
 * HttpErrorWriter instead of propagating.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;

/**
 * Provide the correct rootservices resource for LQE.
 */
public class RootServicesServlet extends AbstractServlet {
	
	private static final long serialVersionUID = 1L;

	private static final String JLIP_RS =
			"<?xml version=\"1.0\"?>\n" +
	        "<rdf:Description rdf:about=\"{0}rootservices\"\n" +
			"xmlns:jfs=\"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/\"\n" +
			"xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
	        "xmlns:jd=\"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/\"\n" +
			"xmlns:fts=\"http://galbenia.net/ns/fts#\"\n" +
	        "xmlns:sd=\"http://www.w3.org/ns/sparql-service-description#\"\n" +
	        "xmlns:dc=\"http://purl.org/dc/terms/\">\n" +
	        "<jd:service>\n" +
	        "<sd:Service>\n" +
	        "<fts:endpoint rdf:resource=\"{0}fts\"/>\n" +
	        "<sd:endpoint rdf:resource=\"{0}sparql\"/>\n" +
	        "</sd:Service>\n" +
	        "</jd:service>\n" +
			"<dc:description>Rootservices resource for Lifecycle Query Engine application</dc:description>\n" +
			"<dc:title>Rootservices resource for Lifecycle Query Engine application</dc:title>\n" +
			"</rdf:Description>";
			
	/**
	 * {0} is the base URI, {2} to {4} are the OAuth request-token, access-token and
	 * user-authorization URLs, {5} is the comma-separated domain list and {6} is the consumer-key
	 * request URL.
	 */
	private static final String FULL_RS = 
			"<?xml version=\"1.0\"?>\n" +
			"<rdf:Description rdf:about=\"{0}rootservices\"\n" +
			"xmlns:jfs=\"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/\"\n" +
			"xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
			"xmlns:jd=\"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/\"\n" +
			"xmlns:fts=\"http://galbenia.net/ns/fts#\"\n" +
			"xmlns:sd=\"http://www.w3.org/ns/sparql-service-description#\"\n" +
			"xmlns:dc=\"http://purl.org/dc/terms/\">\n" +
			"<jd:service>\n" +
			"<sd:Service>\n" +
			"<fts:endpoint rdf:resource=\"{0}fts\"/>\n" +
			"<sd:endpoint rdf:resource=\"{0}sparql\"/>\n" +
			"</sd:Service>\n" +
			"</jd:service>\n" +
			"<jfs:oauthRequestTokenUrl rdf:resource=\"{2}\"/>\n" +
			"<jfs:oauthAccessTokenUrl rdf:resource=\"{3}\"/>\n" +
			"<jfs:oauthUserAuthorizationUrl rdf:resource=\"{4}\"/>\n" +
			"<jfs:oauthDomain>{5}</jfs:oauthDomain>\n" +
			"<jfs:oauthRequestConsumerKeyUrl rdf:resource=\"{6}\" />\n" +
			"<dc:description>Rootservices resource for Lifecycle Query Engine application</dc:description>\n" +
			"<dc:title>Rootservices resource for Lifecycle Query Engine application</dc:title>\n" +
			"</rdf:Description>";
	
	/**
	 * Lists no fts or sparql endpoints, so a client reading it before the app is ready finds no
	 * query services.
	 */
	private static final String PARTIAL_RS = 
	        "<?xml version=\"1.0\"?>\n" +
			"<rdf:Description rdf:about=\"{0}rootservices\"\n" +
			"xmlns:jfs=\"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/\"\n" +
	        "xmlns:lqe=\"http://galbenia.net/xmlns/jis/lqe/1.0/\"\n" +
			"xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
	        "xmlns:jd=\"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/\"\n" +
	        "xmlns:sd=\"http://www.w3.org/ns/sparql-service-description#\"\n" +
	        "xmlns:dc=\"http://purl.org/dc/terms/\">\n" +
			"<dc:description>Rootservices resource for Lifecycle Query Engine application</dc:description>\n" +
			"<dc:title>Rootservices resource for Lifecycle Query Engine Application</dc:title>\n" +
			"</rdf:Description>";
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		// Building and writing share one try block, so a failure in getRootServices, such as a
		// missing context attribute, is reported through HttpErrorWriter rather than as a servlet
		// exception.
		try {
			String rs = getRootServices(request);
			// Status and content type are set before the body is written, because they cannot be
			// changed once the writer has committed the response.
			response.setStatus(HttpServletResponse.SC_OK);
            response.setHeader("Content-Type", "application/rdf+xml;charset=UTF-8");
			response.getWriter().write(rs);
		}
		catch (Exception e) {
			HttpErrorWriter.writeUnknownExceptionAsError(request, response, e, false);
		}
	}
	
	private String getRootServices(HttpServletRequest request) 
	throws IOException {
		String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
		URI baseUri = URI.create(appRootUrl.endsWith("/") ? 
				                     appRootUrl : appRootUrl.concat("/"));
		ServletContext context = getServletContext();
		// If the attribute is absent, appState is null and the equals call throws a
		// NullPointerException, which doGet turns into an error response.
		Constants.AppState appState  = (Constants.AppState)context.getAttribute("lqe.appState");
		if (appState.equals(Constants.AppState.READY_FOR_BUSINESS)) {		
			IDiscoveryHelper discoveryHelper = (IDiscoveryHelper)context.getAttribute("lqe.discoveryHelper");
			Configuration config = (Configuration)context.getAttribute("lqe.configuration");
			// All three conditions must hold for the OAuth version, and failing any one of them
			// falls through to JLIP_RS.
			if (discoveryHelper instanceof JtsDiscoveryHelper && config != null && config.containsKey("jts.rootUrl")) {
				JtsDiscoveryHelper jtsHelper = (JtsDiscoveryHelper)discoveryHelper;
				OAuthProviderProperties props = jtsHelper.getOAuthProviderProperties();
				String oauthRequestConsumerKeyUrl = jtsHelper.getJtsOAuthRequestConsumerKeyUrl();
				String domains = MessageFormat.format("{0},{1}", appRootUrl, config.getString("jts.rootUrl"));				
				return MessageFormat.format(FULL_RS, baseUri, baseUri, props.requestTokenURL, props.accessTokenURL, props.userAuthorizationURL, domains, oauthRequestConsumerKeyUrl);
			}
			return MessageFormat.format(JLIP_RS, baseUri);
		}
		else {
			return MessageFormat.format(PARTIAL_RS, baseUri, appRootUrl);
		}
	}
	
	/**
	 * Declares GET as the only accepted method, which matches the one handler this class
	 * overrides.
	 */
	@Override
	protected String[] getAllowedMethods() {
		return new String[] { "GET" };
	}

}
