package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.CompileOutputFile;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * A file written by the compile of a source, with its path kept in a field.
 */
public class CompileOutputFileImpl extends HelperImpl implements CompileOutputFile {
	protected String outputFilePath;

	protected CompileOutputFileImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.COMPILE_OUTPUT_FILE;
	}

	public void setOutputFilePath(String newValue) {
		String old = outputFilePath;
		outputFilePath = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_OUTPUT_FILE__OUTPUT_FILE_PATH, old, outputFilePath));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case BuildPackage.COMPILE_OUTPUT_FILE__OUTPUT_FILE_PATH:
			return outputFilePath;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case BuildPackage.COMPILE_OUTPUT_FILE__OUTPUT_FILE_PATH:
			setOutputFilePath((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case BuildPackage.COMPILE_OUTPUT_FILE__OUTPUT_FILE_PATH:
			setOutputFilePath(null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case BuildPackage.COMPILE_OUTPUT_FILE__OUTPUT_FILE_PATH:
			return outputFilePath != null;
		}
		return super.eIsSet(featureID);
	}
}
