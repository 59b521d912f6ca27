package com.ibm.team.scm.common.internal.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.scm.common.internal.query.BaseComponentQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of components.
 */
public class ComponentQueryModelImpl extends AuditableQueryModelImpl implements BaseComponentQueryModel.ComponentQueryModel {

	private StringField name;

	public ComponentQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Component", "com.ibm.team.scm"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public StringField name() {
		return name;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		name = new StringField(_implementation, "name"); //$NON-NLS-1$
		fieldNames.add("name"); //$NON-NLS-1$
		fields.put("name", name); //$NON-NLS-1$
	}
}
