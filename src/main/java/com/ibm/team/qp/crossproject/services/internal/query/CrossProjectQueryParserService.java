/*
 * Converts between CQL query text and work item Expression trees for a list of project areas.
 * parseCqlQuery builds a CqlEvaluationContext from services looked up on each call. It then parses
 * the text with a parser from ParserUtil and walks the parse tree with a QueryVisitor that drives
 * a CrossProjectExpressionBuilder. parseExpression goes the other way: it builds one
 * ServerEvaluationContext per project area and wraps them in a QueryDescriptorContext. A
 * CrossProjectCqlQueryBuilder is then fed by an ExpressionVisitor and returns the CQL string.
 */
package com.ibm.team.qp.crossproject.services.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.query.builders.ExpressionBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.internal.visitors.expression.ExpressionVisitor;
import com.ibm.team.qp.cql.workitem.internal.visitors.query.QueryVisitor;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.cql.workitem.services.internal.query.IExpressionUtilService;
import com.ibm.team.qp.crossproject.internal.common.CqlEvaluationContext;
import com.ibm.team.qp.crossproject.internal.query.CrossProjectCqlQueryBuilder;
import com.ibm.team.qp.crossproject.internal.query.CrossProjectExpressionBuilder;
import com.ibm.team.qp.crossproject.internal.query.QueryDescriptorContext;
import com.ibm.team.qp.crossproject.services.ICrossProjectQueryParserService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectExpressionService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectQueryableAttributesService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.variables.IEvaluationContext;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.query.ServerEvaluationContext;

import java.util.LinkedHashMap;
import java.util.List;

public class CrossProjectQueryParserService extends AbstractService implements ICrossProjectQueryParserService {

	@Override
	public Expression parseCqlQuery(String query, List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext) throws TeamRepositoryException {
		// Built outside the try, so a failure while creating the context propagates as is and is
		// not reported as a parsing error.
		CqlEvaluationContext context = createContext(projectAreas, sessionContext);
		ExpressionBuilder expressionBuilder = new CrossProjectExpressionBuilder(context);
		try {
			CqlParser parser = ParserUtil.createBailOutParser(query);
			// The catch takes any Exception, so failures while visiting or building the expression
			// are wrapped with the query text just like syntax errors.
			return (Expression) new QueryVisitor(expressionBuilder).visit(parser.query());
		}catch(Exception e) {
			throw handleParsingException(query, e);
		}
	}

	@Override
	public String parseExpression(Expression expression, List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext) throws TeamRepositoryException {
		// The map holds one evaluation context per project area, and the QueryDescriptorContext
		// below takes both the map and the original list.
		LinkedHashMap<IProjectAreaHandle, IEvaluationContext> evaluationContexts = getEvaluationContexts(projectAreas, sessionContext);
		QueryDescriptorContext context = new QueryDescriptorContext(projectAreas,
				(ICrossProjectExpressionService) getService(ICrossProjectExpressionService.class),
				(IExpressionUtilService) getService(IExpressionUtilService.class),
				evaluationContexts, sessionContext);
		CrossProjectCqlQueryBuilder fqueryBuilder = new CrossProjectCqlQueryBuilder(context);
		// The visitor pushes each node into the builder, so build() gives a result only after
		// accept has walked the whole expression.
		expression.accept(new ExpressionVisitor(fqueryBuilder));
		
		return fqueryBuilder.build();
	}



	private CqlEvaluationContext createContext(List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext) {
		return new CqlEvaluationContext(projectAreas, sessionContext,
				(ICrossProjectQueryableAttributesService) getService(ICrossProjectQueryableAttributesService.class),
				(ICrossProjectExpressionService) getService(ICrossProjectExpressionService.class),
				(IResolverService) getService(IResolverService.class));
	}

	/**
	 * Keeps the original exception as the cause. With a null message the query is the only
	 * binding; otherwise the message is bound as the second argument.
	 */
	private TeamRepositoryException handleParsingException(String query, Exception e) {
		if(e.getMessage() == null) {
			return new TeamRepositoryException(NLS.bind(Messages.getString("CrossProjectQueryParserService.PARSING_ERROR"), query), e); //$NON-NLS-1$
		}
		return new TeamRepositoryException(NLS.bind(Messages.getString("CrossProjectQueryParserService.PARSING_ERROR_REASON"), query, e.getMessage()), e); //$NON-NLS-1$
	}

	private LinkedHashMap<IProjectAreaHandle, IEvaluationContext> getEvaluationContexts(List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext) {
		// The LinkedHashMap keeps the order of projectAreas. A handle listed twice ends up as one
		// entry holding its last context, and an empty list gives an empty map.
		LinkedHashMap<IProjectAreaHandle, IEvaluationContext> evaluationContexts = new LinkedHashMap<IProjectAreaHandle, IEvaluationContext>();
		// Fetched once from the session's service provider and shared by every context created in
		// the loop.
		IWorkItemServer wiServer =  (IWorkItemServer)sessionContext.getServiceProvider().getService(IWorkItemServer.class);
		for(IProjectAreaHandle projectArea : projectAreas) {
			evaluationContexts.put(projectArea, new ServerEvaluationContext(projectArea, wiServer));	
		}
		return evaluationContexts;
	}

}
