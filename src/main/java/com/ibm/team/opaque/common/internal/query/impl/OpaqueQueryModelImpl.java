package com.ibm.team.opaque.common.internal.query.impl;

import com.ibm.team.opaque.common.internal.query.BaseOpaqueQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * @generated
 */
public class OpaqueQueryModelImpl extends AuditableQueryModelImpl implements
		BaseOpaqueQueryModel.ManyOpaqueQueryModel, BaseOpaqueQueryModel.OpaqueQueryModel {

	/**
	 * @generated 
	 */
	private StringField location;

	/**
	 * @generated
	 */
	public OpaqueQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Opaque", "com.ibm.team.opaque");
	}

	/**
	 * @generated
	 */
	@Override
	public StringField location() {
		return location;
	}

	/**
	 * @generated
	 */
	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);

		location = new StringField(_implementation, "location");
		allFieldNames.add("location");
		allFields.put("location", location);

	}
}
