package com.ibm.team.enterprise.scd.internal.service.scan;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Interface defining the minimum properties that a scan must provide
 * @param <T> - defines the type of the scannable object being processed by this scan - e.g. IBuildResultHandle, IFileItemHandle, IComponentHandle etc
 */
public interface IScan<T> {
	
	/**
	 * Check if this scan can handle this object
	 * @param obj
	 * @return true if this can handle the object passed in, false otherwise
	 */
	public boolean canScan(Object obj);
	
	/**
	 *  Perform the scan
	 * @param obj
	 * @param props
	 * @param handler
	 * @throws TeamRepositoryException
	 */
	public void scan(T obj, ScanProperties props, IScanHandler handler) throws TeamRepositoryException;
	
	/**
	 * Provide the container object for storing scan properties
	 * @param context
	 */
	public void init(ScanContext context);
}
