/*
 * Loads every JPI and URL pair from the repository mapping table in one transaction when the
 * singleton is first built, then answers all lookups and additions from an in-memory mapping
 * service built from those pairs. getInstance creates the single instance under a static lock, and
 * the constructor runs the database read before the instance is published. resetInstance drops
 * that instance, so the next getInstance reads the table again. The add methods return the
 * operation object produced by the memory service rather than writing to the database themselves.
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

/*
 *  Singleton JPI mapping service that loads the stored mappings from the
 *  repository database into an in-memory mapping service.
 */
public class JPISDKMappingService implements IJPIMappingService {
	/**
	 * Select JPI, URL
	 * From REPOSITORY.JPIMAPPING
	 * 
	 */
	private static String SELECT_JPI_MAPPINGS =
        "Select {JPI}, {URL} From {REPOSITORY.JPIMAPPING}";
	
	
	
	/**
	 * Replaced as a whole by each load(); every lookup and add method delegates here, and the
	 * constructor sets it before the instance can be returned.
	 */
	private IMemoryJPIMappingService memoryJPIMappingService;
	private IInternalPrimitiveTransactionService transactionService;

	/**
	 * Guards impl, so concurrent first calls to getInstance build and load only one instance.
	 */
	static private Object lock = new Object();
	static private JPISDKMappingService impl;

	/**
	 * Only the first caller's transaction service is kept; later arguments are ignored while an
	 * instance exists. Callers that arrive during the first load wait on the lock until the table
	 * has been read.
	 */
	static public JPISDKMappingService getInstance(IInternalPrimitiveTransactionService transactionService  ) throws TeamRepositoryException {
		synchronized(lock) {
			if (impl == null) {
				impl = new JPISDKMappingService(transactionService);
			}
		}
		return impl;
	}

	/**
	 * After this, the next getInstance builds a new instance and re-reads the table, while holders
	 * of the old instance keep using its in-memory data.
	 */
	static void resetInstance() {
		synchronized(lock) {
			impl = null;
		}
	}
	private JPISDKMappingService(IInternalPrimitiveTransactionService transactionService  )
			throws TeamRepositoryException {
		this.transactionService = transactionService;	
		load();
	}

	public IPersistentUriPairOperations add(String jpi, String url) throws JPIMappingException  {
		return memoryJPIMappingService.addPair(jpi, url);

	}
	
	public IPersistentUriPairOperations addMappings(List<URIPair> mappings) throws JPIMappingException {
		return memoryJPIMappingService.addPairs(mappings);
	}

	public boolean hasMappings() throws JPIMappingException {
		return memoryJPIMappingService.hasMappings();
	}

	public String jpiToUrl(String jpi) throws JPIMappingException {
		return memoryJPIMappingService.jpiToUrl(jpi);
	}

	public String urlToJpi(String url) throws JPIMappingException {
		return memoryJPIMappingService.urlToJpi(url);
	}

	public List<URIPair> getAllInternalMappings() throws JPIMappingException {
		return memoryJPIMappingService.getAllInternalMappings();
	}
	
	public void clear() throws TeamRepositoryException {
		memoryJPIMappingService.clear();
	}
	
	
	/**
	 * Builds a fresh memory service from the current table contents, so pairs added only in memory
	 * since the last load are not carried over.
	 */
	protected void load() throws TeamRepositoryException {
		List<URIPair> existingPairs = queryForJPIMappings();
		this.memoryJPIMappingService = new MemoryJPIMappingService(existingPairs);
	}
	
	private List<URIPair> queryForJPIMappings() throws TeamRepositoryException {

		// The select runs inside the transaction service; the list filled by the runnable becomes
		// the return value.
		return this.transactionService.runInTransaction(true,  new IRepositoryRunnable<List<URIPair>>() {
			public List<URIPair> run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				final List<URIPair> existingPairs = new ArrayList<URIPair>();
				// The mediator must be the relational kind; any other type fails here with a
				// ClassCastException.
				IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
				final Connection connection = mediator.getTxConnection();
				final IDbProvider dbProvider = mediator.getProvider();
				// The braced names in the query text are passed through the mediator's query
				// rewriter before the statement is built.
				String query = mediator.getQueryRewriter().rewriteQuery(SELECT_JPI_MAPPINGS);
				FetchRows fetcher = null;
				try {
					fetcher = new FetchRows(connection,
					        query, null) {

						@Override
						protected void processRow() throws InternalRepositoryException, SQLException {
						        // Column 1 is the JPI and column 2 the URL, matching the select
						        // order; each value goes through the provider's output string
						        // conversion before the pair is built.
						        final String jpi = dbProvider.convertOutputStringData(getString(1));  
						        final String url = dbProvider.convertOutputStringData(getString(2));  
						        URIPair pair = new URIPair(jpi, url);
						        existingPairs.add(pair);						        
						}};
				} catch (SQLException e) {
					// A failure while preparing the statement surfaces as a wrapped internal
					// repository exception, and no pairs are loaded.
					throw TeamRepositoryExceptionHelper.wrapInternalException("Cannot load JPIMappings", e);
				}
				fetcher.execute();
				if (fetcher != null) {
					fetcher.close();
				}
				return existingPairs;
			}
		});

	}

	@Override
	public String getMappingsEtag() throws JPIMappingException {
		return memoryJPIMappingService.getMappingsEtag();
	}

	@Override
	public String getMappingsLastModified() throws JPIMappingException {
		return memoryJPIMappingService.getMappingsLastModified();
	}

}
