/*
 * Stub for the results table: getSelectedRows returns QueryResult entries, each with a row
 * carrying the work item id, icon URLs and labels, plus index strings.
 */
package com.ibm.team.workitem.web.ui.internal.view.query;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class QueryResults extends _Widget {
	
	public native QueryResult[] getSelectedRows();
	
	@Stub
	public static class QueryResult {
		public ResultRow row;
		public String[] indices;
		
		@Stub
		public static class ResultRow {
			public String _jazzRowWorkItemItemId;
			public String[] iconUrls;
			public String[] labels;
		}
	}
}
