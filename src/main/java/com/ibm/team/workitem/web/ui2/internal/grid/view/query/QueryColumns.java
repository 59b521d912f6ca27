/*
 * Names the query grid's columns, pairing each with a display label; the identifier is the
 * constant's name, such as "NAME", not its label.
 */
package com.ibm.team.workitem.web.ui2.internal.grid.view.query;

import com.ibm.jdojo.util.IMappable;

public enum QueryColumns implements IMappable {
	NAME("Name"), DESCRIPTION("Description"), ACTION("Actions");

	private final String fLabel;
	
	private QueryColumns(String label) {
		fLabel = label;
	}
	
	public String getLabel() {
		return fLabel;
	}

	@Override
	public String getIdentifier() {
		return name();
	}
}
