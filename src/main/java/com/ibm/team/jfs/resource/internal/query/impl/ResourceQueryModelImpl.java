/*
 * Describes the queryable properties of a Resource item for building query paths. String, boolean
 * and date-time fields are created in initProperties, while the creator and ancestors references
 * are created lazily on first request. Each scalar field is registered both by name and by object,
 * each reference only by name, and getReference maps a reference name back to its model. Scalar
 * getters return whatever initProperties stored, so they yield null if called before it has run.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseResourceQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;

import java.util.List;
import java.util.Map;

public class ResourceQueryModelImpl extends AuditableQueryModelImpl
		implements BaseResourceQueryModel.ManyResourceQueryModel, BaseResourceQueryModel.ResourceQueryModel {
	
	private StringField uri;
	private StringField contentType;
	private BooleanField archived;
	private StringField contextUri;
	private ContributorQueryModelImpl creator;
	private DateTimeField created;
	private AncestorQueryModelImpl ancestors;
	private StringField mergePredecessorUri;
	private StringField copiedFromUri;
	private StringField changeId;

	/**
	 * The item type name "Resource" and its namespace are set on the inherited implementation
	 * object once the superclass constructor has finished.
	 */
	public ResourceQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Resource", "com.ibm.team.jfs.resource");
	}
	
	public StringField uri() {
		return uri;
	}
	
	public StringField contentType() {
		return contentType;
	}
	
	public BooleanField archived() {
		return archived;
	}
	
	public StringField contextUri() {
		return contextUri;
	}
	
	/**
	 * Builds the creator model on the first call and returns that same instance afterwards;
	 * locking on this keeps two threads from each creating one.
	 */
	public ContributorQueryModelImpl creator() {
		synchronized (this) {
			if (creator == null) {
				creator = new ContributorQueryModelImpl(_implementation, "creator");
			}
			return creator;
		}
	}
	
	public DateTimeField created() {
		return created;
	}
	
	public AncestorQueryModelImpl ancestors() {
		synchronized (this) {
			if (ancestors == null) {
				ancestors = new AncestorQueryModelImpl(_implementation, "ancestors");
				// Unlike creator, ancestors is flagged as not single-valued, so this reference is
				// treated as many-valued.
				getImplementation(ancestors).setSingleValueRef(false);
			}
			return ancestors;
		}
	}
	
	public StringField mergePredecessorUri() {
		return mergePredecessorUri;
	}
	
	public StringField copiedFromUri() {
		return copiedFromUri;
	}
	
	public StringField changeId() {
		return changeId;
	}
	
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// The superclass registers the inherited properties first, so its names precede these in
		// allFieldNames.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		uri = new StringField(_implementation, "uri");
		allFieldNames.add("uri");
		allFields.put("uri", uri);
		contentType = new StringField(_implementation, "contentType");
		allFieldNames.add("contentType");
		allFields.put("contentType", contentType);
		archived = new BooleanField(_implementation, "archived");
		allFieldNames.add("archived");
		allFields.put("archived", archived);
		contextUri = new StringField(_implementation, "contextUri");
		allFieldNames.add("contextUri");
		allFields.put("contextUri", contextUri);
		// Only the name is recorded for creator; no object goes into allFields, and its model is
		// produced later through getReference.
		allReferenceNames.add("creator");
		created = new DateTimeField(_implementation, "created");
		allFieldNames.add("created");
		allFields.put("created", created);
		allReferenceNames.add("ancestors");
		mergePredecessorUri = new StringField(_implementation, "mergePredecessorUri");
		allFieldNames.add("mergePredecessorUri");
		allFields.put("mergePredecessorUri", mergePredecessorUri);
		copiedFromUri = new StringField(_implementation, "copiedFromUri");
		allFieldNames.add("copiedFromUri");
		allFields.put("copiedFromUri", copiedFromUri);
		changeId = new StringField(_implementation, "changeId");
		allFieldNames.add("changeId");
		allFields.put("changeId", changeId);
	}
	
	/**
	 * Resolves a reference name to its lazily built model; for example, "ancestors" calls
	 * ancestors(). Any other name, including an inherited one, is passed to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("creator".equals(name)) {
			return creator();
		} else if ("ancestors".equals(name)) {
			return ancestors();
		}
		return super.getReference(name);
	}

}
