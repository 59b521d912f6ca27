/*
 * Stores a string-keyed map as one statement per key, each under its own property derived from the
 * field's predicate. The key is URL-encoded and placed between the namespace "predicate/" and the
 * suffix "/key". Reading scans the subject's statements with a namespace filter and decodes each
 * key back. Writing sends every key through setValue, which subclasses implement, and a null value
 * there stands for deleting that key.
 */
package com.ibm.team.jis.lqe.config.entities.fields;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.util.iterator.Filter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractMapField<T> extends AbstractField<Map<String,T>> {

	final protected static String CHARSET = "UTF-8";
	/**
	 * Instance initializers run after the super constructor, so predicate is already set when NS
	 * is computed from it.
	 */
	final protected String NS = this.predicate.getURI() + "/";
	final protected String SUFFIX = "/key";
	final protected int KEY_OFFSET = this.NS.length();
	final protected int KEY_LIMIT = this.SUFFIX.length();

	/**
	 * Keeps only statements on this subject whose predicate URI starts with NS; subclasses can
	 * swap it via getPropertyFilter.
	 */
	final protected Filter<Statement> DEFAULT_FILTER = new Filter<Statement>() {
		@Override
		public boolean accept(final Statement stmt) {
			if (stmt.getSubject().equals(subject) && stmt.getPredicate().getURI().startsWith(NS)) {
				return true;
			} else {
				return false;
			}
		}
	};

	public AbstractMapField(final Resource entity, final Resource type, final String name) {
		super(entity, type, name);
	}

	protected Filter<Statement> getPropertyFilter() {
		return this.DEFAULT_FILTER;
	}

	protected String getKey(final Property property) {
		try {
			final String uri = property.getURI();
			return URLDecoder.decode(uri.substring(this.KEY_OFFSET, uri.length() - this.KEY_LIMIT), CHARSET);
		} catch (final UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * createProperty appends "/" to the predicate URI, which reproduces NS, so getKey can invert
	 * this exactly.
	 */
	protected Property getProperty(final String key) {
		try {
			return createProperty(this.predicate, URLEncoder.encode(key, CHARSET) + this.SUFFIX);
		} catch (final UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	abstract T getValue(final RDFNode o);
	abstract void setValue(final Property property, final T value);

	@Override
	public Map<String, T> get() {
		final Map<String, T> map = new HashMap<String, T>();
		// Results go into a HashMap, so two statements with the same decoded key keep only one
		// value.
		for (final Statement stmt : this.subject.listProperties().filterKeep(getPropertyFilter()).toSet()) {
			map.put(getKey(stmt.getPredicate()), getValue(stmt.getObject()));
		}
		return map;
	}

	@Override
	public void set(Map<String, T> value) {
		// Copies the argument so the caller's map is never changed by the null entries added
		// below.
		value = (value == null ? new HashMap<String, T>() : new HashMap<String, T>(value));
		final Map<String, T> current = get();
		for (final String key : current.keySet()) {
			// Keys stored now but absent from the new map get null, which setValue treats as
			// removal.
			if (!value.containsKey(key)) {
				value.put(key, null);
			}
		}
		for (final String key : value.keySet()) {
			setValue(getProperty(key), value.get(key));
		}
	}

	public void put(final String key, final T value) {
		setValue(getProperty(key), value);
	}

	public void remove(final String key) {
		// Relies on setValue treating a null value as deletion of that key.
		put(key, null);
	}

	public void clear() {
		set(null);
	}
}
