/*
 * Maintains a filesystem Lucene index. add and remove only enqueue LuceneOperation items on a
 * bounded work queue that getWorkQueue exposes, while search opens its own IndexSearcher over the
 * shared directory. activate must run before searching: it sets up the directory, creates an empty
 * index when none exists, and reads the collector switch. deactivate enqueues an operation with
 * code -1 behind any pending work.
 */
package com.ibm.team.jrs.service.internal.lucene;

import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.service.ICacheableQueryResults;
import com.ibm.team.jrs.service.IJRSLuceneService;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Implementation of IJRSLuceneService.
 * 
 */
@SuppressWarnings("unchecked")
public class JRSLuceneService extends AbstractService implements IJRSLuceneService {
	
	private final Class<?> luceneAnalyzerClass = StandardAnalyzer.class;
	private Directory luceneStorageDirectory;
	/**
	 * Holds at most 100 operations; put blocks while the queue is full, so add, remove and
	 * deactivate can wait for space.
	 */
	private ArrayBlockingQueue<LuceneOperation> workQueue = new ArrayBlockingQueue<LuceneOperation>(100); 

	// when set, searches collect all hits with AllDocsCollector instead of using Hits
	private boolean useAllDocCollector = false;
	
	public JRSLuceneService() {
		super();
	}
	
	public Class<?> getLuceneAnalyzerClass() {
		return luceneAnalyzerClass;
	}
	
	public Directory getLuceneStorageDirectory() {
		return luceneStorageDirectory;
	}

	public ArrayBlockingQueue<LuceneOperation> getWorkQueue() {
		return workQueue;
	}
	
	@Override
	public void activate() {
		workQueue.clear();
		
		String stringDirectoryLocation = getStringConfigProperty("lucene.directory");
		
		File luceneFilesysDirectory = new File(stringDirectoryLocation);
		// If the configured path names an existing file rather than a directory, the index goes to
		// jrs-textindex under the temp directory; a path that does not exist is used as given.
		if (luceneFilesysDirectory.exists() && !luceneFilesysDirectory.isDirectory()) {
			String tmp = System.getProperty("java.io.tmpdir");
			String sep = System.getProperty("file.separator");
			luceneFilesysDirectory = new File( tmp+sep+"jrs-textindex");
		}
		getLog().info("Using location "+luceneFilesysDirectory.toString()+" for Lucene indexex.");
		
		try {
			luceneStorageDirectory = FSDirectory.getDirectory(luceneFilesysDirectory);
			// A location without an index gets an empty one (create flag true), so later searchers
			// have an index to open.
			if (!IndexReader.indexExists(luceneFilesysDirectory)) {
				IndexWriter writer = new IndexWriter(luceneStorageDirectory, (Analyzer) luceneAnalyzerClass.newInstance(), true);
				writer.close();
			}
		} catch (Exception e) {
			getLog().error("Could not initialize Lucene index directory",e);
		}
		
		// If this setting is on then use the AllDocCollector
		Boolean useAllDocCollectorB = getBooleanConfigProperty("lucene.alldocscollector.enabled");
		// A missing or false setting keeps the Hits-based search.
		if (useAllDocCollectorB != null && useAllDocCollectorB) {
			useAllDocCollector = true;
		}
		
	}

	@Override
	protected void deactivate() {
		try {
			LuceneOperation operation = new LuceneOperation();
			// Queued behind any pending operations; put waits if the queue is full.
			operation.setOperation(-1);
			workQueue.put(operation);
		} catch (InterruptedException e) {
			getLog().error("interruption occured queuing Lucene operation",e);
		}
	}
	
	@Override
	public void add(IResource resource, String content, List<LuceneProperty> properties) {
		if(content == null)
			throw new IllegalArgumentException("Lucene content may be null.");
		
		try {
			LuceneOperation operation = new LuceneOperation(resource.getUri(),	content, resource.getContentType(),properties);
			// A resource with a context id is scoped to it; otherwise the project area is looked
			// up by a name taken from the resource URI.
			if (resource.getContextId() != null) {
				operation.setScope(resource.getContextId());	
				// The project area id is stored in uuidSafe form.
				operation.setProjectArea(uuidSafe(resource.getContextId().getUuidValue()));
			}
			else {
				String uri = resource.getUri();
				// Example: "/jazz/projects/Demo/res/1" becomes "Demo/res/1", and the text before
				// the first "/" gives "Demo"; the remainder must contain a "/".
				if (uri.startsWith("/jazz/projects/")) {
					uri = uri.substring("/jazz/projects/".length());
				}
				String projectName = uri.substring(0,uri.indexOf("/"));
				IQueryService queryService = (IQueryService)getService(IQueryService.class);
				IItemHandle handle = Queries.getProjectAreaHandle(queryService, projectName);
				operation.setScope(handle.getItemId());	
				operation.setProjectArea(uuidSafe(handle.getItemId().getUuidValue()));
			}
			workQueue.put(operation);
		} catch (InterruptedException e) {
			getLog().error("interruption occured queuing Lucene operation",e);
		} catch (TeamRepositoryException e) {
			getLog().error("Jazz error occured queuing Lucene operation",e);
		}
	}
	
	@Override
	public void remove(IResource resource) {
		try {
			LuceneOperation operation = new LuceneOperation(resource.getUri());
			workQueue.put(operation);
		} catch (InterruptedException e) {
			getLog().error("interruption occured queuing Lucene operation",e);
		}
	}
	
	/**
	 * Replaces "_" with "AA" and "-" with "BB", so "_x-y" becomes "AAxBBy".
	 */
	private String uuidSafe(String uuid){
		String result = uuid.replace("_","AA");
		result = result.replace("-","BB");
		return result;
	}
	
	@Override
	public ICacheableQueryResults<ILuceneQueryPage> search(String query, boolean debug) {
		LuceneQueryResults results = null;
		if(query == null)
			throw new IllegalArgumentException("query may not be null.");
		
		IndexSearcher searcher = null;
		try {
			// A new searcher is opened for each call; on success it is handed to
			// LuceneQueryResults, and it is closed here only when the query fails.
			searcher = new IndexSearcher(luceneStorageDirectory);
		} catch (IOException e) {
			getLog().error("Could not create index searcher",e);
		}

		if( searcher != null) {
			AllDocsCollector collector = null;
			Hits hits = null;
			
			try {
				Analyzer analyzer = (Analyzer) luceneAnalyzerClass.newInstance();
				// Terms without a field search "content", and terms are joined with AND unless the
				// query states otherwise.
				QueryParser parser = new QueryParser("content", analyzer);
				parser.setDefaultOperator(QueryParser.Operator.AND);
				
				Query parsed = parser.parse(query);
				if (debug) {
					getLog().warn(String.format(">> Parsed query    <%s>", parsed.toString()));
				}
				
				// AllDocsCollector keeps every hit in the order Lucene reports them; otherwise a
				// Hits object backs the results.
				if (this.useAllDocCollector) {
					collector = new AllDocsCollector();
					searcher.search(parsed, collector);
					results = new LuceneQueryResults(searcher, collector);
					if (debug) {
						getLog().warn(String.format(">> AllDocCollector returned %d results", collector.length()));
					}
				}
				else {
					hits = searcher.search(parsed);
					results = new LuceneQueryResults(searcher, hits);
					if (debug) {
						getLog().warn(String.format(">> Lucene.Hits     returned %d results", hits.length()));
					}
				}
				results.setQueryDisplayLabel(query);
			} catch (Exception e) {
				// The error is logged, and results stays null unless it was already built.
				getLog().error("Error executing query " + query + ". exception: " + e);
				try {
					searcher.close();
				} catch (IOException e2) {
					getLog().error("Error closing searcher.",e2);
				}
			}
		}
		
		// null when no searcher could be opened or the query failed before the results were built.
		return results;
	}

}
