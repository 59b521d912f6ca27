/*
 * Exports a grid view page by page. It first runs a narrowed row query that collects the object
 * URL of every matching row, in sort order. Then, for each slice of PAGE_SIZE URLs, it rewrites
 * the view's where clause into an "in" test on those URLs, keeping any module-membership
 * operation, and runs the full grid query. Each page's rows are streamed through the given results
 * writer to the same output stream. The writer's grid view state carries over from page to page,
 * with row state reset, counting disabled and the header written once.
 */
package com.ibm.rdm.fronting.server.rrs.importer.commands;

import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMViews;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.fronting.server.common.views.ViewQueryResults;
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolution;
import com.ibm.rdm.fronting.server.rrs.importer.ExportContext;
import com.ibm.rdm.fronting.server.rrs.importer.IExportService;
import com.ibm.rdm.fronting.server.rrs.views.execution.grid.FullArtifactGridViewExecutor;
import com.ibm.rdm.fronting.server.rrs.views.execution.grid.Messages;
import com.ibm.rdm.fronting.server.rrs.views.execution.results.ViewQueryResultsWriterExecutor;
import com.ibm.rdm.rql.expr.SelectExpr;
import com.ibm.rdm.rql.expr.SortExpr;
import com.ibm.rdm.rql.expr.WhereExpr;
import com.ibm.rdm.rql.expr.op.InOp;
import com.ibm.rdm.rql.expr.op.Op;
import com.ibm.rdm.rql.expr.value.FieldValue;
import com.ibm.rdm.rql.expr.value.OrderedFieldValue;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class AutoPagingGridViewExecutor extends FullArtifactGridViewExecutor {

    /**
     * Static, so every constructor call overwrites both values from the export service and they
     * then apply to all instances.
     */
    private static int PAGE_SIZE = 1000; 
	private static long SLEEP_TIME = 0L; 

	public AutoPagingGridViewExecutor(ExportContext exportContext, GridView view) {
		super(exportContext.getHttpContext(), view);
		IExportService exportService = ServiceManager.getService(this, IExportService.class); 
		PAGE_SIZE = exportService.getCsvExportPageSize(); 
		SLEEP_TIME = exportService.getCsvExportSleepDuration(); 
	}
	
	public void execute(OutputStream out, ViewQueryResultsWriterExecutor.ViewQueryResultsWriter viewQueryResultsWriter) {
		try {			
			// Runs once, before paging; its size is also the total count reported to the writer.
			List<String> matchingUris = queryForMatches(view); 
			GridViewState state = (GridViewState) view.getViewState();
			int curPage = 0;
			boolean doPage = true; 
			while (doPage) {
				debug("PAGE " + (curPage + 1) + " of size " + PAGE_SIZE); 
				// Example: 2500 matches with PAGE_SIZE 1000 give slices 0..1000, 1000..2000 and
				// 2000..2500; the last has 500 entries, which ends the loop.
				List<String> subset = matchingUris.subList(curPage * PAGE_SIZE, Math.min(matchingUris.size(), (curPage + 1) * PAGE_SIZE)); 
				GridView gridView = (GridView) view; 
	
		        // The ops list belongs to the view's row query, so clearing and refilling it
		        // changes the query that executeGridViewRequest runs below.
		        WhereExpr where = gridView.getRowQuery().getWhere();
		        List<Op> theOps = where.getOps();
		        Op inModule = null; 
		        for (Op thisOp : theOps) {
		            if (thisOp.toString().contains(RRMViews.module.getURI())) {
		                inModule = thisOp;
		                break;
		            }
		        }
		        // The other filters are dropped because the URL list from queryForMatches already
		        // reflects them; only the first op mentioning the module property is re-added.
		        theOps.clear(); 
		        
		      
		        // Builds an "in" op whose left side is a blank resource tagged with the rql object
		        // property "R1" and whose right side is a sequence of this page's URLs.
		        InOp theList = new InOp(where.getModel());
		        Resource r1Resource = theList.getModel().createResource();
		        r1Resource.addProperty(where.getModel().createProperty("http://www.ibm.com/xmlns/rdm/rql/object"), "R1");
		        Seq uris = theList.getModel().createSeq();
		        for (String thisUri : subset) {
		        	uris.add(theList.getModel().createResource(thisUri));
		        }
		        theList.setE1(r1Resource);
		        theList.setE2(uris);
		
		        theOps.add(theList);
	            if (inModule != null) {
	            	theOps.add(inModule);	
	            }
		        where.setOps(theOps);
		        ViewQueryResults queryResults = super.executeGridViewRequest(null, out, view);
		        ViewQueryResultsWriterExecutor viewQueryResultsWriterExecutor = new ViewQueryResultsWriterExecutor(queryResults, state, out, viewQueryResultsWriter);
		       
		        // Uses the total number of matches, not the page size.
		        viewQueryResultsWriter.setCount(new Long(matchingUris.size()));		        
		        viewQueryResultsWriterExecutor.setHeaderOnEachPage(false);		        
		        state.setCountEnabled(false); 
		        try {
		        	viewQueryResultsWriterExecutor.execute();
		        } catch (IOException e) {
		        	throw new RuntimeException(((Messages) RRSNLS.getNLS(Messages.class)).GridViewExecutor_0 + e, e);
		        }
		        // The next page continues from the state the writer left, with per-row state
		        // cleared.
		        state = (GridViewState) viewQueryResultsWriter.getGridViewState(); 
		        state.resetRowState();
		        // Pushes each page to the stream before the next query starts.
		        out.flush(); 
		        

		        curPage++;
		        if (subset.size() < PAGE_SIZE) {
		        	doPage = false;
		        } 
		        
		        // Pause between pages when a sleep duration is configured
		        if (SLEEP_TIME > 0) {
		        	// Duration in milliseconds, as read from the export service.
		        	Thread.sleep(SLEEP_TIME);
		        }
			}
		} catch (IOException | InterruptedException e) {
			
		}
	}

	/**
	 * Temporarily narrows the select to the sort fields plus the first field named "R1", because
	 * ordering needs the sort fields in the select. If neither exists, it keeps the original
	 * fields. For example, sort by title with fields R1, title and owner selects [title, R1]. It
	 * returns the object URL of each solution in result order and restores the original fields.
	 */
	private List<String> queryForMatches(View thisView) {
		GridView gridView = (GridView) thisView;

		SelectExpr select = gridView.getRowQuery().getSelect();
		List<FieldValue> originalFields = select.getFields();
		
		SortExpr thisSort = gridView.getRowQuery().getSort();
		//The select fields would need to contain the sort fields. ('order by' can't be used with fields that aren't present in the select clause'). 
		List<FieldValue> selectFields = Lists.newArrayList();
		if (thisSort != null) {
			for (OrderedFieldValue thisSortField : thisSort.getFields()) {
				selectFields.add(thisSortField.getField()); 
			}
		}
		
		// Changes the view state that execute later reuses: counting is off and the size is
		// cleared before this query.
		GridViewState state = (GridViewState) thisView.getViewState(); 
		state.setCountEnabled(false); 
		state.setSize(null); 
				
		for (FieldValue thisOne : originalFields) {
			if (thisOne.getName().equals("R1")) {
				selectFields.add(thisOne); 
				break; 
			}
		}
		
		if (selectFields.size() > 0) {	
			select.setFields(selectFields); 
		} else {
			select.setFields(originalFields); 
		}
		
		ViewQueryResults queryResults = super.executeGridViewRequest(null, null, thisView);
		List<String> resultList = Lists.newArrayList(); 
		for (Iterator<ViewQuerySolution> it = queryResults.iterator(); it.hasNext();) {
			ViewQuerySolution thisSolution = (ViewQuerySolution) it.next();
			resultList.add(thisSolution.getObjectUrl());
		}
		// Restored so the paged queries return every column.
		select.setFields(originalFields); 
		return resultList;
	}
}
