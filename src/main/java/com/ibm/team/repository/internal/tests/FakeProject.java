/*
 * Simple item type with no features beyond SimpleItem and its handle.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.SimpleItem;

public interface FakeProject extends SimpleItem, FakeProjectHandle
{

}
