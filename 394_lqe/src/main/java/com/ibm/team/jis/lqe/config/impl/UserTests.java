/*
 * Tests that user preferences made from a UserEntity keep the user id and ignore list. The check
 * is made directly after creation and through UserPreferences.instance, including with the
 * instance map purged or the hash or blob cache emptied. createTestUser stores the user under
 * USER_ID, and validateUser checks the id and that every ignored URL is reported as ignored.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.config.IUserPreferences;
import com.ibm.team.jis.lqe.config.entities.UserEntity;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserTests extends AbstractConfigTest {
    
	private static final String USER_ID = "user0";
	/**
	 * Shared across tests and filled once, in the static block, with three TRS URLs.
	 */
	private static final Set<String> IGNORE_LIST = new HashSet<String>();
	
	static {
		IGNORE_LIST.add("https://test.server.example:9443/test-app1/trs");
		IGNORE_LIST.add("https://test.server.example:9443/test-app2/trs");
		IGNORE_LIST.add("https://test.server.example:9443/test-app3/trs");
	}
	
    @Test
    public void testCreateUser() {
        validateUser(createTestUser());
    }

    @Test
    public void testUserInstanceInMemory() throws Exception {
        createTestUser();
        // Looked up by USER_ID, the same id createTestUser stores the user under.
        validateUser(UserPreferences.instance(USER_ID, dbconfig, hashCache, blobCache));
    }

    @Test
    public void testUserInstanceInCache() throws Exception {
        createTestUser();
        UserPreferences.purgeInstanceMap();
        // After the purge, instance must rebuild the preferences instead of returning the created
        // object.
        validateUser(UserPreferences.instance(USER_ID, dbconfig, hashCache, blobCache));
    }

    @Test
    public void testUserInstanceNotInHashCache() throws Exception {
        createTestUser();
        UserPreferences.purgeInstanceMap();
        hashCache.removeAll();
        validateUser(UserPreferences.instance(USER_ID, dbconfig, hashCache, blobCache));
    }

    @Test
    public void testUserInstanceNotInBlobCache() throws Exception {
        createTestUser();
        UserPreferences.purgeInstanceMap();
        blobCache.removeAll();
        validateUser(UserPreferences.instance(USER_ID, dbconfig, hashCache, blobCache));
    }

    private IUserPreferences createTestUser() {
        UserEntity user = new UserEntity();
        user.setUserId(USER_ID);
        user.setIgnoreList(IGNORE_LIST);

        return UserPreferences.create(user, dbconfig, hashCache, blobCache);
    }

    private void validateUser(IUserPreferences user) {
        assertEquals(USER_ID, user.getUserId());
        
        for (String url : IGNORE_LIST) {
        	// Only membership of the listed URLs is checked; the test does not confirm that other
        	// URLs are absent.
        	assertTrue(user.isInIgnoreList(url));
        }
    }
}
