/*
 * Exposes a second set of filesystem REST operations on the server: computing blame for a file,
 * building a change set on a stream from parallel per-item arrays, returning an extended change
 * set description with its changes and context, delivering change sets to a stream, and creating a
 * test fixture of component, workspace, files, snapshots and stream. Each public method checks its
 * parameters first and turns textual UUIDs into item handles. Methods that write run their work
 * inside runInTransaction(false, ...), and the change set read runs inside runInTransaction(true,
 * ...). The actual repository work goes to IFilesystemService, IScmService, IScmFsService and the
 * other services obtained through getService.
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
import com.ibm.team.filesystem.service.internal.IServerSideFileContentService;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.UnsynchronizedByteArrayInputStream;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.ContentHashAlgorithmException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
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
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.internal.Versionable;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.common.internal.dto.LockParameter;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.WorkspaceDeliveryResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.rest.IScmRestItemTypeConstants;
import com.ibm.team.scm.common.internal.rest.IScmRestService2;
import com.ibm.team.scm.common.internal.rest.dto.ChangeDTO;
import com.ibm.team.scm.common.internal.rest.dto.ChangeSetDTO;
import com.ibm.team.scm.common.internal.rest2.dto.ChangeSetPlusDTO;
import com.ibm.team.scm.common.internal.rest2.dto.ContextDTO;
import com.ibm.team.scm.common.internal.rest2.dto.InitTestDTO;
import com.ibm.team.scm.common.internal.rest2.dto.ScmRest2DtoFactory;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.location.SCMLocationUtil;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.IScmFsService;
import com.ibm.team.scm.service.internal.rest.JazzProxy;
import com.ibm.team.scm.service.internal.rest.ServiceHelperForScm;
import com.ibm.team.scm.service.internal.rest.SnapshotProxy;
import com.ibm.team.scm.service.internal.rest.WorkspaceProxy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * Stateless apart from the services reached through getService, so each request builds its own
 * handles and maps; the only per-request cache is the component held by the anonymous runnable in
 * postCreateChangeSetForStream.
 */
public class FilesystemRestService2 extends AbstractScmService implements IFilesystemRestService2 {

    /**
     * Prefix that marks a parentId as a pathname key into the per-request map of folders created
     * earlier in the same request, rather than an item id or the root marker "/".
     */
    public static final String PATH_COLON = "path:";
    /**
     * Change limit passed to FilesystemRestUtils.fillInChangeSetDTO when the caller gives no
     * maxChanges or a negative one.
     */
    private static final int MAX_CHANGES_DEFAULT_VALUE= 10000;

    private IFilesystemService getFilesystemService() {
        return (IFilesystemService) getService(IFilesystemService.class);
    }

    /**
     * Returns one change set item id string for each handle the blame call returns, in the same
     * order. With workspaceItemId set, blame is computed in that workspace and component;
     * otherwise it is computed in the given baseline. validate guarantees that exactly one of the
     * two sources is present.
     */
    public String[] getBlame(ParmsGetBlame parms) throws TeamRepositoryException {
        validate(parms);
        UUID itemId = UUID.valueOf(parms.fileItemId);
        // A null fileStateId gives a handle with no state id, so the state to blame is left to the
        // filesystem service.
        UUID stateId = parms.fileStateId==null ? null : UUID.valueOf(parms.fileStateId);
        IFileItemHandle fh = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(itemId, stateId);
        // changeSetItemId is optional and becomes a null handle when absent.
        IChangeSetHandle cs = parms.changeSetItemId==null ? null : (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.changeSetItemId), null);
        IChangeSetHandle[] resultCS;
        if (parms.workspaceItemId != null) {
            IWorkspaceHandle ws = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.workspaceItemId), null);
            // componentItemId is only read on the workspace path; validate has already checked
            // that it is present whenever workspaceItemId is.
            IComponentHandle cmp = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.componentItemId), null);
            resultCS = getFilesystemService().getBlameWS(ws, cmp, fh, cs, null, null);
        } else {
            IBaselineHandle bh = (IBaselineHandle) IBaseline.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.baselineItemId), null);
            resultCS = getFilesystemService().getBlame(bh, fh, cs, null, null);
        }
        String[] result = new String[resultCS.length];
        // The loop runs from the last index down, but it writes result[i] from resultCS[i], so the
        // output order matches the service's order.
        for (int i = resultCS.length-1; i>=0; i--) {
            result[i] = resultCS[i].getItemId().getUuidValue();
        }
        return result;
    }

    /**
     * Both arguments null, or both present, fails the first check, so exactly one of
     * baselineItemId and workspaceItemId must be given. The second check makes componentItemId
     * required with a workspace and forbidden without one; a baseline plus a component is
     * rejected.
     */
    private void validate(ParmsGetBlame parms) throws TeamRepositoryException {
        required(parms.fileItemId, "fileItemId");
        if ((parms.baselineItemId==null) == (parms.workspaceItemId==null))
            throw new IllegalArgumentException(Messages.getString("FilesystemRestService.1")); //$NON-NLS-1$
        if ((parms.workspaceItemId==null) != (parms.componentItemId==null))
            throw new IllegalArgumentException(Messages.getString("FilesystemRestService.2")); //$NON-NLS-1$
    }

    /**
     * Throws an unchecked IllegalArgumentException, not a TeamRepositoryException, with a
     * localized message that names the missing parameter.
     */
    private void required(Object value, String parmName) {
        if (value==null)
            throw new IllegalArgumentException(NLS.bind(Messages.getString("FilesystemRestService.0"), parmName)); //$NON-NLS-1$
    }

    /**
     * Builds one change set on a stream from parallel arrays, where index i of every array
     * describes the same item. After validation, the runnable locks the component in the stream
     * and processes the instructions in array order: "UPDATE" saves an item and "DELETE" removes
     * one. Any other instruction text is silently skipped. Finally it creates the change set with
     * the collected commit parameter and returns its item id. Order matters because a folder
     * created in this request can only be named as a parent by later instructions.
     */
    public String postCreateChangeSetForStream(final ParmsCreateChangeSetForStream parms) throws TeamRepositoryException {
        validate(parms);
        final int instructionCount = parms.instruction.length;
        // Maps "path:..." pathnames of folders saved earlier in this request to those folders, so
        // later entries can give such a folder as their parent before it exists in the repository.
        // It is sized to the instruction count because at most one entry is added per instruction.
        final Map<String, IFolderHandle> parents = new HashMap<String, IFolderHandle>(instructionCount);
        return runInTransaction(false, new ITransactionRunnable<String>(){
            // Cached on first use by getParentHandle, so the component is fetched at most once per
            // request however many items sit at the root.
            IComponent component = null;

            public String run() throws TeamRepositoryException {
                IWorkspaceHandle streamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.streamId), null);
                IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.componentId), null);
                ICommitParameter instruction = ICommitParameter.FACTORY.create();
                IScmFsService scmFsService = (IScmFsService) getService(IScmFsService.class);
                IScmItemService itemService = (IScmItemService) getService(IScmItemService.class);
                IScmService scmService = (IScmService) getService(IScmService.class);
                Collection<IComponentHandle> componentList = Collections.singletonList(componentHandle);
                // The stream/component lock is taken before any item is fetched or built, so the
                // configuration read while resolving parents is the one the change set will be
                // created against.
                scmFsService.lock(null, Collections.singletonMap(streamHandle, componentList));
                for (int i=0; i< instructionCount; i++) {
                    String instruct = parms.instruction[i];
                    String typeName = parms.versionableItemType[i];
                    String namespaceURI = parms.versionableNamespace[i];
                    String parmsItemId = parms.versionableItemId[i];
                    // An item id equal to this fixed marker string gets a freshly generated UUID,
                    // so the entry creates a new item; any other value must parse as a UUID and
                    // names an existing item.
                    UUID itemId = parmsItemId.equals("_xf9MgJcPEd6rDbE8csAykA")?UUID.generate():UUID.valueOf(parmsItemId);  //$NON-NLS-1$
                    // The item type is looked up by the caller's name and namespace pair; update
                    // and delete both rely on it to create the item or its handle.
                    IItemType itemType =  IItemType.IRegistry.INSTANCE.getItemType(typeName, namespaceURI);
                    if (instruct.equals("UPDATE")) { //$NON-NLS-1$
                        update(parms, parents, componentHandle, streamHandle, instruction, itemService, scmService, i, typeName, namespaceURI, itemId, itemType);
                    } else if (instruct.equals("DELETE")) { //$NON-NLS-1$
                        delete(instruction, itemId, itemType);
                    }
                }
                IScmService scm = (IScmService)getService(IScmService.class);
                IChangeSetHandle cs = scm.createChangeSetForStream(streamHandle, componentHandle, parms.changeSetComment, instruction, null, null);
                return cs.getItemId().getUuidValue();
            }

            // Creates a new state object for the item, sets its id, parent and name, and adds it
            // to the commit parameter as an item to save. Only file items in the
            // "com.ibm.team.filesystem" namespace also get a timestamp, executable flag, content
            // type and content. Folders and other types carry only parent and name.
            private void update(final ParmsCreateChangeSetForStream parms,
                                    final Map<String, IFolderHandle> parents, 
                                    IComponentHandle componentHandle, 
                                    IWorkspaceHandle stream, 
                                    ICommitParameter instruction, 
                                    IScmItemService itemService, 
                                    IScmService scmService, int i, String typeName, 
                                    String namespaceURI, UUID itemId, 
                                    IItemType itemType) throws TeamRepositoryException {
                IVersionable versionable = (IVersionable) itemType.createItem();
                ((Versionable)versionable).setItemId(itemId);                
                String parentId = parms.parentId[i];
                String nameInParent = parms.nameInParent[i];   
                // Resolving the parent also records this item in the parents map when it is a
                // folder, so the call must come after the item id has been set above.
                IFolderHandle parentHandle = getParentHandle(parentId, nameInParent, versionable, stream, componentHandle,
                                                                  scmService);
                versionable.setParent(parentHandle);                    
                versionable.setName(nameInParent);    
                // The namespace and the type name must both match before the item is treated as a
                // file; a matching name in another namespace falls through with no content set.
                if (namespaceURI.equals("com.ibm.team.filesystem") && typeName.equals(FilesystemPackage.eINSTANCE.getFileItem().getName())) { //$NON-NLS-1$
                    IFileItem file = (IFileItem) versionable;
                    // timestamp and isExecutable are indexed by i, so for file entries they need
                    // at least as many elements as there are instructions.
                    file.setFileTimestamp(new Date(parms.timestamp[i]));
                    file.setExecutable(parms.isExecutable[i]);
                    file.setContentType(parms.contentType[i]);
                    IFileItemHandle originalState = null;
                    // An earlier file state is used only when both its item id and its state id
                    // are present and neither equals the fixed marker string. Otherwise
                    // originalState stays null and new content is described from the request.
                    if (parms.previousOwnerItemId[i] != null && parms.previousOwnerItemId.length > 0 
                            && !parms.previousOwnerItemId[i].equals("Null_JuvZIKbREd6Hkq-ObO81hQ")  //$NON-NLS-1$
                            && parms.previousOwnerStateId != null && parms.previousOwnerStateId.length > 0 
                            && !parms.previousOwnerStateId[i].equals("Null_JuvZIKbREd6Hkq-ObO81hQ") ) { //$NON-NLS-1$
                        originalState = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.previousOwnerItemId[i]), UUID.valueOf(parms.previousOwnerStateId[i]));
                    }
                    // The hash is parsed before branching because both branches use it: one stores
                    // it in new content, the other checks it against the stored content.
                    ContentHash hashId = ContentHash.valueOf(parms.contentHashId[i]);
                    if (originalState==null) {
                        // New content is assembled entirely from the request arrays: encoding,
                        // line delimiter, delimiter count, hash and length. Only the hash and size
                        // link it to bytes that must already be in the content store.
                        FileContent content = FilesystemFactory.eINSTANCE.createFileContent();
                        content.setCharacterEncoding(parms.encoding[i]);
                        // A delimiter string the lookup does not recognize, or a missing one,
                        // yields null, and the whole request fails instead of saving content with
                        // no delimiter.
                        FileLineDelimiter delimiter = FileLineDelimiter.getLineDelimiter(parms.delimiter[i]);
                        if (delimiter==null) {
                            // unknown or missing line delimiter
                            throw new TeamRepositoryException(new IllegalArgumentException());
                        } else {
                            content.setLineDelimiter(delimiter);    
                        }
                        content.setLineDelimiterCount(parms.delimiterCount[i]);
                        content.setHash(hashId);
                        // originalState is always null in this branch, so the new content records
                        // no containing state.
                        content.setOriginalContainingState(originalState);
                        content.setSize(parms.contentLength[i]);
                        file.setContent(content);
                    } else {
                        // Reuses the stored content of the earlier file state rather than building
                        // a new descriptor, after checking it matches the hash the client sent.
                        IFileItem item = (IFileItem) itemService.fetchState(originalState, null).getWorkingCopy();
                        // A hash mismatch means the client's content differs from the referenced
                        // state, so the request fails with a localized message instead of silently
                        // reusing other bytes.
                        if (!item.getContent().getHash().equals(hashId) ) {
                            throw new TeamRepositoryException(
                                    Messages.getString("FilesystemRestService2.0"));  //$NON-NLS-1$
                        }
                        file.setContent(item.getContent());                        
                    }
                }             
                instruction.addItemToSave(versionable);                   
            }
            
            // Resolves parentId in one of three forms and returns the parent folder handle. The
            // form "/" means the component root, a value starting with PATH_COLON means a folder
            // saved earlier in this request, and anything else is an item id fetched from the
            // stream configuration. Each form also builds the pathname by which this item can
            // itself be named as a parent. Example: with root id R, a folder "src" under "/" is
            // registered as "path:R/src", and a file whose parentId is "path:R/src" then finds
            // that folder in the map.
            private IFolderHandle getParentHandle(String parentId,
                                                  String nameInParent,
                                                  IVersionable versionable, 
                                                  IWorkspaceHandle stream, 
                                                  IComponentHandle componentHandle, 
                                                  IScmService scmService)
                    throws TeamRepositoryException {
                IFolderHandle parentHandle = null;
                String pathname = null;
                // "/" is compared exactly, so a value like "//" is not the root and falls through
                // to the item id branch, where it fails to parse as a UUID.
                if ("/".equals(parentId)) { //$NON-NLS-1$
                    // parent is the root folder.  Need to fetch component to get the root folder.
                    if (component==null) {
                        component = fetchComponent(componentHandle); 
                    }
                    parentHandle = component.getRootFolder();
                    pathname = new StringBuilder("path:") //$NON-NLS-1$
                                    .append(parentHandle.getItemId().getUuidValue())
                                    .append("/")       //$NON-NLS-1$
                                    .append(nameInParent).toString(); 

                } else if (parentId.startsWith(PATH_COLON)) {           
                    // parent was created earlier in this request
                    parentHandle = (IFolderHandle) parents.get(parentId);                
                    // The child pathname extends the parent's pathname, so nesting works to any
                    // depth as long as each folder comes earlier in the arrays than its children.
                    pathname = new StringBuilder(parentId)
                                    .append("/") //$NON-NLS-1$
                                    .append(nameInParent).toString();
                } else {
                    // parentId is an item id; fetch the parent from the stream configuration
                    parentHandle = (IFolderHandle) fetch(parentId, stream, componentHandle, scmService);
                    // For an existing parent given by item id P, the key is "path:P/name", the
                    // same form the root branch uses with the root folder's id.
                    pathname = new StringBuilder(PATH_COLON)
                                    .append(parentId)
                                    .append("/") //$NON-NLS-1$
                                    .append(nameInParent).toString(); 
                }
                
                
                // A path key not yet in the map gives null here, typically because the parent
                // folder came later in the arrays or was misspelled. The message reports the map
                // size to help spot that.
                if (parentHandle==null) {
                    Set<String> names = parents.keySet();
                    String msg = String.format("could not find parentId %s (nameInParent: %s) in a table with %d names", parentId, nameInParent, names.size()); //$NON-NLS-1$
                    throw new TeamRepositoryException(new IllegalArgumentException(msg));
                } 
                
                // Only folders are registered, since only folders can be parents; a file's
                // pathname is built but discarded.
                if (versionable instanceof IFolder) {
                    parents.put(pathname, (IFolder)versionable);
                }
                return parentHandle;            
            }

            // Fetches the current state of folder uuidValue as seen in the stream's configuration
            // of the component. Any repository failure, such as the id not being in that
            // configuration, is rethrown as ItemNotFoundException with the original as cause. A
            // malformed id throws IllegalArgumentException from UUID.valueOf before the try block.
            private IVersionable fetch(String uuidValue, IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle,
                                       IScmService scmService)
                        throws ItemNotFoundException {
                UUID parentUuid = UUID.valueOf(uuidValue);
                IFolderHandle handle = (IFolderHandle) IFolder.ITEM_TYPE.createItemHandle(parentUuid, null);
                try {
                    ServiceConfigurationProvider configProvider = ServiceConfigurationProvider.FACTORY.create(workspaceHandle, componentHandle);
                    IVersionable[] parentItem = scmService.configurationFetch(configProvider, new IVersionableHandle[]{ handle} , null, null, null);
                    return parentItem[0];
                } catch (TeamRepositoryException e) {
                    throw new ItemNotFoundException(e.getMessage(), e);
                }
            }

            // A folder deletion removes its whole subtree; any other item type deletes just that
            // item. Only the item id and type are needed, because the handle is built without a
            // state.
            private void delete(ICommitParameter instruction, UUID itemId, 
                    IItemType itemType) {
                IVersionableHandle toDelete = (IVersionableHandle) itemType.createItemHandle(itemId, null);
                // Compared by reference against the registered folder type, since the registry
                // lookup returns the shared item type instance.
                if (IFolder.ITEM_TYPE==itemType) {
                    IFolderHandle folder = (IFolderHandle) toDelete;
                    instruction.addFolderToDeleteSubtree(folder);
                } else {
                    instruction.addItemToDelete(toDelete);
                }
            }});
    }

    /**
     * Requires componentId and streamId, and requires versionableItemId to set the entry count.
     * Each per-entry array must be non-null and either match that count or be empty. An empty
     * array passes this check, but the loop still indexes it, so every array the instructions
     * actually read has to be full length. timestamp is not checked here.
     */
    private void validate(ParmsCreateChangeSetForStream parms)
        throws TeamRepositoryException {
        if (parms.componentId == null || parms.streamId == null) {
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
        checkForNullAndSizes(parms.nameInParent, size);
        checkForNullAndSizes(parms.parentId, size);
        checkForNullAndSizes(parms.previousOwnerItemId, size);
        checkForNullAndSizes(parms.previousOwnerStateId, size);
        checkForNullAndSizes(parms.contentLength, size);
        checkForNullAndSizes(parms.delimiterCount, size);
        checkForNullAndSizes(parms.isExecutable, size);
    }

    /**
     * Same rule as the overloads below; separate versions exist because primitive arrays are not
     * Object[]. Example: with size 3, a length of 3 or 0 passes and a length of 2 throws.
     */
    private void checkForNullAndSizes(Object[] property, int size) throws TeamRepositoryException {
        if (property == null || (property.length != size && property.length!=0)) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
    }

     private void checkForNullAndSizes(long[] property, int size) throws TeamRepositoryException {
        if (property == null || (property.length != size && property.length!=0)) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
    }

    private void checkForNullAndSizes(int[] property, int size) throws TeamRepositoryException {
        if (property == null || (property.length != size && property.length!=0)) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
    }

    private void checkForNullAndSizes(boolean[] property, int size) throws TeamRepositoryException {
        if (property == null || (property.length != size && property.length!=0)) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
    }

    /**
     * Fetches the complete component item, which getParentHandle needs to read its root folder.
     */
    private IComponent fetchComponent(IComponentHandle componentHandle) throws TeamRepositoryException {
        IRepositoryItemService itemSvc = (IRepositoryItemService)getService(IRepositoryItemService.class);
        IComponent component = (IComponent)itemSvc.fetchItem(componentHandle,
                                                             IRepositoryItemService.COMPLETE);
        return component;
    }

    /**
     * Validates outside the transaction so bad parameters fail before any repository work starts,
     * then builds the result inside runInTransaction(true, ...).
     */
    public ChangeSetPlusDTO getChangeSetPlus(final IScmRestService2.ParmsGetChangeSetPlus parms) throws TeamRepositoryException {
        validate(parms);
        return runInTransaction(true, new ITransactionRunnable<ChangeSetPlusDTO>() {
            public ChangeSetPlusDTO run() throws TeamRepositoryException {
                return getChangeSetPlus0(parms);
            }});
    }    
    
    /**
     * @return a single locale, picking the first from all client requested locales.
     */
    protected Locale getClientLocale() {
        // Takes nextElement from the enumeration without testing hasMoreElements, so at least one
        // client locale must be present.
        return (Locale) (getClientLocales().nextElement());
    }

    /**
     * Builds the extended change set description. The SCM REST service supplies the DTO, the
     * change set and its context handle. This method then sets the total change count, the context
     * (workspace or snapshot) from the looked-up proxy, and appends the change DTOs that
     * FilesystemRestUtils produces under the configured diff size limit and the change limit.
     */
    private ChangeSetPlusDTO getChangeSetPlus0(IScmRestService2.ParmsGetChangeSetPlus parms) throws TeamRepositoryException {
        ServiceHelper serviceHelper= new ServiceHelper(this);
        // The client locale is passed in so the proxy lookup below works with it.
        ServiceHelperForScm forScm = new ServiceHelperForScm(this, this.getClientLocale());

        IScmRestService2.ChangeSetPlusDTOAndChangeSet stuff= ((IScmRestService2)getService(IScmRestService2.class)).getChangeSetPlus(parms);
        // The change set path is resolved a second time here, separately from the SCM service
        // call, to get the proxy whose context becomes the ContextDTO.
        JazzProxy proxy = JazzProxy.lookup(parms.changeSetPath, forScm);
        ChangeSetDTO result= stuff.changeSetPlusDTO.getChangeSetDTO();

        // The largest file length for web diffs comes from the "max.file.length.for.web.diff"
        // config property. Together with the caller's known text content type prefixes and
        // strings, it sets the diff limits for the changes.
        FilesystemRestUtils.DiffLimits diffLimits= new FilesystemRestUtils.DiffLimits(getLongConfigProperty("max.file.length.for.web.diff"), //$NON-NLS-1$
                parms.knownTextContentTypePrefixes,
                parms.knownTextContentTypeStrings);

        // Example: maxChanges of 50 is passed as 50; -1 or absent becomes
        // MAX_CHANGES_DEFAULT_VALUE (10000). Zero is kept as zero, since only negative values are
        // cleared.
        Integer maxChanges= null;
        if (parms.maxChanges!=null) {
            try {
                maxChanges= parms.maxChanges;
                if (maxChanges.intValue()<0) {
                    // treat negative values as null (sufficient for now)
                    maxChanges= null;
                }
            }
            catch (NumberFormatException nfe) {
                // just go with default if not gettable
                maxChanges= null;
            }
        }
        if (maxChanges==null) {
            maxChanges= MAX_CHANGES_DEFAULT_VALUE;
        }

        // The total comes from the full change list of the change set, so it can be larger than
        // the number of change DTOs added below.
        stuff.changeSetPlusDTO.setTotalChanges(stuff.changeSet.changes().size());
        stuff.changeSetPlusDTO.setContext(computeContext(proxy.getContext()));
        
        List<ChangeDTO> changes= FilesystemRestUtils.fillInChangeSetDTO(
                stuff.changeSet,
                diffLimits,
                maxChanges,
                stuff.contextHandle,
                result.getComponent(),
                serviceHelper,
                getLog());
        // Appends to the change list already in the DTO returned by the SCM service rather than
        // replacing it.
        result.getChanges().addAll(changes);

        return stuff.changeSetPlusDTO;
    }

    /**
     * Returns null when the proxy is neither a workspace nor a snapshot, so the DTO's context is
     * then null. Snapshots always report isStream false.
     */
    private ContextDTO computeContext(JazzProxy context) {
        ContextDTO result= null;
        if (context instanceof WorkspaceProxy) {
            IWorkspace workspace= ((WorkspaceProxy)context).getWs();
            result= ScmRest2DtoFactory.eINSTANCE.createContextDTO();
            result.setItemId(workspace.getItemId());
            result.setItemType(IScmRestItemTypeConstants.TYPE_WORKSPACE);
            result.setName(workspace.getName());
            result.setIsStream(workspace.isStream());
        }
        else if (context instanceof SnapshotProxy) {
            IBaselineSet snapshot= ((SnapshotProxy)context).getBaselineSet();
            result= ScmRest2DtoFactory.eINSTANCE.createContextDTO();
            result.setItemId(snapshot.getItemId());
            result.setItemType(IScmRestItemTypeConstants.TYPE_BASELINE_SET);
            result.setName(snapshot.getName());
            result.setIsStream(false);
        }
        return result;
    }


    /**
     * Builds a test fixture in one transaction and returns the ids of everything it creates. The
     * fixture is a new component in the given project area and a new workspace holding it,
     * pointing at a made-up remote repository. It also has a snapshot taken before any changes,
     * and a change set with a long multi-line comment that adds one folder and four files. An
     * empty change set gets a change request link, a second snapshot is taken, and a new stream
     * receives the component from the workspace.
     */
    public InitTestDTO getInternalInitTest(IFilesystemRestService2.ParmsInitTest parms) throws TeamRepositoryException {
        InitTestDTO result= ScmRest2DtoFactory.eINSTANCE.createInitTestDTO();
        // Each run gets new component, workspace and stream names, so repeated calls do not clash;
        // folder and file names come from the caller.
        final String componentName= FilesystemRestUtils.generateUniqueName("component", null);    //$NON-NLS-1$
        final String workspaceName= FilesystemRestUtils.generateUniqueName("workspace", null);    //$NON-NLS-1$
        final String streamName= FilesystemRestUtils.generateUniqueName("stream", null);    //$NON-NLS-1$
        final String srcFolderName= parms.folderName;
        final String filename= parms.fileName;
        // One text per file: file i gets fileContent[i % 4].
        final String[] fileContent= new String[] {"Hello World","Looking good so far","About to move on","So long"};
        // Index 0 is empty because file 0 keeps the plain name; the other parts add punctuation
        // and spaces to file names.
        final String[] fileNameSuffixParts= new String[] {"", "_counter","_per%cent", "_swear !@#$%^&*()[]<>,. words" };

        final IProjectAreaHandle projectAreaHandle= (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.projectAreaItemId), null);

        // The authenticated contributor owns the new workspace, and its id is returned to the
        // caller.
        IContributorHandle contributorHandle= getAuthenticatedContributor();
        result.setContributorItemId(contributorHandle.getItemId().getUuidValue());

        runInTransaction(false,new ITransactionRunnable<Object>(){
            public Object run() throws TeamRepositoryException{
                /////////////////////////
                // Create test component.

                IScmService scmService= (IScmService) FilesystemRestService2.this.getService(IScmService.class);
               
                // Later steps need the component itself, not a handle, because updateComponents
                // and createChangeSet both take the fetched component.
                IComponent component= scmService.createComponent(componentName, projectAreaHandle, null, null);
                result.setComponentItemId(component.getItemId().getUuidValue());

                // The workspace is created with a generated remote workspace id and a descriptor
                // with a fixed URI and repository root, neither of which refers to an existing
                // repository.
                IWorkspaceHandle fakeRemoteWorkspaceHandle= (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.generate(), null);
                RemoteRepoDescriptor fakeRemoteRepoDescriptor= ScmDtoFactory.eINSTANCE.createRemoteRepoDescriptor();
               
                fakeRemoteRepoDescriptor.setRepoURI("https://example.com:12345/ccm");  //$NON-NLS-1$
                fakeRemoteRepoDescriptor.setRepoRoot(UUID.valueOf("_xNtUkM2PEd-npfBjggzZzQ")); //$NON-NLS-1$

                WorkspaceRefreshResult wrr= scmService.createWorkspace(contributorHandle, workspaceName, "workspace description 1", fakeRemoteWorkspaceHandle, fakeRemoteRepoDescriptor, null, null, null, null); //$NON-NLS-1$
                IWorkspace workspace= wrr.getWorkspace();
                scmService.updateComponents(
                        workspace,
                        null,
                        new IComponentOpDescriptor[] { IComponentOpDescriptor.FACTORY.addComponent(component, false) },
                        false,
                        null,
                        null,
                        null);
                result.setWorkspaceItemId(wrr.getWorkspaceItemId().getUuidValue());
                
                // An empty component array is passed; the snapshot is taken before the change set
                // exists, giving a "before" state to compare with snapshot 2.
                WorkspaceItemListResult wilr= scmService.createBaselineSet(
                        workspace,
                        new IComponentHandle[0],
                        "snapshot 1", //$NON-NLS-1$
                        "snapshot comment 1", //$NON-NLS-1$
                        true,
                        null,
                        null,
                        null);
                IBaselineSetHandle snapshot1= (IBaselineSetHandle)wilr.getItems().get(0);
                result.setSnapshotItemId(snapshot1.getItemId().getUuidValue());
                // Comment lines are separated by CRLF and include special characters, so clients
                // receive a long, multi-line comment with punctuation.
                WorkspaceItemResult wir= scmService.createChangeSet(
                                workspace,
                                component,
                                "I am a very long comment on a very big line. " +
                                "This is to ensure the UI displays it well and the abbreviated representation of a change set is fine. " +
                                "Now for more fun, let's move on to a second line.\r\n" +
                                "Second line.\r\n" +
                                "Third line.\r\n" +
                                "Fourth line with special characters ~!@#$%^&*()<>{}. " +
                                "And that is all for today.",   //$NON-NLS-1$
                                false,
                                null,
                                null,
                                null);
                IChangeSetHandle cs= (IChangeSetHandle)wir.getItem();
                result.setChangeSetItemId(wir.getItem().getItemId().getUuidValue());

                // create directory
                ServiceConfigurationProvider configProvider= ServiceConfigurationProvider.FACTORY.create(workspace, component);
                IFolder rootFolder= (IFolder) scmService.configurationRootFolder(configProvider, null, null, null).getWorkingCopy();
                IFolder srcFolder = (IFolder) IFolder.ITEM_TYPE.createItem();
                srcFolder.setParent(rootFolder);
                srcFolder.setName(srcFolderName);

                ICommitParameter[] instructions= new ICommitParameter[1];
                // All saves go into one commit parameter tied to change set cs, so the folder and
                // every file land in that one change set.
                instructions[0]= ICommitParameter.FACTORY.create(cs);

                instructions[0].addItemToSave(srcFolder);

                // add file(s)
                int modulus= fileContent.length;
                // Example: with four content strings n is 4, so files 0 to 3 are created; changing
                // the multiplier makes more files that cycle through the same contents and
                // suffixes.
                int n= modulus*1;
                IFileItem[] fileItems= new IFileItem[n];
                for (int i= 0; i<n; i++) {
                    int j= i%modulus;
                    String name= filename;
                    if (j!=0) {
                        // Example: filename "a.txt" and i = 1 give "a.txt._counter_1_a.txt"; i = 0
                        // keeps "a.txt".
                        name= String.format("%s.%s_%d_%s", filename, fileNameSuffixParts[j], i, filename);  //$NON-NLS-1$
                    }
                    fileItems[i]= addAFile(name,
                                           fileContent[j],
                                           srcFolder);
                    instructions[0].addItemToSave(fileItems[i]);
                }
                // File 0 is the one with the plain caller-given name, so it is the resource
                // reported back with its path and state.
                IFileItem fileItem= fileItems[0];
                // Folder and files are saved together in one batch, after every item has been
                // added to the commit parameter.
                scmService.batchCommit(workspace, instructions, null, null, null);
                
                result.setFilename(filename);
                result.setFoldername(srcFolderName);                
                result.setResourceItemId(fileItem.getItemId().getUuidValue());
                result.setResourcePath(new StringBuilder(srcFolderName).append("/").append(filename).toString());  //$NON-NLS-1$  
                // The item type is reported as namespace URI, a dot, then the type name.
                result.setResourceItemType(new StringBuilder(IFileItem.ITEM_TYPE.getNamespaceURI()).append(".").append(IFileItem.ITEM_TYPE.getName()).toString()); //$NON-NLS-1$
                // Fetched after the commit so the returned state id is the committed state of file
                // 0 in the workspace configuration.
                IVersionable[] fetched= scmService.configurationFetch(configProvider, new IVersionableHandle[] { fileItem }, IScmService.COMPLETE, null, null);
                result.setResourceStateId(fetched[0].getStateId().getUuidValue());
                
                // A second change set with no changes, used only to carry the link created below.
                IChangeSetHandle emptyCSH = (IChangeSetHandle)scmService.createChangeSet(workspace, 
                                                  component, 
                                                  "I am an empty change set.  I have no changes.  I have an oslc Change Request link with no comment value",  //$NON-NLS-1$
                                                  false, 
                                                  null, 
                                                  null, 
                                                  null).getItem();
                
                String fakeRemoteRepoURI = "https://example.com:9443/jazz"; //$NON-NLS-1$
                // Links the empty change set to one change request on the made-up remote URI with
                // an empty comment value. The extra info is serialized from that URI and a
                // generated UUID.
                scmService.createLinks("com.ibm.team.filesystem.oslc_cm.change_request.change_set", //$NON-NLS-1$
                                       workspace,
                                       emptyCSH,
                                       new String[] { fakeRemoteRepoURI },
                                       new String[] { new String("") }, //comment value //$NON-NLS-1$
                                       new String[] { ChangeSetLinks.serializeExtraInfo(fakeRemoteRepoURI, UUID.generate()) },
                                       null, // regarding 
                                       false, // issuesOnly 
                                       false, // dryRun
                                       null // progressMonitor 
                                       );
                result.setLastChangeSetItemId(SCMLocationUtil.getItemIdString(emptyCSH));
                
                // Taken after the change set and the link exist; the same empty component array is
                // passed as for snapshot 1.
                wilr= scmService.createBaselineSet(
                        workspace,
                        new IComponentHandle[0],
                        "snapshot 2", //$NON-NLS-1$
                        "snapshot comment 2", //$NON-NLS-1$
                        true,
                        null,
                        null,
                        null);
                IBaselineSetHandle snapshot2= (IBaselineSetHandle)wilr.getItems().get(0);
                result.setSnapshot2ItemId(snapshot2.getItemId().getUuidValue());

                // create a new stream and add the component to it.
                wrr= scmService.createStream(projectAreaHandle, streamName, "stream description 1", null, null); //$NON-NLS-1$
                IWorkspace stream= wrr.getWorkspace();

                // The component is added to the stream from the workspace, so the stream gets the
                // workspace's configuration of it, including the committed files.
                scmService.updateComponents(
                        stream,
                        null,
                        IComponentOpDescriptor.FACTORY.array(IComponentOpDescriptor.FACTORY.addComponent(component, workspace, false)),
                        false,
                        null,
                        null,
                        null);

                result.setStreamItemId(stream.getItemId().getUuidValue());

                return null;
            }
        });
        return result;
    }

    /**
     * Stores the UTF-8 bytes of fileContent in the content store and returns a new, unsaved file
     * item under srcFolder whose content descriptor has the same hash and size. The caller must
     * add the item to a commit parameter for it to be saved.
     */
    private IFileItem addAFile(String filename,
                                       String fileContent,
                                       IFolder srcFolder)
            throws ContentHashAlgorithmException, TeamRepositoryException {
        IFileItem file;
        ////////////////////////////////////
        // Add file to the sub-folder.
        ////////////////////////////////////
        ContentHash contentHashCode= null;
        byte[] bytes= null;
        try {
            bytes= fileContent.getBytes("UTF-8");
            // The hash is computed from its own stream over the bytes, so a fresh stream is made
            // below for storing the content.
            contentHashCode= ContentHash.valueOf(new UnsynchronizedByteArrayInputStream(bytes));
        } catch (IOException e) {
            // IOException from encoding or hashing is wrapped so callers deal only with
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
        ByteArrayInputStream inStream;

        // add file content into repo
        inStream = new ByteArrayInputStream(bytes);
        IServerSideFileContentService contentService= (IServerSideFileContentService)getService(IServerSideFileContentService.class);
        // Stored with UTF-8 encoding, the platform line delimiter and a delimiter count of 0,
        // matching the descriptor built below; the hash must match for the file's content to refer
        // to these bytes.
        contentService.storeContent(
                contentHashCode,
                bytes.length,
                null,
                "UTF-8",  //$NON-NLS-1$
                FileLineDelimiter.LINE_DELIMITER_PLATFORM,
                0l,
                inStream);

        // create file content
        FileContent content= FilesystemFactory.eINSTANCE.createFileContent();
        content.setHash(contentHashCode);
        // The null predecessor hint is cast so the call matches the ContentHash overload.
        content.setPredecessorHint((ContentHash)null);
        content.setSize(bytes.length);
        content.setCharacterEncoding("UTF-8");  //$NON-NLS-1$
        content.setLineDelimiter(FileLineDelimiter.LINE_DELIMITER_PLATFORM);
        content.setLineDelimiterCount(0l);

        // create newly added file under sub-folder.
        file= (IFileItem) IFileItem.ITEM_TYPE.createItem();
        file.setName(filename);
        file.setParent(srcFolder);
        file.setContentType("text/plain");  //$NON-NLS-1$
        file.setContent(content);
        // The file timestamp is the server time at creation, not supplied by the caller.
        file.setFileTimestamp(new Date());
        return file;
    }

    /**
     * Unlike the other validators, this throws unchecked IllegalArgumentException through
     * required, not a wrapped TeamRepositoryException.
     */
    private void validate(IScmRestService2.ParmsGetChangeSetPlus parms) {
        required(parms,"parms"); //$NON-NLS-1$
        required(parms.changeSetPath,"parms.changeSetPath"); //$NON-NLS-1$
    }

    /**
     * Delivers the listed change sets to the stream. All ids are parsed and turned into handles
     * before the transaction starts, and any null or malformed id fails the call with a
     * TeamRepositoryException. When unlockAllAffectedItems is set, the locks reported by the
     * delivery are released in the same transaction.
     */
    public void postDeliver(IFilesystemRestService2.ParmsDeliver parms) throws TeamRepositoryException {
        if (parms.streamId == null) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
        UUID streamId = null;
        try {
            streamId = UUID.valueOf(parms.streamId);
        } catch (IllegalArgumentException iae) {
            // The parse error becomes the cause, so callers get TeamRepositoryException for both a
            // missing and a malformed stream id.
            throw new TeamRepositoryException(iae); 
        }
        final IWorkspaceHandle stream = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(streamId, null);
        
        if (parms.changeSetIds==null) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
        // Sized to the id count; every slot is filled because any null or bad id throws before the
        // loop ends.
        final IChangeSetHandle[] changeSets= new IChangeSetHandle[parms.changeSetIds.length];

        int count= 0;
        for (String id: parms.changeSetIds) {
            if (id == null) {
                throw new TeamRepositoryException(new IllegalArgumentException());
            }
            try {
                UUID csId = UUID.valueOf(id);
                changeSets[count++]= (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(csId, null);
            } catch (IllegalArgumentException iae) {
                throw new TeamRepositoryException(iae); 
            }
        }
        
        final boolean unlock= parms.unlockAllAffectedItems;

        runInTransaction(false, new ITransactionRunnable<Object>() {
            public Object run() throws TeamRepositoryException {
                IScmService scm = (IScmService)getService(IScmService.class);
                // No baselines are delivered, only the change sets, so an empty baseline array is
                // passed.
                IObjectsResponse deliverCombined= scm.deliverCombined(null, null, stream, new IBaselineHandle[0], changeSets, null, null, null, null);
                // Only the first client object is read, and it must be a WorkspaceDeliveryResult.
                WorkspaceDeliveryResult result = (WorkspaceDeliveryResult) deliverCombined.getClientObjects()[0];

                // No lock update is made when unlocking was not requested or the delivery reported
                // no locks to release.
                if (unlock && result.getLocksToRelease()!=null) {
                    LockParameter parm = ScmDtoFactory.eINSTANCE.createLockParameter();
                    parm.getToRelease().add(result.getLocksToRelease());
                    scm.updateLocks(parm, null);
                }
                return null;
            }});
    }
}
