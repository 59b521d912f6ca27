/*
 * Tests guest access on the server through HTTP requests sent as a browser or as a non-browser
 * client, and through server-side configuration checks. Each test signs in as an admin, turns
 * guest access on for a chosen user, runs requests or service lookups, and in a finally block sets
 * the guest user back to TestJazzGuest1 with access disabled. Browser requests are told apart by a
 * User-Agent header added in executeRequest. Responses are checked for their status code, the
 * authentication header and, for the who-am-I service, the user name in the body.
 */
package com.ibm.team.repository.service.tests;

import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.tests.TestRunMode;
import com.ibm.team.repository.common.tests.utils.ConfigUpdate;
import com.ibm.team.repository.common.tests.utils.TestMode;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfigurationUpdate;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.GuestAccessService;
import com.ibm.team.repository.service.internal.IGuestAccessService;
import com.ibm.team.repository.service.internal.ILicenseCheckerRestService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.tests.license.AbstractLicenseTest;
import com.ibm.team.repository.service.tests.license.InstallLicenses;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GuestAccessServiceTests extends AbstractLicenseTest  {

    public GuestAccessServiceTests(String name) {
        super(name);
    }

    /**
     * Sends the request as if from a browser.
     */
    private HttpResponse executeRequest(HttpUriRequest request, HttpClient client)
            throws ClientProtocolException, IOException {

        return executeRequest(request, client, true);
    }

    private HttpResponse executeRequest(HttpUriRequest request, HttpClient client, boolean isBrowser)
            throws ClientProtocolException, IOException {

        // Only browser requests get a User-Agent header; requests without it act as a non-browser
        // client, which the thick-client tests rely on.
        if (isBrowser) {
            request.setHeader("User-Agent", "Mozilla/5.0"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return client.execute(request);
    }

    /**
     * A browser request is let in as the guest user while guest access is on, and is redirected
     * with an authentication header once it is switched off.
     */
    @TestRunMode(mode = TestMode.JTS)
    @Secure(userid="TestJazzAdmin1")
    @InstallLicenses("good-developer.jar")
    public void testGuestAccessInBrowser() throws Exception {
        IContributorHandle contributor = getContributorService().fetchContributorByUserId("TestJazzGuest1");
        ILicenseAdminService adminSvc = getService(ILicenseAdminService.class);
        try {
            enableGuestAccess("TestJazzGuest1", true);
            // The guest user gets a developer license, which the license check request relies on
            // to return 200.
            adminSvc.assignLicense(contributor, "com.ibm.team.repository.test.developer");

            HttpClient httpClient = new JazzHttpClient();

            HttpResponse response = executeRequest(new HttpGet(getRepositoryURL() +
                    "service/" + ILicenseCheckerRestService.class.getName() + "/checkLicense?operationId=good-operation"), //$NON-NLS-1$
                    httpClient);

            int sc = response.getStatusLine().getStatusCode();

            assertAuthRequiredHeader(response, false);
            assertEquals("Incorrect status code", 200, sc);
            // Each response is finalized before the same client sends its next request.
            HttpResponseUtil.finalize(response);

            // Guest access is switched off here through the inherited updateConfig rather than
            // enableGuestAccess; the finally block still resets the configuration afterwards.
            updateConfig(
                    new ConfigUpdate("guest.access.userId",
                            "TestJazzGuest1", GuestAccessService.class.getName()),
                    new ConfigUpdate("guest.access.enabled", "false", GuestAccessService.class.getName()));

            response = executeRequest(new HttpGet(getRepositoryURL() + "service/" + ILicenseCheckerRestService.class.getName() +
                            "/checkLicense?operationId=good-operation"), httpClient);
            sc = response.getStatusLine().getStatusCode();
            assertEquals("Incorrect status code", 302, sc);
            assertAuthRequiredHeader(response, true);

            HttpResponseUtil.finalize(response);
        } finally {
            adminSvc.unassignLicense(contributor, "com.ibm.team.repository.test.developer");
            enableGuestAccess("TestJazzGuest1", false);
        }
    }

    /**
     * The same request without a browser User-Agent is redirected with an authentication header
     * even while guest access is on.
     */
    @TestRunMode(mode = TestMode.JTS)
    @Secure(userid="TestJazzAdmin1")
    @InstallLicenses("good-developer.jar")
    public void testGuestAccessInThickClient() throws Exception {
        IContributorHandle contributor = getContributorService().fetchContributorByUserId("TestJazzGuest1");
        ILicenseAdminService adminSvc = getService(ILicenseAdminService.class);
        try {
            enableGuestAccess("TestJazzGuest1", true);
            adminSvc.assignLicense(contributor, "com.ibm.team.repository.test.developer");

            HttpClient httpClient = new JazzHttpClient();

            HttpResponse response = executeRequest(new HttpGet(getRepositoryURL() +
                    "service/" + ILicenseCheckerRestService.class.getName() + "/checkLicense?operationId=good-operation"), //$NON-NLS-1$
                    httpClient, false);

            int sc = response.getStatusLine().getStatusCode();

            assertAuthRequiredHeader(response, true);
            assertEquals("Incorrect status code", 302, sc);
            HttpResponseUtil.finalize(response);
        } finally {
            adminSvc.unassignLicense(contributor, "com.ibm.team.repository.test.developer");
            enableGuestAccess("TestJazzGuest1", false);
        }
    }

    /**
     * Naming an admin as the guest user is expected to leave the guest access service unavailable,
     * so the lookup returns null.
     */
    @TestRunMode(mode = TestMode.JTS)
    @Secure(userid="TestJazzAdmin1")
    public void testSetGuestAccessUserToAdminUser() throws Exception {

        enableGuestAccess("TestJazzAdmin1", true);
        try {
            IGuestAccessService svc = getService(IGuestAccessService.class);
            assertNull("Expected the request to fail because the guest access user cannot have jazz admins role", svc);
        } finally {
            // Resets to the normal guest user with access disabled so later tests start from a
            // known state.
            enableGuestAccess("TestJazzGuest1", false);
        }

    }

    /**
     * A guest user that does not exist is expected to make the service lookup return null as well.
     */
    @TestRunMode(mode = TestMode.JTS)
    @Secure(userid="TestJazzAdmin1")
    public void testSetGuestAccessUserToBogusUser() throws Exception {
        enableGuestAccess("userThatDoesNotExistInJettyRegistry", true);
        try {
            IGuestAccessService svc = getService(IGuestAccessService.class);
            assertNull("Expected test to fail.  The guest access user cannot be set to a non existent user", svc);
        } finally {
            enableGuestAccess("TestJazzGuest1", false);
        }
    }

    /**
     * Looks up the configuration of the service implemented by the named class, stages one
     * name/value change in a new update and applies it at once.
     */
    private void updateProperty(String serviceClassName, String name, String value) throws TeamRepositoryException {
        ServiceConfigurationUpdate update = OsgiServicesManager.INSTANCE.createConfigurationUpdate(false);
        ServiceConfiguration config = OsgiServicesManager.INSTANCE.getServiceConfigurationForImplementation(serviceClassName);
        config.addUpdate(update, name, value);
        update.apply();
    }

    /**
     * Updates config to enable/disable guest access
     * @param guestAccessUserId
     * @param enable
     * @throws TeamRepositoryException
     */
    private void enableGuestAccess(final String guestAccessUserId, final boolean enable) throws TeamRepositoryException {
        // Configuration changes run with admin rights. The enabled flag and the user ID are
        // applied as two separate updates, enabled flag first.
        TeamServiceContext.runAsAdmin(new ITransactionRunnable<TeamRepositoryException>() {

            @Override
            public TeamRepositoryException run() throws TeamRepositoryException {
                updateProperty(GuestAccessService.class.getName(),
                        "guest.access.enabled", Boolean.toString(enable));

                updateProperty(GuestAccessService.class.getName(), "guest.access.userId", guestAccessUserId);
                return null;
            }
        });
    }

    /**
     * Requires a 200 response whose UTF-8 body equals the expected user name; the finally block
     * finalizes the response even when an assertion fails.
     */
    private void assertUserNameInResponse(HttpResponse response, String userNameToTest) throws IOException {
        try {
            int sc = response.getStatusLine().getStatusCode();
            assertEquals("Unexpected status code", 200, sc);
            String userName = IOUtils.toString(response.getEntity().getContent(), "utf-8");
            assertNotNull("Userid should not be null", userName);
            assertEquals("UserId", userNameToTest, userName);
        } finally {
            HttpResponseUtil.finalize(response);
        }
    }

    /**
     * With guest access on, an anonymous browser request is identified as TestJazzGuest1; after it
     * is switched off, the same client is identified as GUEST.
     */
    @TestRunMode(mode = TestMode.JTS)
    @Secure(userid="TestJazzAdmin1")
    public void testAnonymousAccessReturnsGuestAccessUser() throws Exception {
        enableGuestAccess("TestJazzGuest1", true);
        try {
            HttpClient httpClient = new JazzHttpClient();


            HttpResponse response = executeRequest(new HttpGet(getRepositoryURL() +
                    "service/" + ITestWhoAmiRestService.class.getName() + "/authenticatedUser"),
                    httpClient);

            assertUserNameInResponse(response, "TestJazzGuest1");

            enableGuestAccess("TestJazzGuest1", false);

            response = executeRequest(new HttpGet(getRepositoryURL() +
                    "service/" + ITestWhoAmiRestService.class.getName() + "/authenticatedUser"),
                    httpClient);

            assertUserNameInResponse(response, "GUEST");

        } finally {
            enableGuestAccess("TestJazzGuest1", false);
        }
    }

    /**
     * A non-browser request is identified as GUEST even while guest access is on.
     */
    @TestRunMode(mode = TestMode.JTS)
    @Secure(userid="TestJazzAdmin1")
    public void testAnonymousAccessReturnsGuestAccessUserInThickClient() throws Exception {
        enableGuestAccess("TestJazzGuest1", true);
        try {
            HttpClient httpClient = new JazzHttpClient();


            HttpResponse response = executeRequest(new HttpGet(getRepositoryURL() +
                    "service/" + ITestWhoAmiRestService.class.getName() + "/authenticatedUser"),
                    httpClient, false);

            assertUserNameInResponse(response, "GUEST");

        } finally {
            enableGuestAccess("TestJazzGuest1", false);
        }
    }

    /**
     * Passes when the authentication header is present and headerInResponse is true, or when it is
     * absent and headerInResponse is false; the failure message states which of the two cases went
     * wrong.
     */
    private void assertAuthRequiredHeader(HttpResponse response, boolean headerInResponse) {
        Header header = response.getFirstHeader("X-com-ibm-team-repository-web-auth-msg");
        assertTrue(headerInResponse ? "Auth required is missing from header" : "Auth required was found in header",
                headerInResponse ? header != null : header == null);
    }
}
