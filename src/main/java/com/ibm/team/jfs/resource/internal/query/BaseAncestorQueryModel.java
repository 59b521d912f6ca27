/*
 * Describes a queryable helper with one string field, href, and two nested variants that join it
 * with the framework's many-valued and single-valued query model interfaces.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseAncestorQueryModel extends BaseHelperQueryModel {

	IStringField href();
	
	public interface ManyAncestorQueryModel extends BaseAncestorQueryModel, IManyQueryModel {
		
	}
	
	public interface AncestorQueryModel extends BaseAncestorQueryModel, ISingleQueryModel {
		
	}
}
