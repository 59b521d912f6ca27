/*
 * Builds the input for an SMP/E service driver from work items. It parses the workItemId and
 * workItemIds attributes into integers, resolves them to work items, and follows only their
 * change-set links. Each linked change set is fetched and filtered by the inherited component
 * include and exclude lists. Its file changes are sorted into changed and deleted items: a file
 * already taken from an earlier change set is dropped, and when content checking is on, a change
 * that leaves the content the same is skipped. Changed files whose parent folder carries the
 * resource definition property go into a local content list, and the ancestor folders of each
 * newly seen parent are gathered per component. DriverComponent gets the components and folders,
 * DriverContent builds its folder map, and the inherited content list gets the local files before
 * the packaging file list is derived and the options are set for a service-driver-only build.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

import com.ibm.team.build.extensions.client.util.CCMWorkItem;
import com.ibm.team.build.extensions.client.util.SCMChangeset;
import com.ibm.team.build.extensions.client.util.SCMVersionable;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util.DriverComponent;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util.DriverContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates a System Modification Program/Extended (SMP/E) service driver from the files changed by the change sets that are linked to
 * the given work items. The work items are specified with the workItemId attribute, the comma-separated workItemIds attribute, or both.
 */
public class CreateWorkItemDriverTask extends AbstractDriverTask {
    
    /**
     * Attributes:
     */
    private String workItemId;
    /**
     * Starts as an empty list rather than null, so the size checks in doGetContent work when the
     * workItemIds attribute is never set or is set to an empty string.
     */
    private List<String> workItemIds    = new ArrayList<String>();
    
    /**
     * No additional attributes are verified for this task.
     * 
     * @throws TeamRepositoryException
     *             throws if there are any exceptions or error from the build
     */
    protected void doAttributes() throws TeamRepositoryException {
        // Trace entry and exit bracket an empty body; doGetContent checks the work item attributes
        // itself when it starts.
        if (dbg.isTrace()) { Debug.enter(dbg, simpleName, new MethodName(){}.getName()); }
        

        if (dbg.isTrace()) { Debug.lvmth(dbg, simpleName, new MethodName(){}.getName()); }
    }

    /**
     * Collects the content for the work item driver file.
     * 
     * @throws TeamRepositoryException
     *             throws if there are any exceptions or error from the build
     */
    @SuppressWarnings("restriction")
    protected void doGetContent() throws TeamRepositoryException {
        // Trace-only entry marker; the matching exit marker is logged at the end of the method, so
        // an exception thrown on the way leaves no exit record.
        if (dbg.isTrace()) { Debug.enter(dbg, simpleName, new MethodName(){}.getName()); }
      
        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE00, dbg);
        
        // The versionable manager is used only when content checking is on, to fetch before, after
        // and merge states for comparison.
        IVersionableManager vaManager = SCMPlatform.getWorkspaceManager(repository).versionableManager();
        // The work item client gives the working copy manager, which must connect to each handle
        // before getWorkingCopy is called on it.
        IWorkItemClient woClient = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
        IWorkItemWorkingCopyManager woWorkingCopyManager = woClient.getWorkItemWorkingCopyManager();
        
        // componentUUID, componentList and comHandleList are parallel lists appended together, so
        // one index finds a component's UUID, item and first-seen handle.
        List<String> componentUUID = new ArrayList<String>();
        List<IComponent> componentList = new ArrayList<IComponent>();
        List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>();
        // Typed as Object; the loop that reads it checks each entry with instanceof
        // IChangeSetHandle before using it.
        List<Object> changeSetHandleList = new ArrayList<Object>();
        // UUIDs of files already accepted in any change set; this is what drops a file when a
        // later change set changes it again.
        List<String> changedVersionableUUIDList = new ArrayList<String>();
        List<String> deletedVersionableUUIDList = new ArrayList<String>();
        List<IVersionable> contentList = new ArrayList<IVersionable>();
        // Cache of parent folders keyed by folder UUID across all change sets, so each folder is
        // fetched and its ancestors located only once.
        Map<String, IVersionable> foundFolderMap = new HashMap<String, IVersionable>();
        // Ancestor folders gathered per component, keyed by the handle of the first change set
        // seen for that component.
        Map<IComponentHandle, List<IVersionable>> folderMap = new HashMap<IComponentHandle, List<IVersionable>>();
        List<Integer> workItemIdList = new ArrayList<Integer>();
        List<IWorkItem> workItemList = new ArrayList<IWorkItem>();
        List<IWorkItemHandle> workItemHandleList = new ArrayList<IWorkItemHandle>();

        
        /**
         * Check that the attributes is specified
         */
        if ((workItemId==null || workItemId.equals("")) && workItemIds.size()==0 ) {
            // Thrown before any repository call when neither attribute gives an id; an empty
            // workItemId with a non-empty workItemIds list is accepted.
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE, Common.COMMON_ATTRIBUTE_WORKITEMID, new Object[] {}));
        }
        
        // The single id goes first, so its work item comes before the list entries in
        // workItemIdList.
        if (workItemId!=null && !workItemId.equals("")) {
            try {
                workItemIdList.add(Integer.valueOf(workItemId));
            } catch (NumberFormatException e) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_INVALID_ATTRIBUTE_INTEGER, Common.COMMON_ATTRIBUTE_WORKITEMID, 
                                                           new Object[] { workItemId}));
            } 
        }
        
        // Declared outside the loop so the catch block can report the entry that failed; for
        // "12,abc" the loop stops at i=1 and the message names "abc".
        int i = 0;
        if (workItemIds.size()>0) {
            try {
                for ( i = 0; i<workItemIds.size(); i++ ) {
                    // Entries are not trimmed after the comma split, so "12, 34" fails on " 34"
                    // because Integer.valueOf rejects the leading space.
                    workItemIdList.add(Integer.valueOf(workItemIds.get(i)));
                }
            } catch (NumberFormatException e) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_INVALID_ATTRIBUTE_INTEGER, Common.COMMON_ATTRIBUTE_WORKITEMIDS, 
                                                           new Object[] { workItemIds.get(i)}));
            } 
        }
        
        /**
         * This is to get the IWorkItemHandles
         */
        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE12, dbg);
        // Turns the numeric ids into work item handles; the rest of the method works only with
        // these handles.
        workItemHandleList = CCMWorkItem.getWorkItemHandles(woClient, workItemIdList, monitor, dbg);
        
        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE13, dbg);
        for (IWorkItemHandle workItemHandle : workItemHandleList ) {
            // Connecting with the full profile loads every attribute and the references, which
            // getWorkingCopy and getReferences then read.
            woWorkingCopyManager.connect(workItemHandle, IWorkItem.FULL_PROFILE, monitor);
            
            IWorkItem workItem = null;
            WorkItemWorkingCopy workItemWorkingCopy = null;
            try {
                workItemWorkingCopy =  woWorkingCopyManager.getWorkingCopy(workItemHandle);
                workItem = workItemWorkingCopy.getWorkItem(); 
                workItemList.add(workItem);
            } catch (Exception e) {
                // Any failure getting the working copy or its work item is wrapped, with the cause
                // kept, in a TeamRepositoryException named after this task class.
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_GENERAL, this.getClass().getSimpleName()), e);
            }
            
            // References are grouped by end point type; only the type whose link type id is the
            // change-set link is followed, and all other link types are skipped.
            IWorkItemReferences workItemReferences = workItemWorkingCopy.getReferences();
            List<IEndPointDescriptor> endPointDescriptors = workItemReferences.getTypes();
            for (IEndPointDescriptor endPointDescriptor : endPointDescriptors ) {
                if (!endPointDescriptor.getLinkType().getLinkTypeId().equalsIgnoreCase("com.ibm.team.filesystem.workitems.change_set")) {
                    continue;
                }

                List<IReference> snapshotReferences = workItemReferences.getReferences(endPointDescriptor);
                for (IReference snapshotReference : snapshotReferences) {
                    // Each reference of a change-set link is taken to be an item reference whose
                    // referenced item is a change set handle.
                    IChangeSetHandle changeSetHandle = (IChangeSetHandle)((IItemReference)snapshotReference).getReferencedItem();
                    changeSetHandleList.add(changeSetHandle);
                }
            }
        }
        
        // This check covers all work items together: the build fails only when none of them links
        // to a change set, before any component filtering.
        if (changeSetHandleList.size()==0) {
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_CHANGESET);
        }

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE11, dbg);
        for (Object changeHandle : changeSetHandleList) {
            if (!(changeHandle instanceof IChangeSetHandle)) {
                continue;
            }
            List<IVersionableHandle> changedVersionableHandleList = new ArrayList<IVersionableHandle>();
            List<IVersionableHandle> deletedVersionableHandleList = new ArrayList<IVersionableHandle>();
            // Each change set is fetched in full so its list of changes and owning component can
            // be read.
            IChangeSet changeSet = SCMChangeset.getSnapshotChangeset(repository, (IChangeSetHandle)changeHandle, dbg);
            List<IChange> changes = changeSet.changes();
            
            IComponentHandle componentHandle = changeSet.getComponent();
            IComponentHandle commonComponentHandle = componentHandle;
            
            // The complete component is needed for its name, used by the include and exclude
            // filters, and its UUID, used to merge change sets of one component.
            IComponent component =
                    (IComponent)repository.itemManager()
                            .fetchCompleteItem(componentHandle, 0, monitor);
            // Becomes true only once a file of this change set passes every filter; it controls
            // whether folders and the component are recorded.
            Boolean componentContentFound = false;

            
            
            // Skips the change set when the exclude list is non-empty and names the component, or
            // when the include list is non-empty and does not name it; empty lists filter nothing.
            if (!this.getExclude().isEmpty() && this.getExclude().contains(component.getName()) ||
                    !this.getInclude().isEmpty() && !this.getInclude().contains(component.getName())) {
               continue;
            }
            // A component seen in an earlier change set reuses that first handle, so its folders
            // collect under a single folderMap key.
            if (componentUUID.contains(component.getItemId().getUuidValue())) {
                commonComponentHandle = comHandleList.get(componentUUID.indexOf(component.getItemId().getUuidValue()));
            }
            
            /**
             * Collect the changed and deleted versionables of the change set
             */
            for (IChange change : changes) {
                IVersionableHandle versionableHandle = (IVersionableHandle)change.item();
                // Changes without an item and changes to folders are skipped, so only file items
                // reach the switch.
                if (versionableHandle==null || versionableHandle instanceof IFolderHandle) {
                    continue;
                }

                // The kind values are matched as plain numbers: 0 is only logged, 1 is added
                // without a content check, the even kinds from 2 to 14 go through the after-state
                // and content checks, 16 moves the file to the deleted lists, and any other value
                // ends the build.
                switch (change.kind()) {
                    case 0:
                        log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_NOCHANGE, versionableHandle.getItemId().getUuidValue(), new Object[] { }), 3);
                        break;
                    case 1:
                        // The shared UUID list keeps a file from being added twice, even when it
                        // appears in several change sets.
                        if (!changedVersionableUUIDList.contains(versionableHandle.getItemId().getUuidValue())) {
                            changedVersionableUUIDList.add(versionableHandle.getItemId().getUuidValue());
                            changedVersionableHandleList.add(versionableHandle);
                        }
                        break;
                    case 2:
                    case 4:
                    case 6:
                    case 8:
                    case 10:
                    case 12:
                    case 14:
                        // Each of these kinds must have an after state; without one the whole
                        // build stops with an exception.
                        if (change.afterState() == null) {
                            throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_FILE_AFTERSTATE, versionableHandle.getItemId().getUuidValue(), new Object[] { }));
                        } else if (changedVersionableUUIDList.contains(versionableHandle.getItemId().getUuidValue())) {
                            // The file is already taken from an earlier change; the break leaves
                            // the switch so it is not added again.
                            log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_DUPLICATE, versionableHandle.getItemId().getUuidValue(), new Object[] { }), 3);
                            break;
                        } else {
                            // The before and after states are fetched together, and the result
                            // list keeps that order, so index 0 is the before state and index 1 is
                            // the after state.
                            if (isCheckContent()) {
                                List<IVersionableHandle> contentVersionableHandleList = new ArrayList<IVersionableHandle>();
                                contentVersionableHandleList.add(change.beforeState());
                                contentVersionableHandleList.add(change.afterState());
                                List<IVersionable> contentVersionableList = vaManager.fetchCompleteStates(contentVersionableHandleList, monitor);
                    
                                IFileItem beforeState = (IFileItem)contentVersionableList.get(0);
                                IFileItem afterState = (IFileItem)contentVersionableList.get(1);
                                if (beforeState.getContent().sameContent(afterState.getContent()) ) {
                                    log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_CONTENT, beforeState.getName(), new Object[] { }), 3);
                                    // The break leaves the switch before the add below, so a
                                    // change that leaves the content as it was is not packaged.
                                    break;
                                }
                                // When there are merge states, only the last one is compared with
                                // the after state; if they match, the file is skipped in the same
                                // way.
                                if (change.mergeStates().size() > 0 ) {
                                    List<IVersionableHandle> mergedVersionableHandleList =  new ArrayList<IVersionableHandle>();
                                    mergedVersionableHandleList.add((IVersionableHandle)change.mergeStates().get(change.mergeStates().size()-1));
                                    List<IVersionable> mergedVersionableList = vaManager.fetchCompleteStates(mergedVersionableHandleList, monitor);
                                    IFileItem mergedAfterState = (IFileItem)mergedVersionableList.get(0);
                                    if (afterState.getContent().sameContent(mergedAfterState.getContent()) ) {
                                        log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_CONTENT, beforeState.getName(), new Object[] { }), 3);
                                        break;
                                    }
                                }
                            }
                            changedVersionableUUIDList.add(versionableHandle.getItemId().getUuidValue());
                            changedVersionableHandleList.add(versionableHandle);
                        }
                        break;
                    case 16:
                        // The handle is taken out of this change set's changed list only; its UUID
                        // stays in the shared changed list.
                        if (changedVersionableUUIDList.contains(versionableHandle.getItemId().getUuidValue())) {
                            changedVersionableHandleList.remove(versionableHandle);
                        }
                        if (!deletedVersionableUUIDList.contains(versionableHandle.getItemId().getUuidValue())) {
                            deletedVersionableUUIDList.add(versionableHandle.getItemId().getUuidValue());
                            deletedVersionableHandleList.add(versionableHandle);
                        }
        
                        break;
                    default:
                        // The item is fetched only to get its name for the error message about the
                        // unknown kind.
                        IVersionable defaultFileItem = (IVersionable)wsConnection.configuration(componentHandle)
                                                               .fetchCompleteItem(versionableHandle, monitor);
        
                        throw new TeamRepositoryException(
                                NLS.bind(Common.COMMON_EXCEPTION_FILE_UNKNOWN_CHANGETYPE,
                                         defaultFileItem.getName(), new Object[] { change.kind() }));
                    }
                }
            /**
             * Fetch the versionables changed in this componentHandle and add them to the content list
             */
            if (!changedVersionableHandleList.isEmpty()) {
                // The changed files are fetched in one call from the configuration of the change
                // set's own component.
                IConfiguration configuration = wsConnection.configuration(componentHandle);
                List<IVersionable> componentContentList =
                        (List<IVersionable>) configuration.fetchCompleteItems(changedVersionableHandleList, monitor);
                                        
                /** 
                 *  for each componentContent in the componentContentList load the file into the contentList.
                 */
                List<IVersionable> fileFolderList = new ArrayList<IVersionable>();
                for (IVersionable fileVersionable : componentContentList) {
                    if (fileVersionable == null) {
                        // A null entry in the fetched list is logged with the literal name "null"
                        // and skipped.
                        log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_NOPERMISSION, "null", new Object[] {}), 3);
                        continue;
                    }

                    try {
                        // Skip processing of hidden files.
                        if (FileUtilities.isHidden(fileVersionable.getName())) {
                            log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_HIDDEN, fileVersionable.getName(), new Object[] {}), 3);
                            continue;
                        }
                    } catch (Exception e) {
                        SCMVersionable.log(fileVersionable, dbg);
                        log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_EXCEPTION, SCMVersionable.getMessageBinding(fileVersionable), new Object[] { e }), 3);
                        // Continue processing the next file in the change set list.
                        continue;
                    }

                    try {
                        // Skip processing of no type files.
                        if (FileUtilities.isNoType(fileVersionable.getName())) {
                            log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_FILETYPE, fileVersionable.getName(), new Object[] {}), 3);
                            continue;
                        }
                    } catch (Exception e) {
                        SCMVersionable.log(fileVersionable, dbg);
                        log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_EXCEPTION, SCMVersionable.getMessageBinding(fileVersionable), new Object[] { e }), 3);
                        // Continue processing the next file in the change set list.
                        continue;
                    }

                    /**
                     * Get the parent folder, and its ancestors the first time it is found
                     */
                    IVersionable fileVersionableFolder = null;
                    IFolderHandle fileFolderHandle = fileVersionable.getParent();
                    String fileFolderUuid=fileFolderHandle.getItemId().getUuidValue();
                    Boolean addToFolderList = false;
                    // addToFolderList is set only on the first sighting of a parent folder, so
                    // ancestors are located once per folder for the whole run.
                    if ( foundFolderMap.containsKey(fileFolderUuid) ) {
                        fileVersionableFolder = foundFolderMap.get(fileFolderUuid);
                    } else {
                        fileVersionableFolder = (IVersionable)wsConnection.configuration(componentHandle).fetchCompleteItem(fileFolderHandle, monitor);
                        foundFolderMap.put(fileFolderUuid, fileVersionableFolder);
                        addToFolderList = true;                        
                    }
                    // Skip processing of files in hidden folders.
                    if (FileUtilities.isDirHidden(((IFolder)fileVersionableFolder).getName())) {
                        log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_HIDDEN, fileVersionable.getName(), new Object[] {}), 3);
                        continue;
                    }

                    IFolder fileFolder = (IFolder)fileVersionableFolder;
                    // Files are packaged only when their parent folder has the resource definition
                    // user property; other files are logged with the folder name and skipped.
                    if (!fileFolder.getUserProperties().containsKey("team.enterprise.resource.definition")) {
                        log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_RESOURCEUUID, fileVersionable.getName(), new Object[] { fileFolder.getName() }), 3);
                        continue;
                    }
                    if (addToFolderList) {
                        // Locates the ancestors of the file itself, not of its folder, so the
                        // parent folder is among the folder handles returned.
                        List<IAncestorReport> ancestorReportList = wsConnection.configuration(componentHandle).locateAncestors(Collections.singletonList(fileVersionable.getItemHandle()), monitor);
                        List<IVersionableHandle> versionableHandleList = new ArrayList<IVersionableHandle>();
                        for (IAncestorReport ancestorReport : ancestorReportList) {
                            for (INameItemPair nameItemPair : ancestorReport.getNameItemPairs()) {
                                // Path segments with no name, or named zOSsrc in any letter case,
                                // are left out; of the rest, only folder handles are kept.
                                if ((nameItemPair.getName() == null) || nameItemPair.getName().equalsIgnoreCase("zOSsrc")) {
                                    continue;
                                }
                                if (nameItemPair.getItem() instanceof IFolderHandle) 
                                { 
                                    versionableHandleList.add(nameItemPair.getItem()); 
                                }
                            }
                        }
                        List<IVersionable> versionableList = wsConnection.configuration(componentHandle).fetchCompleteItems(versionableHandleList, monitor);
                        // Items that could not be fetched come back as null and are removed before
                        // the folders are added to this change set's list.
                        versionableList.removeAll(Collections.singleton(null));
                        fileFolderList.addAll(versionableList);
                    }
                    // Reached only after every skip above has been passed; the file is added and
                    // the component is marked as having content.
                    contentList.add(fileVersionable);
                    componentContentFound = true;
                }
                if (componentContentFound) {
                    // The first change set's folder list becomes the map value, and later change
                    // sets of the same component add their folders to that list.
                    if (folderMap.containsKey(commonComponentHandle)) {
                        folderMap.get(commonComponentHandle).addAll(fileFolderList);
                    } else {
                        folderMap.put(commonComponentHandle, fileFolderList);
                    }
                }
            }
            
            /**
             * Add the component to the componentList
             */
            if (componentContentFound && !componentUUID.contains(component.getItemId().getUuidValue())) {
                // A component is recorded once, and only when at least one of its files passed the
                // filters; its handle is kept for the lookup by index.
                componentUUID.add(component.getItemId().getUuidValue());
                componentList.add(component);
                comHandleList.add(componentHandle);
            }
        }
        

        /**
         * Set up the components and folders that contain changed content
         */
        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE01, dbg);
        // Hands DriverComponent only the components that have content, together with the ancestor
        // folders gathered for each.
        DriverComponent driverComponent = new DriverComponent(this, dbg);
        driverComponent.getPartialComponentList(componentList, folderMap);

        /**
         * Interrogate the source control management system to determine the content for the driver file.
         */
        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE02, dbg);
        DriverContent driverContent = new DriverContent(this, dbg);
        // The folder map is built and logged after the component list is set, in the same order as
        // the product driver task uses.
        driverContent.getPackagingFolderMap();
        driverContent.logPackagingFolderMap();

        /** 
         *  add the collected changed files to the contentList.
         */
        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE04, dbg);
        // The collected files join the inherited content list before getPackagingFileList runs,
        // since that call filters this list into the packaging file list.
        getContentList().addAll(contentList);
        
        /** 
         *  utilize the packaging folder map to filter the contentList into 
         *  a packaging file list.
         */
        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE05, dbg);
        driverContent.getPackagingFileList();
        driverContent.logPackagingFileList();

        /**
         * Build only the service driver
         */
        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE06, dbg);
        // The elements JCLIN, MCSCPYRT and package builds are switched off and the service driver
        // build is switched on, whatever values were set before.
        setOptionBuildElementsJclin(false);
        setOptionBuildElementsMcscpyrt(false);
        setOptionBuildElementsPackage(false);
        setOptionBuildServiceDriver(true);

        if (dbg.isTrace()) { Debug.lvmth(dbg, simpleName, new MethodName(){}.getName()); }
    }

    
    /**
     * Returns the single work item id.
     * 
     * @ant.attribute.group property="workItemId"
     */
    protected final String getWorkItemId() {
        return workItemId;
    }

    /**
     * Sets the single work item id.
     * 
     * @ant.attribute.group property="workItemId"
     * @ant.attribute property="workItemId" notes="One workItemId to be used in selecting files for inclusion in the work item driver build."
     */
    public final void setWorkItemId(String workItemId) {
        // Stored as given; doGetContent later checks it for null or empty and parses it as an
        // integer.
        this.workItemId = workItemId;
        if (dbg.isTrace()) { Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.workItemId); }
    }

    /**
     * Returns the list of work item ids.
     * 
     * @ant.attribute.group property="workItemIds"
     */
    protected final List<String> getWorkItemIds() {
        return workItemIds;
    }

    /**
     * Sets the list of work item ids from a comma-separated string.
     * 
     * @ant.attribute.group property="workItemIds"
     * @ant.attribute property="workItemIds" notes="Comma-separated workItemIds to be used in selecting files for inclusion in the work item driver build."
     */
    public final void setWorkItemIds(String workItemIds) {
        // An empty string leaves the current list as it is; for "101,102" the list becomes ["101",
        // "102"], replacing any earlier value.
        if (!workItemIds.equals("")) {
            this.workItemIds = new ArrayList<String>(Arrays.asList(workItemIds.split(",")));
        }
        // The trace logs the number of ids rather than the ids themselves.
        if (dbg.isTrace()) { Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.workItemIds.size()); }
    }

}
