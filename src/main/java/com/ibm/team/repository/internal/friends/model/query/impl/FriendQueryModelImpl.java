/*
 * Builds the concrete query paths for Friend items on top of the simple-item base model. The five
 * scalar fields are created eagerly in initProperties, which also registers them by name. The
 * eight extension references only have their names registered there; their models are created on
 * first use by the synchronized accessors. getReference then maps a reference name to its
 * accessor. The result is that field and reference names come from one place, and each reference
 * model is created once per instance.
 */
package com.ibm.team.repository.internal.friends.model.query.impl;

import com.ibm.team.repository.internal.friends.model.query.BaseFriendQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Implements both the single and the many Friend interface, so the same class backs ROOT and any
 * many-valued Friend reference.
 */
public class FriendQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements BaseFriendQueryModel.ManyFriendQueryModel, BaseFriendQueryModel.FriendQueryModel {

	/**
	 * Scalar field nodes stay null until initProperties assigns them, so the getters return null
	 * if they are called earlier.
	 */
	private com.ibm.team.repository.common.internal.querypath.StringField title;
	private com.ibm.team.repository.common.internal.querypath.StringField id;
	private com.ibm.team.repository.common.internal.querypath.StringField rootServicesLocation;
	private com.ibm.team.repository.common.internal.querypath.BooleanField internal;
	private com.ibm.team.repository.common.internal.querypath.StringField hostConsumerKey;
	/**
	 * Extension reference models stay null until their accessor first runs; after that the field
	 * holds the one instance that every later call returns.
	 */
	private com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
	private com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl booleanExtensions;
	private com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl intExtensions;
	private com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
	private com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl longExtensions;
	private com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
	private com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl stringExtensions;
	private com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl timestampExtensions;

	/**
	 * Passes the parent path and this model's field name to the superclass, then tags the
	 * implementation with the item type name and its namespace, so queries built from this model
	 * target Friend items.
	 */
	public FriendQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Friend", "com.ibm.team.repository.friends");
	}
	
	/**
	 * The getters narrow the interface return types (for example IStringField to StringField) by
	 * covariant override, giving callers inside the package the concrete class.
	 */
	@Override
	public com.ibm.team.repository.common.internal.querypath.StringField title() {
		return title;
	}
	
	@Override
	public com.ibm.team.repository.common.internal.querypath.StringField id() {
		return id;
	}
	
	@Override
	public com.ibm.team.repository.common.internal.querypath.StringField rootServicesLocation() {
		return rootServicesLocation;
	}
	
	@Override
	public com.ibm.team.repository.common.internal.querypath.BooleanField internal() {
		return internal;
	}
	
	@Override
	public com.ibm.team.repository.common.internal.querypath.StringField hostConsumerKey() {
		return hostConsumerKey;
	}
	
	@Override
	public com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
		// Locking on this makes check-then-create atomic. Without it, two threads calling for the
		// first time could each build a model, and one caller would keep a node that is no longer
		// referenced by this instance.
		synchronized (this) {
			if (this.bigDecimalExtensions == null) {
				// Uses the shared _implementation as the parent extent and the same name that
				// initProperties records in allReferenceNames, so the name-based lookup and the
				// direct call give the same node.
				this.bigDecimalExtensions = new com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl(this._implementation, "bigDecimalExtensions");
				// Marks the reference as many-valued, which matches the Many* return type declared
				// in the interface.
				getImplementation(this.bigDecimalExtensions).setSingleValueRef(false);
			}
			return this.bigDecimalExtensions;
		}
	}
	
	@Override
	public com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl booleanExtensions() {
		synchronized (this) {
			if (this.booleanExtensions == null) {
				this.booleanExtensions = new com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl(this._implementation, "booleanExtensions");
				getImplementation(this.booleanExtensions).setSingleValueRef(false);
			}
			return this.booleanExtensions;
		}
	}
	
	@Override
	public com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl intExtensions() {
		synchronized (this) {
			if (this.intExtensions == null) {
				this.intExtensions = new com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl(this._implementation, "intExtensions");
				getImplementation(this.intExtensions).setSingleValueRef(false);
			}
			return this.intExtensions;
		}
	}
	
	@Override
	public com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
		synchronized (this) {
			if (this.largeStringExtensions == null) {
				this.largeStringExtensions = new com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl(this._implementation, "largeStringExtensions");
				getImplementation(this.largeStringExtensions).setSingleValueRef(false);
			}
			return this.largeStringExtensions;
		}
	}
	
	@Override
	public com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl longExtensions() {
		synchronized (this) {
			if (this.longExtensions == null) {
				this.longExtensions = new com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl(this._implementation, "longExtensions");
				getImplementation(this.longExtensions).setSingleValueRef(false);
			}
			return this.longExtensions;
		}
	}
	
	@Override
	public com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
		synchronized (this) {
			if (this.mediumStringExtensions == null) {
				this.mediumStringExtensions = new com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl(this._implementation, "mediumStringExtensions");
				getImplementation(this.mediumStringExtensions).setSingleValueRef(false);
			}
			return this.mediumStringExtensions;
		}
	}
	
	@Override
	public com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl stringExtensions() {
		synchronized (this) {
			if (this.stringExtensions == null) {
				this.stringExtensions = new com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl(this._implementation, "stringExtensions");
				getImplementation(this.stringExtensions).setSingleValueRef(false);
			}
			return this.stringExtensions;
		}
	}
	
	@Override
	public com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl timestampExtensions() {
		synchronized (this) {
			if (this.timestampExtensions == null) {
				this.timestampExtensions = new com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl(this._implementation, "timestampExtensions");
				getImplementation(this.timestampExtensions).setSingleValueRef(false);
			}
			return this.timestampExtensions;
		}
	}
	

	/**
	 * Calls the superclass first so the inherited properties are listed ahead of Friend's own.
	 * Each scalar field is then created, added to the ordered name list and put in the
	 * name-to-field map under the same string. Reference names are only appended here, because
	 * their models are built lazily. If a field is renamed, its constructor argument, its list
	 * entry and its map key must all change together.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.title = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "title");
		allFieldNames.add("title");
		allFields.put("title", this.title);
		this.id = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "id");
		allFieldNames.add("id");
		allFields.put("id", this.id);
		this.rootServicesLocation = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "rootServicesLocation");
		allFieldNames.add("rootServicesLocation");
		allFields.put("rootServicesLocation", this.rootServicesLocation);
		this.internal = new com.ibm.team.repository.common.internal.querypath.BooleanField(_implementation, "internal");
		allFieldNames.add("internal");
		allFields.put("internal", this.internal);
		this.hostConsumerKey = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "hostConsumerKey");
		allFieldNames.add("hostConsumerKey");
		allFields.put("hostConsumerKey", this.hostConsumerKey);
		// Only the names are recorded here; calling the accessors would create all eight reference
		// models up front instead of on demand.
		allReferenceNames.add("bigDecimalExtensions");
		allReferenceNames.add("booleanExtensions");
		allReferenceNames.add("intExtensions");
		allReferenceNames.add("largeStringExtensions");
		allReferenceNames.add("longExtensions");
		allReferenceNames.add("mediumStringExtensions");
		allReferenceNames.add("stringExtensions");
		allReferenceNames.add("timestampExtensions");
	}

	/**
	 * Resolves a reference name to its lazily created model. For example, "intExtensions" routes
	 * to intExtensions(), which builds the node on the first call and returns that same node every
	 * time after.
	 */
	@Override
	protected com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel getReference(String name) {
		if ("bigDecimalExtensions".equals(name)) {
			return bigDecimalExtensions();
		}
		if ("booleanExtensions".equals(name)) {
			return booleanExtensions();
		}
		if ("intExtensions".equals(name)) {
			return intExtensions();
		}
		if ("largeStringExtensions".equals(name)) {
			return largeStringExtensions();
		}
		if ("longExtensions".equals(name)) {
			return longExtensions();
		}
		if ("mediumStringExtensions".equals(name)) {
			return mediumStringExtensions();
		}
		if ("stringExtensions".equals(name)) {
			return stringExtensions();
		}
		if ("timestampExtensions".equals(name)) {
			return timestampExtensions();
		}
		// Any name not matched above, including a null name (the equals calls are on the
		// constants), falls through to the inherited references.
		return super.getReference(name);
	}
}
