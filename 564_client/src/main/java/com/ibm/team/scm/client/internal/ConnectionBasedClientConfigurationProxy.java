/*
 * Presents one component of a workspace or baseline, reached through a client Connection, as a
 * configuration that can be queried on the server. Each query checks its arguments, calls
 * validate() on the connection, builds a ServiceConfigurationProvider that matches the
 * connection's type, and passes it to the server configuration service with sync times derived
 * from the optional ISynchronizationInfo. Items fetched from the server go through the versionable
 * manager's applyItemStates before they are returned. When a single folder or item comes back
 * null, a permissions query decides whether to throw VersionablePermissionDeniedException or
 * ItemNotFoundException. Each method that wraps its progress monitor calls done() on it in a
 * finally block, so the monitor is closed even when the call fails.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.VersionablePermissionDeniedException;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;
import com.ibm.team.scm.common.internal.dto.FolderEntryReport;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * The connection type (baseline or workspace) chosen at construction decides which server
 * configuration every query in this proxy targets.
 */
public class ConnectionBasedClientConfigurationProxy extends ClientConfigurationProxy {

  /**
   * Any other type of connection makes isAvailable and createConfigProvider throw
   * IllegalStateException.
   */
  private final Connection connection;

  /**
   * Never null once construction completes; the workspace form of the configuration provider uses
   * it, as do permission lookups and permission-denied exceptions.
   */
  private final IComponentHandle component;

  /**
   * Only the component is checked for null; the connection is stored as given, and a null
   * connection would fail on first use.
   */
  ConnectionBasedClientConfigurationProxy(Connection connection, IComponentHandle component) {
    this.connection = connection;
    this.component = component;
    if (this.component == null)
      throw new IllegalArgumentException("component must not be null"); //$NON-NLS-1$
  }

  public ITeamRepository teamRepository() {
    return connection.teamRepository();
  }

  /**
   * A baseline connection is never live; only a workspace connection counts as live.
   */
  public boolean isLive() {
    return connection instanceof IWorkspaceConnection;
  }

  public IComponentHandle component() {
    return component;
  }

  /**
   * Returns false when the repository is logged out, and true for a baseline or workspace
   * connection. It does not call the server, and it throws IllegalStateException for any other
   * connection type.
   */
  public boolean isAvailable(IProgressMonitor pm) {
    pm = SCMClientUtil.getMonitor(pm, 100);
    try {
      if (!teamRepository().loggedIn()) {
        SCMClientUtil.checkMonitor(pm);
        return false;
      }
      if (this.connection instanceof IBaselineConnection) {
        SCMClientUtil.checkMonitor(pm);
        return true;
      }
      if (this.connection instanceof IWorkspaceConnection) {
        SCMClientUtil.checkMonitor(pm);
        return true;
      }
      throw new IllegalStateException();
    } finally {
      pm.done();
    }
  }

  public Map childEntries(IFolderHandle folderHandle, IProgressMonitor monitor) throws TeamRepositoryException {
    return childEntries(folderHandle, null, monitor);
  }

  /**
   * Expects the server to return one report per requested folder, so element 0 belongs to
   * folderHandle. A null report triggers a permission query: if exactly one report comes back and
   * it marks the folder inaccessible, VersionablePermissionDeniedException is thrown with the
   * folder's UUID in its message; in every other case ItemNotFoundException is thrown. The
   * returned map is an unmodifiable view of the report's entries.
   */
  public Map childEntries(IFolderHandle folderHandle, ISynchronizationInfo syncInfo, IProgressMonitor monitor)
      throws TeamRepositoryException {
    monitor = SCMClientUtil.getMonitor(monitor, 100);
    try {
      if (folderHandle == null)
        throw new IllegalArgumentException();
      this.connection.validate();
      SCMClientUtil.checkMonitor(monitor);
      IScmService service = workspaceManager().getServerConfigurationService();
      FolderEntryReport interimResult = service
          .configurationChildEntriesMultiple(
                  createConfigProvider(),
                  new IFolderHandle[] { folderHandle }, Connection.getSyncTimes(syncInfo), monitorFor(monitor))[0];
      // 99 of the 100 ticks are reported after the server call, and done() in the finally block
      // accounts for the rest.
      monitor.worked(99);
      SCMClientUtil.checkMonitor(monitor);
      if (interimResult == null) {
        IVersionablePermissionsReport[] permissions = service.getPermissions(new IVersionableHandle[] { folderHandle }, component(), monitorFor(monitor));
        String message = NLS.bind(Messages.EraBasedClientConfigurationProxy_3, folderHandle.getItemId().getUuidValue());
        if(permissions.length == 1 && permissions[0].isReportOfInaccessible())
          throw VersionablePermissionDeniedException.exceptionFor(message, connection.teamRepository().getId(), connection.getContextHandle(), component, folderHandle);
        throw new ItemNotFoundException(Messages.ConnectionBasedClientConfigurationProxy_0);
      }
      return Collections.unmodifiableMap(interimResult.getEntries());
    } finally {
      monitor.done();
    }
  }

  /**
   * Baseline is tested first, so a connection implementing both interfaces is treated as a
   * baseline. A baseline provider is built from the baseline alone, while a workspace provider
   * also scopes the resolved workspace to this component. A new provider is built on each call.
   */
  private ServiceConfigurationProvider createConfigProvider() {
    if (this.connection instanceof IBaselineConnection) {
      return ServiceConfigurationProvider.FACTORY.create(((IBaselineConnection)connection).getBaseline());
    }
    if (this.connection instanceof IWorkspaceConnection) {
      return ServiceConfigurationProvider.FACTORY.create(((IWorkspaceConnection)connection).getResolvedWorkspace(), component);
    }
    throw new IllegalStateException();
  }

  public Map childEntriesForRoot(IProgressMonitor monitor) throws TeamRepositoryException {
    return childEntriesForRoot(null, monitor);
  }

  /**
   * Unlike the single-folder childEntries, a null root report goes straight to
   * ItemNotFoundException, with no permission check.
   */
  public Map childEntriesForRoot(ISynchronizationInfo syncInfo, IProgressMonitor monitor)
      throws TeamRepositoryException {
    monitor = SCMClientUtil.getMonitor(monitor, 100);
    try {
      this.connection.validate();
      SCMClientUtil.checkMonitor(monitor);
      IScmService service = workspaceManager().getServerConfigurationService();
      FolderEntryReport interimResult = service
          .configurationChildEntriesForRoot(createConfigProvider(), Connection.getSyncTimes(syncInfo), monitorFor(monitor));
      monitor.worked(99);
      SCMClientUtil.checkMonitor(monitor);
      if (interimResult == null) {
        throw new ItemNotFoundException(Messages.ConnectionBasedClientConfigurationProxy_1);
      }
      return Collections.unmodifiableMap(interimResult.getEntries());
    } finally {
      monitor.done();
    }
  }

  public List childEntries(List folderHandles, IProgressMonitor monitor) throws TeamRepositoryException {
    return childEntries(folderHandles, null, monitor);
  }

  /**
   * Sends each folder ID only once and then expands the answers back to the caller's order. For
   * example, [A, B, A] sends [A, B] and returns [mapA, mapB, mapA]. A folder whose report or
   * entries are null yields a null element rather than an exception.
   */
  @SuppressWarnings("unchecked")
  public List childEntries(List folderHandles, ISynchronizationInfo syncInfo, IProgressMonitor monitor)
      throws TeamRepositoryException {
    monitor = SCMClientUtil.getMonitor(monitor, 100);
    try {
      if (folderHandles == null)
        throw new IllegalArgumentException();
      List<IFolderHandle> uniqueHandles = new ArrayList<IFolderHandle>(folderHandles.size());
      // Sized to the input count divided by the default 0.75 load factor, so the set should not
      // need to rehash while every handle is added.
      Set<UUID> inList = new HashSet<UUID>((int) (folderHandles.size() / 0.75));
      // Null elements also fail the instanceof test here, so every element is known to be a
      // non-null IFolderHandle before the server is called.
      for (Object o : folderHandles) {
        if(!(o instanceof IFolderHandle))
          throw new IllegalArgumentException();
        IFolderHandle folder = (IFolderHandle) o;
        if(inList.add(folder.getItemId())) {
          uniqueHandles.add(folder);
        }
      }
      this.connection.validate();
      SCMClientUtil.checkMonitor(monitor);

      IScmService service = workspaceManager().getServerConfigurationService();
      FolderEntryReport[] interimResult = service
          .configurationChildEntriesMultiple(
                  createConfigProvider(), uniqueHandles.toArray(new IFolderHandle[uniqueHandles.size()]), Connection.getSyncTimes(syncInfo), monitorFor(monitor));
      monitor.worked(99);
      SCMClientUtil.checkMonitor(monitor);
      Iterator<IFolderHandle> it = uniqueHandles.iterator();
      Map<UUID, Map<String, IVersionableHandle>> resultMap = new HashMap<UUID, Map<String,IVersionableHandle>>();
      // Pairs reports with uniqueHandles by position, which relies on the server returning reports
      // in request order and in the same number.
      for (FolderEntryReport r : interimResult) {
        IFolderHandle parent = it.next();
        Map<String, IVersionableHandle> children = r == null?null:r.getEntries();
        resultMap.put(parent.getItemId(), children == null?null:Collections.unmodifiableMap(children));
      }
      List<Map<String, IVersionableHandle>> result = new ArrayList<Map<String,IVersionableHandle>>(folderHandles.size());
      
      // This unchecked cast holds because the first loop already rejected any element that is not
      // an IFolderHandle.
      for(IFolderHandle f: (List<IFolderHandle>)folderHandles) {
        result.add(resultMap.get(f.getItemId()));
      }
      
      SCMClientUtil.checkMonitor(monitor);
      return Collections.unmodifiableList(result);
    } finally {
      monitor.done();
    }
  }

  /**
   * Shared by every public fetch*Items and fetch*Item method. A null requiredProperties sends null
   * properties, which is the form the fetchComplete* methods use; the fetchPartial* methods pass
   * their collection. An empty list makes no server call and returns an empty list.
   */
  private List fetch(List versionableItems, Collection requiredProperties, ISynchronizationInfo syncInfo,
      IProgressMonitor monitor) throws TeamRepositoryException {
    monitor = SCMClientUtil.getMonitor(monitor, 100);
    try {
      if (versionableItems == null)
        throw new IllegalArgumentException();
      Iterator it = versionableItems.iterator();
      while (it.hasNext()) {
        Object element = it.next();
        if (element == null || !(element instanceof IVersionableHandle))
          throw new IllegalArgumentException();
      }
      SCMClientUtil.checkMonitor(monitor);
      this.connection.validate();
      IScmService service = workspaceManager().getServerConfigurationService();
      
      // Copies the property names into an array only when a collection is given; otherwise null is
      // passed on to the server.
      String[] properties = null;
      if (requiredProperties != null)
        properties = (String[]) requiredProperties.toArray(new String[requiredProperties.size()]);

      List<IVersionable> states = new ArrayList<IVersionable>(versionableItems.size());
      int left = versionableItems.size();
      int i = 0;
      IVersionable[] result;
      // Computed once and reused for every batch, while a new configuration provider is built for
      // each batch call.
      ISynchronizationTimes[] syncTimes = Connection.getSyncTimes(syncInfo);
      // fetch in batches of at most 2048 items
      while(left > 0) {
        // Example: 5000 items are sent as subList(0, 2048), subList(2048, 4096) and subList(4096,
        // 5000); left then falls from 5000 to 2952, to 904, and to 0.
        int from = i*2048;
        int size = Math.min(2048, left);
        result = service.configurationFetch(createConfigProvider(),
        (IVersionableHandle[]) (versionableItems).subList(from, from+size).toArray(new IVersionableHandle[size]),
        properties, syncTimes, monitorFor(monitor));    
        states.addAll(Arrays.asList(result));
        left -= size;
        i++;
      }
      monitor.worked(50);
      SCMClientUtil.checkMonitor(monitor);
      result = states.toArray(new IVersionable[states.size()]);
      // A state whose ID is the deleted marker becomes null in place, so the result keeps one slot
      // per requested handle, in the same order.
      for (int index = 0; index < result.length; index++)
        if (ItemUtil.DELETED_UUID.equals(result[index].getStateId()))
          result[index] = null;

      SCMClientUtil.checkMonitor(monitor);
      return share(Arrays.asList(result));
    } finally {
      monitor.done();
    }
  }

  /**
   * Delegates to the list form with half the ticks in a sub-monitor. A null result, whether
   * deleted or not returned, leads to the same inaccessible-or-not-found choice as childEntries,
   * though here the permission-denied message carries no item ID.
   */
  private IVersionable fetch(IVersionableHandle item, Collection requiredProperties, ISynchronizationInfo syncInfo, IProgressMonitor monitor)
      throws TeamRepositoryException {
    monitor = SCMClientUtil.getMonitor(monitor, 100);
    try {
      if (item == null)
        throw new IllegalArgumentException();
      this.connection.validate();
      List results = fetch(Arrays.asList(new IVersionableHandle[] { item }), requiredProperties, syncInfo,
          new SubProgressMonitor(monitor, 50));
      SCMClientUtil.checkMonitor(monitor);
      // Reads element 0 of the shared list, since exactly one handle was requested.
      IVersionable v = (IVersionable) results.get(0);

      if (v == null) {
        IScmService service = workspaceManager().getServerConfigurationService();
        IVersionablePermissionsReport[] permissions = service.getPermissions(new IVersionableHandle[] { item }, component(), monitorFor(monitor));
        if(permissions.length == 1 && permissions[0].isReportOfInaccessible())
          throw VersionablePermissionDeniedException.exceptionFor(Messages.EraBasedClientConfigurationProxy_3, connection.teamRepository().getId(), connection.getContextHandle(), component, item);
        throw new ItemNotFoundException(Messages.ConnectionBasedClientConfigurationProxy_2);
      }

      SCMClientUtil.checkMonitor(monitor);
      return share(v);
    } finally {
      monitor.done();
    }
  }

  public List locateAncestors(List versionableHandles, IProgressMonitor monitor) throws TeamRepositoryException {
    return locateAncestors(versionableHandles, null, monitor);
  }

  /**
   * Sends all handles in a single call without batching, and returns the server's reports in an
   * unmodifiable list in server order. Any null or non-versionable element fails before the
   * connection is validated.
   */
  public List locateAncestors(List versionableHandles, ISynchronizationInfo syncInfo, IProgressMonitor monitor)
      throws TeamRepositoryException {
    monitor = SCMClientUtil.getMonitor(monitor, 100);
    try {
      if (versionableHandles == null)
        throw new IllegalArgumentException();
      Iterator it = versionableHandles.iterator();
      while (it.hasNext()) {
        Object element = it.next();
        if (element == null || !(element instanceof IVersionableHandle))
          throw new IllegalArgumentException();
      }
      this.connection.validate();
      IScmService service = workspaceManager().getServerConfigurationService();
      IVersionableHandle[] versionables = (IVersionableHandle[]) versionableHandles
          .toArray(new IVersionableHandle[versionableHandles.size()]);
      IAncestorReport[] reports = service.configurationLocateAncestors(
              createConfigProvider(), versionables, Connection.getSyncTimes(syncInfo), monitorFor(monitor));
      SCMClientUtil.checkMonitor(monitor);
      monitor.worked(50);
      List result = Collections.unmodifiableList(Arrays.asList(reports));
      SCMClientUtil.checkMonitor(monitor);
      return result;
    } finally {
      monitor.done();
    }
  }

  public IVersionableHandle resolvePath(IFolderHandle folderHandle, String[] nameSegments, IProgressMonitor monitor)
      throws TeamRepositoryException {
    return resolvePath(folderHandle, nameSegments, null, monitor);
  }
  
  /**
   * Each name segment must be non-null and between 1 and 250 characters long. An empty segment
   * array passes the checks and is still sent to the server. The returned handle is passed back as
   * given, without going through applyItemStates.
   */
  public IVersionableHandle resolvePath(IFolderHandle folderHandle, String[] nameSegments, ISynchronizationInfo syncInfo,
      IProgressMonitor monitor) throws TeamRepositoryException {
    monitor = SCMClientUtil.getMonitor(monitor, 100);
    try {
      if (folderHandle == null)
        throw new IllegalArgumentException();
      if (nameSegments == null)
        throw new IllegalArgumentException();
      for (int i = 0; i < nameSegments.length; i++) {
        String s = nameSegments[i];
        if (s == null || s.length() < 1 || s.length() > 250)
          throw new IllegalArgumentException();
      }
      SCMClientUtil.checkMonitor(monitor);
      this.connection.validate();
      IScmService service = workspaceManager().getServerConfigurationService();
      IVersionableHandle resultHandle = service.configurationResolvePath(
              createConfigProvider(), folderHandle, nameSegments, Connection.getSyncTimes(syncInfo), monitorFor(monitor));
      SCMClientUtil.checkMonitor(monitor);
      monitor.worked(50);
      return resultHandle;
    } finally {
      monitor.done();
    }
  }

  /**
   * Serves the complete, partial and handle-only root folder methods. Null properties request the
   * complete folder, while an empty list, used by rootFolderHandle, sends an empty property array.
   */
  private IFolder rootFolder(Collection requiredProperties, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
    monitor = SCMClientUtil.getMonitor(monitor, 100);
    try {
      this.connection.validate();
      IScmService service = workspaceManager().getServerConfigurationService();
      String[] properties = null;
      if (requiredProperties != null)
        properties = (String[]) requiredProperties.toArray(new String[requiredProperties.size()]);
      IFolder result = service.configurationRootFolder(
              createConfigProvider(), properties, Connection.getSyncTimes(syncInfo), monitorFor(monitor));
      monitor.worked(90);
      // Sent through the single-item share and cast back, because applyItemStates works on a list
      // of versionables.
      return (IFolder) share(result);
    } finally {
      monitor.done();
    }
  }

  /**
   * Returns the IFolder fetched with no properties, typed only as a handle.
   */
  public IFolderHandle rootFolderHandle(IProgressMonitor monitor) throws TeamRepositoryException {
    return rootFolder(Collections.EMPTY_LIST, null, monitor);
  }

  public IFolderHandle rootFolderHandle(ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
    return rootFolder(Collections.EMPTY_LIST, syncInfo, monitor);
  }
  
  public IFolder completeRootFolder(IProgressMonitor monitor) throws TeamRepositoryException {
    return rootFolder(null, null, monitor);
  }

  public IFolder completeRootFolder(ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
    return rootFolder(null, syncInfo, monitor);
  }
  
  public IVersionable fetchCompleteItem(IVersionableHandle versionableItem, IProgressMonitor monitor)
      throws TeamRepositoryException {
    return fetch(versionableItem, null, null, monitor);
  }

  public IVersionable fetchCompleteItem(IVersionableHandle versionableItem, ISynchronizationInfo syncInfo, IProgressMonitor monitor)
      throws TeamRepositoryException {
    return fetch(versionableItem, null, syncInfo, monitor);
  }

  public List fetchCompleteItems(List versionableItems, IProgressMonitor monitor) throws TeamRepositoryException {
    return fetch(versionableItems, null, null, monitor);
  }

  public List fetchCompleteItems(List versionableItems, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
    return fetch(versionableItems, null, syncInfo, monitor);
  }

  public IFolder partialRootFolder(Collection requiredProperties, IProgressMonitor monitor) throws TeamRepositoryException {
    return rootFolder(requiredProperties, null, monitor);
  }

  public IFolder partialRootFolder(Collection requiredProperties, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
    return rootFolder(requiredProperties, syncInfo, monitor);
  }

  public IVersionable fetchPartialItem(IVersionableHandle versionableItem, Collection requiredProperties,
      IProgressMonitor monitor) throws TeamRepositoryException {
    return fetch(versionableItem, requiredProperties, null, monitor);
  }

  public IVersionable fetchPartialItem(IVersionableHandle versionableItem, Collection requiredProperties,
      ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
    return fetch(versionableItem, requiredProperties, syncInfo, monitor);
  }
  
  public List fetchPartialItems(List versionableItems, Collection requiredProperties, IProgressMonitor monitor)
      throws TeamRepositoryException {
    return fetch(versionableItems, requiredProperties, null, monitor);
  }

  public List fetchPartialItems(List versionableItems, Collection requiredProperties, ISynchronizationInfo syncInfo,
      IProgressMonitor monitor) throws TeamRepositoryException {
    return fetch(versionableItems, requiredProperties, syncInfo, monitor);
  }

  /**
   * Validates the connection before delegating to the superclass implementation, which is not
   * shown here.
   */
  public List determineAncestorsInHistory(List versionableHandles, ISynchronizationInfo syncInfo, IProgressMonitor monitor)
      throws TeamRepositoryException {
    this.connection.validate();
    return super.determineAncestorsInHistory(versionableHandles, syncInfo, monitor);
  }

  /**
   * Rejects null or empty names. No ISynchronizationInfo is accepted, so sync times are always
   * derived from null. The returned list is a fixed-size view over the server's array, not an
   * unmodifiable wrapper.
   */
  public List<IAncestorReport> fetchAncestorsByName(String exactVersionableName, IProgressMonitor monitor)
      throws TeamRepositoryException {
    monitor = SCMClientUtil.getMonitor(monitor, 100);
    try {
      if (exactVersionableName == null || exactVersionableName.equals("")) //$NON-NLS-1$
        throw new IllegalArgumentException();
      this.connection.validate();
      IScmService service = workspaceManager().getServerConfigurationService();
      SCMClientUtil.checkMonitor(monitor);
      IAncestorReport[] reports = service.configurationFindByName(
              createConfigProvider(), exactVersionableName, Connection.getSyncTimes(null), monitorFor(monitor));
      return Arrays.asList(reports);
    } finally {
      monitor.done();
    }
  }

  /**
   * Wraps the item in a singleton list so that the list-based applyItemStates can be reused, then
   * takes its only element.
   */
  private IVersionable share(IVersionable item) {
    return (IVersionable) ((VersionableManager) workspaceManager().versionableManager()).applyItemStates(
        Collections.singletonList(item)).get(0);
  }

  /**
   * Requires the workspace manager's versionable manager to be a VersionableManager, or the cast
   * throws ClassCastException.
   */
  private List share(List items) {
    return ((VersionableManager) workspaceManager().versionableManager()).applyItemStates(items);
  }

  protected WorkspaceManager workspaceManager() {
    return this.connection.workspaceManager();
  }

  /**
   * Wraps the Eclipse monitor into the repository monitor type that every IScmService call here
   * expects.
   */
  protected IRepositoryProgressMonitor monitorFor(IProgressMonitor monitor) {
    return IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor);
  }

  /**
   * Null array elements are rejected before any server call, and an empty array makes no call.
   * Each batch is sent with a new configuration provider and null as the fourth argument.
   */
  public void setVersionablePermissions(IVersionableHandle[] versionables,
          IPermissionContextProvider contextProvider, IProgressMonitor monitor)
      throws TeamRepositoryException {
    monitor = SCMClientUtil.getMonitor(monitor, 100);
    try {
      if(versionables == null)
        throw new IllegalArgumentException();
      for (int i = 0; i < versionables.length; i++) {
        IVersionableHandle element = versionables[i];
        if(element == null)
          throw new IllegalArgumentException();
      }
      
      SCMClientUtil.checkMonitor(monitor);
      this.connection.validate();
      IScmService service = workspaceManager().getServerConfigurationService();
      int left = versionables.length;
      int i = 0;
      IVersionableHandle[] toSet;
      // send in batches of at most 2048 handles
      while(left > 0) {
        int from = i*2048;
        int size = Math.min(2048, left);
        // Arrays of at most 2048 handles go as-is in one call. Larger arrays are copied in slices;
        // for example, 3000 handles go as [0, 2048) and then [2048, 3000), with size 952.
        if(versionables.length > 2048) {
          toSet = new IVersionableHandle[size];
          System.arraycopy(versionables, from, toSet, 0, size);
        } else 
          toSet = versionables;
        service.configurationSetSubtreePermissions(createConfigProvider(), toSet, contextProvider, null, monitorFor(monitor));
        left -= size;
        i++;
      }
    } finally {
      monitor.done();
    }
  }

  /**
   * Exposes the same connection-dependent provider that the queries use, built again on each call.
   */
  protected ServiceConfigurationProvider getServiceConfigurationProvider() {
    return createConfigProvider();
  }

}
