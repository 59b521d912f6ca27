/*
 * Stores an optional long as a typed literal on the predicate, replacing any previous value; a
 * missing property reads as null.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.Resource;

public class LongField extends AbstractField<Long> {

	public LongField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	@Override
	public Long get() {
		return this.subject.hasProperty(this.predicate) ?
			Long.valueOf(this.subject.getProperty(this.predicate).getLong()) :
			null ;
	}

	@Override
	public void set(final Long value) {
		this.subject.removeAll(this.predicate);
		if (value != null) {
			this.subject.addLiteral(this.predicate, value);
		}
	}
}
