/*
 * Describes a simple item whose only added field is single-item navigation to a resource. It
 * offers many-item and single-item variants, and the single variant holds a shared ROOT instance.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.jfs.resource.internal.query.impl.XMLTextSchemaQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseXMLTextSchemaQueryModel extends BaseSimpleItemQueryModel {

	/**
	 * Single-item navigation, so conditions can use any resource field, such as uri or
	 * contentType.
	 */
	BaseResourceQueryModel.ResourceQueryModel schemaXml();

	public interface ManyXMLTextSchemaQueryModel extends BaseXMLTextSchemaQueryModel, IManyItemQueryModel {

	}

	public interface XMLTextSchemaQueryModel extends BaseXMLTextSchemaQueryModel, ISingleItemQueryModel {

		/**
		 * Built once at interface initialization, with both constructor arguments null.
		 */
		public static final XMLTextSchemaQueryModel ROOT = new XMLTextSchemaQueryModelImpl(null, null);
	}
}
