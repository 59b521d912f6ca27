/*
 * Returns the IIndexManager obtained from IndexManagerImpl.getInstance(), delegating on each call
 * without caching.
 */
package com.ibm.team.fulltext.common;

import com.ibm.team.fulltext.common.internal.index.IndexManagerImpl;

public class IndexManagerFactory {
	
	public static IIndexManager getSoleInstance() {
		return IndexManagerImpl.getInstance();
	}
	
}
