/*
 * Runs SPARQL queries against a remote query servlet over HTTP and checks both the status code and
 * the decoded body of each answer. Every test follows the same three steps: build a GET with the
 * query in the URL or a POST with the query as a form field, send it through the client and
 * context given to the constructor, then parse the entity with the Jena parser that matches the
 * Accept header it sent. SELECT, DESCRIBE, CONSTRUCT and ASK queries are each tried over both
 * methods and in two formats, and one test checks that a format unsuited to the query kind is
 * refused. The exact counts asserted assume the remote store holds a fixed data set.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.resultset.JSONInput;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.hp.hpl.jena.sparql.resultset.XMLInput;
import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.Conneg;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * The Parameterized runner creates a new instance for each parameter row and each test method, so
 * every test runs once for each client/context pair in the rows.
 */
@RunWith(Parameterized.class)
public class RemoteSparqlTest extends RemoteAbstractTest {

	/**
	 * Set only by the constructor from the runner's parameter row, and passed together with
	 * httpContext to every execute call.
	 */
	private HttpClient httpClient = null;
	private HttpContext httpContext = null;
	Configuration config = null;
	
	/**
	 * Static, so every constructor call overwrites it with the same value derived from the test
	 * configuration; a configured root value R gives R + "/sparql".
	 */
	private static String SERVLET_URI = null;
	
	/**
	 * Loads the test configuration before any test runs; if loading fails, the exception fails the
	 * test instance before any request is sent.
	 */
	public RemoteSparqlTest(HttpClient httpClient, HttpContext httpContext) throws Exception {
		this.httpClient = httpClient;
		this.httpContext = httpContext;
		
		this.config = TestUtils.getTestConfiguration();
		
		SERVLET_URI = config.getString(TestUtils.LQE_ROOT_PROP_NAME) + "/sparql";
	}
	
	/**
	 * URLEncoder turns each space into + and each ? into %3F, so the whole query survives as the
	 * single value of the query parameter.
	 */
	@Test
	public void selectTripleCountAsXmlViaGet() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpGet get = new HttpGet(SERVLET_URI + "?query=" + URLEncoder.encode("SELECT (COUNT(*) AS ?tripleCount) { ?s ?p ?o }", "utf-8"));
		// The Accept header picks the SPARQL XML results format, which is why fromXML is the
		// parser used in step 3.
		get.addHeader("Accept", "application/sparql-results+xml");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(get, this.httpContext);
		// Only a status of exactly 200 passes, so a redirect or an error page fails here before
		// any body is parsed.
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		// A missing entity would make getContent below throw, so its absence is reported as a
		// plain assertion failure first.
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		ResultSet rs = ResultSetFactory.fromXML(entity.getContent());
		// A COUNT without GROUP BY yields exactly one row even over an empty store, so a missing
		// row means the body was not a result set.
		Assert.assertTrue(rs.hasNext());
		QuerySolution qs = rs.next();
		Assert.assertTrue(qs.contains("tripleCount"));
		Literal tripleCount = qs.getLiteral("tripleCount");
		// getLong reads the integer literal; the test passes only if the store holds exactly
		// 100000 triples, so loading different data means changing this number in the other count
		// tests too.
		Assert.assertEquals(100000L, tripleCount.getLong());
	}
	
	/**
	 * Same query as the GET variant, but sent in the request body as a form field instead of in
	 * the URL.
	 */
	@Test
	public void selectTripleCountAsXmlViaPost() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpPost post = new HttpPost(SERVLET_URI);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("query", "SELECT (COUNT(*) AS ?tripleCount) { ?s ?p ?o }"));
		// UrlEncodedFormEntity percent-encodes the field in UTF-8 and marks the body as
		// application/x-www-form-urlencoded.
		post.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
		post.addHeader("Accept", "application/sparql-results+xml");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(post, this.httpContext);
		// Same checks as the GET variant: exactly 200 and a non-null entity before parsing.
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		ResultSet rs = ResultSetFactory.fromXML(entity.getContent());
		Assert.assertTrue(rs.hasNext());
		QuerySolution qs = rs.next();
		Assert.assertTrue(qs.contains("tripleCount"));
		Literal tripleCount = qs.getLiteral("tripleCount");
		Assert.assertEquals(100000L, tripleCount.getLong());
	}
	
	/**
	 * Differs from the XML GET only in Accept header and parser; if the server ignored Accept and
	 * sent XML, fromJSON would fail to parse the body.
	 */
	@Test
	public void selectTripleCountAsJsonViaGet() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpGet get = new HttpGet(SERVLET_URI + "?query=" + URLEncoder.encode("SELECT (COUNT(*) AS ?tripleCount) { ?s ?p ?o }", "utf-8"));
		get.addHeader("Accept", "application/sparql-results+json");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(get, this.httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		ResultSet rs = ResultSetFactory.fromJSON(entity.getContent());
		// The JSON result must still carry one row binding tripleCount, as in the XML tests.
		Assert.assertTrue(rs.hasNext());
		QuerySolution qs = rs.next();
		Assert.assertTrue(qs.contains("tripleCount"));
		Literal tripleCount = qs.getLiteral("tripleCount");
		Assert.assertEquals(100000L, tripleCount.getLong());
	}
	
	/**
	 * JSON over POST: the query goes in a form field and the answer must be the same single count
	 * row.
	 */
	@Test
	public void selectTripleCountAsJsonViaPost() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpPost post = new HttpPost(SERVLET_URI);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("query", "SELECT (COUNT(*) AS ?tripleCount) { ?s ?p ?o }"));
		post.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
		post.addHeader("Accept", "application/sparql-results+json");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(post, this.httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		ResultSet rs = ResultSetFactory.fromJSON(entity.getContent());
		Assert.assertTrue(rs.hasNext());
		QuerySolution qs = rs.next();
		Assert.assertTrue(qs.contains("tripleCount"));
		Literal tripleCount = qs.getLiteral("tripleCount");
		Assert.assertEquals(100000L, tripleCount.getLong());
	}

	/**
	 * DESCRIBE output depends on how the server describes each of up to 1000 subjects, so the test
	 * only requires a non-empty graph, not an exact count.
	 */
	@Test
	public void describeSubjectsAsRdfXmlViaGet() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpGet get = new HttpGet(SERVLET_URI + "?query=" + URLEncoder.encode("DESCRIBE ?s WHERE { ?s ?p ?o } LIMIT 1000", "utf-8"));
		// An RDF graph format is requested because DESCRIBE returns a graph, not variable
		// bindings.
		get.addHeader("Accept", "application/rdf+xml");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(get, this.httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		Model model = ModelFactory.createDefaultModel();
		// read with only a base URI and no language parses RDF/XML, matching the Accept header
		// sent above.
		model.read(entity.getContent(), null);
		// toSet collects distinct statements, so the size is the number of different triples in
		// the graph.
		Assert.assertTrue(model.listStatements().toSet().size() > 0);
	}
	
	@Test
	public void describeSubjectsAsTurtleViaGet() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpGet get = new HttpGet(SERVLET_URI + "?query=" + URLEncoder.encode("DESCRIBE ?s WHERE { ?s ?p ?o } LIMIT 1000", "utf-8"));
		// Asks for Turtle; the parser in step 3 must be given the Turtle language to match.
		get.addHeader("Accept", "application/turtle");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(get, this.httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		Model model = ModelFactory.createDefaultModel();
		// The language argument is required: without it read would treat the Turtle body as
		// RDF/XML and fail.
		model.read(entity.getContent(), null, Conneg.Lang.TURTLE.getLang());
		Assert.assertTrue(model.listStatements().toSet().size() > 0);
	}
	
	/**
	 * RDF/XML over POST: as the GET variant, but the DESCRIBE query travels as a form field.
	 */
	@Test
	public void describeSubjectsAsRdfXmlViaPost() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpPost post = new HttpPost(SERVLET_URI);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("query", "DESCRIBE ?s WHERE { ?s ?p ?o } LIMIT 1000"));
		post.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
		post.addHeader("Accept", "application/rdf+xml");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(post, this.httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		Model model = ModelFactory.createDefaultModel();
		model.read(entity.getContent(), null);
		Assert.assertTrue(model.listStatements().toSet().size() > 0);
	}
	
	/**
	 * Turtle over POST: same non-empty graph check, with the query in the body.
	 */
	@Test
	public void describeSubjectsAsTurtleViaPost() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpPost post = new HttpPost(SERVLET_URI);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("query", "DESCRIBE ?s WHERE { ?s ?p ?o } LIMIT 1000"));
		post.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
		post.addHeader("Accept", "application/turtle");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(post, this.httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		Model model = ModelFactory.createDefaultModel();
		model.read(entity.getContent(), null, Conneg.Lang.TURTLE.getLang());
		Assert.assertTrue(model.listStatements().toSet().size() > 0);
	}

	/**
	 * CONSTRUCT copies each matched triple unchanged, so with LIMIT 1000 over a store of 100000
	 * triples the graph should hold exactly 1000 statements.
	 */
	@Test
	public void constructModelAsRdfXmlViaGet() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpGet get = new HttpGet(SERVLET_URI + "?query=" + URLEncoder.encode("CONSTRUCT { ?s ?p ?o } WHERE { ?s ?p ?o } LIMIT 1000", "utf-8"));
		get.addHeader("Accept", "application/rdf+xml");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(get, this.httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		Model model = ModelFactory.createDefaultModel();
		model.read(entity.getContent(), null);
		// The int size widens to long, so assertEquals(long, long) is used; rows that collapse
		// into the same statement in the model would bring the count below 1000 and fail.
		Assert.assertEquals(1000L, model.listStatements().toSet().size());
	}
	
	/**
	 * Turtle variant of the CONSTRUCT check; the exact count of 1000 still applies.
	 */
	@Test
	public void constructModelAsTurtleViaGet() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpGet get = new HttpGet(SERVLET_URI + "?query=" + URLEncoder.encode("CONSTRUCT { ?s ?p ?o } WHERE { ?s ?p ?o } LIMIT 1000", "utf-8"));
		get.addHeader("Accept", "application/turtle");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(get, this.httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		Model model = ModelFactory.createDefaultModel();
		// As in the other Turtle tests, the language must be passed to read.
		model.read(entity.getContent(), null, Conneg.Lang.TURTLE.getLang());
		Assert.assertEquals(1000L, model.listStatements().toSet().size());
	}
	
	/**
	 * RDF/XML over POST; the exact count of 1000 still applies.
	 */
	@Test
	public void constructModelAsRdfXmlViaPost() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpPost post = new HttpPost(SERVLET_URI);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("query", "CONSTRUCT { ?s ?p ?o } WHERE { ?s ?p ?o } LIMIT 1000"));
		post.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
		post.addHeader("Accept", "application/rdf+xml");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(post, this.httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		Model model = ModelFactory.createDefaultModel();
		model.read(entity.getContent(), null);
		Assert.assertEquals(1000L, model.listStatements().toSet().size());
	}

	/**
	 * Turtle over POST, closing the grid of query kind, method and format for CONSTRUCT.
	 */
	@Test
	public void constructModelAsTurtleViaPost() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpPost post = new HttpPost(SERVLET_URI);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("query", "CONSTRUCT { ?s ?p ?o } WHERE { ?s ?p ?o } LIMIT 1000"));
		post.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
		post.addHeader("Accept", "application/turtle");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(post, this.httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		Model model = ModelFactory.createDefaultModel();
		model.read(entity.getContent(), null, Conneg.Lang.TURTLE.getLang());
		Assert.assertEquals(1000L, model.listStatements().toSet().size());
	}

	/**
	 * ASK returns a single boolean, not rows; it is true only if some subject carries both the
	 * access-control property and prop0.
	 */
	@Test
	public void askAcpAsXmlViaGet() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpGet get = new HttpGet(SERVLET_URI + "?query=" + URLEncoder.encode("ASK {?s <http://open-services.net/ns/access#accessControl> ?acp . ?s <http://example.org/ns/1.0/prop0> ?o }", "utf-8"));
		get.addHeader("Accept", "application/sparql-results+xml");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(get, this.httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		SPARQLResult result = XMLInput.make(entity.getContent());
		// isBoolean is checked first because getBooleanResult only carries an answer for ASK
		// results, not for bindings.
		Assert.assertTrue(result.isBoolean());
		Assert.assertTrue(result.getBooleanResult());
	}

	/**
	 * JSON variant of the ASK check, using the JSON result parser.
	 */
	@Test
	public void askAcpAsJsonViaGet() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpGet get = new HttpGet(SERVLET_URI + "?query=" + URLEncoder.encode("ASK {?s <http://open-services.net/ns/access#accessControl> ?acp . ?s <http://example.org/ns/1.0/prop0> ?o }", "utf-8"));
		get.addHeader("Accept", "application/sparql-results+json");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(get, this.httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		SPARQLResult result = JSONInput.make(entity.getContent(), null);
		Assert.assertTrue(result.isBoolean());
		Assert.assertTrue(result.getBooleanResult());
	}

	/**
	 * XML over POST; the ASK query is sent as a form field.
	 */
	@Test
	public void askAcpAsXmlViaPost() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpPost post = new HttpPost(SERVLET_URI);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("query", "ASK {?s <http://open-services.net/ns/access#accessControl> ?acp . ?s <http://example.org/ns/1.0/prop0> ?o }"));
		post.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
		post.addHeader("Accept", "application/sparql-results+xml");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(post, this.httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		SPARQLResult result = XMLInput.make(entity.getContent());
		Assert.assertTrue(result.isBoolean());
		Assert.assertTrue(result.getBooleanResult());
	}

	/**
	 * JSON over POST; the last of the four ASK combinations.
	 */
	@Test
	public void askAcpAsJsonViaPost() throws ClientProtocolException, IOException {
		
		//
		// 1. Construct the query request
		//
		
		HttpPost post = new HttpPost(SERVLET_URI);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("query", "ASK {?s <http://open-services.net/ns/access#accessControl> ?acp . ?s <http://example.org/ns/1.0/prop0> ?o }"));
		post.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
		post.addHeader("Accept", "application/sparql-results+json");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(post, this.httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity != null);
		
		//
		// 3. Decode the results
		//
		
		SPARQLResult result = JSONInput.make(entity.getContent(), null);
		Assert.assertTrue(result.isBoolean());
		Assert.assertTrue(result.getBooleanResult());
	}

	/**
	 * Asks for an RDF graph format for a SELECT, whose answers are variable bindings and not a
	 * graph, and expects the server to refuse it.
	 */
	@Test
	public void defect183780() throws ClientProtocolException, IOException{
		//
		// 1. Construct the query request
		//
		
		HttpGet get = new HttpGet(SERVLET_URI + "?query=" + URLEncoder.encode("SELECT (COUNT(*) AS ?tripleCount) { ?s ?p ?o }", "utf-8"));
		get.addHeader("Accept", "application/rdf+xml");
		
		//
		// 2. Execute the query request
		//
		
		HttpResponse response = this.httpClient.execute(get, this.httpContext);
		// Only the status is checked: it must be 406 Not Acceptable, and the body is never read.
		Assert.assertEquals(HttpStatus.SC_NOT_ACCEPTABLE, response.getStatusLine().getStatusCode());
	}
}
