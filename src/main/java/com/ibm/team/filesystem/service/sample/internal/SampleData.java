package com.ibm.team.filesystem.service.sample.internal;

import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Properties;

/**
 * This is the data that we will use for populating the repository from the filesystem.
 */
class SampleData {
    String fDirectory;
    IWorkspace fWorkspace;
    IComponent[] fComponents;
    ISampleContext fContext;
    Properties fProperties;
    /**
     * Starts at 0, so entries that are never given an ordering tie at 0 when sorted.
     */
    Integer fOrdering = 0;
    boolean fIsWorkspace;

    /**
     * Only the context is set here. The other fields stay null, false or 0 until the caller
     * assigns them.
     */
    SampleData(ISampleContext context) {
        fContext = context;        
    }            
}
