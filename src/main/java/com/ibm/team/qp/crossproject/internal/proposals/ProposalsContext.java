/*
 * Bundles the project areas, services, session and locale that CrossProjectProposalsBuilder reads
 * through these public final fields, so a single instance carries everything the builder needs.
 */
package com.ibm.team.qp.crossproject.internal.proposals;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.crossproject.internal.common.CqlEvaluationContext;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectExpressionService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectProposalsConversionService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectQueryableAttributesService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectQueryableValueSetService;
import com.ibm.team.qp.server.ISessionContext;

import java.util.List;
import java.util.Locale;

public class ProposalsContext {
	public final List<IProjectAreaHandle> projectAreas;
	public final ICrossProjectQueryableValueSetService valueSetService;
	public final IResolverService resolverService;
	public final ICrossProjectProposalsConversionService proposalsConversionService;
	public final ICrossProjectQueryableAttributesService queryableAttributesService;
	public final ISessionContext sessionContext;
	public final CqlEvaluationContext evaluationContext;
	/**
	 * Read once from the session's request in the constructor and used for operation proposal
	 * text.
	 */
	public final Locale locale;
	
	/**
	 * sessionContext must be non-null and have a request, since the constructor reads its locale,
	 * and inputExpression is not read here. The evaluation context is built from the same areas,
	 * session and services, so lookups made through it match those the builder makes directly.
	 */
	public ProposalsContext(String inputExpression, List<IProjectAreaHandle> projectAreas, ICrossProjectQueryableValueSetService valueSetService,
							IResolverService resolverService, ICrossProjectProposalsConversionService proposalsConversionService,
							ICrossProjectQueryableAttributesService queryableAttributesService,
							ICrossProjectExpressionService expressionService, 
							ISessionContext sessionContext) {
		this.projectAreas = projectAreas;
		this.valueSetService = valueSetService;
		this.resolverService = resolverService;
		this.proposalsConversionService = proposalsConversionService;
		this.queryableAttributesService = queryableAttributesService;
		this.sessionContext = sessionContext;
		this.locale = sessionContext.getRequest().getLocale();
		this.evaluationContext = new CqlEvaluationContext(projectAreas, sessionContext, queryableAttributesService, expressionService, resolverService);
	}
	
}
