package com.ibm.team.enterprise.systemdefinition.common.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The list of system definitions fetched for one project area, kept in the order the fetcher sorts
 * it into.
 *
 * @param <E> the kind of system definition
 */
public class SysDefArrayList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param definitions the definitions the list starts with, in their order.
	 */
	public SysDefArrayList(Collection<? extends E> definitions) {
		super(definitions);
	}
}
