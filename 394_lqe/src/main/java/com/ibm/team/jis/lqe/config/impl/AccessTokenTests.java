/*
 * Checks that an access token stored for one user and URL reads back with the same token and
 * secret. It reads first from the object returned at creation, then through AccessToken.instance
 * after the instance map, the hash cache or the blob cache has been emptied.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.config.IAccessToken;
import com.ibm.team.jis.lqe.config.entities.AccessTokenEntity;

import org.junit.Assert;
import org.junit.Test;

public class AccessTokenTests extends AbstractConfigTest {

    private static final String USER_ID = "user0";
    private static final String URL = "https://test.example:9443/test-app/trs";
    private static final String TOKEN = "token";
    private static final String SECRET = "secret";


    @Test
    public void testCreateAccessToken() {
        validateAccessToken(createTestAccessToken());
    }

    @Test
    public void testAccessTokenInstanceInMemory() throws Exception {
        createTestAccessToken();
        validateAccessToken(AccessToken.instance(USER_ID, URL, dbconfig, hashCache, blobCache));
    }

    @Test
    public void testAccessTokenInstanceInCache() throws Exception {
        createTestAccessToken();
        // Purging the instance map makes the lookup go past any held object to the caches or the
        // database.
        AccessToken.purgeInstanceMap();
        validateAccessToken(AccessToken.instance(USER_ID, URL, dbconfig, hashCache, blobCache));
    }

    @Test
    public void testAccessTokenInstanceNotInHashCache() throws Exception {
        createTestAccessToken();
        AccessToken.purgeInstanceMap();
        // With the hash cache also emptied, only the blob cache and the database still hold the
        // token.
        hashCache.removeAll();
        validateAccessToken(AccessToken.instance(USER_ID, URL, dbconfig, hashCache, blobCache));
    }

    @Test
    public void testAccessTokenInstanceNotInBlobCache() throws Exception {
        createTestAccessToken();
        AccessToken.purgeInstanceMap();
        blobCache.removeAll();
        validateAccessToken(AccessToken.instance(USER_ID, URL, dbconfig, hashCache, blobCache));
    }

    //utilities
    private IAccessToken createTestAccessToken() {
        AccessTokenEntity entity = new AccessTokenEntity();
        entity.setToken(TOKEN);
        entity.setSecret(SECRET);
        return AccessToken.create(USER_ID, URL, entity, dbconfig, hashCache, blobCache);
    }

    /**
     * Only token and secret are compared, not the user id or URL.
     */
    private void validateAccessToken(IAccessToken token) {
        Assert.assertEquals(TOKEN, token.getToken());
        Assert.assertEquals(SECRET, token.getSecret());
    }

}
