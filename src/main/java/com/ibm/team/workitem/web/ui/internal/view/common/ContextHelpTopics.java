/*
 * Holds, as string constants, the context-sensitive help topic ids for the rich text editor and
 * for the work item editor, query editor, query results and queries pages.
 */
package com.ibm.team.workitem.web.ui.internal.view.common;

import com.ibm.jdojo.lang.DojoObject;

public class ContextHelpTopics extends DojoObject {
	public static final String RICH_TEXT_EDITOR_CS_HELP = "com.ibm.team.workitem.web.wi_rich_text_editor"; //$NON-NLS-1$
	public static final String WORK_ITEM_EDITOR_PAGE_CS_HELP = "com.ibm.team.workitem.web.page_work_item_editor"; //$NON-NLS-1$
	public static final String QUERY_EDITOR_PAGE_CS_HELP = "com.ibm.team.workitem.web.page_query_editor"; //$NON-NLS-1$
	public static final String QUERY_RESULTS_PAGE_CS_HELP = "com.ibm.team.workitem.web.page_query_results"; //$NON-NLS-1$
	public static final String QUERIES_PAGE_CS_HELP = "com.ibm.team.workitem.web.page_queries"; //$NON-NLS-1$
}
