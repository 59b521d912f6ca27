/*
 * Builds query paths over ChangeSet items in the com.ibm.team.vvc namespace. The scalar properties
 * (id, state, name, two flags and creation time) are created in initProperties and registered by
 * name in the caller's field list and map. The four references are registered only by name, and
 * their child models are built the first time they are used. Each child model takes this model's
 * _implementation as its extent, so conditions on it are expressed relative to this change set.
 * getReference maps a reference name to its lazy accessor, so a lookup by name and a direct call
 * return the same instance.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseChangeSetQueryModel;
import com.ibm.team.repository.service.vvc.query.IBaseChangeSetQueryModel;

import java.util.List;
import java.util.Map;

public class ChangeSetQueryModelImpl extends SimpleItemQueryModelImpl implements BaseChangeSetQueryModel.ManyChangeSetQueryModel, BaseChangeSetQueryModel.ChangeSetQueryModel, com.ibm.team.repository.service.vvc.query.IBaseChangeSetQueryModel.IManyChangeSetQueryModel, com.ibm.team.repository.service.vvc.query.IBaseChangeSetQueryModel.IChangeSetQueryModel {
	public ChangeSetQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Tags this path with item type ChangeSet in namespace com.ibm.team.vvc, the pair that
		// sets what kind of item the path ranges over.
		_implementation.setItemType("ChangeSet",  "com.ibm.team.vvc");
	}
	/**
	 * Scalar field models stay null until initProperties assigns them, and their accessors return
	 * the stored value without locking.
	 */
	private StringField id;
	private EnumField state;
	private StringField name;
	/**
	 * Reference models stay null until their accessor first runs.
	 */
	private ConfigurationQueryModelImpl parentStream;
	private ChangeSetQueryModelImpl dependents;
	private ChangeSetQueryModelImpl mergedFrom;
	private BooleanField userCreated;
	private DateTimeField creationTime;
	private ContributorQueryModelImpl creator;
	private BooleanField dependenciesComputed;
	public StringField id() {
		return this.id;
	}
	public EnumField state() {
		return this.state;
	}
	public StringField name() {
		return this.name;
	}
	/**
	 * Creates the parent-stream model on the first call. The lock on this model makes concurrent
	 * first callers share one instance instead of each building its own.
	 */
	public ConfigurationQueryModelImpl parentStream() {		synchronized(this) {

			if (this.parentStream == null)
				this.parentStream = new ConfigurationQueryModelImpl(_implementation, "parentStream");
			return this.parentStream;
		}
	}
	/**
	 * The child is itself a ChangeSetQueryModelImpl with its own dependents and mergedFrom slots.
	 * If every model built this child eagerly, each child would build another in turn without end.
	 */
	public ChangeSetQueryModelImpl dependents() {		synchronized(this) {

			if (this.dependents == null) {
				this.dependents = new ChangeSetQueryModelImpl(_implementation, "dependents");
				// Dependents can hold many change sets, so this child is marked as not
				// single-valued. mergedFrom is marked the same way, while parentStream and creator
				// are not marked.
				getImplementation(this.dependents).setSingleValueRef(false);
			}
			return this.dependents;
		}
	}
	public ChangeSetQueryModelImpl mergedFrom() {		synchronized(this) {

			if (this.mergedFrom == null) {
				this.mergedFrom = new ChangeSetQueryModelImpl(_implementation, "mergedFrom");
				getImplementation(this.mergedFrom).setSingleValueRef(false);
			}
			return this.mergedFrom;
		}
	}
	public BooleanField userCreated() {
		return this.userCreated;
	}
	public DateTimeField creationTime() {
		return this.creationTime;
	}
	public ContributorQueryModelImpl creator() {		synchronized(this) {

			if (this.creator == null)
				this.creator = new ContributorQueryModelImpl(_implementation, "creator");
			return this.creator;
		}
	}
	public BooleanField dependenciesComputed() {
		return this.dependenciesComputed;
	}
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// super runs first so that inherited properties are registered before this type's own.
		// Each scalar name goes into allFieldNames and, with its field model, into allFields.
		// Reference names go only into allReferenceNames, because their models are made lazily
		// through getReference.
		super.initProperties(allFieldNames, allReferenceNames, allFields);

		this.id = new StringField(_implementation, "id");
		allFieldNames.add("id"); allFields.put("id", this.id);
		this.state = new EnumField(_implementation, "state");
		allFieldNames.add("state"); allFields.put("state", this.state);
		this.name = new StringField(_implementation, "name");
		allFieldNames.add("name"); allFields.put("name", this.name);
		allReferenceNames.add("parentStream");
		allReferenceNames.add("dependents");
		allReferenceNames.add("mergedFrom");
		this.userCreated = new BooleanField(_implementation, "userCreated");
		allFieldNames.add("userCreated"); allFields.put("userCreated", this.userCreated);
		this.creationTime = new DateTimeField(_implementation, "creationTime");
		allFieldNames.add("creationTime"); allFields.put("creationTime", this.creationTime);
		allReferenceNames.add("creator");
		this.dependenciesComputed = new BooleanField(_implementation, "dependenciesComputed");
		allFieldNames.add("dependenciesComputed"); allFields.put("dependenciesComputed", this.dependenciesComputed);
	}
	/**
	 * Resolves a reference name through its accessor, so the child is created on demand and later
	 * calls get the same instance. Any name without a branch here, even one added to
	 * allReferenceNames, falls through to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {		if ("parentStream".equals(name))
			return this.parentStream();
		if ("dependents".equals(name))
			return this.dependents();
		if ("mergedFrom".equals(name))
			return this.mergedFrom();
		if ("creator".equals(name))
			return this.creator();
		return super.getReference(name);
	}
}
