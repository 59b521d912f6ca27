package com.ibm.team.scm.service.internal.oslc.utils;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotFoundException;
import com.ibm.team.rtc.service.oslc.util.Factories;
import com.ibm.team.rtc.service.oslc.util.ResourceUtils;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.internal.dto.ComponentInfo;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.service.internal.oslc.ConfigResourceType;
import com.ibm.team.scm.service.internal.oslc.IResourceContext;
import com.ibm.team.scm.service.internal.oslc.ResourceContext;
import com.ibm.team.scm.service.internal.oslc.RtcResourceKind;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Miscellaneous utility methods
 */
public final class ScmUtils {
  
  
  /* ---------- Fetching items ---------- */
  
  /**
   * Fetch an item based on a handle.
   * 
   * @param <T> Type of the item to be fetched.
   * @param itemClass The class of the item to be fetched.
   * @param handle Handle of the item.
   * @param repoItemService Repository item service.
   * @return The fetched item.
   * @throws TeamRepositoryException If there is an error.
   */
  public static <T extends IItem, U extends IItemHandle> T fetchItem(
      Class<? extends T> itemClass, U handle, IRepositoryItemService repoItemService)
  throws TeamRepositoryException {
    // Always fetches the complete item. The cast throws ClassCastException if the fetched item is
    // not of the requested class.
    IItem item = repoItemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
    return itemClass.cast(item);
  }
  
  /**
   * Fetch multiple items based on their handles.
   * 
   * @param <T> Type of the item to be fetched.
   * @param itemClass The class of the items to be fetched.
   * @param handles Handles of the items.
   * @param repoItemService Repository item service.
   * @return The fetched items.
   * @throws TeamRepositoryException If there is an error.
   */
  public static <T extends IItem> Collection<T> fetchItems(
      Class<? extends T> itemClass, Collection<? extends IItemHandle> handles,
      IRepositoryItemService repoItemService) throws TeamRepositoryException {
    // Items are fetched one at a time in the iteration order of the handles. The first failure
    // aborts the whole fetch and returns nothing.
    Collection<T> items = Factories.arrayList(handles.size());
    for (IItemHandle h : handles) {
      items.add(fetchItem(itemClass, h, repoItemService));
    }
    return items;
  }
  
  /* ---------- Miscellaneous utilities ---------- */
  
  /**
   * @param stream Stream to get baselines for.
   * @param scmService SCM service.
   * @return The baselines associated with components in the stream.
   * @throws TeamRepositoryException If there is an error.
   */
  public static Collection<IBaselineHandle> getBaselinesForStream(
      IWorkspaceHandle stream, IScmService scmService) throws TeamRepositoryException {
    final WorkspaceRefreshParameter refreshParam =
      ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
    refreshParam.setWorkspace(stream);
    final WorkspaceRefreshParameter[] refreshParams = new WorkspaceRefreshParameter[] { refreshParam };
    final WorkspaceRefreshResult[] refreshResults = scmService.refreshWorkspaces(refreshParams, null);
    // A null result from the refresh is treated as a stream with no baselines, not as an error.
    if (refreshResults == null) {
      return Collections.emptySet();
    }
    final Collection<IBaselineHandle> baselines = Factories.arrayList();
    for (WorkspaceRefreshResult refreshResult : refreshResults) {
      // Null entries in the result array are skipped, not treated as failures.
      if (refreshResult != null) {
        final Collection<ComponentInfo> infos = refreshResult.getComponents();
        for (final ComponentInfo info : infos) {
          // Collects one basis baseline per component reported for the stream.
          baselines.add(info.getBasis());
        }
      }
    }
    return baselines;
  }
  
  /**
   * @param snapshotHandle Handle of the snapshot.
   * @param repoItemService Repository item service.
   * @return The baselines in a snapshot.
   * @throws TeamRepositoryException If there is an error.
   */
  public static Collection<IBaselineHandle> getBaselinesForSnapshot(
      IBaselineSetHandle snapshotHandle, IRepositoryItemService repoItemService)
    throws TeamRepositoryException {
    final IBaselineSet snapshot = fetchItem(IBaselineSet.class, snapshotHandle, repoItemService);
    // The snapshot's baseline collection is returned as obtained from the fetched item.
    final Collection<IBaselineHandle> baselines = snapshot.getBaselines();
    return baselines;
  }
  
  /**
   * @param workspace A workspace.
   * @param scmService SCM service.
   * @return The components in the workspace.
   * @throws TeamRepositoryException If there is an error.
   */
  private static Collection<IComponentHandle> getComponentsForWorkspace(
      IWorkspaceHandle workspace, IScmService scmService) throws TeamRepositoryException {
    final IComponentHandle[] components = scmService.getComponentsForWorkspace(workspace, null);
    // The returned list is a fixed-size view over the array, so callers cannot add to it or remove
    // from it.
    return Arrays.asList(components);
  }
  
  /**
   * Fetch the item corresponding to a resource request.
   * 
   * @param context Resource context.
   * @param repoService Repository item service.
   * @return The item.
   * @throws OslcException If there is an error.
   */
  public static <T extends IItem> T resolveItem(IResourceContext context,
      IRepositoryItemService repoService) throws OslcException {
    final IItemHandle handle = getItemHandle(context);
    // Unchecked cast. If the context's item class does not match what T is used as, the failure
    // surfaces as a ClassCastException, not an OslcException.
    final Class<T> itemClass = (Class<T>) (Class) context.getItemClass();
    try {
      return fetchItem(itemClass, handle, repoService);
    } catch (PermissionDeniedException e) {
      throw new OslcException(e, 403);
    } catch (TeamRepositoryException e) {
      // Any other repository error while fetching is reported to the client as not found, whatever
      // its cause.
      throw new OslcNotFoundException(e);
    }
  }

  /**
   * @param <T> Type of the handle.
   * @param context Resource context of a request.
   * @return The handle of the item.
   * @throws OslcException If there is an error.
   */
  public static <T extends IItemHandle> T getItemHandle(IResourceContext context)
      throws OslcException {
    return getItemHandle(context.getResourceUri(), context.getItemType());
  }

  /**
   * @param <T> Type of the handle.
   * @param uri URI a resource.
   * @param itemType Type of the corresponding item.
   * @return The handle of the item corresponding to a resource.
   * @throws OslcException If there is an invalid URI.
   */
  public static <T extends IItemHandle> T getItemHandle(URI uri, IItemType itemType) throws OslcException {
    // Only the path part of the URI is used, so any query or fragment is ignored. The item ID is
    // taken as the last segment, e.g. a path ending in "/baseline/abc" gives "abc".
    final IPath path = new Path(uri.getPath());
    final String id = path.lastSegment();
    return (T)ResourceUtils.getHandle(itemType, id);
  }
  
  /**
   * Set the baselines in a stream to certain specific baselines. This method
   * does not overlay the baselines - i.e., it does not just add new baselines
   * to the stream. Instead, it identifies the changes required
   * to achieve the final result and then carries them out.
   * 
   * @param stream Workspace to update.
   * @param baselineHandles The baselines to have in the workspace.
   * @param scmService SCM service.
   * @param repoItemService Repository item service.
   * @throws TeamRepositoryException If there is an error.
   */
  public static void updateBaselinesOfStream(IWorkspaceHandle stream,
      Collection<? extends IBaselineHandle> baselineHandles, IScmService scmService,
      IRepositoryItemService repoItemService) throws TeamRepositoryException {
    // Handles are fetched up front because the diff needs each baseline's component, which a bare
    // handle does not carry.
    final Collection<IBaseline> baselines =
      fetchItems(IBaseline.class, baselineHandles, repoItemService);
    final Collection<IComponentOpDescriptor> descriptors =
      diffBaselines(stream, baselines, scmService, repoItemService);
    // When the stream already matches, no update call is made at all.
    if (!descriptors.isEmpty()) {
      IComponentOpDescriptor[] descriptorArray =
        descriptors.toArray(new IComponentOpDescriptor[descriptors.size()]);
      scmService.updateComponents2(stream, null, descriptorArray, false, false,
          null, null, null);
    }
  }
  
  /**
   * Set the baselines of a stream to the baselines associated with another
   * stream.
   * 
   * @param sourceStream Stream to get baselines from.
   * @param destStream Stream to update.
   * @param scmService SCM service.
   * @param repoItemService Repository item service.
   * @throws TeamRepositoryException If there is an error.
   */
  public static void updateBaselinesFromStream(IWorkspaceHandle sourceStream,
      IWorkspaceHandle destStream, IScmService scmService, IRepositoryItemService repoItemService)
  throws TeamRepositoryException {
    final Collection<IBaselineHandle> baselineHandles =
      ScmUtils.getBaselinesForStream(sourceStream, scmService);
    updateBaselinesOfStream(destStream, baselineHandles, scmService, repoItemService);
  }
  
  /**
   * Set the baselines of a stream to the baselines associated with a snapshot.
   * 
   * @param snapshot Snapshot to get the baselines from.
   * @param destStream Stream to update.
   * @param scmService SCM service.
   * @param repoItemService Repository item service.
   * @throws TeamRepositoryException If there is an error.
   */
  public static void updateBaselinesFromSnapshot(IBaselineSetHandle snapshot, IWorkspaceHandle destStream,
      IScmService scmService, IRepositoryItemService repoItemService) throws TeamRepositoryException {
    final IBaselineSet snapshotValue = ScmUtils.fetchItem(IBaselineSet.class, snapshot, repoItemService);
    // Same as updating from a stream. Destination components not covered by the snapshot's
    // baselines are dropped.
    final Collection<IBaselineHandle> baselineHandles = snapshotValue.getBaselines();
    updateBaselinesOfStream(destStream, baselineHandles, scmService, repoItemService);
  }
  
  /**
   * @param configType A configuration type.
   * @param kind A resource kind.
   * @param handle Handle of an item.
   * @return An OSLC resource path for the item in the context of the provided configuration
   *         and type.
   */
  public static IPath createResourcePath(ConfigResourceType configType, RtcResourceKind kind, IItemHandle handle) {
    // The resource path is keyed by the item's UUID string, so the same item gives the same path
    // for a given config type and kind.
    return ResourceContext.makeResourcePath(handle.getItemId().getUuidValue(), configType, kind);
  }
  
  /**
   * @param repositoryUri Repository URI.
   * @param configType A configuration type.
   * @param kind A resource kind.
   * @param handle Handle of an item.
   * @return An OSLC resource URI for the item in the context of the provided configuration
   *         and type.
   */
  public static URI createResourceUri(String repositoryUri,
      ConfigResourceType configType, RtcResourceKind kind, IItemHandle handle) {
    final IPath path = createResourcePath(configType, kind, handle);
    return ResourceUtils.createResourceUri(repositoryUri, path);
  }
  
  /**
   * @param repositoryUri Repository URI.
   * @param configType A configuration type.
   * @param stream A workspace.
   * @return An OSLC resource URI for the workspace.
   */
  public static URI createResourceUri(String repositoryUri,
      ConfigResourceType configType, IWorkspaceHandle stream) {
    // Streams use the caller's configuration type, while baselines, snapshots and components below
    // use a fixed type.
    return createResourceUri(repositoryUri, configType, RtcResourceKind.Stream, stream);
  }
  
  /**
   * @param repositoryUri Repository URI.
   * @param baseline A baseline.
   * @return An OSLC resource URI for the baseline.
   */
  public static URI createResourceUri(String repositoryUri, IBaselineHandle baseline) {
    return createResourceUri(repositoryUri, ConfigResourceType.Configuration,
        RtcResourceKind.Baseline, baseline);
  }
  
  /**
   * @param repositoryUri Repository URI.
   * @param snapshot A snapshot.
   * @return An OSLC resource URI for the snapshot.
   */
  public static URI createResourceUri(String repositoryUri, IBaselineSetHandle snapshot) {
    return createResourceUri(repositoryUri, ConfigResourceType.Configuration,
        RtcResourceKind.Snapshot, snapshot);
  }
  
  /**
   * @param repositoryUri Repository URI.
   * @param component A component.
   * @return An OSLC resource URI for the component.
   */
  public static URI createResourceUri(String repositoryUri, IComponentHandle component) {
    return createResourceUri(repositoryUri, ConfigResourceType.Component,
        RtcResourceKind.Component, component);
  }
  
  /**
   * @param workspace Workspace to compare against.
   * @param baselines The baselines to have in the workspace.
   * @param scmService SCM service.
   * @param repoItemService Repository item service.
   * @return A set of mutations to apply to the workspace to make its baselines
   *         correspond to desired baselines.
   * @throws TeamRepositoryException If there is an error.
   */
  private static Collection<IComponentOpDescriptor> diffBaselines(
      IWorkspaceHandle workspace, Collection<IBaseline> baselines,
      IScmService scmService, IRepositoryItemService repoItemService)
      throws TeamRepositoryException {
    final Collection<IBaseline> currentBaselines =
      fetchItems(IBaseline.class, getBaselinesForStream(workspace, scmService), repoItemService);
    final Collection<IComponentHandle> currentComponents = getComponentsForWorkspace(workspace, scmService);
    final Map<UUID, IBaseline> toDesiredBaseline = makeComponentToBaselineMap(baselines);
    final Map<UUID, IBaseline> toCurrentBaseline = makeComponentToBaselineMap(currentBaselines);
    final Collection<IBaseline> remainingBaselines = Factories.hashSet(baselines);
    // Sized for one operation per current component. Adds for new components grow the list beyond
    // that.
    final Collection<IComponentOpDescriptor> opDescriptors = Factories.arrayList(currentComponents.size());
    // Iterate through all current components in stream. See if they have
    // corresponding baselines. If yes, generate a desired mutation to set
    // current baseline to desired baseline. If no, generate a desired
    // mutation to delete component from stream.
    for (final IComponentHandle componentHandle : currentComponents) {
      // Components are matched by item ID, so a component in the stream with no desired baseline
      // is dropped from the stream rather than left untouched.
      final IBaseline desiredBaseline = toDesiredBaseline.get(componentHandle.getItemId());
      if (desiredBaseline == null) {
        opDescriptors.add(IComponentOpDescriptor.FACTORY.dropComponent(componentHandle, false));
      } else {
        // Each desired baseline matched to a component already in the stream is struck off here.
        // Whatever is left after the loop belongs to components the stream lacks and is added
        // below. The removal finds its target because the map values are the very objects the set
        // was built from.
        remainingBaselines.remove(desiredBaseline);
        final IBaselineHandle currentBaseline = toCurrentBaseline.get(componentHandle.getItemId());
        // Replace only if the baseline is not already at the correct state.
        if (!desiredBaseline.sameItemId(currentBaseline)) {
          opDescriptors.add(IComponentOpDescriptor.FACTORY.replaceComponent(componentHandle, desiredBaseline, false));
        }
      }
    }
    // We've checked for dropping components and making sure that
    // the remaining components have the correct baselines. We now add
    // the baselines corresponding to components that are not current
    // in the stream.
    for (final IBaseline b : remainingBaselines) {
      // Add operations follow all drop and replace operations in the returned list, since they are
      // appended only after the first loop ends.
      opDescriptors.add(IComponentOpDescriptor.FACTORY.addComponent(b.getComponent(), b, false));
    }
    return opDescriptors;
  }
  
  /**
   * @return A mapping from component ID to baseline (in the baseline argument)
   *         for each component associated with a baseline.
   */
  private static Map<UUID, IBaseline> makeComponentToBaselineMap(
      Collection<? extends IBaseline> baselines) {
    final Map<UUID, IBaseline> result = Factories.hashMap();
    for (final IBaseline b : baselines) {
      // If two baselines share a component, the one iterated later replaces the earlier one in the
      // map.
      result.put(b.getComponent().getItemId(), b);
    }
    return result;
  }
  
  private ScmUtils() {
    // Throwing here also blocks instantiation through reflection, not just through normal calls.
    throw new RuntimeException("Do not create instances of " + getClass().getName());
  }
}
