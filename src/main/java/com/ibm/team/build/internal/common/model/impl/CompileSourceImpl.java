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

import com.ibm.team.build.common.model.ICompileOutputFile;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.CompileSource;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * The compile results of one source, with its features kept in fields; it contains its errors,
 * its warnings and the files its compile wrote. Its package is the package that contains it.
 */
public class CompileSourceImpl extends HelperImpl implements CompileSource {
	protected String sourceName;

	protected String sourcePath;

	protected int errorCount;

	protected int warningCount;

	protected EList<ICompileProblem> errors;

	protected EList<ICompileProblem> warnings;

	protected EList<ICompileOutputFile> compileOutputFiles;

	protected CompileSourceImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.COMPILE_SOURCE;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String newValue) {
		String old = sourceName;
		sourceName = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_SOURCE__SOURCE_NAME, old, sourceName));
	}

	public void setSourcePath(String newValue) {
		String old = sourcePath;
		sourcePath = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_SOURCE__SOURCE_PATH, old, sourcePath));
	}

	/**
	 * @return the package that contains this source, or <code>null</code> while it is in none
	 */
	public ICompilePackage getCompilePackage() {
		return eContainer() instanceof ICompilePackage ? (ICompilePackage) eContainer() : null;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int newValue) {
		int old = errorCount;
		errorCount = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_SOURCE__ERROR_COUNT, old, errorCount));
	}

	public int getWarningCount() {
		return warningCount;
	}

	public void setWarningCount(int newValue) {
		int old = warningCount;
		warningCount = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_SOURCE__WARNING_COUNT, old, warningCount));
	}

	public List<ICompileProblem> getErrors() {
		if (errors == null)
			errors = new EObjectContainmentEList<ICompileProblem>(ICompileProblem.class, this, BuildPackage.COMPILE_SOURCE__ERRORS);
		return errors;
	}

	public List<ICompileProblem> getWarnings() {
		if (warnings == null)
			warnings = new EObjectContainmentEList<ICompileProblem>(ICompileProblem.class, this, BuildPackage.COMPILE_SOURCE__WARNINGS);
		return warnings;
	}

	public List<ICompileOutputFile> getCompileOutputFiles() {
		if (compileOutputFiles == null)
			compileOutputFiles = new EObjectContainmentEList<ICompileOutputFile>(ICompileOutputFile.class, this, BuildPackage.COMPILE_SOURCE__COMPILE_OUTPUT_FILES);
		return compileOutputFiles;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case BuildPackage.COMPILE_SOURCE__ERRORS:
			return ((InternalEList<?>) getErrors()).basicRemove(otherEnd, msgs);
		case BuildPackage.COMPILE_SOURCE__WARNINGS:
			return ((InternalEList<?>) getWarnings()).basicRemove(otherEnd, msgs);
		case BuildPackage.COMPILE_SOURCE__COMPILE_OUTPUT_FILES:
			return ((InternalEList<?>) getCompileOutputFiles()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case BuildPackage.COMPILE_SOURCE__SOURCE_NAME:
			return getSourceName();
		case BuildPackage.COMPILE_SOURCE__SOURCE_PATH:
			return sourcePath;
		case BuildPackage.COMPILE_SOURCE__ERROR_COUNT:
			return getErrorCount();
		case BuildPackage.COMPILE_SOURCE__WARNING_COUNT:
			return getWarningCount();
		case BuildPackage.COMPILE_SOURCE__ERRORS:
			return getErrors();
		case BuildPackage.COMPILE_SOURCE__WARNINGS:
			return getWarnings();
		case BuildPackage.COMPILE_SOURCE__COMPILE_OUTPUT_FILES:
			return getCompileOutputFiles();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case BuildPackage.COMPILE_SOURCE__SOURCE_NAME:
			setSourceName((String) newValue);
			return;
		case BuildPackage.COMPILE_SOURCE__SOURCE_PATH:
			setSourcePath((String) newValue);
			return;
		case BuildPackage.COMPILE_SOURCE__ERROR_COUNT:
			setErrorCount((Integer) newValue);
			return;
		case BuildPackage.COMPILE_SOURCE__WARNING_COUNT:
			setWarningCount((Integer) newValue);
			return;
		case BuildPackage.COMPILE_SOURCE__ERRORS:
			getErrors().clear();
			getErrors().addAll((Collection<? extends ICompileProblem>) newValue);
			return;
		case BuildPackage.COMPILE_SOURCE__WARNINGS:
			getWarnings().clear();
			getWarnings().addAll((Collection<? extends ICompileProblem>) newValue);
			return;
		case BuildPackage.COMPILE_SOURCE__COMPILE_OUTPUT_FILES:
			getCompileOutputFiles().clear();
			getCompileOutputFiles().addAll((Collection<? extends ICompileOutputFile>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case BuildPackage.COMPILE_SOURCE__SOURCE_NAME:
			setSourceName(null);
			return;
		case BuildPackage.COMPILE_SOURCE__SOURCE_PATH:
			setSourcePath(null);
			return;
		case BuildPackage.COMPILE_SOURCE__ERROR_COUNT:
			setErrorCount(0);
			return;
		case BuildPackage.COMPILE_SOURCE__WARNING_COUNT:
			setWarningCount(0);
			return;
		case BuildPackage.COMPILE_SOURCE__ERRORS:
			getErrors().clear();
			return;
		case BuildPackage.COMPILE_SOURCE__WARNINGS:
			getWarnings().clear();
			return;
		case BuildPackage.COMPILE_SOURCE__COMPILE_OUTPUT_FILES:
			getCompileOutputFiles().clear();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case BuildPackage.COMPILE_SOURCE__SOURCE_NAME:
			return sourceName != null;
		case BuildPackage.COMPILE_SOURCE__SOURCE_PATH:
			return sourcePath != null;
		case BuildPackage.COMPILE_SOURCE__ERROR_COUNT:
			return errorCount != 0;
		case BuildPackage.COMPILE_SOURCE__WARNING_COUNT:
			return warningCount != 0;
		case BuildPackage.COMPILE_SOURCE__ERRORS:
			return errors != null && !errors.isEmpty();
		case BuildPackage.COMPILE_SOURCE__WARNINGS:
			return warnings != null && !warnings.isEmpty();
		case BuildPackage.COMPILE_SOURCE__COMPILE_OUTPUT_FILES:
			return compileOutputFiles != null && !compileOutputFiles.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
