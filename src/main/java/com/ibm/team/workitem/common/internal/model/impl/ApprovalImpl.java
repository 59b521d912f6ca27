/*
 * Holds one approval as an EMF object with four features: descriptor id, approver, state
 * identifier and state date. Each feature has a field and a bit in eSetFlags. Its setter stores
 * the value, raises the bit and sends a SET notification when listeners are attached; its unset
 * restores the default, clears the bit and sends UNSET. The reflective eGet, eSet, eUnset and
 * eIsSet route this class's feature ids to those methods and pass any other id to the superclass.
 * The descriptor is not stored: it is looked up on demand among the container's many-valued
 * containments by matching id.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import java.sql.Timestamp;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.workitem.common.internal.model.Approval;
import com.ibm.team.workitem.common.internal.model.ApprovalDescriptor;
import com.ibm.team.workitem.common.internal.model.ModelPackage;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;

/**
 * An approval, with its features kept in fields. Its descriptor is the approval descriptor of the
 * same container that has the approval's descriptor id.
 */
public class ApprovalImpl extends HelperImpl implements Approval {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Value that descriptorId reports before a set and after an unset; isSetDescriptorId, not this
	 * value, tells whether it was set.
	 */
	protected static final int DESCRIPTOR_ID_EDEFAULT = 0;

	protected int descriptorId = DESCRIPTOR_ID_EDEFAULT;

	/**
	 * Bit 0 of eSetFlags; the other features take bits 1 to 3, so no two features may share a bit.
	 */
	private static final int DESCRIPTOR_ID_ESETFLAG = 1 << 0;

	protected static final IContributorHandle APPROVER_EDEFAULT = null;

	protected IContributorHandle approver = APPROVER_EDEFAULT;

	private static final int APPROVER_ESETFLAG = 1 << 1;

	protected static final String STATE_IDENTIFIER_EDEFAULT = null;

	protected String stateIdentifier = STATE_IDENTIFIER_EDEFAULT;

	private static final int STATE_IDENTIFIER_ESETFLAG = 1 << 2;

	protected static final Timestamp STATE_DATE_EDEFAULT = null;

	protected Timestamp stateDate = STATE_DATE_EDEFAULT;

	private static final int STATE_DATE_ESETFLAG = 1 << 3;

	protected ApprovalImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ModelPackage.Literals.APPROVAL;
	}

	public int getDescriptorId() {
		return descriptorId;
	}

	/**
	 * Marks the feature set even when the new value equals the old one or the default, so after
	 * setDescriptorId(0) isSetDescriptorId is true while the value reads as before; the
	 * notification's last argument is true only on the first set, telling listeners the set state
	 * changed.
	 */
	public void setDescriptorId(int newValue) {
		int old = descriptorId;
		descriptorId = newValue;
		boolean oldESet = (eSetFlags & DESCRIPTOR_ID_ESETFLAG) != 0;
		eSetFlags |= DESCRIPTOR_ID_ESETFLAG;
		// eNotificationRequired is false when no adapter listens or delivery is off, and then no
		// notification object is built.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.APPROVAL__DESCRIPTOR_ID, old, descriptorId, !oldESet));
	}

	/**
	 * Restores 0 and clears the bit; unsetting an unset id still sends UNSET, with the set-state
	 * flag false.
	 */
	public void unsetDescriptorId() {
		int old = descriptorId;
		boolean oldESet = (eSetFlags & DESCRIPTOR_ID_ESETFLAG) != 0;
		descriptorId = DESCRIPTOR_ID_EDEFAULT;
		eSetFlags &= ~DESCRIPTOR_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.APPROVAL__DESCRIPTOR_ID, old, DESCRIPTOR_ID_EDEFAULT, oldESet));
	}

	public boolean isSetDescriptorId() {
		return (eSetFlags & DESCRIPTOR_ID_ESETFLAG) != 0;
	}

	public IContributorHandle getApprover() {
		return approver;
	}

	/**
	 * Same steps as setDescriptorId on bit 1; a null approver still counts as set.
	 */
	public void setApprover(IContributorHandle newValue) {
		IContributorHandle old = approver;
		approver = newValue;
		boolean oldESet = (eSetFlags & APPROVER_ESETFLAG) != 0;
		eSetFlags |= APPROVER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.APPROVAL__APPROVER, old, approver, !oldESet));
	}

	public void unsetApprover() {
		IContributorHandle old = approver;
		boolean oldESet = (eSetFlags & APPROVER_ESETFLAG) != 0;
		approver = APPROVER_EDEFAULT;
		eSetFlags &= ~APPROVER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.APPROVAL__APPROVER, old, APPROVER_EDEFAULT, oldESet));
	}

	public boolean isSetApprover() {
		return (eSetFlags & APPROVER_ESETFLAG) != 0;
	}

	public String getStateIdentifier() {
		return stateIdentifier;
	}

	/**
	 * Bit 2; setting null marks the feature set, which differs from unsetStateIdentifier.
	 */
	public void setStateIdentifier(String newValue) {
		String old = stateIdentifier;
		stateIdentifier = newValue;
		boolean oldESet = (eSetFlags & STATE_IDENTIFIER_ESETFLAG) != 0;
		eSetFlags |= STATE_IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.APPROVAL__STATE_IDENTIFIER, old, stateIdentifier, !oldESet));
	}

	public void unsetStateIdentifier() {
		String old = stateIdentifier;
		boolean oldESet = (eSetFlags & STATE_IDENTIFIER_ESETFLAG) != 0;
		stateIdentifier = STATE_IDENTIFIER_EDEFAULT;
		eSetFlags &= ~STATE_IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.APPROVAL__STATE_IDENTIFIER, old, STATE_IDENTIFIER_EDEFAULT, oldESet));
	}

	public boolean isSetStateIdentifier() {
		return (eSetFlags & STATE_IDENTIFIER_ESETFLAG) != 0;
	}

	public Timestamp getStateDate() {
		return stateDate;
	}

	/**
	 * Bit 3, the highest bit this class uses.
	 */
	public void setStateDate(Timestamp newValue) {
		Timestamp old = stateDate;
		stateDate = newValue;
		boolean oldESet = (eSetFlags & STATE_DATE_ESETFLAG) != 0;
		eSetFlags |= STATE_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.APPROVAL__STATE_DATE, old, stateDate, !oldESet));
	}

	public void unsetStateDate() {
		Timestamp old = stateDate;
		boolean oldESet = (eSetFlags & STATE_DATE_ESETFLAG) != 0;
		stateDate = STATE_DATE_EDEFAULT;
		eSetFlags &= ~STATE_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.APPROVAL__STATE_DATE, old, STATE_DATE_EDEFAULT, oldESet));
	}

	public boolean isSetStateDate() {
		return (eSetFlags & STATE_DATE_ESETFLAG) != 0;
	}

	/**
	 * @return the descriptor that the container of this approval holds under the approval's
	 *         descriptor id, or null when the approval is not contained or no such descriptor is
	 *         there
	 */
	public IApprovalDescriptor getDescriptor() {
		// An approval outside any container has no descriptor to look up.
		EObject container = eContainer();
		if (container == null) {
			return null;
		}
		// Scans every containment of the container's class, inherited ones included, in the order
		// getEAllContainments gives; the first match wins, so duplicate ids resolve to the
		// earliest list.
		for (EReference reference : container.eClass().getEAllContainments()) {
			// Single-valued containments are skipped, so a descriptor held alone in one is never
			// found.
			if (!reference.isMany()) {
				continue;
			}
			// Example: with descriptorId 3 and a list holding descriptors with ids 1 and 3, the
			// second is returned. An unset id reads as 0 and so matches a descriptor whose id is
			// 0.
			for (Object value : (List<?>) container.eGet(reference)) {
				if (value instanceof ApprovalDescriptor && ((ApprovalDescriptor) value).getId() == getDescriptorId()) {
					return (ApprovalDescriptor) value;
				}
			}
		}
		return null;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// The int id comes back boxed as an Integer; the other features are returned as stored.
		switch (featureID) {
		case ModelPackage.APPROVAL__DESCRIPTOR_ID:
			return getDescriptorId();
		case ModelPackage.APPROVAL__APPROVER:
			return getApprover();
		case ModelPackage.APPROVAL__STATE_IDENTIFIER:
			return getStateIdentifier();
		case ModelPackage.APPROVAL__STATE_DATE:
			return getStateDate();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ModelPackage.APPROVAL__DESCRIPTOR_ID:
			// Casts and unboxes, so the value must be a non-null Integer.
			setDescriptorId((Integer) newValue);
			return;
		case ModelPackage.APPROVAL__APPROVER:
			setApprover((IContributorHandle) newValue);
			return;
		case ModelPackage.APPROVAL__STATE_IDENTIFIER:
			setStateIdentifier((String) newValue);
			return;
		case ModelPackage.APPROVAL__STATE_DATE:
			setStateDate((Timestamp) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ModelPackage.APPROVAL__DESCRIPTOR_ID:
			unsetDescriptorId();
			return;
		case ModelPackage.APPROVAL__APPROVER:
			unsetApprover();
			return;
		case ModelPackage.APPROVAL__STATE_IDENTIFIER:
			unsetStateIdentifier();
			return;
		case ModelPackage.APPROVAL__STATE_DATE:
			unsetStateDate();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Answers from the set bits, not by comparing values with defaults, so a feature set to
		// its default still counts as set.
		switch (featureID) {
		case ModelPackage.APPROVAL__DESCRIPTOR_ID:
			return isSetDescriptorId();
		case ModelPackage.APPROVAL__APPROVER:
			return isSetApprover();
		case ModelPackage.APPROVAL__STATE_IDENTIFIER:
			return isSetStateIdentifier();
		case ModelPackage.APPROVAL__STATE_DATE:
			return isSetStateDate();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (descriptorId: "); //$NON-NLS-1$
		// Each listed feature prints its value when its bit is set and <unset> otherwise; the
		// approver is not listed. Example: after setDescriptorId(5) alone the tail reads
		// (descriptorId: 5, stateIdentifier: <unset>, stateDate: <unset>).
		if ((eSetFlags & DESCRIPTOR_ID_ESETFLAG) != 0) result.append(descriptorId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", stateIdentifier: "); //$NON-NLS-1$
		if ((eSetFlags & STATE_IDENTIFIER_ESETFLAG) != 0) result.append(stateIdentifier); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", stateDate: "); //$NON-NLS-1$
		if ((eSetFlags & STATE_DATE_ESETFLAG) != 0) result.append(stateDate); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
