/*
 * Stores an optional string as a literal on the predicate, replacing any previous value; a missing
 * property reads as null.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.Resource;

public class StringField extends AbstractField<String> {

	public StringField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	@Override
	public String get() {
		return this.subject.hasProperty(this.predicate) ? this.subject.getProperty(this.predicate).getString() : null;
	}

	@Override
	public void set(final String value) {
		this.subject.removeAll(this.predicate);
		if (value != null) {
			this.subject.addProperty(this.predicate, value);
		}
	}
}
