package com.ibm.team.datawarehouse.service.repository;

import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;

/**
 * Service used to acquire the license remote snapshot facts
 */
public interface ILicenseRemoteSnapshotService extends IRemoteSnapshotService {

	/**
	 * Name of the license remote snapshot
	 */
	public static final String SNAPSHOT_NAME = "LICENSE_REMOTE_SNAPSHOT"; //$NON-NLS-1$

}
