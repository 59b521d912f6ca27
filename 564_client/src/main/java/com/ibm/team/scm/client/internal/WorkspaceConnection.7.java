package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.InvalidStreamOperationException;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.VersionedContent;
import com.ibm.team.scm.common.internal.dto.CommitParameter;
import com.ibm.team.scm.common.internal.dto.ExternalLinkEntry;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.common.internal.dto.PredecessorInfo;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * Client-side connection to a workspace. Its commit methods turn configuration operations into
 * commit parameters, send them in one batchCommit call, then fire events and refresh.
 */
public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {


	/**
	 * processConfigOp accepts only the private operation classes this factory builds. Any other
	 * IConfigurationOp implementation is rejected with IllegalArgumentException.
	 */
	private final IConfigurationOpFactory configurationOpFactory = new ConfigurationOpFactory();
	
	private static class SaveOp implements ISaveOp {
	
		final IVersionable item;
		final Collection<ExternalLinkEntry> externalLinks;
		
		SaveOp(IVersionable item, Collection<? extends ExternalLinkEntry> externalLinks) {
			this.item = item;
			// The cast is unchecked. externalLinks is null when the operation comes from
			// save(IVersionable).
			this.externalLinks = (Collection<ExternalLinkEntry>)externalLinks;
		}

		public IVersionable getItem() {
			return item;
		}

		public IVersionableHandle getItemHandle() {
			return (IVersionableHandle)item;
		}
		
		public Collection<ExternalLinkEntry> getExternalLinks() {
			return externalLinks;
		}
		
	}

	private static class MergeOp implements IMergeOp {

		final IVersionableHandle pred;
		final IVersionableHandle mergePred;
		final IMergeResultOp nestedOp;
		
		public MergeOp(IMergeResultOp nestedOp, IVersionableHandle predecessor, IVersionableHandle mergePredecessor) {
			this.nestedOp = nestedOp;
			this.pred = predecessor;
			this.mergePred = mergePredecessor;
		}
		
		public IMergeResultOp getInnerOp() {
			return nestedOp;
		}

		/**
		 * The proposed state is the merge predecessor and the selected state is the predecessor,
		 * matching how PredecessorInfo is filled in processConfigOp.
		 */
		public IVersionableHandle getProposedState() {
			return mergePred;
		}

		public IVersionableHandle getSelectedState() {
			return pred;
		}

	}
	
	private static class MarkAsMergedOp implements IMarkAsMergedOp {

		final IVersionableHandle item;
		final IVersionableHandle pred;
		final IVersionableHandle mergePred;
		
		public MarkAsMergedOp(IVersionableHandle item, IVersionableHandle predecessor, IVersionableHandle mergePredecessor) {
			this.item = item;
			this.pred = predecessor;
			this.mergePred = mergePredecessor;
		}

		public IVersionableHandle getItemHandle() {
			return item;
		}

		public IVersionableHandle getProposedState() {
			return mergePred;
		}

		public IVersionableHandle getSelectedState() {
			return pred;
		}

	}

	private static class RevertOp implements IRevertOp {
		
		final IVersionableHandle itemStateHandle;
		
		RevertOp(IVersionableHandle itemStateHandle) {
			this.itemStateHandle = itemStateHandle;
		}

		public IVersionableHandle getItemHandle() {
			return itemStateHandle;
		}

	}
	
	private static class DeleteOp implements IDeleteOp {
		final IVersionableHandle itemHandle;
		DeleteOp(IVersionableHandle itemHandle) {
			this.itemHandle = itemHandle;

		}
		
		public IVersionableHandle getItemHandle() {
			return itemHandle;
		}
	}
	
	private static class DeleteSubtreeOp implements IDeleteSubtreeOp {
		final IFolderHandle folderHandle;
		DeleteSubtreeOp(IFolderHandle folderHandle) {
			this.folderHandle = folderHandle;
		}
		
		public IFolderHandle getFolderHandle() {
			return folderHandle;
		}
	}
	
	private static class UndoOp implements IUndoOp {
		final IVersionableHandle itemHandle;
		
		UndoOp(IVersionableHandle itemHandle) {
			this.itemHandle = itemHandle;

		}

		public IVersionableHandle getItemHandle() {
			return itemHandle;
		}
	}

	private static class UndoMergeOp implements IUndoMergeOp {
		final IVersionableHandle itemHandle;
		
		UndoMergeOp(IVersionableHandle itemHandle) {
			this.itemHandle = itemHandle;
		}
		
		public IVersionableHandle getItemHandle() {
			return itemHandle;
		}
	}

	static class ConfigurationOpFactory implements IConfigurationOpFactory {

		public ISaveOp save(IVersionable item) {
			return save(item, null);
		}

		public ISaveOp save(IVersionable item, Collection<? extends ExternalLinkEntry> externalLinks) {
			if (item == null)
				throw new IllegalArgumentException("Item must not be null.");
			if (!item.isWorkingCopy())
				throw new IllegalArgumentException("Item must be a working copy.");
			return new SaveOp(item, externalLinks);
		}
		
		public IDeleteOp delete(IVersionableHandle itemHandle) {
			if (itemHandle== null) {
				throw new IllegalArgumentException();
			}
			return new DeleteOp(itemHandle);
		}

		/**
		 * A revert names a specific state to return to, so a handle without a state id is refused.
		 */
		public IRevertOp revert(IVersionableHandle itemStateHandle) {
			if (itemStateHandle == null || !itemStateHandle.hasStateId())
				throw new IllegalArgumentException();
			return new RevertOp(itemStateHandle);
		}

		public IDeleteSubtreeOp deleteSubtree(IFolderHandle folderHandle) {
			if (folderHandle== null) {
				throw new IllegalArgumentException();
			}
			return new DeleteSubtreeOp(folderHandle);
		}

		public IUndoOp undo(IVersionableHandle itemHandle) {
			if (itemHandle== null) {
				throw new IllegalArgumentException();
			}
			return new UndoOp(itemHandle);
		}

		/**
		 * Only the item is checked here. A malformed pair of predecessors is rejected later by
		 * PredecessorInfo.isValid() in processConfigOp.
		 */
		public IMarkAsMergedOp markAsMerged(IVersionableHandle item, IVersionableHandle predecessor, IVersionableHandle mergePredecessor) {
			if (item == null)
				throw new IllegalArgumentException();
			return new MarkAsMergedOp(item, predecessor, mergePredecessor);
		}

		/**
		 * The predecessors are not checked here. They are passed through to PredecessorInfo
		 * unvalidated.
		 */
		public IMergeOp merge(IMergeResultOp nestedOp, IVersionableHandle predecessor, IVersionableHandle mergePredecessor) {
			if (nestedOp == null)
				throw new IllegalArgumentException();
			return new MergeOp(nestedOp, predecessor, mergePredecessor);
		}
		
		public IUndoMergeOp undoMerge(IVersionableHandle itemHandle) {
			if (itemHandle== null) {
				throw new IllegalArgumentException();
			}
			return new UndoMergeOp(itemHandle);
		}

	}

	public IConfigurationOpFactory configurationOpFactory() {
		return configurationOpFactory;
	}

	/**
	 * Same as the four-argument form with no synchronization info.
	 */
	public IUpdateReport commit(IChangeSetHandle activeChangeSet, Collection configOps, IProgressMonitor monitor) throws TeamRepositoryException {
		return commit(activeChangeSet, configOps, null, monitor);
	}
	
	IUpdateReport commit(IChangeSetHandle activeChangeSet, Collection configOps, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {

		if (activeChangeSet == null)
			throw new IllegalArgumentException();
		if (configOps == null)
			throw new IllegalArgumentException();
		// Streams cannot take commits. This is checked before any lock is taken.
		if (getResolvedWorkspace().isStream())
			throw new InvalidStreamOperationException(Messages.WorkspaceConnection_6);

		// Most of the 100 ticks (85) go to the server call. Lock setup, lock acquisition, events
		// and refresh take the small slices.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ContextLock lock = new ContextLock();
		// The change set is locked before validation and for the whole commit. The finally block
		// below always releases it, even on failure.
		addToLock(lock, Collections.singletonList(activeChangeSet), teamRepository(), progress.newChild(5));
		lock.acquire(progress.newChild(1));
		
		log("Workspace " + workspace.getItemId().getUuidValue() + " commit() begins"); //$NON-NLS-1$ //$NON-NLS-2$
		
		try {

			validate();		

			// Each item may appear in only one operation per change set. Duplicates fail before
			// anything is sent.
			final Set<UUID> itemIds = new HashSet<UUID>();
			ICommitParameter instruction = ICommitParameter.FACTORY.create(activeChangeSet);
			Map<UUID, IVersionable> toSaveMap = new HashMap<UUID, IVersionable>();
			for (Iterator it = configOps.iterator(); it.hasNext();) {
				final IConfigurationOp element = (IConfigurationOp) it.next();
				processConfigOp(element, itemIds, toSaveMap, instruction);
			}
			final IScmService service = getScmServiceForUpdate();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceUpdateReportResult result = service.batchCommit(getResolvedWorkspace(), (ICommitParameter[])new ICommitParameter[] {instruction}, deltaParameter,
					getSyncTimes(syncInfo), IRepositoryProgressMonitor.ITEM_FACTORY.createItem(progress));
			progress.worked(85);
			IUpdateReport report = result.getReport();
			// Content states are updated before events fire, so listeners see content tied to the
			// newly committed state.
			applyUpdatesAfterCommit(toSaveMap, report);
			// The connection lock covers both events and refresh, so listeners and the refresh see
			// one consistent step.
			acquire();
			try {
				sendCommitEvent(activeChangeSet);
				sendEvent(report, progress.newChild(5));
				refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
			} finally {
				release();
			}

			log("Workspace " + workspace.getItemId().getUuidValue() + " commit() ends"); //$NON-NLS-1$ //$NON-NLS-2$
			
			return report;
		} catch (ItemNotFoundException e) {
			// The exception is rethrown with expanded item details. The lock is still released by
			// the finally block.
			throw expandItemNotFoundDetails(e);
		} finally {
			lock.release();
			progress.done();
		}
	}

	/**
	 * Only items that were saved have an entry in the map. Reverted or deleted items, and reports
	 * with no new state, are skipped.
	 */
	private static void applyUpdatesAfterCommit(Map<UUID, IVersionable> toSaveMap, IUpdateReport report) {
		for (IItemUpdateReport r : report.updates()) {
			IVersionableHandle h = r.getNewCurrentState();
			if (h != null) {
				IVersionable v = toSaveMap.get(h.getItemId());
				if (v != null) {
					// The handle is rebuilt from type, item id and state id alone, giving a plain
					// state handle for the content.
					adjustAllContentAfterSave((EObject) v, (IVersionableHandle)(h.getItemType().createItemHandle(h.getItemId(), h.getStateId())));
				}
			}
		}
	}
	
	/**
	 * Walks the persistent containment references depth-first. Every VersionedContent found gets h
	 * as its original containing state, and every other child is walked in turn.
	 */
	private static void adjustAllContentAfterSave(EObject currentChild, IVersionableHandle h) {
		EList eAllReferences = currentChild.eClass().getEAllReferences();
		List<?> values = null;
		for (int i = 0; i < eAllReferences.size(); i++) {
			EReference reference = (EReference) eAllReferences.get(i);
			if (ItemUtil.isPersistent(currentChild.eClass(), reference) && reference.isContainment() && currentChild.eIsSet(reference)) {
						Object value = currentChild.eGet(reference);
						if (reference.isMany()) {
							values = (List<?>) value;
							for (int j = 0; j < values.size(); j++) {
								Object child = values.get(j);
								if (child != null) {
									if (child instanceof VersionedContent) {
										adjustContentAfterSave((VersionedContent)child, h);
									} else {
										adjustAllContentAfterSave((EObject)child, h);
									}
								}
							}
						} else {
							if (value instanceof VersionedContent) {
								adjustContentAfterSave((VersionedContent)value, h);
							} else {
								adjustAllContentAfterSave((EObject)value, h);
								
							}
						}
			}
		}
	}
	
	private static void adjustContentAfterSave(VersionedContent vc, IVersionableHandle h) {
		vc.setOriginalContainingState(h);
	}
	
	public IUpdateReport commit(List<IChangeSetHandle> activeChangeSets, List<Collection<? extends IConfigurationOp>> configOps, IProgressMonitor monitor) throws TeamRepositoryException {
		return commit(activeChangeSets, configOps, null, monitor);
	}
	
	IUpdateReport commit(List<IChangeSetHandle> activeChangeSets, List<Collection<? extends IConfigurationOp>> configOps, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {

		if (activeChangeSets == null)
			throw new IllegalArgumentException();
		if (configOps == null)
			throw new IllegalArgumentException();
		// The two lists are parallel: index i pairs a change set with its operations. An empty
		// pair of lists is refused.
		if (activeChangeSets.size() != configOps.size())
			throw new IllegalArgumentException();
		if (activeChangeSets.isEmpty())
			throw new IllegalArgumentException();
		
		if (getResolvedWorkspace().isStream())
			throw new InvalidStreamOperationException(Messages.WorkspaceConnection_9);

		// Each change set may appear only once. A repeated change set shrinks the set of ids and
		// is refused.
		if (ConfigUtil.getItemIds(activeChangeSets).size() != activeChangeSets.size())
			throw new IllegalArgumentException();
		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ContextLock lock = new ContextLock();
		addToLock(lock, activeChangeSets, teamRepository(), progress.newChild(5));
		lock.acquire(progress.newChild(1));
		
		
		log("Workspace " + workspace.getItemId().getUuidValue() + " commit() begins"); //$NON-NLS-1$ //$NON-NLS-2$
		
		try {

			validate();		

			CommitParameter[] parameters = new CommitParameter[configOps.size()];
			Map<UUID, IVersionable> toSaveMap = new HashMap<UUID, IVersionable>();
			for (int i = 0; i < parameters.length; ++i) {
				// Duplicate detection is per change set. The same item may appear under different
				// change sets, and a later save then replaces the earlier entry in toSaveMap.
				final Set<UUID> itemIds = new HashSet<UUID>();
				final ICommitParameter instruction = ICommitParameter.FACTORY.create(activeChangeSets.get(i));
				for (final IConfigurationOp element : configOps.get(i))
					processConfigOp(element, itemIds, toSaveMap, instruction);
				// batchCommit takes CommitParameter[], so the factory result is cast. A different
				// ICommitParameter implementation would fail here.
				parameters[i] = (CommitParameter) instruction;
			}
			final IScmService service = getScmServiceForUpdate();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceUpdateReportResult result = service.batchCommit(getResolvedWorkspace(), parameters, deltaParameter,
					getSyncTimes(syncInfo), IRepositoryProgressMonitor.ITEM_FACTORY.createItem(progress));
			progress.worked(85);
			IUpdateReport report = result.getReport();	
			applyUpdatesAfterCommit(toSaveMap, report);
			acquire();
			try {
				// One commit event is sent per change set, in list order, before the single report
				// event.
				for (IChangeSetHandle ch : activeChangeSets) {
					sendCommitEvent(ch);
				}
				sendEvent(report, progress.newChild(5));
				refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
			} finally {
				release();
			}
			
			log("Workspace " + workspace.getItemId().getUuidValue() + " commit() ends");  //$NON-NLS-1$//$NON-NLS-2$
				
			return report;
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			lock.release();
			progress.done();
		}
	}

	/**
	 * Dispatches on the concrete operation class and adds the operation to instruction. A null
	 * element, an unknown operation type or a second operation on the same item id throws
	 * IllegalArgumentException.
	 */
	private void processConfigOp(IConfigurationOp element, Set<UUID> itemIds, Map<UUID, IVersionable> itemsToSave, ICommitParameter instruction) throws TeamRepositoryException {
		if (element == null)
			throw new IllegalArgumentException();
		if (element instanceof SaveOp) {
			final SaveOp op = (SaveOp)element;
			IVersionable item = op.item;
			// The duplicate check runs before the working-copy check, so a repeated item fails as
			// a duplicate.
			if(!itemIds.add(item.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$
				
			// Rechecked at commit time. A failure here is reported as a TeamRepositoryException,
			// unlike the factory's IllegalArgumentException.
			if (!item.isWorkingCopy()) {
				throw new TeamRepositoryException(new IllegalArgumentException());
			}

			instruction.addItemToSave(op.item, op.getExternalLinks());
			itemsToSave.put(item.getItemId(), item);
		} else if (element instanceof RevertOp) {
			final RevertOp op = (RevertOp)element;
			if(!itemIds.add(op.itemStateHandle.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$
			instruction.addItemToRevert(op.itemStateHandle);
		} else if (element instanceof DeleteOp) {
			final DeleteOp op = (DeleteOp)element;
			if(!itemIds.add(op.itemHandle.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$
			instruction.addItemToDelete(op.itemHandle);
		} else if (element instanceof DeleteSubtreeOp) {
			final DeleteSubtreeOp op = (DeleteSubtreeOp)element;
			if(!itemIds.add(op.folderHandle.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$
			instruction.addFolderToDeleteSubtree(op.folderHandle);
		} else if (element instanceof UndoOp) {
			final UndoOp op = (UndoOp)element;
			if(!itemIds.add(op.itemHandle.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$
			instruction.addItemToUndo(op.itemHandle);
		} else if (element instanceof MergeOp) {
			final MergeOp op = (MergeOp)element;
			final IMergeResultOp innerOp = op.getInnerOp();
			// Only contains() is checked here, not add(). The recursive call below adds the inner
			// item's id, and an add() here would make that call reject its own item as a
			// duplicate.
			if (itemIds.contains(innerOp.getItemHandle().getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$
			// The inner operation is registered first, so its save, revert or delete lands in the
			// same parameter as the predecessor info that follows.
			processConfigOp(innerOp, itemIds, itemsToSave, instruction);
			PredecessorInfo info = ScmDtoFactory.eINSTANCE.createPredecessorInfo();
			info.setItemId(innerOp.getItemHandle().getItemId());
			info.setPredecessor(op.getSelectedState());
			info.setMergePredecessor(op.getProposedState());
			instruction.addPredecessorInformation(info);
		} else if (element instanceof MarkAsMergedOp) {
			final MarkAsMergedOp op = (MarkAsMergedOp)element;
			if (!itemIds.add(op.item.getItemId())) 
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$

			final PredecessorInfo info = ScmDtoFactory.eINSTANCE.createPredecessorInfo();
			info.setItemId(op.item.getItemId());
			info.setPredecessor(op.getSelectedState());
			info.setMergePredecessor(op.getProposedState());
			// Malformed predecessor info is rejected before anything is added, so instruction is
			// left unchanged for this operation.
			if (!info.isValid())
				throw new IllegalArgumentException("MarkAsMerge operation malformed."); //$NON-NLS-1$
			instruction.addPredecessorInformation(info);
			instruction.addItemToMarkAsMerged(op.item);
		} else if (element instanceof UndoMergeOp) {
			final UndoMergeOp op = (UndoMergeOp)element;
			if(!itemIds.add(op.itemHandle.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$
			instruction.addItemToUndoMerge(op.itemHandle);
		} else {
			throw new IllegalArgumentException();
		}
	}

	
	
	public IUpdateReport suspend(Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
		return suspend(changeSets, null, monitor);
	}

}
