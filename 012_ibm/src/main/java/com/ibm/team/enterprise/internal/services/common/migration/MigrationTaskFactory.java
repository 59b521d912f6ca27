/*
 * Builds a single list of migration tasks from extensions of the
 * "com.ibm.team.enterprise.migration.task" extension point, and serves it either whole or by id.
 * For each configuration element, the "class" attribute is instantiated and given the element's
 * id, name, priority, required service interface names and dependency ids. Elements with no id, or
 * whose class is not an IMigrationTask, are dropped. Elements that throw are logged and skipped.
 * The list is built and sorted once, when getInstance first runs. Later calls return the same task
 * objects, so flags that callers set on them persist.
 */
package com.ibm.team.enterprise.internal.services.common.migration;

import com.ibm.team.enterprise.services.common.migration.IMigrationTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This class is the factory to create all of the migration task objects defined by plugins.
 */
public class MigrationTaskFactory {

    private List<IMigrationTask> tasks;
    /**
     * Created lazily by getInstance, so the extension registry is scanned only on the first call.
     */
    private static MigrationTaskFactory instance;
    private static Log logger = LogFactory.getLog("com.ibm.team.enterprise.services.common"); //$NON-NLS-1$

    /**
     * Constructor 
     */
    private MigrationTaskFactory() {
        init();
    }
    
    public static MigrationTaskFactory getInstance(){
        if(instance == null) {
            instance = new MigrationTaskFactory();
        }
        return instance;
    }
    
    /**
     * Initialize the migration tasks using extension point
     */
    private void init(){
        tasks = new ArrayList<IMigrationTask>();
     // Access the Platform's Extension Registry
        IExtensionRegistry registry = Platform.getExtensionRegistry();  
        IExtensionPoint extensionPoint  = registry.getExtensionPoint("com.ibm.team.enterprise.migration.task"); //$NON-NLS-1$
        IConfigurationElement[] members= extensionPoint.getConfigurationElements();
        for (int m = 0; m < members.length; m++){
            IConfigurationElement member = members[m];
            IMigrationTask task;
            try {
                task = createMigrationTask(member);
                if(task != null){
                    tasks.add(task);
                }
            } catch (Exception e) {
                logger.error("An error occurred when parsing extension point", e); //$NON-NLS-1$
            } 
        }
        
        // sort tasks based priority
        Collections.sort(tasks, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {                
                if (o1 != null && o2 != null && o1 instanceof IMigrationTask && o2 instanceof IMigrationTask) {
                    IMigrationTask task1 = (IMigrationTask) o1;
                    IMigrationTask task2 = (IMigrationTask) o2;
                    int priority1 = task1.getPriority();
                    int priority2 = task2.getPriority();
                    if (priority1 == -1 || priority1 < priority2) {
                        return -1;
                    } else if (priority2 == -1 || priority1 > priority2) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
        });   
    }
    
    private IMigrationTask createMigrationTask(IConfigurationElement e) throws ClassNotFoundException{
        try {
            // Instantiates the class named by the element's "class" attribute; a CoreException
            // from this call is rethrown as ClassNotFoundException.
            Object obj = e.createExecutableExtension("class");//$NON-NLS-1$
            IMigrationTask task;
            if (obj instanceof IMigrationTask) {
                task = (IMigrationTask) obj;
                
                // Set task id from configuration
                String id = e.getAttribute("id"); //$NON-NLS-1$
                // An element without an id returns null and is left out, because getMigrationTask
                // and dependency checks both work by id.
                if (id == null) {
                    return null;
                }
                task.setId(id);
                
                // Set task name from configuration
                String name = e.getAttribute("name"); //$NON-NLS-1$
                // A missing or blank name falls back to the id for log messages.
                if (name == null || name.trim().isEmpty()) {
                    name = id;
                }
                task.setName(name);
                
                // Set task priority from configuration
                int priority = parsePriority(e.getAttribute("priority"));//$NON-NLS-1$
                task.setPriority(priority);
                
                // Set required services for the task
                IConfigurationElement[] requiredPrerequisites = e.getChildren("prerequisites"); //$NON-NLS-1$
                for (IConfigurationElement requiredPrerequisite : requiredPrerequisites) {
                    IConfigurationElement[] requiredServices = requiredPrerequisite.getChildren("requiredService"); //$NON-NLS-1$
                    for (IConfigurationElement requiredService : requiredServices) {
                        String interfaceName = requiredService.getAttribute("interface"); //$NON-NLS-1$
                        // These interface names are what initializeTask later looks up through
                        // OsgiServicesManager.
                        task.addRequiredService(interfaceName);
                    }
                }
                
                // Set Task Dependencies
                IConfigurationElement[] dependencies = e.getChildren("dependency"); //$NON-NLS-1$
                for (IConfigurationElement dependency : dependencies) {
                    String dependencyId = dependency.getAttribute("id"); //$NON-NLS-1$
                    // Dependency ids are matched against other tasks' ids by validateDependencies
                    // at run time.
                    task.addDependency(dependencyId);
                }
                
                return task;
            }
        } catch (CoreException exception) {
            throw new ClassNotFoundException(exception.getLocalizedMessage(), exception);
        }         
        // Reached when the created object is not an IMigrationTask; init then skips the null.
        return null;
    }

    private int parsePriority(String strProperty){
        int priority;
        try {
            // A null or non-numeric string throws and becomes -1, and a negative number is also
            // turned into -1; e.g. "3" gives 3, while "-7", "abc" and an absent attribute all give
            // -1.
            priority = Integer.parseInt(strProperty);
            if (priority < 0) {
                priority = -1;
            }
        } catch (Exception e) {   
            priority = -1;
        }
      
        return priority;
    }
    
    /**
     * Get all of the installed migration tasks
     * 
     * @return a list of installed migration tasks
     */
    public List<IMigrationTask> getMigrationTasks() {
        // Returns the internal list itself, already sorted, rather than a copy.
        return tasks;
    }

    /**
     * Get a migration task
     *
     * @param taskId The task id used to get the task
     * @return  IMigrationTask The task object 
     */
    public IMigrationTask getMigrationTask(String taskId) {
        // A linear scan that returns the first task whose id equals taskId; a null or unknown id
        // gives null.
        if (taskId != null) {
            IMigrationTask migrationTask;
            Iterator<IMigrationTask> it = tasks.iterator();
            while (it.hasNext()){
                migrationTask = (IMigrationTask) it.next();
                if (taskId.equals(migrationTask.getId())){
                    return migrationTask;
                }
            }
        }
        return null;
    }               
}
