/*
 * Declares no members; it is a distinct handle type that extends SimpleItemHandle alone.
 */
package com.ibm.team.repository.internal.tests.emptysubclass;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface EmptySimpleItemHandle extends SimpleItemHandle {
}
