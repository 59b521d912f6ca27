/*
 * Migration handler for interop work item data that sets up no field mapping and whose post-import
 * step only reports success.
 */
package com.ibm.team.interop.service.managers.workitem.internal;

import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.service.IRepositoryItemService;

import org.eclipse.core.runtime.IStatus;

public class InteropWorkItemMigrationHandler extends AbstractMigrationHandler {

	/**
	 * Both service getters fetch their service from the registry on each call instead of caching
	 * it.
	 */
	private IInteropService interopService(){
		return (IInteropService)getService(IInteropService.class);
	}
	private IRepositoryItemService itemService(){
		return (IRepositoryItemService)getService(IRepositoryItemService.class);
	}
	@Override
	protected void initializeMapping() {
	}
	/**
	 * Returns an OK status without reading or changing any imported data.
	 */
	@Override
	public IStatus postImport() throws TeamRepositoryException {
		return createOKStatus();
	}

}
