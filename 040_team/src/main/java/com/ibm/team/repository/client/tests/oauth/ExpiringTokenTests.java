/*
 * Checks that an OAuth access token stops working after something happens to the user who
 * authorized it. Each test supplies a ContributorModifier. assertTokenExpires creates a fresh
 * external user and contributor and walks the request-token, authorization and access-token steps
 * inherited from AbstractOAuthTest. It then confirms that a signed call succeeds, applies the
 * modifier and expects a given outcome. assertOAuthAccess signs a GET to a service that asserts
 * the "JazzUsers" role and checks the HTTP status and the OAuth header. The contributor is deleted
 * in a finally block whatever the outcome.
 */
package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.repository.client.IExternalUserRegistryManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.UserRegistryAccess;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.net.URI;

import net.oauth.OAuthMessage;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;

/**
 * Test expiration of the JazzUser role for OAuth access tokens
 */
@UserRegistryAccess
public class ExpiringTokenTests extends AbstractOAuthTest {

    /**
     * Outcome of the signed probe request. assertExpectedResponseCode maps OK to 200, FORBIDDEN to
     * 403 and INVALID_EXPIRED_TOKEN to 401.
     */
    enum ExpectedResponse {
        OK, FORBIDDEN, INVALID_EXPIRED_TOKEN
    }

    /**
     * AllOAuthTests looks up this three-argument shape by reflection, and the name picks the test
     * method to run.
     */
    public ExpiringTokenTests(String name, SigningMethod signingMethod, OAuthAuthorizationLocation authLocation) {
        super(name, signingMethod, authLocation);
    }

    /**
     * Test tokens expire when the user that owns them is deleted
     */
    public void testTokensExpireWhenUserDeleted() throws Exception {
        // After the contributor is deleted, the probe is expected to get 403 rather than 401, and
        // no oauth_problem may appear in an OAuth header.
        ContributorModifier modifier = new ContributorModifier() {
            @Override
            public void modify(IContributor contrib) throws Exception {
                repo.contributorManager().deleteContributor(contrib, null);
            }
        };

        assertTokenExpires(modifier, ExpectedResponse.FORBIDDEN);
    }

    /**
     * Test tokens expire when the user that owns them is archived
     */
    public void testTokensExpireWhenUserArchived() throws Exception {
        ContributorModifier modifier = new ContributorModifier() {
            @Override
            public void modify(IContributor contrib) throws Exception {
                // The change is made on a working copy of the saved contributor, and that copy is
                // then saved. The cleanup in assertTokenExpires later deletes the contributor.
                contrib = (IContributor) contrib.getWorkingCopy();
                contrib.setArchived(true);
                repo.contributorManager().saveContributor(contrib, null);
            }
        };

        assertTokenExpires(modifier, ExpectedResponse.FORBIDDEN);
    }

    /**
     * Test tokens expire when expiration is requested
     */
    public void testTokensExpireWhenExpirationRequested() throws Exception {
        ContributorModifier modifier = new ContributorModifier() {
            @Override
            public void modify(IContributor contrib) throws Exception {
                // The contributor is not used here. Expiry is triggered by a signed request to the
                // server instead, so the probe afterwards should get 401 with an
                // invalid_expired_token problem.
                requestTokenExpiration();
            }
        };

        assertTokenExpires(modifier, ExpectedResponse.INVALID_EXPIRED_TOKEN);
    }

    /**
     * Test tokens expire when the user that owns them loses the role necessary
     * to request the given token
     */
    public void ttttestTokensExpireWhenUserLosesRoles() throws Exception {
        ContributorModifier modifier = new ContributorModifier() {
            @Override
            public void modify(IContributor contrib) throws Exception {
                IExternalUserRegistryManager manager = repo.externalUserRegistryManager();
                manager.removeFromGroup(contrib.getUserId(), "JazzUsers", null);
                Thread.sleep(10000);
            }
        };

        assertTokenExpires(modifier, ExpectedResponse.FORBIDDEN);
    }

    /**
     * Needs repo, accessor and client from the superclass to be ready. The order matters: the
     * request token must exist before the new user logs in and authorizes it, and the access token
     * is fetched only after that authorization.
     */
    private void assertTokenExpires(ContributorModifier modifier, ExpectedResponse statusAfterExpiration) throws Exception {
        // Create the user
        final String userId = "user" + UUID.generate().getUuidValue();
        IExternalUserRegistryManager manager = repo.externalUserRegistryManager();
        // Membership in "JazzUsers" is what lets the first probe succeed, since that probe asserts
        // that role.
        manager.addExternalUser(userId, userId, userId, userId + "@users.example", new String[]{"JazzUsers"}, null);

        // Create a contributor for the new user
        IContributor contrib = (IContributor) IContributor.ITEM_TYPE.createItem();
        contrib.setContextId(IContext.PUBLIC);
        contrib.setUserId(userId);
        contrib.setName(userId);
        contrib.setEmailAddress(userId + "@users.example");
        final IContributor finalContrib = repo.contributorManager().saveContributor(contrib, null);

        try {
            // Get an access token for the user
            setupAccessorWithRequestToken();
            // Uses a separate connection as the new user, so the request token is authorized on
            // that user's behalf and not the test's own login.
            ITeamRepository newRepoConnection = Helper.login(true, false, userId, userId);
            authorizeAccessorsRequestToken(newRepoConnection);
            setupAccessorWithAccessToken();

            // Test the token
            assertOAuthAccess(ExpectedResponse.OK);

            // Do the user modification (ie delete the user, remove group membership...)
            modifier.modify(finalContrib);

            // Do the vendor request to determine if the token is still valid
            assertOAuthAccess(statusAfterExpiration);
        } finally {
            // In the delete test the contributor is already gone, so ItemNotFoundException is
            // expected here and ignored. If the modifier throws, the second probe is skipped but
            // this cleanup still runs.
            try {
                //Remove user
                repo.contributorManager().deleteContributor(finalContrib, null);
            } catch (ItemNotFoundException e) {
                // ignore
            }
        }
    }

    /**
     * Sends a signed GET to "oauth-expire-token" and requires a 200 reply. Any other status fails
     * the test, quoting the WWW-Authenticate header when one is present.
     */
    private void requestTokenExpiration() throws Exception {
        // Create the vendor specific URI that will trigger a token expiration call on the
        // consumer
        URI uri = new URI(repo.getRepositoryURI());
        // URI.resolve replaces the last path segment unless the base ends with "/". So a base path
        // ".../ccm/" gives ".../ccm/oauth-expire-token", while ".../ccm" without the slash drops
        // the "ccm" segment.
        uri = uri.resolve("oauth-expire-token");

        // Set the request message from oauth
        OAuthMessage message = accessor.newRequestMessage("GET", uri.toString(), null);

        // Execute the request an assert
        HttpMethod method = getMethod(message);
        try {
            int result = client.executeMethod(method);

            if (result != 200) {
                Header authenticateHeader = method.getResponseHeader("WWW-Authenticate");
                if (authenticateHeader != null) {
                    String headerValue = authenticateHeader.getValue();
                    fail(NLS.bind("An OAuth problem was found when one was not exepected: {0}", headerValue));
                } else {
                    fail(NLS.bind("A {0} status code was returned but a 200 was expected. Additionally, no OAuth header was present", Integer.valueOf(result)));
                }
            }
        } finally {
            // Releasing in finally returns the connection to the client even when fail throws.
            method.releaseConnection();
        }
    }

    private void assertOAuthAccess(ExpectedResponse expectedResponse) throws Exception {
        // Create the URI that we will use to test our request token
        URI uri = new URI(repo.getRepositoryURI());
        // The query asks the service to assert the "JazzUsers" role, so the probe succeeds only
        // while the token's user still holds that role.
        uri = uri.resolve("service/com.ibm.team.repository.service.internal.IRoleAssertingService/assertRole?roleName=JazzUsers");

        // Set the request message from oauth
        OAuthMessage message = accessor.newRequestMessage("GET", uri.toString(), null);

        // Execute the request and assert
        HttpMethod method = getMethod(message);
        try {
            int result = client.executeMethod(method);

            // The status is checked first. A mismatch fails with the response body in the message
            // before the header is looked at.
            assertExpectedResponseCode(method, expectedResponse, result);
            assertExpectedOAuthHeader(expectedResponse, method);
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * The response body is read only to build the assertion message.
     */
    private void assertExpectedResponseCode(HttpMethod method, ExpectedResponse expectedResponse, int responseCode) throws IOException {
        final int expectedCode;

        switch (expectedResponse) {
            case OK:
                expectedCode = 200;
                break;
            case FORBIDDEN:
                expectedCode = 403;
                break;
            case INVALID_EXPIRED_TOKEN:
                expectedCode = 401;
                break;
            default:
                throw new IllegalArgumentException(NLS.bind("Unhandled enum type: {0}", expectedResponse));
        }

        assertEquals("HTTP status: " + method.getResponseBodyAsString(), expectedCode, responseCode);
    }

    /**
     * The header is examined only when it is present and starts with "OAuth". A missing header or
     * another scheme passes without any check. For OK and FORBIDDEN, no oauth_problem may appear.
     */
    private void assertExpectedOAuthHeader(ExpectedResponse expectedResponse, HttpMethod method) {
        final String oauth_problem;

        switch (expectedResponse) {
            case OK:
                oauth_problem = null;
                break;
            case FORBIDDEN:
                oauth_problem = null;
                break;
            case INVALID_EXPIRED_TOKEN:
                oauth_problem = "invalid_expired_token";
                break;
            default:
                throw new IllegalArgumentException(NLS.bind("Unhandled enum type: {0}", expectedResponse));
        }

        Header authenticateHeader = method.getResponseHeader("WWW-Authenticate");
        if (authenticateHeader != null) {
            String headerValue = authenticateHeader.getValue();
            if (headerValue.startsWith("OAuth")) {
                if (oauth_problem == null) {
                    assertFalse("An OAuth problem was found when one was not exepected", headerValue.contains("oauth_problem"));
                } else {
                    assertFalse("An OAuth problem was not found when one was not exepected", headerValue.contains("oauth_problem=" + oauth_problem));
                }
            }
        }
    }

    interface ContributorModifier {
        public void modify(IContributor contrib) throws Exception;
    }

}
