package com.ibm.team.repository.service.diagnostic.diagnostictests.impl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnostictestsPackage;

/**
 * The result of a diagnostic test, with its features kept in fields: the test and the node that
 * ran it, its status and descriptions, the content of its service output, and when and how long
 * it ran.
 */
public class DiagnosticTestResultItemImpl extends SimpleItemImpl implements DiagnosticTestResultItem {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String TEST_ID_EDEFAULT = null;

	protected String testId = TEST_ID_EDEFAULT;

	private static final int TEST_ID_ESETFLAG = 1 << 0;

	protected static final String NODE_ID_EDEFAULT = null;

	protected String nodeId = NODE_ID_EDEFAULT;

	private static final int NODE_ID_ESETFLAG = 1 << 1;

	protected static final String STATUS_EDEFAULT = null;

	protected String status = STATUS_EDEFAULT;

	private static final int STATUS_ESETFLAG = 1 << 2;

	protected static final String SHORT_STATUS_DESCRIPTION_EDEFAULT = null;

	protected String shortStatusDescription = SHORT_STATUS_DESCRIPTION_EDEFAULT;

	private static final int SHORT_STATUS_DESCRIPTION_ESETFLAG = 1 << 3;

	protected static final String LONG_STATUS_DESCRIPTION_EDEFAULT = null;

	protected String longStatusDescription = LONG_STATUS_DESCRIPTION_EDEFAULT;

	private static final int LONG_STATUS_DESCRIPTION_ESETFLAG = 1 << 4;

	protected IContent serviceFileOutput;

	private static final int SERVICE_FILE_OUTPUT_ESETFLAG = 1 << 5;

	protected static final Timestamp EXECUTION_TIME_EDEFAULT = null;

	protected Timestamp executionTime = EXECUTION_TIME_EDEFAULT;

	private static final int EXECUTION_TIME_ESETFLAG = 1 << 6;

	protected static final int EXECUTION_DURATION_EDEFAULT = 0;

	protected int executionDuration = EXECUTION_DURATION_EDEFAULT;

	private static final int EXECUTION_DURATION_ESETFLAG = 1 << 7;

	protected DiagnosticTestResultItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DiagnostictestsPackage.Literals.DIAGNOSTIC_TEST_RESULT_ITEM;
	}

	public String getTestId() {
		return testId;
	}

	public void setTestId(String newValue) {
		String old = testId;
		testId = newValue;
		boolean oldESet = (eSetFlags & TEST_ID_ESETFLAG) != 0;
		eSetFlags |= TEST_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__TEST_ID, old, testId, !oldESet));
	}

	public void unsetTestId() {
		String old = testId;
		boolean oldESet = (eSetFlags & TEST_ID_ESETFLAG) != 0;
		testId = TEST_ID_EDEFAULT;
		eSetFlags &= ~TEST_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__TEST_ID, old, TEST_ID_EDEFAULT, oldESet));
	}

	public boolean isSetTestId() {
		return (eSetFlags & TEST_ID_ESETFLAG) != 0;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String newValue) {
		String old = nodeId;
		nodeId = newValue;
		boolean oldESet = (eSetFlags & NODE_ID_ESETFLAG) != 0;
		eSetFlags |= NODE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__NODE_ID, old, nodeId, !oldESet));
	}

	public void unsetNodeId() {
		String old = nodeId;
		boolean oldESet = (eSetFlags & NODE_ID_ESETFLAG) != 0;
		nodeId = NODE_ID_EDEFAULT;
		eSetFlags &= ~NODE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__NODE_ID, old, NODE_ID_EDEFAULT, oldESet));
	}

	public boolean isSetNodeId() {
		return (eSetFlags & NODE_ID_ESETFLAG) != 0;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String newValue) {
		String old = status;
		status = newValue;
		boolean oldESet = (eSetFlags & STATUS_ESETFLAG) != 0;
		eSetFlags |= STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__STATUS, old, status, !oldESet));
	}

	public void unsetStatus() {
		String old = status;
		boolean oldESet = (eSetFlags & STATUS_ESETFLAG) != 0;
		status = STATUS_EDEFAULT;
		eSetFlags &= ~STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__STATUS, old, STATUS_EDEFAULT, oldESet));
	}

	public boolean isSetStatus() {
		return (eSetFlags & STATUS_ESETFLAG) != 0;
	}

	public String getShortStatusDescription() {
		return shortStatusDescription;
	}

	public void setShortStatusDescription(String newValue) {
		String old = shortStatusDescription;
		shortStatusDescription = newValue;
		boolean oldESet = (eSetFlags & SHORT_STATUS_DESCRIPTION_ESETFLAG) != 0;
		eSetFlags |= SHORT_STATUS_DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SHORT_STATUS_DESCRIPTION, old, shortStatusDescription, !oldESet));
	}

	public void unsetShortStatusDescription() {
		String old = shortStatusDescription;
		boolean oldESet = (eSetFlags & SHORT_STATUS_DESCRIPTION_ESETFLAG) != 0;
		shortStatusDescription = SHORT_STATUS_DESCRIPTION_EDEFAULT;
		eSetFlags &= ~SHORT_STATUS_DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SHORT_STATUS_DESCRIPTION, old, SHORT_STATUS_DESCRIPTION_EDEFAULT, oldESet));
	}

	public boolean isSetShortStatusDescription() {
		return (eSetFlags & SHORT_STATUS_DESCRIPTION_ESETFLAG) != 0;
	}

	public String getLongStatusDescription() {
		return longStatusDescription;
	}

	public void setLongStatusDescription(String newValue) {
		String old = longStatusDescription;
		longStatusDescription = newValue;
		boolean oldESet = (eSetFlags & LONG_STATUS_DESCRIPTION_ESETFLAG) != 0;
		eSetFlags |= LONG_STATUS_DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__LONG_STATUS_DESCRIPTION, old, longStatusDescription, !oldESet));
	}

	public void unsetLongStatusDescription() {
		String old = longStatusDescription;
		boolean oldESet = (eSetFlags & LONG_STATUS_DESCRIPTION_ESETFLAG) != 0;
		longStatusDescription = LONG_STATUS_DESCRIPTION_EDEFAULT;
		eSetFlags &= ~LONG_STATUS_DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__LONG_STATUS_DESCRIPTION, old, LONG_STATUS_DESCRIPTION_EDEFAULT, oldESet));
	}

	public boolean isSetLongStatusDescription() {
		return (eSetFlags & LONG_STATUS_DESCRIPTION_ESETFLAG) != 0;
	}

	public IContent getServiceFileOutput() {
		return serviceFileOutput;
	}

	public NotificationChain basicSetServiceFileOutput(IContent newValue, NotificationChain msgs) {
		IContent old = serviceFileOutput;
		serviceFileOutput = newValue;
		boolean oldESet = (eSetFlags & SERVICE_FILE_OUTPUT_ESETFLAG) != 0;
		eSetFlags |= SERVICE_FILE_OUTPUT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setServiceFileOutput(IContent newValue) {
		if (newValue != serviceFileOutput) {
			NotificationChain msgs = null;
			if (serviceFileOutput != null)
				msgs = ((InternalEObject) serviceFileOutput).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT, null, msgs);
			msgs = basicSetServiceFileOutput(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & SERVICE_FILE_OUTPUT_ESETFLAG) != 0;
			eSetFlags |= SERVICE_FILE_OUTPUT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetServiceFileOutput(NotificationChain msgs) {
		IContent old = serviceFileOutput;
		serviceFileOutput = null;
		boolean oldESet = (eSetFlags & SERVICE_FILE_OUTPUT_ESETFLAG) != 0;
		eSetFlags &= ~SERVICE_FILE_OUTPUT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetServiceFileOutput() {
		if (serviceFileOutput != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) serviceFileOutput).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT, null, msgs);
			msgs = basicUnsetServiceFileOutput(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & SERVICE_FILE_OUTPUT_ESETFLAG) != 0;
			eSetFlags &= ~SERVICE_FILE_OUTPUT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT, null, null, oldESet));
		}
	}

	public boolean isSetServiceFileOutput() {
		return (eSetFlags & SERVICE_FILE_OUTPUT_ESETFLAG) != 0;
	}

	public Timestamp getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(Timestamp newValue) {
		Timestamp old = executionTime;
		executionTime = newValue;
		boolean oldESet = (eSetFlags & EXECUTION_TIME_ESETFLAG) != 0;
		eSetFlags |= EXECUTION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_TIME, old, executionTime, !oldESet));
	}

	public void unsetExecutionTime() {
		Timestamp old = executionTime;
		boolean oldESet = (eSetFlags & EXECUTION_TIME_ESETFLAG) != 0;
		executionTime = EXECUTION_TIME_EDEFAULT;
		eSetFlags &= ~EXECUTION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_TIME, old, EXECUTION_TIME_EDEFAULT, oldESet));
	}

	public boolean isSetExecutionTime() {
		return (eSetFlags & EXECUTION_TIME_ESETFLAG) != 0;
	}

	public int getExecutionDuration() {
		return executionDuration;
	}

	public void setExecutionDuration(int newValue) {
		int old = executionDuration;
		executionDuration = newValue;
		boolean oldESet = (eSetFlags & EXECUTION_DURATION_ESETFLAG) != 0;
		eSetFlags |= EXECUTION_DURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_DURATION, old, executionDuration, !oldESet));
	}

	public void unsetExecutionDuration() {
		int old = executionDuration;
		boolean oldESet = (eSetFlags & EXECUTION_DURATION_ESETFLAG) != 0;
		executionDuration = EXECUTION_DURATION_EDEFAULT;
		eSetFlags &= ~EXECUTION_DURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_DURATION, old, EXECUTION_DURATION_EDEFAULT, oldESet));
	}

	public boolean isSetExecutionDuration() {
		return (eSetFlags & EXECUTION_DURATION_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT:
			return basicUnsetServiceFileOutput(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__TEST_ID:
			return getTestId();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__NODE_ID:
			return getNodeId();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__STATUS:
			return getStatus();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SHORT_STATUS_DESCRIPTION:
			return getShortStatusDescription();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__LONG_STATUS_DESCRIPTION:
			return getLongStatusDescription();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT:
			return getServiceFileOutput();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_TIME:
			return getExecutionTime();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_DURATION:
			return getExecutionDuration();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__TEST_ID:
			setTestId((String) newValue);
			return;
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__NODE_ID:
			setNodeId((String) newValue);
			return;
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__STATUS:
			setStatus((String) newValue);
			return;
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SHORT_STATUS_DESCRIPTION:
			setShortStatusDescription((String) newValue);
			return;
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__LONG_STATUS_DESCRIPTION:
			setLongStatusDescription((String) newValue);
			return;
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT:
			setServiceFileOutput((IContent) newValue);
			return;
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_TIME:
			setExecutionTime((Timestamp) newValue);
			return;
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_DURATION:
			setExecutionDuration(((Integer) newValue).intValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__TEST_ID:
			unsetTestId();
			return;
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__NODE_ID:
			unsetNodeId();
			return;
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__STATUS:
			unsetStatus();
			return;
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SHORT_STATUS_DESCRIPTION:
			unsetShortStatusDescription();
			return;
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__LONG_STATUS_DESCRIPTION:
			unsetLongStatusDescription();
			return;
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT:
			unsetServiceFileOutput();
			return;
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_TIME:
			unsetExecutionTime();
			return;
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_DURATION:
			unsetExecutionDuration();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__TEST_ID:
			return isSetTestId();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__NODE_ID:
			return isSetNodeId();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__STATUS:
			return isSetStatus();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SHORT_STATUS_DESCRIPTION:
			return isSetShortStatusDescription();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__LONG_STATUS_DESCRIPTION:
			return isSetLongStatusDescription();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT:
			return isSetServiceFileOutput();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_TIME:
			return isSetExecutionTime();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_DURATION:
			return isSetExecutionDuration();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (testId: "); //$NON-NLS-1$
		if ((eSetFlags & TEST_ID_ESETFLAG) != 0) result.append(testId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", nodeId: "); //$NON-NLS-1$
		if ((eSetFlags & NODE_ID_ESETFLAG) != 0) result.append(nodeId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", status: "); //$NON-NLS-1$
		if ((eSetFlags & STATUS_ESETFLAG) != 0) result.append(status); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", shortStatusDescription: "); //$NON-NLS-1$
		if ((eSetFlags & SHORT_STATUS_DESCRIPTION_ESETFLAG) != 0) result.append(shortStatusDescription); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", longStatusDescription: "); //$NON-NLS-1$
		if ((eSetFlags & LONG_STATUS_DESCRIPTION_ESETFLAG) != 0) result.append(longStatusDescription); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", executionTime: "); //$NON-NLS-1$
		if ((eSetFlags & EXECUTION_TIME_ESETFLAG) != 0) result.append(executionTime); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", executionDuration: "); //$NON-NLS-1$
		if ((eSetFlags & EXECUTION_DURATION_ESETFLAG) != 0) result.append(executionDuration); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
