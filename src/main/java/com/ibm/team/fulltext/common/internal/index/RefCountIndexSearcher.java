/*
 * Wraps an IndexSearcher around a newly opened DirectoryReader and exposes that reader's reference
 * count, so one searcher can be shared. Each extra user calls incRef, and each close releases one
 * reference.
 */
package com.ibm.team.fulltext.common.internal.index;

import java.io.IOException;

import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;

public class RefCountIndexSearcher extends IndexSearcher {

	public RefCountIndexSearcher(Directory d) throws CorruptIndexException,
			IOException {
		super(DirectoryReader.open(d));
	}

	public synchronized void close() throws IOException {
		getIndexReader().decRef();
	}

	public synchronized void incRef() {
		getIndexReader().incRef();
	}
	
	public int getRefCount() {
		return getIndexReader().getRefCount();
	}
}
