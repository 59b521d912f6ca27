/*
 * Manages a set of Lucene full-text indexes on disk. Each consumer registers a pair of them, a
 * live index and a history index, and both are addressed by integer slot. The inner Index class
 * owns one index's writer, directory, connection state and persistence bookkeeping. The service's
 * public methods look up an Index by slot, usually make sure it is connected, and then add,
 * delete, read rule documents, search, persist, back up or clean up. Connecting checks
 * permissions, the stored public URL and the stored index version, and records each failure in a
 * bit flag that diagnose later reports. Marker files flag an interrupted commit or an unclean
 * shutdown, searches hold a read lock that disconnect takes for writing, and backups snapshot a
 * commit before copying its files under a backup lock.
 */
package com.ibm.team.jfs.indexing.service.internal.lucene;

import com.hp.hpl.jena.tdb.base.file.Location;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.cache.service.ICacheableQueryResults;
import com.ibm.team.jfs.cache.service.ICachedContentService;
import com.ibm.team.jfs.cache.service.IQueryResultsCache;
import com.ibm.team.jfs.common.internal.diagnostic.DiagnosticResult;
import com.ibm.team.jfs.indexing.locale.ILocaleService;
import com.ibm.team.jfs.indexing.service.DefaultTextIndexing;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager.IndexProperty;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager.IndexPropertyException;
import com.ibm.team.jfs.indexing.service.ILuceneService;
import com.ibm.team.jfs.indexing.service.RdfRuleProperty;
import com.ibm.team.jfs.indexing.service.TextRuleProperty;
import com.ibm.team.jfs.indexing.service.internal.AbstractCompactCleanupScheduledTask;
import com.ibm.team.jfs.indexing.service.internal.HttpIndexingService;
import com.ibm.team.jfs.indexing.service.internal.IndexPropertyManager;
import com.ibm.team.jfs.indexing.service.internal.IndexingContext;
import com.ibm.team.jfs.indexing.service.internal.MergeIndexService;
import com.ibm.team.jfs.indexing.service.internal.nls.Messages;
import com.ibm.team.jfs.indexing.service.internal.task.AbstractIndexAgent;
import com.ibm.team.jfs.indexing.service.internal.task.IndexStoreInfo;
import com.ibm.team.jfs.indexing.service.internal.text.FieldCollector;
import com.ibm.team.jfs.indexing.service.internal.text.TextIndexingProblemHandler;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.service.internal.IHttpResourceServiceInternal;
import com.ibm.team.jfs.resource.service.internal.util.IndexLocationUtil;
import com.ibm.team.jfs.resource.service.internal.util.JFSConstants;
import com.ibm.team.jfs.resource.service.internal.util.ResourceUtil;
import com.ibm.team.jfs.sdk.common.InternalServerErrorException;
import com.ibm.team.jfs.sdk.common.ServiceTemporaryUnavailableException;
import com.ibm.team.jfs.sdk.common.ServiceUnavailableException;
import com.ibm.team.jfs.sdk.common.UnusableIndicesException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.IServerConfigurationService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.io.CharConversionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexCommit;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.KeepOnlyLastCommitDeletionPolicy;
import org.apache.lucene.index.SnapshotDeletionPolicy;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.SimpleFSLockFactory;
import org.eclipse.core.runtime.Path;

/**
 * Configuration fields are defaults that activate() may override; Index.open() and the search
 * methods read them. The indexes array is sized and filled by registerIndex and dropped by
 * deactivate.
 */
@SuppressWarnings("nls")
public class LuceneService extends AbstractService implements ILuceneService {

	// used to check the commit hasn't been stopped abnormally
	static final String SYNC_MARKER_FILE		= "jfs-sync.lock"; //$NON-NLS-1$
	/**
	 * Created when an index connects and deleted when it disconnects, so finding it at connect
	 * time means the previous session never reached disconnect(); the sync marker above only
	 * brackets a single commit.
	 */
	static final String SHUTDOWN_MARKER_FILE	= "jfs-shutdown-sync.lock"; //$NON-NLS-1$

	/**
	 * Config property keys read in activate(), except the query time threshold, which is read on
	 * every search; an absent property leaves the matching field at its default.
	 */
	public static final String CFG_USE_ALL_DOCS = "lucene.alldocscollector.enabled"; //$NON-NLS-1$
	public static final String CFG_QUERY_TIME_THRESHOLD = "lucene.query.log.time.threshold"; //$NON-NLS-1$
	public static final String CFG_MERGE_FACTOR = "lucene.mergefactor"; //$NON-NLS-1$
	public static final String CFG_MAX_BUFFERED_DOCS = "lucene.maxbuffereddocs"; //$NON-NLS-1$
	public static final String CFG_MAX_FIELD_LEN = "lucene.maxfieldlen"; //$NON-NLS-1$
	public static final String CFG_ACTIVATE_CJK_ANALYZER = "lucene.cjk.analyzer.enabled"; //$NON-NLS-1$

	/**
	 * When true, searchHttp gathers every hit with a streaming or cached all-docs collector
	 * instead of a top-N score collector.
	 */
	protected boolean useAllDocCollector = false;
	protected boolean activateCJKAnalyzer = false;

	protected boolean useCompoundFile = true;
	/**
	 * Writer tuning applied in Index.open(); a change here affects an index only the next time it
	 * is opened.
	 */
	protected int mergeFactor = 2;
	protected int maxBufferedDocs = 1000;
	/**
	 * A configured value of -1 is turned into Integer.MAX_VALUE in activate(), meaning no field
	 * length limit.
	 */
	protected int maxFieldLength = 10000;

	// minimum interval between two progress log entries of the cleanup task (ms)
	private static final long CLEANUP_LOG_FREQUENCY = 60000L;

	/**
	 * State and operations for one on-disk Lucene index. Connecting, disconnecting, persisting and
	 * resetting run under the Index monitor; searches additionally take disconnectLock for
	 * reading, and backups take backupLock while copying files.
	 */
	private class Index {

		// Lucene index writer
		IndexWriter            writer;
		// Lucene index storage (e.g. FSDirectory)
		Directory              storageDirectory;
		// Lucene index snapshot
		SnapshotDeletionPolicy cachedSnapshot;
		// Map<String, IndexCommitPair> indexCommitMap,
		// to accessed indexCommitPair when it's needed
		Map<String, IndexCommitPair> indexCommitMap = new ConcurrentHashMap<String, IndexCommitPair>();

		/**
		 * Incremented by changed() after every write to the writer; persist() commits only while
		 * it is above zero, and a successful commit() or open() resets it to zero.
		 */
		int              changeSinceCommitCount;
		// root directory of the consumer's indexes
		String           consumerIndexRoot;
		// name of location in which site (path) relative to the consumer index root
		String           locationName;
		// consumer index location
		String           location;
		// Name of the index
		String           indexName;
		// consumer index ready
		boolean          connected = false;
		// connection problem reported
		boolean          connectionProblem = false;
		// forced cannot connect
		boolean          forceCannotConnect = false;

		/**
		 * Bits of reported problems: 0x1 permission, property or open failure; 0x2 public URL
		 * changed; 0x4 index version ahead or unreadable; 0x10 shutdown marker found. A set bit
		 * suppresses repeat log messages and drives diagnose(); a successful open clears them all.
		 */
		int 							connectionProblemFlag = 0;

		// counts the time it takes to persist to hard drive
		IIntegralRangeCounter persistCounter = null;

		// used to determine if persist is necessary
		long		lastPersistedTimestamp = 0;
		/**
		 * The processed values are set by setLastProcessedTimestamp; the persisted values catch up
		 * with them after persist() commits, and any difference between the two makes persist()
		 * rewrite the index-info document.
		 */
		String lastPersistedTimestampURI = "";
		long		lastProcessedTimestamp = 0;
		List<String> lastProcessedTimestampURIs = new ArrayList<String>(3);
		/**
		 * -1 means not set; saveLastProcessedTimestamp writes the restore range and ids only when
		 * restoreConfigsFrom is set, and lastRestoreConfigTime only when it is not -1.
		 */
		long   restoreConfigsFrom = -1L;
		long   restoreConfigsUntil = -1L;
		String[] restoreConfigsIds;
		long   lastRestoreConfigTime = -1L;

		/**
		 * Fair read-write lock: search and searchHttp hold the read lock for the whole query, and
		 * disconnect() takes the write lock, so the writer and directory are not closed while a
		 * search is running.
		 */
		ReadWriteLock disconnectLock = new ReentrantReadWriteLock(true);

		// backup lock
		ReentrantLock backupLock = new ReentrantLock();

		/**
		 * Version string read from the index properties in checkAndConnect; diagnose() shows it
		 * when the stored version is ahead.
		 */
		String indexVersion;

		IIndexPropertyManager indexPropertyManager = null;

		/**
		 * Cleanup state shared between cleanUpUnusedVersion and diagnoseUnusedVersionsCleanUp:
		 * vvcGCLastDuration stays -1 while a run is in progress or after it was stopped, and
		 * vvcGCLastStartTime is the lower bound of the next run's query.
		 */
		protected boolean stopUnusedVersionsCleanUp;
		protected long vvcGCLastDuration;
		protected long vvcGCDeletedResourceIndexes;
		protected long lastIndexesCleanupStart;
		protected long vvcGCLastStartTime;
		/**
		 * Cleared at the start of each cleanup run and set when the run throws, so diagnostics can
		 * report the failure.
		 */
		private Throwable exceptionDuringVVCGCExecution;

		Index(String consumerIndexRoot, String locationName, String indexName) {
			this.consumerIndexRoot = consumerIndexRoot;
			this.locationName = locationName;
			this.indexName = indexName;
		}

		void connect() {
			checkAndConnect(false);
		}

		/**
		 * Runs the same checks as connect() but never opens the writer, so it leaves connected
		 * false; it returns true at once for an index that is already connected.
		 */
		boolean isConnectableIndexes() {
			return checkAndConnect(true);
		}

		/**
		 * Checks in order: directory permissions, stored public URL, stored index version. Any
		 * failure sets connectionProblem and a flag bit and returns false. Only when checkOnly is
		 * false is the writer opened. With forceCannotConnect set, it opens, closes again and
		 * returns true without marking the index connected.
		 */
		synchronized boolean checkAndConnect(boolean checkOnly){
			if (connected)
				return true;

			// One-element array used as an out parameter: getIndexLocation reports through it
			// whether the location can be read and written.
			boolean readWritePermissable[] = new boolean[1];
			try{
				location = new File(getIndexLocation(readWritePermissable)).getCanonicalPath();
			}
			catch(IOException e){
				// Falls back to the absolute path when resolving the canonical path fails.
				location = new File(getIndexLocation(readWritePermissable)).getAbsolutePath();
			}
			// The property manager is created once per Index and stays bound to the first resolved
			// location.
			if (indexPropertyManager == null)
				indexPropertyManager = new IndexPropertyManager(location, getLog());

			if (!readWritePermissable[0]) {
				if ((connectionProblemFlag & 0x1) == 0) { // these checks to be sure that the error message displayed once
					getLog().error(NLS.bind(Messages.getServerString("LuceneService.LiveIndexPermissions"), location)); //$NON-NLS-1$
					connectionProblemFlag = connectionProblemFlag | 0x1;
				}
				connectionProblem = true;
				return false;
			}

			try {
				// A non-null result is the URL stored in the index properties when it differs from
				// the current public root; on a first connection the current root is stored and
				// null is returned.
				String previousPublicUrl = publicUrlChanged();
				if (previousPublicUrl != null) {
					if ((connectionProblemFlag  & 0x2) == 0) {
						getLog().error(NLS.bind(Messages.getServerString("LuceneService.PublicUrlChanged"), //$NON-NLS-1$
								location, previousPublicUrl, getJtsJPIUriRoot()));
						connectionProblemFlag = connectionProblemFlag | 0x2;
					}
					connectionProblem = true;
					return false;
				}
			} catch (IndexPropertyException e) {
				connectionProblem = true;
				connectionProblemFlag = connectionProblemFlag | 0x1;
				return false;
			}

			try {
				indexVersion = indexPropertyManager.readPropertyValue(IndexProperty.INDEX_VERSION);
				// indexVersionAhead also stores the current version when none is recorded yet.
				if (indexVersionAhead()) {
					connectionProblem = true;
					connectionProblemFlag = connectionProblemFlag | 0x4;
					return false;
				}
			} catch (IndexPropertyException e) {
				connectionProblem = true;
				connectionProblemFlag = connectionProblemFlag | 0x1;
				return false;
			}

			catch (NumberFormatException e) {
				// A stored version that does not parse as a number is treated the same as a
				// version that is ahead.
				connectionProblem = true;
				connectionProblemFlag = connectionProblemFlag | 0x4;
				return false;
			}
			// Closes any writer and directory left open by an earlier attempt, for example one
			// made under forceCannotConnect, before opening new ones.
			close();
			if (!checkOnly) {
				try {
					open();
					// Restores the cleanup lower bound from the properties, or 0 if none was ever
					// recorded; an unparsable value fails the connection through the catch below.
					vvcGCLastStartTime = readGCLastRun();
				} catch (Exception e2) {
					if ((connectionProblemFlag & 0x1) == 0) {
						getLog().error(Messages.getServerString("LuceneService.ErrorInitiliazingLucene"), e2); //$NON-NLS-1$
						connectionProblemFlag = connectionProblemFlag | 0x1;
					}
					connectionProblem = true;
					return false;
				}

				// A successful open clears every earlier problem bit, which also re-enables the
				// once-only error logs above.
				connectionProblem = false;
				connectionProblemFlag = 0;
				if (forceCannotConnect) {
					close();
					return true;
				}
				connected = true;
				// A shutdown marker still present means the previous session never reached
				// disconnect(); otherwise the marker is created now and disconnect() removes it.
				File lock = new File(location + File.separator + SHUTDOWN_MARKER_FILE);
				if (lock.exists()) {
					if (HttpIndexingService.isPossibleCorruptionMessageEnabled) {
						// Bit 0x10 is turned into a warning by diagnose() only when the corruption
						// check is also enabled in server configuration.
						connectionProblemFlag = connectionProblemFlag | 0x10;

						getLog().warn(NLS.bind(Messages.getClientString("LuceneService.DiagnosticServerNotGracefullyShutdown"), location)); //$NON-NLS-1$
					}
				} else {
					try {
						lock.createNewFile();
					} catch (IOException e) {
						getLog().warn(e);
					}
				}
			}
			return true;
		}

		/**
		 * Setting true disconnects now, and later connects then open and close the writer without
		 * marking the index connected; disconnect(int) resets it to false.
		 */
		public void forceCannotConnect(boolean cannotConnect) {
			forceCannotConnect = cannotConnect;
			if (forceCannotConnect)
				disconnect();
		}

		void changed() {
			changeSinceCommitCount++;
		}

		/**
		 * Deletes index documents for storage URLs that the configuration cache reports as
		 * unreferenced between the last completed run and now. A stop request ends the loop early,
		 * and then the start time is not advanced, so the next run covers the same range again.
		 * Any throwable is recorded for diagnostics and rethrown wrapped in a RuntimeException; a
		 * normal return is always 0.
		 */
		int cleanUpUnusedVersion(){
			try {
				exceptionDuringVVCGCExecution = null;
				lastIndexesCleanupStart = getTimeService().getCurrentTimeMillis();
				// Each URL returned starts with the public repository URL, and cutting off this
				// length gives the uri term stored in the index; for example, with a 20-character
				// root a 45-character URL yields its last 25 characters.
				final int publicRepositoryURLLength = getPublicRepositoryURL().length();
				final IInternalConfigurationManagementService confCache = getInternalVVCConfigurationCacheService();
				getTransactionService().runInTransaction(true,new ITransactionRunnable<Void>(){
					public Void run() throws TeamRepositoryException {
						long nextCheckTime = System.currentTimeMillis();
						// The range runs from the previous completed start to this run's start,
						// both fixed before the loop begins.
						IDataQueryResult results = confCache.getUnreferencedStorageURLsByModifiedTimeSince(vvcGCLastStartTime,lastIndexesCleanupStart);
						try {
							vvcGCDeletedResourceIndexes = 0;
							vvcGCLastDuration = -1;
							stopUnusedVersionsCleanUp = false;

							getLog().info("Unused indexes cleanup task started");
							// The stop flag is checked before each row, so
							// stopUnusedVersionsCleanUp() ends the run after the current document.
							while(results.hasNext()&&!stopUnusedVersionsCleanUp){
								String resourceUrl = results.nextDataRow().getString(0);
								try{
									deleteAll(resourceUrl.substring(publicRepositoryURLLength),Index.this);
								}catch(IndexOutOfBoundsException e){
									// the deleted marker is shorter than the repository URL and is expected here
									if(!LocalConfigMgmtCacheManager.DELETED_MARKER.storage.equals(resourceUrl))
										getLog().error(e);
								}
								// The count also includes rows whose URL was shorter than the
								// repository root and could not be trimmed.
								vvcGCDeletedResourceIndexes++;
								long now = System.currentTimeMillis();
								// Logs progress at most once per CLEANUP_LOG_FREQUENCY, that is
								// once a minute.
								if (now - nextCheckTime >= CLEANUP_LOG_FREQUENCY) {
									getLog().info("Unused indexes cleanup task, Documents deleted so far: " + vvcGCDeletedResourceIndexes); //$NON-NLS-1$
									nextCheckTime = now;
								}
							}
							if(!stopUnusedVersionsCleanUp){
								// Only a full run advances the lower bound; its duration is then
								// measured from this run's start.
								vvcGCLastStartTime = lastIndexesCleanupStart;
								vvcGCLastDuration = System.currentTimeMillis() - vvcGCLastStartTime;

								getLog().info("Unused indexes cleanup task completed, total Documents deleted: " + vvcGCDeletedResourceIndexes + " duration: " + vvcGCLastDuration/1000 + "s");//$NON-NLS-1$ //$NON-NLS-2$
								// Marks the index dirty, even when nothing was deleted, so the
								// next persist() commits and writes the new VVCGC_LAST_RUN
								// property.
								changed();
							}
						} finally {
							results.close();
						}
						return null;
					}
				});
				return 0;
			} catch (Throwable e) {
				exceptionDuringVVCGCExecution = e;
				throw new RuntimeException(e);
			}
		}

		/**
		 * Closes the writer and then the directory, ignoring any failure, and nulls both fields,
		 * so a second call does nothing.
		 */
		void close() {
			if (writer != null) {
				try {
					writer.close();
				} catch (Throwable t) {
				}
				writer = null;
			}
			if (storageDirectory != null) {
				try {
					storageDirectory.close();
				} catch (Throwable t) {
				}
				storageDirectory = null;
			}
		}


		/**
		 * Brackets the commit with the sync marker: if the process stops mid-commit the marker
		 * remains, and findLastProcessedTimestamp then reports the index as corrupted. A marker
		 * that already existed is left in place. If the commit fails, the change count is kept, so
		 * a later persist tries again.
		 */
		void commit() {
			boolean markerCreated = createCrashMarkerFile(location);
			try{
				writer.commit();
				changeSinceCommitCount = 0;
			}catch(Exception e){
				getLog().error(Messages.getServerString("LuceneService.ErrorCommittingLucene"), e); //$NON-NLS-1$
			}
			if(markerCreated)
				deleteCrashMarkerFile(location);
		}

		/**
		 * Purges the query-results cache, then under the write lock marks the index disconnected
		 * and closes it, so no search reads the directory while it closes. Removing the shutdown
		 * marker records that this disconnect was graceful.
		 */
		synchronized void disconnect() {
			if (!connected)
				return;
			IQueryResultsCache resultsCache = (IQueryResultsCache) getService(IQueryResultsCache.class);
			resultsCache.purge();
			try {
				disconnectLock.writeLock().lock();
				connected = false;
				close();
				if ("jfs-textindex".equals(locationName)) { //$NON-NLS-1$
					// on Windows, run a GC after closing the live index
					final String osName = System.getProperty("os.name"); //$NON-NLS-1$
					if (osName != null && osName.toLowerCase(Locale.ENGLISH).indexOf("win") != -1) //$NON-NLS-1$
						System.gc();
				}
				File lock = new File(location + File.separator + SHUTDOWN_MARKER_FILE);
				if (lock.exists()) {
					lock.delete();
				}
			}
			finally {
				disconnectLock.writeLock().unlock();
			}


		}

		/**
		 * NORMAL waits for backupLock, SEARCH skips persisting while a backup holds it, and BACKUP
		 * takes no lock because its caller already controls the backup. The Index monitor is held
		 * throughout, and backupLock is reentrant.
		 */
		synchronized void persist(ILuceneService.ActionType callerAction) {
			switch (callerAction) {
			case NORMAL:
				backupLock.lock();
				break;
			case SEARCH:
				if (!backupLock.tryLock())
					return;
				break;
			case BACKUP:
				break;
			}
			try {
				// A BACKUP persist never connects a disconnected index; the other actions try one
				// connect and return quietly if it fails.
				if (!connected) {
					if (callerAction == ActionType.BACKUP)
						return;
					connect();
					if (!connected)
						return;
				}
				// Rewrites the index-info document when the processed timestamp moved, when there
				// are uncommitted writes, or when the last processed URI differs from the one last
				// persisted. Rewriting calls changed(), so a commit always follows.
				if (lastProcessedTimestamp != lastPersistedTimestamp || changeSinceCommitCount > 0) {
					saveLastProcessedTimestamp();
				}
				else {
					int size = lastProcessedTimestampURIs.size();
					// Only the last entry of the list is compared; an empty list compares as the
					// empty string.
					String lastProcessedTimestampURI = size == 0 ? "" : lastProcessedTimestampURIs.get(size - 1);
					if (!lastPersistedTimestampURI.equals(lastProcessedTimestampURI)) {
						saveLastProcessedTimestamp();
					}
				}
				// Commits, then records last-persisted time, version, size, public URL, repository
				// root id and last cleanup start in the index properties. A property write failure
				// is ignored, and the persisted markers below still advance.
				if (changeSinceCommitCount > 0) {
					long start = System.currentTimeMillis();
					commit();
					try {
						long indexSize = getIndexSize();
						String repositoryRootId = getRepositoryRootId();
						indexPropertyManager.writePropertyValues(new IndexProperty[] {IndexProperty.INDEX_LAST_PERSISTED, IndexProperty.INDEX_VERSION, IndexProperty.INDEX_SIZE,
						                                                              IndexProperty.PUBLIC_URL, IndexProperty.INDEX_REPOSITORY_ROOT_ID, IndexProperty.VVCGC_LAST_RUN},
						                                         new String[] { DateUtils.formatTimeRFC3339(new Date(lastPersistedTimestamp)),
						                                                        String.valueOf(AbstractIndexAgent.INDEX_VERSION),
						                                                        String.valueOf(indexSize),
						                                                        getJtsJPIUriRoot(), repositoryRootId, DateUtils.formatTimeRFC3339(new Date(vvcGCLastStartTime))});
					} catch (IndexPropertyException e) {
						// ignore
					}
					lastPersistedTimestamp = lastProcessedTimestamp;
					int size = lastProcessedTimestampURIs.size();
					lastPersistedTimestampURI = size == 0 ? "" : lastProcessedTimestampURIs.get(size - 1);
					// The time for the commit plus the property write, in ms, feeds the persist
					// counter.
					updatePersistTime(System.currentTimeMillis() - start);
				}
			}
			finally {
				if (callerAction != ActionType.BACKUP)
					backupLock.unlock();
			}
		}

		/**
		 * On a first call, when nothing is stored, it stores the current root and reports no
		 * change.
		 */
		String publicUrlChanged() throws IIndexPropertyManager.IndexPropertyException {
			String previousPublicUrl = indexPropertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.PUBLIC_URL);
			if (previousPublicUrl == null) {
				indexPropertyManager.writePropertyValue(IndexProperty.PUBLIC_URL, getJtsJPIUriRoot());
				return null;
			}
			else {
				if (previousPublicUrl.equals(getJtsJPIUriRoot()))
					return null;
				else {
					return previousPublicUrl;
				}
			}
		}

		/**
		 * Tries a single connect when not connected and reports whether the index is now
		 * connected; getConnectedIndex and findLastProcessedTimestamp rely on it.
		 */
		synchronized boolean ensureConnected() {
			if (!connected) {
				connect();
				if (!connected)
					return false;
			}
			return true;
		}

		private String getIndexLocation(boolean [] readWritePermissable) {
			return IndexLocationUtil.getInstance().getIndexLocation(consumerIndexRoot, locationName, getLog(), readWritePermissable);
		}

		/**
		 * Copies the writer field to a local before the null check; -1 means there is no writer or
		 * an I/O error occurred.
		 */
		int getIndexSize() {
			try {
				IndexWriter wr = writer;
				if (wr == null)
					return -1;
				return wr.numDocs();
			} catch (IOException e) {
				return -1;
			}
		}

		String getIndexRepositoryRootId() {
			try {
				return indexPropertyManager.readPropertyValue(IndexProperty.INDEX_REPOSITORY_ROOT_ID);
			} catch (IndexPropertyException e) {
				return null;
			}
		}

		/**
		 * Creates the counter on first use and reuses it afterwards.
		 */
		private IIntegralRangeCounter getPersistCounter() {
			if (persistCounter == null) {
				persistCounter = getCounterService().createIntegralRangeCounter("Lucene Text Index Statistics", //$NON-NLS-1$
						indexName, "Persist (ms)"); //$NON-NLS-1$
			}
			return persistCounter;
		}

		/**
		 * True only when the stored version parses to a number greater than the current
		 * INDEX_VERSION; for example a stored 5.0 against a current 4.0 gives true, while an equal
		 * or lower stored version gives false. A missing version is stored as the current one.
		 */
		private boolean indexVersionAhead() throws IndexPropertyException, NumberFormatException {
			String previousIndexVersion = indexPropertyManager.readPropertyValue(IndexProperty.INDEX_VERSION);
			if (previousIndexVersion == null) {
				indexPropertyManager.writePropertyValue(IndexProperty.INDEX_VERSION, String.valueOf(AbstractIndexAgent.INDEX_VERSION));
				return false;
			} else {
				float previous = Float.parseFloat(previousIndexVersion);
				if (AbstractIndexAgent.INDEX_VERSION < previous)
					return true;
				else
					return false;
			}
		}

		/**
		 * Creates a new index when none exists; otherwise it clears a leftover write lock first.
		 */
		void open() throws IOException {
			storageDirectory = openLuceneDirectory();
			boolean create = !IndexReader.indexExists(storageDirectory);
			// make sure nobody has got the lock, we don't expect the index to be opened more than once.
			if (!create && IndexWriter.isLocked(storageDirectory)) {
				IndexWriter.unlock(storageDirectory);
			}
			JFSAnalyzer analyzer = new JFSAnalyzer();
			analyzer.setLocaleService((ILocaleService) getService(ILocaleService.class));
			analyzer.setActivateCJKAnalyzer(activateCJKAnalyzer);

			// Keep-only-last-commit deletes older commits at each commit unless a snapshot pins
			// them, which lets getBackupIndexSize keep a commit's files alive during a backup.
			SnapshotDeletionPolicy snapshotDeletionPolicy = new SnapshotDeletionPolicy(new KeepOnlyLastCommitDeletionPolicy());

			writer = new IndexWriter(storageDirectory, analyzer, create, snapshotDeletionPolicy, IndexWriter.MaxFieldLength.LIMITED);

			writer.setUseCompoundFile(useCompoundFile);
			writer.setMergeFactor(mergeFactor);
			writer.setMaxBufferedDocs(maxBufferedDocs);
			writer.setMaxFieldLength(maxFieldLength);
			// A new index gets an empty commit at once, so readers can open the directory before
			// any document has been added.
			if (create) {
				writer.commit();
			}
			cachedSnapshot = snapshotDeletionPolicy;
			changeSinceCommitCount = 0;
		}

		/**
		 * Uses a simple file-based lock factory; luceneDirectory may redirect the path to a temp
		 * directory.
		 */
		protected Directory openLuceneDirectory() throws IOException {
			File luceneFilesysDirectory = luceneDirectory(location);
			return FSDirectory.open(luceneFilesysDirectory, new SimpleFSLockFactory());
		}

		/**
		 * A missing property returns 0, so the first cleanup query starts at the epoch; an
		 * unparsable date is raised as an IndexPropertyException, which makes checkAndConnect fail
		 * the connection.
		 */
		protected long readGCLastRun() throws IndexPropertyException {
			String indexSizeAsString = indexPropertyManager.readPropertyValue(IndexProperty.VVCGC_LAST_RUN);
			if (indexSizeAsString == null) {
				return 0;
			}
			else {
				try {
					return DateUtils.parseTimeRFC3339(indexSizeAsString).getTime();
				} catch (java.text.ParseException e) {
					throw new IIndexPropertyManager.IndexPropertyException();
				}
			}
		}

		/**
		 * Disconnects if needed, then creates the sync marker before removing the index directory
		 * through IndexingContext.rmdir. While that marker exists, findLastProcessedTimestamp and
		 * getIndexStoreInfo report the index as corrupted. Any error is logged, not thrown.
		 */
		synchronized void reset() {
			try {
				if (connected) {
					disconnect();
				}
				File dir = luceneDirectory(location);

				createCrashMarkerFile(location);

				IndexingContext.rmdir(dir, SYNC_MARKER_FILE);
			} catch (Exception e) {
				getLog().error(Messages.getServerString("LuceneService.ErrorResetingLuceneIndexes"), e); //$NON-NLS-1$
			}
		}

		/**
		 * Clears the stored public URL and version, so the next connect records the current ones
		 * instead of failing those checks. It also resets all timestamp and restore bookkeeping,
		 * so persist() starts from scratch.
		 */
		synchronized void resetProperties() {
			try {
				indexPropertyManager.writePropertyValue(IndexProperty.PUBLIC_URL, null);
				indexPropertyManager.writePropertyValue(IndexProperty.INDEX_VERSION, null);
			} catch (IndexPropertyException e) {
			}
			lastPersistedTimestamp = 0L;
			lastPersistedTimestampURI = "";
			lastProcessedTimestamp = 0L;
			lastProcessedTimestampURIs.clear();
			restoreConfigsFrom = -1L;
			restoreConfigsUntil = -1L;
			restoreConfigsIds = null;
			lastRestoreConfigTime = -1L;
		}

		/**
		 * Keeps a single index-info document, identified by a term whose field name and value are
		 * the same constant, and replaces it through updateDocument. Values are stored
		 * untokenized, so findLastProcessedTimestamp and getIndexStoreInfo read them back exactly;
		 * URIs and restore config ids become repeated fields.
		 */
		private void saveLastProcessedTimestamp() {
			Term timestampTerm = new Term(JFSConstants.JAZZ_INDEX_INFO_TEXT, JFSConstants.JAZZ_INDEX_INFO_TEXT);
			try {
				Document timestampDocument = new Document();
				timestampDocument.add(new Field(	JFSConstants.JAZZ_INDEX_INFO_TEXT, JFSConstants.JAZZ_INDEX_INFO_TEXT, Field.Store.YES, Field.Index.NOT_ANALYZED));
				timestampDocument.add(new Field(	JFSConstants.JAZZ_LAST_PROCESSED_TIMESTAMP_TEXT, String.valueOf(lastProcessedTimestamp), Field.Store.YES, Field.Index.NOT_ANALYZED));
				timestampDocument.add(new Field(	JFSConstants.JAZZ_INDEX_VERSION_TEXT, String.valueOf(AbstractIndexAgent.INDEX_VERSION), Field.Store.YES, Field.Index.NOT_ANALYZED));
				for (String uri : lastProcessedTimestampURIs)
					timestampDocument.add(new Field(	JFSConstants.JAZZ_LAST_PROCESSED_URI_TEXT, uri, Field.Store.YES, Field.Index.NOT_ANALYZED));
				if (restoreConfigsFrom != -1L) {
					timestampDocument.add(new Field(	JFSConstants.JAZZ_RESTORE_CONFIG_FROM_TEXT, String.valueOf(restoreConfigsFrom), Field.Store.YES, Field.Index.NOT_ANALYZED));
					timestampDocument.add(new Field(	JFSConstants.JAZZ_RESTORE_CONFIG_UNTIL_TEXT, String.valueOf(restoreConfigsUntil), Field.Store.YES, Field.Index.NOT_ANALYZED));
					if (restoreConfigsIds != null)
						for (String id : restoreConfigsIds)
							timestampDocument.add(new Field(	JFSConstants.JAZZ_RESTORE_CONFIG_ID_TEXT, id, Field.Store.YES, Field.Index.NOT_ANALYZED));
				}
				if (lastRestoreConfigTime != -1L)
					timestampDocument.add(new Field(	JFSConstants.JAZZ_LAST_RESTORE_CONFIG_TIME_TEXT, String.valueOf(lastRestoreConfigTime), Field.Store.YES, Field.Index.NOT_ANALYZED));

				writer.updateDocument(timestampTerm, timestampDocument);
				changed();
			} catch (IOException e) {
				getLog().error(Messages.getServerString("LuceneService.ErrorPersistingTimestamp"), e);
			}
		}

		/**
		 * Replaces the contents of the URI list instead of adopting the caller's list; the restore
		 * fields are copied as given, including -1 for unset values.
		 */
		synchronized void setLastProcessedTimestamp(IndexStoreInfo indexStoreInfo) {
			lastProcessedTimestamp = indexStoreInfo.getLastProcessedTimestamp();
			lastProcessedTimestampURIs.clear();
			lastProcessedTimestampURIs.addAll(indexStoreInfo.getLastProcessedTimestampURIs());
			restoreConfigsFrom = indexStoreInfo.getRestoredConfigFrom();
			restoreConfigsUntil = indexStoreInfo.getRestoredConfigUntil();
			restoreConfigsIds = indexStoreInfo.getRestoredConfigIds();
			lastRestoreConfigTime = indexStoreInfo.getLastRestoreConfigurationTime();
		}

		public void stopUnusedVersionsCleanUp() {
			stopUnusedVersionsCleanUp = true;
		}

		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer(10);
			String loc = location == null ? "<null>" : location;
			buffer.append("Location:").append(loc);
			return buffer.toString();
		}

		@SuppressWarnings("serial")
		public class StorageLockedException extends Exception {

			public StorageLockedException(String message) {
				super(message);
			}
		}

		void updatePersistTime(long totalms) {
			getCounterService().updateIntegralRangeCounter(getPersistCounter(), totalms);
		}

	}

	/**
	 * Links a backup id to the snapshot id and commit taken by getBackupIndexSize; clearBackup
	 * releases the snapshot by that snapshot id.
	 */
	class IndexCommitPair{
		String snapshotId;
		IndexCommit indexCommit;

		IndexCommitPair(String snapshotId, IndexCommit indexCommit) {
			super();
			this.snapshotId = snapshotId;
			this.indexCommit = indexCommit;
		}

		public String getSnapshotId() {
			return snapshotId;
		}
		public IndexCommit getIndexCommit() {
			return indexCommit;
		}
	}

	/**
	 * For each backup id, a map from file absolute path to the size measured when the snapshot was
	 * taken; backupIndexes reports these sizes as progress, and clearBackup drops the entry.
	 */
	private Map<String, Map<String, Long>> indexFileSizeCacheMaps = new ConcurrentHashMap<String, Map<String, Long>>();

	/**
	 * Slots used by the internal consumer; other consumers get slot pairs from 2 upward, as
	 * assigned in registerIndex.
	 */
	public static final int PRIVATE_LIVE_INDEX = 0;

	public static final int PRIVATE_HISTORY_INDEX = 1;

	/**
	 * A path that does not exist yet is returned unchanged, so FSDirectory can create it.
	 */
	static File luceneDirectory(String location) {
		// falls back to a directory in the temp dir when the location is a plain file
		File luceneFilesysDirectory = new File(location);
		if (luceneFilesysDirectory.exists() && !luceneFilesysDirectory.isDirectory()) {
			String tmp = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
			String sep = System.getProperty("file.separator"); //$NON-NLS-1$
			luceneFilesysDirectory = new File(tmp + sep + "jfs-textindex"); //$NON-NLS-1$
		}
		return luceneFilesysDirectory;
	}

	public LuceneService() {
	}

	/**
	 * Reads the overrides once at activation; a boolean property set to false leaves its field
	 * false, and -1 for max field length means unlimited.
	 */
	@Override
	public void activate() {
		super.activate();
		Boolean value = getBooleanConfigProperty(CFG_USE_ALL_DOCS);
		if (value != null && value) {
			useAllDocCollector = true;
		}
		Integer mergeFactorConfig = getIntegerConfigProperty(CFG_MERGE_FACTOR);
		if (mergeFactorConfig != null) {
			mergeFactor = mergeFactorConfig;
		}
		Integer maxBufferedDocsConfig = getIntegerConfigProperty(CFG_MAX_BUFFERED_DOCS);
		if (maxBufferedDocsConfig != null) {
			maxBufferedDocs = maxBufferedDocsConfig;
		}
		Integer maxFieldLengthConfig = getIntegerConfigProperty(CFG_MAX_FIELD_LEN);
		if (maxFieldLengthConfig != null) {
			maxFieldLength = maxFieldLengthConfig;
			if (maxFieldLength == -1) // -1 => unlimited
				maxFieldLength = Integer.MAX_VALUE;
		}
		Boolean activateCJKAnalyzerConfig = getBooleanConfigProperty(CFG_ACTIVATE_CJK_ANALYZER);
		if (activateCJKAnalyzerConfig != null && activateCJKAnalyzerConfig) {
			activateCJKAnalyzer = true;
		}
	}

	/**
	 * Adds every document the collector produced. If Lucene rejects one with a
	 * CharConversionException, the problem handler is told and the document is retried with only
	 * its system-property fields; a second failure drops that document. changed() runs once after
	 * the loop, and any other exception ends the loop and is logged with the resource URI.
	 */
	public void add(FieldCollector fieldCollector, IResource resource, int indexIndex) {
		Index index = getConnectedIndex(indexIndex);
		if (index == null)
			return;
		try {
			IndexWriter writer = index.writer;
			for (Document document : fieldCollector.getDocuments()) {
				try{
					writer.addDocument(document);
				}catch(CharConversionException e){
					TextIndexingProblemHandler problemHandler = fieldCollector.getProblemHandler();
					if(problemHandler!=null){
						problemHandler.handleSyntaxError(e);
					}

					// try again with the system properties only
					document = removeNonSystemProperties(document, fieldCollector);
					try{
						writer.addDocument(document);
					}catch(CharConversionException e1){
						// give up
					}
				}
			}
			index.changed();
		} catch (Exception e) {
			getLog().error(Messages.getServerString("LuceneService.ErrorSavingLuceneIndex") + ResourceUtil.computeOriginalUri(resource), e); //$NON-NLS-1$
		}
	}

	/**
	 * Null means the slot's index could not be connected; callers then return without acting or
	 * with an empty or error value.
	 */
	private Index getConnectedIndex(int indexIndex) {
		final Index index = getIndex(indexIndex);
		if (!index.ensureConnected())
				return null;
		return index;
	}

	/**
	 * True only when a connect attempt fails with connectionProblem set. Under forceCannotConnect,
	 * connect opens and closes without connecting and without setting a problem, so this returns
	 * false.
	 */
	public boolean cannotConnect(int index) {
		if (!getIndex(index).connected) {
			getIndex(index).connect();
			if (!getIndex(index).connected) {
				return getIndex(index).connectionProblem;
			}
		}
		return false;
	}

	public void connect(int indexIndex) {
		Index index = getIndex(indexIndex);
		index.connect();
	}

	public void forceCannotConnect(boolean cannotConnect, int index) {
		getIndex(index).forceCannotConnect(cannotConnect);
	}

	public boolean isConnectableIndexes(int indexIndex) {
		Index index = getIndex(indexIndex);
		return index.isConnectableIndexes();
	}

	/**
	 * create the crash marker file in the designated location
	 * @return a boolean to see if it succeeded/failed and false if the file already existed ...
	 */
	boolean createCrashMarkerFile(String location) {
		// The marker name is appended directly to getDirectoryPath(), so that path is expected to
		// end with a separator.
		try {
			String path = new Location(location).getDirectoryPath();
			File syncMarker = new File(path + SYNC_MARKER_FILE);

			boolean created = syncMarker.createNewFile();
			if (!created)
				getLog().debug("A Lucene sync marker file was already found. The index might be corrupted. It is recommended to force a reindex. "); //$NON-NLS-1$
			return created;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Disconnects each slot in order and drops the array, so registerIndex must run again before
	 * any slot is used.
	 */
	@Override
	protected synchronized void deactivate() {
		if (indexes != null) {
			for (int i = 0, l = indexes.length; i < l; i++) {
				disconnect(i);
			}
			indexes = null;
		}
		getLog().debug("Lucene indexing service terminated."); //$NON-NLS-1$
		super.deactivate();
	}

	/**
		 * Delete any index data associated with an object with the specified
		 * unique identifier.
		 */
	public void delete(String uri, int indexIndex) {
		Index index = getConnectedIndex(indexIndex);
		if (index == null)
			return;
		deleteAll(uri, index);
	}

	/**
	 * Removes every document whose uri term equals uri exactly; the deletion is buffered in the
	 * writer until the next commit.
	 */
	private void deleteAll(String uri, Index index) {
		Term urlTerm = new Term("uri", uri); //$NON-NLS-1$

		try {
			IndexWriter writer = index.writer;
			writer.deleteDocuments(urlTerm);
			index.changed();
		} catch (IOException e) {
			getLog().error(Messages.getServerString("LuceneService.ErrorDeletingLuceneIndex") + uri, e); //$NON-NLS-1$
		}
	}

	/**
	 * Removes the storage area's own documents by uri, then every document tagged with that
	 * storageArea term; each step marks the index changed on its own.
	 */
	public void deleteAllInside(String storageAreaURL, int indexIndex) {
		Index index = getConnectedIndex(indexIndex);
		if (index == null)
			return;
		deleteAll(storageAreaURL, index);

		Term urlTerm = new Term("storageArea", storageAreaURL); //$NON-NLS-1$

		try {
			IndexWriter writer = index.writer;
			writer.deleteDocuments(urlTerm);
			index.changed();
		} catch (IOException e) {
			getLog().error(Messages.getServerString("LuceneService.ErrorDeletingLuceneStorageAreaIndex") + storageAreaURL, e); //$NON-NLS-1$
		}
	}

	/**
	 * A failure is only logged, so a marker that is left behind makes the index report as
	 * corrupted at the next check.
	 */
	void deleteCrashMarkerFile(String indexLocation) {
		try {
			String path = new Location(indexLocation).getDirectoryPath();
			File syncMarker = new File(path + SYNC_MARKER_FILE);
			IndexingContext.delete(syncMarker);
		} catch (Exception e) {
			getLog().warn(Messages.getServerString("LuceneService.UnableTodeleteSyncMarker"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Reports from connectionProblemFlag without reconnecting: bits 0x1, 0x4 and 0x2 become
	 * errors, and 0x10 becomes a warning only when the corruption check is enabled in server
	 * configuration. For 0x2 the stored URL is read again, and a read failure drops that message.
	 */
	public void diagnose(int indexIndex, DiagnosticResult diagnostic) {
		Index index = getIndex(indexIndex);
		if (index.connectionProblemFlag != 0) {
			if ((index.connectionProblemFlag & (0x7)) != 0) {

				if ((index.connectionProblemFlag & 0x1) != 0) {
					diagnostic.error(NLS.bind(Messages.getClientString("LuceneService.DiagnosticIndexPermissions"), index.location)); //$NON-NLS-1$
				}
				if ((index.connectionProblemFlag & 0x4) != 0)
					diagnostic.error(NLS.bind(Messages.getClientString("LuceneService.DiagnosticIndexVersionAhead"), //$NON-NLS-1$
							index.location, AbstractIndexAgent.INDEX_VERSION, index.indexVersion));
				if ((index.connectionProblemFlag & 0x2) != 0) {
					try {
						diagnostic.error(NLS.bind(Messages.getClientString("LuceneService.DiagnosticPublicUrlChanged"), //$NON-NLS-1$
								index.location, index.publicUrlChanged(), getJtsJPIUriRoot()));
					} catch (IndexPropertyException e) {
					}
				}


			}
			boolean checkServerKilled = HttpIndexingService.mustCheckPossibleIndexesCorruption(
					(IServerConfigurationService) getService(IServerConfigurationService.class), getLog());
			if ((index.connectionProblemFlag & 0x10) != 0) {
				if (checkServerKilled) {
					if ((index.connectionProblemFlag & 0x10) != 0) {
						diagnostic.warn(NLS.bind(Messages.getClientString("LuceneService.DiagnosticServerNotGracefullyShutdown"), index.location)); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Produces one of four reports: the last exception, a completed run with its duration, a
	 * running run with its elapsed time, or, when no run has started, the next scheduled time if
	 * one is known. The duration is split into hours, minutes and seconds; for example 3725000 ms
	 * is 3725 s, giving 1 h 2 min 5 s.
	 */
	public void diagnoseUnusedVersionsCleanUp(int indexIndex, DiagnosticResult diagnostic) {
		Index index = getIndex(indexIndex);
		String dateString = DateFormat.getDateTimeInstance().format(new Date(index.lastIndexesCleanupStart));
		long duration = index.vvcGCLastDuration;
		// -1 means the run is in progress or was stopped, so the time elapsed since its start is
		// shown instead.
		if (duration == -1) {
			duration = System.currentTimeMillis() - index.lastIndexesCleanupStart;
		}
		long sec = duration / 1000;
		long min = sec / 60L;
		sec = sec % 60L;
		long hour = min / 60L;
		min = min % 60L;
		if (index.exceptionDuringVVCGCExecution != null) {
			String message = index.exceptionDuringVVCGCExecution.getLocalizedMessage();
			StackTraceElement lineInfo = null;
			if (index.exceptionDuringVVCGCExecution.getStackTrace() != null &&
					index.exceptionDuringVVCGCExecution.getStackTrace().length > 0) {
				lineInfo = index.exceptionDuringVVCGCExecution.getStackTrace()[0];
			}
			// The top stack frame supplies method, file and line; without both a message and a
			// frame, the shorter form is used.
			if (message != null && lineInfo != null) {
				diagnostic.error(NLS.bind(Messages.getServerString("LuceneService.DiagnosticIndexVersionCleanupExceptionInfo"), //$NON-NLS-1$
						index.indexName, dateString, message, lineInfo.getMethodName(), lineInfo.getFileName(),
								lineInfo.getLineNumber()));
			}
			else {
				diagnostic.error(NLS.bind(Messages.getServerString("LuceneService.DiagnosticIndexVersionCleanupException"), //$NON-NLS-1$
						index.indexName, dateString));
			}
		}
		else if (index.lastIndexesCleanupStart != 0) {
			if (index.vvcGCLastDuration != -1) {
				diagnostic.info(NLS.bind(Messages.getServerString("LuceneService.DiagnosticIndexVersionCleanupExecutionInfo"), //$NON-NLS-1$
							index.indexName, dateString, hour, min, sec, index.vvcGCDeletedResourceIndexes));
			}
			else {
				diagnostic.info(NLS.bind(Messages.getServerString("LuceneService.DiagnosticIndexVersionCleanupRunning"), //$NON-NLS-1$
						index.indexName, hour, min, sec , index.vvcGCDeletedResourceIndexes));
			}
		}
		else {
			// The delay is in seconds, as the multiply by 1000 shows; when it is -1 nothing is
			// reported.
			long delay = AbstractCompactCleanupScheduledTask.getScheduledExecution("CleanUpUnusedIndexesVersionsTask", getConfigurationService(), getLog()); //$NON-NLS-1$
			if (delay != -1) {
				Date scheduleddate = new Date(System.currentTimeMillis() + delay * 1000);
				diagnostic.info(NLS.bind(Messages.getServerString("LuceneService.DiagnosticIndexVersionCleanupNotRun"), //$NON-NLS-1$
						index.indexName, DateFormat.getDateTimeInstance().format(scheduleddate)));
			}
		}
	}

	/**
	 * Also clears forceCannotConnect, so the next connect opens the index normally.
	 */
	public void disconnect(int indexIndex) {
		Index index = getIndex(indexIndex);
		index.disconnect();
		index.forceCannotConnect(false);
	}

	/**
	 * True when the query names the syntaxError or configError field as a search term; the flag is
	 * handed to the query results.
	 */
	private boolean errorsRequested(String queryString) {
		if (errorsRequested("syntaxError", queryString)) //$NON-NLS-1$
			return true;
		return errorsRequested("configError", queryString); //$NON-NLS-1$
	}

	/**
	 * Looks only at the first occurrence of the field name followed by a colon. It counts when it
	 * starts the query, or follows whitespace or a query-syntax character that is not itself
	 * escaped by a backslash just before it. For example, "a (syntaxError:x" counts, while
	 * "asyntaxError:x" does not.
	 */
	private boolean errorsRequested(String errorField, String queryString) {
		int index = queryString.indexOf(errorField + ":"); //$NON-NLS-1$
		char previous;
		if (index < 1) {
			if (index == 0)
				return true;
			return false;
		}
		previous = queryString.charAt(index - 1);
		//see if this is the second of two escape characters
		switch (previous) {
		case '+' :
		case '-' :
		case '&' :
		case '|' :
		case '!' :
		case '(' :
		case ')' :
		case '{' :
		case '}' :
		case '[' :
		case ']' :
		case '^' :
		case '"' :
		case '~' :
		case '*' :
		case '?' :
		case ':' :
		case '\\' :
			if (index != 1 && queryString.charAt(index - 2) == '\\')
				return false;
			return true;
		default :
			if (!Character.isWhitespace(previous))
				return false;
			return true;
		}

	}

	/**
	 * Looks the term up in the caller's reader rather than in the index's directory, though the
	 * index must still connect first; an I/O error reads as not existing.
	 */
	public boolean exists(String resourceURI, IndexReader indexReader, int indexIndex) {
		Index index = getConnectedIndex(indexIndex);
		if (index == null)
			return false;
		Term urlTerm = new Term("uri", resourceURI); //$NON-NLS-1$

		try {
			TermDocs docs = indexReader.termDocs(urlTerm);
			return docs.next();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads back the index-info document written by saveLastProcessedTimestamp. A leftover sync
	 * marker means a commit did not finish, and yields CORRUPTED_DISK_INDEX before any connect.
	 * Without an info document, a non-empty index yields TIMESTAMP_MISSING_IN_INDEX and an empty
	 * one yields EMPTY_DISK_INDEX.
	 */
	public IndexStoreInfo findLastProcessedTimestamp(int indexIndex) {
		Index index = getIndex(indexIndex);
		File syncMarker = new File(index.location + "/" + SYNC_MARKER_FILE); //$NON-NLS-1$
		if (syncMarker.exists()) {
			return IndexStoreInfo.CORRUPTED_DISK_INDEX;
		}
		if (!index.ensureConnected())
			return IndexStoreInfo.UNCONNECTABLE_INDEX;

		Term timestampTerm = new Term(JFSConstants.JAZZ_INDEX_INFO_TEXT, JFSConstants.JAZZ_INDEX_INFO_TEXT);
		try{
			// Reads the last committed state through a separate read-only reader, so writes still
			// buffered in the writer are not seen.
			IndexReader indexReader = IndexReader.open(index.storageDirectory, true);
			TermDocs docs = indexReader.termDocs(timestampTerm);
			try {
				if (docs.next()) {
					int docNumber = docs.doc();
					Document doc = indexReader.document(docNumber);
					String indexVersionString = doc.get(JFSConstants.JAZZ_INDEX_VERSION_TEXT);
					float indexVersion;
					try{
						// if we changed AbstractIndexAgent.INDEX_VERSION, we decided to support at least 1 version down
						indexVersion = indexVersionString == null ? 0f : Float.parseFloat(indexVersionString);
					}catch(NumberFormatException e){
						return IndexStoreInfo.CORRUPTED_DISK_INDEX;
					}
					// Only integer parts are compared, and the stored version is accepted unless
					// its integer part is lower. For example, with a current 5.2, a stored 5.0
					// gives a diff of 0 and is accepted, a stored 4.7 gives 1 and is not, and a
					// higher stored version gives a negative diff and is accepted.
					final int diff = (int)AbstractIndexAgent.INDEX_VERSION - (int)indexVersion;
					if(indexVersion == AbstractIndexAgent.INDEX_VERSION
							|| (diff < 1)){
						String timestampString = doc.get(JFSConstants.JAZZ_LAST_PROCESSED_TIMESTAMP_TEXT);
						String[] uris = doc.getValues(JFSConstants.JAZZ_LAST_PROCESSED_URI_TEXT);

						String restoreConfigFromString = doc.get(JFSConstants.JAZZ_RESTORE_CONFIG_FROM_TEXT);

						try{
							IndexStoreInfo info = new IndexStoreInfo();
							// Only a version that differs from the current one is recorded in the
							// info.
							if (indexVersion != AbstractIndexAgent.INDEX_VERSION)
								info.setIndexVersion(indexVersion);
							info.setLastProcessedTimestamp(Long.parseLong(timestampString));
							List<String> lastURIs = new ArrayList<String>(2);
							if (uris != null)
								for (String uri : uris)
									lastURIs.add(uri);
							info.setLastProcessedTimestampURIs(lastURIs);

							if (restoreConfigFromString != null) {
								String restoreConfigUntilString = doc.get(JFSConstants.JAZZ_RESTORE_CONFIG_UNTIL_TEXT);
								String[] restoreConfigIds = doc.getValues(JFSConstants.JAZZ_RESTORE_CONFIG_ID_TEXT);
								// An empty id list is passed on as null.
								info.setRestoredConfigs(Long.parseLong(restoreConfigFromString), Long.parseLong(restoreConfigUntilString),
									(restoreConfigIds.length == 0) ? null : restoreConfigIds);
							}

							// The stored state is loaded into the Index only while nothing has
							// been processed in memory, so newer values held there are kept.
							if (index.lastProcessedTimestamp == 0) {
							    setLastProcessedTimestamp(info, indexIndex);
							}

							return info;
						}catch(NumberFormatException e){
							return IndexStoreInfo.CORRUPTED_DISK_INDEX;
						}
					}
					else{
						// Versions with a lower integer part return an info holding only that
						// version, with no timestamp.
						IndexStoreInfo info = new IndexStoreInfo();
						info.setIndexVersion(indexVersion);
						return info;
					}
				}
				else if (indexReader.numDocs() > 0)
					return IndexStoreInfo.TIMESTAMP_MISSING_IN_INDEX;
				else {
					return IndexStoreInfo.EMPTY_DISK_INDEX;
				}
			} finally {
				// Both are closed on every path, including the early returns above.
				docs.close();
				indexReader.close();
			}
		} catch (IOException e) {
			getLog().error(Messages.getServerString("LuceneService.ErrorRestoringTimestamp"), e); //$NON-NLS-1$
			return IndexStoreInfo.CORRUPTED_DISK_INDEX;
		}
	}

	public String findIndexRepositoryRootId(int indexIndex) {
		return getIndex(indexIndex).getIndexRepositoryRootId();
	}

	ICounterService getCounterService() {
		return (ICounterService) getService(ICounterService.class);
	}

	/**
	 * Scans rule documents tagged with the content type, skipping those bound to another app id; a
	 * rule without an app id matches any. The first matching document with a recognised default
	 * value wins, unknown values are skipped, and with no match the result is Elements. Any error
	 * gives null.
	 */
	public DefaultTextIndexing getDefaultTextIndexingRuleForContentType(String contentType, String appId, int indexIndex) {
		Index index = getConnectedIndex(indexIndex);
		if (index == null)
			return null;
		try {
			Term namespaceTerm = new Term(JFSConstants.JAZZ_ONLY_FOR_TYPE, contentType);
			IndexReader indexReader = IndexReader.open(index.storageDirectory, true);
			TermDocs docs = indexReader.termDocs(namespaceTerm);
			try {
				while (docs.next()) {
					int docNumber = docs.doc();
					Document doc = indexReader.document(docNumber);
					String ruleAppId = doc.get(JFSConstants.JAZZ_APP_ID);
					if (ruleAppId == null || ruleAppId.equals(appId)) {
						String defaultText = doc.get(JFSConstants.JAZZ_DEFAULT);
						if (defaultText != null) {
							if (defaultText.equals("all")) //$NON-NLS-1$
								return DefaultTextIndexing.All;
							if (defaultText.equals("elements")) //$NON-NLS-1$
								return DefaultTextIndexing.Elements;
							if (defaultText.equals("none")) //$NON-NLS-1$
								return DefaultTextIndexing.None;
						}
					}
				}
				return DefaultTextIndexing.Elements;
			} finally {
				try { docs.close(); } catch (IOException e){}
				try { indexReader.close(); } catch (IOException e){}
			}
		} catch (Exception e) {
			getLog().error(NLS.bind(Messages.getServerString("LuceneService.ErrorRetrievingDefaultTextIndexingRule"), contentType), e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Opens a new read-only reader over the last commit, which the caller then holds; null when
	 * the index cannot connect.
	 */
	public IndexReader getIndexReader(int indexIndex) throws IOException {
		Index index = getConnectedIndex(indexIndex);
		if (index == null)
			return null;
		return IndexReader.open(index.storageDirectory, true);
	}

	public long getIndexSize(int indexIndex) {
		Index index = getConnectedIndex(indexIndex);
		if (index == null)
			return -1;
		return index.getIndexSize();
	}

	/**
	 * Read back from the open writer, so it reflects the activate() override, including
	 * Integer.MAX_VALUE for unlimited.
	 */
	public int getMaxFieldLength(int indexIndex) {
		Index index = getConnectedIndex(indexIndex);
		if (index == null)
			return -1;
		return index.writer.getMaxFieldLength();
	}

	/**
	 * Null when the server has no public root or the mapping fails; this is the value stored and
	 * compared as PUBLIC_URL in the index properties.
	 */
	String getJtsJPIUriRoot() {
		String newPublicUrl = ((IServerDescriptionService) getService(IServerDescriptionService.class)).getPublicUriRoot();
		if (newPublicUrl != null) {
			try {
				return ((IJPIMappingService) getService(IJPIMappingService.class)).urlToJpi(newPublicUrl);
			} catch (TeamRepositoryException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Rule documents store a property count under JAZZ_INDEX plus numbered fields per property;
	 * for example, a count of 2 means fields suffixed 0 and 1. Only numbered entries whose own
	 * namespace equals the requested one become results. A non-numeric count throws, is logged,
	 * and gives null.
	 */
	public RdfRuleProperty[] getRdfRuleProperties(String namespace, String appId, int indexIndex) {
		Index index = getConnectedIndex(indexIndex);
		if (index == null)
			return null;
		try {
			Term namespaceTerm = new Term(JFSConstants.JAZZ_NAMESPACE, namespace);
			IndexReader indexReader = IndexReader.open(index.storageDirectory, true);
			TermDocs docs = indexReader.termDocs(namespaceTerm);
			List<RdfRuleProperty> properties = new ArrayList<RdfRuleProperty>();
			try {
				while (docs.next()) {
					int docNumber = docs.doc();
					Document doc = indexReader.document(docNumber);
					String ruleAppId = doc.get(JFSConstants.JAZZ_APP_ID);
					if (ruleAppId == null || ruleAppId.equals(appId)) {
						String propertiesNum = doc.get(JFSConstants.JAZZ_INDEX);
						int length = propertiesNum == null ? 0 : Integer.parseInt(propertiesNum);
						for (int i = 0; i < length; i++) {
							String ns = doc.get(JFSConstants.JAZZ_NAMESPACE + i);
							if (ns != null && ns.equals(namespace)) {
								String indexer = doc.get(JFSConstants.JAZZ_INDEXER + i);
								String predicate = doc.get(JFSConstants.JAZZ_PREDICATE + i);
								String storageArea = doc.get(JFSConstants.JAZZ_STORAGE_AREA + i);
								properties.add(new RdfRuleProperty(predicate, indexer, storageArea));
							}
						}
					}
				}
				return (RdfRuleProperty[]) properties.toArray(new RdfRuleProperty[properties.size()]);
			} finally {
				try { docs.close(); } catch (IOException e){}
				try { indexReader.close(); } catch (IOException e){}
			}
		} catch (Exception e) {
			getLog().error(NLS.bind(Messages.getServerString("LuceneService.ErrorRetrievingRdfRuleProperties"), namespace), e); //$NON-NLS-1$
			return null;
		}
	}

	public String getRepositoryRootId() {
		return ((IHttpResourceServiceInternal)getService(IHttpResourceServiceInternal.class)).getRepositoryRootId();
	}

	/**
	 * Uses the same numbered-field layout; a rule applies when its content type and app id are
	 * absent or equal to the given ones, and only entries with a match value are returned.
	 */
	public TextRuleProperty[] getTextRuleProperties(String namespace, String contentType, String appId, int indexIndex) {
		Index index = getConnectedIndex(indexIndex);
		if (index == null)
			return null;

		try {
			Term namespaceTerm = new Term(JFSConstants.JAZZ_NAMESPACE, namespace);
			IndexReader indexReader = IndexReader.open(index.storageDirectory, true);
			TermDocs docs = indexReader.termDocs(namespaceTerm);
			List<TextRuleProperty> properties = new ArrayList<TextRuleProperty>();
			try {
				while (docs.next()) {
					int docNumber = docs.doc();
					Document doc = indexReader.document(docNumber);
					String onlyForType = doc.get(JFSConstants.JAZZ_ONLY_FOR_TYPE);
					if (onlyForType == null || onlyForType.equals(contentType)) {
						String ruleAppId = doc.get(JFSConstants.JAZZ_APP_ID);
						if (ruleAppId == null || ruleAppId.equals(appId)) {
							String propertiesNum = doc.get(JFSConstants.JAZZ_INDEX);
							int length = propertiesNum == null ? 0 : Integer.parseInt(propertiesNum);
							for (int i = 0; i < length; i++) {
								String match = doc.get(JFSConstants.JAZZ_MATCH + i);
								if (match != null) {
									String name = doc.get(JFSConstants.JAZZ_NAME + i);
									String weight = doc.get(JFSConstants.JAZZ_WEIGHT + i);
									properties.add(new TextRuleProperty(match, name, weight));
								}
							}
						}
					}
				}
				return (TextRuleProperty[]) properties.toArray(new TextRuleProperty[properties.size()]);
			} finally {
				try { docs.close(); } catch (IOException e){}
				try { indexReader.close(); } catch (IOException e){}
			}
		} catch (Exception e) {
			getLog().error(NLS.bind(Messages.getServerString("LuceneService.ErrorRetrievingTextRuleProperties"), namespace), e); //$NON-NLS-1$
			return null;
		}
	}

	public boolean isCJKAnalyzerActivated() {
		return activateCJKAnalyzer;
	}

	/**
	 * Works like exists(), but looks for documents whose reference field names the URI.
	 */
	public boolean isReferenced(String resourceURI, IndexReader indexReader, int indexIndex) {
		Index index = getConnectedIndex(indexIndex);
		if (index == null)
			return false;
		Term urlTerm = new Term("reference", resourceURI); //$NON-NLS-1$

		try {
			TermDocs docs = indexReader.termDocs(urlTerm);
			return docs.next();
		} catch (IOException e) {
			return false;
		}
	}

	public boolean mergeIndex(MergeIndexService.MergedIndexInfo mergedIndexInfo, MergeIndexService.IndexInfo targetIndex, List<MergeIndexService.IndexInfo> sourceIndexes) throws IOException, IndexPropertyException {
		return new LuceneIndexMerger(this).merge(mergedIndexInfo, targetIndex, sourceIndexes);
	}

	public boolean updateIndexVersion(MergeIndexService.IndexInfo indexInfo) throws IOException {
		return new LuceneIndexUpdater(this).updateIndexVersion(indexInfo, AbstractIndexAgent.INDEX_VERSION);
	}

	public void persist(int indexIndex, ILuceneService.ActionType callerAction) {
		Index index = getIndex(indexIndex);
		index.persist(callerAction);
	}

	/**
	 * Clears the stored URL, version and timestamps, lifts any forced disconnect and clears the
	 * problem flags, so the next connect starts fresh.
	 */
	public void prepareReindex(int indexIndex) {
		Index index = getIndex(indexIndex);
		index.resetProperties();
		index.forceCannotConnect(false);
		prepareIndexForReconnection(indexIndex);
	}

	/**
	 * Clearing the flags also re-enables the once-only error logs in checkAndConnect and clears
	 * what diagnose() reports.
	 */
	public void prepareIndexForReconnection(int indexIndex) {
		Index index = getIndex(indexIndex);
		index.connectionProblem = false;
		index.connectionProblemFlag = 0;
	}

	/**
	 * Slots by index id: each consumer's live index sits at an even slot and its history index in
	 * the slot after it.
	 */
	Index[] indexes = null;

	/**
	 * The internal consumer always gets slots 0 and 1. The first other consumer gets 2 and 3, and
	 * each later one appends two slots; for example, a new consumer on a 4-slot array gets 4 and
	 * 5. Registering again replaces the Index objects in those slots.
	 */
	public synchronized int registerIndex(String consumerName, String consumerIndexRoot) {
		int liveIndex;

		if (indexes == null) {
			// The name is compared with == against the literal, that is by reference, not by
			// content.
			if (consumerName == "internal") { //$NON-NLS-1$
				liveIndex = PRIVATE_LIVE_INDEX;
				indexes = new Index[2];
			}
			else {
				liveIndex = 2;
				indexes = new Index[4];
			}
		}
		else {
			if (consumerName == "internal") { //$NON-NLS-1$
				liveIndex = PRIVATE_LIVE_INDEX;
			}
			else {
				liveIndex = indexes.length;
				// Grows the array by two slots, copying the existing ones.
				Index tmp[] = new Index[liveIndex + 2];
				System.arraycopy(indexes, 0, tmp, 0, liveIndex);
				indexes = tmp;
			}
		}

		indexes[liveIndex] = new Index(consumerIndexRoot, "jfs-textindex", //$NON-NLS-1$
			                       AbstractIndexAgent.getIndexName(consumerName, "text", "live")); //$NON-NLS-1$ //$NON-NLS-2$
		int historyIndex = liveIndex + 1;
		indexes[historyIndex] = new Index(consumerIndexRoot, "jfs-texthistory", //$NON-NLS-1$
			                           AbstractIndexAgent.getIndexName(consumerName, "text", "history")); //$NON-NLS-1$ //$NON-NLS-2$
		return liveIndex;
	}

	/**
	 * Returns a copy of the document that keeps only the system properties.
	 *
	 * @param document
	 * @param fieldCollector
	 */
	private Document removeNonSystemProperties(Document document, FieldCollector fieldCollector) {
		// Keeps the original boost and reuses the same field objects rather than copying them.
		Document newDoc = new Document();

		newDoc.setBoost(document.getBoost());

		Set<String> systemProperties = fieldCollector.getSystemProperties();

		@SuppressWarnings("unchecked")
		List<Fieldable> fields = document.getFields();

		for(Fieldable field : fields){
			if(systemProperties.contains(field.name()))
				newDoc.add(field);
		}

		return newDoc;
	}

	public void reset(int indexIndex) {
		Index index = getIndex(indexIndex);
		index.reset();
	}

	/**
	 * Programmatic search under the read lock. It rejects queries while the service is suspended
	 * (unless migrationQuery), recovering, migrating, aborted or unconnectable. It persists when
	 * no time was given or ifModifiedSince plus 1 ms is after the last persist, then returns the
	 * top 100 hits. Parse errors become IllegalArgumentException, and other failures become
	 * InternalServerErrorException.
	 */
	public ICacheableQueryResults search(
			String queryString,
			HashMap<String, String[]> extraMandatoryTerms,
			boolean debug,
			IHttpIndexingService indexingService,
			AbstractIndexAgent indexAgent,
			String userId,
			long ifModifiedSince,
			boolean migrationQuery)//
	throws ServiceUnavailableException {
		int indexIndex = indexAgent.getIndex();
		Index index = getIndex(indexIndex);
		try {
			index.disconnectLock.readLock().lock();
			if (!migrationQuery && indexingService.isSuspended()) {
				throw new ServiceUnavailableException(Messages.getClientString("LuceneService.CannotSearchWhileSuspended2"));//$NON-NLS-1$
			}
			if (indexAgent.isRecoveringIndex())
				throw new ServiceTemporaryUnavailableException(Messages
						.getClientString("LuceneService.CannotSearchWhileRecovering2")); //$NON-NLS-1$
			if (HttpIndexingService.RESTRICT_QUERIES_DURING_MIGRATION
					&& indexAgent.isMigrationInProgress()
					&& ! migrationQuery) {
				throw new ServiceUnavailableException(NLS.bind(Messages
						.getClientString("LuceneService.CannotSearchWhileMigrationInProgress"), //$NON-NLS-1$
						"X-Jazz-Migration")); //$NON-NLS-1$
			}
			if (indexAgent.isAborted()) {
				throw new ServiceUnavailableException(Messages
						.getClientString("LuceneService.CannotSearchAfterAborted")); //$NON-NLS-1$
			}
			if (indexAgent.cannotConnect()) {
				throw new UnusableIndicesException(NLS.bind(Messages.getClientString("LuceneService.Exception.connectError"), indexAgent.getIndexerName())); //$NON-NLS-1$
			}
			AbstractLuceneQueryResults results = null;

			if (queryString == null) {
				throw new IllegalArgumentException("query may not be null."); //$NON-NLS-1$
			}

			// collapse multiple '*' in sequence
			for (int doubleStarStart = queryString.indexOf("**"); //$NON-NLS-1$
					doubleStarStart != -1;
					doubleStarStart = queryString.indexOf("**")) { //$NON-NLS-1$
				// Repeats until no pair is left; for example, a***b becomes a**b and then a*b.
				queryString = queryString.replace("**", "*"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// outside of the timed loop
			if (ifModifiedSince == -1L
					|| (ifModifiedSince + 1L) > index.lastPersistedTimestamp)
				index.persist(ILuceneService.ActionType.SEARCH);

			// outside of the timed loop
			IndexSearcher searcher = null;

			try {
				// A searcher that cannot be created is logged and null is returned, so nothing
				// goes into the results cache.
				searcher = new IndexSearcher(index.storageDirectory, true);
			} catch (IOException e) {
				getLog().error(Messages.getServerString("LuceneService.CouldNotCreateIndexSearcher"), e);//$NON-NLS-1$
				// save nothing into the cache
				return null;
			}

			try {
				// Parses with analyzer variant 2; if that analyzer met an umlaut, the query is
				// parsed again with variant 4, and both are ORed so either form matches.
				JFSAnalyzer analyzer = new JFSAnalyzer(2);
				analyzer.setLocaleService((ILocaleService) getService(ILocaleService.class));
				analyzer.setActivateCJKAnalyzer(activateCJKAnalyzer);
				QueryParser parser = new JFSQueryParser("content", analyzer); //$NON-NLS-1$
				// With AND as default, plain space-separated terms must all match.
				parser.setDefaultOperator(QueryParser.Operator.AND);

				Query query = parser.parse(queryString);

				if (analyzer.hasUmlaut()) {
					analyzer = new JFSAnalyzer(4);
					analyzer.setLocaleService((ILocaleService) getService(ILocaleService.class));
					parser = new JFSQueryParser("content", analyzer); //$NON-NLS-1$
					parser.setDefaultOperator(QueryParser.Operator.AND);

					Query query2 = parser.parse(queryString);
					BooleanQuery orQuery = new BooleanQuery();
					orQuery.add(query, BooleanClause.Occur.SHOULD);
					orQuery.add(query2, BooleanClause.Occur.SHOULD);
					query = orQuery;

				}
				if (debug) {
					getLog().debug(String.format(">> Parsed query    <%s>", query.toString()));//$NON-NLS-1$
				}
				boolean errorsRequested = errorsRequested(queryString);
				// inBaseline values become a Baselines object and are removed from the caller's
				// map; any remaining entries build the filter that every hit must pass.
				String[] baselineUrls = extraMandatoryTerms.get("inBaseline"); //$NON-NLS-1$ // TODO hardcoded; decouple from resources
				Baselines baselines = baselineUrls == null ? null : Baselines.createFrom(baselineUrls, searcher.getIndexReader());
				if (baselines != null)
					extraMandatoryTerms.remove("inBaseline"); //$NON-NLS-1$
				Filter filter = extraMandatoryTerms.isEmpty() ? null : new MultipleTermsFilter(extraMandatoryTerms);

				long start = System.currentTimeMillis(); // for time statistics
				int numberOfResults;
				// Keeps at most 100 top-scoring documents; the total hit count may be larger.
				TopScoreDocCollector topDocsCollector = TopScoreDocCollector.create(100, true);
				searcher.search(query, filter, topDocsCollector);
				results = new TopDocsQueryResults(searcher, queryString, query, topDocsCollector.topDocs(), filter, errorsRequested, baselines);
				results.setPageSize(-1);
				results.setUser(userId);
				results.setConsumerKey(indexAgent.getConsumerKey());
				numberOfResults = topDocsCollector.getTotalHits();

				if (debug) {
					getLog().debug(String.format(">> Lucene.Hits     returned %d results", numberOfResults));//$NON-NLS-1$
				}
				long threshold = -1;
				try {
					// Slow-query logging: a threshold at or below zero disables it, and any
					// failure reading it is ignored.
					threshold = getLongConfigProperty(CFG_QUERY_TIME_THRESHOLD);
					long elapsed = System.currentTimeMillis() - start;
					if ((threshold > 0L) && (threshold < elapsed)) {
						StringBuilder b =
								new StringBuilder("A Lucene search query took more than "); //$NON-NLS-1$
						b.append(threshold).append(" ms to execute");
						b.append("\n     query => "); //$NON-NLS-1$
						b.append(queryString).append("\n     execution time => "); //$NON-NLS-1$
						b.append(elapsed).append(" ms");
						b.append("\n     number of results => ").append(numberOfResults);//$NON-NLS-1$
						getLog().warn(b.toString());
					}
				} catch (Exception e) {/*ignore, not blocking*/}
				return results;
			} catch (ParseException e) {
				try {
					searcher.close();
				} catch (IOException e1) {
					getLog().error(Messages.getServerString("LuceneService.ErrorClosingSearcher"), e1);//$NON-NLS-1$
				}
				// Only the first line of the parser message is kept; a message that begins with a
				// line break is kept whole.
				String message = e.getMessage();
				int eol = message.indexOf('\r');
				if (eol == -1)
					eol = message.indexOf('\n');
				if (eol > 0)
					message = message.substring(0, eol);
				throw new IllegalArgumentException(message);
			} catch (Exception e) {
				// The searcher is closed only on failure; on success it is handed to the results
				// and left open.
				try {
					searcher.close();
				} catch (IOException e1) {
					getLog().error(Messages.getServerString("LuceneService.ErrorClosingSearcher"), e1);//$NON-NLS-1$
				}
				String message = Messages.getServerString("LuceneService.ErrorExecutingQuery"); //$NON-NLS-1$
				getLog().error(NLS.bind(message, queryString, ""), e); //$NON-NLS-1$
				throw new InternalServerErrorException(e.getMessage(),e);
			}
		}
		finally {
			index.disconnectLock.readLock().unlock();
		}
	}

	/**
	 * HTTP variant of search. The same checks map to HTTP exceptions, and the migration header on
	 * the request lets a query through during migration. Parse errors are sent as 400 and other
	 * failures as 500 on the response, with null returned.
	 */
	public ICacheableQueryResults searchHttp(String queryString, HashMap<String, String[]> extraMandatoryTerms, boolean debug, HttpServletRequest request, HttpServletResponse response, ISearchContext context, int pageSize,
			IHttpIndexingService indexingService, AbstractIndexAgent indexAgent, String userId, long ifModifiedSince, String consumerKey)
			throws HttpServiceUnavailableException, HttpInternalServerErrorException {

		int indexIndex = indexAgent.getIndex();
		Index index = getIndex(indexIndex);
		// Persisting uses a one-second margin here: for example, with ifModifiedSince 5000 and a
		// last persist at 5500, 6000 is later, so pending changes are committed first.
		try {
			index.disconnectLock.readLock().lock();

			if (indexingService.isSuspended())
				throw new HttpServiceUnavailableException(Messages.getClientString("LuceneService.CannotSearchWhileSuspended2")); //$NON-NLS-1$
			if (indexAgent.isRecoveringIndex()) {
				throw new HttpServiceUnavailableException(Messages
						.getClientString("LuceneService.CannotSearchWhileRecovering2")); //$NON-NLS-1$
			}
			if (HttpIndexingService.RESTRICT_QUERIES_DURING_MIGRATION
					&& indexAgent.isMigrationInProgress()
					&& request.getHeader("X-Jazz-Migration") == null) { //$NON-NLS-1$
				throw new HttpServiceUnavailableException(NLS.bind(Messages
						.getClientString("LuceneService.CannotSearchWhileMigrationInProgress"), //$NON-NLS-1$
						"X-Jazz-Migration")); //$NON-NLS-1$
			}
			if (indexAgent.isAborted()) {
				throw new HttpInternalServerErrorException(Messages
						.getClientString("LuceneService.CannotSearchAfterAborted")); //$NON-NLS-1$
			}
			if (indexAgent.cannotConnect()) {
				throw new HttpServiceUnavailableException(NLS.bind(Messages.getClientString("LuceneService.Exception.connectError"), indexAgent.getIndexerName())); //$NON-NLS-1$
			}
			AbstractLuceneQueryResults results = null;

			if (queryString == null) {
				throw new IllegalArgumentException("query may not be null."); //$NON-NLS-1$
			}

			// collapse multiple '*' in sequence
			for (int doubleStarStart = queryString.indexOf("**"); //$NON-NLS-1$
					doubleStarStart != -1;
					doubleStarStart = queryString.indexOf("**")) { //$NON-NLS-1$
				queryString = queryString.replace("**", "*"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// outside of the timed loop
			if (ifModifiedSince == -1L
					|| (ifModifiedSince + 1000L) > index.lastPersistedTimestamp)
				persist(indexIndex, ILuceneService.ActionType.SEARCH);

			// outside of the timed loop
			IndexSearcher searcher = null;

			try {
				searcher = new IndexSearcher(index.storageDirectory, true);
			} catch (IOException e) {
				getLog().error(Messages.getServerString("LuceneService.CouldNotCreateIndexSearcher"), e); //$NON-NLS-1$
				// save nothing into the cache
				return null;
			}

			try {
				JFSAnalyzer analyzer = new JFSAnalyzer(2);
				analyzer.setLocaleService((ILocaleService) getService(ILocaleService.class));
				analyzer.setActivateCJKAnalyzer(activateCJKAnalyzer);
				QueryParser parser = new JFSQueryParser("content", analyzer); //$NON-NLS-1$
				parser.setDefaultOperator(QueryParser.Operator.AND);

				Query query = parser.parse(queryString);

				if (analyzer.hasUmlaut()) {
					analyzer = new JFSAnalyzer(4);
					analyzer.setLocaleService((ILocaleService) getService(ILocaleService.class));
					parser = new JFSQueryParser("content", analyzer); //$NON-NLS-1$
					parser.setDefaultOperator(QueryParser.Operator.AND);

					Query query2 = parser.parse(queryString);
					BooleanQuery orQuery = new BooleanQuery();
					orQuery.add(query, BooleanClause.Occur.SHOULD);
					orQuery.add(query2, BooleanClause.Occur.SHOULD);
					query = orQuery;

				}

				if (debug) {
					getLog().debug(String.format(">> Parsed query    <%s>", query.toString()));//$NON-NLS-1$
				}

				boolean errorsRequested = errorsRequested(queryString);
				String[] baselineUrls = extraMandatoryTerms.get("inBaseline"); //$NON-NLS-1$ // TODO hardcoded, decouple from resources
				Baselines baselines = baselineUrls == null ? null : Baselines.createFrom(baselineUrls, searcher.getIndexReader());
				if (baselines != null)
					extraMandatoryTerms.remove("inBaseline"); //$NON-NLS-1$
				// Scope configurations come from request headers and are passed to the collectors;
				// without such headers the list stays null.
				String[] configurationsArrays = Http.getHeaders("JfsQueryScopeConfiguration", request, null); //$NON-NLS-1$
				List<String> configurations = null;
				if (configurationsArrays != null) {
					configurations = Arrays.asList(configurationsArrays);
				}
				Filter filter = extraMandatoryTerms.isEmpty() ? null : new MultipleTermsFilter(extraMandatoryTerms);

				long start = System.currentTimeMillis(); // for time statistics
				int numberOfResults;
				// With the all-docs collector, pageSize -1 streams results straight to the
				// response output; otherwise a cached collector sized by the page and backed by
				// the cached content service is used.
				if (useAllDocCollector) {
					AllDocsCollector allDocsCollector = pageSize==-1 ?
							new StreamingAllDocsCollector(
									searcher, queryString, context, response.getOutputStream(), errorsRequested, baselines,configurations) :
										new CachedAllDocsCollector(
												searcher, queryString, context, pageSize, errorsRequested, (ICachedContentService) getService(ICachedContentService.class), baselines,configurations);
					try{
						searcher.search(query, filter, (Collector) allDocsCollector);
					}finally{
						// Runs even when the search throws.
						allDocsCollector.doneCollecting();
					}
					results = allDocsCollector.getResults();
					results.setUser(userId);
					results.setConsumerKey(consumerKey);
					numberOfResults = allDocsCollector.length();
					if (debug) {
						getLog().debug(String.format(">> AllDocCollector returned %d results", numberOfResults));//$NON-NLS-1$
					}
				} else {
					// pageSize -1 falls back to the top 100 hits.
					TopScoreDocCollector topDocsCollector = TopScoreDocCollector.create(pageSize==-1 ? 100 : pageSize, true);
					TopScoreDocCollectorWrapper wrapper = new TopScoreDocCollectorWrapper(topDocsCollector, context,configurations);
					searcher.search(query, filter, wrapper);
					results = new TopDocsQueryResults(searcher, queryString, query, wrapper.topDocs(), filter, errorsRequested, baselines);
					results.setPageSize(pageSize);
					results.setUser(userId);

					results.setConsumerKey(consumerKey);
					numberOfResults = wrapper.getTotalHits();
					if (debug) {
						getLog().debug(String.format(">> Lucene.Hits     returned %d results", numberOfResults));//$NON-NLS-1$
					}
				}
				long threshold = -1;
				try {
					threshold = getLongConfigProperty(CFG_QUERY_TIME_THRESHOLD);
					long elapsed = System.currentTimeMillis() - start;
					if ((threshold > 0L) && (threshold < elapsed)) {
						StringBuilder b =
								new StringBuilder("A Lucene search query took more than "); //$NON-NLS-1$
						b.append(threshold).append(" ms to execute");
						b.append("\n     query => "); //$NON-NLS-1$
						b.append(queryString).append("\n     execution time => "); //$NON-NLS-1$
						b.append(elapsed).append(" ms");
						b.append("\n     number of results => ").append(numberOfResults);//$NON-NLS-1$
						getLog().warn(b.toString());
					}
				} catch (Exception e) {/*ignore, not blocking*/}
				return results;
			} catch (ParseException e) {
				try {
					searcher.close();
				} catch (IOException e1) {
					getLog().error(Messages.getServerString("LuceneService.ErrorClosingSearcher"), e1); //$NON-NLS-1$
				}
				// send the first line of the parser message back as a bad request
				try {
					String message = e.getMessage();
					int eol = message.indexOf('\r');
					if (eol == -1)
						eol = message.indexOf('\n');
					if (eol > 0)
						message = message.substring(0, eol);
					// Sends the parser's first line back as a 400 response.
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, message);
				} catch (IOException e1) {
				}
				return null;
			} catch (Exception e) {
				try {
					searcher.close();
				} catch (IOException e1) {
					getLog().error(Messages.getServerString("LuceneService.ErrorClosingSearcher"), e1); //$NON-NLS-1$
				}
				String message = Messages.getServerString("LuceneService.ErrorExecutingQuery"); //$NON-NLS-1$
				getLog().error(NLS.bind(message, queryString, ""), e); //$NON-NLS-1$
				try {
					// Sends the failure message back as a 500 response.
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
				} catch (IOException e1) {
				}
				return null;
			}
		}
		finally {
			index.disconnectLock.readLock().unlock();
		}
	}

	public void setLastProcessedTimestamp(IndexStoreInfo indexStoreInfo, int indexIndex) {
		Index index = getIndex(indexIndex);
		index.setLastProcessedTimestamp(indexStoreInfo);
	}

	/**
	 * Writes the files of the commit that getBackupIndexSize snapshotted for this backupId, plus
	 * index.properties, into the zip under consumer, location and file name. It requires that
	 * snapshot to exist. It runs under backupLock, so a NORMAL persist waits and a SEARCH persist
	 * is skipped meanwhile.
	 */
	public void backupIndexes(ZipOutputStream zipOut,
			int indexIndex,
			Map<String, Long> backupIndexProgressMap,
			String backupId)
			throws IOException {
		FileInputStream in = null;
		Index index = getIndex(indexIndex);
		if (!index.connected) {
			index.connect();
			if (!index.connected)
				throw new HttpIndexingService.IndexConnectionException();
		}
		try {
			index.backupLock.lock();
			long initSize = 0;
			// Starts from any progress already recorded under this backup id.
			if (backupIndexProgressMap.get(backupId) == null) {
				initSize = 0;
			} else {
				initSize = backupIndexProgressMap.get(backupId);
			}
			Map<String, Long> fileSizeCacheMap = indexFileSizeCacheMaps.get(backupId);
			IndexCommitPair snapshot = index.indexCommitMap.get(backupId);
			IndexCommit commit = (IndexCommit) snapshot.getIndexCommit();
			Collection<String> fileNames = commit.getFileNames();
			List<String> files = new ArrayList<String>();
			files.addAll(fileNames);
			files.add("index.properties"); //$NON-NLS-1$
			for (String fileName : files) {
				String absolutePath = index.location + File.separator + fileName;
				// Entry names use the last path element of the consumer root and the location
				// name, converted to portable '/' separators.
				String consumerKey = new File(index.consumerIndexRoot).getName();
				String entyName = consumerKey + File.separatorChar + index.locationName + File.separatorChar + fileName;
				zipOut.putNextEntry(new ZipEntry(Path.fromOSString(entyName).toPortableString()));
				in = new FileInputStream(absolutePath);
				int len = 0;
				long totalLen = 0;
				int i = 1;
				byte[] b = new byte[256];
				while ((len = in.read(b)) > 0) {
					zipOut.write(b, 0, len);
					totalLen += len;
					// i counts the MiB already reported: progress is published each time totalLen
					// reaches i MiB, that is at 1 MiB, then at 2 MiB, and so on.
					if ((totalLen / (i * 1024L * 1024L)) > 0L) {
						backupIndexProgressMap.put(backupId, initSize + totalLen);
						i++;
					}
				}

				in.close();

				// compensate the index file size changes when backup is in progress
				if (fileSizeCacheMap.get(absolutePath) != null && fileSizeCacheMap.get(absolutePath) != totalLen) {
					totalLen = fileSizeCacheMap.get(absolutePath);
				}
				backupIndexProgressMap.put(backupId, initSize + totalLen);
				// A running total across files, so progress keeps growing across files instead of
				// restarting at zero.
				initSize = initSize + totalLen;
			}
		} finally {
			try {
				if (in != null)
					in.close();
			} finally {
				index.backupLock.unlock();
			}
		}
	}

	/**
	 * No bounds check: a slot beyond the array throws, and a slot never filled returns null.
	 */
	private synchronized Index getIndex(int indexIndex) {
		return indexes[indexIndex];
	}

	/**
	 * Like findLastProcessedTimestamp but for any directory path, and without connecting,
	 * integer-version checks or restore fields; it reads only the info document's version,
	 * timestamp and URIs. Any I/O error after the directory is opened is reported as corrupted.
	 */
	public IndexStoreInfo getIndexStoreInfo(String indexDir){
		File syncMarker = new File(indexDir + "/" + SYNC_MARKER_FILE); //$NON-NLS-1$
		if (syncMarker.exists()) {
			return IndexStoreInfo.CORRUPTED_DISK_INDEX;
		}
		Directory directory = null;
		try{
			// Failing to open the directory object is reported as unconnectable rather than
			// corrupted.
			directory =  FSDirectory.open(new File(indexDir), new SimpleFSLockFactory());
		}catch (IOException e){
			return IndexStoreInfo.UNCONNECTABLE_INDEX;
		}

		Term timestampTerm = new Term(JFSConstants.JAZZ_INDEX_INFO_TEXT, JFSConstants.JAZZ_INDEX_INFO_TEXT);
		try{
			IndexReader indexReader = IndexReader.open(directory, true);
			TermDocs docs = indexReader.termDocs(timestampTerm);
			try {
				if (docs.next()) {
					int docNumber = docs.doc();
					Document doc = indexReader.document(docNumber);
					String indexVersionString = doc.get(JFSConstants.JAZZ_INDEX_VERSION_TEXT);
					float indexVersion;
					try{
						indexVersion = indexVersionString == null ? 0f : Float.parseFloat(indexVersionString);
					}catch(NumberFormatException e){
						return IndexStoreInfo.CORRUPTED_DISK_INDEX;
					}

					String timestampString = doc.get(JFSConstants.JAZZ_LAST_PROCESSED_TIMESTAMP_TEXT);
					String[] uris = doc.getValues(JFSConstants.JAZZ_LAST_PROCESSED_URI_TEXT);

					try{
						IndexStoreInfo info = new IndexStoreInfo();
						if (indexVersion != AbstractIndexAgent.INDEX_VERSION)
							info.setIndexVersion(indexVersion);
						info.setLastProcessedTimestamp(Long.parseLong(timestampString));
						List<String> lastURIs = new ArrayList<String>(2);
						if (uris != null)
							for (String uri : uris)
								lastURIs.add(uri);
						info.setLastProcessedTimestampURIs(lastURIs);

						return info;
					}catch(NumberFormatException e){
						return IndexStoreInfo.CORRUPTED_DISK_INDEX;
					}
				}
				else if (indexReader.numDocs() > 0)
					return IndexStoreInfo.TIMESTAMP_MISSING_IN_INDEX;
				else {
					return IndexStoreInfo.EMPTY_DISK_INDEX;
				}
			} finally {
				docs.close();
				indexReader.close();
			}
		} catch (IOException e) {
			return IndexStoreInfo.CORRUPTED_DISK_INDEX;
		}
	}

	public void startService() {
		activate();
	}

	public void stopService() {
		deactivate();
	}

	/**
	 * Deletes every revision document of the resource through a wildcard on uri; for example,
	 * resource r matches r?revision=1 and r?revision=abc, while r itself lacks the revision part
	 * and is not matched.
	 */
	public void deleteAny(String resourceUri, int index) {
		Index indexObj = getConnectedIndex(index);
		if (indexObj == null) {
			return;
		}

		try {
			Term term = new Term("uri", resourceUri + "?revision=" + "*"); //$NON-NLS-1$
			WildcardQuery query = new WildcardQuery(term);
			IndexWriter writer = indexObj.writer;
			writer.deleteDocuments(query);
			indexObj.changed();
		} catch (Exception e) {
			getLog().error(Messages.getServerString("LuceneService.ErrorDeletingLuceneIndex") + resourceUri, e); //$NON-NLS-1$
		}
	}

	/**
	 * First step of a backup: persists pending changes without backupLock, force-merges into one
	 * segment, snapshots the current commit under a fresh UUID so its files survive later commits,
	 * and sums the sizes of the commit's files plus index.properties. Snapshot and sizes are
	 * stored under backupId for backupIndexes until clearBackup releases them.
	 */
	public synchronized long getBackupIndexSize(int indexIndex, String backupId)
			throws IOException {
		long totolBackupSize = 0;
		String id = UUID.generate().getUuidValue();

		Map<String, Long> fileSizeCacheMap = indexFileSizeCacheMaps.get(backupId);
		if (fileSizeCacheMap == null) {
			fileSizeCacheMap = new ConcurrentHashMap<String, Long>();
		}

		Index index = getIndex(indexIndex);
		if (!index.connected){
			index.connect();
		}

		index.persist(ActionType.BACKUP);
		// Waits until the merge down to one segment is done, so the snapshot below sees the merged
		// commit.
		index.writer.forceMerge(1, true);
		File dir = new File(index.location);
		// snapshot the Lucene segment files
		IndexCommit commit = index.cachedSnapshot.snapshot(id);
		Collection<String> files = commit.getFileNames();
		// Only files directly in the index location are counted; files not in the commit, other
		// than index.properties, are skipped.
		for (File indexFile : dir.listFiles()) {
			if (files.contains(indexFile.getName()) || indexFile.getName().equals("index.properties")) { //$NON-NLS-1$
				totolBackupSize += indexFile.length();
				fileSizeCacheMap.put(indexFile.getAbsolutePath(), indexFile.length());
			}
		}
		index.indexCommitMap.put(backupId, new IndexCommitPair(id, commit));
		indexFileSizeCacheMaps.put(backupId, fileSizeCacheMap);
		return totolBackupSize;
	}

	public IServerConfigurationService getConfigurationService() {
		return ((IServerConfigurationService) getService(IServerConfigurationService.class));
	}

	private IInternalConfigurationManagementService getInternalVVCConfigurationCacheService() {
		return ((IInternalConfigurationManagementService) getService(IInternalConfigurationManagementService.class));
	}

	public ITransactionService getTransactionService() {
		return ((ITransactionService) getService(ITransactionService.class));
	}

	private ITimeService getTimeService(){
		return ((ITimeService) getService(ITimeService.class));
	}

	/**
	 * Returns 0 both when the index cannot connect and after a run; failures surface as a
	 * RuntimeException.
	 */
	public int cleanUpUnusedVersion(int indexIndex) {
		Index index = getConnectedIndex(indexIndex);
		if (index == null) {
			return 0;
		}
		return index.cleanUpUnusedVersion();
	}

	/**
	 * Releases the snapshot, so the deletion policy may drop its files at a later commit, and
	 * forgets the cached sizes; an unknown backup id does nothing.
	 */
	public void clearBackup(int indexIndex, String backupId) throws IOException {
		if (indexFileSizeCacheMaps.get(backupId) != null)
			indexFileSizeCacheMaps.remove(backupId);

		Index index = getIndex(indexIndex);
		IndexCommitPair indexCommitPair = index.indexCommitMap.get(backupId);
		if (indexCommitPair != null) {
			index.cachedSnapshot.release(indexCommitPair.getSnapshotId());
			index.indexCommitMap.remove(backupId);
		}
	}

	public void stopUnusedVersionsCleanUp(int indexIndex){
		getIndex(indexIndex).stopUnusedVersionsCleanUp();
	}

	@SuppressWarnings("nls")
	public long getLastIndexCleanupTime(int index) {
		return getIndex(index).vvcGCLastStartTime;
	}
}
