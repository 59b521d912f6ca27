package com.ibm.team.workitem.common.internal.setup;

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

/**
 * Provides builders for work item related setup artifacts.
 */
public interface IWorkItemSetup {
	/**
	 * Constructs a new work item builder 
	 */
	WorkItemBuilder workItem();
	/**
	 * Constructs a new work item builder with the specified id.
	 * This id is used to retrieve the builder after it is created.
	 * After building using a retrieved instance, the builder may
	 * be built again but modifications must be made to the same
	 * instance retrieved prior to the original build and then 
	 * built once more.
	 * @throws IllegalArgumentException if a builder with the specified
	 * id already exists
	 */
	WorkItemBuilder workItem(String id);
	/**
	 * Constructs a new work item type builder 
	 */	
	WorkItemTypeBuilder workItemType();
	/**
	 * Constructs a new work item type builder with the specified id.
	 * This id is used to retrieve the builder after it is created.
	 * After building using a retrieved instance, the builder may
	 * be built again but modifications must be made to the same
	 * instance retrieved prior to the original build and then 
	 * built once more.
	 * @throws IllegalArgumentException if a builder with the specified
	 * id already exists
	 */	
	WorkItemTypeBuilder workItemType(String id);
	/**
	 * Constructs a new attachment builder 
	 */	
	AttachmentBuilder attachment();
	/**
	 * Constructs a new attachment builder with the specified id.
	 * This id is used to retrieve the builder after it is created.
	 * After building using a retrieved instance, the builder may
	 * be built again but modifications must be made to the same
	 * instance retrieved prior to the original build and then 
	 * built once more.
	 * @throws IllegalArgumentException if a builder with the specified
	 * id already exists
	 */
	AttachmentBuilder attachment(String id);
	/**
	 * Constructs a new category builder
	 */	
	CategoryBuilder category();
	/**
	 * Constructs a new category builder with the specified id.
	 * This id is used to retrieve the builder after it is created.
	 * After building using a retrieved instance, the builder may
	 * be built again but modifications must be made to the same
	 * instance retrieved prior to the original build and then 
	 * built once more.
	 * @throws IllegalArgumentException if a builder with the specified
	 * id already exists
	 */		
	CategoryBuilder category(String id);
	/**
	 * Constructs a new deliverable builder 
	 */	
	DeliverableBuilder deliverable();
	/**
	 * Constructs a new deliverable builder with the specified id.
	 * This id is used to retrieve the builder after it is created.
	 * After building using a retrieved instance, the builder may
	 * be built again but modifications must be made to the same
	 * instance retrieved prior to the original build and then 
	 * built once more.
	 * @throws IllegalArgumentException if a builder with the specified
	 * id already exists
	 */	
	DeliverableBuilder deliverable(String id);
	/**
	 * Constructs a new attribute builder
	 */
	AttributeBuilder attribute();
	/**
	 * Constructs a new attribute builder with the specified id.
	 * This id is used to retrieve the builder after it is created.
	 * After building using a retrieved instance, the builder may
	 * be built again but modifications must be made to the same
	 * instance retrieved prior to the original build and then 
	 * built once more.
	 * @throws IllegalArgumentException if a builder with the specified
	 * id already exists
	 */	
	AttributeBuilder attribute(String id);
	/**
	 * Constructs a new approvals builder 
	 */	
	ApprovalsBuilder approvals();
	/**
	 * Constructs a new approvals builder with the specified id.
	 * This id is used to retrieve the builder after it is created.
	 * After building using a retrieved instance, the builder may
	 * be built again but modifications must be made to the same
	 * instance retrieved prior to the original build and then 
	 * built once more.
	 * @throws IllegalArgumentException if a builder with the specified
	 * id already exists
	 */	
	ApprovalsBuilder approvals(String id);
	/**
	 * Constructs a new approval descriptor builder 
	 */	
	ApprovalDescriptorBuilder approvalDescriptor();
	/**
	 * Constructs a new approval descriptor builder with the specified id.
	 * This id is used to retrieve the builder after it is created.
	 * After building using a retrieved instance, the builder may
	 * be built again but modifications must be made to the same
	 * instance retrieved prior to the original build and then 
	 * built once more.
	 * @throws IllegalArgumentException if a builder with the specified
	 * id already exists
	 */	
	ApprovalDescriptorBuilder approvalDescriptor(String id);
	/**
	 * Constructs a new approval builder 
	 */	
	ApprovalBuilder approval();
	/**
	 * Constructs a new approval builder with the specified id.
	 * This id is used to retrieve the builder after it is created.
	 * After building using a retrieved instance, the builder may
	 * be built again but modifications must be made to the same
	 * instance retrieved prior to the original build and then 
	 * built once more.
	 * @throws IllegalArgumentException if a builder with the specified
	 * id already exists
	 */	
	ApprovalBuilder approval(String id);	
	/**
	 * Constructs a new query descriptor builder
	 */	
	QueryDescriptorBuilder queryDescriptor();
	/**
	 * Constructs a new query descriptor builder with the specified id.
	 * This id is used to retrieve the builder after it is created.
	 * After building using a retrieved instance, the builder may
	 * be built again but modifications must be made to the same
	 * instance retrieved prior to the original build and then 
	 * built once more.
	 * @throws IllegalArgumentException if a builder with the specified
	 * id already exists
	 */	
	QueryDescriptorBuilder queryDescriptor(String id);
	/**
	 * Constructs a new term builder 
	 */	
	TermBuilder term();
	/**
	 * Constructs a new attribute expression builder
	 */
	AttributeExpressionBuilder attributeExpression();
}
