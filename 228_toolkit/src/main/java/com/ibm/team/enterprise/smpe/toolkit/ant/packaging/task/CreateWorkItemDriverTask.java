/*
 * Builds the content of a service driver from the change sets linked to one or more work items. It
 * parses the workItemId and workItemIds attributes into integers, resolves them to work item
 * handles, opens each work item and collects the change sets referenced through the change_set
 * link type. It then sorts each change set's file changes, filters the files and gathers their
 * ancestor folders per component. It hands the component list and folder map to DriverComponent
 * before DriverContent reads the folder mapping, and it adds the collected files to the inherited
 * content list before the packaging file list is built. It ends by switching the task options to a
 * service-driver-only build.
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

import org.apache.tools.ant.Project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ant task to create a partial product from the work items associated with the change sets in a SCM repository.
 */
public class CreateWorkItemDriverTask extends AbstractDriverTask {

	/*
	 * Local attributes
	 */

	private String workItemId;
	/**
	 * Starts as an empty list and is replaced only by setWorkItemIds; doGetContent fails unless
	 * this list or workItemId holds at least one entry.
	 */
	private List<String> workItemIds = new ArrayList<String>();

	/*
	 * Attribute accessor methods
	 */
	protected final String getWorkItemId() {
		return this.workItemId;
	}

	/**
	 * The ID is kept as a string and parsed only in doGetContent, so a non-numeric value fails
	 * there with an invalid-integer error rather than here.
	 */
	public final void setWorkItemId(String workItemId) {
		this.workItemId = workItemId;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.workItemId);
		}
	}
	protected final List<String> getWorkItemIds() {
		return this.workItemIds;
	}

	/**
	 * Splits on commas without trimming, so "12,34" gives ["12","34"], while "12, 34" keeps " 34",
	 * which Integer.valueOf rejects later in doGetContent. An empty string leaves the current list
	 * unchanged.
	 */
	public final void setWorkItemIds(String workItemIds) {
		if (!workItemIds.equals("")) {
			this.workItemIds = new ArrayList<String>(Arrays.asList(workItemIds.split(",")));
		}
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), Integer.toString(this.workItemIds.size()));
		}
	}

	/**
	 * This task has no attributes beyond the shared ones, so the hook only traces entry and exit.
	 */
	protected void doAttributes() throws TeamRepositoryException {

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}

		// Nothing to do for this task

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, new MethodName() {}.getName());
		}
	}

	/**
	 * Gathers driver content from work item change sets; the numbered statistics calls time each
	 * phase.
	 */
	protected void doGetContent() throws TeamRepositoryException {

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}

		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE00, dbg);

		IVersionableManager vaManager = SCMPlatform.getWorkspaceManager(repository).versionableManager();

		IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
		IWorkItemWorkingCopyManager workItemCopyManager = workItemClient.getWorkItemWorkingCopyManager();

		// These three lists are parallel: a component's UUID index in componentUUID finds its
		// first seen handle in comHandleList and its item in componentList.
		List<String> componentUUID = new ArrayList<String>();
		List<IComponent> componentList = new ArrayList<IComponent>();
		List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>();

		// Holds the change set handles gathered from all work items; it is typed Object, so the
		// later loop keeps only IChangeSetHandle entries.
		List<Object> changeSetHandleList = new ArrayList<Object>();
		// Both UUID lists span every change set, so a file touched by several change sets is taken
		// at most once; the handle lists below them are rebuilt per change set.
		List<String> changedVersionableUUIDList = new ArrayList<String>();
		List<String> deletedVersionableUUIDList = new ArrayList<String>();

		List<IVersionable> contentList = new ArrayList<IVersionable>();
		// Caches parent folders by UUID across all change sets, so each folder is fetched once and
		// its ancestors are gathered only the first time it is seen.
		Map<String, IVersionable> foundFolderMap = new HashMap<String, IVersionable>();
		// Keyed by the first handle seen for a component, so folders from several change sets of
		// one component land in one list.
		Map<IComponentHandle, List<IVersionable>> folderMap = new HashMap<IComponentHandle, List<IVersionable>>();

		List<Integer> workItemIdList = new ArrayList<Integer>();
		List<IWorkItem> workItemList = new ArrayList<IWorkItem>();
		List<IWorkItemHandle> workItemHandleList = new ArrayList<IWorkItemHandle>();

		// Translate Work Item IDs to handles
		if (((this.workItemId == null || this.workItemId.equals("")) && (this.workItemIds.size() == 0))) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE, Common.COMMON_ATTRIBUTE_WORKITEMID));
		}

		// The single ID goes first in workItemIdList, ahead of the entries from workItemIds.
		if ((this.workItemId != null) && (!this.workItemId.equals(""))) {

			try {
				workItemIdList.add(Integer.valueOf(workItemId));
			} catch (NumberFormatException e) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_INVALID_ATTRIBUTE_INTEGER,
						Common.COMMON_ATTRIBUTE_WORKITEMID, workItemId));
			}
		}

		if (this.workItemIds.size() > 0) {
			// The index is declared outside the loop so the catch can name the failing entry: for
			// ["5","x"] parsing stops at i = 1 and the message reports "x".
			int i = 0;

			try {
				for (i = 0; i < this.workItemIds.size(); i++) {
					workItemIdList.add(Integer.valueOf(this.workItemIds.get(i)));
				}
			} catch (NumberFormatException e) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_INVALID_ATTRIBUTE_INTEGER,
						Common.COMMON_ATTRIBUTE_WORKITEMIDS, this.workItemIds.get(i)));
			}
		}

		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE12, dbg);

		// The integer IDs become handles in one call; only the returned handles are opened below.
		workItemHandleList = CCMWorkItem.getWorkItemHandles(workItemClient, workItemIdList, monitor, dbg);

		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE13, dbg);

		for (IWorkItemHandle workItemHandle : workItemHandleList) {

			// The handle is connected with the full profile first, because getWorkingCopy reads
			// from the connected copy.
			workItemCopyManager.connect(workItemHandle, IWorkItem.FULL_PROFILE, monitor);

			WorkItemWorkingCopy workItemWorkingCopy;
			try {
				// Open the work item
				workItemWorkingCopy = workItemCopyManager.getWorkingCopy(workItemHandle);
				IWorkItem workItem = workItemWorkingCopy.getWorkItem();
				workItemList.add(workItem);
			} catch (Exception e) {
				// Any failure while opening the working copy is wrapped in a
				// TeamRepositoryException that names this class.
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_GENERAL, this.getClass().getSimpleName()),
						e);
			}

			IWorkItemReferences workItemReferences = workItemWorkingCopy.getReferences();

			// Get list of descriptor types that are in the work item
			List<IEndPointDescriptor> endPointDescriptors = workItemReferences.getTypes();

			// Find Change Sets in the references
			for (IEndPointDescriptor endPointDescriptor : endPointDescriptors) {

				// Only reference groups whose link type ID matches the change set link type are
				// used; every other link type is skipped.
				if (!endPointDescriptor.getLinkType().getLinkTypeId()
						.equalsIgnoreCase("com.ibm.team.filesystem.workitems.change_set")) {
					continue;
				}

				// Found a change set, now get the snapshot
				List<IReference> snapshotReferences = workItemReferences.getReferences(endPointDescriptor);
				for (IReference snapshotReference : snapshotReferences) {
					// Each reference in a change set group is cast to an item reference and its
					// referenced item taken as a change set handle.
					IChangeSetHandle changeSetHandle = (IChangeSetHandle) ((IItemReference) snapshotReference).getReferencedItem();
					changeSetHandleList.add(changeSetHandle);
				}
			}

		}

		// If none of the work items links a change set, nothing can be packaged and the task
		// fails.
		if (changeSetHandleList.size() == 0) {
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_CHANGESET);
		}

		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE11, dbg);

		// Process each change set

		for (Object changeSetHandle : changeSetHandleList) {

			if (!(changeSetHandle instanceof IChangeSetHandle)) {
				continue;
			}

			List<IVersionableHandle> changedVersionableHandleList = new ArrayList<IVersionableHandle>();
			List<IVersionableHandle> deletedVersionableHandleList = new ArrayList<IVersionableHandle>();

			// Get all the DTO objects for each change set
			IChangeSet changeSet = SCMChangeset.getSnapshotChangeset(repository, (IChangeSetHandle) changeSetHandle, dbg);
			List<IChange> changes = changeSet.changes();

			IComponentHandle componentHandle = changeSet.getComponent();
			// Starts as this change set's own component handle and is replaced below by the first
			// handle recorded for the same component.
			IComponentHandle commonComponentHandle = componentHandle;
			IComponent component = (IComponent) repository.itemManager()
					.fetchCompleteItem(componentHandle, 0, monitor);

			Boolean componentContentFound = false;

			// Process only included/excluded components
			if ((this.hasExclude() && !this.getExclude().isEmpty() && this.getExclude().contains(component.getName()))
					|| (this.hasInclude() && !this.getInclude().isEmpty() && !this.getInclude().contains(component.getName()))) {
				continue;
			}

			// Reusing the first recorded handle keeps folderMap to one key per component even when
			// change sets return distinct handle objects.
			if (componentUUID.contains(component.getItemId().getUuidValue())) {
				commonComponentHandle = comHandleList.get(componentUUID.indexOf(component.getItemId().getUuidValue()));
			}

			// Categorize the change set files based on what action must be
			// taken
			for (IChange change : changes) {

				IVersionableHandle changeItemHandle = (IVersionableHandle) change.item();

				// Ignore missing items and folders
				if ((changeItemHandle == null) || (changeItemHandle instanceof IFolderHandle)) {
					continue;
				}

				switch (change.kind()) {

				case 0:

					// No change
					log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_NOCHANGE, changeItemHandle.getItemId().getUuidValue()),
							Project.MSG_VERBOSE);
					break;

				case 1:

					// Record added files once
					if (!changedVersionableUUIDList.contains(changeItemHandle.getItemId().getUuidValue())) {
						changedVersionableUUIDList.add(changeItemHandle.getItemId().getUuidValue());
						changedVersionableHandleList.add(changeItemHandle);
					}
					break;

				case 2:
				case 4:
				case 6:
				case 8:
				case 10:
				case 12:
				case 14:

					// These change kinds need an after state; a missing one stops the whole task
					// with an exception naming the item.
					if (change.afterState() != null) {

						if (!changedVersionableUUIDList.contains(changeItemHandle.getItemId().getUuidValue())) {

							// With content checking on, the before and after states are fetched
							// together and read back by position, 0 and 1; identical content, or
							// an after state matching the last merge state, skips the file through
							// continue, which moves to the next change.
							if (isCheckContent()) {
								List<IVersionableHandle> contentVersionableHandleList = new ArrayList<IVersionableHandle>();
								contentVersionableHandleList.add((IVersionableHandle) change.beforeState());
								contentVersionableHandleList.add((IVersionableHandle) change.afterState());
								List<IVersionable> contentVersionableList = vaManager
										.fetchCompleteStates(contentVersionableHandleList, monitor);

								IFileItem beforeState = (IFileItem) contentVersionableList.get(0);
								IFileItem afterState = (IFileItem) contentVersionableList.get(1);

								if (beforeState.getContent().sameContent(afterState.getContent())) {
									log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_CONTENT, beforeState.getName()),
											Project.MSG_VERBOSE);
									continue;
								}

								if (change.mergeStates().size() > 0) {
									List<IVersionableHandle> mergedVersionableHandleList = new ArrayList<IVersionableHandle>();
									mergedVersionableHandleList.add(
											(IVersionableHandle) change.mergeStates().get(change.mergeStates().size() - 1));

									List<IVersionable> mergedVersionableList = vaManager
											.fetchCompleteStates(mergedVersionableHandleList, monitor);

									IFileItem mergedAfterState = (IFileItem) mergedVersionableList.get(0);

									if (afterState.getContent().sameContent(mergedAfterState.getContent())) {
										log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_CONTENT, beforeState.getName()),
												Project.MSG_VERBOSE);
										continue;
									}
								}

							}
							// The UUID is recorded before the handle so later change sets treat
							// this file as a duplicate.
							changedVersionableUUIDList.add(changeItemHandle.getItemId().getUuidValue());
							changedVersionableHandleList.add(changeItemHandle);

						} else {
							log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_DUPLICATE,
									changeItemHandle.getItemId().getUuidValue()), Project.MSG_VERBOSE);
						}

					} else {
						throw new TeamRepositoryException(
								NLS.bind(Common.COMMON_EXCEPTION_FILE_AFTERSTATE, changeItemHandle.getItemId().getUuidValue()));
					}
					break;

				case 16:

					// If it has been added or changed, then remove from the
					// list
					if (changedVersionableUUIDList.contains(changeItemHandle.getItemId().getUuidValue())) {
						// Drops the handle only from this change set's list; its UUID stays in
						// changedVersionableUUIDList, so later changes to the file are still
						// treated as already seen.
						changedVersionableHandleList.remove(changeItemHandle);
					}

					if (!deletedVersionableUUIDList.contains(changeItemHandle.getItemId().getUuidValue())) {
						deletedVersionableUUIDList.add(changeItemHandle.getItemId().getUuidValue());
						deletedVersionableHandleList.add(changeItemHandle);
					}
					break;

				default:
					// Unknown change type
					IVersionable defaultFileItem = wsConnection.configuration(componentHandle).fetchCompleteItem(changeItemHandle,
							monitor);
					throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_FILE_UNKNOWN_CHANGETYPE,
							defaultFileItem.getName(), change.kind()));
				}

			}

			// Now process the changed files
			if (!changedVersionableHandleList.isEmpty()) {

				// Files are fetched through the change set's own component handle, not the shared
				// key used for folderMap.
				IConfiguration configuration = wsConnection.configuration(componentHandle);

				List<IVersionable> componentContentList = configuration.fetchCompleteItems(changedVersionableHandleList,
						monitor);

				List<IVersionable> fileFolderList = new ArrayList<IVersionable>();

				for (IVersionable fileVersionable : componentContentList) {

					// Ignore files that cannot be accessed
					if (fileVersionable == null) {
						log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_NOPERMISSION, "null"), Project.MSG_VERBOSE);
						continue;
					}

					// Name checks that throw are logged with the item's details and the file is
					// skipped, so one bad name does not stop the task.
					try {
						// Ignore hidden files
						if (FileUtilities.isHidden(fileVersionable.getName())) {
							log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_HIDDEN, fileVersionable.getName()), Project.MSG_VERBOSE);
							continue;
						}
					} catch (Exception e) {
						SCMVersionable.log(fileVersionable, dbg);
						log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_EXCEPTION, SCMVersionable.getMessageBinding(fileVersionable), e),
								Project.MSG_VERBOSE);
						continue;
					}

					try {
						// Ignore files without proper extension
						if (FileUtilities.isNoType(fileVersionable.getName())) {
							log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_FILETYPE, fileVersionable.getName()),
									Project.MSG_VERBOSE);
							continue;
						}
					} catch (Exception e) {
						SCMVersionable.log(fileVersionable, dbg);
						log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_EXCEPTION, SCMVersionable.getMessageBinding(fileVersionable), e),
								Project.MSG_VERBOSE);
						continue;
					}

					IFolder fileFolder = null;

					// Check if folder for current file is hidden
					IFolderHandle fileFolderHandle = (IFolderHandle) fileVersionable.getParent();

					String fileFolderUuid = fileFolderHandle.getItemId().getUuidValue();
					Boolean addToFolderList = false;

					if (foundFolderMap.containsKey(fileFolderUuid)) {
						fileFolder = (IFolder) foundFolderMap.get(fileFolderUuid);
					} else {
						fileFolder = (IFolder) wsConnection.configuration(componentHandle).fetchCompleteItem(fileFolderHandle,
								monitor);
						foundFolderMap.put(fileFolderUuid, fileFolder);
						addToFolderList = true;
					}

					// The folder is cached before this check, so later files in the same hidden
					// folder are also rejected here without another fetch.
					if (FileUtilities.isDirHidden(fileFolder.getName())) {
						log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_HIDDEN, fileVersionable.getName()), Project.MSG_VERBOSE);
						continue;
					}

					// Ignore files with a folder that has no resource
					// definition
					if (!fileFolder.getUserProperties().containsKey("team.enterprise.resource.definition")) {
						log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_RESOURCEUUID, fileVersionable.getName(),
								fileFolder.getName()), Project.MSG_VERBOSE);
						continue;
					}

					// Runs only on a folder's first sighting: the file's ancestors are located,
					// named folder handles other than zOSsrc are kept, fetched in full, and added
					// to this change set's folder list.
					if (addToFolderList) {

						List<IAncestorReport> ancestorReportList = wsConnection.configuration(componentHandle)
								.locateAncestors(Collections.singletonList((IVersionableHandle) fileVersionable.getItemHandle()),
										monitor);
						List<IVersionableHandle> versionableHandleList = new ArrayList<IVersionableHandle>();

						for (IAncestorReport ancestorReport : ancestorReportList) {
							for (INameItemPair nameItemPair : ancestorReport.getNameItemPairs()) {
								// Ignore unnamed items, zOSsrc folders and non-folder items
								if ((nameItemPair.getName() == null) || nameItemPair.getName().equalsIgnoreCase("zOSsrc")
										|| !(nameItemPair.getItem() instanceof IFolderHandle)) {
									continue;
								}
								versionableHandleList.add(nameItemPair.getItem());
							}
						}

						List<IVersionable> versionableList = wsConnection.configuration(componentHandle)
								.fetchCompleteItems(versionableHandleList, monitor);

						// Remove nulls for items that could not be fetched
						versionableList.removeAll(Collections.singleton(null));
						fileFolderList.addAll(versionableList);

					}

					// Add content file
					contentList.add(fileVersionable);
					componentContentFound = true;
				}

				// An existing folder list for the component is extended; otherwise this change
				// set's list becomes the entry.
				if (componentContentFound) {

					if (folderMap.containsKey(commonComponentHandle)) {
						folderMap.get(commonComponentHandle).addAll(fileFolderList);
					} else {
						folderMap.put(commonComponentHandle, fileFolderList);
					}
				}
			}

			// A component is recorded once, and only when at least one of its files passed every
			// filter, so the lists skip components with nothing packaged.
			if (componentContentFound) {
				if (!componentUUID.contains(component.getItemId().getUuidValue())) {
					componentUUID.add(component.getItemId().getUuidValue());
					componentList.add(component);
					comHandleList.add(componentHandle);
				}
			}

		}

		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE01, dbg);

		{
			DriverComponent driverComponent = new DriverComponent(this, dbg);
			// The partial component list and folderMap must be set before DriverContent reads the
			// packaging folder map below.
			driverComponent.getPartialComponentList(componentList, folderMap);
		}

		// Get and log the folder mapping
		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE02, dbg);

		DriverContent driverContent = new DriverContent(this, dbg);
		driverContent.getPackagingFolderMap();
		driverContent.logPackagingFolderMap();

		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE04, dbg);

		// Add content from change sets
		this.getContentList().addAll(contentList);

		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE05, dbg);

		// Log the rest of the files being delivered
		driverContent.getPackagingFileList();
		driverContent.logPackagingFileList();

		Statistics.logTiming(Messages.PKG_STATISTICS_CREATE06, dbg);

		// Build a service driver only
		this.setOptionBuildElementsJclin(false);
		this.setOptionBuildElementsMcscpyrt(false);
		this.setOptionBuildElementsPackage(false);
		this.setOptionBuildServiceDriver(true);

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, new MethodName() {}.getName());
		}
	}
}
