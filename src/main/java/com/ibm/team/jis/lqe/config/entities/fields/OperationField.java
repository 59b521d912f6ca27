/*
 * Links the subject to a single operation resource in the same model, wrapping it as an
 * OperationEntity on read. Setting deletes the old child resources' own statements, then relinks.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.jis.lqe.config.entities.OperationEntity;

public class OperationField extends AbstractField<OperationEntity> {

	public OperationField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	@Override
	public OperationEntity get() {
		return this.subject.hasProperty(this.predicate) ?
			new OperationEntity(this.subject, this.subject.getPropertyResourceValue(this.predicate)) :
			null ;
	}

	@Override
	public void set(final OperationEntity value) {
		// Rejects a child from another model before anything is removed, so a failed call leaves
		// the old value intact.
		if (value != null && !this.subject.getModel().equals(value.getModel())) {
			throw new IllegalArgumentException("child resource must be backed by the same model instance as parent resource");
		}
		for (final Statement stmt : this.subject.listProperties(this.predicate).toSet()) {
			// Deletes every statement about each old child so no orphaned data remains once the
			// link is cut.
			this.subject.getModel().removeAll(stmt.getResource(), null, null);
		}
		this.subject.removeAll(this.predicate);
		if (value != null) {
			this.subject.addProperty(this.predicate, value);
		}
	}
}
