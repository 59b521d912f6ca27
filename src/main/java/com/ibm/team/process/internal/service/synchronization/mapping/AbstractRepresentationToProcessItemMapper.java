/*
 * Turns REST synchronization representations of process definitions, project areas and team areas
 * into repository process items ready to save, and how it does so depends on the HTTP method. The
 * public dispatcher picks a per-type builder. Each builder gets or creates the main item, fills it
 * through a layered chain (process area, then container, then process item, then named item), maps
 * dependent items such as timelines, iterations, read access lists, project links and attachments,
 * and collects everything in one list. The getItem overloads decide per method whether an existing
 * working copy is fetched or a new item is created. Subclasses supply URL resolution, mapping
 * registration and contributor lookup.
 */
package com.ibm.team.process.internal.service.synchronization.mapping;

import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.process.common.IDescription;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.common.INamed;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.IProjectLinkHandle;
import com.ibm.team.process.common.IReadAccessList;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamData;
import com.ibm.team.process.internal.common.DevelopmentLine;
import com.ibm.team.process.internal.common.Iteration;
import com.ibm.team.process.internal.common.IterationType;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.common.ProcessArea;
import com.ibm.team.process.internal.common.ProcessDefinition;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.ProjectLink;
import com.ibm.team.process.internal.common.ReadAccessList;
import com.ibm.team.process.internal.common.TeamArea;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.process.internal.service.synchronization.SynchronizationConstants.Method;
import com.ibm.team.process.internal.service.synchronization.representations.AttachmentRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.BooleanStateExtensionRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.IterationRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.IterationTypeRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.IterationTypesRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.NamedRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProcessAreaRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProcessContainerRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProcessDataEntryRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProcessDefinitionRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProcessDescriptionRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProcessItemRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProjectAreaRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProjectLinkRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ProjectLinksRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.ReadAccessListRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.StringStateExtensionRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.TeamAreaRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.TeamDataRecordRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.TimelineRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.TimelinesRepresentation;
import com.ibm.team.process.internal.service.synchronization.representations.UserRepresentation;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Subclasses must implement URL-to-handle resolution, URL/eTag mapping registration and
 * contributor lookup. They may override createProcessItem. Content maps passed in are keyed by
 * multipart part names for POST and PUT, and by content URLs for GET.
 */
public abstract class AbstractRepresentationToProcessItemMapper {

	/**
	 * Picks the builder from the runtime type of the representation. mappedItems is used only for
	 * project areas, where it lets team areas already mapped in this run be reused instead of
	 * fetched again.
	 */
	public IProcessItem[] toProcessItems(Method method,
			ProcessItemRepresentation processItemRepresentation, String eTag,
			HashMap<String, IContent> contentUrlToContentMap, Collection<IProcessItem> mappedItems,
			IServiceContext context) throws TeamRepositoryException {
		
		if (processItemRepresentation instanceof ProcessDefinitionRepresentation) {
			return toProcessItems(method, (ProcessDefinitionRepresentation)processItemRepresentation, eTag, contentUrlToContentMap, context);
		} else if (processItemRepresentation instanceof ProjectAreaRepresentation) {
			return toProcessItems(method, (ProjectAreaRepresentation)processItemRepresentation, eTag, contentUrlToContentMap, mappedItems, context);
		} else if (processItemRepresentation instanceof TeamAreaRepresentation) {
			return toProcessItems(method, (TeamAreaRepresentation)processItemRepresentation, eTag, contentUrlToContentMap, context);
		}
		
		// Any other representation type is rejected here. A null representation fails every
		// instanceof test and then throws a NullPointerException at getClass().
		throw new IllegalArgumentException(NLS.bind("Mapping representation of type ''{0}'' is not supported.", processItemRepresentation.getClass().getName()));
	}
	
	/**
	 * Returns the URLs of all team areas under the project area in depth-first pre-order, with
	 * each parent before its children. For example, roots A (child B, which has child C) and D
	 * give [A, B, C, D].
	 */
	public Collection<String> collectTeamAreaURLs(ProjectAreaRepresentation projectAreaRepresentation) {	
		LinkedList<String> teamAreaURLs = new LinkedList<String>();
		
		// A missing team area section, or one with no array, yields an empty list rather than
		// null.
		if (projectAreaRepresentation.teamAreas != null && projectAreaRepresentation.teamAreas.teamAreas != null) {
			for (TeamAreaRepresentation teamAreaRepresentation : projectAreaRepresentation.teamAreas.teamAreas) {
				collectTeamAreaUrl(teamAreaRepresentation, teamAreaURLs);
			}
		}
		return teamAreaURLs;
	}
		
	
	/**
	 * Builds a process definition together with the attachments found by the container mapping.
	 * The definition is the first element of the returned array.
	 */
	private IProcessItem[] toProcessItems(Method method,
			ProcessDefinitionRepresentation processDefinitionRepresentation, String eTag,
			HashMap<String, IContent> contentUrlToContentMap, IServiceContext context) throws TeamRepositoryException {
		
		LinkedList<IProcessItem> itemsToSave = new LinkedList<IProcessItem>();
       
		// Passing the eTag lets a PUT fetch that exact state, and lets a GET register the URL
		// mapping.
		ProcessDefinition processDefinition = (ProcessDefinition)getItem(method, 
				processDefinitionRepresentation,
				eTag, 
				IProcessDefinition.ITEM_TYPE, 
				context);
		itemsToSave.add(processDefinition);
		
		// This call appends every attachment item to itemsToSave, so the later loop covers them
		// too.
		mapProcessContainerItem(
				method, 
				processDefinition, 
				processDefinitionRepresentation, 
				contentUrlToContentMap, 
				itemsToSave,
				context);
		
		processDefinition.setProcessContentPath(processDefinitionRepresentation.processContentPath);
		processDefinition.setProcessId(processDefinitionRepresentation.processId);
		
		// Process definitions are not tied to a project area, so the definition and all of its
		// attachments get the public context, whatever the method is.
		for(IProcessItem processItem : itemsToSave) {
			processItem.setContextId(IContext.PUBLIC);
		}		
		return itemsToSave.toArray(new IProcessItem[itemsToSave.size()]);
	}
	
	/**
	 * Builds a project area and every dependent item in one list, with the project area at index
	 * 0. The mapping steps run in a fixed order: mapProcessDefinition reads the provider that
	 * mapProcessProvider sets, and the timeline step may set the project development line that is
	 * cleared just above.
	 */
	private IProcessItem[] toProcessItems(Method method, 
			ProjectAreaRepresentation projectAreaRepresentation,
			String eTag, HashMap<String, IContent> contentUrlToContentMap,
			Collection<IProcessItem> mappedItems,
			IServiceContext context)
			throws TeamRepositoryException {

		LinkedList<IProcessItem> itemsToSave = new LinkedList<IProcessItem>();
		
		ProjectArea projectArea = (ProjectArea) getItem(method,
				projectAreaRepresentation, eTag,
				IProjectArea.ITEM_TYPE, context);
		itemsToSave.add(projectArea);

		mapProcessAreaItem(
				method,
				projectArea,
				projectAreaRepresentation,
				contentUrlToContentMap,
				itemsToSave,
				context);
		
		projectArea.setIsInitialized(projectAreaRepresentation.initialized);
		projectArea.setProjectDevelopmentLine(null);	//-- always null it out, it will be set in mapTimelineItems(...) if present		
		
		// On GET a new item means getItem could not resolve the representation URL to a known
		// handle, so a fresh project area was created with the representation's element id.
		if (method == Method.GET && projectArea.isNewItem()) {
			// register a context url mapping for the new project area
			context.getPeerService(IInternalContextManagerService.class).addContextURLMapping(projectAreaRepresentation.contextURL, projectArea.getItemId());
		}
	
		// This must run before mapProcessDefinition, which returns early when a provider was set
		// here.
		mapProcessProvider(
				method,
				projectArea,
				projectAreaRepresentation,
				context);
		
		mapProcessDefinition(
				method,
				projectArea,
				projectAreaRepresentation,
				context);
		
		mapIterationTypeItems(
				method,
				projectArea,
				projectAreaRepresentation.iterationTypes,
				itemsToSave,
				contentUrlToContentMap,
				context);
		
		mapTimelineItems(
				method,
				projectArea,
				projectAreaRepresentation.timelines,
				itemsToSave,
				contentUrlToContentMap,
				context);
		
		mapReadAccessListItem(
				method,
				projectArea,
				projectAreaRepresentation,
				itemsToSave,
				contentUrlToContentMap,
				context);
		
		mapProjectLinkItems(
				method,
				projectArea,
				projectAreaRepresentation.projectLinks,
				itemsToSave,
				contentUrlToContentMap,
				context);
		
		// This runs last so that team areas created for POST or PUT join the same itemsToSave
		// list. Team areas that are only referenced on GET are placed in the hierarchy but not
		// added to the list.
		mapTeamAreaHierarchy(
				method,
				projectArea,
				projectAreaRepresentation,
				itemsToSave,
				contentUrlToContentMap,
				mappedItems,
				context);
		
		// Context ids are rewritten only for GET, and every collected item, including attachments,
		// team areas and iterations, is scoped to the project area's id. For POST and PUT the
		// items keep whatever context id they already carry.
		if (method == Method.GET) {
			for(IProcessItem processItem : itemsToSave) {
				processItem.setContextId(projectArea.getItemId());
			}	
		}		
		return itemsToSave.toArray(new IProcessItem[itemsToSave.size()]);
	}

	/**
	 * The provider flag is always copied, and the provider handle is reset to null first, so a
	 * representation without a provider removes any previous one.
	 */
	private void mapProcessProvider(
			Method method,
			ProjectArea projectArea,
			ProjectAreaRepresentation projectAreaRepresentation,
			IServiceContext context)
			throws TeamRepositoryException {
				
		projectArea.setIsProcessProvider(projectAreaRepresentation.isProcessProvider);
		projectArea.setProcessProvider(null);
		
		if (projectAreaRepresentation.processProvider == null) {
			return;
		}
		
		// On GET the provider is resolved through getItem, which may fetch the item or create a
		// new one. On POST and PUT only a bare handle is built from the last segment of the
		// provider URL.
		if (method == Method.GET) {
			projectArea.setProcessProvider((IProjectAreaHandle) getItem(method,
					projectAreaRepresentation.processProvider,
					IProjectArea.ITEM_TYPE, context));
		} else {
			projectArea
					.setProcessProvider((IProjectAreaHandle) createItemHandle(
							projectAreaRepresentation.processProvider.url,
							IProjectArea.ITEM_TYPE));
		}		
	}

	/**
	 * A project area either inherits its process from a provider or references its own process
	 * definition. The definition is mapped only when no provider handle was set by
	 * mapProcessProvider.
	 */
	private void mapProcessDefinition(
			Method method,
			ProjectArea projectArea,
			ProjectAreaRepresentation projectAreaRepresentation,
			IServiceContext context)
			throws TeamRepositoryException {
			
		if (projectArea.getProcessProvider() != null) {
			return;
		}
		
		// Neither branch checks processDefinition for null, so a representation without a provider
		// is expected to carry a definition.
		if (method == Method.GET) {
			projectArea.setProcessDefinition((IProcessDefinitionHandle) getItem(method,
					projectAreaRepresentation.processDefinition,
					IProcessDefinition.ITEM_TYPE, context));
		} else {
			projectArea
					.setProcessDefinition((IProcessDefinitionHandle) createItemHandle(
							projectAreaRepresentation.processDefinition.url,
							IProcessDefinition.ITEM_TYPE));
		}	
	}	
	
	/**
	 * Builds a single team area (not its hierarchy), with the team area at index 0 followed by its
	 * attachments.
	 */
	private IProcessItem[] toProcessItems(
			Method method,
			TeamAreaRepresentation teamAreaRepresentation, String eTag,
			HashMap<String, IContent> contentUrlToContentMap, IServiceContext context)
			throws TeamRepositoryException {

		LinkedList<IProcessItem> itemsToSave = new LinkedList<IProcessItem>();
		
		TeamArea teamArea = (TeamArea) getItem(method,
				teamAreaRepresentation, eTag,
				ITeamArea.ITEM_TYPE, context);
		itemsToSave.add(teamArea);
		
		mapProcessAreaItem(
				method,
				teamArea,
				teamAreaRepresentation,
				contentUrlToContentMap,
				itemsToSave,
				context);
		
		if (method == Method.GET) {
			// resolve the project area handle from its URL and use its id as context id
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)getItemHandleForURL(teamAreaRepresentation.projectArea.url, context);
			teamArea.setProjectArea(projectAreaHandle);
			
			// Every item in the list takes the owning project area's id as its context, matching
			// what the project area builder does on GET.
			for(IProcessItem processItem : itemsToSave) {
				processItem.setContextId(projectAreaHandle.getItemId());
			}			
		}
		return itemsToSave.toArray(new IProcessItem[itemsToSave.size()]);
	}

	/**
	 * Adds this node's URL before recursing into its children, which produces the pre-order used
	 * by collectTeamAreaURLs.
	 */
	private void collectTeamAreaUrl(
			TeamAreaRepresentation teamAreaRepresentation,
			LinkedList<String> teamAreaURLs) {
		teamAreaURLs.add(teamAreaRepresentation.url);
		if (teamAreaRepresentation.children != null && teamAreaRepresentation.children.teamAreas != null) {
			for (TeamAreaRepresentation childTeamAreaRepresentation : teamAreaRepresentation.children.teamAreas) {
				collectTeamAreaUrl(childTeamAreaRepresentation, teamAreaURLs);
			}
		}
	}
	
	/**
	 * When the timelines section is absent, the project area's existing timelines are left
	 * untouched. When it is present, the project area's list of development lines is replaced by
	 * exactly the timelines listed.
	 */
	private void mapTimelineItems(
			Method method,
			ProjectArea projectArea,
			TimelinesRepresentation timelinesRepresentation,
			LinkedList<IProcessItem> itemsToSave,
			HashMap<String, IContent> contentUrlToContentMap, 
			IServiceContext context) throws TeamRepositoryException {
		
		if (timelinesRepresentation == null) {
			return;
		}
		
		// A new project area has no earlier timelines to drop, so the reset is needed only for an
		// existing item.
		if (!projectArea.isNewItem()) {
			projectArea.setDevelopmentLines(new IDevelopmentLineHandle[0]);
		}
		
		for(TimelineRepresentation timelineRepresentation : timelinesRepresentation.timelines) {
			// No eTag is passed, so on GET no URL mapping is registered for the timeline itself.
			DevelopmentLine timeline = (DevelopmentLine)getItem(method,timelineRepresentation,
					IDevelopmentLine.ITEM_TYPE, context);
			mapProcessItem(method, timeline, timelineRepresentation, contentUrlToContentMap,context);
		
			projectArea.addDevelopmentLine(timeline);
			timeline.setProjectArea(projectArea);
			timeline.setId(timelineRepresentation.id);
			timeline.setArchived(timelineRepresentation.archived);
			
			// Missing dates leave the timeline's current dates as they are, rather than clearing
			// them.
			if (timelineRepresentation.startDate != null) {
				timeline.setStartDate(getDate(timelineRepresentation.startDate));
			}
			if (timelineRepresentation.endDate != null) {
				timeline.setEndDate(getDate(timelineRepresentation.endDate));
			}
						
			// If several timelines are flagged as the project timeline, the last one processed
			// wins, because each one overwrites the value.
			if (timelineRepresentation.projectTimeline) {
				projectArea.setProjectDevelopmentLine(timeline);
			}
			
			itemsToSave.add(timeline);
			
			if (timelineRepresentation.iterations != null) {
				// The existing top-level iterations are cleared only when the section is present,
				// so an absent iterations section keeps what the timeline already had.
				if (!timeline.isNewItem()) {
					timeline.getInternalIterations().clear();
				}
				mapIterationItem(method, timeline, null, timelineRepresentation.iterations.iterations, itemsToSave, contentUrlToContentMap, context);
			}
		}
	}
	
	/**
	 * Recursively maps a level of iterations. A null parentIteration means the level sits directly
	 * under the timeline. Every iteration at every depth is added to itemsToSave and linked to the
	 * same timeline.
	 */
	private void mapIterationItem(
			Method method,
			DevelopmentLine timeline,
			Iteration parentIteration,
			IterationRepresentation[] iterationRepresentations,
			LinkedList<IProcessItem> itemsToSave,
			HashMap<String, IContent> contentUrlToContentMap, 
			IServiceContext context) throws TeamRepositoryException {
		
		for(IterationRepresentation iterationRepresentation : iterationRepresentations) {
			Iteration iteration = (Iteration)getItem(method, iterationRepresentation,
					IIteration.ITEM_TYPE, context);
			mapProcessItem(method, iteration, iterationRepresentation, contentUrlToContentMap, context);
			
			iteration.setId(iterationRepresentation.id);
			iteration.setArchived(iterationRepresentation.archived);
			iteration.setHasDeliverable(iterationRepresentation.hasDeliverable);
			
			if (iterationRepresentation.startDate != null) {
				iteration.setStartDate(getDate(iterationRepresentation.startDate));
			}
			if (iterationRepresentation.endDate != null) {
				iteration.setEndDate(getDate(iterationRepresentation.endDate));
			}
			
			// Each flagged iteration overwrites the timeline's current iteration, so with several
			// flags the last one visited in depth-first order wins.
			if (iterationRepresentation.currentIteration) {
				timeline.setCurrentIteration(iteration);
			}
			
			iteration.setParent(parentIteration);
			if (parentIteration != null) { // this is a child iteration
				parentIteration.getInternalChildren().add(iteration);
			} else { // this is a top level iteration
				timeline.getInternalIterations().add(iteration);
			}
			
			// The type is cleared first so that an iteration whose representation has no type
			// loses any old one. The handle is built from the type representation's element id,
			// not its URL.
			iteration.setIterationType(null);
			if (iterationRepresentation.iterationType != null) {
				iteration.setIterationType((IIterationTypeHandle)createItemHandle(
						iterationRepresentation.iterationType, IIterationType.ITEM_TYPE));
			} 
			
			iteration.setDevelopmentLine(timeline);
			itemsToSave.add(iteration);
			
			// The old children are cleared after this iteration is linked to its parent but before
			// the recursion below re-adds them. Doing it afterwards would wipe the freshly mapped
			// children.
			if (!iteration.isNewItem()) {
				iteration.getInternalChildren().clear();
			}
			
			if (iterationRepresentation.children != null) {
				mapIterationItem(method, timeline, iteration, iterationRepresentation.children.iterations, itemsToSave, contentUrlToContentMap, context);
			}
		}
	}
	
	/**
	 * As with timelines, a missing section keeps the existing iteration types. A present section
	 * replaces them with exactly the listed ones.
	 */
	private void mapIterationTypeItems(
			Method method,
			ProjectArea projectArea,
			IterationTypesRepresentation iterationTypesRepresentation,
			LinkedList<IProcessItem> itemsToSave,
			HashMap<String, IContent> contentUrlToContentMap, 
			IServiceContext context) throws TeamRepositoryException {

		if (iterationTypesRepresentation == null) {
			return;
		}
		
		if (!projectArea.isNewItem()) {
			projectArea.setIterationTypes(new IIterationTypeHandle[0]);
		}
		
		for(IterationTypeRepresentation iterationTypeRepresentation : iterationTypesRepresentation.iterationTypes) {
			IterationType iterationType = (IterationType)getItem(method, 
 					iterationTypeRepresentation, 
 					IIterationType.ITEM_TYPE, context);
			mapProcessItem(method, iterationType, iterationTypeRepresentation, contentUrlToContentMap, context);
			iterationType.setProjectArea(projectArea);
			projectArea.addIterationType(iterationType);
			iterationType.setId(iterationTypeRepresentation.id);
			iterationType.setArchived(iterationTypeRepresentation.archived);
			itemsToSave.add(iterationType);
		}		
	}
	
	private void mapReadAccessListItem(
			Method method,
			ProjectArea projectArea,
			ProjectAreaRepresentation projectAreaRepresentation,
			LinkedList<IProcessItem> itemsToSave,
			HashMap<String, IContent> contentUrlToContentMap, 
			IServiceContext context) throws TeamRepositoryException {
	
		// The three visibility flags are copied even when no read access list is sent, so access
		// settings update on their own.
		projectArea.setInternalPublic(projectAreaRepresentation.accessPublic);
		projectArea.setInternalVisibleToAccessList(projectAreaRepresentation.accessVisibleToAccessList);
		projectArea.setInternalVisibleToMembers(projectAreaRepresentation.accessVisibleToMembers);
		ReadAccessListRepresentation readAccessListRepresentation = projectAreaRepresentation.readAccessList;
		if (readAccessListRepresentation == null) {
			return;
		}
		ReadAccessList readAccessList = (ReadAccessList)getItem(method, 
				readAccessListRepresentation,
				IReadAccessList.ITEM_TYPE, context);
		mapProcessItem(
				method, 
				readAccessList,
				readAccessListRepresentation,
				contentUrlToContentMap,
				context);
				
		// For an existing list the contributors are emptied first. If the users section is
		// missing, the list then stays empty.
		if (!readAccessList.isNewItem()) {
			readAccessList.setContributors(new IContributorHandle[0]);
		}
		if (readAccessListRepresentation.readAccessListUsers != null && readAccessListRepresentation.readAccessListUsers.users != null) {
			int contributorIndex = 0;
			// The array is sized to the number of users and filled in order. For example, three
			// users give a three-slot array with the user URLs resolved in order at indexes 0, 1
			// and 2.
			IContributorHandle[] contributors = new IContributorHandle[readAccessListRepresentation.readAccessListUsers.users.length];
			for(UserRepresentation userRepresentation : readAccessListRepresentation.readAccessListUsers.users) {
				contributors[contributorIndex++] = getContributorHandle(userRepresentation.userURL, context);
			}		
			readAccessList.setContributors(contributors);
		}
		
		readAccessList.setProjectArea(projectArea);
		projectArea.setReadAccessList(readAccessList);
		itemsToSave.add(readAccessList);
	}
	
	/**
	 * Unlike timelines and iteration types, project links are cleared even when the section is
	 * absent, so a representation without links leaves the project area with none.
	 */
	private void mapProjectLinkItems(
				Method method,
				ProjectArea projectArea,
				ProjectLinksRepresentation projectLinksRepresentation,
				LinkedList<IProcessItem> itemsToSave,
				HashMap<String, IContent> contentUrlToContentMap, 
				IServiceContext context) throws TeamRepositoryException {

		// clear the existing project links before mapping the new ones
		projectArea.setProjectLinks(new IProjectLinkHandle[0]);
		if (projectLinksRepresentation == null) {
			return;
		}
		
		// Each link copies its display and target URLs as given. Null values are passed straight
		// to the setters.
		for(int i=0;i<projectLinksRepresentation.projectLinks.length;i++) {
			ProjectLinkRepresentation projectLinkRepresentation = projectLinksRepresentation.projectLinks[i];
			ProjectLink projectLink = (ProjectLink)getItem(method,projectLinkRepresentation,
					IProjectLink.ITEM_TYPE, context);
			mapProcessItem(method, projectLink, projectLinkRepresentation, contentUrlToContentMap, context);
			
			projectLink.setIconUrl(projectLinkRepresentation.iconURL);
			projectLink.setLabel(projectLinkRepresentation.label);
			projectLink.setLinkType(projectLinkRepresentation.linkType);
			projectLink.setTargetConsumerRegistryUrl(projectLinkRepresentation.targetConsumerRegistryURL);
			projectLink.setTargetServicesUrl(projectLinkRepresentation.targetServiceURL);
			projectLink.setTargetUrl(projectLinkRepresentation.targetURL);
			
			projectLink.setProjectArea(projectArea);
			projectArea.addProjectLink(projectLink);
			
			itemsToSave.add(projectLink);
		}
	}
	
	/**
	 * Rebuilds the team area tree of the project area from scratch: the records and tags are
	 * cleared, then each top-level team area is added as a root, with an optional timeline, and
	 * its subtree is walked.
	 */
	private void mapTeamAreaHierarchy(
			Method method,
			ProjectArea projectArea,
			ProjectAreaRepresentation projectAreaRepresentation,
			LinkedList<IProcessItem> itemsToSave,
			HashMap<String, IContent> contentUrlToContentMap, 
			Collection<IProcessItem> mappedItems,
			IServiceContext context) throws TeamRepositoryException {		
		
		projectArea.getTeamAreaHierarchyRecords().clear();
		projectArea.getTeamAreaHierarchyTags().clear();
		
		if (projectAreaRepresentation.teamAreas == null || projectAreaRepresentation.teamAreas.teamAreas == null) {
			return;
		}
		
		for(TeamAreaRepresentation teamAreaRepresentation : projectAreaRepresentation.teamAreas.teamAreas) {
			// Passing mappedItems lets GET reuse a team area object already built in this run
			// rather than fetching a second working copy.
			ITeamArea teamArea = (ITeamArea)getItem(method, teamAreaRepresentation,
					ITeamArea.ITEM_TYPE, mappedItems, context);
			
			if (teamAreaRepresentation.timeline != null) {
				// The timeline is obtained through getItem, so on GET it is resolved by URL, and
				// on POST it becomes a newly created item carrying the representation's element
				// id.
				projectArea.getTeamAreaHierarchy().addRoot(teamArea, (IDevelopmentLineHandle)getItem(method, 
						teamAreaRepresentation.timeline, IDevelopmentLine.ITEM_TYPE, context));
			} else { 
				projectArea.getTeamAreaHierarchy().addRoot(teamArea, null);
			}
			
			mapTeamAreaItem(method, 
					projectArea, 
					teamArea, 
					teamAreaRepresentation, 
					contentUrlToContentMap,
					itemsToSave,
					mappedItems,
					context);
		}	

	}
	
	/**
	 * Maps one node and then its subtree. Full property mapping and saving happen only for new
	 * team areas under POST or PUT. On GET, and for existing team areas, only their position in
	 * the hierarchy is recorded.
	 */
	private void mapTeamAreaItem(Method method,
			IProjectArea projectArea,
			ITeamArea teamArea,
			TeamAreaRepresentation teamAreaRepresentation,
			HashMap<String, IContent> contentUrlToContentMap,
			LinkedList<IProcessItem> itemsToSave,
			Collection<IProcessItem> mappedItems,
			IServiceContext context) throws TeamRepositoryException {
				
		if ((method == Method.POST || method == Method.PUT) && teamArea.isNewItem()) {
			mapProcessAreaItem(method, 
					teamArea, 
					teamAreaRepresentation, 
					contentUrlToContentMap, 
					itemsToSave,
					context);
			
			teamArea.setProjectArea(projectArea);
			itemsToSave.add(teamArea);
		}
		
		if (teamAreaRepresentation.children == null || teamAreaRepresentation.children.teamAreas == null) {
			return;
		}
		
		for(TeamAreaRepresentation childTeamAreaRepresentation : teamAreaRepresentation.children.teamAreas) {
			ITeamArea childTeamArea = (ITeamArea)getItem(method, childTeamAreaRepresentation, 
					ITeamArea.ITEM_TYPE, mappedItems, context);
			// Each child is attached under its parent before the child's own subtree is walked, so
			// the parent always exists in the hierarchy first.
			projectArea.getTeamAreaHierarchy().addChild(teamArea, childTeamArea);
			
			mapTeamAreaItem(method,
					projectArea,
					childTeamArea,
					childTeamAreaRepresentation,
					contentUrlToContentMap,
					itemsToSave,
					mappedItems,
					context);
		}
	}
	
	/**
	 * Shared by project and team areas: the container-level data is mapped first, then members,
	 * administrators, the optional process description and the team data.
	 */
	private void mapProcessAreaItem(
			Method method,
			IProcessArea processArea,
			ProcessAreaRepresentation processAreaRepresentation,
			HashMap<String, IContent> contentUrlToContentMap, 
			LinkedList<IProcessItem> itemsToSave,
			IServiceContext context) throws TeamRepositoryException {
					
		mapProcessContainerItem(
				method, 
				processArea, 
				processAreaRepresentation, 
				contentUrlToContentMap, 
				itemsToSave,
				context);
		
		mapMembers(processArea, processAreaRepresentation, context);
		mapAdmins(processArea, processAreaRepresentation, context);	
		
		ProcessDescriptionRepresentation processDescription = processAreaRepresentation.processDescription;
		// Without a process description section, the existing content path, summary and process
		// name are kept.
		if(processDescription != null){
			processArea.setProcessContentPath(processDescription.processContentPath);
			processArea.setProcessSummary(processDescription.summary);
			processArea.setProcessName(processDescription.name);
		}
		mapTeamData(processArea, processAreaRepresentation,context);
	}	
	
	/**
	 * Team data records are always cleared. Each incoming record then sets one key/value pair for
	 * a contributor resolved from its URL.
	 */
	private void mapTeamData(
			IProcessArea processArea,
			ProcessAreaRepresentation processAreaRepresentation, IServiceContext context) throws TeamRepositoryException {
		
		((ProcessArea)processArea).getTeamDataRecords().clear();
		if (processAreaRepresentation.teamData == null) {
			return;
		}
		
		ITeamData teamData = processArea.getTeamData();
		for(TeamDataRecordRepresentation tdrRep : processAreaRepresentation.teamData.records) {
			teamData.setContributorData(getContributorHandle(tdrRep.contributorURL,context),tdrRep.dataKey,tdrRep.dataValue);
		}
	}
	
	/**
	 * Replaces the member set: all members are removed first, so an absent members section leaves
	 * the area with no members.
	 */
	private void mapMembers(IProcessArea processArea, ProcessAreaRepresentation processAreaRepresentation, IServiceContext context) throws TeamRepositoryException {
		processArea.removeAllMembers();
		if (processAreaRepresentation.members == null) {
			return;
		}
		
		for (UserRepresentation userRep : processAreaRepresentation.members.users) {
			processArea.addMember(getContributorHandle(userRep.userURL, context));
		}		
	}
	
	/**
	 * Replaces the administrators the same way, using an empty array as the reset.
	 */
	private void mapAdmins(IProcessArea processArea, ProcessAreaRepresentation processAreaRepresentation, IServiceContext context) throws TeamRepositoryException {
		processArea.setAdministrators(new IContributorHandle[0]);
		if (processAreaRepresentation.admins == null) {
			return;
		}
		
		for (UserRepresentation userRep : processAreaRepresentation.admins.users) {
			processArea.addAdministrator(getContributorHandle(userRep.userURL, context));
		}		
	}
	
	/**
	 * Maps the data shared by process definitions and process areas: name, description and
	 * extensions, the archived flag, process data entries and attachments. Each new attachment
	 * item is appended to itemsToSave.
	 */
	private void mapProcessContainerItem(
			Method method,
			IProcessContainer processContainer,
			ProcessContainerRepresentation containerRepresentation,
			HashMap<String, IContent> contentUrlToContentMap, 
			LinkedList<IProcessItem> itemsToSave,
			IServiceContext context) throws TeamRepositoryException {
	
		mapProcessItem(method, 
				processContainer, 
				containerRepresentation, 
				contentUrlToContentMap, context);
		processContainer.setArchived(containerRepresentation.archived);
		
		Map<String, IContent> processData = processContainer.getProcessData();
		// Process data is emptied only for existing items. For a new item the map is filled as it
		// stands.
		if (!processContainer.isNewItem()) {
			processData.clear();
		}
		
		if (containerRepresentation.processData != null) {
			for(ProcessDataEntryRepresentation dataEntryRepresentation : containerRepresentation.processData.values) {
				// this method may be used when processing a PUT, POST or GET
				if (method == Method.POST || method == Method.PUT) {
					// Body content is looked up by multipart part name for POST and PUT, and by
					// data URL for GET. A key with no matching content is stored with a null
					// value, because HashMap.get returns null for a missing key.
					processData.put(dataEntryRepresentation.dataKey, contentUrlToContentMap.get(dataEntryRepresentation.dataPartName));
				} else if (method == Method.GET) {
					processData.put(dataEntryRepresentation.dataKey, contentUrlToContentMap.get(dataEntryRepresentation.dataURL));
				}
			}
		}
		
		// Existing attachments are dropped so that the container ends up with exactly the
		// attachments listed below.
		if (!processContainer.isNewItem()) {
			processContainer.setAttachments(new IProcessAttachmentHandle[0]);
		}
		
		if (containerRepresentation.attachments != null) {
			for(AttachmentRepresentation attachmentRepresentation : containerRepresentation.attachments.attachments) {
				IProcessAttachment attachment = createProcessAttachment(
						method, 
						processContainer, 
						attachmentRepresentation, 
						contentUrlToContentMap,
						context);
				processContainer.addAttachment(attachment);
	
				itemsToSave.add(attachment);
			}
		}
	}
				
	
	/**
	 * Applies the name and description, then replaces both extension maps with the incoming
	 * entries. The cast to Item assumes every process item passed here has the repository's model
	 * Item implementation.
	 */
	private void mapProcessItem(Method method, IProcessItem processItem,
			ProcessItemRepresentation itemRepresentation,
			HashMap<String, IContent> contentUrlToContentMap, 
			IServiceContext context) throws TeamRepositoryException {
				
		mapNamedItem(method, processItem, itemRepresentation, contentUrlToContentMap);
		
		Item item = (Item)processItem;
		Map<String, Boolean> booleanExtensions = item.getBooleanExtensions();
		// The maps are cleared even when the representation has no extensions, so absent sections
		// remove any earlier extension values.
		booleanExtensions.clear();
		
		if (itemRepresentation.booleanExtensions != null) {
			for(BooleanStateExtensionRepresentation stateExtension : itemRepresentation.booleanExtensions.stateExtensions) {
				booleanExtensions.put(stateExtension.typedKey, stateExtension.typedValue);
			}
		}
		
		Map<String, String> stringExtensions = item.getStringExtensions();
		stringExtensions.clear();
		
		if (itemRepresentation.stringExtensions != null) {
			for(StringStateExtensionRepresentation stateExtension : itemRepresentation.stringExtensions.stateExtensions) {
				stringExtensions.put(stateExtension.typedKey, stateExtension.typedValue);
			}
		}
	}
	
	/**
	 * Sets the name and summary unconditionally. The description details depend on the method:
	 * POST always sets them by part name, PUT sets them only when a part name is sent and
	 * otherwise keeps the old details, and GET sets them by description URL when one is present.
	 */
	private void mapNamedItem(
			Method method, 
			INamed namedItem,
			NamedRepresentation namedRepresentation,
			HashMap<String, IContent> contentUrlToContentMap) {
		
		namedItem.setName(namedRepresentation.name);
	
		IDescription description = namedItem.getDescription();
	
		// For example, a PUT with descriptionPartName null skips both branches and keeps the
		// stored details, while a POST with a null part name looks up the null key and may set
		// null details.
		if (method == Method.POST || (method == Method.PUT && namedRepresentation.descriptionPartName != null)) {
			description.setDetails(contentUrlToContentMap.get(namedRepresentation.descriptionPartName));
		} else if (method == Method.GET && namedRepresentation.descriptionURL != null) {
			description.setDetails(contentUrlToContentMap.get(namedRepresentation.descriptionURL));
		}
		description.setSummary(namedRepresentation.summary);
	}	
	
	/**
	 * Gets or creates the attachment item, maps its shared fields and path, and binds its content
	 * and owning container. The caller adds it to the container and to itemsToSave.
	 */
	private IProcessAttachment createProcessAttachment(
			Method method,
			IProcessContainer processContainer,
			AttachmentRepresentation attachmentRepresentation,
			HashMap<String, IContent> contentUrlToContentMap,
			IServiceContext context) throws TeamRepositoryException {
		
		IProcessAttachment attachment = (IProcessAttachment)getItem(method, 
				attachmentRepresentation,		
				IProcessAttachment.ITEM_TYPE, context);
		mapProcessItem(method,attachment,attachmentRepresentation,contentUrlToContentMap,context);
		attachment.setPath(attachmentRepresentation.path);
		
		// Content comes from the part name for POST and PUT, and from the content URL for GET. No
		// other method sets content here.
		if (method == Method.POST || method == Method.PUT) {
			attachment.setContent(contentUrlToContentMap.get(attachmentRepresentation.partName));
		} else if (method == Method.GET) {
			attachment.setContent(contentUrlToContentMap.get(attachmentRepresentation.contentUrl));
		}
		
		attachment.setProcessContainer(processContainer);
		
		return attachment;						
	}	

	/**
	 * Convenience overloads that pass null for the eTag and/or mappedItems to the full getItem.
	 */
	private IProcessItem getItem(Method method,
			ProcessItemRepresentation processItemRepresentation,
			IItemType itemType, 
			IServiceContext context) throws TeamRepositoryException {
		return getItem(method, processItemRepresentation, null, itemType, null, context);
	}
	
	private IProcessItem getItem(Method method,
			ProcessItemRepresentation processItemRepresentation,
			IItemType itemType, 
			Collection<IProcessItem> mappedItems,
			IServiceContext context) throws TeamRepositoryException {
		return getItem(method, processItemRepresentation, null, itemType, mappedItems, context);
	}
	
	private IProcessItem getItem(Method method,
			ProcessItemRepresentation processItemRepresentation, String eTag,
			IItemType itemType, 
			IServiceContext context) throws TeamRepositoryException {
		return getItem(method, processItemRepresentation, eTag, itemType, null, context);
	}
	
	/**
	 * Resolves the item a representation stands for. A PUT with a URL fetches the stored item by
	 * the UUID in the last URL segment. A GET resolves the URL through the subclass and prefers an
	 * already mapped instance. All other cases, including POST, a PUT without a URL and a GET
	 * whose URL resolves to nothing, create a new item.
	 */
	private IProcessItem getItem(Method method,
			ProcessItemRepresentation processItemRepresentation, String eTag,
			IItemType itemType, 
			Collection<IProcessItem> mappedItems,
			IServiceContext context) throws TeamRepositoryException {

		IItemHandle existingItem = null;
		
		if (method == Method.PUT) {
			
			if (processItemRepresentation.url != null) {
				
				// The item id is the text after the last slash. For example, "a/b/X" splits into
				// ["a", "b", "X"], and "X" is parsed as the UUID.
				String[] segments = processItemRepresentation.url.split("/"); 	
				
				// With an eTag, the eTag is used as a state id and that specific state is fetched.
				// Without one, the current state of the item is fetched. Either way a working copy
				// is returned for editing.
				if(eTag != null) {
					existingItem = itemType.createItemHandle(UUID.valueOf(segments[segments.length-1]), UUID.valueOf(eTag));					
					return (IProcessItem)context.getPeerService(IRepositoryItemService.class).fetchState((IAuditableHandle)existingItem, IRepositoryItemService.COMPLETE).getWorkingCopy();
				} else {				
					existingItem = itemType.createItemHandle(UUID.valueOf(segments[segments.length-1]), null);
					return (IProcessItem)context.getPeerService(IRepositoryItemService.class).fetchItem((IAuditableHandle)existingItem, IRepositoryItemService.COMPLETE).getWorkingCopy();
				}
			}
			
		} else if (method == Method.GET) {
			
			existingItem = getItemHandleForURL(processItemRepresentation.url, context);	
			if(existingItem != null) {				
				// A match in mappedItems avoids loading a second, separate working copy of an item
				// already built earlier in the same run.
				IProcessItem mappedItem = findItem(existingItem, mappedItems);
				
				if (mappedItem == null) {
					mappedItem = (IProcessItem)context.getPeerService(IRepositoryItemService.class).fetchItem(existingItem, IRepositoryItemService.COMPLETE).getWorkingCopy();
				}
				
				// Only calls that carry an eTag (the top-level items) register the URL, item and
				// eTag mapping with the subclass.
				if(eTag != null) {
					registerOrUpdateMapping(processItemRepresentation.url, mappedItem, eTag, context);					
				}				
				return mappedItem;
			}			
		}		
		
		// if we got here, then the item does not exist
		return createProcessItem(processItemRepresentation, eTag, itemType, context);				
	}
	
	/**
	 * Called from getItem only on GET, after the item for a URL has been resolved and an eTag is
	 * present.
	 */
	protected abstract void registerOrUpdateMapping(String url,
			IProcessItem processItem, String eTag,
			IServiceContext context) throws TeamRepositoryException;

	/**
	 * Returns the handle known for a URL, or null to make getItem treat the item as new. It is
	 * also used directly to resolve a team area's project area on GET.
	 */
	protected abstract IItemHandle getItemHandleForURL(String url,
			IServiceContext context) throws TeamRepositoryException;

	/**
	 * Matches by item id only, ignoring state. A null collection or no match returns null.
	 */
	private IProcessItem findItem(IItemHandle existingItemHandle, Collection<IProcessItem> mappedItems) {
		if (mappedItems != null) {
			for(IProcessItem processItem : mappedItems) {
				if (processItem.sameItemId(existingItemHandle)) {
					return processItem;
				}
			}
		}
		return null;
	}

	/**
	 * Default creation makes an empty item of the given type and gives it the representation's
	 * element id, so the new item keeps the identity used by the sender. The eTag and context are
	 * not used here.
	 */
	protected IProcessItem createProcessItem(
			ProcessItemRepresentation processItemRepresentation, String eTag,
			IItemType itemType, IServiceContext context) throws TeamRepositoryException {
		
		IProcessItem processItem = (IProcessItem)itemType.createItem();
		((Item)processItem).setItemId(UUID.valueOf(processItemRepresentation.elementID));
		return processItem;
	}

	/**
	 * Resolves a user URL to a contributor handle. It is used for members, administrators, read
	 * access list users and team data records.
	 */
	protected abstract IContributorHandle getContributorHandle(
			String userURL, IServiceContext context) throws TeamRepositoryException;
	
	/**
	 * Builds a handle with no state id from the last URL segment, using the same rule as the PUT
	 * branch of getItem, without fetching anything.
	 */
	private IItemHandle createItemHandle(String url,
			IItemType itemType) {
		String[] segments = url.split("/"); 		
		return itemType.createItemHandle(UUID.valueOf(segments[segments.length-1]), null);
	}
	
	/**
	 * Builds a stateless handle from the representation's element id rather than its URL.
	 */
	private IItemHandle createItemHandle(ProcessItemRepresentation itemRepresentation,
			IItemType itemType) {
		return itemType.createItemHandle(UUID.valueOf(itemRepresentation.elementID), null);
	}	
	
	/**
	 * Parses the date string with DateUtil's RFC 3339 parser and wraps a ParseException in a
	 * TeamRepositoryException, so a malformed date aborts the whole mapping.
	 */
	private Timestamp getDate(String date) throws TeamRepositoryException {
		try {
			 return DateUtil.parseTimeRFC3339(date);
		} catch (ParseException e) {
			throw new TeamRepositoryException(e);
		}
	}	
}
