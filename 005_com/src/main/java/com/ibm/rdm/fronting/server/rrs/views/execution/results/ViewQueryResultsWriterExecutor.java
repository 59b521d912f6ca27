package com.ibm.rdm.fronting.server.rrs.views.execution.results;

import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.common.views.ViewQueryResults;
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolution;
import com.ibm.rdm.fronting.server.common.views.ViewState;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.rrs.views.execution.results.atom.AtomViewQueryResultsFeedWriter;
import com.ibm.rdm.fronting.server.rrs.views.execution.results.json.JsonViewQueryResultsFeedWriter;
import com.ibm.rdm.rql.expr.Params;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes view query results through a ViewQueryResultsWriter, configuring it
 * with the paging state and the output stream.
 *
 */
public class ViewQueryResultsWriterExecutor {

    
    
    protected final ViewQueryResults queryResults;    
    protected final ViewQueryResultsWriter viewQueryResultsWriter;

    
    /**
     * Create the executor.
     * @param queryResults - the view query results
     * @param gridViewState - the grid view state holding the paging parameters
     * @param os - the http response stream we'll be writing to
     * @param viewQueryResultsWriter - the writer that renders the results
     */
    public ViewQueryResultsWriterExecutor(ViewQueryResults queryResults, GridViewState gridViewState, 
                                      OutputStream os, ViewQueryResultsWriter viewQueryResultsWriter) {
        this.queryResults = queryResults;
        this.viewQueryResultsWriter = viewQueryResultsWriter;

        // Page and size are read from a fresh GridViewState built from the caller's params. The
        // caller's own state object is what the writer receives further down.
        ViewState state = new GridViewState(gridViewState.getParams());
        // Paging counts as enabled only when the request carried a page or a size.
        this.viewQueryResultsWriter.setPagingEnabled(state.getPage()!=null || state.getSize()!=null);
        // With no page given the writer treats the request as page 1. Header suppression and link
        // building both compare against this value.
        viewQueryResultsWriter.setPage(state.getPage() == null ? 1 : state.getPage());
        // A size of 0 means "unsized". The starting row number then stays 0, and no last page can
        // be computed when links are built.
        viewQueryResultsWriter.setSize(state.getSize() == null ? 0 : state.getSize());
        viewQueryResultsWriter.setOffsetPaging(queryResults.isOffsetPaging());
        viewQueryResultsWriter.setOffset(queryResults.getOffset());
        viewQueryResultsWriter.setNextOffset(queryResults.getNextOffset());
        viewQueryResultsWriter.setPrevOffset(queryResults.getPrevOffset());        
        viewQueryResultsWriter.setCount(queryResults.getCount());
        viewQueryResultsWriter.setGridViewState(gridViewState);
        viewQueryResultsWriter.setOutputStream(os);
        
        viewQueryResultsWriter.setTimeoutReached(queryResults.getTimeoutReached());
        viewQueryResultsWriter.setPartialResult(queryResults.getPartialResult());
        viewQueryResultsWriter.setReason(queryResults.getReason());
    }
    

    
    /**
     * Writes the header, rows and footer to the output stream
     */
    public void execute() throws IOException {
        // The paging links are only written together with the header, so a page without a header
        // also carries no links.
        if (viewQueryResultsWriter.shouldRenderHeader()){
            viewQueryResultsWriter.renderHeader(queryResults);
            viewQueryResultsWriter.renderPagingLinks();
        }
        // Rows are rendered between header and footer. Writers that open an element in the header
        // rely on the footer to close it.
        renderRows();
        if (viewQueryResultsWriter.shouldRenderFooter()){
            viewQueryResultsWriter.renderFooter();
        }
    }

    
    
    
    /**
     * iterate through each row in the result set
     */
    protected void renderRows() throws IOException {
        long i = 0;
        // This is the absolute number of the first row on this page. For example, page 3 with size
        // 25 starts at row 50.
        long row = (viewQueryResultsWriter.getPage()-1)*viewQueryResultsWriter.getSize();
        
        // render the columns and values
        for( Iterator<ViewQuerySolution> j = queryResults.iterator(); j.hasNext(); ) {
            ViewQuerySolution solution = j.next();
            // The next element is checked before rendering, so lastRow is true only for the final
            // solution. An empty result renders no rows at all.
            boolean lastRow = !j.hasNext();            
            // i restarts at 0 on every page, while row continues from the page offset.
            viewQueryResultsWriter.countAndRender(i++, solution, row++, lastRow);
        }
    }



    public void setHeaderOnEachPage(boolean b){
        this.viewQueryResultsWriter.setHeaderOnEachPage(b);
    }
    
    
    public void setCount(long count){
        this.viewQueryResultsWriter.setCount(count);
    }    

    // ======================================================================

    /**
     * Writes the view query result.  Implementations of this class implement the render()
     * method, which is called for each row in the grid.
     */
    public static abstract class ViewQueryResultsWriter {
        
        
        private OutputStream os;
        protected GridViewState gridViewState;
        private boolean headerOnEachPage, pagingEnabled, isOffsetPaging;
        private long page, size;
        private Long offset, nextOffset, prevOffset, count;
        
        private boolean isTimeoutReached, isPartialResult;
        private String reason;

        /**
         * Get an instance of a writer that matches the HTTP accept header
         * @param acceptContentType - content-type the caller would like
         * @param requestUri - job's request URI
         */
        public static ViewQueryResultsWriter getInstance(String requestUri, String acceptContentType){
            // Any accept type containing "/json" selects JSON. A null or any other type falls back
            // to Atom.
            if (acceptContentType != null && acceptContentType.contains("/json")){
                return new JsonViewQueryResultsFeedWriter(requestUri);
            }

            return new AtomViewQueryResultsFeedWriter(requestUri);
        }

        

        public ViewQueryResultsWriter(){
            // Headers are shown on every page unless a caller turns this off.
            this.headerOnEachPage = true;
        }


        /**
         * Render the header
         * @param queryResults report query results to render header for
         */
        public void renderHeader(ViewQueryResults queryResults) throws IOException {
        }

        public void setTimeoutReached(boolean timeoutReached){
            this.isTimeoutReached = timeoutReached;
        }

        public boolean getTimeoutReached(){
            return this.isTimeoutReached;
        }

        public void setPartialResult(boolean isPartialResult){
            this.isPartialResult = isPartialResult;
        }

        public boolean getPartialResult(){
            return this.isPartialResult;
        }
        
        public void setReason(String reason){
            this.reason = reason;
        }
        
        public String getReason(){
            return this.reason;
        }
        
        /**
         * render a simple link
         * @param kind - 'previous', 'next', 'first', 'last', etc
         * @param url - the page url
         * @param lastLink - whether this is the last link or not
         * @throws IOException
         */
        public void renderPageLink(String kind, String url, boolean lastLink) throws IOException {
            
        }
        
        /**
         * render the paging links
         * @throws IOException
         */
        public void renderPagingLinks() throws IOException {
        }
        
        
        
        /**
         * Render the footer.
         */
        public void renderFooter() throws IOException {
            //NOP: override this as needed.
        }
        
        
        
        /**
         * @param v - set to false if you don't want to render the header on subsequent pages
         */
        public void setHeaderOnEachPage(boolean v){
            this.headerOnEachPage = v;
        }


        public boolean shouldRenderHeader(){
            // The header is dropped only when headerOnEachPage is false and this is page 2 or
            // later.
            if (!headerOnEachPage && page>1){
                return false;
            }
            return true;
        }


        /**
         * The footer follows the header rule so that whatever the header opened is closed exactly
         * when it was written.
         */
        public boolean shouldRenderFooter() {
            /** same logic as header **/
            return shouldRenderHeader();
        }

        
        /**
         * Count the rows and call render(...)
         * @param i - iteration index
         * @param solution - row data
         * @param row - the row number
         * @param lastRow - is this the last row to render?
         */
        public final void countAndRender(long i, ViewQuerySolution solution, long row, boolean lastRow) throws IOException {
            // record the current row on the grid view state before rendering
            getGridViewState().row(row);
            // The row is recorded on the grid view state before render runs. countAndRender is
            // final so subclasses cannot skip this step.
            render(i, solution, row, lastRow);
        }
        
        
        
        
        /**
         * render the paging links (self, first, previous, next, last)
         */
        public static void renderPagingLinks(ViewQueryResultsWriter writer, String requestUri) throws IOException {
            Map<String,String[]> params = RequestUtils.getQueryParameterMapFromUrl(requestUri);
            Params p = new Params(params);
            
            ViewState state = new GridViewState(p);
            
            String baseUri = requestUri.split("\\?")[0];
            
            List<String[]> links = new ArrayList<String[]>();
            
            // Page and size are copied only when positive. A size of 0 leaves whatever size the
            // request URI carried.
            if (writer.getPage()>0){
                state.setPage(writer.getPage());
            }
            if (writer.getSize()>0){
                state.setSize(writer.getSize());
            }
            
            boolean offsetPaging = writer.isOffsetPaging();
            if (offsetPaging){
                if (writer.getOffset() != null){
                    state.setOffset(writer.getOffset());
                }
            }
            
            // Links are built in the order self, first, previous, next, last. Only the last one
            // built gets lastLink = true.
            String url = baseUri + "?" + state.getParams().toString(true);
            links.add(new String[] { "self", url });

            // first
            state.setPage(1L);
            // The first link always clears any offset and points at page 1.
            state.setOffset(null);
            url = baseUri + "?" + state.getParams().toString(true);
            links.add(new String[] { "first", url });
            
            // previous
            Long pOffset = writer.getPrevOffset();
            // With offset paging, a previous link needs a known previous offset. With page paging,
            // it needs page 2 or later.
            if (offsetPaging && pOffset != null || !offsetPaging && writer.getPage()>1){
                if (offsetPaging) state.setOffset(pOffset);
                state.setSize(writer.getSize());                
                state.setPage( writer.getPage()-1 );
                url = baseUri + "?" + state.getParams().toString(true);
                links.add(new String[] { "previous", url });
            }
            
            // last 
            Long lastPage = null;
            if (writer.getCount() != null && writer.getSize()>0){
                // This is a ceiling division. For example, a count of 101 with size 25 gives 4
                // with remainder 1, so the last page is 5.
                lastPage = writer.getCount() / writer.getSize();
                if ((writer.getCount() % writer.getSize()) != 0) {
                    lastPage = lastPage+1;
                }
            }
            
            // next
            Long nextPage=null;
            // When the count is unknown, a next page is always assumed.
            if (lastPage==null || ((writer.getPage()+1) <= lastPage)){
                nextPage = new Long(writer.getPage()+1);
            }
            
            Long nOffset = writer.getNextOffset();            
            // With offset paging, the next link depends only on a known next offset, not on the
            // page arithmetic.
            if (offsetPaging && nOffset != null || !offsetPaging && nextPage != null){
                if (offsetPaging) state.setOffset( nOffset );
                state.setSize(writer.getSize());                
                state.setPage(nextPage);
                url = baseUri + "?" + state.getParams().toString(true);
                links.add(new String[] { "next", url });
            }
            if (lastPage != null){
                state.setPage(lastPage);
                url = baseUri + "?" + state.getParams().toString(true);
                links.add(new String[] { "last", url });
            }
            
            for( int i=0; i<links.size(); i++ ) {
                String[] link = links.get(i);
                boolean lastLink = (i == links.size()-1);
                writer.renderPageLink(link[0], link[1], lastLink);
            }
        }
        

        
        /**
         * Render the row
         * @param i - iteration index
         * @param solution - row data
         * @param row - what row number is this?
         * @param lastRow - is this the last row to render?
         * @throws IOException
         */
        protected abstract void render(long i, ViewQuerySolution solution, long row, boolean lastRow) throws IOException;

        
        

        private void setOutputStream(OutputStream os) {
            this.os = os;
        }

        /**
         * @return return the stream to write the result to.
         */
        protected OutputStream getOutputStream() {
            return os;
        }
        
        /**
         * write this string to the outputstream, encoded UTF-8
         * @param val
         */
        protected void write(String val) {
            try {
                // Any failure, including an IOException from the stream, is rethrown as a
                // RuntimeException, not as an IOException.
                byte[] bytes = val.getBytes("UTF8");
                getOutputStream().write(bytes);
            } 
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        
        

        private void setGridViewState(GridViewState gridViewState) {
            this.gridViewState = gridViewState;
        }

        public GridViewState getGridViewState() {
            return gridViewState;
        }

        
        private void setPagingEnabled(boolean pagingEnabled) {
            this.pagingEnabled = pagingEnabled;
        }

        
        protected boolean getPagingEnabled() {
            return this.pagingEnabled;
        }


        /**
         * Only the enclosing executor sets the page; subclasses can read it but not change it.
         */
        private void setPage(long page) {
            this.page = page;
        }
        
        
        public long getPage() {
            return this.page;
        }

        
        public void setSize(long size) {
            this.size = size;
        }

        
        public long getSize(){
            return this.size;
        }

        public void setOffsetPaging(boolean b) {
            this.isOffsetPaging = b;            
        }
        
        public boolean isOffsetPaging(){
            return this.isOffsetPaging;
        }
        
        public void setOffset(Long offset){
            this.offset = offset;
        }
        
        public Long getOffset(){
            return this.offset;
        }
        
        public void setNextOffset(Long offset){
            this.nextOffset = offset;
        }
        
        public Long getNextOffset(){
            return this.nextOffset;
        }
        
        public void setPrevOffset(Long offset){
            this.prevOffset = offset;
        }
        
        public Long getPrevOffset(){
            return this.prevOffset;
        }
        
        
        public Long getCount() {
            return this.count;
        }
        
        
        public void setCount(Long count) {
            this.count = count;
        }
    }


}
