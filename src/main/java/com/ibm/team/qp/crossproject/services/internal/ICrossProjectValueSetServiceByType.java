/*
 * Declares a typed value-set lookup that extends the attribute type service contract, letting an
 * implementation return values as its own Java type T.
 */
package com.ibm.team.qp.crossproject.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.List;
import java.util.Map;

/**
 * @param <T> The method parameter Java data type (Java Boolean/Category/...)
 */
public interface ICrossProjectValueSetServiceByType<T> extends IAttributeTypeService {

	/**
	 * Same input and nesting as the untyped getValues, but value lists are typed as T.
	 */
	Map<IProjectAreaHandle, Map<IQueryableAttribute, List<T>>> getValues(Map<IProjectAreaHandle, IQueryableAttribute> attributes, FilterOptions options, ISessionContext context) throws TeamRepositoryException;

}
