package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * A service which provides utility methods to resolve attribute values to/from labels (or parser values). 
 */
public interface IValuesResolver<V> extends IAttributeTypeService {

	/**
	 * Resolve a list of labels to values. All labels must map to existing values.
	 * 
	 * @param attributeId the ID of the attribute.
	 * @param labels the labels to resolve.
	 * @param projectArea the project area handle.
	 * @param sessionContext the session context.
	 * 
	 * @return the list of resolved values.
	 * 
	 * @throws TeamRepositoryException if a label didn't resolve to a value.
	 */
	public List<V> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException;

	/**
	 * Resolve a list of labels to values, ignoring missing values.
	 * 
	 * @param attributeId the ID of the attribute.
	 * @param labels the labels to resolve.
	 * @param projectArea the project area handle.
	 * @param sessionContext the session context.
	 * 
	 * @return the list of resolved values.
	 * 
	 * @throws TeamRepositoryException if an attribute ID is invalid.
	 */
	public List<V> resolveLabelsToValuesIgnoreMissing(String attributeId, List<String> labels, IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException;

	/**
	 * Resolves list of values to labels.
	 * 
	 * @param attributeId the ID of the attribute.
	 * @param values the values to resolve.
	 * @param projectArea the project area handle.
	 * @param sessionContext the session context.
	 * 
	 * @return the list of labels.
	 * 
	 * @throws TeamRepositoryException if an attribute ID is invalid.
	 */
	public List<String> resolveValuesToLabels(String attributeId, List<V> values, IProjectAreaHandle projectArea, ISessionContext sessionContext)
			throws TeamRepositoryException;
}
