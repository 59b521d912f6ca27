/*
 * Carries the proposal services, project area and session for quick-create, built with default
 * proposal options, and adds the custom attributes of the chosen work item type. The builder's
 * isSupported accepts only attributes whose handle is in that set.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals.quickcreate;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsContext;
import com.ibm.team.qp.cql.workitem.services.IProposalsConversionService;
import com.ibm.team.qp.cql.workitem.services.IProposalsService;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.cql.workitem.services.internal.query.IExpressionService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.qp.workitem.services.IQueryableValueSetService;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;

public class QuickCreateProposalsContext extends ProposalsContext {

	/**
	 * Filled once in the constructor from the type's custom attributes;
	 * QuickCreateProposalsBuilder.isSupported reads it through contains with an attribute's item
	 * handle.
	 */
	public final ItemHandleAwareHashSet<IAttributeHandle> customAttributes;

	public QuickCreateProposalsContext(String expr,  IWorkItemType type, IProjectAreaHandle projectArea, IQueryableValueSetService values, IResolverService resolver, IProposalsConversionService conversion, IQueryableAttributesService attributes, IExpressionService expressionService, ISessionContext context) {
		// A new ProposalsOptions is created for each context rather than taken from the caller.
		super(projectArea,  new IProposalsService.ProposalsOptions(), values, resolver, conversion, attributes, expressionService, context);
		this.customAttributes = new ItemHandleAwareHashSet<IAttributeHandle>(type.getCustomAttributes());
	}
	
}
