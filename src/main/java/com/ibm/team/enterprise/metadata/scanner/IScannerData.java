package com.ibm.team.enterprise.metadata.scanner;

import java.util.List;

/**
 * What a scanner found in one file: its dependency data and its general metadata.
 */
public interface IScannerData {

	IDependencyData getDependencyData();

	/**
	 * @return the general metadata, or <code>null</code> if there is none
	 */
	List<IGeneralProperty> getGeneralData();
}
