package com.ibm.team.scm.common.internal.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.scm.common.internal.query.BaseChangeQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of the changes a change set holds.
 */
public class ChangeQueryModelImpl extends HelperQueryModelImpl implements BaseChangeQueryModel.ManyChangeQueryModel {

	public ChangeQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	private ItemHandleQueryModelImpl item;

	public BaseItemHandleQueryModel.ItemHandleQueryModel item() {
		synchronized (this) {
			if (item == null) {
				item = new ItemHandleQueryModelImpl(_implementation, "item"); //$NON-NLS-1$
			}
		}
		return item;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		referenceNames.add("item"); //$NON-NLS-1$
	}

	protected AbstractQueryPathModel getReference(String name) {
		if ("item".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) item();
		}
		return super.getReference(name);
	}
}
