/*
 * Holds the file type, language and logical name reported for one scanned file. File type and
 * language start at fixed defaults that the setters may replace, and the dependency and property
 * lists are not populated.
 */
package com.ibm.team.enterprise.metadata.scanner.impl;

import com.ibm.team.enterprise.metadata.scanner.IDependencyData;
import com.ibm.team.enterprise.metadata.scanner.IDependencyProperty;
import com.ibm.team.enterprise.metadata.scanner.IGeneralProperty;

import java.util.List;

/**
 * Minimal dependency data
 */
public class RegistrationDependencyData implements IDependencyData {

	private String fileType = "INCL";

	private String language = "UNKN";

	/**
	 * Stays null until setLogicalName is called.
	 */
	private String logicalName = null;

	public List<IDependencyProperty> getDependencies() {
		// Returns null rather than an empty list, so callers must check for null before iterating.
		return null;
	}

	public List<IGeneralProperty> getProperties() {
		return null;
	}

	public String getFileType() {
		return fileType;
	}

	public String getLanguage() {
		return language;
	}

	public String getLogicalName() {
		return logicalName;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLogicalName(String logicalName) {
		this.logicalName = logicalName;
	}

}
