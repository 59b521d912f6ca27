package com.ibm.team.workitem.common.internal.model;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import com.ibm.team.workitem.common.internal.model.impl.ModelPackageImpl;

/**
 * The metamodel of the work item classes: the approvals of a work item, their descriptors, the
 * comments, deliverables, work item attributes and attachments.
 * Registered under the namespace URI that the work item interfaces find their item types by.
 */
public interface ModelPackage extends EPackage {
	String eNAME = "workitem"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.workitem"; //$NON-NLS-1$

	String eNS_PREFIX = "workitem"; //$NON-NLS-1$

	ModelPackage eINSTANCE = ModelPackageImpl.init();

	int APPROVAL_DESCRIPTOR = 0;

	int APPROVAL_DESCRIPTOR__INTERNAL_ID = 0;

	int APPROVAL_DESCRIPTOR__ID = 1;

	int APPROVAL_DESCRIPTOR__NAME = 2;

	int APPROVAL_DESCRIPTOR__TYPE_IDENTIFIER = 3;

	int APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_IDENTIFIER = 4;

	int APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_DATE = 5;

	int APPROVAL_DESCRIPTOR__DUE_DATE = 6;

	int APPROVAL_DESCRIPTOR_FEATURE_COUNT = 7;

	int APPROVAL = 1;

	int APPROVAL__INTERNAL_ID = 0;

	int APPROVAL__DESCRIPTOR_ID = 1;

	int APPROVAL__APPROVER = 2;

	int APPROVAL__STATE_IDENTIFIER = 3;

	int APPROVAL__STATE_DATE = 4;

	int APPROVAL_FEATURE_COUNT = 5;

	int COMMENT = 2;

	int COMMENT__INTERNAL_ID = 0;

	int COMMENT__CONTENT = 1;

	int COMMENT__CREATION_DATE = 2;

	int COMMENT__CREATOR = 3;

	int COMMENT_FEATURE_COUNT = 4;

	int DELIVERABLE_HANDLE = 3;

	int DELIVERABLE_HANDLE__STATE_ID = 0;

	int DELIVERABLE_HANDLE__ITEM_ID = 1;

	int DELIVERABLE_HANDLE__ORIGIN = 2;

	int DELIVERABLE_HANDLE__IMMUTABLE = 3;

	int DELIVERABLE_HANDLE_FEATURE_COUNT = 4;

	int DELIVERABLE = 4;

	int DELIVERABLE__STATE_ID = 0;

	int DELIVERABLE__ITEM_ID = 1;

	int DELIVERABLE__ORIGIN = 2;

	int DELIVERABLE__IMMUTABLE = 3;

	int DELIVERABLE__CONTEXT_ID = 4;

	int DELIVERABLE__MODIFIED = 5;

	int DELIVERABLE__MODIFIED_BY = 6;

	int DELIVERABLE__WORKING_COPY = 7;

	int DELIVERABLE__STRING_EXTENSIONS = 8;

	int DELIVERABLE__INT_EXTENSIONS = 9;

	int DELIVERABLE__BOOLEAN_EXTENSIONS = 10;

	int DELIVERABLE__TIMESTAMP_EXTENSIONS = 11;

	int DELIVERABLE__LONG_EXTENSIONS = 12;

	int DELIVERABLE__LARGE_STRING_EXTENSIONS = 13;

	int DELIVERABLE__MEDIUM_STRING_EXTENSIONS = 14;

	int DELIVERABLE__BIG_DECIMAL_EXTENSIONS = 15;

	int DELIVERABLE__MERGE_PREDECESSOR = 16;

	int DELIVERABLE__WORKING_COPY_PREDECESSOR = 17;

	int DELIVERABLE__WORKING_COPY_MERGE_PREDECESSOR = 18;

	int DELIVERABLE__PREDECESSOR = 19;

	int DELIVERABLE__PROJECT_AREA = 20;

	int DELIVERABLE__NAME = 21;

	int DELIVERABLE__DESCRIPTION = 22;

	int DELIVERABLE__ARTIFACT = 23;

	int DELIVERABLE__CREATION_DATE = 24;

	int DELIVERABLE__ARCHIVED = 25;

	int DELIVERABLE__FILTERED = 26;

	int DELIVERABLE__SEQUENCE_VALUE = 27;

	int DELIVERABLE_FEATURE_COUNT = 28;

	int ATTRIBUTE_HANDLE = 5;

	int ATTRIBUTE_HANDLE__STATE_ID = 0;

	int ATTRIBUTE_HANDLE__ITEM_ID = 1;

	int ATTRIBUTE_HANDLE__ORIGIN = 2;

	int ATTRIBUTE_HANDLE__IMMUTABLE = 3;

	int ATTRIBUTE_HANDLE_FEATURE_COUNT = 4;

	int ATTRIBUTE = 6;

	int ATTRIBUTE__STATE_ID = 0;

	int ATTRIBUTE__ITEM_ID = 1;

	int ATTRIBUTE__ORIGIN = 2;

	int ATTRIBUTE__IMMUTABLE = 3;

	int ATTRIBUTE__CONTEXT_ID = 4;

	int ATTRIBUTE__MODIFIED = 5;

	int ATTRIBUTE__MODIFIED_BY = 6;

	int ATTRIBUTE__WORKING_COPY = 7;

	int ATTRIBUTE__STRING_EXTENSIONS = 8;

	int ATTRIBUTE__INT_EXTENSIONS = 9;

	int ATTRIBUTE__BOOLEAN_EXTENSIONS = 10;

	int ATTRIBUTE__TIMESTAMP_EXTENSIONS = 11;

	int ATTRIBUTE__LONG_EXTENSIONS = 12;

	int ATTRIBUTE__LARGE_STRING_EXTENSIONS = 13;

	int ATTRIBUTE__MEDIUM_STRING_EXTENSIONS = 14;

	int ATTRIBUTE__BIG_DECIMAL_EXTENSIONS = 15;

	int ATTRIBUTE__MERGE_PREDECESSOR = 16;

	int ATTRIBUTE__WORKING_COPY_PREDECESSOR = 17;

	int ATTRIBUTE__WORKING_COPY_MERGE_PREDECESSOR = 18;

	int ATTRIBUTE__PREDECESSOR = 19;

	int ATTRIBUTE__IDENTIFIER = 20;

	int ATTRIBUTE__DISPLAY_NAME = 21;

	int ATTRIBUTE__ATTRIBUTE_TYPE = 22;

	int ATTRIBUTE__PROJECT_AREA = 23;

	int ATTRIBUTE__BUILT_IN = 24;

	int ATTRIBUTE__READ_ONLY = 25;

	int ATTRIBUTE__INTERNAL = 26;

	int ATTRIBUTE__ARCHIVED = 27;

	int ATTRIBUTE_FEATURE_COUNT = 28;

	int ATTACHMENT_HANDLE = 7;

	int ATTACHMENT_HANDLE__STATE_ID = 0;

	int ATTACHMENT_HANDLE__ITEM_ID = 1;

	int ATTACHMENT_HANDLE__ORIGIN = 2;

	int ATTACHMENT_HANDLE__IMMUTABLE = 3;

	int ATTACHMENT_HANDLE_FEATURE_COUNT = 4;

	int ATTACHMENT = 8;

	int ATTACHMENT__STATE_ID = 0;

	int ATTACHMENT__ITEM_ID = 1;

	int ATTACHMENT__ORIGIN = 2;

	int ATTACHMENT__IMMUTABLE = 3;

	int ATTACHMENT__CONTEXT_ID = 4;

	int ATTACHMENT__MODIFIED = 5;

	int ATTACHMENT__MODIFIED_BY = 6;

	int ATTACHMENT__WORKING_COPY = 7;

	int ATTACHMENT__STRING_EXTENSIONS = 8;

	int ATTACHMENT__INT_EXTENSIONS = 9;

	int ATTACHMENT__BOOLEAN_EXTENSIONS = 10;

	int ATTACHMENT__TIMESTAMP_EXTENSIONS = 11;

	int ATTACHMENT__LONG_EXTENSIONS = 12;

	int ATTACHMENT__LARGE_STRING_EXTENSIONS = 13;

	int ATTACHMENT__MEDIUM_STRING_EXTENSIONS = 14;

	int ATTACHMENT__BIG_DECIMAL_EXTENSIONS = 15;

	int ATTACHMENT__MERGE_PREDECESSOR = 16;

	int ATTACHMENT__WORKING_COPY_PREDECESSOR = 17;

	int ATTACHMENT__WORKING_COPY_MERGE_PREDECESSOR = 18;

	int ATTACHMENT__PREDECESSOR = 19;

	int ATTACHMENT__ID = 20;

	int ATTACHMENT__NAME = 21;

	int ATTACHMENT__DESCRIPTION = 22;

	int ATTACHMENT__CONTENT = 23;

	int ATTACHMENT__PROJECT_AREA = 24;

	int ATTACHMENT_FEATURE_COUNT = 25;

	EClass getApprovalDescriptor();

	EAttribute getApprovalDescriptor_Id();

	EAttribute getApprovalDescriptor_Name();

	EAttribute getApprovalDescriptor_TypeIdentifier();

	EAttribute getApprovalDescriptor_CumulativeStateIdentifier();

	EAttribute getApprovalDescriptor_CumulativeStateDate();

	EAttribute getApprovalDescriptor_DueDate();

	EClass getApproval();

	EAttribute getApproval_DescriptorId();

	EReference getApproval_Approver();

	EAttribute getApproval_StateIdentifier();

	EAttribute getApproval_StateDate();

	EClass getComment();

	EAttribute getComment_Content();

	EAttribute getComment_CreationDate();

	EReference getComment_Creator();

	EClass getDeliverableHandle();

	EClass getDeliverable();

	EReference getDeliverable_ProjectArea();

	EAttribute getDeliverable_Name();

	EAttribute getDeliverable_Description();

	EReference getDeliverable_Artifact();

	EAttribute getDeliverable_CreationDate();

	EAttribute getDeliverable_Archived();

	EAttribute getDeliverable_Filtered();

	EAttribute getDeliverable_SequenceValue();

	EClass getAttributeHandle();

	EClass getAttribute();

	EAttribute getAttribute_Identifier();

	EAttribute getAttribute_DisplayName();

	EAttribute getAttribute_AttributeType();

	EReference getAttribute_ProjectArea();

	EAttribute getAttribute_BuiltIn();

	EAttribute getAttribute_ReadOnly();

	EAttribute getAttribute_Internal();

	EAttribute getAttribute_Archived();

	EClass getAttachmentHandle();

	EClass getAttachment();

	EAttribute getAttachment_Id();

	EAttribute getAttachment_Name();

	EAttribute getAttachment_Description();

	EReference getAttachment_Content();

	EReference getAttachment_ProjectArea();

	ModelFactory getModelFactory();

	/**
	 * The classes and features of the package, as constants.
	 */
	interface Literals {
		EClass APPROVAL_DESCRIPTOR = eINSTANCE.getApprovalDescriptor();

		EAttribute APPROVAL_DESCRIPTOR__ID = eINSTANCE.getApprovalDescriptor_Id();

		EAttribute APPROVAL_DESCRIPTOR__NAME = eINSTANCE.getApprovalDescriptor_Name();

		EAttribute APPROVAL_DESCRIPTOR__TYPE_IDENTIFIER = eINSTANCE.getApprovalDescriptor_TypeIdentifier();

		EAttribute APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_IDENTIFIER = eINSTANCE.getApprovalDescriptor_CumulativeStateIdentifier();

		EAttribute APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_DATE = eINSTANCE.getApprovalDescriptor_CumulativeStateDate();

		EAttribute APPROVAL_DESCRIPTOR__DUE_DATE = eINSTANCE.getApprovalDescriptor_DueDate();

		EClass APPROVAL = eINSTANCE.getApproval();

		EAttribute APPROVAL__DESCRIPTOR_ID = eINSTANCE.getApproval_DescriptorId();

		EReference APPROVAL__APPROVER = eINSTANCE.getApproval_Approver();

		EAttribute APPROVAL__STATE_IDENTIFIER = eINSTANCE.getApproval_StateIdentifier();

		EAttribute APPROVAL__STATE_DATE = eINSTANCE.getApproval_StateDate();

		EClass COMMENT = eINSTANCE.getComment();

		EAttribute COMMENT__CONTENT = eINSTANCE.getComment_Content();

		EAttribute COMMENT__CREATION_DATE = eINSTANCE.getComment_CreationDate();

		EReference COMMENT__CREATOR = eINSTANCE.getComment_Creator();

		EClass DELIVERABLE_HANDLE = eINSTANCE.getDeliverableHandle();

		EClass DELIVERABLE = eINSTANCE.getDeliverable();

		EReference DELIVERABLE__PROJECT_AREA = eINSTANCE.getDeliverable_ProjectArea();

		EAttribute DELIVERABLE__NAME = eINSTANCE.getDeliverable_Name();

		EAttribute DELIVERABLE__DESCRIPTION = eINSTANCE.getDeliverable_Description();

		EReference DELIVERABLE__ARTIFACT = eINSTANCE.getDeliverable_Artifact();

		EAttribute DELIVERABLE__CREATION_DATE = eINSTANCE.getDeliverable_CreationDate();

		EAttribute DELIVERABLE__ARCHIVED = eINSTANCE.getDeliverable_Archived();

		EAttribute DELIVERABLE__FILTERED = eINSTANCE.getDeliverable_Filtered();

		EAttribute DELIVERABLE__SEQUENCE_VALUE = eINSTANCE.getDeliverable_SequenceValue();

		EClass ATTRIBUTE_HANDLE = eINSTANCE.getAttributeHandle();

		EClass ATTRIBUTE = eINSTANCE.getAttribute();

		EAttribute ATTRIBUTE__IDENTIFIER = eINSTANCE.getAttribute_Identifier();

		EAttribute ATTRIBUTE__DISPLAY_NAME = eINSTANCE.getAttribute_DisplayName();

		EAttribute ATTRIBUTE__ATTRIBUTE_TYPE = eINSTANCE.getAttribute_AttributeType();

		EReference ATTRIBUTE__PROJECT_AREA = eINSTANCE.getAttribute_ProjectArea();

		EAttribute ATTRIBUTE__BUILT_IN = eINSTANCE.getAttribute_BuiltIn();

		EAttribute ATTRIBUTE__READ_ONLY = eINSTANCE.getAttribute_ReadOnly();

		EAttribute ATTRIBUTE__INTERNAL = eINSTANCE.getAttribute_Internal();

		EAttribute ATTRIBUTE__ARCHIVED = eINSTANCE.getAttribute_Archived();

		EClass ATTACHMENT_HANDLE = eINSTANCE.getAttachmentHandle();

		EClass ATTACHMENT = eINSTANCE.getAttachment();

		EAttribute ATTACHMENT__ID = eINSTANCE.getAttachment_Id();

		EAttribute ATTACHMENT__NAME = eINSTANCE.getAttachment_Name();

		EAttribute ATTACHMENT__DESCRIPTION = eINSTANCE.getAttachment_Description();

		EReference ATTACHMENT__CONTENT = eINSTANCE.getAttachment_Content();

		EReference ATTACHMENT__PROJECT_AREA = eINSTANCE.getAttachment_ProjectArea();
	}
}
