/*
 * Serves two filesystem REST calls. getChangeSet validates its parameters and then, inside
 * runInTransaction, resolves an optional workspace and fetches the change set. It takes the base
 * DTO from the SCM REST service and passes it to FilesystemRestUtils.fillInChangeSetDTO with no
 * explicit diff size limit. getBlame builds handles from string ids and asks IFilesystemService
 * for blame, against either a workspace and component or a baseline. It returns one change set
 * UUID string per entry.
 */
package com.ibm.team.filesystem.service.internal.rest;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.IFilesystemService;
import com.ibm.team.filesystem.common.internal.rest.IFilesystemRestService;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.rest.IScmRestService;
import com.ibm.team.scm.common.internal.rest.dto.ChangeSetDTO;

import org.eclipse.osgi.util.NLS;

public class FilesystemRestService  extends AbstractService implements IFilesystemRestService {

    private IFilesystemService getFilesystemService() {
		return (IFilesystemService) getService(IFilesystemService.class);
	}

	public ChangeSetDTO getChangeSet(final IScmRestService.ParmsGetChangeSet parms) throws TeamRepositoryException {
		validate(parms);
		return (ChangeSetDTO) runInTransaction(true, new ITransactionRunnable<ChangeSetDTO>()  {
			public ChangeSetDTO run() throws TeamRepositoryException {
				return getChangeSet0(parms);
			}
		});
	}
	
	private ChangeSetDTO getChangeSet0(IScmRestService.ParmsGetChangeSet parms)
		throws TeamRepositoryException
	{
		ServiceHelper serviceHelper = new ServiceHelper(this);
		IRepositoryItemService repoItemService= serviceHelper.getRepoItemService();
		
		IWorkspaceHandle workspaceHandle= null;
		String workspaceItemIdString= parms.workspaceItemId;
		// validate guarantees the id is non-null; an empty string means no workspace.
		if (workspaceItemIdString.length() > 0) {
			workspaceHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceItemIdString), null);
			
			try {
				// The fetched workspace replaces the bare handle. If the workspace no longer
				// exists, the DTO is filled with a null workspace instead of failing.
				workspaceHandle = (IWorkspace)repoItemService.fetchItem(workspaceHandle, null);
			} catch ( ItemNotFoundException e ) {
				workspaceHandle = null;
			}
		}
		
		IChangeSetHandle changeSetHandle = (IChangeSetHandle)IChangeSet.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.changeSetItemId), null);
		IChangeSet changeSet = (IChangeSet)repoItemService.fetchItem(changeSetHandle, null);
		
		// The same parms go to the SCM REST service, which builds the base DTO that is completed
		// below.
		ChangeSetDTO result = ((IScmRestService)getService(IScmRestService.class)).getChangeSet(parms);
	
		/*
		 * Hand the results off to a common static method to complete the work
		 */
		Long maxDiffLengthConfigValue = null; // no explicit diff size limit is passed
		FilesystemRestUtils.fillInChangeSetDTO(result.getChanges(),   changeSet, maxDiffLengthConfigValue, workspaceHandle, result.getComponent(), serviceHelper, getLog() );
		
		return result;
	}
	
	private void validate(IScmRestService.ParmsGetChangeSet parms) throws TeamRepositoryException {		
		required(parms.workspaceItemId, "workspaceItemId");  //$NON-NLS-1$
		required(parms.changeSetItemId, "changeSetItemId");  //$NON-NLS-1$
	}

    public String[] getBlame(ParmsGetBlame parms) throws TeamRepositoryException {
    	validate(parms);

    	UUID itemId= UUID.valueOf(parms.fileItemId);
    	// A null fileStateId gives a handle with no state id. A null changeSetItemId passes null
    	// as the change set.
    	UUID stateId= parms.fileStateId == null ? null : UUID.valueOf(parms.fileStateId);
    	IFileItemHandle fh = (IFileItemHandle)IFileItem.ITEM_TYPE.createItemHandle(itemId, stateId);
    	IChangeSetHandle cs= parms.changeSetItemId == null ? null : (IChangeSetHandle)IChangeSet.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.changeSetItemId), null);

    	IChangeSetHandle[] resultCS;
    	// validate ensures componentItemId is set exactly when workspaceItemId is, so the
    	// component id is present on this path and the baseline id on the other.
    	if (parms.workspaceItemId != null) {
    		IWorkspaceHandle ws = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.workspaceItemId), null);
    		IComponentHandle cmp= (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.componentItemId), null);
    		resultCS= getFilesystemService().getBlameWS(ws, cmp, fh, cs, null, null);
    	} else {
    		IBaselineHandle bh= (IBaselineHandle)IBaseline.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.baselineItemId), null);
    		resultCS= getFilesystemService().getBlame(bh, fh, cs, null, null);
    	}
    	
    	// The array is filled from the end, but each slot depends only on its own index. A null
    	// change set becomes "" so the output keeps one entry per returned position.
    	String[] result= new String[resultCS.length];
    	for (int i= result.length - 1; i >= 0; i--) {
    		if (resultCS[i] == null) {
    			result[i]= "";
    		} else {
    			result[i]= resultCS[i].getItemId().getUuidValue();
    		}
    	}
    	
        return result;
    }
    
    private void validate(ParmsGetBlame parms) throws TeamRepositoryException {
    	required(parms.fileItemId, "fileItemId");
    	// Exactly one of baselineItemId and workspaceItemId must be given. For example, both null
    	// makes true == true, and both set makes false == false, and either case throws.
    	if (parms.baselineItemId == null == (parms.workspaceItemId == null)) {
    		throw new IllegalArgumentException(Messages.getString("FilesystemRestService.1")); //$NON-NLS-1$
    	}
    	// componentItemId must be present if and only if workspaceItemId is.
    	if (parms.workspaceItemId == null != (parms.componentItemId == null)) {
    		throw new IllegalArgumentException(Messages.getString("FilesystemRestService.2")); //$NON-NLS-1$
    	}
    }
    
    /**
     * Only null is rejected, so an empty string passes. getChangeSet relies on this for an empty
     * workspace id.
     */
    private void required(Object value, String parmName) {
    	if (value == null) {
    		throw new IllegalArgumentException(NLS.bind(Messages.getString("FilesystemRestService.0"), parmName)); //$NON-NLS-1$
    	}
    }
    
}
