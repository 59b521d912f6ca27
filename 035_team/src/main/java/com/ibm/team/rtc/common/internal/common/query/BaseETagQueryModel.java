package com.ibm.team.rtc.common.internal.common.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.rtc.common.internal.common.query.impl.ETagQueryModelImpl;

/**
 * <!-- begin-user-doc -->
 * The query model definition for the '<em><b>ETag</b></em>' model type.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public interface BaseETagQueryModel extends BaseSimpleItemQueryModel {
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated NOT
	 */
	public static interface ManyETagQueryModel
	extends BaseETagQueryModel, IManyItemQueryModel
	{
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated NOT
	 */
	public static interface ETagQueryModel
	extends BaseETagQueryModel, ISingleItemQueryModel
	{
		public final static ETagQueryModel ROOT = new ETagQueryModelImpl(null, null);
	}

	public IStringField type();
	public IUUIDField projectAreaId();
	public IStringField id();
	public IStringField value();
	public IStringField eTagType();

}
