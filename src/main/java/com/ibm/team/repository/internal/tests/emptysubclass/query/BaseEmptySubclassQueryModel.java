package com.ibm.team.repository.internal.tests.emptysubclass.query;

/**
 * <em><b>Query Model</b></em> for <b>Subclass</b>. 
 * @generated
 */
public interface BaseEmptySubclassQueryModel extends BaseEmptySimpleItemQueryModel {
	
	/**
	 * <em><code>ISingleItemQueryModel</code></em> for <b>Subclass</b>.
	 * @generated
	 */
	public interface EmptySubclassQueryModel extends BaseEmptySubclassQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
		
		/**
		 * Root <em><code>EmptySubclassQueryModel</code></em> that uses all instances of,
		 * <em>or</em> <em>assignable</em> to, <code>EmptySubclass</code>.
		 * @generated
		 */
		EmptySubclassQueryModel ROOT = new com.ibm.team.repository.internal.tests.emptysubclass.query.impl.EmptySubclassQueryModelImpl(null, null);
		
	}
	/**
	 * <em><code>IManyItemQueryModel</code></em> for <b>Subclass</b>.
	 * @generated
	 */
	public interface ManyEmptySubclassQueryModel extends BaseEmptySubclassQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel {}
	
}
