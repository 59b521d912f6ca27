/*
 * Describes the queryable properties of a Version item. String, boolean and date-time fields are
 * built in initProperties, and two references, configuration and changeSet, are both modelled by
 * ConfigurationQueryModelImpl and built lazily. Reference names are registered before any scalar
 * field, and getReference maps each name back to its model. Scalar getters return null until
 * initProperties has run.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseVersionQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class VersionQueryModelImpl extends SimpleItemQueryModelImpl
		implements BaseVersionQueryModel.ManyVersionQueryModel, BaseVersionQueryModel.VersionQueryModel {
	
	private ConfigurationQueryModelImpl configuration;
	/**
	 * changeSet uses the same model class as configuration; the two differ only in the reference
	 * name passed on construction.
	 */
	private ConfigurationQueryModelImpl changeSet;
	private StringField concept;
	private StringField version;
	private StringField storage;
	private BooleanField isCurrent;
	private BooleanField isDeleted;
	private BooleanField isUnreferenced;
	private DateTimeField creationTime;

	/**
	 * Marks the inherited implementation with the item type "Version", in the same namespace that
	 * Resource uses.
	 */
	public VersionQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Version", "com.ibm.team.jfs.resource");
	}
	
	/**
	 * Built on the first call under a lock on this, after which the same instance is returned;
	 * changeSet follows the same pattern.
	 */
	public ConfigurationQueryModelImpl configuration() {
		synchronized (this) {
			if (configuration == null) {
				configuration = new ConfigurationQueryModelImpl(_implementation, "configuration");
			}
			return configuration;
		}
	}
	
	public ConfigurationQueryModelImpl changeSet() {
		synchronized (this) {
			if (changeSet == null) {
				changeSet = new ConfigurationQueryModelImpl(_implementation, "changeSet");
			}
			return changeSet;
		}
	}
	
	public StringField concept() {
		return concept;
	}
	
	public StringField version() {
		return version;
	}
	
	public StringField storage() {
		return storage;
	}
	
	public BooleanField isCurrent() {
		return isCurrent;
	}
	
	public BooleanField isDeleted() {
		return isDeleted;
	}
	
	public BooleanField isUnreferenced() {
		return isUnreferenced;
	}
	
	public DateTimeField creationTime() {
		return creationTime;
	}
	
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// Only the names of the two references are recorded; their models are not put in allFields
		// and are created later through getReference.
		allReferenceNames.add("configuration");
		allReferenceNames.add("changeSet");
		concept = new StringField(_implementation, "concept");
		allFieldNames.add("concept");
		allFields.put("concept", concept);
		version = new StringField(_implementation, "version");
		allFieldNames.add("version");
		allFields.put("version", version);
		storage = new StringField(_implementation, "storage");
		allFieldNames.add("storage");
		allFields.put("storage", storage);
		isCurrent = new BooleanField(_implementation, "isCurrent");
		allFieldNames.add("isCurrent");
		allFields.put("isCurrent", isCurrent);
		isDeleted = new BooleanField(_implementation, "isDeleted");
		allFieldNames.add("isDeleted");
		allFields.put("isDeleted", isDeleted);
		isUnreferenced = new BooleanField(_implementation, "isUnreferenced");
		allFieldNames.add("isUnreferenced");
		allFields.put("isUnreferenced", isUnreferenced);
		creationTime = new DateTimeField(_implementation, "creationTime");
		allFieldNames.add("creationTime");
		allFields.put("creationTime", creationTime);
	}
	
	/**
	 * Resolves "configuration" or "changeSet" to its lazily built model; for example,
	 * getReference("changeSet") creates that model on first use. Any other name falls through to
	 * the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("configuration".equals(name)) {
			return configuration();
		} else if ("changeSet".equals(name)) {
			return changeSet();
		}
		return super.getReference(name);
	}

}
