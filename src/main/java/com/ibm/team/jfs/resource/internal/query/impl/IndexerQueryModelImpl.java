/*
 * Query model for indexer items. It sets the item type in the constructor and exposes one string
 * property, name, which is built and registered in initProperties.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseIndexerQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * IndexerQueryModelImpl - query model class for IndexerQueryModel
 */
public class IndexerQueryModelImpl extends SimpleItemQueryModelImpl  implements BaseIndexerQueryModel.ManyIndexerQueryModel, BaseIndexerQueryModel.IndexerQueryModel {
	
	private StringField name;
	
	public IndexerQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Runs after the superclass constructor, so this type is set on the path before any
		// property is requested.
		_implementation.setItemType("Indexer", "com.ibm.team.jfs.resource");
	}

	public StringField name() {
		return name;
	}

	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// The same string is used for the field's own name, the entry in allFieldNames and the key
		// in allFields.
		name = new StringField(_implementation, "name");
		allFieldNames.add("name");
		allFields.put("name", name);
		
	}

}
