/*
 * Wraps an OAuth principal from the delegated handler and lazily fetches the user's URI, name and
 * mail from the JTS server. getUserUri issues a request with this principal's own credentials to
 * the current-user service found by the discovery helper, and takes the response body as the user
 * URI. getWhoamiData then reads that URI as RDF with the admin client and functional-user context.
 * It fills name and mail together, so a successful fetch serves both getters. Results are cached
 * in plain fields with no locking.
 */
package com.ibm.team.jis.lqe.auth.inbound.jtsdelegated;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.ibm.team.jis.lqe.auth.inbound.AbstractExtendedPrincipal;
import com.ibm.team.jis.lqe.auth.inbound.IExtendedPrincipal;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class JtsDelegatedAuthPrincipal extends AbstractExtendedPrincipal
		implements IExtendedPrincipal {

	/**
	 * Name, roles, access token and token secret are all read from this wrapped principal.
	 */
	private InboundJtsDelegatedAuthHandler.OAuthPrincipal p = null;
	
	/**
	 * These fields are null until first fetched; a null field makes its getter fetch again.
	 */
	private String userUri = null;
	private String userName = null;
	private String userMail = null;
	private IHttpContextFactory httpContextFactory;
	private JtsDiscoveryHelper jtsDiscoveryHelper;

	public JtsDelegatedAuthPrincipal(InboundJtsDelegatedAuthHandler.OAuthPrincipal p, IHttpContextFactory httpContextFactory, JtsDiscoveryHelper jtsDiscoveryHelper) {
		this.p = p;
		this.httpContextFactory = httpContextFactory;
		this.jtsDiscoveryHelper = jtsDiscoveryHelper;
	}

	@Override
	public String getName() {
		return p.getName();
	}

	@Override
	public String[] getRoles() {
		return p.getRoles();
	}

	public String getAccessToken() {
		return p.getAccessToken();
	}

	public String getTokenSecret() {
		return p.getTokenSecret();
	}

	@Override
	public boolean equals(Object obj) {
		// Two instances are equal only when name, access token and token secret all match.
		if (obj instanceof JtsDelegatedAuthPrincipal) {
			JtsDelegatedAuthPrincipal dap = (JtsDelegatedAuthPrincipal) obj;
			return dap.getName().equals(getName())
					&& dap.getAccessToken().equals(getAccessToken())
					&& dap.getTokenSecret().equals(getTokenSecret());
		}
		return false;
	}
	
	@Override
	public String getUserUri() throws IOException {
		
		if (userUri == null) {
			
			URI currentUserServiceUri = URI.create(jtsDiscoveryHelper.getCurrentUserServiceUrl());
			
			// The client and context are built from this principal, so the current-user service
			// answers for this user.
			HttpClient httpClient = HttpClientManager.getUserHttpClient(this);
			HttpContext userContext = httpContextFactory.createContextForJts(this);
			
			// A URI without an explicit port gives -1 here, which HttpHost treats as the scheme's
			// default port.
			HttpHost host = new HttpHost(currentUserServiceUri.getHost(), currentUserServiceUri.getPort(), currentUserServiceUri.getScheme());
			
			HttpRequest whoamiReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), currentUserServiceUri.toString(), HttpVersion.HTTP_1_1);
			
			HttpResponse whoamiResp = null;
			try {
				whoamiResp = httpClient.execute(host, whoamiReq, userContext);
				// The whole response body, taken as-is, becomes the cached user URI.
				userUri = EntityUtils.toString(whoamiResp.getEntity());
			} finally {
				// Consuming the entity releases the connection even when reading the body failed.
				if (whoamiResp != null && whoamiResp.getEntity() != null) {
					EntityUtils.consume(whoamiResp.getEntity());
				}
			}
			
		}
		return userUri;
	}

	@Override
	public String getUserName() throws IOException {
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

	/**
	 * Unlike getUserUri, this uses the admin client, but first calls getUserUri, which may send
	 * its own request.
	 */
	private void getWhoamiData() throws IOException {
		HttpClient client = HttpClientManager.getAdminHttpClient();
		HttpContext context = httpContextFactory.createFunctionalUserContextForJts();
	
		URI userUri = URI.create(getUserUri());
		HttpHost host = new HttpHost(userUri.getHost(), userUri.getPort(), userUri.getScheme());
		HttpRequest userReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), userUri.toString(), HttpVersion.HTTP_1_1);
		// Asks for RDF/XML so that RDFEntity can parse the body into a model.
		userReq.setHeader("Accept", "application/rdf+xml");

		HttpResponse userResp = null;
		
		try {
			userResp = client.execute(host, userReq, context);
			
			int statusCode = userResp.getStatusLine().getStatusCode();
			// Throwing here leaves name and mail null, so the next getter call retries the whole
			// fetch.
			if (statusCode != 200) {
				throw new IOException("whoami response status: " + statusCode);
			}
			Model model = RDFEntity.getModel(userResp);
			// The user is looked up in the model by the exact URI string returned by the
			// current-user service.
			Resource userResource = model.getResource(userUri.toString());
			
			// The FOAF name and mbox properties supply the user name and mail.
			Statement nameStatement = userResource.getProperty(new PropertyImpl("http://xmlns.com/foaf/0.1/", "name"));
			Statement mboxStatement = userResource.getProperty(new PropertyImpl("http://xmlns.com/foaf/0.1/", "mbox"));
			
			userName = nameStatement.getLiteral().getString();
			
			// the mbox value is a mailto: URI; its decoded path is the mail address
			userMail = URLDecoder.decode(URI.create(mboxStatement.getResource().getURI()).toURL().getPath(), "UTF-8");
			
		} finally {
			// Releases the connection whether parsing succeeded or threw.
			if (userResp != null && userResp.getEntity() != null) {
				EntityUtils.consume(userResp.getEntity());
			}
		}
		
	}
	
}
