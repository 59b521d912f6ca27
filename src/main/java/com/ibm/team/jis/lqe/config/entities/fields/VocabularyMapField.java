/*
 * Maps string keys to vocabulary resources held in the same model as the subject.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.jis.lqe.config.entities.VocabularyEntity;

public class VocabularyMapField extends AbstractMapField<VocabularyEntity> {

	public VocabularyMapField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	@Override
	VocabularyEntity getValue(final RDFNode o) {
		// Each stored object must be a resource; it is wrapped together with the subject as
		// parent.
		return new VocabularyEntity(this.subject, o.asResource());
	}

	@Override
	void setValue(final Property property, final VocabularyEntity value) {
		// Rejects a value from another model before any statement is removed.
		if (value != null && !this.subject.getModel().equals(value.getModel())) {
			throw new IllegalArgumentException("child resource must be backed by the same model instance as parent resource");
		}
		// Each old resource under this key has its own statements deleted, so replacing or
		// removing an entry does not leave orphaned data.
		for (final Statement stmt : this.subject.listProperties(property).toSet()) {
			this.subject.getModel().removeAll(stmt.getResource(), null, null);
		}
		this.subject.removeAll(property);
		if (value != null) {
			this.subject.addProperty(property, value);
		}
	}
}
