package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;

import java.util.List;

/**
 * This class extends OutOfSyncDilemmaHandler to implement auto resolve
 * specific conflict handling. 
 * 
 * @see OutOfSyncDilemmaHandler
 * @see AutoResolveFileConflictsOperation
 */
public class ChangePropertiesDilemmaHandler extends
		OutOfSyncDilemmaHandler {

    /**
     * The shared instance is created lazily and is returned by both getDefault_2 and getDefault.
     */
    private static ChangePropertiesDilemmaHandler instance;

    public static ChangePropertiesDilemmaHandler getDefault_2() {
        if (instance == null) {
            instance = new ChangePropertiesDilemmaHandler();
        }
        return instance;
    }
    
    @Override
	public int inconsistentLineDelimiters(List<IChangePropertiesRequest> inconsistentDelimiters) {
    	// Same answer for every list of requests, whatever it holds.
    	return 2;
	}
    
    /** Returns the shared instance. */
    public static OutOfSyncDilemmaHandler getDefault() {
        // Declared as OutOfSyncDilemmaHandler but returns the very instance from getDefault_2.
        return getDefault_2();
	}

}
