/*
 * A templated widget that shows which slice of a search result is on screen and links to the
 * previous and next pages. setSearchResult stores the result and start offset, then redraws. The
 * widget hides itself when there is no result or it has no hits. Page links are built from the
 * result's query descriptor; a link with no target loses its href and switches from the on style
 * to the off style.
 */
package com.ibm.team.apt.web.ui.internal.search;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.internal.query.SearchResult;

public class PaginationControl extends _Widget implements _Templated {

	public static class PagingationControlAttrs extends _WidgetParameters {
		public int fPageSize;

		public PagingationControlAttrs(int pageSize) {
			fPageSize = pageSize;
		}
	}

	@InitializeInPrototype
	private Class<Messages> fMessages = Messages.class;

	private HTMLAnchorElement ftPrevious;
	private HTMLElement ftPageStart;
	private HTMLElement ftPageEnd;
	private HTMLElement ftTotal;
	private HTMLAnchorElement ftNext;

	private final int fPageSize;
	
	private int fStartIndex;
	private SearchResult fSearchResult;

	public PaginationControl(PagingationControlAttrs args, HTMLElement domNode) {
		super(args, domNode);
		fPageSize= args.fPageSize;
	}

	public void setSearchResult(SearchResult searchResult, int startIndex) {
		fSearchResult= searchResult;
		fStartIndex= startIndex;
		update();
	}

	@InitializeInPrototype
	protected final String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/search/templates/PaginationControl.html"); //$NON-NLS-1$

	private void update() {
		boolean isVisible= fSearchResult != null && fSearchResult.getResultCount() > 0;
		dojo.toggleClass(domNode, "hidden", !isVisible); //$NON-NLS-1$
		if (isVisible) {
			int previousPageStart= -1;
			int nextPageStart= -1;

			int resultCount= fSearchResult.getResultCount();
			int startIndex= JSMath.min(fStartIndex, resultCount);
			ftPageStart.innerHTML= String.valueOf(startIndex + 1);
			// With page size 25, 60 results and start 50, the range shown is 51 to 60 of 60.
			ftPageEnd.innerHTML= String.valueOf(JSMath.min(startIndex + fPageSize, resultCount));
			ftTotal.innerHTML= String.valueOf(resultCount);
			
			// From start 10 with page size 25, the previous link goes to 0 rather than a negative
			// offset. At start 0 there is no previous link.
			previousPageStart= startIndex > 0 ? JSMath.max(0, startIndex - fPageSize) : -1;
			nextPageStart= startIndex + fPageSize;
			// With start 50, page size 25 and 60 results, the next start is 75, which is past the
			// count, so no next link is shown.
			if (nextPageStart >= resultCount) {
				nextPageStart= -1;
			}
			updateLink(ftPrevious, previousPageStart);
			updateLink(ftNext, nextPageStart);
		}
	}

	private void updateLink(HTMLAnchorElement link, int pageStart) {
		boolean hasLink= pageStart != -1;
		dojo.toggleClass(link, "on", hasLink); //$NON-NLS-1$
		dojo.toggleClass(link, "off", !hasLink); //$NON-NLS-1$
		if (hasLink) {
			link.href= PlanningUtil.getPaginatedSearchURI(fSearchResult.getQueryDescriptor(), pageStart);
		} else {
			link.removeAttribute("href");
		}
	}
}
