package com.ibm.team.connector.scm.importer.basecc;

import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.Feedback;
import javax.wvcm.WvcmException;

/**
 * Versionable cache of version trees
 */
public class VersionablesCache {

  /*
   * Version Trees per element
   */
  private final Map<String, VersionInfoManager> versionTreesMap;

  final JzProvider              jzProvider;
  final IComponentHandle        componentHandle;

  /**
   * The component handle is used to map a versionable handle back to its element universal
   * selector.
   */
  public VersionablesCache(JzProvider jzProvider, IComponentHandle componentHandle) {
    versionTreesMap = new HashMap<String, VersionInfoManager>();
    this.jzProvider = jzProvider;
    this.componentHandle = componentHandle;
  }

  /**
   * Get version information for the given element.
   * Retrieve from the cache if this element was visited before, otherwise retrieve
   * from server and cache.
   * @param elementUSel universal selector for the element.
   * @return the cached VersionInfoManager for the element.
   * @throws WvcmException in case of error.
   */
  public VersionInfoManager getVersions(String elementUSel, Feedback f) throws WvcmException {
    // Keyed by element universal selector; the server is contacted only on a cache miss, and later
    // calls return the same instance.
    VersionInfoManager result = versionTreesMap.get(elementUSel);
    if (result == null) {
      IVersionableHandle h = ImporterUtils.getVersionableHandle(jzProvider, elementUSel, f);
      // This lookup is given 90 of the feedback's work units.
      result = VersionInfoManager.create(elementUSel, jzProvider, h, f.nest(90));
      versionTreesMap.put(elementUSel, result);
    }
    // No need for copy because new versions are returned, anyway.
    // Just returning the correct set of existing versions.
    return result;
  }

  /**
   * Updating the Cache for the givien element and version.
   * Usually called when a version was created.
   * @param elementUSel universal selector of the element for this version
   * @param versionUSel universal selector of the new version
   * @param item the new version item
   * @param changeSet the change set which created the new version
   * @return VersionableHandle of the new version
   * @throws WvcmException in case of error
   */
  public IVersionableHandle update(String elementUSel, String versionUSel, IVersionable item, IChangeSet changeSet, Feedback f) throws WvcmException {
    // If the element is not cached yet, its version tree is built from the new item's handle
    // before the version is recorded in it.
    VersionInfoManager vtree = this.versionTreesMap.get(elementUSel);
    if (vtree == null) {
      // not previously in the cache, add it
      vtree = VersionInfoManager.create(elementUSel, jzProvider, (IVersionableHandle)item.getItemHandle(), f.nest(90));
      this.versionTreesMap.put(elementUSel, vtree);
    }
    return vtree.update(versionUSel, item, changeSet);
  }

  /**
   * Updating the Cache for the given versionable handle and change set handle.
   * @param handle handle of the versionable
   * @param changeSetHandle handle of the change set that added a new version to the branch of interest
   * @return new VersionableHandle for the new version
   * @throws WvcmException in case of error
   */
  public IVersionableHandle update(IVersionableHandle handle, IChangeSetHandle changeSetHandle, Feedback f) throws WvcmException {
    Feedback ff = f.nest();
    // Runs outside the try, so only failures from the change set fetch onward are wrapped below.
    String elementUSel = ImporterUtils.lookupClone(jzProvider, componentHandle, handle, ff);
    try {
      IChangeSet changeSet = (IChangeSet) jzProvider.getRepo().itemManager().fetchCompleteItem(changeSetHandle, 0, JzProvider.getMonitor(ff, 100));
      IChange change = ImporterUtils.getRelevantChange(changeSet, handle);
      // after state for the change set
      IVersionable item = change != null ? lookupVersion(change.afterState(), ff) : null;
      // fetch the version universal selector for naming
      String versionUSel = item != null ? ImporterUtils.lookupScmUserProperty(item, ImporterUtils.PN_VERSION_UNIVERSAL_SELECTOR) : null;
      // Returns null without touching the cache when the handle has no element in this component
      // or no after-state version was found.
      return elementUSel != null  && item != null ? update(elementUSel, versionUSel, item, changeSet, ff) : null;
    } catch (TeamRepositoryException tre) {
      throw JzProvider.wrapException(tre);
    }
  }

  /**
   * Remove one cache entry for the given element.
   * @param elementUSel universal selector of the element.
   * @return the removed VersionInfoManager for the element.
   */
  public VersionInfoManager remove(String elementUSel) throws WvcmException {
    // The next getVersions for this element rebuilds its entry from the server.
    return this.versionTreesMap.remove(elementUSel);
  }

  /**
   * Remove one cache entry for the element of the given versionable
   * @param versionableHandle handle of the versionable of element
   * @return the removed VersionInfoManager for the element.
   */
  public VersionInfoManager remove(IVersionableHandle versionableHandle, Feedback f) throws WvcmException {
    String elementUSel = ImporterUtils.lookupClone(jzProvider, componentHandle, versionableHandle, f);
    return elementUSel != null ? remove(elementUSel) : null;
  }

  public IVersionableHandle lookupVersionableHandle(String elementUSel, String versionUSel, Feedback f) throws WvcmException {
    // Fills the cache for this element if it is not cached yet.
    VersionInfoManager vtree = getVersions(elementUSel, f.nest(10));
    return vtree.lookupVersionableHandle(versionUSel);
  }

  public IVersionable lookupVersion(String elementUSel, String versionUSel, Feedback f) throws WvcmException {
    IVersionableHandle handle = lookupVersionableHandle(elementUSel, versionUSel, f);
    return lookupVersion(handle, f);
  }
  
  /**
   * A null handle yields null without any server call.
   */
  public IVersionable lookupVersion(IVersionableHandle handle, Feedback f) throws WvcmException {
    IVersionable ver = null;
    if (handle != null) {
      try {
        ITeamRepository repo = this.jzProvider.getRepo();
        IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repo);
        ver = manager.versionableManager().fetchCompleteState(handle, JzProvider.getMonitor(f.nest(), 100));
      } catch (TeamRepositoryException tre) {
        throw JzProvider.wrapException(tre);
      }
    }
    return ver;
  }
  
  /**
   * A null list yields null, not an empty list.
   */
  public List<IVersionable> lookupVersions(List<IVersionableHandle> handles, Feedback f) throws WvcmException {
    List<IVersionable> vers = null;
    if (handles != null) {
      try {
        ITeamRepository repo = this.jzProvider.getRepo();
        IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repo);
        vers = manager.versionableManager().fetchCompleteStates(handles, JzProvider.getMonitor(f.nest(), 100));
      } catch (TeamRepositoryException tre) {
        throw JzProvider.wrapException(tre);
      }
    }
    return vers;
  }

}
