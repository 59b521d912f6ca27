/*
 * Resolves a project area's name from its UUID string through the repository item service,
 * returning the UUID string itself whenever the lookup cannot run or fails.
 */
package com.ibm.team.enterprise.internal.systemdefinition.service;

import com.ibm.team.enterprise.systemdefinition.common.IProjectAreaNameRetriever;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

public class ServerSideProjectAreaNameRetriever implements
		IProjectAreaNameRetriever {
	
	private IRepositoryItemService repositoryItemService ;

	public ServerSideProjectAreaNameRetriever(IRepositoryItemService repositoryItemService ) {
		this.repositoryItemService = repositoryItemService;
	}

	@Override
	public String getProjectAreaName(String projectAreaUuidValue) {
		
		// With no item service or a null value, the input is returned unchanged, so a null
		// argument yields null.
		if (repositoryItemService == null|| projectAreaUuidValue == null) 
			return projectAreaUuidValue;
		
		try {

			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
					UUID.valueOf(projectAreaUuidValue), null);

			// Only the name property is requested, which is all getName needs.
			IProjectArea projectArea = (IProjectArea)repositoryItemService.fetchItem(projectAreaHandle, new String[]{"name"});
			
			if (projectArea == null)
				return projectAreaUuidValue;
			
			return projectArea.getName();
			
		} catch (Exception e) {
			// fall back to the UUID value
		}

		// Reached when handle creation or the fetch throws; the caller still gets the raw value.
		return projectAreaUuidValue;

	}

}
