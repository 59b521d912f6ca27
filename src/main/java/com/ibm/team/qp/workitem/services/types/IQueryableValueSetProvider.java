/*
 * Type service that can also fetch the list of values for one attribute, named by its identifier,
 * within a project area and narrowed by filter options.
 */
package com.ibm.team.qp.workitem.services.types;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface IQueryableValueSetProvider<V> extends IAttributeTypeService {
    List<V> fetchValueSet(String attributeIdentifier, FilterOptions options, IProjectAreaHandle projectArea, ISessionContext context) throws TeamRepositoryException;
}
