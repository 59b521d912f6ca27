/*
 * Stores an optional boolean literal on the subject's predicate.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.Resource;

public class BooleanField extends AbstractField<Boolean> {

	public BooleanField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	@Override
	public Boolean get() {
		// True only when a true literal is present, so both an absent value and false read as
		// false, never null.
		return this.subject.hasLiteral(this.predicate, true);
	}

	@Override
	public void set(final Boolean value) {
		this.subject.removeAll(this.predicate);
		if (value != null) {
			this.subject.addLiteral(this.predicate, value);
		}
	}
}
