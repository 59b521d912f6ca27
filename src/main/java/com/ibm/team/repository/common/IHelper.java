package com.ibm.team.repository.common;

/**
 * A helper: a part of an item's state, kept with the item.
 */
public interface IHelper {

	/**
	 * @return the type of this helper
	 */
	IHelperType getHelperType();

	/**
	 * @return this helper as (or the object for it of) the given class, or <code>null</code>
	 */
	Object getAdapter(Class adapter);
}
