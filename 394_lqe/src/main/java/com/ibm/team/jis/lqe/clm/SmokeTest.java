/*
 * Integration test run once per parameter row: each row names a TRS feed URL from the test
 * configuration, a SPARQL count query, and the count expected for it. getClientAndContext builds
 * three rows sharing one authenticated client and one HTTP context. JUnit constructs an instance
 * per row, and the constructor does the heavy work through indexApp: it registers the feed, waits
 * for indexing to finish, preauthorizes the user and sleeps. testCountQuery then posts the row's
 * query to the server's sparql endpoint and compares the single returned count with the expected
 * value.
 */
package com.ibm.team.jis.lqe.clm;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.rdf.model.Literal;
import com.ibm.team.jis.lqe.http.client.LQEHttpClient;
import com.ibm.team.jis.lqe.perf.AbstractTrsTest;
import com.ibm.team.jis.lqe.testutils.TestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import junit.framework.Assert;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * Smoke test core SPARQL functionality of LQE against data imported/indexed from each of CCM, QM, and RM.
 */
@RunWith(Parameterized.class)
public class SmokeTest extends AbstractTrsTest {
	
	/**
	 * Expected counts can be overridden with -Dlqe.test.wi.count and the like; a non-numeric value
	 * makes parseLong throw during class initialization, so no row runs.
	 */
	private static final Long WI_COUNT = Long.parseLong(System.getProperty("lqe.test.wi.count", "78")); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Long TR_COUNT = Long.parseLong(System.getProperty("lqe.test.tr.count", "14")); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Long RQ_COUNT = Long.parseLong(System.getProperty("lqe.test.rq.count", "276")); //$NON-NLS-1$ //$NON-NLS-2$

	
	/** Instance state */
	private final LQEHttpClient httpClient;
	private final HttpContext httpContext;
	private final Configuration config;
	private final String appUrl;
	private final String query;
	private final long result;
	
	/**
	 * Static, yet reassigned by every constructor from the same configuration key, so each
	 * instance ends up with the same URL; testCountQuery reads it.
	 */
	private static String SERVLET_URI=null;
	private static final String WI_QUERY;
	private static final String TR_QUERY;
	private static final String RQ_QUERY; 

	static {
		// Each query counts distinct subjects of one OSLC type and binds the number to ?count, the
		// variable testCountQuery reads back.
		StringBuilder sb=new StringBuilder();
		sb.append("PREFIX dcterms: <http://purl.org/dc/terms/>"); //$NON-NLS-1$
		sb.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"); //$NON-NLS-1$
		sb.append("PREFIX oslc_cm: <http://open-services.net/ns/cm#>"); //$NON-NLS-1$
		sb.append("SELECT (COUNT(DISTINCT ?cr) AS ?count) WHERE"); //$NON-NLS-1$
		sb.append("{ ?cr\trdf:type oslc_cm:ChangeRequest ."); //$NON-NLS-1$
		sb.append("}"); //$NON-NLS-1$
		WI_QUERY=sb.toString();
		
		sb=new StringBuilder();
		sb.append("PREFIX dcterms: <http://purl.org/dc/terms/>"); //$NON-NLS-1$
		sb.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"); //$NON-NLS-1$
		sb.append("PREFIX oslc_qm: <http://open-services.net/ns/qm#>"); //$NON-NLS-1$
		sb.append("SELECT (COUNT(DISTINCT ?testresult) AS ?count) WHERE"); //$NON-NLS-1$
		sb.append("{ ?testresult rdf:type oslc_qm:TestResult ."); //$NON-NLS-1$
		sb.append("}"); //$NON-NLS-1$
		TR_QUERY=sb.toString();
		
		sb=new StringBuilder();
		sb.append("PREFIX dcterms: <http://purl.org/dc/terms/>"); //$NON-NLS-1$
		sb.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"); //$NON-NLS-1$
		sb.append("PREFIX oslc_rm: <http://open-services.net/ns/rm#>"); //$NON-NLS-1$
		sb.append("SELECT (COUNT(DISTINCT ?requirement) AS ?count) WHERE"); //$NON-NLS-1$
		sb.append("{ ?requirement rdf:type oslc_rm:Requirement ."); //$NON-NLS-1$
		sb.append("}"); //$NON-NLS-1$		
		RQ_QUERY=sb.toString();
	}
	
	/**
	 * Indexing happens during construction, so each row pays a full index wait plus a one-minute
	 * pause, and an indexing failure shows up as a construction error rather than a test
	 * assertion.
	 */
	public SmokeTest(LQEHttpClient httpClient, HttpContext context, String appUrl, String query, long result) throws Exception {
		this.httpClient = httpClient;
		this.httpContext = context;
		this.config = TestUtils.getTestConfiguration();
		this.appUrl=appUrl;
		this.query=query;
		this.result=result;
		// The sparql endpoint is the configured server root with "/sparql" appended.
		SERVLET_URI=config.getString(TestUtils.LQE_ROOT_PROP_NAME)+"/sparql"; //$NON-NLS-1$
		indexApp();
	}
    
	/**
	 * Every row shares one authenticated client and one context, so whatever session state the
	 * client holds is reused across rows.
	 */
	@Parameterized.Parameters
	public static Collection<Object[]> getClientAndContext() throws ConfigurationException, ClientProtocolException, IOException, HttpException {
		LQEHttpClient httpClient = null;
		HttpContext httpContext = null;
		Configuration config=TestUtils.getTestConfiguration();
		
		String ccm=config.getString(TestUtils.CCM_TRS_URL_PROP_NAME);
		String rrc=config.getString(TestUtils.RRC_TRS_URL_PROP_NAME);
		String rqm=config.getString(TestUtils.RQM_TRS_URL_PROP_NAME);
		
		httpClient = TestUtils.getAuthenticatedHttpClient();
		httpContext = new BasicHttpContext();
		
		ArrayList<Object[]> data=new ArrayList<Object[]>();
		// Element order must match the constructor parameters (client, context, appUrl, query,
		// result). Each feed is paired with the query for the type it holds: CCM with change
		// requests, RRC with requirements, RQM with test results.
		data.add(new Object[] {httpClient,httpContext,ccm,WI_QUERY,WI_COUNT});
		data.add(new Object[] {httpClient,httpContext,rrc,RQ_QUERY,RQ_COUNT});
		data.add(new Object[] {httpClient,httpContext,rqm,TR_QUERY,TR_COUNT});
		return data;
	}
	
	private final void indexApp() throws ClientProtocolException, ConfigurationException, IOException, HttpException, InterruptedException {
		Assert.assertNotNull(appUrl);
		// The feed URL is passed in two argument positions; a 200 status is required before
		// indexing is awaited.
		HttpResponse resp = TestUtils.addTRS(httpClient, null,0, appUrl, appUrl);
		Assert.assertEquals(HttpStatus.SC_OK, resp.getStatusLine().getStatusCode());
		// Blocks until the reported indexing state, which must be "COMPLETED".
		Assert.assertEquals("COMPLETED", TestUtils.waitForInitialIndexing(httpClient, null, appUrl)); //$NON-NLS-1$
		Assert.assertTrue( "Failed to preauthorize test user", TestUtils.preAuthorize(httpClient, null, appUrl)); //$NON-NLS-1$
		// Fixed one-minute pause after preauthorization, before any query is sent.
		Thread.sleep(60*1000);	
	}
	
	@Test
	public final void testCountQuery() throws ClientProtocolException, IOException {
		
		HttpPost post = new HttpPost(SERVLET_URI);
		
		// setup parameters for the query
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("query", query)); //$NON-NLS-1$
		
		// The query travels as the form field "query", URL-encoded in UTF-8.
		post.setEntity(new UrlEncodedFormEntity(parameters, "utf-8")); //$NON-NLS-1$
		
		// setup request headers
		post.addHeader("Accept",	//$NON-NLS-1$
		"application/sparql-results+xml"); //$NON-NLS-1$
	
		HttpResponse response = httpClient.execute(post, httpContext);
		Assert.assertTrue(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		Assert.assertTrue(entity!=null);
		ResultSet rs = ResultSetFactory.fromXML(entity.getContent());
		// A COUNT aggregate yields one solution, so only the first is read.
		Assert.assertTrue(rs.hasNext());
		QuerySolution qs = rs.next();
		Assert.assertTrue(qs.contains("count")); //$NON-NLS-1$
		Literal tripleCount = qs.getLiteral("count"); //$NON-NLS-1$
		// With default properties the CCM row expects 78, the RRC row 276 and the RQM row 14.
		Assert.assertEquals(result,tripleCount.getLong());
	
	}
}
