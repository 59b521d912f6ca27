/*
 * Mutable holder for one change set's id, sample context and properties, plus an ordering key
 * starting at 0 that ChangeSetDataComparator sorts by.
 */
package com.ibm.team.filesystem.service.sample.internal.legacy;

import com.ibm.team.calm.foundation.sample.service.ISampleContext;

import java.util.Properties;

class ChangeSetData {
    String fId;
    ISampleContext fContext;
    Properties fProperties;
    Integer fOrdering = 0;
    
    ChangeSetData(String id, ISampleContext context) {
        fId = id;
        fContext = context;
    }
}
