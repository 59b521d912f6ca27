/*
 * Integration tests for the configuration-aware repository item service: they create, update,
 * fetch, query and delete test items and check which data and states each stream, baseline or the
 * common configuration sees. Most tests wrap their work in an IRepositoryRunnable and hand it to
 * inherited runners, either with an opt-in flag or with an explicit configuration. Many come in
 * OptIn/OptOut pairs that share one private doTest body. The configuration is chosen through the
 * thread's TeamServiceContext, which several helpers set and restore in finally blocks. Several
 * deletion tests end with direct SQL counts, run after pending deletions are completed.
 */
package com.ibm.team.repository.service.tests.internal.configaware;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestAuditable;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestAuditableHandle;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestSimpleItem;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestSimpleItemHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.internal.tests.configaware.CAddress;
import com.ibm.team.repository.internal.tests.configaware.CAddressHandle;
import com.ibm.team.repository.internal.tests.configaware.CBook;
import com.ibm.team.repository.internal.tests.configaware.CBookHandle;
import com.ibm.team.repository.internal.tests.configaware.CContactInfo;
import com.ibm.team.repository.internal.tests.configaware.CEvent;
import com.ibm.team.repository.internal.tests.configaware.CFurniture;
import com.ibm.team.repository.internal.tests.configaware.CLibrary;
import com.ibm.team.repository.internal.tests.configaware.CLibraryHandle;
import com.ibm.team.repository.internal.tests.configaware.COffice;
import com.ibm.team.repository.internal.tests.configaware.COfficeHandle;
import com.ibm.team.repository.internal.tests.configaware.CPerson;
import com.ibm.team.repository.internal.tests.configaware.CPersonHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawareFactory;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;
import com.ibm.team.repository.internal.tests.configaware.Rating;
import com.ibm.team.repository.internal.tests.configaware.Website;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCAddressQueryModel;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCBookQueryModel;
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.db.util.DbUtil;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.vvc.IConfigurationManagementService;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Test case whose setUp only checks a system property. Stream and baseline creation, model
 * builders, query rewriting and block execution all come from the inherited base class, so each
 * test builds its own configurations and items rather than sharing fixtures.
 */
@SuppressWarnings("restriction")
public class ConfigurationAwareCrudTests extends AbstractConfigurationAwareTest {

    /**
     * Name of the system property that setUp reads with Boolean.getBoolean; the tests run only
     * when the JVM is started with this property set to true, ignoring case.
     */
    private static final String CONFIGURATION_AWARE_OVERRIDE_PROPERTY_NAME =
            "com.ibm.team.repository.service.internal.configurationAware";

    /**
     * Named-test constructor that passes the test name to the base class.
     */
    public ConfigurationAwareCrudTests(String name) {
        super(name);
    }

    @SuppressWarnings("nls")
    @Override
    protected void setUp() throws Exception {
        // Boolean.getBoolean yields false both when the property is absent and when it holds any
        // value other than true (ignoring case), so a misspelled value fails each test just like a
        // missing one.
        boolean testModeProperty = Boolean.getBoolean(CONFIGURATION_AWARE_OVERRIDE_PROPERTY_NAME);
        if (!testModeProperty) {
            // Failing here stops each test before it touches the repository, and the message names
            // the property so the run configuration can be corrected.
            fail("These tests must have the property \"" + CONFIGURATION_AWARE_OVERRIDE_PROPERTY_NAME + "\" set.");
        }
    }

    /**
     * The OptIn and OptOut variants run the same body with the flag passed on to
     * executeTestForBlock or getRootTestStream, so each scenario is checked with both kinds of
     * test stream.
     */
    public void testBasicCreateAuditableOptIn() throws TeamRepositoryException {
        doTestBasicCreateAuditable(true);
    }

    public void testBasicCreateAuditableOptOut() throws TeamRepositoryException {
        doTestBasicCreateAuditable(false);
    }

    /**
     * Creates one auditable inside the block and reads it back twice with the same expected data:
     * first while the transaction's cache may still hold it, then after invalidating the mediator
     * cache so the value has to come from stored data.
     */
    @SuppressWarnings("nls")
    private void doTestBasicCreateAuditable(boolean optIn) throws TeamRepositoryException {
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                String data = uniqueName("testBasicCreateAuditable");
                // The true flag is used wherever the test does not save the item itself; the
                // variants that pass false follow up with their own saveItemInTxn calls, as
                // doTestSaveSimpleItemsInTxn shows.
                ConfigurationAwareTestAuditable item = createTestAuditable(data, true);
                fetchAndValidateTestItem((ConfigurationAwareTestAuditableHandle)item.getItemHandle(), data);
                ((RdbRepositoryDataMediator)txMediator).invalidateCache();
                // Same fetch after invalidateCache. The cast assumes the mediator handed to the
                // block is the RDB implementation; any other mediator would fail with
                // ClassCastException rather than an assertion.
                fetchAndValidateTestItem((ConfigurationAwareTestAuditableHandle)item.getItemHandle(), data);
                return null;
            }
        };
        executeTestForBlock(block, optIn);
    }

    public void testBasicCreateSimpleOptIn() throws TeamRepositoryException {
        doTestBasicCreateSimple(true);
    }

    public void testBasicCreateSimpleOptOut() throws TeamRepositoryException {
        doTestBasicCreateSimple(false);
    }

    /**
     * Simple-item counterpart of the auditable create test; the flow is identical, and only the
     * item type and the handle cast differ.
     */
    @SuppressWarnings("nls")
    private void doTestBasicCreateSimple(boolean optIn) throws TeamRepositoryException {
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                String data = uniqueName("testBasicCreateSimple");
                ConfigurationAwareTestSimpleItem item = createTestSimpleItem(data, true);
                fetchAndValidateTestItem((ConfigurationAwareTestSimpleItemHandle)item.getItemHandle(), data);
                ((RdbRepositoryDataMediator)txMediator).invalidateCache();
                // The post-invalidation read must match the first read, so cached and stored
                // copies of a simple item agree.
                fetchAndValidateTestItem((ConfigurationAwareTestSimpleItemHandle)item.getItemHandle(), data);
                return null;
            }
        };
        executeTestForBlock(block, optIn);
    }

    public void testBasicUpdateAuditableOptIn() throws TeamRepositoryException {
        doTestBasicUpdateAuditable(true);
    }

    public void testBasicUpdateAuditableOptOut() throws TeamRepositoryException {
        doTestBasicUpdateAuditable(false);
    }

    /**
     * Creates an auditable, saves a modified working copy through updateTestAuditable and checks
     * that both reads return the updated text.
     */
    @SuppressWarnings("nls")
    private void doTestBasicUpdateAuditable(boolean optIn) throws TeamRepositoryException {
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                String data = uniqueName("testBasicUpdateAuditable");
                ConfigurationAwareTestAuditable item = createTestAuditable(data, true);
                // The u1 prefix makes the expected value differ from the created one, so a save
                // that kept the old data fails the check; created data X must come back as u1 X.
                data = "u1 " + data;
                item = updateTestAuditable(item, data);
                fetchAndValidateTestItem((ConfigurationAwareTestAuditableHandle)item.getItemHandle(), data);
                ((RdbRepositoryDataMediator)txMediator).invalidateCache();
                fetchAndValidateTestItem((ConfigurationAwareTestAuditableHandle)item.getItemHandle(), data);
                return null;
            }
        };
        executeTestForBlock(block, optIn);
    }

    public void testBasicUpdateSimpleOptIn() throws TeamRepositoryException {
        doTestBasicUpdateSimple(true);
    }

    public void testBasicUpdateSimpleOptOut() throws TeamRepositoryException {
        doTestBasicUpdateSimple(false);
    }

    /**
     * Simple-item version of the update test. doTestTxnCacheScrub calls this body repeatedly, so
     * each call has to stay self-contained and create its own item.
     */
    @SuppressWarnings("nls")
    private void doTestBasicUpdateSimple(boolean optIn) throws TeamRepositoryException {
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                String data = uniqueName("testBasicUpdateSimple");
                ConfigurationAwareTestSimpleItem item = createTestSimpleItem(data, true);
                data = "u1 " + data;
                item = updateTestSimpleItem(item, data);
                fetchAndValidateTestItem((ConfigurationAwareTestSimpleItemHandle)item.getItemHandle(), data);
                ((RdbRepositoryDataMediator)txMediator).invalidateCache();
                fetchAndValidateTestItem((ConfigurationAwareTestSimpleItemHandle)item.getItemHandle(), data);
                return null;
            }
        };
        executeTestForBlock(block, optIn);
    }

    @SuppressWarnings("nls")
    public void testSaveSimpleItemsInTxnOptIn() throws TeamRepositoryException {
        doTestSaveSimpleItemsInTxn(true);
    }

    @SuppressWarnings("nls")
    public void testSaveSimpleItemsInTxnOptOut() throws TeamRepositoryException {
        doTestSaveSimpleItemsInTxn(false);
    }

    /**
     * Saves two new simple items with saveItemInTxn in one block, then validates them from a
     * second, separate block run in the same configuration c, so the check happens only after the
     * first block has finished.
     */
    @SuppressWarnings("nls")
    private void doTestSaveSimpleItemsInTxn(boolean optIn) throws TeamRepositoryException {
        final String data0 = uniqueName("testSaveSimpleItemsInTxn0");
        final String data1 = uniqueName("testSaveSimpleItemsInTxn1");
        // The stream is taken before the blocks are built, so both blocks run against the same
        // configuration instance.
        IConfiguration c = getRootTestStream(optIn);
        // Verify that we can save multiple items in a transaction
        IRepositoryRunnable<ConfigurationAwareTestSimpleItemHandle[]> block = new IRepositoryRunnable<ConfigurationAwareTestSimpleItemHandle[]>() {
            public ConfigurationAwareTestSimpleItemHandle[] run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Passing false leaves the items unsaved here; the saveItemInTxn calls below are
                // what store them, and their returned handles are the block's only output.
                ConfigurationAwareTestSimpleItem item0 = createTestSimpleItem(data0, false);
                ConfigurationAwareTestSimpleItem item1 = createTestSimpleItem(data1, false);
                ConfigurationAwareTestSimpleItemHandle handle0 =
                        (ConfigurationAwareTestSimpleItemHandle) getUnlockedRepoItemService().saveItemInTxn(item0);
                ConfigurationAwareTestSimpleItemHandle handle1 =
                        (ConfigurationAwareTestSimpleItemHandle) getUnlockedRepoItemService().saveItemInTxn(item1);
                return new ConfigurationAwareTestSimpleItemHandle[] {handle0, handle1};
            }
        };
        // The typed block's handle array comes back through executeBlockInConfiguration and gives
        // the second block something to fetch; the length check guards the indexing that follows.
        final ConfigurationAwareTestSimpleItemHandle[] handles = executeBlockInConfiguration(block, c);
        assertEquals(2, handles.length);
        // The generic variable is reused with a raw runnable, an unchecked assignment the compiler
        // accepts; this block's null result is discarded.
        block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                fetchAndValidateTestItem(handles[0], data0);
                fetchAndValidateTestItem(handles[1], data1);
                return null;
            }
        };
        executeBlockInConfiguration(block, c);
    }

    @SuppressWarnings("nls")
    public void testSaveAuditablesInTxnOptIn() throws TeamRepositoryException {
        doTestSaveAuditablesInTxn(true);
    }

    @SuppressWarnings("nls")
    public void testSaveAuditablesInTxnOptOut() throws TeamRepositoryException {
        doTestSaveAuditablesInTxn(false);
    }

    /**
     * Extends the two-item save with a block of updates: both auditables change once, and the
     * first changes a second time in the same transaction, so its final state is built on a state
     * that exists only inside that transaction.
     */
    @SuppressWarnings("nls")
    private void doTestSaveAuditablesInTxn(boolean optIn) throws TeamRepositoryException {
        final String data0 = uniqueName("testSaveAuditablesInTxn0");
        final String data0_0 = uniqueName("testSaveAuditablesInTxn0_0");
        final String data0_1 = uniqueName("testSaveAuditablesInTxn0_1");
        final String data1 = uniqueName("testSaveAuditablesInTxn1");
        final String data1_0 = uniqueName("testSaveAuditablesInTxn1_0");
        IConfiguration c = getRootTestStream(optIn);
        // Verify that we can save multiple items in a transaction
        IRepositoryRunnable<ConfigurationAwareTestAuditableHandle[]> block = new IRepositoryRunnable<ConfigurationAwareTestAuditableHandle[]>() {
            public ConfigurationAwareTestAuditableHandle[] run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ConfigurationAwareTestAuditable item0 = createTestAuditable(data0, false);
                ConfigurationAwareTestAuditable item1 = createTestAuditable(data1, false);
                ConfigurationAwareTestAuditableHandle handle0 =
                        (ConfigurationAwareTestAuditableHandle) getUnlockedRepoItemService().saveItemInTxn(item0);
                ConfigurationAwareTestAuditableHandle handle1 =
                        (ConfigurationAwareTestAuditableHandle) getUnlockedRepoItemService().saveItemInTxn(item1);
                return new ConfigurationAwareTestAuditableHandle[] {handle0, handle1};
            }
        };
        final ConfigurationAwareTestAuditableHandle[] handles = executeBlockInConfiguration(block, c);
        assertEquals(2, handles.length);
        block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                fetchAndValidateTestItem(handles[0], data0);
                fetchAndValidateTestItem(handles[1], data1);
                return null;
            }
        };
        executeBlockInConfiguration(block, c);

        // Now test multiple updates in the same transaction
        block = new IRepositoryRunnable<ConfigurationAwareTestAuditableHandle[]>() {
            public ConfigurationAwareTestAuditableHandle[] run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Both items are fetched complete at the start of the update transaction, and
                // edits go through working copies of these fetched states.
                ConfigurationAwareTestAuditable item0 = (ConfigurationAwareTestAuditable) getRepoItemService().fetchItem(handles[0], IRepositoryItemService.COMPLETE);
                ConfigurationAwareTestAuditable item1 = (ConfigurationAwareTestAuditable) getRepoItemService().fetchItem(handles[1], IRepositoryItemService.COMPLETE);

                // Update both of them once
                item0 = (ConfigurationAwareTestAuditable) item0.getWorkingCopy();
                item0.setData(data0_0);
                ConfigurationAwareTestAuditableHandle handle0 = (ConfigurationAwareTestAuditableHandle) getUnlockedRepoItemService().saveItemInTxn(item0);
                item1 = (ConfigurationAwareTestAuditable) item1.getWorkingCopy();
                item1.setData(data1_0);
                ConfigurationAwareTestAuditableHandle handle1 = (ConfigurationAwareTestAuditableHandle) getUnlockedRepoItemService().saveItemInTxn(item1);

                // Update the first item's copy again
                item0 = (ConfigurationAwareTestAuditable) getRepoItemService().fetchItem(handle0, IRepositoryItemService.COMPLETE);
                item0 = (ConfigurationAwareTestAuditable) item0.getWorkingCopy();
                item0.setData(data0_1);
                // handle0 is overwritten, so the returned pair names the second update of item0
                // and the only update of item1; the check then expects data0_1 and data1_0.
                handle0 = (ConfigurationAwareTestAuditableHandle) getUnlockedRepoItemService().saveItemInTxn(item0);

                // Should now have new copies of both items within the transaction
                // that need verification
                return new ConfigurationAwareTestAuditableHandle[] {handle0, handle1};
            }
        };
        final ConfigurationAwareTestAuditableHandle[] handles2 = executeBlockInConfiguration(block, c);
        assertEquals(2, handles2.length);
        block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                fetchAndValidateTestItem(handles2[0], data0_1);
                fetchAndValidateTestItem(handles2[1], data1_0);
                return null;
            }
        };
        executeBlockInConfiguration(block, c);
    }

    /* Test that items saved in different configurations from a single transaction
     * can each be fetched in the configuration they were saved in.
     */
    @SuppressWarnings("nls")
    public void testSaveInTxnMultipleConfigs() throws TeamRepositoryException {
        // The thread's configuration is captured before the try so the finally block can restore
        // it; the runnable below changes it and would otherwise leave a different configuration on
        // this thread.
        IConfiguration originalConfig = TeamServiceContext.getCurrent().getConfiguration();
        try {
            // Create an item for the first stream
            String config0Data = uniqueName("testSaveInTxnMultipleConfigs_0");
            // Both items are built unsaved and before their streams are created; only the
            // transaction below stores them, each under the configuration made current just before
            // its save.
            final ConfigurationAwareTestAuditable config0Item = createTestAuditable(config0Data, false);
            final IConfiguration config0 = getRootTestStream(true);

            // Create an item for the second stream
            String config1Data = uniqueName("testSaveInTxnMultipleConfigs_1");
            final ConfigurationAwareTestAuditable config1Item = createTestAuditable(config1Data, false);
            // A second call gives a separate root stream, which lets the two saves land in
            // different configurations.
            final IConfiguration config1 = getRootTestStream(true);

            // Now save the items in a transaction, switching configs between them
            IRepositoryRunnable runnable = new IRepositoryRunnable() {
                public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                    // Switching the current configuration between the two saveItemInTxn calls is
                    // the behaviour under test: each item has to end up readable in the
                    // configuration that was current at its own save.
                    TeamServiceContext.getCurrent().setConfiguration(config0);
                    getUnlockedRepoItemService().saveItemInTxn(config0Item);
                    TeamServiceContext.getCurrent().setConfiguration(config1);
                    getUnlockedRepoItemService().saveItemInTxn(config1Item);
                    return null;
                }
            };
            // Run directly through the transaction service instead of a configuration runner,
            // since the runnable picks its configurations itself.
            getService(IInternalTransactionService.class).runInTransaction(false, runnable);

            // Dropping cached data makes the fetches below go back to the stored items instead of
            // anything the transaction left in the cache.
            clearTxnCache();

            // Finally, verify that each item can be fetched in its configuration
            TeamServiceContext.getCurrent().setConfiguration(config0);
            // fetchItem is given null for properties; the test asserts only that an item comes
            // back, not what it holds.
            IItem fetchedConfig0Item = getRepoItemService().fetchItem(config0Item.getItemHandle(), null);
            assertNotNull(fetchedConfig0Item);

            TeamServiceContext.getCurrent().setConfiguration(config1);
            IItem fetchedConfig1Item = getRepoItemService().fetchItem(config1Item.getItemHandle(), null);
            assertNotNull(fetchedConfig1Item);
        } finally {
            // Reset our original config
            TeamServiceContext.getCurrent().setConfiguration(originalConfig);
        }
    }

    @SuppressWarnings("nls")
    public void testMultiFetchSimpleItemsCompleteOptIn() throws TeamRepositoryException {
        doTestMultiFetchSimpleItemsComplete(true);
    }

    @SuppressWarnings("nls")
    public void testMultiFetchSimpleItemsCompleteOptOut() throws TeamRepositoryException {
        doTestMultiFetchSimpleItemsComplete(false);
    }

    @SuppressWarnings("nls")
    private void doTestMultiFetchSimpleItemsComplete(boolean optIn) throws TeamRepositoryException {
        doTestMultiFetchSimpleItems(IRepositoryItemService.COMPLETE, optIn);
    }

    public void testMultiFetchSimpleItemsPartialOptIn() throws TeamRepositoryException {
        doTestMultiFetchSimpleItemsPartial(true);
    }

    public void testMultiFetchSimpleItemsPartialOptOut() throws TeamRepositoryException {
        doTestMultiFetchSimpleItemsPartial(false);
    }

    /**
     * Partial fetch: the property list names only the data attribute, taken from the generated
     * model package so it matches the model's own name, and that is the only value the shared body
     * asserts on.
     */
    private void doTestMultiFetchSimpleItemsPartial(boolean optIn) throws TeamRepositoryException {
        final String dataProperty = TestsPackage.eINSTANCE.getConfigurationAwareTestSimpleItem_Data().getName();
        final String[] properties = new String[] {
                dataProperty
        };
        doTestMultiFetchSimpleItems(properties, optIn);
    }

    /**
     * Shared multi-fetch body: two simple items are fetched in one fetchItems call and the results
     * are read by index, so output order must match the handle array order; the pair is fetched
     * again after cache invalidation.
     */
    @SuppressWarnings("nls")
    private void doTestMultiFetchSimpleItems(String[] properties, boolean optIn) throws TeamRepositoryException {
        final String data0 = uniqueName("testMultiFetchSimpleItems0");
        final String data1 = uniqueName("testMultiFetchSimpleItems1");
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ConfigurationAwareTestSimpleItem item0 = createTestSimpleItem(data0, true);
                ConfigurationAwareTestSimpleItem item1 = createTestSimpleItem(data1, true);
                ConfigurationAwareTestSimpleItemHandle[] handlesToFetch = new ConfigurationAwareTestSimpleItemHandle[] {
                        (ConfigurationAwareTestSimpleItemHandle)item0.getItemHandle(),
                        (ConfigurationAwareTestSimpleItemHandle)item1.getItemHandle()
                };
                // properties is either IRepositoryItemService.COMPLETE or the single-attribute
                // array; in both cases the data value has to be returned.
                IItem[] fetchedItems = getRepoItemService().fetchItems(handlesToFetch, properties);
                assertEquals(data0, ((ConfigurationAwareTestSimpleItem)fetchedItems[0]).getData());
                assertEquals(data1, ((ConfigurationAwareTestSimpleItem)fetchedItems[1]).getData());
                ((RdbRepositoryDataMediator)txMediator).invalidateCache();
                fetchedItems = getRepoItemService().fetchItems(handlesToFetch, properties);
                assertEquals(data0, ((ConfigurationAwareTestSimpleItem)fetchedItems[0]).getData());
                assertEquals(data1, ((ConfigurationAwareTestSimpleItem)fetchedItems[1]).getData());
                return null;
            }
        };
        executeTestForBlock(block, optIn);
    }

    @SuppressWarnings("nls")
    public void testMultiFetchAuditablesCompleteOptIn() throws TeamRepositoryException {
        doTestMultiFetchAuditablesComplete(true);
    }

    @SuppressWarnings("nls")
    public void testMultiFetchAuditablesCompleteOptOut() throws TeamRepositoryException {
        doTestMultiFetchAuditablesComplete(false);
    }

    @SuppressWarnings("nls")
    private void doTestMultiFetchAuditablesComplete(boolean optIn) throws TeamRepositoryException {
        doTestMultiFetchAuditables(IRepositoryItemService.COMPLETE, optIn);
    }

    public void testMultiFetchAuditablesPartialOptIn() throws TeamRepositoryException {
        doTestMultiFetchAuditablesPartial(true);
    }

    public void testMultiFetchAuditablesPartialOptOut() throws TeamRepositoryException {
        doTestMultiFetchAuditablesPartial(false);
    }

    private void doTestMultiFetchAuditablesPartial(boolean optIn) throws TeamRepositoryException {
        final String dataProperty = TestsPackage.eINSTANCE.getConfigurationAwareTestAuditable_Data().getName();
        final String[] properties = new String[] {
                dataProperty
        };
        doTestMultiFetchAuditables(properties, optIn);
    }

    /**
     * Auditable version of the multi-fetch check, with the same ordering assumption:
     * fetchedItems[0] belongs to item0 and fetchedItems[1] to item1.
     */
    @SuppressWarnings("nls")
    private void doTestMultiFetchAuditables(String[] properties, boolean optIn) throws TeamRepositoryException {
        final String data0 = uniqueName("testMultiFetchAuditables0");
        final String data1 = uniqueName("testMultiFetchAuditables1");
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ConfigurationAwareTestAuditable item0 = createTestAuditable(data0, true);
                ConfigurationAwareTestAuditable item1 = createTestAuditable(data1, true);
                ConfigurationAwareTestAuditableHandle[] handlesToFetch = new ConfigurationAwareTestAuditableHandle[] {
                        (ConfigurationAwareTestAuditableHandle)item0.getItemHandle(),
                        (ConfigurationAwareTestAuditableHandle)item1.getItemHandle()
                };
                IItem[] fetchedItems = getRepoItemService().fetchItems(handlesToFetch, properties);
                assertEquals(data0, ((ConfigurationAwareTestAuditable)fetchedItems[0]).getData());
                assertEquals(data1, ((ConfigurationAwareTestAuditable)fetchedItems[1]).getData());
                ((RdbRepositoryDataMediator)txMediator).invalidateCache();
                fetchedItems = getRepoItemService().fetchItems(handlesToFetch, properties);
                assertEquals(data0, ((ConfigurationAwareTestAuditable)fetchedItems[0]).getData());
                assertEquals(data1, ((ConfigurationAwareTestAuditable)fetchedItems[1]).getData());
                return null;
            }
        };
        executeTestForBlock(block, optIn);
    }

    @SuppressWarnings("nls")
    public void testMultiFetchMixedOptIn() throws TeamRepositoryException {
        doTestMultiFetchMixed(true);
    }

    @SuppressWarnings("nls")
    public void testMultiFetchMixedOptOut() throws TeamRepositoryException {
        doTestMultiFetchMixed(false);
    }

    /**
     * Mixes a simple item and an auditable in one fetchItems call, so a single request spans both
     * item kinds; each result is cast to the type expected at its index.
     */
    @SuppressWarnings("nls")
    private void doTestMultiFetchMixed(boolean optIn) throws TeamRepositoryException {
        final String data0 = uniqueName("testMultiFetchMixed0");
        final String data1 = uniqueName("testMultiFetchMixed1");
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ConfigurationAwareTestSimpleItem item0 = createTestSimpleItem(data0, true);
                ConfigurationAwareTestAuditable item1 = createTestAuditable(data1, true);
                IItemHandle[] handlesToFetch = new IItemHandle[] {
                        item0.getItemHandle(),
                        item1.getItemHandle()
                };
                IItem[] fetchedItems = getRepoItemService().fetchItems(handlesToFetch, IRepositoryItemService.COMPLETE);
                assertEquals(data0, ((ConfigurationAwareTestSimpleItem)fetchedItems[0]).getData());
                assertEquals(data1, ((ConfigurationAwareTestAuditable)fetchedItems[1]).getData());
                ((RdbRepositoryDataMediator)txMediator).invalidateCache();
                fetchedItems = getRepoItemService().fetchItems(handlesToFetch, IRepositoryItemService.COMPLETE);
                assertEquals(data0, ((ConfigurationAwareTestSimpleItem)fetchedItems[0]).getData());
                assertEquals(data1, ((ConfigurationAwareTestAuditable)fetchedItems[1]).getData());
                return null;
            }
        };
        executeTestForBlock(block, optIn);
    }

    @SuppressWarnings("nls")
    public void testFetchCompleteStateOptIn() throws TeamRepositoryException {
        doTestFetchCompleteState(true);
    }

    @SuppressWarnings("nls")
    public void testFetchCompleteStateOptOut() throws TeamRepositoryException {
        doTestFetchCompleteState(false);
    }

    @SuppressWarnings("nls")
    private void doTestFetchCompleteState(boolean optIn) throws TeamRepositoryException {
        doTestFetchState(IRepositoryItemService.COMPLETE, optIn);
    }

    public void testFetchPartialStateOptIn() throws TeamRepositoryException {
        doTestFetchPartialState(true);
    }

    public void testFetchPartialStateOptOut() throws TeamRepositoryException {
        doTestFetchPartialState(false);
    }

    /**
     * The partial-state variant names the auditable data attribute, since doTestFetchState works
     * only with auditables.
     */
    private void doTestFetchPartialState(boolean optIn) throws TeamRepositoryException {
        final String dataProperty = TestsPackage.eINSTANCE.getConfigurationAwareTestAuditable_Data().getName();
        final String[] properties = new String[] {
                dataProperty
        };
        doTestFetchState(properties, optIn);
    }

    /**
     * Builds two states of one auditable: state0 from the create, and state1 from saving a changed
     * working copy. fetchState by each state handle must return that state's own data, so state0
     * yields data0 even though the item's current data is data1.
     */
    @SuppressWarnings("nls")
    private void doTestFetchState(String[] properties, boolean optIn) throws TeamRepositoryException {
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                String data0 = uniqueName("testFetchState0");
                String data1 = uniqueName("testFetchState1");
                ConfigurationAwareTestAuditable state0 = createTestAuditable(data0, true);
                // state0 stays as returned from the create, so its getStateHandle still names the
                // first state after state1 is saved.
                ConfigurationAwareTestAuditable state1 = (ConfigurationAwareTestAuditable) state0.getWorkingCopy();
                state1.setData(data1);
                state1 = (ConfigurationAwareTestAuditable) getUnlockedRepoItemService().saveItem(state1);
                // Fetch historical states and validate
                ConfigurationAwareTestAuditable fetchedState = 
                        (ConfigurationAwareTestAuditable) getRepoItemService().fetchState((IAuditableHandle)state0.getStateHandle(), properties);
                assertEquals(data0, fetchedState.getData());
                fetchedState = (ConfigurationAwareTestAuditable) getRepoItemService().fetchState((IAuditableHandle)state1.getStateHandle(), properties);
                assertEquals(data1, fetchedState.getData());
                // Clear cache and check that we get the same things
                ((RdbRepositoryDataMediator)txMediator).invalidateCache();
                fetchedState = (ConfigurationAwareTestAuditable) getRepoItemService().fetchState((IAuditableHandle)state0.getStateHandle(), properties);
                assertEquals(data0, fetchedState.getData());
                fetchedState = (ConfigurationAwareTestAuditable) getRepoItemService().fetchState((IAuditableHandle)state1.getStateHandle(), properties);
                assertEquals(data1, fetchedState.getData());
                return null;
            }
        };
        executeTestForBlock(block, optIn);
    }

    @SuppressWarnings("nls")
    public void testFetchCompleteStatesOptIn() throws TeamRepositoryException {
        doTestFetchCompleteStates(true);
    }

    @SuppressWarnings("nls")
    public void testFetchCompleteStatesOptOut() throws TeamRepositoryException {
        doTestFetchCompleteStates(false);
    }

    @SuppressWarnings("nls")
    private void doTestFetchCompleteStates(boolean optIn) throws TeamRepositoryException {
        doTestFetchStates(IRepositoryItemService.COMPLETE, optIn);
    }

    public void testFetchPartialStatesOptIn() throws TeamRepositoryException {
        doTestFetchPartialStates(true);
    }

    public void testFetchPartialStatesOptOut() throws TeamRepositoryException {
        doTestFetchPartialStates(false);
    }

    private void doTestFetchPartialStates(boolean optIn) throws TeamRepositoryException {
        final String dataProperty = TestsPackage.eINSTANCE.getConfigurationAwareTestAuditable_Data().getName();
        final String[] properties = new String[] {
                dataProperty
        };
        doTestFetchStates(properties, optIn);
    }

    /**
     * Same two states as doTestFetchState, but requested together through fetchStates; the results
     * are read by position, so index 0 must hold state0's data and index 1 state1's.
     */
    @SuppressWarnings("nls")
    private void doTestFetchStates(String[] properties, boolean optIn) throws TeamRepositoryException {
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                String data0 = uniqueName("testFetchState0");
                String data1 = uniqueName("testFetchState1");
                ConfigurationAwareTestAuditable state0 = createTestAuditable(data0, true);
                ConfigurationAwareTestAuditable state1 = (ConfigurationAwareTestAuditable) state0.getWorkingCopy();
                state1.setData(data1);
                state1 = (ConfigurationAwareTestAuditable) getUnlockedRepoItemService().saveItem(state1);
                // Fetch historical states and validate
                IAuditable[] fetchedStates = 
                        getRepoItemService().fetchStates(
                                new IAuditableHandle[] { (IAuditableHandle) state0.getStateHandle(), (IAuditableHandle) state1.getStateHandle() },
                                properties);
                assertEquals(data0, ((ConfigurationAwareTestAuditable)fetchedStates[0]).getData());
                assertEquals(data1, ((ConfigurationAwareTestAuditable)fetchedStates[1]).getData());
                // Clear cache and check that we get the same things
                ((RdbRepositoryDataMediator)txMediator).invalidateCache();
                fetchedStates = 
                        getRepoItemService().fetchStates(
                                new IAuditableHandle[] { (IAuditableHandle) state0.getStateHandle(), (IAuditableHandle) state1.getStateHandle() },
                                properties);
                assertEquals(data0, ((ConfigurationAwareTestAuditable)fetchedStates[0]).getData());
                assertEquals(data1, ((ConfigurationAwareTestAuditable)fetchedStates[1]).getData());
                return null;
            }
        };
        executeTestForBlock(block, optIn);
    }

    @SuppressWarnings("nls")
    public void testSimpleFetchAllStatesOptIn() throws TeamRepositoryException {
        doTestSimpleFetchAllStates(true);
    }

    @SuppressWarnings("nls")
    public void testSimpleFetchAllStatesOptOut() throws TeamRepositoryException {
        doTestSimpleFetchAllStates(false);
    }

    /**
     * fetchAllStates on the item handle lists the item's states newest first, as the assertions
     * require: after a create and one update, index 0 holds data1 and index 1 holds data0.
     */
    @SuppressWarnings("nls")
    private void doTestSimpleFetchAllStates(boolean optIn) throws TeamRepositoryException {
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                String data0 = uniqueName("testFetchAllStates0");
                String data1 = uniqueName("testFetchAllStates1");
                ConfigurationAwareTestAuditable state0 = createTestAuditable(data0, true);
                ConfigurationAwareTestAuditable state1 = (ConfigurationAwareTestAuditable) state0.getWorkingCopy();
                state1.setData(data1);
                state1 = (ConfigurationAwareTestAuditable) getUnlockedRepoItemService().saveItem(state1);
                // Fetch all states and validate
                IAuditableHandle[] fetchedStateHandles = 
                        getRepoItemService().fetchAllStates((IAuditableHandle)state1.getItemHandle());
                // Each listed handle is resolved with fetchState; indexes 0 and 1 are read
                // directly, so a history with fewer than two entries throws an index error instead
                // of failing an assertion.
                IAuditable fetchedState = getRepoItemService().fetchState(fetchedStateHandles[0], IRepositoryItemService.COMPLETE);
                assertEquals(data1, ((ConfigurationAwareTestAuditable)fetchedState).getData());
                fetchedState = getRepoItemService().fetchState(fetchedStateHandles[1], IRepositoryItemService.COMPLETE);
                assertEquals(data0, ((ConfigurationAwareTestAuditable)fetchedState).getData());
                // Clear cache and check that we get the same things
                ((RdbRepositoryDataMediator)txMediator).invalidateCache();
                // The history is re-read after invalidating the cache, so the newest-first order
                // must also hold for stored data.
                fetchedStateHandles = getRepoItemService().fetchAllStates((IAuditableHandle)state1.getItemHandle());
                fetchedState = getRepoItemService().fetchState(fetchedStateHandles[0], IRepositoryItemService.COMPLETE);
                assertEquals(data1, ((ConfigurationAwareTestAuditable)fetchedState).getData());
                fetchedState = getRepoItemService().fetchState(fetchedStateHandles[1], IRepositoryItemService.COMPLETE);
                assertEquals(data0, ((ConfigurationAwareTestAuditable)fetchedState).getData());
                return null;
            }
        };
        executeTestForBlock(block, optIn);
    }

    /** Similar to testSimpleFetchAllStates, but across a hierarchy of streams and baselines.
     */
    @SuppressWarnings("nls")
    public void testHierarchyFetchAllStates() throws TeamRepositoryException {
        // Builds a tree of configurations: root holds r_0 then r_1, baseline0 captures r_0 and
        // baseline1 captures r_1, and stream0 and stream1 grow from those baselines with two
        // further states each and a baseline after each. Each configuration then has to report its
        // own chain back to r_0.
        IConfiguration root = getRootTestStream(true);
        String data_r_0 = uniqueName("testHierarchyFetchAllStates_r_0");
        ConfigurationAwareTestAuditable state_r_0 = createTestAuditable(data_r_0, false);
        // saveItemInConfiguration returns the saved state, which is kept because later working
        // copies and the item handle are taken from it.
        state_r_0 = saveItemInConfiguration(state_r_0, root);

        // This baseline is taken while root holds only r_0, so anything branched from baseline0
        // starts its history at r_0.
        IConfiguration baseline0 = getTestBaseline(root);
        String data_r_1 = uniqueName("testHierarchyFetchAllStates_r_1");
        ConfigurationAwareTestAuditable state_r_1 = (ConfigurationAwareTestAuditable) state_r_0.getWorkingCopy();
        state_r_1.setData(data_r_1);
        state_r_1 = saveItemInConfiguration(state_r_1, root);

        IConfiguration baseline1 = getTestBaseline(root);
        IConfiguration stream0 = getTestStream(baseline0);
        String data_0_0 = uniqueName("testHierarchyFetchAllStates_0_0");
        // The child stream's starting state is fetched in stream0 instead of reusing state_r_0, so
        // the edit starts from what stream0 itself sees.
        ConfigurationAwareTestAuditable state_0_0 = (ConfigurationAwareTestAuditable) fetchItemInConfiguration(state_r_0.getItemHandle(), stream0);
        state_0_0 = (ConfigurationAwareTestAuditable) state_0_0.getWorkingCopy();
        state_0_0.setData(data_0_0);
        state_0_0 = saveItemInConfiguration(state_0_0, stream0);
        IConfiguration baseline_0_0 = getTestBaseline(stream0);
        String data_0_1 = uniqueName("testHierarchyFetchAllStates_0_1");
        ConfigurationAwareTestAuditable state_0_1 = (ConfigurationAwareTestAuditable) state_0_0.getWorkingCopy();
        state_0_1.setData(data_0_1);
        // The save's result is not kept; baseline_0_1, taken next, captures data_0_1 anyway, and
        // that is what the checks use.
        saveItemInConfiguration(state_0_1, stream0);
        IConfiguration baseline_0_1 = getTestBaseline(stream0);

        IConfiguration stream1 = getTestStream(baseline1);
        String data_1_0 = uniqueName("testHierarchyFetchAllStates_1_0");
        ConfigurationAwareTestAuditable state_1_0 = (ConfigurationAwareTestAuditable) fetchItemInConfiguration(state_r_1.getItemHandle(), stream1);
        state_1_0 = (ConfigurationAwareTestAuditable) state_1_0.getWorkingCopy();
        state_1_0.setData(data_1_0);
        state_1_0 = saveItemInConfiguration(state_1_0, stream1);
        IConfiguration baseline_1_0 = getTestBaseline(stream1);
        String data_1_1 = uniqueName("testHierarchyFetchAllStates_1_1");
        ConfigurationAwareTestAuditable state_1_1 = (ConfigurationAwareTestAuditable) state_1_0.getWorkingCopy();
        state_1_1.setData(data_1_1);
        saveItemInConfiguration(state_1_1, stream1);
        IConfiguration baseline_1_1 = getTestBaseline(stream1);

        ConfigurationAwareTestAuditableHandle itemHandle = (ConfigurationAwareTestAuditableHandle) state_r_0.getItemHandle();
        // Each expected list is newest first. For stream1 the chain is 1_1, 1_0, r_1, r_0: its own
        // two states followed by the root states up to baseline1. baseline0 holds only r_0.
        verifyHistoricalStates(
                root,
                itemHandle,
                Arrays.asList(new String[] { data_r_1, data_r_0 }));
        verifyHistoricalStates(
                baseline0,
                itemHandle,
                Arrays.asList(new String[] { data_r_0 }));
        verifyHistoricalStates(
                baseline1,
                itemHandle,
                Arrays.asList(new String[] { data_r_1, data_r_0 }));
        // stream0 branched from baseline0, so r_1 must be absent: its history is 0_1, 0_0, r_0,
        // three entries.
        verifyHistoricalStates(
                stream0,
                itemHandle,
                Arrays.asList(new String[] { data_0_1, data_0_0, data_r_0 }));
        verifyHistoricalStates(
                baseline_0_0,
                itemHandle,
                Arrays.asList(new String[] { data_0_0, data_r_0 }));
        verifyHistoricalStates(
                baseline_0_1,
                itemHandle,
                Arrays.asList(new String[] { data_0_1, data_0_0, data_r_0 }));
        verifyHistoricalStates(
                stream1,
                itemHandle,
                Arrays.asList(new String[] { data_1_1, data_1_0, data_r_1, data_r_0 }));
        verifyHistoricalStates(
                baseline_1_0,
                itemHandle,
                Arrays.asList(new String[] { data_1_0, data_r_1, data_r_0 }));
        verifyHistoricalStates(
                baseline_1_1,
                itemHandle,
                Arrays.asList(new String[] { data_1_1, data_1_0, data_r_1, data_r_0 }));
    }

    /**
     * Checks an item's history in one configuration two ways, inside a block run in that
     * configuration: by walking predecessor links from the current state, and through
     * fetchAllStates. stateData lists the expected data newest first.
     */
    @SuppressWarnings("nls")
    private void verifyHistoricalStates(
            IConfiguration config, 
            final ConfigurationAwareTestAuditableHandle handleToCheck, 
            final List<String> stateData)
            throws TeamRepositoryException
    {
        IRepositoryRunnable block_r = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Fetch current item and historical states and validate
                // First check using predecessor links
                ConfigurationAwareTestAuditableHandle predHandle = handleToCheck;
                ConfigurationAwareTestAuditable currentState = (ConfigurationAwareTestAuditable) getRepoItemService().fetchItem(predHandle, IRepositoryItemService.COMPLETE);
                ConfigurationAwareTestAuditable testPred = currentState;
                // Each pass checks the current link, then steps to its predecessor. After the last
                // expected entry the predecessor must be null: a longer chain fails assertNull
                // below, and a shorter one fails assertNotNull on the next pass, since testPred is
                // not advanced once the handle is null.
                for (String data : stateData) {
                    assertNotNull(predHandle);
                    assertEquals(data, testPred.getData());
                    predHandle = (ConfigurationAwareTestAuditableHandle) testPred.getPredecessorState();
                    if (predHandle != null) {
                        testPred = (ConfigurationAwareTestAuditable) getRepoItemService().fetchState(predHandle, IRepositoryItemService.COMPLETE);
                    }
                }
                assertNull(predHandle);
                // And now check using fetchAllStates
                IAuditableHandle[] fetchedStateHandles = getRepoItemService().fetchAllStates(handleToCheck);
                assertEquals(stateData.size(), fetchedStateHandles.length);
                assertTrue(currentState.sameStateId(fetchedStateHandles[0]));
                for (IAuditableHandle fetchedStateHandle : fetchedStateHandles) {
                    ConfigurationAwareTestAuditable state = (ConfigurationAwareTestAuditable) getRepoItemService().fetchState(fetchedStateHandle, IRepositoryItemService.COMPLETE);
                    assertTrue(stateData.contains(state.getData()));
                }
                return null;
            }
        };
        executeBlockInConfiguration(block_r, config);
    }


    /**
     * Two sibling streams branch from one baseline of root. stream1 makes address11 and address12,
     * stream2 makes address2, and address12 is then copied from stream1's baseline into stream2.
     * In stream2 the history must be address12, address2, addressRoot: three states with address11
     * absent, so the copied state continues the target stream's own history.
     */
    @SuppressWarnings("nls")
    public void testFetchAllStatesWithCopyToStream() throws TeamRepositoryException {
        IConfiguration root = getRootTestStream(true);
        CAddress addressRoot = getModelUtils().addressBuilder().buildIt(root);

        IConfiguration rootBaseline = getTestBaseline(root);
        IConfiguration stream1 = getTestStream(rootBaseline);
        IConfiguration stream2 = getTestStream(rootBaseline);

        final CAddress address11 = getModelUtils().addressUpdater(addressRoot).updateIt(stream1);
        final CAddress address12 = getModelUtils().addressUpdater(address11).updateIt(stream1);
        IConfiguration baseline1 = getTestBaseline(stream1);
        final CAddress address2 = getModelUtils().addressUpdater(addressRoot).updateIt(stream2);
        // copyToStream takes the source baseline, the target stream and the state to bring over;
        // the baseline has to hold address12, which is why baseline1 is taken after both updates.
        getService(IConfigurationManagementService.class).copyToStream(baseline1, stream2, address12);

        IRepositoryRunnable verifyBlock = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IItemHandle[] historicalStates = getRepoItemService().fetchAllStates(address12);
                assertEquals(3, historicalStates.length);
                assertEquals(address12.getStateId(), historicalStates[0].getStateId());
                assertEquals(address2.getStateId(), historicalStates[1].getStateId());
                assertEquals(addressRoot.getStateId(), historicalStates[2].getStateId());
                return null;
            }
        };
        executeBlockInConfiguration(verifyBlock, stream2);
    }

    /**
     * The baseline is taken before the address exists, so the child stream inherits nothing for
     * it, and the item's history there has just the one state created in the stream.
     */
    @SuppressWarnings("nls")
    public void testFetchAllStatesWithAnEmptyParentBaseline() throws TeamRepositoryException {
        IConfiguration root = getRootTestStream(true);
        IConfiguration baseline = getTestBaseline(root);
        final IConfiguration stream = getTestStream(baseline);
        final CAddress address = getModelUtils().addressBuilder().buildIt(stream);

        IRepositoryRunnable verifyBlock = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IItemHandle[] historicalStates = getRepoItemService().fetchAllStates((IAuditableHandle)address.getItemHandle());
                assertEquals(1, historicalStates.length);
                assertTrue(address.sameStateId(historicalStates[0]));
                return null;
            }
        };
        executeBlockInConfiguration(verifyBlock, stream);
    }

    /**
     * Runs outside any configuration block. The middle of three street values is remembered along
     * with its state handle, and a later update makes that state historical; fetchState by that
     * handle must still return the remembered street.
     */
    @SuppressWarnings("nls")
    public void testFetchStateWithoutCurrentConfiguration() throws TeamRepositoryException {
        IConfiguration stream = getRootTestStream(true);
        // Random street values keep the three states distinguishable; only the middle one is
        // compared.
        CAddress address = getModelUtils().addressBuilder().street(UUID.generate().getUuidValue()).buildIt(stream);
        String rememberedStreet = UUID.generate().getUuidValue();
        address = getModelUtils().addressUpdater(address).street(rememberedStreet).updateIt(stream);
        CAddressHandle addressHandle = (CAddressHandle) address.getStateHandle();
        getModelUtils().addressUpdater(address).street(UUID.generate().getUuidValue()).updateIt(stream);
        CAddress addressState = (CAddress)getRepoItemService().fetchState(addressHandle, null);
        assertEquals(rememberedStreet, addressState.getStreet());
    }

    /**
     * Timeline in stream c: A0, A1, S1, then baseline1; A2 and S2, then baseline2; finally A3 and
     * S3. The block expects A3 and S3 in c, A1 and S1 in baseline1, and A2 and S2 in baseline2, so
     * each baseline keeps what c held when it was taken.
     */
    @SuppressWarnings("nls")
    public void testFetchInBaseline() throws TeamRepositoryException {
        IConfiguration c = getRootTestStream(true);
        String dataA0 = uniqueName("testFetchInBaselineA0");
        String dataA1 = uniqueName("testFetchInBaselineA1");
        String dataA2 = uniqueName("testFetchInBaselineA2");
        String dataA3 = uniqueName("testFetchInBaselineA3");

        String dataS1 = uniqueName("testFetchInBaselineS1");
        String dataS2 = uniqueName("testFetchInBaselineS2");
        String dataS3 = uniqueName("testFetchInBaselineS3");
        
        ConfigurationAwareTestAuditable auditable = createTestAuditable(dataA0, c);
        auditable = updateTestAuditable(auditable, dataA1, c);
        ConfigurationAwareTestSimpleItem simple = createTestSimpleItem(dataS1, c);
        final IConfiguration baseline1 = getTestBaseline(c);
        ConfigurationAwareTestAuditable a2 = updateTestAuditable(auditable, dataA2, c);
        ConfigurationAwareTestSimpleItem s2 = updateTestSimpleItem(simple, dataS2, c);
        final IConfiguration baseline2 = getTestBaseline(c);
        // These last updates' results are not needed; they only move c's current values past
        // baseline2.
        updateTestAuditable(a2, dataA3, c);
        updateTestSimpleItem(s2, dataS3, c);
        
        // A final copy is needed because auditable is reassigned above and an anonymous class may
        // capture only effectively final locals; simple is never reassigned and is captured
        // directly.
        final ConfigurationAwareTestAuditable finalAuditable = auditable;
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ConfigurationAwareTestAuditableHandle auditableHandle = (ConfigurationAwareTestAuditableHandle)finalAuditable.getItemHandle();
                fetchAndValidateTestItem(auditableHandle, dataA3);
                ConfigurationAwareTestSimpleItemHandle simpleHandle = (ConfigurationAwareTestSimpleItemHandle)simple.getItemHandle();
                fetchAndValidateTestItem(simpleHandle, dataS3);
                fetchAndValidateTestItem(auditableHandle, baseline1, dataA1);
                fetchAndValidateTestItem(simpleHandle, baseline1, dataS1);
                fetchAndValidateTestItem(auditableHandle, baseline2, dataA2);
                fetchAndValidateTestItem(simpleHandle, baseline2, dataS2);
                return null;
            }
        };
        executeBlockInConfiguration(block, c);
    }

    /**
     * Two auditables each get four states in c, with baseline s taken after the second. A single
     * fetchItems with s current must return the baseline values A0_1 and A1_1, even though the
     * handles come from later states.
     */
    @SuppressWarnings("nls")
    public void testMultiFetchInBaseline() throws TeamRepositoryException {
        IConfiguration c = getRootTestStream(true);
        String dataA0_0 = uniqueName("testMultiFetchInBaselineA0_0");
        String dataA0_1 = uniqueName("testMultiFetchInBaselineA0_1");
        String dataA0_2 = uniqueName("testMultiFetchInBaselineA0_2");
        String dataA0_3 = uniqueName("testMultiFetchInBaselineA0_3");
        String dataA1_0 = uniqueName("testMultiFetchInBaselineA1_0");
        String dataA1_1 = uniqueName("testMultiFetchInBaselineA1_1");
        String dataA1_2 = uniqueName("testMultiFetchInBaselineA1_2");
        String dataA1_3 = uniqueName("testMultiFetchInBaselineA1_3");

        ConfigurationAwareTestAuditable auditable0_baseline = createTestAuditable(dataA0_0, c);
        auditable0_baseline = updateTestAuditable(auditable0_baseline, dataA0_1, c);
        ConfigurationAwareTestAuditable auditable1_baseline = createTestAuditable(dataA1_0, c);
        auditable1_baseline = updateTestAuditable(auditable1_baseline, dataA1_1, c);
        final IConfiguration s = getTestBaseline(c);
        final ConfigurationAwareTestAuditable auditable0_ws = updateTestAuditable(auditable0_baseline, dataA0_2, c);
        final ConfigurationAwareTestAuditable auditable1_ws = updateTestAuditable(auditable1_baseline, dataA1_2, c);
        updateTestAuditable(auditable0_ws, dataA0_3, c);
        updateTestAuditable(auditable1_ws, dataA1_3, c);

        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ConfigurationAwareTestAuditableHandle[] handlesToFetch = new ConfigurationAwareTestAuditableHandle[] {
                        (ConfigurationAwareTestAuditableHandle) auditable0_ws.getItemHandle(),
                        (ConfigurationAwareTestAuditableHandle) auditable1_ws.getItemHandle()
                };
                // The configuration is swapped only around the fetch and restored in finally, so c
                // is current again for the assertions, and also if the fetch throws.
                TeamServiceContext currentTSC = TeamServiceContext.getCurrent();
                IConfiguration oldConfiguration = currentTSC.getConfiguration();
                currentTSC.setConfiguration(s);
                IItem[] fetchedItems;
                try {
                    fetchedItems = getRepoItemService().fetchItems(handlesToFetch, IRepositoryItemService.COMPLETE);
                } finally {
                    currentTSC.setConfiguration(oldConfiguration);
                }
                assertEquals(dataA0_1, ((ConfigurationAwareTestAuditable)fetchedItems[0]).getData());
                assertEquals(dataA1_1, ((ConfigurationAwareTestAuditable)fetchedItems[1]).getData());
                return null;
            }
        };
        executeBlockInConfiguration(block, c);
    }

    /**
     * The auditable is created in stream c, then the block runs with baseline s current and tries
     * to save a change, which must be refused with TeamRepositoryException.
     */
    @SuppressWarnings("nls")
    public void testUpdateItemInBaseline() throws TeamRepositoryException {
        IConfiguration c = getRootTestStream(true);
        // Create items
        IRepositoryRunnable<ConfigurationAwareTestAuditable> block = new IRepositoryRunnable<ConfigurationAwareTestAuditable>() {
            public ConfigurationAwareTestAuditable run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                String data = uniqueName("testUpdateItemInBaseline0");
                ConfigurationAwareTestAuditable auditable = createTestAuditable(data, true);
                return auditable;
            }
        };
        // The created auditable is returned from the block so the baseline block can make a
        // working copy of it.
        final ConfigurationAwareTestAuditable created = executeBlockInConfiguration(block, c);
        final IConfiguration s = getTestBaseline(c);
        block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ConfigurationAwareTestAuditable workingCopy = (ConfigurationAwareTestAuditable) created.getWorkingCopy();
                workingCopy.setData("Should not be allowd from baseline"); //$NON-NLS-1$
                try {
                    getUnlockedRepoItemService().saveItem(workingCopy);
                    // fail throws an assertion error, not a TeamRepositoryException, so the catch
                    // below cannot swallow a save that succeeded.
                    fail("Should not have been allowed to make this update on a baseline"); //$NON-NLS-1$
                } catch (TeamRepositoryException e) {
                    // expected failure
                }
                return null;
            }
        };
        executeBlockInConfiguration(block, s);
    }

    /**
     * An item created in the root stream must be readable in a stream branched from a baseline of
     * that root, both through the validating fetch and through fetchItem with the item passed as
     * its own handle; the same block then runs again in a stream from a second baseline.
     */
    @SuppressWarnings("nls")
    public void testFetchSimpleItemCopiedIntoStream() throws TeamRepositoryException {
        final String data = uniqueName("testFetchSimpleItemCopiedIntoStream0");
        IConfiguration c = getRootTestStream(true);
        final ConfigurationAwareTestSimpleItem created = createTestSimpleItem(data, c);
        final IConfiguration s = getTestBaseline(c);
        final IConfiguration newStream = getTestStream(s);
        // Fetch the item in the new stream
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Fetch and validate the data in the new config
                fetchAndValidateTestItem((ConfigurationAwareTestSimpleItemHandle)created.getItemHandle(), data);
                // Now try fetching the whole item
                getRepoItemService().fetchItem(created, IRepositoryItemService.COMPLETE);
                return null;
            }
        };
        executeBlockInConfiguration(block, newStream);
        
        // Now try fetching in a new baseline
        final IConfiguration s2 = getTestBaseline(c);
        // The second baseline is taken from c with no change in between, so newStream2 sees the
        // same data and the reused block expects the same value.
        final IConfiguration newStream2 = getTestStream(s2);
        executeBlockInConfiguration(block, newStream2);    
    }

    /**
     * Auditable version of the copied-into-stream check; the item is created inside a block, so
     * its creation runs with c current.
     */
    @SuppressWarnings("nls")
    public void testFetchAuditableCopiedIntoStream() throws TeamRepositoryException {
        final String data = uniqueName("testFetchAuditableCopiedIntoStream0");
        IConfiguration c = getRootTestStream(true);

        // Create an item in the original config
        IRepositoryRunnable<ConfigurationAwareTestAuditable> block = new IRepositoryRunnable<ConfigurationAwareTestAuditable>() {
            public ConfigurationAwareTestAuditable run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ConfigurationAwareTestAuditable auditable = createTestAuditable(data, true);
                return auditable;
            }
        };
        final ConfigurationAwareTestAuditable created = executeBlockInConfiguration(block, c);
        final IConfiguration s = getTestBaseline(c);
        final IConfiguration newStream = getTestStream(s);
        // Fetch the item in the new stream
        block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Fetch and validate the data in the new config
                fetchAndValidateTestItem((ConfigurationAwareTestAuditableHandle)created.getItemHandle(), data);
                // Now try fetching the whole item
                getRepoItemService().fetchItem(created, IRepositoryItemService.COMPLETE);
                return null;
            }
        };
        executeBlockInConfiguration(block, newStream);
        
        // Now try fetching in a new baseline
        final IConfiguration s2 = getTestBaseline(c);
        final IConfiguration newStream2 = getTestStream(s2);
        executeBlockInConfiguration(block, newStream2);    
    }

    /**
     * The item is created in c and updated only in a stream branched from a baseline of c. The
     * same read block then returns data0 in c and in the baseline but data1 in the new stream, so
     * the change stays where it was made.
     */
    public void testFetchSimpleItemModifiedInStream() throws TeamRepositoryException {
        final String data0 = uniqueName("testFetchSimpleItemCopiedIntoStream0");
        final String data1 = uniqueName("testFetchSimpleItemCopiedIntoStream1");
        IConfiguration c = getRootTestStream(true);
        // Create item
        IRepositoryRunnable<ConfigurationAwareTestSimpleItem> block = new IRepositoryRunnable<ConfigurationAwareTestSimpleItem>() {
            public ConfigurationAwareTestSimpleItem run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ConfigurationAwareTestSimpleItem simpleItem = createTestSimpleItem(data0, true);
                return simpleItem;
            }
        };
        final ConfigurationAwareTestSimpleItem created = executeBlockInConfiguration(block, c);
        final IConfiguration s = getTestBaseline(c);
        final IConfiguration newStream = getTestStream(s);

        // Update the item in the new stream
        block = new IRepositoryRunnable<ConfigurationAwareTestSimpleItem>() {
            public ConfigurationAwareTestSimpleItem run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // updateTestSimpleItem saves in whichever configuration is current inside the
                // block, here newStream.
                ConfigurationAwareTestSimpleItem updated = updateTestSimpleItem(created, data1);
                return updated;
            }
        };
        final ConfigurationAwareTestSimpleItem updated = executeBlockInConfiguration(block, newStream);
        IRepositoryRunnable<String> block2 = new IRepositoryRunnable<String>() {
            public String run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Fetch the data in the current config
                ConfigurationAwareTestSimpleItem fetched =
                        (ConfigurationAwareTestSimpleItem) getRepoItemService().fetchItem(updated.getItemHandle(), IRepositoryItemService.COMPLETE);
                return fetched.getData();
            }
        };
        // block2 returns the fetched data, so the same read runs in c, the baseline and newStream
        // and is compared outside the blocks.
        String origStreamResult = executeBlockInConfiguration(block2, c);
        assertEquals(data0, origStreamResult);
        String baselineResult = executeBlockInConfiguration(block2, s);
        assertEquals(data0, baselineResult);
        String newStreamResult = executeBlockInConfiguration(block2, newStream);
        assertEquals(data1, newStreamResult);
    }

    public void testCreateLibraryOptIn() throws TeamRepositoryException {
        doTestCreateLibrary(true);
    }

    public void testCreateLibraryOptOut() throws TeamRepositoryException {
        doTestCreateLibrary(false);
    }

    /**
     * Creates an address and a library through item-type lookups in the test model's namespace and
     * saves both; there is no assertion, so the test passes when both saves complete without an
     * exception.
     */
    @SuppressWarnings("nls")
    private void doTestCreateLibrary(boolean optIn) throws TeamRepositoryException {
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // The item type is looked up by the model class name and the namespace, and
                // createItem returns a new unsaved item of that type.
                CAddress address = (CAddress)IItemType.IRegistry.INSTANCE.getItemType(ConfigawarePackage.eINSTANCE.getCAddress().getName(), "com.ibm.team.repository.tests.configaware").createItem(); //$NON-NLS-1$
                address.setStreet("123 Anywhere Lane"); //$NON-NLS-1$
                address.setCity("Apex"); //$NON-NLS-1$
                address.setState("NC"); //$NON-NLS-1$
                address.setZip("98765"); //$NON-NLS-1$
                // The address is saved first, and the saved copy returned by saveItem is the one
                // the library refers to.
                address = (CAddress)getUnlockedRepoItemService().saveItem(address);
                // CContactInfo comes from the model factory, not from the item-type registry, and
                // is never saved on its own; only the library save stores it.
                CContactInfo info = ConfigawareFactory.eINSTANCE.createCContactInfo();
                info.setPhone("919-555-1212"); //$NON-NLS-1$
                info.setEmail("email@example.org"); //$NON-NLS-1$
                CLibrary library = (CLibrary)IItemType.IRegistry.INSTANCE.getItemType(ConfigawarePackage.eINSTANCE.getCLibrary().getName(), "com.ibm.team.repository.tests.configaware").createItem(); //$NON-NLS-1$
                library.setContactInfo(info);
                library.setAddress(address);
                getUnlockedRepoItemService().saveItem(library);
                return null;
            }
        };
        executeTestForBlock(block, optIn);
    }
    
    /**
     * An auditable made in root is changed differently in two streams branched from the same
     * baseline. Root and the baseline keep origData while leaf1 and leaf2 each see only their own
     * edit, so parallel streams do not affect each other.
     */
    public void testForkSimpleItem() throws TeamRepositoryException {
        IConfiguration root = getRootTestStream(true);
        final String origData = uniqueName("testForkSimpleItem");
        final String data1 = uniqueName("testForkSimpleItem fork1");
        final String data2 = uniqueName("testForkSimpleItem fork2");
        IRepositoryRunnable<ConfigurationAwareTestAuditableHandle> block = new IRepositoryRunnable<ConfigurationAwareTestAuditableHandle>() {
            @SuppressWarnings("nls")
            public ConfigurationAwareTestAuditableHandle run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ConfigurationAwareTestAuditable item = createTestAuditable(origData, true);
                return (ConfigurationAwareTestAuditableHandle) item.getItemHandle();
            }
        };
        final ConfigurationAwareTestAuditableHandle h = executeBlockInConfiguration(block, root);
        IConfiguration baseline = getTestBaseline(root);
        IConfiguration leaf1 = getTestStream(baseline);
        block = new IRepositoryRunnable<ConfigurationAwareTestAuditableHandle>() {
            public ConfigurationAwareTestAuditableHandle run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Each leaf fetches the item by the handle from root, so its edit starts from the
                // baseline state visible in that leaf.
                ConfigurationAwareTestAuditable item = (ConfigurationAwareTestAuditable) getRepoItemService().fetchItem(h, IRepositoryItemService.COMPLETE);
                updateTestAuditable(item, data1);
                return null;
            }
        };
        executeBlockInConfiguration(block, leaf1);
        IConfiguration leaf2 = getTestStream(baseline);
        block = new IRepositoryRunnable<ConfigurationAwareTestAuditableHandle>() {
            public ConfigurationAwareTestAuditableHandle run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ConfigurationAwareTestAuditable item = (ConfigurationAwareTestAuditable) getRepoItemService().fetchItem(h, IRepositoryItemService.COMPLETE);
                updateTestAuditable(item, data2);
                return null;
            }
        };
        executeBlockInConfiguration(block, leaf2);

        // These calls run outside any block; the config overloads make each configuration current
        // only for the duration of the fetch.
        fetchAndValidateTestItem(h, root, origData);
        fetchAndValidateTestItem(h, baseline, origData);
        fetchAndValidateTestItem(h, leaf1, data1);
        fetchAndValidateTestItem(h, leaf2, data2);
    }

    /**
     * A person made in root gets one photo in leafStart and another in leafEnd, both streams
     * branched from the same baseline, with a baseline of each taken afterwards. Each stream and
     * its baseline must then return its own content.
     */
    @SuppressWarnings("nls")
    public void testConfigurationAwareContent() throws TeamRepositoryException {
        IConfiguration root = getRootTestStream(true);
        CPerson person = getModelUtils().personBuilder().buildIt(root);
        IConfiguration baseline = getTestBaseline(root);
        IConfiguration leafStart = getTestStream(baseline);
        String poemStart = "Oh freddled gruntbuggly, Thy micturitions are to me, As plurdled gabbleblotchits, On a lurgid bee";
        // storeText stores the string as plain-text content, and the returned IContent is then
        // attached to the person state.
        IContent contentStart = getService(IContentService.class).storeText("text/plain", poemStart, null);
        person = (CPerson) fetchItemInConfiguration(person.getItemHandle(), leafStart);
        person = (CPerson) person.getWorkingCopy();
        person.setPhoto(contentStart);
        saveItemInConfiguration(person, leafStart);
        IConfiguration baselineStart = getTestBaseline(leafStart);
        IConfiguration leafEnd = getTestStream(baseline);
        String poemEnd = "Or else I shall rend thee in the gobberwarts with my blurglecruncheon, See if I don't.";
        IContent contentEnd = getService(IContentService.class).storeText("text/plain", poemEnd, null);
        // Only the handle of the person saved in leafStart is used, so leafEnd starts from the
        // baseline state, without leafStart's photo.
        person = (CPerson) fetchItemInConfiguration(person.getItemHandle(), leafEnd);
        person = (CPerson) person.getWorkingCopy();
        person.setPhoto(contentEnd);
        saveItemInConfiguration(person, leafEnd);
        IConfiguration baselineEnd = getTestBaseline(leafEnd);

        // Verify fetches of the stateful content in each configuration
        person = (CPerson) fetchItemInConfiguration(person.getItemHandle(), leafStart);
        assertStringContentMatches(person.getPhoto(), poemStart);
        person = (CPerson) fetchItemInConfiguration(person.getItemHandle(), baselineStart);
        assertStringContentMatches(person.getPhoto(), poemStart);
        person = (CPerson) fetchItemInConfiguration(person.getItemHandle(), leafEnd);
        assertStringContentMatches(person.getPhoto(), poemEnd);
        person = (CPerson) fetchItemInConfiguration(person.getItemHandle(), baselineEnd);
        assertStringContentMatches(person.getPhoto(), poemEnd);
    }

    /**
     * Streams the content into memory and decodes it as UTF-8 before comparing the whole string;
     * extra or missing bytes fail the equality.
     */
    private void assertStringContentMatches(IContent content, String expected) throws TeamRepositoryException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        getService(IContentService.class).retrieveContent(content, baos);
        String contentString = new String(baos.toByteArray(), Charset.forName("UTF-8")); //$NON-NLS-1$
        assertEquals(expected, contentString);
    }

    public void testSaveStateExtensionOptIn() throws TeamRepositoryException {
        doTestSaveStateExtension(true);
    }

    public void testSaveStateExtensionOptOut() throws TeamRepositoryException {
        doTestSaveStateExtension(false);
    }
    
    /**
     * Builds a person with one string extension, then saves an unchanged working copy; the test
     * passes if re-saving a state that carries an extension raises no exception.
     */
    private void doTestSaveStateExtension(boolean optIn) throws TeamRepositoryException {
        IConfiguration stream = getRootTestStream(optIn);
        CPerson person = getModelUtils().personBuilder().addStringExtension("key", "value").buildIt(stream);
        person = (CPerson) person.getWorkingCopy();
        saveItemInConfiguration(person, stream);
    }

    // This is a test of the basic CRUD capabilities of the service, apart from any configuration aware behavior
    public void testBasicDeleteSimpleItemOptIn() throws TeamRepositoryException {
        doTestBasicDeleteSimpleItem(true);
    }

    public void testBasicDeleteSimpleItemOptOut() throws TeamRepositoryException {
        doTestBasicDeleteSimpleItem(false);
    }

    /**
     * Deletes a book in a single stream and checks that the item can no longer be fetched there
     * and that a title query returns no rows.
     */
    private void doTestBasicDeleteSimpleItem(boolean optIn) throws TeamRepositoryException {
        IConfiguration stream = getRootTestStream(optIn);
        // A fresh UUID as title lets the query below match this book and nothing else.
        String title = UUID.generate().getUuidValue();
        CBook book = getModelUtils().bookBuilder().title(title).buildIt(stream);
        CBookHandle bookHandle = (CBookHandle) book.getItemHandle();
        deleteItemInStream(bookHandle, stream);

        try {
            fetchItemInConfiguration(bookHandle, stream);
            // fail throws an assertion error, which the catch of ItemNotFoundException does not
            // intercept, so a successful fetch is reported.
            fail("Successfully fetched deleted item"); //$NON-NLS-1$
        } catch (ItemNotFoundException e) {
            // Expected
        }

        queryForBookInConfig(title, stream, false);
    }
    
    /**
     * Baselines are taken just before and just after the delete, with a child stream on each. The
     * book must stay fetchable and queryable in the before baseline and its child, and be gone
     * from the stream, the after baseline and that baseline's child.
     */
    @SuppressWarnings("nls")
    public void testDeleteSimpleItem() throws TeamRepositoryException {
        IConfiguration stream = getRootTestStream(true);
        String title = UUID.generate().getUuidValue();
        CBook book = getModelUtils().bookBuilder().title(title).buildIt(stream);
        CBookHandle bookHandle = (CBookHandle) book.getItemHandle();

        IConfiguration baselineBeforeDelete = getTestBaseline(stream);
        deleteItemInStream(bookHandle, stream);
        IConfiguration baselineAfterDelete = getTestBaseline(stream);

        /* Create child stream on both sides of the delete baseline.
         * That way we can verify the delete baseline and ensure the item
         * stays deleted in children of the delete baseline.
         */
        IConfiguration childStreamBeforeDelete = getTestStream(baselineBeforeDelete);
        IConfiguration childStreamAfterDelete = getTestStream(baselineAfterDelete);

        // assertNotNull covers a null return; an ItemNotFoundException here would also fail the
        // test, since nothing catches it.
        assertNotNull(fetchItemInConfiguration(bookHandle, baselineBeforeDelete));
        assertNotNull(fetchItemInConfiguration(bookHandle, childStreamBeforeDelete));

        try {
            fetchItemInConfiguration(bookHandle, stream);
            fail("Successfully fetched deleted item"); //$NON-NLS-1$
        } catch (ItemNotFoundException e) {
            // Expected
        }

        try {
            fetchItemInConfiguration(bookHandle, baselineAfterDelete);
            fail("Successfully fetched deleted item"); //$NON-NLS-1$
        } catch (ItemNotFoundException e) {
            // Expected
        }

        // Clean the transaction cache.
        clearTxnCache();
        // With the cache dropped, this lookup in the child of the after-delete baseline has to
        // find the deletion in stored data, not in anything cached by earlier fetches.
        try {
            fetchItemInConfiguration(bookHandle, childStreamAfterDelete);
            fail("Successfully fetched deleted item"); //$NON-NLS-1$
        } catch (ItemNotFoundException e) {
            // Expected
        }

        // The query checks mirror the fetch checks: a row is expected only in the before-delete
        // baseline and its child stream.
        queryForBookInConfig(title, baselineBeforeDelete, true);
        queryForBookInConfig(title, childStreamBeforeDelete, true);
        queryForBookInConfig(title, stream, false);
        queryForBookInConfig(title, baselineAfterDelete, false);
        queryForBookInConfig(title, childStreamAfterDelete, false);
    }

    @SuppressWarnings("nls")
    public void testDeleteHistorySingleConfigOptIn() throws TeamRepositoryException {
        doTestDeleteHistorySingleConfig(true);
    }

    @SuppressWarnings("nls")
    public void testDeleteHistorySingleConfigOptOut() throws TeamRepositoryException {
        doTestDeleteHistorySingleConfig(false);
    }

    /**
     * Four states are made: the first with dirtyStreetValue, two plain updates, and a last one
     * with cleanStreetValue. deleteHistory must drop the three older states and leave only the
     * current one, whose street is still the clean value.
     */
    @SuppressWarnings("nls")
    private void doTestDeleteHistorySingleConfig(boolean optIn) throws TeamRepositoryException {
        IConfiguration stream = getRootTestStream(optIn);
        final String dirtyStreetValue = UUID.generate().getUuidValue();
        final String cleanStreetValue = UUID.generate().getUuidValue();

        CAddress address = getModelUtils().addressBuilder().street(dirtyStreetValue).buildIt(stream);
        address = getModelUtils().addressUpdater(address).updateIt(stream);
        address = getModelUtils().addressUpdater(address).updateIt(stream);
        address = getModelUtils().addressUpdater(address).street(cleanStreetValue).updateIt(stream);
        
        final IAuditableHandle addressHandle = (IAuditableHandle) address.getItemHandle();

        IRepositoryRunnable<Void> block = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Verify that all state is present
                assertEquals(4, getRepoItemService().fetchAllStates(addressHandle).length);

                // Delete the history
                getUnlockedRepoItemService().deleteHistory(addressHandle);
                // Verify that it did as expected
                assertEquals(1, getRepoItemService().fetchAllStates(addressHandle).length);

                CAddress postDeleteHistoryAddress = (CAddress)getRepoItemService().fetchItem(addressHandle, IRepositoryItemService.COMPLETE);
                assertEquals(cleanStreetValue, postDeleteHistoryAddress.getStreet());

                return null;
            }
        };
        executeBlockInConfiguration(block, stream);
    }

    @SuppressWarnings("nls")
    public void testDeleteHistorySingleConfigUsingSaveItemInTxnOptIn() throws TeamRepositoryException {
        doTestDeleteHistorySingleConfigUsingSaveItemInTxn(true);
    }

    @SuppressWarnings("nls")
    public void testDeleteHistorySingleConfigUsingSaveItemInTxnOptOut() throws TeamRepositoryException {
        doTestDeleteHistorySingleConfigUsingSaveItemInTxn(false);
    }

    /**
     * Three states are stored first; the block then saves a fourth with saveItemInTxn and calls
     * deleteHistory on the handle it returns, in the same transaction. Afterwards only one state
     * may remain, carrying the clean street.
     */
    @SuppressWarnings("nls")
    private void doTestDeleteHistorySingleConfigUsingSaveItemInTxn(boolean optIn) throws TeamRepositoryException {
        IConfiguration stream = getRootTestStream(optIn);
        // The dirty and clean prefixes make the two street values recognizable in assertion
        // output.
        final String dirtyStreetValue = "dirty" + UUID.generate().getUuidValue();
        final String cleanStreetValue = "clean" + UUID.generate().getUuidValue();

        CAddress address = getModelUtils().addressBuilder().street(dirtyStreetValue).buildIt(stream);
        address = getModelUtils().addressUpdater(address).updateIt(stream);
        address = getModelUtils().addressUpdater(address).updateIt(stream);
        final IAuditableHandle addressHandle = (IAuditableHandle) address.getItemHandle();

        final CAddress finalAddress = address;
        IRepositoryRunnable<Void> deleteHistoryBlock = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Make one final change in this transaction then clean up its history
                CAddress workingAddress = (CAddress) finalAddress.getWorkingCopy();
                workingAddress.setStreet(cleanStreetValue);
                CAddressHandle newHandle = (CAddressHandle) getUnlockedRepoItemService().saveItemInTxn(workingAddress);
                getUnlockedRepoItemService().deleteHistory(newHandle);
                return null;
            }
        };
        executeBlockInConfiguration(deleteHistoryBlock, stream);

        IRepositoryRunnable<Void> validateBlock = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Verify that only the current state remains
                assertEquals(1, getRepoItemService().fetchAllStates(addressHandle).length);

                CAddress postDeleteHistoryAddress = (CAddress)getRepoItemService().fetchItem(addressHandle, IRepositoryItemService.COMPLETE);
                assertEquals(cleanStreetValue, postDeleteHistoryAddress.getStreet());
                return null;
            }
        };
        executeBlockInConfiguration(validateBlock, stream);
    }

    /**
     * History spans three configurations: the first state sits in root and the baseline, root gets
     * one more state, and the child stream from the baseline adds two. In the child fetchAllStates
     * sees three: the first state and the child's two. deleteHistory runs there, and after cleanup
     * the same check expects one state with the clean street in the child, the baseline and root.
     */
    @SuppressWarnings("nls")
    public void testDeleteHistory() throws TeamRepositoryException {
        IConfiguration rootStream = getRootTestStream(true);
        final String baselineDirtyStreetValue = UUID.generate().getUuidValue();
        final String rootDirtyStreetValue = UUID.generate().getUuidValue();
        final String childDirtyStreetValue = UUID.generate().getUuidValue();
        final String cleanStreetValue = UUID.generate().getUuidValue();

        CAddress origAddress = getModelUtils().addressBuilder().street(baselineDirtyStreetValue).buildIt(rootStream);
        IConfiguration baseline = getTestBaseline(rootStream);

        // Create some more state in the root stream
        getModelUtils().addressUpdater(origAddress).street(rootDirtyStreetValue).updateIt(rootStream);

        IConfiguration childStream = getTestStream(baseline);

        // Add some more state in the child stream, and then clean it
        CAddress address2 = getModelUtils().addressUpdater(origAddress).street(childDirtyStreetValue).updateIt(childStream);
        address2 = getModelUtils().addressUpdater(address2).street(cleanStreetValue).updateIt(childStream);

        final IAuditableHandle addressHandle = (IAuditableHandle) address2.getItemHandle();
        IRepositoryRunnable<Void> deleteHistoryBlock = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Verify that all state is present in the child stream
                assertEquals(3, getRepoItemService().fetchAllStates(addressHandle).length);

                // Delete the history in the child stream
                getUnlockedRepoItemService().deleteHistory(addressHandle);
                return null;
            }
        };
        executeBlockInConfiguration(deleteHistoryBlock, childStream);
        
        // Complete pending deletions now
        getService(IItemCleanupService.class).completePartialItemDeletions();

        // completePartialItemDeletions runs before these checks so deletion work left pending by
        // deleteHistory is finished when the blocks read back.
        IRepositoryRunnable<Void> verifyBlock = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Verify that only the current state remains
                assertEquals(1, getRepoItemService().fetchAllStates(addressHandle).length);

                CAddress postDeleteHistoryAddress = (CAddress)getRepoItemService().fetchItem(addressHandle, IRepositoryItemService.COMPLETE);
                assertEquals(cleanStreetValue, postDeleteHistoryAddress.getStreet());
                return null;
            }
        };
        // Verify the result in the child stream...
        executeBlockInConfiguration(verifyBlock, childStream);
        // ...the baseline...
        executeBlockInConfiguration(verifyBlock, baseline);
        // ...and the root stream.
        executeBlockInConfiguration(verifyBlock, rootStream);
    }

    /**
     * Builds an item query on CBook comparing the title to a string parameter, runs it in config,
     * and asserts whether any row comes back.
     */
    @SuppressWarnings("nls")
    private void queryForBookInConfig(String title, IConfiguration config, boolean expected) throws TeamRepositoryException {
        BaseCBookQueryModel.CBookQueryModel m = BaseCBookQueryModel.CBookQueryModel.ROOT;
        final IItemQuery q = IItemQuery.FACTORY.newInstance(m);
        q.filter(m.title()._eq(q.newStringArg()));

        executeBlockInConfiguration(new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // The title is bound as the query argument, and the result is closed in finally
                // even when the assertion fails.
                IItemQueryResult result = getServerQueryService().queryItems(q, new Object[] {title});
                try {
                    assertEquals(expected, result.hasNext());
                } finally {
                    result.close();
                }
                return null;
            }
        }, config);
    }

    @SuppressWarnings("nls")
    public void testDeleteAllStatesSingleConfigOptIn() throws TeamRepositoryException {
        doTestDeleteAllStatesSingleConfig(true);
    }

    @SuppressWarnings("nls")
    public void testDeleteAllStatesSingleConfigOptOut() throws TeamRepositoryException {
        doTestDeleteAllStatesSingleConfig(false);
    }

    /**
     * Four states are made in one stream. Inside the block deleteAllStates removes them and
     * fetchAllStates must then throw ItemNotFoundException. After the block, pending deletions are
     * completed and a direct SQL count confirms that no ITEM_STATES row remains for the item id.
     */
    @SuppressWarnings("nls")
    private void doTestDeleteAllStatesSingleConfig(boolean optIn) throws TeamRepositoryException {
        IConfiguration stream = getRootTestStream(optIn);

        CAddress address = getModelUtils().addressBuilder().buildIt(stream);
        address = getModelUtils().addressUpdater(address).updateIt(stream);
        address = getModelUtils().addressUpdater(address).updateIt(stream);
        address = getModelUtils().addressUpdater(address).updateIt(stream);
        
        final IConfigurationAwareItemHandle addressHandle = (IConfigurationAwareItemHandle) address.getItemHandle();

        IRepositoryRunnable<Void> block = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Verify that all state is present
                assertEquals(4, getRepoItemService().fetchAllStates((IAuditableHandle)addressHandle).length);

                getUnlockedConfigurationAwareRepositoryItemService().deleteAllStates(addressHandle);

                try {
                    IAuditableHandle[] handles = getRepoItemService().fetchAllStates((IAuditableHandle)addressHandle);
                    fail("Should not have found any states of item " + addressHandle.getItemId().getUuidValue() //$NON-NLS-1$
                            + " but instead found " + handles.length); //$NON-NLS-1$
                } catch (ItemNotFoundException e) {
                    // Expected
                }

                return null;
            }
        };
        executeBlockInConfiguration(block, stream);
        getService(IItemCleanupService.class).completePartialItemDeletions();
        assertNoStateRemains(address.getItemId());
    }

    /**
     * deleteAllStates is called outside any block, on an item whose states lie in root, a baseline
     * and a child stream. The same check then runs in each of the three, expecting
     * ItemNotFoundException, followed by cleanup and the SQL count of leftover states.
     */
    @SuppressWarnings("nls")
    public void testDeleteAllStates() throws TeamRepositoryException {
        IConfiguration rootStream = getRootTestStream(true);
        final String baselineDirtyStreetValue = UUID.generate().getUuidValue();
        final String rootDirtyStreetValue = UUID.generate().getUuidValue();
        final String childDirtyStreetValue = UUID.generate().getUuidValue();
        final String cleanStreetValue = UUID.generate().getUuidValue();

        CAddress origAddress = getModelUtils().addressBuilder().street(baselineDirtyStreetValue).buildIt(rootStream);
        IConfiguration baseline = getTestBaseline(rootStream);

        // Create some more state in the root stream
        getModelUtils().addressUpdater(origAddress).street(rootDirtyStreetValue).updateIt(rootStream);

        IConfiguration childStream = getTestStream(baseline);

        // Add some more state in the child stream, and then clean it
        CAddress address2 = getModelUtils().addressUpdater(origAddress).street(childDirtyStreetValue).updateIt(childStream);
        address2 = getModelUtils().addressUpdater(address2).street(cleanStreetValue).updateIt(childStream);

        final IConfigurationAwareItemHandle addressHandle = (IConfigurationAwareItemHandle) address2.getItemHandle();
        getUnlockedConfigurationAwareRepositoryItemService().deleteAllStates(addressHandle);

        IRepositoryRunnable<Void> block = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Verify that all state is destroyed
                try {
                    IAuditableHandle[] handles = getRepoItemService().fetchAllStates((IAuditableHandle)addressHandle);
                    fail("Should not have found any states of item " + addressHandle.getItemId().getUuidValue() //$NON-NLS-1$
                            + " but instead found " + handles.length); //$NON-NLS-1$
                } catch (ItemNotFoundException e) {
                    // Expected
                }
                return null;
            }
        };
        executeBlockInConfiguration(block, rootStream);
        executeBlockInConfiguration(block, baseline);
        executeBlockInConfiguration(block, childStream);
        getService(IItemCleanupService.class).completePartialItemDeletions();
        assertNoStateRemains(address2.getItemId());
    }

    /**
     * Three deletions with direct checks of child tables: a library with book, member, event and
     * contact collections, then a person with a string-extension collection, then an office with a
     * furniture child. For each, the rows to watch are gathered before deleteAllStates, because
     * addChildRows reads collection ids from parent rows the deletion later removes.
     */
    @SuppressWarnings("nls")
    public void testDeleteAllStatesWithChildCollections() throws TeamRepositoryException {
        IConfiguration rootStream = getRootTestStream(true);
        // Create a library and several of its child collections
        CBook book1 = getModelUtils().bookBuilder().buildIt(rootStream);
        CBook book2 = getModelUtils().bookBuilder().buildIt(rootStream);
        CPerson person = getModelUtils().personBuilder().addStringExtension("key", "value").buildIt(rootStream);
        Rating rating = getModelUtils().ratingBuilder().buildIt();
        // Ratings, events, websites and contact info are built with no configuration argument;
        // they reach the repository only through the library they are added to.
        CEvent event = getModelUtils().eventBuilder().addPerson(person).addRating(rating).buildIt();
        Website website = getModelUtils().websiteBuilder().buildIt();
        CContactInfo contactInfo = getModelUtils().contactInfoBuilder().addWebsite(website).buildIt();
        CLibrary library = getModelUtils().libraryBuilder().addBook(book1).addBook(book2).addMember(person).addEvent(event).contactInfo(contactInfo).buildIt(rootStream);

        IConfiguration baseline = getTestBaseline(rootStream);

        // Add another state in the root stream
        CBook book3 = getModelUtils().bookBuilder().buildIt(rootStream);
        // A second library state in root, after the baseline, so both a baseline-held state and a
        // stream-only state exist when everything is deleted.
        getModelUtils().libraryUpdater(library).addBook(book3).updateIt(rootStream);

        CLibraryHandle libraryHandle = (CLibraryHandle) library.getItemHandle();
        // Keys are collected before the delete; collecting them afterwards would fail
        // addChildRows' check that parent rows exist.
        List<QueryTableKeyStruct> queryTableKeys = getLibraryQueryTableKeys(libraryHandle);
        getUnlockedConfigurationAwareRepositoryItemService().deleteAllStates(library);

        assertNoStatesFetched(libraryHandle, rootStream);
        assertNoStatesFetched(libraryHandle, baseline);
        getService(IItemCleanupService.class).completePartialItemDeletions();
        assertTablesCleared(queryTableKeys);

        /*
         * Run another test deleting a person, where the person
         * also has a collection that needs to be cleaned up.
         */
        queryTableKeys = getPersonQueryTableKeys(person);
        // The person was also a member of the deleted library; its own states and the rows of its
        // string-extension collection are checked the same way.
        getUnlockedConfigurationAwareRepositoryItemService().deleteAllStates(person);

        assertNoStatesFetched(person, rootStream);
        assertNoStatesFetched(person, baseline);
        getService(IItemCleanupService.class).completePartialItemDeletions();
        assertTablesCleared(queryTableKeys);

        /*
         * Run another test deleting an object which has single valued
         * children.
         */
        CFurniture furniture = getModelUtils().furnitureBuilder().buildIt(rootStream);
        COffice office = getModelUtils().officeBuilder().addFurniture(furniture).buildIt(rootStream);
        // A fresh baseline holds the office state, so the deletion has to reach a baseline-held
        // state here too.
        IConfiguration baseline2 = getTestBaseline(rootStream);
        queryTableKeys = getOfficeQueryTableKeys(office);
        getUnlockedConfigurationAwareRepositoryItemService().deleteAllStates(office);
        assertNoStatesFetched(office, rootStream);
        assertNoStatesFetched(office, baseline2);
        getService(IItemCleanupService.class).completePartialItemDeletions();
        assertTablesCleared(queryTableKeys);
    }


    /**
     * One row filter for a cleanup check: a table and column given as rewriter names, which
     * assertTableCleared wraps in braces, and the value that no row may still hold.
     */
    private static class QueryTableKeyStruct {
        public final String tableName;
        public final String columnName;
        public final String keyValue;

        public QueryTableKeyStruct(String t, String c, String k) {
            tableName = t;
            columnName = c;
            keyValue = k;
        }
    }

    /**
     * Watch list for a library: its ITEM_STATES rows by item id, its own rows in the library
     * table, and the rows of its BOOKS, EVENTS and MEMBERS collection tables, keyed by the
     * collection ids the library rows hold.
     */
    @SuppressWarnings("nls")
    private List<QueryTableKeyStruct> getLibraryQueryTableKeys(CLibraryHandle libraryHandle) throws TeamRepositoryException {
        String itemId = libraryHandle.getItemId().getUuidValue();
        List<QueryTableKeyStruct> keys = new LinkedList<QueryTableKeyStruct>();

        keys.add(new QueryTableKeyStruct("REPOSITORY.ITEM_STATES", "KEY_UUID", itemId));
        keys.add(new QueryTableKeyStruct("CONFIGAWARE.CLIBRARY", "itemId", itemId));

        // BOOKS
        addChildRows(keys, itemId, "CONFIGAWARE.CLIBRARY", "BOOKS", "itemId", "CONFIGAWARE.CLIBRARY.BOOKS", "JZ_PARENT_ID");

        // EVENTS
        addChildRows(keys, itemId, "CONFIGAWARE.CLIBRARY", "EVENTS", "itemId", "CONFIGAWARE.CLIBRARY.EVENTS", "JZ_PARENT_ID");

        // MEMBERS
        addChildRows(keys, itemId, "CONFIGAWARE.CLIBRARY", "MEMBERS", "itemId", "CONFIGAWARE.CLIBRARY.MEMBERS", "JZ_PARENT_ID");

        return keys;
    }

    /**
     * Watch list for a person: ITEM_STATES, its own table rows, and the rows of its
     * stringExtensions collection table.
     */
    @SuppressWarnings("nls")
    private List<QueryTableKeyStruct> getPersonQueryTableKeys(CPersonHandle personHandle) throws TeamRepositoryException {
        String itemId = personHandle.getItemId().getUuidValue();
        List<QueryTableKeyStruct> keys = new LinkedList<QueryTableKeyStruct>();

        keys.add(new QueryTableKeyStruct("REPOSITORY.ITEM_STATES", "KEY_UUID", itemId));
        keys.add(new QueryTableKeyStruct("CONFIGAWARE.CPERSON", "itemId", itemId));

        // stringExtensions
        addChildRows(keys, itemId, "CONFIGAWARE.CPERSON", "stringExtensions", "itemId", "CONFIGAWARE.CPERSON.stringExtensions", "JZ_PARENT_ID");

        return keys;
    }

    /**
     * Watch list for an office: ITEM_STATES, rows in the CONFIGAWARE.CCAPITAL table keyed by
     * itemId, and furniture child rows found through the COfficeFurniture column of that table.
     */
    @SuppressWarnings("nls")
    private List<QueryTableKeyStruct> getOfficeQueryTableKeys(COfficeHandle officeHandle) throws TeamRepositoryException {
        String itemId = officeHandle.getItemId().getUuidValue();
        List<QueryTableKeyStruct> keys = new LinkedList<QueryTableKeyStruct>();

        keys.add(new QueryTableKeyStruct("REPOSITORY.ITEM_STATES", "KEY_UUID", itemId));
        keys.add(new QueryTableKeyStruct("CONFIGAWARE.CCAPITAL", "itemId", itemId));

        // COfficeFurniture
        addChildRows(keys, itemId, "CONFIGAWARE.CCAPITAL", "COfficeFurniture", "itemId", "CONFIGAWARE.COFFICE.FURNITURE", "JZ_PARENT_ID");

        return keys;
    }
    
    /**
     * Reads each parent row's collection id for the given key and adds one watch entry per value,
     * aimed at the child table's parent-link column; with two stored library rows, for example,
     * two ids come back and two entries are added. At least one row must match, so this has to run
     * while the parent rows still exist.
     */
    @SuppressWarnings("nls")
    private void addChildRows(final List<QueryTableKeyStruct> keys,
            final String key, final String tableName, final String collectionIdColName,
            final String keyColName, final String childTableName, final String parentLinkColName)
            throws TeamRepositoryException {

        // The pattern uses braced names that getQueryRewriter turns into real table and column
        // names; only the key is bound as a parameter.
        String findCollectionIdPatternSql =
                String.format("select {%s} from {%s} where {%s}=?", collectionIdColName, tableName, keyColName);
        final String findCollectionIdSql = getQueryRewriter().rewriteQuery(findCollectionIdPatternSql);

        final IRepositoryRunnable block = new IRepositoryRunnable<Object>() {
            public Object run(IRepositoryDataMediator txMediator)
                    throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                PreparedStatement ps = null;
                ResultSet rs = null;
                try {
                    // The statement runs on the transaction's own connection, taken from the RDB
                    // mediator that the cast assumes.
                    ps = mediator.getTxConnection().prepareStatement(findCollectionIdSql);
                    ps.setString(1, key);

                    rs = ps.executeQuery();
                    boolean foundResult = false;
                    while (rs.next()) {
                        foundResult = true;
                        String collectionId = rs.getString(1);
                        keys.add(new QueryTableKeyStruct(childTableName, parentLinkColName, collectionId));
                    }
                    // An empty result fails here, naming the parent table, instead of silently
                    // adding no child keys.
                    assertTrue("Did not find expected data in table " + tableName, foundResult);
                } catch (SQLException e) {
                    // SQLException is wrapped so the runnable can throw it as a
                    // TeamRepositoryException.
                    throw TeamRepositoryExceptionHelper.wrapException(e);
                } finally {
                    // The result set is closed before its statement.
                    DbUtil.close(rs);
                    DbUtil.close(ps);
                }
                return null;
            }
        };
        // The lookup runs in its own transaction with true as the first argument, the same form
        // used by each direct SQL read in this class.
        getService(IInternalTransactionService.class).runInTransaction(true, block);
    }


    /**
     * Runs fetchAllStates for the handle in config and passes only if ItemNotFoundException is
     * thrown; a returned array, even an empty one, fails with its length in the message.
     */
    @SuppressWarnings("nls")
    private void assertNoStatesFetched(final IAuditableHandle handle, IConfiguration config) throws TeamRepositoryException {
        // Verify there are no states in this configuration.
        IRepositoryRunnable<Void> block = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                try {
                    IAuditableHandle[] handles = getRepoItemService().fetchAllStates(handle);
                    fail("Should not have found any states of item " + handle.getItemId().getUuidValue() //$NON-NLS-1$
                            + " but instead found " + handles.length); //$NON-NLS-1$
                } catch (ItemNotFoundException e) {
                    // Expected
                }
                return null;
            }
        };

        executeBlockInConfiguration(block, config);
    }

    /**
     * count(*) gives exactly one row, so the check expects one row holding 0 and no second row;
     * any leftover ITEM_STATES entry for the item id makes the count non-zero.
     */
    @SuppressWarnings("nls")
    private void assertNoStateRemains(final UUID itemId) throws TeamRepositoryException {
        String findStateSql =
                getQueryRewriter().rewriteQuery("select count(*) from {REPOSITORY.ITEM_STATES} where {KEY_UUID}=?");
        IRepositoryRunnable block = new IRepositoryRunnable<Object>() {
            public Object run(IRepositoryDataMediator txMediator)
                    throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                PreparedStatement ps = null;
                ResultSet rs = null;
                try {
                    ps = mediator.getTxConnection().prepareStatement(findStateSql);
                    ps.setString(1, itemId.getUuidValue());
                    rs = ps.executeQuery();
                    assertTrue(rs.next());
                    int rowCount = rs.getInt(1);
                    assertEquals(0, rowCount);
                    assertFalse(rs.next());
                } catch (SQLException e) {
                    throw TeamRepositoryExceptionHelper.wrapException(e);
                } finally {
                    DbUtil.close(rs);
                    DbUtil.close(ps);
                }
                return null;
            }
        };
        getService(IInternalTransactionService.class).runInTransaction(true, block);
    }

    /**
     * Checks each watch entry in turn, each in its own transaction; the first entry with rows left
     * fails and stops the loop.
     */
    @SuppressWarnings("nls")
    private void assertTablesCleared(List<QueryTableKeyStruct> queryTableKeys)
            throws TeamRepositoryException {

        for (final QueryTableKeyStruct queryTableKey : queryTableKeys) {

            assertTableCleared(queryTableKey);

        }
    }

    /**
     * Counts rows whose column equals the entry's value after rewriting the braced names; the
     * single count row must hold 0.
     */
    @SuppressWarnings("nls")
    private void assertTableCleared(final QueryTableKeyStruct queryTableKey)
            throws TeamRepositoryException {
        String sqlPattern =
                String.format("select count(*) from {%s} where {%s}=?",
                        queryTableKey.tableName, queryTableKey.columnName);
        final String sql = getQueryRewriter().rewriteQuery(sqlPattern);

        IRepositoryRunnable block = new IRepositoryRunnable<Object>() {
            public Object run(IRepositoryDataMediator txMediator)
                    throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                PreparedStatement ps = null;
                ResultSet rs = null;
                try {
                    ps = mediator.getTxConnection().prepareStatement(sql);
                    ps.setString(1, queryTableKey.keyValue);
                    rs = ps.executeQuery();
                    assertTrue(rs.next());
                    int rowCount = rs.getInt(1);
                    assertEquals(0, rowCount);
                    assertFalse(rs.next());
                } catch (SQLException e) {
                    throw TeamRepositoryExceptionHelper.wrapException(e);
                } finally {
                    DbUtil.close(rs);
                    DbUtil.close(ps);
                }
                return null;
            }
        };

        getService(IInternalTransactionService.class).runInTransaction(true, block);
    }

    /**
     * A person gets three photo contents over three states, with a baseline after the second.
     * After deleteAllStates and cleanup there must be no fetchable state, no ITEM_STATES row and
     * no CONTENT_STORAGE row owned by the item.
     */
    @SuppressWarnings("nls")
    public void testDeleteAllStatesWithContent() throws TeamRepositoryException {
        IConfiguration stream = getRootTestStream(true);
        String swedishChef1 = "The flim is okee-dokee.  Flim is rooling!";
        String swedishChef2 = "Gersh gurndy morn-dee burn-dee, burn-dee, flip-flip-flip-flip-flip-flip-flip-flip-flip.";
        String swedishChef3 = "Shern de shern de herf! Sher de chicky en de farney hug!";

        IContent content1 = getService(IContentService.class).storeText("text/plain", swedishChef1, null);
        IContent content2 = getService(IContentService.class).storeText("text/plain", swedishChef2, null);
        IContent content3 = getService(IContentService.class).storeText("text/plain", swedishChef3, null);

        CPerson person = getModelUtils().personBuilder().photo(content1).buildIt(stream);
        person = getModelUtils().personUpdater(person).photo(content2).updateIt(stream);

        // The baseline is not used again; it keeps the second state, and its content, held by a
        // baseline when the item is deleted.
        getTestBaseline(stream);

        person = getModelUtils().personUpdater(person).photo(content3).updateIt(stream);

        getUnlockedConfigurationAwareRepositoryItemService().deleteAllStates(person);

        getService(IItemCleanupService.class).completePartialItemDeletions();

        assertNoStatesFetched(person, stream);
        assertNoStateRemains(person.getItemId());
        assertContentRemoved(person.getItemId().getUuidValue());
    }

    /**
     * Counts content rows whose owner is the given item id; zero means the stored photo contents
     * went with the states.
     */
    @SuppressWarnings("nls")
    private void assertContentRemoved(final String itemId) throws TeamRepositoryException {
        String sql =
                getQueryRewriter().rewriteQuery("select count(*) from {REPOSITORY.CONTENT_STORAGE} where {OWNER_ITEM_UUID}=?");
        IRepositoryRunnable block = new IRepositoryRunnable<Object>() {
            public Object run(IRepositoryDataMediator txMediator)
                    throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                PreparedStatement ps = null;
                ResultSet rs = null;
                try {
                    ps = mediator.getTxConnection().prepareStatement(sql);
                    ps.setString(1, itemId);
                    rs = ps.executeQuery();
                    assertTrue(rs.next());
                    int rowCount = rs.getInt(1);
                    assertEquals(0, rowCount);
                    assertFalse(rs.next());
                } catch (SQLException e) {
                    throw TeamRepositoryExceptionHelper.wrapException(e);
                } finally {
                    DbUtil.close(rs);
                    DbUtil.close(ps);
                }
                return null;
            }
        };

        getService(IInternalTransactionService.class).runInTransaction(true, block);
    }

    public void testPredecessorConfigurationOptIn() throws TeamRepositoryException {
        doTestPredecessorConfiguration(true);
    }

    public void testPredecessorConfigurationOptOut() throws TeamRepositoryException {
        doTestPredecessorConfiguration(false);
    }

    /**
     * Two root streams: one holds the address, the other is named as its predecessor
     * configuration. The link is set on the current state inside a block, is still reported in
     * later reads outside it, and is not reported for the state made by a later update, so it
     * belongs to one state rather than to the item.
     */
    @SuppressWarnings("nls")
    private void doTestPredecessorConfiguration(boolean optIn) throws TeamRepositoryException {
        final IConfiguration stream = getRootTestStream(optIn);
        final IConfiguration predecessor = getRootTestStream(optIn);
        final CAddress address = getModelUtils().addressBuilder().buildIt(stream);
        IRepositoryRunnable<Void> block = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Before anything is set, the list for address's state in stream is empty.
                List<IConfigurationAwareRepositoryItemService.ConfigurationAndTimestamp> fetchedPredecessors = getService(IConfigurationAwareRepositoryItemService.class).getPredecessorConfigurations(address, stream);
                assertEquals(0, fetchedPredecessors.size());
                getService(IConfigurationAwareRepositoryItemService.class).setPredecessorConfiguration(address, predecessor);
                fetchedPredecessors = getService(IConfigurationAwareRepositoryItemService.class).getPredecessorConfigurations(address, stream);
                assertEquals(1, fetchedPredecessors.size());
                // Each entry pairs a configuration with a timestamp; only the configuration's
                // identity is compared.
                assertTrue(fetchedPredecessors.get(0).configuration.sameItemId(predecessor));
                return null;
            }
        };
        executeBlockInConfiguration(block, stream);
        CAddress updatedAddress = getModelUtils().addressUpdater(address).updateIt(stream);
        // Now check back outside of that block to ensure this works across txns
        List<IConfigurationAwareRepositoryItemService.ConfigurationAndTimestamp> fetchedPredecessors = getService(IConfigurationAwareRepositoryItemService.class).getPredecessorConfigurations(address, stream);
        assertEquals(1, fetchedPredecessors.size());

        // Now verify that a later update means it no longer exists.
        fetchedPredecessors = getService(IConfigurationAwareRepositoryItemService.class).getPredecessorConfigurations(updatedAddress, stream);
        assertEquals(0, fetchedPredecessors.size());
    }

    public void testPredecessorConfigurationWithPendingStatesOptIn() throws TeamRepositoryException {
        doTestPredecessorConfigurationWithPendingStates(true);
    }

    public void testPredecessorConfigurationWithPendingStatesOptOut() throws TeamRepositoryException {
        doTestPredecessorConfigurationWithPendingStates(false);
    }

    /**
     * Same predecessor checks, but on a state that exists only as a pending save: saveItemInTxn
     * makes it, and the predecessor is set on its handle before the transaction ends.
     */
    @SuppressWarnings("nls")
    private void doTestPredecessorConfigurationWithPendingStates(boolean optIn) throws TeamRepositoryException {
        final IConfiguration stream = getRootTestStream(optIn);
        final IConfiguration predecessor = getRootTestStream(optIn);
        final CAddress address = getModelUtils().addressBuilder().buildIt(stream);
        IRepositoryRunnable<Void> block = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                CAddress updatedAddress = (CAddress) address.getWorkingCopy();
                CAddressHandle updatedHandle = (CAddressHandle) getUnlockedRepoItemService().saveItemInTxn(updatedAddress);
                List<IConfigurationAwareRepositoryItemService.ConfigurationAndTimestamp> fetchedPredecessors = getService(IConfigurationAwareRepositoryItemService.class).getPredecessorConfigurations(updatedHandle, stream);
                assertEquals(0, fetchedPredecessors.size());
                getService(IConfigurationAwareRepositoryItemService.class).setPredecessorConfiguration(updatedHandle, predecessor);
                fetchedPredecessors = getService(IConfigurationAwareRepositoryItemService.class).getPredecessorConfigurations(updatedHandle, stream);
                assertEquals(1, fetchedPredecessors.size());
                assertTrue(fetchedPredecessors.get(0).configuration.sameItemId(predecessor));
                return null;
            }
        };
        executeBlockInConfiguration(block, stream);
        // Now check back using a different transaction to ensure this works across txns
        CAddress updatedAddressInTxn = (CAddress) fetchItemInConfiguration(address, stream);
        CAddress updatedAddress = getModelUtils().addressUpdater(updatedAddressInTxn).updateIt(stream);
        List<IConfigurationAwareRepositoryItemService.ConfigurationAndTimestamp> fetchedPredecessors = getService(IConfigurationAwareRepositoryItemService.class).getPredecessorConfigurations(updatedAddressInTxn, stream);
        assertEquals(1, fetchedPredecessors.size());
        
        // Now verify that a later update means it no longer exists.
        fetchedPredecessors = getService(IConfigurationAwareRepositoryItemService.class).getPredecessorConfigurations(updatedAddress, stream);
        assertEquals(0, fetchedPredecessors.size());
    }
    
    /**
     * root gets the address, then a baseline and a child stream. state1 updates it in root, state2
     * updates the same starting state in s1, and more baselines and streams follow. The original
     * stream of a state is where it was saved: root for origAddress and state1, s1 for state2,
     * whatever later configurations also contain them.
     */
    @SuppressWarnings("nls")
    public void testGetOriginalStreamForState() throws TeamRepositoryException {
        IConfiguration root = getRootTestStream(true);
        CAddress origAddress = getModelUtils().addressBuilder().buildIt(root);
        IConfiguration b1 = getTestBaseline(root);
        smallDerbyInspiredSleep();
        IConfiguration s1 = getTestStream(b1);
        CAddress state1 = getModelUtils().addressUpdater(origAddress).updateIt(root);
        CAddress state2 = getModelUtils().addressUpdater(origAddress).updateIt(s1);
        IConfiguration b2 = getTestBaseline(root);
        smallDerbyInspiredSleep();
        getTestStream(b2);
        IConfiguration b1a = getTestBaseline(s1);
        smallDerbyInspiredSleep();
        getTestStream(b1a);
        IConfigurationHandle handleForOrigAddress = getService(IConfigurationAwareRepositoryItemService.class).getOriginalStreamForState(origAddress);
        assertEquals(root.getItemId(), handleForOrigAddress.getItemId());
        IConfigurationHandle handleForState1 = getService(IConfigurationAwareRepositoryItemService.class).getOriginalStreamForState(state1);
        assertEquals(root.getItemId(), handleForState1.getItemId());
        IConfigurationHandle handleForState2 = getService(IConfigurationAwareRepositoryItemService.class).getOriginalStreamForState(state2);
        assertEquals(s1.getItemId(), handleForState2.getItemId());
    }

    /**
     * The address is created in s1, copied into the sibling stream s2 from s1's baseline, then
     * copied back into s1 from a baseline of s2. After each copy its original stream must still be
     * s1, so copying does not change where a state was first saved.
     */
    public void testGetOriginalStreamAfterCopyToStream() throws TeamRepositoryException {
        IConfiguration root = getRootTestStream(true);
        IConfiguration b1 = getTestBaseline(root);
        IConfiguration s1 = getTestStream(b1);
        IConfiguration b2 = getTestBaseline(root);
        IConfiguration s2 = getTestStream(b2);
        CAddress origAddress = getModelUtils().addressBuilder().buildIt(s1);
        IConfiguration b1a = getTestBaseline(s1);
        smallDerbyInspiredSleep();
        getService(IConfigurationManagementService.class).copyToStream(b1a, s2, origAddress);
        IConfigurationHandle handleForOrigAddress = getService(IConfigurationAwareRepositoryItemService.class).getOriginalStreamForState(origAddress);
        assertEquals(s1.getItemId(), handleForOrigAddress.getItemId());
        IConfiguration b2a = getTestBaseline(s2);
        getService(IConfigurationManagementService.class).copyToStream(b2a, s1, origAddress);
        handleForOrigAddress = getService(IConfigurationAwareRepositoryItemService.class).getOriginalStreamForState(origAddress);
        assertEquals(s1.getItemId(), handleForOrigAddress.getItemId());
    }

    /**
     * Tracks which configurations contain the address item and each of its two states. The first
     * state is in b1, s1, b1a and s1a; the updated state is in b2 and s2; the item is deleted in
     * root and then copied back from b2, which puts the updated state into root. So the item is in
     * seven configurations (four streams), the first state in four (two streams), the updated
     * state in three (two streams).
     */
    @SuppressWarnings("nls")
    public void testGetConfigurationsContainingItem() throws TeamRepositoryException {
        List<UUID> expectedConfigurationsItem = new LinkedList<UUID>();
        List<UUID> expectedStreamsItem = new LinkedList<UUID>();
        List<UUID> expectedConfigurationsOrigState = new LinkedList<UUID>();
        List<UUID> expectedConfigurationsUpdatedState = new LinkedList<UUID>();
        List<UUID> expectedStreamsOrigState = new LinkedList<UUID>();
        List<UUID> expectedStreamsUpdatedState = new LinkedList<UUID>();
        IConfiguration root = getRootTestStream(true);
        CAddress origAddress = getModelUtils().addressBuilder().buildIt(root);
        // A second address in root is left untouched, to show that deleting the first item does
        // not take other items out of b3.
        final CAddress secondAddress = getModelUtils().addressBuilder().buildIt(root);
        IConfiguration b1 = getTestBaseline(root);
        IConfiguration s1 = getTestStream(b1);
        IConfiguration b1a = getTestBaseline(s1);
        IConfiguration s1a = getTestStream(b1a);
        expectedConfigurationsItem.add(b1.getItemId());
        expectedConfigurationsOrigState.add(b1.getItemId());
        expectedConfigurationsItem.add(s1.getItemId());
        expectedConfigurationsOrigState.add(s1.getItemId());
        expectedConfigurationsItem.add(b1a.getItemId());
        expectedConfigurationsOrigState.add(b1a.getItemId());
        expectedConfigurationsItem.add(s1a.getItemId());
        expectedConfigurationsOrigState.add(s1a.getItemId());
        expectedStreamsItem.add(s1.getItemId());
        expectedStreamsOrigState.add(s1.getItemId());
        expectedStreamsItem.add(s1a.getItemId());
        expectedStreamsOrigState.add(s1a.getItemId());
        CAddress updatedAddress = getModelUtils().addressUpdater(origAddress).updateIt(root);
        IConfiguration b2 = getTestBaseline(root);
        IConfiguration s2 = getTestStream(b2);
        expectedConfigurationsItem.add(b2.getItemId());
        expectedConfigurationsUpdatedState.add(b2.getItemId());
        expectedConfigurationsItem.add(s2.getItemId());
        expectedConfigurationsUpdatedState.add(s2.getItemId());
        expectedStreamsItem.add(s2.getItemId());
        expectedStreamsUpdatedState.add(s2.getItemId());
        // b3 and its stream are taken after the delete, so neither holds the first item and
        // neither appears in any expected list.
        deleteItemInStream(updatedAddress, root);
        IConfiguration b3 = getTestBaseline(root);
        getTestStream(b3);
        getService(IConfigurationManagementService.class).copyToStream(b2, root, origAddress);
        expectedConfigurationsItem.add(root.getItemId());
        expectedConfigurationsUpdatedState.add(root.getItemId());
        expectedStreamsItem.add(root.getItemId());
        expectedStreamsUpdatedState.add(root.getItemId());

        // The boolean sets the scope: false gives streams only and true includes baselines, as the
        // expected lists show. The item lookups give the same answer for either state, while the
        // state lookups below differ per state.
        List<IConfigurationHandle> foundConfigs = 
                getService(IConfigurationAwareRepositoryItemService.class).getConfigurationsContainingItem(origAddress, false);
        assertFoundConfigurationsMatchExpected(foundConfigs, expectedStreamsItem);
        foundConfigs = getService(IConfigurationAwareRepositoryItemService.class).getConfigurationsContainingItem(updatedAddress, false);
        assertFoundConfigurationsMatchExpected(foundConfigs, expectedStreamsItem);
        foundConfigs = getService(IConfigurationAwareRepositoryItemService.class).getConfigurationsContainingItem(origAddress, true);
        assertFoundConfigurationsMatchExpected(foundConfigs, expectedConfigurationsItem);
        foundConfigs = getService(IConfigurationAwareRepositoryItemService.class).getConfigurationsContainingItem(updatedAddress, true);
        assertFoundConfigurationsMatchExpected(foundConfigs, expectedConfigurationsItem);

        foundConfigs = getService(IConfigurationAwareRepositoryItemService.class).getConfigurationsContainingState(origAddress, false);
        assertFoundConfigurationsMatchExpected(foundConfigs, expectedStreamsOrigState);
        foundConfigs = getService(IConfigurationAwareRepositoryItemService.class).getConfigurationsContainingState(updatedAddress, false);
        assertFoundConfigurationsMatchExpected(foundConfigs, expectedStreamsUpdatedState);
        foundConfigs = getService(IConfigurationAwareRepositoryItemService.class).getConfigurationsContainingState(origAddress, true);
        assertFoundConfigurationsMatchExpected(foundConfigs, expectedConfigurationsOrigState);
        foundConfigs = getService(IConfigurationAwareRepositoryItemService.class).getConfigurationsContainingState(updatedAddress, true);
        assertFoundConfigurationsMatchExpected(foundConfigs, expectedConfigurationsUpdatedState);

        // The second item, untouched by the delete, must still be found in b3
        foundConfigs = getService(IConfigurationAwareRepositoryItemService.class).getConfigurationsContainingItem(secondAddress, true);
        boolean containsB3 = false;
        for (IConfigurationHandle config : foundConfigs) {
            if (config.sameItemId(b3)) {
                containsB3 = true;
                break;
            }
        }
        assertTrue(containsB3);
    }

    /**
     * Passes when the sizes agree and every found id is among the expected ones; order is not
     * compared.
     */
    private void assertFoundConfigurationsMatchExpected(List<IConfigurationHandle> foundConfigs, List<UUID> expectedConfigs) {
        assertEquals(expectedConfigs.size(), foundConfigs.size());
        for (IConfigurationHandle foundConfig : foundConfigs) {
            assertTrue(expectedConfigs.contains(foundConfig.getItemId()));
        }
    }
    
    public void testUpdateItemWithReferenceIncludingDiscriminatorOptIn() throws TeamRepositoryException {
        doTestUpdateItemWithReferenceIncludingDiscriminator(true);
    }

    public void testUpdateItemWithReferenceIncludingDiscriminatorOptOut() throws TeamRepositoryException {
        doTestUpdateItemWithReferenceIncludingDiscriminator(false);
    }

    /**
     * Saves an auditable link whose source and target references both point at the stream
     * configuration, then renames it in a second block; the test passes when both saves complete
     * without an exception.
     */
    @SuppressWarnings("nls")
    private void doTestUpdateItemWithReferenceIncludingDiscriminator(boolean optIn) throws TeamRepositoryException {
        final IConfiguration stream = getRootTestStream(optIn);

        // Create the link in a transaction
        IRepositoryRunnable<AuditableLink> createLinkBlock = new IRepositoryRunnable<AuditableLink>() {
            public AuditableLink run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                AuditableLink link = (AuditableLink) AuditableLink.ITEM_TYPE.createItem();
                IReference src = IReferenceFactory.INSTANCE.createReferenceToItem(stream);
                IReference trg = IReferenceFactory.INSTANCE.createReferenceToItem(stream);
                link.setName(UUID.generate().getUuidValue());
                link.setSourceRef(src);
                link.setTargetRef(trg);
                return (AuditableLink) getUnlockedRepoItemService().saveItem(link);
            }
        };
        // The saved link returned from the first block is the base for the working copy in the
        // second.
        final AuditableLink link = executeBlockInConfiguration(createLinkBlock, stream);
        
        // Now attempt to update it
        IRepositoryRunnable<AuditableLink> updateLinkBlock = new IRepositoryRunnable<AuditableLink>() {
            public AuditableLink run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                AuditableLink linkWC = (AuditableLink) link.getWorkingCopy();
                linkWC.setName(UUID.generate().getUuidValue());
                return (AuditableLink) getUnlockedRepoItemService().saveItem(linkWC);
            }
        };
        executeBlockInConfiguration(updateLinkBlock, stream);
    }

    public void testCommonConfigurationOptIn() throws TeamRepositoryException {
        doTestCommonConfiguration(true);
    }

    public void testCommonConfigurationOptOut() throws TeamRepositoryException {
        doTestCommonConfiguration(false);
    }

    /**
     * Two links referring to two root streams are saved in the common configuration, one through
     * saveItemInCommonConfiguration and one through its InTxn form, with stream1 current. Both
     * must then be found by each fetch form in stream1, stream2 and with a null configuration, and
     * deleting each from a different stream must make it vanish in both.
     */
    @SuppressWarnings("nls")
    private void doTestCommonConfiguration(boolean optIn) throws TeamRepositoryException {
        final IConfiguration stream1 = getRootTestStream(optIn);
        final IConfiguration stream2 = getRootTestStream(optIn);

        // Create a couple of links in the common config by two separate APIs
        IRepositoryRunnable<IItemHandle[]> block = new IRepositoryRunnable<IItemHandle[]>() {
            public IItemHandle[] run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                AuditableLink link = (AuditableLink) AuditableLink.ITEM_TYPE.createItem();
                IReference src = IReferenceFactory.INSTANCE.createReferenceToItem(stream1);
                IReference trg = IReferenceFactory.INSTANCE.createReferenceToItem(stream2);
                link.setName(UUID.generate().getUuidValue());
                link.setSourceRef(src);
                link.setTargetRef(trg);
                // The non-InTxn form returns the saved link, from which the handle is taken; the
                // InTxn form below returns a handle directly.
                link = (AuditableLink) getUnlockedConfigurationAwareRepositoryItemService().saveItemInCommonConfiguration(link);
                IItemHandle handle1 = link.getItemHandle();

                link = (AuditableLink) AuditableLink.ITEM_TYPE.createItem();
                src = IReferenceFactory.INSTANCE.createReferenceToItem(stream1);
                trg = IReferenceFactory.INSTANCE.createReferenceToItem(stream2);
                link.setName(UUID.generate().getUuidValue());
                link.setSourceRef(src);
                link.setTargetRef(trg);
                IItemHandle handle2 = getUnlockedConfigurationAwareRepositoryItemService().saveItemInCommonConfigurationInTxn(link);

                return new IItemHandle[] {handle1, handle2};
            }
        };
        // The handles come back from the block and are reused by each validation and delete block
        // that follows.
        final IItemHandle[] commonLinkHandles = executeBlockInConfiguration(block, stream1);

        // Now validate that they are in each configuration
        IRepositoryRunnable<Void> validationBlock = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                for (IItemHandle commonLinkHandle : commonLinkHandles) {
                    // Test variations on fetch in the repo service
                    assertNotNull(getRepoItemService().fetchItem(commonLinkHandle, IRepositoryItemService.COMPLETE));
                    assertTrue(getRepoItemService().itemExists(commonLinkHandle));
                    IItem[] fetchedItems = getRepoItemService().fetchItems(new IItemHandle[] {commonLinkHandle}, IRepositoryItemService.COMPLETE);
                    assertNotNull(fetchedItems[0]);
                }
                IItem[] fetchedItems = getRepoItemService().fetchItems(commonLinkHandles, IRepositoryItemService.COMPLETE);
                for (IItem oneOfTheFetchedItems : fetchedItems) {
                    assertNotNull(oneOfTheFetchedItems);
                }
                // fetchItemsPermissionAware reports missing items through hasNotFoundItems, so
                // finding both links is checked there rather than by catching an exception.
                IFetchResult fetchResult = getRepoItemService().fetchItemsPermissionAware(commonLinkHandles, IRepositoryItemService.COMPLETE);
                assertFalse(fetchResult.hasNotFoundItems());
                return null;
            };
        };
        // Verify in the common and both stream configs
        executeBlockInConfiguration(validationBlock, stream1);
        executeBlockInConfiguration(validationBlock, stream2);
        // Passing null runs the validation with no configuration, the case the inline comment
        // calls the common configuration.
        executeBlockInConfiguration(validationBlock, null); // common config

        // Now verify that we can delete the items from different configurations,
        // and that deletion from one config deletes the item in all configs
        IRepositoryRunnable<Void> deleteItem1Block = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                getUnlockedRepoItemService().deleteItem(commonLinkHandles[1]);
                return null;
            }
        };
        // Link 1 is deleted with stream1 current and link 0 with stream2 current, each through a
        // different delete form.
        executeBlockInConfiguration(deleteItem1Block, stream1);
        IRepositoryRunnable<Void> deleteItem0Block = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                getUnlockedRepoItemService().deleteItemInTxn(commonLinkHandles[0]);
                return null;
            }
        };
        executeBlockInConfiguration(deleteItem0Block, stream2);

        IRepositoryRunnable<Void> validateDeletesBlock = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                for (IItemHandle commonLinkHandle : commonLinkHandles) {
                    assertFalse(getRepoItemService().itemExists(commonLinkHandle));
                    try {
                        getRepoItemService().fetchItem(commonLinkHandle, IRepositoryItemService.COMPLETE);
                        fail("Above line should have thrown an ItemNotFoundException"); //$NON-NLS-1$
                    } catch (ItemNotFoundException e) {
                        // Expected
                    }
                }
                return null;
            }
        };
        // Each stream must see both deletions, including the one made while the other stream was
        // current.
        executeBlockInConfiguration(validateDeletesBlock, stream1);
        executeBlockInConfiguration(validateDeletesBlock, stream2);
    }

    /**
     * A link saved in the common configuration and updated twice is removed by deleteAllStates,
     * after which fetchAllStates must throw ItemNotFoundException in stream1.
     */
    public void testDeleteAllStatesInCommonConfiguration() throws TeamRepositoryException {
        final IConfiguration stream1 = getRootTestStream(true);

        // Create a link in the common config
        final IRepositoryRunnable<AuditableLink> createLinkBlock = new IRepositoryRunnable<AuditableLink>() {
            public AuditableLink run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                AuditableLink link = (AuditableLink) AuditableLink.ITEM_TYPE.createItem();
                IReference src = IReferenceFactory.INSTANCE.createReferenceToItem(stream1);
                IReference trg = IReferenceFactory.INSTANCE.createReferenceToItem(stream1);
                link.setName(UUID.generate().getUuidValue());
                link.setSourceRef(src);
                link.setTargetRef(trg);
                return (AuditableLink) getUnlockedConfigurationAwareRepositoryItemService().saveItemInCommonConfiguration(link);
            }
        };
        // A one-element array holds the latest link because anonymous classes capture only
        // effectively final locals; the blocks read linkHolder[0] and the caller replaces it.
        final AuditableLink[] linkHolder = new AuditableLink[1];
        linkHolder[0] = executeBlockInConfiguration(createLinkBlock, stream1);

        // Update it a couple times
        IRepositoryRunnable<AuditableLink> updateLinkBlock = new IRepositoryRunnable<AuditableLink>() {
            public AuditableLink run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                AuditableLink link = (AuditableLink) linkHolder[0].getWorkingCopy();
                link.setName(UUID.generate().getUuidValue());
                return (AuditableLink) getUnlockedConfigurationAwareRepositoryItemService().saveItemInCommonConfiguration(link);
            }
        };
        // Two runs of the update block give the link three states in total.
        linkHolder[0] = executeBlockInConfiguration(updateLinkBlock, stream1);
        linkHolder[0] = executeBlockInConfiguration(updateLinkBlock, stream1);

        // Delete all states from this configuration, verify it cleans up
        IRepositoryRunnable<Void> deleteAllStatesBlock = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                getUnlockedConfigurationAwareRepositoryItemService().deleteAllStates(linkHolder[0]);
                return null;
            }
        };
        executeBlockInConfiguration(deleteAllStatesBlock, stream1);

        IRepositoryRunnable<Void> validateBlock = new IRepositoryRunnable<Void>() {
            public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Verify that all state is destroyed
                try {
                    IAuditableHandle[] handles = getRepoItemService().fetchAllStates((IAuditableHandle)linkHolder[0].getItemHandle());
                    fail("Should not have found any states of item " + linkHolder[0].getItemId().getUuidValue() //$NON-NLS-1$
                            + " but instead found " + handles.length); //$NON-NLS-1$
                } catch (ItemNotFoundException e) {
                    // Expected
                }
                return null;
            }
        };
        executeBlockInConfiguration(validateBlock, stream1);
    }

    public void testTxnCacheScrubOptIn() throws TeamRepositoryException {
        doTestTxnCacheScrub(true);
    }

    public void testTxnCacheScrubOptOut() throws TeamRepositoryException {
        doTestTxnCacheScrub(false);
    }

    /**
     * Runs the simple update body 250 times; each run creates an item, updates it once and fetches
     * it four times, so 250 updates and 1000 item fetches pass through the transaction cache.
     */
    private void doTestTxnCacheScrub(boolean optIn) throws TeamRepositoryException {
        // Run the basic update test repeatedly
        for (int i = 0; i < 250; i++) {
            doTestBasicUpdateSimple(optIn);
        }
    }

    /**
     * The item is made in root1, copied from root1's baseline into root2, deleted in root2, and
     * another baseline of root1 is taken last. With baselines included, the item must be found in
     * root1, the copy baseline and the later baseline, but not in root2, where it was deleted.
     */
    public void testDefect347834() throws TeamRepositoryException {
        IConfiguration root1 = getRootTestStream(true);
        IConfiguration root2 = getRootTestStream(true);
        ConfigurationAwareTestAuditable testAuditable = createTestAuditable("Defect 347834 Test Auditable", root1); //$NON-NLS-1$
        smallDerbyInspiredSleep();
        IConfiguration copyFromBaseline = getTestBaseline(root1);
        smallDerbyInspiredSleep();
        getConfigurationManagementService().copyToStream(copyFromBaseline, root2, testAuditable);
        smallDerbyInspiredSleep();
        deleteItemInStream(testAuditable, root2);
        smallDerbyInspiredSleep();

        // A later baseline of the first stream is expected to contain the item as well
        IConfiguration testBaseline = getTestBaseline(root1);

        List<IConfigurationHandle> foundConfigs = getService(IConfigurationAwareRepositoryItemService.class).getConfigurationsContainingItem(testAuditable, true);
        List<UUID> expectedIDs = new ArrayList<UUID>();
        expectedIDs.add(root1.getItemId());
        expectedIDs.add(copyFromBaseline.getItemId());
        expectedIDs.add(testBaseline.getItemId());
        assertFoundConfigurationsMatchExpected(foundConfigs, expectedIDs);
    }

    /**
     * Same copy without the delete, asked per state: the state is in both root streams and both
     * baselines of root1, four configurations.
     */
    public void testDefect347836() throws TeamRepositoryException {
        IConfiguration root1 = getRootTestStream(true);
        IConfiguration root2 = getRootTestStream(true);
        ConfigurationAwareTestAuditable testAuditable = createTestAuditable("Defect 347836 Test Auditable", root1); //$NON-NLS-1$
        smallDerbyInspiredSleep();
        IConfiguration copyFromBaseline = getTestBaseline(root1);
        smallDerbyInspiredSleep();
        getConfigurationManagementService().copyToStream(copyFromBaseline, root2, testAuditable);
        smallDerbyInspiredSleep();

        // A later baseline of the first stream is expected to contain the state as well
        IConfiguration testBaseline = getTestBaseline(root1);

        List<IConfigurationHandle> foundConfigs = getService(IConfigurationAwareRepositoryItemService.class).getConfigurationsContainingState(testAuditable, true);
        List<UUID> expectedIDs = new ArrayList<UUID>();
        expectedIDs.add(root1.getItemId());
        expectedIDs.add(root2.getItemId());
        expectedIDs.add(copyFromBaseline.getItemId());
        expectedIDs.add(testBaseline.getItemId());

        assertFoundConfigurationsMatchExpected(foundConfigs, expectedIDs);
    }

    /**
     * The item is deleted before the baseline is taken, so copying it from that baseline to a new
     * stream must throw ItemNotFoundException, and afterwards no configuration, baselines
     * included, contains it.
     */
    public void testDefect349130() throws TeamRepositoryException {
        IConfiguration root1 = getRootTestStream(true);
        ConfigurationAwareTestAuditable testAuditable = createTestAuditable("Defect 349130 Test Auditable", root1); //$NON-NLS-1$
        smallDerbyInspiredSleep();
        deleteItemInStream(testAuditable, root1);
        smallDerbyInspiredSleep();
        IConfiguration copyFromBaseline = getTestBaseline(root1);
        smallDerbyInspiredSleep();
        IConfiguration testTarget = getRootTestStream(true);
        try {
            getConfigurationManagementService().copyToStream(copyFromBaseline, testTarget, testAuditable);
            fail("Copy from baseline to stream of an item that is not in the baseline should have thrown an ItemNotFoundException, but did not."); //$NON-NLS-1$
        } catch (ItemNotFoundException e) {
            // Expected
        }

        List<IConfigurationHandle> foundConfigs = getService(IConfigurationAwareRepositoryItemService.class).getConfigurationsContainingItem(testAuditable, true);
        List<UUID> expectedIDs = new ArrayList<UUID>();
        assertFoundConfigurationsMatchExpected(foundConfigs, expectedIDs);

    }

    /**
     * S1 and S2 are made in root1; stream1b branches from a baseline and adds S3 and S4; the item
     * is deleted; stream1d branches from the post-delete baseline and S2 is copied in from the
     * first baseline. expectedResults is filled with add at index 0, so it ends newest first: S2,
     * S4, S3, S2, S1, five entries, with S2 both at the head and in its original place.
     */
    public void testDefect350408() throws TeamRepositoryException {
        IConfiguration root1 = getRootTestStream(true);
        List<String> expectedResults = new LinkedList<String>();

        ConfigurationAwareTestAuditable testAuditableS1 = createTestAuditable("Defect 350408 Test Auditable S1", root1); //$NON-NLS-1$
        expectedResults.add(0, testAuditableS1.getStateId().getUuidValue());
        smallDerbyInspiredSleep();

        ConfigurationAwareTestAuditable testAuditableS2 = updateTestAuditable(testAuditableS1, "Defect 350408 Test Auditable S2", root1); //$NON-NLS-1$
        expectedResults.add(0, testAuditableS2.getStateId().getUuidValue());
        smallDerbyInspiredSleep();

        IConfiguration baseline1a = getTestBaseline(root1);
        smallDerbyInspiredSleep();
        IConfiguration stream1b = getTestStream(baseline1a);
        smallDerbyInspiredSleep();

        ConfigurationAwareTestAuditable testAuditableS3 = updateTestAuditable(testAuditableS2, "Defect 350408 Test Auditable S3", stream1b); //$NON-NLS-1$
        expectedResults.add(0, testAuditableS3.getStateId().getUuidValue());
        smallDerbyInspiredSleep();

        ConfigurationAwareTestAuditable testAuditableS4 = updateTestAuditable(testAuditableS3, "Defect 350408 Test Auditable S4", stream1b); //$NON-NLS-1$
        expectedResults.add(0, testAuditableS4.getStateId().getUuidValue());
        smallDerbyInspiredSleep();
        // Deleting before baseline1c means stream1d starts without the item; only the copy brings
        // it back.
        deleteItemInStream(testAuditableS4, stream1b);
        IConfiguration baseline1c = getTestBaseline(stream1b);
        smallDerbyInspiredSleep();

        IConfiguration stream1d = getTestStream(baseline1c);
        smallDerbyInspiredSleep();
        getService(IConfigurationManagementService.class).copyToStream(baseline1a, stream1d, testAuditableS2);
        // The copied state S2 is expected at the head of the target stream's states
        expectedResults.add(0, testAuditableS2.getStateId().getUuidValue());

        IRepositoryRunnable<List<String>> block_r = new IRepositoryRunnable<List<String>>() {
            public List<String> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Fetch the ids of all states
                IAuditableHandle[] fetchedStateHandles = getRepoItemService().fetchAllStates(testAuditableS2);
                List<String> result = new LinkedList<String>();
                for (IAuditableHandle fetchedStateHandle : fetchedStateHandles) {
                    result.add(fetchedStateHandle.getStateId().getUuidValue());
                }
                return result;
            }
        };

        // The state ids are compared as an ordered list, so both the content and the order of
        // fetchAllStates matter here.
        List<String> fetchedStates = executeBlockInConfiguration(block_r, stream1d);
        assertEquals(expectedResults, fetchedStates);
    }

    /**
     * The item is made in root1, captured in a baseline, then deleted in root1, and a new stream
     * is branched from that baseline afterwards. With baselines included it is found only in the
     * baseline and the new stream, so the later delete in root1 does not reach the child.
     */
    public void testDeletionFromParentHiding() throws TeamRepositoryException {
        IConfiguration root1 = getRootTestStream(true);
        ConfigurationAwareTestAuditable testAuditable = createTestAuditable("Test deletion hiding Test Auditable", root1); //$NON-NLS-1$
        smallDerbyInspiredSleep();

        IConfiguration copyFromBaseline = getTestBaseline(root1);
        smallDerbyInspiredSleep();

        deleteItemInStream(testAuditable, root1);
        IConfiguration testStream = getTestStream(copyFromBaseline);

        List<IConfigurationHandle> foundConfigs = getService(IConfigurationAwareRepositoryItemService.class).getConfigurationsContainingItem(testAuditable, true);
        List<UUID> expectedIDs = new ArrayList<UUID>();
        expectedIDs.add(copyFromBaseline.getItemId());
        expectedIDs.add(testStream.getItemId());
        assertFoundConfigurationsMatchExpected(foundConfigs, expectedIDs);
    }

    /**
     * Four address states: the first two in root with the second captured by the baseline, then
     * one update in the child stream and one in root. The first state counts for root and the
     * baseline but not the child, the baseline state for all three, and each later update only for
     * the stream where it was made.
     */
    @SuppressWarnings("nls")
    public void testIsStateInConfiguration() throws TeamRepositoryException {
        IConfiguration rootStream = getRootTestStream(true);
        CAddress rootOnlyState = getModelUtils().addressBuilder().buildIt(rootStream);
        CAddress baselineState = getModelUtils().addressUpdater(rootOnlyState).updateIt(rootStream);

        IConfiguration baseline = getTestBaseline(rootStream);
        IConfiguration childStream = getTestStream(baseline);
        CAddress updatedChildState = getModelUtils().addressUpdater(baselineState).updateIt(childStream);
        CAddress updatedRootState = getModelUtils().addressUpdater(baselineState).updateIt(rootStream);

        assertTrue(getService(IConfigurationAwareRepositoryItemService.class).isStateInConfiguration(rootOnlyState, rootStream));
        assertTrue(getService(IConfigurationAwareRepositoryItemService.class).isStateInConfiguration(rootOnlyState, baseline));
        assertFalse(getService(IConfigurationAwareRepositoryItemService.class).isStateInConfiguration(rootOnlyState, childStream));
        assertTrue(getService(IConfigurationAwareRepositoryItemService.class).isStateInConfiguration(baselineState, rootStream));
        assertTrue(getService(IConfigurationAwareRepositoryItemService.class).isStateInConfiguration(baselineState, baseline));
        assertTrue(getService(IConfigurationAwareRepositoryItemService.class).isStateInConfiguration(baselineState, childStream));

        assertFalse(getService(IConfigurationAwareRepositoryItemService.class).isStateInConfiguration(updatedChildState, rootStream));
        assertFalse(getService(IConfigurationAwareRepositoryItemService.class).isStateInConfiguration(updatedChildState, baseline));
        assertTrue(getService(IConfigurationAwareRepositoryItemService.class).isStateInConfiguration(updatedChildState, childStream));

        assertTrue(getService(IConfigurationAwareRepositoryItemService.class).isStateInConfiguration(updatedRootState, rootStream));
        assertFalse(getService(IConfigurationAwareRepositoryItemService.class).isStateInConfiguration(updatedRootState, baseline));
        assertFalse(getService(IConfigurationAwareRepositoryItemService.class).isStateInConfiguration(updatedRootState, childStream));
    }

    /**
     * Here state is the address's state field, not an item state. The address gets a random value,
     * then baselineState, then another value in root. Querying the baseline for baselineState must
     * still return one row, because the middle item state is held by the baseline even though root
     * has moved past it.
     */
    @SuppressWarnings("nls")
    public void testKeepRowBecauseOfBaseline() throws TeamRepositoryException {
        String baselineState = UUID.generate().getUuidValue();
        IConfiguration root = getRootTestStream(true);
        CAddress addr = getModelUtils().addressBuilder().state(UUID.generate().getUuidValue()).buildIt(root);
        addr = getModelUtils().addressUpdater(addr).state(baselineState).updateIt(root);
        IConfiguration baseline = getTestBaseline(root);
        getModelUtils().addressUpdater(addr).state(UUID.generate().getUuidValue()).updateIt(root);

        BaseCAddressQueryModel.CAddressQueryModel m = BaseCAddressQueryModel.CAddressQueryModel.ROOT;
        IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
        q.filter(m.state()._eq(q.newStringArg()));
        checkQueryResultCountInConfiguration(q, new Object[] {baselineState}, baseline, 1);
    }

    /**
     * As in the baseline case, but the later update is made in a child stream, so root's current
     * state still holds baselineState; the baseline and root must each return exactly one row.
     */
    @SuppressWarnings("nls")
    public void testKeepRowBecauseOfInitialStateInStream() throws TeamRepositoryException {
        String baselineState = UUID.generate().getUuidValue();
        IConfiguration root = getRootTestStream(true);
        CAddress addr = getModelUtils().addressBuilder().state(UUID.generate().getUuidValue()).buildIt(root);
        addr = getModelUtils().addressUpdater(addr).state(baselineState).updateIt(root);
        IConfiguration baseline = getTestBaseline(root);
        IConfiguration childStream = getTestStream(baseline);
        getModelUtils().addressUpdater(addr).state(UUID.generate().getUuidValue()).updateIt(childStream);

        BaseCAddressQueryModel.CAddressQueryModel m = BaseCAddressQueryModel.CAddressQueryModel.ROOT;
        IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
        q.filter(m.state()._eq(q.newStringArg()));
        checkQueryResultCountInConfiguration(q, new Object[] {baselineState}, baseline, 1);
        checkQueryResultCountInConfiguration(q, new Object[] {baselineState}, root, 1);
    }

    /**
     * The middle state is copied into a second root stream and updated there; the baseline and the
     * source stream must each still return it once, so a change in the copy's target does not
     * remove the row.
     */
    @SuppressWarnings("nls")
    public void testKeepRowBecauseOfCopyToStream() throws TeamRepositoryException {
        String baselineState = UUID.generate().getUuidValue();
        IConfiguration stream1 = getRootTestStream(true);
        IConfiguration stream2 = getRootTestStream(true);

        CAddress addr = getModelUtils().addressBuilder().state(UUID.generate().getUuidValue()).buildIt(stream1);
        addr = getModelUtils().addressUpdater(addr).state(baselineState).updateIt(stream1);
        IConfiguration baseline = getTestBaseline(stream1);
        getService(IConfigurationManagementService.class).copyToStream(baseline, stream2, addr);
        getModelUtils().addressUpdater(addr).state(UUID.generate().getUuidValue()).updateIt(stream2);

        BaseCAddressQueryModel.CAddressQueryModel m = BaseCAddressQueryModel.CAddressQueryModel.ROOT;
        IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
        q.filter(m.state()._eq(q.newStringArg()));
        checkQueryResultCountInConfiguration(q, new Object[] {baselineState}, baseline, 1);
        checkQueryResultCountInConfiguration(q, new Object[] {baselineState}, stream1, 1);
    }

    /**
     * Three states in one stream with no baseline: the middle one is superseded and held by
     * nothing else, so its row in the address table must be gone.
     */
    @SuppressWarnings("nls")
    public void testRowIsDeleted() throws TeamRepositoryException {
        IConfiguration stream = getRootTestStream(true);
        CAddress addr = getModelUtils().addressBuilder().buildIt(stream);
        CAddress shouldBeRemoved = getModelUtils().addressUpdater(addr).updateIt(stream);
        getModelUtils().addressUpdater(shouldBeRemoved).updateIt(stream);
        verifyQueryableTableDoesNotContainState(shouldBeRemoved);
    }

    @SuppressWarnings("nls")
    private void verifyQueryableTableDoesNotContainState(final CAddress shouldBeRemoved)
            throws TeamRepositoryException
    {
        // The address table and its stateId column are looked up from the test model's schema
        // metadata, which gives real qualified names, so this SQL is built directly rather than
        // passed through the query rewriter.
        IComponentMetadataProvider testModelMetadataProvider =
            getService(IComponentMetadataProviderManagerService.class).getProviderForPackage("com.ibm.team.repository.tests.configaware");
        Table cAddressTable = testModelMetadataProvider.getSchemaMap().getTableMap(ConfigawarePackage.eINSTANCE.getCAddress()).getTable();
        StringBuilder sb = new StringBuilder();
        sb.append("select count(*) from ").append(cAddressTable.getQualifiedName()).append(" where ").append(cAddressTable.getColumnName("stateId")).append("=?");
        final String sql = sb.toString();
        IRepositoryRunnable<Integer> block = new IRepositoryRunnable<Integer>()
        {
            public Integer run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
            {
                try
                {
                    // Get an appropriate connection
                    PreparedStatement ps = ((IRdbRepositoryDataMediator)txMediator).getTxConnection().prepareStatement(sql);
                    try
                    {
                        // The state id is bound as its UUID string; count(*) gives one row whose
                        // value the block returns.
                        ps.setString(1, shouldBeRemoved.getStateId().getUuidValue());
                        ResultSet rs = ps.executeQuery();
                        try
                        {
                            assertTrue(rs.next());
                            return rs.getInt(1);
                        }
                        finally
                        {
                            rs.close();
                        }
                    }
                    finally
                    {
                        ps.close();
                    }
                }
                catch (SQLException e)
                {
                    throw TeamRepositoryExceptionHelper.wrapException(e);
                }
            }
        };
        // runInTransaction returns the block's Integer, unboxed here; the message names the state
        // id that still has rows.
        int count = getService(IInternalTransactionService.class).runInTransaction(true, block);
        assertEquals("State id " + shouldBeRemoved.getStateId().getUuidValue() + " was not removed", 0, count);
    }

    // Test utility APIs

    private ConfigurationAwareTestAuditable updateTestAuditable(ConfigurationAwareTestAuditable item, String newData) throws TeamRepositoryException {
        // Saves a changed working copy of the given state with the new data and returns the saved
        // result; the save goes to whichever configuration is current for the caller, so callers
        // run it inside a configuration block.
        ConfigurationAwareTestAuditable wc = (ConfigurationAwareTestAuditable) item.getWorkingCopy();
        wc.setData(newData);
        return (ConfigurationAwareTestAuditable) getUnlockedRepoItemService().saveItem(wc);
    }

    /**
     * Simple-item twin of updateTestAuditable: working copy, new data, saveItem, with the saved
     * item returned.
     */
    private ConfigurationAwareTestSimpleItem updateTestSimpleItem(ConfigurationAwareTestSimpleItem item, String newData)
    throws TeamRepositoryException {
        ConfigurationAwareTestSimpleItem wc = (ConfigurationAwareTestSimpleItem) item.getWorkingCopy();
        wc.setData(newData);
        return (ConfigurationAwareTestSimpleItem) getUnlockedRepoItemService().saveItem(wc);
    }

    /**
     * Makes config current for the thread, runs the plain validation and restores the previous
     * configuration in finally, so a failed assertion cannot leave the thread in config.
     */
    private ConfigurationAwareTestSimpleItem fetchAndValidateTestItem(
            ConfigurationAwareTestSimpleItemHandle simpleItemHandle,
            IConfiguration config, String expectedData)
    throws TeamRepositoryException {
        TeamServiceContext currentTSC = TeamServiceContext.getCurrent();
        IConfiguration oldConfiguration = currentTSC.getConfiguration();
        currentTSC.setConfiguration(config);
        try {
            return fetchAndValidateTestItem(simpleItemHandle, expectedData);
        } finally {
            currentTSC.setConfiguration(oldConfiguration);
        }
    }

    /**
     * Clears the transaction cache, then fetches the item complete twice and checks the data each
     * time; the first read comes after the cache is cleared, the second may reuse what the first
     * cached, and the second result is returned.
     */
    private ConfigurationAwareTestSimpleItem fetchAndValidateTestItem(
            ConfigurationAwareTestSimpleItemHandle simpleItemHandle,
            String expectedData)
    throws TeamRepositoryException {
        clearTxnCache();
        ConfigurationAwareTestSimpleItem s = (ConfigurationAwareTestSimpleItem) getRepoItemService().fetchItem(simpleItemHandle, IRepositoryItemService.COMPLETE);
        assertEquals(expectedData, s.getData());
        // Fetch again and check the result is the same
        s = (ConfigurationAwareTestSimpleItem) getRepoItemService().fetchItem(simpleItemHandle, IRepositoryItemService.COMPLETE);
        assertEquals(expectedData, s.getData());
        return s;
    }

    /**
     * Auditable form of the configuration-switching validator, restoring the prior configuration
     * in finally.
     */
    private ConfigurationAwareTestAuditable fetchAndValidateTestItem(
            ConfigurationAwareTestAuditableHandle auditableHandle,
            IConfiguration config, String expectedData)
    throws TeamRepositoryException {
        TeamServiceContext currentTSC = TeamServiceContext.getCurrent();
        IConfiguration oldConfiguration = currentTSC.getConfiguration();
        currentTSC.setConfiguration(config);
        try {
            return fetchAndValidateTestItem(auditableHandle, expectedData);
        } finally {
            currentTSC.setConfiguration(oldConfiguration);
        }
    }

    /**
     * Auditable form of the two-read check; clearing the cache first means stale data cached by
     * earlier steps cannot satisfy the first assertion.
     */
    private ConfigurationAwareTestAuditable fetchAndValidateTestItem(
            ConfigurationAwareTestAuditableHandle auditableHandle,
            String expectedData)
    throws TeamRepositoryException {
        clearTxnCache();
        ConfigurationAwareTestAuditable a = (ConfigurationAwareTestAuditable) getRepoItemService().fetchItem(auditableHandle, IRepositoryItemService.COMPLETE);
        assertEquals(expectedData, a.getData());
        // Fetch again and check the result is the same
        a = (ConfigurationAwareTestAuditable) getRepoItemService().fetchItem(auditableHandle, IRepositoryItemService.COMPLETE);
        assertEquals(expectedData, a.getData());
        return a;
    }

    /**
     * Runs a transaction whose only work is invalidateCache on the RDB mediator; tests call it so
     * that the reads after it go to stored data.
     */
    private void clearTxnCache() throws TeamRepositoryException {
        getService(IInternalTransactionService.class).runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ((RdbRepositoryDataMediator)txMediator).invalidateCache();
                return null;
            }
        });
    }

}
