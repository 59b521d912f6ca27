/*
 * Runs each migration task supplied by MigrationTaskFactory as a scheduled job, then cancels
 * itself. Two configuration properties first mark tasks to skip or to force on the factory's
 * shared task objects. Tasks then run in the factory's order, and each task's result is recorded
 * by id. A task runs only if every dependency already has a true result. Running it means calling
 * init on it, binding any newly needed services, then migrating it or marking it skipped. A task
 * that throws is logged and counted as failed, so later tasks still run.
 */
package com.ibm.team.enterprise.internal.services.common.migration;

import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTaskContext;
import com.ibm.team.enterprise.services.common.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class MigrationTaskContext extends AbstractAutoScheduledTask implements IMigrationTaskContext { 
    
    /**
     * Serves both as the task id and as the prefix of the configuration keys, e.g.
     * "EnterpriseExtensionsMigrationTaskContext.skippedTasks".
     */
    private static final String TASK_ID = "EnterpriseExtensionsMigrationTaskContext"; //$NON-NLS-1$
    
    /**
     * Names of services already passed to bindRequiredServices by this object; it is never
     * cleared, so each name is bound at most once across all tasks.
     */
    private List<String> loadedServices = new ArrayList<String>();   

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.async.AbstractAutoScheduledTask#getTaskId()
     */
    public String getTaskId() {
        return TASK_ID;
    }
      
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.async.AbstractAutoScheduledTask#runTask()
     */
    protected void runTask() throws TeamRepositoryException {
        getLog().info(Messages.MigrationTaskContext_RUNNING_TASKS);   
              
        // Skip flags must be set before force flags, because initForceTasks checks isSkipped to
        // detect a task listed in both properties.
        initSkippedTasks();             
        initForceTasks();      
        
        boolean status;
        // Filled only after each task finishes, so validateDependencies sees results only for
        // tasks that come earlier in the list.
        Map <String, Boolean> runningTaskStatusMap = new HashMap<String, Boolean>();
        
        try {
            List<IMigrationTask> tasks = MigrationTaskFactory.getInstance().getMigrationTasks();  
            getLog().info(NLS.bind(Messages.MigrationTaskContext_NUMBER_TASKS_FOUND, tasks.size()));
            for (IMigrationTask task : tasks) {
                // False results are stored too, so a dependent of a failed task is refused as
                // "dependency failed" rather than "not found".
                status = executeTask(task, runningTaskStatusMap);
                runningTaskStatusMap.put(task.getId(), status);
            }
            
        } finally {
            // In the finally block, the job is cancelled even when loading the task list throws,
            // so it does not run again.
            getLog().info(Messages.MigrationTaskContext_COMPLETED_RUNNING_TASKS);
            // Unschedule this task once the migration has run.
            setCancelled(true);
        }        
    }

    /**
     * Execute migration task
     *
     * @param task Migration task
     * @param runningTaskStatusMap The task status map used to determine dependency task status
     * @return boolean. True if the execution succeeds or has executed before. False otherwise.
     */
    private boolean executeTask(IMigrationTask task, Map <String, Boolean> runningTaskStatusMap) {
        boolean rc;
        try {  
            getLog().info(NLS.bind(Messages.MigrationTaskContext_INITIALIZE_TASK, task.getName()));      
            // The dependency check comes before init, so a refused task is never initialized and
            // gets no services; its false result then blocks its own dependents in turn.
            if (!validateDependencies(task, runningTaskStatusMap)) {
                return false;
            }
            initializeTask(task);    
            // An already completed task that is not forced returns true without migrating, which
            // counts as success for its dependents; a forced one falls through and migrates again.
            if (task.hasMigrationCompleted()) {
                if (!task.isForce()) {
                    getLog().info(NLS.bind(Messages.MigrationTaskContext_TASK_HAS_COMPLETELY_ALREADY, task.getName()));
                    return true;
                }
                getLog().info(NLS.bind(Messages.MigrationTaskContext_TASK_FORCE, task.getName()));                    
            }
            // A skipped task is marked complete without migrate and returns true, so its
            // dependents still run.
            if (task.isSkipped()) {
                rc = true;
                task.completeMigration();
                getLog().info(NLS.bind(Messages.MigrationTaskContext_TASK_SKIPPED, task.getName()));
            } else {
                // completeMigration is called only when migrate returns true; a false return is
                // just logged and recorded.
                rc = task.migrate();
                if (rc) {
                    task.completeMigration();
                    getLog().info(NLS.bind(Messages.MigrationTaskContext_TASK_COMPLETED_SUCCESSFULLY, task.getName()));
                } else {
                    getLog().error(NLS.bind(Messages.MigrationTaskContext_TASK_FAILED, task.getName()));
                } 
            }
        } catch (Exception e) {
            // log an exception so the next item can be processed
            getLog().error(NLS.bind(Messages.MigrationTaskContext_ERROR_RUNNING_TASK, task.getName()),e);
            // Failures from init or from service lookup in initializeTask also end here as false.
            rc = false;
        }
        return rc;
    }
    
    /**
     * Initialize the migration task
     * 
     * @param task
     * @throws TeamServiceRegistryException
     */
    protected void initializeTask(IMigrationTask task) throws TeamServiceRegistryException {
        
        // Initialize the task
        task.init(this);
        
        // Get the required services for this task
        List<String> requiredServiceNames = task.getRequiredServices();  
        
        /*
         * Collect the new services for this task
         * as we only want to bind the services if it hasn't been bound for a previous task already.
         */
        Map <String, Object> requiredServices = new HashMap<String, Object>(); 
        
        for (String requiredServiceName : requiredServiceNames) {
            // The service is looked up for every required name, including names that an earlier
            // task has already bound.
            Object object = OsgiServicesManager.INSTANCE.getService(requiredServiceName, null);  
            // Only names not bound for an earlier task go into the map; e.g. if task A needs S1
            // and S2 and task B needs S2 and S3, B's call binds only S3.
            if (!loadedServices.contains(requiredServiceName)) {
                loadedServices.add(requiredServiceName);
                requiredServices.put(requiredServiceName, object);
            }
        }      
        // Bind the required services to the task
        bindRequiredServices(requiredServices);
    }
     
    /**
     * Validate task dependencies 
     * 
     * @param task Migration task 
     * @param runningTaskStatusMap The task status 
     * @return boolean. True if there is no dependency or all dependent tasks have executed successfully. False otherwise.
     */
    protected boolean validateDependencies(IMigrationTask task, Map <String, Boolean> runningTaskStatusMap) {
        // An empty dependency list leaves the loop unentered and returns true.
        List <String> dependencies = task.getDependencies();
        Boolean status;
        for (String dependency : dependencies) {
            status = runningTaskStatusMap.get(dependency);
            // Null means no task with that id has run earlier in this pass: either the id matches
            // no task, or that task sorts later.
            if (status == null) {
                getLog().error(NLS.bind(Messages.MigrationTaskContext_ERROR_DEPENDENCY_NOT_FOUND, task.getName(), dependency));
                return false;
            } else if (!status) {
                getLog().error(NLS.bind(Messages.MigrationTaskContext_ERROR_DEPENDENCY_FAILED, task.getName(), dependency));
                return false;
            }  
        }
        return true;
    }
    
    /**
     * Initialize skipped migration tasks 
     */
    private void initSkippedTasks() {
        getLog().debug("Initialize Skipped Migration Tasks");            
        
        // The value is a comma-separated list of task ids, and each id is trimmed before lookup,
        // so "a, b" yields "a" and "b".
        String skippedTaskIdValue = (String) getConfigurationProperty(TASK_ID + ".skippedTasks"); //$NON-NLS-1$
        
        // When the property is absent (null), no tasks are skipped.
        if (skippedTaskIdValue != null) {
            String[] skippedTaskIds = skippedTaskIdValue.split(","); //$NON-NLS-1$            
                        
            MigrationTaskFactory migrationTaskFactory = MigrationTaskFactory.getInstance();
            IMigrationTask task;
            
            for (String skippedTaskId : skippedTaskIds) {   
                // Returns the same object that getMigrationTasks later hands to runTask, so the
                // flag set here takes effect in that run; ids that match no task are only logged.
                task = migrationTaskFactory.getMigrationTask(skippedTaskId.trim());
                if (task != null) {
                    task.setSkipped(true);
                    getLog().debug(new StringBuilder("Adding '").append(skippedTaskId).append("' to the list for skipping during migration").toString()); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    getLog().debug(new StringBuilder("The '").append(skippedTaskId).append("' is ignored because it is invalid").toString()); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        } else {
            getLog().debug("There are no skipped migration tasks because the property 'skippedTasks' is empty or not specified"); //$NON-NLS-1$
        }        
    } 
    
    /**
     * Initialize force migration tasks 
     */
    private void initForceTasks() {
        getLog().debug("Initialize Force Migration Tasks");            
        
        // Uses the same comma-separated, trimmed format as skippedTasks.
        String forceTaskIdValue = (String) getConfigurationProperty(TASK_ID + ".forceTasks"); //$NON-NLS-1$
        
        if (forceTaskIdValue != null) {
            String[] forceTaskIds = forceTaskIdValue.split(","); //$NON-NLS-1$
            
            MigrationTaskFactory migrationTaskFactory = MigrationTaskFactory.getInstance();
            IMigrationTask task;
            
            for (String forceTaskId : forceTaskIds) {   
                task = migrationTaskFactory.getMigrationTask(forceTaskId.trim());
                if (task != null) {
                    // For a task listed in both properties, the skip flag is cleared and force is
                    // not set, so the task runs normally and migrates only if it has not already
                    // completed.
                    if (task.isSkipped()) {
                        task.setSkipped(false);
                        getLog().debug(new StringBuilder("Ignore invalid options set for '").append(forceTaskId).append("' because it is set for both skipping and force migration.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
                    } else {
                        // Forcing makes executeTask run migrate even when hasMigrationCompleted is
                        // true.
                        task.setForce(true);
                        getLog().debug(new StringBuilder("Adding '").append(forceTaskId).append("' to the list for force migration").toString()); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                } else {
                    getLog().debug(new StringBuilder("The '").append(forceTaskId).append("' is ignored because it is invalid").toString()); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        } else {
            getLog().debug("There are no force migration tasks because the property 'forceTasks' is empty or not specified"); //$NON-NLS-1$
        }        
    } 
}
