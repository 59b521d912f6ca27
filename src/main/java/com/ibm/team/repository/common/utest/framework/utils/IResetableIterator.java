package com.ibm.team.repository.common.utest.framework.utils;

import java.util.Iterator;

/**
 * Lets a caller walk the same elements again without asking for a new iterator.
 */
public interface IResetableIterator<E> extends Iterator<E> {

	/**
	 * Resets the iterator to start again.  
	 */
	public void reset();
	
}
