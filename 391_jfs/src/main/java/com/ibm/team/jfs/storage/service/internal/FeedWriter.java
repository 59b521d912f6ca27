/*
 * Writes pieces of an Atom feed straight to the stream given at construction, so the feed's
 * structure follows the order in which callers invoke the methods. The header carries a link back
 * to the current page, and each paging link names a page of the storage iteration. Each item entry
 * wraps a small SPARQL-results XML block with the item's public URI and content type. Cached
 * content that was rendered earlier can be copied to the stream byte for byte instead.
 */
package com.ibm.team.jfs.storage.service.internal;

import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.app.xml.util.XmlUtil;
import com.ibm.team.jfs.cache.service.CachedContent;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.service.internal.util.Atom;
import com.ibm.team.jfs.resource.service.internal.util.StreamUtil;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Simple class used to encapsulate the rendering of a feed.
 * 
 */
public class FeedWriter {
	private OutputStream output;
	IRepositoryItemService repoService;
	/**
	 * Escaped once here and then placed in front of every item URI written into an entry.
	 */
	private String safePublicRepoURL;
	private String repositoryContextRoot;
	/**
	 * Used as the feed id and, with the row number appended, as the base of each entry id.
	 */
	private String uuid;

	public FeedWriter(OutputStream out, IRepositoryItemService repoService, String publicRepositoryURL,
			String repositoryContextRoot, String uuid) {
		output = out;
		this.repoService = repoService;
		this.safePublicRepoURL = XmlUtil.xmlSafe(publicRepositoryURL);
		this.uuid = uuid;
		this.repositoryContextRoot = repositoryContextRoot;
	}

	/**
	 * Renders the <code>CachedContent</code> to this instances output.
	 * @param cachedContent
	 * @throws IOException
	 */
	public void render(CachedContent cachedContent) throws IOException {
		// Copies every byte and then closes the input stream in the finally block, even if the
		// copy fails; the output stream stays open for later writes.
		InputStream inputStream = cachedContent.getInputStream();
		try {
			StreamUtil.copyAllBytes(inputStream, output);
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Writes a feed entry for the item referred to by the handle.
	 * 
	 * @param handle
	 * @param row
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public void render(IItemHandle handle, int row) throws IOException, TeamRepositoryException {
		IResource hit = (IResource) repoService.fetchItem(handle, IRepositoryItemService.COMPLETE);
		StringBuilder content = new StringBuilder();
		content.append("<result xmlns=\"http://www.w3.org/2005/sparql-results#\">").append('\n');
		// A missing item still yields an entry, but its result element has no bindings.
		if (hit != null) {
			// The public repository URL and the resource's own URI are escaped separately and then
			// joined, so the resource URI must be relative to that URL.
			content.append("    <binding name=\"uri\"><uri>").append(safePublicRepoURL).append(
					XmlUtil.xmlSafe(hit.getUri())).append("</uri></binding>").append('\n');
			content.append("    <binding name=\"contentType\">").append("<literal datatype=\"").append("string").append(
					"\">").append(XmlUtil.xmlSafe(hit.getContentType())).append("</literal></binding>").append('\n');
		}
		content.append("</result>").append('\n');
		// Entry ids join uuid and row directly, for example uuid "abc" and row 3 give "abc3".
		Atom.buildSimpleContentEntry(output, "Result " + row, Atom.getAtomIdIRI(uuid + row), new Date(), content
				.toString(), ContentTypes.CT_APP_SPARQL_RESULTS);
	}

	public void renderFooter() throws IOException {
		Atom.buildFeedFooter(output);
	}

	public void renderHeader(String token, int page, int size) throws IOException {
		String pageLinkHref = getPageLinkHref(token, page, size);
		// Only the header link is XML-escaped here; renderPageLink hands its href to
		// Atom.buildLink unchanged.
		String safeHref = XmlUtil.xmlSafe(pageLinkHref);
		Atom.buildFeedHeader(output, "Query Results", uuid, DateFormatterUtil.formatTimeXSD(new Date(System
				.currentTimeMillis())), safeHref);
	}

	public void renderPageLink(String rel, String token, int page, int size) throws IOException {
		String pageLinkHref = getPageLinkHref(token, page, size);
		Atom.buildLink(output, rel, pageLinkHref, "application/atom+xml");
	}

	private String getPageLinkHref(String token, int page, int size) {
		// Example: root "/jazz/", token "t", page 2, size 25 give
		// "/jazz/storage?iterate&token=t&page=2&size=25".
		String pageLinkHref = repositoryContextRoot + "storage?" + "iterate" + "&" + "token" + "="
				+ token + "&" + "page" + "=" + page + "&" + "size" + "=" + size;
		return pageLinkHref;
	}

	public void renderPageNumbers(int len, int page, int size) throws IOException {
		// The start index is page times size, so page 2 with size 25 starts at result 50.
		Atom.buildPageNumbers(output, len, page * size, size);
	}

	public void renderPageNumbers(MigrationQueryResults queryResults, int page, int size) throws IOException {
		Atom.buildPageNumbers(output, queryResults.length(), page * size, size);
	}

	/**
	 * Writes the various pagination controls that are needed: First, Previous,
	 * Next, Last
	 * 
	 * @param queryResults
	 * @param sourceQuery
	 * @param page
	 * @param size
	 * @throws IOException
	 */
	public void renderPagingLinks(MigrationQueryResults queryResults, String sourceQuery, int page, int size) throws IOException {
		// Pages are numbered from zero: 100 results with size 25 give (99)/25 = 3, and 101 give 4.
		// With 0 results, -1/25 truncates to 0. Size must not be zero, or the division throws.
		int lastPage = (queryResults.length() - 1) / size;

		renderPageLink("first", sourceQuery, 0, size);

		// "first" and "last" are always written, while "previous" and "next" appear only when such
		// a page exists.
		if (page > 0) {
			renderPageLink("previous", sourceQuery, page - 1, size);
		}
		if (page < lastPage) {
			renderPageLink("next", sourceQuery, page + 1, size);
		}

		renderPageLink("last", sourceQuery, lastPage, size);
	}
}
