package com.ibm.team.workitem.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * A participant that runs after a work item has been deleted, to remove or update what other
 * components keep about it (links, for instance).
 */
public interface IWorkItemPostDeleteParticipant {

	/**
	 * @param workItem the work item that was deleted
	 * @throws TeamRepositoryException when the participant fails
	 */
	void run(IWorkItemHandle workItem) throws TeamRepositoryException;
}
