package com.ibm.teamz.supa.admin.common.model.view;

/**
 * View object for Component Indexing Table view.
 *
 */
public class ComponentIndexingTableView {
	
}
