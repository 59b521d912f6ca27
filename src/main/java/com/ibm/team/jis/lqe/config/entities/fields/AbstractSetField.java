/*
 * Stores an unordered set of values as separate statements with the same subject and predicate.
 * Subclasses convert nodes to values and add or remove single statements. The set operations
 * replace, add, remove or test membership by reading the statements back each time.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractSetField<T> extends AbstractField<Set<T>> {

	public AbstractSetField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	abstract T getValue(final RDFNode o);
	abstract void addValue(final T value);
	abstract void removeValue(final T value);

	@Override
	public Set<T> get() {
		final Set<T> set = new HashSet<T>();
		// Each statement's object is converted; values that convert equal collapse into one set
		// element.
		for (final Statement stmt : this.subject.listProperties(this.predicate).toSet()) {
			set.add(getValue(stmt.getObject()));
		}
		return set;
	}

	@Override
	public void set(final Set<T> values) {
		// All existing values are dropped before the new ones are added; null leaves the set
		// empty.
		this.subject.removeAll(this.predicate);
		if (values == null) {
			return;
		} else {
			for (final T value : values) {
				addValue(value);
			}
		}
	}

	public void add(final T value) {
		addValue(value);
	}

	public void remove(final T value) {
		removeValue(value);
	}

	public boolean contains(final T value) {
		// Rebuilds the whole set from the model on every call.
		return get().contains(value);
	}

	public void clear() {
		set(null);
	}
}
