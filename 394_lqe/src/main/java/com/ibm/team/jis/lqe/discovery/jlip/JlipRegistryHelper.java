/*
 * Queries a registry that describes itself in RDF. The registry URL is fetched to find its SPARQL
 * endpoint. That endpoint is cached per registry URL in a static map shared by all instances. Each
 * lookup then POSTs a SPARQL query to it and reads the results as SPARQL XML. From these results
 * it builds a TRS-to-title map, finds the admin home resource, and builds a
 * JlipAuthServerDiscoveryHelper from the auth descriptor's object. If the registry names no SPARQL
 * endpoint, every query yields null, and the lookups return null or an empty map.
 */
package com.ibm.team.jis.lqe.discovery.jlip;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.sparql.resultset.ResultsFormat;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.resource.RDFEntity;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.jena.riot.web.HttpResponseLib;

/** 
 * A helper class for talking to the JLIP registry
 * 
 *
 */
public class JlipRegistryHelper implements IDiscoveryHelper {

  private static final String PREDICATE_AUTH_DESCRIPTOR="http://galbenia.net/jlip/provisional#authDescriptor";
  private static final String PREDICATE_RDF_TYPE="http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
  private static final String TYPE_ADMIN_HOME="http://galbenia.net/ns/sys#AdminHome";
  
  private final HttpClient httpClient;
  private final String registryUrl;
  
  /**
   * Keyed by registry URL; an entry is added only when an endpoint is found.
   */
  private static final Map<String,String> sparqlEndpointMap = new HashMap<String,String>();
  
  public JlipRegistryHelper(String registryUrl, HttpClient httpClient) {
    this.httpClient = httpClient;
    this.registryUrl = registryUrl;
  }
  
  
  private static final String SPARQL_TRS_TITLE = "SELECT ?trs ?title WHERE { " +
      "?trs <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://galbenia.net/ns/trs#TrackedResourceSet> . " +
	  "?trs <http://purl.org/dc/terms/title> ?title }";

  
  /* (non-Javadoc)
   * @see com.ibm.team.jis.lqe.discovery.IDiscoveryHelper#getTrsUrlTitleMap()
   */
  @Override
  public Map<String,String> getTrsUrlTitleMap() throws IOException {
    // Only solutions binding both ?trs and ?title are kept; if one TRS URL appears with several
    // titles, the last title read wins.
    Map<String,String> urlTitleMap = new HashMap<String,String>();
    ResultSet results = runRegistryQuery(SPARQL_TRS_TITLE);
    
    
    if (results != null && results.hasNext()) {
      while (results.hasNext()) {
        QuerySolution solution = results.next();
        if (solution.contains("trs") && solution.contains("title")) {
          String trs = solution.getResource("trs").getURI();
          String title = solution.getLiteral("title").getString();
          
          if (trs != null && title != null) {
            urlTitleMap.put(trs, title);
          }
          
        }
      }
    }
    
    
    return urlTitleMap;
  }
  
  
  private final Object jlipAdminHomeLock = new Object();
  private String jlipAdminHome = null;
  /**
   * A null result is not cached, so later calls query the registry again until an admin home is
   * found.
   */
  public String getJlipAdminHome() throws IOException {
    synchronized(jlipAdminHomeLock) {
      if (jlipAdminHome == null) {
        jlipAdminHome = getSubjectFromRegistry(PREDICATE_RDF_TYPE, TYPE_ADMIN_HOME);
      }
    }
    return jlipAdminHome;
  }
  
  
  private final Object asDiscoveryLock = new Object();
  private JlipAuthServerDiscoveryHelper asDiscoveryHelper = null;
  /**
   * Returns null while the registry has no auth descriptor and retries on the next call; once
   * built, the same helper is returned, so its endpoint caches are shared.
   */
  public JlipAuthServerDiscoveryHelper getAuthServerDiscoveryHelper() throws IOException {
	  synchronized(asDiscoveryLock) {
		  if (asDiscoveryHelper == null) {
			  String asDiscoveryUrl = getObjectFromRegistry(PREDICATE_AUTH_DESCRIPTOR);
			  if (asDiscoveryUrl != null) {
				  asDiscoveryHelper = new JlipAuthServerDiscoveryHelper(asDiscoveryUrl, httpClient);
			  }
		  }
	  }
	  return asDiscoveryHelper;
  }
  
  /**
   * The query text is sent as the raw request body. The response is always parsed as SPARQL XML.
   * copyResults reads all rows into memory before the finally block consumes the entity, so the
   * returned ResultSet is still usable after the stream is released.
   */
  private ResultSet runRegistryQuery(String sparql) throws IOException {
    String sparqlEndpoint = getRegistrySparqlEndpoint(registryUrl);
    if (sparqlEndpoint != null) {
      
      HttpPost sparqlReq = new HttpPost(sparqlEndpoint);
      sparqlReq.setEntity( new StringEntity(sparql) );
      
      HttpResponse response = null;
      try {
        response = httpClient.execute(sparqlReq);
        ResultsFormat fmt = HttpResponseLib.contentTypeToResultSet("application/sparql-results+xml");
      
        InputStream in = response.getEntity().getContent();
        ResultSet rs = ResultSetFactory.load(in, fmt);
        return ResultSetFactory.copyResults(rs);
      } finally {
        try {
          EntityUtils.consume(response.getEntity());
        } catch (Exception e) { }
      }
    }
    return null;
  }
  
  
  /**
   * String.format leaves the braces literal. The subject URI of the first solution is returned,
   * and the query sets no order.
   */
  private String getSubjectFromRegistry(String predicate, String object) throws IOException {
    ResultSet results = runRegistryQuery(String.format("SELECT * WHERE { ?s <%s> <%s> }",
      predicate, object));
    
    if (results != null && results.hasNext()) {
      QuerySolution solution = results.next();
      return solution.getResource("s").getURI();
    }
    return null;
  }
  
  private String getObjectFromRegistry(String predicate) throws IOException {
	    // In MessageFormat the quoted '{' and '}' come out as literal braces and only {0} is
	    // replaced, giving "SELECT ?o WHERE { ?s <P> ?o }" for predicate P.
	    ResultSet results = runRegistryQuery(MessageFormat.format("SELECT ?o WHERE '{' ?s <{0}> ?o '}'",
	      predicate));
	    
	    if (results != null && results.hasNext()) {
	      QuerySolution solution = results.next();
	      return solution.getResource("o").getURI();
	    }
	    return null;
	  }
  
	/**
	 * Takes the first object of the sparqlEndpoint property anywhere in the registry model; a
	 * registry that lists none is fetched again on every call.
	 */
	private String getRegistrySparqlEndpoint(String jlipRegistryUrl) throws IOException {
		if (!sparqlEndpointMap.containsKey(jlipRegistryUrl)) {
			Model m = getRegistryModel(jlipRegistryUrl);
			NodeIterator ni = m.listObjectsOfProperty(m.createProperty("http://galbenia.net/ns/sys#sparqlEndpoint"));
			if(ni.hasNext()){
				RDFNode node = ni.next();
				sparqlEndpointMap.put(jlipRegistryUrl, node.asResource().getURI());
			}
		}
		return sparqlEndpointMap.get(jlipRegistryUrl);
	}
  
  /**
   * The response entity is consumed in the finally block after the model is built, and any failure
   * while consuming it is ignored.
   */
  private Model getRegistryModel(String jlipRegistryUrl) throws IOException {
    HttpGet getRegistry = new HttpGet(jlipRegistryUrl);
    HttpResponse registryResp = null;
    
    try {
      registryResp = httpClient.execute(getRegistry);
      Model model = RDFEntity.getModel(registryResp);
      return model;  
    } finally {
      try {
        EntityUtils.consume(registryResp.getEntity());  
      } catch (Exception ignored) { }
    }
  }

}
