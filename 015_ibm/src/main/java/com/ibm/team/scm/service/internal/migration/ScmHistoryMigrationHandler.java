package com.ibm.team.scm.service.internal.migration;

import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.migration.internal.impl.INewTypeHandler;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.BatchUpdate;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.query.BaseBaselineQueryModel;
import com.ibm.team.scm.common.internal.query.BaseComponentEntryQueryModel;
import com.ibm.team.scm.service.internal.IAbstractScmService;
import com.ibm.team.scm.service.internal.db.metadata.StatementHandler;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNode;
import com.ibm.team.scm.service.internal.db.metadata.historic.HistoricEntry;
import com.ibm.team.scm.service.internal.db.metadata.history.HistoryMigrationMediator;
import com.ibm.team.scm.service.internal.utils.HistoryGraphUtil;
import com.ibm.team.scm.service.internal.utils.Merger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class ScmHistoryMigrationHandler extends ScmHistoryMigrationHelper {

	/**
	 * Each migrate method reassigns this from the database provider before use.
	 */
	int blockSize = 0; // initialized later

	private ScmMigrationStats stats = new ScmMigrationStats();

	private static final UUID SENTINEL_MISSING_NODE_ID = UUID.valueOf("_VEXoIKVuEeOxf-yT-I_4_g"); //$NON-NLS-1$

	private Log log = null;
    
    public ScmHistoryMigrationHandler(IAbstractScmService serviceProvider) throws TeamRepositoryException {
        this(serviceProvider, null);
        // The service is given this handler as its helper only when it is an
        // InternalScmMigrationService.
        if (serviceProvider instanceof InternalScmMigrationService)
        	((InternalScmMigrationService) serviceProvider).setHelper(this);
    }

	public ScmHistoryMigrationHandler(IAbstractScmService serviceProvider, Map<Class, Object> services) throws TeamRepositoryException {
		super(serviceProvider, services);
	}

    /**
     * Completes online migration by finding all change history states that have not been migrated 
     * and migrating them.
     * @throws TeamRepositoryException
     */
    private void completeOnlineMigration() throws TeamRepositoryException {
    	    	
    	IItem[] histories = getUnmigratedHistoryBatch();    	
    	if (histories.length > 0)
    		logInfo(MigrationMessages.migrationUnmigratedHistoryStates);    	
    	int processedStates = 0;

    	// Each pass migrates the next batch of at most 100 states. The loop ends once no
    	// unmigrated state remains.
    	while (histories.length > 0) {
    		migrateBatch(histories);
    		
    		processedStates += histories.length;
    		logInfo(NLS.bind(MigrationMessages.migrationProcessedNStates, Integer.valueOf(processedStates)));    		
    		
    		histories = getUnmigratedHistoryBatch();
    	}

    	// Finally check for deferred items that were not handled by the history migration
    	// and migrate them.
    	checkOutstandingDeferredItems();
    }
    
    private void checkOutstandingDeferredItems() throws TeamRepositoryException {
    	this.transactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				RdbRepositoryDataMediator mediator = (RdbRepositoryDataMediator) txMediator;
				List<IItemHandle> outstanding = getOutstandingDeferredItems(mediator.getTxConnection());
				if (outstanding.size() > 0) {
					
					// We have deferred items that were added in the migration, but are unhandled since there
					// was no history in the migration pointing at them.  We have to migrate all of the items and for
					// each item migrate the associated ComponentEntry or Baselines
					
					// remove the deferred items from the table
					removeDeferred(outstanding);
					
					// fetch and migrate the items in batches of 2048
					for (int i = 0; i < outstanding.size(); i=i+2048) {
						// The end index is clamped to the list size. For example, 5000 items are
						// fetched as [0,2048), [2048,4096) and [4096,5000).
						int endIndex = i + 2048;
						endIndex = (endIndex > outstanding.size() ? outstanding.size() : endIndex);
						List<IItemHandle> toFetch = outstanding.subList(i, endIndex);
						IItem[] fetched = itemService.fetchItems(toFetch.toArray(new IItemHandle[toFetch.size()]), null);
						migrateBatch(fetched);
					}
					
					// now verify that there are no outstanding deferred items
					outstanding = getOutstandingDeferredItems(mediator.getTxConnection());
					// Deferred entries were removed before migrating. Any that are present again
					// now are reported as unmigrated.
					if (outstanding.size() > 0)
						logError(MigrationMessages.migrationUnmigratedItems);
				}
				return null;				
			}
		});
	}

	private void removeDeferred(List<IItemHandle> items) throws TeamRepositoryException {
		List<UUID> ids = new ArrayList<UUID>(items.size());
		for (IItemHandle item : items)
			ids.add(item.getItemId());
		removeDeferredItems(ids);
	}
    
    private void migrateBatch(final IItem[] items) throws TeamRepositoryException {
    	this.transactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		
				for (IItem item : items) {
					INewTypeHandler handler = getTypeHandler(item.getClass());
					handler.handle(item, null, true);
				}
				// Also make certain that we flush any queue'd history node work
				INewTypeHandler changeHistoryHandler = getTypeHandler(ChangeHistory.class);
				// This runs once after the whole batch, inside the same transaction as the items
				// it follows.
				changeHistoryHandler.onPreTransactionComplete();
				
				return null;
			}
		});
    }
    
    /**
     * Fetches a batch size of unmigrated states as items via fetchItems
     * @return the fetched change histories, empty if none remain
     * @throws TeamRepositoryException
     */
    private IItem[] getUnmigratedHistoryBatch() throws TeamRepositoryException {
    	IItem[] histories = (IItem[]) this.transactionService.runInTransaction(true, new IRepositoryRunnable<IItem[]>() {
			public IItem[] run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				RdbRepositoryDataMediator mediator = (RdbRepositoryDataMediator)txMediator;
				
				Merger.ScmIterator<ChangeHistoryHandle> iterator = findUnmigratedStates(mediator.getTxConnection());
				try {
					List<ChangeHistoryHandle> list = new ArrayList<ChangeHistoryHandle>();
                    // The iterator is asked to buffer up to 2048 rows, but collection stops at 100
                    // states, so one batch holds at most 100 histories.
                    while(iterator.hasNext(2048)) {
                        ChangeHistoryHandle next = iterator.next(1);
                        list.add(next);
                        if (list.size() == 100)
                        	break;
                    }
                    
					// at most 100 states are collected per batch
					
					if (list.size() > 0) {
						IItem[] fetchedItems = itemService.fetchItems(list.toArray(new ChangeHistoryHandle[list.size()]), null);
						return fetchedItems;
					}
					// An empty array ends the loop in completeOnlineMigration.
					return new ChangeHistory[0];
                } finally {
                    iterator.close();
                }		
			}
		});
    	return histories;
    }
    
    /**
     * Migrates individual components
     * @throws TeamRepositoryException 
     */
	public void run() throws TeamRepositoryException {
		initHandlers();
		
		completeOnlineMigration();

		initStats();		

		// Get the UUID's of all of the component eras from the table.  This will be in history id order
		// and would allow us to now batch up the work and migrate them in bulk.
        UUID previousMigration = null;
        // A null starting point fetches the first batch of root eras.
        List<ChangeHistoryHandle> initialEras = fetchNextRootEras(previousMigration);
        
        // Now we need to start the transactions to migrate.  The strategy is to take the batch
        // and migrate the baselines and component entries (in separate transactions) but in a single
        // query - first.  Then migrate the singleton configuration sections.
        
        int i = 0;
        while (initialEras.size() > 0) {
            IItemHandle[] nextItems = (IItemHandle[]) initialEras.toArray(new ChangeHistoryHandle[initialEras.size()]);
            
			nextItems = this.itemService.fetchItems(nextItems, IRepositoryItemService.COMPLETE);

            for (IItemHandle item : nextItems) {
                migrateComponent((ChangeHistory)item);
                // Progress is logged on the 1st, 21st, 41st and every further 20th component,
                // counted across all batches.
                if (i++ % 20 == 0)
                	logProgress(stats);
            }
			stats.count("component", nextItems.length);

			// Now fetch the next batch that we'll be walking.
            previousMigration = initialEras.get(initialEras.size() - 1).getItemId();
            initialEras = fetchNextRootEras(previousMigration); 
            // fetchNextRootEras returns the era passed as previousMigration as its first entry, so
            // a batch of one means nothing new remains. For example, if the last batch ended with
            // era X and the next fetch returns [X, Y, Z], subList(1) leaves [Y, Z], while [X]
            // alone ends the loop.
            if (initialEras.size() <= 1)
            	break;
            // skip the first entry, it is the last era of the previous batch
            initialEras = initialEras.subList(1, initialEras.size());
        }  
    	logProgress(stats);
        
        // last thing to do is walk all of the configurations and update the Ce/Baseline
        // ref with the new value.
        migrateOrphanConfigurations();
	}

	private void migrateComponent(ChangeHistory initialEra) throws TeamRepositoryException {
		IComponentHandle componentHandle = initialEra.getComponent();

        // Migrate the unconverted baselines first, since migrating the ComponentEntry first
        // would break the graph.

		// For each component, we want to pull the migration map to determine what the
		// best replacement UUID is.

		stats.start();
		
		HistoryMigrationMediator.MigrationInfo info = fetchMigrationInfo(componentHandle);

		this.migrateUnconvertedBaselines(componentHandle, info);
		stats.done("unconvertedBaselines");
		
        // The returned map goes from the old change history id to the component entry id.
        // migrateConfigurations uses it to point configurations at their entry.
        Map<UUID, UUID> componentEntries = this.migrateComponentEntries(componentHandle, info);
		stats.done("componentEntries");

		// migrate the configurations.
		migrateConfigurations(info, componentEntries);
		stats.done("configurations");
	}
    
	/**
	 * Migrates the single CE for each configuration by fetching the CE ids along with their
	 * change history values.  After doing this, we'll based on the change history values
	 * and the migration information, look up the hash value and set it.
	 * 
	 * @param component
	 * @throws TeamRepositoryException
	 */
	protected Map<UUID, UUID> migrateComponentEntries(IComponentHandle component, final HistoryMigrationMediator.MigrationInfo migrationInfo) throws TeamRepositoryException {
		// The block size is taken from the database provider at the start of each call.
		this.blockSize = this.cmpms.getDbProvider().getBlockSize();

		final Map<UUID, UUID> changeHistoryToCE = new HashMap();
		// Determine the most recent operation for each workspace so that we can set the
		// last operation of the CE
		final Map<UUID, HistoricEntry.OperationKind> operationMap = getLastOperations(component);

    	BaseComponentEntryQueryModel.ComponentEntryQueryModel queryModel = BaseComponentEntryQueryModel.ComponentEntryQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
    	query.filter(queryModel.component().itemId()._eq(query.newUUIDArg()));

    	IItemQueryResult page = this.queryService.queryItems(query, new Object[] { component.getItemId() });
    	try {
    		while (page.hasNext()) {
    			IItemHandle[] nextItems = page.nextHandles(2048);
    			nextItems = this.itemService.fetchItems(nextItems, IRepositoryItemService.COMPLETE);
    			final IItemHandle[] batchItems = nextItems;

    			this.transactionService.runInTransaction(false, new IRepositoryRunnable<Object>() {
    				public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
    					RdbRepositoryDataMediator mediator = (RdbRepositoryDataMediator) txMediator;
    					for (IItemHandle item : batchItems) {
    						ComponentEntry ce = (ComponentEntry) item;

    						// During the migration we'll walk each CE and add it to the "map".  This will be used
    						// later to update the configurations.
    						changeHistoryToCE.put(ce.getChangehistory().getItemId(), ce.getItemId());
    						
    						if (ce.getHistoryGraphNode() == "0") {
    				    		// The modified time is taken from the stored item before the
    				    		// working copy is made, and is passed back as the requested
    				    		// modified time of the save.
    				    		Timestamp modifiedTime = new Timestamp(((IItem) item).modified().getTime());

    				    		ce = (ComponentEntry)ce.getWorkingCopy();
    				    		String graphNode = getGraphNodeHash(mediator.getTxConnection(), migrationInfo, ce.getChangehistory());
    				    		if (graphNode == null) {
    				    			logError(NLS.bind(MigrationMessages.migrationMissingGraphNodeForCE, ce.getItemId().getUuidValue()));
    				    			// fall back on the initial baseline's history graph node if there is no history.
    				    			Component component = (Component)itemService.fetchItem(ce.getComponent(), null);
    				    			if (component != null) {
    				    				IBaselineHandle initialBaselineHandle = component.getInitialBaseline();
    				    				Baseline initialBaseline = (Baseline) itemService.fetchItem(initialBaselineHandle, null);
    				    				if (initialBaseline != null)
    				    					graphNode = getGraphNodeHash(mediator.getTxConnection(), migrationInfo, initialBaseline.getHistory());
    				    			} else {
    				    				logError(NLS.bind(MigrationMessages.migrationUnableToFetchComponent, ce.getComponent().getItemId().getUuidValue()));
    				    			}
    				    			
    				    			// Falling back to "0" leaves the item in the unmigrated state
    				    			// that the "0" filters on historyGraphNode select.
    				    			if (graphNode == null)
    				    				graphNode = "0";
    				    		}
    				    		
    				    		HistoricEntry.OperationKind previousKind = operationMap.get(ce.getWorkspace().getItemId());
    				    		HistoricEntry.OperationKind kind = null;
    				    		// A workspace with no recorded operation, or whose last operation
    				    		// removed the component, gets ADD_COMPONENT. Any other previous
    				    		// operation gets CREATE_BASELINE.
    				    		if (previousKind == null || previousKind == HistoricEntry.OperationKind.REMOVE_COMPONENT)
    				    			kind = HistoricEntry.OperationKind.ADD_COMPONENT;
    				    		else
    				    			kind = HistoricEntry.OperationKind.CREATE_BASELINE;
    				    			

    				    		// set the migrated values for the ComponentEntry
    				    		UUID newChangeHistoryId = migrationInfo.getConsolidatedId(ce.getChangehistory());
    				    		if (newChangeHistoryId != null) {
    				    			ChangeHistoryHandle h = ScmFactory.eINSTANCE.createChangeHistoryHandle();
    				    			h.setItemId(newChangeHistoryId);
    				    			ce.setChangehistory(h);
    				    		}
    				    		ce.setHistoryGraphNode(graphNode);    
    				    		ce.setHistoricEntryIndex(ce.getIndex());
    				    		// The entry's current index becomes its historic entry index and
    				    		// the index moves up by one. For example, index 4 becomes
    				    		// historicEntryIndex 4 and index 5.
    				    		ce.setIndex(ce.getIndex() + 1);
    				    		ce.setLastOperation(kind.ordinal());    // set the last operation information
    				    		ce.setRequestedModified(modifiedTime);    
    				    		
    							itemService.saveItemInTxn(ce);
    							stats.count("componentEntries");
    						}
    					}
    					return null;
    				}
    			});
    		}
    	} finally {
    		page.close();
    	}
        
        return changeHistoryToCE;
	}

	protected void migrateUnconvertedBaselines(IComponentHandle component, final HistoryMigrationMediator.MigrationInfo migrationInfo) throws TeamRepositoryException {
		this.blockSize = this.cmpms.getDbProvider().getBlockSize();

		// Query the baselines of the component that still have the legacy graph node.
		BaseBaselineQueryModel.BaselineQueryModel queryModel = BaseBaselineQueryModel.BaselineQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		
		IPredicate filter = queryModel.component().itemId()._eq(query.newUUIDArg());
		filter = filter._and(queryModel.historyGraphNode()._eq("0"));
		query.filter(filter);

		IItemQueryResult page = this.queryService.queryItems(query, new Object[] { component.getItemId() });
		try {
			while (page.hasNext()) {
				IItemHandle[] nextItems = page.nextHandles(2048);
				nextItems = this.itemService.fetchItems(nextItems, IRepositoryItemService.COMPLETE);
				final IItemHandle[] batchItems = nextItems;

				this.transactionService.runInTransaction(false, new IRepositoryRunnable<Object>() {
					public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
						RdbRepositoryDataMediator mediator = (RdbRepositoryDataMediator) txMediator;
						migrateBaselines(mediator.getTxConnection(), batchItems, migrationInfo);
						stats.count("unconvertedBaselines", batchItems.length);
						return null;
					}
				});
			}
		} finally {
			page.close();
		}
	}

	/**
	 * Operates on a batch of baselines and their associated Change History
	 * nodes to update the migration data.
	 * 
	 * @param connection
	 * @param baselines
	 * @param migrationInfo
	 * @throws TeamRepositoryException 
	 */
	private void migrateBaselines(Connection connection, IItemHandle[] baselines, HistoryMigrationMediator.MigrationInfo migrationInfo) throws TeamRepositoryException {
		// The same baseline may appear more than once in the batch, so
		// each one is only processed once.
		
		Set<UUID> alreadyProcessedBaselines = new HashSet<UUID>();
		for (IItemHandle item : baselines) {
			// if the hash is not a full hash, update the baseline with the
			// graph node of its history.
			
			UUID id = item.getItemId();
			if (!HistoryGraphUtil.checkFullHash(((Baseline)item).getHistoryGraphNode()) && !alreadyProcessedBaselines.contains(id)) {
	    		// The modified time is taken from the stored item before the working copy is made,
	    		// and is passed back as the requested modified time of the save.
	    		Timestamp modifiedTime = new Timestamp(((IItem) item).modified().getTime());

	            Baseline baseline = (Baseline)((IItem) item).getWorkingCopy();
				String graphNode = getGraphNodeHash(connection, migrationInfo, baseline.getHistory());
				if (graphNode == null) {
					String message = NLS.bind(MigrationMessages.migrationMissingGraphNodeForBaseline, baseline.getItemId().getUuidValue(), baseline.getHistory().getItemId().getUuidValue());
	    			logError(message);
	    			// fall back on the initial baseline's history graph node if there is no history.
	    			Component component = (Component)itemService.fetchItem(baseline.getComponent(), null);
	    			if (component != null) {
	    				IBaselineHandle initialBaselineHandle = component.getInitialBaseline();
	    				Baseline initialBaseline = (Baseline) itemService.fetchItem(initialBaselineHandle, null);
	    				if (initialBaseline != null)
	    					graphNode = getGraphNodeHash(connection, migrationInfo, initialBaseline.getHistory());
	    			} else {
	    				logError(NLS.bind(MigrationMessages.migrationUnableToFetchComponent, baseline.getComponent().getItemId().getUuidValue()));
		    		}
					
	    			// Falling back to "0" leaves the baseline in the unmigrated state that the "0"
	    			// filters on historyGraphNode select.
	    			if (graphNode == null)
	    				graphNode = "0";
				}
	            baseline.setHistoryGraphNode(graphNode);
	            // The creation date moves forward by one millisecond on every migration of a
	            // baseline, which is why a baseline repeated in the batch must be migrated only
	            // once.
	            Timestamp creationDate = new Timestamp(baseline.getCreationDate().getTime() + 1);
	            baseline.setCreationDate(creationDate);
	            baseline.setRequestedModified(modifiedTime);
	            
	    		// set the migrated values for the baseline
	    		UUID newChangeHistoryId = migrationInfo.getConsolidatedId(baseline.getHistory());
	    		if (newChangeHistoryId != null) {
	    			ChangeHistoryHandle h = ScmFactory.eINSTANCE.createChangeHistoryHandle();
	    			h.setItemId(newChangeHistoryId);
	    			baseline.setHistory(h);
	    		}

	            itemService.saveItemInTxn(baseline);
	            // Recording the id after the save means later copies of the same baseline in this
	            // batch are skipped.
	            alreadyProcessedBaselines.add(id);
			}
		}
	}
	
	
	/**
	 * Updates the orphaned configurations.
	 * @throws TeamRepositoryException
	 */
	private void migrateOrphanConfigurations() throws TeamRepositoryException {
		runUpdateInTransaction(new StatementHandler(UPDATE_ORPHAN_CONFIGS));
	}

	private void migrateConfigurations(HistoryMigrationMediator.MigrationInfo migrationInfo, final Map<UUID, UUID> componentEntries) throws TeamRepositoryException {
		this.transactionService.runInTransaction(false, new IRepositoryRunnable<Object>() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				RdbRepositoryDataMediator mediator = (RdbRepositoryDataMediator) txMediator;

				IDbProvider provider = mediator.getProvider();
				blockSize = provider.getBlockSize();

				// Construct the batch update; and then execute it in blocks
				BatchUpdate bu = new BatchUpdate() {
					public void setParams(PreparedStatement ps, Object arg, int index) throws SQLException {
						Map.Entry<UUID,String> entry = (Map.Entry<UUID,String>)arg;
						UUID historyId = (UUID)entry.getKey();
						String nodeHash = (String)entry.getValue();
						String graphNode = null;
						
						// the historyId can be either the plaintext id or a UUID that
						// was built as a consolidated id.
						if (componentEntries.containsKey(historyId)) {
							UUID ceId = componentEntries.get(historyId);
							graphNode = ceId.getUuidValue();
						} else if (migrationInfo.isConsolidatedId(historyId)) {
							graphNode = historyId.getUuidValue();
						} else {
							graphNode = nodeHash;
						}
						if (graphNode == null)
							graphNode = "0";
						
						// Parameter 1 is the new graph node value and parameter 2 is the history
						// id that selects the rows.
						ps.setString(1, provider.convertInputStringData(graphNode));
						ps.setString(2, historyId.getUuidValue());
					}
					
					public boolean resultMustBe1() {
						// An update is not required to affect exactly one row.
						return false;
					}
				};

				Merger.ScmIterator<Map.Entry<UUID, String>> iterator = getHistoryMigrationIterator(mediator.getTxConnection(), migrationInfo);
		        try {
		        	int max = 2048;
		        	List<Map.Entry<UUID, String>> batch = new ArrayList<Map.Entry<UUID, String>>(max);
		            while (iterator.hasNext(max)) {
		        		// Each pass fills the batch up to 2048 entries and executes it. The outer
		        		// loop runs until the iterator is exhausted, and the last batch may be
		        		// shorter.
		        		while (batch.size() < max && iterator.hasNext(max))
		        			batch.add(iterator.next(max));
		        		
		        		Map.Entry[] keys = (Map.Entry[])batch.toArray(new Map.Entry[batch.size()]);
		        		bu.execute(mediator.getTxConnection(), UPDATE_CONFIGURATION, keys);
		        		
		        		batch.clear();
		            }
		        } finally {
		            iterator.close();
		        }
		        return null;
			}
		});
	}
	
	/**
	 * Component entries are migrated before configurations.
	 */
	public void migrateNullValues() throws TeamRepositoryException {
		migrateComponentEntryNullValues();
		migrateConfigurationNullValues();
	}
	
	private void migrateConfigurationNullValues() throws TeamRepositoryException {
		// set all of the history values that are orphaned to point to the ComponentEntry
		runUpdateInTransaction(new StatementHandler(UPDATE_CONFIGURATION_CHANGE_HISTORY));
		// set all of the ce values that are orphaned to point at the CE ChangeHistory 
		runUpdateInTransaction(new StatementHandler(UPDATE_CONFIGURATION_CE_CHANGE_HISTORY));
		
		// at this point, any that are still null are migrated to the sentinel value
		
		runUpdateInTransaction(new StatementHandler(UPDATE_CONFIGURATION_CHANGE_HISTORY_UNMATCHED) {
			public void setParameters(PreparedStatement statement) throws SQLException {
				// The sentinel id is bound as the only parameter of the unmatched-history update.
				statement.setString(1, SENTINEL_MISSING_NODE_ID.getUuidValue());
			}
		});
	}

	private void migrateComponentEntryNullValues() throws TeamRepositoryException {
    	BaseComponentEntryQueryModel.ComponentEntryQueryModel queryModel = BaseComponentEntryQueryModel.ComponentEntryQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
    	query.filter(queryModel.changehistory().itemId()._isNull());

		IItemQueryResult page = this.queryService.queryItems(query, new Object[] {});
    	try {
    		while (page.hasNext()) {
    			IItemHandle[] nextItems = page.nextHandles(2048);
    			nextItems = this.itemService.fetchItems(nextItems, IRepositoryItemService.COMPLETE);
    			final IItemHandle[] batchItems = nextItems;

    			this.transactionService.runInTransaction(false, new IRepositoryRunnable<Object>() {
    				public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
    					RdbRepositoryDataMediator mediator = (RdbRepositoryDataMediator) txMediator;
    					List<String> hashes = new ArrayList<String>(batchItems.length);
    					for (IItemHandle item : batchItems) {
    						ComponentEntry ce = (ComponentEntry) item;
    						hashes.add(ce.getHistoryGraphNode());
    					}
    					List<HistoryGraphNode> nodes = historyGraphNodeMediator.fetch(mediator.getTxConnection(), hashes);

    					// Nodes are paired with entries by position in the fetched list. Entries
    					// beyond the end of the returned list get the sentinel id.
    					Iterator<HistoryGraphNode> nodeIterator = nodes.iterator();
    					for (IItemHandle item : batchItems) {
    						HistoryGraphNode node = null;
    						if (nodeIterator.hasNext())
    							node = nodeIterator.next();
    						
    						ComponentEntry ce = (ComponentEntry) item;
    						ce = (ComponentEntry)ce.getWorkingCopy();
    						// The query selected only entries with no change history, so a fresh
    						// handle is always created before its id is set.
    						ce.setChangehistory(ScmFactory.eINSTANCE.createChangeHistoryHandle());
    						if (node != null) {
    							ce.getChangehistory().setItemId(node.getId());
    						} else {
    							// no graph node found, point at the sentinel id
    							ce.getChangehistory().setItemId(SENTINEL_MISSING_NODE_ID);
    						}
    						
    						itemService.saveItemInTxn(ce);
    					}
    					return null;
    				}
    			});
    		}
    	} finally {
    		page.close();
    	}
	}
	
	private void initStats() throws TeamRepositoryException {
		int total = 0;
		
		int baselines = countUnmigratedBaselines();
		int ces = countUnmigratedComponentEntries();
		if (baselines > 0 && ces > 0) {
			total = baselines + ces;
		}
		stats.setTotalStates(total);
	}
	
	private int countUnmigratedBaselines() throws TeamRepositoryException {
		BaseBaselineQueryModel.BaselineQueryModel queryModel = BaseBaselineQueryModel.BaselineQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(queryModel);
		query.select(query.count());
		query.filter(queryModel.historyGraphNode()._eq("0"));
		// A count query yields a single row, and the count is read from its first column.
		query.setResultLimit(1);
		IDataQueryResult page = this.queryService.queryData(query, new Object[0]);

    	try {
    		if (!page.hasNext())
    			return 0;
    		IDataRow row  = (IDataRow)page.nextDataRow();
    		return row.getInt(0);
    	} finally {
    		page.close();
    	}
	}
	
	private int countUnmigratedComponentEntries() throws TeamRepositoryException {
		BaseComponentEntryQueryModel.ComponentEntryQueryModel queryModel = BaseComponentEntryQueryModel.ComponentEntryQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(queryModel);
		query.select(query.count());
		query.filter(queryModel.historyGraphNode()._eq("0"));
		query.setResultLimit(1);
		IDataQueryResult page = this.queryService.queryData(query, new Object[0]);

    	try {
    		if (!page.hasNext())
    			return 0;
    		IDataRow row  = (IDataRow)page.nextDataRow();
    		return row.getInt(0);
    	} finally {
    		page.close();
    	}
	}

	public void setLog(Log log) {
		this.log = log;
	}
	
	private void logError(String message) {
		// Errors fall back to standard error when no log is set. Info and progress messages are
		// dropped instead.
		if (log != null)
			log.error(message);
		else
			System.err.println(message);
	}
	private void logInfo(String message) {
		if (log != null && log.isInfoEnabled())
			log.info(message);
	}
	private void logProgress(ScmMigrationStats stats) {
		if (log != null && log.isInfoEnabled()) {
			long migrated = stats.getCount("unconvertedBaselines");
			migrated += stats.getCount("componentEntries");

			long total = stats.getTotalStates();
			String message;
			
			// A total of 0 means no total is known, so only the migrated count is reported.
			if (total == 0) {
				message = NLS.bind(MigrationMessages.migrationProgressNoTotal, Long.valueOf(migrated));
			} else {
				// The long arithmetic keeps migrated * 100 from overflowing an int. For example,
				// 150 migrated of 600 gives 25.
				int pctComplete = (int) (migrated * 100 / total);
				message = MessageFormat.format(MigrationMessages.migrationProgress, Long.valueOf(migrated), Long.valueOf(total), Integer.valueOf(pctComplete));
			}
			log.info(message);
		}
	}
	
}
