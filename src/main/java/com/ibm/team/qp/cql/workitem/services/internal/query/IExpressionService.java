package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.List;

/**
 * Base interface for QueryParser services, in charge of translating
 * natural {@link Expression}s to and from CQL
 * It is supposed to be implementation-agnostic - please keep it this way.
 * Preferably, implementations of this will implement 
 * {@link IExpressionServiceByType}.
 *
 */
public interface IExpressionService {

    /**
     * Creates a "lenient" {@link Expression} from the given raw arguments, 
     * such that its {@link #createCqlQuery(IQueryableAttribute, AttributeOperation, Object, IProjectAreaHandle, ISessionContext)}
     * would return the given input
     * 
     * @param attribute The {@link IQueryableAttribute} to resolve (if necessary)
     * @param operation The {@link AttributeOperation}
     * @param value The value (in CQL style)
     */
    public Expression createAttributeExpression(IQueryableAttribute attribute, AttributeOperation operation, List<String> value,
            IProjectAreaHandle projectScope, ISessionContext ctx) throws TeamRepositoryException;

    /**
     * Creates an attribute expression and generates the CQL string from it. This method is supposed to
     * command over the whole process of parsing (including ID resolution, etc.), as opposed to 
     * {@link IExpressionService#createAttributeExpression(IQueryableAttribute, AttributeOperation, List, IProjectAreaHandle, ISessionContext)},
     * which is not.
     *
     */
    public String createCqlQuery(IQueryableAttribute attribute, AttributeOperation operation, Object value, 
            IProjectAreaHandle projectScope, ISessionContext ctx) throws TeamRepositoryException;
    
    
}
