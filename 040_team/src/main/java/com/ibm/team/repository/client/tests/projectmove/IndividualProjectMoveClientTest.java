/*
 * Runs one server-side individual project move test class as a JUnit test across a source and a
 * target server. Both clients share one new temporary directory, where each request loads and
 * saves the class's state. Both servers are reset, old move status is purged, and the tests are
 * initialized. Source and target data are then created, and the source gets an OAuth handler that
 * uses the target client. Any valid project area UUIDs then drive a move that must end with status
 * 4, followed by validation on both servers.
 */
package com.ibm.team.repository.client.tests.projectmove;

import com.ibm.team.repository.client.tests.internal.AbstractCrossRepositoryClientTest;
import com.ibm.team.repository.common.UUID;

import java.io.File;

/**
 * Wrap up an arbitrary implementation of IIndividualProjectMoveTestSerivce
 * and run it as a test.
 *
 */
@SuppressWarnings("restriction")
public class IndividualProjectMoveClientTest extends AbstractCrossRepositoryClientTest {
    
	private final String testClassName;
	
	public IndividualProjectMoveClientTest(String type){
		this.testClassName = type;
	}
	
	@Override
	public String getName() {
		// The implementation class name doubles as the test name, so each suite entry reports
		// under that class.
		return testClassName;
	}
	
	@Override
	protected void runTest() throws Throwable {
		// createTempFile reserves a unique path; deleting it and making a directory there yields a
		// fresh, empty sync directory.
		File syncDir = File.createTempFile(getName(), ".syncDir");
		assertTrue(syncDir.delete());
		assertTrue(syncDir.mkdirs());
		
		IndividualProjectMoveClient sourceClient = new IndividualProjectMoveClient(getSourceServer(), syncDir, testClassName);
		IndividualProjectMoveClient targetClient = new IndividualProjectMoveClient(getTargetServer(), syncDir, testClassName);

		// Reset
        sourceClient.reset();
        targetClient.reset();
        sourceClient.purgeProjectMoveStatus();
        targetClient.purgeProjectMoveStatus();
    
        //Initialize
        sourceClient.initializeTests(getSourceServer().getRepositoryURL(), getTargetServer().getRepositoryURL());
        targetClient.initializeTests(getSourceServer().getRepositoryURL(), getTargetServer().getRepositoryURL());
    	
        // Create Source Data
        String projectAreasToMove = sourceClient.createSourceData();
        
        //Create Target Data
        targetClient.createTargetData();
        
        // Set oauth handler up for moveProject
        sourceClient.setOAuthHandler(targetClient);

        StringBuffer buffer = new StringBuffer();
        // Tokens that UUID.valueOf rejects are skipped, and a comma is written only between kept
        // values.
        for(String token : projectAreasToMove.split(",")) {
        	try {
                UUID itemId = UUID.valueOf(token);
                if (buffer.length() > 0) {
                    buffer.append(',');
                }
                buffer.append(itemId.getUuidValue());
            } catch (IllegalArgumentException e) {
            	// Ignore token
            }
        }
        
        // Call project Move if project areas are defined.
        if (buffer.length() > 0) {
            // The move runs only when at least one token parsed as a UUID.
            long moveStatus = sourceClient.moveProject(buffer.toString(), targetClient.getRootUri());
            assertEquals("Project move not completed successfully", 4L, moveStatus);
        }
        
        
        // Validate Source Data
        sourceClient.validateSourceData();

        // Validate Target Data
        targetClient.validateTargetData(projectAreasToMove);
	}
	
    
}
