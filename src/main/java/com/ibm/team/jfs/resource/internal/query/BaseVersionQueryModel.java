/*
 * Describes a version item. It holds two links to configuration models, string fields for concept,
 * version and storage, three boolean state flags and a creation time. It offers many-item and
 * single-item variants, and the single variant holds a shared ROOT instance.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.jfs.resource.internal.query.impl.VersionQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseVersionQueryModel extends BaseSimpleItemQueryModel {

	BaseConfigurationQueryModel.ConfigurationQueryModel configuration();
	/**
	 * Typed as the same configuration model as configuration, so both navigations expose identical
	 * fields, including parent and type.
	 */
	BaseConfigurationQueryModel.ConfigurationQueryModel changeSet();
	
	IStringField concept();
	IStringField version();
	IStringField storage();
	
	/**
	 * These three flags are separate boolean fields, so a query must combine them explicitly to
	 * test one state against the others.
	 */
	IBooleanField isCurrent();
	IBooleanField isDeleted();
	IBooleanField isUnreferenced();
	
	IDateTimeField creationTime();

	public interface ManyVersionQueryModel extends BaseVersionQueryModel, IManyItemQueryModel {

	}

	public interface VersionQueryModel extends BaseVersionQueryModel, ISingleItemQueryModel {

		/**
		 * Built once at interface initialization, with both constructor arguments null.
		 */
		public static final VersionQueryModel ROOT = new VersionQueryModelImpl(null, null);
	}
}
