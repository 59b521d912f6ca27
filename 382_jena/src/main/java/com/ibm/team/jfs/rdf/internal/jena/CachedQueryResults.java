/*
 * Writes every result binding up front into one cached content per page, so later page requests
 * reuse the stored feeds rather than the bindings. The constructor records the row count, then
 * initialize fills the page array. fetchPage wraps one stored content with its offset and the
 * total count. close expires every content and drops the array, so a second close does nothing.
 * Rows cannot be iterated, only fetched page by page.
 */
package com.ibm.team.jfs.rdf.internal.jena;

import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.ibm.team.jfs.cache.service.CachedContent;
import com.ibm.team.jfs.cache.service.ICachedContentService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class CachedQueryResults extends JenaQueryResults {

	private ICachedContentService cachedContentService;
	private CachedContent[] cachedContents;
	private int length;

	public CachedQueryResults(List<Binding> allBindings, int pageSize,
			String queryStr, String uuid, ICachedContentService cachedContentService) throws IOException {
		super(pageSize, queryStr);
		// Set before initialize runs, since initialize sizes its array and bounds its loop by it.
		length = allBindings.size();
		this.cachedContentService = cachedContentService;
		initialize(allBindings, pageSize, uuid);
	}

	@Override
	public void close() {
		super.close();
		if (cachedContents != null) {
			for (int i = 0; i < cachedContents.length; i++) {
				cachedContents[i].expired();
			}
			cachedContents = null;
		}
	}

	@Override
	public CachedQueryPage fetchPage(int page) throws TeamRepositoryException {
		int pageSize = getPageSize();
		// Offset is page * pageSize, so page 2 at size 25 starts at row 50; page must index an
		// existing entry of cachedContents.
		return new CachedQueryPage(cachedContents[page], page * pageSize,
				pageSize, length);
	}

	// Writes the bindings page by page into cached contents, one feed per page.
	@SuppressWarnings("resource")
	private void initialize(List<Binding> allBindings, int pageSize, String uuid)
			throws IOException {
		// Ceiling division: 51 rows at page size 25 give 50 / 25 + 1 = 3 pages.
		int pageCount = (length - 1) / pageSize + 1;
		cachedContents = new CachedContent[pageCount];
		CachedContent cc;
		OutputStream out = null;
		SelectResultFeedWriter writer = null;
		int currentPage = 0;
		int currentRow = 0;
		try {
			for (int i = 0; i < length; i++) {
				// Each page's first row opens a fresh content, stream and writer.
				if (currentRow == 0) {
					cachedContents[currentPage] = cachedContentService
							.createCachedContent(-1L);
					cc = cachedContents[currentPage];
					out = new BufferedOutputStream(cc.getOutputStream());
					writer = new SelectResultFeedWriter(out, null, null);
				}
				// The row id is the uuid text followed by the absolute row index, so ids keep
				// counting across pages.
				writer.render(allBindings.get(i), i, new StringBuilder(String.valueOf(uuid)).append(i).toString());
				currentRow++;
				if (currentRow == pageSize) {
					// A full page's stream is closed and nulled here. The finally block then only
					// closes a partly filled last page, or a stream left open by an exception.
					out.close();
					out = null;
					writer = null;
					currentPage++;
					currentRow = 0;
				}
			}
		} finally {
			if (out != null)
				out.close();
		}
	}

	public Iterator<?> iterator() {
		throw new RuntimeException("Unsupported operation, please use fetchPage()"); //$NON-NLS-1$
	}

	@Override
	public int length() {
		return length;
	}

}
