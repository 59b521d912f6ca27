package com.ibm.team.scm.common.internal.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.scm.common.internal.query.BaseChangeQueryModel;
import com.ibm.team.scm.common.internal.query.BaseChangeSetQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of change sets.
 */
public class ChangeSetQueryModelImpl extends AuditableQueryModelImpl implements BaseChangeSetQueryModel.ChangeSetQueryModel,
		BaseChangeSetQueryModel.ManyChangeSetQueryModel {

	public ChangeSetQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("ChangeSet", "com.ibm.team.scm"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private ChangeQueryModelImpl changes;

	public BaseChangeQueryModel.ManyChangeQueryModel changes() {
		synchronized (this) {
			if (changes == null) {
				changes = new ChangeQueryModelImpl(_implementation, "changes"); //$NON-NLS-1$
				getImplementation(changes).setSingleValueRef(false);
			}
		}
		return changes;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		referenceNames.add("changes"); //$NON-NLS-1$
	}

	protected AbstractQueryPathModel getReference(String name) {
		if ("changes".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) changes();
		}
		return super.getReference(name);
	}
}
