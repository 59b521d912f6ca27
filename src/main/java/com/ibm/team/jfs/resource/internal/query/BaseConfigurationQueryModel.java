/*
 * Describes the queryable fields of a configuration item: name, parent, creation time and an
 * enumerated type. It offers many-item and single-item variants, and the single variant holds a
 * shared ROOT instance.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.jfs.resource.internal.query.impl.ConfigurationQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseConfigurationQueryModel extends BaseSimpleItemQueryModel {

	IStringField name();
	/**
	 * Returns the single-item configuration model, so a query can walk from one configuration to
	 * its parent and test the same fields there.
	 */
	ConfigurationQueryModel parent();
	
	IDateTimeField creationTime();
	IEnumField type();
	
	public interface ManyConfigurationQueryModel extends BaseConfigurationQueryModel, IManyItemQueryModel {

	}

	public interface ConfigurationQueryModel extends BaseConfigurationQueryModel, ISingleItemQueryModel {

		/**
		 * Built once at interface initialization, with both constructor arguments null.
		 */
		public static final ConfigurationQueryModel ROOT = new ConfigurationQueryModelImpl(null, null);
	}
}
