/*
 * Query model for an XMLTextSchema item whose only own property is the schemaXml reference, a
 * Resource model built lazily on first request. initProperties records just the reference name,
 * and getReference maps that name back to the model, deferring other names to the superclass.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseXMLTextSchemaQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class XMLTextSchemaQueryModelImpl extends SimpleItemQueryModelImpl
		implements BaseXMLTextSchemaQueryModel.ManyXMLTextSchemaQueryModel, BaseXMLTextSchemaQueryModel.XMLTextSchemaQueryModel {
	
	private ResourceQueryModelImpl schemaXml;

	public XMLTextSchemaQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("XMLTextSchema", "com.ibm.team.jfs.resource");
	}
	
	/**
	 * The lock on this ensures a single ResourceQueryModelImpl is created, and later calls reuse
	 * it.
	 */
	public ResourceQueryModelImpl schemaXml() {
		synchronized (this) {
			if (schemaXml == null) {
				schemaXml = new ResourceQueryModelImpl(_implementation, "schemaXml");
			}
			return schemaXml;
		}
	}
	
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// No field object is made; the model exists only once schemaXml() or getReference asks for
		// it.
		allReferenceNames.add("schemaXml");
	}
	
	protected AbstractQueryPathModel getReference(String name) {
		if ("schemaXml".equals(name)) {
			return schemaXml();
		}
		return super.getReference(name);
	}

}
