/*
 * Query model for core descriptor items, with no fields beyond the simple-item base. Its many and
 * single variants add the framework's many- and single-item interfaces. ROOT is a shared
 * single-item instance built with two null arguments.
 */
package com.ibm.team.reports.common.internal.query;

import com.ibm.team.reports.common.internal.query.impl.CoreDescriptorQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseCoreDescriptorQueryModel extends BaseSimpleItemQueryModel {
	public interface ManyCoreDescriptorQueryModel extends BaseCoreDescriptorQueryModel, IManyItemQueryModel {
	}
	
	public interface CoreDescriptorQueryModel extends BaseCoreDescriptorQueryModel, ISingleItemQueryModel {
		static public final CoreDescriptorQueryModel ROOT = new CoreDescriptorQueryModelImpl(null, null);
	}
}
