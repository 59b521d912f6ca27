package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.util.renameurlprovider.URLInfo;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.permission.read.ContextMember;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediatorService;
import com.ibm.team.repository.service.internal.rdb.AbstractTransactionalCurrentStateCache;
import com.ibm.team.repository.service.internal.rdb.TransactionalStateCache;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelFactory;
import com.ibm.team.repository.service.mapping.internal.util.PotentialMappingURLCollector;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.emf.ecore.EClass;

public class RdbRepositoryDataMediator implements IRdbRepositoryDataMediator, IMigrationMediator, IItemContextMediator, IURLMappingMediator, IRdbRepositoryCacheInvalidatingMediator {

	private final IComponentMetadataProviderManagerService cmpms;

	private final TransactionalStateCache stateCache2;

	private final AbstractTransactionalCurrentStateCache currentCache2;

	/**
	 * Thrown by saveNew when no default subconfiguration is set. execute catches it and retries
	 * once.
	 */
	public static class DefaultSubconfigurationUnsetException extends InternalRepositoryException {};

	static class PendingRepositoryChanges implements Iterable<PendingRepositoryChange> {
		private PendingRepositoryChanges() {
		}

		/**
		 * Handles that are not configuration aware are all filed under this one configuration.
		 * visitConfigurations reports them with a null configuration.
		 */
		private static final IConfiguration NON_CONFIG_AWARE = VvcmodelFactory.eINSTANCE.createConfiguration();

		///////////////////////////////////////////////////////////////////////////
		//		Private fields
		///////////////////////////////////////////////////////////////////////////
		final Map<UUID, PendingRepositoryChangeForConfiguration> changes = new HashMap<UUID, PendingRepositoryChangeForConfiguration>();
		/**
		 * Shared with every PendingRepositoryChange added through addPendingChange and keyed by
		 * stack-trace hash, so repeated requests from the same call site hold one exception
		 * instance instead of one each. Emptied together with the changes by clear().
		 */
		private Map<Integer, TeamRepositoryException> cachedExceptions = new HashMap<Integer, TeamRepositoryException>();
		///////////////////////////////////////////////////////////////////////////
		//		Public Methods
		///////////////////////////////////////////////////////////////////////////
		public boolean hasPendingChange(IItemHandle handle) {
			PendingRepositoryChangeForConfiguration perConfigMap = getPerConfigMapForHandle(handle);
			if (perConfigMap == null) return false;
			return perConfigMap.containsKey(handle.getItemId());
		}

		public PendingRepositoryChange getPendingChange(IItemHandle handle) {
			PendingRepositoryChangeForConfiguration perConfigMap = getPerConfigMapForHandle(handle);
			if (perConfigMap == null) return null;
			return perConfigMap.get(handle.getItemId());
		}

		/**
		 * Returns the configuration and subconfig for the configuration that the
		 * given handle was added to.
		 * @param handle
		 * @return
		 */
		public IConfiguration[] getConfigurationsForHandle(IItemHandle handle) {
			// Searches every configuration whatever the current context, and returns the first
			// match in HashMap order. Returns null if no configuration holds the item.
			for (Map.Entry<UUID, PendingRepositoryChangeForConfiguration> changesEntry : changes.entrySet()) {
				PendingRepositoryChangeForConfiguration prcfc = changesEntry.getValue();
				PendingRepositoryChange prc = prcfc.get(handle.getItemId());
				if (prc != null)
					return new IConfiguration[] { prcfc.getConfiguration(), prc.subConfiguration };
			}
			return null;
		}

		// Get/Set handlers for PendingRepositoryChangeForConfiguration
		public PendingRepositoryChangeForConfiguration getPendingRepositoryChangeForConfiguration(IConfiguration config) {
			// A null configuration maps to a null key, which HashMap accepts.
			UUID key = config == null ? null : config.getItemId();
			return changes.get(key);
		}

		public PendingRepositoryChangeForConfiguration putPendingRepositoryChangeForConfiguration(IConfiguration config, PendingRepositoryChangeForConfiguration prcfc) {
			UUID key = config == null ? null : config.getItemId();
			return changes.put(key, prcfc);
		}

		/**
		 * Returns the existing entry for config, creating and registering one if needed. An
		 * existing entry records config as an extra match, but getConfiguration still reports the
		 * first one added.
		 */
		public PendingRepositoryChangeForConfiguration retrievePendingRepositoryChangeForConfiguration(IConfiguration config) {
			PendingRepositoryChangeForConfiguration prcfc = getPendingRepositoryChangeForConfiguration(config);
			if (prcfc == null) {
				prcfc = new PendingRepositoryChangeForConfiguration(config);
				putPendingRepositoryChangeForConfiguration(config, prcfc);
			} else
				prcfc.addConfiguration(config);
			return prcfc;
		}

		public void addPendingChange(IItemHandle handle, PendingRepositoryChange prc) throws TeamRepositoryException {
			IConfiguration config = getConfigurationForHandle(handle);
			// Reached only for a configuration-aware handle when the current context has no
			// configuration.
			if (config == null) throw new TeamRepositoryException("Attempt to manipulate a config aware item without setting context config");
			prc.setExceptionCache(cachedExceptions);
			PendingRepositoryChangeForConfiguration perConfigMap = retrievePendingRepositoryChangeForConfiguration(config);
			perConfigMap.add(handle.getItemId(), prc);
		}

		public Set<UUID> allItemIds() {
			// Special case - a single change
			if (changes.size() == 1) {
				Iterator i = changes.values().iterator();
				if (i.hasNext()) {
					PendingRepositoryChangeForConfiguration perConfigMap = (PendingRepositoryChangeForConfiguration) i.next();
					return perConfigMap.keySet();
				}
			}
			Set<UUID> allItemIds = new HashSet<UUID>();
			for (PendingRepositoryChangeForConfiguration perConfigMap : changes.values()) {
				allItemIds.addAll(perConfigMap.keySet());
			}

			return allItemIds;
		}

		/**
		 * Visitor interface for visiting pending changes, broken down by configuration association.
		 */
		public interface PerConfigurationVisitor {
			void visitConfiguration(IConfiguration config, Collection<PendingRepositoryChange> pendingChanges) throws TeamRepositoryException;
		}

		/**
		 * Method to broadly visit per configuration changes
		 * @param visitor
		 */
		public void visitConfigurations(PerConfigurationVisitor visitor) throws TeamRepositoryException {
			// Iterate over the configs and visit them individually;
			// non-config aware changes are visited with a null configuration
			for (Map.Entry<UUID, PendingRepositoryChangeForConfiguration> perConfigChange : changes.entrySet()) {
				PendingRepositoryChangeForConfiguration prcfc = perConfigChange.getValue();
				IConfiguration config = prcfc.getConfiguration();
				if (config.equals(NON_CONFIG_AWARE)) {
					visitor.visitConfiguration(null, prcfc.values());
				} else
					visitor.visitConfiguration(config, prcfc.values());
			}
		}

		@Override
		public Iterator<PendingRepositoryChange> iterator() {
			// Iterates a snapshot list, so removing through this iterator leaves the pending
			// changes unchanged.
			List<PendingRepositoryChange> all = new ArrayList<PendingRepositoryChange>();
			for (PendingRepositoryChangeForConfiguration prcfc : changes.values()) {
				all.addAll(prcfc.values());
			}
			return all.iterator();
		}

		public void clear() {
			changes.clear();
			cachedExceptions.clear();
		}

		///////////////////////////////////////////////////////////////////////////
		//		Private Methods
		///////////////////////////////////////////////////////////////////////////
		private PendingRepositoryChangeForConfiguration getPerConfigMapForHandle(IItemHandle handle) {
			IConfiguration config = getConfigurationForHandle(handle);
			return config == null ? null : getPendingRepositoryChangeForConfiguration(config);
		}

		private IConfiguration getConfigurationForHandle(IItemHandle handle) {
			// The handle must be an ItemHandle, or this cast throws ClassCastException.
			if (!shouldTreatHandleAsConfigurationAware((ItemHandle) handle))
					return NON_CONFIG_AWARE;
			IConfiguration config = TeamServiceContext.getCurrent().getConfiguration();
			if (config == null) {
				return null;
			} else
				return config;
		}

		///////////////////////////////////////////////////////////////////////////
		//		Internals - Visitor Support
		///////////////////////////////////////////////////////////////////////////
		static class PendingRepositoryChangeForConfiguration {
			List<IConfiguration> matchingConfigurations = new ArrayList<IConfiguration>();
			Map<UUID, PendingRepositoryChange> itemPendingRepositoryChangeMap;

			public PendingRepositoryChangeForConfiguration(IConfiguration config) {
				// LinkedHashMap keeps the order in which items were first added. Adding an item
				// again replaces its change but keeps its original position.
				itemPendingRepositoryChangeMap = new LinkedHashMap<UUID, PendingRepositoryChange>();
				if (config != null)
					matchingConfigurations.add(config);
			}

			public Set<UUID> keySet() {
				return itemPendingRepositoryChangeMap.keySet();
			}

			public void addConfiguration(IConfiguration config) {
				if (!matchingConfigurations.contains(config))
					matchingConfigurations.add(config);
			}

			public void add(UUID itemId, PendingRepositoryChange prc) {
				itemPendingRepositoryChangeMap.put(itemId, prc);
			}

			public boolean containsKey(UUID key) {
				return itemPendingRepositoryChangeMap.containsKey(key);
			}

			public PendingRepositoryChange get(UUID key) {
				return itemPendingRepositoryChangeMap.get(key);
			}

			public Collection<PendingRepositoryChange> values() {
				return itemPendingRepositoryChangeMap.values();
			}

			/**
			 * The first configuration added wins. Returns null if the entry was created with a
			 * null configuration and none was added later.
			 */
			public IConfiguration getConfiguration() {
				if (matchingConfigurations.size() > 0)
					return matchingConfigurations.get(0);
				return null;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//		Persisted Pending Changes
	///////////////////////////////////////////////////////////////////////////

	class PendingRepositoryChange {
		private static final String ITEM_WAS_ALREADY_DELETED = "Item {0} was already deleted.";

		private final ItemHandle handle;

		private final ContributorHandle contrib;

		private boolean newItem;

		private TeamRepositoryException deleteStack;

		private Item firstPredecessor;

		private List<Item> states;

		private List<TeamRepositoryException> saveStacks;

		private IConfiguration subConfiguration;

		private Map<Integer, TeamRepositoryException> cachedExceptions;

		/**
		 * The subconfiguration is captured from the context at creation time and reapplied when
		 * execute runs.
		 */
		PendingRepositoryChange(ItemHandle handle, ContributorHandle contrib) {
			this.newItem = false;
			this.deleteStack = null;
			this.firstPredecessor = null;
			this.states = new ArrayList<Item>();
			this.saveStacks = new ArrayList<TeamRepositoryException>();
			this.subConfiguration = null;
			this.handle = RdbRepositoryDataMediator.getItemHandle(handle);
			this.contrib = contrib;
			this.subConfiguration = TeamServiceContext.getCurrent().getSubconfiguration();
		}

		void setExceptionCache(Map<Integer, TeamRepositoryException> cache) {
			this.cachedExceptions = cache;
		}

		/**
		 * The first exception seen for a hash is stored and returned for every later exception
		 * with the same hash.
		 */
		private TeamRepositoryException getCachedException(TeamRepositoryException exc) {
			int hash = hashCode(exc);
			TeamRepositoryException e = cachedExceptions.get(hash);
			if (e == null) {
				cachedExceptions.put(hash, exc);
				e = exc;
			}

			return e;
		}

		/**
		 * Folds every stack frame of the exception and its cause chain together with XOR, so frame
		 * order does not matter: frames a,b and b,a give the same value, and an exception with no
		 * frames gives 0.
		 */
		private int hashCode(Throwable t) {
			int i = 0;
			while (t != null) {
				for (StackTraceElement e : t.getStackTrace()) {
					i ^= e.hashCode();
				}
				t = t.getCause();
			}
			return i;
		}

		///////////////////////////////////////////////////////////////////////////
		//		Public Methods
		///////////////////////////////////////////////////////////////////////////
		boolean isNew() {
			return newItem;
		}

		boolean isDelete() {
			if (deleteStack != null)
				return true;
			return false;
		}

		boolean hasStates() {
			return !this.states.isEmpty();
		}

		/**
		 * Only valid on an untouched change, with no states and no delete. Otherwise a
		 * StaleDataException is thrown.
		 */
		void addCreate(Item initialState, TeamRepositoryException stack) throws StaleDataException {
			if (!isDelete() && !hasStates()) {
				states.add(initialState);
				saveStacks.add(getCachedException(stack));
				newItem = true;
				return;
			}

			throw new StaleDataException(NLS.bind("Item {0} already exists (or existed)", handle.toString()), handle);
		}

		/**
		 * saveStacks runs parallel to states, so entry i of each belongs together. The first save
		 * records firstPredecessor for later updates. Simple items keep only their latest state,
		 * so earlier states and stacks are dropped.
		 */
		void addSave(Item newState, Item predecessor, TeamRepositoryException stack) throws StaleDataException {
			if (isDelete()) {
				String message = NLS.bind(ITEM_WAS_ALREADY_DELETED, handle.toString());
				throw new StaleDataException(message, handle);
			}
			if (!hasStates()) {
				firstPredecessor = predecessor;
			} else if (handle.isSimple()) {
				this.states.clear();
				this.saveStacks.clear();
			}
			addToStates(newState, predecessor);
			this.saveStacks.add(getCachedException(stack));
		}

		private void addToStates(Item newState, Item predecessor) {
			if (!hasStates() && this.states.size() > 0) {
				UUID nS = newState.getStateId();

				// predecessor UUID is not the most recent save state
				// assume all previous saves have been done within the same transaction so
				// e.g. predecessor2 is a new state
				Item anticipatedPredecessor = this.states.get(this.states.size() - 1);
				UUID aP = anticipatedPredecessor.getItemId();
				UUID p = predecessor.getStateId();

				if (!p.equals(aP)) {
					//scenario: take initial transient auditable and save three times
					//predecessor            p is firstPredecessor (p=firstPredecessor, see below)
					//|
					//transient - save one  this uuid not in list (p!=transient.getItemId())
					//|
					//target - save two     this uuid not in list (p!=target.getItemId()
					//|
					//persisted - save3     this is p==firstPredecessor
					if (firstPredecessor != null) {
						UUID fP = firstPredecessor.getStateId();
						if (nS.equals(fP)) {
							this.states.add(0, newState); //the new item is inserted at the head
							firstPredecessor = predecessor;
							return;
						}
					}

					for (int i = 0; i < states.size(); i++) {
						Item state = states.get(i);
						UUID s = state.getStateId();
						if (p.equals(s)) {
							this.states.add(i + 1, newState); // +1 as we need to insert after matching predecessor
							return;
						}
					}
					this.states.add(newState); // this is the last state and can be added at the end

				} else
					this.states.add(newState);//we are at tail so add at end
			} else {
				this.states.add(newState); //sequential saves from handle. ok to just add
			}
		}

		/**
		 * A second delete fails with ItemNotFoundException, and only the contributor that created
		 * this change may delete. Clearing states makes getLatestChange return null and sends
		 * execute down the delete path.
		 */
		void addDelete(IContributorHandle contribHandle, TeamRepositoryException stack) throws ItemNotFoundException, InternalRepositoryException {
			if (isDelete()) {
				throw new ItemNotFoundException(NLS.bind(ITEM_WAS_ALREADY_DELETED, handle.toString()));
			}

			if (!this.contrib.sameItemId(contribHandle)) {
				throw new InternalRepositoryException("Wrong contributor");
			}

			this.deleteStack = getCachedException(stack);
			this.states.clear();
			this.saveStacks.clear();
		}

		void execute(Connection conn, Map<IItemHandle, TeamRepositoryException> requestOrigins) throws TeamRepositoryException {
			EClass eClass = (EClass) handle.getItemType().getAdapter(EClass.class);

			IMediatorService svc = serviceFor(eClass);
			if (isDelete()) {
				if (isNew()) {
					// Created and deleted within the same transaction; nothing to persist.
					return;
				}
				// Records which request caused the delete, then queues it before the mediator
				// performs it.
				requestOrigins.put(handle, this.deleteStack);
				queuePendingDelete(handle, true);
				svc.delete(conn, handle, contrib);
			} else {
				int limit = states.size() - 1;
				for (int ndx = 0; ndx <= limit; ++ndx) {
					Item newState = states.get(ndx);
					TeamRepositoryException saveStack = saveStacks.get(ndx);
					requestOrigins.put(newState, saveStack);
				}

				// Saves run under the subconfiguration captured when this change was created. The
				// finally block restores the caller's value even when a save throws.
				IConfiguration originalSubconfig = TeamServiceContext.getCurrent().getSubconfiguration();
				try {
					TeamServiceContext.getCurrent().setSubconfiguration(this.subConfiguration);
					//Unmanaged items are allowed to have many saves per transaction
					if (handle.isUnmanaged()) {
						for (int ndx = 0; ndx <= limit; ++ndx) {
							Item newState = states.get(ndx);
							if (isNew() && ndx == 0) //only the first state would be a create
								doSaveNewItemWithMediator(svc, newState, conn);
							else
								svc.save(conn, newState);
						}
					} else if (handle.isSimple()) {
						//simples are only allowed one action per transaction
						//so we only need the last state
						Item newState = states.get(limit);
						if (isNew())
							doSaveNewItemWithMediator(svc, newState, conn);
						else
							svc.update(conn, firstPredecessor, newState);
					} else if (handle.isAuditable()) { //the main case. if auditable existed before, many saves per transaction
						if (isNew()) {
							try {
								svc.saveNew(conn, states);
							} catch (DefaultSubconfigurationUnsetException e) {
								setDefaultSubconfiguration();
								try {
									svc.saveNew(conn, states);
								} finally {
									TeamServiceContext.getCurrent().setSubconfiguration(null);
								}
							}
						} else {
							//existing auditables. all the saves are done in aggregate
							Auditable[] newStates = states.toArray(new Auditable[0]);
							svc.update(conn, firstPredecessor, newStates);
						}
					}
				} finally {
					TeamServiceContext.getCurrent().setSubconfiguration(originalSubconfig);
				}
			}
		}

		public Item getLatestChange() {
			if (!hasStates())
				return null; //if the operation is a delete we go down this path
			return this.states.get(this.states.size() - 1);
		}

		/**
		 * Adds one handle per saved state, carrying that state's item and state ids, in list
		 * order.
		 */
		public void statesSavedInTxn(Collection<IItemHandle> output) {
			int limit = states.size();
			for (int ndx = 0; ndx < limit; ++ndx) {
				Item item = states.get(ndx);
				IItemHandle handle = item.getItemType().createItemHandle(item.getItemId(), item.getStateId());
				output.add(handle);
			}
		}

		/**
		 * acceptState receives true only for the last state.
		 */
		public void visitPendingChanges(IRepositoryDataMediator.PendingChangesVisitor visitor) {
			if (isDelete()) {
				visitor.acceptDelete(handle);
			} else {
				int limit = states.size() - 1;
				for (int ndx = 0; ndx <= limit; ++ndx) {
					Item state = states.get(ndx);
					visitor.acceptState(state, ndx == limit);
				}
			}
		}

	}

	private class OptimisticItemLock {
		private final IManagedItemHandle stateHandle;

		private final TeamRepositoryException origin;

		/**
		 * A handle carrying a full state is replaced by that state's handle. The result must be an
		 * IManagedItemHandle, or the cast fails.
		 */
		public OptimisticItemLock(IItemHandle stateHandle, TeamRepositoryException origin) {
			if (stateHandle.hasFullState()) {
				IItem item = stateHandle.getFullState();
				stateHandle = item.getStateHandle();
			}
			this.stateHandle = (IManagedItemHandle) stateHandle;

			this.origin = origin;
			// Link the origin and the state handle, as they refer to the same item
			origin.setData(stateHandle);
		}

		/**
		 * The origin is recorded before the fetch, so it is in the map even when the check throws.
		 * A missing current state gives ItemNotFoundException, and a different state id gives
		 * StaleDataException.
		 */
		public void applyLock(Map<IItemHandle, TeamRepositoryException> requestOrigins) throws TeamRepositoryException {
			requestOrigins.put(this.stateHandle, this.origin);

			Item state = internalFetchCurrentState(this.stateHandle, false, COMPLETE);
			if (state == null) {
				throw new ItemNotFoundException(this.stateHandle);
			}
			if (!this.stateHandle.sameStateId(state)) {
				throw new StaleDataException(this.stateHandle, state);
			}
		}
	}

	@Override
	public void addMembersToContext(ContextMember[] members, UUID contextId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		mediatorService.addMembersToContext(connection, members, contextId);
	}

	@Override
	public boolean isMemberInContext(ContextMember member, UUID contextId, boolean includeSubContexts) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		return mediatorService.isMemberInContext(connection, member, contextId, includeSubContexts);
	}

	@Override
	public ContextMember[] getContextMembers(UUID contextId, boolean includeSubContexts) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		return mediatorService.getContextMembers(connection, contextId, includeSubContexts);
	}

	@Override
	public void removeMembersFromContext(ContextMember[] members, UUID contextId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		mediatorService.removeMembersFromContext(connection, members, contextId);
	}

	@Override
	public void removeContext(UUID contextId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		mediatorService.removeContext(connection, contextId);
	}

	@Override
	public void acquireLock(UUID contextId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		mediatorService.acquireLock(connection, contextId);
	}

	@Override
	public void initializeLock() throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		mediatorService.initializeLock(connection);
	}

	@Override
	public void invalidateCache() throws TeamRepositoryException {
		// Both caches are invalidated against the current transaction's status.
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		stateCache2.invalidateAllStates(curTxnStatus);
		currentCache2.invalidateAll(curTxnStatus);
	}

	@Override
	public List<URLInfo> getAllPotentialMappingURLs(Collection<String> components, Collection<String> ignorePrefixes, String urlDescription) throws TeamRepositoryException {
		// Removes from the caller's collection, so it must be modifiable. Links are not loaded per
		// component; auditable links are collected once at the end.
		components.remove("com.ibm.team.links");
		PotentialMappingURLCollector collector = new PotentialMappingURLCollector(cmpms.getMediatorDependencies(), ignorePrefixes, urlDescription);
		for (String component : components) {
			doLoadMappingForComponent(component, collector);
		}
		collector.executeForAuditableLinks(getTxConnection(), cmpms.getMediatorDependencies());
		return collector.getCollectedUrls();
	}
}
