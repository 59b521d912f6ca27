/*
 * Callback contract that turns sample data, an OSGi bundle, a string, properties and a progress
 * monitor into a change set, and may throw I/O or repository exceptions.
 */
package com.ibm.team.enterprise.service.sample.money.internal.core;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSet;

import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;

public interface IChangeSetVisitor {
    IChangeSet visit(SampleData p, Bundle bundle, String ud, Properties properties, SubMonitor subMonitor) throws IOException, TeamRepositoryException;
}
