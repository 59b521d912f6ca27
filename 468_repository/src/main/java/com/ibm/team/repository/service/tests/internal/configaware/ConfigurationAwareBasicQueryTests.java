/*
 * Checks that a query on a configuration-aware item type sees an item only in the configuration it
 * was created in. Each public test picks a query, either every item of a type or only those whose
 * data equals one string parameter, and an item type, simple item or auditable. It then hands off
 * to one of two helpers. The stream helper creates the item in one of two new streams and lets the
 * inherited check compare them. The baseline helper takes baselines before and after creating the
 * item and counts query hits in each. A last test expects such a query to throw when no
 * configuration is set.
 */
package com.ibm.team.repository.service.tests.internal.configaware;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.internal.tests.query.BaseConfigurationAwareTestAuditableQueryModel;
import com.ibm.team.repository.internal.tests.query.BaseConfigurationAwareTestSimpleItemQueryModel;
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
 * Basic tests for queries in configuration-aware contexts.
 *
 */
public class ConfigurationAwareBasicQueryTests extends AbstractConfigurationAwareTest {

	public ConfigurationAwareBasicQueryTests(String name) {
		super(name);
	}
	
	public void testQuerySimpleItemInStream() throws TeamRepositoryException {
		String data = uniqueName("testQuerySimpleItemInStream0");
		// EMPTY_PARAMETERS fits here because queryAllSimpleItems declares no arguments; the final
		// flag true makes the helper create a simple item rather than an auditable.
		doTestItemQueryInOneStreamButNotTheOther(data, queryAllSimpleItems(), IServerQueryService.EMPTY_PARAMETERS, true);
	}

	public void testQueryAuditableInStream() throws TeamRepositoryException {
		String data = uniqueName("testQueryAuditableInStream0");
		doTestItemQueryInOneStreamButNotTheOther(data, queryAllAuditables(), IServerQueryService.EMPTY_PARAMETERS, false);
	}

	public void testQuerySingleSimpleItemInStream() throws TeamRepositoryException {
		String data = uniqueName("testQuerySingleSimpleItemInStream0");
		// The one array element binds the single string argument declared in
		// querySimpleItemsWithMatchingData, so the query matches only items whose data equals the
		// value just created.
		doTestItemQueryInOneStreamButNotTheOther(data, querySimpleItemsWithMatchingData(), new Object[] { data }, true);
	}

	public void testQuerySingleAuditableInStream() throws TeamRepositoryException {
		String data = uniqueName("testQuerySingleAuditableInStream0");
		doTestItemQueryInOneStreamButNotTheOther(data, queryAuditablesWithMatchingData(), new Object[] { data }, false);
	}

	public void testQuerySimpleItemInBaseline() throws TeamRepositoryException {
		String data = uniqueName("testQuerySimpleItemInBaseline0");
		doTestItemQueryInOneBaselineButNotTheOther(data, queryAllSimpleItems(), IServerQueryService.EMPTY_PARAMETERS, true);
	}

	public void testQueryAuditableInBaseline() throws TeamRepositoryException {
		String data = uniqueName("testQueryAuditableInBaseline0");
		doTestItemQueryInOneBaselineButNotTheOther(data, queryAllAuditables(), IServerQueryService.EMPTY_PARAMETERS, false);
	}

	public void testQuerySingleSimpleItemInBaseline() throws TeamRepositoryException {
		String data = uniqueName("testQuerySingleSimpleItemInBaseline0");
		doTestItemQueryInOneBaselineButNotTheOther(data, querySimpleItemsWithMatchingData(), new Object[] { data }, true);
	}

	public void testQuerySingleAuditableInBaseline() throws TeamRepositoryException {
		String data = uniqueName("testQuerySingleAuditableInBaseline0");
		doTestItemQueryInOneBaselineButNotTheOther(data, queryAuditablesWithMatchingData(), new Object[] { data }, false);
	}

	/**
	 * Nothing here sets a configuration, so queryItems is expected to reject the
	 * configuration-aware type with a TeamRepositoryException.
	 */
	public void testQueryConfigAwareTypeWithoutConfigInContext() {
		IItemQuery query = queryAllSimpleItems();
		
		// Disable error logging for the duration of the test
		Logger dataQueryLogger = LogManager.getLogger(ExecuteDataQuery.class);
		// In log4j 1.x getLevel returns null when the level is inherited, and setLevel(null) in
		// the finally block restores that inheritance.
		Level originalLevel = dataQueryLogger.getLevel();
		dataQueryLogger.setLevel(Level.FATAL);
		
		try {
			// Should get an exception
			getServerQueryService().queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
			// Reached only when queryItems returns normally, which turns a missing exception into
			// a test failure.
			fail("Attempt to query without context set should fail");
		} catch (TeamRepositoryException e) {
			// expected
		} finally {
			// Restore previous logging level
			dataQueryLogger.setLevel(originalLevel);
		}
	}

	/**
	 * data is stored on the item and, for the filtered queries, also passed in queryParms, so both
	 * variants expect exactly one hit in stream1 and none in stream2.
	 */
	private void doTestItemQueryInOneStreamButNotTheOther(String data, final IItemQuery query, Object[] queryParms, boolean testSimpleItem) throws TeamRepositoryException {
		IConfiguration stream1 = getTestStream(null);
		IConfiguration stream2 = getTestStream(null);
		
		// Create the item in stream1 only
		if (testSimpleItem) {
			createTestSimpleItem(data, stream1);
		} else {
			createTestAuditable(data, stream1);
		}		
		
		checkItemInOneConfigurationButNotTheOther(query, queryParms, stream1, stream2);
	}
	
	/**
	 * Order matters: baseline1 is taken before the item exists and baseline2 after, so the same
	 * block should count 0 in baseline1 and 1 in baseline2.
	 */
	private void doTestItemQueryInOneBaselineButNotTheOther(String data, final IItemQuery query, Object[] queryParms, boolean testSimpleItem) throws TeamRepositoryException {
		IConfiguration stream = getTestStream(null);
		
		// Create initial baseline on the stream
		IConfiguration baseline1 = getTestBaseline(stream);
		
		// Create item
		if (testSimpleItem) {
			createTestSimpleItem(data, stream);
		} else {
			createTestAuditable(data, stream);
		}
		
		// Create second baseline on the stream
		IConfiguration baseline2 = getTestBaseline(stream);
		
		// The block only counts handles; the caller runs it once per baseline through
		// executeBlockInConfiguration, which supplies the configuration the query runs against.
		IRepositoryRunnable<Integer> block = new IRepositoryRunnable<Integer>() {
			@Override
			public Integer run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				int resultCount = 0;
				IItemQueryResult result = getServerQueryService().queryItems(query, queryParms);
				try {
					while (result.hasNext()) {
						// The handle is read only to advance the cursor; its value is not needed
						// for the count.
						result.nextHandle();
						resultCount++;
					}
				} finally {
					// Closing in finally releases the result even if iteration throws, before the
					// count is returned.
					result.close();
				}
				return resultCount;
			}
		};
		
		// The first baseline should result in zero results
		assertEquals(Integer.valueOf(0), executeBlockInConfiguration(block, baseline1));
		
		// The second baseline should result in one result
		assertEquals(Integer.valueOf(1), executeBlockInConfiguration(block, baseline2));
	}
	
	private IItemQuery queryAllSimpleItems() {
		BaseConfigurationAwareTestSimpleItemQueryModel.ConfigurationAwareTestSimpleItemQueryModel model = BaseConfigurationAwareTestSimpleItemQueryModel.ConfigurationAwareTestSimpleItemQueryModel.ROOT;
		// No filter is added, so the query returns every item of the model's type visible in the
		// current configuration.
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		return query;
	}
	
	private IItemQuery queryAllAuditables() {
		BaseConfigurationAwareTestAuditableQueryModel.ConfigurationAwareTestAuditableQueryModel model = BaseConfigurationAwareTestAuditableQueryModel.ConfigurationAwareTestAuditableQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		return query;
	}

	private IItemQuery querySimpleItemsWithMatchingData() {
		BaseConfigurationAwareTestSimpleItemQueryModel.ConfigurationAwareTestSimpleItemQueryModel model = BaseConfigurationAwareTestSimpleItemQueryModel.ConfigurationAwareTestSimpleItemQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		// newStringArg declares one positional string parameter, bound at run time from the first
		// element of the parameter array.
		query.filter(model.data()._eq(query.newStringArg()));
		return query;
	}
	
	private IItemQuery queryAuditablesWithMatchingData() {
		BaseConfigurationAwareTestAuditableQueryModel.ConfigurationAwareTestAuditableQueryModel model = BaseConfigurationAwareTestAuditableQueryModel.ConfigurationAwareTestAuditableQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		query.filter(model.data()._eq(query.newStringArg()));
		return query;
	}
	
}
