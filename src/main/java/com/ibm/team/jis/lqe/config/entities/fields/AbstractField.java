/*
 * Typed accessors over one RDF property of a subject resource: each field pairs the subject with a
 * predicate and reads or writes its value through the subject's own model. Subclasses define get
 * and set for one Java type, and most of the set methods shown first remove all existing
 * statements for the predicate.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.util.ModelUtil;

public abstract class AbstractField<T> {

	/**
	 * Shared by every field and used only to create Property objects; the statements themselves go
	 * into each subject's model.
	 */
	final static protected Model MODEL = ModelUtil.createDefaultModel();

	final Resource subject;
	final Property predicate;

	protected static Property createProperty(final Resource entity, final String name) {
		return MODEL.createProperty(entity.getURI() + "/", name);
	}

	/**
	 * The predicate comes from the type, not the entity, so all entities of one type share the
	 * same property URI.
	 */
	public AbstractField(final Resource entity, final Resource type, final String name) {
		if (entity == null) {
			throw new IllegalArgumentException("entity must not be null");
		} else if (type == null) {
			throw new IllegalArgumentException("type must not be null");
		} else if (name == null) {
			throw new IllegalArgumentException("name must not be null");
		} else {
			this.subject = entity;
			this.predicate = createProperty(type, name);
		}
	}

	abstract public void set(final T value);
	abstract public T get();

}
