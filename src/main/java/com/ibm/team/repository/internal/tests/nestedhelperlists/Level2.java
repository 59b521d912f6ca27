/*
 * Declares the middle helper node, whose unsettable collection list holds Level3 leaves.
 */
package com.ibm.team.repository.internal.tests.nestedhelperlists;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface Level2 extends Helper {

	List getCollection();

	void unsetCollection();

	boolean isSetCollection();
}
