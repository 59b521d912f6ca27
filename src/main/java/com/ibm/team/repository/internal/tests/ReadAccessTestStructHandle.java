/*
 * Handle interface that extends SimpleItemHandle and declares no members.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface ReadAccessTestStructHandle extends SimpleItemHandle {
}
