package com.ibm.team.apt.api.ui.structure;

import com.ibm.jdojo.util.IMappable;

/**
 * A group of a plan view, shown as a row above the elements it holds. The view model keeps it
 * under its identifier, like any other element.
 */
public interface IGroupElement extends IMappable {

	public GroupElementIdentifier getGroupElementIdentifier();

	public String getLabel();

	/**
	 * @return the object of the given type that this group stands for, or {@code null}
	 */
	public <T> T getAdapter(Class<T> adapterType);

	/**
	 * @return the value of the grouping attribute that the elements of this group share, or
	 *         {@code null}
	 */
	public Object getGroupValue();
}
