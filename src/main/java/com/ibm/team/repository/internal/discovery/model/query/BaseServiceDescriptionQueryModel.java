package com.ibm.team.repository.internal.discovery.model.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * A base interface for the query model for items of type "ServiceDescription"
 */
public interface BaseServiceDescriptionQueryModel extends BaseHelperQueryModel {

	/**
	 * An interface for a single ServiceDescription
	 */
	public interface ServiceDescriptionQueryModel extends BaseServiceDescriptionQueryModel, ISingleQueryModel {

	}

	/**
	 * An interface for a collection of ServiceDescription
	 */
	public interface ManyServiceDescriptionQueryModel extends BaseServiceDescriptionQueryModel, IManyQueryModel {

	}

	/**
	 * Gets the query for the property "type"
	 * 
	 * @return the query model
	 */
	IStringField type();

}
