/*
 * Converts work item queries in both directions for a given project area and session: CQL text
 * into an Expression, and an Expression back into CQL text. parseCqlQuery parses the text, walks
 * the parse tree with a QueryVisitor and lets a project-scoped builder assemble the Expression.
 * parseExpression does the reverse: an ExpressionVisitor walks the expression and feeds a CQL
 * builder, whose build result is the returned string. Services are looked up through getService on
 * each call, and each call builds its own contexts and builders, so no state is shared between
 * calls.
 */
package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.query.builders.ExpressionBuilder;
import com.ibm.team.qp.cql.workitem.internal.query.builders.ProjectScopedExpressionBuilder;
import com.ibm.team.qp.cql.workitem.internal.query.builders.QPWorkItemExpressionCqlQueryBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.internal.visitors.expression.ExpressionVisitor;
import com.ibm.team.qp.cql.workitem.internal.visitors.query.QueryVisitor;
import com.ibm.team.qp.cql.workitem.services.IQueryParserService;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.query.ServerEvaluationContext;

public class QueryParserService extends AbstractService implements IQueryParserService {

    public Expression parseCqlQuery(String cqlQuery, IProjectAreaHandle projectScope, ISessionContext ctx) throws TeamRepositoryException {

        // A new context is built per call from the scope and session plus freshly looked-up
        // services, so queries for different project areas never share one.
        CqlEvaluationContext context = createContext(projectScope, ctx);
        ExpressionBuilder expressionBuilder = new ProjectScopedExpressionBuilder(context);

        try {
            CqlParser parser = ParserUtil.createBailOutParser(cqlQuery);
            QueryVisitor visitor = new QueryVisitor(expressionBuilder);
            // Parsing starts at the root query rule; the cast relies on the visitor returning an
            // Expression, and a failed cast is caught and wrapped below like any parse error.
            Expression result = (Expression) visitor.visit(parser.query());
            return result;
        } catch (Exception e) {
            throw handleParsingException(cqlQuery, e);
        }

    }

    public String parseExpression(Expression expression, IProjectAreaHandle projectScope, ISessionContext ctx) throws TeamRepositoryException {

        // The evaluation context gets the work item server from the session's own service provider
        // and casts it to IWorkItemCommon.
        ServerEvaluationContext evaluationContext = new ServerEvaluationContext(projectScope,
                (IWorkItemCommon) ctx.getServiceProvider().getService(IWorkItemServer.class));
        QueryDescriptorContext queryContext = new QueryDescriptorContext(projectScope,
                (IExpressionService) getService(IExpressionService.class),
                (IExpressionUtilService) getService(IExpressionUtilService.class), ctx, evaluationContext);
        QPWorkItemExpressionCqlQueryBuilder builder = new QPWorkItemExpressionCqlQueryBuilder(queryContext);

        ExpressionVisitor visitor = new ExpressionVisitor(builder);
        // The visitor fills the builder while it walks the expression, so accept must finish
        // before build is called.
        expression.accept(visitor);

        return builder.build();
    }

    private CqlEvaluationContext createContext(IProjectAreaHandle projectScope, ISessionContext ctx) {
        return new CqlEvaluationContext(projectScope, ctx, (IQueryableAttributesService) getService(IQueryableAttributesService.class), (IExpressionService) getService(IExpressionService.class), (IResolverService) getService(IResolverService.class));
    }

    /**
     * Picks the message by whether a reason exists: an exception with a null message gives
     * PARSING_ERROR with only the query, and any other gives PARSING_ERROR_REASON with the query
     * and that message. Both keep the original exception as the cause.
     */
    private TeamRepositoryException handleParsingException(String cqlQuery, Exception e) {
        if (e.getMessage() == null) {
            return new TeamRepositoryException(NLS.bind(Messages.getString("QueryParserService.PARSING_ERROR"), cqlQuery), //$NON-NLS-1$
                    e);
        } else {
            return new TeamRepositoryException(NLS.bind(Messages.getString("QueryParserService.PARSING_ERROR_REASON"), //$NON-NLS-1$
                    cqlQuery, e.getMessage()), e);
        }
    }

}
