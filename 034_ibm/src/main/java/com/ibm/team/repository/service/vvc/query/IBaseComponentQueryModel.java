/*
 * Component fields for queries, on top of the auditable base: string id and name, and a UUID
 * projectAreaId. The nested single and many variants follow the same pattern as the other query
 * models, and only the single variant carries a ROOT.
 */
package com.ibm.team.repository.service.vvc.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.ComponentQueryModelImpl;

public interface IBaseComponentQueryModel extends BaseAuditableQueryModel {

	public IStringField id();
	
	public IStringField name();
	
	public IUUIDField projectAreaId();
	
	public static interface IComponentQueryModel extends IBaseComponentQueryModel, ISingleItemQueryModel {
		/**
		 * ROOT is built from the implementation class with two null arguments and is shared by
		 * every caller.
		 */
		public static final IBaseComponentQueryModel.IComponentQueryModel ROOT = new ComponentQueryModelImpl(null, null);
	}
	
	public static interface IManyComponentQueryModel extends IBaseComponentQueryModel, IManyItemQueryModel {
	}
}
