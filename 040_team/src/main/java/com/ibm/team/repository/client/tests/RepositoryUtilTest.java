/*
 * Checks the repository lookups in RepositoryUtil against the logged-in repository. Each test
 * calls the same lookup twice. The identifier, version and build id are expected to be non-null
 * and equal across the two calls, while the two time lookups only need to return different
 * objects.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.util.RepositoryUtil;
import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;

public class RepositoryUtilTest extends AbstractAutoLoginClientTest {

    public RepositoryUtilTest(String name) {
        super(name);
    }
    
    public void testGetRepoUUID01() throws Exception {
        
        UUID uuid1 = RepositoryUtil.getRepositoryId(repo.getRepositoryURI());
        assertNotNull(uuid1);
        UUID uuid2 = RepositoryUtil.getRepositoryId(repo.getRepositoryURI());
        assertNotNull(uuid2);
        assertEquals(uuid1, uuid2);
    }
    
    public void testGetTime01() throws Exception {
        

        Timestamp time1 = RepositoryUtil.getRepositoryTime(repo, null);
        assertNotNull(time1);
        Timestamp time2 = RepositoryUtil.getRepositoryTime(repo, null);
        assertNotNull(time2);
        // assertNotSame compares references only, so this passes whenever each call returns its
        // own Timestamp object, even if both hold the same instant.
        assertNotSame(time1,time2);
    }
    
    public void testGetVersion01() throws Exception {
        

        String ver1 = RepositoryUtil.getRepositoryVersion(repo, null);
        assertNotNull(ver1);
        String ver2 = RepositoryUtil.getRepositoryVersion(repo, null);
        assertNotNull(ver2);
        assertEquals(ver1,ver2);
    }
    
    public void testGetBuildId01() throws Exception {
        

        String build1 = RepositoryUtil.getRepositoryBuildId(repo, null);
        assertNotNull(build1);
        String build2 = RepositoryUtil.getRepositoryBuildId(repo, null);
        assertNotNull(build2);
        assertEquals(build1,build2);
        String ver1 = RepositoryUtil.getRepositoryVersion(repo, null);
        // Also a reference comparison: it holds whenever the version and build id lookups return
        // distinct String objects, whatever their text.
        assertNotSame(ver1,build1);
    }

}
