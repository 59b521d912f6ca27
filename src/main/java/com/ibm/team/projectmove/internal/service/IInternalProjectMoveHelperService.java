package com.ibm.team.projectmove.internal.service;

import com.ibm.team.projectmove.internal.handler.IProjectMoveDataHandler;
import com.ibm.team.projectmove.internal.handler.ProjectMoveHandlerDispatcher;
import com.ibm.team.serversplit.util.ServerResponse;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;
import java.util.Map;

/**
 * Operations for copying items and handler data into the target repository and for turning
 * transported JSON back into objects.
 */
public interface IInternalProjectMoveHelperService {

	/**
	 * 
	 * @param serializedObject Object json object containing fields that should be copied in the new team area
	 * @param contributorsToAdd A list of new contributor handles for this object
	 * @param targetRepositoryName The name of the target repository
	 * @param attributeMap Any items that the handler wants to provide copies warnings about should be in here
	 * @throws TeamRepositoryException
	 */
	public ServerResponse copyItemToTarget(IItem item, boolean copySourceRepoParticipants, Object serializedObject,
			List<IItemHandle> contributorsToAdd, String targetRepositoryName, Map<String, String> attributeMap) throws TeamRepositoryException;

	/**
	 * addedContributors and targetRepositoryName play the same roles as contributorsToAdd and
	 * targetRepositoryName in copyItemToTarget.
	 */
	public String copyDataToTarget(IProjectMoveDataHandler dataHandler, String annotationId, List<IItemHandle> addedContributors, String targetRepositoryName) throws TeamRepositoryException;
	
	public ProjectMoveHandlerDispatcher getProjectMoveHandlerDispatcher();

	/**
	 * Examines and replaces all required items in the object and converts it to a java object.
	 * @param object json string from the teamAreaTransport object
	 * @return A java object form the deserialized json string
	 * @throws TeamRepositoryException
	 */
	Object deserializeObject(String object) throws TeamRepositoryException;
}
