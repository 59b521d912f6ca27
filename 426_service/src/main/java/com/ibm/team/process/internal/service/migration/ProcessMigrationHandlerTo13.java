package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.process.internal.common.ProcessArea;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.TeamDataRecord;
import com.ibm.team.process.internal.common.query.BaseProcessDefinitionQueryModel;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.process.internal.service.util.ApplicationVisibilityUtil;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.IApplicationMigrationHelperService;
import com.ibm.team.repository.migration.IMigrationInfoService;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * This migration handler migrates process definitions, project areas and team areas
 * exported from a previous version of CCM to version "13". Among other things it sets the
 * <code>UniqueProcessId</code> attribute on ProcessDefinition instances and the unique name
 * on Project Areas.
 */ 
public class ProcessMigrationHandlerTo13 extends AbstractMigrationHandler {

	/**
	 * Instances of this class  can 
	 * convert data exported from the following version of CCM to version "13"
	 */
	private final static String [] fgSupportedExportVersions = {"11" , "12" , "13"};
	
	/**
	 * Instances of this class can convert data to the following version of CCM data
	 */
	private final static String fgSupportedCurrentVersion = "13"; 
	
	/**
	 * Page size for every query in this handler. With 250 matching items, pages of 100, 100 and 50
	 * are read.
	 */
	private final static int QUERY_PAGE_SIZE = 100;
	
	/*
	 * Dummy value used for owningApplicationKey and project area and process definition unique name.
	 * This value enables the query to match items that need migration.
	 */
	private final static String DUMMY_APP_ID = "dummy";
	
	private final static String EMPTY_STRING = "";
	
	/*
	 * Checks that the correct versions are being used for migrating data
	 * 
	 * @param exportedVersion
	 *            the version of CCM from which data was exported
	 * @param currentVersion
	 *            the version of this CCM release
	 * @exception TeamRepositoryException
	 *                thrown if the versions are mismatched somehow
	 */
	private void checkVersions(String exportedVersion, String currentVersion) throws TeamRepositoryException {
		// The current version must be exactly "13". Any other value fails before the exported
		// version is checked.
		if (!fgSupportedCurrentVersion.equals(currentVersion)) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("ProcessMigrationHandler.2"), currentVersion, fgSupportedCurrentVersion)); //$NON-NLS-1$
		}
		int index;
		for(index = 0 ; index < fgSupportedExportVersions.length ; index++) {
			if (fgSupportedExportVersions[index].equals(exportedVersion)){
				break;
			}
		}
		
		// index reaches the array length only when the loop ends without a match. That means the
		// exported version is unsupported.
		if (index >= fgSupportedExportVersions.length){
			throw new TeamRepositoryException(NLS.bind(Messages.getString("ProcessMigrationHandler.1"), exportedVersion)); //$NON-NLS-1$ 
		}
	}
	
	@Override
	public IItem preSave(IItem item, boolean serviceableVersionExists, IUnknownProperties unknownProperties) throws TeamRepositoryException {
		// Versions are checked for every imported item, so an unsupported export fails on the
		// first item saved.
		String exportVersion = getVersionOfExportedData();
		
		// Check versions of exported data and importer
		checkVersions(exportVersion, getCurrentVersion());
		
		/*
		 * The owning application key and the unique name / unique process id are required
		 * attributes. If they are missing, set a dummy value here so the item can be saved
		 * and later found again for migration.
		 */
		if (item instanceof IProcessDefinition) {
			IProcessDefinition definition = (IProcessDefinition) item;
			String defaultValue;
			String dummyAppId = DUMMY_APP_ID;
			// The model's default literal counts as missing, just like null or "".
			defaultValue = ProcessPackage.eINSTANCE.getProcessDefinition_OwningApplicationKey().getDefaultValueLiteral();
			if (needsDummyValue(definition.getOwningApplicationKey(),defaultValue)) {
				definition.setOwningApplicationKey(dummyAppId);
			}

			defaultValue = ProcessPackage.eINSTANCE.getProcessDefinition_UniqueProcessId().getDefaultValueLiteral();
			if (needsDummyValue(definition.getUniqueProcessId(),defaultValue)) {
				String processId = definition.getProcessId();
				// The dummy key is also built into the unique id. For version 11 exports,
				// postImport recomposes it from the real key.
				String uniqueProcessId = ApplicationVisibilityUtil.composeUniqueProcessId(processId, dummyAppId);
				definition.setUniqueProcessId(uniqueProcessId);
			}
		}
		
		else if (item instanceof IProjectArea) {
			String defaultValue;
			String dummyAppId = DUMMY_APP_ID;
			IProjectArea projectArea = (IProjectArea) item;

			defaultValue = ProcessPackage.eINSTANCE.getProjectArea_OwningApplicationKey().getDefaultValueLiteral();
			if (needsDummyValue(projectArea.getOwningApplicationKey(),defaultValue)) {
				projectArea.setOwningApplicationKey(dummyAppId);
			}
			
			String projectAreaName = projectArea.getName();
			// Here the plain name plays the role of the default. A unique name that is null, empty
			// or equal to the name is replaced by one composed with the dummy key.
			if (needsDummyValue(((ProjectArea) projectArea).getUniqueName(),projectAreaName)) {
				String uniqueProjectAreaName = ApplicationVisibilityUtil.composeUniqueProjectName(projectAreaName,dummyAppId);
				((ProjectArea) projectArea).setUniqueName(uniqueProjectAreaName);
			}
		}
        // Not part of the chain above. This runs for every process area, after any dummy values
        // are set.
        if(item instanceof IProcessArea) {
            migrateTeamDataRecords((IProcessArea) item);
        }
		return super.preSave(item, serviceableVersionExists, unknownProperties);
	}

	/**
	 * True for null, "" or a value equal to defaultValue. A null defaultValue matches only null
	 * and "".
	 */
	private boolean needsDummyValue(String theString, String defaultValue) {
		if (theString == null || theString.equals(EMPTY_STRING) || theString.equals(defaultValue)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Migrates the imported items that were marked with the dummy application key.
	 * 
	 * @throws TeamRepositoryException if the versions are not supported or any other error occurs
	 */
	@Override
	public IStatus postImport() throws TeamRepositoryException {
		// Check versions of exported data and importer
		String exportVersion = getVersionOfExportedData();
		checkVersions(exportVersion, getCurrentVersion());
		
		// Initialized none dirty
		ItemHandleAwareHashSet itemsToSave = new ItemHandleAwareHashSet();
		
		/*
		 * Fetch all of the ProcessDefinitions
		 */
		BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel queryModel = BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT;
		// Only items that preSave marked with the dummy key are fetched. Items imported with a
		// real key are skipped.
		IPredicate predicate = queryModel.owningApplicationKey()._eq(DUMMY_APP_ID);
		List<IProcessDefinition> items = fetchAllWorkingCopies(queryModel, predicate);
		
		if ("11".equals(exportVersion)) {
			// Migrate the specific version 11 changes first
			migrateProcessDefinitionApplicationKey(items, itemsToSave);
			// Must follow the application key step. The unique id is composed from the key just
			// set, not from the dummy.
			migrateUniqueProcessId(items, itemsToSave);
		}
		
		// Content is migrated for every supported export version, not just version 11.
		migrateContent(items, itemsToSave);
		// If any changed items
		// Save the working copies
		IProcessItem[] itemsToCheckinArray = (IProcessItem[]) itemsToSave.toArray(new IProcessItem[itemsToSave.size()]);
		// Only items added to the set are saved. An empty set saves nothing.
		save(itemsToCheckinArray);
		
		/*
		 * Fetch all of the ProjectAreas
		 */
		itemsToSave = new ItemHandleAwareHashSet();
		BaseProjectAreaQueryModel.ProjectAreaQueryModel projectAreaQuery = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		predicate = projectAreaQuery.owningApplicationKey()._eq(DUMMY_APP_ID);

		List<IProjectArea> projectAreaItems = fetchAllWorkingCopies(projectAreaQuery, predicate);
		
		if ("11".equals(exportVersion)) {
			// Migrate the specific version 11 changes first
			migrateProjectAreaApplicationKey(projectAreaItems, itemsToSave);
			// Same order as for definitions: the unique name uses the key set on the line above.
			migrateProjectAreaUniqueName(projectAreaItems, itemsToSave);
		}
		
		migrateContent(projectAreaItems, itemsToSave);
		
		// If any changed items
		// Save the working copies
		itemsToCheckinArray = (IProcessItem[]) itemsToSave.toArray(new IProcessItem[itemsToSave.size()]);
		save(itemsToCheckinArray);

		/*
		 * Fetch all of the TeamAreas
		 */
		itemsToSave = new ItemHandleAwareHashSet();
		BaseTeamAreaQueryModel.TeamAreaQueryModel teamAreaQuery = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
		// This query gives team areas no key of their own. They are selected by the key of their
		// project area.
		predicate = teamAreaQuery.projectArea().owningApplicationKey()._eq(DUMMY_APP_ID);
		
		List<IProcessArea> teamAreaItems = fetchAllWorkingCopies(teamAreaQuery, predicate);
		
		migrateContent(teamAreaItems, itemsToSave);
		
		// If any changed items
		// Save the working copies
		itemsToCheckinArray = (IProcessItem[]) itemsToSave.toArray(new IProcessItem[itemsToSave.size()]);
		save(itemsToCheckinArray);

		return super.postImport();
	}
	
	/**
	 * Migrates the process settings XML and, for process definitions, the process state XML
	 * of the given containers. Containers whose content changed are added to the changed items.
	 * 
	 * @param processContainers the containers to migrate
	 * @param changedItems collects the containers that were changed
	 * @throws TeamRepositoryException if any error occurs
	 */
	public void migrateContent(List processContainers, ItemHandleAwareHashSet changedItems) throws TeamRepositoryException {
		
		// Let the migration util do the real work
		IMigrationDataStore dataStore = (IMigrationDataStore) getService(IMigrationDataStore.class);
		IMigrationInfoService infoService = (IMigrationInfoService) getService(IMigrationInfoService.class);
		ProcessSettingsMigrationUtil migrationUtil = new ProcessSettingsMigrationUtil(dataStore, infoService);
		
		Iterator iter = processContainers.iterator();
		while(iter.hasNext()) {
			IProcessContainer container = (IProcessContainer) iter.next();
			
			// Fix up the project settings document
			
			// Get the appropriate project process settings XML
			boolean isTeamArea = container instanceof ITeamArea;
			// Team areas keep their settings under a different key than project areas and
			// definitions.
			String key = isTeamArea
				? "com.ibm.team.internal.process.settings.xml"
				: "com.ibm.team.internal.process.compiled.xml";
			Map data = container.getProcessData();
			IContent settingsContent = (IContent) data.get(key);

			// Content is optional on team areas so make sure we have some
			if (settingsContent != null) {
				try {
					// Decoded with the content's own encoding. The replacement is always stored as
					// UTF-8.
					String originalSpecXml = createStringFromContent(settingsContent);

					// Let the migrate util change the xml
					String migratedSpecXml = migrationUtil.migrateProcessSettings(container, originalSpecXml, !isTeamArea);
					// If change was made
					if(!originalSpecXml.equals(migratedSpecXml)) {
						// Store new XML
						IContent newContent = createXMLContentFromString(migratedSpecXml, settingsContent);
						// Replaces the entry in the container's process data map. The container is
						// recorded only when the XML text differs, so unchanged containers are not
						// saved.
						data.put(key, newContent);
						changedItems.add(container);
					}
				} catch (UnsupportedEncodingException e) {
					// An encoding error aborts the whole migration as a repository exception.
					throw new TeamRepositoryException(e);
				}
			}
				
			// Fix the process state XML if this in a process definition
			if(container instanceof IProcessDefinition) {
				// Get the process state XML
				data = container.getProcessData();
				// Read after the settings step, so for a definition this map may already hold the
				// new settings content.
				IContent stateContent = (IContent) data.get("com.ibm.team.internal.process.state.xml");

				// Make sure there is state content
				if (stateContent != null) {
					try {
						String originalStateXml = createStringFromContent(stateContent);

						// Let the migrate util change the xml
						String migratedStateXml = migrationUtil.migrateProcessState(originalStateXml);
						// If change was made
						if(!originalStateXml.equals(migratedStateXml)) {
							// Store new XML
							IContent newContent = createXMLContentFromString(migratedStateXml, stateContent);
							// Save the new content
							data.put("com.ibm.team.internal.process.state.xml", newContent);
							changedItems.add(container);
						}
					} catch (UnsupportedEncodingException e) {
						throw new TeamRepositoryException(e);
					}
				}
			}
		}
	}
	
	/**
	 * No entity/table mapping is needed for this migration.
	 */
	protected void initializeMapping() {
	}
	
	/**
	 * This methods migrates the exported data to match the new schema 
	 * of the current version of CCM. Exports of supported versions
	 * where the schema has not been changed do not require this migration method to do anything.  
	 * <br>
	 * <p/>
	 * checkVersions is called first to make sure that the export is supported. 
	 * If not, it throws a TeamRepositoryException.
	 * 
	 * @throws TeamRepositoryException if any error occurs
	 */
	@Override
	public IStatus postAddTables() throws TeamRepositoryException {
		// Check versions of exported data and importer
		String exportVersion = getVersionOfExportedData();
		checkVersions(exportVersion, getCurrentVersion());

		// Initialized none dirty
		ItemHandleAwareHashSet changedItems = new ItemHandleAwareHashSet();

		// Only version 11 exports get the owning key and unique process id steps. All definitions
		// are fetched, with no filter.
		if ("11".equals(exportVersion)) {
			// Fetch all of the ProcessDefinitions
			List<IProcessDefinition> items = fetchAllWorkingCopies(BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT, null);

			// Migrate the specific version 11 changes first
			migrateProcessDefinitionApplicationKey(items, changedItems);
			// Must follow the key step, because the unique id is composed from the key it sets.
			migrateUniqueProcessId(items, changedItems);
		}

		// If any changed items
		// Save the working copies
		IProcessItem[] itemsToCheckinArray = (IProcessItem[]) changedItems.toArray(new IProcessItem[changedItems.size()]);
		save(itemsToCheckinArray);

		// Initialized none dirty
		changedItems = new ItemHandleAwareHashSet();

		// Versions 11 and 12 get the team data record move. For version 13 nothing is fetched, and
		// the save below receives an empty array.
		if ("11".equals(exportVersion) || "12".equals(exportVersion)) {
			// Fetch all of the ProjectAreas
			List projectAreaItems = fetchAllWorkingCopies(
					BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT, null);

			if ("11".equals(exportVersion)) {
				// Migrate the specific version 11 changes first
				migrateProjectAreaApplicationKey(projectAreaItems,
						changedItems);
				// Must follow the key step, because the unique name is composed from the key it
				// sets.
				migrateProjectAreaUniqueName(projectAreaItems, changedItems);
			}

			// Migrate the teamDataRecords
			migrateTeamDataRecords(projectAreaItems, changedItems);
		}

		// If any changed items
		// Save the working copies
		itemsToCheckinArray = (IProcessItem[]) changedItems
				.toArray(new IProcessItem[changedItems.size()]);
		save(itemsToCheckinArray);

		// Initialized none dirty
		changedItems = new ItemHandleAwareHashSet();

		if ("11".equals(exportVersion) || "12".equals(exportVersion)) {
			// Fetch all of the TeamAreas
			List teamAreaItems = fetchAllWorkingCopies(
					BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT, null);

			// Migrate the teamDataRecords
			migrateTeamDataRecords(teamAreaItems, changedItems);
		}
		// If any changed items
		// Save the working copies
		itemsToCheckinArray = (IProcessItem[]) changedItems
				.toArray(new IProcessItem[changedItems.size()]);
		save(itemsToCheckinArray);

		return super.postAddTables();
	}

    /**
     * Every area in the list is added to changedItems, whether or not a record moved, so all of
     * them are saved.
     */
    protected void migrateTeamDataRecords(List<IProcessArea> processAreas, ItemHandleAwareHashSet changedItems) {
        Iterator iterator = processAreas.iterator();
        while (iterator.hasNext()) {
            IProcessArea processArea = (IProcessArea) iterator.next();
            migrateTeamDataRecords(processArea);
            changedItems.add(processArea);
        }
    }

    /**
     * Moves each record's value into value2 when value2 is missing, then clears value. A record
     * whose value2 is set is skipped, so a second pass does not move it again.
     */
    protected void migrateTeamDataRecords(IProcessArea processArea) {
        // The cast requires the concrete ProcessArea. Any other IProcessArea implementation fails
        // with ClassCastException.
        List teamDataRecords = ((ProcessArea) processArea).getTeamDataRecords();
        Iterator recordIterator = teamDataRecords.iterator();
        while (recordIterator.hasNext()) {
            TeamDataRecord record = (TeamDataRecord) recordIterator.next();
            if(needsDummyValue(record.getValue2(), ProcessPackage.eINSTANCE.getTeamDataRecord_Value2().getDefaultValueLiteral())) {
                // move value to value2
                record.setValue2(record.getValue());
                record.setValue(null);
            }
        }
        
    }

    protected void migrateProjectAreaApplicationKey(
			List<IProjectArea> projectAreaItems, ItemHandleAwareHashSet changedItems) {
		Iterator<IProjectArea> projectAreaIterator = projectAreaItems.iterator();
		while (projectAreaIterator.hasNext()) {
			IProjectArea projectArea = (IProjectArea) projectAreaIterator.next();
			// Every area gets the same key, overwriting whatever it had.
			projectArea.setOwningApplicationKey(getOwningApplicationId());
			changedItems.add(projectArea);
		}
	}

	protected void migrateProcessDefinitionApplicationKey(
			List<IProcessDefinition> processDefinitionItems, ItemHandleAwareHashSet changedItems) {
		Iterator<IProcessDefinition> processDefinitionIterator = processDefinitionItems.iterator();
		while (processDefinitionIterator.hasNext()) {
			IProcessDefinition processDefinition = (IProcessDefinition) processDefinitionIterator.next();
			processDefinition.setOwningApplicationKey(getOwningApplicationId());
			changedItems.add(processDefinition);
		}
	}

	/**
	 * Returns the id of the migrated application when the helper service reports one, otherwise
	 * the fixed key below. The service is looked up on every call, so once per item.
	 */
	private String getOwningApplicationId() {
		//Determine if we migrated from an old Application that may be hooked to multiple services		
		IApplicationMigrationHelperService migrationHelperService = doGetService(IApplicationMigrationHelperService.class);
		String migratedAppId = migrationHelperService.getIdOfApplicationMigrated();
		if (migratedAppId != null) {
			return migratedAppId;
		}
		//Without a migrated Application, fall back to JTS-Sentinel-Id
		return "JTS-Sentinel-Id";
	}
	
	/**
	 * Sets the UniqueProcessId attribute on the given ProcessDefinitions, composed
	 * from their process id and owning application key.
	 * 
	 * @param imortedProcessDefinitionItems the ProcessDefinition items to migrate
	 * @param changedItems collects the changed items
	 */
	protected void migrateUniqueProcessId( List<IProcessDefinition> imortedProcessDefinitionItems, ItemHandleAwareHashSet changedItems){
		Iterator<IProcessDefinition> processDefinitionIterator = imortedProcessDefinitionItems.iterator();
		while (processDefinitionIterator.hasNext()) {
			IProcessDefinition processDefinition = (IProcessDefinition) processDefinitionIterator.next();
			String owningApplicationKey = processDefinition.getOwningApplicationKey();
			String processId = processDefinition.getProcessId();
			// Composed from the current owning key, so that key must already be set.
			String uniqueProcessId = ApplicationVisibilityUtil.composeUniqueProcessId(processId, owningApplicationKey);
			processDefinition.setUniqueProcessId(uniqueProcessId);
			changedItems.add(processDefinition);
		}	
	}
	
	/**
	 * Sets the unique name on each project area from its name and owning application key.
	 */
	private void migrateProjectAreaUniqueName(
			List<IProjectArea> projectAreaItems, ItemHandleAwareHashSet changedItems) {
		Iterator<IProjectArea> processDefinitionIterator = projectAreaItems.iterator();
		while (processDefinitionIterator.hasNext()) {
			IProjectArea projectArea = (IProjectArea) processDefinitionIterator.next();
			String owningApplicationKey = projectArea.getOwningApplicationKey();
			String projectAreaName = projectArea.getName();
			// Composed from the current owning key, so that key must already be set.
			String uniqueProjectName = ApplicationVisibilityUtil.composeUniqueProjectName(projectAreaName, owningApplicationKey);
			((ProjectArea) projectArea).setUniqueName(uniqueProjectName);
			changedItems.add(projectArea);
		}
	}

	/**
	 * Queries the items and fetches working copies of all of them.
	 * 
	 * @param queryModel
	 *            the model indicating the items to query
	 * @param predicateToFilter
	 *            optional filter for the query, may be <code>null</code>
	 * @return the list of working copies of the matching items
	 * @throws TeamRepositoryException
	 *             if any error occurs
	 */
	@SuppressWarnings("unchecked")
	private List fetchAllWorkingCopies(IItemQueryModel queryModel, IPredicate predicateToFilter) throws TeamRepositoryException {
		List items = new ArrayList();
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		if (predicateToFilter != null) {
			query.filter(predicateToFilter);
		}
		IQueryService querySvc = doGetService(IQueryService.class);
		IItemQueryPage resultPage = querySvc.queryItems(query, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE);

		// With no matches, the empty list is returned without fetching anything.
		if (resultPage.getResultSize() > 0) {
			// Collect the first page and all following pages
			addAllWorkingCopies(resultPage, items, querySvc);
		}
		return items;
	}

	/**
	 * Adds the working copies of the items on the given page and all following pages.
	 * 
	 * @param resultPage the first page of query results
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings("unchecked")
	private void addAllWorkingCopies(IItemQueryPage resultPage, List itemsToCheckin, IQueryService querySvc) throws TeamRepositoryException {
		// Collects working copies of complete items; the migrate steps modify these and save
		// stores them. Later pages are fetched with the previous page's token until hasNext is
		// false.
		IRepositoryItemService repositoryItemService = doGetService(IRepositoryItemService.class);
		
		List handles = resultPage.getItemHandles();
		IItemServiceIterator itemIter = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(repositoryItemService,(IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);
		while (itemIter.hasNext()) {
			itemsToCheckin.add(itemIter.next().getWorkingCopy());
		}

		while (resultPage.hasNext()) {
			resultPage = (IItemQueryPage) querySvc.fetchPage(resultPage.getToken(), resultPage.getNextStartPosition(), QUERY_PAGE_SIZE);

			handles = resultPage.getItemHandles();
			itemIter = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(repositoryItemService,(IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);
			while (itemIter.hasNext()) {
				itemsToCheckin.add(itemIter.next().getWorkingCopy());
			}
		}
	}

	protected String createStringFromContent(IContent content) throws TeamRepositoryException, UnsupportedEncodingException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		doGetService(IContentService.class).retrieveContent(content, baos);
		// Decoded with the charset the content was stored with.
		return new String(baos.toByteArray(), content.getCharacterEncoding());
	}
	
	protected IContent createXMLContentFromString(String contentString, IContent predecessor) throws TeamRepositoryException, UnsupportedEncodingException {
		// The byte length is passed on, not the string length. For example, "é" is one char but
		// two UTF-8 bytes.
		byte [] fileBytes = contentString.getBytes("UTF8"); //$NON-NLS-1$
		InputStream contentStream = new ByteArrayInputStream(fileBytes);
		// The predecessor id links the new content to the one it replaces. With no predecessor it
		// stays null.
		UUID predecessorId = null;
		if(predecessor != null) {
			predecessorId = predecessor.getContentId();
		}
		HashCode newHashCode = null;
		try {
			newHashCode = HashCode.createHashCode(contentStream);
			// Hashing reads the stream to its end. reset rewinds the ByteArrayInputStream to its
			// start so storeContent3 reads all bytes again.
			contentStream.reset();
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		IContent newContent = doGetService(IContentService.class).storeContent3("text/xml", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, contentStream, fileBytes.length, predecessorId, newHashCode);//$NON-NLS-1$ //$NON-NLS-2$
		return newContent;
	}

	/**
	 * Iterates the items and saves them.
	 * 
	 * @param items
	 *            the items to save
	 * @throws TeamRepositoryException
	 */
	private void save(IProcessItem[] items) throws TeamRepositoryException {
		IRepositoryItemService svc = doGetService(IRepositoryItemService.class);
		for (IProcessItem item : items) {
			// Items are saved one at a time. A failure stops the loop, and items saved before it
			// stay saved.
			svc.saveItem(item);
		}
	}

	/**
	 * Get a service for the specified interface.
	 * 
	 * @param clazz
	 *            the specified interface
	 * @return service for the specified interface
	 */
	public <T> T doGetService(Class<T> clazz) {
		// Unchecked cast. Asking for a class the service does not implement fails with
		// ClassCastException where the result is used.
		return (T) getService(clazz);
	}
}
