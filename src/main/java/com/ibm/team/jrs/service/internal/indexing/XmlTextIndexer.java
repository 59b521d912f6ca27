/*
 * Indexes an XML resource after it is created or updated by running XmlTextExtractor over its
 * content and passing the properties to addLuceneIndex. Each indexer builds one reader pool and
 * reuses it across calls.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jfs.app.xml.PooledXmlReader;
import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.internal.lucene.LuceneProperty;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.InputStream;
import java.util.List;

public class XmlTextIndexer extends AbstractTextIndexer {

	private PooledXmlReader pool = null; // recycle the reader
	
	public XmlTextIndexer() {
		pool = XmlTextExtractor.createPooledXmlReader();
	}
	
	@Override
	public List<IIndexEntryHandle> onPostCreate(Resource modified)
	throws TeamRepositoryException {

		return index(modified);
	}
	
	@Override
	public List<IIndexEntryHandle> onPostUpdate(Resource modified) throws TeamRepositoryException {

		return index(modified);
		
	}
	
	/**
	 * A new LuceneIndexingConfig is built for each call. Errors are logged, not thrown, and the
	 * result is null in every case.
	 */
	private List<IIndexEntryHandle> index(Resource indexResource) throws TeamRepositoryException {
		InputStream xml = contentAsInputStream(indexResource);
		try {
			LuceneIndexingConfig config = new LuceneIndexingConfig(getLog(),(IQueryService)getService(IQueryService.class),(IRepositoryItemService)getService(IRepositoryItemService.class));
			// true turns on lax attribute parsing, so attribute paths from the config match on
			// name alone.
			List<LuceneProperty> properties = XmlTextExtractor.extractFrom(xml, indexResource.getContentType(),config,true,pool);
			this.addLuceneIndex(indexResource, properties);
		}
		catch (Exception e) {
			getLog().error("Lucene error",e);
		}
		
		return null;
	}

}
