/*
 * Drives FeedManager end to end: setUp installs a fresh default manager whose storage is an XMI
 * file in a temporary folder. Tests subscribe channels whose URLs name a local file or an embedded
 * HTTP server, call loadNews, and then wait on a blocking queue that listeners fill from the load
 * jobs. Each poll waits at most 20 seconds and returns null if nothing came, which the assertions
 * then report. tearDown shuts down the manager and the team platform, and stops the server when
 * one was started. The form-login tests reach the server through a team repository given username
 * and password login info.
 */
package com.ibm.team.feed.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.feed.core.internal.FeedCorePlugin;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A subscribed channel is loaded from a feed file through the load jobs, its news reach the
 * channel's listener, and read states are stored and read back by a new manager; a feed of a
 * server that asks for the form login is loaded once its repository logged in with it.
 */
public class FeedManagerTest {

    /**
     * Each test gets its own root, so feed.xml and data.xml never carry over from another test.
     */
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /**
     * The file URI of data.xml, where the manager keeps channels and read states; it is kept so a
     * second manager can be opened on the same file.
     */
    private URI fStorage;

    /**
     * Only the form-login tests start a server; it stays null otherwise, which tearDown checks.
     */
    private HttpServer fServer;

    @Before
    public void setUp() throws Exception {
        // The load asks the platform's adapter manager for the URL's authenticator, as in the
        // client; here no framework runs, so the platform is only marked as started.
        Field initialized = InternalPlatform.class.getDeclaredField("initialized");
        // The field is private, so it must be made accessible before setBoolean can write it.
        initialized.setAccessible(true);
        initialized.setBoolean(InternalPlatform.getDefault(), true);
        new FeedCorePlugin();
        // The "*" key maps every file extension, data.xml included, to the XMI factory, so the
        // storage resource can be created without an extension registry.
        Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
        fStorage = URI.createFileURI(new File(fFolder.getRoot(), "data.xml").getAbsolutePath());
        // From here on, getDefault returns this manager, which works on the temporary storage
        // file.
        FeedManager.setDefault(new FeedManager(fStorage));
    }

    @After
    public void tearDown() {
        FeedManager.shutdown();
        TeamPlatform.shutdown();
        if (fServer != null) {
            fServer.stop(0);
        }
    }

    /**
     * Writes an RSS 2.0 feed titled Builds with one item per guid, each item holding a title, a
     * link and the guid. Every call overwrites the same feed.xml, so a channel subscribed to it
     * keeps its URL across reloads.
     */
    private File writeFeed(String... guids) throws Exception {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Builds</title>");
        for (String guid : guids) {
            rss.append("<item><title>Build ").append(guid).append("</title><link>http://example.invalid/")
                .append(guid).append("</link><guid>").append(guid).append("</guid></item>");
        }
        rss.append("</channel></rss>");
        File file = new File(fFolder.getRoot(), "feed.xml");
        Files.write(file.toPath(), rss.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * loadNews returns before the news arrive; the event comes through the listener, so this waits
     * up to 20 seconds and returns null on timeout.
     */
    private NewsEvent load(Channel channel, BlockingQueue<NewsEvent> received) throws Exception {
        FeedManager.getDefault().loadNews(channel);
        return received.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void loadsNewsOfASubscribedChannelAndStoresItsStates() throws Exception {
        File feed = writeFeed("a", "b");
        FeedManager manager = FeedManager.getDefault();
        Channel channel = FeedFactory.eINSTANCE.createChannel();
        channel.setUrl(feed.toURI().toString());
        manager.addChannel(channel);
        // Capacity 10 is far above the events these tests expect; add throws IllegalStateException
        // if the queue is ever full.
        final BlockingQueue<NewsEvent> received = new ArrayBlockingQueue<NewsEvent>(10);
        manager.addNewsListener(channel, new INewsListener() {
            public void newsReceived(NewsEvent event) {
                received.add(event);
            }
            public void newsStateChanged(NewsEvent event) {
            }
            public void newsRemoved(NewsEvent event) {
            }
        });

        // The first load must add both items, take the channel title from the feed, count both as
        // unread, and link each item back to this same Channel object.
        NewsEvent event = load(channel, received);
        assertNotNull("no news received", event);
        assertEquals(2, event.getAddedNews().length);
        assertEquals("Builds", channel.getTitle());
        assertEquals(2, channel.getUnreadCount());
        assertTrue(channel == event.getAddedNews()[0].getChannel());

        NewsItem[] items = channel.getItems();
        // Marking one item read lowers the unread count from 2 to 1.
        manager.setRead(items[0], true);
        assertEquals(1, channel.getUnreadCount());

        // A reload of the same feed brings the known items in again; a new entry comes in alone.
        writeFeed("a", "b", "c");
        event = load(channel, received);
        assertNotNull("no news received on reload", event);
        // The items a and b are already known, so only c is reported as added, while the channel
        // now holds 3 items.
        assertEquals(1, event.getAddedNews().length);
        assertEquals("c", event.getAddedNews()[0].getGuid());
        assertEquals(3, channel.getItems().length);

        // The test relies on shutdown having stored the state. A new manager on the same fStorage
        // must read back 3 items, of which 2 are unread, because the item marked read stays read.
        FeedManager.shutdown();
        FeedManager reread = new FeedManager(fStorage);
        FeedManager.setDefault(reread);
        Channel stored = reread.getChannel(feed.toURI().toString());
        assertNotNull(stored);
        assertEquals(3, stored.getItems().length);
        assertEquals(2, stored.getUnreadCount());
    }

    /**
     * A server that asks for the form login before it gives the feed: the login posted to
     * j_security_check with alice/secret answers with the session cookie (of this server alone:
     * the cookies of the client are kept for the host).
     */
    private String startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 leaves the queue length to the
        // system default.
        fServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The cookie value comes from the port, for example port 50123 gives JSESSIONID=50123, so
        // each server's session differs and the handler can compare against it.
        final String session = "JSESSIONID=" + fServer.getAddress().getPort();
        fServer.createContext("/jazz/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                byte[] body = new byte[0];
                int status = 200;
                // The form body must equal the encoded user and password exactly. Success sets the
                // session cookie with Path=/jazz and redirects to /jazz/, and failure redirects to
                // the authfailed page; both answers use status 302.
                if (path.equals("/jazz/j_security_check") && exchange.getRequestMethod().equals("POST")) {
                    String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                    status = 302;
                    if (form.equals("j_username=alice&j_password=secret")) {
                        exchange.getResponseHeaders().add("Set-Cookie", session + "; Path=/jazz");
                        exchange.getResponseHeaders().add("Location", "/jazz/");
                    } else {
                        exchange.getResponseHeaders().add("Location", "/jazz/auth/authfailed");
                    }
                } else if (path.startsWith("/jazz/service/")) {
                    // Without the session cookie, the service answers 200 with an empty body and a
                    // header whose value authrequired signals that a login is needed.
                    if (cookie != null && cookie.contains(session)) {
                        body = ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Team</title>"
                            + "<item><title>Saved</title><guid>w1</guid></item></channel></rss>").getBytes(StandardCharsets.UTF_8);
                    } else {
                        exchange.getResponseHeaders().add("X-com-ibm-team-repository-web-auth-msg", "authrequired");
                    }
                }
                // A length of -1 tells the server there is no response body, so writing the empty
                // array sends nothing; other paths also end here with 200 and no body.
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        fServer.start();
        // The returned URI ends in /jazz/, so subscribe's appended service path falls under the
        // /jazz/service/ branch of the handler.
        return "http://localhost:" + fServer.getAddress().getPort() + "/jazz/";
    }

    /**
     * Copies the stream in chunks of up to 1024 bytes until read returns -1, then returns all
     * bytes read.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Both listeners feed one queue, so the test sees whichever comes first: a NewsEvent on
     * success, or the channel's lastError string on failure. loadNews is called only after both
     * listeners are added, so the first event cannot be missed.
     */
    private Channel subscribe(String repositoryURI, String password, BlockingQueue<Object> events) {
        TeamPlatform.startup();
        ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryURI);
        // The password decides which branch of j_security_check answers: only secret gets the
        // session cookie.
        repository.setLoginInfo(new UsernameAndPasswordLoginInfo("alice", password));
        Channel channel = FeedFactory.eINSTANCE.createChannel();
        channel.setUrl(repositoryURI + "service/com.ibm.team.repository.common.internal.IFeedService?provider=team");
        FeedManager.getDefault().addChannel(channel);
        final BlockingQueue<Object> queue = events;
        FeedManager.getDefault().addNewsListener(channel, new INewsListener() {
            public void newsReceived(NewsEvent event) {
                queue.add(event);
            }
            public void newsStateChanged(NewsEvent event) {
            }
            public void newsRemoved(NewsEvent event) {
            }
        });
        FeedManager.getDefault().addChannelListener(new ChannelAdapter() {
            public void channelStatusChanged(ChannelEvent event) {
                if (event.getChannel().getLastError() != null) {
                    queue.add(event.getChannel().getLastError());
                }
            }
        });
        FeedManager.getDefault().loadNews(channel);
        return channel;
    }

    @Test
    public void aFeedOfTheServerIsLoadedAfterTheFormLoginOfItsRepository() throws Exception {
        BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(10);
        Channel channel = subscribe(startServer(), "secret", events);
        Object event = events.poll(20, TimeUnit.SECONDS);
        // String.valueOf(event) puts the error string in the failure message if an error arrived
        // instead of news.
        assertTrue(String.valueOf(event), event instanceof NewsEvent);
        assertEquals("Saved", channel.getItems()[0].getTitle());
    }

    @Test
    public void aRefusedFormLoginBecomesTheChannelsError() throws Exception {
        BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(10);
        String repositoryURI = startServer();
        Channel channel = subscribe(repositoryURI, "wrong", events);
        Object error = events.poll(20, TimeUnit.SECONDS);
        // A wrong password ends on the authfailed redirect; the error must name the channel URL,
        // and no items may be loaded.
        assertTrue(String.valueOf(error), error instanceof String && ((String) error).contains(channel.getUrl()));
        assertEquals(0, channel.getItems().length);
    }

    @Test
    public void aFeedThatCannotBeReadBecomesTheChannelsError() throws Exception {
        FeedManager manager = FeedManager.getDefault();
        Channel channel = FeedFactory.eINSTANCE.createChannel();
        // The URL names a file that is never written, so reading the feed fails and the error must
        // contain missing.xml.
        channel.setUrl(new File(fFolder.getRoot(), "missing.xml").toURI().toString());
        manager.addChannel(channel);
        final BlockingQueue<ChannelEvent> status = new ArrayBlockingQueue<ChannelEvent>(10);
        manager.addChannelListener(new ChannelAdapter() {
            public void channelStatusChanged(ChannelEvent event) {
                if (event.getChannel().getLastError() != null) {
                    status.add(event);
                }
            }
        });

        manager.loadNews(channel);
        assertNotNull("no error reported", status.poll(20, TimeUnit.SECONDS));
        assertTrue(channel.getLastError(), channel.getLastError().contains("missing.xml"));
        assertEquals(0, channel.getItems().length);
    }
}
