/*
 * Query model for application storage areas. It extends the resource model and adds one string
 * property, authKey. The constructor tags the path with its item type. initProperties adds authKey
 * after the inherited resource properties have been registered.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseApplicationStorageAreaQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;

import java.util.List;
import java.util.Map;

/**
 * ApplicationStorageAreaQueryModelImpl - query model class for ApplicationStorageAreaQueryModel
 */
public class ApplicationStorageAreaQueryModelImpl extends ResourceQueryModelImpl  implements BaseApplicationStorageAreaQueryModel.ManyApplicationStorageAreaQueryModel, BaseApplicationStorageAreaQueryModel.ApplicationStorageAreaQueryModel {
	
	private StringField authKey;
	
	public ApplicationStorageAreaQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Runs after the superclass constructor, so this item type replaces any type set by
		// ResourceQueryModelImpl for the same path.
		_implementation.setItemType("ApplicationStorageArea", "com.ibm.team.jfs.resource");
	}

	public StringField authKey() {
		return authKey;
	}

	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// The name string must stay identical in the field constructor, allFieldNames and the
		// allFields key, or lookups by name will not find this field.
		authKey = new StringField(_implementation, "authKey");
		allFieldNames.add("authKey");
		allFields.put("authKey", authKey);
		
	}

}
