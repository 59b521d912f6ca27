/*
 * Stores a URI string as a resource reference on the predicate and returns that resource's URI;
 * null removes it.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class ResourceField extends AbstractField<String> {

	public ResourceField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	@Override
	public String get() {
		return this.subject.hasProperty(this.predicate) ? this.subject.getPropertyResourceValue(this.predicate).getURI() : null;
	}

	@Override
	public void set(final String value) {
		this.subject.removeAll(this.predicate);
		if (value != null) {
			// The string is used as a resource URI, not as a literal.
			this.subject.addProperty(this.predicate, ResourceFactory.createResource(value));
		}
	}
}
