package com.ibm.team.datawarehouse.service;

import java.util.Date;
import java.util.List;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A snapshot (data collection job) that reads its data from an application, possibly on another
 * server, into the data warehouse.
 */
public interface IRemoteSnapshotService {

	/**
	 * When a snapshot runs among the others: all snapshots of a precedence run before those of
	 * the next one, in the order of the values here.
	 */
	public enum Precedence {
		highest, high, medium, low, lowest
	}

	/**
	 * Collects the data of the snapshot.
	 */
	public void updateData() throws TeamRepositoryException;

	public Precedence getPrecedence() throws TeamRepositoryException;

	public String getUserId() throws TeamRepositoryException;

	public boolean isEnabled() throws TeamRepositoryException;

	public boolean isDataUpdateInProgress() throws TeamRepositoryException;

	public String getSnapshotName();

	public String getDisplayName();

	public String getDisplayNameForResourceGroupId(String resourceGroupId);

	/**
	 * @param delta whether the next run collects only what changed since the last one
	 */
	public void setDelta(boolean delta) throws TeamRepositoryException;

	/**
	 * @param override whether the next run goes ahead although the snapshot is disabled
	 */
	public void setOverrideDisabled(boolean override) throws TeamRepositoryException;

	public boolean getHidden();

	public String getQualifiedClassName();

	public boolean jtsOnly();

	public boolean isConfigurable();

	/**
	 * @return whether the application the snapshot reads from can be reached
	 */
	public boolean pingConnection() throws TeamRepositoryException;

	public Date getCurrentStartTime() throws TeamRepositoryException;

	public List<String> getResourceGroupIds() throws TeamRepositoryException;

	public boolean canRun();

	public boolean getCanSnapshotsProceed() throws TeamRepositoryException;
}
