/*
 * Holds the outcome of a license upload as an EMF-style data object: three strings and a
 * LicenseTypeDTO policy reference, each with an explicit-set bit in ALL_FLAGS. The string features
 * are plain value slots that send SET and UNSET notifications. The policy reference also keeps the
 * policy object's link to this one. setPolicy and unsetPolicy call eInverseRemove and eInverseAdd
 * on the old and new policy, gather all notifications into one NotificationChain through
 * basicSetPolicy or basicUnsetPolicy, and dispatch it at the end. Both the typed and the
 * reflective methods map feature IDs to local numbers 1 to 4 through EOFFSET_CORRECTION.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.LicenseTypeDTO;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class LicenseUploadResultDTOImpl extends HelperImpl implements LicenseUploadResultDTO {
	/**
	 * Explicit-set bits: 2 for fileName, 4 for keyType, 8 for policy and 16 for agreement.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String FILE_NAME_EDEFAULT = null;

	protected String fileName = FILE_NAME_EDEFAULT;

	protected static final int FILE_NAME_ESETFLAG = 1 << 1;

	protected static final String KEY_TYPE_EDEFAULT = null;

	protected String keyType = KEY_TYPE_EDEFAULT;

	protected static final int KEY_TYPE_ESETFLAG = 1 << 2;

	/**
	 * There is no default constant here; the policy starts null with bit 8 clear, and
	 * basicUnsetPolicy resets it to null.
	 */
	protected LicenseTypeDTO policy;

	protected static final int POLICY_ESETFLAG = 1 << 3;

	protected static final String AGREEMENT_EDEFAULT = null;

	protected String agreement = AGREEMENT_EDEFAULT;

	protected static final int AGREEMENT_ESETFLAG = 1 << 4;

	// Shift between the local feature numbers (1..4) and the feature IDs known to the EClass at runtime
	private static final int EOFFSET_CORRECTION = DtoPackage.Literals.LICENSE_UPLOAD_RESULT_DTO.getFeatureID(DtoPackage.Literals.LICENSE_UPLOAD_RESULT_DTO__FILE_NAME) - 1;

	protected LicenseUploadResultDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.LICENSE_UPLOAD_RESULT_DTO;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public void setFileName(String newFileName) {
		// As in the other string setters, the old bit is read before the OR, so the notification's
		// last argument is true only on the first set, and setting null counts.
		String oldFileName = fileName;
		fileName = newFileName;
		boolean oldFileNameESet = (ALL_FLAGS & FILE_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= FILE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldFileName, fileName, !oldFileNameESet));
	}

	@Override
	public void unsetFileName() {
		String oldFileName = fileName;
		boolean oldFileNameESet = (ALL_FLAGS & FILE_NAME_ESETFLAG) != 0;
		fileName = FILE_NAME_EDEFAULT;
		ALL_FLAGS &= ~FILE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldFileName, FILE_NAME_EDEFAULT, oldFileNameESet));
	}

	@Override
	public boolean isSetFileName() {
		return (ALL_FLAGS & FILE_NAME_ESETFLAG) != 0;
	}

	@Override
	public String getKeyType() {
		return keyType;
	}

	@Override
	public void setKeyType(String newKeyType) {
		String oldKeyType = keyType;
		keyType = newKeyType;
		boolean oldKeyTypeESet = (ALL_FLAGS & KEY_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= KEY_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldKeyType, keyType, !oldKeyTypeESet));
	}

	@Override
	public void unsetKeyType() {
		String oldKeyType = keyType;
		boolean oldKeyTypeESet = (ALL_FLAGS & KEY_TYPE_ESETFLAG) != 0;
		keyType = KEY_TYPE_EDEFAULT;
		ALL_FLAGS &= ~KEY_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldKeyType, KEY_TYPE_EDEFAULT, oldKeyTypeESet));
	}

	@Override
	public boolean isSetKeyType() {
		return (ALL_FLAGS & KEY_TYPE_ESETFLAG) != 0;
	}

	@Override
	public LicenseTypeDTO getPolicy() {
		return policy;
	}

	/**
	 * Changes only this side of the policy link and the flag. Its notification is added to msgs,
	 * or becomes the chain when msgs is null, instead of being sent; the caller handles the
	 * inverse update and the dispatch.
	 */
	public NotificationChain basicSetPolicy(LicenseTypeDTO newPolicy, NotificationChain msgs) {
		LicenseTypeDTO oldPolicy = policy;
		policy = newPolicy;
		boolean oldPolicyESet = (ALL_FLAGS & POLICY_ESETFLAG) != 0;
		ALL_FLAGS |= POLICY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldPolicy, newPolicy, !oldPolicyESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setPolicy(LicenseTypeDTO newPolicy) {
		// A different policy, including null, needs the link moved; the same instance skips the
		// inverse calls and only marks the feature set.
		if (newPolicy != policy) {
			NotificationChain msgs = null;
			// EOPPOSITE_FEATURE_BASE minus the feature ID is EMF's way to name this end when the
			// reference has no declared opposite. The old policy drops its tie to this object
			// before the new one takes it.
			if (policy != null)
				msgs = ((InternalEObject)policy).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (3 + EOFFSET_CORRECTION), null, msgs);
			if (newPolicy != null)
				msgs = ((InternalEObject)newPolicy).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (3 + EOFFSET_CORRECTION), null, msgs);
			// The field and flag change only after both inverse calls, and the single dispatch
			// below sends every collected notification together once the state is final.
			msgs = basicSetPolicy(newPolicy, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldPolicyESet = (ALL_FLAGS & POLICY_ESETFLAG) != 0;
			ALL_FLAGS |= POLICY_ESETFLAG;
			// Setting the same policy again still notifies, with the same object as old and new
			// value; the last argument is true only if the feature was unset before.
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, newPolicy, newPolicy, !oldPolicyESet));
		}
	}

	/**
	 * Mirror of basicSetPolicy: clears the field and the bit and queues an UNSET notification,
	 * leaving the inverse side and the dispatch to the caller.
	 */
	public NotificationChain basicUnsetPolicy(NotificationChain msgs) {
		LicenseTypeDTO oldPolicy = policy;
		policy = null;
		boolean oldPolicyESet = (ALL_FLAGS & POLICY_ESETFLAG) != 0;
		ALL_FLAGS &= ~POLICY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldPolicy, null, oldPolicyESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetPolicy() {
		// If a policy is present, it is detached through eInverseRemove before this side is
		// cleared. If there is none, only the bit is cleared and an UNSET with null old and new
		// values is sent.
		if (policy != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)policy).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (3 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetPolicy(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldPolicyESet = (ALL_FLAGS & POLICY_ESETFLAG) != 0;
			ALL_FLAGS &= ~POLICY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, null, null, oldPolicyESet));
		}
	}

	@Override
	public boolean isSetPolicy() {
		return (ALL_FLAGS & POLICY_ESETFLAG) != 0;
	}

	@Override
	public String getAgreement() {
		return agreement;
	}

	@Override
	public void setAgreement(String newAgreement) {
		String oldAgreement = agreement;
		agreement = newAgreement;
		boolean oldAgreementESet = (ALL_FLAGS & AGREEMENT_ESETFLAG) != 0;
		ALL_FLAGS |= AGREEMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldAgreement, agreement, !oldAgreementESet));
	}

	@Override
	public void unsetAgreement() {
		String oldAgreement = agreement;
		boolean oldAgreementESet = (ALL_FLAGS & AGREEMENT_ESETFLAG) != 0;
		agreement = AGREEMENT_EDEFAULT;
		ALL_FLAGS &= ~AGREEMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldAgreement, AGREEMENT_EDEFAULT, oldAgreementESet));
	}

	@Override
	public boolean isSetAgreement() {
		return (ALL_FLAGS & AGREEMENT_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Called back through the inverse protocol for local feature 3. basicUnsetPolicy clears
		// only this side, so no eInverseRemove is sent back to the policy and the exchange does
		// not loop.
		switch (featureID - EOFFSET_CORRECTION) {
			case 3:
				return basicUnsetPolicy(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getFileName();
			case 2:
				return getKeyType();
			case 3:
				return getPolicy();
			case 4:
				return getAgreement();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setFileName((String)newValue);
				return;
			case 2:
				setKeyType((String)newValue);
				return;
			case 3:
				// A reflective set of the policy takes the full setPolicy path, so the inverse
				// link and notifications are kept; a value that is not a LicenseTypeDTO throws
				// ClassCastException.
				setPolicy((LicenseTypeDTO)newValue);
				return;
			case 4:
				setAgreement((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetFileName();
				return;
			case 2:
				unsetKeyType();
				return;
			case 3:
				unsetPolicy();
				return;
			case 4:
				unsetAgreement();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// As with the typed isSet methods, a policy that was set to null reports true.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetFileName();
			case 2:
				return isSetKeyType();
			case 3:
				return isSetPolicy();
			case 4:
				return isSetAgreement();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// Only IDs given in terms of the LicenseUploadResultDTO interface are mapped; the four
		// come back unchanged, and any other ID from that interface gives -1.
		if (baseClass == LicenseUploadResultDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		// Lists the three string features, printing <unset> for clear bits; the policy is not
		// printed.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (fileName: ");
		if ((ALL_FLAGS & FILE_NAME_ESETFLAG) != 0) result.append(fileName); else result.append("<unset>");
		result.append(", keyType: ");
		if ((ALL_FLAGS & KEY_TYPE_ESETFLAG) != 0) result.append(keyType); else result.append("<unset>");
		result.append(", agreement: ");
		if ((ALL_FLAGS & AGREEMENT_ESETFLAG) != 0) result.append(agreement); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
