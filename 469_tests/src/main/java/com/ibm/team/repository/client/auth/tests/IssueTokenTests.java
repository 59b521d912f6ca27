/*
 * Exercises the token-issuing REST service over HTTP and checks status codes and response bodies.
 * Each test opens a connection through the private getConnection, which fixes the service
 * interface, a text/plain accept value and ASCII charset. It then posts an empty body and reads
 * the token as the first line of the reply. setReuseTokenPolicy and setTokenExpiration change
 * server-wide settings through a separately opened admin client, so tests that call them affect
 * whatever runs afterwards. Reuse is left in whatever state the last caller chose, while
 * expiration is restored in a finally block.
 */
package com.ibm.team.repository.client.auth.tests;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.jauth.IIssueAuthToken;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient.IRestClientConnection;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient.IRestClientConnection.Response;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;

public class IssueTokenTests extends AuthTestsBase {

    public IssueTokenTests(String name) {
        super(name);
    }
    
    /**
     * Test that we can get a token with no parameters in the request
     * 
     * @throws Exception
     */
    public void testIssueToken01() throws Exception {
        // An empty query string means the request carries no parameters at all.
        IRestClientConnection connection = getConnection("");
        
        // An empty body with a declared length of 0 is posted; every input these tests send
        // travels in the query string instead.
        InputStream istream = new ByteArrayInputStream("".getBytes());
        Response response = connection.doPost(istream, 0, "text/plain");
        assertEquals(200, response.getHttpStatusCode());
        String contentType = response.getResponseHeader("Content-Type");
        assertNotNull(contentType);
        InputStream responseStream = response.getResponseStream();
        assertNotNull(responseStream);
        BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "ASCII"));
        // The token is the first line of the ASCII-decoded body; readLine returns null only when
        // the body is empty, which the next assertion rejects.
        String token = reader.readLine();
        assertNotNull(token);
    }
    
    /**
     * Test that we can issue a token with an expiration parameter
     *
     * @throws Exception
     */
    public void testIssueToken02() throws Exception {
        // expiration=5 is numeric, so this request is expected to succeed exactly like the
        // no-parameter case.
        IRestClientConnection connection = getConnection("?expiration=5");
        
        InputStream istream = new ByteArrayInputStream("".getBytes());
        Response response = connection.doPost(istream, 0, "text/plain");
        assertEquals(200, response.getHttpStatusCode());
        String contentType = response.getResponseHeader("Content-Type");
        assertNotNull(contentType);
        InputStream responseStream = response.getResponseStream();
        assertNotNull(responseStream);
        BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "ASCII"));
        String token = reader.readLine();
        assertNotNull(token);        
    }
    
    /**
     * Test that we get a 400 when we pass an invalid query parameter
     * @throws Exception
     */
    public void testIssueToken03() throws Exception {
        // A non-numeric expiration value is expected to make the server reject the request as
        // malformed.
        IRestClientConnection connection = getConnection("?expiration=foo");
        
        InputStream istream = new ByteArrayInputStream("".getBytes());
        try {
            connection.doPost(istream, 0, "text/plain");
            fail("Unexpected success from server");
        }
        catch (Exception e) {
            // These tests expect doPost to throw on an error status, so the status is read back
            // from the connection's stored response instead of a return value.
            assertEquals(400, connection.getResponse().getHttpStatusCode());           
        }
    }
    
    /**
     * Verify that we get a 405 if we call with the wrong HTTP method
     * @throws Exception
     */
    public void testIssueToken04() throws Exception {
        // The cast selects the String overload of getConnection by type; the HTTP method, not the
        // query, is what this test varies.
        IRestClientConnection connection = getConnection((String)null);
        
        try {
            connection.doGet();
            fail("Unexpected success from server");
        }
        catch (Exception e) {
            assertEquals(405, connection.getResponse().getHttpStatusCode());           
        }
    }
    
    /**
     * Verify that we get a 406 for a bad accept
     * @throws Exception
     */
    public void testIssueToken05() throws Exception {
        // Unlike the private helper, which asks for text/plain, this passes application/json as
        // the accept value, and the server is expected to refuse it with 406.
        IRestClientConnection connection = getConnection(IIssueAuthToken.class, "", "application/json", "ASCII");
        
        InputStream istream = new ByteArrayInputStream("".getBytes());
        try {
            connection.doPost(istream, 0, "text/plain");
            fail("Unexpected success from server");
        }
        catch (Exception e) {
            assertEquals(406, connection.getResponse().getHttpStatusCode());           
        }    
    }
    
    /**
     * Verify that we get the same token on subsequent requests if setting 
     * reuse-tokens
     * @throws Exception
     */
    public void testIssueToken06() throws Exception {
        IRestClientConnection connection = getConnection("");
        
        InputStream istream = new ByteArrayInputStream("".getBytes());
        Response response = connection.doPost(istream, 0, "text/plain");
        assertEquals(200, response.getHttpStatusCode());
        InputStream responseStream = response.getResponseStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "ASCII"));
        String firstToken = reader.readLine();
        assertNotNull(firstToken);   
    
        // Switches the server-wide reuse setting on after the first token was issued; the equality
        // assertion below expects the second request to hand back that same token. The setting is
        // not restored, so later tests see reuse enabled unless they set it themselves.
        setReuseTokenPolicy(true);
        
        connection = getConnection("");
        istream = new ByteArrayInputStream("".getBytes());
        response = connection.doPost(istream, 0, "text/plain");
        assertEquals(200, response.getHttpStatusCode());
        responseStream = response.getResponseStream();
        reader = new BufferedReader(new InputStreamReader(responseStream, "ASCII"));
        String secondToken = reader.readLine();
        assertNotNull(secondToken);
        assertEquals(firstToken, secondToken);   
    }
    
    /**
     * Verify that we get a different token on subsequent requests if not setting 
     * reuse-tokens
     * @throws Exception
     */
    public void testIssueToken07() throws Exception {
        IRestClientConnection connection = getConnection("");
        
        InputStream istream = new ByteArrayInputStream("".getBytes());
        Response response = connection.doPost(istream, 0, "text/plain");
        assertEquals(200, response.getHttpStatusCode());
        InputStream responseStream = response.getResponseStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "ASCII"));
        String firstToken = reader.readLine();
        assertNotNull(firstToken);   
    
        // Turning reuse off explicitly keeps this test independent of the state testIssueToken06
        // or testIssueToken08 may have left on the server.
        setReuseTokenPolicy(false);
        
        connection = getConnection("");
        istream = new ByteArrayInputStream("".getBytes());
        response = connection.doPost(istream, 0, "text/plain");
        assertEquals(200, response.getHttpStatusCode());
        responseStream = response.getResponseStream();
        reader = new BufferedReader(new InputStreamReader(responseStream, "ASCII"));
        String secondToken = reader.readLine();
        assertNotNull(secondToken);
        // firstToken was asserted non-null above, so calling equals on it cannot throw.
        assertFalse(firstToken.equals(secondToken));   
    }
    
    /**
     * Verify that if we request a token after the previous token expires,
     * even when reusing tokens we get a new one.
     * @throws Exception
     */
    public void testIssueToken08() throws Exception {
        // Tokens issued from here on expire after 1 second; the try/finally puts the setting back
        // even when an assertion or the sleep fails.
        setTokenExpiration(1);
        
        try {
            IRestClientConnection connection = getConnection("");
            
            InputStream istream = new ByteArrayInputStream("".getBytes());
            Response response = connection.doPost(istream, 0, "text/plain");
            assertEquals(200, response.getHttpStatusCode());
            InputStream responseStream = response.getResponseStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "ASCII"));
            String firstToken = reader.readLine();
            assertNotNull(firstToken);   
        
            setReuseTokenPolicy(true);
            
            // sleep for the token to expire...we asked for 1 second but 
            // this isn't guaranteed...take 1.5 to give us leeway in our timer thread
            // firing
            Thread.sleep(1500);
            // Reuse is on, but the first token has expired by now, so the server is expected to
            // issue a different one.
            connection = getConnection("");
            istream = new ByteArrayInputStream("".getBytes());
            response = connection.doPost(istream, 0, "text/plain");
            assertEquals(200, response.getHttpStatusCode());
            responseStream = response.getResponseStream();
            reader = new BufferedReader(new InputStreamReader(responseStream, "ASCII"));
            String secondToken = reader.readLine();
            assertNotNull(secondToken);
            assertFalse(firstToken.equals(secondToken));  
        }
        finally {
            // Restores a six-hour lifetime (6 * 3600 = 21600 seconds) so tests run afterwards do
            // not receive 1-second tokens.
            setTokenExpiration(6 * 3600);
        }
    }
    
    
    /**
     * Builds its own authenticated admin client for the repository, sends the reuse-on-issue flag
     * through AuthConfigClient, then closes the server's connections so the temporary client does
     * not keep them open.
     */
    private void setReuseTokenPolicy(boolean reuseToken) throws URISyntaxException, IOException, TeamRepositoryException {
        ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
        teamServer.setCredentials("TestJazzAdmin1", "password");
        TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer)teamServer);
        
        AuthConfigClient configClient = new AuthConfigClient(restClient, getRepositoryURI());
        configClient.setReuseOnIssue(reuseToken);
        
        teamServer.closeConnections();
    }
    
    /**
     * Same admin-client flow as setReuseTokenPolicy, but sets the issued-token lifetime to the
     * given number of seconds.
     */
    private void setTokenExpiration(int seconds) throws URISyntaxException, IOException, TeamRepositoryException {
        ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
        teamServer.setCredentials("TestJazzAdmin1", "password");
        TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer)teamServer);
        
        AuthConfigClient configClient = new AuthConfigClient(restClient, getRepositoryURI());
        configClient.setTokenExpiration(seconds);
        
        teamServer.closeConnections();
    }

    
    /**
     * Fixes the service interface, text/plain accept value and ASCII charset for every issue-token
     * test except testIssueToken05, which calls the base method directly to vary the accept value.
     */
    private IRestClientConnection getConnection(String uri) throws URISyntaxException {        
        return getConnection(IIssueAuthToken.class, uri, "text/plain", "ASCII");
    }
}
