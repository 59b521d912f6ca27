/*
 * Declares the leaf helper, which carries one unsettable string name and no list.
 */
package com.ibm.team.repository.internal.tests.nestedhelperlists;

import com.ibm.team.repository.common.model.Helper;

public interface Level3 extends Helper {

	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();
}
