/*
 * Prepares per-user state for the work item tasks. It resolves the project area by name, or falls
 * back to the first one found. It collects each development line's top-level iterations and their
 * direct children into userState.wiIterations. It picks a team area, either the first one or the
 * one named by SEQ_TEAMAREA_NAME, fetches it to record teamName, and finally builds a
 * PlansWorkitemAttributeFactory over the filled userState.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseSetupTask;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.utils.PlansWorkitemAttributeFactory;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class WorkItemSetup extends RTCBaseSetupTask {

	@Override
	protected void customSetup() throws Exception {		
		
		// Project names beginning with "_" are rejected, with fatalError set before the exception.
		if (userState.projectName.startsWith("_")) {
			baseUserState.fatalError = true;
			throw new Exception("WorkItemSetup streamId must be stream name not id");
		}
		
		IProcessItemService service = (IProcessItemService) userState.teamRepository.getClientLibrary(IProcessItemService.class);
		List projectList = service.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, m_monitor);
		Iterator iterator = projectList.iterator();

		// The value "unset" skips the name search entirely.
		if (!userState.projectName.equals("unset")) {
			while (iterator.hasNext()) {
				IProjectArea area = (IProjectArea) iterator.next();
				if (area.getName().equals(userState.projectName)) {
					userState.projectArea = area;
					break;
				}
			}
		}
		// The fallback reads from wherever the search stopped. With "unset" that is the first
		// project area. When the name was not found, the iterator is exhausted, so projectArea
		// stays null and the next line throws.
		if ((userState.projectArea == null) && (iterator.hasNext())) userState.projectArea =  (IProjectArea) iterator.next();
		if (userState.projectArea == null)  throw new Exception("Unknown project area: " + userState.projectName);
		
		List<IDevelopmentLineHandle> l_dlh = Arrays.asList(userState.projectArea.getDevelopmentLines());
		List<IIterationHandle> iterations = new ArrayList<IIterationHandle>();
		if (l_dlh != null) {					
			List<IDevelopmentLine> l_dl = new ArrayList<IDevelopmentLine>();
			// Each development line is fetched in full so that its iteration handles can be read.
			for (IDevelopmentLineHandle dlh : l_dlh) {
				l_dl.add((IDevelopmentLine)userState.teamRepository.itemManager().fetchCompleteItem(dlh, 2, m_monitor));
			}		
			for (IDevelopmentLine dl : l_dl) {
				// A level of 2 yields each top-level iteration followed by its direct children,
				// and nothing deeper.
				iterations.addAll(findIterations(dl.getIterations(),2));								
			}
		
			userState.wiIterations = iterations;							
		}
		
		// Map to a team-area
		String teamAreaProperty = RTCConfiguration.getString("SEQ_TEAMAREA_NAME");
		// With "unset", the first team area of the project is used.
		if (teamAreaProperty.equalsIgnoreCase("unset")) {
            List<ITeamAreaHandle> teamAreaList = userState.projectArea.getTeamAreas();
            userState.teamAreaHandle = teamAreaList.get(0);			
		} else {
			//  Using SEQ_TEAMAREA_NAME try to find/lookup the team area for the project area
			BaseTask.taskInfoLog(LogLevel.FINER, "Trying to set team area " + userState.projectName + "/" + teamAreaProperty);
			IProcessClientService ipcs = (IProcessClientService) userState.teamRepository.getClientLibrary(IProcessClientService.class);
			// The process area is looked up by the path projectName/teamName. A name with
			// characters not allowed in a URI, such as a space, makes the URI constructor throw.
			userState.teamAreaHandle = (ITeamAreaHandle) ipcs.findProcessArea(new URI(userState.projectName + "/" + teamAreaProperty), IProcessClientService.ALL_PROPERTIES, null);
		}
		
		// FetchComplete the item to set the team name
		try {
			// An IllegalArgumentException from this fetch is logged at ALWAYS with the configured
			// team name and then rethrown.
			ITeamArea teamArea = (ITeamArea) userState.teamRepository.itemManager().fetchCompleteItem(userState.teamAreaHandle, 2, m_monitor);
            userState.teamName = teamArea.getName();
			BaseTask.taskInfoLog(LogLevel.FINER, "Team area: " + userState.teamName);			
		} catch (IllegalArgumentException iae) {
            BaseTask.taskInfoLog(LogLevel.ALWAYS, iae.toString() + ": Couldn't find team area SEQ_TEAMAREA_NAME=" + teamAreaProperty);
            throw iae;
        }	    
	    
		userState.wiFactory = new PlansWorkitemAttributeFactory(userState);				
	}
	

	/**
	 * Returns the handles in depth-first order, each parent followed by its descendants. level is
	 * decremented on entry, so a call with 1 returns only the given handles. Every handle is
	 * fetched to read its children, even at the last level.
	 */
	private List<IIterationHandle> findIterations(IIterationHandle[] parents, int level) throws TeamRepositoryException {
		level--;
		List<IIterationHandle> found = new ArrayList<IIterationHandle>(Arrays.asList(parents));
		List<IIterationHandle> all = new ArrayList<IIterationHandle>();
		for (IIterationHandle ih : found) {
			IIteration i = (IIteration) userState.teamRepository.itemManager().fetchCompleteItem(ih, 2, m_monitor);				
			all.add(ih);
			if (i.getChildren() != null && level > 0 ) {
				all.addAll(findIterations(i.getChildren(), level));
			}
		}
		return all;
	}	
}
