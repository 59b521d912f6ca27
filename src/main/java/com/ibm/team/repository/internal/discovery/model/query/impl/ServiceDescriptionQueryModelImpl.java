package com.ibm.team.repository.internal.discovery.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.discovery.model.query.BaseServiceDescriptionQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Query model implementation for items of type "ServiceDescription"
 */
public class ServiceDescriptionQueryModelImpl
		extends HelperQueryModelImpl
		implements BaseServiceDescriptionQueryModel.ManyServiceDescriptionQueryModel,
		BaseServiceDescriptionQueryModel.ServiceDescriptionQueryModel {

	/**
	 * Constructor for ServiceDescriptionQueryModelImpl
	 * 
	 * @param base
	 *            the parent query model
	 * @param property_name
	 *            the name of this property, if this is a property of a parent
	 */
	public ServiceDescriptionQueryModelImpl(IQueryPath base, String property_name) {
		// No item type is set here, unlike the item model. services() creates this model with the
		// owning model's _implementation as its base.
		super(base, property_name);
	}

	/**
	 * The property queries
	 */
	private StringField type;

	/**
	 * The query for the property "type"
	 * 
	 * @return the query model
	 */
	public StringField type() {
		// This is null until initProperties has assigned it.
		return type;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// super runs first. "type" must be the same string for the field, the name list and the
		// map key.
		type = new StringField(_implementation, "type");
		allFieldNames.add("type");
		allFields.put("type", type);
	}

}
