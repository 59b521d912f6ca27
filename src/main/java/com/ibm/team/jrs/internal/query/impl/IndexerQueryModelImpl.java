/*
 * Query model for Indexer items that sets the item type in its constructor and exposes one string
 * field, name, created in initProperties.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseIndexerQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class IndexerQueryModelImpl extends SimpleItemQueryModelImpl implements BaseIndexerQueryModel.ManyIndexerQueryModel, BaseIndexerQueryModel.IndexerQueryModel {

	public IndexerQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Indexer", "com.ibm.team.jrs");
	}

	private StringField name;

	/**
	 * Returns null until initProperties has assigned the field; the same instance is also stored
	 * in allFields under the key name.
	 */
	public StringField name() {
		return this.name;
	}

	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.name = new StringField(_implementation, "name");
		allFieldNames.add("name");
		allFields.put("name", this.name);
	}

}
