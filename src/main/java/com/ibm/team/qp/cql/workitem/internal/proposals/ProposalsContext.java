/*
 * Bundles the project area, proposal options, the services and the session that
 * ProjectScopedProposalBuilder reads for every lookup. All fields are final and public and are set
 * once in the constructor. The constructor derives the locale from the session's request and
 * builds a CQL evaluation context from the same project, session and services.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.IProposalsConversionService;
import com.ibm.team.qp.cql.workitem.services.IProposalsService;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.cql.workitem.services.internal.query.CqlEvaluationContext;
import com.ibm.team.qp.cql.workitem.services.internal.query.IExpressionService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.qp.workitem.services.IQueryableValueSetService;

import java.util.Locale;

/**
 * Context for {@link ProposalsBuilder}. It contains instances that must be injected.
 *
 */
public class ProposalsContext {
	
	public final IProjectAreaHandle projectArea;
	/**
	 * excludeAttributes here may be null, meaning nothing is excluded.
	 */
	public final IProposalsService.ProposalsOptions options;
	public final IQueryableValueSetService valueSetService;
	public final IResolverService resolverService;
	public final IProposalsConversionService proposalsConversionService;
	public final IQueryableAttributesService queryableAttributesService;
	public final ISessionContext sessionContext;
	/**
	 * Used to resolve attributes by id or name.
	 */
	public final CqlEvaluationContext evaluationContext;
	public final Locale locale;
	
	public ProposalsContext(IProjectAreaHandle projectArea, IProposalsService.ProposalsOptions options, IQueryableValueSetService valueSetService,
							IResolverService resolverService, IProposalsConversionService proposalsConversionService,
							IQueryableAttributesService queryableAttributesService, IExpressionService expressionService, 
							ISessionContext sessionContext) {
		
		this.projectArea = projectArea;
		this.options = options;
		this.valueSetService = valueSetService;
		this.resolverService = resolverService;
		this.proposalsConversionService = proposalsConversionService;
		this.queryableAttributesService = queryableAttributesService;
		this.sessionContext = sessionContext;
		
		// sessionContext must be non-null with a request, since it is dereferenced here.
		this.locale = sessionContext.getRequest().getLocale();
		// expressionService is used only to build this context and is not kept as a field.
		this.evaluationContext = new CqlEvaluationContext(projectArea, sessionContext, queryableAttributesService, expressionService, resolverService);

	}

}
