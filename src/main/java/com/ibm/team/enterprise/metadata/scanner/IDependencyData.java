package com.ibm.team.enterprise.metadata.scanner;

import java.util.List;

/**
 * The dependency data of a scanned file: its logical name, file type and language, the files it
 * depends on and its properties.
 */
public interface IDependencyData {

	/**
	 * @return the dependencies, or <code>null</code> if there are none
	 */
	List<IDependencyProperty> getDependencies();

	/**
	 * @return the properties, or <code>null</code> if there are none
	 */
	List<IGeneralProperty> getProperties();

	String getFileType();

	String getLanguage();

	String getLogicalName();
}
