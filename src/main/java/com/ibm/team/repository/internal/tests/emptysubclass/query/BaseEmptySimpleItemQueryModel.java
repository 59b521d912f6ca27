package com.ibm.team.repository.internal.tests.emptysubclass.query;

/**
 * <em><b>Query Model</b></em> for <b>SimpleItem</b>. 
 * @generated
 */
public interface BaseEmptySimpleItemQueryModel extends com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel {
	
	/**
	 * <em><code>ISingleItemQueryModel</code></em> for <b>SimpleItem</b>.
	 * @generated
	 */
	public interface EmptySimpleItemQueryModel extends BaseEmptySimpleItemQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
		
		/**
		 * Root <em><code>EmptySimpleItemQueryModel</code></em> that uses all instances of,
		 * <em>or</em> <em>assignable</em> to, <code>EmptySimpleItem</code>.
		 * @generated
		 */
		EmptySimpleItemQueryModel ROOT = new com.ibm.team.repository.internal.tests.emptysubclass.query.impl.EmptySimpleItemQueryModelImpl(null, null);
		
	}
	/**
	 * <em><code>IManyItemQueryModel</code></em> for <b>SimpleItem</b>.
	 * @generated
	 */
	public interface ManyEmptySimpleItemQueryModel extends BaseEmptySimpleItemQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel {}
	
}
