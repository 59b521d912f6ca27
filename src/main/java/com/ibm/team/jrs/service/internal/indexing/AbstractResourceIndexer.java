/*
 * Gives resource indexers shared plumbing for reading a resource's content, for storing index
 * entries tied to one indexer record, and default lifecycle hooks. The hooks only log the resource
 * URI and return null, so a subclass overrides just the events it handles. Index entries depend on
 * getIndexerModel, which looks up this indexer's repository record by name on first use, creates
 * and saves it if absent, and caches it in the indexer field for later createIndexEntry and
 * deleteIndexEntries calls. The usual write path is createIndexEntry, then filling in the entry,
 * then saveIndexEntry.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.IIndexerHandle;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.Indexer;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSResourceIndexer;
import com.ibm.team.jrs.service.internal.util.Properties;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.xml.sax.InputSource;

/**
 * Base class for IJRSResourceIndexers
 * 
 */
public abstract class AbstractResourceIndexer extends AbstractService
		implements IJRSResourceIndexer {
	
	/**
	 * Returns null instead of throwing when the resource service fails, after logging the error,
	 * so callers must check for null.
	 */
	protected String contentAsString(Resource indexResource) {
		IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);

		try {
			return resourceService.retrieveContentAsString(indexResource.getContent());
		} catch (TeamRepositoryException e1) {
			getLog().error("Error retrieving content, exception:" + e1);			
		}
		return null;
	}

	/**
	 * Same failure rule as contentAsString: a retrieval error is logged and null is returned.
	 */
	protected InputStream contentAsInputStream(Resource indexResource) {
		IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);
		try {
			return resourceService.retrieveContentAsInputStream(indexResource.getContent());
		} catch (TeamRepositoryException e) {
			getLog().error("Error retrieving content, exception:" + e);
		}
		return null;
	}

	protected InputSource contentAsInputSource(Resource indexResource) {
		// The stream comes from contentAsInputStream and may be null if retrieval failed; it is
		// wrapped as it is.
		InputStream indexStream = contentAsInputStream(indexResource);
		InputSource source = new InputSource(indexStream);
		String sourceEncoding = indexResource.getContent().getCharacterEncoding();
		// An explicit encoding is set only when the content records a non-empty one; otherwise the
		// SAX parser detects the encoding itself.
		if (sourceEncoding != null && !sourceEncoding.equals("")) {
			source.setEncoding(sourceEncoding);
		}
		return source;
	}

	protected void debugProperties(Resource resource, PrintStream os) throws TeamRepositoryException {
		IRepositoryItemService rs = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IQueryService qs = (IQueryService) getService(IQueryService.class);
		Log log = getLog();
		
		XmlWriter w = Properties.buildRdfProperties(rs, qs, log, resource, null, null, false);
		os.println("Indexes for " + resource.getUri());
		// Writes with the JVM's file.encoding, the platform default charset, rather than the
		// content's own encoding.
		w.write(os, System.getProperty("file.encoding"), true);
	}

	/**
	 * This and the hooks below only log and return null rather than a list, so callers get null
	 * for every event a subclass does not override.
	 */
	public List<IIndexEntryHandle> onPostAddDependent(Resource dependent,
			Resource thisResource) throws TeamRepositoryException {
		getLog().info("AbstractIndexer.onAddDependent " + thisResource.getUri());
		return null;
	}

	public List<IIndexEntryHandle> onPostCreate(Resource indexResource)
			throws IOException, TeamRepositoryException {
		getLog().info("AbstractIndexer.onCreate " + indexResource.getUri());
		return null;
	}

	public List<IIndexEntryHandle> onPostCreateChangeEvent(Resource indexResource)
			throws IOException, TeamRepositoryException
	{
		getLog().info("AbstractIndexer.onCreate " + indexResource.getUri());
		return null;
	}	

	public List<IIndexEntryHandle> onPreDelete(Resource indexResource)
			throws IOException, TeamRepositoryException {
		getLog().info("AbstractIndexer.onDelete " + indexResource.getUri());
		return null;
	}

	public List<IIndexEntryHandle> onPreUpdate(Resource indexResource)
			throws IOException, TeamRepositoryException {
		getLog().info("AbstractIndexer.onUpdate " + indexResource.getUri());
		return null;
	}

	public List<IIndexEntryHandle> onPostUpdate(Resource indexResource)
			throws IOException, TeamRepositoryException {
		getLog().info("AbstractIndexer.onUpdate " + indexResource.getUri());
		return null;
	}

	public List<IIndexEntryHandle> onReindex(Resource indexResource)
			throws IOException, TeamRepositoryException {
		getLog().info("AbstractIndexer.onReindex " + indexResource.getUri());
		return null;
	}


    protected String getIndexerName() {
        // The canonical class name is the key for this indexer's repository record, so moving or
        // renaming a subclass makes getIndexerModel find no record and create a new one.
        return this.getClass().getCanonicalName();
    }
    
    protected IndexEntry createIndexEntry(Resource resource, String subjectId) throws TeamRepositoryException
    {
    	Indexer indexerModel = getIndexerModel();
    	IndexEntry newEntry = JrsFactory.eINSTANCE.createIndexEntry();
    	// Edits go to a working copy; the entry is not stored until it is passed to
    	// saveIndexEntry.
    	newEntry = (IndexEntry) newEntry.getWorkingCopy();
    	newEntry.setContextId(IContext.PUBLIC);
    	newEntry.setResource(resource);
    	newEntry.setIndexer(indexerModel);
    	newEntry.setSubjectId(subjectId);
    	return newEntry;    	
    }

    protected IndexEntry saveIndexEntry(IndexEntry entry) throws TeamRepositoryException
    {
	    IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
	    // Returns the item that saveItem gives back rather than the argument, so callers should
	    // keep using the returned entry.
	    return (IndexEntry) itemService.saveItem(entry);    	
    }


	/**
	 * Cached indexer record, filled lazily by getIndexerModel and shared by every entry this
	 * instance creates or deletes.
	 */
	protected Indexer indexer = null;
	
	/**
	 * Create/Retrieve the indexer itself
	 */
	protected Indexer getIndexerModel() throws TeamRepositoryException {
		// Only the first call reaches the repository; later calls return the cached record.
		if (indexer == null)
		{
			IQueryService queryService = (IQueryService) getService(IQueryService.class);
			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			Log log = getLog();

			IIndexerHandle indexerHandle = Queries.queryForIndexer(queryService , log, getIndexerName());
		    if (indexerHandle == null)
		    {
		    	// indexer doesn't exist yet
		    	indexer = JrsFactory.eINSTANCE.createIndexer();
		    	indexer = (Indexer) indexer.getWorkingCopy();
		    	indexer.setContextId(IContext.PUBLIC);
		    	indexer.setName(this.getClass().getCanonicalName());
		    	// The saved copy replaces the working copy in the cache, so later entries
		    	// reference the stored record.
		    	indexer = (Indexer) itemService.saveItem(indexer);
            }
		    else
		    {
		    	// indexer exists already
		    	indexer = (Indexer) itemService.fetchItem(indexerHandle, IRepositoryItemService.COMPLETE);
		    }
		}
		return indexer;
	}
	
	/**
	 * Delete any indexer entries for the specified resource, generated by this indexer. 
	 */
	protected List<IIndexEntryHandle> deleteIndexEntries(Resource indexResource) throws TeamRepositoryException {
		List<IIndexEntryHandle> deletedEntries = new ArrayList<IIndexEntryHandle>();

		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		Log log = getLog();
		Indexer indexer = getIndexerModel();
		// Finds only the entries for this resource that belong to this indexer; entries made by
		// other indexers are left alone.
		IIndexEntryHandle[] handles = Queries.queryForIndexEntries(queryService, log, indexResource, indexer);
		// A null query result is treated as no entries, giving an empty list.
		if (handles != null) {
			for (IIndexEntryHandle handle : handles) {
				IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
				// Handles are deleted one at a time; if a deletion throws, the loop stops and the
				// entries already deleted stay deleted.
				itemService.deleteItem(handle);
				deletedEntries.add(handle);
			}
		}
		return deletedEntries;
	}		

	public List<IIndexEntryHandle> getEntriesToDelete(Resource resource) throws TeamRepositoryException {
		// Returns an immutable empty list, so callers must not add to it.
		return Collections.emptyList();
	}
}
