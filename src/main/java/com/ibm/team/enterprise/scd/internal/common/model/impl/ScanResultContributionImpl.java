/*
 * Implements an EMF model object with a string label (default null) and a contributionData
 * reference to an IContent, each tracked by its own bit in ALL_FLAGS. The label follows the plain
 * set, unset and notify pattern. contributionData also keeps the referenced content object
 * informed: a change calls eInverseRemove on the old content and eInverseAdd on the new one,
 * collects every notification in one NotificationChain, and dispatches that chain after the field
 * changes. The content side can detach itself through eInverseRemove, which clears the field via
 * basicUnsetContributionData without calling back. The reflective methods route feature offsets 1
 * and 2, after subtracting EOFFSET_CORRECTION, to these methods.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IScanResultContribution;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResultContribution;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Scan Result Contribution</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultContributionImpl#getLabel <em>Label</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultContributionImpl#getContributionData <em>Contribution Data</em>}</li>
 * </ul>
 * </p>
 *
 */

public class ScanResultContributionImpl extends HelperImpl implements ScanResultContribution {
	/**
	 * The default value of the '{@link #getLabel() <em>Label</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected static final String LABEL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLabel() <em>Label</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected String label = LABEL_EDEFAULT; protected static final int LABEL_ESETFLAG = 1 << 1;

	/**
	 * The flags representing which features have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getContributionData() <em>Contribution Data</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected IContent contributionData;

	/**
	 * Label uses bit 1 (value 2) and contributionData uses bit 2 (value 4) of ALL_FLAGS.
	 */
	protected static final int CONTRIBUTION_DATA_ESETFLAG = 1 << 2;

	protected ScanResultContributionImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ScdPackage.Literals.SCAN_RESULT_CONTRIBUTION;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String newLabel) {
		// Because the default is null, setLabel(null) leaves getLabel unchanged but raises the
		// bit, so isSetLabel becomes true. No equality check is made, so every call notifies.
		String oldLabel = label;
		label = newLabel;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldLabel, label, !oldLabelESet));
	}

	@Override
	public void unsetLabel() {
		String oldLabel = label;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		// Restores the null default and clears the bit; the set-change flag is true only if the
		// label had been set.
		label = LABEL_EDEFAULT;
		ALL_FLAGS &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldLabel, LABEL_EDEFAULT, oldLabelESet));
	}

	@Override
	public boolean isSetLabel() {
		return (ALL_FLAGS & LABEL_ESETFLAG) != 0;
	}

	@Override
	public IContent getContributionData() {
		return contributionData;
	}

	public NotificationChain basicSetContributionData(IContent newContributionData, NotificationChain msgs) {
		// Updates the field and the bit without touching either content object. Instead of sending
		// the SET notification right away, it appends it to msgs, or makes it the chain when msgs
		// is null, so the caller can dispatch it together with the inverse-update notifications.
		IContent oldContributionData = contributionData;
		contributionData = newContributionData;
		boolean oldContributionDataESet = (ALL_FLAGS & CONTRIBUTION_DATA_ESETFLAG) != 0;
		ALL_FLAGS |= CONTRIBUTION_DATA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldContributionData, newContributionData, !oldContributionDataESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setContributionData(IContent newContributionData) {
		// The inverse updates run only when the object actually changes; passing the current
		// object, including null when the field is already null, takes the else branch.
		if (newContributionData != contributionData) {
			NotificationChain msgs = null;
			if (contributionData != null)
				msgs = ((InternalEObject)contributionData).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
			if (newContributionData != null)
				msgs = ((InternalEObject)newContributionData).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
			// The order matters: detach the old content, attach the new one, then set the field,
			// and finally dispatch all collected notifications in one go.
			msgs = basicSetContributionData(newContributionData, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// For the same object, no inverse calls are made; only the bit is raised and a
			// notification with equal old and new values is sent, whose set-change flag is true
			// only if the reference was previously unset.
			boolean oldContributionDataESet = (ALL_FLAGS & CONTRIBUTION_DATA_ESETFLAG) != 0;
			ALL_FLAGS |= CONTRIBUTION_DATA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, newContributionData, newContributionData, !oldContributionDataESet));
		}
	}

	public NotificationChain basicUnsetContributionData(NotificationChain msgs) {
		// Clears the field and the bit and chains the UNSET notification, without calling the
		// content object; both unsetContributionData and eInverseRemove rely on this.
		IContent oldContributionData = contributionData;
		contributionData = null;
		boolean oldContributionDataESet = (ALL_FLAGS & CONTRIBUTION_DATA_ESETFLAG) != 0;
		ALL_FLAGS &= ~CONTRIBUTION_DATA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldContributionData, null, oldContributionDataESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetContributionData() {
		// A non-null content is detached before the field is cleared, and all resulting
		// notifications are dispatched together.
		if (contributionData != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)contributionData).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetContributionData(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// With a null field there is nothing to detach, so only the bit is cleared. The UNSET
			// notification carries null for both values and marks a set-state change only if the
			// reference had been set, for example by setContributionData(null).
			boolean oldContributionDataESet = (ALL_FLAGS & CONTRIBUTION_DATA_ESETFLAG) != 0;
			ALL_FLAGS &= ~CONTRIBUTION_DATA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, null, null, oldContributionDataESet));
		}
	}

	@Override
	public boolean isSetContributionData() {
		return (ALL_FLAGS & CONTRIBUTION_DATA_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Called by the other end when it releases this object. Case 2 clears the reference
		// through basicUnsetContributionData, so eInverseRemove is not sent back to the content;
		// other IDs go to the superclass.
		switch (featureID - EOFFSET_CORRECTION) {
			case 2:
				return basicUnsetContributionData(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getLabel();
			case 2:
				// No proxy resolution is done for contributionData, so resolve has no effect for
				// either feature.
				return getContributionData();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setLabel((String)newValue);
				return;
			case 2:
				// The value is cast to IContent, so the setter's inverse bookkeeping also applies
				// to reflective sets.
				setContributionData((IContent)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetLabel();
				return;
			case 2:
				unsetContributionData();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetLabel();
			case 2:
				return isSetContributionData();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		// References made through IScanResultContribution map to -1, ScanResultContribution
		// features 1 and 2 keep their IDs, and other base classes go to the superclass.
		if (baseClass == IScanResultContribution.class) {
			return -1;
		}
		if (baseClass == ScanResultContribution.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass form. Otherwise only the label is shown, "<unset>"
		// when its bit is clear, and contributionData is never included.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (label: ");
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * The label feature's ID minus one, so label and contributionData sit at offsets 1 and 2;
	 * every switch and notification in this class depends on those two features having consecutive
	 * IDs.
	 */
	private static final int EOFFSET_CORRECTION = ScdPackage.Literals.SCAN_RESULT_CONTRIBUTION.getFeatureID(ScdPackage.Literals.SCAN_RESULT_CONTRIBUTION__LABEL) - 1;
} //ScanResultContributionImpl
