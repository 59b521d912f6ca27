/*
 * Creates instances of the work item metamodel's classes, either through one typed method per
 * class or reflectively through create, which maps an EClass's classifier ID to the matching typed
 * method. Each typed method returns a new implementation object. init prefers a factory already
 * held by the EMF package registry and builds a fresh one only when none is found or the lookup
 * fails.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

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

/**
 * Creates the objects of the work item metamodel, for each class of the package.
 */
public class ModelFactoryImpl extends EFactoryImpl implements ModelFactory {
	/**
	 * @return the factory registered for the package, or a new one
	 */
	public static ModelFactory init() {
		// The lookup is by the package's namespace URI, so it returns whatever factory the
		// registered package carries; any exception from the registry is logged through
		// EcorePlugin and treated as a miss.
		try {
			ModelFactory theModelFactory = (ModelFactory) EPackage.Registry.INSTANCE.getEFactory(ModelPackage.eNS_URI);
			if (theModelFactory != null) {
				return theModelFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		// Reached when no factory is registered or the lookup failed; the new instance is not put
		// into the registry here.
		return new ModelFactoryImpl();
	}

	public ModelFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// Dispatches on the classifier ID that ModelPackageImpl assigns to each of the thirteen
		// classes; handle and full classes have separate IDs and yield separate implementation
		// types.
		switch (eClass.getClassifierID()) {
		case ModelPackage.APPROVAL_DESCRIPTOR:
			return createApprovalDescriptor();
		case ModelPackage.APPROVAL:
			return createApproval();
		case ModelPackage.COMMENT:
			return createComment();
		case ModelPackage.DELIVERABLE_HANDLE:
			return createDeliverableHandle();
		case ModelPackage.DELIVERABLE:
			return createDeliverable();
		case ModelPackage.ATTRIBUTE_HANDLE:
			return createAttributeHandle();
		case ModelPackage.ATTRIBUTE:
			return createAttribute();
		case ModelPackage.ATTACHMENT_HANDLE:
			return createAttachmentHandle();
		case ModelPackage.ATTACHMENT:
			return createAttachment();
		case ModelPackage.CATEGORY_HANDLE:
			return createCategoryHandle();
		case ModelPackage.CATEGORY:
			return createCategory();
		case ModelPackage.WORK_ITEM_HANDLE:
			return createWorkItemHandle();
		case ModelPackage.WORK_ITEM:
			return createWorkItem();
		default:
			// Any other ID fails with IllegalArgumentException naming the class.
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public ApprovalDescriptor createApprovalDescriptor() {
		return new ApprovalDescriptorImpl();
	}

	public Approval createApproval() {
		return new ApprovalImpl();
	}

	public Comment createComment() {
		return new CommentImpl();
	}

	public DeliverableHandle createDeliverableHandle() {
		return new DeliverableHandleImpl();
	}

	/**
	 * Returns a new DeliverableImpl, whose constructor is protected, so code outside this package
	 * obtains one here.
	 */
	public Deliverable createDeliverable() {
		return new DeliverableImpl();
	}

	public AttributeHandle createAttributeHandle() {
		return new AttributeHandleImpl();
	}

	public Attribute createAttribute() {
		return new AttributeImpl();
	}

	public AttachmentHandle createAttachmentHandle() {
		return new AttachmentHandleImpl();
	}

	public Attachment createAttachment() {
		return new AttachmentImpl();
	}

	public CategoryHandle createCategoryHandle() {
		return new CategoryHandleImpl();
	}

	public Category createCategory() {
		return new CategoryImpl();
	}

	public WorkItemHandle createWorkItemHandle() {
		return new WorkItemHandleImpl();
	}

	public WorkItem createWorkItem() {
		return new WorkItemImpl();
	}
}
