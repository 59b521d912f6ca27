/*
 * Keeps full-text indexes on disk, one per artifact type or a single shared one, and indexes,
 * deletes, searches and backs up artifacts in them. index() turns artifacts into documents grouped
 * by index type, and write() merges the containers of any stored copy before replacing it by its
 * "_id" term. Directories, writers, snapshot policies and ref-counted searchers are cached per
 * type, and fIsFlushRequired marks types with uncommitted changes; the next write, flush or
 * searcher request commits them and reopens the cached searcher. startup() loads the last-index
 * times and detects an unclean shutdown, and shutdown() saves the times and resets every cache. A
 * backup runs as getBackupIndexSize (pins commits), then backup (zips them), then clearBackup
 * (releases them), all under one backupId.
 */
package com.ibm.team.fulltext.common.internal.index;

import com.google.common.collect.MinMaxPriorityQueue;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.FulltextException;
import com.ibm.team.fulltext.common.IIndexManager;
import com.ibm.team.fulltext.common.IndexConfig;
import com.ibm.team.fulltext.common.NoPermissionException;
import com.ibm.team.fulltext.common.internal.analysis.DelegatingAnalyzer;
import com.ibm.team.fulltext.common.internal.analysis.WordSpliter;
import com.ibm.team.fulltext.common.internal.util.AnalyzerDebugUtils;
import com.ibm.team.fulltext.common.internal.util.QueryUtils;
import com.ibm.team.fulltext.common.model.IFilter;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.fulltext.common.model.IModified;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.common.util.NLS;

import java.io.CharConversionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.miscellaneous.LimitTokenCountAnalyzer;
import org.apache.lucene.document.BinaryDocValuesField;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.DateTools.Resolution;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Field.Index;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.Field.TermVector;
import org.apache.lucene.index.BinaryDocValues;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.DocValues;
import org.apache.lucene.index.IndexCommit;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.index.KeepOnlyLastCommitDeletionPolicy;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.LogDocMergePolicy;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.SerialMergeScheduler;
import org.apache.lucene.index.SlowCompositeReaderWrapper;
import org.apache.lucene.index.SnapshotDeletionPolicy;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.CollectionTerminatedException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.SimpleCollector;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.LockFactory;
import org.apache.lucene.store.NIOFSDirectory;
import org.apache.lucene.store.NativeFSLockFactory;
import org.apache.lucene.util.BytesRef;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Most methods that change the caches are synchronized on this instance, so indexing, deleting and
 * opening searchers for different types never overlap; index(), delete(reference, ...) and the
 * backup streaming itself are not synchronized.
 */
public class IndexManagerImpl implements IIndexManager {

	/**
	 * Returns the eagerly created shared instance; because the constructor is public, any other
	 * instance has its own separate caches.
	 */
	public static IndexManagerImpl getInstance() {
		return fgSingleton;
	}

	/**
	 * storeTime writes the times file once more than this many timestamps have been accepted since
	 * the last write, that is, on the 101st accepted update.
	 */
	private final static int FLUSH_TIME_STORES_THRESHOLD = 100;

	/**
	 * Created in the index root when the first index directory is opened after startup and removed
	 * by shutdown(); finding it at startup means the previous run did not shut down through
	 * shutdown().
	 */
	static final String SHUTDOWN_MARKER_FILE = "jfs-shutdown-sync.lock"; //$NON-NLS-1$

	
	private static IndexManagerImpl fgSingleton = new IndexManagerImpl();
	
	
	/**
	 * When IndexConfig.useMultipleIndexes() is false this key replaces every artifact type, so
	 * collectDocuments, delete and internalGetIndexSearcher all use one index.
	 */
	public final static String SINGLE_INDEX_TYPE = "com.ibm.team.fulltext.service.internal.index.SingleIndexType"; //$NON-NLS-1$

	/**
	 * A key in the last-index-time map that storeTime writes to disk at once instead of waiting
	 * for the update threshold.
	 */
	public final static String LAST_CLEANUP_PROCESSED_TIME  = "com.ibm.team.fulltext.service.internal.index.lastCleanupProcessedTime"; //$NON-NLS-1$

	/**
	 * Newest timestamp per type; filled from the "lastindextimes" file by startup, serialized by
	 * writeTimes and emptied by clearCaches.
	 */
	private final Map<String, Long> fMapTypeToLastIndexTime = new ConcurrentHashMap<String, Long>(2);
	/**
	 * Counts accepted timestamp updates since the times file was last written; storeTime resets it
	 * after each write attempt.
	 */
	private final AtomicInteger fTimeStoreAccessCounter = new AtomicInteger();	

	private static final String LAST_INDEX_TIME_STORE = "lastindextimes"; //$NON-NLS-1$


	/**
	 * backup() updates the progress map each time another 1 MiB (1,048,576 bytes) of the current
	 * file has been copied.
	 */
	private static final long UPDATING_PROGRESS_SIZE_LIMIT = 1024*1024;

	/**
	 * Unit is seconds; search multiplies the effective duration by 1000 to build its deadline, so
	 * 600 gives 600,000 ms.
	 */
	private static final int MAX_SEARCH_DURATION = 600; // 10 minutes
	private static final int MAX_RESULT_LIMIT = 10000;
	private final DelegatingAnalyzer fDelegatingAnalyzer = new DelegatingAnalyzer();

	/**
	 * search collects this many hits beyond the requested limit, so a limit of 50 asks Lucene for
	 * 150.
	 */
	static final int ADDITIONAL_RESULT_FOR_LATER_FILTERING = 100;
	/**
	 * The caches below are keyed by index type and filled together by
	 * createIndexDirectoryAndWriterIfRequired, so a cached directory implies a cached writer and
	 * snapshot policy.
	 */
	private final Map<String, Directory> fCachedDirectories;
	private final Map<String, IndexWriter> fCachedIndexWriters = new ConcurrentHashMap<String, IndexWriter>();
	private final Map<String, RefCountIndexSearcher> fCachedIndexSearchers = new ConcurrentHashMap<String, RefCountIndexSearcher>();
	/**
	 * True after a document was updated or deleted since the writer's last commit; a missing key
	 * counts as false. Readers opened from the directory only see committed changes, which is why
	 * every reader path commits first when this is set.
	 */
	private final Map<String, Boolean> fIsFlushRequired = new ConcurrentHashMap<String, Boolean>();
	/**
	 * Lets getBackupIndexSize pin the latest commit of each writer and clearBackup release it
	 * again.
	 */
	private final Map<String, SnapshotDeletionPolicy> fCachedSnapshots = new ConcurrentHashMap<String, SnapshotDeletionPolicy>();
	/**
	 * Built lazily by getIndexNames from the root's subdirectories and grown as new types are
	 * opened. clearCaches empties but keeps the set, so afterwards it is refilled only as types
	 * are opened again.
	 */
	private Set<String> fCachedIndexNames;

	private static final Log logger = LogFactory.getLog("com.ibm.team.fulltext.common");
	/**
	 * Passed to IndexConfig.getIndexLocation to pick the index root; null until
	 * setFullTextIndexName is called.
	 */
	private String fullTextIndexName = null;
	private boolean potentiallyCorruptedIndexes;
	/**
	 * While true, the next newly opened index directory also creates the shutdown marker;
	 * shutdown() sets it back to true for the next run.
	 */
	private boolean createMarker;
	private int maxSearchDuration;
	/**
	 * Only stored and returned here.
	 */
	private int maxClauseInQuery;
	private int maxResultLimit;
	/**
	 * Per backupId, the absolute path and size of every file counted by getBackupIndexSize;
	 * backup() reports these sizes as progress so the total matches the estimate.
	 */
	private Map<String, Map<String, Long>> indexFileSizeCacheMaps;
	/**
	 * Per backupId, the commit pinned for each type; backup() copies exactly these commits' files
	 * and clearBackup releases them.
	 */
	private Map<String, Map<String, IndexCommitPair>> indexCommitMaps;
	/**
	 * Optional; when set, write() reports the elapsed milliseconds of every document it indexes.
	 */
	private IIndexingCounter indexCounter;

	/**
	 * Couples a pinned commit with the id generated by the getBackupIndexSize call that created
	 * it; all pairs from one call share that id.
	 */
	static class IndexCommitPair{
		String snapshotId;
		IndexCommit indexCommit;
		IndexCommitPair(String id, IndexCommit commit){
			this.snapshotId = id;
			this.indexCommit = commit;
		}
		public String getSnapshotId() {
			return snapshotId;
		}
		public IndexCommit getIndexCommit() {
			return indexCommit;
		}
	}

	/**
	 * Starts with createMarker true so the first opened directory writes the shutdown marker, and
	 * with the default search duration and result limits.
	 */
	public IndexManagerImpl() {
		createMarker = true;
		potentiallyCorruptedIndexes = false;
		maxSearchDuration = MAX_SEARCH_DURATION; // 10 minutes
		maxResultLimit = MAX_RESULT_LIMIT;
		indexFileSizeCacheMaps = new ConcurrentHashMap<String, Map<String, Long>>();
		indexCommitMaps = new ConcurrentHashMap<String, Map<String,IndexCommitPair>>();
		fCachedDirectories = new ConcurrentHashMap<String, Directory>();
	}

	/**
	 * Works in two phases: every artifact is first converted and grouped by index type, then each
	 * group is written through write(). Cancelling returns quietly and leaves groups already
	 * written in place. The content readers are closed only in the finally block, after all
	 * writes, because the "_content" fields read from them while the writer indexes; they are
	 * closed on success, cancel and failure alike, and close errors are ignored.
	 */
	public void index(Collection<IInformationArtifact> artifacts, boolean withDate, IContextManagerService contextManagerService, Map<String, Long> mapTypeToModifed, IProgressMonitor monitor) throws FulltextException {
		final Map<String, List<Document>> mapTypeToDocuments = new HashMap<String, List<Document>>();
		try {
			for(final IInformationArtifact artifact : artifacts) {
				if (monitor != null &&  monitor.isCanceled()) {
					return;
				}
				collectDocuments(artifact, withDate, mapTypeToModifed, mapTypeToDocuments);
			}
			final Set<Map.Entry<String,List<Document>>> entries = mapTypeToDocuments.entrySet();
			for (final Map.Entry<String, List<Document>> entry : entries) {
				if (monitor != null && monitor.isCanceled()) {
					return;
				}
				final String type = entry.getKey();
				final List<Document> documents = entry.getValue();
				try {
					write(type, documents, contextManagerService, monitor);
				} catch (final IOException e) {
					// The message lists URI, type and name of every document in the failed group,
					// built by getLogDetails.
					throw new FulltextException(NLS.bind(Messages.getString("IndexManagerImpl.ERROR_INDEXING_ITEMS"), getLogDetails(documents)), e); //$NON-NLS-1$
				}
			}
		}
		finally {
			for(final IInformationArtifact artifact : artifacts) {
				final Reader r = artifact.getContent();
				try {
					if (r != null) {
						r.close();
					}
				} catch (final IOException e) {
				}
			}
		}

	}

	/**
	 * Keeps the newest modification time per type: artifacts that are not IModified, including the
	 * null that the delete methods pass, count as the current time. A missing entry counts as -1,
	 * so with a stored 100 a value of 90 is ignored and 120 replaces it.
	 */
	public void putModified(final Map<String, Long> mapTypeToModifed, final IInformationArtifact artifact, final String type) {
		long modified;
		if (artifact instanceof IModified) {
			modified = ((IModified) artifact).modified();
		} else {
			modified = System.currentTimeMillis();
		}

		final Long currentModified = mapTypeToModifed.get(type);
		final long current = currentModified == null ? -1 : currentModified.longValue();
		if (modified > current) {
			mapTypeToModifed.put(type, modified);
		}
	}

	/**
	 * Checks that the id and its type are set and that a container, if present, has a type
	 * different from the artifact's; Assert throws at runtime when one fails, before anything is
	 * written. The document is then added under its type, or under SINGLE_INDEX_TYPE when only one
	 * index is used, and the modification map is updated only when the caller passed one.
	 */
	private void collectDocuments(final IInformationArtifact artifact, final boolean withDate, final Map<String, Long> mapTypeToModifed, final Map<String, List<Document>> mapTypeToDocuments)
			throws FulltextException {
		final URIReference reference = artifact.getId();
		Assert.isNotNull(reference, Messages.getString("IndexManagerImpl.ERROR_ID_NULL")); //$NON-NLS-1$
		Assert.isNotNull(reference.getType(), Messages.getString("IndexManagerImpl.ERROR_REFERENCE_TYPE_NULL")); //$NON-NLS-1$
		if (artifact.getContainerId() != null) {
			Assert.isNotNull(artifact.getContainerId().getType(), Messages.getString("IndexManagerImpl.ERROR_REFERENCE_TYPE_NULL")); //$NON-NLS-1$
			Assert.isTrue(!artifact.getContainerId().getType().equals(reference.getType()), Messages.getString("IndexManagerImpl.ERROR_WRONG_CONTAINER_TYPE")); //$NON-NLS-1$
		}

		String type = reference.getType();
		if (!IndexConfig.useMultipleIndexes()) {
			type = SINGLE_INDEX_TYPE;
		}

		List<Document> documents = mapTypeToDocuments.get(type);
		if (documents == null) {
			documents = new ArrayList<Document>();
			mapTypeToDocuments.put(type, documents);
		}
		final Document doc = createDocument(artifact, withDate);
		documents.add(doc);
		if (mapTypeToModifed != null) {
			putModified(mapTypeToModifed, artifact, type);
		}

	}

	/**
	 * Builds the stored document. "_id" is indexed untokenized and is the key that write() and the
	 * delete paths match on. Names, details and container fields are stored but not indexed, so
	 * they come back with hits without being searchable. A missing context or container context is
	 * stored as IContext.PUBLIC.
	 */
	private Document createDocument(final IInformationArtifact artifact, final boolean withDate) {
		final Document document = new Document();
		// Must stay untokenized: updateDocument and deleteDocuments match the whole URI string as
		// one term.
		document.add(new Field("_id", artifact.getId().getURI().toString(), Store.YES, Index.NOT_ANALYZED));

		if (artifact.getFrontSideUri() != null) {
			// Indexed without norms, so this field does not take part in length-based scoring.
			document.add(new Field("_frontsideuri", artifact.getFrontSideUri(), Store.YES, Index.NOT_ANALYZED_NO_NORMS));
		}
		
		document.add(new Field("_artifactType", artifact.getId().getType(), Store.YES, Index.NOT_ANALYZED));
		document.add(new Field("_artifactName", artifact.getId().getName(), Store.YES, Index.NO));
		
		// Only used during search
		document.add(new BinaryDocValuesField("_docId", new BytesRef(artifact.getId().getURI().toString())));

		// If details and name match we can save some disk space 
		boolean refDetailsMatchesName = artifact.getId().getDetails().equals(artifact.getName());
		// When the id's details equal the name, the details are not stored and "_name" is stored
		// instead, so either field can rebuild the other.
		if (!refDetailsMatchesName) {
			document.add(new Field("_artifactDetails", artifact.getId().getDetails(), Store.YES, Index.NO));
		}

		if (artifact.getContainerId() != null) {
			URIReference container = artifact.getContainerId();
			document.add(new Field("_containerId", container.getURI().toString(), Store.YES, Index.NOT_ANALYZED));
			document.add(new Field("_containerType", container.getType(), Store.YES, Index.NOT_ANALYZED));
			document.add(new Field("_containerName", container.getName(), Store.YES, Index.NO));
			document.add(new Field("_containerDetails", container.getDetails(), Store.YES, Index.NO));
			// the container's context is stored as well
			UUID containerContext = artifact.getContainerContext();
			// A container without its own context falls back to the public context, the same
			// default the artifact context gets below.
			containerContext = (containerContext == null ? IContext.PUBLIC : containerContext);
			document.add(new Field("_containerContext", containerContext.getUuidValue(), Store.YES, Index.NO));
		}

		UUID context = artifact.getContext();
		context =  context == null ? IContext.PUBLIC : context;
		document.add(new Field("_context", context.getUuidValue(), Store.YES, Index.NOT_ANALYZED));
		UUID owner = artifact.getOwner();
		if (owner != null) {
			document.add(new Field("_owner", owner.getUuidValue(), Store.YES, Index.NOT_ANALYZED));
		}
		if (artifact.getName() != null) {
			// Prints the analyzer's tokens for debugging from a separate StringReader, so the
			// field value itself is not consumed.
			AnalyzerDebugUtils.printTokens(fDelegatingAnalyzer, new StringReader(artifact.getName()), "_name");
			// Tokenized with term vectors; stored only when it also stands in for the details.
			document.add(new Field("_name", artifact.getName(), refDetailsMatchesName ? Store.YES : Store.NO, Index.ANALYZED, TermVector.YES));
		} 
		if (artifact.getContent() != null) {
			// A field built from a Reader is tokenized but not stored; the reader is consumed when
			// the writer indexes the document.
			document.add(new Field("_content", artifact.getContent(), TermVector.YES));
		}
		if (artifact.getTags() != null) {
			AnalyzerDebugUtils.printTokens(fDelegatingAnalyzer, new StringReader(artifact.getTags()), "_tags");
			// Tags and meta text are searchable only; neither value is stored.
			document.add(new Field("_tags", artifact.getTags(), Store.NO, Index.ANALYZED));
		} 
		if (artifact.getMeta() != null) {
			AnalyzerDebugUtils.printTokens(fDelegatingAnalyzer, new StringReader(artifact.getMeta()), "_meta");
			document.add(new Field("_meta", artifact.getMeta(), Store.NO, Index.ANALYZED));
		} 
		if (withDate) {
			// Index time in second resolution as a sortable DateTools string, so string order
			// equals time order.
			document.add(new Field("_indexDate", DateTools.timeToString(System.currentTimeMillis(), Resolution.SECOND), Store.YES, Index.NOT_ANALYZED));
		}
		if (artifact.getLanguage() != null) {
			// Read again in write() to override the analyzer language for this one document.
			document.add(new Field("_artifactLanguage", artifact.getLanguage(), Store.YES, Index.NOT_ANALYZED)); 
		}
		return document;
	}

	/**
	 * Commits pending changes before opening a plain reader on the directory, because such a
	 * reader sees only committed state and handleUpdate must find earlier updates. The reader is
	 * opened once per batch, so a document added earlier in the same call is not yet visible to
	 * it. A failure in handleUpdate, such as a permission error, ends the batch, while a failure
	 * in updateDocument is only logged and the loop continues.
	 */
	private synchronized void write(final String type, final Collection<Document> documents, final IContextManagerService contextManagerService, final IProgressMonitor monitor) throws IOException,
	FulltextException {
		final IndexWriter writer = getIndexWriter(type);
		if (fIsFlushRequired.containsKey(type) && fIsFlushRequired.get(type).booleanValue()) {
			writer.commit();
			fIsFlushRequired.put(type, false);
		}
		final IndexSearcher searcher = new IndexSearcher(DirectoryReader.open(fCachedDirectories.get(type)));
		try {
			for (final Document document : documents) {
				if (logger.isDebugEnabled()) {
					final String artifactName = document.get("_artifactName");
					final String artifactType = document.get("_artifactType");
					final String containerName = document.get("_containerName");
					final String containerType = document.get("_containerType");
					if (containerName == null) {
						logger.debug(String.format("Indexing artifact '%s' of type %s", artifactName, artifactType)); //$NON-NLS-1$
					} else {
						logger.debug(String.format("Indexing document '%s' of type %s belonging to artifact '%s' of type %s", artifactName, artifactType, containerName, containerType)); //$NON-NLS-1$
					}
				}				
				if (monitor != null && monitor.isCanceled()) {
					return;
				}
				final long indexingStart = System.currentTimeMillis();
				final String itemId = document.get("_id");
				// Adds the containers of the stored copy and checks write permission before the
				// old copy is replaced.
				handleUpdate(document, itemId, searcher, contextManagerService);
				try {
					final String language = document.get("_artifactLanguage");
					// The analyzer is shared, so the language override is cleared in the finally
					// block to keep it from leaking into the next document.
					fDelegatingAnalyzer.setOverridenLanguage(language);
					// Deletes any document with the same "_id" and adds this one in a single
					// writer operation.
					writer.updateDocument(new Term("_id", itemId), document);
				} catch (final CharConversionException e) {
					// Encoding problems in the content skip just this document with a logged
					// message.
					final String message = NLS.bind(Messages.getString("IndexManagerImpl.SKIP_INDEX_ENCODING_PROBLEM"), itemId, type); //$NON-NLS-1$
					logException(message, e);
				} catch (final Exception e) {
					logException(document, e);
				} finally {
					fDelegatingAnalyzer.setOverridenLanguage(null);
				}
				// Set after every document, including ones whose update failed, so the next reader
				// path commits.
				fIsFlushRequired.put(type, true);
				if (indexCounter != null) {
					long indexingTime = System.currentTimeMillis() - indexingStart;
					indexCounter.incrementCounter(type, indexingTime);
				}
			}
		} finally {
			// Closes the batch reader; the cached searchers are not touched here.
			searcher.getIndexReader().close();
		}
	}

	/**
	 * Reads at most one stored document with the same "_id". If one exists, write permission is
	 * checked against its stored contexts and owner, then every container it lists whose id
	 * differs from the new document's container is copied onto the new document. Stored containers
	 * A and B with a new container B give a document listing B and A, so containers build up
	 * across updates.
	 */
	private void handleUpdate(final Document document, final String documentId, final IndexSearcher searcher, final IContextManagerService contextManagerService) throws IOException, FulltextException {
		final TermQuery artifactQuery = new TermQuery(new Term("_id", documentId));
		final TopDocs topDocs = searcher.search(artifactQuery, 1);
		if (topDocs.totalHits == 1) {
			final Document existingDocument = searcher.doc(topDocs.scoreDocs[0].doc);
			final String newContainerId = document.get("_containerId");
			assertWritePermission(existingDocument, contextManagerService);
			final String[] containerIds = existingDocument.getValues("_containerId");
			if (containerIds != null) {
				final String[] containerContexts = existingDocument.getValues("_containerContext");
				final String[] containerTypes = existingDocument.getValues("_containerType");
				final String[] containerDetails = existingDocument.getValues("_containerDetails");
				final String[] containerNames = existingDocument.getValues("_containerName");
				for (int j = 0; j < containerIds.length; j++) {
					if (!containerIds[j].equals(newContainerId)) {
						final String containerId = containerIds[j];
						// Entries may lack a stored context at this position, so the context is
						// read only when the array is long enough.
						final String containerContext = containerContexts != null && containerContexts.length > j ? containerContexts[j] : null;
						final String containerType = containerTypes[j];
						final String containerDetail = containerDetails[j];
						final String containerName = containerNames[j];
						document.add(new Field("_containerId", containerId, Store.YES, Index.NOT_ANALYZED));
						if (containerContext != null) {
							document.add(new Field("_containerContext", containerContext, Store.YES, Index.NO));
						}
						document.add(new Field("_containerType", containerType, Store.YES, Index.NOT_ANALYZED));
						document.add(new Field("_containerName", containerName, Store.YES, Index.NO));
						document.add(new Field("_containerDetails", containerDetail, Store.YES, Index.NO));
					}
				}
				return;
			}
		}
	}

	/**
	 * Closes every cached writer but keeps it in the cache map; the map is emptied only by
	 * clearCaches.
	 */
	public synchronized void closeAllWriters() {
		final Collection<IndexWriter> writers = fCachedIndexWriters.values();
		for (final IndexWriter writer : writers) {
			try {
				writer.close();
			} catch (final IOException e) {
				LogFactory.getLog("com.ibm.team.fulltext.common").error(Messages.getString("IndexManagerImpl.ERROR_CLOSING_WRITER"), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Deletes each artifact with no container given, so containers never hold it back, and records
	 * the current time for its reference type. The recorded key is the reference type even when a
	 * single shared index is used.
	 */
	public Map<String, Long> delete(final Collection<IInformationArtifact> artifacts, final IContextManagerService contextManagerService, final IProgressMonitor monitor) throws FulltextException {

		final Map<String, Long> mapTypeToModifed = new HashMap<String, Long>();
		for(final IInformationArtifact artifact : artifacts) {
			final URIReference reference = artifact.getId();
			delete(reference, null, contextManagerService, monitor);
			putModified(mapTypeToModifed, null, reference.getType());

		}
		return mapTypeToModifed;
	}

	/**
	 * Same as the artifact variant but takes bare references.
	 */
	public Map<String, Long> deleteReferences(final Collection<URIReference> references, final IContextManagerService contextManagerService, final IProgressMonitor monitor) throws FulltextException {

		final Map<String, Long> mapTypeToModifed = new HashMap<String, Long>();
		for(final URIReference reference : references) {
			delete(reference, null, contextManagerService, monitor);
			putModified(mapTypeToModifed, null, reference.getType());

		}
		return mapTypeToModifed;
	}


	/**
	 * Looks the id up in its type's index first. If exactly one document matches, write permission
	 * is checked, and when a container was passed and the document lists more than one container
	 * the delete is skipped. Otherwise the document is removed from the type's index, or from the
	 * shared index in single-index mode. IOExceptions become FulltextException.
	 */
	public void delete(final URIReference reference, final URIReference container,  final IContextManagerService contextManagerService, final IProgressMonitor monitor) throws FulltextException {
		try {
			final String id = reference.getURI().toString();
			final String type = reference.getType();


			final TermQuery artifactQuery = new TermQuery(new Term("_id", id));
			final IIndexAccess indexAccess = getIndexAccess();
			// Zero limit, zero duration and no filters make the search use the configured maxima
			// with no score cut-off.
			final List<QueryUtils.Pair<Document, Float>> search = indexAccess.search(new String[] {type}, artifactQuery, null, 0f, 0, 0, null);
			if (search.size() == 1) {
				final Document artifactToDelete = search.get(0).getFirst();
				assertWritePermission(artifactToDelete, contextManagerService);
				final String[] containerIds = artifactToDelete.getValues("_containerId");
				if (container != null && containerIds != null && containerIds.length > 1) {
					return;
				}
			}

			if (monitor != null && monitor.isCanceled()) {
				return;
			}

			if (IndexConfig.useMultipleIndexes()) {
				internalDelete(id, type);
			} else {
				internalDelete(id, SINGLE_INDEX_TYPE);
			}
		} catch (final IOException e) {
			logErrorDeletingArtifact(reference, e);
		}
	}

	/**
	 * Removes the id from every known index without a permission check. The set is synchronized,
	 * so it is iterated while holding its own lock.
	 */
	public synchronized void delete(final String id, final IProgressMonitor monitor) throws FulltextException {
		try {
			final Set<String> indexNames = getIndexNames();
			synchronized (indexNames) {
				for (final String indexName : indexNames) {
					if (monitor != null && monitor.isCanceled()) {
						return;
					}
					internalDelete(id, indexName);
				}
			}
		} catch (final IOException e) {
			logErrorDeletingArtifact(id, e);
		}
	}

	/**
	 * Commits each dirty index and drops its cached searcher, so the next read opens a searcher
	 * that sees the committed changes. getIndexWriter opens a writer for any listed index that has
	 * none yet.
	 */
	public synchronized void flushAllWriters(final IProgressMonitor monitor) throws IOException {
		final Set<String> indexNames = getIndexNames();
		synchronized (indexNames) {
			for (final String indexName : indexNames) {
				if (monitor != null && monitor.isCanceled()) {
					return;
				}
				final IndexWriter writer = getIndexWriter(indexName);
				if (fIsFlushRequired.containsKey(indexName) && fIsFlushRequired.get(indexName).booleanValue()) {
					writer.commit();
					fIsFlushRequired.put(indexName, false);
					// drop the cached searcher so that it is reopened on next access
					final RefCountIndexSearcher indexSearcher = fCachedIndexSearchers.get(indexName);
					if (indexSearcher != null) {
						fCachedIndexSearchers.remove(indexName);
						indexSearcher.close();
					}
				}
			}
		}
	}

	/**
	 * Throws every time; it never returns normally.
	 */
	private void logErrorDeletingArtifact(final Object reference, final Exception e)
	throws FulltextException {
		throw new FulltextException(NLS.bind(Messages.getString("IndexManagerImpl.ERROR_DELETING_ARTIFACT2"), getLogDetails(reference)), e); //$NON-NLS-1$
	}

	/**
	 * Nothing is checked when read permission is disabled or when none of context, container
	 * context or owner is stored. Each stored value is checked in turn, and the user must be in
	 * all three: artifact context, first container context (Document.get returns the first value),
	 * and owner. A value that UUID.valueOf rejects with IllegalArgumentException is skipped;
	 * repository errors become FulltextException.
	 */
	private void assertWritePermission(final Document document, final IContextManagerService contextManagerService)
	throws FulltextException {
		if (!contextManagerService.isReadPermissionEnabled())
			return;

		final String artifactContext = document.get("_context");
		final String artifactOwner = document.get("_owner");
		final String containerContext = document.get("_containerContext");
		if (artifactContext == null && containerContext == null && artifactOwner == null)
			return;
		try {
			final UUID artifactContextUUID = UUID.valueOf(artifactContext);

			if (!contextManagerService.isUserInContext(artifactContextUUID)) {
				throw new NoPermissionException(Messages.getString("IndexManagerImpl.PERMISSION_DENIED")); //$NON-NLS-1$
			}
		} catch (final IllegalArgumentException e) {
			// ignore values that are not valid UUIDs
		} catch (final TeamRepositoryException e) {
			throw new FulltextException(e.getMessage(), e);
		}

		try {
			final UUID containerContextUUID = UUID.valueOf(containerContext);
			if (!contextManagerService.isUserInContext(containerContextUUID)) {
				throw new NoPermissionException(Messages.getString("IndexManagerImpl.PERMISSION_DENIED")); //$NON-NLS-1$
			}
		} catch (final IllegalArgumentException e) {
			// ignore values that are not valid UUIDs
		} catch (final TeamRepositoryException e) {
			throw new FulltextException(e.getMessage(), e);
		}

		try {
			final UUID artifactOwnerUUID = UUID.valueOf(artifactOwner);
			if (!contextManagerService.isUserInContext(artifactOwnerUUID)) {
				throw new NoPermissionException(Messages.getString("IndexManagerImpl.PERMISSION_DENIED")); //$NON-NLS-1$
			}
		} catch (final IllegalArgumentException e) {
			// ignore values that are not valid UUIDs
		} catch (final TeamRepositoryException e) {
			throw new FulltextException(e.getMessage(), e);
		}
	}

	/**
	 * The deletion is invisible to readers until the writer commits, so the type is marked for
	 * commit.
	 */
	private synchronized void internalDelete(final String id, final String type) throws IOException {

		getIndexWriter(type).deleteDocuments(new Term[] { (new Term("_id", id)) });
		fIsFlushRequired.put(type, true);
	}

	/**
	 * Does nothing, like disableIndexOptimization and optimizeIndex; clear() still calls
	 * optimizeIndex.
	 */
	public void enableIndexOptimization() {

	}

	public void disableIndexOptimization() {


	}

	public synchronized void optimizeIndex() throws FulltextException {}


	/**
	 * Opens the directory and writer the first time a type is used; the two are always cached
	 * together.
	 */
	private IndexWriter getIndexWriter(final String type) throws IOException {

		IndexWriter writer = fCachedIndexWriters.get(type);
		if (writer == null){
			createIndexDirectoryAndWriterIfRequired(type);
			writer = fCachedIndexWriters.get(type);
		}
		return writer;
	}

	/**
	 * Returns a new, stateless accessor on every call. Each of its methods borrows a searcher
	 * through internalGetIndexSearcher and gives it back in a finally block, so pending changes of
	 * the searched types are committed before any read.
	 */
	public IIndexAccess getIndexAccess() {

		return new IIndexAccess() {

			// With several types the count comes from a combined reader, so it sums over all those
			// indexes.
			public int docFreq(final String[] searchScope, final Term term) throws IOException {
				final IndexSearcher searcher = internalGetIndexSearcher(searchScope);
				try {
					return searcher.getIndexReader().docFreq(term);
				} finally {
					closeSearcher(searcher);
				}
			}

			public Terms getTermVector(final int docNumber, final String type, final String field) throws IOException {
				final RefCountIndexSearcher searcher = internalGetIndexSearcher(type);
				try {
					return searcher.getIndexReader().getTermVector(docNumber, field);
				} finally {
					closeSearcher(searcher);
				}
			}

			// Counts live documents only; deletions are committed before the searcher is borrowed,
			// so they are already excluded.
			public int numDocs(final String[] types) throws IOException {
				int numDocs = 0;
				final IndexSearcher searcher = internalGetIndexSearcher(types);
				try {
					numDocs = searcher.getIndexReader().numDocs();
				} finally {
					closeSearcher(searcher);
				}
				return numDocs;
			}

			// Runs the query over one or more indexes and returns stored documents with normalized
			// scores. Without a user filter Lucene's own top-N search is used; with one, a custom
			// collector passes hit ids to the filter in batches and keeps the best scores itself.
			// Hits below minScoreFactor times the top score are dropped, and the rest are scaled
			// so the best hit scores 1.
			public List<QueryUtils.Pair<Document, Float>> search(final String[] searchScope, final Query query, final Query filter, final float minScoreFactor, final int resultLimit, final int searchDuration, final IFilter userFilter) throws IOException, FulltextException {

				final List<QueryUtils.Pair<Document, Float>> results = new ArrayList<QueryUtils.Pair<Document, Float>>();
				final IndexSearcher searcher = internalGetIndexSearcher(searchScope);
				// A scope that resolves to no index at all yields no searcher and an empty result.
				if (searcher == null) {
					return results;
				}
				try {
					final int finalResultLimit;
					// Limits are padded so that filtering later still leaves enough hits: a limit
					// of 50 with the default maximum gives 150, while 0 or anything at or above
					// 10000 gives 10100.
					if (resultLimit > 0 && resultLimit < getMaxResultLimit()) {
						finalResultLimit = resultLimit + ADDITIONAL_RESULT_FOR_LATER_FILTERING;
					}
					else {
						finalResultLimit = getMaxResultLimit() + ADDITIONAL_RESULT_FOR_LATER_FILTERING;
					}
					Query finalQuery = query;
					if (filter != null) {
						BooleanQuery.Builder qb = new BooleanQuery.Builder();
						qb.add(query, BooleanClause.Occur.MUST);
						// A FILTER clause restricts matches without changing their scores.
						qb.add(filter, BooleanClause.Occur.FILTER);
						finalQuery = qb.build();
					}

					final ScoreDoc[] resultDocs;
					final int resultLength;
					final float maxScore;
					int finalSearchDuration;
					// Seconds; a duration of 0 or less, or above the maximum, becomes the maximum
					// (600 by default).
					if (searchDuration <= 0 || searchDuration > getMaxSearchDuration()) {
						finalSearchDuration = getMaxSearchDuration();
					}
					else {
						finalSearchDuration = searchDuration;
					}
					if (userFilter != null) {
						// Buffers up to 1000 hits in untested, keyed by the "_docId" value, then
						// passes those ids to userFilter.filter and moves the kept hits into a
						// bounded queue. The reversed comparator puts low scores at the queue's
						// greatest end, so when it is full the lowest-scoring hit is evicted.
						// Because the buffer is keyed by id, a second hit with the same id
						// replaces the first.
						class DocCollector<T> extends SimpleCollector implements AutoCloseable {
							private long searchEndTime;
							boolean terminatedEarly = false;
							static final int MAX_UNTESTED = 1000;
							Scorer scorer;
							float maxScore = 0f;
							int size = 0;
							MinMaxPriorityQueue<ScoreDoc> topScoreDocs;
							int docBase = 0;
							private LeafReader reader;
							private Map<String, Res> untested = new HashMap<String, Res>(MAX_UNTESTED);

							public DocCollector(int resLimit, long searchEndTime) {
								this.searchEndTime = searchEndTime;
								topScoreDocs = MinMaxPriorityQueue.orderedBy(new Comparator<ScoreDoc>() {

									@Override
									public int compare(ScoreDoc o1, ScoreDoc o2) {
										Float score1 = o1.score;
										Float score2 = o2.score;
										return score1.compareTo(score2);
									}
								}.reversed()).maximumSize(resLimit).create();
							}

							class Res {
								public int docId;
								public float score;
							}

							@Override
							public void collect(int doc) throws IOException {
								// "_docId" doc values give the artifact URI for each hit without
								// loading stored fields.
								BinaryDocValues bdv = DocValues.getBinary(reader, "_docId");
								String v = bdv.get(doc).utf8ToString();
								Res r = new Res();
								// docBase turns the segment-relative number into the top-level
								// number that searcher.doc expects.
								r.docId = docBase + doc;
								r.score = scorer.score();
								untested.put(v, r);
								// Every time the buffer reaches 1000 entries, a past deadline ends
								// collection of the current segment through
								// CollectionTerminatedException, which IndexSearcher catches and
								// moves on to the next segment; otherwise the buffer is filtered
								// and emptied.
								if (untested.size() == MAX_UNTESTED) {
									if (System.currentTimeMillis() > searchEndTime) {
										throw new CollectionTerminatedException();
									}
									ensureResultsFlushed();
								}
							}

							/**
							 * If the filter throws, every buffered hit is kept. maxScore follows
							 * the highest score that passed the filter, and size follows the
							 * queue, which never grows beyond the limit.
							 */
							void ensureResultsFlushed() {
								if (!untested.isEmpty()) {
									Set<String> filtered;
									if (userFilter != null) {
										try {
											filtered = userFilter.filter(untested.keySet());
										} catch (Exception e) {
											// simply keep all values
											filtered = untested.keySet();
										}
									}
									else {
										filtered = untested.keySet();
									}
									for (String sel : filtered) {
										Res r = untested.get(sel);
										int docId = r.docId;
										if (r.score > maxScore) {
											maxScore = r.score;
										}
										topScoreDocs.add(new ScoreDoc(docId, r.score));
									}
									size = topScoreDocs.size();
									untested.clear();
								}
							}

							@Override
							protected void doSetNextReader(LeafReaderContext context) throws IOException {
								super.doSetNextReader(context);
								docBase = context.docBase;
								reader = context.reader();
							}

							@Override
							public boolean needsScores() {
								return true;
							}

							@Override
							public void setScorer(Scorer scorer) throws IOException {
								this.scorer = scorer;
							}

							/**
							 * Flushes the last partial batch before copying out the queue.
							 */
							ScoreDoc[] getScoreDocs() {
								ensureResultsFlushed();
								return topScoreDocs.toArray(new ScoreDoc[0]);
							}

							@Override
							public void close() {
								untested.clear();
							}
						}

						// The deadline is absolute: now plus seconds times 1000. Closing the
						// collector clears any buffered hits.
						try (DocCollector collector = new DocCollector(finalResultLimit, System.currentTimeMillis() + finalSearchDuration * 1000);) {
							searcher.search(finalQuery, collector);
							if (collector.terminatedEarly) {
								throw new FulltextException(Messages.getString("IndexManagerImpl.ERROR_SEARCH_TIMEOUT")); //$NON-NLS-1$
							} else {
								resultDocs = collector.getScoreDocs();
								resultLength = collector.size;
								maxScore = collector.maxScore;
							}
						}
					} 
					else {
						// Lucene returns the top finalResultLimit hits sorted by score.
						final TopDocs topDocs = searcher.search(finalQuery, finalResultLimit);
						resultDocs = topDocs.scoreDocs;
						resultLength = topDocs.scoreDocs.length;
						maxScore = topDocs.getMaxScore();
					}

					// With maxScore 8 and factor 0.25 the cut-off is 2, so hits scoring below 2
					// are skipped; a factor of 0 or less keeps everything.
					final float cutOffScore = minScoreFactor > 0 ? maxScore * minScoreFactor : 0f;
					// With maxScore 8 the factor is 0.125, so the best hit becomes 1.0; when the
					// top score is 1 or less the scores stay as they are.
					final float scoreNorm = maxScore <= 1f ? 1f : 1f / maxScore;

					for (int i = 0; i < resultLength; i++) {
						final float score2 = resultDocs[i].score;
						if (score2 < cutOffScore) continue; // results below the cut-off score are skipped
						// Stored fields are loaded here, before the searcher is given back in the
						// finally block.
						final Document document = searcher.doc(resultDocs[i].doc);
						results.add(QueryUtils.Pair.create(document, score2*scoreNorm));
					}
					return results;
				} 
				finally {
					closeSearcher(searcher);
				}
			}

			// The postings are read through the borrowed searcher's reader, which is then released
			// in the finally block.
			public PostingsEnum postings(final String type, final Term term) throws IOException {
				final RefCountIndexSearcher searcher = internalGetIndexSearcher(type);
				try {
					return MultiFields.getTermDocsEnum(searcher.getIndexReader(), term.field(), term.bytes());
				} finally {
					closeSearcher(searcher);
				}
			}

			// A cached searcher is handed back by dropping its reference; a combined searcher
			// built for several types closes its own reader.
			private void closeSearcher(final IndexSearcher searcher) throws IOException {

				if (searcher instanceof RefCountIndexSearcher) {
					((RefCountIndexSearcher)searcher).close();
				} else {
					searcher.getIndexReader().close();
				}
			}
		};
	}

	/**
	 * In single-index mode every scope becomes SINGLE_INDEX_TYPE; a null or empty scope means all
	 * known indexes. With several types the readers of the per-type cached searchers are joined in
	 * a MultiReader, which takes its own reference to each of them because closeSubReaders is
	 * false, and one reference per reader is dropped right afterwards. When no index is known,
	 * null is returned.
	 */
	private synchronized IndexSearcher internalGetIndexSearcher(String[] types) throws IOException {
		IndexSearcher searcher = null;
		if (!IndexConfig.useMultipleIndexes()) {
			types = new String[]{SINGLE_INDEX_TYPE};
		}
		if (types == null || types.length == 0) {
			final Set<String> indexNames = getIndexNames();
			types = indexNames.toArray(new String[indexNames.size()]);
		}
		if (types.length > 1) {
			final IndexReader[] readers = new IndexReader[types.length];
			for (int i = 0; i < types.length; i++) {
				final RefCountIndexSearcher s = internalGetIndexSearcher(types[i]);
				readers[i] = s.getIndexReader(); 
			}
			final IndexReader multiReader = new MultiReader(readers, false);
			searcher = new IndexSearcher(SlowCompositeReaderWrapper.wrap(multiReader));
			for (int i = 0; i < types.length; i++) {
				readers[i].decRef();
			}
		} else if (types.length == 1) {
			searcher = internalGetIndexSearcher(types[0]);
		}
		return searcher;
	}

	/**
	 * Commits pending changes first, then reuses, creates or replaces the cached searcher: created
	 * when missing, replaced (the old one closed) right after a commit so new changes are visible,
	 * otherwise reused. The returned searcher is incRef'd, so every caller must give it back
	 * through close. A flag can be set only after getIndexWriter ran, so the writer used for the
	 * commit is cached.
	 */
	private synchronized RefCountIndexSearcher internalGetIndexSearcher(final String type) throws IOException {
		Assert.isNotNull(type, Messages.getString("IndexManagerImpl.ERROR_TYPE_NULL")); //$NON-NLS-1$
		RefCountIndexSearcher searcher = null;
		boolean flushed = false;
		if (fIsFlushRequired.containsKey(type) && fIsFlushRequired.get(type).booleanValue()) {
			fCachedIndexWriters.get(type).commit();
			fIsFlushRequired.put(type, false);
			flushed = true;
		}
		if (!fCachedIndexSearchers.containsKey(type)) {
			createIndexDirectoryAndWriterIfRequired(type);
			searcher = new RefCountIndexSearcher(fCachedDirectories.get(type));
			fCachedIndexSearchers.put(type, searcher);
		}
		else if (flushed) {
			// on flush close the old searcher and open a new one
			fCachedIndexSearchers.get(type).close();
			searcher = new RefCountIndexSearcher(fCachedDirectories.get(type));
			fCachedIndexSearchers.put(type, searcher);

		}
		else {
			searcher = fCachedIndexSearchers.get(type);
		}
		searcher.incRef();
		return searcher;
	}

	/**
	 * Returns the shared analyzer itself; each writer wraps this same instance with a token limit.
	 */
	public Analyzer getAnalyzer() {
		return fDelegatingAnalyzer;
	}

	/**
	 * Creates the empty marker file only when it is missing; a failure is only logged as a
	 * warning.
	 */
	private void createShutDownMarkerIfNeeded(final File indexLocationFile) {
		final File lock = new File(indexLocationFile, SHUTDOWN_MARKER_FILE);
		if (!lock.exists()) {
			try {
				lock.createNewFile();
			} catch (final IOException e) {
				LogFactory.getLog("com.ibm.team.fulltext.common").warn(e);
			}
		}
	}

	/**
	 * Does nothing when the type's directory is already cached. Otherwise it opens the directory
	 * with native file locks, builds the writer, commits at once and then caches directory, writer
	 * and snapshot policy together. If building or committing fails, writer and directory are
	 * closed and the exception rethrown, so nothing is cached and the next call tries again.
	 */
	private void createIndexDirectoryAndWriterIfRequired(final String type) throws IOException {
		if (!fCachedDirectories.containsKey(type)) {
			final String location = IndexConfig.getIndexLocation(type, fullTextIndexName, true);
			LogFactory.getLog("com.ibm.team.fulltext.common").info("Fulltext:: Server location: " + location); //$NON-NLS-1$
			final LockFactory lockFactory = NativeFSLockFactory.INSTANCE;
			final Directory directory;
			final String useNios = System.getProperty("com.ibm.team.fulltext.common.lucenemmapnotsupported");
			// Setting the system property to "true" in any letter case selects NIOFSDirectory;
			// otherwise FSDirectory.open chooses the implementation for the platform.
			if (useNios != null && useNios.compareToIgnoreCase("true") == 0) {
				logger.debug("Use NIOFSDirectory to index");
				directory = new NIOFSDirectory(FileSystems.getDefault().getPath(location), lockFactory);
			} else {
				logger.debug("Use Mmap to index");
				directory = FSDirectory.open(FileSystems.getDefault().getPath(location), lockFactory);
			}
			final boolean create = !DirectoryReader.indexExists(directory);
			if (!create) {
				IndexWriter.isLocked(directory);
			}
			IndexWriter writer = null;
			SnapshotDeletionPolicy snapshotDeletionPolicy = null;
			try {
				// Wrapping keep-only-last in a snapshot policy lets a backup pin a commit so its
				// files are not deleted while they are copied.
				snapshotDeletionPolicy = new SnapshotDeletionPolicy(new KeepOnlyLastCommitDeletionPolicy());
				// Analysis of each field stops after 100,000 tokens; later text is not indexed.
				final Analyzer analyzer = new LimitTokenCountAnalyzer(fDelegatingAnalyzer, 100000); // limit the number of analyzed tokens
				final IndexWriterConfig config = new IndexWriterConfig(analyzer);
				config.setOpenMode(DirectoryReader.indexExists(directory) ? OpenMode.APPEND : OpenMode.CREATE);
				config.setIndexDeletionPolicy(snapshotDeletionPolicy);
				// Merges run serially in the thread that triggers them, with a document-count
				// merge policy, and buffered documents flush to disk every 10 documents.
				config.setMergeScheduler(new SerialMergeScheduler());
				config.setMergePolicy(new LogDocMergePolicy());
				config.setMaxBufferedDocs(10);
				// Closing a writer commits pending changes, which clearCaches and closeAllWriters
				// rely on.
				config.setCommitOnClose(true);

				writer = new IndexWriter(directory, config);
				// The first commit ensures the directory holds an index, so DirectoryReader.open
				// in write() and SnapshotDeletionPolicy.snapshot() in getBackupIndexSize have a
				// commit to work with.
				writer.commit();

			} catch (final IOException e) {
				if (writer != null && writer.isOpen()) {
					try {
						writer.close();
					} catch (final AlreadyClosedException e1) {
						// just make sure that it is closed
					}
				}

				directory.close();
				throw e;
			}
			fCachedDirectories.put(type, directory);
			fCachedIndexWriters.put(type, writer);
			fCachedSnapshots.put(type, snapshotDeletionPolicy);
			// Newly opened types are added to the known names so scope-wide operations include
			// them.
			if (!getIndexNames().contains(type)) {
				fCachedIndexNames.add(type);
			}
			// Only the first index directory opened after startup or shutdown creates the marker,
			// and only when the root directory exists.
			if (createMarker) {
				final File indexLocationFile = new File(IndexConfig.getIndexLocation(null, getFullTextIndexName(), true));
				if (indexLocationFile.exists()) {
					createShutDownMarkerIfNeeded(indexLocationFile);
				}
				createMarker = false;
			}
		}
	}

	/**
	 * When the named index root (looked up with create false) is missing but the root from
	 * getIndexLocation(null, null, true) exists, that root is renamed to the named one. Returns
	 * true only when the rename succeeded; the outcome is logged either way.
	 */
	public synchronized boolean renameLegacyIndicesIfExists() {
		final String baseLocation = IndexConfig.getIndexLocation(null, fullTextIndexName, false);
		final File indexBaseDir = new File(baseLocation);
		if (!indexBaseDir.exists())
		{
			final File legacyDir = new File(IndexConfig.getIndexLocation(null, null, true));
			if (legacyDir.exists())
			{
				final boolean success = legacyDir.renameTo(indexBaseDir);
				if (success) {
					LogFactory.getLog("com.ibm.team.fulltext.common").info(NLS.bind(Messages.getString("IndexManagerImpl.RENAME_SUCCESS"), legacyDir.getAbsolutePath(), indexBaseDir.getAbsolutePath()));
				} else {
					LogFactory.getLog("com.ibm.team.fulltext.common").info(NLS.bind(Messages.getString("IndexManagerImpl.RENAME_FAIL"), legacyDir.getAbsolutePath(), indexBaseDir.getAbsolutePath()));
				}
				return success;
			}
		}
		return false;
	}

	/**
	 * Scans the root's subdirectories once and caches their names in a synchronized set. The live
	 * set is returned, so callers iterating it hold its lock, as delete, flushAllWriters and clear
	 * do. A missing root makes listFiles return null and leaves the set empty.
	 */
	private synchronized Set<String> getIndexNames() {
		if (fCachedIndexNames != null) {
			return fCachedIndexNames;
		}
		fCachedIndexNames = Collections.synchronizedSet(new HashSet<String>());
		final File indexLocation = new File(IndexConfig.getIndexLocation(null, fullTextIndexName, true));
		final File[] files = indexLocation.listFiles();
		if (files != null) {
			for (final File file : files) {
				if (file.isDirectory()) {
					fCachedIndexNames.add(file.getName());
				}
			}
		}
		return fCachedIndexNames;
	}

	/**
	 * Gives "URI: …, Type: …, Name: …" for a reference or document; a list yields one bracketed
	 * entry per Document in it, a String only its URI, and anything else "Unknown Cause".
	 */
	private String getLogDetails(final Object cause) {
		if (cause instanceof URIReference) {
			final URIReference ref = (URIReference) cause;
			return new StringBuilder().append("URI: ").append(ref.getURI()).append(", Type: ").append(ref.getType()).append(", Name: ").append(ref.getName()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (cause instanceof Document) {
			final Document doc = (Document) cause;
			return new StringBuilder().append("URI: ").append(doc.get("_id")).append(", Type: ").append(doc.get("_artifactType")).append(", Name: ").append(doc.get("_artifactName")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (cause instanceof List) {
			final List causes = (List) cause;
			final StringBuilder str = new StringBuilder();
			for (final Object obj : causes) {
				if (obj instanceof Document) {
					str.append("[").append(getLogDetails(obj)).append("] "); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return str.toString();
		}  else if (cause instanceof String) {
			return new StringBuilder().append("URI: ").append((String) cause).toString();
		} else {
			return "Unknown Cause"; //$NON-NLS-1$
		}
	}

	/**
	 * Deletes every document in every known index and marks each for commit; the empty state
	 * becomes visible on the next commit.
	 */
	public synchronized void clear() throws FulltextException {
		try {
			final Set<String> types = getIndexNames();
			synchronized (types) {
				for (final String type : types) {
					getIndexWriter(type).deleteDocuments(new Query[] { new MatchAllDocsQuery() });
					fIsFlushRequired.put(type, true);
				}
			}
			optimizeIndex();
		} catch (final IOException e) {
			throw new FulltextException(Messages.getString("IndexManagerImpl.ERROR_CLEARING_INDEX"), e); //$NON-NLS-1$
		}
	}


	/**
	 * clearCaches runs before readTimes because it also empties the time map and would wipe the
	 * values just read. A marker left by the previous run flags the indexes as possibly corrupted
	 * and logs a warning.
	 */
	public void startup() throws FulltextException {
		clearCaches();
		readTimes(fMapTypeToLastIndexTime, LAST_INDEX_TIME_STORE);
		final File indexLocationFile = new File(IndexConfig.getIndexLocation(null, getFullTextIndexName(), true));
		if (indexLocationFile.exists()) {
			final File lock = new File(indexLocationFile, SHUTDOWN_MARKER_FILE);
			if (lock.exists()) {
				potentiallyCorruptedIndexes = true;
				LogFactory.getLog("com.ibm.team.fulltext.common").warn(
						NLS.bind(
								Messages.getString("IndexManagerImpl.DiagnosticServerNotGracefullyShutdown"), 
								IndexConfig.getIndexLocation(null, getFullTextIndexName(), true)
								)
						);
			}
		}
	}


	/**
	 * Reads the map written by writeTimes through Java deserialization and adds its entries to the
	 * map passed in. A missing root or file leaves the map unchanged, and any read error becomes
	 * FulltextException. The entries are added without checking their key or value types.
	 */
	private void readTimes(final Map<String, Long> map, final String fileName) throws FulltextException {
		final String location = IndexConfig.getIndexLocation(null, fullTextIndexName, true);
		final File indexRoot = new File(location);
		if (indexRoot.exists()) {
			final File timestampFile = new File(indexRoot, fileName);
			if (timestampFile.exists()) {
				ObjectInputStream inS = null;
				try {
					inS = new ObjectInputStream(new FileInputStream(timestampFile));
					final Object obj = inS.readObject();
					if (obj instanceof Map<?,?>) {
						map.putAll((Map<String, Long>) obj);
					}
				} catch (final FileNotFoundException e) {
					throw new FulltextException(e);
				} catch (final IOException e) {
					throw new FulltextException(e);
				} catch (final ClassNotFoundException e) {
					throw new FulltextException(e);
				} finally {
					if (inS != null) {
						try {
							inS.close();
						} catch (final IOException e) {
							// nothing to do...
						}
					}
				}
			}
		}
	}

	/**
	 * Times are written before clearCaches, which empties the map. Removing the marker tells the
	 * next startup that shutdown completed. If writing fails, the exception ends the call with
	 * marker and caches left as they were.
	 */
	public void shutdown() throws FulltextException {
		writeTimes();
		final File lock = new File(IndexConfig.getIndexLocation(null, fullTextIndexName, true) + File.separator + SHUTDOWN_MARKER_FILE);
		if (lock.exists()) {
			lock.delete();
		}
		createMarker = true;
		clearCaches();
	}

	private void writeTimes() throws FulltextException {
		writeTimes(fMapTypeToLastIndexTime, LAST_INDEX_TIME_STORE);
	}

	/**
	 * The old file is deleted first, and a failed delete throws. An empty map writes no file, so
	 * the next readTimes finds none and starts empty.
	 */
	private void writeTimes(final Map<String, Long> map, final String fileName) throws FulltextException {
		final String location = IndexConfig.getIndexLocation(null, fullTextIndexName, true);
		final File indexRoot = new File(location);
		if (indexRoot.exists()) {
			final File timestampFile = new File(indexRoot, fileName); 

			if (timestampFile.exists() && !timestampFile.delete()) {
				throw new FulltextException(NLS.bind(Messages.getString("IndexManagerImpl.UNABLE_DELETE"), timestampFile)); //$NON-NLS-1$
			}
			if (map.isEmpty()) {
				return;
			}
			ObjectOutputStream outS = null;
			try {
				outS = new ObjectOutputStream(new FileOutputStream(timestampFile)); 
				outS.writeObject(map);
			} catch (final FileNotFoundException e) {
				throw new FulltextException(e);
			} catch (final IOException e) {
				throw new FulltextException(e);
			} finally {
				if (outS != null) {
					try {
						outS.close();
					} catch (final IOException e) {
						// nothing to do...
					}
				}
			}
		}            	
	}


	public void storeLastIndexedTime(final String type, final long timestamp) {
		storeTime(fMapTypeToLastIndexTime, type, timestamp);
	}

	/**
	 * A null map is ignored; each entry goes through the same newer-only rule as single updates.
	 */
	public void storeLastIndexedTime(final Map<String, Long> mapTypeToModifed) {
		if (mapTypeToModifed == null) {
			return;
		}
		for (final Map.Entry<String, Long> entry: mapTypeToModifed.entrySet()) {
			this.storeLastIndexedTime(entry.getKey(), entry.getValue().longValue());
		}
	}

	/**
	 * A timestamp is accepted only if it is positive and newer than the stored one: with 500
	 * stored, 400 and 0 are ignored and 600 replaces it. The map lock makes the read-compare-put
	 * atomic across threads. The counter advances only for keys other than the cleanup key, since
	 * the || short-circuits; write failures are logged, and the counter is reset either way.
	 */
	private void storeTime(final Map<String, Long> map, final String type, final long timestamp) {
		synchronized (map) {
			final Long existing = map.get(type);
			if ((existing == null || existing < timestamp) && timestamp > 0) {
				map.put(type, Long.valueOf(timestamp));
				// the cleanup time is always written immediately
				if (type.equals(LAST_CLEANUP_PROCESSED_TIME) || fTimeStoreAccessCounter.incrementAndGet() > FLUSH_TIME_STORES_THRESHOLD) {
					try {
						writeTimes();
					} catch (final FulltextException e) {
						logger.error(e.getMessage(), e);
					}
					fTimeStoreAccessCounter.set(0);
				}
			}
		}
	}

	/**
	 * -1 means nothing is recorded for the type, the same default putModified uses.
	 */
	public long getLastIndexedTimestamp(final String type) {
		final Long lastIndexTime = fMapTypeToLastIndexTime.get(type);
		if (lastIndexTime != null) {
			return lastIndexTime.longValue();
		}
		return -1;
	}

	private void logException (final String messagePrefix, final Exception ex) {
		logger.error(messagePrefix + ex.getMessage(), ex);
	}

	/**
	 * The message names the container only when the document has one.
	 */
	private void logException(final Document document, final Exception ex) {
		final String artifactName = document.get("_artifactName");
		final String containerName = document.get("_containerName");
		if (containerName == null) {
			final String message = NLS.bind(Messages.getString("IndexManagerImpl.ERROR_INDEXING_ARTIFACT"), artifactName, ex.getMessage()); //$NON-NLS-1$
			logger.error(message, ex);
		} else {
			final String message = NLS.bind(Messages.getString("IndexManagerImpl.ERROR_INDEXING_DOCUMENT"), artifactName, containerName, ex.getMessage()); //$NON-NLS-1$
			logger.error(message, ex);
		}
	}

	/**
	 * Closes writers first (which commits their pending changes), then searchers, then the
	 * directories they use, logging each failure and carrying on. It then empties every cache, the
	 * dirty flags, the time map and the index-name set, so every type is reopened lazily.
	 */
	private synchronized void clearCaches() {
		for (final IndexWriter writer : fCachedIndexWriters.values()) {
			try {
				writer.close();
			} catch (final CorruptIndexException ex) {
				logException("Problem while closing index writer: ", ex);
			} catch (final IOException ex) {
				logException("Problem while closing index writer: ", ex);
			}
		}
		for (final RefCountIndexSearcher searcher : fCachedIndexSearchers.values()) {
			try {
				searcher.close();
			} catch (final IOException ex) {
				logException("Problem while closing index searcher: ", ex);
			}
		}
		for(Directory directory : fCachedDirectories.values()) {
			try {
				directory.close();
			} catch (IOException ex) {
				logException("Problem while closing index directory: ", ex);
			}
		}
		fCachedDirectories.clear();
		fCachedSnapshots.clear();
		fCachedIndexWriters.clear();
		fCachedIndexSearchers.clear();
		fIsFlushRequired.clear();
		fMapTypeToLastIndexTime.clear();
		if (fCachedIndexNames != null) {
			fCachedIndexNames.clear();
		}
	}

	/**
	 * These accessors delegate to the shared analyzer, which every writer created here wraps, so
	 * changed settings also apply to later indexing by existing writers.
	 */
	public WordSpliter.Options getOptions(final boolean stemming) {
		return fDelegatingAnalyzer.getOptions(stemming);
	}

	public void setIndexingLanguage(final IIndexingLanguage language) {
		fDelegatingAnalyzer.setIndexingLanguage(language);
	}

	public Analyzer getCJKAnalyzer() {
		return fDelegatingAnalyzer.getCJKAnalyzer();
	}

	public void setCJKAnalyzer(final Analyzer analyzer) {
		fDelegatingAnalyzer.setCJKAnalyzer(analyzer);
	}

	public boolean isSpecialHandling() {
		return fDelegatingAnalyzer.isSpecialHandling();
	}
	
	public void setSpecialHandling(final boolean isSpecialHandling) {
		fDelegatingAnalyzer.setSpecialHandling(isSpecialHandling);
	}
	
	public void setUseLanguageStemmer(final WordSpliter.Stemmer useLanguageStemmer) {
		fDelegatingAnalyzer.setUseLanguageStemmer(useLanguageStemmer);
	}

	public WordSpliter.Stemmer getUseLanguageStemmer() {
		return fDelegatingAnalyzer.getUseLanguageStemmer();
	}

	public void setFullTextIndexName(final String indexName) {
		this.fullTextIndexName = indexName;
	}

	public String getFullTextIndexName() {
		return this.fullTextIndexName;
	}

	/**
	 * Seconds; search uses it as both the default and the upper bound.
	 */
	public void setMaxSearchDuration(int maxSearchDuration) {
		this.maxSearchDuration = maxSearchDuration;
	}

	public int getMaxSearchDuration() {
		return maxSearchDuration;
	}

	/**
	 * search never asks for more hits than this value plus 100.
	 */
	public void setMaxResultLimit(int maxResultLimit) {
		this.maxResultLimit = maxResultLimit;		
	}

	public void setMaxClauseInQuery(Integer maxClauseInQuery) {
		this.maxClauseInQuery = maxClauseInQuery.intValue();
	}

	public int getMaxClauseInQuery() {
		return maxClauseInQuery;
	}

	public int getMaxResultLimit() {
		return maxResultLimit;
	}

	/**
	 * Only when the times file exists, it is first overwritten with the given in-memory map and
	 * then copied into a zip entry whose comment is the index name. With a backupId, its length is
	 * added to that backup's progress, using the size cached by getBackupIndexSize when that
	 * differs, so progress adds up to the estimate.
	 */
	private void backupIndexingTime(ZipOutputStream zipOut, String fileName, Map<String, Long> storedTime, String backupId, Map<String, Long> backupIndexProgressMap, Map<String, Long> indexFileSizeCacheMap) throws IOException {
		String rootLocation = IndexConfig.getIndexLocation(null, fullTextIndexName, true);
		File timestampFile = new File(rootLocation, fileName);
		if(timestampFile.exists()) {
			ZipEntry timeEntry =  new ZipEntry(Path.fromOSString(fileName).toPortableString());
			timeEntry.setComment(fullTextIndexName);
			zipOut.putNextEntry(timeEntry);
			try(ObjectOutputStream outS = new ObjectOutputStream(new FileOutputStream(timestampFile))) { 
				outS.writeObject(storedTime);
			}
			try(FileInputStream fis = new FileInputStream(timestampFile)) {
				byte[] buffer = new byte[1024];
				int len;
				while((len = fis.read(buffer)) > 0) {
					zipOut.write(buffer, 0, len);			
				}
			}
			if(backupId != null) {
				long fileLen = timestampFile.length();
				if(indexFileSizeCacheMap.get(timestampFile.getAbsolutePath()) != null 
						&& indexFileSizeCacheMap.get(timestampFile.getAbsolutePath()) != fileLen){
					fileLen = indexFileSizeCacheMap.get(timestampFile.getAbsolutePath());				
				}
				if(backupIndexProgressMap.get(backupId) == null)
					backupIndexProgressMap.put(backupId, fileLen);
				else {
					backupIndexProgressMap.put(backupId, backupIndexProgressMap.get(backupId) + fileLen);		
				}
			} 
		}

	}

	/**
	 * Needs getBackupIndexSize to have run earlier with the same backupId, which fills the commit
	 * and size maps read here. Each type subdirectory contributes the files of its pinned commit
	 * as entries named type/file, copied in 256-byte reads. Progress is reported during the copy
	 * and corrected to the cached size after each file.
	 */
	public void backup(ZipOutputStream zipOut, String backupId, Map<String, Long> backupIndexProgressMap) throws IOException {
		FileInputStream inFile = null;
		try {
			Map<String, Long> fileSizeCacheMap = indexFileSizeCacheMaps.get(backupId);
			Map<String, IndexCommitPair> indexCommitMap = indexCommitMaps.get(backupId);
			backupIndexingTime(zipOut, LAST_INDEX_TIME_STORE, fMapTypeToLastIndexTime, backupId, backupIndexProgressMap, fileSizeCacheMap);
			String rootLocation = IndexConfig.getIndexLocation(null, fullTextIndexName, true);
			File rootDir = new File(rootLocation);
			if(!rootDir.exists() || !rootDir.isDirectory()) 
				return;
			File[] allFiles = rootDir.listFiles();
			if(allFiles == null)
				return;
			for (File oneFile:allFiles) {
				if(oneFile.isDirectory()) {
					String type = oneFile.getName();
					// Opens the type's writer if needed, so the snapshot policy for this type is
					// cached.
					createIndexDirectoryAndWriterIfRequired(oneFile.getName());
					IndexCommitPair snapshot = indexCommitMap.get(type);
					IndexCommit commit = snapshot.getIndexCommit();
					Collection<String> fileNames = commit.getFileNames();
					long initSize = backupIndexProgressMap.get(backupId)==null?0:backupIndexProgressMap.get(backupId);
					for(String fileName:fileNames) {
						File oneIndexFile = new File(fileName);
						// Built with the platform separator, then turned into a portable path so
						// zip entries always use forward slashes.
						String entyName = type + File.separator + oneIndexFile.getName();
						ZipEntry entry =  new ZipEntry(Path.fromOSString(entyName).toPortableString());
						entry.setComment(fullTextIndexName);
						zipOut.putNextEntry(entry);
						// The files are read from the live index directory; the pinned snapshot
						// keeps them from being deleted while they are copied.
						inFile = new FileInputStream(IndexConfig.getIndexLocation(type, fullTextIndexName, true) + File.separator + oneIndexFile.getName());
						byte[] b = new byte[256];
						int len = 0;
						long totalLen = 0;
						int chunkIndex = 1;
						while ((len = inFile.read(b)) > 0) {
							zipOut.write(b, 0, len);
							totalLen += len;
							// True once totalLen reaches chunkIndex MiB: progress is published at
							// 1 MiB, then 2 MiB, and so on.
							if(totalLen/(chunkIndex*UPDATING_PROGRESS_SIZE_LIMIT) > 0) {
								//update progress
								backupIndexProgressMap.put(backupId, initSize + totalLen);
								chunkIndex++;
							}
						}
						inFile.close();
						// Replaces the copied length with the size cached for this file, so the
						// final progress matches the size reported earlier.
						if(fileSizeCacheMap.get(oneIndexFile.getAbsolutePath()) != null 
								&& fileSizeCacheMap.get(oneIndexFile.getAbsolutePath()) != totalLen){
							totalLen = fileSizeCacheMap.get(oneIndexFile.getAbsolutePath());
						}
						backupIndexProgressMap.put(backupId, initSize + totalLen);
						initSize += totalLen;
					}			
				}
			}
		} finally {
			if(inFile != null)
				inFile.close();
		}
	}


	/**
	 * Pins the latest commit of each type's writer through its snapshot policy and adds the sizes
	 * of the root's plain files and of the files that commit uses. A stray file not in the commit,
	 * for example, is not counted. Sizes and commits are stored under backupId for backup() and
	 * clearBackup(). Calling again with the same id reuses those maps and replaces each type's
	 * commit pair.
	 */
	public synchronized long getBackupIndexSize(String backupId) throws IOException {
		long totolBackupSize = 0;
		// One fresh id shared by all commit pairs recorded in this call.
		String id = UUID.generate().getUuidValue();
		Map<String, IndexCommitPair> indexCommitMap = indexCommitMaps.get(backupId);
		if(indexCommitMap == null) 
			indexCommitMap = new ConcurrentHashMap<String, IndexCommitPair>();
		Map<String, Long> fileSizeCacheMap = indexFileSizeCacheMaps.get(backupId);
		if(fileSizeCacheMap == null) {
			fileSizeCacheMap = new ConcurrentHashMap<String, Long>();		
		}
		String rootLocation = IndexConfig.getIndexLocation(null, fullTextIndexName, true);
		File rootDir = new File(rootLocation);
		if(!rootDir.exists() || !rootDir.isDirectory()) 
			return totolBackupSize;
		File[] allFiles = rootDir.listFiles();
		if(allFiles != null) {
			for (File oneFile:allFiles) {
				if(!oneFile.isDirectory()) {
					totolBackupSize += oneFile.length();
					fileSizeCacheMap.put(oneFile.getAbsolutePath(), oneFile.length());
				} else {
					String type = oneFile.getName();
					createIndexDirectoryAndWriterIfRequired(type);
					// snapshot() pins the writer's latest commit; its files stay on disk until
					// clearBackup releases it.
					IndexCommit commit = fCachedSnapshots.get(type).snapshot();
					Collection<String> fileNames = commit.getFileNames();
					File[] childFiles = oneFile.listFiles();
					if(childFiles != null) {
						for(File indexFile:childFiles) {
							if(fileNames.contains(indexFile.getName())) {
								totolBackupSize += indexFile.length();
								fileSizeCacheMap.put(indexFile.getAbsolutePath(), indexFile.length());
							}
						}
					}
					indexCommitMap.put(type, new IndexCommitPair(id, commit));
				}

			}
		}
		indexCommitMaps.put(backupId, indexCommitMap);
		indexFileSizeCacheMaps.put(backupId, fileSizeCacheMap);
		return totolBackupSize;
	}

	/**
	 * Adds up every file in the root and one level of subdirectories, including files no commit
	 * uses, unlike getBackupIndexSize.
	 */
	public synchronized long getDiskSpace() {
		long totolBackupSize = 0;
		String rootLocation = IndexConfig.getIndexLocation(null, fullTextIndexName, true);
		File rootDir = new File(rootLocation);
		if(!rootDir.exists() || !rootDir.isDirectory()) 
			return totolBackupSize;
		File[] allFiles = rootDir.listFiles();
		if(allFiles == null)
			return totolBackupSize;
		for (File oneFile:allFiles) {
			if(!oneFile.isDirectory()) {
				totolBackupSize += oneFile.length();
			} else {
				File[] files = oneFile.listFiles();
				if(files != null) {
					for(File indexFile:files) {
						totolBackupSize += indexFile.length();
					}
				}				
			}

		}
		return totolBackupSize;
	}


	/**
	 * Releases every commit pinned for the backup, which allows the deletion policy to remove
	 * those files later, and forgets its size and commit maps.
	 */
	public void clearBackup(String backupId) throws IOException {
		if(indexFileSizeCacheMaps.get(backupId) != null) {
			indexFileSizeCacheMaps.remove(backupId);
		}
		Map<String, IndexCommitPair> indexCommitMap = indexCommitMaps.get(backupId);
		if(indexCommitMap != null) {
			for(Map.Entry<String, IndexCommitPair> entry:indexCommitMap.entrySet()) {
				IndexCommitPair indexCommitPair = entry.getValue();
				this.fCachedSnapshots.get(entry.getKey()).release(indexCommitPair.getIndexCommit());
			}
			indexCommitMaps.remove(backupId);
		}
	}

	/**
	 * Passing null turns off per-document timing in write().
	 */
	public void setIndexingTimeCounter(IIndexingCounter indexingCounter) {
		this.indexCounter = indexingCounter;
	}
	
	/**
	 * True only when startup found the marker left by a run that did not go through shutdown().
	 */
	public boolean corruptedIndexes() {
		return potentiallyCorruptedIndexes;
	}


	/**
	 * Closes every cached resource first so that no index file is held open, then deletes only
	 * subdirectories that look like index directories. The first file or directory that cannot be
	 * deleted ends the call with an ERROR status, and earlier deletions stay done. A missing root
	 * gives a WARNING; other files in the root are left alone.
	 */
	public IStatus deleteFulltextDirectory(final String pluginId) {
		clearCaches();

		final String indexBaseLocation = IndexConfig.getIndexLocation(null, fullTextIndexName, true);
		final File indexBaseDir = new File(indexBaseLocation);
		if (indexBaseDir.exists() && indexBaseDir.isDirectory()) {
			final File[] indexDirectories = indexBaseDir.listFiles();
			if (indexDirectories != null) {
				for (final File indexDirectory : indexDirectories) {
					if (isLuceneDirectory(indexDirectory)) {
						final File[] files = indexDirectory.listFiles();
						if (files != null) {
							for (final File file : files) {
								if (!file.delete()) {
									return createStatus(NLS.bind(Messages.getString("FulltextMigrationHandler.UNABLE_DELETE_FILE"), file.getAbsolutePath()), IStatus.ERROR, pluginId); //$NON-NLS-1$
								}
							}
						}
						if (!indexDirectory.delete()) {
							return createStatus(NLS.bind(Messages.getString("FulltextMigrationHandler.UNABLE_DELETE_DIR"), indexDirectory.getAbsolutePath()), IStatus.ERROR, pluginId); //$NON-NLS-1$
						}
					}
				}
			}
			return createStatus(Messages.getString("FulltextMigrationHandler.SUCCESS_DELETE_DIR"), IStatus.OK, pluginId); //$NON-NLS-1$
		} else {
			return createStatus(NLS.bind(Messages.getString("FulltextMigrationHandler.INDEX_DIR_NOT_FOUND"), indexBaseDir.getAbsolutePath()), IStatus.WARNING, pluginId); //$NON-NLS-1$
		}
	}

	/**
	 * A flat directory counts when a file whose name contains "segments" or "cfs" is met before
	 * any subdirectory; meeting a subdirectory first, or an empty directory, gives false.
	 */
	private boolean isLuceneDirectory(final File dir) {
		if (!dir.isDirectory()) {
			return false;
		}
		final File[] files = dir.listFiles();
		if (files != null) {
			for (final File file : files) {
				if (file.isDirectory()) {
					return false;
				}
				final String name = file.getName();
				if (name.contains(LUCENE_SEGMENTS) || name.contains(LUCENE_CFS)) {
					return true;
				}
			}
		}
		return false;
	}

	private static final String LUCENE_CFS = "cfs"; //$NON-NLS-1$
	private static final String LUCENE_SEGMENTS = "segments"; //$NON-NLS-1$

	/**
	 * Wraps message, severity and plug-in id into a Status for deleteFulltextDirectory.
	 */
	private IStatus createStatus(final String msg, final int severity, final String pluginId) {
		return new Status(severity, pluginId, msg);
	}
}
