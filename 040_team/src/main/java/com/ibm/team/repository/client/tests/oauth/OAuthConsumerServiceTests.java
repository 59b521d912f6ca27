/*
 * Sends an authenticated GET to a fixed consumer service URL four times in a row through the
 * repository's cancelable-service path. Each call prints the response body to standard output and
 * then asserts status 200. The repository's default login handler is registered before the first
 * call.
 */
package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class OAuthConsumerServiceTests extends AbstractAutoLoginClientTest {

    public OAuthConsumerServiceTests(String name) {
        super(name);
    }

    public void testGetFriends02() throws Exception {
        ((TeamRepository)repo).registerDefaultLoginHandler();
        final ITeamRawRestServiceClient rawRestServiceClient = repo.getRawRestServiceClient();
        // One runnable instance serves all four calls; it keeps no state between runs, because url
        // and connection are locals.
        IClientLibraryContext.IServiceRunnable block = new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                URI url = null;
                ITeamRawRestServiceClient.IRawRestClientConnection connection = null;
                try {
                    // The host and port are fixed rather than taken from repo, so the test needs a
                    // server at this address.
                    url = new URI("https://localhost:9443/jazz/service/com.ibm.team.repository.tests.common.service.IOAuthConsumerTestService/consumer");
                    connection = rawRestServiceClient.getConnection(url);
                } catch (URISyntaxException e) {
                    // run may only throw TeamRepositoryException, so the checked
                    // URISyntaxException is wrapped.
                    throw new TeamRepositoryException(e);
                }
                ITeamRawRestServiceClient.IRawRestClientConnection.Response resp = connection.doGet();

                try {
                    // The body is printed before the status is checked, so it still shows when the
                    // status is wrong.
                    logResponse(resp);
                } catch (IOException e) {
                    throw new TeamRepositoryException(e);
                }
                assertEquals(200, resp.getStatusCode());
                return null;
            }
            
        };
        
        ((IClientLibraryContext)repo).callCancelableService(block, new NullProgressMonitor());
        ((IClientLibraryContext)repo).callCancelableService(block, new NullProgressMonitor());
        ((IClientLibraryContext)repo).callCancelableService(block, new NullProgressMonitor());
        ((IClientLibraryContext)repo).callCancelableService(block, new NullProgressMonitor());
    }
    
    private void logResponse(ITeamRawRestServiceClient.IRawRestClientConnection.Response resp) throws IOException {
        InputStream stream = resp.getResponseStream();
        byte[] buf = new byte[8192];
        try {
            // read returns the byte count, so only ch bytes are written; a 10000-byte body gives
            // 8192, then 1808, then -1.
            for(int ch = stream.read(buf); ch != -1; ch = stream.read(buf)) {
                System.out.write(buf, 0, ch);
            }
        } finally {
            // The stream is closed even when writing to standard output throws.
            if (stream != null) stream.close();
        }
    }
}
