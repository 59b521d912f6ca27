/*
 * Declares a modelled REST service with two calls returning stream DTO arrays: one reads the
 * streams, and one posts stream settings passed in a parameter wrapper.
 */
package com.ibm.team.datawarehouse.service.scm;

import com.ibm.team.datawarehouse.service.scm.internal.StreamDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IReportScmRestService extends ITeamModelledRestService {

	StreamDTO[] getStreams() throws TeamRepositoryException;

	StreamDTO[] postSaveStreams(final ParamsPostSaveStreams paramsPostSaveStreams) throws TeamRepositoryException;

	/**
	 * Carries the posted stream ids, names and enabled flags as public array fields for the save
	 * call.
	 */
	final class ParamsPostSaveStreams implements IParameterWrapper {

		public String[] streamItemId;

		public String[] streamName;

		public boolean[] streamEnabled;
	}
}
