package com.ibm.teamz.supa.sjx.engine.configuration.tasks;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.teamz.supa.admin.client.ComponentsValidator;
import com.ibm.teamz.supa.admin.common.model.IComponentConfiguration;
import com.ibm.teamz.supa.admin.common.model.ISearchConfiguration;
import com.ibm.teamz.supa.sjx.engine.SJXLogger;
import com.ibm.teamz.supa.sjx.engine.SearchEnginePlugin;
import com.ibm.teamz.supa.sjx.engine.collection.action.CollectionAction;
import com.ibm.teamz.supa.sjx.engine.configuration.SearchAdminConfigurationManager;
import com.ibm.teamz.supa.sjx.engine.repository.SearchAdminItemUtils;
import com.ibm.teamz.supa.sjx.engine.tasks.ISerialExecutorTask;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Synchronize configurations with collections. Remove local collections that are
 * not defined in the configuration. 
 * 
 */
public class SynchronizeTask extends AbstractConfigurationTask {

	private int amountOfRetriesOnFailure;
	
	
	/**
	 * When null or empty, every component is synchronized. Otherwise only the component with this
	 * id is updated, created or removed.
	 */
	private String componentId;
	
	
	/**
	 * Construct a synchronize configuration task
	 * @param timeout The timeout of the task
	 * @param amountOfRetries The amount of retries given to this task in case of failure.
	 */
	public SynchronizeTask(long timeout, int amountOfRetries){
		// componentId stays null here, so this task synchronizes all components.
		super(timeout);
		this.amountOfRetriesOnFailure = amountOfRetries;
	}
	
	/**
	 * Construct a specific synchronize configuration task
	 * @param timeout The timeout of the task
	 * @param amountOfRetries The amount of retries given to this task in case of failure.
	 * @param componentId The component ID of the component to synchronize
	 */
	public SynchronizeTask(long timeout, int amountOfRetries, String componentId){
		super(timeout);
		this.amountOfRetriesOnFailure = amountOfRetries;
		this.componentId = componentId;
	}
	
	@Override
	public int amountOfRetriesOnFailure() {
		return amountOfRetriesOnFailure;
	}
	
	@Override
	public void run() {
		// The running thread is recorded before any work starts, so it is set for the whole of the
		// task's execution.
		runningThread = Thread.currentThread();
		Throwable t = null;
		try {
			SearchEnginePlugin.verbosePrint(SearchEnginePlugin.MetaMessage.TASK_BEGIN, getTaskExtendedId(), null, null);
			taskState = ISerialExecutorTask.TaskState.RUNNING;
			handleCancellation();
			// run
			internalExecute();
		} catch (TeamRepositoryException tre) {
			// Each exception type maps to a causer. Repository errors map to TEAM, a missing
			// engine to USER, I/O, SQL, class-loading, interruption and ExtendedException to SUPA,
			// and anything else to UNKNOWN. The error is logged only when the task was not
			// canceled and the error is not a cancel failure.
			t = tre;
	    	
			// Log all errors happened during the task execution
			if (!isCanceled() && !isCancelFailure(tre)) {
				SJXLogger.logConfigurationErrors(this.getClass().getName(), tre, monitor);
			}
			
			// Update the task's failure status
			updateFailureStatus(tre, ISerialExecutorTask.ExecuteFailureStatus.Causer.TEAM);
		} catch (SearchAdminConfigurationManager.EngineNotDefinedException ende) {
			// A missing engine definition is attributed to the user rather than to the system.
			t = ende;
	    	
			// Log all errors happened during the task execution
			if (!isCanceled() && !isCancelFailure(ende)) {
				SJXLogger.logConfigurationErrors(this.getClass().getName(), ende, monitor);
			}
			
			// Update the task's failure status
			updateFailureStatus(ende, ISerialExecutorTask.ExecuteFailureStatus.Causer.USER);
		} catch (IOException ioe) {
			t = ioe;
	    	
			// Log all errors happened during the task execution
			if (!isCanceled() && !isCancelFailure(ioe)) {
				SJXLogger.logConfigurationErrors(this.getClass().getName(), ioe, monitor);
			}
			
			// Update the task's failure status
			updateFailureStatus(ioe, ISerialExecutorTask.ExecuteFailureStatus.Causer.SUPA);
		} catch (ExtendedException e) {
			t = e;
	    	
			// Log all errors happened during the task execution
			if (!isCanceled() && !isCancelFailure(e)) {
				SJXLogger.logConfigurationErrors(this.getClass().getName(), e, monitor);
			}
			
			// Update the task's failure status
			updateFailureStatus(e, ISerialExecutorTask.ExecuteFailureStatus.Causer.SUPA);
		} catch (InterruptedException ie) {
			t = ie;
	    	
			// Log all errors happened during the task execution
			if (!isCanceled() && !isCancelFailure(ie)) {
				SJXLogger.logConfigurationErrors(this.getClass().getName(), ie, monitor);
			}
			
			// Update the task's failure status
			updateFailureStatus(ie, ISerialExecutorTask.ExecuteFailureStatus.Causer.SUPA);
		} catch (SQLException sqle) {
			t = sqle;
	    	
			// Log all errors happened during the task execution
			if (!isCanceled() && !isCancelFailure(sqle)) {
				SJXLogger.logConfigurationErrors(this.getClass().getName(), sqle, monitor);
			}
			
			// Update the task's failure status
			updateFailureStatus(sqle, ISerialExecutorTask.ExecuteFailureStatus.Causer.SUPA);
		} catch (ClassNotFoundException cnfe) {
			t = cnfe;
	    	
			// Log all errors happened during the task execution
			if (!isCanceled() && !isCancelFailure(cnfe)) {
				SJXLogger.logConfigurationErrors(this.getClass().getName(), cnfe, monitor);
			}
			
			// Update the task's failure status
			updateFailureStatus(cnfe, ISerialExecutorTask.ExecuteFailureStatus.Causer.SUPA);
		} catch (Throwable th) {
			// This also covers unchecked exceptions and Errors, such as OperationCanceledException
			// thrown by handleCancellation.
			t = th;
	    	
			// Log all errors happened during the task execution
			if (!isCanceled() && !isCancelFailure(th)) {
				SJXLogger.logConfigurationErrors(this.getClass().getName(), th, monitor);
			}
			
			// Update the task's failure status
			updateFailureStatus(th, ISerialExecutorTask.ExecuteFailureStatus.Causer.UNKNOWN);
		} finally {
			// DONE is set on every path, whether the task succeeded, failed or was canceled.
			taskState = ISerialExecutorTask.TaskState.DONE;
			// If the task was canceled
			if (isCanceled() || isCancelFailure(t)) {
				SearchEnginePlugin.verbosePrint(SearchEnginePlugin.MetaMessage.TASK_END_CANCELED, getTaskExtendedId(), null, null);
			}
			// OR if it was a failure
			else if (t!=null){
				SearchEnginePlugin.verbosePrint(SearchEnginePlugin.MetaMessage.TASK_FAILED, getTaskExtendedId(), null, t);
			}
			else {
				SearchEnginePlugin.verbosePrint(SearchEnginePlugin.MetaMessage.TASK_END, getTaskExtendedId(), null, null);
			}
		}
	}
	
	/**
	 * Brings local collections in line with the search configurations. Valid components have their
	 * collection updated or created. Invalid components have an existing collection removed.
	 * Collections no longer configured are deleted. executeStatus becomes SUCCESS only if no error
	 * was recorded.
	 */
	@Override
	public void internalExecute() throws Exception{
		// Holds only the most recent recorded error. Earlier ones are overwritten. It is thrown
		// after all components and removals have been processed.
		Exception errorDuringTask = null;

		SearchEnginePlugin.print(SearchEnginePlugin.MetaMessage.TASK_BEGIN, Messages.SynchronizeTask_SYNC);
    	try {
    		
    		// Current collection ids
    		Vector<String> oldCollectionIds = CollectionAction.getCollectionAction().getCollectionIdsVector();
    		// The new collection ids
    		Vector<String> newCollectionIds = new Vector<String>();
    		
    		// Retrieve all the configurations for this search engine
    		List<ISearchConfiguration> searchConfigurations = SearchAdminItemUtils.retrieveSearchConfigurationsForEngine();
    		// Loop over all the configurations
    		for (ISearchConfiguration searchConfiguration : searchConfigurations) {
    			
    			// Cancellation is checked before each configuration, each component and each
    			// removal. It therefore takes effect between collection operations and never in
    			// the middle of one.
    			handleCancellation();
    			
    			// Get all of the component configs associated with this search config
    			@SuppressWarnings("unchecked")
				List<IComponentConfiguration> componentConfigurations = searchConfiguration.getComponentConfigurations();
    			// Loop over all the configurations
				for(IComponentConfiguration componentConfiguration : componentConfigurations) {
					
					// Each component is handled in its own try so that one failing component does
					// not stop the rest. Interruption, cancellation, not-logged-in and
					// engine-not-defined errors are rethrown at once and end the whole task. Any
					// other error is recorded and the loop continues.
					try {
						
						handleCancellation();
						
						// If it is a specific sync, then skip all the other components that are not this one
						if (componentId!=null && !componentId.isEmpty() && !componentId.equals(componentConfiguration.getId())){
							// For a single-component sync the other components are skipped but
							// still listed as current, so the removal loop below does not delete
							// their collections.
							newCollectionIds.add(componentConfiguration.getId());
							continue;
						}
						
						IComponentHandle component = componentConfiguration.getComponent();
						IWorkspaceHandle workspace = componentConfiguration.getWorkspace();
						
						// Validate the component
						boolean validateComp = ComponentsValidator.validateComponent(SearchEnginePlugin.getRepository(), 
																					 component, 
																					 workspace, 
																					 1, 
																					 null);
						// If the component is valid
						if (validateComp) {
							// Add the component into the new collection ids
							newCollectionIds.add(componentConfiguration.getId());
							// Check whether this collection was already defined or not
							if (oldCollectionIds.contains(componentConfiguration.getId())) {
								// Handle the existing component
								SearchAdminConfigurationManager.handleCollectionUpdate(searchConfiguration, componentConfiguration, false, false);
							}
							else {
								// Handle the new component
								SearchAdminConfigurationManager.handleCollectionCreate(searchConfiguration, componentConfiguration, false);
							}
						}
						// If it is not valid
						else {
							// Check whether this collection was already defined or not
							if (oldCollectionIds.contains(componentConfiguration.getId())) {
								// Delete the collection corresponding to this component.
								SearchAdminConfigurationManager.handleCollectionRemoval(componentConfiguration.getId(), false);
							}
						}
						
					}
					catch(Exception e) {
						// If it is an interrupt exception
						if (e instanceof InterruptedException) {
							// Then propagate the exception but don't log it
							throw (InterruptedException) e;
						} 
						// If it is an operation canceled exception
						else if (e instanceof OperationCanceledException) {
							// Then propagate the exception but don't log it
							throw (OperationCanceledException) e;
						}
						// If it is a not logged in exception
						else if (e instanceof NotLoggedInException) {
							// Then propagate the exception but don't log it
							throw (NotLoggedInException) e;
						}
						// If it is a engine not defined exception
						else if (e instanceof SearchAdminConfigurationManager.EngineNotDefinedException) {
							// Then propagate the exception but don't log it
							throw (SearchAdminConfigurationManager.EngineNotDefinedException) e;
						}
						
						// Record the error and keep the task going
						errorDuringTask = e;
					}
				}
    		}
    		
    		// If we had a component configuration that was deleted
    		for (String oldCollectionId : oldCollectionIds) {
    			// Any existing collection whose id was not listed by any configuration in the pass
    			// above is removed. Errors here follow the same rule as in the component loop:
    			// recorded, or rethrown at once for the four abort cases.
    			try {
    				
    				handleCancellation();
    				
	    			// If the current collection id is not in the new collection ids list
	    			if (!newCollectionIds.contains(oldCollectionId)) {
	    				// Delete the collection
	    				SearchAdminConfigurationManager.handleCollectionRemoval(oldCollectionId, false);
	    			}
	    			
    			} catch (Exception e) {
    				// If it is an interrupt exception
    				if (e instanceof InterruptedException) {
    					// Then propagate the exception but don't log it
    					throw (InterruptedException) e;
    				} 
    				// If it is an operation canceled exception
    				else if (e instanceof OperationCanceledException) {
    					// Then propagate the exception but don't log it
    					throw (OperationCanceledException) e;
    				}
    				// If it is a not logged in exception
    				else if (e instanceof NotLoggedInException) {
    					// Then propagate the exception but don't log it
    					throw (NotLoggedInException) e;
    				}
    				// If it is a engine not defined exception
    				else if (e instanceof SearchAdminConfigurationManager.EngineNotDefinedException) {
    					// Then propagate the exception but don't log it
    					throw (SearchAdminConfigurationManager.EngineNotDefinedException) e;
    				}
    				
    				// Keep track of the last error that occurred
    			    errorDuringTask = e;
    			}
    		}
    		
    		// If an error occurred thus far in the task
    		if (errorDuringTask!=null) {
    			// Then stop the execution
    			throw errorDuringTask;
    		}
    		
    		// The task finished successfully
    		this.executeStatus = ISerialExecutorTask.ExecuteStatus.SUCCESS;
    		
    	} finally {
    		// The status is read as it stands when internalExecute exits. A failure caused by
    		// OperationCanceledException or InterruptedException is printed as canceled rather
    		// than failed.
    		if(isCanceled()) {
        		SearchEnginePlugin.print(SearchEnginePlugin.MetaMessage.TASK_END_CANCELED, Messages.SynchronizeTask_SYNC);
    		} 
    		else if ((executeStatus!=null) && (executeStatus == ISerialExecutorTask.ExecuteStatus.FAILURE) && (executeFailureStatus.getCause()!=null) &&
    				 ((executeFailureStatus.getCause() instanceof OperationCanceledException) ||
    				  (executeFailureStatus.getCause() instanceof InterruptedException))) {
    			SearchEnginePlugin.print(SearchEnginePlugin.MetaMessage.TASK_END_CANCELED, Messages.SynchronizeTask_SYNC);
    		}
    		else if ((executeStatus!=null) && (executeStatus == ISerialExecutorTask.ExecuteStatus.FAILURE)){
    		    SearchEnginePlugin.print(SearchEnginePlugin.MetaMessage.TASK_FAILED, Messages.SynchronizeTask_SYNC);
    		}
    		else {
        		SearchEnginePlugin.print(SearchEnginePlugin.MetaMessage.TASK_END, Messages.SynchronizeTask_SYNC);
    		}
    	}
	}
	
	/**
	 * A null exception means the task did not fail, so the failure status is left as it is. run
	 * relies on this only when t is set, but other callers may pass null.
	 */
	@Override
	public void updateFailureStatus(Throwable exception, ISerialExecutorTask.ExecuteFailureStatus.Causer causer) {
		// If there was no exception provided
		if (exception==null) {
			// Then the task didn't have a failure
			return;
		} else {			
			// Update the task failure status
			super.updateFailureStatus(exception, causer);
		}
	}
}
