/*
 * Query model for default text descriptions, which point to many content types through forTypes.
 * The constructor sets the item type. initProperties only records the reference name; the forTypes
 * model is built lazily and is also reachable through getReference by name.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseDefaultTextDescriptionQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * DefaultTextDescriptionQueryModelImpl - query model class for DefaultTextDescriptionQueryModel
 */
public class DefaultTextDescriptionQueryModelImpl extends SimpleItemQueryModelImpl  implements BaseDefaultTextDescriptionQueryModel.ManyDefaultTextDescriptionQueryModel, BaseDefaultTextDescriptionQueryModel.DefaultTextDescriptionQueryModel {
	
	/**
	 * Null until forTypes() or getReference("forTypes") first runs; after that, the same instance
	 * is reused.
	 */
	private ContentTypeQueryModelImpl forTypes;
	
	public DefaultTextDescriptionQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("DefaultTextDescription", "com.ibm.team.jfs.resource");
	}

	public ContentTypeQueryModelImpl forTypes() {
		synchronized (this) {
			if (forTypes == null) {
				forTypes = new ContentTypeQueryModelImpl(_implementation, "forTypes");
				// Flags the reference as not single-valued, right after creation and inside the
				// lock, so no caller ever sees the model without this setting.
				getImplementation(forTypes).setSingleValueRef(false);
			}
			return forTypes;
		}
	}

	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// No scalar fields are added, so allFieldNames and allFields keep only what the superclass
		// put there.
		allReferenceNames.add("forTypes");
	}

	/**
	 * Resolves a reference name to its lazily built model. Any name other than "forTypes" goes to
	 * the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("forTypes".equals(name)) {
			return forTypes();
		}
		return super.getReference(name);
	}
}
