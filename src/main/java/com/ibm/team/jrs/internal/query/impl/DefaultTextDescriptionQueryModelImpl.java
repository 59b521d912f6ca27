/*
 * Query model for DefaultTextDescription items that adds one reference, forTypes, leading to a
 * ContentTypeQueryModelImpl. The reference is listed in initProperties, resolved by name in
 * getReference and built lazily by forTypes(), so both routes share one instance.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseDefaultTextDescriptionQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class DefaultTextDescriptionQueryModelImpl extends SimpleItemQueryModelImpl implements BaseDefaultTextDescriptionQueryModel.ManyDefaultTextDescriptionQueryModel, BaseDefaultTextDescriptionQueryModel.DefaultTextDescriptionQueryModel {

	public DefaultTextDescriptionQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("DefaultTextDescription", "com.ibm.team.jrs");
	}

	private ContentTypeQueryModelImpl forTypes;

	/**
	 * The first call creates the child on field forTypes and passes false to setSingleValueRef,
	 * all under the lock on this, so concurrent callers get one child; later calls return it
	 * unchanged.
	 */
	public ContentTypeQueryModelImpl forTypes() {
		synchronized (this) {
			if (this.forTypes == null) {
				this.forTypes = new ContentTypeQueryModelImpl(_implementation, "forTypes");
				getImplementation(this.forTypes).setSingleValueRef(false);
			}
			return this.forTypes;
		}
	}

	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		allReferenceNames.add("forTypes");
	}

	/**
	 * Only the exact name forTypes is handled here; any other name goes to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("forTypes".equals(name)) {
			return forTypes();
		}
		return super.getReference(name);
	}

}
