/*
 * Declares no members of its own; it joins SimpleItem with its EmptySimpleItemHandle type.
 */
package com.ibm.team.repository.internal.tests.emptysubclass;

import com.ibm.team.repository.common.model.SimpleItem;

public interface EmptySimpleItem extends SimpleItem, EmptySimpleItemHandle {
}
