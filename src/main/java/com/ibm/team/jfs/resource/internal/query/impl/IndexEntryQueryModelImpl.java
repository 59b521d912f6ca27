/*
 * Query model for index entries. It links one entry to a resource and an indexer, and to five
 * collections of triples whose object is a string, timestamp, boolean, integer or URL. Only
 * subjectId is a direct field built in initProperties. Every other property is a reference whose
 * model is created lazily, under a lock on this instance, by its accessor. getReference maps each
 * registered reference name to the matching accessor, so lookup by name and direct calls share one
 * instance per reference.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseIndexEntryQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * IndexEntryQueryModelImpl - query model class for IndexEntryQueryModel
 */
public class IndexEntryQueryModelImpl extends SimpleItemQueryModelImpl  implements BaseIndexEntryQueryModel.ManyIndexEntryQueryModel, BaseIndexEntryQueryModel.IndexEntryQueryModel {
	
	/**
	 * The five triple collections below all follow the same pattern: null until first access, then
	 * created once and flagged as not single-valued.
	 */
	private StringTripleQueryModelImpl internalStringTriples;
	private TimestampTripleQueryModelImpl internalTimestampTriples;
	private BooleanTripleQueryModelImpl internalBooleanTriples;
	private IntegerTripleQueryModelImpl internalIntegerTriples;
	private UrlTripleQueryModelImpl internalUrlTriples;
	/**
	 * The only eager property of this class, assigned in initProperties. The triple models also
	 * declare their own subjectId fields.
	 */
	private StringField subjectId;
	/**
	 * Unlike the triple collections, resource and indexer are left with the default single-value
	 * setting.
	 */
	private ResourceQueryModelImpl resource;
	private IndexerQueryModelImpl indexer;
	
	public IndexEntryQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("IndexEntry", "com.ibm.team.jfs.resource");
	}

	public StringTripleQueryModelImpl internalStringTriples() {
		synchronized (this) {
			// The null check and the assignment share the lock on this, so two threads calling
			// concurrently cannot each create and keep a different model.
			if (internalStringTriples == null) {
				internalStringTriples = new StringTripleQueryModelImpl(_implementation, "internalStringTriples");
				// Marks the string triples as a collection. The same call appears in each of the
				// other four triple accessors.
				getImplementation(internalStringTriples).setSingleValueRef(false);
			}
			return internalStringTriples;
		}
	}

	public TimestampTripleQueryModelImpl internalTimestampTriples() {
		synchronized (this) {
			if (internalTimestampTriples == null) {
				internalTimestampTriples = new TimestampTripleQueryModelImpl(_implementation, "internalTimestampTriples");
				getImplementation(internalTimestampTriples).setSingleValueRef(false);
			}
			return internalTimestampTriples;
		}
	}

	public BooleanTripleQueryModelImpl internalBooleanTriples() {
		synchronized (this) {
			if (internalBooleanTriples == null) {
				internalBooleanTriples = new BooleanTripleQueryModelImpl(_implementation, "internalBooleanTriples");
				getImplementation(internalBooleanTriples).setSingleValueRef(false);
			}
			return internalBooleanTriples;
		}
	}

	public IntegerTripleQueryModelImpl internalIntegerTriples() {
		synchronized (this) {
			if (internalIntegerTriples == null) {
				internalIntegerTriples = new IntegerTripleQueryModelImpl(_implementation, "internalIntegerTriples");
				getImplementation(internalIntegerTriples).setSingleValueRef(false);
			}
			return internalIntegerTriples;
		}
	}

	public UrlTripleQueryModelImpl internalUrlTriples() {
		synchronized (this) {
			if (internalUrlTriples == null) {
				internalUrlTriples = new UrlTripleQueryModelImpl(_implementation, "internalUrlTriples");
				getImplementation(internalUrlTriples).setSingleValueRef(false);
			}
			return internalUrlTriples;
		}
	}

	public StringField subjectId() {
		return subjectId;
	}

	public ResourceQueryModelImpl resource() {
		synchronized (this) {
			// Built without a setSingleValueRef call, so this reference keeps whatever setting the
			// model has after construction.
			if (resource == null) {
				resource = new ResourceQueryModelImpl(_implementation, "resource");
			}
			return resource;
		}
	}

	public IndexerQueryModelImpl indexer() {
		synchronized (this) {
			if (indexer == null) {
				indexer = new IndexerQueryModelImpl(_implementation, "indexer");
			}
			return indexer;
		}
	}

	/**
	 * Reference names and the single field name are registered in declaration order. Because of
	 * this, allReferenceNames ends with the five triple names followed by resource and indexer.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		allReferenceNames.add("internalStringTriples");
		allReferenceNames.add("internalTimestampTriples");
		allReferenceNames.add("internalBooleanTriples");
		allReferenceNames.add("internalIntegerTriples");
		allReferenceNames.add("internalUrlTriples");
		// subjectId is the only entry that goes into allFieldNames and allFields; references
		// appear only in allReferenceNames.
		subjectId = new StringField(_implementation, "subjectId");
		allFieldNames.add("subjectId");
		allFields.put("subjectId", subjectId);
		allReferenceNames.add("resource");
		allReferenceNames.add("indexer");
	}

	/**
	 * Checks the seven reference names in turn; the first match returns its lazily built model.
	 * For example, "indexer" fails six tests and then returns indexer().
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
		// Names not handled above, including null, are passed to SimpleItemQueryModelImpl.
		return super.getReference(name);
	}
}
