/*
 * Measures how many floating-license list requests per second the logged-in repository can serve,
 * for a fixed 60-second run. Each iteration issues a GET, fails the test on any non-200 status and
 * reads the whole body before counting it. A rate line is printed about once a second.
 */
package com.ibm.team.repository.client.tests.license;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

public class FloatingLicenseServiceBenchmark extends AbstractAutoLoginClientTest {

    public FloatingLicenseServiceBenchmark(String name) {
        super(name);
    }

    public void testBenchmarkFetchLicenses() throws Exception {
        ITeamRawRestServiceClient rawRestServiceClient = repo.getRawRestServiceClient();
        long count = 0;
        // start bounds the whole 60-second run, and last marks where the current reporting window
        // began.
        long start = System.currentTimeMillis(), time = start, last = time;
        do {
            fetchLicenses(rawRestServiceClient);
            ++count;
            time = System.currentTimeMillis();
            // A window closes only after more than 1000 ms. For example, 250 fetches over 1250 ms
            // prints 1000 * 250 / 1250 = 200. Integer division drops any fraction, and count
            // resets for the next window.
            if (time - last > 1000) {
                System.out.println("License fetches per second: " + (1000 * count / (time - last)));
                last = time;
                count = 0;
            }
        } while (time - start < 60000);
    }

    private void fetchLicenses(ITeamRawRestServiceClient rawRestServiceClient) throws URISyntaxException,
        TeamServiceException, TeamRepositoryException, IOException {
        // The request uses a relative service path, handed to the raw REST client's getConnection.
        final URI uri = new URI("service/com.ibm.team.repository.service.internal.license.IFloatingLicenseService/licenses");
        ITeamRawRestServiceClient.IRawRestClientConnection connection = rawRestServiceClient.getConnection(uri);
        ITeamRawRestServiceClient.IRawRestClientConnection.Response response = connection.doGet();
        try {
            int status = response.getStatusCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // fail throws out of the benchmark loop, which ends the whole test at the first
                // bad status.
                fail(String.format("The request failed with a %d status", Integer.valueOf(status)));
            }
            InputStream responseStream = response.getResponseStream();
            byte b[] = new byte[500];
            // The body is read in 500-byte chunks and thrown away, so each counted fetch includes
            // receiving the full response.
            while (responseStream.read(b) != -1)
                ;
        } finally {
            // The finally block closes the stream even when the status check has failed.
            response.getResponseStream().close();
        }
    }

}
