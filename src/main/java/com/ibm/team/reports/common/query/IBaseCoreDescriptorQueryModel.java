/*
 * Declares the query model for core descriptor items, in a single-item form with a shared ROOT
 * instance and a many-item form, both inheriting only the simple item query fields.
 */
package com.ibm.team.reports.common.query;

import com.ibm.team.reports.common.internal.query.impl.CoreDescriptorQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * The report query descriptor model extends this interface and adds its report and folder links.
 */
public interface IBaseCoreDescriptorQueryModel extends BaseSimpleItemQueryModel {

    /**
	 * Root query model builder.
	 */
	public interface ICoreDescriptorQueryModel extends IBaseCoreDescriptorQueryModel, ISingleItemQueryModel {

		/**
		 * root core descriptor builder
		 */
		public final static ICoreDescriptorQueryModel ROOT = new CoreDescriptorQueryModelImpl(null, null);

	}

	/**
	 * Many root query model builder interface.
	 */
	public interface IManyCoreDescriptorQueryModel extends IBaseCoreDescriptorQueryModel, IManyItemQueryModel {

	}

}
