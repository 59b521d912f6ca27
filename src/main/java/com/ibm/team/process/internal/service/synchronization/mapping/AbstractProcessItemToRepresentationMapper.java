/*
 * Converts process items into representation objects for process synchronization: process
 * definitions, project areas and team areas, together with their timelines, iterations, iteration
 * types, read access lists, project links, attachments, process data, members, admins and team
 * data. Each public toRepresentation call takes a Method and walks the item tree through private
 * map helpers, which fill the fields of one representation in place. The Method decides how links
 * are written. For GET, URLs are built from the server URL plus fixed path segments and item
 * UUIDs; for PUT, subclasses supply item URLs through getItemURL; for POST and PUT, content is
 * referenced by content UUID part names instead of content URLs. Items passed in newItems are used
 * in place of repository fetches, so items not yet stored can still be mapped, and every user link
 * comes from the subclass through getUserUrl.
 */
package com.ibm.team.process.internal.service.synchronization.mapping;

import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.process.common.IDescription;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.common.INamed;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.IProjectLinkHandle;
import com.ibm.team.process.common.IReadAccessList;
import com.ibm.team.process.common.IReadAccessListHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.internal.common.ProcessArea;
import com.ibm.team.process.internal.common.ProcessAttachment;
import com.ibm.team.process.internal.common.ProcessDescription;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.TeamDataRecord;
import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.process.internal.service.synchronization.SynchronizationConstants.Method;
import com.ibm.team.process.internal.service.synchronization.representations.AdminsRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.AttachmentRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.AttachmentsRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.BooleanStateExtensionRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.BooleanStateExtensionsRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.IterationRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.IterationTypeRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.IterationTypesRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.IterationsRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.MembersRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.NamedRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProcessAreaRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProcessContainerRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProcessDataEntryRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProcessDataRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProcessDefinitionRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProcessDescriptionRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProcessItemRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProjectAreaRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProjectLinkRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProjectLinksRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ReadAccessListRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ReadAccessListUsersRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.StringStateExtensionRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.StringStateExtensionsRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.TeamAreaRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.TeamAreasRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.TeamDataRecordRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.TeamDataRecordsRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.TimelineRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.TimelinesRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.UserRepresentation;
import com.ibm.team.process.internal.service.synchronization.utils.SynchronizationUtils;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no fields of its own, so each call builds a fresh representation only from its arguments
 * and the service context. Subclasses supply the item and user URL hooks.
 */
public abstract class AbstractProcessItemToRepresentationMapper {

  /**
   * Get the item url for an item handle
   * 
   * @param handle
   *          the item handle
   * 
   * @throws TeamRepositoryException
   */
  protected abstract String getItemURL(IProcessItemHandle handle, IServiceContext context) throws TeamRepositoryException;

  /**
   * On GET the definition's own URL is built under the process-synchronization path, and that URL
   * also becomes the base passed to the container mapping, so description and process-data links
   * hang beneath it. On PUT the URL comes from getItemURL and the base stays the plain server URL.
   * On POST no URL is set at all.
   */
  public ProcessDefinitionRepresentation toRepresentation(Method method, IProcessDefinition processDefinition, IProcessItem[] newItems, IServiceContext context)
      throws TeamRepositoryException {
    String jtsURL = getJazzTeamServerURL(context);
    ProcessDefinitionRepresentation rep = new ProcessDefinitionRepresentation();
    if (method == Method.GET) {
      jtsURL = addSegments(jtsURL, new String[] { "process-synchronization", "process-definition",
          processDefinition.getItemId().getUuidValue() });
      rep.url = jtsURL;
    } else if (method == Method.PUT) {
      rep.url = getItemURL(processDefinition, context);
    }
    rep.processContentPath = processDefinition.getProcessContentPath();
    rep.processId = processDefinition.getProcessId();

    mapProcessContainerRepresentation(method, (IProcessDefinition) processDefinition, rep, newItems, jtsURL, context);
    return rep;
  }

  /**
   * Builds a ProjectAreaRepresentation, although the declared return type is the wider
   * ProcessAreaRepresentation. On GET, jtsURL is replaced by the project area's own URL, so every
   * nested GET link is built under that URL: iteration types, timelines, iterations, read access
   * list, project links, process data and descriptions.
   */
  public ProcessAreaRepresentation toRepresentation(Method method, IProjectArea projectArea, IProcessItem[] newItems, IServiceContext context)
      throws TeamRepositoryException {
    String jtsURL = getJazzTeamServerURL(context);
    ProjectAreaRepresentation rep = new ProjectAreaRepresentation();
    if (method == Method.GET) {
      jtsURL = createProjectAreaURL(projectArea, jtsURL);
      rep.url = jtsURL;
      // The context URL is taken as the first entry the context manager service returns for the
      // project area's item id.
      List<String> contextURLsForID = context.getPeerService(IInternalContextManagerService.class).getContextURLsForID(projectArea.getItemId());
      rep.contextURL = contextURLsForID.get(0);
    } else if (method == Method.PUT) {
      rep.url = getItemURL(projectArea, context);
    }

    mapProcessAreaRepresentation(method, (IProcessArea) projectArea, rep, newItems, jtsURL, context);
    // Only the initialized flag is set here; the other fields come from the helper calls around
    // it.
    rep.initialized = projectArea.isInitialized();

    mapProcessProvider(method, (ProjectArea) projectArea, rep, context);
    mapProcessDefinitionRepresentation(method, projectArea, rep, context);

    // Iteration types must be mapped before timelines. mapIterationRepresentation resolves each
    // iteration's type by looking in rep.iterationTypes, so swapping these calls would leave that
    // list null and every iterationType field null.
    mapIterationTypesRepresentation(method, (IProjectArea) projectArea, rep, newItems, jtsURL, context);
    mapTimelineRepresentations(method, (IProjectArea) projectArea, rep, newItems, jtsURL, context);
    mapReadAccessRepresentation(method, (IProjectArea) projectArea, rep, newItems, jtsURL, context);
    mapProjectLinksRepresentation(method, (IProjectArea) projectArea, rep, newItems, jtsURL, context);
    // Team areas work out their own URLs from the hierarchy and the server URL, so jtsURL is not
    // passed on here.
    mapTeamAreaRepresentations(method, (ProjectArea) projectArea, rep, newItems, context);
    return rep;
  }

  /**
   * Copies the isProcessProvider flag in every case, but adds a processProvider link only when the
   * area points at a provider. POST and PUT ask the subclass for a URL from the handle alone. GET
   * fetches the complete project area so that SynchronizationUtils.createURL can build the link
   * from the full item.
   */
  private void mapProcessProvider(Method method, ProjectArea projectArea, ProjectAreaRepresentation rep, IServiceContext context) throws TeamRepositoryException {
    boolean isProcessProvider = projectArea.isProcessProvider();
    IProjectAreaHandle processProviderHandle = projectArea.getProcessProvider();
    rep.isProcessProvider = isProcessProvider;
    if (processProviderHandle != null) {
      rep.processProvider = new ProjectAreaRepresentation();
      if (method == Method.POST || method == Method.PUT) {
        rep.processProvider.url = this.getItemURL(processProviderHandle, context);
      } else if (method == Method.GET) {
        IRepositoryItemService itemService = context.getPeerService(IRepositoryItemService.class);
        IProjectArea processProvider = (IProjectArea) itemService.fetchItem(processProviderHandle, IRepositoryItemService.COMPLETE);
        rep.processProvider.url = SynchronizationUtils.createURL(getJazzTeamServerURL(context), processProvider, itemService);
      }
    }
  }

  /**
   * Each development line becomes a TimelineRepresentation at the same array index as its handle.
   * When there are no lines, rep.timelines stays null instead of holding an empty wrapper.
   */
  private void mapTimelineRepresentations(Method method, IProjectArea projectArea, ProjectAreaRepresentation rep, IProcessItem[] newItems, String jtsURL, IServiceContext context)
      throws TeamRepositoryException {
    IDevelopmentLineHandle[] lineHandles = projectArea.getDevelopmentLines();
    if (lineHandles.length > 0) {
      rep.timelines = new TimelinesRepresentation();
      rep.timelines.timelines = new TimelineRepresentation[lineHandles.length];
      for (int i = 0; i < lineHandles.length; i++) {
        // Prefers an unsaved copy from newItems over a repository fetch, so changes not yet stored
        // are reflected in the output.
        IDevelopmentLine timeline = (IDevelopmentLine) getItem(lineHandles[i], newItems, context.getPeerService(IRepositoryItemService.class));
        TimelineRepresentation timelineRep = new TimelineRepresentation();
        mapProcessItem(method, timeline, timelineRep, jtsURL);
        timelineRep.archived = timeline.isArchived();
        timelineRep.id = timeline.getId();
        // Dates are written as RFC 3339 strings and only when set; a missing start or end date
        // leaves the field null.
        if (timeline.getStartDate() != null) {
          timelineRep.startDate = DateUtil.formatTimeRFC3339(timeline.getStartDate());
        }
        if (timeline.getEndDate() != null) {
          timelineRep.endDate = DateUtil.formatTimeRFC3339(timeline.getEndDate());
        }
        // True only for the line whose item id matches the project area's project development
        // line.
        timelineRep.projectTimeline = isProjectTimeline(timeline, projectArea);
        if (method == Method.GET) {
          // On a project area GET, jtsURL already holds the project area URL, so a timeline's link
          // is that URL followed by the segments "timeline" and the line's UUID.
          timelineRep.url = addSegments(jtsURL, new String[] { "timeline", timeline.getItemId().getUuidValue() });
        } else if (method == Method.PUT) {
          timelineRep.url = getItemURL(timeline, context);
        }
        IIterationHandle[] iterationHandles = timeline.getIterations();
        if (iterationHandles.length > 0) {
          timelineRep.iterations = new IterationsRepresentation();
          timelineRep.iterations.iterations = new IterationRepresentation[iterationHandles.length];
          // The iterations array is sized to the handle count here and then filled slot by slot by
          // the recursive helper.
          mapIterationRepresentation(method, newItems, context, jtsURL, rep, timeline, iterationHandles, timelineRep.iterations);
        }
        rep.timelines.timelines[i] = timelineRep;
      }
    }
  }

  /**
   * On GET the representation carries a link back to its project area. jtsURL then becomes the
   * team area's own URL, which is the base for its description, process-data and attachment links.
   * Only process area fields are mapped, with no timeline and no child team areas.
   */
  public AbstractRepresentation toRepresentation(Method method, ITeamArea teamArea, IProcessItem[] newItems, IServiceContext context) throws TeamRepositoryException {
    String jtsURL = getJazzTeamServerURL(context);
    TeamAreaRepresentation rep = new TeamAreaRepresentation();
    if (method == Method.GET) {
      rep.projectArea = new ProjectAreaRepresentation();
      rep.projectArea.url = createProjectAreaURL(teamArea.getProjectArea(), jtsURL);
      jtsURL = createTeamAreaURL(teamArea, jtsURL);
      rep.url = jtsURL;
    } else if (method == Method.PUT) {
      rep.url = getItemURL(teamArea, context);
    }

    mapProcessAreaRepresentation(method, (IProcessArea) teamArea, rep, newItems, jtsURL, context);
    return rep;
  }

  /**
   * Recurses depth first. Each iteration is stored at index j of iterationsRep before its children
   * are mapped into a new IterationsRepresentation sized to the child count, so the output mirrors
   * the iteration tree. The same timeline is passed down every level, so currentIteration can be
   * true for a matching iteration at any depth.
   */
  private void mapIterationRepresentation(Method method, IProcessItem[] newItems, IServiceContext context, String jtsURL, ProjectAreaRepresentation rep, IDevelopmentLine timeline,
      IIterationHandle[] iterationHandles, IterationsRepresentation iterationsRep) throws TeamRepositoryException {
    for (int j = 0; j < iterationHandles.length; j++) {
      IIteration iteration = (IIteration) getItem(iterationHandles[j], newItems, context.getPeerService(IRepositoryItemService.class));

      IterationRepresentation iterationRep = new IterationRepresentation();
      mapProcessItem(method, iteration, iterationRep, jtsURL);
      iterationRep.archived = iteration.isArchived();
      iterationRep.hasDeliverable = iteration.hasDeliverable();
      iterationRep.currentIteration = isCurrentIteration(iteration, timeline);
      iterationRep.id = iteration.getId();
      // Returns the type object that was already mapped, so the iteration and the project's type
      // list share one IterationTypeRepresentation instance.
      iterationRep.iterationType = getIterationType(iteration, rep.iterationTypes);
      if (iteration.getStartDate() != null) {
        iterationRep.startDate = DateUtil.formatTimeRFC3339(iteration.getStartDate());
      }
      if (iteration.getEndDate() != null) {
        iterationRep.endDate = DateUtil.formatTimeRFC3339(iteration.getEndDate());
      }
      if (method == Method.GET) {
        iterationRep.url = addSegments(jtsURL, new String[] { "iteration", iteration.getItemId().getUuidValue() });
      } else if (method == Method.PUT) {
        iterationRep.url = getItemURL(iteration, context);
      }
      iterationsRep.iterations[j] = iterationRep;

      // Children are mapped only after the parent is stored, and the same newItems are used, so
      // unsaved child iterations resolve as well.
      IIterationHandle[] children = iteration.getChildren();
      if (children.length > 0) {
        iterationRep.children = new IterationsRepresentation();
        iterationRep.children.iterations = new IterationRepresentation[children.length];
        mapIterationRepresentation(method, newItems, context, jtsURL, rep, timeline, children, iterationRep.children);
      }

    }
  }

  /**
   * Compares item ids, so an unsaved copy from newItems still matches the handle the timeline
   * holds.
   */
  private boolean isCurrentIteration(IIteration iteration, IDevelopmentLine timeline) {
    return iteration.sameItemId(timeline.getCurrentIteration());
  }

  private boolean isProjectTimeline(IDevelopmentLine timeline, IProjectArea projectArea) {
    return timeline.sameItemId(projectArea.getProjectDevelopmentLine());
  }

  /**
   * Writes one IterationTypeRepresentation per handle, in handle order. elementID is set by
   * mapProcessItem and is later matched by getIterationType. When there are no types,
   * rep.iterationTypes stays null.
   */
  private void mapIterationTypesRepresentation(Method method, IProjectArea projectArea, ProjectAreaRepresentation rep, IProcessItem[] newItems, String jtsURL, IServiceContext context)
      throws TeamRepositoryException {
    IIterationTypeHandle[] iterationTypes = projectArea.getIterationTypes();
    if (iterationTypes.length > 0) {
      rep.iterationTypes = new IterationTypesRepresentation();
      rep.iterationTypes.iterationTypes = new IterationTypeRepresentation[iterationTypes.length];
      for (int i = 0; i < iterationTypes.length; i++) {
        IIterationType iterationType = (IIterationType) getItem(iterationTypes[i], newItems, context.getPeerService(IRepositoryItemService.class));
        IterationTypeRepresentation iterationTypeRep = new IterationTypeRepresentation();
        mapProcessItem(method, iterationType, iterationTypeRep, jtsURL);
        iterationTypeRep.archived = iterationType.isArchived();
        iterationTypeRep.id = iterationType.getId();
        if (method == Method.GET) {
          iterationTypeRep.url = addSegments(jtsURL, new String[] { "iteration-type", iterationType.getItemId().getUuidValue() });
        } else if (method == Method.PUT) {
          iterationTypeRep.url = getItemURL(iterationType, context);
        }
        rep.iterationTypes.iterationTypes[i] = iterationTypeRep;
      }
    }
  }

  /**
   * The three visibility flags are read from the internal ProjectArea and are always written, even
   * when no access list exists. The list itself is mapped only when the project area has one.
   */
  private void mapReadAccessRepresentation(Method method, IProjectArea projectArea, ProjectAreaRepresentation rep, IProcessItem[] newItems, String jtsURL, IServiceContext context)
      throws TeamRepositoryException {

    rep.accessPublic = ((ProjectArea) projectArea).isInternalPublic();
    rep.accessVisibleToAccessList = ((ProjectArea) projectArea).isInternalVisibleToAccessList();
    rep.accessVisibleToMembers = ((ProjectArea) projectArea).isInternalVisibleToMembers();
    IReadAccessListHandle readAccessListHandle = projectArea.getReadAccessList();
    if (readAccessListHandle != null) {
      IReadAccessList readAccessList = (IReadAccessList) getItem(readAccessListHandle, newItems, context.getPeerService(IRepositoryItemService.class));
      IContributorHandle[] contributorHandles = readAccessList.getContributors();
      ReadAccessListRepresentation readAccessListRep = new ReadAccessListRepresentation();
      mapProcessItem(method, readAccessList, readAccessListRep, jtsURL);
      readAccessListRep.readAccessListUsers = new ReadAccessListUsersRepresentation();
      // The users array gets one entry per contributor and is created even when the list is empty,
      // in which case it has length 0.
      readAccessListRep.readAccessListUsers.users = new UserRepresentation[contributorHandles.length];
      for (int i = 0; i < contributorHandles.length; i++) {
        readAccessListRep.readAccessListUsers.users[i] = new UserRepresentation(getUserUrl(contributorHandles[i], context));
      }
      if (method == Method.GET) {
        readAccessListRep.url = addSegments(jtsURL, new String[] { "read-access-list", readAccessList.getItemId().getUuidValue() });
      } else if (method == Method.PUT) {
        readAccessListRep.url = getItemURL(readAccessList, context);
      }
      rep.readAccessList = readAccessListRep;
    }
  }

  /**
   * The enhanced for loop is paired with a separate index i, so the links keep the order of their
   * handles. Label, link type and the three target URLs are copied unchanged.
   */
  private void mapProjectLinksRepresentation(Method method, IProjectArea projectArea, ProjectAreaRepresentation rep, IProcessItem[] newItems, String jtsURL, IServiceContext context)
      throws TeamRepositoryException {
    IProjectLinkHandle[] projectLinkHandles = projectArea.getProjectLinks();
    if (projectLinkHandles.length > 0) {
      ProjectLinksRepresentation projectLinksRep = new ProjectLinksRepresentation();
      rep.projectLinks = projectLinksRep;
      projectLinksRep.projectLinks = new ProjectLinkRepresentation[projectLinkHandles.length];
      int i = 0;
      for (IProjectLinkHandle projectLinkHandle : projectLinkHandles) {
        IProjectLink projectLink = (IProjectLink) getItem(projectLinkHandle, newItems, context.getPeerService(IRepositoryItemService.class));
        ProjectLinkRepresentation projectLinkRep = new ProjectLinkRepresentation();
        mapProcessItem(method, projectLink, projectLinkRep, jtsURL);
        projectLinkRep.label = projectLink.getLabel();
        projectLinkRep.linkType = projectLink.getLinkType();
        projectLinkRep.targetURL = projectLink.getTargetUrl();
        projectLinkRep.targetConsumerRegistryURL = projectLink.getTargetConsumerRegistryUrl();
        projectLinkRep.targetServiceURL = projectLink.getTargetServicesUrl();
        if (method == Method.GET) {
          projectLinkRep.url = addSegments(jtsURL, new String[] { "project-link", projectLink.getItemId().getUuidValue() });
        } else if (method == Method.PUT) {
          projectLinkRep.url = getItemURL(projectLink, context);
        }
        projectLinksRep.projectLinks[i++] = projectLinkRep;
      }
    }
  }

  /**
   * Only the root team areas are mapped here; the helper recurses into their children. When the
   * hierarchy has no roots, rep.teamAreas stays null.
   */
  private void mapTeamAreaRepresentations(Method method, ProjectArea projectArea, ProjectAreaRepresentation rep, IProcessItem[] newItems, IServiceContext context)
      throws TeamRepositoryException {
    ITeamAreaHierarchy teamAreaHierarchy = projectArea.getTeamAreaHierarchy();

    if (teamAreaHierarchy.getRoots().size() > 0) {
      rep.teamAreas = new TeamAreasRepresentation();
      rep.teamAreas.teamAreas = new TeamAreaRepresentation[teamAreaHierarchy.getRoots().size()];
      mapTeamAreaRepresentation(method, teamAreaHierarchy, newItems, teamAreaHierarchy.getRoots(), rep.teamAreas, context);
    }
  }

  /**
   * Entries are placed in the Set's iteration order, and each child array is sized from
   * getChildren before the recursion fills it. For POST and PUT, a team area that is a new item is
   * mapped in full with its own team-area URL as base, while an existing one carries only its item
   * URL. On GET each entry carries only its URL and its timeline link.
   */
  private void mapTeamAreaRepresentation(Method method, ITeamAreaHierarchy teamAreaHierarchy, IProcessItem[] newItems, Set teamAreas, TeamAreasRepresentation teamAreasRep,
      IServiceContext context) throws TeamRepositoryException {
    String jtsURL = getJazzTeamServerURL(context);
    int i = 0;
    for (Iterator iter = teamAreas.iterator(); iter.hasNext();) {
      ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) iter.next();
      // jtsURL is recomputed on every recursive call but always resolves the same way from the
      // same context.
      ITeamArea teamArea = (ITeamArea) getItem(teamAreaHandle, newItems, context.getPeerService(IRepositoryItemService.class));

      TeamAreaRepresentation teamAreaRep = new TeamAreaRepresentation();
      String teamAreaURL = createTeamAreaURL(teamArea, jtsURL);

      if (method == Method.POST || method == Method.PUT) {
        if (teamArea.isNewItem()) {
          mapProcessAreaRepresentation(method, teamArea, teamAreaRep, newItems, teamAreaURL, context);
        } else {
          teamAreaRep.url = getItemURL(teamAreaHandle, context);
        }
        // A timeline link is added only when the hierarchy returns a development line for this
        // handle. For POST and PUT its URL comes from the subclass.
        IDevelopmentLineHandle timelineHandle = teamAreaHierarchy.getRawDevelopmentLine(teamAreaHandle);
        if (timelineHandle != null) {
          teamAreaRep.timeline = new TimelineRepresentation();
          teamAreaRep.timeline.url = getItemURL(timelineHandle, context);
        }
      } else if (method == Method.GET) {
        teamAreaRep.url = teamAreaURL;
        IDevelopmentLineHandle timelineHandle = teamAreaHierarchy.getRawDevelopmentLine(teamAreaHandle);
        if (timelineHandle != null) {
          teamAreaRep.timeline = new TimelineRepresentation();
          // The GET timeline link is the project area URL followed by "timeline" and the line's
          // UUID. This is the same form mapTimelineRepresentations gives timelines on a project
          // area GET, so the two links match.
          String projectAreaURL = createProjectAreaURL(teamArea.getProjectArea(), jtsURL);
          teamAreaRep.timeline.url = addSegments(projectAreaURL, new String[] { "timeline", timelineHandle.getItemId().getUuidValue() });
        }
      }

      // The entry is stored before its children are mapped, so the parent's slot is filled even if
      // a child fetch later throws.
      teamAreasRep.teamAreas[i++] = teamAreaRep;

      Set children = teamAreaHierarchy.getChildren(teamAreaHandle);
      if (children.size() > 0) {
        teamAreaRep.children = new TeamAreasRepresentation();
        teamAreaRep.children.teamAreas = new TeamAreaRepresentation[children.size()];
        mapTeamAreaRepresentation(method, teamAreaHierarchy, newItems, children, teamAreaRep.children, context);
      }
    }
  }

  /**
   * A process definition link is written only when the project area has neither a local nor a
   * remote process provider and does have a definition handle. Unlike the other helpers, every
   * method other than GET, POST included, takes the subclass item URL.
   */
  private void mapProcessDefinitionRepresentation(Method method, IProjectArea projectArea, ProjectAreaRepresentation rep, IServiceContext context) throws TeamRepositoryException {
    if (((ProjectArea) projectArea).getProcessProvider() == null && ((ProjectArea) projectArea).getRemoteProcessProvider() == null) {
      IProcessDefinitionHandle processDefinitionHandle = projectArea.getProcessDefinition();
      if (processDefinitionHandle != null) {
        ProcessDefinitionRepresentation processDefinitionRep = new ProcessDefinitionRepresentation();
        if (method == Method.GET) {
          String jtsURL = getJazzTeamServerURL(context);
          processDefinitionRep.url = addSegments(jtsURL, new String[] { "process-synchronization", "process-definition",
              processDefinitionHandle.getItemId().getUuidValue() });
        } else {
          processDefinitionRep.url = getItemURL(processDefinitionHandle, context);
        }
        rep.processDefinition = processDefinitionRep;
      }
    }
  }

  /**
   * Searches the mapped types in order and compares each elementID, the item UUID written by
   * mapProcessItem, with the UUID of the iteration's type. It returns the first match, or null
   * when there are no mapped types, the iteration has no type handle, or nothing matches.
   */
  private IterationTypeRepresentation getIterationType(IIteration iteration, IterationTypesRepresentation iterationTypes) {
    IterationTypeRepresentation result = null;
    if (iterationTypes != null) {
      for (int i = 0; i < iterationTypes.iterationTypes.length; i++) {
        IIterationTypeHandle itHandle = iteration.getIterationType();
        if (itHandle != null) {
          if (itHandle.getItemId().getUuidValue().equals(iterationTypes.iterationTypes[i].elementID)) {
            result = iterationTypes.iterationTypes[i];
            return result;
          }
        }
      }
    }
    return result;
  }

  /**
   * Fills name and description, sets elementID to the item UUID, and turns the boolean and string
   * extension maps into arrays of key/value pairs in key-set iteration order. An empty map leaves
   * its wrapper null. For example, two boolean extensions give an array of length 2, indexed 0 and
   * 1.
   */
  private void mapProcessItem(Method method, IProcessItem processItem, ProcessItemRepresentation rep, String baseURL) {
    mapNamedRepresentation(method, (INamed) processItem, rep, baseURL);
    Item item = (Item) processItem;
    rep.elementID = processItem.getItemId().getUuidValue();
    int i = 0;

    Map booleanExtensions = item.getBooleanExtensions();
    if (booleanExtensions.size() > 0) {
      rep.booleanExtensions = new BooleanStateExtensionsRepresentation();
      rep.booleanExtensions.stateExtensions = new BooleanStateExtensionRepresentation[booleanExtensions.size()];
      // The counter i advances in the loop header, so it equals the number of boolean entries when
      // the loop ends.
      for (Iterator iter = booleanExtensions.keySet().iterator(); iter.hasNext(); i++) {
        String key = (String) iter.next();
        BooleanStateExtensionRepresentation stateExtensionRep = new BooleanStateExtensionRepresentation();
        stateExtensionRep.typedKey = key;
        stateExtensionRep.typedValue = (Boolean) booleanExtensions.get(key);
        rep.booleanExtensions.stateExtensions[i] = stateExtensionRep;
      }
    }
    Map stringExtensions = item.getStringExtensions();
    // Without this reset, string extensions would be written starting at the boolean count and
    // would run past the end of their own array.
    i = 0;
    if (stringExtensions.size() > 0) {
      rep.stringExtensions = new StringStateExtensionsRepresentation();
      rep.stringExtensions.stateExtensions = new StringStateExtensionRepresentation[stringExtensions.size()];
      for (Iterator iter = stringExtensions.keySet().iterator(); iter.hasNext(); i++) {
        String key = (String) iter.next();
        StringStateExtensionRepresentation stateExtensionRep = new StringStateExtensionRepresentation();
        stateExtensionRep.typedKey = key;
        stateExtensionRep.typedValue = (String) stringExtensions.get(key);
        rep.stringExtensions.stateExtensions[i] = stateExtensionRep;
      }
    }
  }

  /**
   * Maps the container fields first (name, description, process data, attachments), then members
   * and admins, then the process description, and finally team data.
   */
  private void mapProcessAreaRepresentation(Method method, IProcessArea processArea, ProcessAreaRepresentation rep, IProcessItem[] newItems, String baseURL, IServiceContext context)
      throws TeamRepositoryException {
    mapProcessContainerRepresentation(method, (IProcessContainer) processArea, rep, newItems, baseURL, context);
    mapMembers(processArea, context, rep);
    mapAdmins(processArea, context, rep);
    
    // The process description's content path, name and summary are copied whenever it exists. Its
    // details content becomes a part name (the content UUID) for POST and PUT, or, for GET, the
    // base URL followed by "process-description" and "content".
    ProcessDescription processDescription = ((ProcessArea) processArea).getInternalProcessDescription();
    if (processDescription != null) {
      rep.processDescription = new ProcessDescriptionRepresentation();
      rep.processDescription.processContentPath = processDescription.getProcessContentPath();
      IContent content = processDescription.getDescDetails();
      if (content != null) {
        if (method == Method.POST || method == Method.PUT) {
          rep.processDescription.descriptionPartName = content.getContentId().getUuidValue();
        } else if (method == Method.GET) {
          rep.processDescription.descriptionURL = addSegments(baseURL, new String[] { "process-description", "content" });
        }
      }
      rep.processDescription.name = processDescription.getName();
      rep.processDescription.summary = processDescription.getDescSummary();
    }
    
    mapTeamData(processArea, context, rep);
  }

  /**
   * Each process data key becomes one entry. For POST and PUT the entry holds the content UUID as
   * its part name. For GET it holds the base URL followed by "process-data", the key and
   * "content"; for example, key k on project area URL P gives P, process-data, k, content.
   */
  private void mapProcessContainerRepresentation(Method method, IProcessContainer processContainer, ProcessContainerRepresentation rep, IProcessItem[] newItems, String jtsURL,
      IServiceContext context) throws TeamRepositoryException {
    mapProcessItem(method, (IProcessItem) processContainer, rep, jtsURL);
    rep.archived = processContainer.isArchived();
    Map processData = processContainer.getProcessData();
    Set dataKeys = processData.keySet();
    if (!dataKeys.isEmpty()) {
      rep.processData = new ProcessDataRepresentation();
      rep.processData.values = new ProcessDataEntryRepresentation[dataKeys.size()];
      int i = 0;
      for (Iterator iter = dataKeys.iterator(); iter.hasNext();) {
        String key = (String) iter.next();
        // Each value is taken as an IContent, since the part name is read from its content id.
        IContent content = (IContent) processData.get(key);
        rep.processData.values[i] = new ProcessDataEntryRepresentation();
        rep.processData.values[i].dataKey = key;
        if (method == Method.POST || method == Method.PUT) {
          rep.processData.values[i].dataPartName = content.getContentId().getUuidValue();
        } else if (method == Method.GET) {
          rep.processData.values[i].dataURL = addSegments(jtsURL, new String[] { "process-data", key, "content" });
        }
        i++;
      }
    }
    IProcessAttachmentHandle[] attachmentArea = processContainer.getAttachments();
    if (attachmentArea.length > 0) {
      rep.attachments = new AttachmentsRepresentation();
      rep.attachments.attachments = new AttachmentRepresentation[attachmentArea.length];
      for (int i = 0; i < attachmentArea.length; i++) {
        // Attachments keep their handle order and use unsaved copies from newItems when present.
        ProcessAttachment attachment = (ProcessAttachment) getItem(attachmentArea[i], newItems, context.getPeerService(IRepositoryItemService.class));
        AttachmentRepresentation attachmentRep = new AttachmentRepresentation();
        rep.attachments.attachments[i] = attachmentRep;
        attachmentRep.path = attachment.getPath();
        // PUT falls through on purpose: it sets the item URL and then also the part name. POST
        // sets only the part name, so its URL stays null. GET sets the attachment URL and a
        // content URL one "content" segment below it, with no part name.
        switch (method) {
        case PUT:
          attachmentRep.url = getItemURL(attachment, context);
          //$FALL-THROUGH$
        case POST:
          attachmentRep.partName = attachment.getContent().getContentId().getUuidValue();
          break;
        case GET:
          attachmentRep.url = addSegments(jtsURL, new String[] { "attachment", attachment.getItemId().getUuidValue() });
          attachmentRep.contentUrl = addSegments(attachmentRep.url, new String[] { "content" });
          break;
        default:
          break;
        }
        // The attachment's own URL is the base for its description link, so on GET a description
        // lands under the attachment URL followed by "description" and "content". POST and PUT use
        // part names instead, so no URL is built from the base.
        mapProcessItem(method, attachment, attachmentRep, attachmentRep.url);
      }
    }
  }

  /**
   * Returns the matching item from the new items, or fetches it from the repository.
   */
  private IProcessItem getItem(IItemHandle itemHandle, IProcessItem[] newItems, IRepositoryItemService itemService) throws TeamRepositoryException {
    // A null newItems array skips the scan. Matching is by item id, so the first new item with
    // that id is returned instead of the stored version. Only when nothing matches is the handle
    // fetched with the COMPLETE profile, and that fetch can throw TeamRepositoryException.
    if (newItems != null) {
      for (IProcessItem processItem : newItems) {
        if (itemHandle.sameItemId(processItem)) {
          return processItem;
        }
      }
    }
    return (IProcessItem) itemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
  }

  /**
   * Writes one record per team data entry, in list order, with key, value and the contributor's
   * user URL from the subclass. When there is no team data, rep.teamData stays null.
   */
  private void mapTeamData(IProcessArea processArea, IServiceContext context, ProcessAreaRepresentation rep) throws TeamRepositoryException {
    List teamDataRecords = ((ProcessArea) processArea).getTeamDataRecords();
    if (teamDataRecords.size() > 0) {
      rep.teamData = new TeamDataRecordsRepresentation();
      rep.teamData.records = new TeamDataRecordRepresentation[teamDataRecords.size()];
      int i = 0;
      for (Iterator iter = teamDataRecords.iterator(); iter.hasNext();) {
        TeamDataRecord teamDataRecord = (TeamDataRecord) iter.next();
        rep.teamData.records[i] = new TeamDataRecordRepresentation();
        rep.teamData.records[i].dataKey = teamDataRecord.getKey();
        rep.teamData.records[i].dataValue = teamDataRecord.getValue2();
        rep.teamData.records[i].contributorURL = getUserUrl(teamDataRecord.getContributor(), context);
        i++;
      }
    }
  }

  /**
   * Maps each administrator handle to a UserRepresentation holding the subclass user URL, keeping
   * array order. When there are no admins, rep.admins stays null.
   */
  private void mapAdmins(IProcessArea processArea, IServiceContext context, ProcessAreaRepresentation rep) throws TeamRepositoryException {
    IContributorHandle[] admins = processArea.getAdministrators();
    if (admins.length > 0) {
      rep.admins = new AdminsRepresentation();
      rep.admins.users = new UserRepresentation[admins.length];
      for (int i = 0; i < admins.length; i++) {
        String userUrl = getUserUrl(admins[i], context);
        rep.admins.users[i] = new UserRepresentation(userUrl);
      }
    }
  }

  /**
   * Works the same way as mapAdmins, but for members. When there are no members, rep.members stays
   * null.
   */
  private void mapMembers(IProcessArea processArea, IServiceContext context, ProcessAreaRepresentation rep) throws TeamRepositoryException {
    IContributorHandle[] members = processArea.getMembers();
    if (members.length > 0) {
      rep.members = new MembersRepresentation();
      rep.members.users = new UserRepresentation[members.length];
      for (int i = 0; i < members.length; i++) {
        String userUrl = getUserUrl(members[i], context);
        rep.members.users[i] = new UserRepresentation(userUrl);
      }
    }
  }

  /**
   * The base URL is passed through only so that a GET description link can be built beneath it.
   */
  private void mapNamedRepresentation(Method method, INamed named, NamedRepresentation namedRep, String baseURL) {
    namedRep.name = named.getName();
    descriptionToNamedRepresentation(method, named.getDescription(), namedRep, baseURL);
  }

  /**
   * The summary is copied whenever a description exists. Details content becomes a part name for
   * POST and PUT, or the base URL followed by "description" and "content" for GET. A missing
   * description or details leaves these fields null.
   */
  private void descriptionToNamedRepresentation(Method method, IDescription desc, NamedRepresentation rep, String baseURL) {
    if (desc != null) {
      rep.summary = desc.getSummary();
      IContent descDetails = desc.getDetails();
      if (descDetails != null) {
        if (method == Method.POST || method == Method.PUT) {
          rep.descriptionPartName = descDetails.getContentId().getUuidValue();
        } else if (method == Method.GET) {
          rep.descriptionURL = addSegments(baseURL, new String[] { "description", "content" });
        }
      }
    }
  }

  /**
   * All URL joining goes through SynchronizationUtils.addSegments, so every generated link follows
   * one joining rule.
   */
  private String addSegments(String prefix, String[] segments) {
    return SynchronizationUtils.addSegments(prefix, segments);
  }

  /**
   * Subclass hook that turns a contributor handle into the user URL used in every users list and
   * team data record.
   */
  protected abstract String getUserUrl(IContributorHandle contributor, IServiceContext context) throws TeamRepositoryException;

  /**
   * A configured server URL takes precedence; when none is configured (null), the context's
   * repository URL is used.
   */
  private String getJazzTeamServerURL(IServiceContext context) {
    String jtsURL = SynchronizationUtils.getConfiguredJazzTeamServerURL(context);
    if (jtsURL == null) {
      jtsURL = context.getTeamRepositoryURL();
    }
    return jtsURL;
  }

  /**
   * Builds a project area URL as the base followed by "process-synchronization", "project-area"
   * and the item UUID. It is used both for a project area's own URL and for a team area's link
   * back to its project area, so the two agree.
   */
  private String createProjectAreaURL(IProjectAreaHandle projectArea, String jtsURL) {
    return addSegments(jtsURL, new String[] { "process-synchronization", "project-area", projectArea.getItemId().getUuidValue() });
  }

  /**
   * Same layout with "team-area", giving the team area URL used for its own link and as the base
   * for its nested GET links.
   */
  private String createTeamAreaURL(ITeamArea teamArea, String jtsURL) {
    return addSegments(jtsURL, new String[] { "process-synchronization", "team-area", teamArea.getItemId().getUuidValue() });
  }

}
