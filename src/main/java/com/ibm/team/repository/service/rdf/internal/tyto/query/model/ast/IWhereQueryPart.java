package com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast;

/**
 * Where part whose union branches are each a full where clause.
 */
public interface IWhereQueryPart extends IQueryPart{

	/**
	 * The union part of a query between U and }
	 * @return
	 */
	public IWhereClause[] getUnion();
	
}
