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
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.CompilePackage;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

/**
 * The compile results of one package (or plug-in), with its features kept in fields; it contains
 * its sub-packages and its sources.
 */
public class CompilePackageImpl extends AuditableImpl implements CompilePackage {
	protected static final String PACKAGE_NAME_EDEFAULT = null;

	protected static final String PACKAGE_TYPE_EDEFAULT = null;

	protected IBuildResultHandle buildResult;

	protected String packageName = PACKAGE_NAME_EDEFAULT;

	protected String packageType = PACKAGE_TYPE_EDEFAULT;

	protected int classCount;

	protected int errorCount;

	protected int warningCount;

	protected EList<ICompilePackage> subCompilePackages;

	protected EList<ICompileSource> compileSources;

	protected CompilePackageImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.COMPILE_PACKAGE;
	}

	public IBuildResultHandle getBuildResult() {
		return buildResult;
	}

	public void setBuildResult(IBuildResultHandle newValue) {
		IBuildResultHandle old = buildResult;
		buildResult = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_PACKAGE__BUILD_RESULT, old, buildResult));
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String newValue) {
		String old = packageName;
		packageName = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_PACKAGE__PACKAGE_NAME, old, packageName));
	}

	public String getPackageType() {
		return packageType;
	}

	public void setPackageType(String newValue) {
		String old = packageType;
		packageType = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_PACKAGE__PACKAGE_TYPE, old, packageType));
	}

	public int getClassCount() {
		return classCount;
	}

	public void setClassCount(int newValue) {
		int old = classCount;
		classCount = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_PACKAGE__CLASS_COUNT, old, classCount));
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int newValue) {
		int old = errorCount;
		errorCount = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_PACKAGE__ERROR_COUNT, old, errorCount));
	}

	public int getWarningCount() {
		return warningCount;
	}

	public void setWarningCount(int newValue) {
		int old = warningCount;
		warningCount = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_PACKAGE__WARNING_COUNT, old, warningCount));
	}

	public List<ICompilePackage> getSubCompilePackages() {
		if (subCompilePackages == null)
			subCompilePackages = new EObjectContainmentEList<ICompilePackage>(ICompilePackage.class, this, BuildPackage.COMPILE_PACKAGE__SUB_COMPILE_PACKAGES);
		return subCompilePackages;
	}

	public List<ICompileSource> getCompileSources() {
		if (compileSources == null)
			compileSources = new EObjectContainmentEList<ICompileSource>(ICompileSource.class, this, BuildPackage.COMPILE_PACKAGE__COMPILE_SOURCES);
		return compileSources;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case BuildPackage.COMPILE_PACKAGE__SUB_COMPILE_PACKAGES:
			return ((InternalEList<?>) getSubCompilePackages()).basicRemove(otherEnd, msgs);
		case BuildPackage.COMPILE_PACKAGE__COMPILE_SOURCES:
			return ((InternalEList<?>) getCompileSources()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case BuildPackage.COMPILE_PACKAGE__BUILD_RESULT:
			return getBuildResult();
		case BuildPackage.COMPILE_PACKAGE__PACKAGE_NAME:
			return getPackageName();
		case BuildPackage.COMPILE_PACKAGE__PACKAGE_TYPE:
			return getPackageType();
		case BuildPackage.COMPILE_PACKAGE__CLASS_COUNT:
			return getClassCount();
		case BuildPackage.COMPILE_PACKAGE__ERROR_COUNT:
			return getErrorCount();
		case BuildPackage.COMPILE_PACKAGE__WARNING_COUNT:
			return getWarningCount();
		case BuildPackage.COMPILE_PACKAGE__SUB_COMPILE_PACKAGES:
			return getSubCompilePackages();
		case BuildPackage.COMPILE_PACKAGE__COMPILE_SOURCES:
			return getCompileSources();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case BuildPackage.COMPILE_PACKAGE__BUILD_RESULT:
			setBuildResult((IBuildResultHandle) newValue);
			return;
		case BuildPackage.COMPILE_PACKAGE__PACKAGE_NAME:
			setPackageName((String) newValue);
			return;
		case BuildPackage.COMPILE_PACKAGE__PACKAGE_TYPE:
			setPackageType((String) newValue);
			return;
		case BuildPackage.COMPILE_PACKAGE__CLASS_COUNT:
			setClassCount((Integer) newValue);
			return;
		case BuildPackage.COMPILE_PACKAGE__ERROR_COUNT:
			setErrorCount((Integer) newValue);
			return;
		case BuildPackage.COMPILE_PACKAGE__WARNING_COUNT:
			setWarningCount((Integer) newValue);
			return;
		case BuildPackage.COMPILE_PACKAGE__SUB_COMPILE_PACKAGES:
			getSubCompilePackages().clear();
			getSubCompilePackages().addAll((Collection<? extends ICompilePackage>) newValue);
			return;
		case BuildPackage.COMPILE_PACKAGE__COMPILE_SOURCES:
			getCompileSources().clear();
			getCompileSources().addAll((Collection<? extends ICompileSource>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case BuildPackage.COMPILE_PACKAGE__BUILD_RESULT:
			setBuildResult(null);
			return;
		case BuildPackage.COMPILE_PACKAGE__PACKAGE_NAME:
			setPackageName(PACKAGE_NAME_EDEFAULT);
			return;
		case BuildPackage.COMPILE_PACKAGE__PACKAGE_TYPE:
			setPackageType(PACKAGE_TYPE_EDEFAULT);
			return;
		case BuildPackage.COMPILE_PACKAGE__CLASS_COUNT:
			setClassCount(0);
			return;
		case BuildPackage.COMPILE_PACKAGE__ERROR_COUNT:
			setErrorCount(0);
			return;
		case BuildPackage.COMPILE_PACKAGE__WARNING_COUNT:
			setWarningCount(0);
			return;
		case BuildPackage.COMPILE_PACKAGE__SUB_COMPILE_PACKAGES:
			getSubCompilePackages().clear();
			return;
		case BuildPackage.COMPILE_PACKAGE__COMPILE_SOURCES:
			getCompileSources().clear();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case BuildPackage.COMPILE_PACKAGE__BUILD_RESULT:
			return buildResult != null;
		case BuildPackage.COMPILE_PACKAGE__PACKAGE_NAME:
			return packageName != null;
		case BuildPackage.COMPILE_PACKAGE__PACKAGE_TYPE:
			return packageType != null;
		case BuildPackage.COMPILE_PACKAGE__CLASS_COUNT:
			return classCount != 0;
		case BuildPackage.COMPILE_PACKAGE__ERROR_COUNT:
			return errorCount != 0;
		case BuildPackage.COMPILE_PACKAGE__WARNING_COUNT:
			return warningCount != 0;
		case BuildPackage.COMPILE_PACKAGE__SUB_COMPILE_PACKAGES:
			return subCompilePackages != null && !subCompilePackages.isEmpty();
		case BuildPackage.COMPILE_PACKAGE__COMPILE_SOURCES:
			return compileSources != null && !compileSources.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
