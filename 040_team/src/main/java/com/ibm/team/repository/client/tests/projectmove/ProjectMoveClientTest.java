/*
 * Tests project move between two repository servers. Each ProjectMoveClient is bound to one server
 * and given the other server's repository URL. Both clients share one fresh temporary sync
 * directory and are reset in setUp before every test. The tests cover building both databases at
 * the same time, a server exception coming back to the client, the friend key handshake, a hello
 * round trip, and a full move whose results are then checked on both sides.
 */
package com.ibm.team.repository.client.tests.projectmove;

import com.ibm.team.repository.client.tests.internal.AbstractCrossRepositoryClientTest;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;

public class ProjectMoveClientTest extends AbstractCrossRepositoryClientTest
{
    private ProjectMoveClient sourceClient;
    private ProjectMoveClient targetClient;
    private File syncDir;

    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
        
        // createTempFile yields a unique name. Deleting that file and then calling mkdirs turns
        // the name into an empty directory, and the asserts fail setUp if either step fails.
        syncDir = File.createTempFile(getName(), ".syncDir");
        assertTrue(syncDir.delete());
        assertTrue(syncDir.mkdirs());
        
        this.sourceClient = new ProjectMoveClient(getSourceServer(), getTargetServer().getRepositoryURL(), syncDir);
        this.targetClient = new ProjectMoveClient(getTargetServer(), getSourceServer().getRepositoryURL(), syncDir);
        
        this.sourceClient.reset();
        this.targetClient.reset();
    }
        
    public void testDbInitialization() throws Exception
    {
        System.out.println("Building dbs");

        // A one-element array lets the anonymous thread hand its exception back, because a
        // captured local must be final.
        final Exception[] e = new Exception[] { null };

        Thread t = new Thread() {
            public void run()
            {
                try
                {
                    // Source initialization runs on the worker thread while target initialization
                    // runs on the calling thread, so both databases are built at once.
                    sourceClient.initializeDatabase('1');
                }
                catch (Exception badness)
                {
                    e[0] = badness;
                }
            }
        };
        t.start();
        targetClient.initializeDatabase('2');

        // The join must come before e[0] is read, or a failure on the worker thread could go
        // unseen.
        t.join();
        System.out.println("\nDone db creation");
        if (e[0] != null)
            throw e[0];
    }    
        
    public void testExceptionDeserialization() throws Exception
    {
        try
        {
            sourceClient.throwRemoteException("zzz");
            // fail() throws an assertion error, which the catch below does not match, so it still
            // fails the test.
            fail();
        }
        catch (TeamRepositoryException e)
        {
            // The server-side IllegalArgumentException and its message come back as the cause of a
            // TeamRepositoryException.
            assertTrue(e.getCause() instanceof IllegalArgumentException);
            assertEquals("zzz", e.getCause().getMessage());
        }
    }
    
    public void testFriendConfiguration() throws Exception
    {
        sourceClient.clearFriendsConfiguration();
        String provisionalKey = sourceClient.configureFriend("Project Move Target", "secret", true);
        // The provisional key comes from configuring the friend on the source, so the source call
        // must run first.
        targetClient.acceptProvisionalKey(provisionalKey, "Project Move Source", true);
    }
    
    public void testSayHello() throws Exception
    {
        assertEquals(sourceClient.sayHello(), "hello");
        assertEquals(targetClient.sayHello(), "hello");
    }
    
    public void testMoveProject() throws Exception
    {
        sourceClient.initializeTests(getSourceServer().getRepositoryURL(), getTargetServer().getRepositoryURL());
        targetClient.initializeTests(getSourceServer().getRepositoryURL(), getTargetServer().getRepositoryURL());
        
        // The result is a comma-separated list. If it is null or empty, the move is skipped but
        // both validations still run.
        String projectAreasToMove = sourceClient.createSourceData();
        targetClient.createTargetData();
        
        if (projectAreasToMove != null && projectAreasToMove.length() > 0)
        {
            this.sourceClient.setOAuthHandler(this.targetClient);
            
            StringBuffer buffer = new StringBuffer();
            String[] tokens;
            // Tokens that do not parse as a UUID are dropped without notice, and commas go only
            // between kept values. For example, "A,x,B" gives "A,B" when x is not a UUID.
            for (String token : tokens = projectAreasToMove.split(","))
            {
                try
                {
                    UUID itemId = UUID.valueOf(token);
                    if (buffer.length() > 0)
                    {
                        buffer.append(',');
                    }
                    buffer.append(itemId.getUuidValue());
                }
                catch (IllegalArgumentException e)
                {
                }
            }
            
            long moveStatus = sourceClient.moveProject(buffer.toString(), targetClient.getRootUri());
            // The move is counted as complete only when the status equals 4.
            assertEquals("Project move not completed successfully", 4, moveStatus);
        }
        
        String errors;
        errors = sourceClient.validateSourceData();
        // Validation passes only when the error string is exactly empty.
        assertTrue(new StringBuilder("errors in source data : ").append(errors).toString(), "".equals(errors));
        
        // The target is validated against the raw list, not against the filtered UUID list.
        errors = targetClient.validateTargetData(projectAreasToMove);
        assertTrue(new StringBuilder("errors validating target data :").append(errors).toString(), "".equals(errors));
    }
}
