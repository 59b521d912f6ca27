/*
 * Tests a repository server's discovery of license keys served by remote applications, using
 * embedded Jetty servers to play the remote side. Each scenario starts a Jetty server on localhost
 * and registers it as a friend application. The friend's root services document at /scr.xml points
 * to a /licenseKey resource that returns a license jar; afterwards the friend is removed and the
 * server stopped. A callback runs with TestState BEFORE registration, DURING it and AFTER removal,
 * and asserts what the license services report at that stage. Variants add HTTP caching headers,
 * error status codes, a stopped server, forced rediscovery under migration tracking, and two
 * servers serving different versions of one license.
 */
package com.ibm.team.jfs.license.discovery.internal.tests;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.LicenseType;
import com.ibm.team.repository.common.model.query.BaseLicenseTypeQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.tests.utils.BaseRepositoryClient;
import com.ibm.team.repository.common.tests.utils.ConfigUpdate;
import com.ibm.team.repository.common.tests.utils.TestConfiguration;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.discovery.IDiscoveryUpdateService;
import com.ibm.team.repository.service.tests.api.IUnlockedRepositoryItemService;
import com.ibm.team.repository.service.tests.license.AbstractLicenseTest;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.util.DateParseException;
import org.apache.commons.httpclient.util.DateUtil;
import org.mortbay.jetty.HttpConnection;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.handler.AbstractHandler;

public class DiscoveredLicenseKeyExtensionServiceTest extends AbstractLicenseTest {

	/**
	 * Phase handed to a test callback: BEFORE the friend application is registered, DURING its
	 * registration, AFTER the friend has been removed.
	 */
	private enum TestState {
		BEFORE, DURING, AFTER
	}

	/**
	 * Chooses which license jar resource a served application returns; HttpHandler passes its own
	 * application URL as serverId.
	 */
	interface ILicenseJarProvider {
		public String getLicenseJar(String serverId);
	}

	/**
	 * Serves one fixed jar, whatever serverId asks.
	 */
	class SimpleLicenseJarProvider implements ILicenseJarProvider {

		private String licenseJar = null;

		public SimpleLicenseJarProvider(String jar) {
			licenseJar = jar;
		}

		@Override
		public String getLicenseJar(String serverId) {
			return licenseJar;
		}

	}

	/**
	 * Hands out the given jars in order, one per distinct serverId. The order is that in which
	 * servers first request a key, not the order in which they started. Later requests from the
	 * same serverId get the same jar.
	 */
	class OrderedLicneseJarProvider implements ILicenseJarProvider {
		private List<String> jars = new ArrayList<String>();
		private Map<String, String> idToJarMap = new HashMap<String, String>();
		private int cnt = 0;

		/**
		 * At least one jar is required; a null or empty array throws IllegalArgumentException.
		 */
		public OrderedLicneseJarProvider(String... jars) {
			if (jars == null || jars.length == 0) {
				throw new IllegalArgumentException();
			}
			for (String jar : jars) {
				this.jars.add(jar);
			}
		}

		@Override
		public String getLicenseJar(String serverId) {
			// With jars v4 and v5, the first URL to ask gets v4 and the second gets v5. The first
			// URL asking again still gets v4, and a third distinct URL throws because cnt has
			// reached the list size.
			String jar = idToJarMap.get(serverId);
			if (jar == null) {
				// assign
				if (cnt >= jars.size()) {
					throw new RuntimeException("No more jars to serve.  Check that the number of jars matches the number of servers deployed");
				}
				jar = jars.get(cnt++);
				idToJarMap.put(serverId, jar);
			}
			return jar;
		}

	}

	/**
	 * Service interface and implementation names used by the config lookup and update in
	 * forceServiceReactivate.
	 */
	public static final String EXTERNAL_USER_REG_INTERNAL_SVC = "com.ibm.team.repository.service.internal.IExternalUserRegistryInternalService";

	public static final String EXTERNAL_USER_REG_INTERNAL_SVC_IMPL = "com.ibm.team.repository.service.jts.internal.userregistry.ExternalUserRegistryInternalService";

	public static final String REGISTRY_TYPE_PROP_NAME = "user.registry.type";

	/**
	 * Jar served by default; it supplies the contributor test license type that most checks look
	 * for.
	 */
	private static final String DEFAULT_LICENSE_JAR = "good-contributor.jar";

	public DiscoveredLicenseKeyExtensionServiceTest(String name) {
		super(name);
	}

	/**
	 * The contributor type must be listed only while the friend application is registered.
	 */
	public void testDiscoveryDuringGetLicenses() throws Exception {

		assertDiscoveryDuringOperation(new IDiscoverableLicenseTestRunnable() {

			@Override
			public void runTest(TestState friendAdded)
					throws TeamRepositoryException {
				assertContributorLicenseAvailable(TestState.DURING
						.equals(friendAdded));
			}
		}, false);
	}

	/**
	 * Checks that a contributor who was assigned the type passes the license assertion only while
	 * the type is discovered from the friend.
	 */
	public void testDiscoveryDuringLicenseAssert() throws Exception {

		ILicenseAdminService adminService = getService(ILicenseAdminService.class);

		byte[] bytes = getLicenseBytes(DEFAULT_LICENSE_JAR);
		// Starts with no persisted contributor license type, so any type seen later must come from
		// discovery.
		removeLicenseType("com.ibm.team.repository.test.contributor");
		assertContributorLicenseAvailable(false);

		try {

			// The bytes are present only long enough to assign the type to the authenticated
			// contributor; after removal the type is not listed, which the next check confirms.
			adminService.addLicense(bytes);

			// Ensure that the contributor is assigned
			try {
				IContributorHandle contrib = getAuthenticatedContributorHandle();
				adminService.assignLicense(contrib, "com.ibm.team.repository.test.contributor");
			} finally {
				adminService.removeLicense(bytes);
			}
			assertContributorLicenseAvailable(false);

			assertDiscoveryDuringOperation(new IDiscoverableLicenseTestRunnable() {

				@Override
				public void runTest(TestState friendAdded)
						throws TeamRepositoryException {
					assertContributorLicenseAssert(TestState.DURING
							.equals(friendAdded));
				}
			}, false);

		} finally {
			// Cleanup adds the bytes back so the type exists again for unassignLicense, then
			// removes them even if unassigning throws.
			adminService.addLicense(bytes);
			try {
				IContributorHandle contrib = getAuthenticatedContributorHandle();
				adminService.unassignLicense(contrib, "com.ibm.team.repository.test.contributor");
			} finally {
				adminService.removeLicense(bytes);
			}

		}

	}

	/**
	 * Assignment is expected to fail BEFORE registration and to succeed both DURING and AFTER.
	 */
	public void testDiscoveryDuringLicenseAssign() throws Exception {

		assertDiscoveryDuringOperation(new IDiscoverableLicenseTestRunnable() {

			@Override
			public void runTest(TestState friendAdded)
					throws TeamRepositoryException {
				assertContributorLicenseAssignable(!TestState.BEFORE
						.equals(friendAdded));
			}
		}, false);
	}

	/**
	 * Unassignment starts from no listed contributor type and no persisted type item.
	 */
	public void testDiscoveryDuringLicenseUnassign() throws Exception {
		assertContributorLicenseAvailable(false);
		removeLicenseType("com.ibm.team.repository.test.contributor");

		assertDiscoveryDuringOperation(new IDiscoverableLicenseTestRunnable() {

			@Override
			public void runTest(TestState friendAdded)
					throws TeamRepositoryException {
				// Unassigning is expected to fail only BEFORE registration.
				assertContributorLicenseUnassignable(!TestState.BEFORE
						.equals(friendAdded));
			}
		}, false);
	}

	/**
	 * Same expectations as testDiscoveryDuringGetLicenses, but with forceDiscovery true, so the
	 * application's service contributions are removed and migration tracking starts before DURING.
	 */
	public void testForcedDiscoveryInMigrationDuringGetLicenses()
			throws Exception {
		// Skipped, and so counted as passing, in integration builds.
		if(TestConfiguration.isIntegrationBuild()) {
			return;
		}


		assertDiscoveryDuringOperation(new IDiscoverableLicenseTestRunnable() {

			@Override
			public void runTest(TestState friendAdded)
					throws TeamRepositoryException {
				assertContributorLicenseAvailable(TestState.DURING
						.equals(friendAdded));
			}
		}, true);
	}

	/**
	 * Test that a service tying to do auto discovery when the user registry is
	 * null will be updated if  config property is updated that has broad enough impact
	 * e.g. user registry impl, even if existing configured applications are unavailable
	 * 
	 * @throws Exception
	 */
	public void testLicenseTypeFoundAfterConfigPropertyUpdate() throws Exception {

		// Runs with forced discovery; all checks happen in the DURING phase, and BEFORE and AFTER
		// assert nothing.
		assertDiscoveryDuringOperation(new IDiscoverableLicenseTestRunnable() {

			@Override
			public void runTest(TestState friendAdded)
					throws TeamRepositoryException {

				if (friendAdded.equals(TestState.DURING)) {

					// Verify the discovered license is available
					assertContributorLicenseAvailable(true);

					// Cause the external user registry service implementation to
					// be refreshed, but use the same impl as before
					forceServiceReactivate();

					// Ensure application logins work now
					licenseAdminService
							.testLicenseAssignments(new String[] { "com.ibm.team.repository.test.contributor" });
				}
			}
		}, true);
	}
	
	public void testDiscoveryWithCaching() throws Exception {
		// Available only in DURING. The caching scenario keeps the friend registered while the
		// remote server answers 503 or is stopped, so every DURING read must still list the type.
		assertDiscoveryWithCaching(new IDiscoverableLicenseTestRunnable() {
			@Override
			public void runTest(TestState state) throws TeamRepositoryException {
				assertContributorLicenseAvailable(TestState.DURING
						.equals(state));
			}
		});
	}

	public void testDiscoveryWithCacheHeaders() throws Exception {
		// Available only in DURING; the cache-header scenario runs DURING three times at different
		// points in its five-second expiry window.
		assertDiscoveryWithCacheHeaders(new IDiscoverableLicenseTestRunnable() {
			@Override
			public void runTest(TestState state) throws TeamRepositoryException {
				assertContributorLicenseAvailable(TestState.DURING
						.equals(state));
			}
		});
	}


	public void testDiscoveryWithNoServer() throws Exception {
		// The no-server helper calls this callback only for BEFORE; its later checks call
		// assertContributorLicenseAvailable directly.
		assertDiscoveryWithNoServer(new IDiscoverableLicenseTestRunnable() {
			@Override
			public void runTest(TestState state) throws TeamRepositoryException {
				assertContributorLicenseAvailable(TestState.DURING
						.equals(state));
			}
		});
	}
	
	public void testDiscoveryWithServerUnavailable() throws Exception {
		// As with the no-server case, only the BEFORE call goes through this callback; the helper
		// makes its later checks with forceReadAndAssert.
		assertDiscoveryWithServerUnavailable(new IDiscoverableLicenseTestRunnable() {
			@Override
			public void runTest(TestState state) throws TeamRepositoryException {
				assertContributorLicenseAvailable(TestState.DURING
						.equals(state));
			}
		});
	}	


	/**
	 * Checks conditional fetching of the license key. The handler writes Last-Modified and Expires
	 * five seconds apart and answers If-Modified-Since with 304 while the stamp is under five
	 * seconds old. It records the status it sent, so the test can compare it after each forced
	 * read.
	 */
	private void assertDiscoveryWithCacheHeaders(final IDiscoverableLicenseTestRunnable runnable)
			throws Exception, TeamRepositoryException, URISyntaxException,
			IOException {
		
		
		String friendTitle = UUID.randomUUID().toString();
		
		// No port is set on the connector, so the actual port is read only after start, to build
		// the URL the friend is registered with.
		Server server = new Server();
		SocketConnector connector = new SocketConnector();
		server.addConnector(connector);
		server.start();
		
		int localPort = connector.getLocalPort();
		String applicationURL = String.format("http://localhost:%d", localPort);

		// Local subclass whose license key resource honours If-Modified-Since. Its fields are
		// volatile because the test thread sets stage and reads expectedResponse and expired while
		// Jetty threads handle the requests.
		class CacheHeadersHandler extends HttpHandler {
			
			private volatile long lastModified;
			private volatile boolean expired = false;
			private volatile int expectedResponse;
			
			/**
			 * Only the value 1 changes handling: it forces a full 200 response even when the
			 * request carries If-Modified-Since.
			 */
			public volatile short stage = 0;
			
			final int getExpectedResponse() {
				return this.expectedResponse;
			}

			CacheHeadersHandler(String friendTitle, String applicationURL) {
				super(friendTitle, applicationURL);
				this.updateLastModified();
			}
			
			/**
			 * Truncated to whole seconds because the header date format has second precision; for
			 * example 12345 ms becomes 12000, so a stamp that round-trips through a header
			 * compares equal.
			 */
			void updateLastModified() {
				long l = System.currentTimeMillis();
				this.lastModified = (l / 1000 * 1000);
			}
		    
		    protected void handleGetLicenseKey(HttpServletRequest request,
		            HttpServletResponse response) throws IOException {

				// A missing header means a first fetch and gets a full response.
				String ifModifiedSinceTimestamp = request
						.getHeader("If-Modified-Since");

				// initial fetch
				if (ifModifiedSinceTimestamp == null || stage == 1) {
					this.handleNoModifiedHeader(request, response);
				} else {
					long previousModified;
					try {
						// Parses with the same pattern setHeaders writes, so a stamp this handler
						// sent back parses; an unparsable value gets 400 and no body.
						Collection<String> c = new ArrayList<String>();
						c.add("EEEE, dd-MMM-yy HH:mm:ss zzz");
						previousModified = DateUtil.parseDate(
								ifModifiedSinceTimestamp,
								c).getTime();
					} catch (DateParseException e) {
						response.sendError(HttpServletResponse.SC_BAD_REQUEST,
								e.getLocalizedMessage());
						return;
					}
					// Expired when the stamp is more than 5000 ms old. A stamp 3 s old gets 304;
					// one 7 s old gets a fresh Last-Modified and a full 200.
					this.expired = ((new Date()).getTime() - (new Date(
							previousModified)).getTime()) > 5000;
					if (this.expired) {
						this.updateLastModified();
						this.handleNoModifiedHeader(request, response);
					} else {
						this.handleNotModifiedSince(response);
					}
				}
		    }

			final boolean isExpired() {
				return this.expired;
			}

			/**
			 * Only the status is set and recorded; no body or headers are written.
			 */
			private void handleNotModifiedSince(HttpServletResponse response) {
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				this.expectedResponse = HttpServletResponse.SC_NOT_MODIFIED;
			}

			/**
			 * The base handler writes the status and jar; the caching headers are then added and
			 * 200 is recorded.
			 */
			private void handleNoModifiedHeader(HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				super.handleGetLicenseKey(request, response);
				this.setHeaders(response);
				this.expectedResponse = HttpServletResponse.SC_OK;
			}
			
			/**
			 * Expires is Last-Modified plus 5000 ms, the same staleness window handleGetLicenseKey
			 * applies.
			 */
			protected void setHeaders(HttpServletResponse response) {
				Date date = new Date(this.lastModified);
				String s = DateUtil.formatDate(date, "EEEE, dd-MMM-yy HH:mm:ss zzz");
				response.addHeader("Last-Modified", s);
				date = new Date(this.lastModified + 5000);
				s = DateUtil.formatDate(date, "EEEE, dd-MMM-yy HH:mm:ss zzz");
				response.addHeader("Expires", s);
			}
			
		}
		
		// The handler is installed after the server has started; until then requests reach no
		// handler.
		CacheHeadersHandler handler = new CacheHeadersHandler(friendTitle, applicationURL);
		server.setHandler(handler);

		// Force service reactivation after test case started the server
		forceServiceReactivate();
		runnable.runTest(TestState.BEFORE);

		try {

			// Communicate with the repository server's admin services.
			BaseRepositoryClient client = new BaseRepositoryClient(
					getRepositoryURL(), "ADMIN", "ADMIN");

			// register the origin
			String key = UUID.randomUUID().toString();
			String secret = UUID.randomUUID().toString();

			client.registerApplication(
					friendTitle,
					key,
					secret,
					applicationURL + "/scr.xml");

			try {
				byte[] licenseBytes = getLicenseBytes(DEFAULT_LICENSE_JAR);

				ILicenseAdminService licenseAdminService = getService(ILicenseAdminService.class);

				// Stage 1: the first read must be a full 200 regardless of headers.
				handler.stage = 1;

				// Do GET and assert stuff
				runnable.runTest(TestState.DURING);

				assertEquals(HttpServletResponse.SC_OK, handler
						.getExpectedResponse());

				try {
					// A one-second pause before the stage 2 read. The outcome of that read depends
					// on how old the stamp is by then, which the check below reads back from the
					// handler.
					Thread.sleep(1000);
				} catch (InterruptedException ignored) {
					;
				}
				
				// From stage 2 on, If-Modified-Since is honoured. Removing the bytes before the
				// check is the same remove-then-check step forceReadAndAssert uses to force a read
				// of the license jar.
				handler.stage = 2;
				licenseAdminService.removeLicense(licenseBytes);
				runnable.runTest(TestState.DURING);

				// Which status was sent depends on timing, so the expectation follows the
				// handler's own expired flag.
				if (handler.isExpired()) {
					assertEquals(HttpServletResponse.SC_OK, handler
							.getExpectedResponse());
				} else {
					assertEquals(HttpServletResponse.SC_NOT_MODIFIED, handler
							.getExpectedResponse());
				}

				try {
					// Six seconds exceeds the 5000 ms window, so the stage 3 read must be a full
					// 200.
					Thread.sleep(6000);
				} catch (InterruptedException ignored) {
					;
				}

				handler.stage = 3;
				licenseAdminService.removeLicense(licenseBytes);
				runnable.runTest(TestState.DURING);
				assertEquals(HttpServletResponse.SC_OK, handler
						.getExpectedResponse());
			} finally {
				// The friend is removed before the AFTER check; the Jetty server is stopped last,
				// in the outer finally.
				client.removeFriend(friendTitle);
			}

			runnable.runTest(TestState.AFTER);
		} finally {
			server.stop();
		}

	}
	
	/**
	 * Deletes the persisted license type item with the given id, if one exists, so discovery
	 * starts from nothing. At most one result is fetched, and that type must have no assigned
	 * contributors.
	 */
	private void removeLicenseType(String testContributorLicenseId)
			throws TeamRepositoryException {

		IServerQueryService queryService = getService(IServerQueryService.class);
		BaseLicenseTypeQueryModel.LicenseTypeQueryModel root = BaseLicenseTypeQueryModel.LicenseTypeQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(root);
		final IStringInputArg arg = query.newStringArg();
		// Filter on id equal to the single string argument bound by queryItems.
		query.filter(root.id()._eq(arg));
		query.setResultLimit(1);
		IItemQueryResult results = queryService.queryItems(query,
				testContributorLicenseId);
		try {
			if (results.hasNext()) {
				IItemHandle handle = results.nextHandle();
				IRepositoryItemService repoItemService = getService(IUnlockedRepositoryItemService.class);
				LicenseType type = (LicenseType) repoItemService.fetchItem(
						handle, IRepositoryItemService.COMPLETE);
				// Fails the test rather than deleting a type that is still assigned.
				assertEquals("Assigned count", 0, type.getUsed());
				repoItemService.deleteItem(handle);
			}
		} finally {
			// The result is closed on every path, including a failed assertion.
			results.close();
		}
	}

	/**
	 * Checks that a discovered license stays listed when the remote server later answers 503 or is
	 * stopped entirely.
	 */
	private void assertDiscoveryWithCaching(
			final IDiscoverableLicenseTestRunnable runnable) throws Exception,
			TeamRepositoryException, URISyntaxException, IOException {
		String friendTitle = UUID.randomUUID().toString();

		Server server = new Server();
		SocketConnector connector = new SocketConnector();
		server.addConnector(connector);
		server.start();

		int localPort = connector.getLocalPort();
		String applicationURL = String.format("http://localhost:%d", localPort);

		HttpHandler handler = new HttpHandler(friendTitle, applicationURL);
		server.setHandler(handler);

		runnable.runTest(TestState.BEFORE);

		try {

			// Communicate with the repository server's admin services.
			BaseRepositoryClient client = new BaseRepositoryClient(
					getRepositoryURL(), "ADMIN", "ADMIN");

			// register the origin
			String key = UUID.randomUUID().toString();
			String secret = UUID.randomUUID().toString();

			client.registerApplication(
					friendTitle,
					key,
					secret,
					applicationURL + "/scr.xml");

			try {
				byte[] licenseBytes = getLicenseBytes(DEFAULT_LICENSE_JAR);

				ILicenseAdminService licenseAdminService = getService(ILicenseAdminService.class);

				// Each remove-then-check step forces a read of the license jar, as in
				// forceReadAndAssert.
				licenseAdminService.removeLicense(licenseBytes);
				runnable.runTest(TestState.DURING);

				// The handler still writes the jar body, but with status 503.
				handler.httpResponseCode = HttpServletResponse.SC_SERVICE_UNAVAILABLE;
				licenseAdminService.removeLicense(licenseBytes);
				runnable.runTest(TestState.DURING);

				// Stop the web server. The service should continue to cache
				// this
				// license with leased service caching.
				server.stop();
				licenseAdminService.removeLicense(licenseBytes);
				runnable.runTest(TestState.DURING);

			} finally {

				// ensure that the server is running before removing the friend
				if (!server.isStarted())
					server.start();

				// The restarted server is stopped again by the outer finally.
				client.removeFriend(friendTitle);
			}

			runnable.runTest(TestState.AFTER);

		} finally {
			server.stop();
		}

	}


	/**
	 * Checks a friend whose license key answers 503 from the first request. No license type may be
	 * listed across repeated forced reads spread over about 230 seconds. One must be listed after
	 * the handler returns 200 and another 70 seconds pass.
	 */
	private void assertDiscoveryWithServerUnavailable(final IDiscoverableLicenseTestRunnable runnable)
			throws Exception, TeamRepositoryException, URISyntaxException,
			IOException {
		String friendTitle = UUID.randomUUID().toString();

		Server server = new Server();
		SocketConnector connector = new SocketConnector();
		server.addConnector(connector);
		server.start();

		int localPort = connector.getLocalPort();
		String applicationURL = String.format("http://localhost:%d", localPort);

		HttpHandler handler = new HttpHandler(friendTitle, applicationURL);
		// 503 is set before the handler is installed, so no request sees 200 until the reset
		// below.
		handler.httpResponseCode = HttpServletResponse.SC_SERVICE_UNAVAILABLE;
		server.setHandler(handler);

		runnable.runTest(TestState.BEFORE);

		try {

			// Communicate with the repository server's admin services.
			BaseRepositoryClient client = new BaseRepositoryClient(
					getRepositoryURL(), "ADMIN", "ADMIN");

			// register the origin
			String key = UUID.randomUUID().toString();
			String secret = UUID.randomUUID().toString();

			client.registerApplication(
					friendTitle,
					key,
					secret,
					applicationURL + "/scr.xml");

			try {
				byte[] licenseBytes = getLicenseBytes(DEFAULT_LICENSE_JAR);

				ILicenseAdminService licenseAdminService = getService(ILicenseAdminService.class);

				// Do a round of failures
				// this is an error leased value; wait over a minute and try
				// again -- should get called again
				// still an error leased value; so wait another 2 minutes and
				// try again
				// still an error leased value; so wait another minute and
				// try 
				// a second after our good time threshold, we fetch again
				// and it should work
				forceReadAndAssert(licenseBytes, licenseAdminService,
						false);

				try {
					// Cumulative sleeps put the later reads at about 60, 160, 230 and 300 seconds,
					// plus the time the reads themselves take.
					Thread.sleep(60 * 1000);
				} catch (InterruptedException ignored) {
					;
				}
				forceReadAndAssert(licenseBytes, licenseAdminService,
						false);

				try {
					Thread.sleep(100 * 1000);
				} catch (InterruptedException ignored) {
					;
				}
				forceReadAndAssert(licenseBytes, licenseAdminService,
						false);

				try {
					Thread.sleep(70 * 1000);
				} catch (InterruptedException ignored) {
					;
				}
				forceReadAndAssert(licenseBytes, licenseAdminService,
						false);
				
				// reset for success
				handler.httpResponseCode = HttpServletResponse.SC_OK;
				// The reset to 200 takes effect on the next request; the read after this wait,
				// about 300 s in, expects the type to be listed.
				try {
					Thread.sleep(70 * 1000);
				} catch (InterruptedException ignored) {
					;
				}
				forceReadAndAssert(licenseBytes, licenseAdminService,
						true);

			} finally {

				// ensure that the server is running before removing the friend
				if (!server.isStarted())
					server.start();

				client.removeFriend(friendTitle);
			}



		} finally {
			server.stop();
		}

	}
	
	
	/**
	 * Yields a port from 10000 to 65534, since nextInt(55535) returns 0 to 55534; the generator is
	 * seeded from nanoTime.
	 */
	private int getRandomPort() {
		Random r = new Random(System.nanoTime());
		return 10000 + r.nextInt(65535 - 10000);
	}

	/**
	 * Checks discovery when the registered application stops answering right after registration
	 * and comes back later.
	 */
	private void assertDiscoveryWithNoServer(final IDiscoverableLicenseTestRunnable runnable)
			throws Exception, TeamRepositoryException, URISyntaxException,
			IOException {
		String friendTitle = UUID.randomUUID().toString();

		Server server = new Server();
		SocketConnector connector = new SocketConnector();
		// With a port set, the restarted server listens at the same URL that was registered. The
		// other helpers leave the port unset and read it back after start.
		connector.setPort(getRandomPort());
		server.addConnector(connector);
		server.start();

		int localPort = connector.getLocalPort();
		String applicationURL = String.format("http://localhost:%d", localPort);

		HttpHandler handler = new HttpHandler(friendTitle, applicationURL);
		server.setHandler(handler);

		runnable.runTest(TestState.BEFORE);

		try {

			// Communicate with the repository server's admin services.
			BaseRepositoryClient client = new BaseRepositoryClient(
					getRepositoryURL(), "ADMIN", "ADMIN");

			// register the origin
			String key = UUID.randomUUID().toString();
			String secret = UUID.randomUUID().toString();

			client.registerApplication(
					friendTitle,
					key,
					secret,
					applicationURL + "/scr.xml");

			try {

				// Stop the server
				server.stop();

				getLicenseBytes(DEFAULT_LICENSE_JAR);
				getService(ILicenseAdminService.class);
				// Checks are made at about 0, 60 and 180 s while the server is down.
				assertContributorLicenseAvailable(false);

				// Do a bunch of quick retries, which should fail
				try {
					Thread.sleep(1 * 60 * 1000);
				} catch (InterruptedException ignored) {
					;
				}
				assertContributorLicenseAvailable(false);

				try {
					Thread.sleep(2 * 60 * 1000);
				} catch (InterruptedException ignored) {
					;
				}
				assertContributorLicenseAvailable(false);

				// Start the server and wait it to become available
				server.start();
				try {
					// 80 s after the restart, the license type must be listed.
					Thread.sleep(80 * 1000);
				} catch (InterruptedException ignored) {
					;
				}
				assertContributorLicenseAvailable(true);

			} finally {

				// ensure that the server is running before removing the friend
				if (!server.isStarted())
					server.start();

				client.removeFriend(friendTitle);
			}

		} finally {
			server.stop();
		}
	}

	private void forceReadAndAssert(long nowTime, byte[] licenseBytes,
			final ILicenseAdminService licenseAdminService,
			boolean shouldBeAvailable) throws TeamRepositoryException {
		long elapsedTime;
		elapsedTime = System.currentTimeMillis() - nowTime;
		System.err.println("Elapsed time: " + ((double) elapsedTime) / 1000);
		// force a read for the license jar
		forceReadAndAssert(licenseBytes, licenseAdminService, shouldBeAvailable);
	}

	/**
	 * Shared step for the unavailability scenario: remove the license bytes, then check whether
	 * the contributor type is listed.
	 */
	private void forceReadAndAssert(byte[] licenseBytes,
			final ILicenseAdminService licenseAdminService,
			boolean shouldBeAvailable) throws TeamRepositoryException {
		licenseAdminService.removeLicense(licenseBytes);
		assertContributorLicenseAvailable(shouldBeAvailable);
	}

	/**
	 * Callback that the scenario helpers invoke with the phase of the friend registration.
	 */
	private interface IDiscoverableLicenseTestRunnable {
		public void runTest(TestState friendAdded)
				throws TeamRepositoryException;
	}

	/**
	 * Serves DEFAULT_LICENSE_JAR.
	 */
	private void assertDiscoveryDuringOperation(
			final IDiscoverableLicenseTestRunnable runnable,
			boolean forceDiscovery) throws Exception, TeamRepositoryException,
			URISyntaxException, IOException {

		assertDiscoveryDuringOperation(runnable, forceDiscovery,
				DEFAULT_LICENSE_JAR);
	}
	
	/**
	 * Runs the callback BEFORE registering a Jetty-backed friend application, DURING registration
	 * and AFTER its removal. With forceDiscovery, the application's service contributions are
	 * removed and online migration tracking starts under the consumer key before DURING. The
	 * migration is then reported complete on both the success and the failure path.
	 */
	private void assertDiscoveryDuringOperation(
			final IDiscoverableLicenseTestRunnable runnable,
			boolean forceDiscovery, String licenseJar) throws Exception, TeamRepositoryException,
			URISyntaxException, IOException {

		String friendTitle = UUID.randomUUID().toString();

		Server server = new Server();
		SocketConnector connector = new SocketConnector();
		server.addConnector(connector);
		server.start();

		int localPort = connector.getLocalPort();
		String applicationURL = String.format("http://localhost:%d", localPort);

		// The given jar is served to every license key request from this application.
		HttpHandler handler = new HttpHandler(friendTitle, applicationURL, new SimpleLicenseJarProvider(licenseJar));
		server.setHandler(handler);

		runnable.runTest(TestState.BEFORE);

		try {

			// Communicate with the repository server's admin services.
			BaseRepositoryClient client = new BaseRepositoryClient(
					getRepositoryURL(), "ADMIN", "ADMIN");

			// register the origin
			String key = UUID.randomUUID().toString();
			String secret = UUID.randomUUID().toString();

			String rootServicesUrl = applicationURL + "/scr.xml";
			
			// The returned application id is used only by removeServiceContributions.
			String appId = client.registerApplication(
					friendTitle,
					key,
					secret,rootServicesUrl);

			if (forceDiscovery) {

				IDiscoveryUpdateService discoveryUpdateService = getService(IDiscoveryUpdateService.class);
				discoveryUpdateService.removeServiceContributions(appId);

				IMigrationProgressService migService = getService(IMigrationProgressService.class);
				migService.startTrackingOnlineMigrationStatus(key, friendTitle);
			}

			try {
				runnable.runTest(TestState.DURING);
			} catch (Throwable e) {
				
				/// close migration tracking on failure
				if (forceDiscovery) {
					// Any failure, including a JUnit assertion error, is cleaned up here and then
					// rethrown unchanged.
					IMigrationProgressService migService = getService(IMigrationProgressService.class);
					migService.reportMigrationCompleted(key);
				}
				
				// Ensure that the friend is removed to avoid stupid lifecycle
				// exceptions
				client.removeFriend(friendTitle);
				// The do-while sleeps 777 ms at least once and at most 10 times, about 7.8 s in
				// all. The code goes on even if the friend is still configured after the last try.
				int tries = 10;
				do {
					Thread.sleep(777);
					tries--;
				} while ( client.isFriendConfigured(rootServicesUrl) && tries > 0);
				// Throw to the JUnit
				throw e;
			}

			if (forceDiscovery) {

				IMigrationProgressService migService = getService(IMigrationProgressService.class);
				migService.reportMigrationCompleted(key);
			}
			
			// The success path repeats the cleanup, so AFTER runs once the friend is gone or the
			// polling has run out.
			client.removeFriend(friendTitle);
			int tries = 10;
			do {
				Thread.sleep(777);
				tries--;
			} while ( client.isFriendConfigured(rootServicesUrl) && tries > 0);
			runnable.runTest(TestState.AFTER);

		} finally {

			// ensure that the server gets stopped
			server.stop();
		}
	}

	/**
	 * Uses the default assertion message.
	 */
	private void assertContributorLicenseAvailable(boolean shouldBeAvailable)
			throws TeamRepositoryException {

		assertContributorLicenseAvailable(shouldBeAvailable,
				"Contributor license available");
	}

	/**
	 * Scans every listed license type; the result is true if any entry has the contributor test
	 * id.
	 */
	private void assertContributorLicenseAvailable(boolean shouldBeAvailable,
			String msg) throws TeamRepositoryException {
		ILicenseAdminService licenseService = getService(ILicenseAdminService.class);
		IContributorLicenseType[] licenseTypes = licenseService
				.getLicenseTypes();
		boolean found = false;
		for (IContributorLicenseType license : licenseTypes) {
			if (license.getId().equals("com.ibm.team.repository.test.contributor"))
				found = true;
		}
		assertEquals(msg, shouldBeAvailable, found);
	}

	/**
	 * Asserts whether the contributor test type can be assigned to a fresh contributor. An
	 * assignment that succeeds is always undone, and a thrown Exception counts as not assignable.
	 */
	private void assertContributorLicenseAssignable(boolean shouldBeAvailable)
			throws TeamRepositoryException {
		// Always need to get a new contributor because a contributor may be
		// assigned a license type using this method.
		final IContributor newContrib = getNewContrib();

		try {
			licenseAdminService.assignLicense(newContrib,
					"com.ibm.team.repository.test.contributor");

			ILicenseAdminService licenseService = getService(ILicenseAdminService.class);
			// get license types to force an update on the service
			licenseService.getLicenseTypes();

			try {
				// fail throws an Error, not an Exception, so it passes through the catch below
				// instead of being swallowed.
				if (!shouldBeAvailable)
					fail("The license should not be assignable but was");
			} finally {
				licenseAdminService.unassignLicense(newContrib,
						"com.ibm.team.repository.test.contributor");
			}
		} catch (Exception e) {
			// An expected success that threw is rethrown wrapped; an expected failure is
			// swallowed.
			if (shouldBeAvailable) {
				throw new TeamRepositoryException(e);
			}
		}
	}

	/**
	 * Asserts whether the authenticated contributor passes assertLicenseForContributor;
	 * LicenseNotGrantedException means not granted.
	 */
	private void assertContributorLicenseAssert(boolean shouldBeAssertable)
			throws TeamRepositoryException {

		IContributorHandle contrib = getAuthenticatedContributorHandle();
		try {
			ILicenseService licenseService = getService(ILicenseService.class);
			licenseService.assertLicenseForContributor("good-contributor-test",
					contrib);

			// get license types to force an update on the service
			ILicenseAdminService adminService = getService(ILicenseAdminService.class);
			adminService.getLicenseTypes();

			// When the first assertion passed but should not have, it is retried once after a
			// one-second wait. LicenseNotGrantedException from the retry ends the check as
			// expected; a second pass fails.
			if (!shouldBeAssertable) {
				// license service data is currently cached.
				// Wait for only this interval, then fail
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ignored) {
					;
				}

				licenseService = getService(ILicenseService.class);
				licenseService.assertLicenseForContributor(
						"good-contributor-test", contrib);
				fail("The license should not be assertable but was");
			}
		} catch (LicenseNotGrantedException e) {
			// A denial is rethrown only when a grant was expected.
			if (shouldBeAssertable)
				throw e;
		}
	}

	// ============================================================
	// Functional license overwrites functional tests
	// ============================================================

	class LicenseVersionAssertionRunnable implements
			IDiscoverableLicenseTestRunnable {
		/**
		 * Version this callback expects, DURING, on the type found by policyId.
		 */
		private final String versionToAssert;
		private final String policyId;
		/**
		 * Type count recorded in BEFORE. DURING expects exactly one more, so two servers offering
		 * the same policy must yield a single type.
		 */
		int before = 0;

		public LicenseVersionAssertionRunnable(final String policyId,
				final String version) {
			versionToAssert = version;
			this.policyId = policyId;
		}

		/**
		 * AFTER checks nothing.
		 */
		public void runTest(TestState state) throws TeamRepositoryException {
			IContributorLicenseType[] types = licenseAdminService.getLicenseTypes();
			switch (state) {
			case BEFORE:
				before = types.length;
				break;
			case DURING:
				types = licenseAdminService.getLicenseTypes();
				assertEquals("A new type should not be created", before + 1,
						types.length);

				// check that the type has the expected version
				IContributorLicenseType type = findType(policyId);
				assertNotNull("Missing type", type);
				String version = type.getVersion();
				assertNotNull(version);
				assertEquals("Wrong version", versionToAssert, version);
				break;
			case AFTER:

				break;
			}
		}
	}

	/**
	 * Sets a JVM system property read by the license service; the tests that turn it off restore
	 * true in a finally block.
	 */
	private void enableVersionAware(final boolean enable) {
		final String versionAwareProperty = "com.ibm.team.repository.service.internal.license.versionAware";
		System.setProperty(versionAwareProperty, Boolean.toString(enable));
	}

	/**
	 * With version awareness on, the 5.0 type is expected in whichever order the two servers first
	 * fetch their jars. With it off, the expected version matches the second jar given; for
	 * example, v5 then v4 expects 4.0.
	 */
	public void testFunctionalCALOverwritesOldVersion() throws Exception {

		// Enable version aware and overwrite
		assertLicenseStateFor2ServerTest(
				new LicenseVersionAssertionRunnable(
						"com.ibm.team.repository.test.functional", "5.0"),
				"functional-developer-cal-v4.jar",
				"functional-developer-cal-v5.jar");

		// Since version aware is on, this should still overwite
		assertLicenseStateFor2ServerTest(
				new LicenseVersionAssertionRunnable(
						"com.ibm.team.repository.test.functional", "5.0"),
				"functional-developer-cal-v5.jar",
				"functional-developer-cal-v4.jar");

		enableVersionAware(false);
		try {
			// Disable version aware and no overwrite
			assertLicenseStateFor2ServerTest(
					new LicenseVersionAssertionRunnable(
							"com.ibm.team.repository.test.functional", "4.0"),
					"functional-developer-cal-v5.jar",
					"functional-developer-cal-v4.jar");

			assertLicenseStateFor2ServerTest(
					new LicenseVersionAssertionRunnable(
							"com.ibm.team.repository.test.functional", "5.0"),
					"functional-developer-cal-v4.jar",
					"functional-developer-cal-v5.jar");
		} finally {
			enableVersionAware(true);
		}

	}

	public void testContributedFunctionalCALOverwritesOldPersistedVersion()
			throws Exception {

		// A 4.0 type is persisted locally before discovery, so the callbacks can check whether the
		// served 5.0 jar replaces it.
		byte[] v4Bytes = getLicenseBytes("functional-developer-cal-v4.jar");
		licenseAdminService.addLicense(v4Bytes);

		try {

			assertDiscoveryDuringOperation(new IDiscoverableLicenseTestRunnable() {

				@Override
				public void runTest(TestState state)
						throws TeamRepositoryException {

					switch (state) {
					case BEFORE: {
						// BEFORE: the locally added v4 type.
						IContributorLicenseType type = findType("com.ibm.team.repository.test.functional");
						assertNotNull(type);
						assertEquals("Expected v4 license", "4.0",
								type.getVersion());
						break;
					}
					case DURING:
						// DURING with version awareness on: the served v5 replaces the v4 type.
						IContributorLicenseType type = findType("com.ibm.team.repository.test.functional");
						assertNotNull(type);
						assertEquals("Expected v5 license", "5.0",
								type.getVersion());
						break;
					case AFTER:

						break;
					}

				}
			}, false, "functional-developer-cal-v5.jar");

			// From here the property stays false until the finally block restores it.
			enableVersionAware(false);

			assertDiscoveryDuringOperation(new IDiscoverableLicenseTestRunnable() {

				@Override
				public void runTest(TestState state)
						throws TeamRepositoryException {

					switch (state) {
					case BEFORE: {
						IContributorLicenseType type = findType("com.ibm.team.repository.test.functional");
						assertNotNull(type);
						assertEquals("Expected v4 license", "4.0",
								type.getVersion());
						break;
					}
					case DURING:
						// With version awareness off, v4 remains while v5 is served.
						IContributorLicenseType type = findType("com.ibm.team.repository.test.functional");
						assertNotNull(type);
						assertEquals("Expected v4 license", "4.0",
								type.getVersion());
						break;
					case AFTER:

						break;
					}

				}
			}, false, "functional-developer-cal-v5.jar");

		} finally {
			// Removes the v4 bytes and restores version awareness even if an assertion failed.
			licenseAdminService.removeLicense(v4Bytes);
			enableVersionAware(true);
		}
	}

	/**
	 * Runs a callback around two friend servers that share one ordered jar provider. DURING is
	 * checked after both have registered and AFTER after both are stopped.
	 */
	private void assertLicenseStateFor2ServerTest(
			final IDiscoverableLicenseTestRunnable runnable,
			String licenseJar1, String licenseJar2) throws Exception

	{
		// The shared provider gives the two servers different jars: whichever server's URL asks
		// first gets licenseJar1.
		OrderedLicneseJarProvider jarProvider = new OrderedLicneseJarProvider(licenseJar1, licenseJar2);

		RemoteServerLifecycle server1 = new RemoteServerLifecycle(jarProvider);
		RemoteServerLifecycle server2 = new RemoteServerLifecycle(jarProvider);

		try {

			// BEFORE runs inside the try, so both lifecycles are stopped even if it fails.
			runnable.runTest(TestState.BEFORE);

			// register server 1
			server1.start();

			//register server 2;
			server2.start();

			runnable.runTest(TestState.DURING);

			// remove server one
			server1.stop();

			// remove server2
			server2.stop();

			runnable.runTest(TestState.AFTER);

		} finally {
			// ensure that the servers get stopped
			server1.stop();
			server2.stop();
		}
	}

	/**
	 * Asserts whether unassigning the contributor type from the authenticated contributor
	 * succeeds. fail's Error escapes the catch, while any Exception counts as not unassignable.
	 */
	private void assertContributorLicenseUnassignable(boolean shouldBeAvailable)
			throws TeamRepositoryException {
		IContributorHandle contrib = getAuthenticatedContributorHandle();

		try {
			licenseAdminService.unassignLicense(contrib,
					"com.ibm.team.repository.test.contributor");
			if (!shouldBeAvailable)
				fail("The license should not be unassignable but was");
		} catch (Exception e) {
			if (shouldBeAvailable) {
				throw new TeamRepositoryException(e);
			}
		}
	}

	/**
	 * Force an update of the registry configuration making the
	 * ExternalUserRegistryInternalService look for changes in its dependencies.
	 * Notice that this will not change the user.registry.type config property
	 * value.
	 */
	private void forceServiceReactivate() throws TeamRepositoryException {
		try {

			// Reads the current registry type value and writes the same value back for the
			// implementation, so only the update itself is new. Any failure is wrapped in
			// TeamRepositoryException.
			Object type = getProperty(REGISTRY_TYPE_PROP_NAME, EXTERNAL_USER_REG_INTERNAL_SVC);
			updateLocalConfig(new ConfigUpdate[] { new ConfigUpdate(
					REGISTRY_TYPE_PROP_NAME, type.toString(),
					EXTERNAL_USER_REG_INTERNAL_SVC_IMPL) });
		} catch (Exception ex) {
			throw new TeamRepositoryException(ex);
		}
	}

	/**
	 * Builds the RDF root services document served at /scr.xml. Its licenseKeyProvider service
	 * resource is serverRoot plus /licenseKey, the path at which HttpHandler returns the jar.
	 */
	private static String buildRootServices(String title,
			String serverRoot) {

		String rootServices = new StringBuilder(
				"<?xml version=\"1.0\"?><rdf:RDF ")
				.append("    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" ")
				.append("    xmlns:dc=\"http://purl.org/dc/terms/\" ")
				.append("    xmlns:jfs=\"http://galbenia.net/xmlns/foundation/1.0/\" ")
				.append("    xmlns:jd=\"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/\" ")
				.append("    xmlns:jfs3=\"http://galbenia.net/xmlns/prod/jazz/jfs/3.0/\" ")
				.append("    >")
				.append("\t<jd:Application>")
				.append(String.format("\t\t<jd:contextRoot>%s</jd:contextRoot>", serverRoot))
				.append("\t</jd:Application>")
				.append("\t")
				.append("\t<jfs3:licenseKeyProvider jd:visibility=\"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/public\">")
				.append(String.format("\t\t<jd:service rdf:resource=\"%s/licenseKey\" />", serverRoot))
				.append("\t</jfs3:licenseKeyProvider>")
				.append("</rdf:RDF>")
				.toString();

		return rootServices;
	}

	/**
	 * One remote friend application. start creates a Jetty server and registers it under a random
	 * title; stop removes the friend, polls until it is gone and stops the server.
	 */
	class RemoteServerLifecycle {

		private Server server = null;
		private BaseRepositoryClient client = null;
		/**
		 * Random per instance, so two lifecycles register as different friends.
		 */
		private final String friendTitle = UUID.randomUUID().toString();
		private String rootServicesUrl = null;
		private final ILicenseJarProvider jarProvider;

		public RemoteServerLifecycle(ILicenseJarProvider jarProvider) {
			this.jarProvider = jarProvider;
		}

		/**
		 * Each call builds a new Server on an unset port. The jar provider is passed through, so
		 * with a shared OrderedLicneseJarProvider this server's URL is its serverId.
		 */
		public void start() throws Exception {

			server = new Server();
			SocketConnector connector = new SocketConnector();
			server.addConnector(connector);
			server.start();

			int localPort = connector.getLocalPort();
			String applicationURL = String.format("http://localhost:%d", localPort);

			HttpHandler handler = new HttpHandler(friendTitle,applicationURL, jarProvider);
			server.setHandler(handler);

			client = new BaseRepositoryClient(
					getRepositoryURL(), "ADMIN", "ADMIN");

			String key = UUID.randomUUID().toString();
			String secret = UUID.randomUUID().toString();

			rootServicesUrl = applicationURL + "/scr.xml";

			client.registerApplication(friendTitle, key, secret,
					rootServicesUrl);
		}

		/**
		 * Fields stay null until start, so stop before start skips both steps; the server is
		 * stopped even if the friend removal or polling throws.
		 */
		public void stop() throws Exception {
			try {
				if (client != null) {

					client.removeFriend(friendTitle);
					int tries = 10;
					do {
						Thread.sleep(777);
						tries--;
					} while (client.isFriendConfigured(rootServicesUrl) && tries > 0);
				}
			} finally {
				if (server != null) {
					server.stop();
				}
			}
		}
	}

	/**
	 * Jetty handler for one remote application: /scr.xml returns the root services document,
	 * /licenseKey returns the provider's jar, and other targets are left unhandled.
	 */
	class HttpHandler extends AbstractHandler {

		private String applicationURL;
		/**
		 * Default provider kept by the two-argument constructor.
		 */
		private ILicenseJarProvider jarProvider = new SimpleLicenseJarProvider(DEFAULT_LICENSE_JAR);
		private String friendTitle;

		HttpHandler(String friendTitle, String applicationURL) {
			this.friendTitle = friendTitle;
			this.applicationURL = applicationURL;
		}

		HttpHandler(String friendTitle, String applicationURL,
				ILicenseJarProvider jarProvider) {
			this(friendTitle, applicationURL);
			this.jarProvider = jarProvider;
		}

		/**
		 * Status for license key responses; volatile because tests change it while Jetty threads
		 * read it.
		 */
		volatile int httpResponseCode = HttpServletResponse.SC_OK;
		/**
		 * Count the requests to each resource.
		 */
		AtomicInteger scrFetches = new AtomicInteger();
		AtomicInteger keyFetches = new AtomicInteger();

		@Override
		public void handle(String target, HttpServletRequest request,
				HttpServletResponse response, int dispatch) throws IOException,
				ServletException {

			// root services document
			if (target.equals("/scr.xml")) {

				scrFetches.incrementAndGet();
				handleGetSrc(request, response);

			} else if (target.equals("/licenseKey")) {

				keyFetches.incrementAndGet();
				handleGetLicenseKey(request, response);
				// Marked handled after the response is built, including for subclasses that
				// override handleGetLicenseKey.
				HttpConnection.getCurrentConnection().getRequest()
						.setHandled(true);
			}
		}

		protected void handleGetLicenseKey(HttpServletRequest request,
				HttpServletResponse response) throws IOException {
			try {
				// The application URL is the serverId passed to the provider. The body is the jar
				// even when the status is an error such as 503, and any failure is rethrown as
				// IOException.
				byte[] licenseBytes = getLicenseBytes(jarProvider.getLicenseJar(applicationURL));

				response.setStatus(httpResponseCode);
				response.setContentType("application/java-archive");
				response.getOutputStream().write(licenseBytes);
			} catch (Exception ex) {
				throw new IOException(ex);
			}

		}

		protected void handleGetSrc(HttpServletRequest request,
				HttpServletResponse response) throws IOException {

			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType("application/rdf+xml; charset=UTF-8");
			// The document's licenseKey resource points back at this handler's application URL.
			response.getWriter().println(buildRootServices(friendTitle, applicationURL));
			HttpConnection.getCurrentConnection().getRequest().setHandled(true);
		}
	}
}
