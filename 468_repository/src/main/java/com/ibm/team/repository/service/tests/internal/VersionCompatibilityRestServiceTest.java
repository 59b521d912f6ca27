/*
 * Tests the server's version-compatibility REST endpoint over HTTP, checking which client version
 * strings it accepts and which JSON fields it returns. Requests go through invokeService, which
 * sends a GET with a clientVersion query parameter, insists on status 200 and parses the UTF-8
 * JSON body. doTestCompatibleVersion then asserts on that body's boolean "compatible" field.
 * Expected server versions come from ComponentConfigurationRegistry. Several tests carry a
 * ModifiedProperty annotation naming a service property and value, and their expectations differ
 * from the default-setting tests accordingly.
 */
package com.ibm.team.repository.service.tests.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentConfigurationRegistry;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.tests.ModifiedProperty;
import com.ibm.team.repository.common.transport.ComponentConfiguration;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.internal.VersionCompatibilityRestService;
import com.ibm.team.repository.service.internal.util.HttpClientUtil;
import com.ibm.team.repository.service.tests.AbstractRemoteServiceTestCase;

import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Unit tests for {@link VersionCompatibilityRestService}
 */
public class VersionCompatibilityRestServiceTest extends AbstractRemoteServiceTestCase
{
    /**
     * getVersionString looks up the RTC tag first and uses this foundation tag only when the RTC
     * entry is absent.
     */
    private static final String FOUNDATION_COMPONENT_TAG = "com.ibm.team.jazz.foundation";
    private static final String RTC_COMPONENT_TAG = "com.ibm.team.rtc";
    /**
     * Appended straight to getRepositoryURL() with no separator added, so the endpoint path
     * depends on how that URL ends.
     */
    private static final String SERVICE_ALIAS = "versionCompatibility";

    public VersionCompatibilityRestServiceTest(String testName) {
        super(testName);
    }

    /**
     * Calls the client directly instead of invokeService, because invokeService throws on any
     * status other than 200 and this case expects 400 when clientVersion is omitted.
     */
    public void testMissingVersionArgument() throws Exception {
        HttpClient client = HttpClientUtil.createTrustingClient();
        HttpGet get = new HttpGet(getRepositoryURL() + SERVICE_ALIAS);
        HttpResponse response = client.execute(get);
        int statusCode = response.getStatusLine().getStatusCode(); 
        assertEquals("Unexpected status code", 400, statusCode);
    }
    
    /**
     * Sends the version the registry advertises for this server, so the service should report it
     * compatible; isJTS must be present whatever the outcome.
     */
    public void testCorrectVersion() throws Exception {
        String version = getVersionString();
        JSONObject result = invokeService(version);
        assertTrue("Should have been compatible", (Boolean) result.get("compatible"));
        assertTrue("Should always include isJTS", result.containsKey("isJTS"));
    }

    public void testIncorrectVersion() throws Exception {
        // "foo" has no numeric segments at all; an incompatible reply is expected to add message,
        // serverVersion and uri to the body.
        JSONObject result = invokeService("foo");
        assertFalse("Should not have been compatible", (Boolean) result.get("compatible"));
        assertTrue("Result should have included message", result.containsKey("message"));
        assertTrue("Result should have included serverVersion", result.containsKey("serverVersion"));
        assertTrue("Result should have included uri", result.containsKey("uri"));
        assertTrue("Should always include isJTS", result.containsKey("isJTS"));
    }
    
    /**
     * With default settings the expectations accept every dotted version from 4.0 upward,
     * including four-segment ones such as 4.1.23.4.
     */
    public void testCompatibleVersions() throws Exception {
        doTestCompatibleVersion("4.0", true);
        doTestCompatibleVersion("4.0.0.1", true);
        doTestCompatibleVersion("4.0.1", true);
        doTestCompatibleVersion("4.0.2", true);
        doTestCompatibleVersion("4.0.2.1", true);
        doTestCompatibleVersion("4.0.3", true);
        doTestCompatibleVersion("4.0.3.1", true);
        doTestCompatibleVersion("4.0.4", true);
        doTestCompatibleVersion("4.0.4.1", true);
        doTestCompatibleVersion("4.0.5", true);
        doTestCompatibleVersion("4.0.5.1", true);
        doTestCompatibleVersion("4.0.6", true);
        doTestCompatibleVersion("4.0.6.1", true);
        doTestCompatibleVersion("4.1", true);
        doTestCompatibleVersion("4.1.23.4", true);
        doTestCompatibleVersion("5.0", true);
        doTestCompatibleVersion("5.0.0.1", true);
        doTestCompatibleVersion("5.0.1", true);
        doTestCompatibleVersion("5.0.2", true);
        
        doTestCompatibleVersion("3.0", false);
        doTestCompatibleVersion("3.0.0.1", false);
        doTestCompatibleVersion("3.0.0.867.5309", false);
        doTestCompatibleVersion("3.0.2", false);
        doTestCompatibleVersion("3.1", false);
        // A bare "4" is rejected even though "4.0" is accepted, so a single-segment version does
        // not count as 4.0 here.
        doTestCompatibleVersion("4", false);
        // A letter suffix in a segment makes the version rejected, even though plain 4.0.3 passes.
        doTestCompatibleVersion("4.0.3M4", false);
    }
    
    @ModifiedProperty(
            serviceClass=VersionCompatibilityRestService.class,
            propertyName="minimumClientCompatibilityVersion",
            propertyValue="4.0.2")
    public void testCompatibleVersions_ServerConfiguredMinimum31() throws Exception {
        doTestCompatibleVersion("3.0", false);
        doTestCompatibleVersion("3.0.0.1", false);
        doTestCompatibleVersion("3.0.0.867.5309", false);
        
        doTestCompatibleVersion("4.0", false);
        doTestCompatibleVersion("4.0.0.1", false);
        doTestCompatibleVersion("4.0.1", false);
        doTestCompatibleVersion("4.0.2", true);
        doTestCompatibleVersion("4.0.2.1", true);
        doTestCompatibleVersion("4.0.3", true);
        doTestCompatibleVersion("4.0.3.1", true);
        doTestCompatibleVersion("4.0.4", true);
        doTestCompatibleVersion("4.0.4.1", true);
        doTestCompatibleVersion("4.0.5", true);
        doTestCompatibleVersion("4.0.5.1", true);
        doTestCompatibleVersion("4.0.6", true);
        doTestCompatibleVersion("4.0.6.1", true);
        doTestCompatibleVersion("4.1", true);
        doTestCompatibleVersion("4.1.23.4", true);
        doTestCompatibleVersion("5.0", true);
        doTestCompatibleVersion("5.0.0.1", true);
        doTestCompatibleVersion("5.0.1", true);
        doTestCompatibleVersion("5.0.2", true);
        
        doTestCompatibleVersion("3.0.2", false);
        doTestCompatibleVersion("3.1", false);
        doTestCompatibleVersion("4", false);
        doTestCompatibleVersion("4.0.3M4", false);
    }
    
    @ModifiedProperty(
            serviceClass=VersionCompatibilityRestService.class,
            propertyName="minimumClientCompatibilityVersion",
            propertyValue="4.0.1")
    public void testCompatibleVersions_ServerConfiguredMinimum401() throws Exception {
        doTestCompatibleVersion("3.0", false);
        doTestCompatibleVersion("3.0.0.1", false);
        doTestCompatibleVersion("3.0.0.867.5309", false);
        
        doTestCompatibleVersion("4.0", false);
        doTestCompatibleVersion("4.0.0.1", false);
        // Rejected on two counts here: it is below the 4.0.1 minimum and it carries a letter
        // suffix.
        doTestCompatibleVersion("4.0.0.1M2", false);
        doTestCompatibleVersion("4.0.1", true);
        doTestCompatibleVersion("4.0.2", true);
        doTestCompatibleVersion("4.0.2.1", true);
        doTestCompatibleVersion("4.0.3", true);
        doTestCompatibleVersion("4.0.3.1", true);
        doTestCompatibleVersion("5.0", true);
        doTestCompatibleVersion("5.0.1", true);
                
        doTestCompatibleVersion("3.0.2", false);
        doTestCompatibleVersion("3.1", false);
        doTestCompatibleVersion("4", false);
        doTestCompatibleVersion("4.0.3M4", false);
    }
    
    /**
     * Compares the service's isJTS flag with what IServerModeService reports inside the same
     * server.
     */
    public void testIsJts() throws Exception {
        String version = getVersionString();
        JSONObject result = invokeService(version);
        boolean isJTS = (Boolean) result.get("isJTS");
        assertEquals("Incorrect value for isJTS",isJTS(), isJTS);
    }
    
    /**
     * The configured message template holds ${version} and ${clientVersion} placeholders. The
     * assertion below expects the first to become getVersionString() and the second to become the
     * client's string.
     */
    @ModifiedProperty(
            serviceClass=VersionCompatibilityRestService.class,
            propertyName="versionMismatchMessage",
            propertyValue="Substitution [${version}] [${clientVersion}]")
    public void testVersionSubstitution() throws Exception {
        // An arbitrary version that cannot match the server, so the mismatch message is produced.
        String bogusClientVersion = "867.5309";
        JSONObject result = invokeService(bogusClientVersion);
        assertFalse("Should not have been compatible", (Boolean) result.get("compatible"));
        assertTrue("Result should have included message", result.containsKey("message"));
        String message = (String) result.get("message");
        // For example, a server version V gives "Substitution [V] [867.5309]".
        assertEquals("Unexpected version incompatibility message: ", "Substitution [" + getVersionString() + "] [" + bogusClientVersion + "]", message);
    }
    
    @ModifiedProperty(
            serviceClass=VersionCompatibilityRestService.class,
            propertyName="versionCompatibiltyMode",
            propertyValue="STRICT")
    public void testStrictMode() throws Exception {
        // In STRICT mode our service will compare the client version with the server version set in the system 
        doTestCompatibleVersion("3.0", false);
        doTestCompatibleVersion("4.0", false);
        
        // The accepted value is the foundation component's clientCompatibilityVersion, which can
        // differ from getVersionString's RTC-first lookup.
        doTestCompatibleVersion(getCurrentVersion(), true);
    }
    
    private String getCurrentVersion(){
		// Scans the registered configurations for the foundation id and returns that entry's
		// client compatibility version.
		List<ComponentConfiguration> configs = ComponentConfigurationRegistry.INSTANCE.getComponentConfigurations();
		for (ComponentConfiguration configuration : configs) {
			if (configuration.getId().equals("com.ibm.team.jazz.foundation")) {
				return configuration.getClientCompatibilityVersion();
			}
		}
		// fail() throws, so the null return below is reached only to satisfy the compiler.
		fail("failed to get clientCompatibilityVersion for foundation");
		return null;
    }
    
    @ModifiedProperty(
            serviceClass=VersionCompatibilityRestService.class,
            propertyName="versionCompatibiltyMode",
            propertyValue="TEST")
    public void testTestMode() throws Exception {
        // In TEST mode every client version is accepted
        doTestCompatibleVersion("3.0", true);
        doTestCompatibleVersion("4.0", true);
        // TEST mode accepts even a version far above anything the server reports.
        doTestCompatibleVersion("42.0", true);
    }
    
    /**
     * The cast unboxes "compatible", so a body without that key ends in a NullPointerException
     * rather than an assertion message.
     */
    private void doTestCompatibleVersion(String version, boolean shouldBeCompatible) throws Exception {
        JSONObject result = invokeService(version);
        if (shouldBeCompatible) {
            assertTrue("Should have been compatible with " + version + " client", (Boolean) result.get("compatible"));
        } else {
            assertFalse("Should not have been compatible with " + version + " client", (Boolean) result.get("compatible"));
        }
    }
    
    /**
     * A new client is created on every call, and the version is placed into the query string
     * exactly as given. Any non-200 status becomes a TeamRepositoryException, so callers only ever
     * parse successful bodies.
     */
    private JSONObject invokeService(String version) throws Exception {
        HttpClient client = HttpClientUtil.createTrustingClient();
        HttpGet get = new HttpGet(getRepositoryURL() + SERVICE_ALIAS + "?clientVersion=" + version);
        HttpResponse response = client.execute(get);
        int statusCode = response.getStatusLine().getStatusCode();
        
        if( statusCode != 200 ) {
            throw new TeamRepositoryException("Unexpected status code: " + statusCode);
        }
        // The body is read as UTF-8 and parsed in one pass into the JSON object the tests inspect.
        JSONObject data = JSONObject.parse(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
        return data;
    }
    
    /**
     * Returns the RTC entry from the client compatibility map, falling back to the foundation
     * entry, or null when neither is registered.
     */
    private String getVersionString() {
        Map<String, String> compatibilityMap = ComponentConfigurationRegistry.INSTANCE.getClientCompatibilityMap();
        String version = compatibilityMap.get(RTC_COMPONENT_TAG);
        if (version == null) {
            version = compatibilityMap.get(FOUNDATION_COMPONENT_TAG);
        }
        return version;
    }
    
    /**
     * The expected isJTS value, taken from the server mode service rather than from the REST
     * response.
     */
    private boolean isJTS() {
        return getServerModeService().isThisJazzTeamServer();
    }

    private IServerModeService getServerModeService() {
        return getService(IServerModeService.class);
    }
}
