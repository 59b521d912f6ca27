/*
 * Mutable holder for one sample data set: source directory, workspace, its components, context and
 * properties, a workspace flag, and an ordering key starting at 0 for SampleDataComparator.
 */
package com.ibm.team.filesystem.service.sample.internal.legacy;

import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Properties;

class SampleData {
    String fDirectory;
    IWorkspace fWorkspace;
    IComponent[] fComponents;
    ISampleContext fContext;
    Properties fProperties;
    Integer fOrdering = 0;
    boolean fIsWorkspace;

    SampleData(ISampleContext context) {
        fContext = context;        
    }            
}
