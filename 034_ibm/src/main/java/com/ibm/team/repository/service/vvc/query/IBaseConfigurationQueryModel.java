/*
 * Configuration fields for queries: string id and name, creationTime as a date-time field, an enum
 * type, a UUID context, and links to the parent configuration and the owning component. parent()
 * returns the same single-item configuration model, so a query path can chain through several
 * parent levels.
 */
package com.ibm.team.repository.service.vvc.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.ConfigurationQueryModelImpl;

public interface IBaseConfigurationQueryModel extends BaseSimpleItemQueryModel {

	public IStringField id();
	
	public IStringField name();
	
	public IBaseConfigurationQueryModel.IConfigurationQueryModel parent();
	
	public IDateTimeField creationTime();
	
	public IEnumField type();
	
	public IUUIDField context();
	
	/**
	 * Links into the component query model, so predicates can test component fields such as id or
	 * name from a configuration.
	 */
	public IBaseComponentQueryModel.IComponentQueryModel component();
	
	public static interface IConfigurationQueryModel extends IBaseConfigurationQueryModel, ISingleItemQueryModel {
		/**
		 * Shared instance created once, with both constructor arguments null.
		 */
		public static final IBaseConfigurationQueryModel.IConfigurationQueryModel ROOT = new ConfigurationQueryModelImpl(null, null);
	}
	
	public static interface IManyConfigurationQueryModel extends IBaseConfigurationQueryModel, IManyItemQueryModel {
	}
}
