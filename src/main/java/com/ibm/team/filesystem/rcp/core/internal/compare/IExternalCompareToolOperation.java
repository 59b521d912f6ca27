package com.ibm.team.filesystem.rcp.core.internal.compare;

/**
 * Through this interface, compare tools can hook in and do special
 * processing after a save.
 */
public interface IExternalCompareToolOperation {
	
	/**
	 * Hook for work to be done after a save.
	 */
	void doPostSaveOperation();

}
