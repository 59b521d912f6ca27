package com.ibm.team.vvc.shared.core.models;

/**
 * One subspace of a configuration space, embedded in the space's subspace list.
 */
public class Subspace extends Embeddable {

	public Subspace() {
		super(false);
	}
}
