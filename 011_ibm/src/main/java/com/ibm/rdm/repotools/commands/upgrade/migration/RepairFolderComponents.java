/*
 * Finds folders whose stored component URI ends in a different component id than the database
 * reports, and rewrites that last URI segment. doRepair runs a vendor-specific SQL query, loaded
 * from a properties file beside the class, inside one transaction. Each result row gives the
 * correct component id and a folder storage URI. The matching folder resource is fetched,
 * corrected in memory and collected into a set. After the transaction, unless analyzeOnly is set,
 * each collected resource is saved one at a time. setLog must be called before handleMigration,
 * because every step writes through the log field.
 */
package com.ibm.rdm.repotools.commands.upgrade.migration;

import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.repotools.nls.Messages;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.jfs.sdk.storage.StorageOptions;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.FetchRows;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repotools.command.ILog;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.osgi.util.NLS;

/**
 * An upgrade migration "step" to repair folders that show the wrong component ID in the component URI.
 */
public class RepairFolderComponents {

	
	
	/**
	 * Assigned only by setLog and null until then; handleMigration needs it from its first step.
	 */
	private ILog log;
	/**
	 * Reloaded from the properties resource on every repair run, inside the query transaction.
	 */
	private Properties queryProperties;
	private IInternalPrimitiveTransactionService transactionService;
	private IJPIMappingService jpiMappingService;
	private IStorageService storageService;
	private IComponentMetadataProviderManagerService cmpmService;
	
	private boolean analyzeOnly;
	private boolean detailLog;
	
	/**
	 * The lowercase text of each constant is the suffix of the query property key, so DB2 selects
	 * "migration.foldercomponentrepair.db2".
	 */
	public enum DBVendors {
		DERBY("derby"),
		DB2("db2"),
		ORACLE("oracle"),
		SQLSERVER("sqlserver");
		
		private final String dbVendor;
		
		private DBVendors(String dbVendor) { this.dbVendor = dbVendor; }
		
		@Override
		public String toString() {
			return dbVendor;
		}
	}
	
	/**
	 * Passed to setFetchSize as a hint for how many rows the driver pulls per round trip.
	 */
	private static final int DB_FETCH_SIZE = 1000;
	private static final String QUERY_KEY = "migration.foldercomponentrepair.";
	/**
	 * Added after the vendor suffix when URL mappings exist, giving keys such as
	 * "migration.foldercomponentrepair.oracle.renamed".
	 */
	private static final String RENAMED_QUERY_KEY = ".renamed";
	/**
	 * Storage area name used with each folder id when fetching the folder resource.
	 */
	private static final String SA_NAME = "com.ibm.rdm.folders";

	/**
	 * @param analyzeOnly If true, don't make any updates, just log.
	 * @param detailLog Produces much more detailed analysis logging if true.
	 */
	public RepairFolderComponents(boolean analyzeOnly, boolean detailLog) {
		this.analyzeOnly = analyzeOnly;
		this.detailLog = detailLog;
		// Services are looked up once, at construction, so ServiceManager and Config must already
		// be available when the object is created.
		transactionService = (IInternalPrimitiveTransactionService)ServiceManager.getService(this,
			IInternalPrimitiveTransactionService.class);
		jpiMappingService = Config.getInstance().getJPIMappingService();
		storageService = (IStorageService)ServiceManager.getService(this, IStorageService.class);
		cmpmService = (IComponentMetadataProviderManagerService)ServiceManager.getService(this, IComponentMetadataProviderManagerService.class);
	}
	
	/**
	 * The finally block logs the elapsed time even when doRepair throws; 2500 ms is logged as 2.5
	 * seconds.
	 */
	public void handleMigration() throws TeamRepositoryException {
		long start = System.currentTimeMillis();
		try {
			doRepair();
		} finally {
			long end = System.currentTimeMillis();
			log.logInfo(NLS.bind(RRSNLS.getNLS(Messages.class).FolderComponentRepair_ProcessingComplete, (end - start)/1000.0));
		}
	}
	
	/**
	 * Do the actual repair.
	 * @throws TeamRepositoryException
	 */
	private void doRepair() throws TeamRepositoryException {
		
		//log start
		log.logInfo(RRSNLS.getNLS(Messages.class).FolderComponentRepair_ProcessingStarted);
		
		// These options are used for every folder fetch, and the fetched resource is the one later
		// modified and saved.
		final StorageOptions retrieveStorageOptions = StorageOptions.DEFAULT.and(StorageOptions.fetchLastRevision());
		
		//get the host URL to run the query against
		String frontsideURL = Config.getInstance().getRDMFrontSideURL()+"/";
		// A slash is appended before conversion, and the converted URL fills the query's
		// placeholder; a null result stops the repair before the database is touched.
		final String jpiSafeURL = jpiMappingService.urlToJpi(frontsideURL);
		if( jpiSafeURL == null ) {
			throw new TeamRepositoryException(RRSNLS.getNLS(Messages.class).FolderComponentRepair_hostnamelookupfailed);
		}

		// Filled from inside the anonymous runnable and read after it returns, so it has to be
		// final; each pair keeps the folder id for error messages next to its modified resource.
		final Set<Pair<String, IResource>> foldersToRepair = new HashSet<Pair<String, IResource>>(); 
		long queryStart = System.currentTimeMillis();
		
		// All reading happens in this single transaction; resources are changed only in memory
		// here and saved afterwards, outside it.
		transactionService.runInTransaction(true, new IRepositoryRunnable<Void>() {

			public Void run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				
				IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator)txMediator;
				Connection connection = mediator.getTxConnection();
				final IDbProvider dbProvider = transactionService.getRepositoryDatabase().getDbProvider();

				try {
					DBVendors dbVendor = getDbVendor(connection.getMetaData().getDatabaseProductName());
					
					if (null != dbVendor ) {
						String vendorSpecificQueryKey = QUERY_KEY + dbVendor.toString().trim();
						// with URL mappings in place the renamed variant of the query is used
						try {
							if (jpiMappingService.hasMappings()) {
								vendorSpecificQueryKey += RENAMED_QUERY_KEY;
								log.logInfo(RRSNLS.getNLS(Messages.class).FolderComponentRepair_RenamedSQLServer);
							}
						} catch (TeamRepositoryException e) {
							e.printStackTrace();
						}
						
						queryProperties = getQueryProperties();
						String query = queryProperties.getProperty(vendorSpecificQueryKey);
						// Only the first %s placeholder receives the URL.
						query = query.replaceFirst("%s", jpiSafeURL);
						if ( detailLog ) {
							log.logInfo("\n"+RRSNLS.getNLS(Messages.class).FolderComponentRepair_SQLQuery+"\n"+query);
						}
						
						RepositoryQueryRewriter rewriter = mediator.getQueryRewriter();
						// The two schemas are registered so the rewriter can resolve the table
						// references written in the stored query text.
						rewriter.addSchema(new Schema[] {cmpmService.getSchema("com.ibm.team.vvc"), cmpmService.getSchema("com.ibm.team.repository")});
						query = rewriter.rewriteQuery(query);
						if ( detailLog ) {
							log.logInfo("\n"+RRSNLS.getNLS(Messages.class).FolderComponentRepair_SQLQuery_AfterRewrite+"\n"+query+"\n");
						}

						// The counter is changed inside the anonymous FetchRows subclass, so a
						// mutable holder is used instead of a local int.
						final AtomicInteger countWrapper = new AtomicInteger(0);
						try( PreparedStatement statement = makeStatement(connection, DB_FETCH_SIZE, query);) {
							ResultSet results = statement.executeQuery();
							try( FetchRows fetcher = new FetchRows(results) {

								@Override
								protected void processRow() throws InternalRepositoryException,	SQLException {
									ResultSet rs = resultSet();
									int count = countWrapper.incrementAndGet();
									//log progress every 500 rows
									if( count % 500 == 0 ) {
										log.logInfo(NLS.bind(RRSNLS.getNLS(Messages.class).FolderComponentRepair_FetchedSoFar, count));
									}
									String correctComponentId = dbProvider.convertOutputStringData(rs.getString(1));
									String folderStorageUri = dbProvider.convertOutputStringData(rs.getString(2));
									// The folder id is the text after the last slash, so
									// ".../folders/ABC" gives "ABC"; with no slash, lastIndexOf
									// returns -1 and the whole string is kept.
									String folderId = folderStorageUri.substring(folderStorageUri.lastIndexOf('/') + 1);
									try {
										IResource resource = storageService.fetchResource(SA_NAME, folderId, retrieveStorageOptions);
										if( resource.isDeleted() ) {
											log.logInfo("Folder Component Repair: Skipping folder because it is deleted: "+folderId); //$NON-NLS-1$
											return;
										}
										String wrongComponentUri = resource.getComponentUri();
										if( wrongComponentUri == null ) {
											if ( detailLog ) {
												log.logInfo("Folder Component Repair: Skipping folder because it has no component URI set: "+folderId); //$NON-NLS-1$
											}
											return;
										}
										// Only the last path segment is compared against the id
										// from the query.
										String wrongComponentId = wrongComponentUri.substring(wrongComponentUri.lastIndexOf('/') + 1);
										if( !wrongComponentId.equals(correctComponentId) ) {
											String correctComponentUri = wrongComponentUri.substring(0, wrongComponentUri.lastIndexOf('/') + 1) + correctComponentId;
											resource.setComponentUri(correctComponentUri);
											Pair<String, IResource> pair = Pair.of(folderId, resource); 
											foldersToRepair.add(pair);
											if ( detailLog ) {
												log.logInfo(NLS.bind(RRSNLS.getNLS(Messages.class).FolderComponentRepair_RepairDetail, new Object[]{folderId, wrongComponentId, correctComponentId}));
											}
										}
									} catch(Exception e) {
										// Any failure for one folder is logged, and the remaining
										// rows are still processed.
										String msg = NLS.bind(RRSNLS.getNLS(Messages.class).FolderComponentRepair_FetchError, (Object[]) new String[]{folderId});
										log.logError(msg, e); //Log and keep going
									}
								}
							};) {
								fetcher.execute();
							}
							
						} 
						
						if( detailLog ) {
							log.logInfo(NLS.bind(RRSNLS.getNLS(Messages.class).FolderComponentRepair_TotalFolderCount, countWrapper.get()));
						}
					
					}
					else {
						throw new TeamRepositoryException(NLS.bind(RRSNLS.getNLS(Messages.class).FolderComponentRepair_unrecognizeddatabase, connection.getMetaData().getDatabaseProductName()));
					}
				}
				catch (SQLException e) {
					// SQL failures from metadata, the query or row reading surface as a
					// TeamRepositoryException that carries the original cause.
					throw TeamRepositoryExceptionHelper.wrapException("Cannot repair folder components, exception message: "+e.getMessage(), e);
				}
				
				return null;
			}
		});
		
		long queryEnd = System.currentTimeMillis();
		
		// The candidate count is logged in both modes, so an analyze-only run still reports how
		// many folders would change.
		log.logInfo(NLS.bind(RRSNLS.getNLS(Messages.class).FolderComponentRepair_TotalCount, foldersToRepair.size(), (queryEnd - queryStart)/1000.0));

		// analyze only -> return now
		if( analyzeOnly ) {
			return;
		}
		
		//short-circuit if there's nothing to do
		if( foldersToRepair.size() > 0 ) {
			log.logInfo(RRSNLS.getNLS(Messages.class).FolderComponentRepair_BeginningRepairs);

			//loop through the list and update the resources
			int count = 0;
			// Set iteration order is unspecified, so saves happen in no particular order; count
			// includes only successful saves.
			for( Pair<String, IResource> pair : foldersToRepair ) {
				
				String folderId = pair.getLeft();
				IResource resource = pair.getRight();
				try {
					storageService.save(resource);
					count++;
					if( count % 500 == 0 ) {
						log.logInfo(NLS.bind(RRSNLS.getNLS(Messages.class).FolderComponentRepair_RepairedSoFar, count));
					}
				} catch(Exception e) {
					// A failed save is logged with the folder id and its intended URI, and the
					// loop continues with the next folder.
					String msg = NLS.bind(RRSNLS.getNLS(Messages.class).FolderComponentRepair_UpdateError, (Object[]) new String[]{folderId, resource.getComponentUri()});
					log.logError(msg, e); //Log and keep going
				}
			}
			log.logInfo(NLS.bind(RRSNLS.getNLS(Messages.class).FolderComponentRepair_RepairsComplete, count));
		}
	}
	
	
	/**
	 * The file is resolved relative to this class's package. A missing file gives a null stream,
	 * which load rejects with a NullPointerException; that is caught here and reported as a
	 * TeamRepositoryException.
	 */
	private Properties getQueryProperties() throws TeamRepositoryException {
		Properties props = new Properties();
		try(InputStream stream = RepairFolderComponents.class.getResourceAsStream("folderqueries.properties");) {
			props.load(stream);
			return props;
		} catch (IOException | NullPointerException e) {
			throw new TeamRepositoryException(NLS.bind(RRSNLS.getNLS(Messages.class).FolderComponentRepair_unabletoreadqueries, e.getMessage()));
		}
	}

	/**
	 * Returns this so calls can be chained, as in new RepairFolderComponents(false,
	 * false).setLog(log).handleMigration().
	 */
	public RepairFolderComponents setLog(ILog log) {
		this.log = log;
		return this;
	}

	/**
	 * The name is matched case-insensitively by substring, in the order DB2, Oracle, Derby, SQL
	 * Server; "Microsoft SQL Server" maps to SQLSERVER, while null or any other name maps to null.
	 */
	private DBVendors getDbVendor(String dbProductName) {
		DBVendors dbVendor = null;
		if(dbProductName == null)
			dbVendor = null;
		else if(dbProductName.toUpperCase(Locale.ROOT).indexOf("DB2") > -1) //$NON-NLS-1$
			dbVendor = DBVendors.DB2;
		else if(dbProductName.toUpperCase(Locale.ROOT).indexOf("ORACLE") > -1) //$NON-NLS-1$
			dbVendor = DBVendors.ORACLE;
		else if(dbProductName.toUpperCase(Locale.ROOT).indexOf("DERBY") > -1) //$NON-NLS-1$
			dbVendor = DBVendors.DERBY;
		else if(dbProductName.toUpperCase(Locale.ROOT).indexOf("SQL SERVER") > -1) //$NON-NLS-1$
			dbVendor = DBVendors.SQLSERVER;
		else 
			dbVendor = null;
		return dbVendor;
	}
	
	/**
	 * The vendor is detected again from the connection; only SQL Server gets a special read-only
	 * cursor, and every other vendor uses a default prepared statement.
	 */
	private PreparedStatement makeStatement( Connection connection, int dbFetchSize, String query) throws SQLException {
		PreparedStatement statement = null;
        DBVendors dbVendor = getDbVendor(connection.getMetaData().getDatabaseProductName());
		switch(dbVendor) {
			case SQLSERVER:
				// 2004: SQL Server driver specific server-side forward-only cursor type
				statement = connection.prepareStatement(query, 2004, ResultSet.CONCUR_READ_ONLY);
				break;
			case DB2:
			default:
				statement = connection.prepareStatement(query);
		}
		// A limit of 0 means no row limit in JDBC, so the whole result set is returned.
		statement.setMaxRows(0);
		statement.setFetchSize(dbFetchSize);
		return statement;
	}
	
	
}
