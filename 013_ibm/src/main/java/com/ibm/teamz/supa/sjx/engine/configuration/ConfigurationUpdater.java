package com.ibm.teamz.supa.sjx.engine.configuration;

import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.teamz.supa.server.common.v1.messages.IComponentConfigurationsChangeMessage;
import com.ibm.teamz.supa.sjx.engine.SJXLogger;
import com.ibm.teamz.supa.sjx.engine.SearchEnginePlugin;
import com.ibm.teamz.supa.sjx.engine.SearchEnginePlugin.MetaMessage;
import com.ibm.teamz.supa.sjx.engine.configuration.tasks.AbstractConfigurationTask;
import com.ibm.teamz.supa.sjx.engine.configuration.tasks.ComponentsValidationTask;
import com.ibm.teamz.supa.sjx.engine.configuration.tasks.ComponentsValidationTimerTask;
import com.ibm.teamz.supa.sjx.engine.configuration.tasks.ConfigurationsChangedTask;
import com.ibm.teamz.supa.sjx.engine.configuration.tasks.SynchronizationTimerTask;
import com.ibm.teamz.supa.sjx.engine.configuration.tasks.SynchronizeTask;
import com.ibm.teamz.supa.sjx.engine.recovery.DisasterRecoveryManager;
import com.ibm.teamz.supa.sjx.engine.recovery.ErrorElement;
import com.ibm.teamz.supa.sjx.engine.tasks.ISerialExecutorTask;
import com.ibm.teamz.supa.sjx.engine.tasks.ISerialExecutorTask.ExecuteFailureStatus;
import com.ibm.teamz.supa.sjx.engine.tasks.ISerialExecutorTask.ExecuteFailureStatus.Causer;
import com.ibm.teamz.supa.sjx.engine.tasks.ISerialExecutorTask.ExecuteStatus;
import com.ibm.teamz.supa.sjx.engine.tasks.SerialExecutor;
import com.ibm.teamz.supa.sjx.engine.tasks.SerialExecutor.SerialExecutorIllegalOperation;
import com.ibm.teamz.supa.sjx.engine.tasks.SerialExecutorCallBack;

import java.util.Timer;

import org.eclipse.core.runtime.OperationCanceledException;

public class ConfigurationUpdater implements SerialExecutorCallBack{

	 private SerialExecutor configurationUpdater;
	 /**
	  * One hour in milliseconds: 1000*60*60 = 3,600,000, so the validation interval is 21,600,000
	  * ms and the synchronization interval 14,400,000 ms.
	  */
	 private final static int hour = 1000*60*60;
	 private Timer validationTaskTimer;
	 private static long validationTaskInterval = 6*hour;
	 private volatile boolean validationTaskIsScheduled;
	 private Timer synchronizationTaskTimer;
	 private static long synchronizationTaskInterval = 4*hour;
	 private volatile boolean synchronizationTaskIsScheduled;
	 private boolean needToSynchronize;
	 private volatile boolean active;

	 public ConfigurationUpdater(){
		 configurationUpdater = new SerialExecutor(this, 3, false);
		 this.validationTaskTimer = new Timer();
		 this.validationTaskIsScheduled = false;
		 this.synchronizationTaskTimer = new Timer();
		 this.synchronizationTaskIsScheduled = false;
		 // Starts true so the first validate or change request triggers a full synchronization
		 // instead.
		 this.needToSynchronize = true;
		 this.active = false;
	 }

	 /** cancel all tasks  and release the configuration updater **/
	 public void shutdownNow(){
		 configurationUpdater.shutdownNow();	
	 }
	 
	 public void activate(){
		 SearchEnginePlugin.print(MetaMessage.NONE, Messages.ConfigurationUpdater_CONFIGURATION_HANDLER_IS_ACTIVE);
		 this.active = true;
	 }
	 public void disable(){
		 SearchEnginePlugin.print(MetaMessage.NONE, Messages.ConfigurationUpdater_CONFIGURATION_HANDLER_IS_DISABLED);
		 this.active = false;
	 }
	 public boolean isIdle() {
		 return configurationUpdater.isIdle();
	 }

	 
	 /** (non-Javadoc)
	 * @see com.ibm.teamz.supa.sjx.engine.tasks.SerialExecutorCallBack#taskCompleted(com.ibm.teamz.supa.sjx.engine.tasks.ISerialExecutorTask, com.ibm.teamz.supa.sjx.engine.tasks.ISerialExecutorTask.ExecuteStatus, com.ibm.teamz.supa.sjx.engine.tasks.ISerialExecutorTask.ExecuteFailureStatus)
	 */
	@Override
	public void taskCompleted(ISerialExecutorTask task, ExecuteStatus status,
			ExecuteFailureStatus failureStatus) {	
		if(!this.active) return; // when user disconnect a server we should stop doing stuff until reconnection occurs
		if(task==null) return;	// does not make sense to set a retry and log things
		
		// we should ignore canceled tasks (explicitly canceled tasks, not failed ones) - also the return order is relevant (first checks the status and then the failureStatus due to null pointer check..
		if(   (status==null) || 
			  (status!=null) && !(status==ExecuteStatus.TIMEOUT) )
		{
			// Cancellation causes are ignored only when the status is not TIMEOUT; a timed-out
			// task with such a cause still reaches the timeout retry below.
			if((failureStatus!=null)
					&& (failureStatus.getCause()!=null) 
					&& (failureStatus.getCause() instanceof OperationCanceledException)){
				return;
			}
			if((failureStatus!=null)
					&& (failureStatus.getCause()!=null) 
					&& (failureStatus.getCause() instanceof InterruptedException)){ // this cancellation causes SJX to retry (non relevant)
				return;
			}
		}
		
		// These checks run for every status, including TIMEOUT, so a timed-out task whose cause is
		// a login or permission error is never retried.
		if ((failureStatus!=null) &&
				(failureStatus.getCause()!=null) &&
				(failureStatus.getCause() instanceof NotLoggedInException))
		{
			// don't spam the log with unnecessary stack traces as it is fairly common case for a user to be disconnected from a connection
			return;
		}
		
		if ((failureStatus!=null) &&
				(failureStatus.getCause()!=null) &&
				(failureStatus.getCause() instanceof PermissionDeniedException))
		{
			// don't spam the log with unnecessary stack traces when while the user is not logged in
			return;
		}
		
		// If status is cancel I don't need to repeat this action
		if ((status == ExecuteStatus.CANCELED) || task.isCanceled()) return;
		
		if(task instanceof AbstractConfigurationTask){
			// determine if this task is canceled
			if(((AbstractConfigurationTask)task).isCanceled()) return;		
				
		}
		// in a case of a timeout I just repeat the same action
		if(status==ExecuteStatus.TIMEOUT){
			// A timeout is reported to the recovery manager on every pass, even when no retry
			// follows.
			DisasterRecoveryManager.getInstance().reportError(ErrorElement.Kind.SUPA_TIMEOUT);
			if(task instanceof SynchronizeTask) {
				//Did I cancel a former configurations update in order to run this.
				SynchronizeTask synchTask = ((SynchronizeTask)task);
				// The retry count is decremented on each resubmission, so a task started with 6
				// runs at most 7 times in all; a task carrying 0 is dropped.
				if(synchTask.amountOfRetriesOnFailure()>0) {
					// wait a while and then retry
					try { Thread.sleep(200); } catch (InterruptedException e) { }
					// On timeout the retry also cancels the running task, whereas the failure path
					// below leaves it running.
					synchronizeConfigurationsWithServer(synchTask.amountOfRetriesOnFailure()-1, true);
				}
			}
			else {
				// wait a while and then retry
				try { Thread.sleep(200); } catch (InterruptedException e) { }
				// A timed-out task of any other kind is not rerun itself; a full synchronization
				// with 4 retries takes its place.
				synchronizeConfigurationsWithServer(4, false);
			}
			return;
		}
		// in a case of non induced failure I just repeat the same action
		if(status==ExecuteStatus.FAILURE && failureStatus!= null && failureStatus.getCauser()!=null && failureStatus.getCause()!=null){
			// no connection/invalid user to repository...
			boolean noConnection = 
				failureStatus.getCauser() == Causer.SUPA ||
				failureStatus.getCauser() == Causer.TEAM ||
				failureStatus.getCauser() == Causer.SJX ||
				failureStatus.getCauser() == Causer.USER ||
				failureStatus.getCauser() == Causer.UNKNOWN;
			
			// in the case now it's configuration related exception and is the last try; configuration manager will set it with no active engine.
			if(failureStatus.getCause() instanceof SearchAdminConfigurationManager.EngineNotDefinedException){
				// No retry for this cause; retrying cannot help until an engine is defined.
				return;
			}
			
			// if this is a synchronization task let me know how many maximum retries I should accept.
			if(task instanceof SynchronizeTask) {
				SynchronizeTask synchTask = ((SynchronizeTask)task);
				if(synchTask.amountOfRetriesOnFailure()>0) {
					try { Thread.sleep(200); } catch (InterruptedException e) { }
					synchronizeConfigurationsWithServer(synchTask.amountOfRetriesOnFailure()-1, false);
				}
			}
			else {
				try { Thread.sleep(200); } catch (InterruptedException e) { }
				synchronizeConfigurationsWithServer(4, false);
			}
			return;
		}
		// sync task was successfully accomplished
		if(status==ExecuteStatus.SUCCESS && task instanceof SynchronizeTask ) {
			// Cleared before sending so that only a failed send below sets it again, which makes
			// the next validate or change request resynchronize.
			this.needToSynchronize = false;
			
			try {
				SearchAdminConfigurationManager.getInstance().sendAndSetConfigurations();
			} catch (TeamRepositoryException e) {
				// we failed to send an update to admin plug-in.
				// we will try   again later.
				this.needToSynchronize =true;
				SJXLogger.logConfigurationErrors(this.getClass().getName(), e, null);
			}
		}

	}
	
	/** cancel all pending tasks, and optionally the current running task too **/
	public void cancelAllFutureTask(boolean disable, boolean cancelCurrentRunningTaskToo){
		// Disabling first makes taskCompleted ignore the cancelled tasks' callbacks, so cancelling
		// cannot trigger retries.
		if(disable) 
			disable();
		configurationUpdater.cancelAllFutureTask(cancelCurrentRunningTaskToo); 
	}// cancel all future tasks
	
	public void startConfigurationsValidationTimerTask(){
		if(!this.active) return;
		if(this.validationTaskIsScheduled) return;
		// The first run comes one full interval after scheduling, not immediately; the flag keeps
		// a second call from adding another periodic task to the same timer.
		this.validationTaskTimer.schedule(new ComponentsValidationTimerTask(), validationTaskInterval, validationTaskInterval);
		this.validationTaskIsScheduled = true;
	}
	
	public void startSynchronizationTimerTask(){
		if(!this.active) return;
		if(this.synchronizationTaskIsScheduled) return;
		
		this.synchronizationTaskTimer.schedule(new SynchronizationTimerTask(),
											   ConfigurationUpdater.synchronizationTaskInterval,
											   ConfigurationUpdater.synchronizationTaskInterval);
		this.synchronizationTaskIsScheduled = true;
	}
	
	
	// public methods...
	
	public void validateComponents(){
		// While inactive, requests are dropped rather than queued for later.
		if(!this.active) return;
		// in a case a synchronization is pending i don't send components;
		// components are going to be validated along with synchronization
		// so we give the synch the priority and also we don't allow to send more than one
		// sync request if there is such.
		if(this.needToSynchronize){
			// The flag is cleared as soon as the sync is queued, so later calls enqueue ordinary
			// tasks instead of stacking more syncs; only a failed send after a successful sync
			// sets it again.
			this.synchronizeConfigurationsWithServer(6,true);
			this.needToSynchronize = false;
		}
		else {
			try {
				// Timeout is 14,400,000 ms, that is 4 hours.
				configurationUpdater.enqueueTask(new ComponentsValidationTask(14400000));
			} catch (SerialExecutorIllegalOperation e) {
				SJXLogger.logConfigurationErrors(this.getClass().getName(), e, null);
			}	
		}
	}
	
	public void updateConfigurationsChanges(IComponentConfigurationsChangeMessage message){
		if(!this.active) return;
		if(this.needToSynchronize){
			this.synchronizeConfigurationsWithServer(6,true);
			this.needToSynchronize = false;
		}
		else {
			try {
				// Timeout is 21,600,000 ms, that is 6 hours.
				configurationUpdater.enqueueTask(new ConfigurationsChangedTask(21600000,message));
			} catch (SerialExecutorIllegalOperation e) {
				SJXLogger.logConfigurationErrors(this.getClass().getName(), e, null);
			}	
		}
	}
	
	public void synchronizeConfigurationsWithServer(int amountOfRetriesOnFailure, boolean cancelCurrentRunningTaskToo){
		if(!this.active) return;
		try {
			// Queued tasks ahead of this one are cancelled, so at most this sync remains pending;
			// timeout is 21,600,000 ms (6 hours).
			configurationUpdater.enqueueTaskAndCancelAllAheadTasks(new SynchronizeTask(21600000,amountOfRetriesOnFailure),cancelCurrentRunningTaskToo);// adjust timeout for the sync task
			
		} catch (SerialExecutorIllegalOperation e) {
			SJXLogger.logConfigurationErrors(this.getClass().getName(), e, null);
			
		}
	}
	
	public void synchronizeConfigurationsWithServer(int amountOfRetriesOnFailure, boolean cancelCurrentRunningTaskToo, String componentId){
		if(!this.active) return;
		try {
			// Same as the overload above, but the sync is limited to the given component.
			configurationUpdater.enqueueTaskAndCancelAllAheadTasks(new SynchronizeTask(21600000,amountOfRetriesOnFailure,componentId),cancelCurrentRunningTaskToo);// adjust timeout for the sync task
			
		} catch (SerialExecutorIllegalOperation e) {
			SJXLogger.logConfigurationErrors(this.getClass().getName(), e, null);
			
		}
	}
	

	
	
}
