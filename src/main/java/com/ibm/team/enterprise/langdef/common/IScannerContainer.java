package com.ibm.team.enterprise.langdef.common;

/**
 * Holds scanner IDs. The service finds a container by one scanner ID.
 */
public interface IScannerContainer {
	/**
	 * 
	 * @return the IDs of the scanners of this IScannerContainer.
	 */
	public String[] getScannerIDs();
}
