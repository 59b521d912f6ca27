package com.ibm.team.datawarehouse.service.build;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Adds an update that receives both the old and the new build result for an existing snapshot.
 */
public interface IExtendedBuildSnapshotService extends ISnapshotService {
	/**
	* Updates the data of a existing snapshot.
	* @param snapshotId the id of the snapshot to update.
	* @param oldBuildResult the old BuildResult object retrieved from the existing snapshot.
	* @param newBuildResult the new BuildResult object to update the snapshot with.
	*/
	public abstract void updateSnapshot(long snapshotId, IBuildResult oldBuildResult, IBuildResult newBuildResult)
			throws TeamRepositoryException;
}
