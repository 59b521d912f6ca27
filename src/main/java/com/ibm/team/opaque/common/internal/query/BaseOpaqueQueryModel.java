package com.ibm.team.opaque.common.internal.query;

import com.ibm.team.opaque.common.internal.query.impl.OpaqueQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * @generated
 */
public interface BaseOpaqueQueryModel extends BaseAuditableQueryModel {

	/**
	 * The root model element for a single Opaque query.
	 * 
	 * @generated
	 */
	public static interface OpaqueQueryModel extends
			BaseOpaqueQueryModel, ISingleItemQueryModel {

		public static final BaseOpaqueQueryModel.OpaqueQueryModel ROOT = new OpaqueQueryModelImpl(
				null, null);

	}

	/**
	 * The root model element for a many Opaque query.
	 * 
	 * @generated
	 */
	public static interface ManyOpaqueQueryModel extends
			BaseOpaqueQueryModel, IManyItemQueryModel {

	}

	IStringField location();

}
