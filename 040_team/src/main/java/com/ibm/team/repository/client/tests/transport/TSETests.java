/*
 * Three tests check the HTTP status code carried by a TeamServiceException when a request to the
 * item REST service fails. Each test registers the default login handler, builds the item location
 * of the logged-in contributor, and opens a connection to it. It then sends a request that must be
 * refused and asserts the code the exception carries. The request runs inside
 * callCancelableService with a NullProgressMonitor. The tests differ only in run mode, HTTP method
 * and expected code.
 */
package com.ibm.team.repository.client.tests.transport;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.TestRunMode;
import com.ibm.team.repository.common.tests.utils.TestMode;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Checks the HTTP status codes carried by TeamServiceExceptions returned from the item REST service.
 */
public class TSETests extends AbstractAutoLoginClientTest {
    public TSETests(String name) {
        super(name);
    }

    /**
     * A DELETE on the logged in contributor's item location must fail with status 400.
     */
    @TestRunMode(mode = TestMode.JTS)
    public void test400() throws Exception {
        ((TeamRepository)repo).registerDefaultLoginHandler();
        // The item REST service is reached through the concrete TeamRepository, so repo must be
        // that type or this cast throws ClassCastException.
        final ITeamRestServiceClient itemRestService = ((TeamRepository) repo).getItemRestService();
        IContributor contrib = repo.loggedInContributor();
        // Without a logged-in contributor there is no item location to target, so the test stops
        // here.
        assertNotNull("No logged in IContributor available", contrib);
        // The location joins the contributor item with this repository's URI, so the request goes
        // to the server the test is logged in to.
        final Location loc = Location.itemLocation(contrib, repo.getRepositoryURI());
        // The runnable captures itemRestService and loc, which is why both are final.
        IClientLibraryContext.IServiceRunnable block = new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                try {
                    itemRestService.getConnection(loc).doDelete();
                    // Reached only if the server accepts the DELETE. fail throws an
                    // AssertionFailedError, which is not a TeamServiceException, so it passes the
                    // catch below and fails the test.
                    fail("Unexpected successful connection made");
                } catch (TeamServiceException ex) {
                    assertEquals("Unexpected HTTP status code from TSE", 400, ex.getStatusCode());
                }
                // The service result is not used, so null is enough.
                return null;
            }
        };
        ((IClientLibraryContext) repo).callCancelableService(block, new NullProgressMonitor());
    }

    /**
     * A DELETE on the logged in contributor's item location must fail with status 301.
     */
    @TestRunMode(mode = TestMode.COMPATIBILITY)
    public void test301() throws Exception {
        ((TeamRepository)repo).registerDefaultLoginHandler();
        // The setup is the same as in test400. Only the run mode and the expected status differ.
        final ITeamRestServiceClient itemRestService = ((TeamRepository) repo).getItemRestService();
        IContributor contrib = repo.loggedInContributor();
        assertNotNull("No logged in IContributor available", contrib);
        final Location loc = Location.itemLocation(contrib, repo.getRepositoryURI());
        IClientLibraryContext.IServiceRunnable block = new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                try {
                    itemRestService.getConnection(loc).doDelete();
                    fail("Unexpected successful connection made");
                } catch (TeamServiceException ex) {
                    // In compatibility mode the same DELETE must be refused with a 301 redirect
                    // instead of 400.
                    assertEquals("Unexpected HTTP status code from TSE", 301, ex.getStatusCode());
                }
                return null;
            }
        };
        ((IClientLibraryContext) repo).callCancelableService(block, new NullProgressMonitor());
    }

    /**
     * An OPTIONS request on the logged in contributor's item location must fail with status 501.
     */
    public void test501() throws Exception {
        ((TeamRepository)repo).registerDefaultLoginHandler();
        final ITeamRestServiceClient itemRestService = ((TeamRepository) repo).getItemRestService();
        IContributor contrib = repo.loggedInContributor();
        assertNotNull("No logged in IContributor available", contrib);
        final Location loc = Location.itemLocation(contrib, repo.getRepositoryURI());
        IClientLibraryContext.IServiceRunnable block = new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                try {
                    // This test sends OPTIONS instead of DELETE. 501 is HTTP's Not Implemented
                    // status. The test has no TestRunMode annotation.
                    itemRestService.getConnection(loc).doOptions();
                    fail("Unexpected successful connection made");
                } catch (TeamServiceException ex) {
                    assertEquals("Unexpected HTTP status code from TSE", 501, ex.getStatusCode());
                }
                return null;
            }
        };
        ((IClientLibraryContext) repo).callCancelableService(block, new NullProgressMonitor());
    }
}
