package com.ibm.team.datawarehouse.service;

/**
 * A component's contribution to the data warehouse's snapshot extension point: it hands over the
 * snapshot service that builds the component's snapshot.
 */
public interface ISnapshotExtensionService {

	/**
	 * The component's snapshot service.
	 */
	public ISnapshotService getSnapshotService();
}
