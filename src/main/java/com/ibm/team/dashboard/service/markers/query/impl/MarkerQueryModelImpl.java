/*
 * Describes the query fields of a marker item, for use by a query builder. The constructor tags
 * the inherited `_implementation` with the marker item type. `initProperties` then creates one
 * field object per marker property, bound to that `_implementation`, and registers each by name.
 * The typed accessors hand out those same field objects.
 */
package com.ibm.team.dashboard.service.markers.query.impl;

import com.ibm.team.dashboard.service.markers.query.BaseMarkerQueryModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class MarkerQueryModelImpl extends SimpleItemQueryModelImpl implements BaseMarkerQueryModel.ManyMarkerQueryModel, BaseMarkerQueryModel.MarkerQueryModel {

	public MarkerQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// The item type name and namespace set here are what tie this model's fields to marker
		// items.
		_implementation.setItemType("Marker", "com.ibm.team.markers");
	}

	public StringField label() {
		return this.label;
	}

	public StringField iconUri() {
		return this.iconUri;
	}

	public StringField uri() {
		return this.uri;
	}

	public StringField application() {
		return this.application;
	}

	public StringField type() {
		return this.type;
	}

	public StringField user() {
		return this.user;
	}

	public StringField project() {
		return this.project;
	}

	public DateTimeField timestamp() {
		return this.timestamp;
	}

	/**
	 * The superclass runs first, so its field names come before the marker ones in
	 * `allFieldNames`. Each new field takes three steps: create it, add its name to the list, and
	 * put it in the map under the same name. This keeps the two collections in step. If a name
	 * repeats, the map keeps only the later field while the list holds the name twice.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.label = new StringField(this._implementation, "label");
		allFieldNames.add("label");
		allFields.put("label", this.label);
		this.iconUri = new StringField(this._implementation, "iconUri");
		allFieldNames.add("iconUri");
		allFields.put("iconUri", this.iconUri);
		this.uri = new StringField(this._implementation, "uri");
		allFieldNames.add("uri");
		allFields.put("uri", this.uri);
		this.application = new StringField(this._implementation, "application");
		allFieldNames.add("application");
		allFields.put("application", this.application);
		this.type = new StringField(this._implementation, "type");
		allFieldNames.add("type");
		allFields.put("type", this.type);
		this.user = new StringField(this._implementation, "user");
		allFieldNames.add("user");
		allFields.put("user", this.user);
		this.project = new StringField(this._implementation, "project");
		allFieldNames.add("project");
		allFields.put("project", this.project);
		// `timestamp` is the only date-time field. Every other marker field is a string field.
		this.timestamp = new DateTimeField(this._implementation, "timestamp");
		allFieldNames.add("timestamp");
		allFields.put("timestamp", this.timestamp);
	}

	/**
	 * These fields stay null until `initProperties` assigns them, so each accessor returns null
	 * before that call.
	 */
	private StringField label;

	private StringField iconUri;

	private StringField uri;

	private StringField application;

	private StringField type;

	private StringField user;

	private StringField project;

	private DateTimeField timestamp;
}
