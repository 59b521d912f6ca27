package com.ibm.team.repository.internal.tests.emptysubclass.query;

/**
 * <em><b>Query Model</b></em> for <b>Auditable</b>. 
 * @generated
 */
public interface BaseEmptyAuditableQueryModel extends com.ibm.team.repository.common.model.query.BaseAuditableQueryModel {
	
	/**
	 * <em><code>ISingleItemQueryModel</code></em> for <b>Auditable</b>.
	 * @generated
	 */
	public interface EmptyAuditableQueryModel extends BaseEmptyAuditableQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
		
		/**
		 * Root <em><code>EmptyAuditableQueryModel</code></em> that uses all instances of,
		 * <em>or</em> <em>assignable</em> to, <code>EmptyAuditable</code>.
		 * @generated
		 */
		EmptyAuditableQueryModel ROOT = new com.ibm.team.repository.internal.tests.emptysubclass.query.impl.EmptyAuditableQueryModelImpl(null, null);
		
	}
	/**
	 * <em><code>IManyItemQueryModel</code></em> for <b>Auditable</b>.
	 * @generated
	 */
	public interface ManyEmptyAuditableQueryModel extends BaseEmptyAuditableQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel {}
	
}
