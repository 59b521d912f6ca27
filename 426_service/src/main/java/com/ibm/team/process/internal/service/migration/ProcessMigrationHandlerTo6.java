/*
 * Migrates process data while a repository import is brought to version 6, accepting exports of
 * version 2, 5 or 6. preSave runs on each imported item: it re-stores process data, project area
 * description details and attachment content through the content service. For version 2 exports,
 * preSave also rebinds team area hierarchy tags to development lines and keeps a snapshot of tags
 * and records in the migration data store, or defers the project area to preDeferredSave, which
 * rebuilds those lists from the snapshot. postImport then queries process definitions, project
 * areas and team areas, rewrites their process settings XML through ProcessSettingsMigrationUtil,
 * repairs dangling attachments, hierarchy entries and names containing '/', and saves the working
 * copies. For version 2 it also turns file content URLs into attachments, copies definition
 * descriptions into project areas and recomputes hasDeliverable on iterations.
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
import com.ibm.team.process.common.ITeamAreaHandle;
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
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Both preSave and postImport start with checkVersions, because every branch below depends on the
 * inherited getVersionOfExportedData and getCurrentVersion values.
 */
@SuppressWarnings("rawtypes")
public class ProcessMigrationHandlerTo6 extends AbstractMigrationHandler  {
    
    /** we only support one version of code here */
    private static final String fgSupportedCurrentVersion = "6";

    /** version of archives we know about */
    private static final String[] fgSupportedExportVersions = new String[] {
    	"2",
    	"5", 
    	"6"
    	};

    /**
     * Number of handles requested per query page; fetchAllItems and addAllItems fetch the items of
     * each page as one batch.
     */
    private static final int QUERY_PAGE_SIZE = 100;
	/**
	 * Joined with a project area's UUID value to form the data store key that links preSave to
	 * preDeferredSave for the same project area.
	 */
	private static final String HIERARCHY_PREFIX = "hierarchyPrefix"; //$NON-NLS-1$
	/**
	 * Property holding the modified time of the project area whose hierarchy snapshot is stored.
	 */
	private static final String PROP_MODIFIED = "modified"; //$NON-NLS-1$
	/**
	 * Property holding the copied team area hierarchy records of the snapshot.
	 */
	private static final String PROP_RECORDS = "records"; //$NON-NLS-1$
	/**
	 * Property holding the copied team area hierarchy tags of the snapshot.
	 */
	private static final String PROP_TAGS = "tags"; //$NON-NLS-1$


    /**
     * Check the exported and current versions are the ones we can support:
     * throws a TeamRepositoryException if either version cannot be handled
     */
    private void checkVersions(String versionFromExport, String currentVersion) throws TeamRepositoryException {
        //check current version
        if (!fgSupportedCurrentVersion.equals(currentVersion)) {
            // The current version must equal "6" exactly; a null current version also ends here,
            // because equals is called on the constant.
            throw new TeamRepositoryException(NLS.bind("Process migration handler was asked to import to version {0}. This migration handler imports to version {1}", currentVersion,fgSupportedCurrentVersion));
        }
        //check export version
        for (int i=0; i < fgSupportedExportVersions.length;i++) {
            // Linear scan over the accepted export versions; a null export version matches no
            // entry and falls through to the exception below.
            if ( fgSupportedExportVersions[i].equals(versionFromExport)) {
                return;
            }
        }
        //get here and its was not supported
        throw new TeamRepositoryException(NLS.bind("Process migration handler was asked to handle exported version {0}. This migration handler cannot import this version.", versionFromExport));
    }

	/**
	 * Returns the item to be stored, or null on the version 2 deferral path after handing the item
	 * to the migration data store.
	 */
	public IItem preSave(IItem item, boolean nested, IUnknownProperties unknownProperties) throws TeamRepositoryException {
		checkVersions(getVersionOfExportedData(), getCurrentVersion());
		
		// For process containers, every entry with a non-null key and non-null content is
		// re-stored, and the new content reference replaces the old one under the same key.
		if (item instanceof IProcessContainer) {
		    IProcessContainer processContainer = (IProcessContainer) item;
			Map processData = processContainer.getProcessData();
	        Set processDataSet = processData.entrySet();
	        
	        for (Iterator iter = processDataSet.iterator(); iter.hasNext();) {
	            Map.Entry entry = (Map.Entry) iter.next();
	            String key = (String) entry.getKey();
	            if (key != null) {
	                IContent content = (IContent) entry.getValue();
	                if (content != null) {
	                    IContent newContent = copyContentFromTar(content);
	                    processData.put(key, newContent);
	                }
	            }
	        }
			// Only project areas carry description details, which are re-stored the same way when
			// both the description and its details exist.
			if (item instanceof ProjectArea) {
				ProjectArea projectArea = (ProjectArea) processContainer;
				ProcessDescription processDescription = projectArea.getInternalProcessDescription();
				if (processDescription != null) {
					IContent detailsContent = processDescription.getDescDetails();
					if (detailsContent != null) {
						IContent newContent = copyContentFromTar(detailsContent);
						processDescription.setDescDetails(newContent);
					}
				}
			}
		} else if (item instanceof IProcessAttachment) {
		    // Attachments carry a single content reference, re-stored like process data.
		    IProcessAttachment attachment = (IProcessAttachment) item;
		    IContent content = attachment.getContent();	        
		    if (content != null) {
				IContent newContent = copyContentFromTar(content);
		        attachment.setContent(newContent);
		    }
		}	
		
		// The steps below apply only to exports of version 2.
		if (getVersionOfExportedData().equals("2")) { //$NON-NLS-1$
			if (item instanceof IIteration) {
				IIteration iteration = (IIteration) item;
				// An iteration with children gets hasDeliverable true, and a childless one keeps
				// the value it arrived with; postImport recomputes this flag later from the
				// iteration's depth.
				if (iteration.getChildren().length != 0) {
					iteration.setHasDeliverable(true);
				}
			}
			// Rebinds hierarchy tags on project areas. This needs the unknown properties that hold
			// the exported tag names.
			if (item instanceof ProjectArea && unknownProperties != null) {               
				IMigrationDataStore store = (IMigrationDataStore) getService(IMigrationDataStore.class);
				ProjectArea projectArea = (ProjectArea) item;
				Map<UUID,String> externalIdStringMap = new HashMap<UUID, String>();
				// Each exported helper should carry a UUID string under "name" and, under the
				// blackboard key, the internal id that also appears on a tag of the project area.
				// The map built here links internal id to external id.
				List dynamicHelpers = unknownProperties.getDynamicReferencedHelpers("teamAreaHierarchyTags");  //$NON-NLS-1$
				for (Iterator iter = dynamicHelpers.iterator(); iter.hasNext();) {
					IDynamicElement tag = (IDynamicElement) iter.next();
					String externalId = tag.getString("name"); //$NON-NLS-1$
					try {
						// Parsing serves only as a check. The first name that is not a UUID defers
						// the whole item, and the partly built map is dropped.
						UUID.valueOf(externalId);
					} catch (IllegalArgumentException ex) {
						//there is a line with a name there that is not an id, it is in the deferred save callback that this gets fixed,
						//so we cannot do anything at this point
						store.storeDeferredItem(item, nested, unknownProperties);
						return null;
					}
					UUID internalId = (UUID) tag.getUUID("blackboarditem.key"); //$NON-NLS-1$
					externalIdStringMap.put(internalId, externalId);
				}
				List teamAreaHierarchyTags = projectArea.getTeamAreaHierarchyTags();
				for(Iterator iter = teamAreaHierarchyTags.iterator();iter.hasNext();) {
					TeamAreaHierarchyTag tag = (TeamAreaHierarchyTag) iter.next();
					UUID internalId = tag.getInternalId();
					String externalId = externalIdStringMap.get(internalId);
					// Each tag is pointed at a development line handle rebuilt from the external
					// id found through the tag's internal id.
					IDevelopmentLineHandle developmentLineHandle = (IDevelopmentLineHandle) IDevelopmentLine.ITEM_TYPE
							.createItemHandle(UUID.valueOf(externalId), null);
					tag.setDevelopmentLine(developmentLineHandle);
				}
				// A stored snapshot is kept only when this item's modified time is equal to or
				// later than the stored time. For example, stored 2000 and incoming 2500 keeps the
				// stored snapshot, while stored 2000 and incoming 1500 replaces it with one marked
				// 1500.
				long newTime = projectArea.getModified().getTime();
				IArbitraryProperties props = null;
				String key = getProjectAreaHierachyKey(projectArea);
				try {
					// Throws ItemNotFoundException when nothing is stored under the key yet; props
					// then stays null and a new snapshot is written.
					props = store.fetchArbitraryProperties(key);
				    long time = props.getLong(PROP_MODIFIED);
					if (newTime < time) {
						props = null;
					}
				} catch (ItemNotFoundException e) {
					// nothing stored yet for this project area
				}
				if (props == null) {
					// The snapshot holds fresh tag and record objects, so later edits to the
					// project area's own lists do not reach it; the tags copied here already carry
					// the rebound development lines.
					props = IArbitraryProperties.FACTORY.createArtitraryProperties();
					props.setLong(PROP_MODIFIED,newTime);
					props.setReferencedHelpers(PROP_TAGS,copyTeamAreaHierarchyTags(projectArea.getTeamAreaHierarchyTags()));
					props.setReferencedHelpers(PROP_RECORDS,copyTeamAreaHierarchyRecords(projectArea.getTeamAreaHierarchyRecords()));
					store.storeArbitraryProperties(key, props);
				}
				// Ends early with the same item; the deferral above is the only way this branch
				// yields null.
				return item;
			}
		}		

		return item;
	}
	/**
	 * Copies the content for a previous version to the current version
	 * Called when the import store into a new version
	 * @param content
	 * @return the newly stored content
	 * @throws TeamRepositoryException
	 */
	private IContent copyContentFromTar(IContent content) throws TeamRepositoryException {
		// Reads the exported bytes through the inherited fetchContent and stores them again with
		// the original type, encoding, raw length and raw hash. Passing a null content id lets the
		// content service pick the id.
		InputStream inputStream = null;
		try {
			inputStream = fetchContent(content);
			IContentService contentService = (IContentService) getService(IContentService.class);
			return contentService.storeContent3(content.getContentType(), content.getCharacterEncoding(), LineDelimiter.LINE_DELIMITER_NONE, inputStream, content.getRawLength(), null, content.getRawHashCode());
		} catch (IOException ex) {
			// Read failures are rethrown as TeamRepositoryException. Close failures in the finally
			// block are ignored, so they never hide the result or the first exception.
			throw new TeamRepositoryException(ex);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * For version 2 project areas, replaces the hierarchy tags and records with copies of the
	 * snapshot that preSave stored under this project area's key. If no snapshot exists, the
	 * ItemNotFoundException that preSave catches is not caught here, so it propagates.
	 */
	@Override
	public IItem preDeferredSave(IItem item, boolean nested,
			IUnknownProperties unknownProperties) throws TeamRepositoryException {
		if (getVersionOfExportedData().equals("2") && item instanceof IProjectArea) { //$NON-NLS-1$
			ProjectArea projectArea = (ProjectArea) item;
			
			IMigrationDataStore store = (IMigrationDataStore) getService(IMigrationDataStore.class);
			IArbitraryProperties props = store.fetchArbitraryProperties(getProjectAreaHierachyKey(projectArea));

			List dynamicHelpers = props.getReferencedHelpers(PROP_TAGS);

			// Copies are made again so the project area does not share tag objects with the stored
			// snapshot.
			List tags = copyTeamAreaHierarchyTags(dynamicHelpers);

			List teamAreaHierarchyTags = projectArea.getTeamAreaHierarchyTags();
			// Clearing before addAll makes each list match the snapshot exactly instead of
			// appending duplicates.
			teamAreaHierarchyTags.clear();
			teamAreaHierarchyTags.addAll(tags);
			
			List recordhelpers =   props.getReferencedHelpers(PROP_RECORDS);
			List records = copyTeamAreaHierarchyRecords(recordhelpers);
			List teamAreaHierarchyRecords = projectArea.getTeamAreaHierarchyRecords();
			teamAreaHierarchyRecords.clear();
			teamAreaHierarchyRecords.addAll(records);
			return projectArea;
		}
    	// Other items and other export versions get the inherited behaviour.
    	return super.preDeferredSave(item, nested, unknownProperties);    	
    }

	/**
	 * Builds a new tag for each input tag, copying its development line and adding the same root
	 * entries. Each element must be a TeamAreaHierarchyTag, or the cast fails. An empty input
	 * gives an empty list.
	 */
	private List copyTeamAreaHierarchyTags(List referencedHelpers) {
		ArrayList tags = new ArrayList(referencedHelpers.size());
		for (Iterator iter = referencedHelpers.iterator(); iter.hasNext();) {
			TeamAreaHierarchyTag tag = (TeamAreaHierarchyTag) iter.next();
			TeamAreaHierarchyTag newTag = ProcessPackage.eINSTANCE.getProcessFactory().createTeamAreaHierarchyTag();
			newTag.setDevelopmentLine(tag.getDevelopmentLine());
			newTag.getRoots().addAll(tag.getRoots());
			tags.add(newTag);
		}
		return tags;
	}

	/**
	 * Same pattern for hierarchy records: each new record gets the parent and the same child
	 * entries of its source record.
	 */
	private List copyTeamAreaHierarchyRecords(List referencedHelpers) {
		ArrayList tags = new ArrayList(referencedHelpers.size());
		for (Iterator iter = referencedHelpers.iterator(); iter.hasNext();) {
			TeamAreaHierarchyRecord record = (TeamAreaHierarchyRecord) iter.next();
			TeamAreaHierarchyRecord newTag = ProcessPackage.eINSTANCE.getProcessFactory().createTeamAreaHierarchyRecord();
			newTag.setParent(record.getParent());
			newTag.getChildren().addAll(record.getChildren());
			tags.add(newTag);
		}
		return tags;
	}
	
	/**
	 * The key is HIERARCHY_PREFIX followed by the project area's UUID value, so each project area
	 * maps to exactly one snapshot.
	 */
	private String getProjectAreaHierachyKey(IProjectArea projectArea) {
		return new StringBuilder(HIERARCHY_PREFIX).append(projectArea.getItemId().getUuidValue()).toString();
	}
    
    /**
     * @see com.ibm.team.repository.migration.AbstractMigrationHandler#postImport()
     */
    @Override
    public IStatus postImport() throws TeamRepositoryException {
        // Runs after all items are imported; the order of steps below matters.
        String importedVersion = getVersionOfExportedData();
        checkVersions(importedVersion, getCurrentVersion());
        
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// Working copies of process definitions are collected with save false, so repairs can be
		// applied before one save per definition.
		List processDefinitionWorkingCopies = migrateContent(fetchAllItems(BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT), false);
		if ("2".equals(importedVersion)) { //$NON-NLS-1$
			// Attachments created from file URLs are added and saved before
			// repairContainerAttachments runs, so the existence check finds them.
			migrateDefinitionContentURL(processDefinitionWorkingCopies);
		}
		repairContainerAttachments(processDefinitionWorkingCopies);
		// Definitions are saved before project areas are processed, because
		// migrateProcessDescriptions fetches definitions from the repository and must see the
		// attachments added above.
		saveItems(processDefinitionWorkingCopies,itemService);
		List projectAreasWorkingCopies = migrateContent(fetchAllItems(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT), false);
		if ("2".equals(importedVersion)) { //$NON-NLS-1$
			migrateProcessDescriptions(projectAreasWorkingCopies);
		}
		// The project area fixes run on the same working copies in sequence, and then each project
		// area is saved once.
		repairHierarchy(projectAreasWorkingCopies);
		repairContainerAttachments(projectAreasWorkingCopies);
		repairNames(projectAreasWorkingCopies);
		saveItems(projectAreasWorkingCopies, itemService);

		// Team areas use save true, so each one whose settings XML changed is saved inside
		// migrateContent; unchanged team areas are not saved.
		List teamAreas = fetchAllItems(BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT);
        
        /**
         *  migrate and save every team area
         */
        migrateContent(teamAreas,true);
        
        if ("2".equals(importedVersion)) { //$NON-NLS-1$
            // Iterations are fetched last and only for version 2 exports, then recomputed and
            // saved by migrateHasDeliverable.
            List iterations = fetchAllItems(BaseIterationQueryModel.IterationQueryModel.ROOT);
            migrateHasDeliverable(iterations);
        }

        return super.postImport();
        
    }

	/**
	 * Replaces every '/' in a project area name with '.', then appends _0, _1 and so on while the
	 * name is taken in the same list. For example, "a/b" becomes "a.b"; if "a.b" exists it becomes
	 * "a.b_0", and if that is also taken it becomes "a.b_1". Names renamed earlier in the loop
	 * count as taken.
	 */
	private void repairNames(List projectAreas) {

		for (Iterator oterator = projectAreas.iterator();oterator.hasNext();) {
			IProjectArea projectArea = (IProjectArea) oterator.next();
			String name = projectArea.getName();
			if (name != null && name.indexOf('/') != -1) {
				int i = 0;
				// The pattern "/" has no regex meaning, so this is a plain character replacement.
				// The area's own old name still contains '/' and so never blocks its new one.
				String replaced = name.replaceAll("/", ".");
				String newName = replaced;
				while (isProjectAreaNameTaken(newName,projectAreas)) {
					newName = new StringBuilder(replaced).append('_').append(i++).toString();
				}
				projectArea.setName(newName);
			}
		}
	}

	/**
	 * Exact, case-sensitive comparison against every name in the list; areas with a null name
	 * never match.
	 */
	private boolean isProjectAreaNameTaken(String newName,	List projectAreas) {
		for (Iterator iterator = projectAreas.iterator();iterator.hasNext();) {
			IProjectArea projectArea = (IProjectArea) iterator.next();
			if (newName.equals(projectArea.getName())) {
				return true;
			}
		}
		return false;
	}

    /**
     * For each container, fetches every attachment handle and removes from the container the ones
     * that no longer exist. Other fetch errors propagate and stop the migration.
     */
    private void repairContainerAttachments(List processDefinitionWorkingCopies) throws TeamRepositoryException {
    	IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
    	for (Iterator iterator = processDefinitionWorkingCopies.iterator();iterator.hasNext();) {
    		IProcessContainer container = (IProcessContainer) iterator.next();
    		IProcessAttachmentHandle[] attachments = container.getAttachments();
    		for (int i = 0; i < attachments.length;i++) {
    			IProcessAttachmentHandle attachmentHandle = attachments[i];
    			try {
    				// The fetched item is discarded; the call only tests that the attachment
    				// exists.
    				itemService.fetchItem(attachmentHandle, IRepositoryItemService.COMPLETE);
    			} catch (ItemNotFoundException ex) {
    				container.removeAttachment(attachmentHandle);
    			}
    		}
    	}
    }

	/**
	 * Saves in list order; the first failure stops the remaining saves.
	 */
	private void saveItems(List workingCopies, IRepositoryItemService itemService) throws TeamRepositoryException {
		for (Iterator iterator = workingCopies.iterator();iterator.hasNext();) {
			itemService.saveItem((IManagedItem) iterator.next());
		}
	}


    /**
     * Drops hierarchy entries whose team area cannot be fetched. The code relies on fetchItems
     * returning an array parallel to the handles, with null where an item is missing.
     */
    private void repairHierarchy(List projectAreasWorkingCopies) throws TeamRepositoryException {
		IRepositoryItemService itemService = doGetService(IRepositoryItemService.class);
		for (Iterator iterator = projectAreasWorkingCopies.iterator();iterator.hasNext();) {
			IProjectArea pa = (IProjectArea) iterator.next();
			List handles = pa.getTeamAreaHierarchy().getTeamAreas();
			IItem[] teamAreas = itemService.fetchItems((IItemHandle[])  handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);
			// Missing handles are collected first and removed afterwards, so the handle list is
			// not changed while it is being indexed.
			List missing = new ArrayList();
			for (int i = 0; i < handles.size();i++) {
				ITeamAreaHandle handle = (ITeamAreaHandle) handles.get(i);
				ITeamArea teamArea =(ITeamArea) teamAreas[i];
				if (teamArea == null) {
					missing.add(handle);
				}
			}
			if (!missing.isEmpty()) {
				for (Iterator teamIterator = missing.iterator();teamIterator.hasNext();) {
					ITeamAreaHandle teamHandle = (ITeamAreaHandle) teamIterator.next();
					pa.getTeamAreaHierarchy().remove(teamHandle);
				}
			}
		}
	}

    /**
     * Copies the process name, summary, content URL, description details and
     * attachments of each project area's process definition into the project area.
     * 
     * @param projectAreasWorkingCopies
     * @throws TeamRepositoryException 
     */
    private void migrateProcessDescriptions(List projectAreasWorkingCopies) throws TeamRepositoryException {
        // Copies each project area's process name, summary, content URL, description details and
        // attachments from its definition. A project area without a definition aborts the whole
        // import with an exception.
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        for (Iterator iter = projectAreasWorkingCopies.iterator(); iter.hasNext();) {
            IProjectArea projectArea = (IProjectArea) iter.next();
			IProcessDefinitionHandle processDefinition = projectArea.getProcessDefinition();
			if (processDefinition == null) {
			    throw new TeamRepositoryException(NLS.bind("Project area {0} has a null process definition.", projectArea.getName()));
			}
            IProcessDefinition def = (IProcessDefinition) itemService.fetchItem(processDefinition, IRepositoryItemService.COMPLETE);
            projectArea.setProcessName(def.getName());
            projectArea.setProcessSummary(def.getDescription().getSummary());
            projectArea.setProcessContentURL(def.getProcessContentURL());
            
            //copy the details into the legacy project area settings
            IContent content = def.getDescription().getDetails();
            // copyContent stores the details under a new content id, so the project area does not
            // share content with the definition.
            if (content != null) {
                ProcessDescription processDescription = ((ProjectArea)projectArea).getInternalProcessDescription();
                processDescription.setDescDetails(copyContent(content));
            }
            
            //create attachments for the project area
            IProcessAttachmentHandle[] attachmentHandles = def.getAttachments();
            // Each attachment of the definition becomes a new attachment item owned by the project
            // area, with its own copy of the content. The attachment is saved at once, while the
            // project area itself is saved later by postImport.
            if (attachmentHandles.length > 0) {
                IItem[] attachments = itemService.fetchItems(attachmentHandles, IRepositoryItemService.COMPLETE);
                for (int i = 0; i < attachments.length; i++) {
                    IProcessAttachment attachment = (IProcessAttachment) attachments[i];
                    IProcessAttachment newAttachment = (IProcessAttachment) IProcessAttachment.ITEM_TYPE.createItem();
                    newAttachment.setPath(attachment.getPath());
                    newAttachment.setContent(copyContent(attachment.getContent()));
                    
                    newAttachment.setProcessContainer(projectArea);
                    
                    projectArea.addAttachment(newAttachment);
					itemService.saveItem(newAttachment);
                }
            }
        }
    }

    /**
     * Creates an attachment for each process definition whose content URL
     * is a file URL pointing to a file in the simple file service.
     * 
     * @throws TeamRepositoryException 
     */
    private List migrateDefinitionContentURL(List processDefinitionWorkingCopies) throws TeamRepositoryException {
        // Handles only "file" content URLs. The path is looked up in the simple file service as
        // given, then without a leading slash: "file:/proc/a.xml" tries "/proc/a.xml" first, then
        // "proc/a.xml". The list is returned unchanged, and postImport ignores the return value.
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        
        for (Iterator iterator = processDefinitionWorkingCopies.iterator(); iterator.hasNext();) {
            IProcessDefinition definition = (IProcessDefinition) iterator.next();
            String processContentURL = definition.getProcessContentURL();
            // Null or empty URLs are skipped; a malformed URL aborts the migration as a
            // TeamRepositoryException.
            if (processContentURL != null && processContentURL.length() > 0) {
                try {
                    URL url = new URL(processContentURL);
                    String protocol = url.getProtocol();
                    if ("file".equalsIgnoreCase(protocol)) {
                        
                        ISimpleFile file = null;
                        String path = url.getPath();
                        if (path != null && path.length() > 0) {
                            ISimpleFileService service = (ISimpleFileService) getService(ISimpleFileService.class);
                            file = service.get(path);
                            if (file == null && path.startsWith("/")) {
                                path = path.substring(1);
                                file = service.get(path);
                            }
                        }
                       
                        if (file != null) {
                            IProcessAttachment attachment = (IProcessAttachment) IProcessAttachment.ITEM_TYPE.createItem();
                            // The attachment takes the path of the file that was found, which may
                            // be the form without the slash.
                            attachment.setPath(file.getPath());
                            
                            IContent content = file.getContent();
                            // A file without content still yields an attachment, just one with no
                            // content.
                            if (content != null) {
                                attachment.setContent(copyContent(content));
                            }
                            definition.addAttachment(attachment);
                            attachment.setProcessContainer(definition);
                            // The attachment is saved here, and the definition that now references
                            // it is saved later by saveItems.
                            itemService.saveItem(attachment);
                        } 

                    }
                } catch (MalformedURLException e) {
                    throw new TeamRepositoryException(e);
                }
            }
        }
        return processDefinitionWorkingCopies;
    }
    /**
     * Copies the content to a new content object with a new content id.
     * @param content
     * @return the newly stored content
     * @throws TeamRepositoryException
     */
    private IContent copyContent(IContent content) throws TeamRepositoryException {
        // Reads the whole content into memory, computes the hash and length from those bytes, and
        // stores them under a new content id. copyContentFromTar instead reuses the recorded raw
        // length and hash.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            IContentService cs = (IContentService) getService(IContentService.class);
            cs.retrieveContent(content, baos);
            byte[] bytes = baos.toByteArray();
            ByteArrayInputStream is = new ByteArrayInputStream(bytes);
            HashCode hashCode = HashCode.createHashCode(is);
            // Hashing consumes the stream; with no mark set, reset rewinds to position 0 so
            // storeContent3 reads all the bytes again.
            is.reset();
            IContent newContent=  cs.storeContent3(content.getContentType(), content.getCharacterEncoding(), LineDelimiter.LINE_DELIMITER_NONE, is, bytes.length,null, hashCode); 
            return newContent;
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        } finally {
            try {
                baos.close();
            } catch (IOException ex) {
                // ignore
            }
        }
    }

    /**
     * Sets hasDeliverable for iterations that are top-level or whose parent is top-level. A
     * top-level iteration has no parent, so it gets true. A child of a top-level iteration fetches
     * a parent with no parent, so it also gets true. A grandchild sees a non-null grandparent and
     * gets false.
     */
    private void migrateHasDeliverable(List iterations) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        
        List workingCopies = new ArrayList();
        
        for (Iterator iter = iterations.iterator(); iter.hasNext();) {
            IIteration iteration = (IIteration) iter.next();
            
            IIterationHandle parentHandle = iteration.getParent();
            if (parentHandle != null) {
                IIteration parentIteration = (IIteration) itemService.fetchItem(parentHandle, IRepositoryItemService.COMPLETE);
                parentHandle = parentIteration.getParent();                
            }
            // The flag is set on a working copy, and all working copies are saved only after every
            // iteration has been computed.
            iteration = (IIteration) iteration.getWorkingCopy();
            iteration.setHasDeliverable(parentHandle == null);
            
            workingCopies.add(iteration);
        }
        
        for (Iterator iter = workingCopies.iterator(); iter.hasNext();) {
            IManagedItem workingCopy = (IManagedItem) iter.next();
            itemService.saveItem(workingCopy);
        }
    }
    /**
     * This method will walk the given process containers and migrate their process settings
     * to satisfy the incoming release.
     * 
     * @param processContainers the containers to migrate
     * @param save whether changed working copies are saved immediately
     * @return the working copies of all given containers
     * @throws TeamRepositoryException
     */
    public List migrateContent(List processContainers, boolean save) throws TeamRepositoryException {
    	
        // Returns a working copy for every container, changed or not; only containers whose XML
        // actually changed get new content, and only then, if save is true, are they saved.
        List workingCopies = new ArrayList();
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IMigrationDataStore extraData = (IMigrationDataStore) getService(IMigrationDataStore.class);
        // One migration utility, backed by the migration data store, is shared by all containers
        // in this call.
        ProcessSettingsMigrationUtil migrationUtil = new ProcessSettingsMigrationUtil(extraData);
        Iterator iter = processContainers.iterator();
        while (iter.hasNext()) {
            
            IProcessContainer processContainer = (IProcessContainer) iter.next();
            processContainer = (IProcessContainer) processContainer.getWorkingCopy();
            workingCopies.add(processContainer);
            boolean isTeamArea = processContainer instanceof ITeamArea;
            // Team areas keep their settings under the settings key, while other containers are
            // migrated through the compiled process key; the last migrateProcessSettings argument
            // is true only for non-team-areas.
            String processKey = isTeamArea ? "com.ibm.team.internal.process.settings.xml" : "com.ibm.team.internal.process.compiled.xml";//$NON-NLS-1$ //$NON-NLS-2$
            Map map = processContainer.getProcessData();
            IContent processContent = (IContent) map.get(processKey);
            // Containers without content under that key are still returned, unchanged.
            if (processContent != null) {
                try {
                    String originalXmlContent = createStringFromContent(processContent);
                    String xmlContent = migrationUtil.migrateProcessSettings(processContainer, originalXmlContent, getVersionOfExportedData(), getCurrentVersion(), !isTeamArea);
                    if (!originalXmlContent.equals(xmlContent)) {
                        // A null previous content lets the content service assign a new content
                        // id.
                        IContent newContent = createXMLContentFromString(xmlContent, null);            
                        map.put(processKey, newContent);
                        if (save) {
                        	itemService.saveItem( processContainer);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new TeamRepositoryException(e);
                }
            }
        }
        return workingCopies;
    }
    
    /**
     * Fetch all items for a query
     * @param queryModel the query to find the items
     * @return all items found
     * @throws TeamRepositoryException
     */
    private List fetchAllItems(IItemQueryModel queryModel) throws TeamRepositoryException {
        // An empty result returns an empty list without fetching any items; otherwise every page
        // is read into memory.
        List items = new ArrayList();
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        IQueryService queryService = (IQueryService) doGetService(IQueryService.class);
        IItemQueryPage queryPage = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE);
        if (queryPage.getResultSize() > 0) {
            addAllItems(queryPage, items, queryService);
        }        
        return items;
    }
    
	/**
	 * add all the items found in the page to the items list
	 * 
	 * @param queryPage
	 *            the page of query results to process
	 * @param items
	 *            all items accumulated so far
	 * @param queryService
	 *            query service for looking up pages
	 * @throws TeamRepositoryException
	 */
	 private void addAllItems(IItemQueryPage queryPage, List items, IQueryService queryService) throws TeamRepositoryException {
		// Fetches the full items of the first page, then follows the page token and next start
		// position until no pages are left, adding each page's items in order.
		IRepositoryItemService itemService = (IRepositoryItemService) doGetService(IRepositoryItemService.class);
		List selectedItems = queryPage.getItemHandles();
		IItemServiceIterator itemIter = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService,
				(IItemHandle[]) selectedItems.toArray(new IItemHandle[selectedItems.size()]),
				IRepositoryItemService.COMPLETE);
		while (itemIter.hasNext()) {
			items.add(itemIter.next());
		}
		while (queryPage.hasNext()) {
			// Each further page is requested with the same size, and its handles are fetched
			// completely like those of the first page.
			queryPage = (IItemQueryPage) queryService.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(), QUERY_PAGE_SIZE);
			selectedItems = queryPage.getItemHandles();
			itemIter = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService, (IItemHandle[]) selectedItems
					.toArray(new IItemHandle[selectedItems.size()]), IRepositoryItemService.COMPLETE);
			while (itemIter.hasNext()) {
				items.add(itemIter.next());
			}
		}
	}

	/**
     * Utility function to extract the string data from an IContent object
     * @param content
     * @return the content as a string
     * @throws TeamRepositoryException
     * @throws UnsupportedEncodingException
     */
    protected String createStringFromContent(IContent content) throws TeamRepositoryException, UnsupportedEncodingException {
        // Reads the whole content into memory and decodes it with the content's recorded character
        // encoding; an encoding that Java does not support raises UnsupportedEncodingException.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        IContentService cs = (IContentService) doGetService(IContentService.class);
        cs.retrieveContent(content, baos);
        String orig = new String(baos.toByteArray(), content.getCharacterEncoding());
        return orig;
    }

    /**
     * Utility function to create new IContent for the given xml string
     * @param xmlString
     * @param previousContent
     * @return the newly stored content
     * @throws TeamRepositoryException
     * @throws UnsupportedEncodingException
     */
    protected IContent createXMLContentFromString(String xmlString, IContent previousContent) throws TeamRepositoryException, UnsupportedEncodingException {
        // "UTF8" is Java's name for the UTF-8 charset, matching the "UTF-8" label stored with the
        // content below.
        byte[] bytes = xmlString.getBytes("UTF8");
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        UUID contentId = null;
        // The previous content's id is reused when one is given; the caller in this file passes
        // null, so a new id is assigned.
        if (previousContent != null) {
            contentId = previousContent.getContentId();
        }
        HashCode hashCode=null;
        try {
			hashCode=HashCode.createHashCode(is);
			// Rewinds to the start after hashing so the store call reads every byte.
			is.reset();
		} catch (IOException e) {
			 throw new TeamRepositoryException(e);
		}
		IContentService cs = (IContentService) doGetService(IContentService.class);
		IContent content = cs.storeContent3("text/xml", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, is, bytes.length, contentId,hashCode);

        return content;
    }
    
    
	/**
	 * No mapping is set up for this handler.
	 */
	protected void initializeMapping() {
	}
	/**
	 * Typed wrapper over getService; the cast is unchecked, so a wrong service type fails only
	 * where the result is used.
	 */
	@SuppressWarnings("unchecked")
	public <T> T doGetService(Class<T> serviceClass) {
		return (T) getService(serviceClass);
	}
}
