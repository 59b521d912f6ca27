/*
 * Handles the process side of moving project areas to another repository: it checks the move for
 * conflicts, lists the process items to copy and to delete, and decides which shared process items
 * go along with the moved areas. analyzeItemsInProjects fetches the moved project areas once. It
 * reads the target server's project area and template lists over HTTP and adds a report item for
 * each name or process id clash. It also adds report items for process-provider links that cross
 * the edge of the moved set. getItemsToCopy returns a query iterator that replaces the lookup for
 * process definitions and attachments, while the other methods gather handles by walking project
 * areas, team areas, development lines and iterations. Each service comes from its setter when one
 * was given, and otherwise from getService on every call.
 */
package com.ibm.team.process.internal.service.move;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessContainerHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.IReadAccessList;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.query.BaseProcessAttachmentQueryModel;
import com.ibm.team.process.internal.common.query.BaseProcessDefinitionQueryModel;
import com.ibm.team.process.internal.common.rest.representations.admin.ProjectAreaRepresentation;
import com.ibm.team.process.internal.common.rest.representations.admin.ProjectAreasRepresentation;
import com.ibm.team.process.internal.common.rest.representations.admin.TemplateRepresentation;
import com.ibm.team.process.internal.common.rest.representations.admin.TemplatesRepresentation;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.projectmove.analysisreport.IReportItem;
import com.ibm.team.projectmove.analysisreport.ProjectMoveAnalysisReportFactory;
import com.ibm.team.projectmove.handler.AbstractProjectMoveSourceHandler;
import com.ibm.team.projectmove.handler.ItemHandleQueryIterator;
import com.ibm.team.projectmove.internal.handler.ItemHandleDTO;
import com.ibm.team.projectmove.internal.handler.RepositoryIterator;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.projectmove.util.ServerResponse;
import com.ibm.team.projectmove.util.TargetServerAccessor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.oauth.IOAuthConsumerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class ProcessProjectMoveSourceHandler extends AbstractProjectMoveSourceHandler {

    /**
     * Injected services; each stays null unless its setter is called, and its private getter then
     * falls back to getService.
     */
    private IRepositoryItemService           fRepositoryItemService;
    private IOAuthConsumerService            fOAuthConsumerService;
    private IServerQueryService              fServerQueryService;
    private IProjectMoveHelperService        fProjectMoveHelperService;
    private IProcessService                  fProcessService;

    /**
     * The handles must all resolve to project areas, since the fetched items are cast to
     * IProjectArea. Report items are appended in a fixed order: target name clashes, provider
     * checks, then target template clashes.
     */
    @Override
    public RepositoryIterator<IReportItem> analyzeItemsInProjects(List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) throws TeamRepositoryException {

        // The capacity of 2 is only an initial hint; the list grows as report items are added.
        List<IReportItem> reportItems = new ArrayList<IReportItem>(2);
        IItemHandle[] handles = projectAreasToBeMoved.toArray(new IItemHandle[projectAreasToBeMoved.size()]);
        
        IRepositoryItemService itemService = getRepositoryItemService();
        // Fetched once with all properties and shared by the name check, both provider checks and
        // the template check.
        IItem[] sourceProjectAreas = itemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
        
        IOAuthConsumerService consumerService = getOAuthConsumerService();
        // The same accessor, built on the OAuth consumer service, serves both GET requests to the
        // target server.
        TargetServerAccessor httpAccess = new TargetServerAccessor(consumerService);

        String projectsRestServiceURL = new StringBuilder(String.valueOf(targetRepositoryURL)).append("/process/project-areas").toString();
		// The target's project area list comes back as XML and is parsed into representations; a
		// null projectAreas array is treated as no target areas.
		ServerResponse response = httpAccess.performGet(projectsRestServiceURL, "text/xml");
		ProjectAreasRepresentation projectAreasRepresentation = new ProjectAreasRepresentation();
		projectAreasRepresentation.fromXml(response.getContent());
		ProjectAreaRepresentation[] targetProjectAreas = projectAreasRepresentation.projectAreas;
		if (targetProjectAreas != null) {
    		for (int i = 0; i < targetProjectAreas.length; i++) {
    			ProjectAreaRepresentation targetProjectArea = targetProjectAreas[i];
    			String targetName = targetProjectArea.name;
    			if (targetName != null) {
					// Every pair of a target area and a moved area with exactly equal names
					// (String.equals, case-sensitive) adds one report item. If the target lists
					// the same name twice, the clash is reported twice.
					for (int j = 0; j < sourceProjectAreas.length; j++) {
						IProjectArea sourceProjectArea = (IProjectArea)sourceProjectAreas[j];
						if (targetName.equals(sourceProjectArea.getName())) {
							IReportItem reportItem = ProjectMoveAnalysisReportFactory.createReportItem(1);
							reportItem.setDescription(NLS.bind(Messages.getClientString("ProcessProjectMoveSourceHandler.0"), //$NON-NLS-1$
									new Object[] {targetName}));
							reportItems.add(reportItem);
						}
					}
				}
    		}
		}
    	
    	// Both provider checks run between the two target reads and append to the same report
    	// list.
    	analyzeProjectAreasUsingProcessProviders(reportItems, sourceProjectAreas);
    	analyzeProcessProviderProjectAreas(reportItems, sourceProjectAreas);
    	
		String templatesRestServiceURL = new StringBuilder(String.valueOf(targetRepositoryURL)).append("/process/templates").toString();
		// The response from the first request is overwritten; its content has already been parsed.
		response = httpAccess.performGet(templatesRestServiceURL, "text/xml");
		TemplatesRepresentation templatesRepresentation = new TemplatesRepresentation();
		templatesRepresentation.fromXml(response.getContent());
		TemplateRepresentation[] targetTemplates = templatesRepresentation.templates;
		if (targetTemplates != null) {
    		for (int i = 0; i < targetTemplates.length; i++) {
    			TemplateRepresentation targetTemplate = targetTemplates[i];
    			String targetProcessId = targetTemplate.id;
    			if (targetProcessId != null) {
					// The source process definition is fetched inside the template loop, so the
					// number of fetches is templates times moved areas; for example, 3 target
					// templates and 2 moved areas give 6 fetches.
					for (int j = 0; j < sourceProjectAreas.length; j++) {
						IProjectArea sourceProjectArea = (IProjectArea)sourceProjectAreas[j];
						IProcessDefinition sourceDefinition =
							(IProcessDefinition)itemService.fetchItem(sourceProjectArea.getProcessDefinition(), IRepositoryItemService.COMPLETE);
						// A clash is a target template whose id equals the process id of a moved
						// area's process definition.
						if (targetProcessId.equals(sourceDefinition.getProcessId())) {
							IReportItem reportItem = ProjectMoveAnalysisReportFactory.createReportItem(1);
							reportItem.setDescription(NLS.bind(Messages.getClientString("ProcessProjectMoveSourceHandler.1"), //$NON-NLS-1$
								new Object[] {targetProcessId}));
							reportItems.add(reportItem);
						}
					}
				}
    		}
		}
		
		// The caller gets an iterator over the collected list; an empty list means no conflicts
		// were found.
		return new ComponentAnalysisReportIterator(reportItems);
    }

	/**
	 * Checks each moved area that provides its process to other areas, and adds a report item for
	 * each consumer that is not being moved. For example, if area A provides to B and C and only A
	 * and B are moved, one item naming A and C is added. The cast to the internal ProjectArea is
	 * needed for isProcessProvider.
	 */
	protected void analyzeProcessProviderProjectAreas(List<IReportItem> reportItems, IItem[] sourceProjectAreas) throws TeamRepositoryException {
		for (IItem item : sourceProjectAreas) {
			ProjectArea sourceProjectArea = (ProjectArea)item;
			if (sourceProjectArea.isProcessProvider()) {
				IProjectArea[] users = getProcessService().findProjectAreasUsingProcessProvider(sourceProjectArea);
				for (int i = 0; i < users.length; i++) {
					// Membership is tested by UUID string against the fetched moved areas.
					if (!isProjectAreaIn(sourceProjectAreas, users[i].getItemId().getUuidValue())) {
						IReportItem reportItem = ProjectMoveAnalysisReportFactory.createReportItem(2);
						reportItem.setDescription(NLS.bind(Messages.getClientString("ProcessProjectMoveSourceHandler.ERROR_PROCESS_PROVIDER"), //$NON-NLS-1$
							new Object[] {sourceProjectArea.getName(), users[i].getName()}));
						reportItems.add(reportItem);
					}
				}
			}
		}
	}

	/**
	 * The reverse check: a moved area whose process provider stays behind gets a report item
	 * naming the provider and the consumer. Areas without a provider (null handle) are skipped.
	 */
	protected void analyzeProjectAreasUsingProcessProviders(List<IReportItem> reportItems, IItem[] sourceProjectAreas) throws TeamRepositoryException {
		for (IItem item : sourceProjectAreas) {
			IProjectArea sourceProjectArea = (IProjectArea)item;
			IProjectAreaHandle providerHandle = ((ProjectArea)sourceProjectArea).getProcessProvider();
			if (providerHandle != null) {
				String providerUuid = providerHandle.getItemId().getUuidValue();
				if (!isProjectAreaIn(sourceProjectAreas, providerUuid)) {
					// Only the name property of the provider is fetched, because the message needs
					// nothing else.
					IProjectArea processProvider = (IProjectArea)getRepositoryItemService().fetchItem(providerHandle, new String[] {"name"});
					IReportItem reportItem = ProjectMoveAnalysisReportFactory.createReportItem(2);
					reportItem.setDescription(NLS.bind(Messages.getClientString("ProcessProjectMoveSourceHandler.ERROR_USING_PROCESS_PROVIDER"), //$NON-NLS-1$
						new Object[] {processProvider.getName(), sourceProjectArea.getName()}));
					reportItems.add(reportItem);
				}
			}
		}
	}

	/**
	 * Linear scan comparing UUID strings, so each provider check costs one pass over the moved
	 * areas; an empty array always gives false.
	 */
	private boolean isProjectAreaIn(IItem[] sourceProjectAreas, String projectToFindUUID) {
		for (IItem item : sourceProjectAreas) {
			if (projectToFindUUID.equals(item.getItemId().getUuidValue())) {
				return true;
			}
		}
		return false;
	}


    /**
     * Returns the handles of one item type that belong to a single project area. The project area
     * is fetched completely on every call, even for the project area branch. Types outside the
     * listed branches yield an empty list.
     */
    @Override
    public List<IItemHandle> getItemsInProjectAreaContext(IItemType itemType, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
        List<IItemHandle> allItems = new ArrayList<IItemHandle>();
        IRepositoryItemService itemService = getRepositoryItemService();
        IProjectArea projectArea =
            (IProjectArea)itemService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
        // Item types are compared by reference, so only the very IItemType constant instances
        // select a branch.
        if (itemType == IProjectArea.ITEM_TYPE) {
            allItems.add(projectAreaHandle);
        } else if (itemType == ITeamArea.ITEM_TYPE) {
            List teamAreaHandles = projectArea.getTeamAreas();
            IItem[] teamAreas =
                itemService.fetchItems((IItemHandle[])teamAreaHandles
                    .toArray(new IItemHandle[teamAreaHandles.size()]), IRepositoryItemService.COMPLETE);
            for (int i = 0; i < teamAreas.length; i++) {
                ITeamArea teamArea = (ITeamArea)teamAreas[i];
                // Team areas are added as full items, since IItem values are also handles,
                // followed by each team area's attachment handles in the same list.
                allItems.add(teamArea);
                allItems.addAll(Arrays.asList(teamArea.getAttachments()));
            }
        } else if (itemType == IProcessAttachment.ITEM_TYPE) {
            // The attachment branch gathers project area and team area attachments only; process
            // definition attachments come from addProcessDefinitionsToCopy.
            allItems.addAll(Arrays.asList(projectArea.getAttachments()));
            List teamAreaHandles = projectArea.getTeamAreas();
            IItem[] teamAreas =
                itemService.fetchItems((IItemHandle[])teamAreaHandles
                    .toArray(new IItemHandle[teamAreaHandles.size()]), IRepositoryItemService.COMPLETE);
            for (int i = 0; i < teamAreas.length; i++) {
                ITeamArea teamArea = (ITeamArea)teamAreas[i];
                allItems.addAll(Arrays.asList(teamArea.getAttachments()));
            }
        } else if (itemType == IDevelopmentLine.ITEM_TYPE) {
            IItem[] devLines =
                itemService
                    .fetchItems((IItemHandle[])projectArea.getDevelopmentLines(), IRepositoryItemService.COMPLETE);
            for (int i = 0; i < devLines.length; i++) {
                IDevelopmentLine line = (IDevelopmentLine)devLines[i];
                allItems.add(line);
            }
        } else if (itemType == IIteration.ITEM_TYPE) {
            IItem[] devLines =
                itemService
                    .fetchItems((IItemHandle[])projectArea.getDevelopmentLines(), IRepositoryItemService.COMPLETE);
            for (int i = 0; i < devLines.length; i++) {
                IDevelopmentLine line = (IDevelopmentLine)devLines[i];
                // Iterations are nested, so each development line's top-level iterations are
                // walked recursively.
                addIterations(line.getIterations(), allItems, itemService);
            }
        } else if (itemType == IIterationType.ITEM_TYPE) {
            allItems.addAll(Arrays.asList(projectArea.getIterationTypes()));
        } else if (itemType == IReadAccessList.ITEM_TYPE) {
            allItems.add(projectArea.getReadAccessList());
        } else if (itemType == IProjectLink.ITEM_TYPE) {
            allItems.addAll(Arrays.asList(projectArea.getProjectLinks()));
        }

        return allItems;
    }

    /**
     * Depth-first, in pre-order: each iteration is added before its children. For example,
     * iterations I1 (children I1a, I1b) and I2 are added as I1, I1a, I1b, I2. Recursion depth
     * equals the nesting depth, and an empty handle array ends a branch.
     */
    private void addIterations(IIterationHandle[] iterationHandles, List<IItemHandle> allItems, IRepositoryItemService itemService) throws TeamRepositoryException {
        IItem[] iterations = itemService.fetchItems((IItemHandle[])iterationHandles, IRepositoryItemService.COMPLETE);
        for (int i = 0; i < iterations.length; i++) {
            IIteration iteration = (IIteration)iterations[i];
            allItems.add(iteration);
            addIterations(iteration.getChildren(), allItems, itemService);
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public List<IItemType> getItemTypesToCopy() throws TeamRepositoryException {
        // The superclass list is returned unchanged.
        List<IItemType> moveItemTypes = super.getItemTypesToCopy();
        return moveItemTypes;
    }
    
    @Override
    public RepositoryIterator<ItemHandleDTO> getItemsToCopy(final List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
    	// The anonymous iterator uses the superclass query for most types, but replaces the query
    	// for process definitions and attachments. Each of those branches sets the inherited
    	// queryResult and returns before reaching super.
    	return new ItemHandleQueryIterator<ItemHandleDTO>(getServerQueryService(), getProjectMoveHelperService(), getItemTypesToCopy(), projectAreasMoved) {
    		@Override
			protected void fetchItemsForProtectedType(IItemType itemType) throws TeamRepositoryException {
    			if (itemType == IProcessDefinition.ITEM_TYPE) {
    				// The definitions of all moved areas go into this set before the query is
    				// built, so the query covers exactly the definitions those areas reference.
    				ItemHandleAwareHashSet referencedDefinitions = new ItemHandleAwareHashSet();
    				IItem[] projectAreas = ProcessProjectMoveSourceHandler.this.getRepositoryItemService().fetchItems(projectAreasMoved.toArray(new IItemHandle[projectAreasMoved.size()]), IRepositoryItemService.COMPLETE);
    				for (int i = 0; i < projectAreas.length; i++) {
    					referencedDefinitions.add(((IProjectArea)projectAreas[i]).getProcessDefinition());
    				}
			        IProcessDefinitionHandle[] definitionsArray = (IProcessDefinitionHandle[])referencedDefinitions.toArray(new IProcessDefinitionHandle[referencedDefinitions.size()]);
			        UUID[] definitionUUIDs = new UUID[definitionsArray.length];
			        for (int i = 0; i < definitionUUIDs.length; i++) {
			        	definitionUUIDs[i] = definitionsArray[i].getItemId();
			        }
    				BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel model = BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT;
    				IItemQuery query = IItemQuery.FACTORY.newInstance(model);
    				// Selects the process definitions whose item id is among the collected UUIDs.
    				query.filter(model.itemId()._in(definitionUUIDs));
    		        queryResult = queryService.queryItems(query);
			        return;
    			} else if (itemType == IProcessAttachment.ITEM_TYPE) {
    	    		// An attachment is copied when its owner is the process definition of a moved
    	    		// area, the moved area itself, or one of that area's team areas.
    	    		ItemHandleAwareHashSet referencedOwningItems = new ItemHandleAwareHashSet();
    				IItem[] projectAreas = ProcessProjectMoveSourceHandler.this.getRepositoryItemService().fetchItems(projectAreasMoved.toArray(new IItemHandle[projectAreasMoved.size()]), IRepositoryItemService.COMPLETE);
    	    		for (int i = 0; i < projectAreas.length; i++) {
    	    			IProjectArea projectArea = (IProjectArea)projectAreas[i];
    	    			// Create a set with the handles
    	    			referencedOwningItems.add(projectArea.getProcessDefinition());
    	    			referencedOwningItems.add(projectArea);
    	    			List teamAreas = projectArea.getTeamAreas();
						for (Iterator iterator = teamAreas.iterator(); iterator
								.hasNext();) {
							ITeamAreaHandle teamArea = (ITeamAreaHandle) iterator.next();
    	    				referencedOwningItems.add(teamArea);
						}
				    }
    		        IItemHandle[] itemsArray = (IItemHandle[])referencedOwningItems.toArray(new IItemHandle[referencedOwningItems.size()]);
    		        UUID[] owningItemUUIDs = new UUID[itemsArray.length];
    		        for (int i = 0; i < owningItemUUIDs.length; i++) {
    		        	owningItemUUIDs[i] = itemsArray[i].getItemId();
    		        }
    	    		BaseProcessAttachmentQueryModel.ProcessAttachmentQueryModel model = BaseProcessAttachmentQueryModel.ProcessAttachmentQueryModel.ROOT;
    	    		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
    	    		// Filters on the internal owning item id, so the query matches attachments by
    	    		// owner rather than by the process container.
    	    		query.filter(model.internalOwningItem().itemId()._in(owningItemUUIDs));
    	            queryResult = queryService.queryItems(query);
			        return;
    			}
    			// All other types keep the superclass lookup.
    			super.fetchItemsForProtectedType(itemType);
    		}
    	};
    }

    @SuppressWarnings("deprecation")
	public List<IItemHandle> getItemsToCopy(IItemType itemType, List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
        List<IItemHandle> allItems = new ArrayList<IItemHandle>();
        IItemHandle[] handles = (IItemHandle[])projectAreasMoved.toArray(new IItemHandle[projectAreasMoved.size()]);
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        IItem[] projectAreas = itemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
        for (int i = 0; i < projectAreas.length; i++) {
            IProjectArea projectArea = (IProjectArea)projectAreas[i];
            // The fetched project area is passed as its own handle; the callee fetches it again.
            List<IItemHandle> itemsInProjectAreaContext = getItemsInProjectAreaContext(itemType, projectArea);
			allItems.addAll(itemsInProjectAreaContext);
            if (itemType == IProcessDefinition.ITEM_TYPE) {
                addProcessDefinitionsToCopy(projectArea, allItems);
            }
        }
        return allItems;
    }

    /**
     * Adds the area's process definition handle, then fetches that definition to append the
     * handles of its attachments.
     */
    private void addProcessDefinitionsToCopy(IProjectArea projectArea, List<IItemHandle> allItems) throws TeamRepositoryException {
        IProcessDefinitionHandle definitionHandle = projectArea.getProcessDefinition();
        allItems.add(definitionHandle);
        IRepositoryItemService itemService = getRepositoryItemService();
        IProcessDefinition definition =
            (IProcessDefinition)itemService.fetchItem(definitionHandle, IRepositoryItemService.COMPLETE);
        IProcessAttachmentHandle[] attachmentHandles = definition.getAttachments();
        for (int i = 0; i < attachmentHandles.length; i++) {
            allItems.add(attachmentHandles[i]);
        }
    }

    @Override
    public RepositoryIterator<IItemHandle> getItemsToDelete(List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
        List<IItemHandle> allItems = new ArrayList<IItemHandle>();
        IItemHandle[] handles = (IItemHandle[])projectAreasMoved.toArray(new IItemHandle[projectAreasMoved.size()]);
        IRepositoryItemService itemService = getRepositoryItemService();
        IItem[] projectAreas = itemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
        addProcessAreaAttachments(projectAreas, allItems);
        for (int i = 0; i < projectAreas.length; i++) {
            IProjectArea projectArea = (IProjectArea)projectAreas[i];
            if (projectArea == null) {
                continue;
            }
            List areaHandles = projectArea.getTeamAreas();
            IItemHandle[] teamAreaHandles = (IItemHandle[])areaHandles.toArray(new IItemHandle[areaHandles.size()]);
            IItem[] teamAreas = itemService.fetchItems(teamAreaHandles, IRepositoryItemService.COMPLETE);
            addProcessAreaAttachments(teamAreas, allItems);
        }
        
        // The iterator reads from the list built above, which is not changed after this point.
        return new RepositoryIterator<IItemHandle>() {
        	Iterator<IItemHandle> iterator = allItems.iterator();

			@Override
			public IItemHandle next() throws TeamRepositoryException {
				return iterator.next();
			}

			@Override
			public boolean hasNext() throws TeamRepositoryException {
				return iterator.hasNext();
			}
        	};
    }

    @SuppressWarnings("deprecation")
	public List<IItemHandle> getItemsToDelete(IItemType itemType, List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
        List<IItemHandle> allItems = new ArrayList<IItemHandle>();
        IItemHandle[] handles = (IItemHandle[])projectAreasMoved.toArray(new IItemHandle[projectAreasMoved.size()]);
        IRepositoryItemService itemService = getRepositoryItemService();
        IItem[] projectAreas = itemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
        addProcessAreaAttachments(projectAreas, allItems);
        for (Iterator iterator = Arrays.asList(projectAreas).iterator(); iterator.hasNext();) {
        	IProjectArea projectArea = (IProjectArea) iterator.next();
        	List areaHandles = projectArea.getTeamAreas();
        	IItemHandle[] teamAreaHandles = (IItemHandle[])areaHandles.toArray(new IItemHandle[areaHandles.size()]);
        	IItem[] teamAreas = itemService.fetchItems(teamAreaHandles, IRepositoryItemService.COMPLETE);
        	addProcessAreaAttachments(teamAreas, allItems);
		}
        return allItems;
    }

    /**
     * Every element must be a process area (project or team area); its attachment handles are
     * appended in order.
     */
    private void addProcessAreaAttachments(IItem[] processAreas, List<IItemHandle> attachments) {
        for (int i = 0; i < processAreas.length; i++) {
            IProcessArea processArea = (IProcessArea)processAreas[i];
            IProcessAttachmentHandle[] attachmentHandles = processArea.getAttachments();
            attachments.addAll(Arrays.asList(attachmentHandles));
        }
    }
    
	/**
	 * Decides whether a shared item travels with the moved areas. An attachment held by a process
	 * definition is replaced by that definition, fetched in full. A definition counts when it is
	 * the process definition of any moved area. For example, an attachment of definition D, where
	 * D is used by moved area P, returns true. Attachments held by other containers pass through
	 * unchanged.
	 */
	protected boolean isProtectedItemAssociatedWithProjectAreas(IItem item, List<IItemHandle> projectAreasMoved)
		throws TeamRepositoryException {
		// If the param is an attachment, change it to the corresponding process so that it is moved with the project area
		if (item instanceof IProcessAttachment) {
			IProcessContainerHandle containerHandle = ((IProcessAttachment)item).getProcessContainer();
			if (containerHandle instanceof IProcessDefinitionHandle) {
				item = getRepositoryItemService().fetchItem(containerHandle, IRepositoryItemService.COMPLETE);
			}
		}
		if (item instanceof IProcessDefinition) {
			IItemHandle[] handles = (IItemHandle[]) projectAreasMoved.toArray(new IItemHandle[projectAreasMoved.size()]);
			IItem[] projectAreas = getRepositoryItemService().fetchItems(handles, IRepositoryItemService.COMPLETE);
			for (int i = 0; i < projectAreas.length; i++) {
				// Compared by item id, so the fetched definition matches the handle each area
				// holds.
				if (item.sameItemId(((IProjectArea) projectAreas[i]).getProcessDefinition())) {
					return true;
				}
			}
		}
		// When a substitution happened but nothing matched, the superclass receives the fetched
		// definition, not the original attachment.
		return super.isProtectedItemAssociatedWithProjectAreas(item, projectAreasMoved);
	}
    
    @Override
    public void postCopyItemToTarget(IItem sourceItem, ItemCopyStatus itemCopyStatus, boolean isCurrent, Object context, String targetRepositoryURL) throws TeamRepositoryException {
        // No process-specific work after copying; the superclass does all of it.
        super.postCopyItemToTarget(sourceItem, itemCopyStatus, isCurrent, context, targetRepositoryURL);
    }

    @Override
    public IItem preCopyItemToTarget(IItem item, boolean isCurrent, Object context, List<IItemHandle> projectAreasMoved, String targetRepositoryURL) throws TeamRepositoryException {
        // Items are copied exactly as the superclass prepares them.
        return super.preCopyItemToTarget(item, isCurrent, context, projectAreasMoved, targetRepositoryURL);
    }
    
    public void setOAuthConsumerService(IOAuthConsumerService oAuthConsumerService) {
    	this.fOAuthConsumerService = oAuthConsumerService;
    }

    /**
     * Returns the injected service if set; otherwise it is looked up through getService on each
     * call and not cached in the field.
     */
    private IOAuthConsumerService getOAuthConsumerService() {
    	if (fOAuthConsumerService != null) {
    		return fOAuthConsumerService;
    	}
		return (IOAuthConsumerService) getService(IOAuthConsumerService.class);
	}

	public void setRepositoryItemService(IRepositoryItemService repositoryItemService) {
		this.fRepositoryItemService = repositoryItemService;
	}
    
    /**
     * Same pattern as the OAuth getter: the injected item service wins, otherwise a fresh lookup
     * on each call.
     */
    private IRepositoryItemService getRepositoryItemService() {
    	if (fRepositoryItemService != null) {
    		return fRepositoryItemService;
    	}
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

	public void setQueryService(IServerQueryService queryService) {
		this.fServerQueryService = queryService;
	}

    /**
     * Feeds the query iterator built in getItemsToCopy; the injected service, if any, takes
     * precedence.
     */
    private IServerQueryService getServerQueryService() {
    	if (fServerQueryService != null) {
    		return fServerQueryService;
    	}
		return (IServerQueryService) getService(IServerQueryService.class);
	}
	
	public void setProjectMoveHelperService(IProjectMoveHelperService projectMoveHelperService) {
		this.fProjectMoveHelperService = projectMoveHelperService;
	}

    /**
     * Also passed to the query iterator in getItemsToCopy.
     */
    private IProjectMoveHelperService getProjectMoveHelperService() {
    	if (fProjectMoveHelperService != null) {
    		return fProjectMoveHelperService;
    	}
		return (IProjectMoveHelperService) getService(IProjectMoveHelperService.class);
	}

	public void setProcessService(IProcessService processService) {
		this.fProcessService = processService;
	}

    /**
     * Used only by the provider check that lists the project areas consuming a moved provider.
     */
    private IProcessService getProcessService() {
    	if (fProcessService != null) {
    		return fProcessService;
    	}
		return (IProcessService) getService(IProcessService.class);
	}

}
