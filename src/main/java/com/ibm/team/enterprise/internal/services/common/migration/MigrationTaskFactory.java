package com.ibm.team.enterprise.internal.services.common.migration;

import com.ibm.team.enterprise.services.common.migration.IMigrationTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Loads the tasks contributed to the "com.ibm.team.enterprise.migration.task" extension point and
 * sorts them by priority.
 */
public class MigrationTaskFactory {

	private List<IMigrationTask> tasks;

	private static MigrationTaskFactory instance;

	private static Log logger = LogFactory
			.getLog("com.ibm.team.enterprise.services.common"); //$NON-NLS-1$

	private MigrationTaskFactory() {
		init();
	}

	/**
	 * Built on the first call. The extension registry is read once, and the same list is returned
	 * after that.
	 */
	public static MigrationTaskFactory getInstance() {
		if (instance == null) {
			instance = new MigrationTaskFactory();
		}
		return instance;
	}

	private void init() {
		tasks = new ArrayList<IMigrationTask>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.ibm.team.enterprise.migration.task"); //$NON-NLS-1$

		IConfigurationElement members[] = extensionPoint
				.getConfigurationElements();

		for (int m = 0; m < members.length; m++) {
			IConfigurationElement member = members[m];

			// A contribution that fails to load is logged and skipped, so the other tasks still
			// load.
			try {
				IMigrationTask task = createMigrationTask(member);

				if (task != null) {
					this.tasks.add(task);
				}
			} catch (Exception e) {
				logger.error("An error occurred when parsing extension point", e); //$NON-NLS-1$
			}
		}

		// sort the tasks based on their priority
		Collections.sort(this.tasks, new Comparator() {
			// Priority -1 sorts before everything else. For example, priorities 5, -1, 2 sort to
			// -1, 2, 5. Collections.sort is stable, so equal priorities keep registry order.
			public int compare(Object obj1, Object obj2) {
				if ((obj1 == null) || (obj2 == null)
						|| !(obj1 instanceof IMigrationTask)
						|| !(obj2 instanceof IMigrationTask)) {
					return 0;
				}

				IMigrationTask task1 = (IMigrationTask) obj1;
				IMigrationTask task2 = (IMigrationTask) obj2;

				int priority1 = task1.getPriority();
				int priority2 = task2.getPriority();

				// tasks without a priority come first, the rest by ascending priority
				if ((priority1 == -1) || (priority1 < priority2)) {
					return -1;
				}

				if ((priority2 == -1) || (priority1 > priority2)) {
					return 1;
				}

				return 0;
			}
		});
	}

	@SuppressWarnings("unchecked") 
	private IMigrationTask createMigrationTask(IConfigurationElement element)
			throws ClassNotFoundException {
		try {
			Object obj = element.createExecutableExtension("class"); //$NON-NLS-1$
			if (obj instanceof IMigrationTask) {
				IMigrationTask task = (IMigrationTask) obj;

				// set the id
				String id = element.getAttribute("id"); //$NON-NLS-1$
				// A task without an id is dropped, because status and dependencies are keyed by
				// id.
				if (id == null) {
					return null;
				}

				task.setId(id);

				// set the name
				String name = element.getAttribute("name"); //$NON-NLS-1$
				// A missing or blank name falls back to the id.
				if ((name == null) || (name.trim().isEmpty())) {
					name = id;
				}

				task.setName(name);

				// set the priority
				int priority = parsePriority(element.getAttribute("priority")); //$NON-NLS-1$
				task.setPriority(priority);

				// parse the prerequisites
				IConfigurationElement[] elements = element.getChildren("prerequisites"); //$NON-NLS-1$
				for (IConfigurationElement e : elements) {
					IConfigurationElement[] requiredServices = e.getChildren("requiredService"); //$NON-NLS-1$

					for (IConfigurationElement reqService : requiredServices) {
						// set the required service interface
						String interfaceName = reqService.getAttribute("interface"); //$NON-NLS-1$

						task.addRequiredService(interfaceName);
					}
				}

				// parse the dependencies
				elements = element.getChildren("dependency"); //$NON-NLS-1$

				for (IConfigurationElement e : elements) {
					String dependencyId = e.getAttribute("id"); //$NON-NLS-1$
					task.addDependency(dependencyId);
				}

				return task;
			}
		} catch (CoreException e) {
			// Instantiation failures are rethrown here, and init logs and skips them.
			throw new ClassNotFoundException(e.getLocalizedMessage(), e);
		}

		// A class that does not implement IMigrationTask is skipped.
		return null;
	}

	/**
	 * Parse the priority string
	 * @param value
	 * 		Priority string
	 * @return
	 * 		Priority value
	 */
	private int parsePriority(String value) {
		// "7" gives 7, "-3" gives -1, and null or "abc" gives -1 because parseInt throws.
		try {
			int result = Integer.parseInt(value);

			if (result < 0) { // mark any negative value as no priority
				result = -1;
			}

			return result;
		} catch (Exception e) {
			// missing or invalid value means no priority
		}

		return -1;
	}

	/**
	 * Get the list of migration tasks configured in the system
	 * @return
	 * 			List of migration tasks
	 */
	public List<IMigrationTask> getMigrationTasks() {
		// Returns the factory's own list, which is shared by every caller.
		return this.tasks;
	}
}
