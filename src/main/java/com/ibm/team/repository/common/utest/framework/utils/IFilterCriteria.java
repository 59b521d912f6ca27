package com.ibm.team.repository.common.utest.framework.utils;

import java.io.Serializable;

/**
 * Provides an interface for filtering through collections of objects.
 */
public interface IFilterCriteria extends Serializable {
	
	/**
	 * Tests whether the payload satisfies the filter criteria.
	 * @param payload The object to test
	 * @return true if the object matches the filter criteria, otherwise false.
	 */
	public boolean satisfies(Object payload);
	
}
