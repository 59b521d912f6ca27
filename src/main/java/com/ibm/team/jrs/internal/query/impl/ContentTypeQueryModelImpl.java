/*
 * Query model with a single string field, name, which is created and registered in initProperties;
 * name() returns null until that method has run.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseContentTypeQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class ContentTypeQueryModelImpl extends HelperQueryModelImpl implements BaseContentTypeQueryModel.ManyContentTypeQueryModel, BaseContentTypeQueryModel.ContentTypeQueryModel {

	public ContentTypeQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	private StringField name;

	public StringField name() {
		return this.name;
	}

	/**
	 * Adds name to both the ordered name list and the name-to-field map, after the superclass's
	 * own entries, so the field can be found either way.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.name = new StringField(_implementation, "name");
		allFieldNames.add("name");
		allFields.put("name", this.name);
	}

}
