/*
 * Gives an existing project member a role in a named project area. execute finds the area by name,
 * takes a working copy, resolves the user id to a contributor handle, and passes both to
 * grantRole. grantRole checks membership and that the role is defined for the area's process, then
 * adds it to the member's "|"-separated roles. The working copy is then saved through the process
 * service. Errors are printed and rethrown, and logout always runs.
 */
package com.ibm.team.jrs.repotools;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repotools.rcp.AbstractCommand;

import java.util.Arrays;
import java.util.List;

public class GrantRoleToJRSUserInJRSProjectCommand extends AbstractCommand {

	public final static String OPTION = "-grantRoleToUserForProject";

	static final int RC_CREATED = 1100;

	static final int RC_NOT_CREATED = 1101;
	
	/**
	 * Key of the contributor data entry that holds one member's roles as a single string.
	 */
	private static final String ROLES_KEY = "roles";

	/**
	 * Throws if the contributor is not a member or the role id is not defined for the project. The
	 * change is made only on the passed project and is saved by the caller.
	 */
	private void grantRole(String role, ProjectArea project, IContributorHandle contributorHandle) throws TeamRepositoryException{
		
		boolean hasMember = project.hasMember(contributorHandle);
		
		if(!hasMember){
			throw new TeamRepositoryException("Cannot grant a role to a contributor that is not a project member.");
		}
		
		// May be null when no roles have been stored yet for this contributor.
		Object obj = project.getTeamData().getContributorData(contributorHandle, ROLES_KEY);
		String rolesData = (String)obj;
		
		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(project);
		// A role is accepted only if its id equals the given name exactly, comparing case as well.
		IRole[] roles = serverProcess.getRoles(project);
		
		boolean found = false;
		
		for(IRole aRole: roles){
			if(aRole.getId().equals(role)){
				found = true;
				break;
			}
		}
		
		if(!found){
			throw new TeamRepositoryException("Role "+role+" is not defined for project "+ project.getName());
		}
		
		// Null is treated as an empty list, so the first role is stored without a leading
		// separator.
		if(null == rolesData){
			rolesData = "";
		}
		
		// roles are stored as a "|"-separated list
		if(!Arrays.asList(rolesData.split("\\|")).contains(role)){	
			// For "reader|author" and role "admin" the result is "reader|author|admin"; for an
			// empty value it is "admin". A role that is already listed leaves the data unchanged.
			if(!"".equals(rolesData)){
				rolesData = rolesData + "|";
			}
			rolesData = rolesData + role;
			
			// Membership was checked above; the updated string is written after this call.
			project.addMember(contributorHandle);
			project.getTeamData().setContributorData(contributorHandle, ROLES_KEY, rolesData);
		
		}
		
	}
	
    /**
     * Roundabout way to turning a name into an IProjectArea
     * 
     * @param uri
     *            The name of the project area
     * @return The project area. Note that this is a read only read. Need to
     *         getWorkingCopy to update. Returns null if 0 results.
     * @throws TeamRepositoryException
     */
    private IProjectArea getProjectArea(String uri) throws TeamRepositoryException {

        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        IItemQuery projectAreaByName = getProjectAreaByNameQuery();
        // Asks for at most one result; if several areas share the name, only the first handle is
        // fetched.
        IItemQueryPage page = queryService.queryItems(projectAreaByName, new Object[] { uri }, 1);
        List handles = page.getItemHandles();
        if (handles.size() == 0) {
            return null;
        }
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IItem[] items = itemService.fetchItems((IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);

        // A read-only item, so execute takes a working copy before changing it.
        return (IProjectArea) items[0];
    }

    /**
     * Builds a query that finds project areas by name.
     * 
     * @return The query.
     */
    private IItemQuery getProjectAreaByNameQuery() {
        BaseProjectAreaQueryModel.ProjectAreaQueryModel paqm = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(paqm);
        IStringField field = paqm.name();
        itemQuery.filter(field._eq(itemQuery.newStringArg()));
        return itemQuery;
    }

	private IProcessServerService getProcessService() {
		return (IProcessServerService) getService(IProcessServerService.class);
	}

	/**
	 * Gets the mutable version of the given process definition.
	 * 
	 * @param processId
	 *            The process ID, such as "com.ibm.team.apt.process"
	 * @return The mutable version.
	 * @throws TeamRepositoryException
	 */
	protected IProcessDefinition getMutableProcessDefinition(String processId)
			throws TeamRepositoryException {
		IProcessService service = getProcessService();
		IProcessDefinition processDefinition = service.findProcessDefinition(
				processId, null);
		if (processDefinition != null) {
			return (IProcessDefinition) processDefinition.getWorkingCopy();
		}
		return null;
	}

	@Override
	protected int execute() throws Exception {
		boolean databaseExists = databaseExists();
		if (!databaseExists) {
			logDatabaseDoesNotExistMessage();
			return RC_NOT_CREATED;
		}

		try {
			// required - once we do an operation on the actual database, we
			// must establish a connection to it
			login();

			// required to start up the services that we may contact
			TeamServiceRegistry.INSTANCE.start();

			String projectAreaName = getParameter(JRSRepotoolsConstants.PROJECTNAME_ARGUMENT);
			String userId = getParameter(JRSRepotoolsConstants.USERID_ARGUMENT);
			String roleName = getParameter(JRSRepotoolsConstants.ROLENAME_ARGUMENT);
			
			
			IProjectArea projectArea = getProjectArea(projectAreaName);
			projectArea = (IProjectArea) projectArea.getWorkingCopy();
			IProcessService processService = getProcessService();
			
			IContributorService contributorService = (IContributorService) getService(IContributorService.class);
			IContributorHandle handle = contributorService.fetchContributorByUserId(userId);
			
			
			// The cast to the internal ProjectArea class is what grantRole works on.
			grantRole(roleName, (ProjectArea)projectArea, handle);
						
			 // The saved item from the response replaces the local working copy.
			 IItemsResponse saveResponse = processService
           		.saveProcessItem(projectArea);
			 projectArea = ((IProjectArea) saveResponse
           		.getFirstClientItem());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			logout();
		}

		return RC_CREATED;
	}
}
