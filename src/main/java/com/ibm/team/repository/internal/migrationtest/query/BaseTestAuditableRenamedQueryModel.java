/*
 * Declares the query model types for TestAuditableRenamed items, extending the auditable base with
 * single-item and many-item variants.
 */
package com.ibm.team.repository.internal.migrationtest.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.internal.migrationtest.query.impl.TestAuditableRenamedQueryModelImpl;

public interface BaseTestAuditableRenamedQueryModel extends BaseAuditableQueryModel {

	public interface TestAuditableRenamedQueryModel extends BaseTestAuditableRenamedQueryModel, ISingleItemQueryModel {

		/**
		 * ROOT is built once, when the interface is initialized, from
		 * TestAuditableRenamedQueryModelImpl with both constructor arguments null, and every
		 * caller shares it.
		 */
		public static final TestAuditableRenamedQueryModel ROOT = new TestAuditableRenamedQueryModelImpl(null, null);
	}

	public interface ManyTestAuditableRenamedQueryModel extends BaseTestAuditableRenamedQueryModel, IManyItemQueryModel {
	}

}
