/*
 * Declares one creation method for each class of the work item metamodel, reached through the
 * shared eINSTANCE obtained from ModelFactoryImpl.init().
 */
package com.ibm.team.workitem.common.internal.model;

import org.eclipse.emf.ecore.EFactory;

import com.ibm.team.workitem.common.internal.model.impl.ModelFactoryImpl;

/**
 * Creates the objects of the work item metamodel.
 */
public interface ModelFactory extends EFactory {
	/**
	 * The shared factory, created when this interface is first initialized; each create method
	 * makes a new object of its class.
	 */
	ModelFactory eINSTANCE = ModelFactoryImpl.init();

	ApprovalDescriptor createApprovalDescriptor();

	Approval createApproval();

	Comment createComment();

	DeliverableHandle createDeliverableHandle();

	Deliverable createDeliverable();

	AttributeHandle createAttributeHandle();

	Attribute createAttribute();

	AttachmentHandle createAttachmentHandle();

	Attachment createAttachment();

	CategoryHandle createCategoryHandle();

	Category createCategory();

	WorkItemHandle createWorkItemHandle();

	WorkItem createWorkItem();
}
