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
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * Scheduled task that runs every registered migration task once, in the order the factory gives,
 * and then cancels itself.
 */
public class MigrationTaskContext extends AbstractAutoScheduledTask implements IMigrationTaskContext {

	private static final String TASK_ID = "EnterpriseExtensionsMigrationTaskContext";  //$NON-NLS-1$

	private List<String> loadedServices = new ArrayList<String>();

	@Override
	public String getTaskId() {
		return TASK_ID;
	}

	@Override
	public Object getMigrationConfigurationProperty(String id) {
		// Ids are put under the task's namespace: "batchSize" becomes
		// "EnterpriseExtensionsMigrationTaskContext.batchSize". Ids that already start with the
		// task id are used as given.
		if (!id.startsWith(TASK_ID)) {
			id = TASK_ID + "." + id; //$NON-NLS-1$
		}
		return getConfigurationProperty(id);
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		// Seeding this name means initializeTask never binds this interface again for any task.
		loadedServices.add("com.ibm.team.jfs.sdk.query.ISparqlQueryService"); //$NON-NLS-1$
		this.getLog().info(Messages.MigrationTaskContext_RUNNING_TASKS);
		boolean rc = true;

		// local map to track tasks that have run and their status 
		Map<String, Boolean> runningTaskStatusMap = new HashMap<String, Boolean>();
		try {
			// Get all migration tasks 
			List<IMigrationTask> tasks = MigrationTaskFactory.getInstance()
					.getMigrationTasks();

			getLog().debug("There are " + tasks.size() + " migration tasks " + //$NON-NLS-1$ //$NON-NLS-2$
							"need to run"); //$NON-NLS-1$

			// go through the tasks
			for (IMigrationTask task : tasks) {

				// a task has a dependency, make sure the tasks it depends has run
				rc = executeTask(task, runningTaskStatusMap);
				// Status is keyed by task id. A dependency is found only if it appears earlier in
				// the list. A task that was skipped or failed records false, so every task that
				// depends on it fails as well.
				runningTaskStatusMap.put(task.getId(), rc);
			}
		} finally {
			// always stop the context
			this.setCancelled(true);
		}
	}

	/**
	 * Execute an instance of task
	 * 
	 * @param task
	 *            task to execute
	 * @param runningTaskStatusMap
	 *            task status map
	 * @return true if the task executed successfully or has completely
	 *         completed, false otherwise
	 */
	private boolean executeTask(IMigrationTask task,
			Map<String, Boolean> runningTaskStatusMap) {
		// Any exception from init, migrate or completeMigration is turned into false, so one bad
		// task does not stop the rest of the run.
		boolean rc = true;
		try {
			this.getLog()
					.info(NLS.bind(Messages.MigrationTaskContext_INITIALIZE_TASK,
									task.getName()));

			// validate all dependencies
			if (!validateDependencies(task, runningTaskStatusMap))
				return false;

			// initialize task
			initializeTask(task);

			// check if task has already completed
			if (task.hasMigrationCompleted()) {
				this.getLog()
						.info(NLS.bind(
								Messages.MigrationTaskContext_TASK_HAS_COMPLETELY_ALREADY,
								task.getName()));

				// A task that has already completed counts as a success, so the tasks that depend
				// on it still run.
				return true;
			}

			// run migration task
			rc = task.migrate();

			if (rc) {
				// A task is marked complete only after migrate returns true. A false result leaves
				// it unmarked.
				task.completeMigration();
				this.getLog().info(
						NLS.bind(
								Messages.MigrationTaskContext_TASK_COMPLETED_SUCCESSFULLY,
								task.getName()));
			} else {
				this.getLog().error(
						NLS.bind(Messages.MigrationTaskContext_TASK_FAILED,
								task.getName()));
			}
		} catch (Exception e) {
			this.getLog()
					.error(NLS.bind(Messages.MigrationTaskContext_ERROR_RUNNING_TASK,
									task.getName()), e);
			rc = false;
		}
		return rc;
	}

	/**
	 * Initialize a migration task. This will initialize the migration context
	 * and require services
	 * @param task 
	 * 		 Task to initialize    
	 * @throws TeamServiceRegistryException
	 */
	protected void initializeTask(IMigrationTask task)
			throws TeamServiceRegistryException {
		// initialize the task
		task.init(this);

		// add required services
		List<String> requiredServiceNames = task.getRequiredServices();

		// Only names not yet in loadedServices are bound, so each interface is bound at most once
		// in this context.
		Map<String, Object> requiredServices = new HashMap<String, Object>();

		// go through the required serviceNames;
		for (String requiredServiceName : requiredServiceNames) {
			Object object = OsgiServicesManager.INSTANCE.getService(requiredServiceName, null);

			if (!loadedServices.contains(requiredServiceName)) {
				loadedServices.add(requiredServiceName);
				requiredServices.put(requiredServiceName, object);
			}
		}

		// bind the required service
		this.bindRequiredServices(requiredServices);
	}

	/**
	 * Validate a task's dependencies
	 * @param task 
	 * 		Task to validate
	 * @param runningTaskStatusMap
	 * 		Task status map
	 * @return
	 * 		true if all dependencies have passed, false otherwise
	 */
	protected boolean validateDependencies(IMigrationTask task,
			Map<String, Boolean> runningTaskStatusMap) {
		// A task with no dependencies always passes.
		List<String> dependencies = task.getDependencies();
		for (String dependency : dependencies) {
			Boolean status = runningTaskStatusMap.get(dependency);
			// Null means the dependency has not run earlier in this pass, either because it sorts
			// later or because no task has that id.
			if (status == null) {  // dependency not found
				this.getLog().error(
						NLS.bind(Messages.MigrationTaskContext_ERROR_DEPENDENCY_NOT_FOUND,
										task.getName(), dependency));
				return false;
			}

			if (!status) { // dependency failed
				this.getLog().error(
						NLS.bind(Messages.MigrationTaskContext_ERROR_DEPENDENCY_FAILED,
										task.getName(), dependency));
				return false;
			}
		}
		return true;
	}
}
