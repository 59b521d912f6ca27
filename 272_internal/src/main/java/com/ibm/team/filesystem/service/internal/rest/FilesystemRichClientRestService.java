package com.ibm.team.filesystem.service.internal.rest;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.IFilesystemService;
import com.ibm.team.filesystem.common.internal.rest.IFilesystemRichClientRestService;
import com.ibm.team.filesystem.common.internal.rich.rest.dto.ContentStatusDTO;
import com.ibm.team.filesystem.common.internal.rich.rest.dto.RichRestDTOFactory;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.ContentStatusResponse;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * REST operations for rich clients: per-line blame for a file, and a content status for a batch of
 * file states.
 */
public class FilesystemRichClientRestService extends AbstractService implements IFilesystemRichClientRestService {

	private static final String FILE_ITEM_ID = "fileItemId"; //$NON-NLS-1$
	private static final String FILE_STATE_ID = "fileItemStateId"; //$NON-NLS-1$
	private static final String CONTENT_STATUS_DELETED = "deleted"; //$NON-NLS-1$
	private static final String CONTENT_STATUS_PRESENT = "present"; //$NON-NLS-1$
	private static final String CONTENT_STATUS_NOT_FOUND = "not_found"; //$NON-NLS-1$
	private static final String CONTENT_STATUS_INACCESSIBLE = "inaccessible"; //$NON-NLS-1$
	
	/**
	 * Returns one entry per element of the blame result, in the same order, so callers can index
	 * by position. validate requires fileItemId, exactly one of baseline or workspace, and a
	 * component only with a workspace.
	 */
	public String[] getBlame(ParmsGetBlame parms) throws TeamRepositoryException {
		validate(parms);
		
		UUID itemId = UUID.valueOf(parms.fileItemId);
		// A missing fileStateId gives a handle with no state.
		UUID stateId = parms.fileStateId == null ? null : UUID.valueOf(parms.fileStateId);
		IFileItemHandle fh = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(itemId, stateId);
		IChangeSetHandle cs = parms.changeSetItemId == null ? null : (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.changeSetItemId), null);
		
		IChangeSetHandle[] resultCS;
		
		// After validate, a workspace id here implies componentItemId is set, and the else branch
		// implies baselineItemId is set.
		if ( parms.workspaceItemId != null ) {
			IWorkspaceHandle ws = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.workspaceItemId), null);
			IComponentHandle cmp = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.componentItemId), null);
			resultCS = getFilesystemService().getBlameWS(ws, cmp, fh, cs, null, null);
		} else {
			IBaselineHandle bh = (IBaselineHandle) IBaseline.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.baselineItemId), null);
			resultCS = getFilesystemService().getBlame(bh, fh, cs, null, null);
		}
		
		String[] result = new String[resultCS.length];
		// A null change set becomes an empty string rather than being dropped, so positions in the
		// result stay aligned with resultCS.
		for (int i=resultCS.length-1; i>=0; i--) {
			if ( resultCS[i] == null ) {
				result[i] = ""; //$NON-NLS-1$
			} else {
				result[i] = resultCS[i].getItemId().getUuidValue();
			}
		}
		
		return result;
	}
	
	/**
	 * Get the status of the contents for a list of file handles. That is, whether
	 * the content of the file is present, not found, or permanently deleted.
	 * @param parms The request holding the file item and state ids of the item per path.
	 * @return contentStatus A list of the file content statuses corresponding to the passed in parameters.
	 */
	public ContentStatusDTO[] getContentStatus(ParmsContentStatus parms) throws TeamRepositoryException {
		validate(parms);

		// validate has checked that both id arrays have this length, so the same index is used for
		// both. Empty arrays give an empty result.
		int length = parms.fileItemId.length;
		
		/* First construct the file state handles from the parameters */
		IVersionableHandle[] handles = new IVersionableHandle[length];
		for (int i = 0; i < length; i++ ) {
			UUID itemId = UUID.valueOf(parms.fileItemId[i]); 
			UUID stateId = UUID.valueOf(parms.fileItemStateId[i]);
			handles[i] = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(itemId, stateId);
		}
		
		/* Fetch the file item states and store them in an array along with their status */
		IScmService scmService =  (IScmService) getService(IScmService.class);
		// The loops below take fetchedItems[i] to be the state for handles[i]. A null entry means
		// that state could not be fetched.
		IVersionable[] fetchedItems = scmService.fetchStates(handles, null, null);
		
		// indexMap maps a request position to its position in the compacted items and hashes
		// arrays. For example, if entry 1 of 3 is inaccessible, the map holds {0→0, 2→1}.
		Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
		List<IVersionableHandle> itemList = new ArrayList<IVersionableHandle>(length);
		List<ContentHash> hashList = new ArrayList<ContentHash>(length);

		ContentStatusDTO[] results = new ContentStatusDTO[length];
		
		for(int i = 0; i < length; i++) {
			results[i] = RichRestDTOFactory.eINSTANCE.createContentStatusDTO();

			/* Compile a list of all the files whose handles and hashes we can
			 * successfully fetch.
			 */
			if(fetchedItems[i] != null && fetchedItems[i] instanceof IFileItem
				&& ((IFileItem)fetchedItems[i]).getContent() != null) {
					itemList.add(handles[i]);
					hashList.add(((IFileItem)fetchedItems[i]).getContent().getHash());
					indexMap.put(i, itemList.size()-1);
			}
			else {
				/* We couldn't fetch this item or its content. */
				results[i].setStatus(CONTENT_STATUS_INACCESSIBLE);
			}
		}
		// Only fetched files that have content are sent to the content service, so that call never
		// sees a null hash.
		IVersionableHandle[] items = itemList.toArray(new IVersionableHandle[itemList.size()]);
		ContentHash[] hashes = hashList.toArray(new ContentHash[hashList.size()]);

		/* Grab the ContentStatusResponse for all the items which we were able to fetch */
		IServerSideVersionedContentService contentService = (IServerSideVersionedContentService)
				getService(IServerSideVersionedContentService.class);
		// Responses are read by index, so they are taken to follow the order of items.
		ContentStatusResponse[] contentStatus = contentService.getContentStatus(items, hashes);

		for(int i = 0; i < length; i++) {
			/* Only test the status for the items we were able to fetch.
			 * Items that we couldn't fetch have already been set to "inaccessible"
			 * earlier.
			 */
			if(indexMap.containsKey(i)) {
				int statusIndex = indexMap.get(i);
				switch (contentStatus[statusIndex].getContentStatus()) {
					// Any status not listed below is also reported as present.
					case PRESENT: default: {
						results[i].setStatus(CONTENT_STATUS_PRESENT);
						break;
					}
					case DELETED: {
						results[i].setStatus(CONTENT_STATUS_DELETED);
						// Only deleted content carries who deleted it and when. The date is cast
						// to Timestamp and sent as milliseconds since the epoch.
						results[i].setDeletedByContributorId(contentStatus[statusIndex].getDeletedBy().getItemId().getUuidValue());
						results[i].setDeletedOn(((Timestamp) contentStatus[statusIndex].getDeletedDate()).getTime());
						break; 
					}
					case NOT_FOUND:{
						results[i].setStatus(CONTENT_STATUS_NOT_FOUND);
						break; 
					}
					// A permission failure is reported the same way as a state that could not be
					// fetched.
					case PERMISSION_DENIED: {
						results[i].setStatus(CONTENT_STATUS_INACCESSIBLE);
						break; 
					}
				}
			}
		}

		return results;
	}
	
	private IFilesystemService getFilesystemService() {
		return (IFilesystemService) getService(IFilesystemService.class);
	}

	/**
	 * Throws IllegalArgumentException, not TeamRepositoryException, on bad input.
	 */
	private void validate(ParmsGetBlame parms) throws TeamRepositoryException {
		required(parms.fileItemId, FILE_ITEM_ID);
		
		// baselineItemId is null XOR workspaceItemId is null.
		if ( (parms.baselineItemId == null) == (parms.workspaceItemId == null) ) {
			throw new IllegalArgumentException( Messages.getString("FilesystemRichClientRestService.1") ); //$NON-NLS-1$
		}
		
		// componentItemId is null XNOR workspaceItemId is null.
		if ( (parms.workspaceItemId == null) != (parms.componentItemId == null) ) {
			throw new IllegalArgumentException( Messages.getString("FilesystemRichClientRestService.2")); //$NON-NLS-1$
		}
	}

	/**
	 * Both arrays must have the same length and contain no null entries.
	 */
	private void validate(ParmsContentStatus parms) throws TeamRepositoryException {
		if(parms.fileItemId.length != parms.fileItemStateId.length) {
			throw new IllegalArgumentException( Messages.getString("FilesystemRichClientRestService.3")); //$NON-NLS-1$
		}
		for(int i = 0; i < parms.fileItemId.length; i++) {
			required(parms.fileItemId[i], FILE_ITEM_ID);
			required(parms.fileItemStateId[i], FILE_STATE_ID);
		}
	}

	/**
	 * Throws IllegalArgumentException whose message names the missing parameter.
	 */
	private void required(Object value, String parmName) {
		if ( value == null ) {
			throw new IllegalArgumentException( NLS.bind(Messages.getString("FilesystemRichClientRestService.0"), parmName) ); //$NON-NLS-1$
		}
	}

}
