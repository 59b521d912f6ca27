/*
 * Migrates process items imported from export versions 2 or 3 into version 4 form; data already at
 * version 4 passes through without changes. During import, preSave marks iterations that have
 * children and points each project area hierarchy tag at a development line handle. It defers a
 * project area to the migration data store when a helper name is not yet a UUID, and keeps a copy
 * of the area's hierarchy tags and records there under a per-area key, which preDeferredSave later
 * copies back into the deferred area. After all items are imported, postImport fetches every
 * process definition, project area, team area and iteration page by page. It rewrites their
 * process XML, file-URL attachments, descriptions and hasDeliverable flags and saves them through
 * the repository item service.
 */
package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ISimpleFile;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.service.ISimpleFileService;
import com.ibm.team.process.internal.common.ProcessDescription;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.TeamAreaHierarchyRecord;
import com.ibm.team.process.internal.common.TeamAreaHierarchyTag;
import com.ibm.team.process.internal.common.query.BaseIterationQueryModel;
import com.ibm.team.process.internal.common.query.BaseProcessDefinitionQueryModel;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicElement;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Migration handler to track all migrations that result in version 4.
 *
 */
public class ProcessMigrationHandlerTo4 extends AbstractMigrationHandler {

	/**
	 * The only target version accepted; checkVersions throws for any other.
	 */
	private static final String fgSupportedCurrentVersion = "4"; //$NON-NLS-1$
	/**
	 * Export versions this handler accepts. "4" is included so that same-version imports pass
	 * checkVersions, after which preSave and postImport skip all migration.
	 */
	private static final String[] fgSupportedExportVersions =
		new String[]{"2", "3", "4"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	/**
	 * Maximum number of handles per query page in fetchAllItems; each page's handles are then
	 * fetched as one batch.
	 */
	private static final int QUERY_PAGE_SIZE = 100;
	
	/**
	 * Joined directly with a project area's UUID string by getProjectAreaHierachyKey to name that
	 * area's saved hierarchy copy in the data store.
	 */
	private static final String HIERARCHY_PREFIX = "hierarchyPrefix"; //$NON-NLS-1$
	/**
	 * Property names inside the saved hierarchy copy: the area's modified time in milliseconds,
	 * then copies of its hierarchy tags and its hierarchy records.
	 */
	private static final String PROP_MODIFIED = "modified"; //$NON-NLS-1$
	private static final String PROP_TAGS = "tags"; //$NON-NLS-1$
	private static final String PROP_RECORDS = "records"; //$NON-NLS-1$
	
	/**
	 * Throws unless the current version is exactly "4" and the exported version is one of the
	 * supported ones. A null current or exported version also throws, because equals on a literal
	 * returns false for null.
	 */
	private void checkVersions(String exportedVersion, String currentVersion) throws TeamRepositoryException {
		if (!fgSupportedCurrentVersion.equals(currentVersion)) {
			throw new TeamRepositoryException(NLS.bind("Process migration handler was asked to import to version {0}. This migration handler imports to version {1}", currentVersion, fgSupportedCurrentVersion)); //$NON-NLS-1$
		}
		// Linear scan of the three supported export versions; stops at the first match.
		boolean supportedVersion = false;
		for (int i = 0; i < fgSupportedExportVersions.length; i++) {
			if (fgSupportedExportVersions[i].equals(exportedVersion)) {
				supportedVersion = true;
				break;
			}
		}
		if (!supportedVersion) {
			throw new TeamRepositoryException(NLS.bind("Process migration handler was asked to handle exported version {0}. This migration handler cannot import this version.", exportedVersion)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Called for each imported item before it is saved. It returns the item to save, possibly
	 * modified, or null when a project area has been handed to the data store as deferred.
	 */
	public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
		// Checked on every call, so a wrong version pair fails at the first imported item.
		checkVersions(getVersionOfExportedData(), getCurrentVersion());
		// Same-version import: the item is returned untouched.
		if (getCurrentVersion().equals(getVersionOfExportedData())) {
			return item;
		}
		
		if (item instanceof IIteration) {
			IIteration iteration = (IIteration) item;
			// An iteration with any children gets hasDeliverable set here; postImport later
			// recomputes the flag for every iteration from its depth.
			if (iteration.getChildren().length != 0) {
				iteration.setHasDeliverable(true);
			}
		}
		// Only project areas that carry unknown properties hold the old hierarchy tag helpers that
		// need translating.
		if (item instanceof ProjectArea && unknownProperties != null) {
			// The same store receives deferred items and the per-area hierarchy copy.
			IMigrationDataStore blackboard = (IMigrationDataStore) getService(IMigrationDataStore.class);
			
			ProjectArea pa = (ProjectArea) item;
			Map tagUuidMap = new HashMap();
			
			// Transform the uuid pseudokey into an actual development line uuid
			List helpers = unknownProperties.getDynamicReferencedHelpers("teamAreaHierarchyTags"); //$NON-NLS-1$
			// Builds a map from each helper's blackboard key to its name string, which must
			// already be a development line UUID.
			for (Iterator iter = helpers.iterator(); iter.hasNext();) {
				IDynamicElement helper = (IDynamicElement) iter.next();
				String devLineUuid = helper.getString("name"); //$NON-NLS-1$
				try {
					// Only validates the name; the parsed value is discarded and the string itself
					// goes into the map.
					UUID.valueOf(devLineUuid);
				} catch (IllegalArgumentException e) {
					// defer migration; but only do this if there's actually something to migrate
					blackboard.storeDeferredItem(item, isCurrent, unknownProperties);
					// The item is not saved now. Helpers after the first bad name are not
					// examined, and no hierarchy copy is stored on this path.
					return null;
				}
				// This key matches a tag's internal id, which links each helper to its tag in the
				// loop below.
				UUID key = helper.getUUID("blackboarditem.key"); //$NON-NLS-1$
				tagUuidMap.put(key, devLineUuid);
			}
			List tags = pa.getTeamAreaHierarchyTags();
			for (Iterator iter = tags.iterator(); iter.hasNext();) {
				// Each tag gets a development line handle built from the UUID string mapped to its
				// internal id, with no state id.
				TeamAreaHierarchyTag tag = (TeamAreaHierarchyTag) iter.next();
				UUID key = tag.getInternalId();
				String uuidValue = (String)tagUuidMap.get(key);
				IDevelopmentLineHandle handle = (IDevelopmentLineHandle) IDevelopmentLine.ITEM_TYPE.createItemHandle(UUID.valueOf(uuidValue), null);
				tag.setDevelopmentLine(handle);
			}
			
			// Now, we need to verify that all the required information is loaded on the blackboard,
			// so go ahead and create it if necessary.
			long modified = pa.getModified().getTime();
			IArbitraryProperties stored = null;
			// Key is the prefix followed by the area's UUID value, so each project area has its
			// own copy.
			String prefix = getProjectAreaHierachyKey(pa);
			try {
				// ItemNotFoundException means no copy exists yet; stored then stays null and a
				// copy is created below.
				stored = blackboard.fetchArbitraryProperties(prefix);
				long storedModified = stored.getLong(PROP_MODIFIED);
				// A stored copy is kept when the area's modified time is equal to or later than
				// the stored time, and replaced otherwise. For example, area 1000 and stored 2000
				// gives a rebuild from the area; area 3000 and stored 2000 keeps the stored copy.
				if (modified < storedModified) {
					stored = null;
				}
			} catch (ItemNotFoundException e) {
				// not an error
			}
			
			// The copy holds new tag and record objects, so later edits to the area's own lists do
			// not change what is stored.
			if (stored == null) {
				stored = IArbitraryProperties.FACTORY.createArtitraryProperties();
				stored.setLong(PROP_MODIFIED, modified);
				stored.setReferencedHelpers(PROP_TAGS, copyTeamAreaHierarchyTags(pa.getTeamAreaHierarchyTags()));
				stored.setReferencedHelpers(PROP_RECORDS, copyTeamAreaHierarchyRecords(pa.getTeamAreaHierarchyRecords()));
				blackboard.storeArbitraryProperties(prefix, stored);
			}
		} 
		return item;
	}
	
	/**
	 * Restores a deferred project area's hierarchy tags and records from the copy preSave stored
	 * under the same key. It assumes that copy exists, because ItemNotFoundException is not caught
	 * here.
	 */
	public IItem preDeferredSave(IItem item, boolean isCurrent,
			IUnknownProperties unknownProperties) throws TeamRepositoryException {
		if (item instanceof IProjectArea) {
			ProjectArea projectArea = (ProjectArea) item;
			IMigrationDataStore blackboard = (IMigrationDataStore) getService(IMigrationDataStore.class);
			IArbitraryProperties stored = blackboard.fetchArbitraryProperties(getProjectAreaHierachyKey(projectArea));
			// Copied again so the area and the stored properties never share tag objects.
			List copiedTags = copyTeamAreaHierarchyTags(stored.getReferencedHelpers(PROP_TAGS));
			List actualTags = projectArea.getTeamAreaHierarchyTags();
			// Clearing and refilling replaces the contents while keeping the area's own list
			// instance.
			actualTags.clear();
			actualTags.addAll(copiedTags);
			
			List copiedRecords = copyTeamAreaHierarchyRecords(stored.getReferencedHelpers(PROP_RECORDS));
			List actualRecords = projectArea.getTeamAreaHierarchyRecords();
			actualRecords.clear();
			actualRecords.addAll(copiedRecords);
			
			return projectArea;
		}
		// Items other than project areas go to the superclass handling.
		return super.preDeferredSave(item, isCurrent, unknownProperties);
	}

	/**
	 * Builds new tag objects with the process factory. Each keeps the same development line handle
	 * and gets the same root references in a new roots list; an empty input gives an empty list.
	 */
	private List copyTeamAreaHierarchyTags(List tags) {
		ArrayList newTags = new ArrayList(tags.size());
		for(Iterator iter = tags.iterator(); iter.hasNext(); ) {
			TeamAreaHierarchyTag tag = (TeamAreaHierarchyTag) iter.next();
			TeamAreaHierarchyTag newTag = ProcessPackage.eINSTANCE.getProcessFactory().createTeamAreaHierarchyTag();
			newTag.setDevelopmentLine(tag.getDevelopmentLine());
			newTag.getRoots().addAll(tag.getRoots());
			newTags.add(newTag);
		}
		
		return newTags;
	}
	
	/**
	 * Same copying approach for records: each new record keeps the parent and child references of
	 * the original in its own lists.
	 */
	private List copyTeamAreaHierarchyRecords(List records) {
		ArrayList newRecords = new ArrayList(records.size());
		for(Iterator iter = records.iterator(); iter.hasNext(); ) {
			TeamAreaHierarchyRecord tag = (TeamAreaHierarchyRecord) iter.next();
			TeamAreaHierarchyRecord newRecord = ProcessPackage.eINSTANCE.getProcessFactory().createTeamAreaHierarchyRecord();
			newRecord.setParent(tag.getParent());
			newRecord.getChildren().addAll(tag.getChildren());
			newRecords.add(newRecord);
		}
		return newRecords;
	}
	
	/**
	 * Key format is the prefix immediately followed by the UUID string, with no separator.
	 */
	private String getProjectAreaHierachyKey(IProjectArea projectArea) {
		return new StringBuilder(HIERARCHY_PREFIX).append(projectArea.getItemId().getUuidValue()).toString();
	}
	
	/**
	 * postImport is called after all objects have been imported.
	 */
	public IStatus postImport() throws TeamRepositoryException {
		// Same version guard as preSave; a same-version import goes straight to the superclass.
		checkVersions(getVersionOfExportedData(), getCurrentVersion());
		if (getCurrentVersion().equals(getVersionOfExportedData())) {
			return super.postImport();
		}
		// Process definitions form the 'top level'
		List processDefinitionWorkingCopies = fetchAllItems(BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT);
		// Definitions come first and are saved with their new attachments in
		// migrateDefinitionContentURL, so migrateProcessDescriptions later fetches the updated
		// definitions when copying attachments into project areas. Saving is off here because that
		// step saves each definition.
		processDefinitionWorkingCopies = migrateContent(processDefinitionWorkingCopies, false); 
		
		// Convert any definition's file:// URLs
		migrateDefinitionContentURL(processDefinitionWorkingCopies);
		
		// Project Areas have referenced Process Definitions
		List projectAreaWorkingCopies = fetchAllItems(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT);
		
		// Migrate process definition information into the project areas:
		projectAreaWorkingCopies = fetchAllItems(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT);
		// No save here, because migrateProcessDescriptions saves each area after copying
		// definition data into it.
		projectAreaWorkingCopies = migrateContent(projectAreaWorkingCopies, false);
		migrateProcessDescriptions(projectAreaWorkingCopies);
		
		// Team areas have referenced Process Data
		List processContainerWorkingCopies = fetchAllItems(BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT);
		
		// Migrate process data inside team areas here
		migrateContent(processContainerWorkingCopies, true);

		// Migrate hasDeliverable field of iterations
		List iterations = fetchAllItems(BaseIterationQueryModel.IterationQueryModel.ROOT);
		// Runs last over freshly fetched iterations and replaces any flag set in preSave.
		migrateHasDeliverable(iterations);
		
		// Call super class implementation.
		return super.postImport();
	}

	/**
	 * For each project area, copies name, summary, content URL, detail content and attachments
	 * from its process definition, then saves the area. A missing definition aborts the whole
	 * step.
	 */
	private void migrateProcessDescriptions(List projectAreaWorkingCopies)throws TeamRepositoryException  {
		IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		
		for (Iterator iterator = projectAreaWorkingCopies.iterator(); iterator.hasNext();) {
			IProjectArea projectArea = (IProjectArea) iterator.next();			
			IProcessDefinitionHandle processDefinition = projectArea.getProcessDefinition();
			// Make sure there was a process definition set
			if (processDefinition==null) {
				throw new TeamRepositoryException(NLS.bind("Project area {0} has a null process definition.",projectArea.getName())); //$NON-NLS-1$
			}
			// Fetched complete so the description and attachment handles are available.
			IProcessDefinition definition = (IProcessDefinition) itemService.fetchItem(processDefinition, IRepositoryItemService.COMPLETE);
					
			projectArea.setProcessName(definition.getName());
			projectArea.setProcessSummary(definition.getDescription().getSummary());
			projectArea.setProcessContentURL(definition.getProcessContentURL());
			
			IContent descDetailContent = definition.getDescription().getDetails();
			if (descDetailContent!=null) {
				ProcessDescription pd = ((ProjectArea)projectArea).getInternalProcessDescription();
				// The detail content is stored again as new content with the old id as
				// predecessor, instead of reusing the definition's content object.
				pd.setDescDetails(copyContent(descDetailContent));
			}
			// Now we need to copy the attachments from the process definition down into the 
			// project area
			IProcessAttachmentHandle[] definitionAttachments = definition.getAttachments();
			if (definitionAttachments.length > 0) {
				// All attachments of one definition are fetched in a single call.
				IItem[] attachments = itemService.fetchItems(definitionAttachments, IRepositoryItemService.COMPLETE);

				for (int i = 0; i < attachments.length; i++) {
					IProcessAttachment existingAttachment = (IProcessAttachment) attachments[i];
					// A new attachment item owned by the project area, with a fresh copy of the
					// content; the definition's attachment is left in place.
					IProcessAttachment newAttachment = (IProcessAttachment) IProcessAttachment.ITEM_TYPE.createItem();
					newAttachment.setPath(existingAttachment.getPath());
					newAttachment.setContent(copyContent(existingAttachment.getContent()));
					newAttachment.setProcessContainer(projectArea);
					projectArea.addAttachment(newAttachment);
					itemService.saveItem(newAttachment);
				}
			}

			// Saved after its attachments, whether or not anything changed.
			itemService.saveItem(projectArea);
		}
	}

	/**
	 * For definitions whose content URL uses the file protocol, looks the path up in the simple
	 * file service and attaches the file's content to the definition.
	 */
	@SuppressWarnings("deprecation")
    private List migrateDefinitionContentURL(List processDefinitionWorkingCopies) throws TeamRepositoryException {
		IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		
		for (Iterator iterator = processDefinitionWorkingCopies.iterator(); iterator.hasNext();) {
			IProcessDefinition processDefinition = (IProcessDefinition) iterator.next();
			
			String urlStr = processDefinition.getProcessContentURL();
			// A null or empty URL skips straight to saving the definition.
			if (urlStr != null && urlStr.length() > 0) {
				try {
					URL url = new URL(urlStr);
					String protocol = url.getProtocol();
					// Currently only handles file URLs at the server; other definitions are not saved
					if (!"file".equalsIgnoreCase(protocol)) { //$NON-NLS-1$
						continue;
					}
					// handle refs to files.
					ISimpleFile file = null;
					
					String path = url.getPath();
					// For "file:/proc/spec.xml" the path "/proc/spec.xml" is looked up first; if
					// not found, "proc/spec.xml" is tried.
					if (path != null && path.length() > 0) {
						// Try to locate the file, check for the file path being absolute
						ISimpleFileService simpleFileService = (ISimpleFileService) getService(ISimpleFileService.class);
						file = simpleFileService.get(path);
						if (file == null && path.startsWith("/")) { //$NON-NLS-1$
							path = path.substring(1);
							file = simpleFileService.get(path);
						}
					}
					// When no file is found, the definition is saved without a new attachment.
					if (file != null) {
						IProcessAttachment newAttachment = (IProcessAttachment) IProcessAttachment.ITEM_TYPE.createItem();
						newAttachment.setPath(file.getPath());
						IContent content = file.getContent();
						// A file without content gives an attachment with only a path.
						if (content != null)  {
							newAttachment.setContent(copyContent(content));
						}
						processDefinition.addAttachment(newAttachment);
						newAttachment.setProcessContainer(processDefinition);
						itemService.saveItem(newAttachment);
					}
				} catch (MalformedURLException e) {
					// One malformed URL aborts the whole migration step.
					throw new TeamRepositoryException(e);
				} 
			}
			itemService.saveItem(processDefinition);
		}
		return processDefinitionWorkingCopies;
	}

	/**
	 * Reads the whole content into memory, hashes it and stores it again with the same content
	 * type and encoding, no line delimiter conversion and the old content id as predecessor.
	 */
	private IContent copyContent(IContent content) throws TeamRepositoryException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			IContentService contentService = (IContentService)getService(IContentService.class);
			contentService.retrieveContent(content, outputStream);
		
			byte[] buffer = outputStream.toByteArray();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
			HashCode hashCode = HashCode.createHashCode(inputStream);
			// Hashing consumed the stream; reset rewinds a ByteArrayInputStream with no mark to
			// position 0, so storeContent3 reads every byte.
			inputStream.reset();		
			return contentService.storeContent3(content.getContentType(), content.getCharacterEncoding(), LineDelimiter.LINE_DELIMITER_NONE, inputStream, buffer.length, content.getContentId(), hashCode);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
	
	/**
	 * Sets hasDeliverable true only for iterations at the top two levels. For A with no parent, B
	 * under A and C under B: A gets true, B gets true because A has no parent, C gets false
	 * because B's parent is A.
	 */
	private void migrateHasDeliverable(List iterationWorkingCopies) throws TeamRepositoryException {
		IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		List iterationsToSave = new ArrayList();
		for (Iterator iter = iterationWorkingCopies.iterator(); iter.hasNext();) {
			IIteration iter2 = (IIteration) iter.next();
			IIterationHandle parent = iter2.getParent();
			if (parent != null) {
				// The parent is fetched only to read its own parent; after this, parent holds the
				// grandparent handle.
				IIteration parentIteration = (IIteration)itemService.fetchItem(parent, IRepositoryItemService.COMPLETE);
				parent = parentIteration.getParent();
			}
			// The flag is set on a working copy, not on the fetched item.
			iter2 = (IIteration) iter2.getWorkingCopy();
			iter2.setHasDeliverable(parent == null);
			iterationsToSave.add(iter2);
		}
		// Every flag is computed before any save, then each iteration is saved separately.
		for (Iterator iter = iterationsToSave.iterator(); iter.hasNext();) {
			itemService.saveItem((IManagedItem)iter.next());
		}
	}

	/*
	 * For process containers:
	 * 		1. derive a work copy and add it to the list
	 * 		2. get existing content 
	 * 		3. run the settings migration utility on the XML content
	 * 		4. if it changed, derive a new IContent and associate it with the Working Copy
	 * 
	 * Resulting in a list of Working Copies of Managed Objects.
	 * 
	 */
	public List migrateContent(List processContainers, boolean save) throws TeamRepositoryException {
		
		// Returns a working copy for every container passed in, changed or not, in input order.
		List workingcopies = new ArrayList();
		// get the item service
		IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		IMigrationDataStore dataStore = (IMigrationDataStore)getService(IMigrationDataStore.class);
		
		ProcessSettingsMigrationUtil migrationUtil = new ProcessSettingsMigrationUtil(dataStore);
		Iterator iterProcessCont = processContainers.iterator();
		while (iterProcessCont.hasNext()) {
			IProcessContainer container =  (IProcessContainer)iterProcessCont.next();
			// get Working Copy
			container = (IProcessContainer)container.getWorkingCopy();
			workingcopies.add(container);
			
			// Determine if we are handling a Project Area: anything that is not a Team Area
			// is treated like one.
			String processDataKey;
			// Team areas use the settings key; every other container, such as a project area or
			// process definition, uses the compiled key.
			boolean isProjectArea = !(container instanceof ITeamArea);

			if (isProjectArea) {
				processDataKey = "com.ibm.team.internal.process.compiled.xml"; //$NON-NLS-1$
			} else {
				processDataKey = "com.ibm.team.internal.process.settings.xml"; //$NON-NLS-1$
			}

						
			// get Process Data
			Map processData = container.getProcessData();
			// A container without that entry is kept as an unchanged working copy.
			IContent oldContent = (IContent)processData.get(processDataKey);
			if (oldContent != null) {
				// Replace the Content in the ProcessData and accumulate the working copies
				try { 
					// get a String from the Spec Content
					String oldString = createStringFromContent(oldContent);
					
					// migrate the spec
					String newString= migrationUtil.migrateProcessSettings(container, oldString, getVersionOfExportedData(), getCurrentVersion(), isProjectArea);
					
					// if the new string is different, store an updated content
					if (!oldString.equals(newString)) {
						
						// New UTF-8 XML content, stored with the old content's id as predecessor,
						// replaces the entry in the working copy's process data map.
						IContent newContent = createXMLContentFromString(newString, oldContent);
						processData.put(processDataKey, newContent);
					
						// If required then save this item
						if (save) {
							// Saved only when the XML changed and the caller asked for saving;
							// otherwise the caller must save the working copy.
							itemService.saveItem(container);
						}
					}
						
					
					
				} catch (UnsupportedEncodingException e) {
					// An unknown encoding on the old content aborts the whole run.
					throw new TeamRepositoryException(e);
				}
				
			}
			
			
		}
		return workingcopies;
	}
	
	/**
	 * Runs the query with the given model and collects complete items from every result page into
	 * one list, or returns an empty list when nothing matches.
	 */
	private List fetchAllItems(IItemQueryModel baseQueryModel) throws TeamRepositoryException {
		List allItems = new ArrayList();
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(baseQueryModel);
		IQueryService service = doGetService(IQueryService.class);
		IItemQueryPage page = service.queryItems(query, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE);
		// The result size of the first page decides whether any fetching happens at all.
		if (page.getResultSize() > 0) {	
			IRepositoryItemService itemService = (IRepositoryItemService) doGetService(IRepositoryItemService.class);
			List handles = page.getItemHandles();
			IItemServiceIterator iterator = ItemServiceIteratorFactory.INSTANCE
					.createFetchItemsIterator(itemService, (IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]), 
							IRepositoryItemService.COMPLETE);
			while (iterator.hasNext()) {
				allItems.add(iterator.next());
			}
			while (page.hasNext()) {
				// Each further page is requested with the first page's token and the next start
				// position, then fetched in full like the first.
				page = (IItemQueryPage) service.fetchPage(page.getToken(), page.getNextStartPosition(), QUERY_PAGE_SIZE);
				handles = page.getItemHandles();
				iterator = ItemServiceIteratorFactory.INSTANCE
						.createFetchItemsIterator(itemService, (IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]),
								IRepositoryItemService.COMPLETE);
				while (iterator.hasNext()) {
					allItems.add(iterator.next());
				}
			}
			return allItems;
		}
		return allItems;
	}
	
	/**
	 * A convenience method to create a String representation of the given IContent,
	 * decoded with the content's character encoding.
	 * @param content the content to read
	 * @return a String representation of the content
	 * @throws UnsupportedEncodingException 
	 * @throws TeamRepositoryException 
	 */
	protected String createStringFromContent(IContent content) throws TeamRepositoryException, UnsupportedEncodingException {
		// The whole content is held in memory; an encoding name unknown to Java throws
		// UnsupportedEncodingException.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// retrieve the bytes into memory
		doGetService(IContentService.class).retrieveContent(content, buffer);
		return new String(buffer.toByteArray(), content.getCharacterEncoding());
	}
	
	/**
	 * Stores the given XML string as new UTF-8 encoded content.
	 * 
	 * @param xmlProcessData the XML to store
	 * @param prevContent the predecessor content, may be null
	 * @return the stored content
	 * @throws TeamRepositoryException
	 * @throws UnsupportedEncodingException 
	 */
	protected IContent createXMLContentFromString(String xmlProcessData, IContent prevContent) throws TeamRepositoryException, UnsupportedEncodingException {
		IContent content = null;
		
		// "UTF8" is Java's alias for UTF-8, so the bytes match the "UTF-8" label passed to
		// storeContent3.
		byte[] newContentBits = xmlProcessData.getBytes("UTF8"); //$NON-NLS-1$
	
		// create an input stream for the new bits
		InputStream in = new ByteArrayInputStream(newContentBits);
		
		// no line delimiter conversion
		String lineDelimiter = LineDelimiter.LINE_DELIMITER_NONE;
		
		// determine the previous content UUID
		UUID prevContentId = null; 
		// With no previous content, the content is stored without a predecessor id.
		if (prevContent != null) {
			prevContentId = prevContent.getContentId();
		}
		
		// build hash code
		HashCode hashCode;
		try {
			hashCode = HashCode.createHashCode(in);
			// Rewinds to position 0 after hashing so the stored bytes are complete.
			in.reset();
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		
		// The bytes were encoded as UTF-8 above
		content = doGetService(IContentService.class).storeContent3("text/xml", "UTF-8", lineDelimiter, in, newContentBits.length, prevContentId, hashCode);  //$NON-NLS-1$//$NON-NLS-2$

		return content;
	}
	
	/**
	 * No mapping is set up by this handler.
	 */
	protected void initializeMapping() {
	}

    /**
     * Casts the result of getService to the requested type, so callers avoid their own casts.
     */
    public <T> T doGetService(Class<T> service) {
        return (T) getService(service);
    }
    
}
