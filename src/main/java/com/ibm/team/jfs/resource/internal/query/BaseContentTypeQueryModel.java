/*
 * Describes a helper with one string field, name, and its many-valued and single-valued variants,
 * which the text description models use for their forTypes navigation.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseContentTypeQueryModel extends BaseHelperQueryModel {

	IStringField name();
	
	public interface ManyContentTypeQueryModel extends BaseContentTypeQueryModel, IManyQueryModel {
		
	}
	
	public interface ContentTypeQueryModel extends BaseContentTypeQueryModel, ISingleQueryModel {
		
	}
}
