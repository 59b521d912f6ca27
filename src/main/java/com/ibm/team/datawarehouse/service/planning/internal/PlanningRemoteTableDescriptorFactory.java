/*
 * Table descriptor factory for planning whose descriptor-creation step does nothing, so it defines
 * no tables.
 */
package com.ibm.team.datawarehouse.service.planning.internal;

import com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

public class PlanningRemoteTableDescriptorFactory extends AbstractTableDescriptorFactory {

	/**
	 * The empty body never throws, despite the declared exception.
	 */
	@Override
	protected void createTableDescriptors() throws TeamRepositoryException {
	}
}
