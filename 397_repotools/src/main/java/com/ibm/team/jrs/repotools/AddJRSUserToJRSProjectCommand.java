package com.ibm.team.jrs.repotools;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.process.service.IProcessServerService;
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

import java.util.List;

public class AddJRSUserToJRSProjectCommand extends AbstractCommand {

	public final static String OPTION = "-addUserToProject";

	static final int RC_CREATED = 900;

	static final int RC_NOT_CREATED = 901;
	
	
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
        IItemQueryPage page = queryService.queryItems(projectAreaByName, new Object[] { uri }, 1);
        List handles = page.getItemHandles();
        if (handles.size() == 0) {
            return null;
        }
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // Fetched items are read-only, so callers must take getWorkingCopy before changing them.
        IItem[] items = itemService.fetchItems((IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);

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
        // The query takes one string argument, which queryItems binds from its Object[] parameter.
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
			
			// Edits must go to the working copy, because the fetched area is read-only.
			IProjectArea projectArea = getProjectArea(projectAreaName);
			projectArea = (IProjectArea) projectArea.getWorkingCopy();
			IProcessService processService = getProcessService();
			
			IContributorService contributorService = (IContributorService) getService(IContributorService.class);
			// The user id is resolved to a contributor handle, which is what addMember takes.
			IContributorHandle handle = contributorService.fetchContributorByUserId(userId);

			// This changes only the working copy. Nothing is stored until saveProcessItem runs
			// below.
			projectArea.addMember(handle);
			
			 IItemsResponse saveResponse = processService
           		.saveProcessItem(projectArea);
			 // The item returned by the save replaces the local working copy.
			 projectArea = ((IProjectArea) saveResponse
           		.getFirstClientItem());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			logout();
		}

		// Reached only when no exception escaped, so RC_CREATED means the save was made.
		return RC_CREATED;
	}
}
