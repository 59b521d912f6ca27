package com.ibm.team.jfs.storage.service.internal;

import com.ibm.team.jfs.cache.service.CachedContent;
import com.ibm.team.jfs.cache.service.internal.AbstractQueryPage;
import com.ibm.team.repository.service.internal.ItemQueryResult;

import java.io.IOException;
import java.util.Iterator;

/**
 * <code>MigrationQueryPage</code> is built to hold the render content for a single page of JFS iterate/query results. 
 *
 */
public class MigrationQueryPage extends AbstractQueryPage<FeedWriter> implements Iterable<ItemQueryResult> {
	
	private CachedContent cachedContent;
	private int resultsSize;
	
	
	/**
	 * offset and limit go to the superclass; size is the total result count of the query, not the
	 * number of items on this page.
	 */
	public MigrationQueryPage(CachedContent cachedContent,int offset, int limit, int size) {
		super(offset, limit);
		this.cachedContent = cachedContent;
		resultsSize = size;
	}

	
	public int getResultSize(){
		return resultsSize;
	}
	
	/**
	 * A page holds pre-rendered feed bytes rather than items, so it cannot be iterated.
	 */
	public Iterator<ItemQueryResult> iterator() {
		throw new RuntimeException("Unsupported operation, use render() instead"); //$NON-NLS-1$
	}
	
	/**
	 * Render this query page in Atom format to the provided <code>FeedWriter</code>.
	 * @param out
	 * @throws IOException
	 */
	public void render(int ofs, int limit, FeedWriter out) throws IOException{
		// The whole cached page is copied and ofs and limit are ignored. A page that was never
		// built renders nothing.
		if(cachedContent != null){
			out.render(cachedContent);			
		}
	}
}
