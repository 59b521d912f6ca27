/*
 * String map whose values are plain string literals, one per encoded key property.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

public class StringMapField extends AbstractMapField<String> {

	public StringMapField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	@Override
	String getValue(final RDFNode o) {
		return o.asLiteral().getString();
	}

	@Override
	void setValue(final Property property, final String value) {
		// Removing first keeps one value per key, and a null value leaves the key deleted.
		this.subject.removeAll(property);
		if (value != null) {
			this.subject.addProperty(property, value);
		}
	}
}
