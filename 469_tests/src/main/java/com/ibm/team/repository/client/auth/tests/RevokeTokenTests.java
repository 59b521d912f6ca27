/*
 * Exercises the token-revocation REST service, checking the status codes returned for missing,
 * malformed, duplicate, unknown and valid user_token parameters and for unsupported HTTP methods.
 * Each test opens a connection through the private getConnection and posts an empty body. For the
 * failure cases it reads the status back from the connection after the call throws. Only
 * testRevokeToken07 changes server state: it issues a token through the inherited issueToken and
 * then revokes it.
 */
package com.ibm.team.repository.client.auth.tests;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.jauth.IRevokeAuthToken;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient.IRestClientConnection;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient.IRestClientConnection.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;

public class RevokeTokenTests extends AuthTestsBase {

    public RevokeTokenTests(String name) {
        super(name);
    }
    
    /**
     * Verify that we get a 400 if we don't pass user_token
     * @throws Exception
     */
    public void testRevokeToken01() throws Exception {
        // No user_token is supplied, which the service is expected to reject as a bad request.
        IRestClientConnection connection = getConnection(""); 

        InputStream istream = new ByteArrayInputStream("".getBytes());
        try {
            connection.doPost(istream, 0, "text/plain");
            fail("Unexpected success from server");
        }
        catch (Exception e) {
            assertEquals(400, connection.getResponse().getHttpStatusCode());           
        }  
    }
    
    /**
     * Verify that we get a 405 if we revoke with the wrong HTTP method
     * @throws Exception
     */
    public void testRevokeToken02() throws Exception {
        // A fresh connection for each method keeps each status read tied to its own request;
        // DELETE, GET and PUT are each expected to get 405, while POST is the method the other
        // tests use.
        IRestClientConnection connection = getConnection("");
        
        try {
            connection.doDelete();
            fail("Unexpected success from server");
        }
        catch (Exception e) {
            assertEquals(405, connection.getResponse().getHttpStatusCode());           
        } 
        
        connection = getConnection("");
        
        try {
            connection.doGet();
            fail("Unexpected success from server");
        }
        catch (Exception e) {
            assertEquals(405, connection.getResponse().getHttpStatusCode());           
        } 

        InputStream istream = new ByteArrayInputStream("".getBytes());
        connection = getConnection("");
        try {
            connection.doPut(istream, 0, "text/plain");
            fail("Unexpected success from server");
        }
        catch (Exception e) {
            assertEquals(405, connection.getResponse().getHttpStatusCode());           
        } 
    }
    
    /**
     * Verify that we get a 400 if we send an invalid parameter in 
     * the query string
     * @throws Exception
     */
    public void testRevokeToken03() throws Exception {
        IRestClientConnection connection = getConnection("?foo=bar");
                
        InputStream istream = new ByteArrayInputStream("".getBytes());
        try {
            connection.doPost(istream, 0, "text/plain");
            fail("Unexpected success from server");
        }
        catch (Exception e) {
            assertEquals(400, connection.getResponse().getHttpStatusCode());           
        }           
    }
    
    /**
     * Verify that we get a 400 if we try to pass two user-tokens
     * @throws Exception
     */
    public void testRevokeToken04() throws Exception {
        // Repeating user_token is expected to be rejected outright rather than having either value
        // chosen.
        IRestClientConnection connection = getConnection("?user_token=foo&user_token=bar");
        
        InputStream istream = new ByteArrayInputStream("".getBytes());
        try {
            connection.doPost(istream, 0, "text/plain");
            fail("Unexpected success from server");
        }
        catch (Exception e) {
            assertEquals(400, connection.getResponse().getHttpStatusCode());           
        }           
    }

    /**
     * Verify that we get a 404 if we try to revoke a random UUID
     * @throws Exception
     */
    public void testRevokeToken05() throws Exception {
        // A freshly generated UUID has never been issued as a token, so the server is expected to
        // report it as not found.
        IRestClientConnection connection = getConnection(String.format("?user_token=%s", UUID.generate().getUuidValue()));
        
        InputStream istream = new ByteArrayInputStream("".getBytes());
        try {
            connection.doPost(istream, 0, "text/plain");
            fail("Unexpected success from server");
        }
        catch (Exception e) {
            assertEquals(404, connection.getResponse().getHttpStatusCode());           
        }   
    }
    
    
    /**
     * Verify that we get a 200 if revoking a valid token
     * @throws Exception
     */
    public void testRevokeToken07() throws Exception {
        // issueToken comes from the base class; the token it returns is placed in the query string
        // to be revoked.
        String token = issueToken(-1);
           
        IRestClientConnection connection = getConnection(String.format("?user_token=%s", token));
        
        InputStream istream = new ByteArrayInputStream("".getBytes());
        Response resp = connection.doPost(istream, 0, "text/plain");
        assertEquals(200, resp.getHttpStatusCode());
        // Without a charset the reader uses the platform default; read returning -1 on the first
        // call means the success response has an empty body.
        InputStreamReader reader = new InputStreamReader(resp.getResponseStream());
        assertEquals(-1, reader.read());
    }
    
    private IRestClientConnection getConnection(String uri) throws URISyntaxException {
        return getConnection(IRevokeAuthToken.class, uri, "*/*", "UTF-8");
    }

}
