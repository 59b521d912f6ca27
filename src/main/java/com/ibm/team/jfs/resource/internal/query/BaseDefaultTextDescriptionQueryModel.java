/*
 * Describes a simple item query shape that only adds navigation to a collection of content-type
 * helpers. It offers many-item and single-item variants, and the single one holds a shared ROOT.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.jfs.resource.internal.query.impl.DefaultTextDescriptionQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseDefaultTextDescriptionQueryModel extends BaseSimpleItemQueryModel {

	/**
	 * Returns the many-valued content-type model, so conditions on forTypes are written against a
	 * collection of name values rather than one value.
	 */
	BaseContentTypeQueryModel.ManyContentTypeQueryModel forTypes();

	public interface ManyDefaultTextDescriptionQueryModel extends BaseDefaultTextDescriptionQueryModel, IManyItemQueryModel {

	}

	public interface DefaultTextDescriptionQueryModel extends BaseDefaultTextDescriptionQueryModel, ISingleItemQueryModel {

		/**
		 * Built once at interface initialization, with both constructor arguments null.
		 */
		public static final DefaultTextDescriptionQueryModel ROOT = new DefaultTextDescriptionQueryModelImpl(null, null);
	}
}
