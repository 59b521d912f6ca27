/*
 * Measures how many OAuth-signed GET requests to the server status service complete per second.
 * Five threads keep signing and sending requests for two minutes while the main thread prints a
 * per-second count. The access token is obtained once, under a shared lock, by the first thread
 * that finds none. Each thread's exception is collected, and after all threads have joined the
 * first one is rethrown, wrapped together with the total number of failures.
 */
package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.Secure;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.oauth.OAuthMessage;

import org.apache.commons.httpclient.HttpMethod;

@Secure(userid = "TestJazzUser1")
public class OAuthRequestBenchmark extends AbstractOAuthTest {

    /**
     * Guards the one-time token exchange in getMessage so that concurrent readers do not start
     * parallel exchanges on the shared accessor.
     */
    private final Object lock = new Object();
    
    /**
     * @param name
     * test name
     */
    public OAuthRequestBenchmark(String name) {
        super(name, SigningMethod.SHARED_SECRET, OAuthAuthorizationLocation.HEADER);
    }

    /**
     * @param name
     * test name
     * @param signingMethod
     * signing method to use
     * @param authLocation
     * location of the authorization block in the HTTP message
     */
    public OAuthRequestBenchmark(String name, SigningMethod signingMethod, OAuthAuthorizationLocation authLocation) {
        super(name, signingMethod, authLocation);
    }
    
    private OAuthMessage getMessage(String method, Collection<? extends Map.Entry> parameters) throws Exception {
        // Checking for the token and running the three exchange steps under a single lock means
        // only the first thread obtains the request token, authorizes it and swaps it for an
        // access token, while the others wait and then reuse it.
        synchronized (lock) {
            if (accessor.accessToken == null) {
                setupAccessorWithRequestToken();
                authorizeAccessorsRequestToken();
                setupAccessorWithAccessToken();
            }
        }
        URI uri = new URI(repo.getRepositoryURI());
        // URI.resolve follows standard relative resolution, so the service path replaces the last
        // segment of the repository URI unless that URI ends with '/'.
        uri = uri.resolve("service/com.ibm.team.repository.service.ITeamServerStatusContentService");
        return accessor.newRequestMessage(method, uri.toString(), parameters);
    }
    
    public void testOAuthBenchmark() throws Exception {
        List<Thread> readers = new ArrayList<Thread>(5);
        final AtomicBoolean isDone = new AtomicBoolean(false);
        final AtomicInteger count = new AtomicInteger(0);
        final List<Throwable> failures = new ArrayList<Throwable>();
        System.out.println("Starting test");
        for (int i=0; i<5; i++) {
            Thread reader = new Thread(new Runnable() {
                public void run() {
                    // Throwable is caught, assertion failures included, so a failed request is
                    // recorded and the thread keeps sending until isDone is set.
                    while (!isDone.get()) {
                        try {
                            OAuthMessage message = getMessage("GET", null);
                            HttpMethod method = getMethod(message);
                            try {
                                int result = client.executeMethod(method);
                                assertEquals("HTTP status", 200, result);
                            } finally {
                                method.releaseConnection();
                            }
                            // Only requests that returned 200 are counted toward throughput.
                            count.incrementAndGet();
                        } catch (Throwable e) {
                            e.printStackTrace();
                            // The failures list is a plain ArrayList, so adding to it and reading
                            // it are both synchronized on the list.
                            synchronized (failures) {
                                failures.add(e);
                            }
                        }
                    }
                }
            }, 
            "testOAuthBenchmark - reader " + i);
            readers.add(reader);
        }
        
        for (Thread reader: readers) {
            reader.start();
        }
        long start = System.currentTimeMillis();
        // The run lasts 120000 ms, that is two minutes, after the readers start.
        long end = start + 120000L;
        int last = 0;
        while (true) {
            long currentTime = System.currentTimeMillis();
            if (currentTime > end) {
                break;
            }
            Thread.sleep(1000L);
            int next = count.get();
            // Prints the elapsed milliseconds and the requests completed since the previous line;
            // for example, if count moves from 450 to 980, the line shows 530.
            System.out.println(String.format("%d,  %d", currentTime-start, next - last));
            last = next;
        }
        // Setting the flag stops the loops, and joining every reader ensures that no thread is
        // still adding failures when the list is examined.
        isDone.set(true);
        for (Thread reader: readers) {
            reader.join();
        }
        synchronized (failures) {
            if (failures.size() > 0) {
                String message = MessageFormat.format("{0} errors occurred while testing, and the first failure is the cause of this exception.", failures.size());
                throw new TeamRepositoryException(message, failures.get(0));
            }
        }
    }
}
