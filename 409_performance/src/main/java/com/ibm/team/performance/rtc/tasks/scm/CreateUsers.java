/*
 * Creates numbered contributors on the repository, reusing any whose name already exists, then
 * adds all of them to a team area with one role. run fetches the full contributor list once,
 * builds one name per index and fills a contributors array slot by slot. addUsersToTeamArea takes
 * that filled array, picks a project area and its first team area, and saves the membership
 * through a private working copy of the team area.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;
import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;

import java.util.List;

/**
 * create and add N users to a team area
 *
 */
public class CreateUsers extends RTCBaseTask implements SCMInterface {

	/**
	 * Number of users to create; index x gives the name baseName + x, so 1000 yields RPPUSR0
	 * through RPPUSR999.
	 */
	int numUsers = 1000;
	String projectAreaName = "Project1";
	String teamAreaName = "TeamArea1";
	String baseName = "RPPUSR";
	
	@Override
	protected String run(String[] args) throws Exception {
		ITeamRepository repo = userState.teamRepository;
		
		// Slot x ends up holding either the existing contributor or the newly saved one for index
		// x.
		IContributor[] contributors = new IContributor[numUsers];
		// Fetched once before the loop, so contributors saved during this run are not in the list.
		List existingUsers = repo.contributorManager().fetchAllContributors(m_monitor);
		for(int x=0;x<numUsers;x++){
			// The printed number is x+1 while the name uses x, e.g. "Creating user1" for RPPUSR0.
			System.out.println("Creating user"+(x+1));
			
			Boolean alreadyExist = false;
			String name = baseName+x;
			IContributor user = null;
			// Compares the exact name against every existing contributor; the scan goes on after a
			// match, so a later contributor with the same name replaces the slot.
			for(int y=0;y<existingUsers.size();y++){
				user = (IContributor)existingUsers.get(y);
				if(user.getName().compareTo(name)==0){
					alreadyExist = true;
					System.err.println("Username already on server");
					contributors[x] = user;
				}
			}
			if(alreadyExist == false){
				IContributor contributor = (IContributor)IContributor.ITEM_TYPE.createItem();
				contributor.setName(name);
				contributor.setEmailAddress(name+"@whatever.com");
				contributor.setUserId(name);
				repo.contributorManager().saveContributor(contributor, m_monitor);
				contributors[x] = contributor;
			}
		}
		// Runs once after every slot is filled, so all memberships go into a single working copy
		// save.
		addUsersToTeamArea(contributors);
		return null;
	}
	
	public void addUsersToTeamArea(IContributor[] contributors) throws Exception
	{
		IProjectArea area = null;
		ITeamArea teamArea = null;
		
		IProcessItemService service = ((IProcessItemService) userState.teamRepository.getClientLibrary(IProcessItemService.class));
		Object[] projects = service.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, m_monitor).toArray();
		// Setting x to projects.length ends the loop at the first project whose name equals
		// projectAreaName; with no match, area is left as the last project examined.
		for(int x=0;x<projects.length;x++){
			area = (IProjectArea)projects[x];
			if(area.getName().compareTo(projectAreaName)==0){
				x = projects.length;
			}
		}
		if(area==null){
			area = (IProjectArea)projects[0];
		}
		System.out.println("Project Area: "+area.getName());
		List teamAreas = userState.teamRepository.itemManager().fetchCompleteItems(area.getTeamAreas(), 0, null);
		// teamArea is not assigned before this check, so the first team area fetched for the
		// project is used.
		if(teamArea==null){
			teamArea = (ITeamArea)teamAreas.get(0);
		}
		 IClientProcess clientProcess = service.getClientProcess(area, null);
		 // Only the first role the process returns is given to every contributor.
		 IRole[] availableRoles = clientProcess.getRoles(area, null);
		 IProcessAreaWorkingCopy areaWc = (IProcessAreaWorkingCopy)service.getWorkingCopyManager().createPrivateWorkingCopy(teamArea);

		 // Changes made on the private working copy reach the server only when save is called on
		 // the next line.
		 areaWc.getTeam().addContributorsSettingRoleCast(contributors,new IRole[]{availableRoles[0]});
		 areaWc.save(m_monitor);
	}
}
