package com.ibm.team.workitem.common.internal.model.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.workitem.common.internal.model.Approval;
import com.ibm.team.workitem.common.internal.model.ApprovalDescriptor;
import com.ibm.team.workitem.common.internal.model.Attachment;
import com.ibm.team.workitem.common.internal.model.AttachmentHandle;
import com.ibm.team.workitem.common.internal.model.Attribute;
import com.ibm.team.workitem.common.internal.model.AttributeHandle;
import com.ibm.team.workitem.common.internal.model.Category;
import com.ibm.team.workitem.common.internal.model.CategoryHandle;
import com.ibm.team.workitem.common.internal.model.Comment;
import com.ibm.team.workitem.common.internal.model.Deliverable;
import com.ibm.team.workitem.common.internal.model.DeliverableHandle;
import com.ibm.team.workitem.common.internal.model.ModelFactory;
import com.ibm.team.workitem.common.internal.model.ModelPackage;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.model.WorkItemHandle;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * Builds the work item metamodel: creates the classes and their features, then types them, and
 * registers the package under its namespace URI.
 */
public class ModelPackageImpl extends EPackageImpl implements ModelPackage {
	private EClass approvalDescriptorEClass = null;

	private EClass approvalEClass = null;

	private EClass commentEClass = null;

	private EClass deliverableHandleEClass = null;

	private EClass deliverableEClass = null;

	private EClass attributeHandleEClass = null;

	private EClass attributeEClass = null;

	private EClass attachmentHandleEClass = null;

	private EClass attachmentEClass = null;

	private EClass categoryHandleEClass = null;

	private EClass categoryEClass = null;

	private EClass workItemHandleEClass = null;

	private EClass workItemEClass = null;

	private EClass categoryHandleFacadeEClass = null;

	private EClass workItemHandleFacadeEClass = null;

	private ModelPackageImpl() {
		super(eNS_URI, ModelFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	public static ModelPackage init() {
		if (isInited) return (ModelPackage) EPackage.Registry.INSTANCE.getEPackage(ModelPackage.eNS_URI);
		ModelPackageImpl thePackage = (ModelPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ModelPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new ModelPackageImpl());
		isInited = true;
		// The helper classes derive from the repository's Helper: that package must be registered
		// before this one is typed.
		RepositoryPackage.eINSTANCE.eClass();
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(ModelPackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getApprovalDescriptor() {
		return approvalDescriptorEClass;
	}

	public EAttribute getApprovalDescriptor_Id() {
		return (EAttribute) approvalDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getApprovalDescriptor_Name() {
		return (EAttribute) approvalDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getApprovalDescriptor_TypeIdentifier() {
		return (EAttribute) approvalDescriptorEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getApprovalDescriptor_CumulativeStateIdentifier() {
		return (EAttribute) approvalDescriptorEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getApprovalDescriptor_CumulativeStateDate() {
		return (EAttribute) approvalDescriptorEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getApprovalDescriptor_DueDate() {
		return (EAttribute) approvalDescriptorEClass.getEStructuralFeatures().get(5);
	}

	public EClass getApproval() {
		return approvalEClass;
	}

	public EAttribute getApproval_DescriptorId() {
		return (EAttribute) approvalEClass.getEStructuralFeatures().get(0);
	}

	public EReference getApproval_Approver() {
		return (EReference) approvalEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getApproval_StateIdentifier() {
		return (EAttribute) approvalEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getApproval_StateDate() {
		return (EAttribute) approvalEClass.getEStructuralFeatures().get(3);
	}

	public EClass getComment() {
		return commentEClass;
	}

	public EAttribute getComment_Content() {
		return (EAttribute) commentEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getComment_CreationDate() {
		return (EAttribute) commentEClass.getEStructuralFeatures().get(1);
	}

	public EReference getComment_Creator() {
		return (EReference) commentEClass.getEStructuralFeatures().get(2);
	}

	public EClass getDeliverableHandle() {
		return deliverableHandleEClass;
	}

	public EClass getDeliverable() {
		return deliverableEClass;
	}

	public EReference getDeliverable_ProjectArea() {
		return (EReference) deliverableEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getDeliverable_Name() {
		return (EAttribute) deliverableEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getDeliverable_Description() {
		return (EAttribute) deliverableEClass.getEStructuralFeatures().get(2);
	}

	public EReference getDeliverable_Artifact() {
		return (EReference) deliverableEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getDeliverable_CreationDate() {
		return (EAttribute) deliverableEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getDeliverable_Archived() {
		return (EAttribute) deliverableEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getDeliverable_Filtered() {
		return (EAttribute) deliverableEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getDeliverable_SequenceValue() {
		return (EAttribute) deliverableEClass.getEStructuralFeatures().get(7);
	}

	public EClass getAttributeHandle() {
		return attributeHandleEClass;
	}

	public EClass getAttribute() {
		return attributeEClass;
	}

	public EAttribute getAttribute_Identifier() {
		return (EAttribute) attributeEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getAttribute_DisplayName() {
		return (EAttribute) attributeEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getAttribute_AttributeType() {
		return (EAttribute) attributeEClass.getEStructuralFeatures().get(2);
	}

	public EReference getAttribute_ProjectArea() {
		return (EReference) attributeEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getAttribute_BuiltIn() {
		return (EAttribute) attributeEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getAttribute_ReadOnly() {
		return (EAttribute) attributeEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getAttribute_Internal() {
		return (EAttribute) attributeEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getAttribute_Archived() {
		return (EAttribute) attributeEClass.getEStructuralFeatures().get(7);
	}

	public EClass getAttachmentHandle() {
		return attachmentHandleEClass;
	}

	public EClass getAttachment() {
		return attachmentEClass;
	}

	public EAttribute getAttachment_Id() {
		return (EAttribute) attachmentEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getAttachment_Name() {
		return (EAttribute) attachmentEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getAttachment_Description() {
		return (EAttribute) attachmentEClass.getEStructuralFeatures().get(2);
	}

	public EReference getAttachment_Content() {
		return (EReference) attachmentEClass.getEStructuralFeatures().get(3);
	}

	public EReference getAttachment_ProjectArea() {
		return (EReference) attachmentEClass.getEStructuralFeatures().get(4);
	}

	public EClass getCategoryHandle() {
		return categoryHandleEClass;
	}

	public EClass getCategoryHandleFacade() {
		return categoryHandleFacadeEClass;
	}

	public EClass getWorkItemHandleFacade() {
		return workItemHandleFacadeEClass;
	}

	public EClass getCategory() {
		return categoryEClass;
	}

	public EReference getCategory_ProjectArea() {
		return (EReference) categoryEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getCategory_Name() {
		return (EAttribute) categoryEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getCategory_InternalDescription() {
		return (EAttribute) categoryEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getCategory_InternalCategoryId() {
		return (EAttribute) categoryEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getCategory_Filtered() {
		return (EAttribute) categoryEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getCategory_Archived() {
		return (EAttribute) categoryEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getCategory_DefaultCategory() {
		return (EAttribute) categoryEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getCategory_ReadAccessEnabled() {
		return (EAttribute) categoryEClass.getEStructuralFeatures().get(7);
	}

	public EReference getCategory_DefaultTeamArea() {
		return (EReference) categoryEClass.getEStructuralFeatures().get(8);
	}

	public EReference getCategory_TeamAreas() {
		return (EReference) categoryEClass.getEStructuralFeatures().get(9);
	}

	private boolean isCreated = false;

	public EClass getWorkItemHandle() {
		return workItemHandleEClass;
	}

	public EClass getWorkItem() {
		return workItemEClass;
	}

	public EAttribute getWorkItem_Id() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getWorkItem_WorkItemType() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getWorkItem_Summary() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getWorkItem_Description() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(3);
	}

	public EReference getWorkItem_ProjectArea() {
		return (EReference) workItemEClass.getEStructuralFeatures().get(4);
	}

	public EReference getWorkItem_Owner() {
		return (EReference) workItemEClass.getEStructuralFeatures().get(5);
	}

	public EReference getWorkItem_Creator() {
		return (EReference) workItemEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getWorkItem_CreationDate() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getWorkItem_InternalState() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getWorkItem_InternalResolution() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(9);
	}

	public EAttribute getWorkItem_ResolutionDate() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(10);
	}

	public EReference getWorkItem_Resolver() {
		return (EReference) workItemEClass.getEStructuralFeatures().get(11);
	}

	public EAttribute getWorkItem_InternalSeverity() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(12);
	}

	public EAttribute getWorkItem_InternalPriority() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(13);
	}

	public EReference getWorkItem_Category() {
		return (EReference) workItemEClass.getEStructuralFeatures().get(14);
	}

	public EReference getWorkItem_Target() {
		return (EReference) workItemEClass.getEStructuralFeatures().get(15);
	}

	public EReference getWorkItem_FoundIn() {
		return (EReference) workItemEClass.getEStructuralFeatures().get(16);
	}

	public EAttribute getWorkItem_DueDate() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(17);
	}

	public EAttribute getWorkItem_Duration() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(18);
	}

	public EAttribute getWorkItem_CorrectedEstimate() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(19);
	}

	public EAttribute getWorkItem_TimeSpent() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(20);
	}

	public EAttribute getWorkItem_InternalTags() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(21);
	}

	public EAttribute getWorkItem_InternalSequenceValue() {
		return (EAttribute) workItemEClass.getEStructuralFeatures().get(22);
	}

	public EReference getWorkItem_InternalComments() {
		return (EReference) workItemEClass.getEStructuralFeatures().get(23);
	}

	public EReference getWorkItem_InternalSubscriptions() {
		return (EReference) workItemEClass.getEStructuralFeatures().get(24);
	}

	public EReference getWorkItem_InternalApprovalDescriptors() {
		return (EReference) workItemEClass.getEStructuralFeatures().get(25);
	}

	public EReference getWorkItem_InternalApprovals() {
		return (EReference) workItemEClass.getEStructuralFeatures().get(26);
	}

	public EReference getWorkItem_CustomAttributes() {
		return (EReference) workItemEClass.getEStructuralFeatures().get(27);
	}

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		approvalDescriptorEClass = createEClass(APPROVAL_DESCRIPTOR);
		createEAttribute(approvalDescriptorEClass, APPROVAL_DESCRIPTOR__ID);
		createEAttribute(approvalDescriptorEClass, APPROVAL_DESCRIPTOR__NAME);
		createEAttribute(approvalDescriptorEClass, APPROVAL_DESCRIPTOR__TYPE_IDENTIFIER);
		createEAttribute(approvalDescriptorEClass, APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_IDENTIFIER);
		createEAttribute(approvalDescriptorEClass, APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_DATE);
		createEAttribute(approvalDescriptorEClass, APPROVAL_DESCRIPTOR__DUE_DATE);
		approvalEClass = createEClass(APPROVAL);
		createEAttribute(approvalEClass, APPROVAL__DESCRIPTOR_ID);
		createEReference(approvalEClass, APPROVAL__APPROVER);
		createEAttribute(approvalEClass, APPROVAL__STATE_IDENTIFIER);
		createEAttribute(approvalEClass, APPROVAL__STATE_DATE);
		commentEClass = createEClass(COMMENT);
		createEAttribute(commentEClass, COMMENT__CONTENT);
		createEAttribute(commentEClass, COMMENT__CREATION_DATE);
		createEReference(commentEClass, COMMENT__CREATOR);
		deliverableHandleEClass = createEClass(DELIVERABLE_HANDLE);
		deliverableEClass = createEClass(DELIVERABLE);
		createEReference(deliverableEClass, DELIVERABLE__PROJECT_AREA);
		createEAttribute(deliverableEClass, DELIVERABLE__NAME);
		createEAttribute(deliverableEClass, DELIVERABLE__DESCRIPTION);
		createEReference(deliverableEClass, DELIVERABLE__ARTIFACT);
		createEAttribute(deliverableEClass, DELIVERABLE__CREATION_DATE);
		createEAttribute(deliverableEClass, DELIVERABLE__ARCHIVED);
		createEAttribute(deliverableEClass, DELIVERABLE__FILTERED);
		createEAttribute(deliverableEClass, DELIVERABLE__SEQUENCE_VALUE);
		attributeHandleEClass = createEClass(ATTRIBUTE_HANDLE);
		attributeEClass = createEClass(ATTRIBUTE);
		createEAttribute(attributeEClass, ATTRIBUTE__IDENTIFIER);
		createEAttribute(attributeEClass, ATTRIBUTE__DISPLAY_NAME);
		createEAttribute(attributeEClass, ATTRIBUTE__ATTRIBUTE_TYPE);
		createEReference(attributeEClass, ATTRIBUTE__PROJECT_AREA);
		createEAttribute(attributeEClass, ATTRIBUTE__BUILT_IN);
		createEAttribute(attributeEClass, ATTRIBUTE__READ_ONLY);
		createEAttribute(attributeEClass, ATTRIBUTE__INTERNAL);
		createEAttribute(attributeEClass, ATTRIBUTE__ARCHIVED);
		attachmentHandleEClass = createEClass(ATTACHMENT_HANDLE);
		attachmentEClass = createEClass(ATTACHMENT);
		createEAttribute(attachmentEClass, ATTACHMENT__ID);
		createEAttribute(attachmentEClass, ATTACHMENT__NAME);
		createEAttribute(attachmentEClass, ATTACHMENT__DESCRIPTION);
		createEReference(attachmentEClass, ATTACHMENT__CONTENT);
		createEReference(attachmentEClass, ATTACHMENT__PROJECT_AREA);
		categoryHandleEClass = createEClass(CATEGORY_HANDLE);
		categoryEClass = createEClass(CATEGORY);
		createEReference(categoryEClass, CATEGORY__PROJECT_AREA);
		createEAttribute(categoryEClass, CATEGORY__NAME);
		createEAttribute(categoryEClass, CATEGORY__INTERNAL_DESCRIPTION);
		createEAttribute(categoryEClass, CATEGORY__INTERNAL_CATEGORY_ID);
		createEAttribute(categoryEClass, CATEGORY__FILTERED);
		createEAttribute(categoryEClass, CATEGORY__ARCHIVED);
		createEAttribute(categoryEClass, CATEGORY__DEFAULT_CATEGORY);
		createEAttribute(categoryEClass, CATEGORY__READ_ACCESS_ENABLED);
		createEReference(categoryEClass, CATEGORY__DEFAULT_TEAM_AREA);
		createEReference(categoryEClass, CATEGORY__TEAM_AREAS);
		workItemHandleEClass = createEClass(WORK_ITEM_HANDLE);
		workItemEClass = createEClass(WORK_ITEM);
		createEAttribute(workItemEClass, WORK_ITEM__ID);
		createEAttribute(workItemEClass, WORK_ITEM__WORK_ITEM_TYPE);
		createEAttribute(workItemEClass, WORK_ITEM__SUMMARY);
		createEAttribute(workItemEClass, WORK_ITEM__DESCRIPTION);
		createEReference(workItemEClass, WORK_ITEM__PROJECT_AREA);
		createEReference(workItemEClass, WORK_ITEM__OWNER);
		createEReference(workItemEClass, WORK_ITEM__CREATOR);
		createEAttribute(workItemEClass, WORK_ITEM__CREATION_DATE);
		createEAttribute(workItemEClass, WORK_ITEM__INTERNAL_STATE);
		createEAttribute(workItemEClass, WORK_ITEM__INTERNAL_RESOLUTION);
		createEAttribute(workItemEClass, WORK_ITEM__RESOLUTION_DATE);
		createEReference(workItemEClass, WORK_ITEM__RESOLVER);
		createEAttribute(workItemEClass, WORK_ITEM__INTERNAL_SEVERITY);
		createEAttribute(workItemEClass, WORK_ITEM__INTERNAL_PRIORITY);
		createEReference(workItemEClass, WORK_ITEM__CATEGORY);
		createEReference(workItemEClass, WORK_ITEM__TARGET);
		createEReference(workItemEClass, WORK_ITEM__FOUND_IN);
		createEAttribute(workItemEClass, WORK_ITEM__DUE_DATE);
		createEAttribute(workItemEClass, WORK_ITEM__DURATION);
		createEAttribute(workItemEClass, WORK_ITEM__CORRECTED_ESTIMATE);
		createEAttribute(workItemEClass, WORK_ITEM__TIME_SPENT);
		createEAttribute(workItemEClass, WORK_ITEM__INTERNAL_TAGS);
		createEAttribute(workItemEClass, WORK_ITEM__INTERNAL_SEQUENCE_VALUE);
		createEReference(workItemEClass, WORK_ITEM__INTERNAL_COMMENTS);
		createEReference(workItemEClass, WORK_ITEM__INTERNAL_SUBSCRIPTIONS);
		createEReference(workItemEClass, WORK_ITEM__INTERNAL_APPROVAL_DESCRIPTORS);
		createEReference(workItemEClass, WORK_ITEM__INTERNAL_APPROVALS);
		createEReference(workItemEClass, WORK_ITEM__CUSTOM_ATTRIBUTES);
		categoryHandleFacadeEClass = createEClass(CATEGORY_HANDLE_FACADE);
		workItemHandleFacadeEClass = createEClass(WORK_ITEM_HANDLE_FACADE);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);

		approvalDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		approvalEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		commentEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		deliverableHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		deliverableEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		deliverableEClass.getESuperTypes().add(this.getDeliverableHandle());
		attributeHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		attributeEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		attributeEClass.getESuperTypes().add(this.getAttributeHandle());
		attachmentHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		attachmentEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		attachmentEClass.getESuperTypes().add(this.getAttachmentHandle());
		categoryHandleFacadeEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandleFacade());
		categoryHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		categoryHandleEClass.getESuperTypes().add(this.getCategoryHandleFacade());
		categoryEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		categoryEClass.getESuperTypes().add(this.getCategoryHandle());
		workItemHandleFacadeEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandleFacade());
		workItemHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		workItemHandleEClass.getESuperTypes().add(this.getWorkItemHandleFacade());
		workItemEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		workItemEClass.getESuperTypes().add(this.getWorkItemHandle());

		initEClass(approvalDescriptorEClass, ApprovalDescriptor.class, "ApprovalDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getApprovalDescriptor_Id(), ecorePackage.getEInt(), "id", null, 0, 1, ApprovalDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getApprovalDescriptor_Name(), ecorePackage.getEString(), "name", null, 0, 1, ApprovalDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getApprovalDescriptor_TypeIdentifier(), ecorePackage.getEString(), "typeIdentifier", null, 0, 1, ApprovalDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getApprovalDescriptor_CumulativeStateIdentifier(), ecorePackage.getEString(), "cumulativeStateIdentifier", null, 0, 1, ApprovalDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getApprovalDescriptor_CumulativeStateDate(), theRepositoryPackage.getTimestamp(), "cumulativeStateDate", null, 0, 1, ApprovalDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getApprovalDescriptor_DueDate(), theRepositoryPackage.getTimestamp(), "dueDate", null, 0, 1, ApprovalDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(approvalEClass, Approval.class, "Approval", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getApproval_DescriptorId(), ecorePackage.getEInt(), "descriptorId", null, 0, 1, Approval.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getApproval_Approver(), theRepositoryPackage.getContributorHandleFacade(), null, "approver", null, 0, 1, Approval.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getApproval_StateIdentifier(), ecorePackage.getEString(), "stateIdentifier", null, 0, 1, Approval.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getApproval_StateDate(), theRepositoryPackage.getTimestamp(), "stateDate", null, 0, 1, Approval.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(commentEClass, Comment.class, "Comment", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getComment_Content(), ecorePackage.getEString(), "content", null, 0, 1, Comment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getComment_CreationDate(), theRepositoryPackage.getTimestamp(), "creationDate", null, 0, 1, Comment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getComment_Creator(), theRepositoryPackage.getContributorHandleFacade(), null, "creator", null, 0, 1, Comment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(deliverableHandleEClass, DeliverableHandle.class, "DeliverableHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(deliverableEClass, Deliverable.class, "Deliverable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getDeliverable_ProjectArea(), theRepositoryPackage.getItemHandleFacade(), null, "projectArea", null, 0, 1, Deliverable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getDeliverable_Name(), ecorePackage.getEString(), "name", null, 0, 1, Deliverable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getDeliverable_Description(), ecorePackage.getEString(), "description", null, 0, 1, Deliverable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getDeliverable_Artifact(), theRepositoryPackage.getItemHandleFacade(), null, "artifact", null, 0, 1, Deliverable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getDeliverable_CreationDate(), theRepositoryPackage.getTimestamp(), "creationDate", null, 0, 1, Deliverable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getDeliverable_Archived(), ecorePackage.getEBoolean(), "archived", null, 0, 1, Deliverable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getDeliverable_Filtered(), ecorePackage.getEBoolean(), "filtered", null, 0, 1, Deliverable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getDeliverable_SequenceValue(), ecorePackage.getEInt(), "sequenceValue", null, 0, 1, Deliverable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(attributeHandleEClass, AttributeHandle.class, "AttributeHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(attributeEClass, Attribute.class, "Attribute", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getAttribute_Identifier(), ecorePackage.getEString(), "identifier", null, 0, 1, Attribute.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getAttribute_DisplayName(), ecorePackage.getEString(), "displayName", null, 0, 1, Attribute.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getAttribute_AttributeType(), ecorePackage.getEString(), "attributeType", null, 0, 1, Attribute.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getAttribute_ProjectArea(), theRepositoryPackage.getItemHandleFacade(), null, "projectArea", null, 0, 1, Attribute.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getAttribute_BuiltIn(), ecorePackage.getEBoolean(), "builtIn", null, 0, 1, Attribute.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getAttribute_ReadOnly(), ecorePackage.getEBoolean(), "readOnly", null, 0, 1, Attribute.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getAttribute_Internal(), ecorePackage.getEBoolean(), "internal", null, 0, 1, Attribute.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getAttribute_Archived(), ecorePackage.getEBoolean(), "archived", null, 0, 1, Attribute.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(attachmentHandleEClass, AttachmentHandle.class, "AttachmentHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(attachmentEClass, Attachment.class, "Attachment", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getAttachment_Id(), ecorePackage.getEInt(), "id", null, 0, 1, Attachment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getAttachment_Name(), ecorePackage.getEString(), "name", null, 0, 1, Attachment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getAttachment_Description(), ecorePackage.getEString(), "description", null, 0, 1, Attachment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getAttachment_Content(), theRepositoryPackage.getContentFacade(), null, "content", null, 0, 1, Attachment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getAttachment_ProjectArea(), theRepositoryPackage.getItemHandleFacade(), null, "projectArea", null, 0, 1, Attachment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(categoryHandleEClass, CategoryHandle.class, "CategoryHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(categoryHandleFacadeEClass, ICategoryHandle.class, "CategoryHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(categoryEClass, Category.class, "Category", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getCategory_ProjectArea(), theRepositoryPackage.getItemHandleFacade(), null, "projectArea", null, 0, 1, Category.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getCategory_Name(), ecorePackage.getEString(), "name", null, 0, 1, Category.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getCategory_InternalDescription(), ecorePackage.getEString(), "internalDescription", null, 0, 1, Category.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getCategory_InternalCategoryId(), ecorePackage.getEString(), "internalCategoryId", null, 0, 1, Category.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getCategory_Filtered(), ecorePackage.getEBoolean(), "filtered", null, 0, 1, Category.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getCategory_Archived(), ecorePackage.getEBoolean(), "archived", null, 0, 1, Category.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getCategory_DefaultCategory(), ecorePackage.getEBoolean(), "defaultCategory", null, 0, 1, Category.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getCategory_ReadAccessEnabled(), ecorePackage.getEBoolean(), "readAccessEnabled", null, 0, 1, Category.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getCategory_DefaultTeamArea(), theRepositoryPackage.getItemHandleFacade(), null, "defaultTeamArea", null, 0, 1, Category.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getCategory_TeamAreas(), theRepositoryPackage.getItemHandleFacade(), null, "teamAreas", null, 0, -1, Category.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(workItemHandleEClass, WorkItemHandle.class, "WorkItemHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(workItemHandleFacadeEClass, IWorkItemHandle.class, "WorkItemHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(workItemEClass, WorkItem.class, "WorkItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getWorkItem_Id(), ecorePackage.getEInt(), "id", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getWorkItem_WorkItemType(), ecorePackage.getEString(), "workItemType", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getWorkItem_Summary(), ecorePackage.getEString(), "summary", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getWorkItem_Description(), ecorePackage.getEString(), "description", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getWorkItem_ProjectArea(), theRepositoryPackage.getItemHandleFacade(), null, "projectArea", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getWorkItem_Owner(), theRepositoryPackage.getContributorHandleFacade(), null, "owner", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getWorkItem_Creator(), theRepositoryPackage.getContributorHandleFacade(), null, "creator", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getWorkItem_CreationDate(), theRepositoryPackage.getTimestamp(), "creationDate", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getWorkItem_InternalState(), ecorePackage.getEString(), "internalState", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getWorkItem_InternalResolution(), ecorePackage.getEString(), "internalResolution", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getWorkItem_ResolutionDate(), theRepositoryPackage.getTimestamp(), "resolutionDate", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getWorkItem_Resolver(), theRepositoryPackage.getContributorHandleFacade(), null, "resolver", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getWorkItem_InternalSeverity(), ecorePackage.getEString(), "internalSeverity", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getWorkItem_InternalPriority(), ecorePackage.getEString(), "internalPriority", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getWorkItem_Category(), theRepositoryPackage.getItemHandleFacade(), null, "category", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getWorkItem_Target(), theRepositoryPackage.getItemHandleFacade(), null, "target", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getWorkItem_FoundIn(), theRepositoryPackage.getItemHandleFacade(), null, "foundIn", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getWorkItem_DueDate(), theRepositoryPackage.getTimestamp(), "dueDate", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getWorkItem_Duration(), ecorePackage.getELong(), "duration", "-1", 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute(getWorkItem_CorrectedEstimate(), ecorePackage.getELong(), "correctedEstimate", "-1", 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute(getWorkItem_TimeSpent(), ecorePackage.getELong(), "timeSpent", "-1", 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute(getWorkItem_InternalTags(), ecorePackage.getEString(), "internalTags", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getWorkItem_InternalSequenceValue(), ecorePackage.getEString(), "internalSequenceValue", null, 0, 1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getWorkItem_InternalComments(), this.getComment(), null, "internalComments", null, 0, -1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getWorkItem_InternalSubscriptions(), theRepositoryPackage.getContributorHandleFacade(), null, "internalSubscriptions", null, 0, -1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getWorkItem_InternalApprovalDescriptors(), this.getApprovalDescriptor(), null, "internalApprovalDescriptors", null, 0, -1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getWorkItem_InternalApprovals(), this.getApproval(), null, "internalApprovals", null, 0, -1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getWorkItem_CustomAttributes(), theRepositoryPackage.getItemHandleFacade(), null, "customAttributes", null, 0, -1, WorkItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		createResource(eNS_URI);
	}
}
