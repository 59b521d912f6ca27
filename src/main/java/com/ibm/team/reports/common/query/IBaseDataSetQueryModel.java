/*
 * Describes the queryable string fields of a dataset row, snapshot and table. It comes in single
 * and many forms, and a report descriptor's dataSets() returns the many form.
 */
package com.ibm.team.reports.common.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * A dataset row.
 */
public interface IBaseDataSetQueryModel extends BaseHelperQueryModel {

	/**
	 * Returns a field handle for building query expressions, not a stored value.
	 */
	public IStringField snapshot();

	/**
	 * Field handle for the row's table, used the same way as snapshot.
	 */
	public IStringField table();

	/**
	 * Root query model builder.
	 */
	public interface IDataSetQueryModel extends IBaseDataSetQueryModel, ISingleQueryModel {

	}

	/**
	 * Many root query model builder interface.
	 */
	public interface IManyDataSetQueryModel extends IBaseDataSetQueryModel, IManyQueryModel {

	}
}
