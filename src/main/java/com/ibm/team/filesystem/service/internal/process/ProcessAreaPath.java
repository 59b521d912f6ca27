/*
 * Resolves a slash-separated path of process area names against a project area. The first segment
 * must name the project area, and each later segment names a team area one level deeper in that
 * project area's team area hierarchy.
 */
package com.ibm.team.filesystem.service.internal.process;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.TeamAreaHierarchyException;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Set;
import java.util.StringTokenizer;

public class ProcessAreaPath {

	/**
	 * Kept as the raw string; it is split again on each resolve call.
	 */
	String processAreaPath;
	
	public ProcessAreaPath(String processAreaPath) {
		this.processAreaPath = processAreaPath;
	}
	
	/**
	 * Returns null when the path is empty, when its first segment differs from the project area's
	 * name, when a segment has no matching team area, or when the hierarchy rejects a team area.
	 * For Proj/TeamA/Sub, TeamA is looked up among the root team areas, its children are fetched,
	 * and Sub is looked up among them and returned.
	 */
	public IProcessArea resolve (IProjectArea projectArea, IRepositoryItemService itemService) throws TeamRepositoryException {
		
		String[] processAreaPath = fromString( this.processAreaPath );
		
		if (processAreaPath.length == 0 || !processAreaPath[0].equals(projectArea.getName()) ) {
			return null;
		}
		
		if ( processAreaPath.length == 1 ) {
			return projectArea;
		}
		
		// go find the team area

		Set<ITeamAreaHandle> teamAreaHandles = projectArea.getTeamAreaHierarchy().getRoots();
		IItem[] teamAreas = itemService.fetchItems(teamAreaHandles.toArray( new ITeamAreaHandle[teamAreaHandles.size()] ), IRepositoryItemService.COMPLETE);
		ITeamArea teamArea = null;
		for (int level = 1; level < processAreaPath.length; level++) {
			teamArea = findTeamArea( processAreaPath[level], teamAreas );
			if (teamArea == null) return null;
			try {
				teamAreaHandles = projectArea.getTeamAreaHierarchy().getChildren(teamArea);
			} catch (TeamAreaHierarchyException e) {
				return null;
			}
			teamAreas = itemService.fetchItems(teamAreaHandles.toArray( new ITeamAreaHandle[teamAreaHandles.size()] ), IRepositoryItemService.COMPLETE);
		}
		
		return teamArea;
	}
	
	/**
	 * Names are compared exactly, and the first match in array order wins.
	 */
	private static ITeamArea findTeamArea(String teamAreaName, IItem[] teamAreas) {
		for( IItem item : teamAreas ) {
			ITeamArea teamArea = (ITeamArea)item;
			if( teamAreaName.equals(teamArea.getName()) ) {
				return teamArea;
			}
		}
		return null;
	}
	
	/**
	 * StringTokenizer skips empty tokens, so /Proj//TeamA/ yields the two segments Proj and TeamA,
	 * and an empty string yields none.
	 */
	private static String[] fromString(String path) {
		StringTokenizer st = new StringTokenizer(path, "/"); //$NON-NLS-1$
		String result[] = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			result[i] = st.nextToken();
			i++;
		}
		return result;
	}

}
