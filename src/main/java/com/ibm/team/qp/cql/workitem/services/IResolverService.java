package com.ibm.team.qp.cql.workitem.services;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.List;

/**
 * Maps in two directions: value labels to values and back, and attribute labels to queryable
 * attributes and back. Every lookup is scoped to a project area and a session, because attributes
 * are looked up per project area and several attributes may share one label.
 */
public interface IResolverService {

    // Value

    /**
     * Converts a list of value labels to values.
     *
     * @param attributeLabel
     *      identifier of the queryable attribute
     * @param labels
     *      label to resolve into values
     * @param projectArea
     *      the Project
     * @param sessionContext
     *      the SessionContext
     * @return list of resolved values
     * @throws TeamRepositoryException
     */
    List<Object> resolveLabelsToValues(String attributeLabel, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext)
            throws TeamRepositoryException;

    /**
     * Converts a list of value labels to values. Ignores labels, that couldn't be resolved.
     *
     * @param attributeLabel
     *      identifier of the queryable attribute
     * @param labels
     *      label to resolve into values
     * @param projectArea
     *      the Project
     * @param sessionContext
     *      the SessionContext
     * @return list of resolved values (not containing values for not-resolvable labels)
     * @throws TeamRepositoryException
     */
    List<Object> resolveLabelsToValuesIgnoreMissing(String attributeLabel, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext)
            throws TeamRepositoryException;

    /**
     * The reverse of resolveLabelsToValues. The first argument is an attribute ID, which is the
     * key used to find the attribute and the value resolver for its type.
     */
    List<String> resolveValuesToLabels(String attributeId, List<Object> values, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;

    // Attribute

    /**
     * Converts a label to Queryable Attribute. In case if there are multiple attributes
     * with the same label, this method prefers the built-in (OOTB) attribute.
     *
     * @param attributeLabel
     *      attribute label to resolve
     * @param projectArea
     *      project area is required for getting attributes
     * @param sessionContext
     *      current session
     * @return resolved attribute or null if not resolved
     * @throws TeamRepositoryException
     */
    IQueryableAttribute resolveAttributeByLabel(String attributeLabel, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;

    /**
     * Converts a QueryableAttribute to string label. In case if there are multiple attributes
     * with the same display name, it gets attribute identifier attached to attribute label.
     *
     * @param attribute
     *      attribute instance
     * @param projectArea
     *      project area is required for getting attributes
     * @param sessionContext
     *      current session
     * @return attribute label (to be used in query)
     * @throws TeamRepositoryException
     */
    String resolveLabelForAttribute(IQueryableAttribute attribute, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;
}
