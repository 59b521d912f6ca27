/*
 * Pairs an indexer with the content types it handles, so a dispatcher can ask whether a content
 * type matches and then take the indexer.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jfs.internal.http.ContentType;
import com.ibm.team.jfs.internal.http.ContentTypeList;
import com.ibm.team.jrs.service.IJRSResourceIndexer;

public class Subscription {

    private ContentTypeList contentTypeMatch = null;
    private IJRSResourceIndexer indexer = null;
    
    public Subscription(ContentTypeList byContentType, IJRSResourceIndexer indexer) {
        this.contentTypeMatch = byContentType;
        this.indexer = indexer;
    }
    
    public boolean match(ContentType contentType) {
        // A subscription built with a null list matches every content type.
        boolean matched = true;
        if( contentTypeMatch != null)
            matched = contentTypeMatch.matches(contentType);
        return matched;
    }
    
    public IJRSResourceIndexer getIndexer() {
    	return indexer;
    }
}
