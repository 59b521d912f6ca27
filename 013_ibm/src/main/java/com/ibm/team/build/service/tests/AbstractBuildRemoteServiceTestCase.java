/*
 * Base class for build-service tests that run against a live repository: it provides shared
 * process fixtures, service lookup and helpers for creating, saving, fetching, querying and
 * deleting items. setUp first creates a process definition, a project area and, unless a
 * standalone project is used, a team area. These are kept in static fields, so every test in the
 * same JVM reuses them until tearDownProcessArea deletes them. tearDown either deletes those
 * fixtures or only strips a custom team process. Services are looked up in a static map first and
 * otherwise through the test host service, and when no host service is set, run sends the test to
 * the remote helper.
 */
package com.ibm.team.build.service.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildItemHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.common.tests.AbstractBuildTestCase;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.builddefinition.BuildDefinitionTemplateExtension;
import com.ibm.team.build.internal.common.builddefinition.BuildDefinitionTemplateExtensionManager;
import com.ibm.team.build.internal.common.model.BuildDefinition;
import com.ibm.team.build.internal.common.model.BuildEngine;
import com.ibm.team.build.internal.common.model.IBuildFolderEntry;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.build.internal.common.registry.BuildEngineTemplateExtension;
import com.ibm.team.build.internal.common.registry.BuildEngineTemplateExtensionManager;
import com.ibm.team.build.internal.service.PrunerConfiguration;
import com.ibm.team.build.internal.service.QueryHelper;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.repository.common.validation.IStringSizeConstraintErrorStatus;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.tests.ITestHostService;
import com.ibm.team.repository.service.tests.api.IUnlockedRepositoryItemService;
import com.ibm.team.repository.service.tests.remotetests.IRemoteServiceTestCase;
import com.ibm.team.repository.service.tests.remotetests.RemoteServiceTestCaseHelper;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import junit.framework.TestResult;

import org.eclipse.core.runtime.IStatus;

/**
   A test which assumes a live and running repository.
 */
public class AbstractBuildRemoteServiceTestCase extends AbstractBuildTestCase implements IRemoteServiceTestCase{

	/**
	 * Host that supplies the services under test and the repository URL; run uses its absence to
	 * choose remote execution.
	 */
	private ITestHostService fTestHostService;
	/**
	 * Services keyed by interface class; getService checks this map before asking the test host
	 * service.
	 */
	private static HashMap<Class, Object> fgServices = new HashMap<Class, Object>();
    /**
     * Process definition shared by all instances; setupProcessArea creates the fixtures only while
     * this is null.
     */
    private static IProcessDefinition fProcessDefinition;
    /**
     * Shared project area, replaced whenever a helper saves a new copy of it, so it always holds
     * the latest saved state known to the tests.
     */
    private static IProjectArea fProjectArea;
    /**
     * Shared team area; it stays null when useStandaloneProject() is true, because the project
     * area is then the process area.
     */
    private static ITeamArea fTeamArea;
    /**
     * Set by customizeProcess and cleared by removeCustomTeamProcess or tearDownProcessArea, so
     * tearDown knows whether custom settings must be removed from the team area.
     */
    private static boolean fProcessCustomized = false;
    
	public AbstractBuildRemoteServiceTestCase(String description) {
		super(description);
	}
    
    protected String getPluginName() {
        return "com.ibm.team.build.service.tests";
    }

	/**
	 * The parent setup runs first, so fixture creation and scheduler calls can use whatever state
	 * it prepares.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		if (needsProcess()) {
		    // Creates the fixtures only on the first test that needs them; later tests reuse the
		    // static areas.
		    setupProcessArea();
		}
		// Runs on every setUp, but it only does work while fScheduledTasksOn is true.
		turnOffScheduledTasks();
	}
	
    private void turnOffScheduledTasks() throws Exception {
        // Clearing the flag after the three unschedule calls means later tests skip them.
        if (fScheduledTasksOn) {
            // Background tasks are unscheduled so that pruning, build scheduling and change-event
            // logging cannot change repository state while a test checks it.
            IAsynchronousTaskSchedulerService schedulerService = getService(IAsynchronousTaskSchedulerService.class);
            schedulerService.unschedule("com.ibm.team.repository","LogChangeEventAppenderTask");
            schedulerService.unschedule("com.ibm.team.build","BuildResultPrunerTask");
            schedulerService.unschedule("com.ibm.team.build","BuildSchedulerTask");
            fScheduledTasksOn = false;
        }
    }
	
    protected void tearDown() throws Exception {
        // Either the whole process fixture is deleted, or it is kept for the next test and only a
        // team process customization is removed, so later tests start from the basic process.
        if (shouldTearDownProcessArea()) {
            tearDownProcessArea();
        } else {
            removeCustomTeamProcess();
        }
        super.tearDown();
    }
    
    /**
     * Removes the settings entry that customizeProcess added to fTeamArea and saves the area; it
     * does nothing when no customization was recorded.
     */
    protected void removeCustomTeamProcess() throws Exception {
        if (fProcessCustomized) {
            // The team area is fetched again before the working copy is taken, because saves made
            // during the test may have made the cached copy stale.
            fTeamArea = (ITeamArea)fetchCurrent(fTeamArea);
            IProcessServerService service = getService(IProcessServerService.class);
            fTeamArea = (ITeamArea)fTeamArea.getWorkingCopy();
            Map dataMap = fTeamArea.getProcessData();
            dataMap.remove("com.ibm.team.internal.process.settings.xml"); //$NON-NLS-1$
            IItemsResponse itemsResponse = service.saveProcessItem(fTeamArea);
            // The saved copy replaces the static field, so later helpers work from the current
            // state.
            fTeamArea = (ITeamArea)itemsResponse.getClientItems()[0];
            fProcessCustomized = false;
        }
    }
    
    /**
     * Returns the project area for standalone tests and the team area otherwise; the assertion
     * fails the test if setupProcessArea has not produced that area.
     */
    protected IProcessArea getProcessArea() {
        IProcessArea processArea = useStandaloneProject() ? 
            (IProcessArea)fProjectArea :
            (IProcessArea)fTeamArea;
        assertNotNull(processArea);
        return processArea;
    }
    
    protected IProjectArea getProjectArea() {
        return fProjectArea;
    }
    
	/**
	 * Adds a member to the shared process area and saves it. The result is written back into
	 * whichever static field getProcessArea read, so later calls see the new membership.
	 */
	protected IProcessArea addTeamMember(IContributorHandle contributorHandle) throws TeamRepositoryException {
        IProcessArea processArea = getProcessArea();
		// Fetching the current state first keeps the working copy from being based on a stale
		// cached item.
		processArea = (IProcessArea)fetchCurrent(processArea);
        processArea = (IProcessArea)processArea.getWorkingCopy();
        processArea.addMember(contributorHandle);
        processArea = save(processArea);
        if (useStandaloneProject()) {
            fProjectArea = (IProjectArea)processArea;
        } else {
            fTeamArea = (ITeamArea)processArea;
        }
        return processArea;
    }
    
	/**
	 * Finds or creates a process definition and a project area named after the test, plus a team
	 * area when the project is not standalone. Results are stored in static fields only after all
	 * are obtained.
	 */
	protected void setupProcessArea() throws Exception {
	    if (fProcessDefinition == null) {
	        IProcessDefinition processDefinition = getProcessDefinition(getTestName());
	        IProjectArea projectArea = getProjectArea(processDefinition, getTestName());
	        ITeamArea teamArea = null;
	        if (!useStandaloneProject()) {
	            teamArea = getTeamArea(projectArea, 
	                    createTestArtifactId("team.area"));
	            // Adding the team area saves a new copy of the project area, so the project area
	            // is fetched again before it is stored.
	            projectArea = (IProjectArea)fetchCurrent(projectArea);
	        } 
	        
	        fProcessDefinition = processDefinition;
	        fProjectArea = projectArea;
	        fTeamArea = teamArea;
	    }
	}
	
	/**
	 * Context id that items created under the shared fixture are expected to carry; it is the
	 * project area's item id even when a team area is in use.
	 */
	protected UUID getExpectedContextId() {
	    if (getProjectArea() == null) {
	        throw new IllegalStateException("setupProcessArea() has not been called"); //$NON-NLS-1$
	    }
	    return getProjectArea().getItemId();
	}
	

    /**
     * Stores the given settings XML as the team area's process customization and saves it. It
     * marks fProcessCustomized so tearDown will remove the settings again.
     */
    protected ITeamArea customizeProcess(ITeamArea teamArea, String processCustomization) throws Exception {
        IProcessServerService service = getService(IProcessServerService.class);
        
        teamArea = (ITeamArea)teamArea.getWorkingCopy();
        Map dataMap = teamArea.getProcessData();
        dataMap.put("com.ibm.team.internal.process.settings.xml", //$NON-NLS-1$
                stringToContent(processCustomization));
        IItemsResponse itemsResponse = service.saveProcessItem(teamArea);
        fProcessCustomized = true;
        teamArea = (ITeamArea)itemsResponse.getClientItems()[0];
        // The static field is replaced only when the customized area is the shared one;
        // customizing another team area still sets the flag, but removeCustomTeamProcess only
        // cleans fTeamArea.
        if (teamArea.sameItemId(fTeamArea)) {
            fTeamArea = teamArea;
        }
        return teamArea;
    }
    
    /**
     * Only team areas can be customized; a project area, or any other process area, causes
     * UnsupportedOperationException.
     */
    protected IProcessArea customizeProcess(IProcessArea processArea, String processCustomization) throws Exception {
        if (processArea instanceof ITeamArea) {
            ITeamArea teamArea = (ITeamArea)processArea;
            return customizeProcess(teamArea, processCustomization);
        }
        throw new UnsupportedOperationException("Customizing process for a project area is not currently supported"); //$NON-NLS-1$
    }
	
	/**
	 * Deleting the project area comes before deleting the process definition it uses, and the team
	 * area field is cleared with it. The nulled fields make the next setupProcessArea create fresh
	 * fixtures.
	 */
	protected void tearDownProcessArea() throws Exception {
        IProcessServerService service = getService(IProcessServerService.class);
        if (fProjectArea != null) {
            service.deleteProcessItem(fProjectArea, true);
            fTeamArea = null;
            fProjectArea = null;
        }
        if (fProcessDefinition != null) {
            service.deleteProcessItem(fProcessDefinition, true);
            fProcessDefinition = null;
        }
        fProcessCustomized = false;
	}
    
    /**
     * Finds or creates a team area under the development line with id "development".
     */
    protected ITeamArea getTeamArea(IProjectArea projectArea, String areaName) throws Exception {
        return getTeamArea(projectArea, areaName, "development"); //$NON-NLS-1$
    }
    
    /**
     * Looks up the area by the path "projectName/areaName"; both names must form a valid URI, so a
     * name with a space makes new URI throw URISyntaxException.
     */
    protected ITeamArea getTeamArea(IProjectArea projectArea, String areaName, String developmentLine) throws Exception {
        IProcessServerService service = getService(IProcessServerService.class);
        ITeamArea teamArea = (ITeamArea)service.findProcessArea(
                new URI(projectArea.getName() + "/" + areaName).toString(), //$NON-NLS-1$
                null);

        // A new area is created only when none exists; an existing one is returned as found,
        // without checking its development line.
        if (teamArea == null) {
            teamArea = (ITeamArea)ITeamArea.ITEM_TYPE.createItem();
            teamArea.setProjectArea(projectArea);
            teamArea.setName(areaName);

            // add the team area as a root of the given development line
            projectArea = (IProjectArea)getRepositoryItemService().fetchItem(projectArea, IRepositoryItemService.COMPLETE);
            projectArea = (IProjectArea)projectArea.getWorkingCopy();
            ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
            // getDevelopmentLine returns null when no line has the given id, and that null is
            // passed to addRoot as is.
            hierarchy.addRoot(teamArea, getDevelopmentLine(projectArea, developmentLine));

            // Both items are saved in one call; the response lists client items in the same order,
            // so index 1 is the saved team area.
            IItemsResponse itemsResponse = service.saveProcessItems(new IProcessItem[] { projectArea, teamArea });
            teamArea = (ITeamArea) itemsResponse.getClientItems()[1];
        }

        return teamArea;
    }
    
    /**
     * Finds or creates a team area at "projectName/parentName/areaName" and places it under the
     * parent team area in the hierarchy.
     */
    protected ITeamArea getChildTeamArea(IProjectArea projectArea, ITeamArea parentTeamArea, String areaName) throws Exception {
        IProcessServerService service = getService(IProcessServerService.class);
        ITeamArea teamArea = (ITeamArea) service.findProcessArea(
                new URI(projectArea.getName() + "/" + parentTeamArea.getName() + "/" + areaName).toString(), //$NON-NLS-1$
                null);

        if (teamArea == null) {
            teamArea = (ITeamArea) ITeamArea.ITEM_TYPE.createItem();
            teamArea.setProjectArea(projectArea);
            teamArea.setName(areaName);

            // add the team area as a child of the parent team area
            projectArea = (IProjectArea) getRepositoryItemService().fetchItem(projectArea, IRepositoryItemService.COMPLETE);
            projectArea = (IProjectArea) projectArea.getWorkingCopy();
            ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
            hierarchy.addChild(parentTeamArea, teamArea);
            IItemsResponse itemsResponse = service.saveProcessItems(new IProcessItem[] { projectArea, teamArea });
            teamArea = (ITeamArea) itemsResponse.getClientItems()[1];
        } else {
            projectArea = (IProjectArea) getRepositoryItemService().fetchItem(projectArea, IRepositoryItemService.COMPLETE);
            projectArea = (IProjectArea) projectArea.getWorkingCopy();
            ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
            Set children = hierarchy.getChildren(parentTeamArea);
            if (!children.contains(teamArea)) {
                hierarchy.addChild(parentTeamArea, teamArea);
            }
        }

        return teamArea;
    }
    
    /**
     * Finds a project area by name, or creates one that uses the given process definition, and
     * then makes sure it is initialized.
     */
    protected IProjectArea getProjectArea(IProcessDefinitionHandle processDefinitionHandle, 
            String projectAreaName) throws Exception {
        IProcessServerService service = getService(IProcessServerService.class);
        IProjectArea projectArea = (IProjectArea)service.findProcessArea(new URI(projectAreaName).toString(), null);
        if (projectArea == null) {
            projectArea = (IProjectArea)IProjectArea.ITEM_TYPE.createItem();
            projectArea.setName(projectAreaName);
            
            projectArea.setProcessDefinition(processDefinitionHandle);
            IItemsResponse itemsResponse = service.saveProcessItem(projectArea);
            projectArea = (IProjectArea)itemsResponse.getClientItems()[0];
        }
        // This check covers both found and newly created areas, so a project area left
        // uninitialized by an earlier run is also initialized here.
        if(!projectArea.isInitialized()) {
            IItemsResponse response = service.initializeProjectArea(projectArea, null);
            projectArea = (IProjectArea) response.getClientItems()[0]; 
        }
        return projectArea;
    }
    
    /**
     * Fetches every development line of the project area and returns the first whose id equals id,
     * or null when none does.
     */
    private IDevelopmentLine getDevelopmentLine(IProjectArea projectArea, String id) throws TeamRepositoryException {
        IItem[] developmentLines = getRepositoryItemService().fetchItems(projectArea.getDevelopmentLines(), IRepositoryItemService.COMPLETE);
        for (IItem item : developmentLines) {
            IDevelopmentLine developmentLine = (IDevelopmentLine) item;
            if (developmentLine.getId().equals(id)) {
                return developmentLine;
            }
        }
        return null;
    }
    
    /**
     * Finds the process definition by process id, or creates one whose process data holds the
     * basic specification and state, both stored as content.
     */
    protected IProcessDefinition getProcessDefinition(String processId) throws Exception {
        IProcessServerService service = getService(IProcessServerService.class);
        IProcessDefinition processDefinition = service.findProcessDefinition(processId, null, null);
        if (processDefinition == null) {
            processDefinition = (IProcessDefinition)IProcessDefinition.ITEM_TYPE.createItem();
            processDefinition.setName(processId);
            processDefinition.setProcessId(processId);
            Map definitionData = processDefinition.getProcessData();
            definitionData.put("com.ibm.team.internal.process.40.compiled.xml", //$NON-NLS-1$
                    stringToContent(getBasicProcessSpecification()));
            definitionData.put("com.ibm.team.internal.process.state.xml", //$NON-NLS-1$
                    stringToContent(getBasicProcessState()));
            IItemsResponse itemsResponse = service.saveProcessItem(processDefinition);
            processDefinition = (IProcessDefinition)itemsResponse.getClientItems()[0];
        }
        return processDefinition;
    } 
    
    /**
     * Uploads the string through the content service and returns a content descriptor for it. The
     * descriptor and the upload share one generated UUID and hash code, which is what links them.
     */
    protected IContent stringToContent(String string) throws Exception {
        ITeamContentService contentService = getService(ITeamContentService.class);
        UUID uuid = UUID.generate();
        // getBytes() with no argument uses the platform default charset; the bytes are read twice,
        // once to compute the hash code and once as the stream that is uploaded.
        byte[] stringContent = string.getBytes();
        HashCode contentHashCode = HashCode.createHashCode(new ByteArrayInputStream(stringContent));
        ByteArrayInputStream inputStream = new ByteArrayInputStream(stringContent);

        TeamContent teamContent = new TeamContent();
        teamContent.setMediaType("text/plain"); //$NON-NLS-1$
        teamContent.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
        teamContent.setInputStream(inputStream);
        // The recorded size is the string's character count, and the same value is set as the
        // content length below.
        teamContent.setSize(string.length());
        teamContent.setContentId(uuid);
        teamContent.setContentHashCode(contentHashCode);

        Content content = RepositoryFactory.eINSTANCE.createContent();
        content.setContentType("text/plain"); //$NON-NLS-1$
        content.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
        content.setContentLength(string.length());
        content.setContentId(uuid);
        content.setChecksum(contentHashCode.getValue());
        content.setLineDelimiter(LineDelimiter.LINE_DELIMITER_NONE);
        content.setLineDelimiterCount(0L);

        // The upload happens last, after both objects agree on id, checksum and length; only the
        // descriptor is returned to the caller.
        contentService.put(teamContent);
        return content;
    }
    
    /**
     * Moves a build definition into a process area and copies that area's context id, then saves;
     * callers must use the returned copy.
     */
    protected IBuildDefinition associateProcessArea(IBuildDefinition buildDefinition, IProcessArea processArea) throws Exception {
        buildDefinition = (IBuildDefinition)buildDefinition.getWorkingCopy();
        buildDefinition.setProcessArea(processArea);
        buildDefinition.setContextId(processArea.getContextId());
        return save(buildDefinition);
    }
    
    /**
     * Same steps as the build-definition overload: working copy, process area, context id, save.
     */
    protected IBuildEngine associateProcessArea(IBuildEngine buildEngine, IProcessArea processArea) throws Exception {
        buildEngine = (IBuildEngine)buildEngine.getWorkingCopy();
        buildEngine.setProcessArea(processArea);
        buildEngine.setContextId(processArea.getContextId());
        return save(buildEngine);
    }
    
	public ITestHostService getTestHostService() {
		return fTestHostService;
	}

	public void setTestHostService(ITestHostService testHostService) {
		fTestHostService = testHostService;
	}
	
	/**
	 * This method changes the behavior of TestCase.run(...) so that if no test 
	 * host service is set then the test is run remotely through 
	 * RemoteServiceTestCaseHelper and otherwise the normal run logic is used.
	 */
	public void run(TestResult result) {
		if (getTestHostService() == null) {
			RemoteServiceTestCaseHelper.run(this, result);
		} else {
			super.run(result);
		}
	}
	
	protected IServerQueryService getQueryService() {
        return getService(IServerQueryService.class);
    }
    
    protected IUnlockedRepositoryItemService getRepositoryItemService() {
        return getService(IUnlockedRepositoryItemService.class);
    }
    
	protected com.ibm.team.build.common.helper.service.IUnlockedRepositoryItemService getBuildRepositoryItemService() {
	    return getService(com.ibm.team.build.common.helper.service.IUnlockedRepositoryItemService.class);
	}
	
    /**
     * The static map is checked first; on a miss the test host supplies the service. Any exception
     * fails the test, and since fail throws, the final return null is reached only if it does not.
     */
    public <T> T getService(Class<T> serviceInterface) {
		try {
			T service = (T)fgServices.get(serviceInterface);
			if (service==null) {
				service = (T) getTestHostService().getServiceToTest(serviceInterface);
			}
			return service;
		} catch (Exception e) {
			fail(e.getLocalizedMessage());
		}
		return null;
	}

	public String getRepositoryURL() {
		return getTestHostService().getRepositoryURL();
	}
		    
	protected void deleteItem(final IItemHandle item) throws TeamRepositoryException {
		if (item != null)
		    getRepositoryItemService().deleteItem(item);
	}
	
	protected void deleteItemIfExists(final IItemHandle item) throws TeamRepositoryException {
	    try {
	        if (item != null)
	            getRepositoryItemService().deleteItem(item);
	    } catch (final ItemNotFoundException e) {
	    }
	}
	
	/**
	 * Each delete has its own catch, so an item removed in the meantime does not stop the rest
	 * from being deleted.
	 */
	protected void deleteAllItemsOfType(final IItemType itemType) throws TeamRepositoryException {
	    final LinkedList itemHandles = getAllItemsOfType(itemType);
	    for (final Iterator iter = itemHandles.iterator(); iter.hasNext();) {
	        try {
	            getRepositoryItemService().deleteItem((IItemHandle) iter.next());
	        } catch (final ItemNotFoundException e) {
	        }
	    }
	}
	
    /**
     * Queries the handles of every item of the type and fetches all of them with complete
     * properties in one call.
     */
    protected IItem[] fetchAllItemsOfType(final IItemType itemType) throws TeamRepositoryException {
        final LinkedList itemHandles = getAllItemsOfType(itemType);

        IItemHandle[] handles = new IItemHandle[itemHandles.size()];
        itemHandles.toArray(handles);
        return getRepositoryItemService().fetchItems(handles, IRepositoryItemService.COMPLETE);
    }

    /**
     * Runs an unparameterized query for all items of the type and copies the result list into a
     * new LinkedList.
     */
    protected LinkedList getAllItemsOfType(final IItemType itemType) throws TeamRepositoryException {
        final IServerQueryService serverQueryService = getQueryService();
        final IItemQuery allItemsOfTypeQuery = createAllItemsOfTypeQuery(itemType);
        final IItemQueryResult queryResult = serverQueryService.queryItems(allItemsOfTypeQuery,
                IServerQueryService.EMPTY_PARAMETERS);
        final LinkedList itemHandles = new LinkedList(queryResult.toList());
        return itemHandles;
    }
    
	/**
	 * Returns null when the item type has no query model; otherwise builds a query over that model
	 * with no filter.
	 */
	private IItemQuery createAllItemsOfTypeQuery(final IItemType itemType) {
		final IDynamicItemQueryModel queryModel = (IDynamicItemQueryModel) itemType.getQueryModel();
		if (queryModel == null) {
			return null;
		}
		final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance((IItemQueryModel) queryModel);
		return query;
	}
	
    /**
     * Fetches the current state of the item with complete properties; a deleted item raises
     * ItemNotFoundException.
     */
    protected IItem fetchCurrent(IItemHandle itemHandle) throws TeamRepositoryException {
    	return fetchCurrent(itemHandle, IRepositoryItemService.COMPLETE);
    }
    
    protected IItem fetchCurrent(IItemHandle itemHandle, String[] properties) throws TeamRepositoryException {
        return getRepositoryItemService().fetchItem(itemHandle, properties);
    }
    
    /**
     * Saves through the build repository item service and returns the saved copy, which callers
     * should keep in place of the item they passed in.
     */
    protected <T extends IManagedItem> T save(T item) throws TeamRepositoryException {
        return (T)getBuildRepositoryItemService().saveItem(item);
    }
    
    /**
     * Saves each item in order; the returned copies are discarded, so the array still holds the
     * objects as they were passed in.
     */
    protected void save(IManagedItem[] items) throws TeamRepositoryException {
        for (int i = 0; i < items.length; i++) {
            save(items[i]);
        }
    }
    
    public <T extends IManagedItem>T saveAndUpdate(T toSave) throws TeamRepositoryException {
        return saveAndUpdate(toSave, IBuildItemHandle.PROPERTIES_COMPLETE);
    }
    
    /**
     * Saves, then fetches the saved item again so that only the requested properties are loaded in
     * the result.
     */
    public <T extends IManagedItem>T saveAndUpdate(T toSave, String[] properties) throws TeamRepositoryException {
        T item = save(toSave);
        return (T)getRepositoryItemService().fetchItem(item, properties);
    }
	
    protected IBuildDefinition createBuildDefinition(String id, String label, int numPropertiesToAdd) throws TeamRepositoryException {
		// The four-argument overload builds the definition with false as its last argument; it is
		// then saved here.
		return save(createBuildDefinition(id, label, numPropertiesToAdd, false));
	}

    protected IBuildEngine createBuildEngine(IBuildDefinition buildDefinition, String id, boolean setLastContactTime, boolean activeState)
    	throws TeamRepositoryException {
    	return createBuildEngine(buildDefinition, id, null, setLastContactTime, activeState);
    }

    /**
     * The factory gets a new team area item made here, not the shared fixture area. The id and
     * description get suffixes: "nightly" gives "nightly.id" and "nightly.description".
     */
    protected IBuildDefinition createBuildDefinition(String id, String templateId) throws TeamRepositoryException {
        ITeamArea teamArea = (ITeamArea) ITeamArea.ITEM_TYPE.createItem();
        IBuildDefinition buildDefinition = BuildItemFactory.createBuildDefinition(teamArea);
        buildDefinition.setId(id + ".id"); //$NON-NLS-1$
        buildDefinition.setDescription(id + ".description"); //$NON-NLS-1$
        buildDefinition.setIgnoreWarnings(true);
        // A template id must name a registered template, or the assertion fails; the definition's
        // configuration is then initialized from it before saving.
        if (templateId != null) {
            BuildDefinitionTemplateExtension template = BuildDefinitionTemplateExtensionManager.getInstance().getBuildDefinitionTemplate(templateId);
            assertNotNull(template);
            ((BuildDefinition) buildDefinition).initializeConfiguration(template);
        }
        buildDefinition = save(buildDefinition);
        return buildDefinition;
    }
    
    protected IBuildEngine createBuildEngine(IBuildDefinition buildDefinition, String id, String templateId, boolean setLastContactTime, boolean activeState)
        throws TeamRepositoryException {
        // A null definition becomes a null list, so the engine is created with no supported
        // definitions.
        return createBuildEngine(buildDefinition==null ? null: Collections.singletonList(buildDefinition), id, templateId, setLastContactTime, activeState);
    }

    /**
     * Creates an engine in the shared process area, which fails the test if setupProcessArea has
     * not run, adds the given supported definitions and an optional template configuration, and
     * saves it.
     */
    protected IBuildEngine createBuildEngine(List<IBuildDefinition> buildDefinitions, String id, String templateId, boolean setLastContactTime, boolean activeState)
    	throws TeamRepositoryException {
    	IBuildEngine buildEngine = BuildItemFactory.createBuildEngine(getProcessArea());
    	buildEngine.setId(id);
    	buildEngine.setActive(activeState);
    	if (buildDefinitions != null) {
    		buildEngine.getSupportedBuildDefinitions().addAll(buildDefinitions);
    	}
    	if (templateId != null) {
    	    BuildEngineTemplateExtension template = BuildEngineTemplateExtensionManager.getInstance().getBuildEngineTemplate(templateId);
    	    assertNotNull(template);
    	    ((BuildEngine)buildEngine).initializeConfiguration(template);
    	}
    	buildEngine = save(buildEngine);
    	ITeamBuildService buildService = getService(ITeamBuildService.class);
    	// Contact time is set only after the first save, and the engine returned by that call
    	// replaces the saved one, so the caller gets the newest copy.
    	if (setLastContactTime) {
    		buildEngine = (IBuildEngine) buildService.setLastContactTime(buildEngine, new Timestamp(System.currentTimeMillis())).getFirstClientItem();
    	}
    	return buildEngine;
    }
    
	/**
	 * Looks up a contributor by user id and fails the test if none is found.
	 */
	protected IContributorHandle getContributor(String userId) throws Exception {
        IContributorService contributorService = getService(IContributorService.class);
        IContributorHandle contributor = contributorService.fetchContributorByUserId(userId);
        assertNotNull(contributor);
        return contributor;
    }
    
    /**
     * Probes the validator with title lengths 32000, 64000 and so on, below 3200000, so the last
     * probe is 3168000. It returns the maximum size reported by the first size-constraint error.
     * With a limit of 50000, 32000 passes, 64000 fails and 50000 is returned. Only the length of
     * the probe string matters.
     */
    protected static int getMaxChangeEventTitleLength() {
		int length = 32000;
		for (int i = length; i < 3200000; i += length) {
			String title = new String(new byte[i]);
			IStatus status = IItemValidator.INSTANCE.validateAttribute(IChangeEvent.ITEM_TYPE, IChangeEvent.TITLE_PROPERTY, title);
			if (!status.isOK() && status instanceof IStringSizeConstraintErrorStatus) {
				return (int) ((IStringSizeConstraintErrorStatus) status).getMaxSize();
			}
		}
		// Reached when every probe passes or fails for a reason other than size; the test fails
		// and the return value is not used.
		fail("could not determine max length for change event title"); //$NON-NLS-1$
		return 0;
	}

	/**
	 * Queries build results whose state equals the name of the given enum constant and fetches the
	 * given properties, with no limit on the number of results.
	 */
	protected IBuildResult[] getBuildResults(BuildState buildState, String[] properties) throws TeamRepositoryException {
		IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultQueryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(buildResultQueryModel);
		query.filter(buildResultQueryModel.buildState()._eq(query.newStringArg()));
		QueryHelper queryHelper = new QueryHelper(getQueryService(), getRepositoryItemService());
		IItem[] items = queryHelper.queryItems(query, new Object[] { buildState.name() }, properties, Integer.MAX_VALUE);
		IBuildResult[] buildResults = new IBuildResult[items.length];
		// The fetched items are copied into a typed array; the query runs over build results, so
		// each element is expected to be an IBuildResult.
		System.arraycopy(items, 0, buildResults, 0, items.length);
		return buildResults;
	}

    protected IBuildFolder createAndSaveBuildFolder(String name, IBuildFolderHandle parentFolderHandle, IProcessAreaHandle processAreaHandle) throws TeamRepositoryException {
        return save(createBuildFolder(name, parentFolderHandle, processAreaHandle));
    }
    
    protected IBuildFolderEntry createAndSaveBuildFolderEntry(IBuildFolderHandle folderHandle, IItemHandle itemHandle) throws TeamRepositoryException {
        return save(createBuildFolderEntry(folderHandle, itemHandle));
    }
    
    /**
     * Revokes the general build read license, runs the callable, and checks the outcome against
     * allowed: when allowed, it must not throw LicenseNotGrantedException; otherwise it must.
     */
    protected void checkNoReadAccess(Callable<?> callable, boolean allowed) throws Exception {
        ILicenseAdminService licenseService = getService(ILicenseAdminService.class);
        licenseService.revokeLicense("com.ibm.team.build.readaccess.general"); //$NON-NLS-1$
        try {
            callable.call();
            if (!allowed) {
                // The assertion error thrown here is not a LicenseNotGrantedException, so it
                // escapes the catch, and the finally block still restores the license.
                fail();
            }
        } catch (LicenseNotGrantedException e) {
            if (allowed) {
                fail("LicenseNotGrantedException thrown for operation that should be allowed"); //$NON-NLS-1$
            }
            // expected
        } finally {
            // Restoring in finally keeps the license revoked for no longer than this call, even
            // when the callable throws some other exception.
            licenseService.restoreLicense("com.ibm.team.build.readaccess.general"); //$NON-NLS-1$
        }
    }
    
    /**
     * Checks that the exception message has the permission-denied code and the operation name, and
     * that it carries a report with ERROR severity.
     */
    protected void assertIsPermissionDeniedException(TeamOperationCanceledException exception, String operationName) {
        assertTrue(exception.getMessage().contains("CRJAZ6053E")); //$NON-NLS-1$
        assertTrue(exception.getMessage().contains(operationName));
        assertNotNull(exception.getReport());
        assertEquals(IStatus.ERROR, exception.getReport().getSeverity());
    }
    
    /**
     * Each call builds a new configuration with three values of 500.
     */
    protected PrunerConfiguration getPrunerConfiguration() {
        return new PrunerConfiguration(500, 500, 500);
    }
    
    /**
     * Same checks as the two-argument overload, plus a check that the report's operation ran
     * against the given process area, compared by item id.
     */
    protected void assertIsPermissionDeniedException(TeamOperationCanceledException exception, String operationName, IProcessAreaHandle processAreaHandle) {
        assertTrue(exception.getMessage().contains("CRJAZ6053E")); //$NON-NLS-1$
        assertTrue(exception.getMessage().contains(operationName));
        assertNotNull(exception.getReport());
        assertTrue(exception.getReport().getOperation().getProcessArea().sameItemId(processAreaHandle));
        assertEquals(IStatus.ERROR, exception.getReport().getSeverity());
    }
    
    /**
     * Folders match by name, parent, process area, context id and item id; item handles are
     * compared by item id, not by object identity.
     */
    protected void assertEqualFolders(IBuildFolder folder1, IBuildFolder folder2) {
        assertEquals(folder1.getName(), folder2.getName());
        if (folder1.getParent() != null && folder2.getParent() != null) {
            assertTrue(folder1.getParent().sameItemId(folder2.getParent()));
        } else {
            // Reached when either parent is null; the reference check then passes only if both are
            // null.
            assertTrue(folder1.getParent() == folder2.getParent());
        }
        assertTrue(folder1.getProcessArea().sameItemId(folder2.getProcessArea()));
        assertEquals(folder1.getContextId(), folder2.getContextId());
        assertTrue(folder1.sameItemId(folder2));
    }
    
	/**
	 * Requires equal lengths and then checks that each expected entry matches some actual entry by
	 * item id. Each expected entry is checked on its own, so several expected entries may match
	 * the same actual item. Every element must be an IItemHandle, or the cast fails.
	 */
	protected void assertContains(Object[] items, Object... itemsToCheck) {
		assertEquals(itemsToCheck.length, items.length);
		for (int x = 0; x < itemsToCheck.length; x++) {
			IItemHandle firstItem = (IItemHandle) itemsToCheck[x];
			boolean contains = false;
			for (int y = 0; y < items.length; y++) {
				contains |= firstItem.sameItemId((IItemHandle) items[y]);
			}
			if (!contains) {
				fail("did not find expected item: " + firstItem); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Finds the first pair whose item has the same id as itemHandle and asserts its name; later
	 * pairs with the same item are not examined.
	 */
	protected void assertPairContained(IBuildItemNamePair[] pairs, IItemHandle itemHandle, String name) {
		boolean found = false;
		for (IBuildItemNamePair pair : pairs) {
			if (pair.getItem().sameItemId(itemHandle)) {
				assertEquals(pair.getName(), name);
				found = true;
				break;
			}
		}
		if (!found) {
			fail("did not find expected pair: (" + itemHandle.getItemId() + "->" + name + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Asks the build service only for contributions with the extended log contribution id.
	 */
	protected IBuildResultContribution[] getLogContributions(IBuildResultHandle resultHandle) throws TeamRepositoryException {
		return getService(ITeamBuildService.class).getBuildResultContributions(resultHandle,
				new String[] { IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID });
	}
	
	/**
	 * Passes only when fetching throws ItemNotFoundException. Other exceptions propagate, and the
	 * assertion error from fail is not caught here.
	 */
	protected void assertNotFound(IItemHandle itemHandle) throws TeamRepositoryException {
		try {
			fetchCurrent(itemHandle);
			fail("Expected not to find item, but it was found: "+itemHandle);
		} catch (ItemNotFoundException e) {
			// expected
		}
	}
}
