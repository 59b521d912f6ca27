/*
 * Keeps a set of strings as plain literal statements under one predicate.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class StringSetField extends AbstractSetField<String> {

	public StringSetField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	@Override
	String getValue(final RDFNode o) {
		return o.asLiteral().getString();
	}

	@Override
	void addValue(final String value) {
		this.subject.addProperty(this.predicate, value);
	}

	@Override
	void removeValue(final String value) {
		// Builds a plain literal for the removal so it can match the value that addValue stored.
		this.subject.getModel().remove(this.subject, this.predicate, ResourceFactory.createPlainLiteral(value));
	}
}
