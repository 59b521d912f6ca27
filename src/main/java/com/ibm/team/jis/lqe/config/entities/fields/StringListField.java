/*
 * Keeps an ordered list of strings as plain literals, using the list storage of its parent.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class StringListField extends AbstractListField<String> {

	public StringListField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	@Override
	String getValue(final RDFNode o) {
		// Members must be literals; their lexical form becomes the string.
		return o.asLiteral().getString();
	}

	@Override
	RDFNode getValue(final String value) {
		return ResourceFactory.createPlainLiteral(value);
	}
}
