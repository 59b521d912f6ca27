package com.ibm.team.repository.service.tests.internal.configaware;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestAuditable;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestSimpleItem;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.tests.api.AbstractRepositoryServiceTest;
import com.ibm.team.repository.service.tests.api.IUnlockedRepositoryItemService;
import com.ibm.team.repository.service.vvc.IConfigurationManagementService;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.sql.Timestamp;

/**
 * Base class for tests of configuration-aware items. It builds streams and baselines, creates test
 * items, and runs saves, fetches and queries with a chosen configuration in effect through
 * LibraryModelUtilities.
 */
public abstract class AbstractConfigurationAwareTest extends AbstractRepositoryServiceTest{
    
    private LibraryModelUtilities modelUtils;
    
    /**
     * Created on the first call and reused for the rest of this test instance's life.
     */
    protected LibraryModelUtilities getModelUtils() {
        if(modelUtils == null) {
            modelUtils = new LibraryModelUtilities(getService(IUnlockedRepositoryItemService.class),
                                                   getService(IInternalTransactionService.class));
        }
        return modelUtils;
    }
    
    public AbstractConfigurationAwareTest(String name) {
        super(name);
    }

    /**
     * Create and save a stream under the given parent, or a root stream if parent is null.
     */
    protected IConfiguration getTestStream(IConfiguration parent) throws TeamRepositoryException {
        IConfiguration config = (IConfiguration) IConfiguration.ITEM_TYPE.createItem();
        // The random UUID suffix keeps configuration names distinct across tests and runs.
        config.setName("config_name" + UUID.generate().getUuidValue());
        config.setContextId(IContext.PUBLIC);
        if(parent == null) {    
            // A root stream has no parent, and a fresh UUID is generated for each one.
            return getConfigurationManagementService().createRootStream(config, UUID.generate());
        } else {
            return getConfigurationManagementService().createStream(config, parent);
        }
    }
    
    /**
     * Create and save a baseline of the given configuration.
     * @param parent the configuration to create the baseline from
     * @return the new baseline
     * @throws TeamRepositoryException
     */
    protected IConfiguration getTestBaseline(IConfiguration parent) throws TeamRepositoryException {
        IConfiguration config = (IConfiguration) IConfiguration.ITEM_TYPE.createItem();
        config.setName("config_name" + UUID.generate().getUuidValue());
        config.setContextId(IContext.PUBLIC);
        return getConfigurationManagementService().createBaseline(config, parent);
    }

    /**
     * Create and save a ConfigurationAwareTestSimpleItem in the specified configuration.
     * @param data
     * @param stream the configuration to save in
     * @return the newly created ConfigurationAwareTestSimpleItem
     * @throws TeamRepositoryException
     */
    protected ConfigurationAwareTestSimpleItem createTestSimpleItem(final String data, IConfiguration stream) throws TeamRepositoryException {
        // The save runs inside the block so that it happens with stream as the configuration in
        // effect. txMediator is not used.
        IRepositoryRunnable<ConfigurationAwareTestSimpleItem> block = new IRepositoryRunnable<ConfigurationAwareTestSimpleItem>() {
            
            public ConfigurationAwareTestSimpleItem run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return createTestSimpleItem(data, true);
            }
        };
        
        return executeBlockInConfiguration(block, stream);
    }

    /**
     * Create a ConfigurationAwareTestSimpleItem, saving it only if requested.
     * @param data
     * @param save whether to save the item
     * @return the newly created ConfigurationAwareTestSimpleItem
     * @throws TeamRepositoryException
     */
    protected ConfigurationAwareTestSimpleItem createTestSimpleItem(final String data, boolean save) throws TeamRepositoryException {
        // Looks up the item type by its model class name in the "com.ibm.team.repository.tests"
        // namespace and creates a new, unsaved item.
        ConfigurationAwareTestSimpleItem item = (ConfigurationAwareTestSimpleItem) IItemType.IRegistry.INSTANCE.getItemType(TestsPackage.eINSTANCE.getConfigurationAwareTestSimpleItem().getName(), "com.ibm.team.repository.tests").createItem();
        item.setData(data);
        item.setContextId(IContext.PUBLIC);
        // When save is false, the caller gets the unsaved item and must save it itself. When save
        // is true, the object returned by saveItem is handed back, not the local instance.
        if(save) {
            return (ConfigurationAwareTestSimpleItem)getService(IUnlockedRepositoryItemService.class).saveItem(item);
        } else {
            return item;
        }

    }

    /**
     * Create and save a ConfigurationAwareTestAuditable in the specified configuration.
     * @param data
     * @param stream the configuration to save in
     * @return the ConfigurationAwareTestAuditable that was created.
     * @throws TeamRepositoryException
     */
    protected ConfigurationAwareTestAuditable createTestAuditable(final String data, IConfiguration stream) throws TeamRepositoryException {
        // Follows the same pattern as createTestSimpleItem: the save runs inside the block so that
        // stream is the configuration in effect.
        IRepositoryRunnable<ConfigurationAwareTestAuditable> block = new IRepositoryRunnable<ConfigurationAwareTestAuditable>() {
            
            @SuppressWarnings("synthetic-access")
            public ConfigurationAwareTestAuditable run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return createTestAuditable(data, true);
            }
        };
        
        return executeBlockInConfiguration(block, stream);
    }

    /**
     * Create a ConfigurationAwareTestAuditable, saving it only if requested.
     * @param data
     * @param save whether to save the item
     * @return the ConfigurationAwareTestAuditable that was created.
     * @throws TeamRepositoryException
     */
    protected ConfigurationAwareTestAuditable createTestAuditable(final String data, boolean save) throws TeamRepositoryException {
        ConfigurationAwareTestAuditable item = (ConfigurationAwareTestAuditable) IItemType.IRegistry.INSTANCE.getItemType(TestsPackage.eINSTANCE.getConfigurationAwareTestAuditable().getName(), "com.ibm.team.repository.tests").createItem();
        item.setData(data);
        item.setContextId(IContext.PUBLIC);
        if(save) {
            return (ConfigurationAwareTestAuditable)getService(IUnlockedRepositoryItemService.class).saveItem(item);
        } else {
            return item;
        }
    }
    
    /**
     * Execute the specified block in a new root test stream.
     */
    protected Object executeTestForBlock(IRepositoryRunnable block) throws TeamRepositoryException {
        // Each call creates a new root stream, so blocks passed here never share a configuration.
        IConfiguration c = getTestStream(null);
        return executeBlockInConfiguration(block, c);
    }

    /**
     * Execute the specified block in the given configuration.
     */
    protected <T> T executeBlockInConfiguration(IRepositoryRunnable<T> block, IConfiguration c) throws TeamRepositoryException {
        // Every per-configuration helper in this class except saveItemInConfiguration goes through
        // this method.
        return getModelUtils().executeBlockInConfiguration(block, c);
    }

    /**
     * Check that the specified query gets exactly one result in the specified config, and no results
     * in the other config.
     * @param query the query
     * @param queryParms the query parameters
     * @param configWithData the configuration that should have exactly one row
     * @param configWithoutData the configuration that should have no rows
     * @throws TeamRepositoryException if there is an error executing the query
     */
    protected void checkItemInOneConfigurationButNotTheOther(IItemQuery query, Object[] queryParms, IConfiguration configWithData, IConfiguration configWithoutData) throws TeamRepositoryException {
        // query for the item in configWithData
        checkQueryResultCountInConfiguration(query, queryParms, configWithData, 1);

        // query for the item in configWithoutData
        checkQueryResultCountInConfiguration(query, queryParms, configWithoutData, 0);
        
    }
    
    /**
     * Check that the specified query gets exactly one result in the specified config, and no results
     * in the other config.
     * @param query the query
     * @param queryParms the query parameters
     * @param configWithData the configuration that should have exactly one row
     * @param configWithoutData the configuration that should have no rows
     * @throws TeamRepositoryException if there is an error executing the query
     */
    protected void checkItemInOneConfigurationButNotTheOther(IDataQuery query, Object[] queryParms, IConfiguration configWithData, IConfiguration configWithoutData) throws TeamRepositoryException {
        // query for the item in configWithData
        checkQueryResultCountInConfiguration(query, queryParms, configWithData, 1);

        // query for the item in configWithoutData
        checkQueryResultCountInConfiguration(query, queryParms, configWithoutData, 0);
        
    }
    
    /**
     * Check that the specified query gets the expected result count in the specified config.
     * @param query the query to execute
     * @param queryParms the query parameters
     * @param config the configuration to query against
     * @param expectedCount the expected count
     * @throws TeamRepositoryException if a repository error occurs
     */
    protected void checkQueryResultCountInConfiguration(final IItemQuery query, final Object[] queryParms, IConfiguration config, int expectedCount) throws TeamRepositoryException {
        // The query runs inside the block so that it is evaluated with config in effect.
        IRepositoryRunnable<Integer> block = new IRepositoryRunnable<Integer> () {
            
            public Integer run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                int resultCount = 0;
                IItemQueryResult result =  getServerQueryService().queryItems(query, queryParms);
                // The result is closed in finally so it is released even if iteration throws.
                // Counting only advances handles; no item is fetched.
                try {
                    while (result.hasNext()) {
                        result.nextHandle();
                        resultCount++;
                    }
                } finally {
                    result.close();
                }
                return Integer.valueOf(resultCount);
            }
        };
        // Both sides are Integer, so assertEquals compares them by value with equals.
        assertEquals(Integer.valueOf(expectedCount), executeBlockInConfiguration(block, config));
    }
    
    /**
     * Check that the specified query gets the expected result count in the specified config.
     * @param query the query to execute
     * @param queryParms the query parameters
     * @param config the configuration to query against
     * @param expectedCount the expected count
     * @throws TeamRepositoryException if a repository error occurs
     */
    protected void checkQueryResultCountInConfiguration(final IDataQuery query, final Object[] queryParms, IConfiguration config, int expectedCount) throws TeamRepositoryException {
        IRepositoryRunnable<Integer> block = new IRepositoryRunnable<Integer> () {
            
            public Integer run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                int resultCount = 0;
                // Works the same as the item-query count, except that rows are advanced with
                // nextDataRow.
                IDataQueryResult result =  getServerQueryService().queryData(query, queryParms);
                try {
                    while (result.hasNext()) {
                        result.nextDataRow();
                        resultCount++;
                    }
                } finally {
                    result.close();
                }
                return Integer.valueOf(resultCount);
            }
        };
        assertEquals(Integer.valueOf(expectedCount), executeBlockInConfiguration(block, config));
    }
    
    /**
     * Check that the specified query gets the expected result count across all configurations
     * @param query the query to execute
     * @param queryParms the query parameters
     * @param expectedCount the expected count
     * @throws TeamRepositoryException if a repository error occurs
     */
    protected void checkQueryResultCountInAllConfigurations(final IDataQuery query, final Object[] queryParms, int expectedCount) throws TeamRepositoryException {
        int resultCount = 0;
        // Sets the flag on the caller's query object and never resets it, so the flag stays set if
        // the same query is reused afterwards. No configuration block is used here.
        query.setQueryAgainstAllStreams(true);
        IDataQueryResult result =  getServerQueryService().queryData(query, queryParms);
        try {
            while (result.hasNext()) {
                result.nextDataRow();
                resultCount++;
            }
        } finally {
            result.close();
        }
        assertEquals(expectedCount, resultCount);
    }
    
    /**
     * Check that the specified query gets the expected result count across all configurations
     * @param query the query to execute
     * @param queryParms the query parameters
     * @param expectedCount the expected count
     * @throws TeamRepositoryException if a repository error occurs
     */
    protected void checkQueryResultCountInAllConfigurations(final IItemQuery query, final Object[] queryParms, int expectedCount) throws TeamRepositoryException {
        int resultCount = 0;
        // Sets the flag on the caller's query object and leaves it set, the same as the data-query
        // overload.
        query.setQueryAgainstAllStreams(true);
        IItemQueryResult result =  getServerQueryService().queryItems(query, queryParms);
        try {
            while (result.hasNext()) {
                result.nextHandle();
                resultCount++;
            }
        } finally {
            result.close();
        }
        assertEquals(expectedCount, resultCount);
    }

    //////////////////////////////
    // Utility methods
    //////////////////////////////
    @Override
    protected String uniqueName(String prefix) {
        // Appends a space and the current time in java.sql.Timestamp form (yyyy-mm-dd
        // hh:mm:ss.fffffffff). Two calls within the same millisecond get the same suffix, so
        // uniqueness still rests on super.uniqueName.
        return super.uniqueName(prefix) + " " + new Timestamp(System.currentTimeMillis());
    }
    
    protected IConfigurationManagementService getConfigurationManagementService() {
        return getService(IConfigurationManagementService.class);
    }
    
    /**
     * Do a complete fetch of the given item handle in the given configuration.
     *
     * @param handle the handle that we are fetching.
     * @param config the configuration used for the fetch
     */
    protected IItem fetchItemInConfiguration(final IItemHandle handle, IConfiguration config) throws TeamRepositoryException {
        // The COMPLETE fetch runs inside the block, so the item is read as it stands in config.
        IRepositoryRunnable<IItem> block = new IRepositoryRunnable<IItem>() {
            
            public IItem run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return getService(IUnlockedRepositoryItemService.class).fetchItem(handle, IRepositoryItemService.COMPLETE);
            }
        };
        return executeBlockInConfiguration(block, config);
    }

    /**
     * Save the given working copy in the given configuration.
     *
     * @param workingCopy the working copy to save
     * @param config the configuration used for the save
     */
    protected <T extends IManagedItem> T saveItemInConfiguration(final T workingCopy, IConfiguration config) throws TeamRepositoryException {
        // Unlike the other helpers, this goes to LibraryModelUtilities directly rather than
        // through executeBlockInConfiguration.
        return getModelUtils().saveItemInConfiguration(workingCopy, config);
    }

}
