/*
 * Marks snapshots that also expose their repository context handle.
 */
package com.ibm.team.filesystem.client.internal.snapshot;

import com.ibm.team.scm.common.IContextHandle;

public abstract class ContextSnapshot extends AbstractSnapshot {

	public abstract IContextHandle getContextHandle();
}
