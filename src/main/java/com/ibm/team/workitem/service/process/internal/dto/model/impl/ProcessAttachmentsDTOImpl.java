/*
 * Holds one unsettable list of ProcessAttachment references as an EMF model object whose class
 * comes from DtoPackage, with the list as feature 0. getProcessAttachments creates the list on
 * first use, and unsetProcessAttachments and isSetProcessAttachments rely on that list's own set
 * state. The reflective eGet, eSet, eUnset and eIsSet methods send feature 0 to these accessors
 * and give any other feature ID to EObjectImpl.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.ProcessAttachment;
import com.ibm.team.workitem.service.process.internal.dto.model.ProcessAttachmentsDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Represents Process Attachment details.
 */
public class ProcessAttachmentsDTOImpl extends EObjectImpl implements ProcessAttachmentsDTO {
	/**
	 * Bit field for attribute values and set flags.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getProcessAttachments() <em>Process Attachments</em>}' reference
	 * list.
	 * 
	 * @see #getProcessAttachments()
	 */
	protected EList processAttachments;


	/**
	 * Constructor
	 */
	protected ProcessAttachmentsDTOImpl() {
		super();
	}


	/**
	 * @see org.eclipse.emf.ecore.impl.EObjectImpl#eStaticClass()
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.PROCESS_ATTACHMENTS_DTO;
	}

	/**
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProcessAttachmentsDTO#getProcessAttachments()
	 */
	@Override
	public List getProcessAttachments() {
		if (processAttachments == null) {
			// The owner and the feature ID 0 passed here go into the list's change notifications,
			// so the ID must stay equal to the case labels in the reflective switches below.
			processAttachments = new EObjectResolvingEList.Unsettable(ProcessAttachment.class, this, 0);
		}
		return processAttachments;
	}

	/**
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProcessAttachmentsDTO#unsetProcessAttachments()
	 */
	@Override
	public void unsetProcessAttachments() {
		// A null list means the feature was never touched, so there is nothing to unset; calling
		// this does not create the list.
		if (processAttachments != null) ((InternalEList.Unsettable)processAttachments).unset();
	}

	/**
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProcessAttachmentsDTO#isSetProcessAttachments()
	 */
	@Override
	public boolean isSetProcessAttachments() {
		// The list's own isSet flag decides, so a list created by the getter but never changed
		// still reports unset.
		if (processAttachments != null && ((InternalEList.Unsettable)processAttachments).isSet())
			return true;
		return false;
	}

    /**
     * @see org.eclipse.emf.ecore.impl.EObjectImpl#eGet(int, boolean, boolean)
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getProcessAttachments();
        }
        // IDs other than 0 are not features of this class and go to the EObjectImpl handling.
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * @see org.eclipse.emf.ecore.impl.EObjectImpl#eSet(int, Object)
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                // Replaces the whole content by clearing and refilling the same list instance;
                // newValue must be a Collection of ProcessAttachment, and a null value fails in
                // addAll after the list has already been cleared.
                getProcessAttachments().clear();
                getProcessAttachments().addAll((Collection) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * @see org.eclipse.emf.ecore.impl.EObjectImpl#eUnset(int)
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetProcessAttachments();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * @see org.eclipse.emf.ecore.impl.EObjectImpl#eIsSet(int)
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetProcessAttachments();
        }
        return super.eIsSet(featureID);
    }

} //ProcessAttachmentsDTOImpl
