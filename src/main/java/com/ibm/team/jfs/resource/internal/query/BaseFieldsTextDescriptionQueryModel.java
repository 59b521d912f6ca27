/*
 * Describes a simple item query shape with two collections: generic helper fields and content-type
 * helpers. It offers many-item and single-item variants, and the single one holds a shared ROOT
 * instance.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.jfs.resource.internal.query.impl.FieldsTextDescriptionQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseFieldsTextDescriptionQueryModel extends BaseSimpleItemQueryModel {

	/**
	 * Uses the framework's generic many-valued helper model rather than a dedicated one, so only
	 * the fields that generic model exposes can be queried here.
	 */
	BaseHelperQueryModel.ManyHelperQueryModel fields();
	BaseContentTypeQueryModel.ManyContentTypeQueryModel forTypes();

	public interface ManyFieldsTextDescriptionQueryModel extends BaseFieldsTextDescriptionQueryModel, IManyItemQueryModel {

	}

	public interface FieldsTextDescriptionQueryModel extends BaseFieldsTextDescriptionQueryModel, ISingleItemQueryModel {

		/**
		 * Built once at interface initialization, with both constructor arguments null.
		 */
		public static final FieldsTextDescriptionQueryModel ROOT = new FieldsTextDescriptionQueryModelImpl(null, null);
	}
}
