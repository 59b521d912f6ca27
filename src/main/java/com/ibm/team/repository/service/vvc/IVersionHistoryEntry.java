package com.ibm.team.repository.service.vvc;

import java.sql.Timestamp;

/**
 * Represents an entry in the version history.
 */
public interface IVersionHistoryEntry {
    /**
     * @return the version uri
     */
    String getVersion();
    /**
     * @return the creator of the version
     */
    String getCreator();
    
    /**
     * @return the creation time
     */
    Timestamp getCreationTime();    
    
    /**
     * @return the changeset uri, may be null
     */
    String getChangeSetId();
    
    /**
     * @return gets info about the changeset if available.
     */
    ChangeSetInfo getChangeSetInfo();
}
