package com.ibm.team.enterprise.service.sample.money.legacy.internal.core;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSet;

import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;

/**
 * Declares a method that is called when a change set definition is visited while saxing the
 * change set definitions file.
 *
 */
public interface IChangeSetVisitor {

	/**
	 * Visit the given changeSet definition. A new change set is to be created based
	 * on the information in the given change set definition.
	 *
	 * @param sampleData The sample data
	 * @param bundle The bundle providing the sample action
	 * @param changeSetDescriptionFile the change set definitions file name
	 * @param properties The properties associated with the definition
	 * @param monitor Progress monitor
	 * @return The created change set
	 * @throws IOException in case of IO failures
	 * @throws TeamRepositoryException in case of repository failures
	 */
	public IChangeSet visit(SampleData sampleData, Bundle bundle, String changeSetDescriptionFile, Properties properties, SubMonitor monitor) throws IOException, TeamRepositoryException;
}
