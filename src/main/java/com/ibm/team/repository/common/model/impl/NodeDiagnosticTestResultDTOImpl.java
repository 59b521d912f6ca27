/*
 * Holds the result of one diagnostic test on a node as an EMF model object: error and warning
 * booleans, when the test ran and how long it took, a status text and a node ID. Each of the six
 * features keeps its value in a field and its explicitly-set state in its own bit of eSetFlags.
 * That lets a primitive holding false or 0 be told apart from one never set. Typed setters and
 * unsetters change the field and bit first and then notify listening adapters. The reflective
 * eGet, eSet, eUnset and eIsSet map feature IDs onto those methods and pass other IDs to
 * HelperImpl.
 */
package com.ibm.team.repository.common.model.impl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.NodeDiagnosticTestResultDTO;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The NodeDiagnosticTestResultDTO of the repository metamodel, with its features kept in fields.
 */
public class NodeDiagnosticTestResultDTOImpl extends HelperImpl implements NodeDiagnosticTestResultDTO {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * The default is false, so isError on a fresh object returns false; only isSetError shows
	 * whether that false was set or is just the default.
	 */
	protected static final boolean ERROR_EDEFAULT = false;

	protected boolean error = ERROR_EDEFAULT;

	/**
	 * The six flags take bits 0 to 5, values 1, 2, 4, 8, 16 and 32; after setError and setStatus,
	 * eSetFlags is 1 | 16 = 17.
	 */
	private static final int ERROR_ESETFLAG = 1 << 0;

	protected static final boolean WARNING_EDEFAULT = false;

	protected boolean warning = WARNING_EDEFAULT;

	private static final int WARNING_ESETFLAG = 1 << 1;

	/**
	 * There is no default time, so getExecutionTime returns null until a value is set.
	 */
	protected static final Timestamp EXECUTION_TIME_EDEFAULT = null;

	protected Timestamp executionTime = EXECUTION_TIME_EDEFAULT;

	private static final int EXECUTION_TIME_ESETFLAG = 1 << 2;

	/**
	 * 0 is both the default and a value a caller can set, so only isSetExecutionDuration tells the
	 * two apart.
	 */
	protected static final int EXECUTION_DURATION_EDEFAULT = 0;

	protected int executionDuration = EXECUTION_DURATION_EDEFAULT;

	private static final int EXECUTION_DURATION_ESETFLAG = 1 << 3;

	protected static final String STATUS_EDEFAULT = null;

	protected String status = STATUS_EDEFAULT;

	private static final int STATUS_ESETFLAG = 1 << 4;

	protected static final String NODE_ID_EDEFAULT = null;

	protected String nodeID = NODE_ID_EDEFAULT;

	private static final int NODE_ID_ESETFLAG = 1 << 5;

	protected NodeDiagnosticTestResultDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.NODE_DIAGNOSTIC_TEST_RESULT_DTO;
	}

	public boolean isError() {
		return error;
	}

	/**
	 * Even setError(false) on a fresh object marks the feature set. Old and new are both false,
	 * but the notification carries an isSet change because the bit was off, and eSetFlags gains
	 * value 1.
	 */
	public void setError(boolean newValue) {
		boolean old = error;
		error = newValue;
		boolean oldESet = (eSetFlags & ERROR_ESETFLAG) != 0;
		eSetFlags |= ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__ERROR, old, error, !oldESet));
	}

	/**
	 * Returns error to false and clears its bit; the notification's isSet change is true only if
	 * the feature had been set.
	 */
	public void unsetError() {
		boolean old = error;
		boolean oldESet = (eSetFlags & ERROR_ESETFLAG) != 0;
		error = ERROR_EDEFAULT;
		eSetFlags &= ~ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__ERROR, old, ERROR_EDEFAULT, oldESet));
	}

	public boolean isSetError() {
		return (eSetFlags & ERROR_ESETFLAG) != 0;
	}

	public boolean isWarning() {
		return warning;
	}

	/**
	 * Same pattern as setError, using bit 1 (value 2); setting the current value again still sends
	 * a notification when listeners exist.
	 */
	public void setWarning(boolean newValue) {
		boolean old = warning;
		warning = newValue;
		boolean oldESet = (eSetFlags & WARNING_ESETFLAG) != 0;
		eSetFlags |= WARNING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__WARNING, old, warning, !oldESet));
	}

	public void unsetWarning() {
		boolean old = warning;
		boolean oldESet = (eSetFlags & WARNING_ESETFLAG) != 0;
		warning = WARNING_EDEFAULT;
		eSetFlags &= ~WARNING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__WARNING, old, WARNING_EDEFAULT, oldESet));
	}

	public boolean isSetWarning() {
		return (eSetFlags & WARNING_ESETFLAG) != 0;
	}

	public Timestamp getExecutionTime() {
		return executionTime;
	}

	/**
	 * The Timestamp reference is stored as passed with no copy, so later changes made through the
	 * caller's object show up in this result.
	 */
	public void setExecutionTime(Timestamp newValue) {
		Timestamp old = executionTime;
		executionTime = newValue;
		boolean oldESet = (eSetFlags & EXECUTION_TIME_ESETFLAG) != 0;
		eSetFlags |= EXECUTION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME, old, executionTime, !oldESet));
	}

	public void unsetExecutionTime() {
		Timestamp old = executionTime;
		boolean oldESet = (eSetFlags & EXECUTION_TIME_ESETFLAG) != 0;
		executionTime = EXECUTION_TIME_EDEFAULT;
		eSetFlags &= ~EXECUTION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME, old, EXECUTION_TIME_EDEFAULT, oldESet));
	}

	public boolean isSetExecutionTime() {
		return (eSetFlags & EXECUTION_TIME_ESETFLAG) != 0;
	}

	public int getExecutionDuration() {
		return executionDuration;
	}

	/**
	 * Any int is accepted, including negatives, and is stored and announced as given.
	 */
	public void setExecutionDuration(int newValue) {
		int old = executionDuration;
		executionDuration = newValue;
		boolean oldESet = (eSetFlags & EXECUTION_DURATION_ESETFLAG) != 0;
		eSetFlags |= EXECUTION_DURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION, old, executionDuration, !oldESet));
	}

	/**
	 * Resets to 0, so getExecutionDuration afterwards matches a duration explicitly set to 0; only
	 * isSetExecutionDuration differs.
	 */
	public void unsetExecutionDuration() {
		int old = executionDuration;
		boolean oldESet = (eSetFlags & EXECUTION_DURATION_ESETFLAG) != 0;
		executionDuration = EXECUTION_DURATION_EDEFAULT;
		eSetFlags &= ~EXECUTION_DURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION, old, EXECUTION_DURATION_EDEFAULT, oldESet));
	}

	public boolean isSetExecutionDuration() {
		return (eSetFlags & EXECUTION_DURATION_ESETFLAG) != 0;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * A null status still counts as set; toString then prints null instead of <unset>.
	 */
	public void setStatus(String newValue) {
		String old = status;
		status = newValue;
		boolean oldESet = (eSetFlags & STATUS_ESETFLAG) != 0;
		eSetFlags |= STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__STATUS, old, status, !oldESet));
	}

	public void unsetStatus() {
		String old = status;
		boolean oldESet = (eSetFlags & STATUS_ESETFLAG) != 0;
		status = STATUS_EDEFAULT;
		eSetFlags &= ~STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__STATUS, old, STATUS_EDEFAULT, oldESet));
	}

	public boolean isSetStatus() {
		return (eSetFlags & STATUS_ESETFLAG) != 0;
	}

	public String getNodeID() {
		return nodeID;
	}

	/**
	 * Uses bit 5 (value 32); as with status, a null node ID still sets the bit.
	 */
	public void setNodeID(String newValue) {
		String old = nodeID;
		nodeID = newValue;
		boolean oldESet = (eSetFlags & NODE_ID_ESETFLAG) != 0;
		eSetFlags |= NODE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__NODE_ID, old, nodeID, !oldESet));
	}

	public void unsetNodeID() {
		String old = nodeID;
		boolean oldESet = (eSetFlags & NODE_ID_ESETFLAG) != 0;
		nodeID = NODE_ID_EDEFAULT;
		eSetFlags &= ~NODE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__NODE_ID, old, NODE_ID_EDEFAULT, oldESet));
	}

	public boolean isSetNodeID() {
		return (eSetFlags & NODE_ID_ESETFLAG) != 0;
	}

	/**
	 * The boolean and int features come back boxed as Boolean and Integer, because eGet returns
	 * Object.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__ERROR:
			return isError();
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__WARNING:
			return isWarning();
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME:
			return getExecutionTime();
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION:
			return getExecutionDuration();
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__STATUS:
			return getStatus();
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__NODE_ID:
			return getNodeID();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Primitive features are unboxed here. A null value for error, warning or executionDuration
	 * throws NullPointerException, and a value of the wrong type throws ClassCastException; in
	 * both cases the feature is left unchanged.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__ERROR:
			setError(((Boolean) newValue).booleanValue());
			return;
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__WARNING:
			setWarning(((Boolean) newValue).booleanValue());
			return;
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME:
			setExecutionTime((Timestamp) newValue);
			return;
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION:
			setExecutionDuration(((Integer) newValue).intValue());
			return;
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__STATUS:
			setStatus((String) newValue);
			return;
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__NODE_ID:
			setNodeID((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each feature ID resets that feature to its default and clears its bit; unknown IDs go to
	 * HelperImpl.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__ERROR:
			unsetError();
			return;
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__WARNING:
			unsetWarning();
			return;
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME:
			unsetExecutionTime();
			return;
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION:
			unsetExecutionDuration();
			return;
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__STATUS:
			unsetStatus();
			return;
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__NODE_ID:
			unsetNodeID();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the set bit, not whether the value differs from its default.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__ERROR:
			return isSetError();
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__WARNING:
			return isSetWarning();
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME:
			return isSetExecutionTime();
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION:
			return isSetExecutionDuration();
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__STATUS:
			return isSetStatus();
		case RepositoryPackage.NODE_DIAGNOSTIC_TEST_RESULT_DTO__NODE_ID:
			return isSetNodeID();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Prints all six features in declaration order. An unset feature prints <unset> even though
	 * its field holds false, 0 or null, so a fresh object shows error: <unset>, warning: <unset>
	 * and so on.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (error: "); //$NON-NLS-1$
		if ((eSetFlags & ERROR_ESETFLAG) != 0) result.append(error); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", warning: "); //$NON-NLS-1$
		if ((eSetFlags & WARNING_ESETFLAG) != 0) result.append(warning); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", executionTime: "); //$NON-NLS-1$
		if ((eSetFlags & EXECUTION_TIME_ESETFLAG) != 0) result.append(executionTime); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", executionDuration: "); //$NON-NLS-1$
		if ((eSetFlags & EXECUTION_DURATION_ESETFLAG) != 0) result.append(executionDuration); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", status: "); //$NON-NLS-1$
		if ((eSetFlags & STATUS_ESETFLAG) != 0) result.append(status); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", nodeID: "); //$NON-NLS-1$
		if ((eSetFlags & NODE_ID_ESETFLAG) != 0) result.append(nodeID); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
