/*
 * Client-side process service: it creates new process items tied to this repository, sends saves,
 * deletes, queries and other requests to the server through the client library context, and merges
 * the items that come back into the repository's shared item cache. Most server calls run inside
 * callCancelableService so a progress monitor can cancel them, and most returned items pass
 * through shareSingle or shareList, which throw when the item manager cannot share an item. Saves
 * are split by isItemSaveGovernedByProcess: governed items run as process runnables through the
 * operation advice manager via execute, while process definitions, new project areas and
 * definition attachments are saved directly. Process definitions whose name or summary contain '%'
 * are refetched with their translation tables, and the untranslated items are kept when the
 * translation service is unavailable. Current iterations and process definitions by id are looked
 * up in the shared item cache before the server is asked.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IItemChangeReport;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessContainerHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationConfigurationInfo;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.common.advice.ProjectOperation;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.client.workingcopies.WorkingCopyManager;
import com.ibm.team.process.internal.common.CurrentIterationInfo;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.common.ProcessDefinition;
import com.ibm.team.process.internal.common.ProcessDefinitionTranslation;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.common.TranslationEntry;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdviceManager;
import com.ibm.team.process.internal.common.query.BaseProcessDefinitionQueryModel;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.service.IBundleFileContentService;
import com.ibm.team.process.internal.common.service.IProcessDefinitionTranslationService;
import com.ibm.team.process.internal.common.service.IProcessExtensionData;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.process.internal.common.util.XMLUtil;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.impl.ItemImpl;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;
import com.ibm.team.repository.common.transport.TeamContent;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Fulfills the {@link IProcessClientService} API for use against a {@link ProcessService}.
 */
public class ProcessClientService implements IProcessInternalClientService {
	/**
	 * Operation id given to the AdvisableOperation that acceptTeamInvitation builds around the
	 * server call.
	 */
	String OP_ID_ACCEPT_TEAM_INVITATION = "com.ibm.team.process.client.acceptTeamInvitation"; //$NON-NLS-1$

    public static final String USE_THIN_CLIENT_PROCESS = "com.ibm.team.process.thinClientProcess"; //$NON-NLS-1$

    public static final String USE_THIN_CLIENT_PROCESS_LOG = "com.ibm.team.process.thinClientProcess.log"; //$NON-NLS-1$

    /**
     * Connection to one repository; every service lookup, cancelable call and item manager access
     * in this class goes through it.
     */
    private final IClientLibraryContext fContext;

	/**
	 * Process service proxy, set on first use by getService and reused afterwards.
	 */
	private IProcessService fProcessService;
    /**
     * Created lazily by getWorkingCopyManager and then kept for the life of this service.
     */
    private IWorkingCopyManager fWorkingCopyManager;
    /**
     * Set lazily by getExtensionSchemaContentService; it stays null when the lookup fails, so the
     * next call tries the lookup again.
     */
    private IBundleFileContentService fExtensionSchemaContentService;
    /**
     * Created lazily by getContentCache.
     */
    private ContentCache fContentCache;

    // Holds on to recently fetched iterations and iteration types
    private ItemTrap fIterationsTrap = new ItemTrap(20);

    /**
     * Path placed between the repository URL and the project area id when getURIForProcessArea
     * builds an area URL.
     */
    public static final String PROCESS_PROJECT_AREAS_SEGMENT = "/process/project-areas/"; //$NON-NLS-1$

    /**
     * Segment added after the project area id, followed by the team area id, when the URL is for a
     * team area.
     */
    public static final String TEAM_AREAS_SEGMENT = "team-areas"; //$NON-NLS-1$

    /**
     * For doing things to the team repository
     * @param context for the repository connection
     */
    public ProcessClientService(IClientLibraryContext context) {
    	// Only the context is stored; the process service, working copy manager, content cache and
    	// schema service are all created on demand.
    	fContext = context;
    }

    /**
     * @return the team repository for the server connected to
     */
    public ITeamRepository getTeamRepository() {
    	return fContext.teamRepository();
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#getClientProcess(IProcessArea, IProgressMonitor)
     */
    public IClientProcess getClientProcess(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
    	// A null monitor is replaced so beginTask and done below can run without checks.
    	monitor = getProgressMonitor(monitor);
		try {
			monitor.beginTask("", 1000); //$NON-NLS-1$
	        // The process is always built from the owning project area, so a team area gets its
	        // project area's process; 750 of the 1000 units cover the complete fetch of that
	        // project area.
	        IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
	        IProjectArea projectArea = (IProjectArea) getItemManager().fetchCompleteItem(projectAreaHandle, 0, new SubProgressMonitor(monitor, 750));
	        // A new ThinClientProcess is created on each call, holding the fetched project area,
	        // the context and this service.
	        return new ThinClientProcess(projectArea, fContext, this);
		}
        finally {
        	// Closing the monitor in finally keeps the task balanced even when the fetch throws.
        	monitor.done();
        }
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#findAllProjectAreas(Collection, IProgressMonitor)
     */
    public List findAllProjectAreas(Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Queries all project areas in pages of 10 handles, then fetches them complete, or only
    	// the given properties when a collection is passed; see internalFetch.
    	return internalFetch(IItemQuery.FACTORY.newInstance(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT), 10, properties, monitor);
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#createProjectArea()
     */
    public IProjectArea createProjectArea() {
        // setOrigin ties the new, unsaved item to this service's repository before it is handed
        // out; the other create methods follow the same pattern.
        return (IProjectArea) setOrigin(IProjectArea.ITEM_TYPE.createItem());
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#createTeamArea()
     */
    public ITeamArea createTeamArea() {
        return (ITeamArea) setOrigin(ITeamArea.ITEM_TYPE.createItem());
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#createDevelopmentLine()
     */
    public IDevelopmentLine createDevelopmentLine() {
        return (IDevelopmentLine) setOrigin(IDevelopmentLine.ITEM_TYPE.createItem());
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#createIteration()
     */
    public IIteration createIteration() {
        return (IIteration) setOrigin(IIteration.ITEM_TYPE.createItem());
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#createIterationType()
     */
    public IIterationType createIterationType() {
        return (IIterationType) setOrigin(IIterationType.ITEM_TYPE.createItem());
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#createProcessAttachment()
     */
    public IProcessAttachment createProcessAttachment() {
        return (IProcessAttachment) setOrigin(IProcessAttachment.ITEM_TYPE.createItem());
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#save(com.ibm.team.process.common.IProcessItem,org.eclipse.core.runtime.IProgressMonitor)
     */
    public IProcessItem save(IProcessItem processItem, IProgressMonitor monitor) throws TeamRepositoryException {
        // Saves without asking for an administrative override.
        return save(processItem, false, monitor);
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#save(com.ibm.team.process.common.IProcessItem,org.eclipse.core.runtime.IProgressMonitor)
     */
    public IProcessItem save(IProcessItem processItem, boolean forceOverride, IProgressMonitor monitor) throws TeamRepositoryException {
        IProcessItem saved;
    	// Process definitions, new project areas and attachments of process definitions are saved
    	// straight through the service; every other item goes through the governed branch below.
    	if (!isItemSaveGovernedByProcess(processItem)) {
            monitor = getProgressMonitor(monitor);
            monitor.beginTask("", 1000); //$NON-NLS-1$
            // 999 of 1000 units go to the save and the last unit to any translation refetch; this
            // branch always sends false as the override flag, and forceOverride only reaches the
            // runnable in the governed branch.
            IItemsResponse response = doSaveProcessItem(processItem, false, new SubProgressMonitor(monitor, 999));
            saved = (IProcessItem) response.getFirstClientItem();
            try {
            	if (saved instanceof IProcessDefinition) {
            		IProcessDefinition definition = (IProcessDefinition) saved;
            		String name = definition.getName();
            		String summary = definition.getDescription().getSummary();
            		// If there might be translation entries, fetch with translations
            		if (name != null && name.indexOf('%') != -1 || summary != null && summary.indexOf('%') != -1) {
						// fetchDefinitionsWithTranslations already shares the refetched
						// definition, so it is returned directly and skips the final shareSingle.
						List savedDefinitions = fetchDefinitionsWithTranslations(Collections.singletonList(definition),  new SubProgressMonitor(monitor, 1));
						if (savedDefinitions.size() > 0)
							return (IProcessItem) savedDefinitions.get(0);
            		}
            	} else if (saved instanceof IProcessAttachment) {
            		IProcessAttachment attachment = (IProcessAttachment) saved;
            		IProcessContainerHandle container = attachment.getProcessContainer();
					// An attachment whose path matches template.*\.messages, for example
					// template_de.messages, can change its definition's translations, so the
					// owning definition is refetched; the list is not used here, but the refetch
					// stores new translation maps on the shared definition.
					if (container instanceof IProcessDefinitionHandle && attachment.getPath().matches("template.*\\.messages")) { //$NON-NLS-1$
						fetchDefinitionsWithTranslations(Collections.singletonList(container), new SubProgressMonitor(monitor, 1));
					}
            	}
            } catch (ServiceNotAvailableException e) {
            	// Cannot fetch process definitions with translations, continue
            }
        } else {
            // The runnable's display name depends on the item type, and only a project area gets
            // an operation id; team areas and other items run with a null id.
            String name = Messages.getString("ProcessClientService.0"); //$NON-NLS-1$
            String operationId = null; 
            if (processItem instanceof ITeamArea) {
                name = Messages.getString("ProcessClientService.1"); //$NON-NLS-1$
            } else if (processItem instanceof IProjectArea) {
                name = Messages.getString("ProcessClientService.2"); //$NON-NLS-1$
                operationId = "com.ibm.team.process.client.saveProjectArea"; //$NON-NLS-1$
            }
        	// execute runs the runnable through the operation advice manager; the saved item is
        	// read back from the runnable once it returns.
        	ProcessItemSaveRunnable runnable = ProcessItemSaveRunnable.newRunnable(processItem, this, forceOverride, operationId);
        	execute(runnable, name, monitor);
        	saved = runnable.getSavedItem();
        }
    	// Both branches end here so callers get the instance held by the item manager; a null
    	// saved item stays null.
    	return (IProcessItem) shareSingle(saved);
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#save(com.ibm.team.process.common.IProcessItem[],org.eclipse.core.runtime.IProgressMonitor)
     */
    public IProcessItem[] save(IProcessItem[] processItems, IProgressMonitor monitor) throws TeamRepositoryException {
        // One governed item is enough to send the whole array through the process runnable; only
        // when none is governed are all items saved directly in one service call.
        boolean governedByProcess = false;
        for (int i = 0; i < processItems.length; i++) {
            if (isItemSaveGovernedByProcess(processItems[i])) {
                governedByProcess = true;
                break;
            }
        }

        IItem[] saved;
        if (governedByProcess) {
            ProcessItemsSaveRunnable runnable = new ProcessItemsSaveRunnable(processItems, this);
            execute(runnable, Messages.getString("ProcessClientService.4"), monitor); //$NON-NLS-1$
            saved = runnable.getSavedItems();
        } else {
            IItemsResponse response = doSaveProcessItems(processItems, monitor);
            saved = response.getClientItems();
        }
        // shareList throws when any saved item cannot be shared, so the returned array holds no
        // null entries.
        List shared = shareList(Arrays.asList(saved));
        return (IProcessItem[]) shared.toArray(new IProcessItem[shared.size()]);
    }

    /**
     *
     * @see com.ibm.team.process.client.IProcessClientService#createProcessDefinitionExportZip(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
     */
	public IContent createProcessDefinitionExportZip(final String processId, IProgressMonitor monitor) throws TeamRepositoryException {
		// The export runs on the server inside a cancelable call; the service interface is looked
		// up on each call rather than through getService.
		return (IContent) fContext.callCancelableService(new IServiceRunnable() {
			public IContent run(IProgressMonitor monitor) throws TeamRepositoryException {
				IProcessService service = (IProcessService) fContext.getServiceInterface(IProcessService.class);
				return service.exportProcessDefinitionWithParticipants(processId);
			}
		}, monitor);
	}

	/**
	 *
	 * @see com.ibm.team.process.client.IProcessClientService#importProcessDefinitionZip(IContent, java.lang.String, java.lang.String, boolean, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IProcessDefinition importProcessDefinitionZip(final IContent zipFileContent, final String processId, final String processName, final boolean isOverwrite, final String owningApplicationKey, IProgressMonitor monitor) throws TeamRepositoryException {
		// 800 units go to the import call and 200 to a possible translation refetch.
		monitor = getProgressMonitor(monitor);
        monitor.beginTask("", 1000); //$NON-NLS-1$
        IItemsResponse response = (IItemsResponse) fContext.callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                IProcessService service = (IProcessService) fContext.getServiceInterface(IProcessService.class);
                return service.saveProcessDefinitionImportWithParticipants(zipFileContent, processId, processName, isOverwrite, owningApplicationKey);
            }
        }, new SubProgressMonitor(monitor, 800));
    	// The imported definition is shared before the translation check, so without a refetch the
    	// caller still gets the cached instance.
    	IProcessDefinition definition = (IProcessDefinition) response.getFirstClientItem();
    	definition = (IProcessDefinition) shareSingle(definition);
    	IProcessDefinition translatedDefinition = null;
		String name = definition.getName();
		String summary = definition.getDescription().getSummary();
		// If there might be translation entries, fetch with translations
		if (name.indexOf('%') != -1 || (summary != null && summary.indexOf('%') != -1)) {
			List definitionsWithTranslations = fetchDefinitionsWithTranslations(Collections.singletonList(definition), new SubProgressMonitor(monitor, 200));
			if (definitionsWithTranslations.size() > 0)
				translatedDefinition = (IProcessDefinition) definitionsWithTranslations.get(0);
		}
		// When the refetch returns nothing, the shared untranslated definition is returned.
		if (translatedDefinition != null)
			definition = translatedDefinition;
    	return definition;
	}

	private boolean isItemSaveGovernedByProcess(IProcessItem processItem) {
        // True for everything except three cases: any process definition, a project area that has
        // never been saved, and an attachment whose container is a process definition. For example
        // an already saved project area gives true and is saved through process advice, while a
        // new one gives false and is saved directly.
        return !(processItem instanceof IProcessDefinition)
                && (!(processItem instanceof IProjectArea) || !processItem.isNewItem())
                && (!(processItem instanceof IProcessAttachment) || !(((IProcessAttachment) processItem).getProcessContainer() instanceof IProcessDefinitionHandle));
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#delete(com.ibm.team.process.common.IProcessItemHandle, boolean, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void delete(IProcessItemHandle processItemHandle, boolean recursively, IProgressMonitor monitor) throws TeamRepositoryException {
        // The server answers with a report of added, updated and deleted items;
        // processChangeReport applies it so cached copies of removed items are dropped and changed
        // ones refreshed.
        IItemChangeReport changeReport = doDeleteProcessItem(processItemHandle, recursively, monitor);
        processChangeReport(changeReport);
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#getMutableCopy(com.ibm.team.process.common.IProcessItem)
     */
    public IProcessItem getMutableCopy(IProcessItem processItem) throws TeamRepositoryException {
        // Prefers the item manager's cached copy of the same item, so the working copy starts from
        // its immutable cached state rather than from the instance passed in.
        IItem item = getItemManager().getSharedItemIfKnown(processItem);
        if (item != null) {
            processItem = (IProcessItem) getItemManager().getImmutableState(item);
        }
        // When nothing is cached, the working copy is made from the given item itself.
        return (IProcessItem) processItem.getWorkingCopy();
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#getCurrentIterations(com.ibm.team.process.common.IDevelopmentLineHandle, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IIteration[] getCurrentIterations(final IDevelopmentLineHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Only the iterations are kept and their types are dropped; the order is the one
    	// getCurrentIterationInfos returns.
    	List iterations = new ArrayList();
		CurrentIterationInfo[] infos = getCurrentIterationInfos(handle, monitor);
		for (int i = 0; i < infos.length; i++) {
    		CurrentIterationInfo info = infos[i];
    		iterations.add(info.getIteration());
    	}
    	return (IIteration[]) iterations.toArray(new IIteration[iterations.size()]);
    }

    public CurrentIterationInfo[] getCurrentIterationInfos(final IDevelopmentLineHandle handle,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// A null development line gives an empty array without any server call.
		if (handle == null) {
    		return new CurrentIterationInfo[0];
    	}
		// When the line, its whole chain of current iterations and their types are all cached, the
		// answer is built locally and no server call is made.
		CurrentIterationInfo[] shared = getSharedCurrents(handle);
    	if (shared != null) {
    		return shared;
    	}
		CurrentIterationInfo[] infos = (CurrentIterationInfo[]) fContext.callCancelableService(new IServiceRunnable() {
	            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
	                return getService().getCurrentIterationsInfo(handle);
	            }
	        }, monitor);
    	// Each iteration and, when present, its type are added to fIterationsTrap and shared with
    	// the item manager, so later calls can find them in the cache.
    	for (int i = 0; i < infos.length; i++) {
    		CurrentIterationInfo info = infos[i];
    		IIteration iteration = info.getIteration();
    		fIterationsTrap.add(iteration);
    		shareSingle(iteration);
    		IIterationType type = info.getIterationType();
    		if (type != null) {
	    		fIterationsTrap.add(type);
	    		shareSingle(type);
    		}
    	}
    	return infos;
    }

    private CurrentIterationInfo[] getSharedCurrents(IDevelopmentLineHandle handle) {
    	// Returns null, meaning the server must be asked, unless the line is cached and has a
    	// current iteration.
    	IDevelopmentLine line = (IDevelopmentLine) getItemManager().getSharedItemIfKnown(handle);
    	if (line != null) {
    		IIterationHandle iterationHandle = line.getCurrentIteration();
    		if (iterationHandle != null) {
    			// Walks from the current iteration up through its parents and inserts each info at
    			// the front, so the result runs from the outermost ancestor down to the current
    			// one; for example current I3 under I2 under I1 gives [I1, I2, I3].
    			List currents = new ArrayList(3);
    			while (iterationHandle != null) {
    				IIteration iteration = (IIteration) getItemManager().getSharedItemIfKnown(iterationHandle);
    				// The parent property must have been fetched on the cached iteration;
    				// otherwise the chain cannot be followed and the whole local lookup gives up.
    				if (iteration != null && iteration.isPropertySet(ProcessCommon.getPropertyName(IIteration.class, "parent"))) //$NON-NLS-1$
    					iterationHandle  = iteration.getParent();
    				// The iteration or its parent is not known locally
    				else
    					return null;
    				// An iteration without a type gets a null type in its info, while a type
    				// handle whose item is not cached aborts the lookup.
    				IIterationType type = null;
    				IIterationTypeHandle typeHandle = iteration.getIterationType();
    				if (typeHandle != null) {
						type = (IIterationType) getItemManager().getSharedItemIfKnown(typeHandle);
						// The iteration type is not known locally
						if (type == null)
							return null;
    				}
    				CurrentIterationInfo iterationInfo = ProcessPackage.eINSTANCE.getProcessFactory().createCurrentIterationInfo();
    				iterationInfo.setIteration(iteration);
    				iterationInfo.setIterationType(type);
    				currents.add(0, iterationInfo);
    			}
    			return (CurrentIterationInfo[]) currents.toArray(new CurrentIterationInfo[currents.size()]);
    		}
    	}
		return null;
	}

	/**
     * @see com.ibm.team.process.client.IProcessClientService#getProcessAttachment(com.ibm.team.process.common.IProcessContainerHandle,java.lang.String,org.eclipse.core.runtime.IProgressMonitor)
     */
    public IProcessAttachment getProcessAttachment(final IProcessContainerHandle container, final String attachmentPath, IProgressMonitor monitor) throws TeamRepositoryException {
        // The attachment is returned as the server sent it, without sharing it in the item
        // manager.
        return (IProcessAttachment) fContext.callCancelableService(new IServiceRunnable() {
                public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                    return getService().getProcessAttachment(container, attachmentPath);
                }
            }, monitor);
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#getDevelopmentLine(com.ibm.team.process.common.IProcessArea, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IDevelopmentLine getDevelopmentLine(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
        IDevelopmentLineHandle handle;
        monitor = getProgressMonitor(monitor);
        monitor.beginTask("", 1000); //$NON-NLS-1$
        // A team area's line comes from its project area's team area hierarchy, so the project
        // area is fetched complete first with 500 units; any other area is cast to a project area
        // and uses its project development line.
        if (processArea instanceof ITeamArea) {
            ITeamArea teamArea = (ITeamArea) processArea;
            IProjectArea projectArea = (IProjectArea) getItemManager().fetchCompleteItem(teamArea.getProjectArea(), 0, new SubProgressMonitor(monitor, 500));
            handle = projectArea.getTeamAreaHierarchy().getDevelopmentLine(teamArea);
        } else {
            handle = ((IProjectArea) processArea).getProjectDevelopmentLine();
        }
        // No assigned line gives null; otherwise the line is fetched complete with the remaining
        // 500 units.
        if (handle == null) {
            return null;
        } else {
            return (IDevelopmentLine) getItemManager().fetchCompleteItem(handle, 0, new SubProgressMonitor(monitor, 500));
        }
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#createProcessDefinition()
     */
    public IProcessDefinition createProcessDefinition() {
    	// The new definition is unsaved and carries this repository as its origin, like the other
    	// create methods.
    	return (IProcessDefinition) setOrigin(IProcessDefinition.ITEM_TYPE.createItem());
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#findProcessDefinition(java.lang.String, Collection, IProgressMonitor)
     */
    public IProcessDefinition findProcessDefinition(final String processId, final Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
        // A cached definition with the same process id is returned as it is, whatever properties
        // were asked for; only on a miss is the server asked and the result shared.
        IProcessDefinition definition = findProcessDefinitionInCache(processId);
        if (definition != null) {
            return definition;
        }
        return (IProcessDefinition) shareSingle(doFindProcessDefinition(processId, properties, monitor));
    }

    /**
     * @see com.ibm.team.process.client.IProcessClientService#findAllProcessDefinitions(Collection, IProgressMonitor)
     */
    public List findAllProcessDefinitions(Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
    	// The translation-aware listing is tried first; if the translation service is missing, a
    	// plain query of all definitions in pages of 10 runs instead, fetching complete or partial
    	// items per properties. The properties are not used on the translation path.
    	monitor = getProgressMonitor(monitor);
    	try {
    		return findAllProcessDefinitionsWithTranslations(monitor);
    	} catch (ServiceNotAvailableException e) {
    		// Cannot fetch process definition with translations, continue
    	}
        return internalFetch(IItemQuery.FACTORY.newInstance(BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT), 10, properties, new SubProgressMonitor(monitor, 500));
    }
    
	private List findAllProcessDefinitionsWithTranslations(IProgressMonitor monitor) throws TeamRepositoryException {
		// Definitions already cached with translations are reused as they are; every other handle
		// is collected for one batched translation fetch.
		List handlesToFetch = new ArrayList();
		List translatedDefinitions = new ArrayList();
		// Work split: 250 units for the first query page, 500 for further pages and 250 for the
		// translation fetch.
		monitor.beginTask("", 1000); //$NON-NLS-1$
		
		// Pages of 50 handles; the loop below follows the server's page token until no page is
		// left.
		int pageSize = 50;
        final IQueryService queryService = getQueryService();
        final IItemQuery query = IItemQuery.FACTORY.newInstance(BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT);
        IItemQueryPage page = (IItemQueryPage) fContext.callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                return queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, pageSize);
            }
        }, new SubProgressMonitor(monitor, 250));
        List itemHandles = page.getItemHandles();
        SubProgressMonitor pageMonitor = new SubProgressMonitor(monitor, 500);
        // Each further page gets 1000 units; for example 120 results in pages of 50 need ceil(70 /
        // 50) = 2 more pages, so 2000 units.
        pageMonitor.beginTask("", (int) Math.ceil((page.getResultSize() - pageSize) / (double) pageSize) * 1000); //$NON-NLS-1$
        while (page.hasNext()) {
            final UUID token = page.getToken();
            final int nextStartPosition = page.getNextStartPosition();
            page = (IItemQueryPage) fContext.callCancelableService(new IServiceRunnable() {
                public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                    return queryService.fetchPage(token, nextStartPosition, pageSize);
                }
            }, new SubProgressMonitor(pageMonitor, 1000));
            // Handles from later pages are appended to the first page's handle list, which ends up
            // holding every handle.
            itemHandles.addAll(page.getItemHandles());
        }
        
		IItemManager itemManager = getItemManager();
		for (Iterator iterator = itemHandles.iterator(); iterator.hasNext();) {
			IProcessDefinitionHandle handle = (IProcessDefinitionHandle) iterator.next();
			// The cast to the internal ProcessDefinition class gives access to hasTranslations.
			ProcessDefinition knownDefinition = (ProcessDefinition) itemManager.getSharedItemIfKnown(handle);
			if (knownDefinition != null && knownDefinition.hasTranslations()) {
				translatedDefinitions.add(knownDefinition);
			} else {
				handlesToFetch.add(handle);
			}
		}
		// Fetched definitions are added after the reused cached ones, so the result does not keep
		// the query order.
		List translated = fetchDefinitionsWithTranslations(handlesToFetch, new SubProgressMonitor(monitor, 250));
		translatedDefinitions.addAll(translated);
		return translatedDefinitions;
	}

	private List fetchDefinitionsWithTranslations(List definitionHandles, IProgressMonitor monitor) throws ServiceNotAvailableException, TeamRepositoryException {
		List fetched = new ArrayList();
		// An empty handle list returns an empty list without any server call.
		if (definitionHandles.size() > 0) {
			final IProcessDefinitionHandle[] toFetch = (IProcessDefinitionHandle[]) definitionHandles.toArray(new IProcessDefinitionHandle[0]);
			// One service call returns, for the handles, each definition together with its
			// translation entries.
			ProcessDefinitionTranslation[] translations = (ProcessDefinitionTranslation[]) fContext.callCancelableService(new IServiceRunnable() {
				public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
					IProcessDefinitionTranslationService translationService = (IProcessDefinitionTranslationService) fContext.getServiceInterface(IProcessDefinitionTranslationService.class);
					return translationService.fetchWithTranslations(toFetch);
				}
			}, monitor);
			for (int i = 0; i < translations.length; i++) {
				ProcessDefinitionTranslation translation = translations[i];
				ProcessDefinition definition = (ProcessDefinition) translation.getProcessDefinition();
				// Entries without a definition are skipped, so the result can be shorter than the
				// input list.
				if (definition != null) {
					// The definition is shared first and the maps are set on the returned
					// instance, so the translations land on the copy the item manager holds.
					definition = (ProcessDefinition) shareSingle(definition);
					fetched.add(definition);
					// Builds a locale to name map and a locale to summary map; a locale listed
					// twice keeps its last entry.
					Map names = new HashMap();
					Map summaries = new HashMap();
					List entries = translation.getInternalTranslationEntries();
					for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
						TranslationEntry entry = (TranslationEntry) iterator.next();
						String locale = entry.getLocale();
						String name = entry.getName();
						String summary = entry.getSummary();
						names.put(locale, name);
						summaries.put(locale, summary);
					}
					definition.setTranslatedNames(names);
					definition.setTranslatedSummaries(summaries);
				}
			}
			return fetched;
		} else {
			return fetched;
		}
	}

    /**
     * @see com.ibm.team.process.client.IProcessClientService#initialize(com.ibm.team.process.common.IProjectArea,org.eclipse.core.runtime.IProgressMonitor)
     */
    public IProjectArea initialize(final IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException, TeamOperationCanceledException {
    	monitor = getProgressMonitor(monitor);
        // 100 units go to loading the client process and 900 to running the initializer.
        monitor.beginTask(Messages.getString("ProcessClientService.6"), 1000); //$NON-NLS-1$
        // One-element array lets the anonymous operation pass the initialized project area back to
        // this method.
        final IProjectArea[] initializedProjectArea = new IProjectArea[1];
        try {
            IClientProcess clientProcess = getClientProcess(projectArea, new SubProgressMonitor(monitor, 100));
            clientProcess.executeInitializer(new ProjectOperation("com.ibm.team.process.client.initializeProjectArea", projectArea, projectArea) { //$NON-NLS-1$
                public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
                    // The server initialization runs inside the client process's initializer and
                    // receives the operation's configuration info.
                    IItemsResponse response = doInitializeProjectArea(projectArea, getOperationConfigurationInfo(), monitor);
                    IItem[] items = response.getClientItems();
                    // Only a response with exactly one item sets the result; any other response
                    // leaves it null, and null is what the method returns.
                    if (items != null && items.length == 1) {
        	            initializedProjectArea[0] = (IProjectArea) shareSingle(items[0]);
        	            // Fail if the initialized project area has no compiled process data
        	            if (initializedProjectArea[0].getProcessData().get("com.ibm.team.internal.process.40.compiled.xml") == null) { //$NON-NLS-1$
        	            	throw new RuntimeException(Messages.getString("ProcessClientService.7")); //$NON-NLS-1$
        	            }
                    }
                    return response.getOperationReport();
                }
            }, new SubProgressMonitor(monitor, 900));
        }
        finally {
            // The monitor is closed even when the initializer or the compiled-data check throws.
            monitor.done();
        }
        return initializedProjectArea[0];
    }

    public void acceptTeamInvitation(final ITeamArea teamArea, IProgressMonitor monitor) throws TeamRepositoryException, TeamOperationCanceledException {
    	// Loads the team area's client process, which is built from its project area, with 100
    	// units, then runs the server acceptance through adviseAndExecute with 900 units under
    	// OP_ID_ACCEPT_TEAM_INVITATION.
    	monitor = getProgressMonitor(monitor);
        monitor.beginTask(Messages.getString("ProcessClientService.8"), 1000); //$NON-NLS-1$
        try {
            IClientProcess clientProcess = getClientProcess(teamArea, new SubProgressMonitor(monitor, 100));
            clientProcess.adviseAndExecute(new AdvisableOperation(OP_ID_ACCEPT_TEAM_INVITATION, teamArea, teamArea) {
                public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
                    IItemsResponse response = (IItemsResponse) fContext.callCancelableService(new IServiceRunnable() {
                        public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                            return getService().acceptTeamInvitation(teamArea);
                        }
                    }, monitor);
                    // The server's operation report becomes the report of the advised operation.
                    return response.getOperationReport();
                }
            }, new SubProgressMonitor(monitor, 900));
        } finally {
            monitor.done();
        }
    }


	/**
	 * Generates a team invitation for the given recipients.
	 * @param subject for the email
	 * @param message for the email
	 * @param copies (carbon copies) for the email
	 * @param recipientHandles for the people to be invited
	 * @param processArea handle for the project which members are being invited to join
	 * @param monitor for canceling or being notified of progress
	 * @throws TeamRepositoryException
	 */
	public void generateTeamInvitation(String subject, String message, String copies, IContributorHandle[] recipientHandles, IProcessAreaHandle processArea, IProgressMonitor monitor) throws TeamRepositoryException, TeamOperationCanceledException {
		// Sending the invitation runs as a process runnable through execute, like governed saves.
		GenerateInvitationRunnable generateInvitationRunnable = new GenerateInvitationRunnable(subject, message, copies,recipientHandles, processArea, this);
		execute(generateInvitationRunnable, Messages.getString("ProcessClientService.9"), monitor); //$NON-NLS-1$
	}


	protected IObjectsResponse doGenerateTeamInvitation(final String subject, final String message, final String copies, final IContributorHandle[] recipientHandles, final IProcessAreaHandle processArea, IProgressMonitor monitor) throws TeamRepositoryException, TeamOperationCanceledException {
		// All invitation data goes to the server in one cancelable call, and the raw response is
		// returned.
		IObjectsResponse response = (IObjectsResponse) fContext.callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				return getService().generateTeamInvitation2(subject, message, copies, recipientHandles, processArea, true);
			}
		}, monitor);
		return response;
	}

	public void archiveProcessItem(IProcessItem processItem, IProgressMonitor monitor) throws TeamRepositoryException {
		// Archiving runs as a process runnable through execute.
		execute(new ArchiveProcessItemRunnable(processItem, this), Messages.getString("ProcessClientService.10"), monitor); //$NON-NLS-1$
	}

	protected IObjectsResponse doArchiveProcessItem(final IProcessItem processItem, IProgressMonitor monitor) throws TeamRepositoryException {
		IObjectsResponse response = (IObjectsResponse) fContext.callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				return getService().archiveProcessItem(processItem);
			}
		}, monitor);
		// The first client object of the response is taken as the change report and applied to the
		// item manager before the response is returned.
		IItemChangeReport changeReport = (IItemChangeReport) response.getClientObjects()[0];
		processChangeReport(changeReport);
		return response;
	}

	public IOperationReport execute(ProcessRunnable runnable, String name, IProgressMonitor monitor) throws TeamRepositoryException {
    	// The runnable's origin is set to this repository before the operation advice manager runs
    	// it.
    	monitor = getProgressMonitor(monitor);
    	runnable.setOrigin(getTeamRepository());
        try {
        	OperationAdviceManager manager = (OperationAdviceManager) ProcessClient.getOperationAdviceManager();
            return manager.execute(runnable, name, monitor);
        }
        finally {
            // The monitor is closed in finally, so it is done even when the runnable throws.
            monitor.done();
        }
	}

	public IProcessArea findProcessArea(URI areaURI, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
		// Asks the server for the area by its URI string, limited to the given properties when
		// there are any, and shares the result; a null result stays null.
		return (IProcessArea) shareSingle(doFindProcessArea(areaURI, properties, monitor));
	}
    
	protected IItemsResponse doSaveProcessItem(final IProcessItem processItem, final boolean requestAdministrativeOverride, IProgressMonitor monitor) throws TeamRepositoryException {
        // requestAdministrativeOverride is passed unchanged to saveProcessItemWithOverride.
        return (IItemsResponse) fContext.callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                IProcessService service = (IProcessService) fContext.getServiceInterface(IProcessService.class);
                return service.saveProcessItemWithOverride(processItem, requestAdministrativeOverride);
            }
        }, monitor);
	}
	
	protected IItemsResponse doSaveProcessItems(final IProcessItem[] processItems, IProgressMonitor monitor) throws TeamRepositoryException {
        // All items are sent in one saveProcessItems call.
        return (IItemsResponse) fContext.callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
            	IProcessService service = (IProcessService) fContext.getServiceInterface(IProcessService.class);
                return service.saveProcessItems(processItems);
            }
        }, monitor);
	}

	private IItemChangeReport doDeleteProcessItem(final IProcessItemHandle processItemHandle, final boolean recursively, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IItemChangeReport) fContext.callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                return getService().deleteProcessItem(processItemHandle, recursively);
            }
        }, monitor);
	}
	
	private IProcessDefinition doFindProcessDefinition(final String processId, final Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
		// A null property collection is sent as a null name array; the second argument of the
		// server lookup is always null here.
		return (IProcessDefinition) fContext.callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				String[] propNames = null;
				if (properties != null) {
					propNames = (String[]) properties.toArray(new String[properties.size()]);
				}
				return getService().findProcessDefinition(processId, null, propNames);
			}
		}, monitor);
	}
	
	private IProcessArea doFindProcessArea(final URI areaURI, final Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
		// The URI goes to the server as a string, with the same property handling as
		// doFindProcessDefinition.
		return (IProcessArea) fContext.callCancelableService(new IServiceRunnable() {
				public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
					String[] propNames = null;
					if (properties != null) {
						propNames = (String[]) properties.toArray(new String[properties.size()]);
					}
					return getService().findProcessArea(areaURI.toString(), propNames);
				}
			}, monitor);
	}

	private IItemsResponse doInitializeProjectArea(final IProjectArea projectArea, final IOperationConfigurationInfo info, IProgressMonitor monitor) throws TeamRepositoryException {
        // When the server reports stale data and carries a project area, that area is shared first
        // so the cache holds the server's copy, and the exception is then rethrown unchanged.
        return (IItemsResponse) fContext.callCancelableService(new IServiceRunnable() {
        	public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
        		try {
            		return getService().initializeProjectArea(projectArea, info);
        		} catch (StaleDataException e) {
        			Object data = e.getData();
        			if (data instanceof IProjectArea) {
        				shareSingle((IProjectArea) data);
        			} 
        			throw e;
        		}
        	}
		}, monitor);
	}

	/*
	 * Service api
	 */
	private IProcessService getService() {
		// Looked up once and cached; every later call reuses the same proxy.
		if (fProcessService == null)
			fProcessService = (IProcessService) fContext.getServiceInterface(IProcessService.class);
		return fProcessService;
	}
	
	/*
	 * Share with repository
	 */
	private IItemManager getItemManager() {
        return ((ITeamRepository) fContext.teamRepository()).itemManager();
	}

	private List processChangeReport(IItemChangeReport changeReport) throws TeamRepositoryException {
		// The case split picks the item manager call: with updates, added items join them as
		// updates and deletes are applied in the same call when present. Without updates, deletes
		// plus adds use one combined call, deletes alone are removed from the cache, adds alone
		// are shared, and an empty report gives an empty list. For example one update and one
		// delete lead to a single applyItemUpdatesAndDeletes call.
		IProcessItem[] deletedItems = changeReport.getDeletedProcessItems();
		IProcessItem[] addedItems = changeReport.getAddedProcessItems();
		IProcessItem[] updatedItems = changeReport.getUpdatedProcessItems();
		if (updatedItems != null && updatedItems.length > 0) {
		    List toBeUpdated = new ArrayList(Arrays.asList(updatedItems));
		    if (addedItems != null && addedItems.length > 0)
				toBeUpdated.addAll(Arrays.asList(addedItems));
			if (deletedItems != null && deletedItems.length > 0)
				return getItemManager().applyItemUpdatesAndDeletes(toBeUpdated, Arrays.asList(deletedItems));
			return shareList(toBeUpdated);
		}
		if (deletedItems != null && deletedItems.length > 0) {
			if (addedItems != null && addedItems.length > 0)
				return getItemManager().applyItemUpdatesAndDeletes(Arrays.asList(addedItems), Arrays.asList(deletedItems));
			unshareList(Arrays.asList(deletedItems));
			return Collections.EMPTY_LIST;
		}
		if (addedItems != null && addedItems.length > 0) {
			return shareList(Arrays.asList(addedItems));
		} else
			return Collections.EMPTY_LIST;
	}
	
	protected IItem shareSingle(IItem item) throws TeamRepositoryException {
		// Null in gives null out, so callers can pass optional results straight through.
		if (item == null)
			return null;
		
        // applyItemUpdates returns the instance the item manager now holds; a null there means the
        // item could not be shared and is reported as an error naming the item.
        List items = getItemManager().applyItemUpdates(Collections.singletonList(item));
        Object shared = items.get(0);
        if (shared == null) {
            throw new TeamRepositoryException(NLS.bind(Messages.getString("ProcessClientService.11"), item)); //$NON-NLS-1$
        }
        else if (shared instanceof ITeamArea) {
        	// The first time a team area is shared, the project area which owns it needs to be refreshed so its hierarchy will include the new team area.
        	checkProjectArea((ITeamArea) shared);
        }
        
        return (IItem)shared;
    }

    private IItem setOrigin(IItem item) {
        ((ItemImpl) item).setOrigin(fContext.teamRepository());
    	return item;
    }

    private void checkProjectArea(ITeamArea area) throws TeamRepositoryException {
    	// A team area without a project area, or whose project area is not cached, needs no work.
    	IProjectAreaHandle projectAreaHandle = area.getProjectArea();
    	if (projectAreaHandle == null) {
    		return;
    	}
        IProjectArea projectArea = (IProjectArea) getItemManager().getSharedItemIfKnown(projectAreaHandle);
        
        if (projectArea != null) {
        	// The cached hierarchy is searched by item id; finding the team area means the cached
        	// project area already knows it.
        	Iterator teamAreas = projectArea.getTeamAreaHierarchy().getTeamAreas().iterator();
        	IItemHandle teamAreaHandleToFind = area.getItemHandle();
        	while (teamAreas.hasNext()) {
        		ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) teamAreas.next();
        		if (teamAreaHandle.sameItemId(teamAreaHandleToFind)) {
        			return;
        		}
        	}
        	
        	// The team area is not in the hierarchy yet - refresh the project area
        	List update = new ArrayList();
        	update.add(projectArea);
        	// A missing team area means the cached project area is refreshed from the server so
        	// its hierarchy can include the new team area.
        	getItemManager().refreshSharedItems(update, null);
        }
    }

    /*
     * Transform not shared states into repository instances
     */
    private List shareList(List items) throws TeamRepositoryException {
        // Results are matched to inputs by index, so the first null result is reported with the
        // input item at the same position and nothing is returned in part.
        List sharedItems = getItemManager().applyItemUpdates(items);
        for (int i = 0; i<sharedItems.size(); i++) {
        	Object shared = sharedItems.get(i);
            if (shared == null) {
                throw new TeamRepositoryException(NLS.bind(Messages.getString("ProcessClientService.12"), items.get(i).toString())); //$NON-NLS-1$
            }
        }
        return sharedItems;
    }

    private void unshareList(List items) throws TeamRepositoryException {
    	// Removes the given items from the item manager's cache.
    	getItemManager().applyItemDeletes(items);
	}

	public List internalFetch(IItemQueryModel model, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
		// Public entry point for a query model, always using pages of 10.
		return internalFetch(IItemQuery.FACTORY.newInstance(model), 10, properties, monitor);
	}

	private List internalFetch(IItemQuery query, final int pageSize, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = getProgressMonitor(monitor);
        // Work split: 100 units for the first page, 800 for further pages and 100 for fetching the
        // items.
        monitor.beginTask("", 1000); //$NON-NLS-1$
    	try {
            final IQueryService queryService = getQueryService();
            // Copied to a final local so the anonymous runnable can read it.
            final IItemQuery query2 = query;
            IItemQueryPage page = (IItemQueryPage) fContext.callCancelableService(new IServiceRunnable() {
                public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                	return queryService.queryItems(query2, IQueryService.EMPTY_PARAMETERS, pageSize);
                }
            }, new SubProgressMonitor(monitor, 100));
            List itemHandles = page.getItemHandles();
            SubProgressMonitor pageMonitor = new SubProgressMonitor(monitor, 800);
            // Each further page gets 1000 units; for example 35 results in pages of 10 give
            // ceil(25 / 10) = 3 more pages and 3000 units, matching the fetches at positions 10,
            // 20 and 30.
            pageMonitor.beginTask("", (int) Math.ceil((page.getResultSize() - pageSize) / (double) pageSize) * 1000); //$NON-NLS-1$
            // Follows the server's page token and appends each page's handles to the first page's
            // list.
            while (page.hasNext()) {
                final UUID token = page.getToken();
                final int nextStartPosition = page.getNextStartPosition();
                page = (IItemQueryPage) fContext.callCancelableService(new IServiceRunnable() {
                    public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                        return queryService.fetchPage(token, nextStartPosition, pageSize);
                    }
                }, new SubProgressMonitor(pageMonitor, 1000));
                itemHandles.addAll(page.getItemHandles());
            }
            List items;
            // A null property collection fetches complete items; otherwise only the named
            // properties are fetched.
            if (properties == null)
                items = getItemManager().fetchCompleteItems(itemHandles, 0, new SubProgressMonitor(monitor, 100));
            else
                items = getItemManager().fetchPartialItems(itemHandles, 0, properties, new SubProgressMonitor(monitor, 100));
            
            // Null entries from the item manager are removed in place, so the list can be shorter
            // than the handle list.
            for (ListIterator iter = items.listIterator(); iter.hasNext();) {
                if (iter.next() == null)
                    iter.remove();
            }

            return items;
    	}
        finally {
            monitor.done();
        }
	}

	public IQueryService getQueryService() {
        // Looked up on every call, not cached like getService.
        return (IQueryService) fContext.getServiceInterface(IQueryService.class);
	}

	public boolean isMailerServiceEnabled(){
		// Direct service call without a cancelable wrapper or a monitor.
		return getService().isMailerServiceEnabled();
	}
	
	private IProcessDefinition findProcessDefinitionInCache(String processId) {
        // Linear scan over every process definition the item manager holds; returns the first with
        // an equal process id, or null.
        List processDefinitions = getItemManager().getKnownSharedItems(IProcessDefinition.ITEM_TYPE);
        for (Iterator iterator = processDefinitions.iterator(); iterator.hasNext();) {
        	IProcessDefinition definition = (IProcessDefinition) iterator.next();
            if (definition.getProcessId().equals(processId))
                return definition;
        }
        return null;
	}

	public IWorkingCopyManager getWorkingCopyManager() {
        // Created on first request and reused for the life of this service.
        if (fWorkingCopyManager == null) {
            fWorkingCopyManager = new WorkingCopyManager();
        }
        return fWorkingCopyManager;
    }

    public ContentCache getContentCache() {
        if (fContentCache == null) {
            fContentCache = new ContentCache();
        }
        return fContentCache;
    }

    public List findTeamAreaHierarchies(IContributor user, IProcessAreaHandle parent, final Collection properties,
    		IProgressMonitor monitor) throws TeamRepositoryException {
    	// The user and parent go straight to the server, and the team areas are shared inside the
    	// cancelable call before the list is returned; a null property collection is sent as a
    	// null name array.
    	return (List) fContext.callCancelableService(new IServiceRunnable() {
    		public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
    			String[] propNames = null;
    			if (properties != null) {
    			    propNames= (String[]) properties.toArray(new String[properties.size()]);
    			}
    			List teamAreas = Arrays.asList(getService().findTeamAreaHierarchies(user, parent, propNames));
    			return shareList(teamAreas);
    		}
    	}, getProgressMonitor(monitor));
    }

    public List findTeamAreas(IContributor user, IProjectAreaHandle projectAreaHandle, final Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Same pattern as findTeamAreaHierarchies, scoped to one project area.
    	return (List) fContext.callCancelableService(new IServiceRunnable() {
    		public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
    			String[] propNames= null;
    			if (properties != null)
    				propNames= (String[]) properties.toArray(new String[properties.size()]);
    			List teamAreas = Arrays.asList(getService().findTeamAreas(user, projectAreaHandle, propNames));
    			return shareList(teamAreas);
    		}
    	}, getProgressMonitor(monitor));
    }

    public List findProcessAreas(IContributor user, IProjectAreaHandle projectAreaHandle, final Collection properties,
    		IProgressMonitor monitor) throws TeamRepositoryException {
    	// Same pattern again, returning all process areas of the project area that the server
    	// reports for the user.
    	return (List) fContext.callCancelableService(new IServiceRunnable() {
    		public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
    			String[] propNames= null;
    			if (properties != null)
    				propNames= (String[]) properties.toArray(new String[properties.size()]);
    			List processAreas = Arrays.asList(getService().findProcessAreas(user, projectAreaHandle, propNames));
    			return shareList(processAreas);
    		}
    	}, getProgressMonitor(monitor));
    }

    public IAuditable[] fetchPredecessorStates(final IAuditable state, final int numPredecessors, final Collection properties,
    		IProgressMonitor monitor) throws TeamRepositoryException {
    	// The predecessor states are returned as the server sends them, without sharing.
    	return (IAuditable[]) fContext.callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor)	throws TeamRepositoryException {
				String[] propNames = null;
    			if (properties != null)
    				propNames = (String[]) properties.toArray(new String[properties.size()]);
				return getService().fetchPredecessorStates(state, numPredecessors, propNames);
			}
		}, getProgressMonitor(monitor));
    }

	public IProcessContainer[] fetchContentPredecessorStates(final IProcessContainer state, final int numPredecessors, final String contentKey, final Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Like fetchPredecessorStates, with the content key also passed to the server; results are
    	// not shared.
    	return (IProcessContainer[]) fContext.callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor)	throws TeamRepositoryException {
				String[] propNames = null;
    			if (properties != null)
    				propNames = (String[]) properties.toArray(new String[properties.size()]);
				return getService().fetchContentPredecessorStates(state, numPredecessors, contentKey, propNames);
			}
		}, getProgressMonitor(monitor));
	}
    
	private IProgressMonitor getProgressMonitor(IProgressMonitor monitor) {
        // A null monitor becomes a NullProgressMonitor, so callers can always call beginTask and
        // done on the result.
        Object o = monitor;
        if (o == null)
            o = new NullProgressMonitor();
        return (IProgressMonitor) o;
    }
	
	public IProcessExtensionData getProcessExtensions(IProgressMonitor monitor) throws TeamRepositoryException {
	    // Wraps the server call in a cancelable call with a non-null monitor; both arguments sent
	    // to the server are null.
	    return (IProcessExtensionData) fContext.callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
        	    return getService().getProcessExtensions(null, null);
            }
        }, getProgressMonitor(monitor));
	}
	
	private IBundleFileContentService getExtensionSchemaContentService() throws ServiceNotAvailableException {
	    // Throws ServiceNotAvailableException naming the repository URI when the service cannot be
	    // found; nothing is cached in that case.
	    if (fExtensionSchemaContentService == null) {
	        fExtensionSchemaContentService = (IBundleFileContentService) fContext.getServiceInterface(IBundleFileContentService.class);
	        if (fExtensionSchemaContentService == null) {
	            throw new ServiceNotAvailableException(NLS.bind(Messages.getString("ProcessClientService.15"), fContext.teamRepository().getRepositoryURI())); //$NON-NLS-1$
	        }
	    }
	    return fExtensionSchemaContentService;
	}
	
	public TeamContent getExtensionSchemaContent(final String uri, IProgressMonitor monitor) throws TeamRepositoryException {
	    // An IOException while reading the content is wrapped in TeamRepositoryException; the
	    // monitor is passed on as given, without getProgressMonitor.
	    return (TeamContent) fContext.callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                try {
                    return getExtensionSchemaContentService().get(uri);
                } catch (IOException e) {
                    throw new TeamRepositoryException(e);
                }
            }
        }, monitor);
	}

	public List fetchCompleteIterationStructure(final IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		// Every item of the iteration structure is shared before the list is returned; the three
		// trailing arguments sent to the server are null.
		return (List) fContext.callCancelableService(new IServiceRunnable() {
    		public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
    			IProcessItem[] items = getService().fetchCompleteIterationStructure(projectAreaHandle, null, null, null);
    			return shareList(Arrays.asList(items));
    		}
    	}, monitor);		
	}

	public List findAdministratorsFor(final IProcessAreaHandle areaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
    	// The administrators are shared as contributor items before being returned.
    	return (List) fContext.callCancelableService(new IServiceRunnable() {
    		public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
    			IContributor[] admins = getService().findAdministratorsFor(areaHandle);
    			return shareList(Arrays.asList(admins));
    		}
    	}, monitor);
	}

	public IProcessDefinition createProcessDefinitionFromProjectArea(final IProjectAreaHandle projectAreaHandle, final String newDefinitionName, final String newProcessId, final String summary, IProgressMonitor monitor) throws TeamRepositoryException {
	    // All items in the response are shared, and the method returns the first process
	    // definition from the response array as received, or null when there is none.
	    monitor = getProgressMonitor(monitor);
    	return (IProcessDefinition) fContext.callCancelableService(new IServiceRunnable() {
    		public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
    		    IItemsResponse response = getService().createProcessDefinitionFromProjectArea(projectAreaHandle, newDefinitionName, newProcessId, summary);
    		    IItem[] items = response.getClientItems();
    		    shareList(Arrays.asList(items));
    		    for (int i=0; i < items.length; i++) {
    		    	IItem item = (IItem) items[i];
    		    	if (item instanceof IProcessDefinition)
    		    		return item;
    		    }
    		    return null;
    		}
    	}, monitor);
	}

	/**
	 * Deploys the predefined process definitions with the given ids.
	 *
	 * @param processIds
	 * @param monitor
	 * @return the definitions which have been loaded
	 * @throws TeamRepositoryException
	 */
	public IProcessDefinition[] deployPredefinedProcessDefinitions(final String[] processIds, IProgressMonitor monitor) throws TeamRepositoryException {
		// 500 units go to the deploy call and 500 to the translation refetch.
		monitor = getProgressMonitor(monitor);
		monitor.beginTask("", 1000); //$NON-NLS-1$
		try {
			IProcessDefinition[] definitions = (IProcessDefinition[]) fContext.callCancelableService(new IServiceRunnable() {
				public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
					IProcessDefinition[] definitions = getService().deployPredefinedProcessDefinitions(null, processIds);
					return definitions;
				}
			}, new SubProgressMonitor(monitor, 500));
			// When the translation service is missing, the untranslated definitions from the
			// deploy call are kept; the refetch skips entries without a definition, so the array
			// can get shorter.
			try {
				List definitionsWithTranslations = fetchDefinitionsWithTranslations(Arrays.asList(definitions),
						new SubProgressMonitor(monitor, 500));
				definitions = (IProcessDefinition[]) definitionsWithTranslations.toArray(new IProcessDefinition[definitionsWithTranslations.size()]);
			} catch (ServiceNotAvailableException e) {
				// Cannot fetch process definition with translation, continue
			}
			// The definitions are shared in either case, and shareList throws if any cannot be
			// shared.
			shareList(Arrays.asList(definitions));
			return definitions;
		} finally {
			monitor.done();
		}
	}

	public void validateConfigurationInfo(final IOperationConfigurationInfo configurationInfo, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = getProgressMonitor(monitor);
    	// The runnable returns null, so only an exception from the server signals a problem.
    	fContext.callCancelableService(new IServiceRunnable() {
    		public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
    			getService().validateConfigurationInfo(configurationInfo);
    			return null;
    		}
    	}, monitor);
	}

	public <T> T callCancelableService(IServiceRunnable<T> runnable, IProgressMonitor monitor) throws TeamRepositoryException {
		// Passes straight through to the context's cancelable call.
		return fContext.callCancelableService(runnable, monitor);
	}

	public IItemQueryPage queryItems(final IItemQuery itemQuery, final Object[] queryParameters, final int pageSize, IProgressMonitor monitor) throws TeamRepositoryException {
		// Runs the query service inside a cancelable call; the page is returned as is, and
		// queryData and fetchPage below work the same way.
		return (IItemQueryPage) callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				return getQueryService().queryItems(itemQuery, queryParameters, pageSize);
			}
		}, monitor);
	}

	public IDataQueryPage queryData(final IDataQuery query, final Object[] queryParameters, final int pageSize, IProgressMonitor monitor) throws TeamRepositoryException {
		return (IDataQueryPage) callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				return getQueryService().queryData(query, queryParameters, pageSize);
			}
		}, monitor);
	}

	public IQueryPage fetchPage(final UUID token, final int nextStartPosition, final int queryPageSize, IProgressMonitor monitor) throws TeamRepositoryException {
		return (IQueryPage) callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				return getQueryService().fetchPage(token, nextStartPosition, queryPageSize);
			}
		}, monitor);
	}

	public boolean assertPermission(final String roleName, IProgressMonitor monitor) throws TeamRepositoryException{
		// The permission service is looked up before the cancelable call; inside it, a
		// PermissionDeniedException becomes false and any other exception propagates.
		final IPermissionService permissionService = (IPermissionService) fContext.getServiceInterface(IPermissionService.class);
		Boolean hasPermission = (Boolean) callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				try{
					permissionService.assertPermission(roleName);
					return Boolean.TRUE;
				}catch (PermissionDeniedException pde) {
					return Boolean.FALSE;
				}
			}
		}, monitor);
		return hasPermission.booleanValue();
	}

	public Boolean isProjectAreaUpdateable(final IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException{
		// The server's answer is passed through unchanged.
		return (Boolean) callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				return getService().isProjectAreaUpdateable(projectArea);
			}
		}, monitor);
	}

	public IProjectArea[] updateProjectAreas(final IProjectAreaHandle[] areasToUpdate, IProgressMonitor monitor) throws TeamRepositoryException {
		// The updated areas are shared inside the cancelable call and returned as an array of the
		// shared instances.
		IProjectArea[] updatedAreas = (IProjectArea[]) callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				IProjectArea[] updateAreas = getService().updateProjectAreas(areasToUpdate);
				List shared = shareList(Arrays.asList(updateAreas));
				return shared.toArray(new IProjectArea[shared.size()]);
			}
		}, monitor);
		return updatedAreas;
	}

	public IProjectArea[] getUpdateableProjectAreas(final IProjectAreaHandle[] projectAreaHandles, IProgressMonitor monitor) throws TeamRepositoryException {
		// Same pattern as updateProjectAreas: the server's areas are shared before the array is
		// built.
		IProjectArea[] updateableAreas = (IProjectArea[]) callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				IProjectArea[] areas = getService().getUpdateableProjectAreas(projectAreaHandles);
				List shared = shareList(Arrays.asList(areas));
				return shared.toArray(new IProjectArea[shared.size()]);
			}
		}, monitor);
		return updateableAreas;
	}

	public IProjectArea[] getAllProcessProviders(IProgressMonitor monitor) throws TeamRepositoryException {
		// Same pattern for every project area the server reports as a process provider.
		IProjectArea[] updateableAreas = (IProjectArea[]) callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				IProjectArea[] areas = getService().getAllProcessProviders();
				List shared = shareList(Arrays.asList(areas));
				return shared.toArray(new IProjectArea[shared.size()]);
			}
		}, monitor);
		return updateableAreas;
	}

	public Boolean isOslcCoreEnabled(IProgressMonitor monitor) throws TeamRepositoryException {
		return (Boolean) callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				return getService().isOslcCoreEnabled();
			}
		}, monitor);
	}
	
	public String getTitleForRemoteSever(final String url, IProgressMonitor monitor) throws TeamRepositoryException {
		return (String) callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				return getService().getTitleForRemoteServer(url);
			}
		}, monitor);
	}
	
	public String getURIForProcessArea(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
        // Builds the repository URL, then the project areas path and the project area's UUID, then
        // for a team area the team areas segment and the team area's UUID; the repository comes
        // from the area's origin.
        String[] endSegments = new String[0];
		if (processArea instanceof ITeamArea) {
			endSegments = new String[] {TEAM_AREAS_SEGMENT, ((ITeamArea)processArea).getItemId().getUuidValue()};
		}
		ITeamRepository repo = (ITeamRepository)processArea.getOrigin();
		String repositoryURI = getTeamRepositoryURL(repo);
        String url = repositoryURI + PROCESS_PROJECT_AREAS_SEGMENT + processArea.getProjectArea().getItemId().getUuidValue();
        // A project area has no end segments, so its URL stops at the project area id.
        for (String segment : endSegments) {
        	url += '/';
        	url += segment;
        }
        return url;
    }
	
	/**
	 * Computes the URL for the repository.
	 */
	private String getTeamRepositoryURL(ITeamRepository repo) {
		// replace swaps every occurrence of each segment, and only one trailing slash is removed;
		// for example a URI ending in the secure context path plus a slash is cut back to the
		// plain context path without the slash.
		String repositoryURL = repo.getRepositoryURI();

		// Remove secure context from URL...
		repositoryURL = repositoryURL.replace("/jazz/secure", "/jazz"); //$NON-NLS-1$ //$NON-NLS-2$
		// ... remove team from URL...
		repositoryURL = repositoryURL.replace("/jazz/team", "/jazz"); //$NON-NLS-1$ //$NON-NLS-2$
		// ... remove trailing / from URL.
		if (repositoryURL.endsWith("/")) {  //$NON-NLS-1$
			repositoryURL = repositoryURL.substring(0, repositoryURL.length() - 1);
		}
		
		return repositoryURL;
	}

	public void refreshProcessCache() {
    	// Calls the static clearCache on ThinClientProcess; no state of this service changes.
    	ThinClientProcess.clearCache();
    }

	public IContributorHandle[] getContributorsWithRole(final IContributorHandle[] contributors, final IProcessAreaHandle processArea, final String[] roleIds, IProgressMonitor monitor) throws TeamRepositoryException {
		return (IContributorHandle[]) fContext.callCancelableService(new IServiceRunnable<IContributorHandle[]>() {
			public IContributorHandle[] run(IProgressMonitor monitor) throws TeamRepositoryException {
				// The runnable opens and closes its own task on the monitor the context hands it.
				monitor.beginTask("", 1000); //$NON-NLS-1$
				try{
					return getService().getContributorsWithRole(contributors, processArea, roleIds);
				}finally{
					monitor.done();
				}
			}
		}, monitor);
	}

	public ITeamInvitation getTeamInvitation(String processAreaItemId, String repositoryUrl, String[] inviteesItemId) throws TeamRepositoryException {
		// The server returns subject, body and copy-self flag as one JSON string; it is parsed
		// once here, and a parse failure becomes a TeamRepositoryException.
		String invitationContent = getService().generateEmailSubjectAndBodyWithInvitees(processAreaItemId, repositoryUrl, inviteesItemId);
		JSONObject invitationJson;
		try {
			invitationJson = JSONObject.parse(new StringReader(invitationContent));
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		// Each getter reads its field from the parsed JSON on every call; subject and body are
		// XML-unescaped, and copySelf is cast to Boolean and unboxed.
		return new ITeamInvitation() {
			public String getEmailSubject() {
				return XMLUtil.unescapeXML((String) invitationJson.get("emailSubject")); //$NON-NLS-1$
			}
			public String getEmailBody() {
				return XMLUtil.unescapeXML((String) invitationJson.get("emailBody")); //$NON-NLS-1$
			}
			public boolean getCopySelf() {
				return (Boolean) invitationJson.get("copySelf"); //$NON-NLS-1$
			}
		};
	}

	@Override
	public List getInheritedIterationTypes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		// The service is called directly, not through callCancelableService, so the monitor only
		// marks begin and done; the returned iteration types are shared.
		monitor = getProgressMonitor(monitor);
    	monitor.beginTask("", 1000); //$NON-NLS-1$
    	try
    	{
    		IIterationType[] iterationTypes = getService().getInheritedIterationTypes(projectArea);
    		return shareList(Arrays.asList(iterationTypes));
    	}finally
    	{
    		monitor.done();
    	}
	}
	
	@Override
	public HashMap getContributorToTeamAreaNames(final String[] contributorItemIds, IProgressMonitor monitor)  throws TeamRepositoryException{
		// Null or empty input returns an empty map without a server call.
		if (contributorItemIds == null || contributorItemIds.length == 0) {
			return new HashMap();
		}
		
		return (HashMap) callCancelableService(new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				final HashMap rtnValue = new HashMap();
				// The server answers with a JSON array string; a null or empty answer gives an
				// empty map.
				String contributorToTeamAreaNamesJsonArrayString = getService().getContributorToTeamAreaNames(contributorItemIds);
				if (contributorToTeamAreaNamesJsonArrayString != null && contributorToTeamAreaNamesJsonArrayString.length() > 0) {
					JSONArray contributorToTeamAreaNamesJsonArray = null;
					try {
						contributorToTeamAreaNamesJsonArray = JSONArray.parse(new StringReader(contributorToTeamAreaNamesJsonArrayString));
					} catch (IOException e) {
						throw new TeamRepositoryException(e);
					}
					if (contributorToTeamAreaNamesJsonArray != null) {
						for (int i = 0; i < contributorToTeamAreaNamesJsonArray.size(); i++) {
							// Each element is an object whose single key is a contributor item id,
							// mapped to an array of objects carrying a name; only the first key of
							// each object is read. For example an entry keyed by one contributor
							// id with two team area objects named A and B maps that id's UUID to
							// the list [A, B].
							final JSONObject contributorToTeamAreaNamesJson = (JSONObject)contributorToTeamAreaNamesJsonArray.get(i);
							final String contributorItemId = (String)contributorToTeamAreaNamesJson.keySet().iterator().next();
							
							final JSONArray teamAreaNamesJsonArray = (JSONArray)contributorToTeamAreaNamesJson.get(contributorItemId);
							final List teamAreaNames = new ArrayList();
							for (int j = 0; j < teamAreaNamesJsonArray.size(); j++) {
								final JSONObject teamAreaNameJson = (JSONObject)teamAreaNamesJsonArray.get(j);
								teamAreaNames.add(teamAreaNameJson.get("name"));
							}
							// Keys are turned into UUIDs, and a contributor listed twice keeps its
							// last list.
							rtnValue.put(UUID.valueOf(contributorItemId), teamAreaNames);
						}
						
						return rtnValue;
					}
				}
				return rtnValue;
			}
		}, getProgressMonitor(monitor));
	}

}
