/*
 * Indexes plain text resources for full-text search only: creation and update both read the
 * content as a string and hand it to addLuceneIndex. No index entry handles are produced, so both
 * hooks return null, and any exception from the Lucene step is logged instead of propagated.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * Plain text indexer 
 */
public class PlainTextIndexer extends AbstractTextIndexer {
    
    /**
     * Creates a plain text indexer
     */
    public PlainTextIndexer() {}
    
    public List<IIndexEntryHandle> onPostCreate(Resource modified) throws TeamRepositoryException {
        return index(modified);
    }

    public List<IIndexEntryHandle> onPostUpdate(Resource modified) throws TeamRepositoryException {
        return index(modified);
    }

    private List<IIndexEntryHandle> index(Resource indexResource) throws TeamRepositoryException {
        // Reading the content sits outside the try, so failures here are not caught by this
        // method.
        String content = contentAsString(indexResource);
        try {
             addLuceneIndex(indexResource, content);
        }
        catch (Exception e) {
            getLog().error(new StringBuilder("Error adding Lucene index, exception:").append(e).toString()); //$NON-NLS-1$
        }
        return null;
    }
    
}
