/*
 * Provides the common scan entry point for scanners of one object type. scan initializes the
 * handler, then reads a boolean deleted-scan property to choose a path: performDelete followed by
 * a deletion notice to the handler, or performScan. Any exception from either path is rethrown
 * wrapped in TeamRepositoryException.
 */
package com.ibm.team.enterprise.scd.internal.service.scan;

import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Implementation of {@link IScan} to ensure that scanHandler gets initialized and to
 * provide error-handling and logging.
 * 
 *
 * @param <T> the object type that is to be scanned.
 */
public abstract class AbstractScan<T> implements IScan<T> {
	/**
	 * Set by init, which must run before scan or getScanLog because both read this context.
	 */
	protected ScanContext scanContext;
	
	protected abstract void performDelete(T object, ScanProperties scanProperties) throws Exception;
	
	protected abstract void performScan(T object, ScanProperties scanProperties, IScanHandler scanHandler) throws Exception;

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.scd.internal.service.scan.IScan#init(com.ibm.team.enterprise.scd.internal.service.scan.ScanContext)
	 */
	public void init(ScanContext scanContext) {
		this.scanContext = scanContext;
	}
	
	public final void scan(final T object, final ScanProperties scanProperties, final IScanHandler scanHandler) throws TeamRepositoryException {
		getScanLog().debug("AbstractScan.scan+");
		// The handler is initialized on every call, before either branch, so it always sees the
		// current context and properties.
		scanHandler.init(scanContext, scanProperties);
		boolean isDeletedScan = scanProperties.getBooleanProperty("IScanProperty.DeletedScan");
		try {
			if (isDeletedScan) {
				performDelete(object, scanProperties);
				scanHandler.itemDeleted(object);
			} else {
				performScan(object, scanProperties, scanHandler);
			}
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		getScanLog().debug("AbstractScan.scan-");
	}

	public IScanLog getScanLog() {
		return scanContext.getScanLog();
	}
}
