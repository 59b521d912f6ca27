/*
 * Query model with a single string property, href, used to build query paths over ancestor
 * entries. The constructor only passes the parent path and field name to the base class.
 * initProperties then creates the href field and registers it under one key in both the name list
 * and the field map.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseAncestorQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * AncestorQueryModelImpl - query model class for AncestorQueryModel
 */
public class AncestorQueryModelImpl extends HelperQueryModelImpl  implements BaseAncestorQueryModel.ManyAncestorQueryModel, BaseAncestorQueryModel.AncestorQueryModel {
	
	/**
	 * Null until initProperties assigns it; href() returns whatever is stored here at call time.
	 */
	private StringField href;
	
	public AncestorQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	public StringField href() {
		return href;
	}

	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		href = new StringField(_implementation, "href");
		allFieldNames.add("href");
		allFields.put("href", href);
		
	}

}
