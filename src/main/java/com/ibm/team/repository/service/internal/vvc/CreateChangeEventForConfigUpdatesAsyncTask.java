package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EObject;

/**
 * Creates change events for configuration updates.
 * 
 *
 */
@AwareOfApplicationMigrationMode
public class CreateChangeEventForConfigUpdatesAsyncTask extends AbstractPostOutermostTransactionTask{

	public static final String TASK_ID = "CreateChangeEventForConfigUpdatesAsyncTask"; //$NON-NLS-1$
	
	private Logger LOGGER = Logger.getLogger(CreateChangeEventForConfigUpdatesAsyncTask.class);
	
	/**
	 * Designed to handle creating change events for configuration updates
	 * from JUnit tests
	 */
	private boolean isTaskBeingExecutedFromJUnits = false;
	
	@Override
	public String getTaskId() {
		
		return CreateChangeEventForConfigUpdatesAsyncTask.TASK_ID;
	}

	@Override
	public void transactionFailed(EObject[] data) {
	
		// NOOP
	}

	/**
	 * Events are created only for a succeeded, writing transaction. Only data[0] is read.
	 */
	@Override
	public void transactionSucceeded(EObject[] data, boolean wasReadOnly) {
		
		//Don't do anything in a read-only transaction.
		if (wasReadOnly)
		{
			return;
		}
		
		//This is a fail safe for runFromJunitTask. If this is being run from JUnits then the change events
		// are created through runFromJunitTask only. Hence we return here.
		if (isTaskBeingExecutedFromJUnits)
		{
			return;
		}
		
		UnReferencedVersionsToConsider configUpdate = (UnReferencedVersionsToConsider)data[0];
		try {
			
			ArrayList<UnReferencedVersionsToConsider> configUpdates = new ArrayList<UnReferencedVersionsToConsider>(1);
			// A null update leaves the list empty, so nothing is saved.
			if (configUpdate != null) configUpdates.add(configUpdate);
			
			//Now try to create the change event for these configUpdates
			createChangeEvents(configUpdates);
		} catch (TeamRepositoryException e) {
			
			// Failures are logged and not rethrown to the caller.
			LOGGER.error("CreateChangeEventForConfigUpdatesAsyncTask::The Change events could not be created", e); //$NON-NLS-1$
		}
		
	}

	/**
	 * Lets tests create events directly from a list. The same flag makes transactionSucceeded skip
	 * its own work, so each update produces one event, not two.
	 */
	public void runFromJunitTask(List<UnReferencedVersionsToConsider> configUpdates) throws TeamRepositoryException {
		
		if (isTaskBeingExecutedFromJUnits)
		{
			//Try to create Change Events for the updated configurations
			createChangeEvents(configUpdates);
		}
		//Otherwise enableOrDisableExecutionFromJunit was not used to enable the functionality
		//of this async task, so nothing is done.
	}
	
	/**
	 * Saves one change event per update, in list order. An exception from one save leaves the
	 * later updates without an event.
	 */
	private void createChangeEvents(List<UnReferencedVersionsToConsider> configUpdates) throws TeamRepositoryException {
		for (UnReferencedVersionsToConsider configUpdate : configUpdates){
			IChangeEvent ce = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
			ce.setCategory("com.ibm.team.repository.service.internal.vvc.ChangeEventForConfigUpdates"); //$NON-NLS-1$
			ce.setItem(configUpdate.configuration);
			// The event time is when the event is saved, not when the configuration changed.
			ce.setTime(new java.sql.Timestamp(System.currentTimeMillis()));
			ce.setStringExtension("oldVersionStartingTime", configUpdate.oldVersionStartingTime.toString()); //$NON-NLS-1$
			ce.setStringExtension("oldVersionEndingTime", configUpdate.oldVersionEndingTime.toString()); //$NON-NLS-1$
			ce.setStringExtension("configurationId", configUpdate.configuration.getId()); //$NON-NLS-1$
			ce.setStringExtension("status", "new"); //$NON-NLS-1$ //$NON-NLS-2$
			// Every event is filed under the public context.
			ce.setContextId(IContext.PUBLIC);
			
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("*************************CreateChangeEventForConfigUpdatesAsyncTask**************************"); //$NON-NLS-1$
			    LOGGER.debug("CreateChangeEventForConfigUpdatesAsyncTask::Configuration being updated is = " + configUpdate.configuration.getId()); //$NON-NLS-1$
			    LOGGER.debug("CreateChangeEventForConfigUpdatesAsyncTask::Old Version start time is = " + configUpdate.oldVersionStartingTime.toString()); //$NON-NLS-1$
			    LOGGER.debug("CreateChangeEventForConfigUpdatesAsyncTask::Old Version end time is = " + configUpdate.oldVersionEndingTime.toString()); //$NON-NLS-1$
			}
			
			getChangeEventService().save(ce);
			
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("Change Event " + ce.getItemId().getUuidValue() + " created successfully");		 //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
	}

	private IChangeEventService getChangeEventService() {
		return (IChangeEventService)getService(IChangeEventService.class);
	}
	
	public void enableOrDisableExecutionFromJunit(
			boolean isTaskBeingExecutedFromJUnitTest) {
		
		// Switches both paths at once. True makes transactionSucceeded a no-op and enables
		// runFromJunitTask; false does the reverse.
		isTaskBeingExecutedFromJUnits = isTaskBeingExecutedFromJUnitTest;	
	}
	
}
