/*
 * Keeps one process-wide, in-memory copy of the JPI-to-URL pairs in the repository's JPIMAPPING
 * table and answers lookups from it. The first getInstance call runs the constructor, whose load
 * reads every row in a new transaction and builds a MemoryJPIMappingService from the pairs. Later
 * calls return that instance and ignore the transaction service they pass. Lookups, adds, clear
 * and the etag and last-modified queries all delegate to the memory service, so adds and clear
 * change only memory, never the table.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.jfs.app.util.jpimapping.IJPIMappingService;
import com.ibm.team.jfs.app.util.jpimapping.JPIMappingException;
import com.ibm.team.jfs.app.util.jpimapping.URIPair;
import com.ibm.team.jfs.app.util.jpimapping.algorithm.IMemoryJPIMappingService;
import com.ibm.team.jfs.app.util.jpimapping.algorithm.IPersistentUriPairOperations;
import com.ibm.team.jfs.app.util.jpimapping.algorithm.MemoryJPIMappingService;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.FetchRows;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Internal Item mapping service. This service loads the JPI mappings from the
 * repository into an in-memory mapping service to allow a client to look-up JPIs and
 * REST URLs of repository URL mapped items.
 *
 */
@SuppressWarnings("nls")
public class JPISDKMappingService implements IJPIMappingService {

	/**
	 * The braced names are passed through the mediator's query rewriter before the query runs; the
	 * column order here fixes the indexes read in processRow.
	 */
	private static String SELECT_JPI_MAPPINGS = "Select {JPI}, {URL} " +
											"From {REPOSITORY.JPIMAPPING}";
	/**
	 * Assigned only by load; every delegating method relies on the constructor having finished
	 * loading it.
	 */
	private IMemoryJPIMappingService memoryJPIMappingService;
	private IInternalPrimitiveTransactionService transactionService;

	/**
	 * Guards creation of impl so that concurrent first calls build only one instance and query the
	 * table only once.
	 */
	private static Object lock = new Object();
	private static JPISDKMappingService impl;

	private JPISDKMappingService(IInternalPrimitiveTransactionService transactionService) throws TeamRepositoryException {
		this.transactionService = transactionService;
		load();
	}

	public static JPISDKMappingService getInstance(IInternalPrimitiveTransactionService transactionService) throws TeamRepositoryException {
		synchronized (lock) {
			// If the constructor throws because the query fails, impl stays null and the next call
			// tries to load again.
			if (impl == null) {
				impl = new JPISDKMappingService(transactionService);
			}
		}
		return impl;
	}


	/**
	 * Adds only to the in-memory service and returns the memory service's persistent operations
	 * for the pair; the table is not written here.
	 */
	public IPersistentUriPairOperations add(String sourceUrl, String targetUrl) throws JPIMappingException {
		return memoryJPIMappingService.addPair(sourceUrl, targetUrl);
	}

	public IPersistentUriPairOperations addMappings(List<URIPair> pairs) throws JPIMappingException {
		return memoryJPIMappingService.addPairs(pairs);
	}

	public boolean hasMappings() throws JPIMappingException {
		return memoryJPIMappingService.hasMappings();
	}

	public String jpiToUrl(String jpi) throws JPIMappingException{
		return memoryJPIMappingService.jpiToUrl(jpi);
	}

	public String urlToJpi(String url) throws JPIMappingException{
		return memoryJPIMappingService.urlToJpi(url);
	}

	public List<URIPair> getAllInternalMappings() throws JPIMappingException {
		return memoryJPIMappingService.getAllInternalMappings();
	}

	/**
	 * Empties only the in-memory service; the table rows stay and nothing is reloaded here.
	 */
	public void clear() throws TeamRepositoryException {
		memoryJPIMappingService.clear();
	}

	/**
	 * Replaces the memory service wholesale, so a second call would drop pairs added only in
	 * memory and keep just what the table holds.
	 */
	protected void load() throws TeamRepositoryException {
		final List<URIPair> existingPairs = queryForJPIMappings();
		this.memoryJPIMappingService = new MemoryJPIMappingService(existingPairs);

	}
	private List<URIPair> queryForJPIMappings() throws TeamRepositoryException  {
		// perform query in a new transaction
		return transactionService.runInTransaction(true, new IRepositoryRunnable<List<URIPair>>() {
			@Override
			public List<URIPair> run(IRepositoryDataMediator txMediator)
	                throws TeamRepositoryException {

				// Filled by processRow once per returned row; an empty table yields an empty list,
				// not null.
				final List<URIPair> existingPairs = new ArrayList<URIPair>();
				final IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
				final Connection connection = mediator.getTxConnection();
				final IDbProvider dbProvider = mediator.getProvider();

				String query = mediator.getQueryRewriter().rewriteQuery(SELECT_JPI_MAPPINGS);
				FetchRows fetcher;
				try {
					fetcher = new FetchRows(connection, query, null) {
						@Override
						protected void processRow() throws InternalRepositoryException, SQLException {

							// Column 1 is the JPI and column 2 the URL, matching the SELECT order;
							// each value goes through the database provider's output conversion
							// first.
							final String jpi = dbProvider.convertOutputStringData(getString(1));
							final String url = dbProvider.convertOutputStringData(getString(2));
					        final URIPair pair = new URIPair(jpi, url);
					        existingPairs.add(pair);
						}
					};
				} catch (SQLException e) {
					// A failure while setting up the fetch is rethrown as a
					// TeamRepositoryException, so load, the constructor and getInstance all fail.
					throw TeamRepositoryExceptionHelper.wrapInternalException(
							"Cannot load JPIMappings", e);
				}
				// execute calls the overridden processRow for each row, so existingPairs is
				// complete when it is returned.
				fetcher.execute();

				return existingPairs;
			}
		});
	}

	/**
	 * Taken from the memory service, not read from the table.
	 */
	public String getMappingsEtag() throws JPIMappingException {
		return memoryJPIMappingService.getMappingsEtag();
	}

	public String getMappingsLastModified() throws JPIMappingException {
		return memoryJPIMappingService.getMappingsLastModified();
	}

}
