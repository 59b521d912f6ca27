/*
 * Fills in data that older exported repositories lack, after the tables are added during
 * migration, based on the model version recorded with the exported data. postAddTables reads that
 * version and then runs each upgrade whose threshold is above it. If no version is recorded, it
 * skips all upgrades. Either way it then defers to the superclass. One upgrade copies each
 * DeliveredChange item's modified time into its creation time, in batched transactions. The other
 * stops the migration if LocalVersioningTable reports configurations with more than one current
 * version, and otherwise has LocalVersioningTable initialize current UUIDs. Every service comes
 * from the inherited getService.
 */
package com.ibm.team.repository.service.internal.vvc.migration;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.vvc.ConfigurationManagementService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseDeliveredChangeQueryModel;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.sdk.internal.LocalVersioningTable;

import java.sql.Timestamp;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class LocalVersioningMigrationHandler extends AbstractMigrationHandler {

	/**
	 * Uses the same log category as the pre-add-tables handler, so batch counts and per-item
	 * values go to one log.
	 */
	private static JazzLog Logger = JazzLog.getLog("com.ibm.team.repotools.progress");
    /**
     * Message strings come from the ConfigurationManagementService bundle, which holds the key
     * used to abort on multiple current versions.
     */
    private static final Messages MESSAGES = Messages.getMessages(ConfigurationManagementService.class);

    /**
     * Thresholds checked against the exported model version: data below 9 gets creation times
     * initialized, and data below 19 gets current UUIDs initialized.
     */
    private static final int DeliveredChangeCreationTimeAdded = 9;
    final static int VersionCurrentUuidAdded = 19;
	
    public LocalVersioningMigrationHandler() {
    }
    
    /**
     * Left empty: the work here happens in postAddTables, not through a mapping.
     */
    @Override
    protected void initializeMapping() {
    }
    
    @Override
    public IStatus postAddTables() throws TeamRepositoryException {
    	final String currentModelVersionStr = getVersionOfExportedData();
    	Logger.debug("Current model version: {0}", currentModelVersionStr);
    	if (currentModelVersionStr == null) {
    		return super.postAddTables();
    	}
    	// A recorded version that is not a number makes parseInt throw NumberFormatException.
    	// Example: for version 12 only the second check passes, so only current UUIDs are set; for
    	// 5 both pass, and creation times go first.
    	int currentModelVersion = Integer.parseInt(currentModelVersionStr);
    	if (currentModelVersion < LocalVersioningMigrationHandler.DeliveredChangeCreationTimeAdded) {
    		initializeDeliveredChangeCreationTimes();
    	}
    	if (currentModelVersion < LocalVersioningMigrationHandler.VersionCurrentUuidAdded) {
    		initializeVersionCurrentUuids();
    	}
    	return super.postAddTables();
    }

	private void initializeDeliveredChangeCreationTimes() throws TeamRepositoryException {
		// A query on the root with no filter and no parameters matches every DeliveredChange item.
		final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseDeliveredChangeQueryModel.DeliveredChangeQueryModel.ROOT);
		final IItemQueryResult result = getServerQueryService().queryItems(query,IServerQueryService.EMPTY_PARAMETERS);
		try {
			final IRepositoryItemService repositoryItemService = getRepositoryItemService();
			final ITransactionService transactionService = getTransactionService();
			while(result.hasNext()) {
				// Each batch of at most 2048 handles is fetched and saved in its own transaction,
				// so no single transaction covers every item.
				final IItemHandle[] handles = result.nextHandles(2048);
				Logger.info("Processing a batch of {0} DeliveredChange items", Integer.valueOf(handles.length));
				transactionService.runInTransaction(false,new ITransactionRunnable<Void>() {

					public Void run() throws TeamRepositoryException {
						IItem[] items = repositoryItemService.fetchItems(handles,repositoryItemService.COMPLETE);
						for(IItem item: items) {
				    		// The last-modified timestamp is the value written into the creation
				    		// time.
				    		Timestamp creationTime = ((DeliveredChange)item).getModified();
				    		Logger.debug("Setting creationTime to {0} for {1}",creationTime,item);
				    		// The fetched item is not edited directly; its working copy takes the
				    		// new value and is what gets saved.
				    		DeliveredChange workingCopy = (DeliveredChange)item.getWorkingCopy();
				    		workingCopy.setCreationTime(creationTime);
				    		repositoryItemService.saveItem(workingCopy);
						}
						return null;
					}
				});
			}
		}
		finally {
			// Closing in finally releases the query result even when a batch transaction throws.
			result.close();
		}
	}
	
	private void initializeVersionCurrentUuids() 
			throws TeamRepositoryException 
	{
		// The check runs in its own transaction on the internal transaction service, because
		// LocalVersioningTable is built from that transaction's mediator.
		List<UUID> configsWithMultipleVersionsAsCurrent = getInternalTransactionService()
			.runInTransaction(false, new IRepositoryRunnable<List<UUID>>() {

				public List<UUID> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					LocalVersioningTable versionTable = 
							new LocalVersioningTable(
									((IRdbRepositoryDataMediator)txMediator),
									getComponentMetadataProviderManagerService(),
									getJPIMappingService(), Logger);
					return versionTable.getConfigsWithMultipleVersionsAsCurrent();
				}
			});
		if (!configsWithMultipleVersionsAsCurrent.isEmpty()) {
			// Stop the migration while configurations have more than one current version
			throw new Error(MESSAGES.getClientString("LocalVersioningMigrationHandler.MultiCurrents", //$NON-NLS-1$
						configsWithMultipleVersionsAsCurrent.size()));
		}
		// Reached only when the list is empty. The services are passed in, not the earlier
		// mediator, so this step does not run inside the check's transaction.
		LocalVersioningTable.initializeCurrentUuids(getInternalTransactionService(), getComponentMetadataProviderManagerService(), getJPIMappingService(), Logger);
	}
	
	
    private IServerQueryService getServerQueryService() {
    	// This getter and the two after it cast the result of getService; the later ones return it
    	// without a cast.
    	return (IServerQueryService)getService(IServerQueryService.class);
    }
    private IRepositoryItemService getRepositoryItemService() {
    	return (IRepositoryItemService)getService(IRepositoryItemService.class);
    }
    private ITransactionService getTransactionService() {
    	return (ITransactionService)getService(ITransactionService.class);
    }
	private IJPIMappingService getJPIMappingService() {
		return getService(IJPIMappingService.class);
	}

	private IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
		return getService(IComponentMetadataProviderManagerService.class);
	}

	private IInternalTransactionService getInternalTransactionService() {
		return getService(IInternalTransactionService.class);
	}

	
}
