/*
 * Builds query paths over Configuration items in the com.ibm.team.vvc namespace. Seven scalar
 * properties are created in initProperties and registered in the caller's field list and map. The
 * four references (parent, dependents, component and creator) are registered by name only, and
 * each child model is created on first access under a lock on this model. Child models are rooted
 * at this model's _implementation, so a path such as parent().name() refers to the parent's name
 * relative to this configuration. getReference routes each reference name to its lazy accessor.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.vvc.query.IBaseConfigurationQueryModel;

import java.util.List;
import java.util.Map;

public class ConfigurationQueryModelImpl extends SimpleItemQueryModelImpl implements BaseConfigurationQueryModel.ManyConfigurationQueryModel, BaseConfigurationQueryModel.ConfigurationQueryModel, com.ibm.team.repository.service.vvc.query.IBaseConfigurationQueryModel.IManyConfigurationQueryModel, com.ibm.team.repository.service.vvc.query.IBaseConfigurationQueryModel.IConfigurationQueryModel {
	public ConfigurationQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Configuration",  "com.ibm.team.vvc");
	}
	private StringField id;
	private StringField name;
	/**
	 * References stay null until their accessors first run. parent and dependents are themselves
	 * configuration models, so building them together with the fields would nest models without
	 * end.
	 */
	private ConfigurationQueryModelImpl parent;
	private DateTimeField creationTime;
	private EnumField type;
	private BooleanField archived;
	private ConfigurationQueryModelImpl dependents;
	private UUIDField context;
	private ComponentQueryModelImpl component;
	private ContributorQueryModelImpl creator;
	public StringField id() {
		return this.id;
	}
	public StringField name() {
		return this.name;
	}
	/**
	 * Creating the model under synchronized(this) gives concurrent first callers one shared
	 * instance.
	 */
	public ConfigurationQueryModelImpl parent() {		synchronized(this) {

			if (this.parent == null)
				this.parent = new ConfigurationQueryModelImpl(_implementation, "parent");
			return this.parent;
		}
	}
	public DateTimeField creationTime() {
		return this.creationTime;
	}
	public EnumField type() {
		return this.type;
	}
	public BooleanField archived() {
		return this.archived;
	}
	public ConfigurationQueryModelImpl dependents() {		synchronized(this) {

			if (this.dependents == null) {
				this.dependents = new ConfigurationQueryModelImpl(_implementation, "dependents");
				// Marks dependents as many-valued. parent, component and creator are not marked
				// this way.
				getImplementation(this.dependents).setSingleValueRef(false);
			}
			return this.dependents;
		}
	}
	public UUIDField context() {
		return this.context;
	}
	public ComponentQueryModelImpl component() {		synchronized(this) {

			if (this.component == null)
				this.component = new ComponentQueryModelImpl(_implementation, "component");
			return this.component;
		}
	}
	public ContributorQueryModelImpl creator() {		synchronized(this) {

			if (this.creator == null)
				this.creator = new ContributorQueryModelImpl(_implementation, "creator");
			return this.creator;
		}
	}
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// Calls super first, then registers the scalars in both allFieldNames and allFields, and
		// the reference names in allReferenceNames only. Those reference names must match the
		// strings tested in getReference.
		super.initProperties(allFieldNames, allReferenceNames, allFields);

		this.id = new StringField(_implementation, "id");
		allFieldNames.add("id"); allFields.put("id", this.id);
		this.name = new StringField(_implementation, "name");
		allFieldNames.add("name"); allFields.put("name", this.name);
		allReferenceNames.add("parent");
		this.creationTime = new DateTimeField(_implementation, "creationTime");
		allFieldNames.add("creationTime"); allFields.put("creationTime", this.creationTime);
		this.type = new EnumField(_implementation, "type");
		allFieldNames.add("type"); allFields.put("type", this.type);
		this.archived = new BooleanField(_implementation, "archived");
		allFieldNames.add("archived"); allFields.put("archived", this.archived);
		allReferenceNames.add("dependents");
		this.context = new UUIDField(_implementation, "context");
		allFieldNames.add("context"); allFields.put("context", this.context);
		allReferenceNames.add("component");
		allReferenceNames.add("creator");
	}
	/**
	 * Names not matched here, including scalar names, are passed to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {		if ("parent".equals(name))
			return this.parent();
		if ("dependents".equals(name))
			return this.dependents();
		if ("component".equals(name))
			return this.component();
		if ("creator".equals(name))
			return this.creator();
		return super.getReference(name);
	}
}
