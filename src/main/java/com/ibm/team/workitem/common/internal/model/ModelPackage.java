package com.ibm.team.workitem.common.internal.model;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import com.ibm.team.workitem.common.internal.model.impl.ModelPackageImpl;

/**
 * The metamodel of the work item classes: the approvals of a work item, their descriptors, the
 * comments, deliverables, work item attributes and attachments, categories, and the work items themselves.
 * Registered under the namespace URI that the work item interfaces find their item types by.
 */
public interface ModelPackage extends EPackage {
	String eNAME = "workitem"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.workitem"; //$NON-NLS-1$

	String eNS_PREFIX = "workitem"; //$NON-NLS-1$

	ModelPackage eINSTANCE = ModelPackageImpl.init();

	int APPROVAL_DESCRIPTOR = 0;

	int APPROVAL_DESCRIPTOR__ID = 1;

	int APPROVAL_DESCRIPTOR__NAME = 2;

	int APPROVAL_DESCRIPTOR__TYPE_IDENTIFIER = 3;

	int APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_IDENTIFIER = 4;

	int APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_DATE = 5;

	int APPROVAL_DESCRIPTOR__DUE_DATE = 6;

	int APPROVAL = 1;

	int APPROVAL__DESCRIPTOR_ID = 1;

	int APPROVAL__APPROVER = 2;

	int APPROVAL__STATE_IDENTIFIER = 3;

	int APPROVAL__STATE_DATE = 4;

	int COMMENT = 2;

	int COMMENT__CONTENT = 1;

	int COMMENT__CREATION_DATE = 2;

	int COMMENT__CREATOR = 3;

	int DELIVERABLE_HANDLE = 3;

	int DELIVERABLE = 4;

	int DELIVERABLE__PROJECT_AREA = 20;

	int DELIVERABLE__NAME = 21;

	int DELIVERABLE__DESCRIPTION = 22;

	int DELIVERABLE__ARTIFACT = 23;

	int DELIVERABLE__CREATION_DATE = 24;

	int DELIVERABLE__ARCHIVED = 25;

	int DELIVERABLE__FILTERED = 26;

	int DELIVERABLE__SEQUENCE_VALUE = 27;

	int ATTRIBUTE_HANDLE = 5;

	int ATTRIBUTE = 6;

	int ATTRIBUTE__IDENTIFIER = 20;

	int ATTRIBUTE__DISPLAY_NAME = 21;

	int ATTRIBUTE__ATTRIBUTE_TYPE = 22;

	int ATTRIBUTE__PROJECT_AREA = 23;

	int ATTRIBUTE__BUILT_IN = 24;

	int ATTRIBUTE__READ_ONLY = 25;

	int ATTRIBUTE__INTERNAL = 26;

	int ATTRIBUTE__ARCHIVED = 27;

	int ATTACHMENT_HANDLE = 7;

	int ATTACHMENT = 8;

	int ATTACHMENT__ID = 20;

	int ATTACHMENT__NAME = 21;

	int ATTACHMENT__DESCRIPTION = 22;

	int ATTACHMENT__CONTENT = 23;

	int ATTACHMENT__PROJECT_AREA = 24;

	int CATEGORY_HANDLE = 9;

	int CATEGORY = 10;

	int CATEGORY__PROJECT_AREA = 20;

	int CATEGORY__NAME = 21;

	int CATEGORY__INTERNAL_DESCRIPTION = 22;

	int CATEGORY__INTERNAL_CATEGORY_ID = 23;

	int CATEGORY__FILTERED = 24;

	int CATEGORY__ARCHIVED = 25;

	int CATEGORY__DEFAULT_CATEGORY = 26;

	int CATEGORY__READ_ACCESS_ENABLED = 27;

	int CATEGORY__DEFAULT_TEAM_AREA = 28;

	int CATEGORY__TEAM_AREAS = 29;

	int WORK_ITEM_HANDLE = 11;

	int WORK_ITEM = 12;

	int WORK_ITEM__ID = 20;

	int WORK_ITEM__WORK_ITEM_TYPE = 21;

	int WORK_ITEM__SUMMARY = 22;

	int WORK_ITEM__DESCRIPTION = 23;

	int WORK_ITEM__PROJECT_AREA = 24;

	int WORK_ITEM__OWNER = 25;

	int WORK_ITEM__CREATOR = 26;

	int WORK_ITEM__CREATION_DATE = 27;

	int WORK_ITEM__INTERNAL_STATE = 28;

	int WORK_ITEM__INTERNAL_RESOLUTION = 29;

	int WORK_ITEM__RESOLUTION_DATE = 30;

	int WORK_ITEM__RESOLVER = 31;

	int WORK_ITEM__INTERNAL_SEVERITY = 32;

	int WORK_ITEM__INTERNAL_PRIORITY = 33;

	int WORK_ITEM__CATEGORY = 34;

	int WORK_ITEM__TARGET = 35;

	int WORK_ITEM__FOUND_IN = 36;

	int WORK_ITEM__DUE_DATE = 37;

	int WORK_ITEM__DURATION = 38;

	int WORK_ITEM__CORRECTED_ESTIMATE = 39;

	int WORK_ITEM__TIME_SPENT = 40;

	int WORK_ITEM__INTERNAL_TAGS = 41;

	int WORK_ITEM__INTERNAL_SEQUENCE_VALUE = 42;

	int WORK_ITEM__INTERNAL_COMMENTS = 43;

	int WORK_ITEM__INTERNAL_SUBSCRIPTIONS = 44;

	int WORK_ITEM__INTERNAL_APPROVAL_DESCRIPTORS = 45;

	int WORK_ITEM__INTERNAL_APPROVALS = 46;

	int WORK_ITEM__CUSTOM_ATTRIBUTES = 47;

	int CATEGORY_HANDLE_FACADE = 13;

	int WORK_ITEM_HANDLE_FACADE = 14;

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

	EClass getCategoryHandle();

	EClass getCategory();

	EReference getCategory_ProjectArea();

	EAttribute getCategory_Name();

	EAttribute getCategory_InternalDescription();

	EAttribute getCategory_InternalCategoryId();

	EAttribute getCategory_Filtered();

	EAttribute getCategory_Archived();

	EAttribute getCategory_DefaultCategory();

	EAttribute getCategory_ReadAccessEnabled();

	EReference getCategory_DefaultTeamArea();

	EReference getCategory_TeamAreas();

	EClass getWorkItemHandle();

	EClass getWorkItem();

	EAttribute getWorkItem_Id();

	EAttribute getWorkItem_WorkItemType();

	EAttribute getWorkItem_Summary();

	EAttribute getWorkItem_Description();

	EReference getWorkItem_ProjectArea();

	EReference getWorkItem_Owner();

	EReference getWorkItem_Creator();

	EAttribute getWorkItem_CreationDate();

	EAttribute getWorkItem_InternalState();

	EAttribute getWorkItem_InternalResolution();

	EAttribute getWorkItem_ResolutionDate();

	EReference getWorkItem_Resolver();

	EAttribute getWorkItem_InternalSeverity();

	EAttribute getWorkItem_InternalPriority();

	EReference getWorkItem_Category();

	EReference getWorkItem_Target();

	EReference getWorkItem_FoundIn();

	EAttribute getWorkItem_DueDate();

	EAttribute getWorkItem_Duration();

	EAttribute getWorkItem_CorrectedEstimate();

	EAttribute getWorkItem_TimeSpent();

	EAttribute getWorkItem_InternalTags();

	EAttribute getWorkItem_InternalSequenceValue();

	EReference getWorkItem_InternalComments();

	EReference getWorkItem_InternalSubscriptions();

	EReference getWorkItem_InternalApprovalDescriptors();

	EReference getWorkItem_InternalApprovals();

	EReference getWorkItem_CustomAttributes();

	EClass getCategoryHandleFacade();

	EClass getWorkItemHandleFacade();

	/**
	 * The classes and features of the package, as constants.
	 */
	interface Literals {
		EClass APPROVAL_DESCRIPTOR = eINSTANCE.getApprovalDescriptor();

		EClass APPROVAL = eINSTANCE.getApproval();

		EClass COMMENT = eINSTANCE.getComment();

		EClass DELIVERABLE_HANDLE = eINSTANCE.getDeliverableHandle();

		EClass DELIVERABLE = eINSTANCE.getDeliverable();

		EClass ATTRIBUTE_HANDLE = eINSTANCE.getAttributeHandle();

		EClass ATTRIBUTE = eINSTANCE.getAttribute();

		EClass ATTACHMENT_HANDLE = eINSTANCE.getAttachmentHandle();

		EClass ATTACHMENT = eINSTANCE.getAttachment();

		EClass CATEGORY_HANDLE = eINSTANCE.getCategoryHandle();

		EClass CATEGORY = eINSTANCE.getCategory();

		EClass WORK_ITEM_HANDLE = eINSTANCE.getWorkItemHandle();

		EClass WORK_ITEM = eINSTANCE.getWorkItem();

		EClass CATEGORY_HANDLE_FACADE = eINSTANCE.getCategoryHandleFacade();

		EClass WORK_ITEM_HANDLE_FACADE = eINSTANCE.getWorkItemHandleFacade();

	}
}
