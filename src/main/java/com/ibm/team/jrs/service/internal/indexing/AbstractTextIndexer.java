/*
 * Base for text indexers that store their text in Lucene. Deleting a resource removes its Lucene
 * document, and an update runs the same removal first, so a subclass that adds the text again
 * after the update does not pile up old documents. The two addLuceneIndex helpers add either plain
 * text with no properties or properties with empty text.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSLuceneService;
import com.ibm.team.jrs.service.internal.lucene.LuceneProperty;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * Base class for any indexer that indexes textual information and relies on Lucene for the storage
 */
public abstract class AbstractTextIndexer extends AbstractResourceIndexer {
	
	@Override
	public List<IIndexEntryHandle> onPreDelete(Resource indexResource)
			throws TeamRepositoryException {
		IJRSLuceneService luceneService = (IJRSLuceneService) getService(IJRSLuceneService.class);
		luceneService.remove(indexResource);
		return null;
	}
	
	@Override
	public List<IIndexEntryHandle> onPreUpdate(Resource indexResource)
			throws TeamRepositoryException {
		// Clears the old Lucene data before the update; the new text is added by the subclass's
		// post-update hook.
		return onPreDelete(indexResource);
	}	

	protected void addLuceneIndex(Resource indexResource, String text) throws TeamRepositoryException {
		IJRSLuceneService luceneService = (IJRSLuceneService) getService(IJRSLuceneService.class);
		luceneService.add(indexResource, text, IJRSLuceneService.NO_PROPERTIES);
	}

	protected void addLuceneIndex(Resource indexResource, List<LuceneProperty> properties) throws TeamRepositoryException {
		IJRSLuceneService luceneService = (IJRSLuceneService) getService(IJRSLuceneService.class);
		luceneService.add(indexResource, "", properties);
	}	
}
