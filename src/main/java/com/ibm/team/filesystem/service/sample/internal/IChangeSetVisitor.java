package com.ibm.team.filesystem.service.sample.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSet;

import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;

/**
 * Allows code that is data-aware to operate on change sets that correspond to the data.
 */
interface IChangeSetVisitor {

    /**
     * Says that work related to processing the change set with the given name
     * and sample data is about to start.
     * 
     * @param data 
     * @param owner
     * @param name
     * @param properties
     * @param monitor
     * @return a non-null change set, if the visitor requires one
     *         to be created
     * @throws IOException 
     * @throws TeamRepositoryException
     */
    IChangeSet visit(SampleData data, Bundle owner, String name, Properties properties,
                     SubMonitor monitor) throws IOException, TeamRepositoryException;


} // IChangeSetVisitor
