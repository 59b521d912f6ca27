/*
 * Builds query paths over Component items in the com.ibm.team.vvc namespace, adding three scalar
 * properties to the auditable model: id, name and a project area UUID. It declares no references
 * of its own and so does not override getReference; the fields are built once in initProperties
 * and read back through plain accessors.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseComponentQueryModel;
import com.ibm.team.repository.service.vvc.query.IBaseComponentQueryModel;

import java.util.List;
import java.util.Map;

public class ComponentQueryModelImpl extends AuditableQueryModelImpl implements BaseComponentQueryModel.ManyComponentQueryModel, BaseComponentQueryModel.ComponentQueryModel, com.ibm.team.repository.service.vvc.query.IBaseComponentQueryModel.IManyComponentQueryModel, com.ibm.team.repository.service.vvc.query.IBaseComponentQueryModel.IComponentQueryModel {
	public ComponentQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Component",  "com.ibm.team.vvc");
	}
	/**
	 * These stay null until initProperties assigns them, and the accessors return the stored value
	 * without locking.
	 */
	private StringField id;
	private StringField name;
	private UUIDField projectAreaId;
	public StringField id() {
		return this.id;
	}
	public StringField name() {
		return this.name;
	}
	public UUIDField projectAreaId() {
		return this.projectAreaId;
	}
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// Inherited properties are registered first. Each field here is added to the name list and
		// to the name-to-field map under the same key, which keeps the two in step.
		super.initProperties(allFieldNames, allReferenceNames, allFields);

		this.id = new StringField(_implementation, "id");
		allFieldNames.add("id"); allFields.put("id", this.id);
		this.name = new StringField(_implementation, "name");
		allFieldNames.add("name"); allFields.put("name", this.name);
		this.projectAreaId = new UUIDField(_implementation, "projectAreaId");
		allFieldNames.add("projectAreaId"); allFields.put("projectAreaId", this.projectAreaId);
	}
}
