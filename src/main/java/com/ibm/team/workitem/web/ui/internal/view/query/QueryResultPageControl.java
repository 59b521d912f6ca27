/*
 * Declares the result-page widget's API as native methods only, so each call goes to the widget
 * named by the dojoType tag. Callers drive the page through it: enabling the run button, showing
 * bulk operations, switching table edit mode, reporting save outcomes, filtering rows and setting
 * text direction.
 */
package com.ibm.team.workitem.web.ui.internal.view.query;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.annotations.Stub;

/**
 * @dojoType com.ibm.team.workitem.web.ui.internal.view.query.QueryResultPageControl
 */
@Stub
public class QueryResultPageControl extends _Widget {
	public native void destroy();

	public native void setRunButtonEnabled();
	
	public native void  showBulkOperations(boolean showall);
	
	public native void showHeaderMessage(Node node, String head);
	
	public native void addBulkOperationAttribute(String attribId);
	
	public native void setTableEditMode(Object obj);
	
	public native void saveAllWorkItemsError();
	
	public native void saveAllWorkItemsSuccess();
	
	/**
	 * Gives access to the results table, where the selected rows are read.
	 */
	public native QueryResults getQueryResultsWidget();
	
	/**
	 * @param queryFilter the string to be used to filter query results
	 */
	public native void setFilter(String queryFilter);
	
	public native int getPageSize();
	
	/**
	 * @param dir "ltr" or "rtl"
	 */
	public native void setBaseTextDir(String dir);

	public native void _handleCreateWorkItemTemplatesClick(boolean showall);
}
