package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfResourceId;

import java.util.UUID;

/**
 * A model that lives inside another one (an event inside a scope event log, a compare provider
 * inside a provider list, a subspace inside a space). It is identified by its own id, which is
 * also its resource URI when it is written as RDF, and the store ties it to the model that holds
 * it through owner.
 */
public abstract class Embeddable {

	private static final String ID_PREFIX = "urn:uuid:"; //$NON-NLS-1$

	@RdfResourceId
	protected String id;

	/**
	 * Id of the model that holds this one; set by the store when it writes the holder.
	 */
	public String owner;

	protected Embeddable(boolean genId) {
		if (genId) {
			genId();
		}
	}

	/**
	 * Gives this object a new id, unique across calls and servers.
	 */
	public void genId() {
		id = ID_PREFIX + UUID.randomUUID().toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
