/*
 * Stores an optional integer as a typed literal on the predicate, replacing any earlier value;
 * absence reads as null.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.Resource;

public class IntegerField extends AbstractField<Integer> {

	public IntegerField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	@Override
	public Integer get() {
		// Boxes the stored literal's int value, and null is returned only when the property is
		// missing.
		return this.subject.hasProperty(this.predicate) ?
			Integer.valueOf(this.subject.getProperty(this.predicate).getInt()) :
			null ;
	}

	@Override
	public void set(final Integer value) {
		this.subject.removeAll(this.predicate);
		if (value != null) {
			this.subject.addLiteral(this.predicate, value);
		}
	}
}
