/*
 * Exercises the validity-check REST service end to end. Each test posts JSON bodies to operations
 * under /validityCheck and asserts on the status codes and the parsed replies. Every test builds
 * its own authenticated server handle and raw REST client, opens one connection per call, and
 * releases the connection it holds last in a finally block. Writes (addValidity,
 * addVersionsMapping) and reads (isValid, getValidityStatus, version lookups and bulk queries)
 * share state on the server. Several read tests therefore only pass when links written by other
 * tests, or present beforehand, already exist. Replies are decoded with the JSON parser into
 * booleans, integers, JSON arrays or result beans.
 */
package com.ibm.team.repository.service.tests.validity;

import com.ibm.juno.core.ClassMeta;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.tests.TestRunMode;
import com.ibm.team.repository.common.tests.utils.TestMode;
import com.ibm.team.repository.common.transport.LenientCertificateValidator;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.service.tests.AbstractRemoteServiceTestCase;
import com.ibm.team.repository.service.validity.IContentHashProvider;
import com.ibm.team.repository.service.validity.IContentHashProvider.HashAndVersions;
import com.ibm.team.repository.service.validity.IContentHashProvider.HashAndVersionsWithError;
import com.ibm.team.repository.service.validity.IValidityClientService.ValidityByConceptAndTypesResult;
import com.ibm.team.repository.service.validity.IValidityClientService.ValidityInfoWithMetadata;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection.Response;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * No setUp or tearDown in this class clears stored links between tests, so the outcome of a read
 * test depends on what earlier writes left on the server.
 */
@Secure
@TestRunMode(mode = {TestMode.JTS})
public class ValidityClientTest extends AbstractRemoteServiceTestCase {

	// Base path of the service; every request URI is the server URL, then this path, then an
	// operation segment such as /isValid.
	private static final String VALIDITY_URL = "/validityCheck";

    public ValidityClientTest(String name) {
    	super(name);
    }
    
    // Returns the base class value unchanged; every request URI in this class starts with it.
    @Override
	public String getJazzServerUrl() {
		return super.getJazzServerUrl();
	}

    // Round trip built with JSONObject and JSONArray. It stores one link keyed entirely t1 with
    // status 0 through addValidity, then asks isValid about the same link type, concepts, hashes
    // and context and expects true.
    public void testWithJsonObject() throws Exception {
    	// Each test opens its own server handle from getJazzServerUrl, passes
    	// LenientCertificateValidator.INSTANCE as the certificate validator, sets credentials and
    	// wraps the handle in a TeamRawRestServiceClient; no client object is shared between
    	// tests.
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        // Declared outside the try so the finally block can release whichever connection is open
        // last; it stays null if getConnection throws, which the null check in finally handles.
        IRawRestClientConnection con = null;

		try {
			// URI.normalize only removes "." and ".." path segments, so the built string otherwise
			// reaches getConnection as written.
			con = rawRestServiceClient
					.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/addValidity"))
							.normalize());
			// Asks for a JSON reply; every connection in this class sets the same header.
			con.addRequestHeader("Accept", "text/json");
	    	JSONObject jo = new JSONObject();
	    	// addValidity takes an array of link records, each with link type, description, source
	    	// and target concept ids and content hashes, a numeric status and a context name.
	    	// Leaving fields out gives a 400, as testRESTAddValidityMissingParameters checks.
	    	jo.put("linkType", "t1");
	    	jo.put("validityDescription", "t1");
	    	jo.put("sourceConceptId", "t1");
	    	jo.put("sourceContentHash", "t1");
	    	jo.put("targetConceptId", "t1");
	    	jo.put("targetContentHash", "t1");
	    	jo.put("status", 0);
	    	jo.put("contextName", "t1");
	    	JSONArray ja = new JSONArray();
	    	ja.add(jo);
	    	// The array is serialized once for the body and once for the length argument. The
	    	// character count matches the UTF-8 byte count because every value here is ASCII.
	    	Response resp = con.doPost(new ByteArrayInputStream(ja.toString().getBytes("UTF-8")), ja.toString().length(), "text/json");
	    	// The isValid call below only runs once the link has been stored with a 200.
	    	assertTrue( resp.getStatusCode() == 200 );
	    	// Releases the first connection before the variable is reused, so the finally block
	    	// only has the second one left to release.
	    	con.release();
	    	
	    	con = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/isValid")).normalize());
			con.addRequestHeader("Accept", "text/json");
	    	// isValid takes a single object rather than an array and leaves out
	    	// validityDescription and status. The six remaining fields identify the link stored
	    	// above.
	    	jo = new JSONObject();
	    	jo.put("linkType", "t1");
	    	jo.put("sourceConceptId", "t1");
	    	jo.put("sourceContentHash", "t1");
	    	jo.put("targetConceptId", "t1");
	    	jo.put("targetContentHash", "t1");
	    	jo.put("contextName", "t1");
	    	resp = con.doPost(new ByteArrayInputStream(jo.toString().getBytes("UTF-8")), jo.toString().length(), "text/json");
	    	// When Content-Length is present it is parsed and handed to the parser as the expected
	    	// length. Otherwise size stays -1, the value the other tests pass without reading the
	    	// header.
	    	String h = resp.getResponseHeader("Content-Length");
	    	int size = -1;
	    	if (h!=null)
	    		size = Integer.parseInt(h);
	    	// The body is a bare JSON boolean, decoded as Boolean and unboxed by assertTrue.
	    	Boolean r = (Boolean)JsonParser.DEFAULT.parse(new InputStreamReader(resp.getResponseStream(),Charset.forName("UTF-8")), size, Boolean.class);
			assertTrue(r);
		} finally {
	    	if(con != null) {
				con.release();
	    	}
		}

    }
    
    // Stores the t1 link with status 1, two source version ids and two target version ids.
    // testRESTgetValidityStatus expects status 1, and the version lookup tests expect sv1, sv2,
    // tv1 and tv2, ids that only this test and testRESTBulkGet post.
    public void testRESTAddValidity() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
        	 con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/addValidity")).normalize());
        	 con.addRequestHeader("Accept", "text/json");
         	// Written in relaxed JSON with unquoted names and values, which the service accepts in
         	// these tests; only the version id strings are quoted.
         	String content = "[{linkType:t1,validityDescription:t1,sourceConceptId:t1,sourceContentHash:t1,targetConceptId:t1,targetContentHash:t1,status:1,contextName:t1,sourceVersionIds:[\"sv1\",\"sv2\"],targetVersionIds:[\"tv1\",\"tv2\"],}]";
         	Response resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
         	assertTrue( resp.getStatusCode() == 200 );
        } finally {  	
        	if (con!=null) {
        		con.release();
        	}
        }
    }
    
    // Sends a record with only linkType and validityDescription, so the concepts, hashes, status
    // and context are all absent.
    public void testRESTAddValidityMissingParameters() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
        	con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/addValidity")).normalize());
        	con.addRequestHeader("Accept", "text/json");
        	String content = "[{linkType:t1,validityDescription:t1}]";
        	// A 400 reaches the test as a TeamServiceException thrown by doPost. Reaching fail()
        	// means the server accepted the incomplete record.
        	con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
         	fail();
        } catch (TeamServiceException e) { 
            // Other exception types propagate and fail the test, and a TeamServiceException
            // carrying any other status fails this assertion.
            assertTrue(e.getStatusCode() == 400);
        } finally {    	
        	if (con!=null) {
				con.release();
	    	}
        }
    }
   
    // Looks up the t1 link by all six identifying fields and expects true. This holds once a t1
    // link with these hashes has been stored, for example by testWithJsonObject or
    // testRESTAddValidity.
    public void testRESTisValid() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
	    	 con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/isValid")).normalize());
	    	 con.addRequestHeader("Accept", "text/json");
	    	 String content = "{linkType:t1,sourceConceptId:t1,sourceContentHash:t1,targetConceptId:t1,targetContentHash:t1,contextName:t1}";
	    	 Response resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
	    	 assertTrue( resp.getStatusCode() == 200 );
	    	 
	    	 // Passes -1 as the length without reading Content-Length, unlike testWithJsonObject.
	    	 Boolean r = (Boolean)JsonParser.DEFAULT.parse(new InputStreamReader(resp.getResponseStream(),Charset.forName("UTF-8")), -1, Boolean.class);
	    	 assertTrue(r);
        } finally {
	    	if(con != null) {
				con.release();
	    	}
        }
    }
    
    // getValidityStatus takes the same six fields as isValid but returns the stored status as a
    // JSON number instead of a boolean.
    public void testRESTgetValidityStatus() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
	    	 con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/getValidityStatus")).normalize());
	    	 con.addRequestHeader("Accept", "text/json");
	    	 String content = "{linkType:t1,sourceConceptId:t1,sourceContentHash:t1,targetConceptId:t1,targetContentHash:t1,contextName:t1}";
	    	 Response resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
	    	 assertTrue( resp.getStatusCode() == 200 );
	    	 
	    	 // Expects 1. testRESTAddValidity and testRESTBulkUpdateValidity store status 1 for
	    	 // this exact key, while testWithJsonObject stores 0 for it, so the value read depends
	    	 // on which of them wrote last.
	    	 int r = (int)JsonParser.DEFAULT.parse(new InputStreamReader(resp.getResponseStream(),Charset.forName("UTF-8")), -1, Integer.class);
	    	 assertTrue(r==1);
        } finally {
	    	if(con != null) {
				con.release();
	    	}
        }
    }
   
    // Sends only linkType and contextName to isValid and expects doPost to throw with status 400.
    public void testRESTisValidMissingParameters() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
    	ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
    	IRawRestClientConnection con  = null; 	
    	try {
    		con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/isValid")).normalize());
         	con.addRequestHeader("Accept", "text/json");
         	String content = "{linkType:t1,contextName:t1}";
         	con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
          	fail();
    	} catch (TeamServiceException e) { 
    		assertTrue(e.getStatusCode() == 400);
    	} finally {
        	if(con != null) {
 				con.release();
        	}
    	}
    }
     
    // Every field matches the t1 link except contextName, so no link exists for that context and
    // the service answers 404.
    public void testRESTisValidNoLinkFound() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
			 con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/isValid")).normalize());
			 con.addRequestHeader("Accept", "text/json");
			 String content = "{linkType:t1,sourceConceptId:t1,sourceContentHash:t1,targetConceptId:t1,targetContentHash:t1,contextName:somethingelse}";
			 Response resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
			 // Unlike the 400 cases, this 404 comes back as a returned response and is read from
			 // it; it is not caught as an exception.
			 assertTrue( resp.getStatusCode() == 404 );
        } finally {
	    	if(con != null) {
				con.release();
	    	}
        }
    }
       
    // Posts two records in one array, one keyed entirely t1 and one keyed entirely t2, both with
    // status 1; a single 200 covers the whole batch.
    public void testRESTBulkUpdateValidity() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
		server.setCredentials("ADMIN","ADMIN");
		ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
		IRawRestClientConnection con  = null;
		try {
			con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/addValidity")).normalize());
			con.addRequestHeader("Accept", "text/json");
			String content1 = "{linkType:t1,validityDescription:t1,sourceConceptId:t1,sourceContentHash:t1,targetConceptId:t1,targetContentHash:t1,status:1,contextName:t1}";
			String content2 = "{linkType:t2,validityDescription:t2,sourceConceptId:t2,sourceContentHash:t2,targetConceptId:t2,targetContentHash:t2,status:1,contextName:t2}";
			// Builds the JSON array by hand, giving "[{...t1...},{...t2...}]".
			String content = "[" + content1 +"," + content2 + "]";
			Response resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
	    	assertTrue( resp.getStatusCode() == 200 );
	    } finally {
			if (con!=null) {
				con.release();
			}
	    }
    }
  
    // Registers a mapping from content hash to version ids, then asks which target versions are
    // valid for the t1 link. It expects exactly five ids.
    public void testRESTValidTargetVersions() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
	     	// specify some link versions mapping 
	        con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/addVersionsMapping")).normalize());
	    	con.addRequestHeader("Accept", "text/json");
	    	// Maps content hash t1 to version id t1. The expected reply holds t1 alongside the sv
	    	// and tv ids stored with the link.
	    	String mapping = "{contentHash:t1,versionIds:[\"t1\"]}";	    	 
	    	Response resp = con.doPost(new ByteArrayInputStream(mapping.getBytes("UTF-8")),  mapping.length(), "text/json");
	    	assertTrue( resp.getStatusCode() == 200 );
	    	
	     	 con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/validTargetVersions")).normalize());
	     	 con.addRequestHeader("Accept", "text/json");
	    	 // validTargetVersions identifies the link by type, source concept and hash, context
	    	 // and target concept; it takes no targetContentHash.
	    	 String content = "{linkType:t1,sourceConceptId:t1,sourceContentHash:t1,contextName:t1,targetConceptId:t1}";
	     	 resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
	     	 assertTrue( resp.getStatusCode() == 200 );
	     	 
	      	// The reply is a JSON array of version id strings.
	      	JSONArray jObj = (JSONArray)JSONArray.parse(new InputStreamReader(resp.getResponseStream(),"UTF-8"));
	      	String[] expected = new String[]{"t1","tv1","tv2","sv1","sv2"};
	      	// Together the two containsAll checks require the reply and the expected list to hold
	      	// the same ids in any order. For example, [sv1, t1, tv2, tv1, sv2] passes both, while
	      	// an extra sv3 fails the second check.
	      	assertTrue(jObj.containsAll(Arrays.asList(expected)));
	      	assertTrue(Arrays.asList(expected).containsAll(jObj));
        } finally { 
	    	if(con != null) {
				con.release();
	    	}
        }
    }
    
    // Same mapping set-up, then a query naming a target concept with no stored link, which yields
    // a 404 in the response.
    public void testRESTValidTargetVersionsNoLinksFound() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
	     	// specify some link versions mapping 
	        con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/addVersionsMapping")).normalize());
	    	con.addRequestHeader("Accept", "text/json");
	    	String mapping = "{contentHash:t1,versionIds:[\"t1\"]}";	    	 
	    	Response resp = con.doPost(new ByteArrayInputStream(mapping.getBytes("UTF-8")),  mapping.length(), "text/json");
	    	assertTrue( resp.getStatusCode() == 200 );
	    	
	     	 con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/validTargetVersions")).normalize());
	     	 con.addRequestHeader("Accept", "text/json");
	    	 
	    	 // Only targetConceptId differs from the successful query in
	    	 // testRESTValidTargetVersions.
	    	 String content = "{linkType:t1,sourceConceptId:t1,sourceContentHash:t1,contextName:t1,targetConceptId:somethingelse}";
	     	 resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
	     	 assertTrue( resp.getStatusCode() == 404 );
        } finally { 
	    	if(con != null) {
				con.release();
	    	}
        }
    }
  
    // Same mapping set-up, then a query without sourceContentHash and contextName. The service
    // rejects it with a 400, which doPost raises as an exception.
    public void testRESTValidTargetVersionsMissingParameters() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
	     	// specify some link versions mapping 
	        con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/addVersionsMapping")).normalize());
	    	con.addRequestHeader("Accept", "text/json");
	    	String mapping = "{contentHash:t1,versionIds:[\"t1\"]}";	    	 
	    	Response resp = con.doPost(new ByteArrayInputStream(mapping.getBytes("UTF-8")),  mapping.length(), "text/json");
	    	assertTrue( resp.getStatusCode() == 200 );
	    	
	     	 con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/validTargetVersions")).normalize());
	     	 con.addRequestHeader("Accept", "text/json");
	    	 // The mapping post above must still succeed; only this second call is meant to
	    	 // produce the TeamServiceException caught below.
	    	 String content = "{linkType:t1,sourceConceptId:t1,targetConceptId:somethingelse}";
	     	 con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
	     	 fail();
        } catch (TeamServiceException e) { 
    		assertTrue( e.getStatusCode() == 400 );
        } finally { 
	    	if(con != null) {
				con.release();
	    	}
        }
    }
     	 
    // Asks which source versions are valid for the t1 link given the target side, and expects the
    // same five ids as the target lookup.
    public void testRESTValidSourceVersions() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
	        con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/validSourceVersions")).normalize());
	     	con.addRequestHeader("Accept", "text/json");
	    	 
	     	 // Mirror of the target query: it sends targetContentHash and omits sourceContentHash.
	     	 String content = "{linkType:t1,sourceConceptId:t1,targetConceptId:t1,targetContentHash:t1,contextName:t1}";
	     	Response resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
	     	 assertTrue( resp.getStatusCode() == 200 );
	     	 
	      	// Same order-independent set comparison as in testRESTValidTargetVersions.
	      	JSONArray jObj = (JSONArray)JSONArray.parse(new InputStreamReader(resp.getResponseStream(),"UTF-8"));
	      	String[] expected = new String[]{"t1","tv1","tv2","sv1","sv2"};
	      	assertTrue(jObj.containsAll(Arrays.asList(expected)));
	      	assertTrue(Arrays.asList(expected).containsAll(jObj));
        }finally {
	    	if(con != null) {
				con.release();
	    	}
        }
    }
    
    // Names a target concept with no stored link and expects 404 in the returned response.
    public void testRESTValidSourceVersionsNoLinksFound() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
        	con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/validSourceVersions")).normalize());
        	con.addRequestHeader("Accept", "text/json");
        	String content = "{linkType:t1,sourceConceptId:t1,contextName:t1,targetContentHash:t1,targetConceptId:somethingelse}";
        	Response resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
        	assertTrue( resp.getStatusCode() == 404 );	    
        }finally {
	    	if(con != null) {
				con.release();
	    	}
        }
    }
  
    // Drops targetContentHash from the source-version query and expects doPost to throw with
    // status 400.
    public void testRESTValidSourceVersionsMissingParameters() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
        	con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/validSourceVersions")).normalize());
        	con.addRequestHeader("Accept", "text/json");
        	String content = "{linkType:t1,sourceConceptId:t1,contextName:t1,targetConceptId:somethingelse}";
        	con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
        	fail();	    
        } catch (TeamServiceException e) {
 		   assertTrue( e.getStatusCode() == 400 );
	    } finally {
	    	if(con != null) {
				con.release();
	    	}
	    }
    }
    
    // Chains the content-hash provider with the validity store. It fetches a hash and version ids
    // for a concept, stores a t3 link whose target side uses them, then expects isValid on that
    // hash to return true.
    public void testRESTAddValidityWithHashProvider() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
		
		ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
        	// Get a content hash to use
        	con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/contentHash/AConceptId")).normalize());
        	con.addRequestHeader("Accept", "text/json");
        	con.addRequestHeader("X-OSLC-Configuration-Context", "aConfigUrl");
        	
        	// With the configuration aConfigUrl the provider is expected to return a hash.
        	// testRESTContentHashProviderFoundNothing uses returnNull to get the opposite case.
        	Response resp = con.doGet();
        	assertTrue( resp.getStatusCode() == 200 );
        	HashAndVersions hashVersions = JsonParser.DEFAULT.parse(new InputStreamReader(resp.getResponseStream(),Charset.forName("UTF-8")), -1, HashAndVersions.class);
        	
        	assertNotNull(hashVersions);
        	
        	con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/addValidity")).normalize());
        	con.addRequestHeader("Accept", "text/json");
        	// The target hash and first target version id come from the provider reply, so
        	// getVersionIds must hold at least one entry. The source side, link type and context
        	// stay t3.
        	String content = "[{linkType:t3,validityDescription:t3,sourceConceptId:t3,sourceContentHash:t3,targetConceptId:t3,targetContentHash:"+hashVersions.getContentHash()+"," 
				+ "status:1,"
				+ "contextName:t3," 
				+ "sourceVersionIds:[\"sv1\",\"sv2\"]," 
				+ "targetVersionIds:[\""+hashVersions.getVersionIds()[0]+"\"],"
				+ "}"
				+"]";
			resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
	    	assertTrue( resp.getStatusCode() == 200 );
	    	
	    	con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/isValid")).normalize());
	    	con.addRequestHeader("Accept", "text/json");
	    	// isValid has to use the same provider hash as the stored target, otherwise the
	    	// six-field lookup would not match the stored link.
	    	content = "{linkType:t3,sourceConceptId:t3,sourceContentHash:t3,targetConceptId:t3,targetContentHash:"+hashVersions.getContentHash()+","
	    			+"contextName:t3"
	    			+"}";
	    	resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
	    	assertTrue( resp.getStatusCode() == 200 );
	    	
	    	Boolean r = (Boolean)JsonParser.DEFAULT.parse(new InputStreamReader(resp.getResponseStream(),Charset.forName("UTF-8")), -1, Boolean.class);
	    	assertTrue(r);
        } finally {
	    	if(con != null) {
				con.release();
	    	}
        }
    }
    
    // With configuration returnNull the provider finds nothing. The request itself still answers
    // 200, and the miss is reported inside the body as error code 404.
    public void testRESTContentHashProviderFoundNothing() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
        	con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/contentHash/AConceptId")).normalize());
        	con.addRequestHeader("Accept", "text/json");
        	con.addRequestHeader("X-OSLC-Configuration-Context", "returnNull");
        	
        	Response resp = con.doGet();
        	assertTrue( resp.getStatusCode() == 200 );
        	// Decoded as HashAndVersionsWithError so the error code field can be read.
        	HashAndVersionsWithError hashVersions = JsonParser.DEFAULT.parse(new InputStreamReader(resp.getResponseStream(),Charset.forName("UTF-8")), -1, HashAndVersionsWithError.class);
        	
        	// error code should be 404 in the response
        	assertTrue(hashVersions.getErrorCode() == 404);

        } finally {
	    	if(con != null) {
				con.release();
	    	}
        }
    } 
   
    // Bulk form of the provider: an array of concept and configuration pairs is posted to
    // /contentHash, and one result comes back per pair, in request order.
    public void testRESTBulkHashProvider() throws Exception {  	
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
            con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/contentHash")).normalize());
            con.addRequestHeader("Accept", "text/json");
            String content = "[{conceptId:t1,configurationUrl:c1},{conceptId:t2,configurationUrl:c2}]";
            Response resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
            assertTrue( resp.getStatusCode() == 200 );
        	
            // Expected values are derived from the concept id. For example, conceptId t1 gives
            // hash t1#hash and first version t1#version, and each result echoes its own concept id
            // and configuration URL.
            HashAndVersions[] hashVersions = JsonParser.DEFAULT.parse(new InputStreamReader(resp.getResponseStream(),
                    Charset.forName("UTF-8")), -1, IContentHashProvider.HashAndVersions[].class);
            assertTrue(hashVersions.length == 2);
            assertEquals(hashVersions[0].getContentHash(), "t1#hash");
            assertEquals(hashVersions[0].getVersionIds()[0], "t1#version");
            assertEquals(hashVersions[0].getConceptId(), "t1");
            assertEquals(hashVersions[0].getConfigurationUrl(), "c1");
            
            assertEquals(hashVersions[1].getContentHash(), "t2#hash");
            assertEquals(hashVersions[1].getVersionIds()[0], "t2#version");
            assertEquals(hashVersions[1].getConceptId(), "t2");
            assertEquals(hashVersions[1].getConfigurationUrl(), "c2");
	    } finally {
	    	if(con != null) {
				con.release();
	    	}
	    }
    }
  	
  
    // Mixes a resolvable pair with a returnNull configuration. One miss must not fail the batch:
    // the reply stays 200 and carries one hit followed by one error entry.
    public void testRESTBulkHashProviderWithError() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        try {
        	con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/contentHash")).normalize());
        	con.addRequestHeader("Accept", "text/json");
        	String content = "[{conceptId:t1,configurationUrl:c1},{conceptId:t2,configurationUrl:returnNull}]";
        	Response resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
        	assertTrue( resp.getStatusCode() == 200 );
        	
        	// parseArgs decodes the array position by position, each with its own ClassMeta.
        	// Element 0 becomes HashAndVersions and element 1 becomes HashAndVersionsWithError,
        	// which a single array element type could not express.
        	Object[] results = JsonParser.DEFAULT.parseArgs(
        			new InputStreamReader(resp.getResponseStream(), Charset.forName("UTF-8")), -1, new ClassMeta[]{JsonParser.DEFAULT.getBeanContext().getClassMeta(IContentHashProvider.HashAndVersions.class),
        					JsonParser.DEFAULT.getBeanContext().getClassMeta(IContentHashProvider.HashAndVersionsWithError.class)});
        	
        	IContentHashProvider.HashAndVersions hashVersion1 = (IContentHashProvider.HashAndVersions)results[0];
        	IContentHashProvider.HashAndVersionsWithError hashVersion2 = (IContentHashProvider.HashAndVersionsWithError)results[1];
        	
        	// Expect one result and one error
        	assertTrue(results.length == 2);
        	assertEquals(hashVersion1.getContentHash(), "t1#hash");
        	assertEquals(hashVersion1.getVersionIds()[0], "t1#version");
        	assertEquals(hashVersion1.getConceptId(), "t1");
        	assertEquals(hashVersion1.getConfigurationUrl(), "c1");
        	
        	// The error entry has no hash and no version ids, but it still echoes its concept id
        	// and configuration, plus code 404 and a non-null message.
        	assertEquals(hashVersion2.getContentHash(), null);
        	assertEquals(hashVersion2.getVersionIds(), null);
        	assertEquals(hashVersion2.getConceptId(), "t2");
        	assertEquals(hashVersion2.getConfigurationUrl(), "returnNull");
        	assertEquals(hashVersion2.getErrorCode(), 404);
        	assertNotNull(hashVersion2.getErrorMessage());
        } finally {
	    	if(con != null) {
				con.release();
	    	}
        }
    }
 
    // Stores a t2 link with two source and two target version ids, then reads it back through the
    // bulk getValiditity operation. The read passes an extra source version, and the test checks
    // that the stored lists grew.
    public void testRESTBulkGet() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;

        try {
	        con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/addValidity")).normalize());
	        con.addRequestHeader("Accept", "text/json");
	    	// Keyed by link type t2 with source and target concept t1, so
	    	// testRESTBulkGetBySrcAndTypes, which filters on type t1, does not count this link.
	    	String content = "[{linkType:t2,validityDescription:t1,sourceConceptId:t1,sourceContentHash:t2,targetConceptId:t1,targetContentHash:t2," 
	    			+ "status:1,"
	    			+ "contextName:t1," 
	    			+ "sourceVersionIds:[\"sv1\",\"sv2\"]," 
	    			+ "targetVersionIds:[\"tv1\",\"tv2\"],"
	    			+ "}"
	    			+"]";
	    	Response resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
	    	assertTrue( resp.getStatusCode() == 200 );
	    	
	    	con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/getValiditity")).normalize());
	    	con.addRequestHeader("Accept", "text/json");
	    	// The read request carries sourceVersions ["version1"], the id the assertions below
	    	// look for in the returned source version list.
	    	content = "[{linkType:t2,sourceConceptId:t1,sourceContentHash:t2,targetConceptId:t1,targetContentHash:t2,contextName:t1,sourceVersions:[\"version1\"]}]";
	    	resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
	     	assertTrue( resp.getStatusCode() == 200 );
	     	// One ValidityInfoWithMetadata comes back per matched request entry.
	     	ValidityInfoWithMetadata[] info = JsonParser.DEFAULT.parse(new InputStreamReader(resp.getResponseStream(),Charset.forName("UTF-8")), -1, ValidityInfoWithMetadata[].class);
	     	assertEquals(info.length, 1);
	     	
	     	// Check that the source versions got updated
	     	assertEquals(info[0].sourceVersionIds.length, 5);
	     	assertEquals(info[0].targetVersionIds.length, 5);
	     	
	     	// Sorts in place so the check does not depend on reply order. In natural String order
	     	// an id starting with v sorts after ids starting with s or t; for example [sv1, sv2,
	     	// tv1, tv2, version1] puts version1 at index 4.
	     	Arrays.sort(info[0].sourceVersionIds);
	     	assertEquals(info[0].sourceVersionIds[4], "version1");
        } finally {
	    	if(con != null) {
				con.release();
	    	}
        }
    }
  
    // Bulk read with one existing t1 key and one unknown link type. The unknown entry is left out
    // of the reply instead of failing the request, so the status is 200 and one result comes back.
    public void testRESTBulkGetWithALinkNotFound() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;

         try { 	 	
		 	con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/getValiditity")).normalize());
		 	con.addRequestHeader("Accept", "text/json");
		 	String content = "[{linkType:t1,sourceConceptId:t1,sourceContentHash:t1,targetConceptId:t1,targetContentHash:t1,contextName:t1},{linkType:t1NotFound,sourceConceptId:t1,sourceContentHash:t1,targetConceptId:t1,targetContentHash:t1,contextName:t1}]";
		 	Response resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
		 	assertTrue( resp.getStatusCode() == 200 );
		    
			ValidityInfoWithMetadata[] r = JsonParser.DEFAULT.parse(new InputStreamReader(resp.getResponseStream(),Charset.forName("UTF-8")), -1, ValidityInfoWithMetadata[].class);
			assertTrue(r.length==1);
         } finally {
	    	if(con!= null) {
				con.release();
	    	}
         }
    }
 
    // First asks for type t1 links from source concept t12 in context t1 and expects one result
    // that echoes t12 with an empty validityInfos array. It then repeats the query for concept t1
    // and expects exactly one link, of type t1.
    public void testRESTBulkGetBySrcAndTypes() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;

        try {
        	con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/validityBySourceConceptAndTypes")).normalize());
        	con.addRequestHeader("Accept", "text/json");
        	// Each request entry names a concept, a list of link types and a context. The reply
        	// holds one result per entry even when nothing matches, as the t12 case shows.
        	String content = "[ {conceptId:t12,types:[\"t1\"],contextName:t1} ]";
        	Response resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
        	assertTrue( resp.getStatusCode() == 200 );
        	
        	//test with no links
    		ValidityByConceptAndTypesResult[] result = JsonParser.DEFAULT.parse(new InputStreamReader(resp.getResponseStream(),Charset.forName("UTF-8")), -1, ValidityByConceptAndTypesResult[].class);
    		assertEquals(result.length, 1);
    		assertEquals(result[0].conceptId, "t12");
    		assertEquals(result[0].validityInfos.length, 0);
    		
    		//test get links
    		con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/validityBySourceConceptAndTypes")).normalize());
        	con.addRequestHeader("Accept", "text/json");
    		content = "[ {conceptId:t1,types:[\"t1\"],contextName:t1} ]";
    		resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
        	assertTrue( resp.getStatusCode() == 200 );
        	
    		result = JsonParser.DEFAULT.parse(new InputStreamReader(resp.getResponseStream(),Charset.forName("UTF-8")), -1, ValidityByConceptAndTypesResult[].class);
    		assertEquals(result.length, 1);
    		assertEquals(result[0].conceptId, "t1");
    		assertEquals(result[0].validityInfos.length, 1);
    		// Only the t1 link qualifies here; the t2-typed link from testRESTBulkGet also has
    		// source t1 but is excluded by the types filter.
    		assertEquals(result[0].validityInfos[0].linkType, "t1");
        } finally {
	    	if(con != null) {
				con.release();
	    	}
        }
	}
    
    // Target-side counterpart of testRESTBulkGetBySrcAndTypes: the same two requests and
    // expectations, with links matched by target concept instead of source concept.
    public void testRESTBulkGetByTgtAndTypes() throws Exception {
    	RemoteTeamServer server = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getJazzServerUrl(), LenientCertificateValidator.INSTANCE);
        server.setCredentials("ADMIN","ADMIN");
        ITeamRawRestServiceClient rawRestServiceClient = new TeamRawRestServiceClient(server);
        IRawRestClientConnection con = null;
        
        try {
        	con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/validityByTargetConceptAndTypes")).normalize());
        	con.addRequestHeader("Accept", "text/json");
        	// Concept t12 is expected to have no stored links as a target, so its result carries
        	// an empty validityInfos array.
        	String content = "[ {conceptId:t12,types:[\"t1\"],contextName:t1} ]";
        	Response resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
         	assertTrue( resp.getStatusCode() == 200 );
         	
        	//test with no links
    		ValidityByConceptAndTypesResult[] result = JsonParser.DEFAULT.parse(new InputStreamReader(resp.getResponseStream(),Charset.forName("UTF-8")), -1, ValidityByConceptAndTypesResult[].class);
    		assertEquals(result.length, 1);
    		assertEquals(result[0].conceptId, "t12");
    		assertEquals(result[0].validityInfos.length, 0);
    		
    		//test get links
    		con  = rawRestServiceClient.getConnection((new URI(getJazzServerUrl() + VALIDITY_URL + "/validityByTargetConceptAndTypes")).normalize());
    		con.addRequestHeader("Accept", "text/json");
    		content = "[ {conceptId:t1,types:[\"t1\"],contextName:t1} ]";
    		resp = con.doPost(new ByteArrayInputStream(content.getBytes("UTF-8")), content.length(), "text/json");
    		assertTrue( resp.getStatusCode() == 200 );
    		
    		result = JsonParser.DEFAULT.parse(new InputStreamReader(resp.getResponseStream(),Charset.forName("UTF-8")), -1, ValidityByConceptAndTypesResult[].class);
    		assertEquals(result.length, 1);
    		assertEquals(result[0].conceptId, "t1");
    		assertEquals(result[0].validityInfos.length, 1);
    		// The single match is the t1 link, whose target concept is t1; the t2-typed link is
    		// filtered out by the types list.
    		assertEquals(result[0].validityInfos[0].linkType, "t1");
         } finally {
	    	if(con != null) {
				con.release();
	    	}
         }
     }

}
