/*
 * Query model for IndexEntry items that combines one string field, subjectId, with seven
 * references: five triple collections, a resource and an indexer. The string field is built
 * eagerly in initProperties, while each reference is built on first access by its accessor under
 * the lock on this. getReference maps each reference name to that accessor, so lookups by name and
 * by method share one child. The five triple references pass false to setSingleValueRef when
 * created; resource and indexer do not.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseIndexEntryQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class IndexEntryQueryModelImpl extends SimpleItemQueryModelImpl implements BaseIndexEntryQueryModel.ManyIndexEntryQueryModel, BaseIndexEntryQueryModel.IndexEntryQueryModel {

	public IndexEntryQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("IndexEntry", "com.ibm.team.jrs");
	}

	private StringTripleQueryModelImpl internalStringTriples;

	private TimestampTripleQueryModelImpl internalTimestampTriples;

	private BooleanTripleQueryModelImpl internalBooleanTriples;

	private IntegerTripleQueryModelImpl internalIntegerTriples;

	private UrlTripleQueryModelImpl internalUrlTriples;

	/**
	 * Unlike the references, subjectId is not lazy: it stays null until initProperties assigns it.
	 */
	private StringField subjectId;

	private ResourceQueryModelImpl resource;

	private IndexerQueryModelImpl indexer;

	/**
	 * The five triple accessors share one pattern: on the first call the typed triple model is
	 * created on this model's _implementation with its field name, setSingleValueRef(false) is
	 * applied, and the instance is kept for later calls.
	 */
	public StringTripleQueryModelImpl internalStringTriples() {
		synchronized (this) {
			if (this.internalStringTriples == null) {
				this.internalStringTriples = new StringTripleQueryModelImpl(_implementation, "internalStringTriples");
				getImplementation(this.internalStringTriples).setSingleValueRef(false);
			}
			return this.internalStringTriples;
		}
	}

	public TimestampTripleQueryModelImpl internalTimestampTriples() {
		synchronized (this) {
			if (this.internalTimestampTriples == null) {
				this.internalTimestampTriples = new TimestampTripleQueryModelImpl(_implementation, "internalTimestampTriples");
				getImplementation(this.internalTimestampTriples).setSingleValueRef(false);
			}
			return this.internalTimestampTriples;
		}
	}

	public BooleanTripleQueryModelImpl internalBooleanTriples() {
		synchronized (this) {
			if (this.internalBooleanTriples == null) {
				this.internalBooleanTriples = new BooleanTripleQueryModelImpl(_implementation, "internalBooleanTriples");
				getImplementation(this.internalBooleanTriples).setSingleValueRef(false);
			}
			return this.internalBooleanTriples;
		}
	}

	public IntegerTripleQueryModelImpl internalIntegerTriples() {
		synchronized (this) {
			if (this.internalIntegerTriples == null) {
				this.internalIntegerTriples = new IntegerTripleQueryModelImpl(_implementation, "internalIntegerTriples");
				getImplementation(this.internalIntegerTriples).setSingleValueRef(false);
			}
			return this.internalIntegerTriples;
		}
	}

	public UrlTripleQueryModelImpl internalUrlTriples() {
		synchronized (this) {
			if (this.internalUrlTriples == null) {
				this.internalUrlTriples = new UrlTripleQueryModelImpl(_implementation, "internalUrlTriples");
				getImplementation(this.internalUrlTriples).setSingleValueRef(false);
			}
			return this.internalUrlTriples;
		}
	}

	public StringField subjectId() {
		return this.subjectId;
	}

	/**
	 * resource and indexer are created without a setSingleValueRef call, so they keep whatever
	 * their constructors set, unlike the five triple references above.
	 */
	public ResourceQueryModelImpl resource() {
		synchronized (this) {
			if (this.resource == null) {
				this.resource = new ResourceQueryModelImpl(_implementation, "resource");
			}
			return this.resource;
		}
	}

	public IndexerQueryModelImpl indexer() {
		synchronized (this) {
			if (this.indexer == null) {
				this.indexer = new IndexerQueryModelImpl(_implementation, "indexer");
			}
			return this.indexer;
		}
	}

	/**
	 * Mixes reference and field registration: first the five triple names, then subjectId into
	 * both allFieldNames and allFields, then resource and indexer. Reference names must match the
	 * literals in getReference, or the lookup falls to super.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		allReferenceNames.add("internalStringTriples");
		allReferenceNames.add("internalTimestampTriples");
		allReferenceNames.add("internalBooleanTriples");
		allReferenceNames.add("internalIntegerTriples");
		allReferenceNames.add("internalUrlTriples");
		this.subjectId = new StringField(_implementation, "subjectId");
		allFieldNames.add("subjectId");
		allFields.put("subjectId", this.subjectId);
		allReferenceNames.add("resource");
		allReferenceNames.add("indexer");
	}

	/**
	 * Tests names in the order they are registered; for example getReference("indexer") fails six
	 * checks and then returns indexer(), while subjectId, a field rather than a reference, reaches
	 * super.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("internalStringTriples".equals(name)) {
			return internalStringTriples();
		}
		if ("internalTimestampTriples".equals(name)) {
			return internalTimestampTriples();
		}
		if ("internalBooleanTriples".equals(name)) {
			return internalBooleanTriples();
		}
		if ("internalIntegerTriples".equals(name)) {
			return internalIntegerTriples();
		}
		if ("internalUrlTriples".equals(name)) {
			return internalUrlTriples();
		}
		if ("resource".equals(name)) {
			return resource();
		}
		if ("indexer".equals(name)) {
			return indexer();
		}
		return super.getReference(name);
	}

}
