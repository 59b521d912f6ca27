/*
 * Stores an ordered list of values as an RDF collection hanging off one property of the subject.
 * Subclasses convert between Java values and RDF nodes in both directions. Reading maps each list
 * member back through that conversion. Writing tears down the old collection and its resource
 * members, then appends the new values one at a time through add.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.Map1;

import java.util.Collections;
import java.util.List;

public abstract class AbstractListField<T> extends AbstractField<List<T>> {

	public AbstractListField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	/**
	 * Converts a list member to its Java value; the overload below converts back for writing.
	 */
	abstract T getValue(final RDFNode o);
	abstract RDFNode getValue(final T value);

	@Override
	public List<T> get() {
		// A subject without the property reads as an empty immutable list rather than null.
		if (!this.subject.hasProperty(this.predicate)) {
			return Collections.emptyList();
		} else {
			final List<T> list = subject.getPropertyResourceValue(this.predicate)
					.as(RDFList.class).mapWith(new Map1<RDFNode, T>() {
						@Override
						public T map1(RDFNode o) {
							return getValue(o);
						}
					}).toList();
			return list;
		}
	}

	@Override
	public void set(final List<T> values) {
		// Resource members have their own statements deleted first, because removeList only
		// removes the list cells and would leave those statements behind.
		if (this.subject.hasProperty(this.predicate)) {
			final RDFList curList = this.subject.getPropertyResourceValue(this.predicate).as(RDFList.class);
			/* remove the statements of existing resource entries */
			for (final RDFNode o : curList.asJavaList()) {
				if (o.isResource()) {
					this.subject.getModel().removeAll(o.asResource(), null, null);
				}
			}
			curList.removeList();
		}
		// Drops the link to the old list head; a null argument stops here and leaves the field
		// empty.
		this.subject.removeAll(this.predicate);
		if (values == null) {
			return;
		}
		for (final T value : values) {
			add(value);
		}
	}

	public void add(final T value) {
		final RDFNode o = getValue(value);
		// Appends to the existing list when there is one; otherwise a new one-element list is
		// created and linked.
		if (this.subject.hasProperty(this.predicate)) {
			subject.getPropertyResourceValue(this.predicate).as(RDFList.class).add(o);
		} else {
			this.subject.addProperty(this.predicate, this.subject.getModel().createList(new RDFNode[] { o }));
		}
	}

	public void clear() {
		set(null);
	}
}
