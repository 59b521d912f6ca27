/*
 * Adjusts process items while a repository import runs, and repairs them once the import is done.
 * preSave changes each item before it is saved. For exported version 2 project areas, it rewrites
 * each hierarchy tag's development line and keeps a copy of the tags and records in the migration
 * data store, under a key built from the project area's id. When a tag name is not a UUID it
 * defers the save, and preDeferredSave later rebuilds the tags and records from that stored copy.
 * postImport copies stored content, migrates process data and attachments of definitions, project
 * areas and team areas in that order, and then applies iteration fixes for the exported version.
 */
package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ISimpleFile;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.service.ISimpleFileService;
import com.ibm.team.process.internal.common.ProcessAttachment;
import com.ibm.team.process.internal.common.ProcessDescription;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.TeamAreaHierarchyRecord;
import com.ibm.team.process.internal.common.TeamAreaHierarchyTag;
import com.ibm.team.process.internal.common.query.BaseIterationQueryModel;
import com.ibm.team.process.internal.common.query.BaseIterationTypeQueryModel;
import com.ibm.team.process.internal.common.query.BaseProcessAttachmentQueryModel;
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
 * Migrates process data exported in version 2, 4 or 5 to version 5.
 */
public class ProcessMigrationHandlerTo5 extends AbstractMigrationHandler {
	
	/**
	 * Supported current version
	 */
	private static final String fgSupportedCurrentVersion = "5";
	
	/**
	 * Supported export versions
	 */
	private static final String[] fgSupportedExportVersions =
	    new String[] { "2", "4", "5" };

    /**
     * Page size for every query in this class; addAllItems follows the later pages, so results
     * larger than this are still read in full.
     */
    private static final int QUERY_PAGE_SIZE = 100;

    /**
     * Combined with a project area's UUID value to form the migration data store key that preSave
     * writes and preDeferredSave reads.
     */
    private static final String HIERARCHY_PREFIX = "hierarchyPrefix";
    /**
     * Names of the three values kept in each stored arbitrary-properties record: the project
     * area's modified time, its copied hierarchy tags and its copied hierarchy records.
     */
    private static final String PROP_MODIFIED = "modified";
    private static final String PROP_RECORDS = "records";
    private static final String PROP_TAGS    = "tags";

    /**
     * Throws unless the current version is exactly "5" and the exported version is one of the
     * listed ones; a null version also throws, because equals is called on the constant.
     */
    private void checkVersions(String exportedVersion, String currentVersion) throws TeamRepositoryException {
		if (!fgSupportedCurrentVersion.equals(currentVersion)) {
			throw new TeamRepositoryException(NLS.bind("Process migration handler was asked to import to version {0}. This migration handler imports to version {1}", currentVersion, fgSupportedCurrentVersion));
		}
		for (int i = 0; i < fgSupportedExportVersions.length; i++) {
			if (fgSupportedExportVersions[i].equals(exportedVersion))
				return;
		}
		throw new TeamRepositoryException(NLS.bind("Process migration handler was asked to handle exported version {0}. This migration handler cannot import this version.", exportedVersion));      
	}
	
	 /**
     * Called before an imported item is saved.
     * Adjusts the item for the exported version and stores a copy of the
     * project area hierarchy information in the blackboard.
     */
	public IItem preSave(IItem item, boolean newItem, IUnknownProperties unknowns) throws TeamRepositoryException {
		
		// Runs for every item, so an unsupported version stops the save of each imported item with
		// an exception.
		checkVersions(getVersionOfExportedData(), getCurrentVersion());
		
        // Version 4 iteration types get a newly created project area item as their project area;
        // postImport's migrateIterationTypes later sets the referencing project area or deletes
        // the type.
        if (getVersionOfExportedData().equals("4")){
            if (item instanceof IIterationType){
                IIterationType it = (IIterationType)item;
                IProjectAreaHandle pa = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItem();
                it.setProjectArea(pa);
            }
        } else if (getVersionOfExportedData().equals("2")) {
			// Iterations without children keep their exported flag here; migrateHasDeliverable
			// recomputes the flag for every iteration after the import.
			if (item instanceof IIteration){
                IIteration newO = (IIteration)item;
				IIterationHandle[] ih = newO.getChildren();
                // an iteration with children gets hasDeliverable set
				if (ih.length != 0){
					newO.setHasDeliverable(true);
                }
			}

            // fix the hierarchy tags of project areas and keep a copy in an arbitrary property
            if (item instanceof ProjectArea && unknowns != null) {
                IMigrationDataStore mds = (IMigrationDataStore) getService(IMigrationDataStore.class);
                ProjectArea pa = (ProjectArea)item;

                // map the helper key of each old tag to the development line id stored in its name
                Map<UUID, String> lineId = new HashMap<UUID, String>();
                // Each helper carries a name and a blackboard key; the name is later parsed as the
                // development line UUID.
                List<IDynamicElement> processPropertiesTag = unknowns.getDynamicReferencedHelpers("teamAreaHierarchyTags");
                for (Iterator<IDynamicElement> it = processPropertiesTag.iterator(); it.hasNext();) {
                    IDynamicElement tah = it.next();

                    String name = tah.getString("name");
                    // if the name is not a UUID, the item is saved deferred
                    try {
                        // A single tag name that is not a UUID defers the whole project area: it
                        // is handed to the data store and null is returned instead of the item,
                        // before any tag is changed.
                        UUID.valueOf(name);
                    } catch (IllegalArgumentException ee) {
                        mds.storeDeferredItem(item, newItem, unknowns);
                        return null;
                    }
                    // Builds the map from helper key to name that the next loop reads through each
                    // tag's internal id.
                    UUID uuidLineId = tah.getUUID("blackboarditem.key");
                    lineId.put(uuidLineId, name);
                }

                // set the development line of each tag from the map
                List<TeamAreaHierarchyTag> hierarchyTags = pa.getTeamAreaHierarchyTags();
                for (Iterator<TeamAreaHierarchyTag> tagIter = hierarchyTags.iterator(); tagIter.hasNext();) {
                    TeamAreaHierarchyTag hTag = tagIter.next();
                    // Relies on every tag's internal id being one of the helper keys collected
                    // above, since its name is parsed as the development line id.
                    UUID lineID = hTag.getInternalId();
                    String name = lineId.get(lineID);
                    IDevelopmentLineHandle lineHandle = (IDevelopmentLineHandle)IDevelopmentLine.ITEM_TYPE.createItemHandle(UUID.valueOf(name), null);
                    hTag.setDevelopmentLine(lineHandle);
                }

				// Compared against the modified time of a copy stored earlier for the same project
				// area. Example: a stored 2000 with an item time of 1500 makes arb null, so a new
				// copy is written; an item time of 2500 keeps the stored copy and writes nothing.
				long modifiedTime  = pa.getModified().getTime();
				            
                IArbitraryProperties arb = null;
				String propname = getProjectAreaHierachyKey(pa);
                try {
                    // ItemNotFoundException means no copy is stored yet; arb then stays null and a
                    // new record is created below.
                    arb = mds.fetchArbitraryProperties(propname);
                    long l = arb.getLong(PROP_MODIFIED);
                    if (modifiedTime < l) {
                        arb = null;
                    }
                } catch (ItemNotFoundException ignored) {
                }

				// create a new arbitrary property if none is stored or the stored one is newer
				if (arb == null) {
					arb = IArbitraryProperties.FACTORY.createArtitraryProperties();
                    arb.setLong(PROP_MODIFIED , modifiedTime);
                    // The tags and records are copied into new objects, so the stored helpers are
                    // separate from the project area's own lists.
                    arb.setReferencedHelpers(PROP_TAGS, copyTeamAreaHierarchyTags(pa.getTeamAreaHierarchyTags()));
                    arb.setReferencedHelpers(PROP_RECORDS, copyTeamAreaHierarchyRecords(pa.getTeamAreaHierarchyRecords()));

                    mds.storeArbitraryProperties(propname, arb);
				}
            }
        }
		return item;
	}

    /**
     * Only version 2 data gets special handling; every other version, and any item that is not a
     * project area, goes to the superclass unchanged.
     */
    @Override
    public IItem preDeferredSave(IItem item, boolean newItem, IUnknownProperties unknowns) throws TeamRepositoryException {
        if (!getVersionOfExportedData().equals("2")){
            return super.preDeferredSave(item, newItem, unknowns);
        }

        if (item instanceof IProjectArea) {
            ProjectArea pa = (ProjectArea)item;
            IMigrationDataStore mds = (IMigrationDataStore) getService(IMigrationDataStore.class);
            // Expects a copy stored under this project area's key by a preSave call; if none
            // exists, the fetch throws.
            IArbitraryProperties arb = mds.fetchArbitraryProperties(getProjectAreaHierachyKey(pa));
            
            // The stored helpers are copied again, so the project area never holds the stored
            // objects themselves; clearing and refilling keeps the project area's own list
            // instances.
            List<TeamAreaHierarchyTag> hierTagsTo = copyTeamAreaHierarchyTags(arb.getReferencedHelpers(PROP_TAGS));
            List<TeamAreaHierarchyTag> hierTags = pa.getTeamAreaHierarchyTags();
            hierTags.clear();
            hierTags.addAll(hierTagsTo);

            List<TeamAreaHierarchyRecord> hierRecsTo = copyTeamAreaHierarchyRecords(arb.getReferencedHelpers(PROP_RECORDS));
            List<TeamAreaHierarchyRecord> hierRecs = pa.getTeamAreaHierarchyRecords();
            hierRecs.clear();
            hierRecs.addAll(hierRecsTo);

            return pa;
        }
        return super.preDeferredSave(item, newItem, unknowns);
    }

	/**
	 * Creates copies of the given team area hierarchy tags.
	 */
	private List copyTeamAreaHierarchyTags(List orgList) {
		ProcessPackage pp = ProcessPackage.eINSTANCE;
		List tags = new ArrayList(orgList.size());
		for (Iterator it = orgList.iterator(); it.hasNext();) {
			TeamAreaHierarchyTag orgTag = (TeamAreaHierarchyTag) it.next();
			TeamAreaHierarchyTag tag = pp.getProcessFactory().createTeamAreaHierarchyTag();
            tag.setDevelopmentLine(orgTag.getDevelopmentLine());
            tag.getRoots().addAll(orgTag.getRoots());
            tags.add(tag);
		}
		return tags;
	}

	/**
	 * Same pattern as the tag copy: a new record from the process factory with the same parent and
	 * the same child entries. Every element must be a TeamAreaHierarchyRecord.
	 */
	private List copyTeamAreaHierarchyRecords(List orgList) {
		ProcessPackage pp = ProcessPackage.eINSTANCE;
		List records = new ArrayList(orgList.size());
		for (Iterator it = orgList.iterator(); it.hasNext();) {
			TeamAreaHierarchyRecord orgRecord = (TeamAreaHierarchyRecord) it.next();
			TeamAreaHierarchyRecord rec = pp.getProcessFactory().createTeamAreaHierarchyRecord();
			rec.setParent(orgRecord.getParent());
			rec.getChildren().addAll(orgRecord.getChildren());
			records.add(rec);
		}
		return records;
	}

    /**
     * The key is the prefix string followed directly by the UUID value, with no separator.
     */
    private String getProjectAreaHierachyKey(IProjectArea pa) {
        return HIERARCHY_PREFIX+pa.getItemId().getUuidValue();
    }

	/**
	 * Post import migration of the process data.
	 * 
	 * @return the status of the super class
	 */
	@Override
	public IStatus postImport() throws TeamRepositoryException {
        // Order matters: process definitions are saved before the project areas are migrated, so
        // for version 2 migrateProcessDescriptions fetches definitions that already include the
        // attachments added by migrateDefinitionContentURL.
        String exportVersion = getVersionOfExportedData();
		checkVersions(exportVersion, getCurrentVersion());

        // Runs first, so every process attachment already has newly stored content before the
        // containers are processed.
        repairProcessAttachments();

        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        List<IProcessDefinition> processDefinitionWorkingCopies = migrateContent(fetchAllItems(BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT), false);
		if (exportVersion.equals("2")){
			migrateDefinitionContentURL(processDefinitionWorkingCopies);
		}
        // Runs after the content URL migration, whose new attachments were saved and can therefore
        // be fetched; only handles that fail to fetch are dropped.
        repairContainerAttachments(processDefinitionWorkingCopies);
        saveItems(processDefinitionWorkingCopies, itemService);

        // Project areas are taken as working copies without saving, so the hierarchy and
        // attachment repairs below are saved together with the migrated content in one save each.
        List<IProjectArea> projectAreaWorkingCopies = migrateContent(fetchAllItems(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT), false);

		if (exportVersion.equals("2")){
			migrateProcessDescriptions(projectAreaWorkingCopies);
        }

        // remove team areas from the hierarchy that no longer exist
        repairHierarchy(projectAreaWorkingCopies);

        repairContainerAttachments(projectAreaWorkingCopies);

        saveItems(projectAreaWorkingCopies, itemService);

        // team areas are saved by migrateContent
        migrateContent(fetchAllItems(BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT), true);

		// Version 2 iterations get hasDeliverable recomputed from their depth; version 4 iteration
		// types are bound to a project area or removed.
		if (exportVersion.equals("2")){
            List<IIteration> iterations = fetchAllItems(BaseIterationQueryModel.IterationQueryModel.ROOT);
			migrateHasDeliverable(iterations);
        }
		if (exportVersion.equals("4")){
			List<IIterationType> iterationTypes = fetchAllItems(BaseIterationTypeQueryModel.IterationTypeQueryModel.ROOT);
            migrateIterationTypes(iterationTypes);
        }
		// Returns the superclass status; the steps above report problems only by throwing.
		return super.postImport();
    }

    /**
     * The caller must save the containers afterwards, because only the working copies passed in
     * are changed. An attachment is removed only on ItemNotFoundException; any other fetch failure
     * propagates.
     */
    private void repairContainerAttachments(List processContainerWorkingCopies) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // remove attachments that can no longer be fetched
        for (Iterator<IProcessContainer> contIter = processContainerWorkingCopies.iterator(); contIter.hasNext();) {
            IProcessContainer container = contIter.next();

            IProcessAttachmentHandle attHandles[] = container.getAttachments();
            for (int j = 0; j < attHandles.length; j++) {
                IProcessAttachmentHandle ah = attHandles[j];
                try {
                    itemService.fetchItem(ah, IRepositoryItemService.COMPLETE);
                } catch (ItemNotFoundException e) {
                    container.removeAttachment(ah);
                }
            }
        }
    }

    /**
     * Each attachment's working copy gets a new copy of its content and is saved at once; null
     * entries in the fetched list are skipped.
     */
    private void repairProcessAttachments() throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        // store a new copy of the content of every process attachment
        List<ProcessAttachment> processAttachments = fetchAllItems(BaseProcessAttachmentQueryModel.ProcessAttachmentQueryModel.ROOT);
        for (Iterator<ProcessAttachment> attIter = processAttachments.iterator(); attIter.hasNext();) {
            ProcessAttachment att = attIter.next();
            if (att != null) {
                ProcessAttachment newatt = (ProcessAttachment)att.getWorkingCopy();
                IContent oldc = newatt.getContent();
                IContent c = copyContent(oldc);
                newatt.setContent(c);
                itemService.saveItem(newatt);
            }
        }
    }

    /**
     * Every element must be an IManagedItem; each is saved separately, so a failure leaves the
     * earlier items saved.
     */
    private void saveItems(List items, IRepositoryItemService itemService) throws TeamRepositoryException {
        for (Iterator iter = items.iterator(); iter.hasNext(); ) {
            IManagedItem element = (IManagedItem) iter.next();
            itemService.saveItem(element);
        }
    }

    /**
     * fetchItems returns items aligned with the handles, so a null at index i means the team area
     * behind handle i could not be fetched. Handles are collected first and removed after the
     * loop, so the list being indexed is not changed while it is read.
     */
    private void repairHierarchy(List projectAreaWorkingCopies) throws TeamRepositoryException {
        IRepositoryItemService itemService = doGetService(IRepositoryItemService.class);

        for (Iterator<IProjectArea> paIter = projectAreaWorkingCopies.iterator(); paIter.hasNext(); ) {
            IProjectArea pa = paIter.next();

            List<ITeamAreaHandle> teamAreaHandles = pa.getTeamAreaHierarchy().getTeamAreas();
            IItem[] items = itemService.fetchItems(teamAreaHandles.toArray(new IItemHandle[teamAreaHandles.size()]), IRepositoryItemService.COMPLETE);

            List<ITeamAreaHandle> toRemoveHandles = new ArrayList<ITeamAreaHandle>();
            for (int i = 0; i < teamAreaHandles.size(); i++) {
                ITeamAreaHandle th = teamAreaHandles.get(i);
                ITeamArea ta = (ITeamArea)items[i];
                if (ta == null) {
                    toRemoveHandles.add(th);
                }
            }

            if (!toRemoveHandles.isEmpty()) {
                for (Iterator<ITeamAreaHandle> rmviter = toRemoveHandles.iterator(); rmviter.hasNext(); ) {
                    ITeamAreaHandle tah = rmviter.next();
                    pa.getTeamAreaHierarchy().remove(tah);
                }
            }
        }
    }

    /***
     * Assigns each iteration type to the single project area that references it.
     * Iteration types referenced by no or several project areas are removed from
     * those project areas and from their iterations, and then deleted.
     *
     * @param iterationTypes
     * @throws TeamRepositoryException
     */
    private void migrateIterationTypes(List iterationTypes) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        List<IIterationType> dirtyIterTypes = new ArrayList<IIterationType>();
        for (Iterator typeIter = iterationTypes.iterator(); typeIter.hasNext();) {
            IIterationType it = (IIterationType)typeIter.next();

            // lets fetch all the project areas that have this iteration type as an iteration type
            BaseProjectAreaQueryModel.ProjectAreaQueryModel model = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
            // Finds project areas whose internal iteration types contain this type; distinct keeps
            // one result for each project area.
            query.filter(model.internalIterationTypes()._contains(it)).distinct();

            IQueryService queryService = doGetService(IQueryService.class);
            IItemQueryPage page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE);

            // Exactly one match binds the type to that project area; the type is then removed from
            // the caller's list through the iterator, so the list passed in shrinks.
            if (page.getResultSize() == 1){
                // set the project area on the iteration type
                List<IProjectAreaHandle> pahs = page.getItemHandles();
                IProjectAreaHandle paHandle = pahs.get(0);

                it = (IIterationType)it.getWorkingCopy();
                it.setProjectArea(paHandle);
                itemService.saveItem(it);
                typeIter.remove();
                continue;
            }
            // With several matches, every page of project areas is fetched and each area's working
            // copy drops the type and is saved; the type itself is then queued for deletion, as is
            // a type with no matches.
            if (page.getResultSize() > 1){
                List<IProjectArea> projectAreas = new ArrayList();
                addAllItems(page, projectAreas, queryService);
                for (Iterator<IProjectArea> pitor = projectAreas.iterator(); pitor.hasNext();){

                    IProjectArea iprojectArea = pitor.next();
                    iprojectArea = (IProjectArea)iprojectArea.getWorkingCopy();
                    iprojectArea.removeIterationType(it);
                    itemService.saveItem(iprojectArea);
                }
            }
            dirtyIterTypes.add(it);
        }

        // Each queued type is first cleared from every iteration that uses it, and only then
        // deleted, so no saved iteration still refers to it.
        for (int i = 0; i < dirtyIterTypes.size(); i++) {
            IIterationType iit = dirtyIterTypes.get(i);
            BaseIterationQueryModel.IterationQueryModel model = BaseIterationQueryModel.IterationQueryModel.ROOT;
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
            query.filter(model.iterationType()._eq(iit)).distinct();

            // clear the iteration type on all iterations using it, then delete it
            IQueryService queryService = doGetService(IQueryService.class);
            IItemQueryPage page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE);

            if (page.getResultSize() > 0) {
                List<IIteration> its = new ArrayList();
                addAllItems(page, its, queryService);
                for (Iterator<IIteration> iitemt = its.iterator(); iitemt.hasNext(); ){
                    IIteration iter = iitemt.next();
                    iter = (IIteration)iter.getWorkingCopy();
                    iter.setIterationType(null);
                    itemService.saveItem(iter);
                }
            }

            itemService.deleteItem(iit);
        }
    }

    /**
     * Only the project area working copies are changed here, and they are saved by postImport. The
     * new attachments are saved at once and point to the project area.
     */
    private void migrateProcessDescriptions(List processContainers) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		for (Iterator it = processContainers.iterator(); it.hasNext(); ) {
			IProjectArea oldpa = (IProjectArea) it.next();
			
			IProcessDefinitionHandle pdHandle = oldpa.getProcessDefinition();
			if (pdHandle == null){
				// A project area without a process definition stops the whole import with an
				// exception naming the area.
				throw new TeamRepositoryException(NLS.bind("Project area {0} has a null process definition.", oldpa.getName()));
            }
			IProcessDefinition pd = (IProcessDefinition)itemService.fetchItem(pdHandle, IRepositoryItemService.COMPLETE);
							
			// copy fields of the process definition to the project area
			oldpa.setProcessName(pd.getName());
			// Assumes the definition has a description; its summary is copied as-is, while its
			// details content is stored anew below.
			oldpa.setProcessSummary(pd.getDescription().getSummary());			
			oldpa.setProcessContentURL(pd.getProcessContentURL());
			
			IContent descrDetails = pd.getDescription().getDetails();
			if (descrDetails != null){
				ProcessDescription oldpd = ((ProjectArea)oldpa).getInternalProcessDescription();
				IContent details = copyContent(descrDetails);
				oldpd.setDescDetails(details);
			}
			
			// Each definition attachment is duplicated as a new attachment item, with the same
			// path and newly stored content, instead of sharing the definition's item.
			IProcessAttachmentHandle[] atts = pd.getAttachments();
			if (atts.length > 0){
				IItem[] aiitems = itemService.fetchItems(atts, IRepositoryItemService.COMPLETE);
				for (int ii = 0; ii < aiitems.length; ii++) {
					IProcessAttachment ipa = (IProcessAttachment)aiitems[ii];
					IProcessAttachment apa = (IProcessAttachment) IProcessAttachment.ITEM_TYPE.createItem();
					apa.setPath(ipa.getPath());
					IContent c = copyContent(ipa.getContent());
					apa.setContent(c);
					
					apa.setProcessContainer(oldpa);
					oldpa.addAttachment(apa);
					itemService.saveItem(apa);
				}
			}
		}
	}

	/**
	 * Returns the same list it was given, after adding attachments to some of its definitions.
	 * Empty or null URLs are skipped, and a malformed URL stops the import with a
	 * TeamRepositoryException.
	 */
	private List migrateDefinitionContentURL(List processDefinitionWorkingCopies) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		for (Iterator it = processDefinitionWorkingCopies.iterator(); it.hasNext();) {
			IProcessDefinition pd = (IProcessDefinition) it.next();
			
			String urlString = pd.getProcessContentURL();
			if (urlString != null && urlString.length() > 0){
				try {
					URL url = new URL(urlString);
					String protocol = url.getProtocol();
					
					// we only migrate file url's. 
					//	Other urls we can not find or verify.
					if (!"file".equalsIgnoreCase(protocol)){
						continue;
					}
					
					ISimpleFile sf = null;
					// Looks the path up in the simple file service. Example:
					// "file:/templates/a.xml" gives "/templates/a.xml"; if nothing is found there,
					// "templates/a.xml" is tried.
					String urlpath = url.getPath();
					if (urlpath != null && urlpath.length() > 0){
						ISimpleFileService service;
						service = (ISimpleFileService) getService(ISimpleFileService.class);
						sf = service.get(urlpath);	
						if (sf == null && urlpath.startsWith("/")){
							urlpath = urlpath.substring(1);  // retry without the leading '/'
							sf = service.get(urlpath);
						}
					}
					
					// A found file becomes a new attachment with the file's path and a copy of its
					// content if it has any. The attachment is saved now, while the definition is
					// saved later by postImport.
					if (sf != null){
						IProcessAttachment at = (IProcessAttachment) IProcessAttachment.ITEM_TYPE.createItem();
						at.setPath(sf.getPath());
						IContent content = sf.getContent();
						if (content != null){
							IContent atcontent = copyContent(content);
							at.setContent(atcontent);
						}
						pd.addAttachment(at);
						at.setProcessContainer(pd);
						itemService.saveItem(at);
					}
				} catch (MalformedURLException e) {
					throw new TeamRepositoryException(e);
				}
			}
		}
		return processDefinitionWorkingCopies;
    }

	/**
	 * Reads the whole content into memory, then stores it again with the same content type and
	 * encoding, no line delimiter and no predecessor, and returns the newly stored content.
	 */
	private IContent copyContent(IContent oldc) throws TeamRepositoryException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ByteArrayInputStream bin = null;
		try {
			IContentService contentService = (IContentService) getService(IContentService.class);
			contentService.retrieveContent(oldc, bout);
			
			byte[] content = bout.toByteArray();
			bin = new ByteArrayInputStream(content);
			// The hash is computed by reading the stream to its end; reset moves it back to the
			// start, so storeContent3 receives every byte.
			HashCode hashcode = HashCode.createHashCode(bin);
			bin.reset();
			
			return contentService.storeContent3(oldc.getContentType(), oldc.getCharacterEncoding(), LineDelimiter.LINE_DELIMITER_NONE, bin, content.length, null, hashcode);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			try {
				// Closing a byte array stream has no effect, so its exception is ignored.
				bout.close();
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * An iteration gets hasDeliverable only when it has no parent or its parent has none. Example:
	 * release, milestone, sprint gives true, true, false. This value replaces the one set in
	 * preSave.
	 */
	private void migrateHasDeliverable(List iterations) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		List nowcopies = new ArrayList();
		for (Iterator it = iterations.iterator(); it.hasNext();) {
			IIteration orig = (IIteration) it.next();
			IIterationHandle ph = orig.getParent();
			
			// if we have a parent, fetch it to get its parent
			if (ph != null){
				// One fetch for each iteration that has a parent, to read the grandparent handle.
				IIteration p = (IIteration)itemService.fetchItem(ph, IRepositoryItemService.COMPLETE);
				ph = p.getParent();
				// ph is null or the grandparent
			}
			// hasDeliverable if ph is null, either from no parent, or parent without a parent
			orig = (IIteration)orig.getWorkingCopy();
			orig.setHasDeliverable(ph == null);
			
			nowcopies.add(orig);
		}
		// The working copies are saved only after the flags for all iterations have been computed.
		for (Iterator it = nowcopies.iterator(); it.hasNext();) {
			IManagedItem element = (IManagedItem) it.next();
            itemService.saveItem(element);
		}
	}

	/**
	 * Migrates the process settings of the given containers and copies the
	 * other content of their process data. Returns the working copies, which
	 * are saved when requested.
	 */
	public List migrateContent(List orglist, boolean save) throws TeamRepositoryException {
		// Each working copy is added to the result before its data changes, so the caller still
		// receives the containers already processed if a later one throws.
		List pcworkingcopies = new ArrayList();
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IMigrationDataStore mds = (IMigrationDataStore) getService(IMigrationDataStore.class);
        ProcessSettingsMigrationUtil psmu = new ProcessSettingsMigrationUtil(mds);

		for (Iterator it = orglist.iterator(); it.hasNext();) {
			IProcessContainer container = (IProcessContainer) it.next();
			container = (IProcessContainer) container.getWorkingCopy();
			pcworkingcopies.add(container);
			boolean databearer = container instanceof ITeamArea;
			// Team areas keep their settings under the settings key; project areas and process
			// definitions keep theirs under the compiled key. The flag passed to the settings
			// utility is true only for these non-team-area containers.
			String ppKey = databearer ? "com.ibm.team.internal.process.settings.xml"
					: "com.ibm.team.internal.process.compiled.xml";
			Map processData = container.getProcessData();
			IContent value = (IContent) processData.get(ppKey);
			if (value != null){
                try {
                    final String spec = createStringFromContent(value);
                    final String newSpec = psmu.migrateProcessSettings(container, spec, getVersionOfExportedData(), getCurrentVersion(), !databearer);
                    // Team area settings are rewritten only when the migration changed the text;
                    // for other containers the result is always stored again as new UTF-8 XML
                    // content.
                    if (!spec.equals(newSpec) || !databearer) {
                        IContent cc = createXMLContentFromString(newSpec, null);
                        processData.put(ppKey, cc);
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new TeamRepositoryException(e);
                }
            }

			Set entrySet = processData.entrySet();
			for (Iterator iter = entrySet.iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				// Every other non-null content entry is replaced by a newly stored copy; the
				// settings entry is skipped because it was handled above.
				if (key != null && !key.equals(ppKey)) {
					IContent content = (IContent) entry.getValue();
					if (content != null) {
                        IContent migratedContent = copyContent(content);
						processData.put(key,migratedContent);
					}
				}
			}
            if (save)
                itemService.saveItem(container);
        }
		return pcworkingcopies;
	}

	/**
	 * Fetches all items of the given query model.
     */
	private List/*<IItem>*/ fetchAllItems(IItemQueryModel model) throws TeamRepositoryException {
		List everything = new ArrayList();
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IQueryService queryService = doGetService(IQueryService.class);
		IItemQueryPage page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE);
		if (page.getResultSize() > 0) {
			addAllItems(page, everything, queryService);
		}
		return everything;
	}

	/**
	 * Appends items in query order: the first page comes from the given page, and later pages are
	 * requested with its token and the next start position. Example: 250 results are read as 100,
	 * 100 and 50.
	 */
	private void addAllItems(IItemQueryPage page, List everything, IQueryService queryService) throws TeamRepositoryException {
        IRepositoryItemService itemService = doGetService(IRepositoryItemService.class);
		List handles = page.getItemHandles();
		IItemHandle[] array = (IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]);
		IItemServiceIterator iter = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService, array, IRepositoryItemService.COMPLETE);
		while (iter.hasNext()) {
			IItem o = (IItem) iter.next();
			everything.add(o);
		}
		while (page.hasNext()) {
			int start = page.getNextStartPosition();
			page = (IItemQueryPage) queryService.fetchPage(page.getToken(), start, QUERY_PAGE_SIZE);
			handles = page.getItemHandles();
			array = (IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]);
			iter = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService, array, IRepositoryItemService.COMPLETE);
			while (iter.hasNext()) {
				IItem o = (IItem) iter.next();
				everything.add(o);
			}
		}
		
	}

	/**
	 * The bytes are decoded with the content's own character encoding; an encoding that is not
	 * supported raises UnsupportedEncodingException.
	 */
	protected String createStringFromContent(IContent content) throws TeamRepositoryException, UnsupportedEncodingException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		IContentService contentService = doGetService(IContentService.class);
		contentService.retrieveContent(content, bytes);
		String originalPS = new String(bytes.toByteArray(), content.getCharacterEncoding());
		return originalPS;
	}

	/**
	 * Stores the string as UTF-8 text/xml; when a reference content is given, its id is recorded
	 * as the predecessor, otherwise there is none.
	 */
	protected IContent createXMLContentFromString(String nuval, IContent refContent) throws TeamRepositoryException, UnsupportedEncodingException {
		byte[] cmpPSB = nuval.getBytes("UTF8");
		InputStream in = new ByteArrayInputStream(cmpPSB);
		UUID predecssorID = null;
		if (refContent != null) {
			predecssorID = refContent.getContentId();
		}
		HashCode hashcode;
		try {
			hashcode = HashCode.createHashCode(in);
			// The stream is reset after hashing, so the store reads it again from the first byte.
			in.reset();
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		return doGetService(IContentService.class).storeContent3("text/xml", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, in, cmpPSB.length, predecssorID, hashcode);
	}

	/**
	 * Wraps getService with an unchecked cast to the requested type, so callers need no cast.
	 */
	public <T> T doGetService(Class<T> clazz) {
		T gotService = (T) getService(clazz);
		return gotService;
	}
	protected void initializeMapping() {
		// no mapping.
	}
	
}
