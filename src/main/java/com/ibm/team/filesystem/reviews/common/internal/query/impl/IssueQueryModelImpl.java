/*
 * Describes the queryable shape of a review issue. Value fields of string, boolean, date-time and
 * UUID type are created together in initProperties and returned by plain getters, which yield null
 * before it runs. The three references, two to contributor models and one to a generic item model,
 * are only named in initProperties. They are built lazily by their synchronized getters, which
 * getReference dispatches to by name.
 */
package com.ibm.team.filesystem.reviews.common.internal.query.impl;

import com.ibm.team.filesystem.reviews.common.internal.query.BaseIssueQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ItemQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Base Implementation of the Issue
 */

public class IssueQueryModelImpl extends HelperQueryModelImpl implements
		BaseIssueQueryModel.ManyIssueQueryModel,
		BaseIssueQueryModel.IssueQueryModel {

	private StringField category;
	private BooleanField mustFix;
	private BooleanField resolved;
	private DateTimeField resolvedTimestamp;
	/**
	 * resolvedUser and author share a model type and differ only in the field name passed when
	 * each is created.
	 */
	private ContributorQueryModelImpl resolvedUser;
	private ContributorQueryModelImpl author;
	private ItemQueryModelImpl versionable;
	private DateTimeField creationTimestamp;
	/**
	 * Kept as a UUID value field rather than a reference, so it has no branch in getReference.
	 */
	private UUIDField raisedOnChangeSetId;
	private StringField tags;
	private StringField resolution;
	private StringField issueType;

	public IssueQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	public StringField category() { return category; }
	public BooleanField mustFix() { return mustFix; }
	public BooleanField resolved() { return resolved; }
	public DateTimeField resolvedTimestamp() { return resolvedTimestamp; }
	/**
	 * Each reference getter below creates its model once under synchronized(this) and returns the
	 * cached instance afterwards. None calls setSingleValueRef(false).
	 */
	public ContributorQueryModelImpl resolvedUser() {
		synchronized(this) {
			if (resolvedUser == null) resolvedUser= new ContributorQueryModelImpl(_implementation, "resolvedUser"); //$NON-NLS-1$
			return resolvedUser;
		}
	}
	public ContributorQueryModelImpl author() {
		synchronized(this) {
			if (author == null) author= new ContributorQueryModelImpl(_implementation, "author"); //$NON-NLS-1$
			return author;
		}
	}
	/**
	 * Uses the generic ItemQueryModelImpl rather than a typed model.
	 */
	public ItemQueryModelImpl versionable() {
		synchronized(this) {
			if (versionable == null) versionable= new ItemQueryModelImpl(_implementation, "versionable"); //$NON-NLS-1$
			return versionable;
		}
	}
	public DateTimeField creationTimestamp() { return creationTimestamp; }
	public UUIDField raisedOnChangeSetId() { return raisedOnChangeSetId; }
	public StringField tags() { return tags; }
	public StringField resolution() { return resolution; }
	public StringField issueType() { return issueType; }
	/**
	 * Calls super first, then adds the value fields and reference names in a fixed order. Every
	 * name put in allFields is also appended to allFieldNames.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		
		category = new StringField(_implementation, "category"); //$NON-NLS-1$
		allFieldNames.add("category"); //$NON-NLS-1$
		allFields.put("category", category); //$NON-NLS-1$
		mustFix = new BooleanField(_implementation, "mustFix"); //$NON-NLS-1$
		allFieldNames.add("mustFix"); //$NON-NLS-1$
		allFields.put("mustFix", mustFix); //$NON-NLS-1$
		resolved = new BooleanField(_implementation, "resolved"); //$NON-NLS-1$
		allFieldNames.add("resolved"); //$NON-NLS-1$
		allFields.put("resolved", resolved); //$NON-NLS-1$
		resolvedTimestamp = new DateTimeField(_implementation, "resolvedTimestamp"); //$NON-NLS-1$
		allFieldNames.add("resolvedTimestamp"); //$NON-NLS-1$
		allFields.put("resolvedTimestamp", resolvedTimestamp); //$NON-NLS-1$
		// These three names must match the strings in getReference exactly, or lookups for them
		// reach the superclass instead.
		allReferenceNames.add("resolvedUser"); //$NON-NLS-1$
		allReferenceNames.add("author"); //$NON-NLS-1$
		allReferenceNames.add("versionable"); //$NON-NLS-1$
		
		creationTimestamp = new DateTimeField(_implementation, "creationTimestamp"); //$NON-NLS-1$
		allFieldNames.add("creationTimestamp"); //$NON-NLS-1$
		allFields.put("creationTimestamp", creationTimestamp); //$NON-NLS-1$
		raisedOnChangeSetId = new UUIDField(_implementation, "raisedOnChangeSetId"); //$NON-NLS-1$
		allFieldNames.add("raisedOnChangeSetId"); //$NON-NLS-1$
		allFields.put("raisedOnChangeSetId", raisedOnChangeSetId); //$NON-NLS-1$
		tags = new StringField(_implementation, "tags"); //$NON-NLS-1$
		allFieldNames.add("tags"); //$NON-NLS-1$
		allFields.put("tags", tags); //$NON-NLS-1$
		resolution = new StringField(_implementation, "resolution"); //$NON-NLS-1$
		allFieldNames.add("resolution"); //$NON-NLS-1$
		allFields.put("resolution", resolution); //$NON-NLS-1$
		issueType = new StringField(_implementation, "issueType"); //$NON-NLS-1$
		allFieldNames.add("issueType"); //$NON-NLS-1$
		allFields.put("issueType", issueType); //$NON-NLS-1$
	}
	
	/**
	 * Checks the three reference names in turn. For example, "author" returns author(), while
	 * "tags", a value field, matches none and goes to super.getReference.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("resolvedUser".equals(name)) { //$NON-NLS-1$
			return resolvedUser(); 
		}
		if ("author".equals(name)) { //$NON-NLS-1$
			return author(); 
		}
		if ("versionable".equals(name)) { //$NON-NLS-1$
			return versionable(); 
		} else {
			return super.getReference(name); 
		}
	}

	
}
