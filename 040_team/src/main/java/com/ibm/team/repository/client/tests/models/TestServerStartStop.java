/*
 * Exercises connection recovery after a manual database server restart. testStartAndStop saves a
 * log with a unique name, queries it back into logSample, and then blocks until someone presses
 * enter on standard input. Ten threads then call fetchLog at once. Each thread reads and reassigns
 * the shared logSample field, so createLog and findLog must run before the threads start.
 */
package com.ibm.team.repository.client.tests.models;

import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.internal.tests.Log;
import com.ibm.team.repository.internal.tests.query.BaseLogQueryModel;
import com.ibm.team.repository.tests.common.ILogVerticalFactory;
import com.ibm.team.repository.tests.common.service.ILogService;

import java.util.List;

/**
 * A simple test to stop/start the DB server and then see if there are problems with resolving
 * connections.
 */
public class TestServerStartStop extends AbstractVerticalTest {
	/**
	 * The millisecond suffix makes the name unique, so findLog can expect exactly one match.
	 */
	private String logName = "TestServerStartStop"+System.currentTimeMillis();
	private Log logSample;
	private static final int COUNT = 10;

	public TestServerStartStop(String name) {
		super(name);
	}

	public void testStartAndStop() throws Exception {
		//Arrange for some items
		createLog();
		findLog();

		//pause and ask the user to stop and restart the server
		stopAndWait();

		//now have many threads try and fetch an item at the same time
		Thread[] threads = new Thread[COUNT];
		for (int i = 0; i < COUNT; i++) {
			// run cannot throw checked exceptions, so a repository failure is rethrown wrapped in
			// a RuntimeException.
			Runnable runnable = new Runnable( ) {
				public void run() {
					try {
						fetchLog();
					} catch (TeamRepositoryException e) {
						throw new RuntimeException(e);
					}
				}
			};
			threads[i] = new Thread(runnable);
		}
		//start them
		for (int i = 0; i < COUNT; i++) {
			threads[i].start();
		}
		//wait for them to finish
		for (int i = 0; i < COUNT; i++) {
			// Joining every thread keeps the test from returning before all ten fetches have
			// ended.
			threads[i].join();
		}
	}

	private void createLog() throws Exception {
		Log aLog = (Log) ILogVerticalFactory.LOG_ITEM_TYPE.createItem();
		aLog.setName(logName);
		ILogService logService = (ILogService) ((IClientLibraryContext)repo).getServiceInterface(ILogService.class);
		logService.save(aLog);
	}

	private void findLog() throws Exception {
		BaseLogQueryModel.LogQueryModel root = BaseLogQueryModel.LogQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);
		query.filter(root.name()._eq(query.newStringArg()));
		List results = findLogByName(query, logName);
		assertTrue("should be exactly one log returned", results != null);
		assertTrue("should be exactly one log returned", results.size() == 1);
		logSample = (Log) results.get(0);
	}

	private void stopAndWait() throws Exception {
		System.out.println("****************************************************************************");
		System.out.println("Please stop and restart the server now, and press enter when ready");
		// Blocks until input arrives on standard input, so the test needs an interactive console.
		// At most 100 bytes are read.
		System.in.read(new byte[100]);
	}

	private void fetchLog()throws TeamRepositoryException {
		logSample = (Log) repo.itemManager().fetchCompleteItem(logSample, 2, null);
	}
	
	/**
	 * Runs the name query with the name as its single string argument. It returns the fully
	 * fetched items, or null when the first page of up to 10 handles is empty; findLog treats that
	 * null as a failure.
	 */
	private List findLogByName(IItemQuery query, String log) throws TeamRepositoryException {
		IItemQueryPage itemQueryPage = getQueryService().queryItems(query, new Object[]{log}, 10);
		List logHandles = itemQueryPage.getItemHandles();
		if (logHandles != null && logHandles.size() > 0) {
			return repo.itemManager().fetchCompleteItems(logHandles, 2, null);
		}
		return null;
	}

	private IQueryService getQueryService() {
    	return (IQueryService) ((IClientLibraryContext)repo).getServiceInterface(IQueryService.class);
    }
	
}
