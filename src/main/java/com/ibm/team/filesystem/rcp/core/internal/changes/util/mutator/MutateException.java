/*
 * Wraps a TeamRepositoryException with the model mutator or mutators it concerns, so a handler can
 * find them through getMutators.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.Collections;

public class MutateException extends TeamRepositoryException {

	private static final long serialVersionUID = -2917819764211056696L;

	private Collection<IModelMutator> mutators;

	public MutateException(IModelMutator mutator, TeamRepositoryException cause) {
		super(cause);
		// A single mutator is kept as a one-element immutable collection.
		this.mutators = Collections.singleton(mutator);
	}

	public MutateException(Collection<IModelMutator> mutators,	TeamRepositoryException e) {
		super(e);
		// The caller's collection is stored by reference.
		this.mutators = mutators;
	}

	public Collection<IModelMutator> getMutators() {
		return mutators;
	}
    /**
     * The cast holds because both constructors pass a TeamRepositoryException as the cause.
     */
    @Override
    public TeamRepositoryException getCause() {
    	return (TeamRepositoryException) super.getCause();
    }

}
