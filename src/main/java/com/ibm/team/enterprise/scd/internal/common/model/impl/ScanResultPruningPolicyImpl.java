package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IScanResultPruningPolicy;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResultPruningPolicy;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Scan Result Pruning Policy</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultPruningPolicyImpl#getSuccessfulResultsToKeep <em>Successful Results To Keep</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultPruningPolicyImpl#getWarningResultsToKeep <em>Warning Results To Keep</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultPruningPolicyImpl#getFailedResultsToKeep <em>Failed Results To Keep</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ScanResultPruningPolicyImpl extends HelperImpl
	implements ScanResultPruningPolicy
{

	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getSuccessfulResultsToKeep() <em>Successful Results To Keep</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSuccessfulResultsToKeep()
	 * @generated
	 * @ordered
	 */
	protected static final int SUCCESSFUL_RESULTS_TO_KEEP_EDEFAULT = 5;

	/**
	 * The cached value of the '{@link #getSuccessfulResultsToKeep() <em>Successful Results To Keep</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSuccessfulResultsToKeep()
	 * @generated
	 * @ordered
	 */
	protected int successfulResultsToKeep = SUCCESSFUL_RESULTS_TO_KEEP_EDEFAULT;

	/**
	 * This is true if the Successful Results To Keep attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SUCCESSFUL_RESULTS_TO_KEEP_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getWarningResultsToKeep() <em>Warning Results To Keep</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWarningResultsToKeep()
	 * @generated
	 * @ordered
	 */
	protected static final int WARNING_RESULTS_TO_KEEP_EDEFAULT = 5;

	/**
	 * The cached value of the '{@link #getWarningResultsToKeep() <em>Warning Results To Keep</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWarningResultsToKeep()
	 * @generated
	 * @ordered
	 */
	protected int warningResultsToKeep = WARNING_RESULTS_TO_KEEP_EDEFAULT;

	/**
	 * This is true if the Warning Results To Keep attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int WARNING_RESULTS_TO_KEEP_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getFailedResultsToKeep() <em>Failed Results To Keep</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFailedResultsToKeep()
	 * @generated
	 * @ordered
	 */
	protected static final int FAILED_RESULTS_TO_KEEP_EDEFAULT = 5;

	/**
	 * The cached value of the '{@link #getFailedResultsToKeep() <em>Failed Results To Keep</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFailedResultsToKeep()
	 * @generated
	 * @ordered
	 */
	protected int failedResultsToKeep = FAILED_RESULTS_TO_KEEP_EDEFAULT;

	/**
	 * This is true if the Failed Results To Keep attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int FAILED_RESULTS_TO_KEEP_ESETFLAG = 1 << 3;

	/**
	 * Offset between the feature IDs of the model class and the local feature numbers 1..3.
	 */
	private static final int EOFFSET_CORRECTION = ScdPackage.Literals.SCAN_RESULT_PRUNING_POLICY.getFeatureID(ScdPackage.Literals.SCAN_RESULT_PRUNING_POLICY__SUCCESSFUL_RESULTS_TO_KEEP) - 1;

	protected ScanResultPruningPolicyImpl() {
        super();
    }

	@Override
    protected EClass eStaticClass() {
        return ScdPackage.Literals.SCAN_RESULT_PRUNING_POLICY;
    }

	public int getSuccessfulResultsToKeep() {
        return successfulResultsToKeep;
    }

	public void setSuccessfulResultsToKeep(int newSuccessfulResultsToKeep) {
        int oldSuccessfulResultsToKeep = successfulResultsToKeep;
        successfulResultsToKeep = newSuccessfulResultsToKeep;
        boolean oldSuccessfulResultsToKeepESet = (ALL_FLAGS & SUCCESSFUL_RESULTS_TO_KEEP_ESETFLAG) != 0;
        ALL_FLAGS |= SUCCESSFUL_RESULTS_TO_KEEP_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldSuccessfulResultsToKeep, successfulResultsToKeep, !oldSuccessfulResultsToKeepESet));
    }

	public void unsetSuccessfulResultsToKeep() {
        int oldSuccessfulResultsToKeep = successfulResultsToKeep;
        boolean oldSuccessfulResultsToKeepESet = (ALL_FLAGS & SUCCESSFUL_RESULTS_TO_KEEP_ESETFLAG) != 0;
        successfulResultsToKeep = SUCCESSFUL_RESULTS_TO_KEEP_EDEFAULT;
        ALL_FLAGS &= ~SUCCESSFUL_RESULTS_TO_KEEP_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldSuccessfulResultsToKeep, SUCCESSFUL_RESULTS_TO_KEEP_EDEFAULT, oldSuccessfulResultsToKeepESet));
    }

	public boolean isSetSuccessfulResultsToKeep() {
        return (ALL_FLAGS & SUCCESSFUL_RESULTS_TO_KEEP_ESETFLAG) != 0;
    }

	public int getWarningResultsToKeep() {
        return warningResultsToKeep;
    }

	public void setWarningResultsToKeep(int newWarningResultsToKeep) {
        int oldWarningResultsToKeep = warningResultsToKeep;
        warningResultsToKeep = newWarningResultsToKeep;
        boolean oldWarningResultsToKeepESet = (ALL_FLAGS & WARNING_RESULTS_TO_KEEP_ESETFLAG) != 0;
        ALL_FLAGS |= WARNING_RESULTS_TO_KEEP_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldWarningResultsToKeep, warningResultsToKeep, !oldWarningResultsToKeepESet));
    }

	public void unsetWarningResultsToKeep() {
        int oldWarningResultsToKeep = warningResultsToKeep;
        boolean oldWarningResultsToKeepESet = (ALL_FLAGS & WARNING_RESULTS_TO_KEEP_ESETFLAG) != 0;
        warningResultsToKeep = WARNING_RESULTS_TO_KEEP_EDEFAULT;
        ALL_FLAGS &= ~WARNING_RESULTS_TO_KEEP_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldWarningResultsToKeep, WARNING_RESULTS_TO_KEEP_EDEFAULT, oldWarningResultsToKeepESet));
    }

	public boolean isSetWarningResultsToKeep() {
        return (ALL_FLAGS & WARNING_RESULTS_TO_KEEP_ESETFLAG) != 0;
    }

	public int getFailedResultsToKeep() {
        return failedResultsToKeep;
    }

	public void setFailedResultsToKeep(int newFailedResultsToKeep) {
        int oldFailedResultsToKeep = failedResultsToKeep;
        failedResultsToKeep = newFailedResultsToKeep;
        boolean oldFailedResultsToKeepESet = (ALL_FLAGS & FAILED_RESULTS_TO_KEEP_ESETFLAG) != 0;
        ALL_FLAGS |= FAILED_RESULTS_TO_KEEP_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldFailedResultsToKeep, failedResultsToKeep, !oldFailedResultsToKeepESet));
    }

	public void unsetFailedResultsToKeep() {
        int oldFailedResultsToKeep = failedResultsToKeep;
        boolean oldFailedResultsToKeepESet = (ALL_FLAGS & FAILED_RESULTS_TO_KEEP_ESETFLAG) != 0;
        failedResultsToKeep = FAILED_RESULTS_TO_KEEP_EDEFAULT;
        ALL_FLAGS &= ~FAILED_RESULTS_TO_KEEP_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldFailedResultsToKeep, FAILED_RESULTS_TO_KEEP_EDEFAULT, oldFailedResultsToKeepESet));
    }

	public boolean isSetFailedResultsToKeep() {
        return (ALL_FLAGS & FAILED_RESULTS_TO_KEEP_ESETFLAG) != 0;
    }

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return new Integer(getSuccessfulResultsToKeep());
            case 2:
                return new Integer(getWarningResultsToKeep());
            case 3:
                return new Integer(getFailedResultsToKeep());
        }
        return super.eGet(featureID, resolve, coreType);
    }

	public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setSuccessfulResultsToKeep(((Integer)newValue).intValue());
                return;
            case 2:
                setWarningResultsToKeep(((Integer)newValue).intValue());
                return;
            case 3:
                setFailedResultsToKeep(((Integer)newValue).intValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

	public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetSuccessfulResultsToKeep();
                return;
            case 2:
                unsetWarningResultsToKeep();
                return;
            case 3:
                unsetFailedResultsToKeep();
                return;
        }
        super.eUnset(featureID);
    }

	public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetSuccessfulResultsToKeep();
            case 2:
                return isSetWarningResultsToKeep();
            case 3:
                return isSetFailedResultsToKeep();
        }
        return super.eIsSet(featureID);
    }

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IScanResultPruningPolicy.class)
        {
            switch (baseFeatureID)
            {
                default: return -1;
            }
        }
        if (baseClass == ScanResultPruningPolicy.class)
        {
            switch (baseFeatureID - EOFFSET_CORRECTION)
            {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                case 3: return 3 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

	@Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (successfulResultsToKeep: ");
        if ((ALL_FLAGS & SUCCESSFUL_RESULTS_TO_KEEP_ESETFLAG) != 0) result.append(successfulResultsToKeep); else result.append("<unset>");
        result.append(", warningResultsToKeep: ");
        if ((ALL_FLAGS & WARNING_RESULTS_TO_KEEP_ESETFLAG) != 0) result.append(warningResultsToKeep); else result.append("<unset>");
        result.append(", failedResultsToKeep: ");
        if ((ALL_FLAGS & FAILED_RESULTS_TO_KEEP_ESETFLAG) != 0) result.append(failedResultsToKeep); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ScanResultPruningPolicyImpl
