/*
 * Decides per change set whether it is excluded, and reports whether all were discarded.
 */
package com.ibm.team.filesystem.ide.ui.internal.logical;

import com.ibm.team.scm.common.IChangeSet;

public interface IChangeSetFilter {

	public abstract boolean excludeChangeSet(IChangeSet changeSet);

	public abstract boolean allDiscarded();

}
