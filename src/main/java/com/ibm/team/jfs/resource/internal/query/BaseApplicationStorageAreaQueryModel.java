/*
 * Adds a string authKey field to the resource query fields, so conditions can combine authKey with
 * every inherited resource field. Many-item and single-item variants are nested, and only the
 * single variant holds a shared ROOT instance.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.jfs.resource.internal.query.impl.ApplicationStorageAreaQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseApplicationStorageAreaQueryModel extends BaseResourceQueryModel {

	IStringField authKey();

	public interface ManyApplicationStorageAreaQueryModel extends BaseApplicationStorageAreaQueryModel, IManyItemQueryModel {

	}

	public interface ApplicationStorageAreaQueryModel extends BaseApplicationStorageAreaQueryModel, ISingleItemQueryModel {

		/**
		 * Built once when the interface is initialized, with both constructor arguments null.
		 */
		public static final ApplicationStorageAreaQueryModel ROOT = new ApplicationStorageAreaQueryModelImpl(null, null);
	}
}
