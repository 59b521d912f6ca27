package com.ibm.team.build.internal.common.model.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.JUnitTestClass;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

/**
 * The JUnit results of one test class, with its features kept in fields; it contains its test cases.
 */
public class JUnitTestClassImpl extends AuditableImpl implements JUnitTestClass {
	protected IBuildResultHandle buildResult;

	protected String className = null;

	protected int ordinal = 0;

	protected long timeTaken = 0L;

	protected int testCount = 0;

	protected int errorCount = 0;

	protected int failureCount = 0;

	protected EList<IJUnitTestCase> testCases;

	protected JUnitTestClassImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.JUNIT_TEST_CLASS;
	}

	public IBuildResultHandle getBuildResult() {
		return buildResult;
	}

	public void setBuildResult(IBuildResultHandle newValue) {
		IBuildResultHandle old = buildResult;
		buildResult = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CLASS__BUILD_RESULT, old, buildResult));
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String newValue) {
		String old = className;
		className = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CLASS__CLASS_NAME, old, className));
	}

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int newValue) {
		int old = ordinal;
		ordinal = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CLASS__ORDINAL, old, ordinal));
	}

	public long getTimeTaken() {
		return timeTaken;
	}

	public void setTimeTaken(long newValue) {
		long old = timeTaken;
		timeTaken = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CLASS__TIME_TAKEN, old, timeTaken));
	}

	public int getTestCount() {
		return testCount;
	}

	public void setTestCount(int newValue) {
		int old = testCount;
		testCount = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CLASS__TEST_COUNT, old, testCount));
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int newValue) {
		int old = errorCount;
		errorCount = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CLASS__ERROR_COUNT, old, errorCount));
	}

	public int getFailureCount() {
		return failureCount;
	}

	public void setFailureCount(int newValue) {
		int old = failureCount;
		failureCount = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_CLASS__FAILURE_COUNT, old, failureCount));
	}

	public List<IJUnitTestCase> getTestCases() {
		if (testCases == null)
			testCases = new EObjectContainmentEList<IJUnitTestCase>(IJUnitTestCase.class, this, BuildPackage.JUNIT_TEST_CLASS__TEST_CASES);
		return testCases;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_CLASS__TEST_CASES:
			return ((InternalEList<?>) getTestCases()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_CLASS__BUILD_RESULT:
			return getBuildResult();
		case BuildPackage.JUNIT_TEST_CLASS__CLASS_NAME:
			return getClassName();
		case BuildPackage.JUNIT_TEST_CLASS__ORDINAL:
			return getOrdinal();
		case BuildPackage.JUNIT_TEST_CLASS__TIME_TAKEN:
			return getTimeTaken();
		case BuildPackage.JUNIT_TEST_CLASS__TEST_COUNT:
			return getTestCount();
		case BuildPackage.JUNIT_TEST_CLASS__ERROR_COUNT:
			return getErrorCount();
		case BuildPackage.JUNIT_TEST_CLASS__FAILURE_COUNT:
			return getFailureCount();
		case BuildPackage.JUNIT_TEST_CLASS__TEST_CASES:
			return getTestCases();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_CLASS__BUILD_RESULT:
			setBuildResult((IBuildResultHandle) newValue);
			return;
		case BuildPackage.JUNIT_TEST_CLASS__CLASS_NAME:
			setClassName((String) newValue);
			return;
		case BuildPackage.JUNIT_TEST_CLASS__ORDINAL:
			setOrdinal((Integer) newValue);
			return;
		case BuildPackage.JUNIT_TEST_CLASS__TIME_TAKEN:
			setTimeTaken((Long) newValue);
			return;
		case BuildPackage.JUNIT_TEST_CLASS__TEST_COUNT:
			setTestCount((Integer) newValue);
			return;
		case BuildPackage.JUNIT_TEST_CLASS__ERROR_COUNT:
			setErrorCount((Integer) newValue);
			return;
		case BuildPackage.JUNIT_TEST_CLASS__FAILURE_COUNT:
			setFailureCount((Integer) newValue);
			return;
		case BuildPackage.JUNIT_TEST_CLASS__TEST_CASES:
			getTestCases().clear();
			getTestCases().addAll((Collection<? extends IJUnitTestCase>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_CLASS__BUILD_RESULT:
			setBuildResult(null);
			return;
		case BuildPackage.JUNIT_TEST_CLASS__CLASS_NAME:
			setClassName(null);
			return;
		case BuildPackage.JUNIT_TEST_CLASS__ORDINAL:
			setOrdinal(0);
			return;
		case BuildPackage.JUNIT_TEST_CLASS__TIME_TAKEN:
			setTimeTaken(0L);
			return;
		case BuildPackage.JUNIT_TEST_CLASS__TEST_COUNT:
			setTestCount(0);
			return;
		case BuildPackage.JUNIT_TEST_CLASS__ERROR_COUNT:
			setErrorCount(0);
			return;
		case BuildPackage.JUNIT_TEST_CLASS__FAILURE_COUNT:
			setFailureCount(0);
			return;
		case BuildPackage.JUNIT_TEST_CLASS__TEST_CASES:
			getTestCases().clear();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_CLASS__BUILD_RESULT:
			return buildResult != null;
		case BuildPackage.JUNIT_TEST_CLASS__CLASS_NAME:
			return className != null;
		case BuildPackage.JUNIT_TEST_CLASS__ORDINAL:
			return ordinal != 0;
		case BuildPackage.JUNIT_TEST_CLASS__TIME_TAKEN:
			return timeTaken != 0;
		case BuildPackage.JUNIT_TEST_CLASS__TEST_COUNT:
			return testCount != 0;
		case BuildPackage.JUNIT_TEST_CLASS__ERROR_COUNT:
			return errorCount != 0;
		case BuildPackage.JUNIT_TEST_CLASS__FAILURE_COUNT:
			return failureCount != 0;
		case BuildPackage.JUNIT_TEST_CLASS__TEST_CASES:
			return testCases != null && !testCases.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
