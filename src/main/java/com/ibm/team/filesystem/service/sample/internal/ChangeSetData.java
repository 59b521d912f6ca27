package com.ibm.team.filesystem.service.sample.internal;

import com.ibm.team.lpa.sample.sdk.service.ISampleContext;

import java.util.Properties;

/**
 * Stores information about a change set that is being materialized
 */
class ChangeSetData {
    String fId;
    ISampleContext fContext;
    Properties fProperties;
    /**
     * Starts at 0, so change sets that are never given an ordering sort together at 0.
     */
    Integer fOrdering = 0;
    
    ChangeSetData(String id, ISampleContext context) {
        fId = id;
        fContext = context;
    }
}
