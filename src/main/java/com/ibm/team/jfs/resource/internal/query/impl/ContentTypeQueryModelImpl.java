/*
 * Query model for content types, exposing one string property, name. The property is built and
 * registered in initProperties, and name() returns it.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseContentTypeQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * ContentTypeQueryModelImpl - query model class for ContentTypeQueryModel
 */
public class ContentTypeQueryModelImpl extends HelperQueryModelImpl  implements BaseContentTypeQueryModel.ManyContentTypeQueryModel, BaseContentTypeQueryModel.ContentTypeQueryModel {
	
	private StringField name;
	
	public ContentTypeQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	public StringField name() {
		return name;
	}

	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// Created here, not in the constructor, so name() returns null until initProperties has
		// run.
		name = new StringField(_implementation, "name");
		allFieldNames.add("name");
		allFields.put("name", name);
		
	}

}
