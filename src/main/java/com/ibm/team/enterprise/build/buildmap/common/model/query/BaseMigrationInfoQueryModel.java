/*
 * Declares the query model for MigrationInfo items. A query can filter on three numeric fields, an
 * enum state and a link to a build definition. Single-item and many-item variants add the
 * repository's single and many query interfaces.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.query;

import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.enterprise.build.buildmap.common.model.query.impl.MigrationInfoQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseMigrationInfoQueryModel extends BaseSimpleItemQueryModel {
	INumericField remaining();

	INumericField processed();

	INumericField migrated();

	/**
	 * The return type is the build definition's own query model, so a condition can reach into the
	 * linked definition's fields.
	 */
	IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel buildDefinition();

	IEnumField state();
	
	/**
	 * A single item query interface for MigrationInfo
	 */
	public interface MigrationInfoQueryModel extends BaseMigrationInfoQueryModel, ISingleItemQueryModel {
		/**
		 * Interface fields are implicitly public static final, so this one instance is built when
		 * the interface is initialized and shared by every caller. Both constructor arguments are
		 * null.
		 */
		MigrationInfoQueryModel ROOT = new MigrationInfoQueryModelImpl(null, null);
	}

	/**
	 * A many item query interface for MigrationInfo
	 */
	public interface ManyMigrationInfoQueryModel extends BaseMigrationInfoQueryModel, IManyItemQueryModel {
	}
}
