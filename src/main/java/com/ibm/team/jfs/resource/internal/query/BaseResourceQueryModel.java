/*
 * Describes the queryable fields of a resource: string identifiers and links, an archived flag,
 * creation data, a creator contributor and a collection of ancestors. It builds on the auditable
 * item query model, and the single-item variant holds a shared ROOT instance.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.jfs.resource.internal.query.impl.ResourceQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Extends the auditable model rather than the simple item model, unlike most other item models
 * here, so auditable fields can also be queried.
 */
public interface BaseResourceQueryModel extends BaseAuditableQueryModel {

	IStringField uri();

	IStringField contentType();

	IBooleanField archived();

	IStringField contextUri();

	/**
	 * Single-item navigation to the framework's contributor model, so a query can test the
	 * creator's own fields.
	 */
	BaseContributorQueryModel.ContributorQueryModel creator();

	IDateTimeField created();

	/**
	 * Returns the many-valued ancestor helper, so a condition on ancestors is tested against a
	 * collection of href values.
	 */
	BaseAncestorQueryModel.ManyAncestorQueryModel ancestors();
	
	IStringField mergePredecessorUri();
	IStringField copiedFromUri();

	IStringField changeId();

	public interface ManyResourceQueryModel extends BaseResourceQueryModel, IManyItemQueryModel {

	}

	public interface ResourceQueryModel extends BaseResourceQueryModel, ISingleItemQueryModel {

		/**
		 * Built once at interface initialization, with both constructor arguments null.
		 */
		public static final ResourceQueryModel ROOT = new ResourceQueryModelImpl(null, null);
	}
}
