package com.ibm.team.build.internal.common.model.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IJUnitTestClassHandle;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.JUnitTestSuiteContribution;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

/**
 * The JUnit results a build contributes, with its features kept in fields: the suite, its counts, the output of an error
 * that stopped it, and its test classes, which are items of their own.
 */
public class JUnitTestSuiteContributionImpl extends AuditableImpl implements JUnitTestSuiteContribution {
	protected IBuildResultHandle buildResult;

	protected String testSuiteClassName = null;

	protected int testCount = 0;

	protected int errorCount = 0;

	protected int failureCount = 0;

	protected IContent errorData;

	protected EList<IJUnitTestClassHandle> testClasses;

	protected JUnitTestSuiteContributionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.JUNIT_TEST_SUITE_CONTRIBUTION;
	}

	public IBuildResultHandle getBuildResult() {
		return buildResult;
	}

	public void setBuildResult(IBuildResultHandle newValue) {
		IBuildResultHandle old = buildResult;
		buildResult = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__BUILD_RESULT, old, buildResult));
	}

	public String getTestSuiteClassName() {
		return testSuiteClassName;
	}

	public void setTestSuiteClassName(String newValue) {
		String old = testSuiteClassName;
		testSuiteClassName = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_SUITE_CLASS_NAME, old, testSuiteClassName));
	}

	public int getTestCount() {
		return testCount;
	}

	public void setTestCount(int newValue) {
		int old = testCount;
		testCount = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_COUNT, old, testCount));
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int newValue) {
		int old = errorCount;
		errorCount = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_COUNT, old, errorCount));
	}

	public int getFailureCount() {
		return failureCount;
	}

	public void setFailureCount(int newValue) {
		int old = failureCount;
		failureCount = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__FAILURE_COUNT, old, failureCount));
	}

	public IContent getErrorData() {
		return errorData;
	}

	public NotificationChain basicSetErrorData(IContent newValue, NotificationChain msgs) {
		IContent old = errorData;
		errorData = newValue;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_DATA, old, newValue);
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
				msgs = ((InternalEObject) errorData).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_DATA, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_DATA, null, msgs);
			msgs = basicSetErrorData(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_DATA, newValue, newValue));
	}

	public List<IJUnitTestClassHandle> getTestClasses() {
		if (testClasses == null)
			testClasses = new EObjectResolvingEList<IJUnitTestClassHandle>(IJUnitTestClassHandle.class, this, BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_CLASSES);
		return testClasses;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_DATA:
			return basicSetErrorData(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__BUILD_RESULT:
			return getBuildResult();
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_SUITE_CLASS_NAME:
			return getTestSuiteClassName();
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_COUNT:
			return getTestCount();
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_COUNT:
			return getErrorCount();
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__FAILURE_COUNT:
			return getFailureCount();
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_DATA:
			return getErrorData();
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_CLASSES:
			return getTestClasses();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__BUILD_RESULT:
			setBuildResult((IBuildResultHandle) newValue);
			return;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_SUITE_CLASS_NAME:
			setTestSuiteClassName((String) newValue);
			return;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_COUNT:
			setTestCount((Integer) newValue);
			return;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_COUNT:
			setErrorCount((Integer) newValue);
			return;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__FAILURE_COUNT:
			setFailureCount((Integer) newValue);
			return;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_DATA:
			setErrorData((IContent) newValue);
			return;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_CLASSES:
			getTestClasses().clear();
			getTestClasses().addAll((Collection<? extends IJUnitTestClassHandle>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__BUILD_RESULT:
			setBuildResult(null);
			return;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_SUITE_CLASS_NAME:
			setTestSuiteClassName(null);
			return;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_COUNT:
			setTestCount(0);
			return;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_COUNT:
			setErrorCount(0);
			return;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__FAILURE_COUNT:
			setFailureCount(0);
			return;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_DATA:
			setErrorData(null);
			return;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_CLASSES:
			getTestClasses().clear();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__BUILD_RESULT:
			return buildResult != null;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_SUITE_CLASS_NAME:
			return testSuiteClassName != null;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_COUNT:
			return testCount != 0;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_COUNT:
			return errorCount != 0;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__FAILURE_COUNT:
			return failureCount != 0;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_DATA:
			return errorData != null;
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION__TEST_CLASSES:
			return testClasses != null && !testClasses.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
