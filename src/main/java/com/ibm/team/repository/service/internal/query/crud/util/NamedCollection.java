package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;

/**
 * A collection whose elements are found by their names; what an index-keeping
 * iterator needs of it.
 */
public interface NamedCollection {

	public Iterator iterator();

	public int size();
}
