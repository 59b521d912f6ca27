/*
 * Builds change-set details for REST clients and answers blame queries by delegating to the
 * repository, SCM and filesystem services. getChangeSet validates its parameters and then runs
 * getChangeSet0 through runInTransaction. getChangeSet0 starts from the SCM REST service's DTO and
 * adds one ChangeDTO per change, each carrying item and state ids, paths and, for some file
 * changes, a UTF-8 unified diff. Paths come from a workspace-based resolver when the workspace can
 * be fetched, and otherwise from plain versionable names. getBlame turns the id strings into
 * handles and calls either the workspace or the baseline blame query, depending on which id is
 * supplied.
 */
package com.ibm.team.filesystem.service.internal.rest;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.IFilesystemService;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.ResolvedConfigurationChangePaths;
import com.ibm.team.filesystem.common.internal.patch.CreatePatchUtil;
import com.ibm.team.filesystem.common.internal.rest.IFilesystemRestService;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.rest.IScmRestService;
import com.ibm.team.scm.common.internal.rest.dto.ChangeDTO;
import com.ibm.team.scm.common.internal.rest.dto.ChangeSetDTO;
import com.ibm.team.scm.common.internal.rest.dto.ScmRestDtoFactory;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class FilesystemRestService extends AbstractService implements IFilesystemRestService {

	/**
	 * Each getter asks getService for the registered implementation on every call, because the
	 * class keeps no fields.
	 */
	private IRepositoryItemService getRepoItemService()
	{
		return (IRepositoryItemService)getService(IRepositoryItemService.class);
	}

	private IScmService getScmService()
	{
		return (IScmService)getService(IScmService.class);
	}

	private IScmRestService getScmRestService()
	{
		return (IScmRestService)getService(IScmRestService.class);
	}
	
	private IFilesystemService getFilesystemService()
	{
		return (IFilesystemService)getService(IFilesystemService.class);
	}

	private IServerSideVersionedContentService getVersionedContentService() {
		return (IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class);
	}

	public ChangeSetDTO getChangeSet(final IScmRestService.ParmsGetChangeSet parms) throws TeamRepositoryException
	{
		validate(parms);
		return runInTransaction(true, new ITransactionRunnable<ChangeSetDTO>()
		{
			public ChangeSetDTO run() throws TeamRepositoryException {
				return getChangeSet0(parms);
			}		
		});
	}
	
	/**
	 * The returned DTO is the one the SCM REST service built, with the sorted change list appended
	 * to it at the end.
	 */
	private ChangeSetDTO getChangeSet0(final IScmRestService.ParmsGetChangeSet parms) throws TeamRepositoryException
	{
		String workspaceItemIdString = parms.workspaceItemId;
		// The workspace id is always non-null here because validate requires it. An empty string
		// means "no workspace", so the change paths fall back to versionable names.
		IWorkspaceHandle workspaceHandle = workspaceItemIdString.length() == 0 ? null :
			(IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceItemIdString), null);
		
		IChangeSetHandle changeSetHandle = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.changeSetItemId), null);
		// The base DTO is fetched before the change set itself, and its change list is only filled
		// in after sorting.
		ChangeSetDTO result = getScmRestService().getChangeSet(parms);
		
		IRepositoryItemService repoItemService = getRepoItemService();

	    IChangeSet changeSet = (IChangeSet) repoItemService.fetchItem(changeSetHandle, null);
	    
	    ItemId<IWorkspace> wsItemId = null;
	    if(workspaceHandle!=null) {
		    try {
		    	IWorkspace workspace = (IWorkspace) repoItemService.fetchItem(workspaceHandle, null);
				// The id is set only after a successful fetch. A workspace that cannot be found
				// therefore leaves wsItemId null, and no resolver is created.
				wsItemId = ItemId.create(workspaceHandle);
			} catch (ItemNotFoundException e) {
				// a missing workspace means paths are not resolved
			}
	    }
		IPathResolver pathResolver = wsItemId == null ? null :
			new ScmWorkspacePathResolver(wsItemId, getScmService());
	    
		// The configuration change is built from this single change set. It serves two purposes:
		// it is the input for path resolution, and it provides the per-item FileChange lists that
		// are used for diffs.
		final ConfigurationChange theConfigChange = ServerContentChangeFactory.createChange(getScmService(), getVersionedContentService(),
				Collections.singletonList(changeSet), null);
		ResolvedConfigurationChangePaths paths = pathResolver == null ? null :
			ResolvedConfigurationChangePaths.resolve(pathResolver, theConfigChange, true, true, null); 
		
		Map<SiloedItemId<IVersionable>, List<FileChange>> changesByItem = theConfigChange.getChangesByItem();
		
		// The component id is needed to build the siloed keys that index changesByItem and to
		// resolve paths.
		ItemId<IComponent> component = ChangeSetUtil.getComponent(changeSet);
		
		// The root folder is compared against each state's parent, so that top-level items get
		// their bare name instead of a resolved path.
		IComponent comp = (IComponent) getRepoItemService().fetchItem(changeSet.getComponent(), null);
		IFolderHandle componentRootFolder = comp.getRootFolder();
		
	    List<ChangeDTO> changeDTOs = new ArrayList<ChangeDTO>();
	    Iterator i = changeSet.changes().iterator();
	    while (i.hasNext())
	    {
	    	IChange change = (IChange) i.next();
	    	ChangeDTO changeDTO = ScmRestDtoFactory.eINSTANCE.createChangeDTO();
	    	changeDTO.setChangeType(change.kind());
	    	IVersionableHandle itemFromChange = change.item();
			changeDTO.setItemId(itemFromChange.getItemId().getUuidValue());
			IItemType itemType = itemFromChange.getItemType();
			changeDTO.setItemType(itemType.getNamespaceURI() + "." + itemType.getName());
			IVersionableHandle beforeStateHandle = change.beforeState();
			IVersionableHandle afterStateHandle = change.afterState();
			if (beforeStateHandle != null)
				changeDTO.setBeforeStateId(beforeStateHandle.getStateId().getUuidValue());
			if (afterStateHandle != null)
				changeDTO.setAfterStateId(afterStateHandle.getStateId().getUuidValue());
			// This key pairs the item with its component. It must match the keys of changesByItem
			// and the keys known to the resolved paths.
			SiloedItemId<IVersionable> item = SiloedItemId.create(itemFromChange, component);
			// Both states are examined when both exist. The after state runs second and overwrites
			// pathString, so a renamed item gets its new path in both path and afterPath. For
			// example, a rename of "a" to "b" directly under the root yields path "b" and
			// afterPath "b".
			if (paths != null) {
				String pathString = null;
		        if (beforeStateHandle != null)
		        {
					IVersionable beforeState = fetchState(beforeStateHandle);
		        	if (ItemUtil.equivItemRef(componentRootFolder, beforeState.getParent())) {
		        		pathString = beforeState.getName();
		        	} else {
						pathString = paths.computePath(item, true, null).toString();
		        	}
		        }
		        if (afterStateHandle != null)
		        {
					IVersionable afterState = fetchState(afterStateHandle);
		        	if (ItemUtil.equivItemRef(componentRootFolder, afterState.getParent())) {
		        		pathString = afterState.getName();
		        	} else {
						pathString = paths.computePath(item, false, null).toString();
		        	}
					changeDTO.setAfterPath(pathString);
		        }
		        changeDTO.setPath(pathString);
			} else {
				// With no resolver, the before state's name is preferred as the path. An addition
				// has only an after state, so its name fills both path and afterPath.
				IVersionableHandle pathVersionableStateHandle =  beforeStateHandle != null ?
						(beforeStateHandle) : afterStateHandle;
		        String versionableName = getVersionableName(pathVersionableStateHandle);
				changeDTO.setPath(versionableName);
				// afterPath is set only when an after state exists. A deletion therefore carries
				// just the before name as its path.
				if (afterStateHandle != null) {
					if (beforeStateHandle != null)
						changeDTO.setAfterPath(getVersionableName(afterStateHandle));
					else
						changeDTO.setAfterPath(versionableName);	
				}
			}
	        boolean isFile = itemFromChange.getItemType().equals(IFileItem.ITEM_TYPE);
	        // only files whose change kind has bit 2 set get a diff
	        if (isFile && (change.kind() & 2) != 0) {
	        	// get returns null when the configuration change holds no FileChange for this
	        	// item. getDiff then yields an empty string.
	        	List<FileChange> changes = changesByItem.get(item);
	        	String diff = getDiff(changes, paths, component);
		        changeDTO.setDiff(diff);
	        }
	        changeDTOs.add(changeDTO);
		}
	    
	    // sort by item type (descending), then by path ignoring case
	    Collections.sort(changeDTOs, new Comparator<ChangeDTO>(){
			@Override
			public int compare(ChangeDTO o1, ChangeDTO o2) {
				int t = o1.getItemType().compareTo(o2.getItemType());
				if (t != 0) {
					// Negating the comparison reverses the natural string order of the
					// "namespace.name" type strings.
					return -t;
				}
				return o1.getPath().compareToIgnoreCase(o2.getPath());
			}});
	    
	    result.getChanges().addAll(changeDTOs);			
		return result;
	}

	private String getVersionableName(
			IVersionableHandle pathVersionableStateHandle) throws TeamRepositoryException {
		return fetchState(pathVersionableStateHandle).getName();
	}

	private IVersionable fetchState(
			IVersionableHandle pathVersionableStateHandle) throws TeamRepositoryException {
		return getScmService().fetchState(pathVersionableStateHandle, null, null);
	}


	/**
	 * The method concatenates the diff of every FileChange into one buffer and decodes it as
	 * UTF-8, which is the same charset used to write it. A null list gives an empty string, while
	 * an empty list gives an empty string without writing anything.
	 */
	protected String getDiff(List<FileChange> changes, ResolvedConfigurationChangePaths paths,
			ItemId<IComponent> component) throws TeamRepositoryException {
		if (changes == null) {
			return new String();
		}

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			for (FileChange next : changes) {
				// The paths argument may be null when no workspace resolver exists.
				CreatePatchUtil.writeDiff(outputStream, next, paths, Charset.forName("UTF-8"), null);
			}
			return new String(outputStream.toByteArray(), "UTF-8");
		} catch (IOException e) {
			// The IOException is logged under this message key and then rethrown wrapped, so
			// callers only deal with TeamRepositoryException.
			getLog().error("CRRTC5010", e);
			throw new TeamRepositoryException(e);
		}
	}

	private String join(String[] pathHint) {
		if (pathHint == null || pathHint.length == 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pathHint.length; i++) {
			sb.append(pathHint[i]);
			if (i != pathHint.length - 1) {
				sb.append('/');
			}
		}
		return sb.toString();
	}

	/**
	 * Only null values are rejected. An empty workspaceItemId passes here and is treated as "no
	 * workspace" by getChangeSet0.
	 */
	private void validate(IScmRestService.ParmsGetChangeSet parms) throws TeamRepositoryException {
		required(parms.workspaceItemId, "workspaceItemId");
		required(parms.changeSetItemId, "changeSetItemId");
	}

	public String[] getBlame(ParmsGetBlame parms) throws TeamRepositoryException {
		validate(parms);
		
		UUID itemId = UUID.valueOf(parms.fileItemId); 
		// A null state id yields a handle that names the file item without a specific state.
		UUID stateId = (parms.fileStateId == null) ? null :
			UUID.valueOf(parms.fileStateId);
		
		IFileItemHandle fh = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(itemId, stateId);
		// The change set is optional and is passed through as null when it is absent.
		IChangeSetHandle cs = parms.changeSetItemId == null ? null : (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.changeSetItemId), null);

		IChangeSetHandle[] resultCS;
		// validate has already ensured that exactly one of workspace or baseline is set, and that
		// a component accompanies a workspace. This makes the UUID.valueOf calls on those ids safe
		// from null.
		if (parms.workspaceItemId != null) {
			IWorkspaceHandle ws = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.workspaceItemId), null);
			IComponentHandle cmp = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.componentItemId), null);
			resultCS = getFilesystemService().getBlameWS(ws, cmp, fh, cs, null, null);
		} else {
			IBaselineHandle bh = (IBaselineHandle) IBaseline.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.baselineItemId), null);
			resultCS = getFilesystemService().getBlame(bh, fh, cs, null, null);
		}

		// Each change-set handle is mapped to its item UUID string in the same order. Iterating
		// backwards still fills result[i] from resultCS[i].
		String[] result = new String[resultCS.length];
		for (int i = resultCS.length - 1; i >= 0; i--) {
			result[i] = resultCS[i].getItemId().getUuidValue();
		}

		return result;
	}

	private void validate(ParmsGetBlame parms) throws TeamRepositoryException {
		required(parms.fileItemId, "fileItemId");
		// The check rejects both having both ids and having neither. For example, a baseline and a
		// workspace together both test true, equal, and throw; neither set both test false and
		// throw as well.
		if ((parms.baselineItemId != null) == (parms.workspaceItemId != null)) {
			throw new IllegalArgumentException(Messages.getString("FilesystemRestService.1")); //$NON-NLS-1$
		}
		// A component id is required exactly when a workspace id is given. A workspace without a
		// component, or a component with only a baseline, throws.
		if ((parms.workspaceItemId != null) != (parms.componentItemId != null)) {
			throw new IllegalArgumentException(Messages.getString("FilesystemRestService.2")); //$NON-NLS-1$
		}
	}

	/**
	 * The message template is bound with the parameter name, so the error names the missing field.
	 */
	private void required(Object value, String parmName) {
		if (value==null)
			throw new IllegalArgumentException(NLS.bind(Messages.getString("FilesystemRestService.0"), parmName)); //$NON-NLS-1$
	}



}
