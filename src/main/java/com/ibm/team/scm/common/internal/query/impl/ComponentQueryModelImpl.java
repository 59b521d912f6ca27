package com.ibm.team.scm.common.internal.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.scm.common.internal.query.BaseComponentQueryModel;

/**
 * The query model of components.
 */
public class ComponentQueryModelImpl extends AuditableQueryModelImpl implements BaseComponentQueryModel.ComponentQueryModel {

	public ComponentQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Component", "com.ibm.team.scm"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
