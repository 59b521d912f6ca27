/*
 * Collects the repository components, and the folders inside each, that a packaging driver task
 * will work on, and stores them in that task. getComponentList reads the task's repository,
 * progress monitor and workspace connection. It asks SCMComponent for the workspace's components,
 * narrows them with the task's exclude and include name lists, then fetches each component's
 * folders, narrowed by per-component project lists where the task has them.
 * getPartialComponentList skips the lookup and takes a component list and folder map already built
 * by the caller. Both log the results at the debugger's enabled levels and then add them to the
 * collections returned by task.getComponentList() and task.getFolderMap(), adding to what those
 * already hold rather than replacing it.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.AbstractDriverTask;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * DriverComponent
 */
public class DriverComponent {

    // - Class Instance Variables --------------------------------------------

    private final IDebugger dbg;
    /**
     * Runtime class name, used as the source label in every Debug call, so a subclass logs under
     * its own name.
     */
    private final String simpleName;
    /**
     * Supplies the repository, monitor, workspace connection and filter settings, and the
     * collections the results are added to.
     */
    private final AbstractDriverTask task;

    // - C o n s t r u c t o r -----------------------------------------------

    /**
     * Constructor.
     * 
     * @param task
     * @param dbg
     */
    public DriverComponent(AbstractDriverTask task, IDebugger dbg) {
        super();
        this.task = task;
        this.dbg = dbg;
        this.simpleName = this.getClass().getSimpleName();
        // Debug.setup runs only when flow tracing is on, so the debugger's levels must be set
        // before this object is built.
        if (dbg.isFlow()) {
            Debug.setup(dbg, simpleName);
        }
    }

    // - Public methods ------------------------------------------------------

    /**
     * Retrieve component list.
     * 
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("unchecked")
    public void getComponentList() throws TeamRepositoryException {

        // The empty anonymous MethodName subclass supplies the method label passed to each Debug
        // call below.
        String method = new MethodName() {
        }.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, method);
        }

        List<IComponent> componentList = new ArrayList<IComponent>();
        List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>();
        Map<IComponentHandle, List<IVersionable>> folderMap = new HashMap<IComponentHandle, List<IVersionable>>();

        // Read from the task on every call rather than cached in a field, so a later change to the
        // task's connection is picked up.
        ITeamRepository repoTeam = task.getRepository();
        IProgressMonitor monitor = task.getMonitor();
        IWorkspaceConnection wsConnection = task.getWorkspaceConnection();

        /*
         * Get list of components associated with workspace
         */
        comHandleList = new ArrayList<IComponentHandle>(SCMComponent.getComponentByWorkspace(repoTeam, wsConnection, dbg));

        /*
         * Get list of components
         */
        componentList = new ArrayList<IComponent>(SCMComponent.getComponentList(repoTeam, comHandleList, monitor, dbg));

        /*
         * Filter components
         */
        if (task.hasExclude()) {
            // A component is dropped only when its name is in exclude and the task has no
            // project-level exclude list for it. Example: with exclude = [A, B] and a project list
            // for B, A is dropped while B and an unlisted C are kept. The unchecked casts here and
            // below are what the method's SuppressWarnings covers.
            List<String> exclude = (List<String>) task.getExclude();
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            Iterator<IComponent> it = componentList.iterator();
            while (it.hasNext()) {
                IComponent component = it.next();
                if (!exclude.contains(component.getName()) || task.hasExcludeProjectList(component.getName())) {
                    tempComponentList.add(component);
                }
            }
            componentList = tempComponentList;
        }
        if (task.hasInclude()) {
            // Include runs on the already-excluded list, so it can only narrow further: a name in
            // include that exclude removed stays removed, and only listed names survive.
            List<String> include = (List<String>) task.getInclude();
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            Iterator<IComponent> it = componentList.iterator();
            while (it.hasNext()) {
                IComponent component = it.next();
                if (include.contains(component.getName())) {
                    tempComponentList.add(component);
                }
            }
            componentList = tempComponentList;
        }

        if (dbg.isDebug()) {
            Debug.debug(dbg, simpleName, method, "Component", LogString.valueOf(componentList));
        }
        if (dbg.isItems()) {
            Iterator<IComponent> it = componentList.iterator();
            while (it.hasNext()) {
                IComponent component = it.next();
                Debug.items(dbg, simpleName, method, "Component", component.getName());
            }
        }

        // Components are added to the task before any folder lookup, so if a lookup below throws,
        // the task holds these components but none of their folders.
        task.getComponentList().addAll(componentList);

        /*
         * Get list of folders
         */
        Iterator<IComponent> it = componentList.iterator();
        while (it.hasNext()) {
            IComponent component = it.next();
            // Components that have a project-level exclude or include list use the filtering
            // overload. Either list argument is null when the task has no setting of that kind at
            // all.
            if (task.hasExcludeProjectList(component.getName()) || task.hasIncludeProjectList(component.getName())) {
                folderMap.put(component,
                        SCMComponent.getComponentFolders(repoTeam, wsConnection, component,
                                (task.hasExcludeProject() ? (List<String>) task.getExcludeProject().get(component.getName()) : null),
                                (task.hasIncludeProject() ? (List<String>) task.getIncludeProject().get(component.getName()) : null), monitor, dbg));
            } else {
                // Otherwise all of the component's folders are fetched with no project filtering.
                folderMap.put(component, SCMComponent.getComponentFolders(repoTeam, wsConnection, component, monitor, dbg));
            }
        }

        if (dbg.isDebug()) {
            // folderMap is a HashMap, so the per-component debug lines appear in no fixed order.
            Iterator<IComponentHandle> folderIt = folderMap.keySet().iterator();
            while (folderIt.hasNext()) {
                IComponentHandle componentHandle = folderIt.next();
                Debug.debug(dbg, simpleName, method, "PkgFolder", LogString.valueOf(folderMap.get(componentHandle)));
            }
        }
        if (dbg.isItems()) {
            Iterator<IComponentHandle> folderIt = folderMap.keySet().iterator();
            while (folderIt.hasNext()) {
                IComponentHandle componentHandle = folderIt.next();
                for (IVersionable versionable : folderMap.get(componentHandle)) {
                    Debug.items(dbg, simpleName, method, "PkgFolder", versionable.getName());
                }
            }
        }
        task.getFolderMap().putAll(folderMap);

        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, method);
        }
    }

    /**
     * Retrieve partial component list.
     * 
     * @param componentList
     * @param folderMap
     * @throws TeamRepositoryException
     */
    public void getPartialComponentList(List<IComponent> componentList, Map<IComponentHandle, List<IVersionable>> folderMap) throws TeamRepositoryException {

        String method = new MethodName() {
        }.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, method);
        }

        // No lookup or filtering happens here; the caller's list and map are logged and added
        // exactly as given.
        if (dbg.isDebug()) {
            Debug.debug(dbg, simpleName, method, "Component", LogString.valueOf(componentList));
        }
        if (dbg.isItems()) {
            Iterator<IComponent> it = componentList.iterator();
            while (it.hasNext()) {
                IComponent component = it.next();
                Debug.items(dbg, simpleName, method, "Component", component.getName());
            }
        }

        // The components are added before the folder map, in the same order as getComponentList.
        task.getComponentList().addAll(componentList);

        if (dbg.isDebug()) {
            Iterator<IComponentHandle> folderIt = folderMap.keySet().iterator();
            while (folderIt.hasNext()) {
                IComponentHandle componentHandle = folderIt.next();
                Debug.debug(dbg, simpleName, method, "PkgFolder", LogString.valueOf(folderMap.get(componentHandle)));
            }
        }
        if (dbg.isItems()) {
            Iterator<IComponentHandle> folderIt = folderMap.keySet().iterator();
            while (folderIt.hasNext()) {
                IComponentHandle componentHandle = folderIt.next();
                // When items tracing is on, every value in folderMap must be non-null, since each
                // list is iterated directly.
                for (IVersionable versionable : folderMap.get(componentHandle)) {
                    Debug.items(dbg, simpleName, method, "PkgFolder", versionable.getName());
                }
            }
        }
        task.getFolderMap().putAll(folderMap);

        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, method);
        }
    }

}
