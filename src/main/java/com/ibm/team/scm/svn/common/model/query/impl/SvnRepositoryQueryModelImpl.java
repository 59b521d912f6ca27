/*
 * Builds a query model for SvnRepository items, adding a queryable string "url" field to the
 * inherited simple item properties.
 */
package com.ibm.team.scm.svn.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.scm.svn.common.model.query.BaseSvnRepositoryQueryModel;

import java.util.List;
import java.util.Map;

public class SvnRepositoryQueryModelImpl extends SimpleItemQueryModelImpl implements BaseSvnRepositoryQueryModel.ManySvnRepositoryQueryModel, BaseSvnRepositoryQueryModel.SvnRepositoryQueryModel {
	private StringField url;

	public SvnRepositoryQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Binds the underlying query implementation to the SvnRepository item type.
		_implementation.setItemType("SvnRepository", "com.ibm.team.scm.svn");
	}

	@Override
	public StringField url() {
		// Returns null until initProperties has created the field.
		return url;
	}

	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// Inherited fields are registered first, so "url" comes after them in allFieldNames.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		url = new StringField(_implementation, "url");
		// The same name keys both the name list and the field map, so the two stay in step.
		allFieldNames.add("url");
		allFields.put("url", url);
	}
}
