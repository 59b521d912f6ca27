/*
 * Serves one page of results already written as a feed into a cached content: it reports the total
 * row count given at construction and renders by passing that stored content to the writer.
 */
package com.ibm.team.jfs.rdf.internal.jena;

import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.ibm.team.jfs.cache.service.CachedContent;

import java.io.IOException;
import java.util.Iterator;

public class CachedQueryPage extends JenaQueryPage {

	private CachedContent cachedContent;
	private int resultsSize;

	public CachedQueryPage(CachedContent cachedContent, int offset, int pageSize,
			int resultsSize) {
		super(offset, pageSize);
		this.cachedContent = cachedContent;
		this.resultsSize = resultsSize;
	}

	@Override
	public int getResultSize() {
		return resultsSize;
	}

	@Override
	public Iterator<Binding> iterator() {
		throw new RuntimeException("Unsupported operation, use render() instead"); //$NON-NLS-1$
	}

	/**
	 * page and size are ignored because the cached content already holds exactly this page's rows.
	 */
	@Override
	public void render(int page, int size, SelectResultFeedWriter writer)
			throws IOException {
		writer.render(cachedContent);
	}

}
