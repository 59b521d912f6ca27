package com.ibm.team.apt.api.ui.essentials;

import com.ibm.jdojo.util.IMappable;

/**
 * Names one of the columns that a plan view always offers besides the attribute columns (such as
 * the action or marker column). The column context of the plan view makes its descriptor.
 */
public interface IPlanColumnIdentifier extends IMappable {

	/**
	 * @return the column id, shared by the descriptor and the column of the grid
	 */
	String getIdentifier();

	/**
	 * @return the label of the column header
	 */
	String getLabel();
}
