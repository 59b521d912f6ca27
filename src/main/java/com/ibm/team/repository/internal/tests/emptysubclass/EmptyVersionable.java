/*
 * Declares no members of its own; it joins UnmanagedItem with its EmptyVersionableHandle type.
 */
package com.ibm.team.repository.internal.tests.emptysubclass;

import com.ibm.team.repository.common.model.UnmanagedItem;

public interface EmptyVersionable extends UnmanagedItem, EmptyVersionableHandle {
}
