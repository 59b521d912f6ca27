/*
 * Commits batches of configuration operations (save, revert, delete, delete subtree, undo, merge,
 * mark as merged) to a workspace and brings the local in-memory items up to date with what the
 * server stored. The nested factory only wraps arguments in small immutable op objects. The commit
 * overloads check their inputs, lock the change sets and translate each op into a commit parameter
 * through processConfigOp. They then make one batchCommit call, point saved working copies at the
 * new states from the update report, send events and refresh. The lock is held from before
 * validate() until the finally block, and streams are rejected before any lock is taken.
 */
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
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidStreamOperationException;
import com.ibm.team.scm.common.SyncReportInappropriateException;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.VersionedContent;
import com.ibm.team.scm.common.internal.dto.ChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto.CommitParameter;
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

public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {

	/**
	 * One factory per connection; configurationOpFactory() returns this same instance on every
	 * call. processConfigOp dispatches on the private op classes this factory creates, so ops
	 * built any other way are rejected.
	 */
	private final IConfigurationOpFactory configurationOpFactory = new ConfigurationOpFactory();

	/**
	 * Accepts a sync report only if it is a ChangeHistorySyncReport, since the cast fails for any
	 * other implementation, and only if its remote is the same item as this connection's resolved
	 * workspace. A null remote or a different workspace raises SyncReportInappropriateException.
	 */
	private IWorkspaceHandle checkedGetRemote(IChangeHistorySyncReport syncReport, IWorkspaceConnection connection) throws TeamRepositoryException {
		IWorkspaceHandle remote = ((ChangeHistorySyncReport)syncReport).getRemote();
		if (remote == null || ! remote.sameItemId(connection.getResolvedWorkspace())) {
			throw new SyncReportInappropriateException(teamRepository(), Messages.WorkspaceConnection_5);
		}
		return remote;
	}

	/**
	 * Configuration operations are created using the factory obtained by
	 * this method. The operations are then combined into a collection and
	 * supplied to  {@link #commit(IChangeSetHandle, Collection, IProgressMonitor) commit}()
	 * to apply the configuration changes to this workspace.
	 * The following example takes changes in {@link IVersionable} containers,
	 * creates the configuration operations, applies the first (and only)
	 * operation to an existing workspace with a previously selected change set.
	 * The mechanism for obtaining the concrete version of IVersionable 
	 * inputs is described separately.
	 * <pre>
	 * List&lt;IComponent&gt; components = ...;
	 * List&lt;IFileItem&gt; conflictingFileItems = ...;
	 * List&lt;IConfigurationOp&gt; ops = new ArrayList&lt;IConfigurationOp&gt;();
	 * IChangeSetHandle changeSet = ...; // chosen by user
	 * IWorkspaceConnection open = ...;
	 * 
	 * // initial set containing components to be saved or deleted
	 * for (Iterator&lt;IComponent&gt; it= components.iterator(); it.hasNext();) {
	 *     IConfigurationOp op= null;
	 *     IComponent component= (IComponent) it.next();
	 *     op = open.configurationOpFactory().save(component);
	 *     ops.add(op);
	 * }
	 * // add conflicting changes to the set and handle them using a different method
	 * for (Iterator&lt;IFileItem&gt; it= conflictingItems.iterator(); it.hasNext();) {
	 *     IConfigurationOp op= null;
	 *     IVersionable<IFileItem> fileItem = (IVersionable&lt;IFileItem&gt;) it.next();
	 *     op =  open.configurationOpFactory().save(fileItem);
	 *     ops.add(op);
	 * }
	 * open.commit(changeSet, ops);
	 * </pre>
	 * 
	 * 
	 * @return {@link IConfigurationOpFactory}
	 */
	public IConfigurationOpFactory configurationOpFactory() {
		return configurationOpFactory;
	}


	/**
	 * Single change set commit without synchronization info; it passes a null ISynchronizationInfo
	 * to the package-level overload.
	 */
	public IUpdateReport commit(IChangeSetHandle activeChangeSet, Collection configOps, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return commit(activeChangeSet, configOps, (ISynchronizationInfo)null, monitor);
	}


	/**
	 * See also {@link #commit(IChangeSetHandle, Collection, IProgressMonitor)}
	 * 
	 * Commit that passes the sync times of the given ISynchronizationInfo
	 * along with the configuration operations.
	 * 
	 * @param activeChangeSet
	 * @param configOps
	 * @param syncInfo
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException
	 */
	IUpdateReport commit(IChangeSetHandle activeChangeSet, Collection configOps,
			ISynchronizationInfo syncInfo, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Both arguments are required, but an empty configOps collection passes these checks and
		// sends a commit parameter with no items.
		if (activeChangeSet == null)
			throw new IllegalArgumentException();
		if (configOps == null)
			throw new IllegalArgumentException();
		// Streams are refused before the lock is built, so nothing has to be released on this
		// path.
		if (getResolvedWorkspace().isStream()) {
			throw new InvalidStreamOperationException(Messages.WorkspaceConnection_6);
		}

		// The 100 progress ticks are given out as 5 to build the lock, 1 to acquire it, 85 for the
		// server call, then 5 each for events and refresh.
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		final ContextLock lock = new ContextLock();
		// The lock covers the target change set and is acquired before validate(), so commits to
		// the same change set through this lock run one after another; the finally block releases
		// it on every exit path.
		addToLock(lock, Collections.singletonList(activeChangeSet), teamRepository(), progress.newChild(5));
		lock.acquire(progress.newChild(1));
		log("Workspace " + workspace.getItemId().getUuidValue() + " commit() begins");  //$NON-NLS-1$//$NON-NLS-2$
		try {
			validate();
			// A single id set for all ops in this commit, so two ops that touch the same item id
			// make processConfigOp throw.
			final Set itemIds= new HashSet();
			final ICommitParameter instruction = ICommitParameter.FACTORY.create(activeChangeSet);
			// Maps item id to the working copy passed in a save op, so the update report can be
			// matched back to the local objects after the server call.
			final Map<UUID, IVersionable> toSaveMap = new HashMap<UUID, IVersionable>();
			for (Iterator it= configOps.iterator(); it.hasNext();) {
				final IConfigurationOp element= (IConfigurationOp) it.next();
				processConfigOp(element, itemIds, toSaveMap, instruction);
			}

			final IScmService service = workspaceManager.getServerConfigurationService();
			final WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			// The whole commit goes to the server in one batchCommit with a one-element parameter
			// array; the delta parameter is sent along so the result also carries the refresh data
			// used below.
			final WorkspaceUpdateReportResult result = service.batchCommit(getResolvedWorkspace(), new ICommitParameter[]{instruction}, deltaParameter , getSyncTimes(syncInfo), IRepositoryProgressMonitor.ITEM_FACTORY.createItem(progress)); 
			// The 85 server ticks are reported only after batchCommit returns.
			progress.worked(85);

			// update the in memory versionable states to reflect what was just saved
			final IUpdateReport report = result.getReport();
			// Runs before any event is sent, so listeners see saved items that already point at
			// their new server states.
			applyUpdatesAfterCommit(toSaveMap, report);

			// we remain biased until we forward the event to the EventManager
			acquire();
			// The release in the inner finally matches the acquire above even if sending an event
			// or refreshing throws.
			try {
				sendCommitEvent(activeChangeSet);
				sendEvent(report, progress.newChild(5));
				refresh(result.getRefreshResult(),  deltaParameter, false, progress.newChild(5));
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
	 * For each update that has a new current state, looks up the working copy saved in this commit
	 * by item id. Items that were reverted, deleted or undone are not in the map and are skipped.
	 * For example, an update for item A with new state S2 rewrites every versioned content inside
	 * A's saved working copy to reference the handle (A, S2).
	 */
	private static void applyUpdatesAfterCommit(final Map<UUID, IVersionable> toSaveMap,
			final IUpdateReport report) {
		for (IItemUpdateReport r : report.updates()) {
			final IVersionableHandle h = r.getNewCurrentState();
			if (h != null) {
				final IVersionable v = toSaveMap.get(h.getItemId());
				if (v != null) {
					// point the saved item's content at the new state reported by the server
					adjustAllContentAfterSave((EObject)v,(IVersionableHandle)h.getItemType().createItemHandle(h.getItemId(), h.getStateId()));
				}
			}
		}
	}

	/**
	 * Walks the object tree depth-first through persistent containment references only, so it
	 * never leaves the item's own contents. Each VersionedContent found gets the new handle, and
	 * any other contained object is searched recursively. Unset references and null list entries
	 * are skipped.
	 */
	private static void adjustAllContentAfterSave(final EObject currentChild, final IVersionableHandle h) {
		final EList eAllReferences = currentChild.eClass().getEAllReferences();
		List<?> values = null;
		for (int i = 0; i < eAllReferences.size(); i++) {
			EReference reference = (EReference) eAllReferences.get(i);
			// Non-persistent references are ignored even when they are containments.
			if (ItemUtil.isPersistent(currentChild.eClass(), reference)) {
				if (reference.isContainment() && currentChild.eIsSet(reference)) {
					Object value = currentChild.eGet(reference);
					if (reference.isMany()) {
						values = (List<?>) value;
						for (int j = 0; j < values.size(); j++) {
							Object child = values.get(j);
							if (child != null) {
								if (child instanceof VersionedContent) {
									adjustContentAfterSave((VersionedContent)child,h);									
								} else {
									adjustAllContentAfterSave((EObject)child,h);
								}
							}
						}
					} else {
						// Single-valued containment: same rule as for list entries, either update
						// the content or descend into the object.
						if (value instanceof VersionedContent) {
							adjustContentAfterSave((VersionedContent)value,h);
						} else {
							adjustAllContentAfterSave((EObject)value,h);
						}
					}
				}
			}
		}
	}

	/**
	 * Records the state that now contains this content, which is the handle built from the saved
	 * item's id and the state id returned by the server.
	 */
	private static void adjustContentAfterSave(final VersionedContent vc, final IVersionableHandle h) {
		vc.setOriginalContainingState(h);	
	}	

	/**
	 * <p>
	 * This is an overloaded version of the method:<br> <br>
	 * {@link #commit(IChangeSetHandle, Collection, IProgressMonitor)}
	 * <br>
	 * <br>
	 * Commits to multiple ChangeSets at the same time. It is ok to have
	 * multiple {@link IConfigurationOp} with the same IVersionable or IVersionableHandle in different ChangeSets.
	 * </p>
	 * 
	 * @param activeChangeSets
	 * @param configOps
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException
	 */
	
	public IUpdateReport commit(List<IChangeSetHandle> activeChangeSets,
            List <Collection<? extends IConfigurationOp>> configOps, 
            IProgressMonitor monitor) throws TeamRepositoryException {
        // Multi change set commit without synchronization info; the lists are parallel, so
        // configOps.get(i) is committed to activeChangeSets.get(i).
        return commit(activeChangeSets, configOps, (ISynchronizationInfo)null, monitor);
    }
	
	IUpdateReport commit(List<IChangeSetHandle> activeChangeSets,
			List <Collection<? extends IConfigurationOp>> configOps,
			ISynchronizationInfo syncInfo, 
			IProgressMonitor monitor)
			throws TeamRepositoryException {

		if (activeChangeSets == null)
			throw new IllegalArgumentException();
		if (configOps == null)
			throw new IllegalArgumentException();

		// The lists must have the same length and must not be empty; each change set needs exactly
		// one collection of ops.
		if (activeChangeSets.size() != configOps.size()) {
			throw new IllegalArgumentException();
		}
		
		if(activeChangeSets.isEmpty()) {
			throw new IllegalArgumentException();
		}
		
		// Streams are refused before any lock is taken, as in the single change set commit.
		if (getResolvedWorkspace().isStream()) {
			throw new InvalidStreamOperationException(Messages.WorkspaceConnection_9);
		}
		
		// each change set may appear only once
		Collection<UUID> ids = ConfigUtil.getItemIds(activeChangeSets);
		if (ids.size() != activeChangeSets.size()) {
		    throw new IllegalArgumentException();
		}
		
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		final ContextLock lock = new ContextLock();
		// A single lock over all listed change sets is built and then acquired at once.
		addToLock(lock, activeChangeSets, teamRepository(), progress.newChild(5));

		lock.acquire(progress.newChild(1));

		log("Workspace " + workspace.getItemId().getUuidValue() + " commit() begins"); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			validate();

			final CommitParameter[] parameters = new CommitParameter[configOps
					.size()];

			// Shared by all change sets in this call; if the same item is saved in two of them,
			// the later save replaces the earlier map entry.
			final Map<UUID, IVersionable> toSaveMap = new HashMap<UUID, IVersionable>();
			for (int i=0; i<parameters.length;i++) {
                // A fresh id set per change set, so the same item may appear in different change
                // sets but not twice within one.
                final Set itemIds = new HashSet();
                final ICommitParameter instruction = ICommitParameter.FACTORY.create(activeChangeSets.get(i));
                for (IConfigurationOp element : configOps.get(i)) {
                    processConfigOp(element, itemIds, toSaveMap, instruction);
                }
				
				// batchCommit takes a CommitParameter array, so each parameter from the factory is
				// cast to that type.
				parameters[i] = (CommitParameter) instruction;
			}

			final IScmService service = workspaceManager
					.getServerConfigurationService();
			final WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			final WorkspaceUpdateReportResult result = service
					.batchCommit(getResolvedWorkspace(), parameters, deltaParameter, getSyncTimes(syncInfo), IRepositoryProgressMonitor.ITEM_FACTORY.createItem(progress));
			
			progress.worked(85);
			
			// update the in memory versionable states to reflect what was just saved
    		final IUpdateReport report = result.getReport();
            applyUpdatesAfterCommit(toSaveMap, report);
			// we remain biased until we forward the event to the EventManager
			acquire();
			try {
				// One commit event per change set in list order, then one event for the combined
				// report.
				for (IChangeSetHandle ch : activeChangeSets) {
					sendCommitEvent(ch);
				}
				sendEvent(report, progress.newChild(5));
				refresh(result.getRefreshResult(),  deltaParameter, false, progress.newChild(5));
			} finally {
				release();
			}
			log("Workspace " + workspace.getItemId().getUuidValue()	+ " commit() ends"); //$NON-NLS-1$ //$NON-NLS-2$
			return report;
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			lock.release();
			progress.done();
		}
	}
	/**
	 * Dispatches on the concrete op class. Each branch first adds the affected item id to itemIds,
	 * and Set.add returning false means a duplicate, which is rejected. It then appends the
	 * matching instruction to the commit parameter. Any other class, including a null op, throws
	 * IllegalArgumentException.
	 */
	private void processConfigOp(IConfigurationOp element, Set<UUID> itemIds, Map<UUID, IVersionable> itemsToSave, ICommitParameter instruction) throws TeamRepositoryException {
		if (element == null)
			throw new IllegalArgumentException();
		if (element instanceof SaveOp) {
			final SaveOp op= (SaveOp) element;
			final IVersionable item = op.item;
			if (!itemIds.add(item.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation");
			// Checked again here even though the factory's save checks it, because the item could
			// stop being a working copy between creating the op and committing; the failure is
			// wrapped in a TeamRepositoryException.
			if (!item.isWorkingCopy()) {
				throw new TeamRepositoryException(new IllegalArgumentException());
			}

			// The item object itself is handed to the commit parameter.
			instruction.addItemToSave(op.item);

			// keep track of all saves so we can reflect the update within the
			// local in memory item
			itemsToSave.put(item.getItemId(), item);
			return;
		} else if (element instanceof RevertOp) {
			final RevertOp op= (RevertOp) element;
			if (!itemIds.add(op.itemStateHandle.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation");
			instruction.addItemToRevert(op.itemStateHandle);
			return;
		} else if (element instanceof DeleteOp) {
			final DeleteOp op= (DeleteOp) element;
			if (!itemIds.add(op.itemHandle.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation");
			instruction.addItemToDelete(op.itemHandle);
			return;
		} else if (element instanceof DeleteSubtreeOp) {
			final DeleteSubtreeOp op= (DeleteSubtreeOp) element;
			if (!itemIds.add(op.folderHandle.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation");
			instruction.addFolderToDeleteSubtree(op.folderHandle);
			return;
		} else if (element instanceof UndoOp) {
			final UndoOp op= (UndoOp) element;
			if (!itemIds.add(op.itemHandle.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation");
			instruction.addItemToUndo(op.itemHandle);
			return;
		} else if (element instanceof MergeOp) {
			final MergeOp op= (MergeOp) element;
			// The merge op only checks that the inner item is not already present. The recursive
			// call adds the id and emits the inner instruction, so predecessor information is
			// recorded only if that call succeeds.
			final IMergeResultOp innerOp = op.getInnerOp();
			if (itemIds.contains(innerOp.getItemHandle().getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation");
			processConfigOp(innerOp, itemIds, itemsToSave, instruction);
			final PredecessorInfo info = ScmDtoFactory.eINSTANCE.createPredecessorInfo();
			info.setItemId(innerOp.getItemHandle().getItemId());
			// The selected state becomes the predecessor and the proposed state becomes the merge
			// predecessor.
			info.setPredecessor(op.getSelectedState());
			info.setMergePredecessor(op.getProposedState());
			instruction.addPredecessorInformation(info);
			return;
		} else if (element instanceof MarkAsMergedOp) {
			// Unlike a merge op, a mark-as-merged op carries no inner change. It records
			// predecessor information, which must pass isValid, and then marks the item as merged.
			final MarkAsMergedOp op= (MarkAsMergedOp) element;
			if (!itemIds.add(op.item.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation");
			final PredecessorInfo info = ScmDtoFactory.eINSTANCE.createPredecessorInfo();
			info.setItemId(op.item.getItemId());
			info.setPredecessor(op.getSelectedState());
			info.setMergePredecessor(op.getProposedState());
			if (!info.isValid()) {
				throw new IllegalArgumentException("MarkAsMerge operation malformed.");
			}
			instruction.addPredecessorInformation(info);
			instruction.addItemToMarkAsMerged(op.item);
			return;
		} else {
			// operation types not created by this factory are not supported
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Immutable holder for a folder whose whole subtree is deleted; processConfigOp reads the
	 * field directly.
	 */
	private static class DeleteSubtreeOp implements IDeleteSubtreeOp {
		DeleteSubtreeOp(IFolderHandle folderHandle) {
			this.folderHandle= folderHandle;
		}

		final IFolderHandle folderHandle;

		public IFolderHandle getFolderHandle() {
			return folderHandle;
		}
	}

	/**
	 * Immutable holder for a handle with a state id, which the factory enforces, naming the state
	 * to revert the item to.
	 */
	private static class RevertOp implements IRevertOp {
		RevertOp(IVersionableHandle itemStateHandle) {
			this.itemStateHandle= itemStateHandle;
		}

		final IVersionableHandle itemStateHandle;

		public IVersionableHandle getItemHandle() {
			return itemStateHandle;
		}
	}
 
	/**
	 * Immutable holder for the handle of an item whose change is undone.
	 */
	private static class UndoOp implements IUndoOp {
		UndoOp(IVersionableHandle itemHandle) {
			this.itemHandle= itemHandle;
		}

		final IVersionableHandle itemHandle;

		public IVersionableHandle getItemHandle() {
			return itemHandle;
		}
	}
 
	/**
	 * Immutable holder for a working copy to save. Its only construction here, in the factory's
	 * save, passes null predecessors, and processConfigOp does not read pred or mergePred.
	 */
	private static class SaveOp implements ISaveOp {
		SaveOp(IVersionable item, IVersionableHandle predecessor,
				IVersionableHandle mergePredecessor) {
			this.item= item;
			this.pred = predecessor;
			this.mergePred = mergePredecessor;

		}

		final IVersionable item;
		final IVersionableHandle pred;
		final IVersionableHandle mergePred;

		public IVersionable getItem() {
			return item;
		}

		public com.ibm.team.scm.common.IVersionableHandle getMergePredecessor() {
			return mergePred;
		}

		public com.ibm.team.scm.common.IVersionableHandle getPredecessor() {
			return pred;
		}

		/**
		 * The item serves as its own handle, since an IVersionable is returned as an
		 * IVersionableHandle.
		 */
		public IVersionableHandle getItemHandle() {
			return item;
		}
	}
	
	private static class DeleteOp implements IDeleteOp {
		DeleteOp(IVersionableHandle itemHandle) {
			this.itemHandle= itemHandle;
		}

		final IVersionableHandle itemHandle;

		public IVersionableHandle getItemHandle() {
			return itemHandle;
		}
	}

	/**
	 * Wraps an inner result op with two states: the predecessor is returned as the selected state
	 * and the merge predecessor as the proposed state.
	 */
	private static class MergeOp implements IMergeOp {
		public MergeOp(IMergeResultOp nestedOp,
				IVersionableHandle predecessor,
				IVersionableHandle mergePredecessor) {
			this.nestedOp = nestedOp;
			this.pred = predecessor;
			this.mergePred = mergePredecessor;
		}
		
		final IMergeResultOp nestedOp;
		final IVersionableHandle pred;
		final IVersionableHandle mergePred;
		
		public IMergeResultOp getInnerOp() {
			return nestedOp;
		}

		public IVersionableHandle getProposedState() {
			return mergePred;
		}

		public IVersionableHandle getSelectedState() {
			return pred;
		}
		
		
	}
	
	/**
	 * Item handle plus predecessor (selected state) and merge predecessor (proposed state);
	 * processConfigOp validates them together through PredecessorInfo.isValid.
	 */
	private static class MarkAsMergedOp implements IMarkAsMergedOp {
		public MarkAsMergedOp(IVersionableHandle item,
				IVersionableHandle predecessor,
				IVersionableHandle mergePredecessor) {
			this.item = item;
			this.pred = predecessor;
			this.mergePred = mergePredecessor;
		}

		final IVersionableHandle pred;
		final IVersionableHandle mergePred;
		final IVersionableHandle item;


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
	
	/**
	 * Each method only checks its arguments and wraps them in an op object; nothing is sent to the
	 * server until one of the commit methods runs.
	 */
	static class ConfigurationOpFactory implements IConfigurationOpFactory {

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ibm.team.scm.client.IWorkspaceConnection.IConfigurationOpFactory#save(com.ibm.team.scm.common.IVersionable)
		 */
		public ISaveOp save(IVersionable item) {
			// do we rely on server to validate ?
			if (item == null)
				throw new IllegalArgumentException();
			// Only working copies can be saved; the check is repeated at commit time in
			// processConfigOp.
			if(!item.isWorkingCopy())
				throw new IllegalArgumentException();
			return new SaveOp(item, null, null);
		}

		public IDeleteOp delete(IVersionableHandle itemHandle) {
			if (itemHandle == null)
				throw new IllegalArgumentException();
			return new DeleteOp(itemHandle);
		}
		
		public IUndoOp undo(
				IVersionableHandle itemHandle) {
			if(itemHandle == null)
				throw new IllegalArgumentException();
			return new UndoOp(itemHandle);
		}

		public IRevertOp revert(IVersionableHandle itemStateHandle) {
			// A revert needs a specific state to go back to, so a handle without a state id is
			// rejected.
			if( (itemStateHandle == null) || (! itemStateHandle.hasStateId()))
					throw new IllegalArgumentException();
			return new RevertOp(itemStateHandle);
		}

		public IDeleteSubtreeOp deleteSubtree(
				IFolderHandle folderHandle) {
			if(folderHandle == null)
				throw new IllegalArgumentException();
			return new DeleteSubtreeOp(folderHandle);
		}

		public IMarkAsMergedOp markAsMerged(IVersionableHandle item,
				IVersionableHandle predecessor,
				IVersionableHandle mergePredecessor) {
			// Only the item is checked here; the predecessors are checked later through
			// PredecessorInfo.isValid during commit.
			if (item == null)
				throw new IllegalArgumentException();
			return new MarkAsMergedOp(item, predecessor, mergePredecessor);
		}

		public IMergeOp merge(IMergeResultOp nestedOp,
				IVersionableHandle predecessor,
				IVersionableHandle mergePredecessor) {
			// The predecessors are not checked here; any problem with them is left to the server.
			if (nestedOp == null)
				throw new IllegalArgumentException();
			return new MergeOp(nestedOp, predecessor, mergePredecessor);
		}
	}
}
