/*
 * Fills in the parent-path lists of a batch of change synopses by resolving each affected folder
 * or item to its chain of name/item pairs. The public calculatePaths first asks the filesystem
 * service for ancestors in the current configuration. It then repeatedly runs the private pass
 * method, where each path derived for a changed item becomes usable as a parent path for later
 * changes. Ancestors still unknown are looked up in history using the stored synchronization
 * times, more passes run with those historic paths allowed, and a final pass writes unknown-path
 * placeholders for whatever remains. Current and historic ancestor paths are cached in fields and
 * reused by later calls on the same instance.
 */
package com.ibm.team.filesystem.service.internal.changes;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.internal.dto.ChangeSynopsis;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.dto.NameItemPair;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PathCalculator {
  private ServiceHelper services;

  /**
   * Passed unchanged to the history lookup for ancestors not found in the current configuration.
   */
  private ISynchronizationTimes[] syncTimes;
  /**
   * Ancestor paths per item id from the current configuration; a null value records that the
   * lookup returned no pairs. Kept across calls, so a later batch does not query these ids again.
   */
  private HashMap<UUID, List<INameItemPair>> currentPaths;
  /**
   * Ancestor paths found in history for ids missing from the current configuration, with the same
   * null convention and also kept across calls.
   */
  private HashMap<UUID, List<INameItemPair>> historicPaths;
  /**
   * Paths built for changed items during one calculatePaths call, keyed by the child's item id;
   * reset at the start and cleared at the end of each call.
   */
  private HashMap<UUID, List<INameItemPair>> derivedPaths;

  public PathCalculator(ServiceHelper serviceHelper, ISynchronizationTimes[] syncTimes) {
    this.services = serviceHelper;
    this.syncTimes = syncTimes;
    this.currentPaths = new HashMap<UUID, List<INameItemPair>>();
    this.historicPaths = new HashMap<UUID, List<INameItemPair>>();
  }

  public void calculatePaths(IContextHandle connection, IComponentHandle component,
      Collection changes) throws TeamRepositoryException {

    // Derived paths from a previous batch are discarded; only the current and historic caches
    // carry over.
    derivedPaths = new HashMap<UUID, List<INameItemPair>>();

    ConfigurationHandle configHandle;
    ServiceConfigurationProvider provider;
    // Anything that is not a workspace is cast to a baseline, so callers must pass one of the two.
    if (connection instanceof IWorkspaceHandle) {
      IWorkspaceHandle ws = (IWorkspaceHandle) connection;
      configHandle = services.getScmFsService().retrieveConfigHandleFromWorkspace(ws, component);
      provider = ServiceConfigurationProvider.FACTORY.create(ws, component);
    } else {
      IBaselineHandle baseline = (IBaselineHandle) connection;
      configHandle = services.getScmFsService().retrieveConfigHandleFromBaseline(baseline);
      provider = ServiceConfigurationProvider.FACTORY.create(baseline);
    }
    // Working copy of the changes: passes remove each change once its paths are complete, so later
    // passes only revisit unresolved ones, and the caller's collection itself is not shrunk.
    ArrayList<ChangeSynopsis> all = new ArrayList<ChangeSynopsis>(changes);

    // Collects, per item id, the handles whose paths the change types need: the destination parent
    // for type 1 when present, the source parent for type 2, both parents for type 8, and the item
    // itself for types 4 and 16. Keying by id keeps each handle once however many changes share
    // it.
    HashMap<UUID, IVersionableHandle> missingAncestors = new HashMap<UUID, IVersionableHandle>();
    for (ChangeSynopsis change : all) {
      if (change.isChangeType(1)) {
        if (change.getDestinationParent() != null) {
          missingAncestors.put(change.getDestinationParent().getItemId(), change
              .getDestinationParent());
        }
      } else if (change.isChangeType(2)) {
        missingAncestors.put(change.getSourceParent().getItemId(), change.getSourceParent());
      }
      if (change.isChangeType(8)) {
        missingAncestors.put(change.getSourceParent().getItemId(), change.getSourceParent());
        missingAncestors.put(change.getDestinationParent().getItemId(), change
            .getDestinationParent());
      }
      if (change.isChangeType(4)
          || change.isChangeType(16)) {
        missingAncestors.put(change.getItem().getItemId(), change.getItem());
      }
    }
    // Ids already cached with a non-null path are dropped so the service is only asked about new
    // ones; ids cached as null stay and are retried.
    removeKnownPaths(missingAncestors, currentPaths);
    removeKnownPaths(missingAncestors, historicPaths);
    IVersionableHandle[] versionableHandles = new IVersionableHandle[missingAncestors.size()];
    versionableHandles = missingAncestors.values().toArray(versionableHandles);
    IAncestorReport[] ancestorPaths = services.getScmFsService().locateAncestors(configHandle,
        versionableHandles);
    // Reports are paired with handles by array index, so the two arrays must stay in the same
    // order.
    updateAncestorPaths(versionableHandles, ancestorPaths, currentPaths);

    int paranoidCheck;
    // Repeats passes while a pass derives at least one new path, because a path derived for one
    // change's item can be the parent path another change needs; an added folder inside an added
    // folder, for example, resolves one level per pass. The counter caps the total passes of this
    // loop and the second one together at 1000.
    for (paranoidCheck = 1000; paranoidCheck > 0 && calculatePaths(all, false, false); paranoidCheck--) {
    }
    // Anything resolved by now, including paths derived during the passes, no longer needs a
    // history lookup.
    removeKnownPaths(missingAncestors, currentPaths);
    removeKnownPaths(missingAncestors, historicPaths);
    removeKnownPaths(missingAncestors, derivedPaths);
    if (missingAncestors.size() > 0) {
      versionableHandles = new IVersionableHandle[missingAncestors.size()];
      versionableHandles = missingAncestors.values().toArray(versionableHandles);
      // Only ids still missing are looked up in history, through the provider built for the same
      // connection, and the results go to the historic cache rather than the current one.
      ancestorPaths = services.getScmService().configurationDetermineAncestorsInHistory(provider,
          versionableHandles, syncTimes, null);
      updateAncestorPaths(versionableHandles, ancestorPaths, historicPaths);
    }

    // Same loop as before, but getPath may now fall back to historic paths; it continues from
    // whatever count the first loop left.
    for (; paranoidCheck > 0 && calculatePaths(all, false, true); paranoidCheck--) {
    }
    // Final pass with lastPass set, so changes still unresolved get an unknown-path placeholder
    // instead of empty paths.
    calculatePaths(all, true, true);
    derivedPaths = null;
  }

  /**
   * Removes from missingAncestors each id that pathMap holds with a non-null path.
   */
  private void removeKnownPaths(HashMap<UUID, IVersionableHandle> missingAncestors,
      HashMap<UUID, List<INameItemPair>> pathMap) {

    Iterator<Map.Entry<UUID, List<INameItemPair>>> i = pathMap.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry<UUID, List<INameItemPair>> entry = i.next();
      if (entry.getValue() != null) {
        missingAncestors.remove(entry.getKey());
      }
    }
  }

  /**
   * Stores one path per report under the item id of the handle at the same index. The first pair
   * of each report is dropped and the rest are kept in order; a report with no pairs stores null,
   * which getPath treats as unknown.
   */
  private void updateAncestorPaths(IVersionableHandle[] versionableHandles,
      IAncestorReport[] ancestorPaths, HashMap<UUID, List<INameItemPair>> paths) {

    for (int i = 0; i < ancestorPaths.length; i++) {
      IAncestorReport ancestor = ancestorPaths[i];
      ArrayList<INameItemPair> path = new ArrayList<INameItemPair>(ancestor.getNameItemPairs()
          .size());
      Iterator<INameItemPair> iNamePairs = ancestor.getNameItemPairs().iterator();
      if (iNamePairs.hasNext()) {
        iNamePairs.next(); // skip the first pair
        while (iNamePairs.hasNext()) {
          path.add(iNamePairs.next());
        }
        paths.put(versionableHandles[i].getItemId(), path);
      } else {
        paths.put(versionableHandles[i].getItemId(), null);
      }
    }
  }

  /**
   * One pass over the remaining changes that appends parent paths where they can now be found and
   * removes finished changes through the iterator. Returns true only if setPath registered a new
   * derived path; types 4 and 16 fill paths but never count as progress, so on their own they do
   * not trigger another pass.
   */
  private boolean calculatePaths(ArrayList changes, boolean lastPass, boolean useHistoricPaths) {
    boolean addedPath = false;
    for (Iterator i = changes.iterator(); i.hasNext();) {
      boolean added = false;
      ChangeSynopsis change = (ChangeSynopsis) i.next();
      // For types 16 and 4 the item's own ancestor path is the whole source path, with no name
      // pair appended.
      if (change.isChangeType(16)) {
        List<INameItemPair> path = getPath(change.item().getItemId(), useHistoricPaths);
        if (path != null) {
          change.getSourceParentPath().addAll(path);
          i.remove();
        } else if (path == null && lastPass) {
          // Couln't find a path so provide a bogus path
          change.getSourceParentPath().add(getNameItemPair(change.item(), IChangeSummary.UNKNOWN_PATH));
          i.remove();
        }
      } else if (change.isChangeType(2)) {
        added = setPath(change.getSourceParent(), change.item(), change.getSourceParentPath(),
            change.getName(), i, lastPass, useHistoricPaths);
      } else if (change.isChangeType(1)) {
        added = setPath(change.getDestinationParent(), change.item(), change
            .getDestinationParentPath(), change.getName(), i, lastPass, useHistoricPaths);
      } else if (change.isChangeType(8)) {
        // Type 8 fills two lists independently, each only while it is still empty, so a side
        // resolved in an earlier pass is not appended twice. setPath gets no iterator here, so the
        // change is kept until both lists are filled.
        List nameList = change.getDestinationParentPath();
        if (nameList.isEmpty()) {
          added = setPath(change.getDestinationParent(), change.getItem(), nameList, change
              .getName(), null, lastPass, useHistoricPaths);
        }
        if (change.getSourceParentPath().isEmpty()) {
          List path = getPath(change.getSourceParent().getItemId(), useHistoricPaths);
          if (path != null) {
            change.getSourceParentPath().addAll(path);
            // The source path ends with the item under its old name, while the destination side
            // ends with its current name.
            change.getSourceParentPath().add(getNameItemPair(change.item(), change.getOldName()));
          } else if (path == null && lastPass) {
            // Couln't find a path so provide a bogus path
            change.getSourceParentPath().add(
                getNameItemPair(change.getSourceParent(), IChangeSummary.UNKNOWN_PATH));
            change.getSourceParentPath().add(getNameItemPair(change.item(), change.getOldName()));
          }
        }
        if (!change.getDestinationParentPath().isEmpty() && !change.getSourceParentPath().isEmpty()) {
          i.remove();
        }
      } else if (change.isChangeType(4)) {
        List<INameItemPair> path = getPath(change.item().getItemId(), useHistoricPaths);
        if (path != null) {
          change.getSourceParentPath().addAll(path);
          i.remove();
        } else if (path == null && lastPass) {
          // Couln't find a path so provide a bogus path
          change.getSourceParentPath().add(getNameItemPair(change.item(), IChangeSummary.UNKNOWN_PATH));
          i.remove();
        }
      }
      addedPath |= added;
    }
    return addedPath;
  }

  /**
   * Looks up a known path in this order: current ancestors, then paths derived in this call, then
   * historic ancestors only when useHistoricPaths is set. Returns null if none of them holds a
   * non-null entry.
   */
  private List<INameItemPair> getPath(UUID itemId, boolean useHistoricPaths) {
    List<INameItemPair> path = currentPaths.get(itemId);
    if (path != null) {
      // we already know the current path
    } else {
      path = derivedPaths.get(itemId);
      if (path != null) {
        // we already know a partial or complete path
      } else if (useHistoricPaths) {
        path = historicPaths.get(itemId);
      }
    }
    return path;
  }

  private INameItemPair getNameItemPair(IVersionableHandle item, String name) {
    INameItemPair namePair = null;
    NameItemPair nameItemPair = ScmDtoFactory.eINSTANCE.createNameItemPair();
    nameItemPair.setItem(item);
    nameItemPair.setName(name);
    namePair = nameItemPair;
    return namePair;
  }

  /**
   * On success, appends the parent's path followed by a pair of child and name to nameList. It
   * then records nameList itself as the child's derived path so other changes can use it as their
   * parent path. Only the first list registered for a child counts, and only that registration
   * returns true. With no parent, or with no parent path on the last pass, it writes an
   * unknown-path placeholder instead, and the change is removed through the iterator only on
   * success.
   */
  private boolean setPath(IFolderHandle parent, IVersionableHandle child, List nameList,
      String name, Iterator i, boolean lastPass, boolean useHistoricPaths) {
    boolean addedPath = false;
    if (parent == null) {
      if (lastPass) {
        // Couln't find a parent path so provide a bogus path
        nameList.add(getNameItemPair(null, IChangeSummary.UNKNOWN_PATH));
      }
    } else {
      List<INameItemPair> path = getPath(parent.getItemId(), useHistoricPaths);
      if (path != null) {
        nameList.addAll(path);
        nameList.add(getNameItemPair(child, name));
        if (derivedPaths.get(child.getItemId()) == null) {
          addedPath = true;
          derivedPaths.put(child.getItemId(), nameList);
        }
        if (i != null)
          i.remove();
      } else if (path == null && lastPass) {
        // Couln't find a parent path so provide a bogus path
        nameList.add(getNameItemPair(null, IChangeSummary.UNKNOWN_PATH));
        // On the last pass the placeholder pair is followed by a pair holding the parent handle
        // with the given name.
        nameList.add(getNameItemPair(parent, name));
        if (derivedPaths.get(child.getItemId()) == null) {
          addedPath = true;
          derivedPaths.put(child.getItemId(), nameList);
        }
      }
    }
    return addedPath;
  }
}
