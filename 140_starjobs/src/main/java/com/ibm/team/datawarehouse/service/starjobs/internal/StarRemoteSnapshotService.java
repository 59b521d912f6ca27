/*
 * Defines a remote snapshot service that runs only on a JTS and cannot be configured. It reports
 * its connection as always reachable, declares no XDC ids and no resource categories, and takes
 * the lowest precedence. Its only resource group is the default partition, which it offers on a
 * Jazz Team Server or a standalone server.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal;

import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.starjobs.IStarRemoteSnapshotService;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.util.ArrayList;
import java.util.List;

public class StarRemoteSnapshotService extends AbstractRemoteSnapshotService implements
		IStarRemoteSnapshotService {

	@Override
	public boolean jtsOnly() {
		return true;
	}

	@Override
	public boolean isConfigurable() {
		return false;
	}

	@Override
	public boolean pingConnection() {
		return true;
	}

	@Override
	protected String[] getXDCIds() {
		return new String[0];
	}

	@Override
	protected String[] getResourceCategories() {
		return new String[0];
	}

	@Override
	public IRemoteSnapshotService.Precedence getPrecedence() {
		return IRemoteSnapshotService.Precedence.lowest;
	}
	
	/**
	 * Builds a new list on each call. It holds the default partition id on a Jazz Team Server or
	 * standalone server, and is empty on any other server.
	 */
	public List<String> getResourceGroupIds(){
		List<String> ids = new ArrayList<String>();
		
		if (getDescriptionService().isThisJazzTeamServer() || getDescriptionService().isThisStandalone()){
			//Add default partition:
			ids.add("_0000000000000000000000");
		}
		
		return ids;
	}
	
	/**
	 * Fetched from the service framework on each use rather than stored in a field.
	 */
	private IServerDescriptionService getDescriptionService(){
		return getService(IServerDescriptionService.class);
	}

}
