/*
 * Builds the per-contributor load of a team for one process area and iteration, and rebuilds it
 * later. A fetch first resolves the iteration, the process area, the development line and the
 * categories, and asks the server team load service for a DTO. It wraps these in a
 * TeamLoadInformation and connects it. It then scans every contributor's open work items for
 * locally modified working copies and feeds a change event for each of them back into the load, so
 * unsaved edits count. A refresh fetches again for the same area and iteration and replays the
 * deltas recorded on the previous instance.
 */
package com.ibm.team.apt.internal.client.teamload;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_TeamLoad;
import com.ibm.team.apt.internal.common.teamload.ITeamLoadService;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.ChangeDetails;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implementation of {@link ITeamLoadClient}.
 */
public class TeamLoadClient implements ITeamLoadClient {

  /**
   * Profile of the work item type with no property list, used only to reach a local working copy
   * and read its dirty flag.
   */
  private static final ItemProfile<IWorkItem> EMPTY_PROFILE = ItemProfile.createProfile(IWorkItem.ITEM_TYPE);

  /**
   * Library context from the factory, used only to look up the team load service.
   */
  private IClientLibraryContext fContext;

  /**
   * Constructor.
   * 
   * @param context The client library context to use.
   */
  public TeamLoadClient(IClientLibraryContext context) {
    fContext = context;
  }

  @Override
  public TeamLoadInformation refreshTeamLoadInformation(TeamLoadInformation teamLoad, IProgressMonitor monitor)
      throws TeamRepositoryException {
    Assert.isNotNull(teamLoad);

    // The same monitor is passed into every fetch below rather than split into sub-monitors.
    monitor.beginTask(Messages.TeamLoadClient_MONITOR_UPDATING_INFORMATION, 4);

    // Deltas, area and iteration are read from the old instance because the result is a new object
    // built from a fresh server fetch.
    List<TeamLoadDelta> deltas = teamLoad.getDeltas();
    IProcessArea processArea = teamLoad.getProcessArea();
    IIteration iteration = teamLoad.getIteration();

    TeamLoadInformation result = internalTeamLoadFetch(processArea, iteration, monitor);
    // Dirty working copies are not scanned again here; only the deltas from the previous instance
    // are carried over.
    result.applyDeltas(deltas);

    monitor.done();
    return result;
  }

  @Override
  public TeamLoadInformation fetchTeamLoadInformation(IProcessAreaHandle teamMemberAreaHandle,
      IIterationHandle iterationHandle, IProgressMonitor monitor) throws TeamRepositoryException {
    Assert.isNotNull(teamMemberAreaHandle);
    Assert.isNotNull(iterationHandle);

    monitor.beginTask(Messages.TeamLoadClient_MONITOR_LOADING_INFORMATION, 4);

    TeamLoadInformation result = internalTeamLoadFetch(teamMemberAreaHandle, iterationHandle, monitor);
    result = internalTeamLoadUpdate(result, monitor);

    monitor.done();
    return result;
  }

  /**
   * Assembles a connected TeamLoadInformation from repository items and the server DTO, without
   * looking at local working copies.
   */
  private TeamLoadInformation internalTeamLoadFetch(IProcessAreaHandle teamMemberAreaHandle,
      IIterationHandle iterationHandle, IProgressMonitor monitor) throws TeamRepositoryException {

    IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(teamMemberAreaHandle);
    IItemManager manager = PlanningClientPlugin.getTeamRepository(teamMemberAreaHandle).itemManager();
    ITeamLoadService service = (ITeamLoadService) fContext.getServiceInterface(ITeamLoadService.class);

    // The iteration is fetched complete because its development line handle is needed for the
    // fetch of the development line below.
    IIteration iteration = (IIteration) manager.fetchCompleteItem(iterationHandle, IItemManager.DEFAULT, monitor);
    List<ICategory> categories = findCategoriesWithoutUnassigned(teamMemberAreaHandle, monitor, workItemClient);
    IProcessArea processArea =
        (IProcessArea) manager.fetchCompleteItem(teamMemberAreaHandle, IItemManager.DEFAULT, monitor);
    IDevelopmentLine devLine =
        (IDevelopmentLine) manager.fetchCompleteItem(iteration.getDevelopmentLine(), IItemManager.DEFAULT, monitor);
    // Server call that returns the contributor loads for the area and iteration.
    DTO_TeamLoad teamLoadInformation = service.fetchTeamLoadInformation(teamMemberAreaHandle, iterationHandle);

    TeamLoadInformation result =
        new TeamLoadInformation(teamLoadInformation, processArea, devLine, new ItemArrayList<ICategory>(categories),
            iteration);
    result.connect(monitor);
    return result;
  }

  /**
   * Returns the categories of the process area without the unassigned category; it removes entries
   * in place through the iterator, so it relies on the client returning a list that allows
   * removal.
   */
  private List<ICategory> findCategoriesWithoutUnassigned(IProcessAreaHandle teamMemberAreaHandle,
      IProgressMonitor monitor, IWorkItemClient workItemClient) throws TeamRepositoryException {

    List<ICategory> categories =
        workItemClient.findCategoriesOfProcessArea(teamMemberAreaHandle, ICategory.DEFAULT_PROFILE, monitor);
    Iterator<ICategory> iter = categories.iterator();
    while (iter.hasNext()) {
      ICategory category = iter.next();
      if (category.isUnassigned()) {
        iter.remove();
      }
    }
    return categories;
  }

  /**
   * Merges unsaved local edits into the load: for each open work item of each contributor it
   * checks for a dirty working copy, compares it with the repository state and hands the resulting
   * change event to the load.
   */
  private TeamLoadInformation internalTeamLoadUpdate(TeamLoadInformation teamLoad, IProgressMonitor monitor)
      throws TeamRepositoryException {
    ITeamRepository repository = PlanningClientPlugin.getTeamRepository(teamLoad.getProcessArea());
    IWorkItemWorkingCopyManager workingCopyManager =
        PlanningClientPlugin.getWorkItemClient(teamLoad.getProcessArea()).getWorkItemWorkingCopyManager();
    List<LoadItem> teamLoadItems = teamLoad.getLoadItems();

    // One profile with the properties the load needs, used for both the working copy and the
    // repository fetch, so both sides carry the same attributes.
    ItemProfile<IWorkItem> profile =
        ItemProfile.createProfile(IWorkItem.ITEM_TYPE, teamLoad.getRequiredProperties());
    for (LoadItem loadItem : teamLoadItems) {
      List<WorkItemChangeEvent> changes = new ArrayList<WorkItemChangeEvent>();

      for (UUID uuid : loadItem.getOpenItems()) {
        IWorkItemHandle handle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(repository, uuid, null);

        // Items for which connectLocal reports false are skipped; otherwise the connection is used
        // only to read the dirty flag.
        boolean connected = workingCopyManager.connectLocal(handle, EMPTY_PROFILE);
        if (!connected) {
          continue;
        }
        WorkItemWorkingCopy workingCopy = workingCopyManager.getWorkingCopy(handle);
        boolean dirty = workingCopy.isDirty();

        // Released before the dirty item is connected again with the full profile, so the two
        // connections do not overlap.
        workingCopyManager.disconnect(handle);

        if (dirty) {
          // The finally block below disconnects this connection even if the repository fetch
          // throws.
          workingCopyManager.connectCurrent(handle, profile, monitor);
          try {
            IWorkItem modified = workingCopyManager.getWorkingCopy(handle).getWorkItem();
            IWorkItem original =
                (IWorkItem) repository.itemManager().fetchPartialItem(handle, IItemManager.DEFAULT,
                    profile.getProperties(), monitor);

            // The kind value and the empty dependents array are passed unchanged into every
            // attribute detail.
            int kind = 1;
            String[] dependents = new String[0];

            WorkItemChangeEvent event = new WorkItemChangeEvent(modified);

            // Only the first differing attribute is recorded, checked in this order: owner,
            // category, target, state, duration, time spent, corrected estimate; for example, if
            // both owner and category changed, the event carries only the owner change. The first
            // four checks apply only when the original value is non-null.
            if (original.getOwner() != null && !original.getOwner().sameItemId(modified.getOwner())) {
              ChangeDetails details = new ChangeDetails(original.getOwner(), modified.getOwner());
              event.addAttributeDetails(IWorkItem.OWNER_PROPERTY, dependents, details, kind);
            } else if (original.getCategory() != null && !original.getCategory().sameItemId(modified.getCategory())) {
              ChangeDetails details = new ChangeDetails(original.getCategory(), modified.getCategory());
              event.addAttributeDetails(IWorkItem.CATEGORY_PROPERTY, dependents, details, kind);
            } else if (original.getTarget() != null && !original.getTarget().sameItemId(modified.getTarget())) {
              ChangeDetails details = new ChangeDetails(original.getTarget(), modified.getTarget());
              event.addAttributeDetails(IWorkItem.TARGET_PROPERTY, dependents, details, kind);
            } else if (original.getState2() != null && !original.getState2().equals(modified.getState2())) {
              ChangeDetails details = new ChangeDetails(original.getState2(), modified.getState2());
              event.addAttributeDetails(IWorkItem.STATE_PROPERTY, dependents, details, kind);
            } else if (original.getDuration() != modified.getDuration()) {
              ChangeDetails details = new ChangeDetails(original.getDuration(), modified.getDuration());
              event.addAttributeDetails(IWorkItem.DURATION_PROPERTY, dependents, details, kind);
            } else if (((WorkItem) original).getTimeSpent() != ((WorkItem) modified).getTimeSpent()) {
              ChangeDetails details = new ChangeDetails(((WorkItem) original).getTimeSpent(), ((WorkItem) modified).getTimeSpent());
              event.addAttributeDetails(WorkItem.TIME_SPENT_PROPERTY, dependents, details, kind);
            } else if (((WorkItem) original).getCorrectedEstimate() != ((WorkItem) modified).getCorrectedEstimate()) {
              ChangeDetails details = new ChangeDetails(((WorkItem) original).getCorrectedEstimate(), ((WorkItem) modified).getCorrectedEstimate());
              event.addAttributeDetails(WorkItem.CORRECTED_ESTIMATE_PROPERTY, dependents, details, kind);
            }
            // The event is added even when no branch matched, so it then carries no attribute
            // details.
            changes.add(event);
          } finally {
            workingCopyManager.disconnect(handle);
          }
        }
      }

      // Events are handled only after every working copy of this load item has been disconnected;
      // each event costs one workflow lookup and one top-level type fetch.
      for (WorkItemChangeEvent event : changes) {
        WorkItem workItem = (WorkItem) event.getWorkItem();
        IWorkflowInfo info = PlanningClientPlugin.getWorkItemClient(workItem).findWorkflowInfo(workItem, monitor);
        List<String> itemTypes =
            PlanningClientPlugin.getIterationPlanClient(workItem).fetchTopLevelWorkItemTypes(workItem.getProjectArea(), monitor);
        teamLoad.handleWorkItemEvent(workItem, info, itemTypes, event);
      }
    }
    // The same instance passed in is updated in place and returned.
    return teamLoad;
  }
}
