/*
 * Post-transaction task that applies queued TaskParam entries to the discovery service once the
 * outermost transaction commits, removing or updating contributions entry by entry. If the
 * transaction fails, the entries are dropped.
 */
package com.ibm.team.jfs.discovery.service.internal;

import com.ibm.team.jfs.discovery.service.IDiscoveryService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.BasicEObjectImpl;

public class FriendsConfigUpdateTask extends AbstractPostOutermostTransactionTask {
	
	/**
	 * Extends BasicEObjectImpl so that entries can be passed as EObject task data. When remove is
	 * true, only appId is read.
	 */
	public static class TaskParam extends BasicEObjectImpl {
		String scrUrl;
		String appId;
		String appName;
		boolean internal;
		boolean remove;
	}
	
	public static String TASKID = FriendsConfigUpdateTask.class.getSimpleName();

	@Override
	public String getTaskId() {
		return TASKID;
	}

	@Override
	public void transactionFailed(EObject[] data) {
		// Nothing to do when the transaction failed
	}

	@Override
	public void transactionSucceeded(EObject[] data, boolean wasReadOnly) {
		
		IServerDescriptionService serverDescriptionService = (IServerDescriptionService) getService(IServerDescriptionService.class);
		if (!serverDescriptionService.providesCoreIntegrationServices()) {
			return;
		}
		
		if (data == null || data.length == 0)
			throw new IllegalArgumentException("The data argument must not be null or empty");
		
		IDiscoveryService discoveryService = (IDiscoveryService) getService(IDiscoveryService.class);
		
		// The cast succeeds only if the array's runtime type is TaskParam[]. Each entry is tried
		// on its own, so one failing entry does not skip the rest.
		for (TaskParam taskParam : (TaskParam [])data) {
			try {
				if (taskParam.remove) {
					discoveryService.removeServiceContributions(taskParam.appId);
				} else {
					discoveryService.updateServiceContributions(taskParam.scrUrl, 
							taskParam.appId, taskParam.appName, taskParam.internal, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
