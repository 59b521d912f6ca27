/*
 * Gathers the SCM components of the task's workspace, narrows them by the task's exclude and
 * include name lists, looks up each component's folders, and adds both results into the component
 * list and folder map the task holds. getComponentList does the repository queries through
 * SCMComponent, while getPartialComponentList takes a list and map the caller already built and
 * only logs and stores them. Both methods add into the task's collections rather than replacing
 * them, so calling either more than once builds up entries. Logging follows the debugger's trace,
 * debug and items levels.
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
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("nls")
public class DriverComponent {
  private final AbstractDriverTask   task;

  // Debug
  private final IDebugger dbg;
  private final String simpleName;

  /**
   * Repository, monitor and workspace connection are read from the task on each call, so the task
   * must have them ready before either method runs.
   */
  public DriverComponent(AbstractDriverTask task, IDebugger dbg) {
    this.task = task;
    this.dbg = dbg;
    this.simpleName = getClass().getSimpleName();
    if (dbg.isDebug()) {
      Debug.setup(dbg, this.simpleName);
    }
  }

  /**
   * Queries the workspace's component handles, resolves them to full components, filters them,
   * then fetches folders per component; the order matters because folder lookup runs only over the
   * filtered list.
   */
  public void getComponentList() throws TeamRepositoryException {
    String method = new MethodName(){}.getName();
    if (dbg.isTrace()) {
      Debug.enter(dbg, this.simpleName, method);
    }

    List<IComponent> componentList = new ArrayList<IComponent>();
    List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>();
    Map<IComponentHandle, List<IVersionable>> folderMap =
        new HashMap<IComponentHandle, List<IVersionable>>();
    final ITeamRepository repository = task.getRepository();
    final IProgressMonitor monitor = task.getMonitor();
    final IWorkspaceConnection wsConnection = task.getWorkspaceConnection();

    // Get all components in the workspace
    comHandleList = new ArrayList<IComponentHandle>(SCMComponent.getComponentByWorkspace(
        repository, wsConnection, dbg));
    componentList = new ArrayList<IComponent>(SCMComponent.getComponentList(repository, comHandleList, monitor,
        dbg));

    // A component named in the exclude list is still kept when the task holds an exclude project
    // list for it, so its exclusion is applied per folder below instead. Example: exclude is [A]
    // and A has a project list, so A and an unlisted B both stay.
    if (task.hasExclude()) {
      List<String> exclude = task.getExclude();
      List<IComponent> tempComponentList = new ArrayList<IComponent>();
      for (IComponent component : componentList) {
        if (exclude.contains(component.getName())) {
          if (task.hasExcludeProjectList(component.getName())) {
            tempComponentList.add(component);
          }
        }
        else {
          tempComponentList.add(component);
        }
      }
      componentList = tempComponentList;
    }
    // Runs after the exclude pass, so a component dropped there is not restored even if it is also
    // named in the include list.
    if (task.hasInclude()) {
      List<String> include = task.getInclude();
      List<IComponent> tempComponentList = new ArrayList<IComponent>();
      for (IComponent component : componentList) {
        if (include.contains(component.getName())) {
          tempComponentList.add(component);
        }
      }
      componentList = tempComponentList;
    }
    if (dbg.isDebug()) {
      Debug.debug(dbg, this.simpleName, method, "Component", LogString.valueOf(componentList));
    }
    if (dbg.isItems()) {
      for (IComponent component : componentList) {
        Debug.items(dbg, this.simpleName, method, "Component", component.getName());
      }
    }

    // Components are added to the task before their folders are looked up, so a failure in a
    // folder query leaves the task with components but no matching folder entries.
    task.getComponentList().addAll(componentList);

    // Get the folders of each component
    for (IComponent component : componentList) {
      // A component with a project-level list gets a filtered folder query; each missing project
      // map is passed as null, so only the list that exists is applied.
      if (task.hasExcludeProjectList(component.getName())
          || task.hasIncludeProjectList(component.getName())) {
        // The IComponent itself is the map key; this compiles because IComponent is an
        // IComponentHandle.
        folderMap.put(component, SCMComponent.getComponentFolders(repository, wsConnection, component,
            (task.hasExcludeProject() ? task.getExcludeProject().get(component.getName()) : null),
            (task.hasIncludeProject() ? task.getIncludeProject().get(component.getName()) : null),
            monitor, dbg));
      }
      else {
        folderMap.put(component, SCMComponent.getComponentFolders(
                repository, wsConnection, component, monitor, dbg));
      }
    }
    if (dbg.isDebug()) {
      for (IComponentHandle componentHandle : folderMap.keySet()) {
        Debug.debug(dbg, this.simpleName, method, "PkgFolder", LogString.valueOf(folderMap
            .get(componentHandle)));
      }
    }
    if (dbg.isItems()) {
      for (IComponentHandle componentHandle : folderMap.keySet()) {
        for (IVersionable versionable : folderMap.get(componentHandle)) {
          Debug.items(dbg, this.simpleName, method, "PkgFolder", versionable.getName());
        }
      }
    }
    // putAll replaces any folder entry the task already had for the same component handle.
    task.getFolderMap().putAll(folderMap);
    if (dbg.isTrace()) {
      Debug.lvmth(dbg, this.simpleName, method);
    }
  }

  /**
   * Performs no repository queries and no filtering; the caller's list and map are taken as given
   * and added to the task.
   */
  public void getPartialComponentList(List<IComponent> componentList,
      Map<IComponentHandle, List<IVersionable>> folderMap) throws TeamRepositoryException {
    String method = new MethodName(){}.getName();
    if (dbg.isTrace()) {
      Debug.enter(dbg, this.simpleName, method);
    }

    if (dbg.isDebug()) {
      Debug.debug(dbg, this.simpleName, method, "Component", LogString.valueOf(componentList));
    }
    if (dbg.isItems()) {
      for (IComponent component : componentList) {
        Debug.items(dbg, this.simpleName, method, "Component", component.getName());
      }
    }
    task.getComponentList().addAll(componentList);
    if (dbg.isDebug()) {
      for (IComponentHandle componentHandle : folderMap.keySet()) {
        Debug.debug(dbg, this.simpleName, method, "PkgFolder", LogString.valueOf(folderMap
            .get(componentHandle)));
      }
    }
    if (dbg.isItems()) {
      for (IComponentHandle componentHandle : folderMap.keySet()) {
        for (IVersionable versionable : folderMap.get(componentHandle)) {
          Debug.items(dbg, this.simpleName, method, "PkgFolder", versionable.getName());
        }
      }
    }
    task.getFolderMap().putAll(folderMap);
    if (dbg.isTrace()) {
      Debug.lvmth(dbg, this.simpleName, method);
    }
  }
}
