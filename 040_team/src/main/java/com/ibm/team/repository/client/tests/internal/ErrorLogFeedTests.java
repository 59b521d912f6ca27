package com.ibm.team.repository.client.tests.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.tests.RestTest;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.internal.IFeedService;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.tests.common.service.INotRemotableService;
import com.ibm.team.repository.tests.common.service.IUnknownService;
import com.ibm.team.repository.tests.common.service.IUnregisteredService;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.RemoteTeamService;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.List;

/**
 * Checks that invoking an unknown, non-remotable or unregistered service does not put entries
 * naming that service into the server's system log feed.
 */
public class ErrorLogFeedTests extends RestTest {

    public ErrorLogFeedTests(String testName) throws URISyntaxException {
        // The IFeedService name selects the REST endpoint that openConnection queries.
        super(testName, IFeedService.class.getName());
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    public <T> T getService(ITeamRepository repository, Class<T> serviceInterface) {
        TeamRepository teamRepository = (TeamRepository) repository;
        // Unchecked cast; the caller's Class argument is what keeps the result type correct.
        T service = (T) teamRepository.getServiceInterface(serviceInterface);
        return service;
    }

    private void executeEcho(Class<?> serviceClass) throws Throwable {
        RemoteTeamServer server = new RemoteTeamServer(getRepositoryURI());
        server.setCredentials(Helper.getUserId(), Helper.getPassword());
        ClassLoader classloader = serviceClass.getClassLoader();
        // The proxy is built straight from a RemoteTeamServer, so the call reaches the server even
        // for interfaces the client would not otherwise expose.
        RemoteTeamService service = new RemoteTeamService(server, (Class) serviceClass, classloader, "bad version", (List) null);
        Method echo = serviceClass.getMethod("echo", String.class);
        // echo is found by reflection, so every interface passed in must declare echo(String).
        // Otherwise getMethod throws NoSuchMethodException, which is not a TeamServiceException
        // and fails the test.
        service.invoke(null, echo, new Object[] { "random" });
    }

    public void testUnknownService() throws Throwable {
        // Cause an unknown service to be invoked
        try {
            // The server rejecting the call is expected. Only the log feed matters here, so
            // TeamServiceException is ignored while anything else fails the test.
            executeEcho(IUnknownService.class);
        } catch (TeamServiceException e) {
            // Don't care if the call itself fails
        } catch (Throwable t) {
            throw t;
        }

        // Wait a little while
        Thread.sleep(500);

        // Make sure the error log feed doesn't have anything in it about the bad service
        assertNothingAboutServiceInFeed(IUnknownService.class);
    }

    public void testNotRemotableService() throws Throwable {
        // Cause a non-remotable service to be invoked
        try {
            executeEcho(INotRemotableService.class);
        } catch (TeamServiceException e) {
            // Don't care if the call itself fails
        } catch (Throwable t) {
            throw t;
        }

        // Wait a little while
        Thread.sleep(500);

        // Make sure the error log feed doesn't have anything in it about the bad service
        assertNothingAboutServiceInFeed(INotRemotableService.class);
    }

    public void testUnregisteredService() throws Throwable {
        // Cause an unregistered service to be invoked
        try {
            executeEcho(IUnregisteredService.class);
        } catch (TeamServiceException e) {
            // Don't care if the call itself fails
        } catch (Throwable t) {
            throw t;
        }

        // Wait a little while
        Thread.sleep((long) 500);

        // Make sure the error log feed doesn't have anything in it about the bad service
        assertNothingAboutServiceInFeed(IUnregisteredService.class);
    }

    private void assertNothingAboutServiceInFeed(Class<?> serviceClass) throws Exception {
        // Reads only the SystemLog category of the feed.
        HttpURLConnection connection = openConnection(HttpMethod.GET, "?category=SystemLog&cacheOff=true");
        SyndFeed feed = readFeed(connection);

        List<SyndEntry> entries = feed.getEntries();

        for (SyndEntry entry : entries) {
            // A match in either the description or the title fails the test, and the message
            // quotes the offending text.
            if (entry.getDescription().getValue().contains(serviceClass.getName()))
                fail(MessageFormat.format(
                        "One of the feed entry descriptions contained a reference to the \"{0}\" service.\n{1}.",
                        serviceClass.getName(), entry.getDescription().getValue()));
            if (entry.getTitle().contains(serviceClass.getName()))
                fail(MessageFormat.format("One of the feed entry titles contained a reference to the \"{0}\" service.\n{1}",
                        serviceClass.getName(), entry.getTitle()));
        }
    }

    private SyndFeed readFeed(HttpURLConnection connection) throws IllegalArgumentException,
        URISyntaxException, FeedException, IOException {

        SyndFeed feed = null;
        SyndFeedInput input = new SyndFeedInput();
        // XmlReader takes the character encoding from the HTTP response before the feed is parsed.
        feed = input.build(new XmlReader(connection));
        return feed;
    }
}
