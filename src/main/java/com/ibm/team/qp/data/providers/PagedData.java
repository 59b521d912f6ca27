/*
 * Holds one page of a result list together with how to fetch the following page, either by token
 * or by start index, plus a total and a limit. Instances are filled only through the nested
 * builder, whose setters write straight into one PagedData object. Its build method checks that
 * the fields agree with one another and then hands back that same object.
 */
package com.ibm.team.qp.data.providers;

import java.util.List;

public class PagedData<T> {
    
    private List<T> fData;
    private boolean fHasNextPage = false;
    private String fNextPageToken = null;
    /**
     * A value of -1 means unset; build rejects a negative value only when a next page is flagged.
     */
    private int fNextPageStartIndex = -1;
    private int fCurrentStartIndex = -1; //First page has zero start index
    /**
     * Zero here is treated by build as unset when there is no next page.
     */
    private int fTotalResults;
    /**
     * The number of results of the query run that gave this page (at most the limit it ran
     * with).
     */
    private int fLimit;
    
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
    
    /*
     * Start index of the current page within the whole result.
     */
    public int getCurrentPageStartIndex() {
        return fCurrentStartIndex;
    }
    
    public int getTotalResults() {
        return fTotalResults;
    }
    
    public int getLimit() {
        return fLimit;
    }
    
    public static class PagedDataBuilder<T> {
        
        /**
         * This single instance is filled by every setter and returned by build, so setter calls
         * made after build still change the returned page.
         */
        private final PagedData<T> fPagedData;

        public PagedDataBuilder() {
            fPagedData  = new PagedData<T>();
        }
        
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
        
        public PagedDataBuilder<T> currentPageStartIndex(int currentPageStartIndex) {
            fPagedData.fCurrentStartIndex = currentPageStartIndex;
            return this;
        }
        
        public PagedDataBuilder<T> totalResults(int totalResults) {
            fPagedData.fTotalResults = totalResults;
            return this;
        }
        
        public PagedDataBuilder<T> limit(int limit) {
            fPagedData.fLimit = limit;
            return this;
        }
        
        /**
         * Setters can be called in any order before this; the checks then run in sequence and the
         * first broken rule throws IllegalStateException.
         */
        public PagedData<T> build() {
            
            if(fPagedData.fData == null) {
                throw new IllegalStateException("Data should not be null");
            }
            
            // An empty page may keep the default -1 start index.
            if(!fPagedData.fData.isEmpty() && fPagedData.fCurrentStartIndex < 0) {
                throw new IllegalStateException("Current page start index cannot not be negative when there are non-empty results");
            }
            
            if(fPagedData.fHasNextPage) {
                if(fPagedData.fNextPageStartIndex < 0) {
                    throw new IllegalStateException("Next page start index cannot be negative when there is next page");
                }
                if(fPagedData.fNextPageToken == null) {
                    throw new IllegalStateException("Next page token cannot be null when there is next page");
                }
            } else {
                // Zero or -1 pass here; for example, a start index of 10 with hasNextPage false
                // throws.
                if(fPagedData.fNextPageStartIndex > 0) {
                    throw new IllegalStateException("Next page start index cannot be positive when there is no next page");
                }
                if(fPagedData.fNextPageToken != null) {
                    throw new IllegalStateException("Next page token should be null when there is no next page");
                }
                // On the last page an unset total is filled from the page size, so three items
                // with a total of 0 give 3; with a next page, a zero total stays zero.
                if(fPagedData.fTotalResults == 0) {
                    fPagedData.fTotalResults = fPagedData.fData.size();
                }
            }
            
            // This runs after the fill-in above, so a negative total throws whether or not there
            // is a next page.
            if(fPagedData.fTotalResults < 0) {
                throw new IllegalStateException("Total results cannot be negative");
            }
            
            return fPagedData;
        }
    }
}
