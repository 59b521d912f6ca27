/*
 * Holds one page of results with its paging state, built and checked through PagedDataBuilder.
 * build() rejects null data. A page with a next page needs a non-negative start index and a token.
 * A last page may have neither a positive start index nor a token, and on every page the total
 * results may not be negative.
 */
package com.ibm.team.qp.data.providers;

import java.util.List;

public class PagedData<T> {
	private List<T> fData;
	private boolean fHasNextPage = false;
	private String		fNextPageToken = null;
	/**
	 * -1 means unset; build() accepts it only when there is no next page.
	 */
	private int			fNextPageStartIndex = -1;
	private int fTotalResults;

	public List<T> getData() {
		return fData;
	}
	public boolean hasNextPage() {
		return fHasNextPage;
	}
	public String getNextPageToken() {
		return fNextPageToken;
	}
	public int getNextPageStartIndex() {
		return fNextPageStartIndex;
	}
	public int getTotalResults() {
		return fTotalResults;
	}
	
	static public class PagedDataBuilder<T> {
		/**
		 * The builder fills a single instance and build() returns that same object, so setter
		 * calls after build() change the page already handed out.
		 */
		private final PagedData<T> fPagedData = new PagedData<T>();
		
		public PagedDataBuilder<T> data(List<T> data) {
			fPagedData.fData = data;
			return this;
		}
		
		public PagedDataBuilder<T> hasNextPage(boolean hasNextPage) {
			fPagedData.fHasNextPage = hasNextPage;
			return this;
		}

		public PagedDataBuilder<T> nextPageToken(String nextPageToken) {
			fPagedData.fNextPageToken = nextPageToken;
			return this;
		}

		public PagedDataBuilder<T> nextPageStartIndex(int nextPageStartIndex) {
			fPagedData.fNextPageStartIndex = nextPageStartIndex;
			return this;			
		}
		public PagedDataBuilder<T> totalResults(int totalResults) {
			fPagedData.fTotalResults = totalResults;
			return this;			
		}
		
		public PagedData<T> build() {
			if (fPagedData.fData == null) {
				throw new IllegalStateException("Data should not be null");
			}
			if (fPagedData.fHasNextPage) {				
				if (fPagedData.fNextPageStartIndex < 0) {
					throw new IllegalStateException("Next page start index cannot be negative when there is next page");
				}
				if (fPagedData.fNextPageToken == null) {
					throw new IllegalStateException("Next page token cannot be null when there is next page");
				}
			} else {
				if (fPagedData.fNextPageStartIndex > 0) {
					throw new IllegalStateException("Next page start index cannot be positive when there is no next page");
				}
				if (fPagedData.fNextPageToken != null) {
					throw new IllegalStateException("Next page token should be null when there is no next page");
				}
				
				// Only on a last page: a final page of 7 items with totalResults unset reports 7.
				if (fPagedData.fTotalResults == 0) {
					// if total count is zero, fall back to the size of the data itself
					fPagedData.fTotalResults = fPagedData.fData.size();
				}
			}
			if (fPagedData.fTotalResults < 0) {
				throw new IllegalStateException("Total results cannot be negative");
			}
			return fPagedData;
		}
	}
}
