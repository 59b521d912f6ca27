package com.ibm.team.build.internal.common.rest.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.BuildResultPruningPolicyDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Build Result Pruning Policy data transfer object of the build's REST service, with its features kept in fields.
 */
public class BuildResultPruningPolicyDTOImpl extends VirtualImpl implements BuildResultPruningPolicyDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final int SUCCESSFUL_RESULTS_TO_KEEP_EDEFAULT = 10;

	protected int successfulResultsToKeep = SUCCESSFUL_RESULTS_TO_KEEP_EDEFAULT;

	protected static final int SUCCESSFUL_RESULTS_TO_KEEP_ESETFLAG = 1 << 0;

	protected static final int FAILED_RESULTS_TO_KEEP_EDEFAULT = 10;

	protected int failedResultsToKeep = FAILED_RESULTS_TO_KEEP_EDEFAULT;

	protected static final int FAILED_RESULTS_TO_KEEP_ESETFLAG = 1 << 1;

	protected static final boolean ENABLED_EDEFAULT = false;

	protected static final int ENABLED_EFLAG = 1 << 2;

	protected static final int ENABLED_ESETFLAG = 1 << 3;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.BUILD_RESULT_PRUNING_POLICY_DTO.getFeatureID(BuildRestDtoPackage.Literals.BUILD_RESULT_PRUNING_POLICY_DTO__SUCCESSFUL_RESULTS_TO_KEEP);

	protected BuildResultPruningPolicyDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.BUILD_RESULT_PRUNING_POLICY_DTO;
	}

	@Override
	public int getSuccessfulResultsToKeep() {
		return successfulResultsToKeep;
	}

	@Override
	public void setSuccessfulResultsToKeep(int newValue) {
		int old = successfulResultsToKeep;
		successfulResultsToKeep = newValue;
		boolean oldESet = (ALL_FLAGS & SUCCESSFUL_RESULTS_TO_KEEP_ESETFLAG) != 0;
		ALL_FLAGS |= SUCCESSFUL_RESULTS_TO_KEEP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, successfulResultsToKeep, !oldESet));
	}

	@Override
	public void unsetSuccessfulResultsToKeep() {
		int old = successfulResultsToKeep;
		boolean oldESet = (ALL_FLAGS & SUCCESSFUL_RESULTS_TO_KEEP_ESETFLAG) != 0;
		successfulResultsToKeep = SUCCESSFUL_RESULTS_TO_KEEP_EDEFAULT;
		ALL_FLAGS &= ~SUCCESSFUL_RESULTS_TO_KEEP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, SUCCESSFUL_RESULTS_TO_KEEP_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetSuccessfulResultsToKeep() {
		return (ALL_FLAGS & SUCCESSFUL_RESULTS_TO_KEEP_ESETFLAG) != 0;
	}

	@Override
	public int getFailedResultsToKeep() {
		return failedResultsToKeep;
	}

	@Override
	public void setFailedResultsToKeep(int newValue) {
		int old = failedResultsToKeep;
		failedResultsToKeep = newValue;
		boolean oldESet = (ALL_FLAGS & FAILED_RESULTS_TO_KEEP_ESETFLAG) != 0;
		ALL_FLAGS |= FAILED_RESULTS_TO_KEEP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, old, failedResultsToKeep, !oldESet));
	}

	@Override
	public void unsetFailedResultsToKeep() {
		int old = failedResultsToKeep;
		boolean oldESet = (ALL_FLAGS & FAILED_RESULTS_TO_KEEP_ESETFLAG) != 0;
		failedResultsToKeep = FAILED_RESULTS_TO_KEEP_EDEFAULT;
		ALL_FLAGS &= ~FAILED_RESULTS_TO_KEEP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, old, FAILED_RESULTS_TO_KEEP_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetFailedResultsToKeep() {
		return (ALL_FLAGS & FAILED_RESULTS_TO_KEEP_ESETFLAG) != 0;
	}

	@Override
	public boolean isEnabled() {
		return (ALL_FLAGS & ENABLED_EFLAG) != 0;
	}

	@Override
	public void setEnabled(boolean newValue) {
		boolean old = (ALL_FLAGS & ENABLED_EFLAG) != 0;
		if (newValue) ALL_FLAGS |= ENABLED_EFLAG; else ALL_FLAGS &= ~ENABLED_EFLAG;
		boolean oldESet = (ALL_FLAGS & ENABLED_ESETFLAG) != 0;
		ALL_FLAGS |= ENABLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, old, newValue, !oldESet));
	}

	@Override
	public void unsetEnabled() {
		boolean old = (ALL_FLAGS & ENABLED_EFLAG) != 0;
		boolean oldESet = (ALL_FLAGS & ENABLED_ESETFLAG) != 0;
		if (ENABLED_EDEFAULT) ALL_FLAGS |= ENABLED_EFLAG; else ALL_FLAGS &= ~ENABLED_EFLAG;
		ALL_FLAGS &= ~ENABLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, old, ENABLED_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetEnabled() {
		return (ALL_FLAGS & ENABLED_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getSuccessfulResultsToKeep();
			case 1:
				return getFailedResultsToKeep();
			case 2:
				return isEnabled() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setSuccessfulResultsToKeep((Integer) newValue);
				return;
			case 1:
				setFailedResultsToKeep((Integer) newValue);
				return;
			case 2:
				setEnabled((Boolean) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetSuccessfulResultsToKeep();
				return;
			case 1:
				unsetFailedResultsToKeep();
				return;
			case 2:
				unsetEnabled();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetSuccessfulResultsToKeep();
			case 1:
				return isSetFailedResultsToKeep();
			case 2:
				return isSetEnabled();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == BuildResultPruningPolicyDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (successfulResultsToKeep: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SUCCESSFUL_RESULTS_TO_KEEP_ESETFLAG) != 0) result.append(successfulResultsToKeep); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", failedResultsToKeep: "); //$NON-NLS-1$
		if ((ALL_FLAGS & FAILED_RESULTS_TO_KEEP_ESETFLAG) != 0) result.append(failedResultsToKeep); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", enabled: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ENABLED_ESETFLAG) != 0) result.append((ALL_FLAGS & ENABLED_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
