/*
 * Query model for an XMLSchema item with two string fields, namespace and uriFriendlyNamespace.
 * Both are created in initProperties and registered by name in allFieldNames and allFields. No
 * references are added, so reference lookup is left entirely to the superclass.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseXMLSchemaQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class XMLSchemaQueryModelImpl extends SimpleItemQueryModelImpl
		implements BaseXMLSchemaQueryModel.ManyXMLSchemaQueryModel, BaseXMLSchemaQueryModel.XMLSchemaQueryModel {
	
	private StringField namespace;
	private StringField uriFriendlyNamespace;

	/**
	 * Sets the item type "XMLSchema" in the namespace shared by the other item models here.
	 */
	public XMLSchemaQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("XMLSchema", "com.ibm.team.jfs.resource");
	}
	
	public StringField namespace() {
		return namespace;
	}
	
	public StringField uriFriendlyNamespace() {
		return uriFriendlyNamespace;
	}
	
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// Superclass properties are registered first; namespace() and uriFriendlyNamespace()
		// return null until this method has run.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		namespace = new StringField(_implementation, "namespace");
		allFieldNames.add("namespace");
		allFields.put("namespace", namespace);
		uriFriendlyNamespace = new StringField(_implementation, "uriFriendlyNamespace");
		allFieldNames.add("uriFriendlyNamespace");
		allFields.put("uriFriendlyNamespace", uriFriendlyNamespace);
	}
	

}
