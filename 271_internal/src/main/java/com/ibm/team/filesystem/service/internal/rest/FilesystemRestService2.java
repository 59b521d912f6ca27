/*
 * Serves two REST operations over the SCM repository. Blame turns request id strings into item
 * handles and returns the ids of the change sets the filesystem service reports. Stream update
 * takes parallel per-item arrays and checks them, then locks one stream component and turns each
 * entry into a save or delete on one commit parameter. It commits that parameter by atomic stream
 * update, releases the locks the caller asked to drop and returns the new change set id. Folders
 * saved earlier in a batch are kept in a map under path keys, so later entries can name them as
 * parents.
 */
package com.ibm.team.filesystem.service.internal.rest;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.IFilesystemService;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.internal.FilesystemFactory;
import com.ibm.team.filesystem.common.internal.FilesystemPackage;
import com.ibm.team.filesystem.common.internal.rest.IFilesystemRestService2;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.Versionable;
import com.ibm.team.scm.common.internal.dto.ComponentLocks;
import com.ibm.team.scm.common.internal.dto.ContributorLocks;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.common.internal.dto.LockParameter;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.WorkspaceImportResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceLocks;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.internal.IScmFsService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

public class FilesystemRestService2 extends AbstractService implements IFilesystemRestService2 {

    /**
     * Prefix of a parent id that names a folder saved earlier in the same update batch, rather
     * than an existing folder id.
     */
    public static final String PATH_COLON = "path:"; //$NON-NLS-1$
    public static final String SLASH = String.valueOf('/');
    private IFilesystemService getFilesystemService() {
        return (IFilesystemService) getService(IFilesystemService.class);
    }

    /**
     * Either a workspace plus component or a baseline selects the configuration; the optional file
     * state and change set ids narrow the query. The returned array holds change set UUID strings
     * in the same order the service returned them, since filling it from the end does not reverse
     * it.
     */
    public String[] getBlame(ParmsGetBlame parms) throws TeamRepositoryException {
        validate(parms);
        UUID itemId = UUID.valueOf(parms.fileItemId);
        UUID stateId =  (parms.fileStateId == null) ? null : UUID.valueOf(parms.fileStateId);
        IFileItemHandle fh = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(itemId, stateId);
        IChangeSetHandle cs = (parms.changeSetItemId == null) ? null
        	:(IChangeSetHandle)
            IChangeSet.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.changeSetItemId), null);
        IChangeSetHandle[] resultCS;
        if (parms.workspaceItemId != null) {
            IWorkspaceHandle ws = (IWorkspaceHandle)
            IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.workspaceItemId), null);
            IComponentHandle cmp = (IComponentHandle)
            IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.componentItemId), null);
            resultCS = getFilesystemService().getBlameWS(ws, cmp, fh, cs, null, null);
        } else {
            IBaselineHandle bh = (IBaselineHandle)
            IBaseline.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.baselineItemId), null);
            resultCS = getFilesystemService().getBlame(bh, fh, cs, null, null);
        }
        String[] result = new String[resultCS.length];
        for (int i = resultCS.length - 1; i >= 0; --i) {
            result[i] = resultCS[i].getItemId().getUuidValue();
        }
        return result;
    }

    /**
     * Requires a file id and exactly one of baseline or workspace, and requires a component id
     * exactly when a workspace id is given. For example, workspace plus component passes, baseline
     * plus component fails the second check, and baseline plus workspace fails the first.
     */
    private void validate(ParmsGetBlame parms) throws TeamRepositoryException {
        required(parms.fileItemId, "fileItemId"); //$NON-NLS-1$
        if ((parms.baselineItemId == null) == (parms.workspaceItemId == null)) {
            throw new IllegalArgumentException(Messages.getString("FilesystemRestService.1")); //$NON-NLS-1$
        }
        if ((parms.workspaceItemId == null) != (parms.componentItemId == null)) {
            throw new IllegalArgumentException(Messages.getString("FilesystemRestService.2")); //$NON-NLS-1$
        }
    }

    /**
     * Shared null check that puts the parameter name into the localized error message.
     */
    private void required(Object value, String parmName) {
        if (value == null) {
            throw new IllegalArgumentException(
                    NLS.bind(Messages.getString("FilesystemRestService.0"), parmName)); //$NON-NLS-1$
        }
    }

    /**
     * Validation runs before the transaction, so malformed arrays fail before any lock is taken.
     * The parents map lives outside the runnable and collects folders saved in this call; it is
     * sized to the entry count because each entry adds at most one folder.
     */
    public String postUpdateStream(final ParmsUpdateStream parms) throws TeamRepositoryException {
        validate(parms);
        final int instructionCount = parms.instruction.length;
        final Map<String, IFolderHandle> parents = new HashMap<String, IFolderHandle>(instructionCount);
        return (String) runInTransaction(false, new ITransactionRunnable<String>() {
            // Component item, fetched on the first entry whose parent is the root marker and then
            // reused for the rest of the batch.
            IComponent component = null;

            public String run() throws TeamRepositoryException {
                IWorkspaceHandle streamHandle = (IWorkspaceHandle)
                IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.streamId), null);
                IComponentHandle componentHandle = (IComponentHandle)
                IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.componentId), null);
                ICommitParameter instruction = ICommitParameter.FACTORY.create();
                IScmFsService scmFsService = (IScmFsService) getService(IScmFsService.class);
                IScmItemService itemService = (IScmItemService) getService(IScmItemService.class);
                IScmService scmService = (IScmService) getService(IScmService.class);
                {
                    // The component is locked in the stream before any instruction is built; the
                    // commit and the later unlock work on the same stream and component pair.
                    Collection<IComponentHandle> componentList = Collections.singletonList(componentHandle);
                    scmFsService.lock(null, Collections.singletonMap(streamHandle, componentList));
                }
                List<IVersionableHandle> toUnlock = new ArrayList<IVersionableHandle>();
                List<IFolderHandle> toUnlockSubtree = new ArrayList<IFolderHandle>();
                // Entries are handled strictly in array order. This matters because an entry may
                // name as its parent a folder saved by an earlier entry through a path key.
                // Instructions other than UPDATE and DELETE are skipped without error.
                for (int i = 0; i < instructionCount; i++) {
                    String instruct = parms.instruction[i];
                    boolean unlockWhenDone = parms.unlockWhenDone[i];
                    String typeName = parms.versionableItemType[i];
                    String namespaceURI = parms.versionableNamespace[i];
                    String parmsItemId = parms.versionableItemId[i];
                    // the placeholder item id stands for a new item that gets a generated id
                    UUID itemId = (parmsItemId.equals("_xf9MgJcPEd6rDbE8csAykA")) ? UUID.generate() : UUID.valueOf(parmsItemId); //$NON-NLS-1$
                    // The item type is looked up in the registry by the given name and namespace,
                    // and it decides what kind of item is created or deleted.
                    IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(typeName, namespaceURI);
                    if (instruct.equals("UPDATE")) { //$NON-NLS-1$
                        update(parms, parents, componentHandle, streamHandle,
								instruction, itemService, scmService, toUnlock, i,
								unlockWhenDone, typeName, namespaceURI, itemId,
								itemType);
                    } else if (instruct.equals("DELETE")) { //$NON-NLS-1$
                        delete(instruction, toUnlock, toUnlockSubtree,
								unlockWhenDone, itemId, itemType);
                    }
                }
                // Deleted folders marked for unlocking also release their descendants. These are
                // resolved from the current stream configuration, before the commit below runs.
                if ( ! toUnlockSubtree.isEmpty()) {
                    ServiceConfigurationProvider provider =
                        ServiceConfigurationProvider.FACTORY.create(streamHandle, componentHandle);
                    List<IVersionableHandle> descendants = scmFsService.configurationRetrieveAllDescendants(provider, toUnlockSubtree);
                    toUnlock.addAll(descendants);
                }
                IScmService scm = (IScmService) getService(IScmService.class);
                // All queued saves and deletes go in as one atomic update with the request's
                // comment. The first client object of the response is read as the import result
                // that carries the new change set.
                IObjectsResponse objectsResponse = scm.atomicStreamUpdate(streamHandle, componentHandle,
                		parms.changeSetComment, instruction, null, null);
                WorkspaceImportResult result = (WorkspaceImportResult)
                        objectsResponse.getClientObjects()[0];


                // Locks are released only after the commit returns; if it throws, control leaves
                // before this point and nothing is unlocked here.
                if (!toUnlock.isEmpty()) {
                    unlock(streamHandle, componentHandle, toUnlock, scm);
                }
                IChangeSet cs = (IChangeSet)result.getItem();
                return cs.getItemId().getUuidValue();
            }

			// Builds a new versionable of the given type under the entry's id and resolves its
			// parent and name. For filesystem file items it also fills the timestamp, executable
			// flag, content type and content. The item is queued for saving and, when asked, for
			// unlocking.
			private void update(final ParmsUpdateStream parms,
					final Map<String, IFolderHandle> parents,
					IComponentHandle componentHandle, IWorkspaceHandle stream,
					ICommitParameter instruction, IScmItemService itemService,
					IScmService scmService, List<IVersionableHandle> toUnlock,
					int i, boolean unlockWhenDone, String typeName,
					String namespaceURI, UUID itemId, IItemType itemType)
					throws TeamRepositoryException {
				IVersionable versionable = (IVersionable) itemType.createItem();
				((Versionable)versionable).setItemId(itemId);
				String parentId = parms.parentId[i];
				String nameInParent = parms.nameInParent[i];
				IFolderHandle parentHandle = getParentHandle(parentId,
						nameInParent, versionable, stream, componentHandle,
						scmService);
				versionable.setParent(parentHandle);
				versionable.setName(nameInParent);

				// Only items in the filesystem namespace whose type name equals the file item's
				// get file attributes; folders and other types are saved with just a parent and a
				// name.
				if (namespaceURI.equals("com.ibm.team.filesystem") //$NON-NLS-1$
						&& typeName.equals(
								FilesystemPackage.eINSTANCE.getFileItem()
										.getName())) {
					IFileItem file = (IFileItem) versionable;
					file.setFileTimestamp(new Date(parms.timestamp[i]));
					file.setExecutable(parms.isExecutable[i]);
					file.setContentType(parms.contentType[i]);
					IFileItemHandle originalState = null;
					// A previous owner is used only when both owner arrays are non-empty and this
					// entry's item and state ids are present and differ from the fixed marker
					// string. Otherwise the content is built from the request.
					if (parms.previousOwnerItemId.length > 0
							&& parms.previousOwnerItemId[i] != null
							&& !parms.previousOwnerItemId[i]
									.equals("Null_JuvZIKbREd6Hkq-ObO81hQ") //$NON-NLS-1$
							&& parms.previousOwnerStateId != null
							&& parms.previousOwnerStateId.length > 0
							&& !parms.previousOwnerStateId[i]
									.equals("Null_JuvZIKbREd6Hkq-ObO81hQ")) { //$NON-NLS-1$
						originalState = (IFileItemHandle) IFileItem.ITEM_TYPE
								.createItemHandle(
										UUID.valueOf(parms.previousOwnerItemId[i]),
										UUID.valueOf(parms.previousOwnerStateId[i]));
					}
					ContentHash hashId = ContentHash
							.valueOf(parms.contentHashId[i]);
					// New content takes its encoding, line delimiter and count, hash and size from
					// the request's arrays at this index. A delimiter string that does not map to
					// a known delimiter rejects the whole batch.
					if (originalState == null) {
						FileContent content = FilesystemFactory.eINSTANCE
								.createFileContent();
						content.setCharacterEncoding(parms.encoding[i]);
						FileLineDelimiter delimiter = FileLineDelimiter
								.getLineDelimiter(parms.delimiter[i]);
						if (delimiter == null) {
							throw new TeamRepositoryException(
									new IllegalArgumentException());
						}
						content.setLineDelimiter(delimiter);
						content.setLineDelimiterCount(parms.delimiterCount[i]);
						content.setHash(hashId);
						content.setOriginalContainingState(originalState);
						content.setSize(parms.contentLength[i]);
						file.setContent(content);
					} else {
						// With a previous owner, its stored content is reused, but only if its
						// hash equals the hash sent in the request, so the saved item points to
						// exactly the content the request describes; a mismatch fails the batch.
						IFileItem item = (IFileItem) itemService
								.fetchState(originalState, null)
								.getWorkingCopy();
						if (!item.getContent().getHash().equals((hashId))) {
							throw new TeamRepositoryException(
									Messages.getString("FilesystemRestService2.0")); //$NON-NLS-1$
						}
						file.setContent((item.getContent()));
					}
				}
				instruction.addItemToSave(versionable);
				if (unlockWhenDone) {
					toUnlock.add(versionable);
				}
			}

			// Accepts three parent forms: the root marker '/' gives the component's root folder, a
			// 'path:' key gives a folder saved earlier in this batch, and anything else is read as
			// a folder UUID and fetched from the stream. For example, folder 'src' under '/' with
			// root id R is stored as 'path:R/src'. A later entry with parent 'path:R/src' and name
			// 'Main.java' then finds it, and a folder 'pkg' there is stored as 'path:R/src/pkg'.
			private IFolderHandle getParentHandle(String parentId,
					String nameInParent, IVersionable versionable,
					IWorkspaceHandle stream, IComponentHandle componentHandle,
					IScmService scmService) throws TeamRepositoryException {
				IFolderHandle parentHandle = null;
				String pathname = null;
				if (SLASH.equals(parentId)) {
					if (component == null) {
						component = fetchComponent(componentHandle);
					}
					parentHandle = component.getRootFolder();
					pathname = new StringBuilder(PATH_COLON)
							.append(parentHandle.getItemId().getUuidValue())
							.append(SLASH).append(nameInParent).toString();
				} else if (parentId.startsWith(PATH_COLON)) {
					parentHandle = parents.get(parentId);
					pathname = new StringBuilder(parentId).append(SLASH)
							.append(nameInParent).toString();
				} else {
					parentHandle = fetch(parentId, stream, componentHandle, scmService);
					pathname = new StringBuilder(PATH_COLON).append(parentId)
							.append(SLASH).append(nameInParent).toString();
				}
				// A missing parent, such as a path key that no earlier entry stored, fails the
				// batch; the message reports how many path keys are known.
				if (parentHandle == null) {
					Set<String> names = parents.keySet();
					String msg = String.format(
							"could not find parentId %s (nameInParent: %s) in a table with %d names", //$NON-NLS-1$
							parentId, nameInParent, names.size());
					throw new TeamRepositoryException(
							new IllegalArgumentException(msg));
				}
				// Only folders are recorded, and under the full path key, so the key form must
				// match what later entries send.
				if (versionable instanceof IFolder) {
					parents.put(pathname, (IFolder) versionable);
				}
				return parentHandle;
			}

			// Reads the folder with the given UUID from the stream's component configuration. Any
			// repository failure is rethrown as item-not-found with the same message and cause.
			private IVersionable fetch(String uuidValue,
					IWorkspaceHandle workspaceHandle,
					IComponentHandle componentHandle, IScmService scmService)
					throws ItemNotFoundException {
				UUID parentUuid = UUID.valueOf(uuidValue);
				IFolderHandle handle = (IFolderHandle) IFolder.ITEM_TYPE
						.createItemHandle(parentUuid, null);
				try {
					ServiceConfigurationProvider configProvider = ServiceConfigurationProvider.FACTORY
							.create(workspaceHandle, componentHandle);
					IVersionable[] parentItem = scmService
							.configurationFetch(configProvider,
									new IVersionableHandle[] { handle }, null,
									null, null);
					return parentItem[0];
				} catch (TeamRepositoryException e) {
					throw new ItemNotFoundException(e.getMessage(), e);
				}

			}

			// Folders are deleted with their whole subtree and, when unlocking is asked, are
			// queued so that their descendants are unlocked too. Other items are deleted and
			// queued on their own.
			private void delete(ICommitParameter instruction,
					List<IVersionableHandle> toUnlock,
					List<IFolderHandle> toUnlockSubtree, boolean unlockWhenDone,
					UUID itemId, IItemType itemType) {
				IVersionableHandle toDelete = (IVersionableHandle) itemType
						.createItemHandle(itemId, null);
				if (IFolder.ITEM_TYPE == itemType) {
					IFolderHandle folder = (IFolderHandle) toDelete;
					instruction.addFolderToDeleteSubtree(folder);
					if (unlockWhenDone) {
						toUnlockSubtree.add(folder);
					}
				} else {
					instruction.addItemToDelete(toDelete);
					if (unlockWhenDone) {
						toUnlock.add(toDelete);
					}
				}
			}
        });
    }

	/**
	 * Builds a release request nested as workspace, then component, then contributor. Only locks
	 * held by the authenticated contributor on the listed versionables in this stream component
	 * are released.
	 */
	private void unlock(IWorkspaceHandle streamHandle, IComponentHandle componentHandle,
			List<IVersionableHandle> toUnlock, IScmService scm)
			throws TeamRepositoryException {
		LockParameter lp = ScmDtoFactory.eINSTANCE.createLockParameter();
		WorkspaceLocks wl = ScmDtoFactory.eINSTANCE.createWorkspaceLocks();
		wl.setWorkspace(streamHandle);
		lp.getToRelease().add(wl);

		ComponentLocks cl = ScmDtoFactory.eINSTANCE.createComponentLocks();
		cl.setComponent(componentHandle);
		wl.getComponentLocks().add(cl);

		ContributorLocks ul = ScmDtoFactory.eINSTANCE.createContributorLocks();
		ul.setContributor(getAuthenticatedContributor());
		ul.getVersionables().addAll(toUnlock);
		cl.getContributorLocks().add(ul);

		scm.updateLocks(lp, null);
	}

    /**
     * A stream id, a component id and an item id array are required. Every other array must be
     * non-null and have either no entries or one entry per item; for three items, lengths 3 or 0
     * pass and 2 fails.
     */
    private void validate(final ParmsUpdateStream parms) throws TeamRepositoryException {
        if ((parms.componentId == null) || (parms.streamId == null)) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
        if (parms.versionableItemId == null) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
        int size = parms.versionableItemId.length;
        checkForNullAndSizes(parms.versionableItemType, size);
        checkForNullAndSizes(parms.versionableNamespace, size);
        checkForNullAndSizes(parms.contentHashId, size);
        checkForNullAndSizes(parms.contentType, size);
        checkForNullAndSizes(parms.delimiter, size);
        checkForNullAndSizes(parms.encoding, size);
        checkForNullAndSizes(parms.instruction, size);
        checkForNullAndSizes(parms.unlockWhenDone, size);
        checkForNullAndSizes(parms.nameInParent, size);
        checkForNullAndSizes(parms.parentId, size);
        checkForNullAndSizes(parms.previousOwnerItemId, size);
        checkForNullAndSizes(parms.previousOwnerStateId, size);
        checkForNullAndSizes(parms.contentLength, size);
        checkForNullAndSizes(parms.delimiterCount, size);
        checkForNullAndSizes(parms.isExecutable, size);
    }

    /**
     * The same length rule is repeated for object, long, int and boolean arrays, because primitive
     * arrays are not Object arrays.
     */
    private void checkForNullAndSizes(Object[] property, int size) throws TeamRepositoryException {
        if ((property == null) || ((property.length != size) && (property.length != 0))) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
    }
    private void checkForNullAndSizes(long[] property, int size) throws TeamRepositoryException {
        if ((property == null) || ((property.length != size) && (property.length != 0))) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
    }
    private void checkForNullAndSizes(int[] property, int size) throws TeamRepositoryException {
        if ((property == null) || ((property.length != size) && (property.length != 0))) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
    }
    private void checkForNullAndSizes(boolean[] property, int size) throws TeamRepositoryException {
        if ((property == null) || ((property.length != size) && (property.length != 0))) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
    }

    /**
     * Fetches the complete component item, which supplies the root folder handle used for the '/'
     * parent form.
     */
    private IComponent fetchComponent(IComponentHandle componentHandle) throws TeamRepositoryException {
        IRepositoryItemService itemSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IComponent component = (IComponent) itemSvc.fetchItem(componentHandle, IRepositoryItemService.COMPLETE);
        return component;
    }
}
