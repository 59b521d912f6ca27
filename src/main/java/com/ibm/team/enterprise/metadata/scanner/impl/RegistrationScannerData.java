package com.ibm.team.enterprise.metadata.scanner.impl;

import com.ibm.team.enterprise.metadata.scanner.IDependencyData;
import com.ibm.team.enterprise.metadata.scanner.IGeneralProperty;
import com.ibm.team.enterprise.metadata.scanner.IScannerData;

import java.util.List;

/**
 * Scanner data contains a minimal dependency data only.
 * 
 */
public class RegistrationScannerData implements IScannerData {

	/**
	 * The setters below write into this object, which is the same one getDependencyData returns,
	 * so later setter calls are visible to anyone holding it.
	 */
	RegistrationDependencyData basicDependencyData = new RegistrationDependencyData();

	/**
	 * Get dependecy data.
	 * 
	 * @return Will never return {@code null}
	 * @see com.ibm.team.enterprise.metadata.scanner.IScannerData#getDependencyData()
	 */
	public IDependencyData getDependencyData() {
		return basicDependencyData;
	}

	/**
	 * @return Will always return {@code null} since no general data is used by the scanner
	 * @see com.ibm.team.enterprise.metadata.scanner.IScannerData#getGeneralData()
	 */
	public List<IGeneralProperty> getGeneralData() {
		// Callers must accept null here, not an empty list.
		return null;
	}

	/**
	 * @param fileType
	 * @see RegistrationDependencyData#setFileType(java.lang.String)
	 */
	public void setFileType(String fileType) {
		basicDependencyData.setFileType(fileType);
	}

	/**
	 * @param language
	 * @see RegistrationDependencyData#setLanguage(java.lang.String)
	 */
	public void setLanguage(String language) {
		basicDependencyData.setLanguage(language);
	}

	/**
	 * @param logicalName
	 * @see RegistrationDependencyData#setLogicalName(java.lang.String)
	 */
	public void setLogicalName(String logicalName) {
		basicDependencyData.setLogicalName(logicalName);
	}

}
