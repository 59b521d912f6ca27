package com.ibm.team.scm.service.internal;

import java.util.Collection;

import com.ibm.team.scm.common.internal.StateSelection;

/**
 * The changes made to a configuration's state selections, once they are final: the selections
 * added, removed and modified.
 */
public interface IFinalizedStateSelections {

	Collection<StateSelection> getAdditions();

	Collection<StateSelection> getDeletions();

	Collection<StateSelection> getModifications();
}
