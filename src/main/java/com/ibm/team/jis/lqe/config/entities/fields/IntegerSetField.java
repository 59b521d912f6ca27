/*
 * Keeps a set of integers as separate typed literal statements under one predicate.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class IntegerSetField extends AbstractSetField<Integer> {

	public IntegerSetField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	@Override
	Integer getValue(final RDFNode o) {
		// Each node must be a literal readable as an int.
		return Integer.valueOf(o.asLiteral().getInt());
	}

	@Override
	void addValue(final Integer value) {
		this.subject.addLiteral(this.predicate, value);
	}

	@Override
	void removeValue(final Integer value) {
		// Rebuilds a typed literal for the value so it can match the statement written by
		// addValue; only an exactly matching statement is removed.
		this.subject.getModel().remove(this.subject, this.predicate, ResourceFactory.createTypedLiteral(value));
	}
}
