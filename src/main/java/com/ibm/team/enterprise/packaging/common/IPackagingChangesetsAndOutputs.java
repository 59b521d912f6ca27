package com.ibm.team.enterprise.packaging.common;

import com.ibm.team.enterprise.packaging.common.util.Output;
import com.ibm.team.repository.common.UUID;

import java.util.List;
import java.util.Map;

/**
 * Pairs the change set UUIDs selected for packaging with their outputs, which are grouped as lists
 * under string keys.
 */
public interface IPackagingChangesetsAndOutputs {
	
	/**
	 * @return the list of change set UUIDs
	 */
	public List<UUID> getChangeSetUuids();

	/**
	 * @param changeSetUuids the changeSetUuids to set
	 */
	public void setChangeSetUuids(List<UUID> changeSetUuids);

	/**
	 * @param outputs the outputs to set
	 */
	public void setOutputs(Map<String, List<Output>> outputs);
	
	/**
	 * @return the outputs
	 */
	public Map<String, List<Output>> getOutputs();
}
