/*
 * Contract for describing required Visual C++ runtimes, listing present ones, and reporting
 * completeness.
 */
package com.ibm.team.concert.msscci.im.selector;

public interface IVCRuntimeDetector {

	String GetVCRuntimeRequirements();
	boolean AreAllRuntimesInstalled();
	String GetAvailableVCRuntimes();
}
