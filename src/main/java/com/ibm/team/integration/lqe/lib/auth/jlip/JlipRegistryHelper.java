/*
 * Finds a registry's SPARQL endpoint in the RDF document at registryUrl, runs SPARQL queries
 * there, and reads an admin home resource and the authorization-server discovery URL from the
 * results. Each interface getter looks up that discovery URL once, wraps it in a
 * JlipAuthServerDiscoveryHelper and forwards the call, returning null when the registry names no
 * such URL. Queries post the SPARQL text and parse the reply as SPARQL XML results. Endpoints
 * found per registry URL are cached in a map shared by all instances.
 */
package com.ibm.team.integration.lqe.lib.auth.jlip;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.sparql.resultset.ResultsFormat;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.jena.riot.web.HttpResponseLib;

public class JlipRegistryHelper implements IJlipAuthServerDiscoveryHelper
{

	private static final String PREDICATE_AUTH_DESCRIPTOR = "http://galbenia.net/jlip/provisional#authDescriptor"; //$NON-NLS-1$
	private static final String PREDICATE_RDF_TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type"; //$NON-NLS-1$
	private static final String TYPE_ADMIN_HOME = "http://galbenia.net/ns/sys#AdminHome"; //$NON-NLS-1$
	/**
	 * Only its MIME type is used, to choose the parser format for query replies whatever content
	 * type the server sends.
	 */
	private static final ContentType CT_APPLICATION_SPARQL_RESULTS_XML = ContentType.create("application/sparql-results+xml",
			Consts.UTF_8);

	private final HttpClient httpClient;
	private final String registryUrl;
	/**
	 * Static, so an endpoint found by one instance is reused by others; a registry whose document
	 * names no SPARQL endpoint is never stored and is fetched again on each query.
	 */
	private static final Map<String, String> sparqlEndpointMap = new HashMap<String, String>();
	private final Object jlipAdminHomeLock = new Object();
	private String jlipAdminHome = null;

	private final Object asDiscoveryLock = new Object();
	private JlipAuthServerDiscoveryHelper asDiscoveryHelper = null;

	public JlipRegistryHelper(String registryUrl, HttpClient httpClient)
	{
		this.registryUrl = registryUrl;
		this.httpClient = httpClient;
	}

	public String getJlipAdminHome() throws IOException
	{
		synchronized (jlipAdminHomeLock)
		{
			// Kept only once non-null; the value is the first subject whose rdf:type is the admin
			// home type.
			if (jlipAdminHome == null)
				jlipAdminHome = getSubjectFromRegistry(PREDICATE_RDF_TYPE, TYPE_ADMIN_HOME);
		}
		return jlipAdminHome;
	}

	public ResultSet runRegistryQuery(String sparql) throws IOException
	{
		// Null means the registry document names no SPARQL endpoint, so no query is sent and null
		// is returned.
		String sparqlEndpoint = getRegistrySparqlEndpoint(registryUrl);
		if (sparqlEndpoint != null)
		{
			HttpPost sparqlReq = new HttpPost(sparqlEndpoint);
			sparqlReq.setEntity(new StringEntity(sparql));
			HttpResponse response = null;
			try
			{
				response = httpClient.execute(sparqlReq);
				ResultsFormat fmt = HttpResponseLib
						.contentTypeToResultSet(CT_APPLICATION_SPARQL_RESULTS_XML.getMimeType());
				InputStream in = response.getEntity().getContent();
				ResultSet rs = ResultSetFactory.load(in, fmt);
				// The results are copied into memory so the returned set does not depend on the
				// response stream that the finally block consumes.
				return (ResultSet) ResultSetFactory.copyResults(rs);
			}
			finally
			{
				try
				{
					// Consuming the entity releases the connection for reuse; errors here are
					// ignored so they cannot replace the query's result or exception.
					EntityUtils.consume(response.getEntity());
				}
				catch (Exception ignored)
				{
				}
			}
		}
		else
		{
			return null;
		}
	}

	@Override
	public String getAuthServerDiscoveryUrl() throws IOException
	{
		JlipAuthServerDiscoveryHelper asdh = getAuthServerDiscoveryHelper();
		// Null when the registry has no auth descriptor; the same check guards each forwarding
		// getter below.
		return asdh != null ? asdh.getAuthServerDiscoveryUrl() : null;
	}

	@Override
	public String getAuthorizationEndpoint() throws IOException
	{
		JlipAuthServerDiscoveryHelper asdh = getAuthServerDiscoveryHelper();
		return asdh != null ? asdh.getAuthorizationEndpoint() : null;
	}

	@Override
	public String getTokenEndpoint() throws IOException
	{
		JlipAuthServerDiscoveryHelper asdh = getAuthServerDiscoveryHelper();
		return asdh != null ? asdh.getTokenEndpoint() : null;
	}

	@Override
	public String getProxyEndpoint() throws IOException
	{
		JlipAuthServerDiscoveryHelper asdh = getAuthServerDiscoveryHelper();
		return asdh != null ? asdh.getProxyEndpoint() : null;
	}

	@Override
	public String getIntrospectionEndpoint(String token) throws IOException
	{
		JlipAuthServerDiscoveryHelper asdh = getAuthServerDiscoveryHelper();
		return asdh != null ? asdh.getIntrospectionEndpoint(token) : null;
	}

	@Override
	public String getSessionSigninEndpoint() throws IOException
	{
		JlipAuthServerDiscoveryHelper asdh = getAuthServerDiscoveryHelper();
		return asdh != null ? asdh.getSessionSigninEndpoint() : null;
	}

	@Override
	public String getTokenRevokationEndpoint() throws IOException
	{
		JlipAuthServerDiscoveryHelper asdh = getAuthServerDiscoveryHelper();
		return asdh != null ? asdh.getTokenRevokationEndpoint() : null;
	}

	@Override
	public String getCoverageMapEndpoint(String tokenType) throws IOException
	{
		JlipAuthServerDiscoveryHelper asdh = getAuthServerDiscoveryHelper();
		return asdh != null ? asdh.getCoverageMapEndpoint(tokenType) : null;
	}

	private String getSubjectFromRegistry(String predicate, String object) throws IOException
	{
		// When several subjects match, only the first solution is used, and its ?s binding is read
		// as a resource URI.
		ResultSet results = runRegistryQuery(String.format("SELECT ?s WHERE { ?s <%s> <%s> }", predicate, object));
		if (results != null && results.hasNext())
		{
			QuerySolution solution = results.next();
			return solution.getResource("s").getURI();
		}
		else
		{
			return null;
		}
	}

	private String getObjectFromRegistry(String predicate) throws IOException
	{
		// Quoted braces stay literal in MessageFormat, so predicate P yields "SELECT ?o WHERE { ?s
		// <P> ?o }"; the first ?o is returned as a URI.
		ResultSet results = runRegistryQuery(MessageFormat.format("SELECT ?o WHERE '{' ?s <{0}> ?o '}'", predicate));
		if (results != null && results.hasNext())
		{
			QuerySolution solution = results.next();
			return solution.getResource("o").getURI();
		}
		else
		{
			return null;
		}
	}

	private String getRegistrySparqlEndpoint(String jlipRegistryUrl) throws IOException
	{
		if (!sparqlEndpointMap.containsKey(jlipRegistryUrl))
		{

			Model m = httpClient.execute(new HttpGet(jlipRegistryUrl), new RDFModelResponseHandler(jlipRegistryUrl));
			// Takes the first object of the sparqlEndpoint property anywhere in the fetched model,
			// whatever its subject.
			NodeIterator ni = m
					.listObjectsOfProperty(m.createProperty("http://galbenia.net/ns/sys#sparqlEndpoint"));
			if (ni.hasNext())
			{
				RDFNode node = ni.next();
				sparqlEndpointMap.put(jlipRegistryUrl, node.asResource().getURI());
			}
		}
		return sparqlEndpointMap.get(jlipRegistryUrl);
	}

	private JlipAuthServerDiscoveryHelper getAuthServerDiscoveryHelper() throws IOException
	{
		synchronized (asDiscoveryLock)
		{
			// A helper is created only when the registry returns a URL; otherwise the field stays
			// null and the query runs again on the next call.
			if (asDiscoveryHelper == null)
			{
				String asDiscoveryUrl = getObjectFromRegistry(PREDICATE_AUTH_DESCRIPTOR);
				if (asDiscoveryUrl != null)
					asDiscoveryHelper = new JlipAuthServerDiscoveryHelper(asDiscoveryUrl, httpClient);
			}
		}
		return asDiscoveryHelper;
	}
}
