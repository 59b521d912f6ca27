package com.ibm.team.repository.internal.applicationmanagedtest.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.applicationmanagedtest.query.impl.ApplicationManagedTestStructQueryModelImpl;

/**
 * Auto-generated superclass of a query model for:
 * <ul>
 *   <li>singular and type-safe query-path-based queries and enhanced model query APIs of type {@link ApplicationManagedTestStruct}</li>
 *   <li>type-safe query-path calculations of return type {@link ApplicationManagedTestStruct}</li>
 * </ul>
 */
public interface BaseApplicationManagedTestStructQueryModel extends BaseSimpleItemQueryModel {
	
	/**
	 * Query field for the "text" string property. The implementation returns the field built in
	 * initProperties, which registers it under that same name in fieldNames and fields. It is null
	 * if that method has not yet run.
	 */
	IStringField text ();
	
	/**
	 * Singular query model contract
	 */
	public static interface ApplicationManagedTestStructQueryModel extends BaseApplicationManagedTestStructQueryModel, ISingleItemQueryModel
	{
		/**
		 * Singular query model factory.
		 */
		public static final ApplicationManagedTestStructQueryModel ROOT = new ApplicationManagedTestStructQueryModelImpl(null, null);
	}
	
	/**
	 * Plural query model contract used in ast field declarations of enclosing item queries.
	 */
	public static interface ManyApplicationManagedTestStructQueryModel extends BaseApplicationManagedTestStructQueryModel, IManyItemQueryModel {}
}
