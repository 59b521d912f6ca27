/*
 * Describes an XML schema as a simple item with two string fields, namespace and
 * uriFriendlyNamespace. It offers many-item and single-item variants, and the single variant holds
 * a shared ROOT instance.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.jfs.resource.internal.query.impl.XMLSchemaQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseXMLSchemaQueryModel extends BaseSimpleItemQueryModel {

	IStringField namespace();
	IStringField uriFriendlyNamespace();

	public interface ManyXMLSchemaQueryModel extends BaseXMLSchemaQueryModel, IManyItemQueryModel {

	}

	public interface XMLSchemaQueryModel extends BaseXMLSchemaQueryModel, ISingleItemQueryModel {

		/**
		 * Built once at interface initialization, with both constructor arguments null.
		 */
		public static final XMLSchemaQueryModel ROOT = new XMLSchemaQueryModelImpl(null, null);
	}
}
