package com.ibm.team.workitem.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.ISaveParameter;

/**
 * A participant that runs after a work item has been saved, to bring what other components keep
 * about it up to date (its copies on outside systems, for instance).
 */
public interface IWorkItemPostSaveParticipant {

	/**
	 * @param saveParameter the states before and after the save, and their process areas
	 * @throws TeamRepositoryException when the participant fails
	 */
	void run(ISaveParameter saveParameter) throws TeamRepositoryException;
}
