/*
 * Exercises a test service that renames the server and reverts the rename. setUp binds the rename
 * test service and the server description service, builds the internal mapping resource URL from
 * the JTS URL, and suspends scheduled tasks. Each test asks the service for a rename, which
 * returns a token, and checks that the token's url2url maps the JTS URL to a new value and keeps
 * sub-paths under it. In finally it reverts with that token, then fetches the internal mapping
 * table over HTTP and fails if any pair still holds the JTS URL or an auxiliary prefix.
 */
package com.ibm.team.repository.service.tests.serverrename;

import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.util.jpimapping.JPIMappingException;
import com.ibm.team.jfs.app.util.jpimapping.URIPair;
import com.ibm.team.jfs.app.util.jpimapping.internal.InternalJPIMappingTable;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.IInternalAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.tests.AbstractRemoteServiceTestCase;
import com.ibm.team.repository.tests.service.mapping.IRenameTestToken;
import com.ibm.team.repository.tests.service.mapping.IServerRenameUtilTestService;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.log4j.Logger;

@Secure
public class ServerRenameUtilTestServiceTest extends AbstractRemoteServiceTestCase {

	/**
	 * Appended to the JTS URL with no separator, as "storage" is in the tests, so the result
	 * depends on how that URL ends.
	 */
	private static final String INTERNAL_MAPPING_SERVICE = "com.ibm.team.repository.service.mapping.internal.jpiMappings";
	
	private IServerRenameUtilTestService serverRenameUtilTestService;
	private IServerDescriptionService serverDescriptionService;

	/**
	 * The URL of the jts server for this testserver
	 */
	private String jtsServerUrl;
	
	/**
	 * The URI of the internal JPI Mapping resource
	 */
	private String internalJpiMappingServiceUrl;

	/**
	 * Created once in the static block and shared by every instance; each mapping table request
	 * goes through it.
	 */
	private static final JazzHttpClient jazzHttpClient;
	
	static {
		jazzHttpClient = new JazzHttpClient();
	}
	
	private static final Logger log = Logger.getLogger(ServerRenameUtilTestServiceTest.class);

	/**
	 * Basic constructor to invoke super
	 * 
	 * @param sName
	 *            Test name
	 */
	public ServerRenameUtilTestServiceTest(String sName) {
		super(sName);
	}

	/**
	 * Set up context for testing services
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		
		log.debug("Beginning setup");
		
		// Bind to the renameUtil test service prior to rename taking place
		serverRenameUtilTestService = getService(IServerRenameUtilTestService.class);
		
		// Fails setUp at once; otherwise each test would reach renameServer on a null reference.
		if (serverRenameUtilTestService == null) {
			log.error("IServerRenameUtilTestService service not bound");
			throw new RuntimeException("IServerRenameUtilTestService service not bound");
		}
		
		serverDescriptionService = getService(IServerDescriptionService.class);
		
		// Get the Jazz TeamServer URL to test
		jtsServerUrl = serverDescriptionService.getJazzTeamServerURI();
		
		
		// Build the internal JPI mapping service url
		internalJpiMappingServiceUrl = jtsServerUrl + INTERNAL_MAPPING_SERVICE;
		
		// Runs after the URLs are resolved and before any test renames the server.
		disableAsyncTasks();
		log.debug("Setup complete:");
		log.debug("JTS Server URL configured as: " + jtsServerUrl);
		log.debug("Internal JPI Mapping Service URL configured as: " + internalJpiMappingServiceUrl);
	}

	/**
	 * Disable the aysnc tasks
	 */
	public void disableAsyncTasks() {
		log.debug("Disabling aysnc tasks");
		IInternalAsynchronousTaskSchedulerService svc = super.getService(IInternalAsynchronousTaskSchedulerService.class);
		// With no scheduler service bound, tasks keep running and setUp goes on without error.
		if (svc == null)
			return;
		svc.suspendScheduledTaskExecution();
	}

	/**
	 * Test basic functionality, verify that a basic rename test works without
	 * error and that the rename works
	 * 
	 * @throws Exception
	 */
	public void testBasicRenameTestUtil() throws Exception {
		log.debug("Beginning " + this.getName());
		// Declared outside the try so finally can revert even when renameServer throws, in which
		// case null is passed.
		IRenameTestToken token = null;
		try {
			log.debug("testBasicRenameTestUtil try");
			
			token = serverRenameUtilTestService.renameServer();
			
			// Try mapping url
			String mappedJtsUrl = token.url2url(jtsServerUrl);
			log.debug("testBasicRenameTestUtil mappedJtsUrl: " + mappedJtsUrl);
			assertNotNull(mappedJtsUrl);
			// The rename must actually change the JTS URL, not map it to itself.
			assertTrue(!mappedJtsUrl.equals(jtsServerUrl));
			
			String mappedUrl = token.url2url(jtsServerUrl + "storage");
			log.debug("testBasicRenameTestUtil mappedUrl: " + mappedUrl);
			assertNotNull(mappedUrl);
			// A URL under the JTS root must map under the renamed root, e.g. jtsServerUrl +
			// "storage" starts with mappedJtsUrl.
			assertTrue(mappedUrl.startsWith(mappedJtsUrl));
			
			log.debug("testBasicRenameTestUtil test complete");
		}
		catch(Exception e) {
			// Logged and rethrown, so the failure is still reported while finally still reverts
			// and checks.
			log.warn(e);
			throw e;
		} finally {
			log.debug("finally");
			serverRenameUtilTestService.revertRenameServer(token);
			log.debug("token reverted");
			// Null means only the JTS URL is checked for leftovers.
			checkForClearedSituation(null);
			log.debug("situation cleared");
		}

	}

	/**
	 * Test auxiliary mapping service: create an auxiliary mapping and test
	 * it
	 * 
	 * @throws Exception
	 */
	public void testAuxiliaryRenameTestUtil() throws Exception {

			// Create the auxiliary mappings string
			String sourceprefix = "https://" + UUID.randomUUID().toString()
					+ "/jts";
			// Random UUID hosts keep both prefixes distinct from any mapping already in the table,
			// so a leftover can only come from this test.
			String targetprefix = "https://" + UUID.randomUUID().toString()
					+ "/jazz";

			Map<String, String> auxiliarMappings = Collections.singletonMap(sourceprefix, targetprefix);
			
			IRenameTestToken token = null;
			
			try {
				token = serverRenameUtilTestService
						.renameServerWithExtraMappings(auxiliarMappings);
				
				// Try mapping url
				String mappedJtsUrl = token.url2url(jtsServerUrl);
				assertNotNull(mappedJtsUrl);
				System.out.println("New jts url " + mappedJtsUrl);
				assertTrue(!mappedJtsUrl.equals(jtsServerUrl));
				
				String mappedUrl = token.url2url(jtsServerUrl + "storage");
				assertNotNull(mappedUrl);
				assertTrue(mappedUrl.startsWith(mappedJtsUrl));
				
				// Try a url with the auxiliar prefix
				mappedUrl = token.url2url(sourceprefix + "/test");
				assertNotNull(mappedUrl);
				// Exact match shows the prefix is swapped and the "/test" suffix is kept, e.g.
				// sourceprefix + "/test" becomes targetprefix + "/test".
				assertEquals(targetprefix + "/test", mappedUrl);
				
			} finally {
				serverRenameUtilTestService.revertRenameServer(token);
				// Passing the map also checks that neither auxiliary prefix remains.
				checkForClearedSituation(auxiliarMappings);
			}
				
	}

	/**
	 * Check to make sure neither the jts url nor the auxiliary mappings exist within the internal jpi mapping.
	 * 
	 * @throws Exception
	 */
	private void checkForClearedSituation(Map<String,String> auxiliaryMappings)
			throws Exception {
		log.debug("checkForClearedSituation");
		InternalJPIMappingTable internalJPIMappingTable = requestInternalJPIMappingTable(internalJpiMappingServiceUrl);
		
		// Get the mappings out and verify the url is not there
		List<URIPair> jpiMappings = internalJPIMappingTable.getJpiMappings();
		// Each pair fails the test if the JTS URL is its source or its target.
		for (URIPair jpiMapping : jpiMappings) {
			if (jpiMapping.sourceUri
					.equals(jtsServerUrl)
					|| jpiMapping.targetUri
							.equals(jtsServerUrl)) {
				log.error("Revert rename did not work, found "
						+ jtsServerUrl + " in internal jpi mapping");
				fail("Revert rename did not work, found " + jtsServerUrl
						+ " in internal jpi mapping");
			}
		
			// With a null map only the JTS check runs for each pair.
			if (auxiliaryMappings != null) {
				// Check that the auxiliar mappings were removed
				for (Map.Entry<String, String> auxMapping : auxiliaryMappings.entrySet()) {
					// The key and the value of each auxiliary entry are both compared with the
					// pair's sourceUri only.
					if ( auxMapping.getKey()
									.equals(jpiMapping.sourceUri)) {
								log.error("Revert rename did not work, found "
										+ auxMapping.getKey()
										+ " key in internal jpi mapping");
								fail("Revert rename did not work, found "
										+ auxMapping.getKey()
										+ " in internal jpi mapping");
							}
							if ( auxMapping.getValue()
									.equals(jpiMapping.sourceUri)) {
								log.error("Revert rename did not work, found "
										+ auxMapping.getValue()
										+ " value in internal jpi mapping");
								fail("Revert rename did not work, found "
										+ auxMapping.getValue()
										+ " in internal jpi mapping");
							}		
				}
			}
		}

	}

	/**
	 * Convenience function for requesting the internal mapping table
	 */
	private InternalJPIMappingTable requestInternalJPIMappingTable(String absoluteJpiMappingServiceUrl) throws JPIMappingException {

		log.debug("requestInternalJPIMappingTable: " + absoluteJpiMappingServiceUrl);
		
		HttpGet request = new HttpGet(absoluteJpiMappingServiceUrl);
		HttpResponse response = null;
		InternalJPIMappingTable internalJPIMappingTable = null;
	
		try {
			// A transport or protocol failure here ends in the catch blocks below.
			response = jazzHttpClient.execute(request);
			log.debug("response code: " + response.getStatusLine().getStatusCode());
			
			// Any status other than 200 throws with the reason phrase, before the body is read.
			if (response.getStatusLine().getStatusCode() != 200) {
				log.error(response.getStatusLine().getReasonPhrase());
				throw new JPIMappingException(response.getStatusLine().getReasonPhrase());
			}
			// The body is read as a Java-serialized InternalJPIMappingTable object.
			ObjectInputStream ois = new ObjectInputStream(response.getEntity().getContent());
			internalJPIMappingTable = (InternalJPIMappingTable)ois.readObject();
		} catch (ClientProtocolException e) {
			// Each checked failure is wrapped in JPIMappingException, so callers handle one
			// exception type.
			throw new JPIMappingException(e);
		} catch (IOException e) {
			throw new JPIMappingException(e);
		} catch (ClassNotFoundException e) {
			throw new JPIMappingException(e);
		} finally {
			// Runs on success and on every failure; response is still null if execute threw before
			// returning.
			HttpResponseUtil.finalize(response);
		}
		return internalJPIMappingTable;
	}
}
