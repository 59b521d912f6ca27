/*
 * Query model for data-set helper objects. It exposes table and snapshot as string fields that
 * conditions can compare. Many and single variants mix in the matching framework interfaces, and
 * no ROOT constant is declared.
 */
package com.ibm.team.reports.common.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseDataSetQueryModel extends BaseHelperQueryModel {
	public interface ManyDataSetQueryModel extends BaseDataSetQueryModel, IManyQueryModel {
	}
	
	public interface DataSetQueryModel extends BaseDataSetQueryModel, ISingleQueryModel {
	}
	
	IStringField table();
	IStringField snapshot();
}
