/*
 * Persists execution records: new ones get an id, a changed name is checked for uniqueness within
 * the project area under a lock, and the search index follows the archived flag. save finds the
 * project area through the record's process area and compares the name with the stored copy to
 * choose a locked or plain save, then indexes or unindexes the result. archive and unarchive set
 * the flag, adjust the index and save, and archive also records an audit event. Subclasses supply
 * indexExecutionRecord.
 */
package com.ibm.rqm.execution.service.internal;

import com.ibm.rqm.common.service.IBucketLockService;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.execution.common.IExecutionRecord;
import com.ibm.rqm.execution.common.model.query.BaseExecutionRecordQueryModel;
import com.ibm.rqm.execution.common.service.IExecutionRecordService;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.rqm.planning.service.internal.IIdGeneratorService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;

/**
 * Abstract class for the execution record Service.
 */

public abstract class ExecutionRecordService extends TestExecutionRecordCommon implements IExecutionRecordService, IIdGeneratorService  {
	
	/**
	 * Called after a save of a non-archived record and on unarchive, so the implementation must
	 * accept records in either state.
	 */
	abstract void indexExecutionRecord(IExecutionRecord executionRecord)
			throws TeamRepositoryException;
	
	
	
    public final ISingleItemQueryModel getISingleItemQueryModel() {
        return BaseExecutionRecordQueryModel.ExecutionRecordQueryModel.ROOT;
    }
    
    
    
	public IExecutionRecord save(IExecutionRecord workingCopy) throws TeamRepositoryException {
		// The id is assigned before any save, so the stored new item already carries it.
		if(workingCopy.isNewItem()){
			int id = computeId();
			workingCopy.setId(id);
		
		}
		final IExecutionRecord readWorkingCopy = workingCopy;
		IRepositoryItemService itemRepoSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		
		// Only the projectArea property is fetched; its handle scopes both the uniqueness check
		// and the lock below.
		IProcessArea processArea = (IProcessArea) itemRepoSvc.fetchItem(workingCopy.getProcessArea(), new String[] {"projectArea"});
		IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
		
		// check if name is same as before
		
		boolean nameIsSameAsBefore = false;
		if(!workingCopy.isNewItem()) {
			// Fetches just the stored name; e.g. stored "Run A" and working copy "Run A" gives
			// true, so the plain save is used.
			IItemHandle handle = (IItemHandle) workingCopy.getItemType().createItemHandle(workingCopy.getItemId(), null);
			IExecutionRecord itemBeforeSave = (IExecutionRecord) itemRepoSvc.fetchItem(handle, new String[] {IExecutionRecord.NAME_PROPERTY});
			nameIsSameAsBefore = itemBeforeSave.getName().equals(workingCopy.getName());
		}
		
		final IRepositoryItemService itemRepoSvcCopy = itemRepoSvc;
		IExecutionRecord eRecord;
		
		// New items keep nameIsSameAsBefore false, so they take the locked path unless cloned for
		// a snapshot.
		if(!nameIsSameAsBefore && ! workingCopy.isClonedForSnapshot()) {
			// The lock is keyed by item type name plus ".uniqueName" and the record name, so
			// concurrent saves of the same name serialize and the check and save happen together.
			eRecord = ((IBucketLockService) getService(IBucketLockService.class)).runInTransactionS(new ITransactionRunnable<IExecutionRecord>() {
				
				@Override
				public IExecutionRecord run() throws TeamRepositoryException {
					if(!readWorkingCopy.isClonedForSnapshot()) {
						nameUniquenessConstraint(projectAreaHandle, readWorkingCopy, readWorkingCopy.getName(), false);
					}
					return (IExecutionRecord) TransactionUtils.saveItem(itemRepoSvcCopy, readWorkingCopy);
				}
			}, projectAreaHandle, workingCopy.getItemType().getName() + ".uniqueName", workingCopy.getName());
		}
		else {
			eRecord = (IExecutionRecord) TransactionUtils.saveItem(itemRepoSvc, workingCopy);
		}
		// The saved record's flag decides, so saving an archived record removes it from the index.
		if (!(eRecord.isArchived()))
			indexExecutionRecord(eRecord);
		else{
			removeFromIndex(eRecord);
		}
		return eRecord;	
	}
	
	public IExecutionRecord archive(IExecutionRecord workingCopy) throws TeamRepositoryException {
		workingCopy.setArchived(true);
		// Index removal happens before the save, and the audit event only after the save succeeds.
		removeFromIndex(workingCopy);
		IExecutionRecord current = (IExecutionRecord) TransactionUtils.saveItem((IRepositoryItemService) 
					getService(IRepositoryItemService.class),workingCopy);

		IAuditEventService service = (IAuditEventService) getService(IAuditEventService.class);
		service.createItemArchivedEvent(workingCopy, 
				getDisplayName(workingCopy));
		
		return current;
	}
	
	private String getDisplayName(IExecutionRecord er) throws TeamRepositoryException {
		return er.getName();
	}
	
	@Override
	public IExecutionRecord unarchive(IExecutionRecord workingCopy) throws TeamRepositoryException{
		// Reindexing precedes the save; no audit event is created here.
		workingCopy.setArchived(false);
		indexExecutionRecord(workingCopy);
		IExecutionRecord current = (IExecutionRecord) TransactionUtils.saveItem((IRepositoryItemService) 
				getService(IRepositoryItemService.class),workingCopy);

		return current;
		
	}
}
