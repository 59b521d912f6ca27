/*
 * Declares the query model types for TestAud2 items: a base interface extending the auditable
 * query model, a single-item variant with a shared ROOT instance, and a many-item variant that
 * combines the base with IManyItemQueryModel.
 */
package com.ibm.team.repository.internal.migrationtest.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.internal.migrationtest.query.impl.TestAud2QueryModelImpl;

public interface BaseTestAud2QueryModel extends BaseAuditableQueryModel {

	public interface TestAud2QueryModel extends BaseTestAud2QueryModel, ISingleItemQueryModel {

		public static final TestAud2QueryModel ROOT = new TestAud2QueryModelImpl(null, null);
	}

	public interface ManyTestAud2QueryModel extends BaseTestAud2QueryModel, IManyItemQueryModel {
	}

}
