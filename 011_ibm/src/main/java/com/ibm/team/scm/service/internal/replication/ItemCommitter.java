/*
 * Collects items that arrive during a replication exchange, keeps a two-way dependency index
 * between each queued item and the keys it still needs, imports the items whose needs are all met,
 * and builds the next request for whatever is still missing. begin seeds the root waiter, which is
 * the null key, from an operation descriptor. The add methods then queue auditables, simple items,
 * versionables, content, links and graph nodes, or mark them live. transactionComitted saves what
 * it can and returns the next skeleton, or null when nothing is outstanding, and finish confirms
 * no key is still awaited. The compatibility flag changes which history references are required
 * and whether change histories are migrated.
 */
package com.ibm.team.scm.service.internal.replication;

import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedBufferedInputStream;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.IUnmanagedItem;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.ContributorDetails;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IInternalContributorService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryImportService;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dataaccess.FlushingMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.VersionedContentDeleted;
import com.ibm.team.scm.common.VersionedContentNotFound;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.BaselineSet;
import com.ibm.team.scm.common.internal.Change;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentOwner;
import com.ibm.team.scm.common.internal.CrossComponentLink;
import com.ibm.team.scm.common.internal.HierarchyBaseline;
import com.ibm.team.scm.common.internal.MergeState;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.Versionable;
import com.ibm.team.scm.common.internal.VersionedContent;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.AcceptCombinedOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.AcceptOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.CloneSnapshotOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.DeliverCombinedOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.HarmonizeHistoryOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.LiveDataCollection;
import com.ibm.team.scm.common.internal.dto.LiveEraWrapper;
import com.ibm.team.scm.common.internal.dto.LiveWorkspaceData;
import com.ibm.team.scm.common.internal.dto.NewWorkspaceOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.ReplicationSkeleton;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.UpdateComponentsOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.WorkspaceOperationDescriptor;
import com.ibm.team.scm.common.internal.dto2.HistoryGraphNodeDTO;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;
import com.ibm.team.scm.common.internal.util.VersionableIdentifierUtil;
import com.ibm.team.scm.common.providers.ItemProvider;
import com.ibm.team.scm.common.providers.LinkProvider;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.IInternalScmItemService;
import com.ibm.team.scm.service.internal.content.IScmInternalServerSideContentService;
import com.ibm.team.scm.service.internal.db.metadata.DBProviderUtil;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNode;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNodeHandle;
import com.ibm.team.scm.service.internal.db.metadata.history.HistoryMigrationMediator;
import com.ibm.team.scm.service.internal.db.metadata.versionable.VersionableMediatorService;
import com.ibm.team.scm.service.internal.migration.ChangeHistoryTypeHandler;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.tasks.IInternalScmService;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.HistoryGraphUtil;
import com.ibm.team.scm.service.internal.utils.ServerLinkProvider;
import com.ibm.team.scm.service.internal.utils.ServerProviderFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ItemCommitter {

	/**
	 * Caps the weight of one request skeleton built in transactionComitted: auditable, simple and
	 * graph node handles weigh 1 and unmanaged state handles weigh 2. Read once from the system
	 * property scm.replication.batch.size and defaults to 8192.
	 */
	static final int BATCH_SIZE = Integer.getInteger("scm.replication.batch.size", 8192);

	/**
	 * Compared by identity (==) against ItemId item types, so it relies on ItemUtil returning the
	 * same IItemType instance for an EClass each time.
	 */
	static final IItemType COMPONENT_ENTRY_TYPE = ItemUtil.itemTypeFor(ScmPackage.eINSTANCE.getComponentEntry());

	static final IItemType CHANGE_HISTORY_TYPE = ItemUtil.itemTypeFor(ScmPackage.eINSTANCE.getChangeHistory());

	/**
	 * Forward index: waiter key to the set of keys it still needs. The null key is the root set by
	 * begin or addSkeletalDeps. A waiter with no entry counts as satisfied; removeDependency
	 * deletes an entry once its set empties.
	 */
	final Map<Object, Set<Object>> waiterToWaitingFor;

	/**
	 * Reverse index of waiterToWaitingFor: each needed key maps to the waiters that need it. It
	 * may hold null for the root, and finish requires it to be empty. setDeps fills both maps
	 * together, and every release removes the key here before calling removeDependency for each
	 * waiter.
	 */
	final Map<Object, Set<Object>> waitingForToWaiter;

	/**
	 * Pending non-live objects, keyed by ItemId for current items, StateId for older states,
	 * HistoryGraphNodeHandle, ContentHash for deletion records, or the link or wrapper object
	 * itself. A key here counts as satisfied for dependency checks even before it is saved.
	 */
	final Map<Object, Object> toCommit;

	/**
	 * Identity (an ItemId of contributor type) to the UUID of the contributor record that will
	 * carry it. Waiters on an identity count as satisfied while a mapping exists, and
	 * committedIdentity removes the mapping once the record is saved.
	 */
	final Map<ItemId<IContributor>, UUID> contributorIdentityToContributorRecordToSave;

	/**
	 * Keys of live items: they are never put in toCommit or imported, but their own dependencies
	 * are tracked and checked, and they satisfy other live waiters.
	 */
	final Set<Object> liveItems;

	final IContributorHandle importingContributor;

	final IRepositoryItemService itemSvc;

	final IInternalScmItemService scmItemSvc;

	final IScmService scmService;

	final IScmInternalServerSideContentService scmContentSvc;

	final IScmImportContentService contentSvc;

	final IRepositoryImportService importSvc;

	final IContributorService contribSvc;

	final IInternalContributorService internalContribSvc;

	final IInternalTransactionService txnSvc;

	/**
	 * Source of the SCM mediator, the log and further services looked up while saving components,
	 * links and graph nodes.
	 */
	private final AbstractScmService context;

	/**
	 * Read by the dependency finders as items are added, so setCompatibilityMode has to run before
	 * the first add call to take effect consistently.
	 */
	private boolean compatibility = false;

	/**
	 * Stored in toCommit under a ContentHash when deleted content could not be fetched again
	 * locally; saving it writes a deletion record in place of the bytes.
	 */
	private static class DeletedContentInfo {

		public final IContributorHandle deletedBy;

		public final long deletedDate;

		public final long originalSize;

		public DeletedContentInfo(IContributorHandle deletedBy, long deletedDate, long originalContentLength) {
			super();
			this.deletedBy = deletedBy;
			this.deletedDate = deletedDate;
			this.originalSize = originalContentLength;
		}
	}

	/**
	 * Only stores the services and creates empty tracking collections; no repository access
	 * happens here.
	 */
	public ItemCommitter(AbstractScmService context,
						 IContributorHandle importingContributor,
						 IScmService scm,
						 IRepositoryItemService itemSvc,
						 IInternalScmItemService scmItemSvc,
						 IScmInternalServerSideContentService scmContentSvc,
						 IScmImportContentService contentSvc,
						 IRepositoryImportService importSvc,
						 IContributorService contribSvc,
						 IInternalContributorService internalConribSvc,
						 IInternalTransactionService txnSvc) throws TeamRepositoryException {
		super();
		this.context = context;
		this.scmService = scm;
		this.waiterToWaitingFor = NewCollection.hashMap();
		this.waitingForToWaiter = NewCollection.hashMap();
		this.contributorIdentityToContributorRecordToSave = NewCollection.hashMap();
		this.toCommit = NewCollection.hashMap();
		this.liveItems = NewCollection.hashSet();
		this.itemSvc = itemSvc;
		this.scmItemSvc = scmItemSvc;
		this.importingContributor = importingContributor;
		this.importSvc = importSvc;
		this.scmContentSvc = scmContentSvc;
		this.contentSvc = contentSvc;
		this.contribSvc = contribSvc;
		this.internalContribSvc = internalConribSvc;
		this.txnSvc = txnSvc;
	}

	/**
	 * Checks descriptor types in a fixed order and the first match wins, so a subtype listed after
	 * its supertype would be handled by the supertype's branch. An unknown type raises
	 * IllegalArgumentException before any state changes.
	 */
	public void begin(WorkspaceOperationDescriptor operationDescriptor) throws TeamRepositoryException {
		Set<Object> deps;
		if (operationDescriptor instanceof UpdateComponentsOperationDescriptor)
			deps = handleUpdateComponents((UpdateComponentsOperationDescriptor)operationDescriptor);
		else if (operationDescriptor instanceof NewWorkspaceOperationDescriptor)
			deps = handleNewWorkspace((NewWorkspaceOperationDescriptor)operationDescriptor);
		else if (operationDescriptor instanceof DeliverCombinedOperationDescriptor)
			deps = handleDeliverCombined((DeliverCombinedOperationDescriptor)operationDescriptor);
		else if (operationDescriptor instanceof AcceptCombinedOperationDescriptor)
			deps = handleAcceptCombined((AcceptCombinedOperationDescriptor)operationDescriptor);
		else if (operationDescriptor instanceof AcceptOperationDescriptor)
			deps = handleAccept((AcceptOperationDescriptor)operationDescriptor);
		else if (operationDescriptor instanceof CloneSnapshotOperationDescriptor)
			deps = handleCloneSnapshot((CloneSnapshotOperationDescriptor)operationDescriptor);
		else if (operationDescriptor instanceof HarmonizeHistoryOperationDescriptor)
			deps = handleHarmonizeHistory((HarmonizeHistoryOperationDescriptor)operationDescriptor);
		else
			throw new IllegalArgumentException();
		// Handles already in the repository are dropped, so only missing items become root
		// dependencies; if all exist, setDeps records nothing and the root counts as satisfied.
		removeExisting(deps, true);
		// The null key marks the operation itself as the waiter; setDeps throws if the root
		// already has dependencies, so begin can run only once per committer.
		setDeps(null, deps);
	}

	/**
	 * The snapshot is the only item the clone needs before it can run.
	 */
	Set<Object> handleCloneSnapshot(CloneSnapshotOperationDescriptor op) {
		Set<Object> deps = NewCollection.hashSet();
		deps.add(ItemId.create(op.getSnapshot()));
		return deps;
	}

	/**
	 * Each accepted change set becomes a root dependency; duplicates collapse in the set.
	 */
	Set<Object> handleAccept(AcceptOperationDescriptor op) {
		Set<Object> deps = NewCollection.hashSet();
		List<ChangeSetHandle> changeSets = op.getChangeSets();
		for (ChangeSetHandle h : changeSets)
			deps.add(ItemId.create(h));
		return deps;
	}

	/**
	 * Both the change sets and the baselines named by the accept must exist locally.
	 */
	Set<Object> handleAcceptCombined(AcceptCombinedOperationDescriptor op) {
		Set<Object> deps = NewCollection.hashSet();
		List<ChangeSetHandle> changeSets = op.getChangeSets();
		for (ChangeSetHandle h : changeSets)
			deps.add(ItemId.create(h));
		List<BaselineHandle> baselines = op.getBaselines();
		for (BaselineHandle h : baselines)
			deps.add(ItemId.create(h));
		return deps;
	}

	/**
	 * A deliver needs its target workspace as well as every change set and baseline it carries.
	 */
	Set<Object> handleDeliverCombined(DeliverCombinedOperationDescriptor op) {
		Set<Object> deps = NewCollection.hashSet();
		deps.add(ItemId.create(op.getWorkspace()));
		List<ChangeSetHandle> changeSets = op.getChangeSets();
		for (ChangeSetHandle h : changeSets)
			deps.add(ItemId.create(h));
		List<BaselineHandle> baselines = op.getBaselines();
		for (BaselineHandle h : baselines)
			deps.add(ItemId.create(h));
		return deps;
	}

	/**
	 * Only the new workspace item itself is needed.
	 */
	Set<Object> handleNewWorkspace(NewWorkspaceOperationDescriptor op) {
		IWorkspaceHandle ws = op.getWorkspace();
		Set<Object> deps = NewCollection.hashSet();
		deps.add(ItemId.create(ws));
		return deps;
	}

	/**
	 * Needs the workspace and component whose history is being reconciled.
	 */
	Set<Object> handleHarmonizeHistory(HarmonizeHistoryOperationDescriptor op) throws TeamRepositoryException {
		Set<Object> deps = NewCollection.hashSet();
		deps.add(ItemId.create(op.getWorkspace()));
		deps.add(ItemId.create(op.getComponent()));
		return deps;
	}

	/**
	 * Adds every component touched and, for operations that replace or add from a seed, that seed
	 * context too; a null seed adds nothing.
	 */
	Set<Object> handleUpdateComponents(UpdateComponentsOperationDescriptor op) {
		List<IComponentOpDescriptor> componentOperations = op.getComponentOperations();
		Set<Object> deps = NewCollection.hashSet();
		for (IComponentOpDescriptor compOp : componentOperations) {
			IComponentHandle component = compOp.getComponent();
			deps.add(ItemId.create(component));
			IContextHandle seed = compOp.getReplaceOrAddSeed();
			if (seed != null)
				deps.add(ItemId.create(seed));
		}
		return deps;
	}

	/**
	 * An empty reverse index means every key requested by any waiter has arrived or already
	 * existed, so the exchange may end.
	 */
	public void finish() throws TeamRepositoryException {
		// TODO We're in deep trouble if this check fails - fix in removeDependency will prevent this check from firing
		if (!waitingForToWaiter.isEmpty()) {
			// TODO Log + Exception
			throw new TeamRepositoryException("Failed to fetch all required items");
		}
	}

	/**
	 * Runs after a transaction and returns null when no waiter is left and no identity is still
	 * pending. Otherwise it returns a skeleton that asks for up to BATCH_SIZE weight of keys that
	 * are still needed and not yet queued.
	 */
	public ReplicationSkeleton transactionComitted(RdbRepositoryDataMediator txMediator)
			throws TeamRepositoryException {
		// Saving first shrinks both indexes, so the skeleton below asks only for what is still
		// missing after this batch.
		saveItemsWithSatisfiedDeps(txMediator);
		// Waiters can remain with nothing awaited only when their keys refer to each other or
		// identities are still unsaved, which the code treats as an illegal state.
		if (waitingForToWaiter.isEmpty()) {
			if (waiterToWaitingFor.isEmpty() && contributorIdentityToContributorRecordToSave.isEmpty())
				return null;

			// Remaining dependencies can only be circular
			throw new IllegalStateException();
		}
		ReplicationSkeleton next = ScmDtoFactory.eINSTANCE.createReplicationSkeleton();
		// Deduplicates requests: one ItemId covers every state of an auditable, so several missing
		// states of the same item produce a single handle.
		Set<Object> added = NewCollection.hashSet();
		int size = 0;
		// The labelled loop lets the batch limit stop both the inner and outer iterations at once.
		outer: for (Set<Object> waitingFor : waiterToWaitingFor.values()) {
			for (Object key : waitingFor) {
				// Keys already queued, live or mapped to a contributor record are covered and are
				// not requested again.
				if (liveItems.contains(key))
					continue;
				if (toCommit.containsKey(key))
					continue;
				if (contributorIdentityToContributorRecordToSave.containsKey(key))
					continue;
				// ContentHash and UUID keys match none of the branches below and are never
				// requested here; content arrives through the add content methods.
				if (key instanceof StateId) {
					StateId si = (StateId) key;
					ItemHandle h = (ItemHandle) si.toHandle();
					// An auditable state is requested through its ItemId handle without a state,
					// so the whole item is sent rather than the one state.
					if (h instanceof AuditableHandle) {
						ItemId id = si.getItemId();
						if (added.add(id)) {
							next.getAuditableItemHandles().add(id.toHandle());
							++size;
							// Single-weight steps reach the limit exactly, so equality is enough
							// here.
							if (size == BATCH_SIZE)
								break outer;
						}
					} else {
						// Unmanaged states are requested individually with their state id and
						// count double.
						if (added.add(si)) {
							next.getUnmanagedItemHandles().add(h);
							// Weight 2 can step past the limit, hence >= below: with a limit of
							// 8192 and size 8191, one unmanaged handle makes 8193 and stops the
							// loop.
							size += 2;
							if (size >= BATCH_SIZE)
								break outer;
						}
					}
				} else if (key instanceof ItemId) {
					// Plain ItemIds go to the auditable or simple list depending on the kind of
					// handle they produce.
					if (added.add(key)) {
						IItemHandle h = ((ItemId) key).toHandle();
						if (h instanceof IAuditableHandle) {
							next.getAuditableItemHandles().add(h);
						} else {
							next.getSimpleItemHandles().add(h);
						}
						++size;
						if (size == BATCH_SIZE)
							break outer;
					}
				} else if (key instanceof HistoryGraphNodeHandle) {
					if (added.add(key)) {
						next.getHistoryGraphNodes().add(((HistoryGraphNodeHandle) key).getHashIdentifier());
						++size;
						if (size == BATCH_SIZE)
							break outer;
					}
				}
			}
		}
		// A size of zero means every outstanding key is either queued already or content, so no
		// request could move the exchange forward.
		if (size == 0) {
			// TODO Not all items / content sent in bundle
			throw new IllegalStateException();
		}
		return next;
	}

	/**
	 * Removes from deps every key that already exists in the repository and leaves queued, live
	 * and mapped keys in place. Lookups run in batches of 2048, and a live key needed by a
	 * non-live item is rejected.
	 */
	void removeExisting(Set<Object> deps, boolean isLive) throws TeamRepositoryException {
		List<IItemHandle> itemsToFetch = NewCollection.arrayList();
		List<IAuditableHandle> auditableStatesToFetch = NewCollection.arrayList();
		List<IVersionableHandle> versionablesToFetch = NewCollection.arrayList();
		List<IContributorIdentity> identitiesToFetch = NewCollection.arrayList();
		List<String> graphNodesToFetch = NewCollection.arrayList();
		List<ItemId> changeHistories = NewCollection.arrayList();
		// First pass only sorts keys into lookup lists by kind; nothing is removed from deps until
		// the repository answers.
		for (Iterator<Object> it = deps.iterator(); it.hasNext();) {
			Object o = it.next();
			// Queued keys stay in deps so the waiter is released when the queued item is saved.
			if (toCommit.containsKey(o))
				continue;
			// A non-live item may not depend on a live one, because live items are never stored
			// here.
			if (liveItems.contains(o)) {
				if (!isLive)
					throw new TeamRepositoryException("Non live item depends on live item");
				continue;
			}
			if (contributorIdentityToContributorRecordToSave.containsKey(o))
				continue;
			// Contributor ItemIds carry identity ids, not record ids, so they are resolved through
			// the contributor service rather than fetched directly.
			if (o instanceof ItemId) {
				ItemId id = (ItemId) o;
				// Item types are compared by identity, which relies on each type being a single
				// shared instance.
				if (id.getItemType() == IContributor.ITEM_TYPE) {
					identitiesToFetch.add(IContributorIdentity.FACTORY.create(id.getItemUUID()));
				} else if (id.getItemType() == CHANGE_HISTORY_TYPE) {
					itemsToFetch.add(((ItemId) o).toHandle());
					changeHistories.add((ItemId) o);
				} else {
					itemsToFetch.add(((ItemId) o).toHandle());
				}
				continue;
			}
			// Only versionable states are looked up; other StateIds stay in deps and are requested
			// later.
			if (o instanceof StateId) {
				IItemHandle h = ((StateId) o).toHandle();
				if (h instanceof IVersionableHandle) {
					versionablesToFetch.add((IVersionableHandle) h);
				}
				continue;
			}
			// Graph nodes are keyed by hash, so only the hash string is collected.
			if (o instanceof HistoryGraphNodeHandle) {
				graphNodesToFetch.add(((HistoryGraphNodeHandle) o).getHashIdentifier());
				continue;
			}
		}

		// Remove existing Identities
		IContributorRecordHandle[] records = contribSvc.fetchContributorRecordsByIdentities(identitiesToFetch
				.toArray(new IContributorIdentity[identitiesToFetch.size()]));
		// Found records are fetched like any other item so that every identity they carry can be
		// struck from deps below.
		for (IContributorRecordHandle h : records) {
			itemsToFetch.add(h);
		}
		identitiesToFetch = null;
		records = null;

		// TODO Remove existing identities from sets??

		// Now remove items
		final int MAX = 2048;
		// Example: 5000 handles are fetched as 0 to 2048, 2048 to 4096 and 4096 to 5000, each
		// slice sized top minus i.
		int max = itemsToFetch.size();
		for (int i = 0; i < max;) {
			int top = Math.min(max, i + MAX);
			List<IItemHandle> subList = itemsToFetch.subList(i, top);
			// Null entries in the result are handles with no stored item; their keys stay in deps.
			IItem[] items = itemSvc.fetchItems(subList.toArray(new IItemHandle[top - i]), IRepositoryItemService.COMPLETE);
			for (IItem item : items) {
				if (item != null) {
					// ItemId.create on the fetched item yields a key equal to the one collected
					// from the handle, so the remove matches.
					deps.remove(ItemId.create(item));

					// A record found by one identity satisfies every identity it holds, including
					// ones not asked for in this call.
					if (item instanceof IContributorRecord) {
						IContributorRecord r = (IContributorRecord) item;
						for (IContributorIdentity id : r.getIdentities()) {
							deps.remove(new ItemId<IContributor>(IContributor.ITEM_TYPE, id.getId()));
						}
					}
				}
			}
			i = top;
		}
		itemsToFetch = null;

		// Now handle potentially migrated change history objects
		// deals with the problem of a change history object having been migrated to LH in a different context
		if (changeHistories.size() > 0) {
			// Only histories still in deps after the plain fetch need the migration lookup.
			List<ChangeHistoryHandle> toCheck = NewCollection.arrayList(changeHistories.size());

			// filter out change histories that are active/not in scope
			// No need to search if there are no references to this ChangeHistory object
			// NOTE: do not filter out change histories that are being brought in as part of current/inactive ComponentEntries,
			// but no other reference! We must bring in all CURRENT data even if it's not immediately needed
			for (ItemId item : changeHistories) {
				if (deps.contains(item)) {
					toCheck.add((ChangeHistoryHandle) item.toHandle());
				}
			}

			max = toCheck.size();
			for (int i = 0; i < max;) {
				int top = Math.min(max, i + MAX);
				List<ChangeHistoryHandle> subList = toCheck.subList(i, top);

				// A non-null hash for a history id means it was migrated into graph form
				// elsewhere, which counts as present.
				Map<UUID, String> historyHashes = context.getScmMediator().getMigratedHistoryHashes(subList);
				for (UUID id : historyHashes.keySet()) {
					if (historyHashes.get(id) != null) {
						deps.remove(new ItemId(CHANGE_HISTORY_TYPE, id));
					}
				}
				i = top;
			}
		}

		changeHistories = null;

		// Now remove auditables
		max = auditableStatesToFetch.size();
		for (int i = 0; i < max;) {
			int top = Math.min(max, i + MAX);
			List<IAuditableHandle> subList = auditableStatesToFetch.subList(i, top);
			IAuditable[] items = itemSvc.fetchStates(subList.toArray(new IAuditableHandle[top - i]),
					IRepositoryItemService.COMPLETE);
			for (IAuditable item : items) {
				if (item != null) {
					deps.remove(new StateId(item.getItemType(), item.getItemId(), item.getStateId()));
				}
			}
			i = top;
		}
		auditableStatesToFetch = null;

		// Now remove versionables
		max = versionablesToFetch.size();
		// Versionable states are fetched by exact state, so a key is removed only when that state
		// exists.
		for (int i = 0; i < max;) {
			int top = Math.min(max, i + MAX);
			List<IVersionableHandle> subList = versionablesToFetch.subList(i, top);
			IVersionable[] items = scmItemSvc.fetchStatesTrusted(subList.toArray(new IVersionableHandle[top - i]),
					IScmItemService.COMPLETE);
			for (IVersionable item : items) {
				if (item != null) {
					deps.remove(new StateId(item.getItemType(), item.getItemId(), item.getStateId()));
				}
			}
			i = top;
		}

		// now remove graph nodes
		max = graphNodesToFetch.size();
		// Graph node lookups use the same 2048-size slices; a null node leaves its hash in deps.
		for (int i = 0; i < max;) {
			int top = Math.min(max, i + MAX);
			List<String> subList = graphNodesToFetch.subList(i, top);
			List<HistoryGraphNode> nodes = context.getScmMediator().fetchHistoryGraphNode(subList);
			for (HistoryGraphNode hgn : nodes) {
				if (hgn != null) {
					deps.remove(HistoryGraphNodeHandle.create(hgn.getHashIdentifier()));
				}
			}
			i = top;
		}
		graphNodesToFetch = null;
	}

	/**
	 * Adds the graph node hashes listed in a skeleton as extra root dependencies without checking
	 * the repository. Unlike setDeps, it merges into an existing root set instead of failing.
	 */
	void addSkeletalDeps(ReplicationSkeleton skeleton) {
		Set<Object> deps = NewCollection.hashSet();

		for (String node : skeleton.getHistoryGraphNodes()) {
			deps.add(HistoryGraphNodeHandle.create(node));
		}

		// An empty list leaves both maps untouched, so no empty root entry is created.
		if (!deps.isEmpty()) {
			Set<Object> waitingFor = waiterToWaitingFor.get(null);
			if (waitingFor != null)
				waitingFor.addAll(deps);
			else
				waiterToWaitingFor.put(null, deps);
			// The null waiter is recorded against each hash so that saving the node releases the
			// root.
			for (Object o : deps) {
				Set<Object> waiters = waitingForToWaiter.get(o);
				if (waiters == null) {
					waiters = NewCollection.hashSet();
					waitingForToWaiter.put(o, waiters);
				}
				waiters.add(null);
			}
		}
	}

	/**
	 * Registers deps as the waiting set for key and records key as a waiter of each. An empty set
	 * records nothing, so the key counts as already satisfied.
	 */
	void setDeps(Object key, Set<Object> deps) {
		if (!deps.isEmpty()) {
			// Each key may be registered once. put has already replaced the old set when the
			// failure is reported below.
			Set<Object> oldDeps = waiterToWaitingFor.put(key, deps);
			if (oldDeps != null) {
				// Build a detailed exception message
				String keyToString = "NULL KEY";
				if (key != null) {
					keyToString = key.toString();
				}
				StringBuilder exceptionMsg = new StringBuilder(new StringBuilder().append(
						"There are already dependancies queued for ").append(keyToString).append(".").toString());

				Object originalKey = null;
				// Finds the stored key equal to the given one so the message shows both
				// renderings.
				for (Object o : waiterToWaitingFor.keySet()) {
					if (o != null && o.equals(key)) {
						originalKey = o;
						exceptionMsg.append(new StringBuilder().append("\nThis is the existing key: ")
								.append(originalKey).append(".").toString());
						break;
					}
				}

				exceptionMsg.append("\nPrevious Dependencies:\n");
				for (Object o : oldDeps) {
					exceptionMsg.append(new StringBuilder().append("\n   - ").append(o.getClass().getName())
							.append(".toString() = ").append(o.toString()).toString());
				}

				exceptionMsg.append("\nNew Dependencies:\n");
				for (Object o : deps) {
					exceptionMsg.append(new StringBuilder().append("\n   - ").append(o.getClass().getName())
							.append(".toString() = ").append(o.toString()).toString());
				}

				throw new IllegalStateException(exceptionMsg.toString());
			}
			// Keeps the reverse index in step; this set object is now shared by reference with
			// waiterToWaitingFor.
			for (Object o : deps) {
				Set<Object> waiters = waitingForToWaiter.get(o);
				if (waiters == null) {
					waiters = NewCollection.hashSet();
					waitingForToWaiter.put(o, waiters);
				}
				waiters.add(key);
			}
		}
	}

	/**
	 * Queues an auditable under its ItemId when current or its StateId when not, or only marks it
	 * live. Contributor records and details are rewritten into objects that can be committed here;
	 * their keys change as a result.
	 */
	public void addAuditable(Auditable a, boolean isCurrent, boolean isLive) throws TeamRepositoryException {
		Object o = a;
		// findDependencies throws for live non-current items and for unsupported types, before
		// anything is recorded.
		Set<Object> deps = findDependencies((Auditable) o, isCurrent, isLive);
		ItemId id = ItemId.create((IItemHandle) o);
		StateId si = new StateId(((Auditable) o).getItemType(), ((Auditable) o).getItemId(), ((Auditable) o)
			.getStateId());
		// An item never waits on itself; predecessors can name the item's own state and change
		// sets may reference it.
		deps.remove(id);
		deps.remove(si);
		removeExisting(deps, isLive);
		boolean isContributorRecord = o instanceof IContributorRecord;
		boolean isContributorDetails = o instanceof IContributorDetails;
		if (!isCurrent)
			deps.add(id);
		// Older states are tracked per state, so several states of one item can be queued
		// together.
		Object key = isCurrent ? id : si;
		// Live items are only marked; their deps still go to setDeps below so that missing ones
		// are requested.
		if (isLive) {
			liveItems.add(key);
		} else {
			// Identities nobody waits on are used only to find an existing record; identities that
			// are waited on and not yet mapped are the ones this record must supply.
			if (isContributorRecord) {
				IContributorRecord cr = (IContributorRecord) o;
				List<IContributorIdentity> identities = cr.getIdentities();
				int len = identities.size();
				List<IContributorIdentity> additionalIdentities = NewCollection.arrayList(len);
				List<IContributorIdentity> neededIdentities = NewCollection.arrayList(len);
				UUID existingRecordId = null;
				// Keyed by identity id under the contributor item type, the same form used when
				// dependencies name a contributor.
				for (IContributorIdentity i : identities) {
					ItemId rid = new ItemId(IContributor.ITEM_TYPE, i.getId());
					// The first identity already mapped to a pending record picks that record, so
					// several identities end up on one record.
					if (waitingForToWaiter.containsKey(rid)) {
						// Someone needs this identity
						UUID existingMapping = contributorIdentityToContributorRecordToSave.get(rid);
						if (existingMapping == null) // Identity is not being saved as part of this txn
							neededIdentities.add(i);
						else {
							if (existingRecordId == null)
								existingRecordId = existingMapping;
						}
					} else {
						additionalIdentities.add(i);
					}
				}

				// One match among identities nobody needs points to an existing record; zero or
				// several matches fall through to a new record.
				if (existingRecordId == null) {
					IContributorRecordHandle[] r = contribSvc
							.fetchContributorRecordsByIdentities(additionalIdentities
									.toArray(new IContributorIdentity[additionalIdentities.size()]));
					if (r.length == 1) {
						existingRecordId = r[0].getItemId();
					}
				}

				// TODO Use Item Service
				ContributorRecord r;
				// The new record copies name, email and archived state but carries only the needed
				// identities; unneeded identities from the sender are left out.
				if (existingRecordId == null) {
					// Create the new record
					r = (ContributorRecord) IContributorRecord.ITEM_TYPE.createItem();
					r.setArchived(cr.isArchived());
					r.setContextId(IContext.PUBLIC); // Un Managed Item
					r.setEmailAddress(cr.getEmailAddress());
					r.setName(cr.getName());
					r.getIdentities().addAll(neededIdentities);
				} else {
					// Fetch the existing record and update it with the identities we need
					ItemId<IContributorRecord> rid = new ItemId(IContributorRecord.ITEM_TYPE, existingRecordId);
					// A record already queued in this batch is reused so that both sets of
					// identities land on one object.
					r = (ContributorRecord) toCommit.get(rid);
					if (r == null) {
						r = (ContributorRecord) itemSvc.fetchItem(rid.toHandle(), IRepositoryItemService.COMPLETE)
								.getWorkingCopy();
					}
					r.getIdentities().addAll(neededIdentities);
					// Deps are cleared: an existing record keeps its own details, so it does not
					// wait for the sender's.
					deps.clear();
				}
				// For a new record this is the id it was created with, which the identity mappings
				// below point to.
				existingRecordId = r.getItemId();
				for (IContributorIdentity ident : neededIdentities) {
					contributorIdentityToContributorRecordToSave.put(new ItemId(IContributor.ITEM_TYPE, ident.getId()), existingRecordId);
				}
				// Later code saves r under its own ItemId, not the sender's key.
				o = r; // Replace o with our committable item
				key = ItemId.forItem(r); // Replace key with ItemId as it represents the item we actually commit
			} else if (isContributorDetails) {
				// We can only assume that a ContributorRecord will reference a contributorDetails
				Set<Object> waiters = waitingForToWaiter.remove(key);
				// Details nobody waits for are dropped; no toCommit entry or dependency is created
				// for them.
				if (waiters != null) {
					// We have a ContributorDetails and we have a ContributorRecord (due to our record before record mechanism that is guaranteed at this point)
					// OK.. lets go ahead and copy the details and re-write their deps to match the correct key
					ContributorDetails cd = (ContributorDetails) o;
					// Each waiting record gets its own details object with a fresh item id and no
					// history, to be saved through the record in saveItemsWithSatisfiedDeps.
					cd.setWorkingCopy(true);
					// Non-Public copies don't have their predecessors set
					cd.setStateId(null);
					cd.setWorkingCopyMergePredecessor(null);
					cd.setWorkingCopyPredecessor(null);
					cd.setPredecessor(null);
					cd.setMergePredecessor(null);
					boolean first = true;
					for (Object o1 : waiters) {
						// From the second waiter on, both the object and the deps set are copied,
						// because setDeps stores the set by reference and each copy must be
						// released on its own.
						if (!first) {
							cd = (ContributorDetails) EcoreUtil.copy((EObject) cd);
							// We are waiting for 2 or more of these things so we must have independant dependency sets!
							if (!deps.isEmpty())
								deps = NewCollection.hashSet(deps);
						}
						first = false;

						// The new id gives each copy a key distinct from the sender's details id.
						cd.setItemId(UUID.generate());
						ItemId newKey = ItemId.forItem(cd);
						// Remove the old key and set to new
						Set<Object> waitingFor = this.waiterToWaitingFor.get(o1);
						waitingFor.remove(key);
						waitingFor.add(newKey);
						// We better not have anything upstream which needs the details record :)
						Set<Object> newWaiters = NewCollection.hashSet();
						newWaiters.add(o1);
						waitingForToWaiter.put(newKey, newWaiters);
						this.toCommit.put(newKey, cd);
						// The copy waits on the content ids of the details; saveItemContent swaps
						// them for newly stored ids.
						setDeps(newKey, deps);
					}
				}
			}

			// Make the baseline's history reference match the history of its graph node
			if (((Auditable) o).getItemType() == Baseline.ITEM_TYPE) {
				// A baseline whose graph node names another history is replaced by a copy pointing
				// at that history before it is queued.
				Auditable a1 = updateGraphNodeId((Baseline) o, deps, null);
				toCommit.put(key, a1);
			} else if (!isContributorDetails) {
				toCommit.put(key, o);
			}
		}
		// Details were registered per copy above, so registering the original key again is
		// skipped.
		if (!isContributorDetails)
			setDeps(key, deps);
	}

	/**
	 * Returns baseline with updated history if the history graph node references a different history
	 * 
	 * @param baseline baseline to be updated if necessary
	 * @param deps set of known dependencies
	 * @param changeHistoryHandler change history handler to use
	 * @return new baseline (working copy) or the baseline passed into this method
	 * @throws TeamRepositoryException if problems occur
	 */
	private Baseline updateGraphNodeId(Baseline baseline, Set<Object> deps,
			ChangeHistoryTypeHandler changeHistoryHandler) throws TeamRepositoryException {
		// A null or partial hash, or a node still on the dependency list, leaves the baseline as
		// it is.
		String graphNode = baseline.getHistoryGraphNode();
		// If a lookup is scheduled for the the correct node hash ID, or it is already known,
		// then there is no need to update the history graph node ID
		if (graphNode != null && HistoryGraphUtil.checkFullHash(graphNode)
			&& !deps.contains(HistoryGraphNodeHandle.create(graphNode))) {
			// see if we can find the matching history graph node for the given history
			HistoryGraphNode node = null;
			// With a handler, the lookup goes through the handler's helper; otherwise it goes
			// through the mediator.
			if (changeHistoryHandler != null) {
				node = changeHistoryHandler.getHelper().fetchGraphNode(graphNode);
			} else {
				node = context.getScmMediator().fetchHistoryGraphNode(Collections.singletonList(graphNode)).get(0);
			}
			if (node != null && !node.getId().equals(baseline.getHistory().getItemId())) {
				// create a new baseline that we can update
				baseline = (Baseline) EcoreUtil.copy((EObject) baseline);
				// The copy keeps the caller's object untouched and carries a history handle with
				// the node's id.
				ChangeHistoryHandle chh = ScmFactory.eINSTANCE.createChangeHistoryHandle();
				chh.setItemId(node.getId());
				baseline.setHistory(chh);
			}
		}
		return baseline;
	}

	/**
	 * Depth-first walk of persistent containment references that appends every VersionedContent
	 * found to contents. It does not descend into a VersionedContent, and a null root adds
	 * nothing.
	 */
	public static void getScmContents(EObject currentChild /* in */, List<VersionedContent> contents /*out */) {

		if (currentChild == null)
			return;

		// Shared across iterations only as scratch space for many-valued references.
		List<?> values = null;
		EList eAllReferences = currentChild.eClass().getEAllReferences();
		for (int i = 0; i < eAllReferences.size(); i++) {

			EReference reference = (EReference) eAllReferences.get(i);
			// Transient and non-containment references are skipped, so referenced items are never
			// walked.
			if (ItemUtil.isPersistent(currentChild.eClass(), reference)) {
				if (reference.isContainment()) {
					if (currentChild.eIsSet(reference)) {
						Object value = currentChild.eGet(reference);
						if (reference.isMany()) {
							values = (List<?>) value;
							for (int j = 0; j < values.size(); j++) {
								Object child = values.get(j);
								if (child != null) {
									// Non-content children are searched recursively; null list
									// members are skipped.
									if (child instanceof VersionedContent) {
										contents.add((VersionedContent) child);
									} else {
										getScmContents((EObject) child, contents);
									}
								}
							}
						} else {
							if (value instanceof VersionedContent) {
								contents.add((VersionedContent) value);
							} else {
								getScmContents((EObject) value, contents);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same walk as getScmContents but collects repository Content objects.
	 */
	public static void getRepoContents(EObject currentChild /* in */, List<Content> contents /*out */) {

		if (currentChild == null)
			return;

		List<?> values = null;
		EList eAllReferences = currentChild.eClass().getEAllReferences();
		for (int i = 0; i < eAllReferences.size(); i++) {

			EReference reference = (EReference) eAllReferences.get(i);
			if (ItemUtil.isPersistent(currentChild.eClass(), reference)) {
				if (reference.isContainment()) {
					if (currentChild.eIsSet(reference)) {
						Object value = currentChild.eGet(reference);
						if (reference.isMany()) {
							values = (List<?>) value;
							for (int j = 0; j < values.size(); j++) {
								Object child = values.get(j);
								if (child != null) {
									if (child instanceof Content) {
										contents.add((Content) child);
									} else {
										getRepoContents((EObject) child, contents);
									}
								}
							}
						} else {
							if (value instanceof Content) {
								contents.add((Content) value);
							} else {
								getRepoContents((EObject) value, contents);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the keys that cannot be saved in this pass: queued or live items with a dependency
	 * that is neither queued, live nor mapped, queued items whose content is missing, and
	 * everything waiting on those, transitively. Queued items with missing content are removed
	 * from toCommit here.
	 */
	Set<Object> getItemsWithMissingRefs() throws TeamRepositoryException {
		// TODO If ALL items in this txn are missing contents we become badly fucked!
		// TODO Do we want to check if no one else is using these items? If not we can eliminate this txn
		Set<Object> itemsWithMissingRefs = NewCollection.hashSet();
		// TODO Consider keeping these around between transactions
		Set<UUID> checkedRepoContent = NewCollection.hashSet();
		// Each content id or hash is checked once per call, so shared content costs one lookup.
		Set<ContentHash> checkedScmContent = NewCollection.hashSet();
		// First pass - check for any waiters that are waiting for something that is not in the skeleton
		for (Iterator<Map.Entry<Object, Object>> it = toCommit.entrySet().iterator(); it.hasNext();) {
			// The iterator is kept so that items with missing content can be removed during the
			// loop.
			Map.Entry<Object, Object> e = it.next();
			Object o = e.getKey();
			// Items with no entry have no outstanding deps and go straight to the content checks.
			Set<Object> deps = waiterToWaitingFor.get(o);
			if (deps != null) {
				boolean fail = false;
				// The first dependency that is not covered marks the item; the rest need not be
				// checked.
				for (Object o1 : deps) {
					if (toCommit.containsKey(o1))
						continue;
					if (liveItems.contains(o1))
						continue;
					if (contributorIdentityToContributorRecordToSave.containsKey(o1))
						continue;
					// TODO This optimization may need to go away as we may want to 
					// validate that all committed components have corresponding change sets
					// Just because a dependent component has the same change set as a previously
					// committed component does not mean it isn't correct :(
					if (o1 instanceof StateId) {
						// A missing earlier state of the same item means the sender left out part
						// of that item's history, which is treated as an error.
						StateId si = (StateId) o1;
						ItemId ii = null;
						if (o instanceof ItemId)
							ii = (ItemId) o;
						else if (o instanceof StateId)
							ii = ((StateId) o).getItemId();
						if (ii != null && si.getItemId().equals(ii)) {
							throw new TeamRepositoryException(si + " was not sent as part of auditable history");
						}
					}
					// TODO Validate that this item actually should need waitFor (i.e. not a change set in a component we are bringing in) !!!
					fail = true;
					break;
				}
				if (fail) {
					// TODO We're in deep trouble if this fails - fix in removeDependency will prevent this check from firing
					// TODO Log + Statistics
					itemsWithMissingRefs.add(o);
					continue;
				}
			}
			// TODO Do we really care what stateId we use for contributor records?
			boolean mayHaveRepoContent = false;
			// Only contributor details and unmanaged states can hold content; other types skip
			// both checks.
			boolean mayHaveScmContent = false;
			boolean isContributorDetails = false;
			// Contributor details keyed by ItemId carry repository content only.
			if (o instanceof ItemId) {
				if (((ItemId) o).getItemType() == IContributorDetails.ITEM_TYPE) {
					mayHaveRepoContent = true;
					isContributorDetails = true;
				}
			} else if (o instanceof StateId) {
				IItemType t = ((StateId) o).getItemType();
				if (t == IContributorDetails.ITEM_TYPE) {
					mayHaveRepoContent = true;
					isContributorDetails = true;
				} else if (t.isUnmanaged()) {
					mayHaveRepoContent = true;
					mayHaveScmContent = true;
				}
			}
			// Check content
			boolean hasMissingContent = false;
			// Content is looked up through the import content service by content id.
			if (mayHaveRepoContent) { // Check Repo Content
				List<Content> c = NewCollection.arrayList();
				getRepoContents((EObject) e.getValue(), c);
				if (!c.isEmpty()) {
					for (Content x : c) {
						// An id checked already for an earlier item is skipped.
						if (!checkedRepoContent.add(x.getContentId()))
							continue;
						if (!contentSvc.contentExists(x.getContentId())) {
							hasMissingContent = true;
							break;
						}
					}
				}
			}
			// SCM content is checked only if the repository check passed.
			if (mayHaveScmContent && !hasMissingContent) { // Check SCM Content - Only check if not already checked and hasn't failed
				List<VersionedContent> c = NewCollection.arrayList();
				getScmContents((EObject) e.getValue(), c);
				if (!c.isEmpty()) {
					for (VersionedContent x : c) {
						// Hashes with a queued deletion record count as present.
						if (!toCommit.containsKey(x.getHash()) && checkedScmContent.add(x.getHash())) {
							try {
								// A deleted-content error means a tombstone exists, which is
								// accepted.
								scmContentSvc.getContentLengthTrusted(x.getHash());
							} catch (VersionedContentNotFound found) {
								// Missing
								hasMissingContent = true;
								break;
							} catch (VersionedContentDeleted deleted) {
								// Not missing
								continue;
							}
						}
					}
				}
			}
			// The item leaves toCommit, and its waiters, not the item itself, are reported so that
			// they are held back.
			if (hasMissingContent) {
				// Remove ourselves
				it.remove();
				Set<Object> waiters = waitingForToWaiter.get(o);
				// TODO This will prevent us from missing other references in waitingForToWaiter higher in the hierarchy!!
				itemsWithMissingRefs.addAll(waiters);
				// TODO If ALL items in this txn are missing contents we become badly fucked!
				if (isContributorDetails) {
					// A details copy serves one record, so that record is dropped with it,
					// together with its identity mappings and dependency entry.
					waitingForToWaiter.remove(o);
					for (Object crh : waiters) {
						ContributorRecord cr = (ContributorRecord) toCommit.remove(crh);
						for (Object id : cr.getIdentities()) {
							IContributorIdentity identity = (IContributorIdentity) id;
							contributorIdentityToContributorRecordToSave.remove(new ItemId(IContributor.ITEM_TYPE,
								identity.getId()));
						}
						waiterToWaitingFor.remove(crh);
					}
				}
			}
		}
		checkedRepoContent = null;
		checkedScmContent = null;
		// Now check for live items that we may need to
		for (Object o : liveItems) {
			// Live items are never imported, but one with an uncovered dependency still has its
			// waiters held back.
			Set<Object> deps = waiterToWaitingFor.get(o);
			if (deps != null) {
				boolean fail = false;
				for (Object o1 : deps) {
					if (toCommit.containsKey(o1))
						continue;
					if (liveItems.contains(o1))
						continue;
					if (contributorIdentityToContributorRecordToSave.containsKey(o1))
						continue;
					if (o1 instanceof StateId) {
						StateId si = (StateId) o1;
						ItemId ii = null;
						if (o instanceof ItemId)
							ii = (ItemId) o;
						else if (o instanceof StateId)
							ii = ((StateId) o).getItemId();
						if (ii != null && si.getItemId().equals(ii)) {
							throw new TeamRepositoryException(si + " was not sent as part of auditable history");
						}
					}
					// TODO Validate that this item actually should need waitFor (i.e. not a change set in a component we are bringing in) !!!
					fail = true;
					break;
				}
				if (!fail)
					continue;
				// TODO We're in deep trouble if this fails - fix in removeDependency will prevent this check from firing
				// TODO Log + Statistics
				itemsWithMissingRefs.add(o);
			}
		}
		// Finally for safety check any item which references an item with missing references since this will leak garbage
		List<Object> toProcess = NewCollection.arrayList(itemsWithMissingRefs);
		// Worklist closure over the reverse index: if A is missing and B waits on A and C waits on
		// B, then A, B and C are all returned. The add check prevents revisiting keys.
		while (!toProcess.isEmpty()) {
			Object key = toProcess.remove(toProcess.size() - 1);
			Set<Object> waiters = waitingForToWaiter.get(key);
			if (waiters != null) {
				for (Object o : waiters) {
					if (itemsWithMissingRefs.add(o))
						toProcess.add(o);
				}
			}
		}
		return itemsWithMissingRefs;
	}

	/**
	 * Imports every queued item that getItemsWithMissingRefs does not hold back and releases its
	 * waiters. Contributor records are saved first in their own transaction. A duplicate key on
	 * that save drops the records already present and restarts the loop.
	 */
	void saveItemsWithSatisfiedDeps(final RdbRepositoryDataMediator txMediator) throws TeamRepositoryException {
		// Change histories queued in compatibility mode are collected here and migrated instead of
		// imported.
		List<ItemId> toMigrate = NewCollection.arrayList();
		commitLoop: while (true) {
			// Build our List of items to process
			// it is now required for us to check for missing refs since we do offline garbage collection
			// this can result in items with missing references being sent to us (so we can fetch their references!!!)
			Set<Object> itemsWithMissingRefs = getItemsWithMissingRefs();
			// Capacity is at least 1, since the difference can be zero or negative.
			List<Object> toProcess = NewCollection.arrayList(Math.max(toCommit.size() - itemsWithMissingRefs.size(), 1));
			final List<Object> crsToSave = NewCollection.arrayList();
			// Keys are split into records, migrations and ordinary items; details are saved
			// through their record and are skipped here.
			for (Object key : toCommit.keySet()) {
				if (itemsWithMissingRefs.contains(key))
					continue;
				if (key instanceof ItemId) {
					IItemType type = ((ItemId) key).getItemType();
					if (type == ContributorRecord.ITEM_TYPE) {
						crsToSave.add(key);
						continue;
					}
					if (compatibility && type == CHANGE_HISTORY_TYPE) {
						toMigrate.add((ItemId) key);
						continue;
					}
					if (type == ContributorDetails.ITEM_TYPE) {
						continue;
					}
				}
				toProcess.add(key);
			}
			try {
				// Records are saved in a separate transaction, and duplicate-key failures from it
				// are caught below.
				if (!crsToSave.isEmpty()) {
					// We need to fix Contributor Records independently so we don't lose the ability to download groups
					txnSvc.runInNewTransaction(false, new ITransactionRunnable<Object>() {

						public Object run() throws TeamRepositoryException {
							FlushingMediatorService.disableFlush();
							// Each record either has exactly one details dependency that only it
							// waits on, or none; anything else raises IllegalStateException.
							for (Object key : crsToSave) {
								ContributorRecord cr = (ContributorRecord) toCommit.get(key);
								Set<Object> waitingFor = waiterToWaitingFor.get(key);
								if (waitingFor != null) {
									// This record has a details record attached so all is good
									if (waitingFor.size() != 1)
										throw new IllegalStateException(); // I've got deps but I'm waiting for too many things !!
									// The only awaited key of a record is its details copy created
									// in addAuditable.
									ItemId<ContributorDetails> cdH = (ItemId) waitingFor.iterator().next();
									ContributorDetails cd = (ContributorDetails) toCommit.get(cdH);
									if (cd == null)
										throw new IllegalStateException();
									Set<Object> waiters = waitingForToWaiter.get(cdH);
									if (waiters == null)
										throw new IllegalStateException();
									if (waiters.size() != 1)
										throw new IllegalStateException();
									if (!waiters.iterator().next().equals(key))
										throw new IllegalStateException();

									// Save the details - which will load the details with the existing record
									final TeamServiceContext currentContext = TeamServiceContext.getCurrent();
									// A duplicated context with ADMIN_UUID as contributor record
									// is installed only for the save, and the caller's context is
									// restored in finally even on failure.
									TeamServiceContext newContext = TeamServiceContext.duplicateContext();
									// Have internal contributor service makes sure we don't update the contributor record information
									newContext.setContributorRecordUUID(ContributorRecord.ADMIN_UUID);
									TeamServiceContext.setCurrent(newContext);
									try {
										internalContribSvc.saveContributorRecordAndDetails(cr, cd);
									} finally {
										TeamServiceContext.setCurrent(currentContext);
									}
								} else {
									// Just save via the regular the contributor record via the contributor service
									final TeamServiceContext currentContext = TeamServiceContext.getCurrent();
									TeamServiceContext newContext = TeamServiceContext.duplicateContext();
									newContext.setContributorRecordUUID(ContributorRecord.ADMIN_UUID);
									TeamServiceContext.setCurrent(newContext);
									try {
										contribSvc.updateContributorRecords(
											new IContributorRecord[] { (IContributorRecord) cr }, null);
									} finally {
										TeamServiceContext.setCurrent(currentContext);
									}
								}
							}
							return null;
						}
					});
					FlushingMediatorService.disableFlush();
					// Once the transaction succeeded, each record and its details leave the
					// pending maps and their identities release their waiters.
					for (Object key : crsToSave) {
						comittedContributorRecord(key);
					}
				}
			} catch (InternalRepositoryException e) {
				// If we have a duplicate key please act as if we found a duplicate key earlier and remove the entire lot so we commit a good subset through the normal process
				boolean duplicateKey = false;
				// Only a failure wrapped as InternalRepositoryException, then
				// TeamRepositoryException, then InternalRepositoryException, then SQLException is
				// tested for a duplicate key.
				Throwable cause = e.getCause(); // Wrapped
				if (cause instanceof TeamRepositoryException) {
					cause = cause.getCause(); // Committed
					if (cause instanceof InternalRepositoryException) {
						cause = cause.getCause(); // Wrapped
						if (cause instanceof SQLException) {
							// The database provider is read in a read-only transaction, since
							// deciding what counts as a duplicate key depends on the database.
							IDbProvider provider = (IDbProvider) txnSvc.runInTransaction(true,
								new IRepositoryRunnable<IDbProvider>() {
									public IDbProvider run(IRepositoryDataMediator txMediator)
											throws TeamRepositoryException {
										return ((RdbRepositoryDataMediator) txMediator).getProvider();
									}
								});
							duplicateKey = DBProviderUtil.isDuplicateKeyError(provider, (SQLException) cause);
						}
					}
				}
				if (duplicateKey) {
					FlushingMediatorService.disableFlush();
					boolean modified = false;
					// A record is dropped when one of its mapped identities now has a record in
					// the repository, which means another save created it first.
					for (Object key : crsToSave) {
						ContributorRecord cr = (ContributorRecord) toCommit.get(key);
						List<IContributorIdentity> identities = cr.getIdentities();
						boolean recordModified = false;
						for (IContributorIdentity id : identities) {
							ItemId identity = new ItemId(IContributor.ITEM_TYPE, id.getId());
							if (contributorIdentityToContributorRecordToSave.containsKey(identity)
									&& contribSvc.fetchContributorRecordByIdentity(id) != null) {
								// Waiters on that identity are released against the existing
								// record.
								committedIdentity(identity);
								if (!recordModified) {
									// The record is removed only once even if several identities
									// match; a record that others wait on cannot be dropped.
									toCommit.remove(key);
									Set<Object> waitingFor = waiterToWaitingFor.remove(key);
									if (waitingFor != null) {
										ItemId<ContributorDetails> cdH = (ItemId) waitingFor.iterator().next();
										toCommit.remove(cdH);
										waitingForToWaiter.remove(cdH);
									}
									Set<Object> waiters = waitingForToWaiter.remove(key);
									if (waiters != null) {
										// TODO Deep trouble
										throw new IllegalStateException();
									}
									recordModified = true;
									modified = true;
								}
							}
						}
						// All identities of a dropped record are unmapped, including ones not yet
						// stored, so they are requested again in the next skeleton.
						if (recordModified) {
							for (IContributorIdentity id : identities) {
								ItemId identity = new ItemId(IContributor.ITEM_TYPE, id.getId());
								contributorIdentityToContributorRecordToSave.remove(identity);
							}

						}
					}
					// TODO Check if we missed anything!!! (Dependend on crsToSave)
					if (modified)
						continue commitLoop;
					// This shouldn't happen - the driver lied to us
				}
				// Reached when the failure was not a duplicate key, or when no record could be
				// dropped for it.
				throw e;
			}
			ChangeHistoryTypeHandler changeHistoryHandler = null;
			// Migrated histories are not imported as items; the handler converts them, and their
			// waiters are released as if saved.
			if (toMigrate.size() > 0) {
				changeHistoryHandler = new ChangeHistoryTypeHandler(context);
				for (ItemId id : toMigrate) {
					ChangeHistory history = (ChangeHistory) toCommit.remove(id);
					changeHistoryHandler.handle(history, null, true);
					Set<Object> waiters = waitingForToWaiter.remove(id);
					if (waiters != null) {
						for (Object o : waiters) {
							removeDependency(o, id);
						}
					}
				}
				changeHistoryHandler.onPreTransactionComplete();
				// TODO Invalidate top level change set links
			}
			// Item ids of versionables already imported in this pass decide the import status of
			// later states.
			Set<Object> savedVersionableItemIds = NewCollection.hashSet();
			for (Object key : toProcess) {
				// Removal from toCommit happens before import, so a failure leaves the item out of
				// the pending map.
				Object item = toCommit.remove(key);
				if (item instanceof IAuditable) {
					// ItemId keys are current versions and go through importAuditableCurrent;
					// StateId keys are older states.
					if (key instanceof ItemId) {
						if (item instanceof IComponent) {
							// The component name is checked before import, then custom attributes
							// are cleared and a private owner record naming the importing
							// contributor is saved in the same transaction.
							Component comp = (Component) (IAuditable) item;
							IInternalScmService iScmSvc = (IInternalScmService) context
								.getService(IInternalScmService.class);
							IServerQueryService qSvc = context.getQueryService();
							ITransactionService iTxnSvc = (ITransactionService) context
								.getService(ITransactionService.class);
							// Test if we have to generate a new name.
							ComponentUtils.checkComponentName(iScmSvc, iTxnSvc, qSvc, comp, ((IComponent) item)
								.getName()); // Throws exception if unable
							comp.unSetCustomAttributes();
							// create component owner
							ComponentOwner owner = ScmFactory.eINSTANCE.createComponentOwner();
							owner.initNew();
							owner.setContextId(IContext.APPLICATION_MANAGED);
							owner.setComponent((IComponentHandle) comp.getItemHandle());
							owner.setOwner(importingContributor);
							owner.setCustomContext(ReadAccessUtils.CUSTOM_PRIVATE);
							itemSvc.saveItemInTxn(owner);
						} else if (item instanceof Baseline) {
							// Custom attributes are cleared before import.
							Baseline b = (Baseline) (IAuditable) item;
							// don't keep remnants of FLS
							b.unSetCustomAttributes();
							// in compatibility mode we use the migrated history hash
							// NOTE: graph nodes will have the migrated hash *directly* and no change history ID at all
							if (compatibility) {
								// In compatibility mode the graph node hash comes from the
								// migrated history, using this pass's migration info when
								// histories were migrated here.
								String nodeHash = null;
								if (changeHistoryHandler != null) {
									HistoryMigrationMediator.MigrationInfo migrationInfo = changeHistoryHandler.getMigrationInfo(b
										.getComponent());
									nodeHash = context.getScmMediator().getMigratedHistoryHash(migrationInfo,
										b.getHistory());
								} else {
									nodeHash = context.getScmMediator()
										.getMigratedHistoryHash(b.getHistory().getItemId());
								}
								b.setHistoryGraphNode(nodeHash);

								// ensure we have a proper history graph node (test against previously known data)
								item = updateGraphNodeId(b, Collections.emptySet(), changeHistoryHandler);
							}

						} else if (compatibility && item instanceof ChangeSet) {
							// Compatibility mode, so nullify all cross component links
							ChangeSet cs = (ChangeSet) item;
							// Cross-component links are not carried over in compatibility mode;
							// their node is set to the constant "0".
							CrossComponentLink xComponentLink = cs.getXComponentLink();
							if (xComponentLink != null) {
								xComponentLink.setHistoryGraphNode("0");
							}
						}
						importSvc.importAuditableCurrent((IAuditable) item, ItemImportStatus.ITEM_IS_NEW);
						txMediator.updateCachesWithPendingState((Auditable) item, null, true, false);
					} else {
						// Older change set states get the same cross-component link treatment as
						// current ones.
						if (compatibility && item instanceof ChangeSet) {
							// Compatibility mode, so nullify all cross component links
							ChangeSet cs = (ChangeSet) item;
							CrossComponentLink xComponentLink = cs.getXComponentLink();
							if (xComponentLink != null) {
								xComponentLink.setHistoryGraphNode("0");
							}
						}
						importSvc.importPreviousCurrent((IAuditable) item, ItemImportStatus.ITEM_ALREADY_IMPORTED);
						txMediator.updateCachesWithPendingState((Auditable) item, null, false, false);
					}
				} else if (item instanceof ISimpleItem) {
					// Simple items are imported as they are.
					importSvc.importSimpleItem((ISimpleItem) item);
					txMediator.updateCachesWithPendingState((SimpleItem) item, null, true, false);
				} else if (item instanceof IVersionable) {
					ItemImportStatus status;
					// The first state of an item in this pass may collide with stored data and is
					// imported as ITEM_MAY_EXIST; later states of the same item use
					// ITEM_ALREADY_IMPORTED.
					if (savedVersionableItemIds.add(((StateId) key).getItemId()))
						status = ItemImportStatus.ITEM_MAY_EXIST;
					else
						status = ItemImportStatus.ITEM_ALREADY_IMPORTED; // TODO We might need to remove live eras if we import 2 current versionables
					// Validation on import is switched on only for this call and the previous
					// setting is restored in finally.
					boolean oldValue = VersionableMediatorService.setValidateOnImport(true);
					try {
						importSvc.importVersionable((IUnmanagedItem) item, status);
					} finally {
						VersionableMediatorService.setValidateOnImport(oldValue);
					}
					txMediator.updateCachesWithPendingState((UnmanagedItem) item, null, false, false);
				} else if (item instanceof ChangeSetLink) {
					// The item provider also sees objects still pending in toCommit, so a link can
					// resolve items saved in the same pass.
					final ServerProviderFactory serverProviderFactory = new ServerProviderFactory(context, itemSvc) {
						@Override
						public ItemProvider getItemProvider() {
							return new ServerSideItemProviderWithCache(super.getItemProvider(),
								ItemCommitter.this.toCommit, ItemCommitter.this.contribSvc);
						}

						public LinkProvider getLinkProvider() {
							return new ReplicationLinkProvider(ItemCommitter.this.context);
						}
					};
					((ChangeSetLink) item).createLink((ILocationService) context.getService(ILocationService.class),
						serverProviderFactory);
				} else if (item instanceof DeletedContentInfo) {
					// Writes a deletion record for the hash in place of content bytes.
					DeletedContentInfo info = (DeletedContentInfo) item;
					scmContentSvc.storeDeletionRecord(info.deletedBy,
						info.deletedDate,
						info.originalSize,
						(ContentHash) key,
						txMediator);
				} else if (item instanceof HistoryGraphNode) {
					HistoryGraphNode hgn = (HistoryGraphNode) item;
					context.getScmMediator().saveHistoryGraphNode(hgn);
				} else if (item instanceof VersionableIdentifierWrapper) {
					// Assigns the short version id from the wrapper to the wrapped item and state.
					VersionableIdentifierWrapper wrapper = (VersionableIdentifierWrapper) item;
					IVersionableIdentifier identifier = wrapper.getIdentifier();
					// minimal validation, since these identifiers shouldn't be contributed directly
					context.getScmMediator().assignVersionIdentifier(wrapper.getItemId(), wrapper.getStateId(),
						identifier.getShortVersionId(), VersionableIdentifierUtil.getRepositoryId(identifier), true,
						true);
				} else if (item instanceof OslcLinkDescription) {
					// External links are saved through a server link provider built from the
					// context.
					LinkProvider provider = new ServerLinkProvider(context);
					OslcLinkDescription link = (OslcLinkDescription) item;
					context.getScmMediator().saveExternalLink(link, provider, itemSvc);
				}
				// Every waiter drops this key, and waiters left with nothing to wait for are
				// satisfied.
				Set<Object> waiters = waitingForToWaiter.remove(key);
				if (waiters != null) {
					for (Object o : waiters) {
						removeDependency(o, key);
					}
				}
			}
			// Live items are released once their own deps are met; only live items or the root may
			// wait on them.
			for (Object key : liveItems) {
				if (itemsWithMissingRefs.contains(key))
					continue;
				Set<Object> waiters = waitingForToWaiter.remove(key);
				if (waiters != null) {
					for (Object o : waiters) {
						if (o != null && !liveItems.contains(o)) {
							throw new TeamRepositoryException("Non live item depends on live item");
						}
						removeDependency(o, key);
					}
				}
			}
			// One pass is enough unless the duplicate-key path jumped back to commitLoop.
			break;
		}
	}

	/**
	 * Drops one awaited key from a waiter and deletes the waiter's entry once it empties, which is
	 * how a waiter becomes satisfied. Callers remove the reverse entry themselves first.
	 */
	void removeDependency(Object waiter, Object waitingForKey) {
		Set<Object> waitingFor = waiterToWaitingFor.get(waiter);
		waitingFor.remove(waitingForKey);
		if (waitingFor.isEmpty())
			waiterToWaitingFor.remove(waiter);
	}

	/**
	 * Marks an identity as stored: its record mapping goes and every waiter on it is released.
	 */
	void committedIdentity(ItemId identity) {
		contributorIdentityToContributorRecordToSave.remove(identity);
		Set<Object> waiters = waitingForToWaiter.remove(identity);
		if (waiters != null) {
			for (Object o2 : waiters) {
				removeDependency(o2, identity);
			}
		}
	}

	/**
	 * Builds the contributor ItemId form of the identity, the form dependencies use.
	 */
	void committedIdentity(IContributorIdentity id) {
		ItemId identity = new ItemId(IContributor.ITEM_TYPE, id.getId());
		committedIdentity(identity);
	}

	/**
	 * Clears a saved record from the pending maps, drops its details copy, and releases every
	 * identity it carried. Anyone waiting on the record key itself makes this throw.
	 */
	void comittedContributorRecord(Object key) {
		ContributorRecord cr = (ContributorRecord) toCommit.remove(key);
		Set<Object> waitingFor = waiterToWaitingFor.remove(key);
		if (waitingFor != null) {
			// The details copy is the only awaited key, so the first element is taken.
			ItemId<ContributorDetails> cdH = (ItemId) waitingFor.iterator().next();
			toCommit.remove(cdH);
			waitingForToWaiter.remove(cdH);
		}
		Set<Object> waiters = waitingForToWaiter.remove(key);
		if (waiters != null) {
			// TODO PANIC
			throw new IllegalStateException();
		}
		for (Object o : cr.getIdentities()) {
			IContributorIdentity id = (IContributorIdentity) o;
			committedIdentity(id);
		}

	}

	/**
	 * Collects every key an auditable needs before it can be saved. Live items must be current,
	 * and any type not listed raises IllegalArgumentException.
	 */
	Set<Object> findDependencies(Auditable a, boolean isCurrent, boolean isLive) {
		if (isLive && !isCurrent)
			throw new IllegalArgumentException();
		Set<Object> result = NewCollection.hashSet();
		if (a instanceof ChangeSet)
			findDependencies((ChangeSet) a, result, isCurrent, isLive);
		else if (a instanceof Component)
			findDependencies((Component) a, result, isLive);
		else if (a instanceof Baseline)
			findDependencies((Baseline) a, result, isCurrent, isLive);
		else if (a instanceof ContributorRecord)
			findDependencies((ContributorRecord) a, result, isCurrent, isLive);
		else if (a instanceof ContributorDetails)
			findDependencies((ContributorDetails) a, result, isCurrent, isLive);
		else
			throw new IllegalArgumentException();
		return result;
	}

	/**
	 * Non-live auditables need their modifying contributor and their predecessor and merge
	 * predecessor states; live items need none of these.
	 */
	void addGenericAuditableDeps(Auditable a, Set<Object> result, boolean isLive) {
		if (!isLive) {
			result.add(ItemId.create(a.getModifiedBy()));
			if (a.getPredecessor() != null)
				result.add(new StateId(a.getItemType(), a.getItemId(), a.getPredecessor()));
			if (a.getMergePredecessor() != null)
				result.add(new StateId(a.getItemType(), a.getItemId(), a.getMergePredecessor()));
		}
	}

	/**
	 * Needs the owner, the component, every before, after and merge state of each change, and the
	 * original and source change sets.
	 */
	void findDependencies(ChangeSet cs, Set<Object> result, boolean isCurrent, boolean isLive) {
		// A current change set that is not live must be inactive.
		if (isCurrent && !isLive && cs.isActive())
			throw new IllegalArgumentException();
		addGenericAuditableDeps(cs, result, isLive);
		result.add(ItemId.create(cs.getOwner()));
		result.add(ItemId.create(cs.getComponent()));
		// Each state is keyed by the changed item's type and id, so one item can appear with
		// several states.
		for (Object o : cs.getChanges()) {
			Change c = (Change) o;
			if (c.getBefore() != null)
				result.add(new StateId(c.getItem().getItemType(), c.getItem().getItemId(), c.getBefore()));
			if (c.getAfter() != null)
				result.add(new StateId(c.getItem().getItemType(), c.getItem().getItemId(), c.getAfter()));
			for (Object o1 : c.getMerges()) {
				MergeState ms = (MergeState) o1;
				if (ms.getState() != null)
					result.add(new StateId(c.getItem().getItemType(), c.getItem().getItemId(), ms.getState()));
			}
		}
		if (cs.getOriginalChangeSet() != null) {
			result.add(ItemId.create(cs.getOriginalChangeSet()));
		}
		// The source is added only when it differs from the original's item id, which avoids
		// asking twice.
		if (cs.getSourceChangeSet() != null) {
			if (cs.getOriginalChangeSet() == null
					|| !cs.getSourceChangeSet().equals(cs.getOriginalChangeSet().getItemId()))
				result.add(ItemId.create(cs.getSourceChangeSet()));
		}
	}

	/**
	 * Components are never live and need their initial baseline.
	 */
	void findDependencies(Component c, Set<Object> result, boolean isLive) {
		if (isLive)
			throw new IllegalArgumentException();
		addGenericAuditableDeps(c, result, false);
		result.add(ItemId.create(c.getInitialBaseline()));
	}

	/**
	 * Baselines are never live. They need their component and creator, plus a history: the change
	 * history in compatibility mode, otherwise a graph node with a full hash.
	 */
	void findDependencies(Baseline b, Set<Object> result, boolean isCurrent, boolean isLive) {
		if (isLive)
			throw new IllegalArgumentException();
		addGenericAuditableDeps(b, result, false);
		result.add(ItemId.create(b.getComponent()));
		if (compatibility) {
			if (b.getHistory() == null)
				throw new IllegalArgumentException();
			result.add(ItemId.create(b.getHistory()));
		} else {
			// A missing or partial hash is allowed only on non-current states.
			if (b.getHistoryGraphNode() != null && HistoryGraphUtil.checkFullHash(b.getHistoryGraphNode())) {
				result.add(HistoryGraphNodeHandle.create(b.getHistoryGraphNode()));
			} else if (isCurrent) {
				throw new IllegalArgumentException();
			}
		}
		result.add(ItemId.create(b.getCreator()));
	}

	/**
	 * Records are accepted only as current, non-live items, and wait only for their details when
	 * these are set.
	 */
	void findDependencies(ContributorRecord c, Set<Object> result, boolean isCurrent, boolean isLive) {
		if (isLive)
			throw new IllegalArgumentException();
		if (!isCurrent)
			throw new IllegalArgumentException();
		if (c.getDetails() != null)
			result.add(ItemId.create(c.getDetails()));
	}

	/**
	 * Details wait on their repository content ids, which addRepoContent later supplies.
	 */
	void findDependencies(ContributorDetails cd, Set<Object> result, boolean isCurrent, boolean isLive) {
		if (isLive)
			throw new IllegalArgumentException();
		if (!isCurrent)
			throw new IllegalArgumentException();
		List<Content> c = NewCollection.arrayList();
		getRepoContents((EObject) cd, c);
		for (Content x : c) {
			result.add(x.getContentId());
		}
	}

	/**
	 * Not live; needs the modifying contributor and the parent.
	 */
	void findDependencies(HierarchyBaseline hb, Set<Object> result, boolean isLive) {
		if (isLive)
			throw new IllegalArgumentException();
		addGenericSimpleItemDeps(hb, result, isLive);
		result.add(ItemId.create(hb.getParent()));
	}

	void addGenericSimpleItemDeps(SimpleItem s, Set<Object> result, boolean isLive) {
		if (!isLive)
			result.add(ItemId.create(s.getModifiedBy()));
	}

	/**
	 * A non-live history must have no active entries and may not be awaited by a component entry.
	 */
	void findDependencies(ChangeHistory ch, Set<Object> result, boolean isLive) {
		if (!isLive) {
			if (ch.getActiveCount() != 0)
				throw new IllegalArgumentException();
			Set<Object> waiters = waitingForToWaiter.get(ItemId.create(ch));
			if (waiters != null) {
				for (Object o : waiters) {
					if (o instanceof ItemId) {
						ItemId i = (ItemId) o;
						if (i.getItemType() == COMPONENT_ENTRY_TYPE) {
							// Can't allow this - our server logic depends on an inactive baseline set containing component entries *** ONLY ***
							throw new IllegalArgumentException();
							// We can deliver / accept a baseline from a baseline set that is being used in a workspace!!!!
						}
					}
				}
			}
		}
		// Needs the component, the previous history if any, and each recent entry's creator and
		// change set.
		addGenericSimpleItemDeps(ch, result, isLive);
		result.add(ItemId.create(ch.getComponent()));
		if (ch.getPrevious() != null)
			result.add(ItemId.create(ch.getPrevious()));
		for (Object o : ch.getRecentEntries()) {
			ChangeHistoryEntry che = (ChangeHistoryEntry) o;
			result.add(ItemId.create(che.getCreatedBy()));
			result.add(ItemId.create(che.getChangeSet()));
		}
	}

	/**
	 * A node needs its ancestor node, when present, and its change set.
	 */
	void findDependencies(HistoryGraphNode hgn, Set<Object> result, boolean isLive) {
		// no need to check for a valid graph node even in full if we know we have been sent a valid dto (saves a com)
		// however, in compatibility we may have lenient hashes 
		if (hgn.getAncestorHash() != null) {
			result.add(HistoryGraphNodeHandle.create(hgn.getAncestorHash()));
		}
		result.add(ItemId.create(hgn.getChangeSetHandle()));
	}

	/**
	 * Workspaces are accepted only as live items and then add no dependencies.
	 */
	void findDependencies(Workspace w, Set<Object> result, boolean isLive) {
		if (!isLive)
			throw new IllegalArgumentException();
		addGenericSimpleItemDeps(w, result, isLive);
	}

	/**
	 * Baseline sets are accepted only as live items and need each of their baselines.
	 */
	void findDependencies(BaselineSet bs, Set<Object> result, boolean isLive) {
		if (!isLive)
			throw new IllegalArgumentException();
		addGenericSimpleItemDeps(bs, result, isLive);
		for (Object o : bs.getBaselines()) {
			BaselineHandle bh = (BaselineHandle) o;
			result.add(ItemId.create(bh));
		}
	}

	/**
	 * Entries are live only. They need the workspace, basis and component, plus a full-hash graph
	 * node, or a change history in compatibility mode; lacking both is rejected.
	 */
	void findDependencies(ComponentEntry ce, Set<Object> result, boolean isLive) {
		if (!isLive)
			throw new IllegalArgumentException();
		addGenericSimpleItemDeps(ce, result, isLive);
		result.add(ItemId.create(ce.getWorkspace()));
		result.add(ItemId.create(ce.getBasis()));
		if (ce.getHistoryGraphNode() != null && HistoryGraphUtil.checkFullHash(ce.getHistoryGraphNode())) {
			result.add(HistoryGraphNodeHandle.create(ce.getHistoryGraphNode()));
		} else if (compatibility && ce.getChangehistory() != null) {
			result.add(ItemId.create(ce.getChangehistory()));
		} else {
			throw new IllegalArgumentException();
		}
		result.add(ItemId.create(ce.getComponent()));
	}

	/**
	 * Dispatches simple items to the typed finders; an unlisted type raises
	 * IllegalArgumentException.
	 */
	Set<Object> findDependencies(SimpleItem s, boolean isLive) {
		Set<Object> result = NewCollection.hashSet();
		if (s instanceof ChangeHistory)
			findDependencies((ChangeHistory) s, result, isLive);
		else if (s instanceof Workspace)
			findDependencies((Workspace) s, result, isLive);
		else if (s instanceof BaselineSet)
			findDependencies((BaselineSet) s, result, isLive);
		else if (s instanceof ComponentEntry)
			findDependencies((ComponentEntry) s, result, isLive);
		else if (s instanceof HierarchyBaseline)
			findDependencies((HierarchyBaseline) s, result, isLive);
		else
			throw new IllegalArgumentException();
		return result;
	}

	/**
	 * Queues a simple item under its ItemId, or marks it live, after dropping self-references and
	 * deps that already exist.
	 */
	public void addSimpleItem(SimpleItem s, boolean isLive) throws TeamRepositoryException {
		Set<Object> deps = findDependencies(s, isLive);
		ItemId key = ItemId.create(s);
		deps.remove(key);
		removeExisting(deps, isLive);
		if (isLive) {
			liveItems.add(key);
		} else {
			toCommit.put(key, s);
		}
		setDeps(key, deps);
	}

	/**
	 * Stored under the wrapper itself with no dependencies, so it is saved in the next pass.
	 */
	public void addVersionableIdentifier(VersionableIdentifierWrapper identifier) throws TeamRepositoryException {
		Assert.isNotNull(identifier);
		toCommit.put(identifier, identifier);
	}
	
	/**
	 * Keyed by the link object with no dependencies.
	 */
	public void addOslcLink(OslcLinkDescription link) throws TeamRepositoryException {
		Assert.isNotNull(link);
		toCommit.put(link, link);
	}

	/**
	 * Queues a graph node under its hash, or marks it live, after checking its ancestor and change
	 * set.
	 */
	public void addHistoryGraphNode(HistoryGraphNodeDTO dto, boolean isLive) throws TeamRepositoryException {
		HistoryGraphNode hgn = ReplicationUtil.createHistoryGraphNode(dto);
		// TODO enhance to support full graph nodes as well, in which case the 'isLive' comparison isn't quite right
		Set<Object> deps = NewCollection.hashSet();
		isLive = hgn.getChangeSetStateId() != null; // only live items have states
		findDependencies(hgn, deps, isLive);
		// The key comes from the DTO's hash, which has to match the hash other items use to refer
		// to this node.
		HistoryGraphNodeHandle key = HistoryGraphNodeHandle.create(dto.getHashIdentifier());
		deps.remove(key);
		removeExisting(deps, isLive);
		if (isLive) {
			liveItems.add(key);
		} else {
			toCommit.put(key, hgn);
		}
		setDeps(key, deps);
	}

	/**
	 * Queues one versionable state. Its contributor is checked against the repository, while its
	 * content hashes and content ids are always awaited and are released only by the content add
	 * methods.
	 */
	public void addVersionable(Versionable versionable) throws TeamRepositoryException {
		List<VersionedContent> versionedContentList = NewCollection.arrayList();
		getScmContents((EObject) versionable, versionedContentList);
		List<Content> contentList = NewCollection.arrayList();
		getRepoContents((EObject) versionable, contentList);
		// Versionables are always keyed by state.
		StateId<Versionable> key = new StateId(versionable);
		// TODO: Need to manage tag dependencies???
		Set<Object> dependencies = NewCollection
			.hashSet((versionedContentList.size() + contentList.size() + 1) * 4 / 3);

		// Only the contributor is checked against the repository.
		ItemId contributorDependency = ItemId.create(versionable.getModifiedBy());
		dependencies.add(contributorDependency);
		removeExisting(dependencies, false);
		// When the contributor is still missing and this state was registered before, the
		// contributor is taken off the earlier set and an emptied entry is removed.
		if (!dependencies.isEmpty()) {
			Set<Object> oldDeps = waiterToWaitingFor.get(key);
			if (oldDeps != null) {
				oldDeps.remove(contributorDependency);
				if (oldDeps.isEmpty()) {
					waiterToWaitingFor.remove(key);
				} else {
					waiterToWaitingFor.put(key, oldDeps);
				}
			}
		}

		toCommit.put(key, (Versionable) versionable);
		// Content is added after removeExisting, so content ids and hashes are never treated as
		// existing here.
		for (VersionedContent vc : versionedContentList) {
			dependencies.add(vc.getHash());
		}
		for (Content c : contentList) {
			dependencies.add(c.getContentId());
		}
		setDeps(key, dependencies);
	}

	/**
	 * Stores content bytes for every pending item waiting on the key and then releases those
	 * waiters. With no waiters, the key is ignored and the stream is left unread.
	 */
	void saveItemContent(Object key, final InputStream in, final RdbRepositoryDataMediator txMediator)
			throws TeamRepositoryException, IOException {
		Set<Object> waiters = waitingForToWaiter.remove(key);
		if (waiters == null)
			return;
		// A ContentHash serves versionables; a UUID serves contributor details copies.
		if (key instanceof ContentHash) {
			boolean readStream = false;
			List<VersionedContent> contents = NewCollection.arrayList();
			for (Object o : waiters) {
				// TODO Optimization - Does version cloning guarantee that both will reference the same instance?
				final IVersionable versionable = (IVersionable) toCommit.get(o);
				if (versionable != null) {
					contents.clear();
					getScmContents((EObject) versionable, contents);
					for (final VersionedContent vc : contents) {
						if (vc.getHash().equals(key)) {
							// The stream can be read only once, so later matches fetch the stored
							// copy and store it again from there.
							if (!readStream) {
								scmContentSvc.storeContentForItemInTransaction(vc, versionable, in, false);
								readStream = true;
							} else {
								scmContentSvc.fetchContentWithReceiverTrusted(null, vc.getHash(),
									new IServerSideVersionedContentService.IVersionedContentReceiver() {
										public void receiveContent(long length, final InputStream in)
												throws TeamRepositoryException {
											scmContentSvc.storeContentForItemInTransaction(vc, versionable, in, false);
										}
									});
							}
						}
					}
				}
			}
		} else if (key instanceof UUID) {
			// The first store is read from the stream; later stores copy that stored content under
			// new ids.
			UUID storedId = null;
			for (Object o : waiters) {
				final IItem item = (IItem) toCommit.get(o);
				if (item != null) {
					// TODO Optimization - Does version cloning guarantee that both will reference the same instance?
					if (!(item instanceof IContributorDetails))
						throw new IllegalStateException();
					// Do I need to validate that item is Non-Public?
					List<Content> contents = NewCollection.arrayList();
					getRepoContents((EObject) item, contents);
					UUID newId = null;
					for (final Content c : contents) {
						if (c.getContentId().equals(key)) {
							// Each details copy gets one new content id, shared by all of its
							// content entries that match this key.
							if (newId == null) {
								newId = UUID.generate();
								final UUID contentId = newId;
								// Holds the exception created inside the runnables, so the catch
								// below can unwrap only those and rethrow the IO or repository
								// cause.
								final InternalRepositoryException[] thrown = new InternalRepositoryException[1];
								try {
									// The first store writes the stream in its own transaction.
									if (storedId == null) {
										txnSvc.runInNewTransaction(false, new ITransactionRunnable<Object>() {
											public Object run() throws TeamRepositoryException {
												try {
													contentSvc.doPut(c.getContentType(),
														c.getCharacterEncoding(),
														c.getLineDelimiter(),
														contentId,
														null,
														in,
														c.getRawLength(),
														c.getRawHashCode(),
														false); // Do we keep content dates?
													return null;
												} catch (IOException e) {
													thrown[0] = new InternalRepositoryException(e.getMessage(), e);
													throw thrown[0];
												}
											}
										});
										storedId = contentId;
									} else {
										// First fetch our content
										final UUID toRead = storedId;
										// This is cheating
										txnSvc.runInNewTransaction(true, new ITransactionRunnable<Object>() {
											// Reads the stored copy in a read-only transaction and
											// writes it under the new id in a nested write
											// transaction.
											public Object run() throws TeamRepositoryException {
												try {
													contentSvc.getWithReceiver(toRead.getUuidValue(),
														new IDirectWritingContentService.ITeamContentReceiver() {
															public void receiveContent(TeamContent tc)
																	throws IOException,
																	InternalRepositoryException {
																try {
																	txnSvc.runInNewTransaction(false,
																		new ITransactionRunnable<Object>() {
																			public Object run()
																					throws TeamRepositoryException {
																				try {
																					contentSvc.doPut(
																						c.getContentType(),
																						c.getCharacterEncoding(),
																						c.getLineDelimiter(),
																						contentId,
																						null,
																						tc.getInputStream(),
																						c.getRawLength(),
																						c.getRawHashCode(),
																						false); // Do we keep content dates?
																					return null;
																				} catch (IOException e) {
																					thrown[0] = new InternalRepositoryException(
																						e.getMessage(), e);
																					throw thrown[0];
																				}
																			}
																		});
																} catch (InternalRepositoryException e) {
																	throw e;
																} catch (TeamRepositoryException e) {
																	thrown[0] = new InternalRepositoryException(e
																		.getMessage(), e);
																	throw thrown[0];
																}
															}
														});
													return null;
												} catch (IOException e) {
													thrown[0] = new InternalRepositoryException(e.getMessage(), e);
													throw thrown[0];
												}
											}
										});
									}
								} catch (InternalRepositoryException e) {
									// Exceptions created in the runnables are unwrapped to their
									// cause; others propagate unchanged.
									if (e == thrown[0]) {
										// TODO We could die should we suck in anything SQLite
										if (e.getCause() instanceof IOException)
											throw (IOException) e.getCause();
										throw (TeamRepositoryException) e.getCause();
									}
									throw e;
								}

								FlushingMediatorService.disableFlush();
							}
							// The item now points at the stored copy, with no delta base.
							c.setContentId(newId);
							c.setDeltaPredecessor(null);
						}
					}
				}
			}
		}
		// Waiters are released for every waiter, including ones no longer in toCommit.
		for (Object o : waiters) {
			removeDependency(o, key);
		}
	}

	public void addVersionedContent(ContentHash hash, InputStream in, RdbRepositoryDataMediator txMediator)
			throws TeamRepositoryException, IOException {
		saveItemContent(hash, in, txMediator);
	}

	public void addRepoContent(UUID id, InputStream in, RdbRepositoryDataMediator txMediator)
			throws TeamRepositoryException, IOException {
		saveItemContent(id, in, txMediator);
	}

	/**
	 * Reads a deletion notice for a hash and, for each waiting versionable, tries to fetch the
	 * bytes locally. If they are not found, a deletion record is queued instead.
	 */
	public void addDeletedContent(ContentHash hash, InputStream in, RdbRepositoryDataMediator txMediator)
			throws TeamRepositoryException, IOException {
		DataInputStream dataIn = new DataInputStream(new UnsynchronizedBufferedInputStream(in));
		// The notice is an int length, that many chars of a contributor UUID string, then the
		// deletion date and the original size as longs.
		int len = dataIn.readInt();
		if (len < 0) {
			dataIn.close();
			throw new IOException("Invalid contributor id length: " + len);
		}
		StringBuilder chars = new StringBuilder();
		for (int i = 0; i < len; ++i) {
			chars.append(dataIn.readChar());
		}
		UUID contributorId = UUID.valueOf(chars.toString());
		IContributorHandle deletedBy = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(contributorId, null);
		long deletedDate = dataIn.readLong();
		long contentSize = dataIn.readLong();
		dataIn.close();
		// A hash nobody waits for needs nothing.
		Set<Object> waiters = waitingForToWaiter.get(hash);
		if (waiters == null)
			return;
		// A hash already registered as a waiter already has a deletion record queued, so the
		// repeat notice is skipped.
		if (waiterToWaitingFor.containsKey(hash)) {
			// This is very very bad - put it down later
			return;
		}
		// TODO Only attempt re-fetch if we actually have active components which are waiting for this content!!!
		boolean contentNotFound = false;
		List<VersionedContent> contents = NewCollection.arrayList();
		// Content deleted locally is accepted; not found stops the search and leads to a deletion
		// record.
		waiterLoop: for (Object o : waiters) {
			final IVersionable versionable = (IVersionable) toCommit.get(o);
			if (versionable != null) {
				contents.clear();
				getScmContents((EObject) versionable, contents);
				for (final VersionedContent vc : contents) {
					if (vc.getHash().equals(hash)) {
						// TODO Make sure that we don't need to keep a reference to the Versioned Content / Component Hash / Active flag
						// Try to re-fetch it in case the old content was tombstoned
						try {
							scmContentSvc.fetchContentWithReceiverTrusted(null, vc.getHash(),
								new IServerSideVersionedContentService.IVersionedContentReceiver() {
									public void receiveContent(long length, final InputStream in)
											throws TeamRepositoryException {
										scmContentSvc.storeContentForItemInTransaction(vc, versionable, in, false);
									}
								});
						} catch (VersionedContentDeleted deleted) {
							continue;
						} catch (VersionedContentNotFound found) {
							contentNotFound = true;
							break waiterLoop; // We want to KILL this too
						}
					}
				}
			}
		}
		// When every copy was found or accepted, the waiters are released right away.
		if (!contentNotFound) {
			waitingForToWaiter.remove(hash);
			for (Object o : waiters) {
				removeDependency(o, hash);
			}
		} else {
			// Schedule this for save later - should remove the dependancy when it gets here!
			ItemId contributor = ItemId.create(deletedBy);
			// The deletion record needs the deleting contributor to exist, and it stays keyed by
			// the hash so that waiters are released when it is saved.
			Set<Object> deps = NewCollection.hashSet();
			deps.add(contributor);
			removeExisting(deps, false);
			setDeps(hash, deps);
			DeletedContentInfo deletionInfo = new DeletedContentInfo(deletedBy, deletedDate, contentSize);
			toCommit.put(hash, deletionInfo);
		}
	}

	/**
	 * A link waits only for its change set and is keyed by the link object.
	 */
	public void addChangeSetLink(ChangeSetLink link) throws TeamRepositoryException {
		IChangeSetHandle changeSet = link.getChangeSet();
		Set<Object> deps = NewCollection.hashSet();
		deps.add(ItemId.create(changeSet));
		removeExisting(deps, false);
		Object key = link;
		toCommit.put(key, link);
		setDeps(key, deps);
	}

	public Log getLog() {
		return context.getLog();
	}

	/**
	 * An invalid link is logged as a warning with its exception.
	 */
	public void handleInvalidChangeSetLink(String message, Exception e) {
		getLog().warn(message, e);
	}

	/**
	 * Sets the compatibility mode.
	 * 
	 * If in compatibility mode, baseline IDs will be based on migrated history (i.e. simple change history ID or migrated graph node
	 * hashes will be imported in place of components, baselines, component entries, etc. when possible).
	 * 
	 * If not in compatibility mode, minimal graph node information will be imported based on the <em>full</em> hash. A full hash is necessary
	 * for all <strong>active</strong> objects being imported (e.g. baselines with graph nodes must be full).
	 * 
	 * @param b true if in compatibility mode
	 */
	public void setCompatibilityMode(boolean b) {
		// Must be set before any add call, since the dependency finders read this flag.
		this.compatibility = b;
	}

	/**
	 * In compatibility mode, converts each live history era to a graph node, points its component
	 * entry at that node, and returns the nodes as DTOs.
	 */
	public List<HistoryGraphNodeDTO> migrateLiveData(List<LiveDataCollection> allLiveData)
			throws TeamRepositoryException {
		// skip everything if not in compatibility mode
		if (!compatibility) {
			return Collections.emptyList();
		}
		// A later era with the same history id replaces an earlier one.
		Map<UUID, LiveEraWrapper> histories = NewCollection.hashMap();
		Map<UUID, UUID> activeChangeSets = NewCollection.hashMap();
		// Active change sets are mapped from item id to state id across all collections before any
		// era is handled.
		for (LiveDataCollection liveData : allLiveData) {
			// collect active change sets for reference
			for (ChangeSet changeSet : liveData.getActiveChangeSets()) {
				activeChangeSets.put(changeSet.getItemId(), changeSet.getStateId());
			}
			// collect live eras and entries along with history to update
			for (LiveWorkspaceData wd : liveData.getWorkspaceData()) {
				for (LiveEraWrapper era : wd.getLiveEras()) {
					ChangeHistory changeHistory = era.getEra();
					histories.put(changeHistory.getItemId(), era);
				}
			}
		}
		// manipulate the change histories and updated entries data
		List<HistoryGraphNode> allLiveNodes = NewCollection.arrayList();
		ChangeHistoryTypeHandler typeHandler = new ChangeHistoryTypeHandler(context);
		for (UUID historyId : histories.keySet()) {
			LiveEraWrapper wrapper = histories.get(historyId);
			ChangeHistory history = wrapper.getEra();
			ComponentEntry entry = wrapper.getEntry();
			// The handler appends the nodes it creates to allLiveNodes, which becomes the result.
			HistoryGraphNode node = typeHandler.handleLiveEra(history, activeChangeSets, allLiveNodes);
			// reset entry hash and history
			entry.setHistoryGraphNode(node.getHashIdentifier());
			// The entry's history handle takes the node id.
			ChangeHistoryHandle chh = ScmFactory.eINSTANCE.createChangeHistoryHandle();
			chh.setItemId(node.getId());
			entry.setChangehistory(chh);
		}
		// convert to DTO objects for sending to the client
		List<HistoryGraphNodeDTO> dtoResults = NewCollection.arrayList(allLiveNodes.size());
		// Nodes are returned in the order the handler produced them.
		for (HistoryGraphNode node : allLiveNodes) {
			dtoResults.add(ReplicationUtil.createHistoryGraphNodeDTO(node));
		}
		return dtoResults;
	}
}
