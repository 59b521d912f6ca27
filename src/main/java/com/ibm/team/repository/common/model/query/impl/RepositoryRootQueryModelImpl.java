/*
 * Query model for the repository root item: an auditable item model tagged with the RepositoryRoot
 * type that adds one string field, name, after the inherited properties.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.BaseRepositoryRootQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of the root item of the repository.
 */
public class RepositoryRootQueryModelImpl extends AuditableQueryModelImpl implements BaseRepositoryRootQueryModel.ManyRepositoryRootQueryModel, BaseRepositoryRootQueryModel.RepositoryRootQueryModel {

	public RepositoryRootQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("RepositoryRoot", "com.ibm.team.repository"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Set by initProperties, so name() returns null before that has run.
	 */
	private StringField name;

	public StringField name() {
		return name;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		name = new StringField(_implementation, "name"); //$NON-NLS-1$
		// The field goes into both the list and the map, so it is listed and can also be found by
		// name.
		fieldNames.add("name"); //$NON-NLS-1$
		fields.put("name", name); //$NON-NLS-1$
	}
}
