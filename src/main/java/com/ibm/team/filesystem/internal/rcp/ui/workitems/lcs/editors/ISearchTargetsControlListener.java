package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.util.Map;

/**
 * Listener for additions/removals in the Search Targets control.
 * 
 */
public interface ISearchTargetsControlListener {

	/**
	 * Notifies when search targets are added to the control.
	 * 
	 * @param searchTargets Added search targets.
	 */
	public void searchTargetsAdded(Map<ITeamRepository, Map<UUID, Object>> searchTargets);
	
	/**
	 * Notifies when search targets are removed from the control.
	 * 
	 * @param searchTargets Removed search targets.
	 */
	public void searchTargetsRemoved(Map<ITeamRepository, Map<UUID, Object>> searchTargets);
	
}
