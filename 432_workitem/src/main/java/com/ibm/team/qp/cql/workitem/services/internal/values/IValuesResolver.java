package com.ibm.team.qp.cql.workitem.services.internal.values;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * Resolve labels to values and vice versa
 *
 */
public interface IValuesResolver<V> extends IAttributeTypeService<V> {

	/**
	 * Return a list of resolved {@link Identifier} which can be used to execute a query
	 * 
	 * @param attributeId
	 * @param labels a non empty list of labels
	 * @param projectArea
	 * @param sessionContext
	 * @return
	 */
	public List<V> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;

	/**
	 * Return a list of labels associated with the list of {@link Identifier}.
	 * If the list or values is empty then it throws {@link IllegalArgumentException}.
	 * 
	 * @param attributeId can be ignored by the implementor if it is not relevant
	 * @param values a non empty list of values
	 * @param projectArea
	 * @param sessionContext
	 * @return
	 */
	public List<String> resolveValuesToLabels(String attributeId, List<V> values, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;
}
