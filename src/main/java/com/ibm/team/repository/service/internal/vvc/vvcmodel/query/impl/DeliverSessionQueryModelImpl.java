/*
 * Builds query paths over DeliverSession items in the com.ibm.team.vvc namespace, linking a source
 * and a target configuration, the selected change sets and a target change set. The scalar
 * properties (state, type, creation time, change id and title) are built in initProperties and
 * registered in the caller's list and map. The five references are registered only by name. Each
 * child model is built on first access under a lock and rooted at this model's _implementation,
 * and getReference hands out those same instances when asked by name.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseDeliverSessionQueryModel;
import com.ibm.team.repository.service.vvc.query.IBaseDeliverSessionQueryModel;

import java.util.List;
import java.util.Map;

public class DeliverSessionQueryModelImpl extends SimpleItemQueryModelImpl implements BaseDeliverSessionQueryModel.ManyDeliverSessionQueryModel, BaseDeliverSessionQueryModel.DeliverSessionQueryModel, com.ibm.team.repository.service.vvc.query.IBaseDeliverSessionQueryModel.IManyDeliverSessionQueryModel, com.ibm.team.repository.service.vvc.query.IBaseDeliverSessionQueryModel.IDeliverSessionQueryModel {
	public DeliverSessionQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("DeliverSession",  "com.ibm.team.vvc");
	}
	/**
	 * Scalar fields are set by initProperties, while the reference models stay null until their
	 * accessor runs.
	 */
	private EnumField state;
	private ConfigurationQueryModelImpl source;
	private ChangeSetQueryModelImpl selectedChangeSets;
	private ConfigurationQueryModelImpl target;
	private DateTimeField creationTime;
	private ContributorQueryModelImpl creator;
	private EnumField type;
	private StringField changeId;
	private StringField title;
	private ChangeSetQueryModelImpl targetChangeSet;
	public EnumField state() {
		return this.state;
	}
	/**
	 * source and target are both configuration models, but they are kept as separate instances
	 * under different field names, so each builds its own path.
	 */
	public ConfigurationQueryModelImpl source() {		synchronized(this) {

			if (this.source == null)
				this.source = new ConfigurationQueryModelImpl(_implementation, "source");
			return this.source;
		}
	}
	public ChangeSetQueryModelImpl selectedChangeSets() {		synchronized(this) {

			// selectedChangeSets is marked as not single-valued, so it is treated as holding many
			// change sets. targetChangeSet is left unmarked.
			if (this.selectedChangeSets == null) {
				this.selectedChangeSets = new ChangeSetQueryModelImpl(_implementation, "selectedChangeSets");
				getImplementation(this.selectedChangeSets).setSingleValueRef(false);
			}
			return this.selectedChangeSets;
		}
	}
	public ConfigurationQueryModelImpl target() {		synchronized(this) {

			if (this.target == null)
				this.target = new ConfigurationQueryModelImpl(_implementation, "target");
			return this.target;
		}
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
	public EnumField type() {
		return this.type;
	}
	public StringField changeId() {
		return this.changeId;
	}
	public StringField title() {
		return this.title;
	}
	/**
	 * Uses the same ChangeSet model type as selectedChangeSets, but it is a separate reference
	 * under its own name.
	 */
	public ChangeSetQueryModelImpl targetChangeSet() {		synchronized(this) {

			if (this.targetChangeSet == null)
				this.targetChangeSet = new ChangeSetQueryModelImpl(_implementation, "targetChangeSet");
			return this.targetChangeSet;
		}
	}
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// Only scalar names get entries in allFields, so looking up a reference name such as
		// source in that map finds no entry.
		super.initProperties(allFieldNames, allReferenceNames, allFields);

		this.state = new EnumField(_implementation, "state");
		allFieldNames.add("state"); allFields.put("state", this.state);
		allReferenceNames.add("source");
		allReferenceNames.add("selectedChangeSets");
		allReferenceNames.add("target");
		this.creationTime = new DateTimeField(_implementation, "creationTime");
		allFieldNames.add("creationTime"); allFields.put("creationTime", this.creationTime);
		allReferenceNames.add("creator");
		this.type = new EnumField(_implementation, "type");
		allFieldNames.add("type"); allFields.put("type", this.type);
		this.changeId = new StringField(_implementation, "changeId");
		allFieldNames.add("changeId"); allFields.put("changeId", this.changeId);
		this.title = new StringField(_implementation, "title");
		allFieldNames.add("title"); allFields.put("title", this.title);
		allReferenceNames.add("targetChangeSet");
	}
	/**
	 * Five names map to their lazy accessors. Any other name, including scalar names such as
	 * state, goes to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {		if ("source".equals(name))
			return this.source();
		if ("selectedChangeSets".equals(name))
			return this.selectedChangeSets();
		if ("target".equals(name))
			return this.target();
		if ("creator".equals(name))
			return this.creator();
		if ("targetChangeSet".equals(name))
			return this.targetChangeSet();
		return super.getReference(name);
	}
}
