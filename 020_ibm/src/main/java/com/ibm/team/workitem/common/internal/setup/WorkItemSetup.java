/*
 * Hands out the work item setup builders, each created over the fBuildContext inherited from
 * AbstractSetup. Each no-argument factory returns a new builder and keeps no reference to it. Each
 * id-taking variant creates its builder through the matching no-argument method, passes it to the
 * inherited register under that id and casts the result back to the concrete builder type. term
 * and attributeExpression have no id-taking variant, so their builders cannot be registered
 * through this class.
 */
package com.ibm.team.workitem.common.internal.setup;

import com.ibm.team.rtc.common.internal.setup.ISetupStore;
import com.ibm.team.rtc.common.internal.setup.builders.AbstractSetup;
import com.ibm.team.rtc.common.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.workitem.common.internal.setup.builders.ApprovalBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.ApprovalDescriptorBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.ApprovalsBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.AttachmentBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.AttributeBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.AttributeExpressionBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.CategoryBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.DeliverableBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.QueryDescriptorBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.TermBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.WorkItemBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.WorkItemTypeBuilder;

public class WorkItemSetup extends AbstractSetup implements IWorkItemSetup {

	/**
	 * Both arguments go unchanged to AbstractSetup, which supplies fBuildContext and register to
	 * every factory method here.
	 */
	public WorkItemSetup(IArtifactBuilderContext buildContext, ISetupStore store) {
		super(buildContext, store);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public WorkItemBuilder workItem() {
		// Every call yields a distinct builder; two calls never share builder values.
		return new WorkItemBuilder(fBuildContext);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public WorkItemBuilder workItem(String id) {
		// The cast relies on register returning a WorkItemBuilder for the builder it was given; a
		// duplicate id is handled inside register.
		return (WorkItemBuilder) register(id, workItem());
	}	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public WorkItemTypeBuilder workItemType() {
		return new WorkItemTypeBuilder(fBuildContext);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public WorkItemTypeBuilder workItemType(String id) {
		return (WorkItemTypeBuilder) register(id, workItemType());
	}
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public CategoryBuilder category() {
		// Like the other no-argument factories, this builder is not registered, so it cannot later
		// be retrieved by id.
		return new CategoryBuilder(fBuildContext);
	}
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public DeliverableBuilder deliverable() {
		return new DeliverableBuilder(fBuildContext);
	}
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public AttributeBuilder attribute() {
		return new AttributeBuilder(fBuildContext);
	}
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public ApprovalsBuilder approvals() {
		return new ApprovalsBuilder(fBuildContext);
	}
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public ApprovalDescriptorBuilder approvalDescriptor() {
		return new ApprovalDescriptorBuilder(fBuildContext);
	}
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public ApprovalBuilder approval() {
		return new ApprovalBuilder(fBuildContext);
	}	/**
	 * {@inheritDoc}
	 */	
	@Override
	public CategoryBuilder category(String id) {
		// Creating through category() first keeps construction of registered and unregistered
		// builders the same; changing how category() builds therefore changes both.
		return (CategoryBuilder) register(id, category());
	}
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public DeliverableBuilder deliverable(String id) {
		return (DeliverableBuilder) register(id, deliverable());
	}
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public AttributeBuilder attribute(String id) {
		return (AttributeBuilder) register(id, attribute());
	}
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public ApprovalsBuilder approvals(String id) {
		return (ApprovalsBuilder) register(id, approvals());
	}
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public ApprovalDescriptorBuilder approvalDescriptor(String id) {
		return (ApprovalDescriptorBuilder) register(id, approvalDescriptor());
	}
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public ApprovalBuilder approval(String id) {
		return (ApprovalBuilder) register(id, approval());
	}
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public QueryDescriptorBuilder queryDescriptor() {
		return new QueryDescriptorBuilder(fBuildContext);
	}
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public QueryDescriptorBuilder queryDescriptor(String id) {
		// Cast back to QueryDescriptorBuilder, the type that queryDescriptor() just created.
		return (QueryDescriptorBuilder) register(id, queryDescriptor());
	}

	/**
	 * {@inheritDoc}
	 */	
	@Override
	public TermBuilder term() {
		// Returns a new, unregistered builder; no id-taking variant exists for terms.
		return new TermBuilder(fBuildContext);
	}

	/**
	 * {@inheritDoc}
	 */	
	@Override
	public AttributeExpressionBuilder attributeExpression() {
		// Returns a new, unregistered builder; no id-taking variant exists for attribute
		// expressions.
		return new AttributeExpressionBuilder(fBuildContext);
	}

	/**
	 * Fulfils the attachment factory declared in IWorkItemSetup, following the same pattern as the
	 * other no-argument factories.
	 */
	@Override
	public AttachmentBuilder attachment() {
		return new AttachmentBuilder(fBuildContext);
	}

	@Override
	public AttachmentBuilder attachment(String id) {
		// Passes a fresh AttachmentBuilder to register and casts the result back to that type.
		return (AttachmentBuilder) register(id, attachment());	}

}
