/*
 * Resolves JLIP auth endpoint URLs from a registry URL. The registry document is fetched with GET
 * and parsed as RDF only to find its SPARQL endpoint and auth descriptor; every other endpoint
 * comes from a one-triple SELECT posted to that SPARQL endpoint. Resolved values are cached as
 * request attributes keyed by registry URL plus endpoint name, so repeat lookups within one
 * request skip the network, while a new request starts over. getEndpoint-based getters throw when
 * nothing is found; the SPARQL and discovery getters return null.
 */
package com.ibm.team.integration.reporting.common.auth;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.sparql.resultset.ResultsFormat;
import com.ibm.team.integration.reporting.common.exceptions.JLipReistryException;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.jena.riot.web.HttpResponseLib;

/**
 * Looks up JLIP auth endpoints in the registry, caching them as request attributes.
 */
public class JlipRegistryHelper {

	/**
	 * Local names that are appended to JAZZ_SYS_PREFIX to form predicate URIs; for example,
	 * AUTH_TOKEN_ENDPOINT becomes JAZZ_SYS_PREFIX followed by asTokenEndpoint.
	 */
	public static final String AUTHORIZATION_ENDPOINT = "asAuthorizationEndpoint";
	public static final String AUTH_TOKEN_ENDPOINT = "asTokenEndpoint";
	public static final String AUTH_TOKEN_INFO_ENDPOINT = "asTokenInfoEndpoint";
	public static final String AUTH_SPARQL_ENDPOINT = "sparqlEndpoint";
	public static final String AUTH_INTROSPECTION_ENDPOINT = "asIntrospectionEndpoint";
	public static final String AUTH_SIGNIN_ENDPOINT = "asSessionSigninEndpoint";
	public static final String TOKEN_REVOCATION_ENDPOINT = "asTokenRevocationEndpoint";

	public static final String JAZZ_SYS_PREFIX = "http://galbenia.net/ns/sys#";
	public static final String JLIP_PROV_PREFIX = "http://galbenia.net/jlip/provisional#";
	/**
	 * Already a full predicate URI, so getRegistryAuthDiscovery uses it without a prefix.
	 */
	public static final String AUTH_DISCOVERY_FULL_KEY = JLIP_PROV_PREFIX+"authDescriptor";

	/**
	 * Needs a non-null request. A null result is not kept, because setAttribute with null removes
	 * the attribute, and it raises JLipReistryException naming the key, so callers never get null
	 * back.
	 */
	public static String getEndpoint(HttpClient httpClient,
			HttpServletRequest request,
			String jlipRegistryUrl,
			String endpointKey) throws IOException, JLipReistryException {

		// Keyed by registry URL and endpoint name, so two registries used in one request don't
		// overwrite each other's entries.
		String attribuetKey = JlipAuthUtil.getKeyByRegistryURL(jlipRegistryUrl, endpointKey);
		String authEndpoint = (String) request.getAttribute(attribuetKey);
		if(authEndpoint == null) {
			authEndpoint = getObjectFromRegistry(httpClient, request, jlipRegistryUrl, (new StringBuilder(JAZZ_SYS_PREFIX).append(endpointKey)).toString());
			request.setAttribute(attribuetKey, authEndpoint);
		}
		if (authEndpoint == null)
			throw new JLipReistryException("JLipRegistry_Unexpected_null_endpoint", endpointKey); //$NON-NLS-1$
		return authEndpoint;
	}

	public static String getAuthorizationEndpoint(HttpClient httpClient,
			HttpServletRequest request,
			String jlipRegistryUrl) throws IOException, JLipReistryException {

		return getEndpoint(httpClient, request, jlipRegistryUrl, AUTHORIZATION_ENDPOINT);
	}
	
	public static String getTokenEndpoint(HttpClient httpClient,
			HttpServletRequest request,
			String jlipRegistryUrl) throws IOException, JLipReistryException {

		return getEndpoint(httpClient, request, jlipRegistryUrl, AUTH_TOKEN_ENDPOINT);
	}
	
	public static String getLoginEndpoint(HttpClient httpClient,
			HttpServletRequest request,
			String jlipRegistryUrl) throws IOException, JLipReistryException {

		return getEndpoint(httpClient, request, jlipRegistryUrl, AUTH_SIGNIN_ENDPOINT);
	}

	public static String getIntrospectionEndpoint(HttpClient httpClient,
			HttpServletRequest request,
			String jlipRegistryUrl) throws IOException, JLipReistryException {

		return getEndpoint(httpClient, request, jlipRegistryUrl, AUTH_INTROSPECTION_ENDPOINT);
	}

	/**
	 * Posts the query text as the raw body and parses the reply as SPARQL XML results whatever its
	 * content type; returns null only when no SPARQL endpoint is known.
	 */
	public static ResultSet runRegistryQuery(HttpClient httpClient,
			HttpServletRequest request,
			String jlipRegistryUrl,
			String sparql) throws IOException, JLipReistryException {

		String sparqlEndpoint = getRegistrySparqlEndpoint(httpClient, request, jlipRegistryUrl);
		if(sparqlEndpoint != null) {
			//run sparql query
			HttpPost sparqlReq = new HttpPost(sparqlEndpoint);
			sparqlReq.setEntity(new StringEntity(sparql));
			HttpResponse response = null;

			InputStream in = null;
			try {
				response = httpClient.execute(sparqlReq);
				ResultsFormat fmt = HttpResponseLib.contentTypeToResultSet("application/sparql-results+xml");

				//return queryResults
				in = response.getEntity().getContent();
				ResultSet rs = ResultSetFactory.load(in, fmt);
				// copyResults reads every row into memory before the finally block drains the
				// entity, so the rows survive after the stream is consumed.
				return ResultSetFactory.copyResults(rs);
			} finally {
				if(response != null) EntityUtils.consume(response.getEntity());
			}

		}
		return null;
	}

	private static String getObjectFromRegistry(HttpClient httpClient,
			HttpServletRequest request,
			String jlipRegistryUrl,
			String predicate) throws IOException, JLipReistryException {

		// In MessageFormat, quoted braces are literal, so the query becomes SELECT ?o WHERE { ?s
		// <predicate> ?o }.
		ResultSet results = runRegistryQuery(httpClient, request, jlipRegistryUrl, 
				MessageFormat.format("SELECT ?o WHERE '{' ?s <{0}> ?o '}'", predicate)); //$NON-NLS-1$
		// Only the first solution is used. The object must be a resource, not a literal; a blank
		// node gives a null URI, which getEndpoint reports as a missing endpoint.
		if(results != null && results.hasNext()) {
			QuerySolution solution = results.next();
			return solution.getResource("o").getURI(); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Read from the registry document itself, since the SPARQL lookups depend on it; a null
	 * request simply turns caching off.
	 */
	public static String getRegistrySparqlEndpoint(HttpClient httpClient,
			HttpServletRequest request,
			String jlipRegistryUrl) throws IOException, JLipReistryException {

		String attribuetKey = JlipAuthUtil.getKeyByRegistryURL(jlipRegistryUrl, AUTH_SPARQL_ENDPOINT);
		String sparqlEndpoint = null;
		if(request != null)
			sparqlEndpoint = (String) request.getAttribute(attribuetKey);

		if(sparqlEndpoint == null) {
			//not cached on the request, read it from the registry model
			Model m = getRegistryModel(httpClient, jlipRegistryUrl);

			// Takes the first object of the sparqlEndpoint property on any subject; the result
			// stays null if there is none.
			NodeIterator ni=m.listObjectsOfProperty(m.createProperty(JAZZ_SYS_PREFIX+AUTH_SPARQL_ENDPOINT));
			if (ni.hasNext()) {
				RDFNode node=ni.next();
				sparqlEndpoint = node.asResource().getURI();
			}
			if(request != null)
				request.setAttribute(attribuetKey, sparqlEndpoint);
		}

		return sparqlEndpoint;
	}

	/**
	 * Every failure inside the try is caught and rewrapped as
	 * JLipRegistry_Unexpected_response_exception, with the original as cause. This includes the
	 * exceptions thrown there for a null response, a non-200 status or a null model.
	 */
	private static Model getRegistryModel(HttpClient httpClient, String jlipRegistryUrl) throws JLipReistryException, IOException {
		HttpGet getRegistry = new HttpGet(jlipRegistryUrl);
		HttpResponse registryResp = null;
		try {
			registryResp = httpClient.execute(getRegistry);
			if(registryResp == null)
				throw new JLipReistryException("JLipRegistry_Unexpected_null_response");
			int statusCode = registryResp.getStatusLine().getStatusCode();
			if(statusCode != 200)
				throw new JLipReistryException("JLipRegistry_Unexpected_response_code", statusCode + "");
			Model m = RDFEntity.getModel(registryResp);
			if(m == null)
				throw new JLipReistryException("JLipRegistry_Unexpected_null_model");
			return m;
		} catch (Exception e) {
			throw new JLipReistryException("JLipRegistry_Unexpected_response_exception", e, e.getClass().getName());
		} finally {
			if(registryResp != null) EntityUtils.consume(registryResp.getEntity());
		}
	}

	public static String getIntrospectionEndpointWithToken(HttpClient httpClient,
			HttpServletRequest request,
			String jlipRegistryUrl,
			String token) throws IOException, JLipReistryException {

		String introspectionEndpoint = getIntrospectionEndpoint(httpClient, request, jlipRegistryUrl);
		return (introspectionEndpoint == null) ? null :
				MessageFormat.format("{0}?token={1}", //$NON-NLS-1$
						introspectionEndpoint,
						URLEncoder.encode(token, "UTF-8"));
	}


	public static String getTokenRevokationEndpoint(HttpClient httpClient,
			HttpServletRequest request,
			String jlipRegistryUrl) throws IOException, JLipReistryException {
		return getEndpoint(httpClient, request, jlipRegistryUrl, TOKEN_REVOCATION_ENDPOINT);
	}

	/**
	 * Same caching as getRegistrySparqlEndpoint, but for the full descriptor predicate; returns
	 * null rather than throwing when the registry lists none.
	 */
	public static String getRegistryAuthDiscovery(HttpClient httpClient,
			HttpServletRequest request,
			String jlipRegistryUrl) throws IOException, JLipReistryException {
		String attribuetKey = JlipAuthUtil.getKeyByRegistryURL(jlipRegistryUrl, AUTH_DISCOVERY_FULL_KEY);
		String authDiscovery = null;
		if(request != null)
			authDiscovery = (String) request.getAttribute(attribuetKey);

		if(authDiscovery == null) {
			//not cached on the request, read it from the registry model
			Model m = getRegistryModel(httpClient, jlipRegistryUrl);

			NodeIterator ni=m.listObjectsOfProperty(m.createProperty(AUTH_DISCOVERY_FULL_KEY));
			if (ni.hasNext()) {
				RDFNode node=ni.next();
				authDiscovery = node.asResource().getURI();
			}
			if(request != null)
				request.setAttribute(attribuetKey, authDiscovery);
		}

		return authDiscovery;
	}


}
