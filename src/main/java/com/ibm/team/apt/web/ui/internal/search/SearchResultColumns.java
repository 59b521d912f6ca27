/*
 * Lists the search result table columns. Each is keyed in maps by its constant name and carries a
 * header label from Messages.
 */
package com.ibm.team.apt.web.ui.internal.search;

import com.ibm.jdojo.util.IMappable;

public enum SearchResultColumns implements IMappable {
	IterationLabel(Messages.SearchResultColumns_ITERATION), 
	PlanName(Messages.SearchResultColumns_NAME), 
	PlanOwner(Messages.SearchResultColumns_OWNER), 
	PlanActions(Messages.SearchResultColumns_ACTIONS), 
	PlanProgress(Messages.SearchResultColumns_PROGRESS);
	
	private final String fLabel;

	private SearchResultColumns(String label) {
		fLabel= label;
	}
	
	@Override
	public String getIdentifier() {
		// Uses the constant name, so renaming a constant changes its key.
		return name();
	}
	
	public String getLabel() {
		return fLabel;
	}
}
