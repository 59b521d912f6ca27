/*
 * Exercises the two client REST layers directly through their connection objects: the modeled
 * client from TeamRepository.getRepositoryRestService() and the raw client from
 * getRawRestServiceClient(). Each test opens a connection, issues one request, and then reads the
 * status code, status text, headers and body through getResponse(). The tests depend on
 * getResponse() still returning the last response after the request call has thrown. Failure cases
 * expect an exception followed by a 404, 400 or 501 status, and success cases expect 200 with
 * doGet returning a response equal to getResponse().
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IRepositoryRestService;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.tests.common.service.IExceptionThrowingModeledRestService;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

/**
 * Some white box tests.
 */
public class RestClientConnectionTests extends AbstractAutoLoginClientTest {

    public RestClientConnectionTests(String name) {
        super(name);
    }
 
    // just give it a bogus url and try deleting, we should get a 501, not implemented
    public void testRestClient01() throws Exception {
        
        ITeamRestServiceClient repositoryRestService = ((TeamRepository) repo).getRepositoryRestService();
        // The test expects a DELETE on this relative path to be refused with 501 rather than
        // answered with 404, as the assertion below requires.
        ITeamRestServiceClient.IRestClientConnection connection = repositoryRestService.getConnection(new URI("/foo"));
        try {
            // doDelete must throw TeamServiceException here; if it returns normally, fail() ends
            // the test before any status check.
            connection.doDelete();
            fail("Unexpected success");
        } catch (TeamServiceException e) {
            // The connection keeps the failed response, so its code, text, headers and body can
            // still be read after the exception.
            ITeamRestServiceClient.IRestClientConnection.Response response = connection.getResponse();
            int statusCode = response.getHttpStatusCode();
            InputStream responseStream = response.getResponseStream();
            // The body is drained to a string, but only a non-null result is checked, so an empty
            // error body passes.
            String msg = getString(responseStream);
            String statusText = response.getHttpStatusText();
            Map<String, String> headers = response.getAllResponseHeaders();
            assertEquals(501,statusCode);
            assertNotNull(msg);
            assertNotNull(statusText);
            assertNotNull(headers);
            assertTrue(!headers.isEmpty());
            System.out.println(statusText);                
        }
    }

    
    // just give it a bogus url and try to get it, we should get a 404 "page not found"
    public void testRestClient02() throws Exception {
        
        ITeamRestServiceClient repositoryRestService = ((TeamRepository) repo).getRepositoryRestService();
        ITeamRestServiceClient.IRestClientConnection connection = repositoryRestService.getConnection(new URI("/foo"));
        try {
            connection.doGet();
            fail("Unexpected success");
        } catch (Exception e) {
            ITeamRestServiceClient.IRestClientConnection.Response response = connection.getResponse();
            int statusCode = response.getHttpStatusCode();
            InputStream responseStream = response.getResponseStream();
            String msg = getString(responseStream);
            String statusText = response.getHttpStatusText();
            Map<String, String> headers = response.getAllResponseHeaders();
            assertEquals(404,statusCode);
            assertNotNull(msg);
            assertNotNull(statusText);
            assertNotNull(headers);
            assertTrue(!headers.isEmpty());
            System.out.println(statusText);                
        }
    }

    
    public void testRestClient03() throws Exception {
        
        ITeamRestServiceClient repositoryRestService = ((TeamRepository) repo).getRepositoryRestService();
        // The test expects this relative path to name an existing resource, since a 200 is
        // asserted below.
        ITeamRestServiceClient.IRestClientConnection connection = repositoryRestService.getConnection(new URI("repositoryId"));
        // The Accept header is added before doGet so that the request carries it.
        connection.addRequestHeader("Accept", "text/json");
        ITeamRestServiceClient.IRestClientConnection.Response response1 = connection.doGet();
        ITeamRestServiceClient.IRestClientConnection.Response response2 = connection.getResponse();
        // The response returned by doGet and the one kept by the connection must be equal, so
        // callers may use either.
        assertEquals(response1,response2);
        assertEquals(200, response2.getHttpStatusCode());
        assertNotNull( response2.getHttpStatusText());
        assertNotNull( response2.getAllResponseHeaders());                
    }


    /**
     * The client code has special code for unmarshalling errors,
     * so check that it rejects a bogus response.
     * @throws Exception
     */
    public void testRestClient04() throws Exception {
        
        ITeamRestServiceClient repositoryRestService = ((TeamRepository) repo).getRepositoryRestService();
        ITeamRestServiceClient.IRestClientConnection connection = repositoryRestService.getConnection(new URI("repositoryId"));
        connection.addRequestHeader("Accept", "text/json");
        // The bytes are plain text, not an encoded object, so unmarshall is expected to reject
        // them with TeamRepositoryException; any normal return fails the test.
        InputStream istream = new ByteArrayInputStream("invalid object".getBytes());
        try {
            connection.unmarshall(istream);    
            fail("Unexpected successful unmarshalling of bogus response");
        } catch( TeamRepositoryException e ) {
            // expected
        }
    }

    public void testRawRestClient01() throws Exception {
        
        // The raw client is given an absolute URI built from a Location, unlike the modeled tests
        // above, which pass relative URIs.
        ITeamRawRestServiceClient restClient = repo.getRawRestServiceClient();
        Location uri = Location.location(new URI("/repositoryId"));
        // Qualifies the relative path with the repository URI and the IRepositoryRestService name,
        // so the path is addressed inside that service.
        uri = Location.location(uri, repo.getRepositoryURI(), IRepositoryRestService.class.getName());
        ITeamRawRestServiceClient.IRawRestClientConnection connection = restClient.getConnection(uri.toAbsoluteUri());
        connection.addRequestHeader("Accept", "text/json");
        ITeamRawRestServiceClient.IRawRestClientConnection.Response response = connection.doGet();
        // As with the modeled client, doGet's result must equal the response the connection keeps.
        assertEquals(response,connection.getResponse());
        assertEquals(200, connection.getResponse().getStatusCode());
        assertNotNull( connection.getResponse().getStatusText());
        assertNotNull( connection.getResponse().getAllResponseHeaders());                
        assertTrue(!connection.getResponse().getAllResponseHeaders().isEmpty());
    }

    public void testRawRestClient02() throws Exception {
        
        ITeamRawRestServiceClient restClient = repo.getRawRestServiceClient();
        Location uri = Location.location(new URI("/bar"));
        uri = Location.location(uri, repo.getRepositoryURI(), IRepositoryRestService.class.getName());
        uri = Location.location(uri, repo.getRepositoryURI(), IRepositoryRestService.class.getName());
        ITeamRawRestServiceClient.IRawRestClientConnection connection = restClient.getConnection(uri.toAbsoluteUri());
        connection.addRequestHeader("Accept", "text/json");
        try {
            // DELETE on this path is expected to throw TeamServiceException and leave a 501
            // response behind.
            connection.doDelete();
            fail("Unexpected success");
        } catch (TeamServiceException e) {
            ITeamRawRestServiceClient.IRawRestClientConnection.Response response = connection.getResponse();
            int statusCode = response.getStatusCode();
            InputStream responseStream = response.getResponseStream();
            String msg = getString(responseStream);
            String statusText = response.getStatusText();
            Map<String, String> headers = response.getAllResponseHeaders();
            assertEquals(501,statusCode);
            assertNotNull(msg);
            assertNotNull(statusText);
            assertNotNull(headers);
            assertTrue(!headers.isEmpty());
            System.out.println(statusText);                
        }
    }
    
    public void testRawRestClient03() throws Exception {
        ITeamRawRestServiceClient restClient = repo.getRawRestServiceClient();
        Location uri = Location.location(new URI("/bar"));
        uri = Location.location(uri, repo.getRepositoryURI(), IRepositoryRestService.class.getName());
        uri = Location.location(uri, repo.getRepositoryURI(), IRepositoryRestService.class.getName());
        ITeamRawRestServiceClient.IRawRestClientConnection connection = restClient.getConnection(uri.toAbsoluteUri());
        connection.addRequestHeader("Accept", "text/json");
        // Here doGet is outside any try, so it must not throw for a 404; the status is then read
        // from the kept response.
        connection.doGet();
        ITeamRawRestServiceClient.IRawRestClientConnection.Response response = connection.getResponse();
        int statusCode = response.getStatusCode();
        InputStream responseStream = response.getResponseStream();
        String msg = getString(responseStream);
        String statusText = response.getStatusText();
        Map<String, String> headers = response.getAllResponseHeaders();
        assertEquals(404,statusCode);
        assertNotNull(msg);
        assertNotNull(statusText);
        assertNotNull(headers);
        assertTrue(!headers.isEmpty());
    }
    
    public void testRawRestClientMarshalException() throws Exception {
        
        ITeamRawRestServiceClient restClient = repo.getRawRestServiceClient();
        Location uri = Location.location(new URI("thrownException"));
        // The path is qualified with the service name of IExceptionThrowingModeledRestService; the
        // checks below expect the text "This is the thrown exception" in the error and a 400
        // status.
        uri = Location.location(uri, repo.getRepositoryURI(), IExceptionThrowingModeledRestService.class.getName());
        ITeamRawRestServiceClient.IRawRestClientConnection connection = restClient.getConnection(uri.toAbsoluteUri());
        connection.addRequestHeader("Accept", "text/json");
        // Inside the catch, each visited throwable's message overwrites this value, so a failed
        // assertion reports the last message examined.
        String msg = "<unkonown>";
        try {
            // If doGet does not throw, the catch is skipped and only the status and body checks
            // below run.
            connection.doGet();
        } catch (TeamServiceException exp) {
            // walk up the chain until something has our message
            boolean foundMessage = false;
            Throwable next = exp;
            // The message may sit on a wrapped cause, so getCause() is followed until a match is
            // found or the chain ends.
            while( next != null ) {
                msg = next.getMessage();
                if( msg == null ) {
                    // A null message is replaced so that contains() below is never called on null.
                    msg = "<null>";
                }
                if( msg.contains("This is the thrown exception") ) {
                    foundMessage = true;
                    break;
                } else {
                    next = next.getCause();
                }
            }
            assertTrue("The expected error message was not found in the nested exceptoins "+msg,foundMessage);
        }
        // The response is read whether or not doGet threw, and its body must repeat the error
        // text.
        ITeamRawRestServiceClient.IRawRestClientConnection.Response response = connection.getResponse();
        int statusCode = response.getStatusCode();
        InputStream responseStream = response.getResponseStream();
        msg = getString(responseStream);
        assertEquals("Status  code", 400,statusCode);
        assertTrue("Response body should contain error message text as well, but didn't: "+msg,
                msg.contains("This is the thrown exception"));
    }

    /**
     * Reads one byte at a time until -1 and casts each byte to a char with no charset decoding, so
     * a byte value becomes the char with that code; for example, 0x41 becomes 'A'. The stream is
     * left open.
     */
    private String getString(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        int ch = -1;
        while (true) {
            ch = is.read();
            if( ch == -1 ) { break; }
            sb.append((char)ch);
        }
        return sb.toString();
    }
}
