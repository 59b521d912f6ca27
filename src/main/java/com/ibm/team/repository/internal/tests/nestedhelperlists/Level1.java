/*
 * Declares a helper node whose unsettable collection list holds Level2 children.
 */
package com.ibm.team.repository.internal.tests.nestedhelperlists;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface Level1 extends Helper {

	List getCollection();

	void unsetCollection();

	boolean isSetCollection();
}
