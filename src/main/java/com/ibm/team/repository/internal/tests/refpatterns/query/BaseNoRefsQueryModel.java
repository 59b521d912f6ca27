/*
 * Declares the query paths for a type that has two string fields and no references. It also
 * declares a single-valued and a many-valued variant, which pair it with the framework's single
 * and many query model markers.
 */
package com.ibm.team.repository.internal.tests.refpatterns.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Query model interface.
 * 
 */
public interface BaseNoRefsQueryModel extends  BaseHelperQueryModel {
	public IStringField name();
	public IStringField optionalAttributeWithDefault();

	/**
	 * NoRefsQueryModelImpl implements both variants, so one object can fill either role.
	 */
	public static interface NoRefsQueryModel extends BaseNoRefsQueryModel, ISingleQueryModel  {};
	public static interface ManyNoRefsQueryModel extends BaseNoRefsQueryModel, IManyQueryModel  {};
}
