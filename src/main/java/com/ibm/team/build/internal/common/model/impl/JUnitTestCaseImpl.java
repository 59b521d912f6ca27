package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.JUnitTestCase;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * The result of one test case, with its features kept in fields; it contains the output of its error or failure.
 */
public class JUnitTestCaseImpl extends HelperImpl implements JUnitTestCase {
	protected String name = null;

	protected String className = null;

	protected int ordinal = 0;

	protected long timeTaken = 0L;

	protected boolean error = false;

	protected boolean failure = false;

	protected IContent errorData;

	protected IContent failureData;

	protected JUnitTestCaseImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.JUNIT_TEST_CASE;
	}

	public String getName() {
		return name;
	}

	public void setName(String newValue) {
		String old = name;
		name = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CASE__NAME, old, name));
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String newValue) {
		String old = className;
		className = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CASE__CLASS_NAME, old, className));
	}

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int newValue) {
		int old = ordinal;
		ordinal = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CASE__ORDINAL, old, ordinal));
	}

	public long getTimeTaken() {
		return timeTaken;
	}

	public void setTimeTaken(long newValue) {
		long old = timeTaken;
		timeTaken = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CASE__TIME_TAKEN, old, timeTaken));
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean newValue) {
		boolean old = error;
		error = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CASE__ERROR, old, error));
	}

	public boolean isFailure() {
		return failure;
	}

	public void setFailure(boolean newValue) {
		boolean old = failure;
		failure = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CASE__FAILURE, old, failure));
	}

	public IContent getErrorData() {
		return errorData;
	}

	public NotificationChain basicSetErrorData(IContent newValue, NotificationChain msgs) {
		IContent old = errorData;
		errorData = newValue;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CASE__ERROR_DATA, old, newValue);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Contains the new content in this object, in place of the old one.
	 */
	public void setErrorData(IContent newValue) {
		if (newValue != errorData) {
			NotificationChain msgs = null;
			if (errorData != null)
				msgs = ((InternalEObject) errorData).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BuildPackage.JUNIT_TEST_CASE__ERROR_DATA, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - BuildPackage.JUNIT_TEST_CASE__ERROR_DATA, null, msgs);
			msgs = basicSetErrorData(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CASE__ERROR_DATA, newValue, newValue));
	}

	public IContent getFailureData() {
		return failureData;
	}

	public NotificationChain basicSetFailureData(IContent newValue, NotificationChain msgs) {
		IContent old = failureData;
		failureData = newValue;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CASE__FAILURE_DATA, old, newValue);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Contains the new content in this object, in place of the old one.
	 */
	public void setFailureData(IContent newValue) {
		if (newValue != failureData) {
			NotificationChain msgs = null;
			if (failureData != null)
				msgs = ((InternalEObject) failureData).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BuildPackage.JUNIT_TEST_CASE__FAILURE_DATA, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - BuildPackage.JUNIT_TEST_CASE__FAILURE_DATA, null, msgs);
			msgs = basicSetFailureData(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CASE__FAILURE_DATA, newValue, newValue));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_CASE__ERROR_DATA:
			return basicSetErrorData(null, msgs);
		case BuildPackage.JUNIT_TEST_CASE__FAILURE_DATA:
			return basicSetFailureData(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_CASE__NAME:
			return getName();
		case BuildPackage.JUNIT_TEST_CASE__CLASS_NAME:
			return getClassName();
		case BuildPackage.JUNIT_TEST_CASE__ORDINAL:
			return getOrdinal();
		case BuildPackage.JUNIT_TEST_CASE__TIME_TAKEN:
			return getTimeTaken();
		case BuildPackage.JUNIT_TEST_CASE__ERROR:
			return isError();
		case BuildPackage.JUNIT_TEST_CASE__FAILURE:
			return isFailure();
		case BuildPackage.JUNIT_TEST_CASE__ERROR_DATA:
			return getErrorData();
		case BuildPackage.JUNIT_TEST_CASE__FAILURE_DATA:
			return getFailureData();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_CASE__NAME:
			setName((String) newValue);
			return;
		case BuildPackage.JUNIT_TEST_CASE__CLASS_NAME:
			setClassName((String) newValue);
			return;
		case BuildPackage.JUNIT_TEST_CASE__ORDINAL:
			setOrdinal((Integer) newValue);
			return;
		case BuildPackage.JUNIT_TEST_CASE__TIME_TAKEN:
			setTimeTaken((Long) newValue);
			return;
		case BuildPackage.JUNIT_TEST_CASE__ERROR:
			setError((Boolean) newValue);
			return;
		case BuildPackage.JUNIT_TEST_CASE__FAILURE:
			setFailure((Boolean) newValue);
			return;
		case BuildPackage.JUNIT_TEST_CASE__ERROR_DATA:
			setErrorData((IContent) newValue);
			return;
		case BuildPackage.JUNIT_TEST_CASE__FAILURE_DATA:
			setFailureData((IContent) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_CASE__NAME:
			setName(null);
			return;
		case BuildPackage.JUNIT_TEST_CASE__CLASS_NAME:
			setClassName(null);
			return;
		case BuildPackage.JUNIT_TEST_CASE__ORDINAL:
			setOrdinal(0);
			return;
		case BuildPackage.JUNIT_TEST_CASE__TIME_TAKEN:
			setTimeTaken(0L);
			return;
		case BuildPackage.JUNIT_TEST_CASE__ERROR:
			setError(false);
			return;
		case BuildPackage.JUNIT_TEST_CASE__FAILURE:
			setFailure(false);
			return;
		case BuildPackage.JUNIT_TEST_CASE__ERROR_DATA:
			setErrorData(null);
			return;
		case BuildPackage.JUNIT_TEST_CASE__FAILURE_DATA:
			setFailureData(null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_CASE__NAME:
			return name != null;
		case BuildPackage.JUNIT_TEST_CASE__CLASS_NAME:
			return className != null;
		case BuildPackage.JUNIT_TEST_CASE__ORDINAL:
			return ordinal != 0;
		case BuildPackage.JUNIT_TEST_CASE__TIME_TAKEN:
			return timeTaken != 0;
		case BuildPackage.JUNIT_TEST_CASE__ERROR:
			return error;
		case BuildPackage.JUNIT_TEST_CASE__FAILURE:
			return failure;
		case BuildPackage.JUNIT_TEST_CASE__ERROR_DATA:
			return errorData != null;
		case BuildPackage.JUNIT_TEST_CASE__FAILURE_DATA:
			return failureData != null;
		}
		return super.eIsSet(featureID);
	}
}
