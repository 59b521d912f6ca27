/*
 * Checks that queries over configuration-aware item types return only what is visible in the
 * configuration they run in. Each data-driven test makes a uniquely named simple item or auditable
 * and hands it to one of two helpers. One helper saves the item into one of two fresh root streams
 * and checks it against both. The other takes a baseline before and after saving into a stream and
 * counts results in each. A link test shows items in the common configuration joining
 * stream-specific ones, and another test expects a query with no configuration in context to
 * throw.
 */
package com.ibm.team.repository.service.tests.internal.configaware;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel.AuditableLinkQueryModel;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.internal.tests.query.BaseConfigurationAwareTestAuditableQueryModel.ConfigurationAwareTestAuditableQueryModel;
import com.ibm.team.repository.internal.tests.query.BaseConfigurationAwareTestSimpleItemQueryModel.ConfigurationAwareTestSimpleItemQueryModel;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.ExecuteDataQuery;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Tests basic item queries in configuration contexts
 */
public class ConfigurationAwareBasicQueryTests extends AbstractConfigurationAwareTest {

    public ConfigurationAwareBasicQueryTests(String name) {
        super(name);
    }
    
    public void testQuerySimpleItemInStream() throws TeamRepositoryException {
        String data = uniqueName("testQuerySimpleItemInStream0");  //$NON-NLS-1$
        // The true flag picks the simple-item type; empty parameters fit the unfiltered query,
        // which declares no arguments.
        doTestItemQueryInOneStreamButNotTheOther(data, queryAllSimpleItems(), IServerQueryService.EMPTY_PARAMETERS, true);
    }
    
    public void testQueryAuditableInStream() throws TeamRepositoryException {
        String data = uniqueName("testQueryAuditableInStream0");  //$NON-NLS-1$
        doTestItemQueryInOneStreamButNotTheOther(data, queryAllAuditables(), IServerQueryService.EMPTY_PARAMETERS, false);
    }

    public void testQuerySingleSimpleItemInStream() throws TeamRepositoryException {
        String data = uniqueName("testQuerySingleSimpleItemInStream0");  //$NON-NLS-1$
        // The single-element array binds the data filter's one string argument to the same unique
        // value the item was created with, so only that item can match.
        doTestItemQueryInOneStreamButNotTheOther(data, querySimpleItemsWithMatchingData(), new Object[]{data}, true);
    }
    
    public void testQuerySingleAuditableInStream() throws TeamRepositoryException {
        String data = uniqueName("testQuerySingleAuditableInStream0");  //$NON-NLS-1$
        doTestItemQueryInOneStreamButNotTheOther(data, queryAuditablesWithMatchingData(), new Object[]{data}, false);
    }

    public void testQuerySimpleItemInBaseline() throws TeamRepositoryException {
        String data = uniqueName("testQuerySimpleItemInBaseline0");  //$NON-NLS-1$
        doTestItemQueryInOneBaselineButNotTheOther(data, queryAllSimpleItems(), IServerQueryService.EMPTY_PARAMETERS, true);
    }
    
    public void testQueryAuditableInBaseline() throws TeamRepositoryException {
        String data = uniqueName("testQueryAuditableInBaseline0");  //$NON-NLS-1$
        doTestItemQueryInOneBaselineButNotTheOther(data, queryAllAuditables(), IServerQueryService.EMPTY_PARAMETERS, false);
    }

    public void testQuerySingleSimpleItemInBaseline() throws TeamRepositoryException {
        String data = uniqueName("testQuerySingleSimpleItemInBaseline0");  //$NON-NLS-1$
        doTestItemQueryInOneBaselineButNotTheOther(data, querySimpleItemsWithMatchingData(), new Object[]{data}, true);
    }
    
    public void testQuerySingleAuditableInBaseline() throws TeamRepositoryException {
        String data = uniqueName("testQuerySingleAuditableInBaseline0");  //$NON-NLS-1$
        doTestItemQueryInOneBaselineButNotTheOther(data, queryAuditablesWithMatchingData(), new Object[]{data}, false);
    }

    public void testQueryConfigAwareTypeWithoutConfigInContext() {
        IItemQuery query = queryAllSimpleItems();
        // The data-query logger is raised to FATAL so the expected failure is not logged as an
        // error; the earlier level is restored in finally, and with log4j a null level there means
        // the logger inherits again.
        Logger dataQueryLogger = LogManager.getLogger(ExecuteDataQuery.class);
        Level originalLevel = dataQueryLogger.getLevel();
        dataQueryLogger.setLevel(Level.FATAL);
        try {
            // No configuration is set in context here, so querying a configuration-aware type must
            // throw TeamRepositoryException; reaching fail means it returned instead.
            getServerQueryService().queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
            fail("Attempt to query without context set should fail"); //$NON-NLS-1$;
        } catch (TeamRepositoryException e) {
            // pass
        } finally {
            dataQueryLogger.setLevel(originalLevel);
        }
    }

    public void testBasicCommonConfigurationQuery() throws TeamRepositoryException {
        IConfiguration stream1 = getRootTestStream(true);
        IConfiguration stream2 = getRootTestStream(true);
        IConfiguration stream3 = getRootTestStream(true);

        // A random UUID name keeps these three links apart from other tests' links, since the
        // query filters on name alone.
        String name = UUID.generate().getUuidValue();
        AuditableLink s1Link = createAuditableLink(name);
        saveItemInConfiguration(s1Link, stream1);
        
        AuditableLink s2Link = createAuditableLink(name);
        saveItemInConfiguration(s2Link, stream2);
        
        AuditableLink commonLink = createAuditableLink(name);
        // Saved in the common configuration rather than in a stream, so it is expected to be
        // counted from every stream.
        getUnlockedConfigurationAwareRepositoryItemService().saveItemInCommonConfiguration(commonLink);
        
        // The baseline is taken after s1Link is saved, so it should hold stream1's link as well as
        // the common one.
        IConfiguration baseline = getTestBaseline(stream1);
        
        AuditableLinkQueryModel m = AuditableLinkQueryModel.ROOT;
        IItemQuery q = IItemQuery.FACTORY.newInstance(m);
        q.filter(m.name()._eq(q.newStringArg()));
        // Expected 2 in stream1 is s1Link plus commonLink; s2Link lives only in stream2, and
        // stream3 has nothing of its own, so it sees only the common link.
        checkQueryResultCountInConfiguration(q, new Object[] { name }, stream1, 2);  // both stream and common contribute
        checkQueryResultCountInConfiguration(q, new Object[] { name }, baseline, 2);  // both stream and common contribute
        checkQueryResultCountInConfiguration(q, new Object[] { name }, stream3, 1);  // common only
    }
    
    /**
     * Builds an unsaved link with the given name whose source and target references point to two
     * freshly created change events; the caller decides where to save it.
     */
    private AuditableLink createAuditableLink(String name) throws TeamRepositoryException {
        IChangeEvent srcEvent = getNewChangeEvent();
        IChangeEvent trgEvent = getNewChangeEvent();
        AuditableLink link = (AuditableLink) AuditableLink.ITEM_TYPE.createItem();
        link.setName(name);
        IReference src = IReferenceFactory.INSTANCE.createReferenceToItem(srcEvent);
        IReference trg = IReferenceFactory.INSTANCE.createReferenceToItem(trgEvent);
        link.setSourceRef(src);
        link.setTargetRef(trg);
        return link;
    }

    /**
     * Both streams are new roots and the item is created only in w1, so any match in w2 would mean
     * the configuration is not scoping the query.
     */
    private void doTestItemQueryInOneStreamButNotTheOther(String data, IItemQuery query, Object[] queryParms, boolean testSimpleItem) throws TeamRepositoryException {
        IConfiguration w1 = getRootTestStream(true);
        IConfiguration w2 = getRootTestStream(true);

        if (testSimpleItem) {
            createTestSimpleItem(data, w1);
        } else {
            createTestAuditable(data, w1);
        }
        checkItemInOneConfigurationButNotTheOther(query, queryParms, w1, w2);
    }

    private void doTestItemQueryInOneBaselineButNotTheOther(final String data, final IItemQuery query, final Object[] queryParms, boolean testSimpleItem)
            throws TeamRepositoryException {
        IConfiguration w = getRootTestStream(true);

        // Baseline s1 is taken before the item exists and s2 after, so the same query should give
        // 0 in s1 and 1 in s2.
        IConfiguration s1 = getTestBaseline(w);
        if (testSimpleItem) {
            createTestSimpleItem(data, w);
        } else {
            createTestAuditable(data, w);
        }
        IConfiguration s2 = getTestBaseline(w);

        // The block counts handles without fetching items and closes the result in finally even if
        // iteration throws; it holds no configuration itself, so one block is reused and
        // executeBlockInConfiguration supplies each baseline.
        IRepositoryRunnable<Integer> block = new IRepositoryRunnable<Integer>() {
            @Override
            public Integer run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                int resultCount = 0;
                IItemQueryResult result = getServerQueryService().queryItems(query, queryParms);
                try {
                    while (result.hasNext()) {
                        result.nextHandle();
                        resultCount++;
                    }
                } finally {
                    result.close();
                }
                return resultCount;
            }
        };

        assertEquals(Integer.valueOf(0), executeBlockInConfiguration(block, s1));
        assertEquals(Integer.valueOf(1), executeBlockInConfiguration(block, s2));
    }

    private IItemQuery queryAllSimpleItems() {
        // The ROOT model with no filter matches every item of the simple test type.
        ConfigurationAwareTestSimpleItemQueryModel model = ConfigurationAwareTestSimpleItemQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        return query;
    }

    private IItemQuery queryAllAuditables() {
        // Same as the simple-item variant, but over the auditable test type.
        ConfigurationAwareTestAuditableQueryModel model = ConfigurationAwareTestAuditableQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        return query;
    }

    private IItemQuery querySimpleItemsWithMatchingData() {
        ConfigurationAwareTestSimpleItemQueryModel model = ConfigurationAwareTestSimpleItemQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        // The filter compares the data field with one string argument, filled positionally from
        // the query parameters at execution time.
        query.filter(model.data()._eq(query.newStringArg()));
        return query;
    }

    private IItemQuery queryAuditablesWithMatchingData() {
        ConfigurationAwareTestAuditableQueryModel model = ConfigurationAwareTestAuditableQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        query.filter(model.data()._eq(query.newStringArg()));
        return query;
    }
}
