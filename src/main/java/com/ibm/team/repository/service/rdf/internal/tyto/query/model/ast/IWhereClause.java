package com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast;

/**
 * Where clause. Its plain parts and optional parts are kept in separate arrays.
 */
public interface IWhereClause extends IQueryPart{

	/**
	 * The subparts are the logical parts between {}
	 * @return
	 */
	public IWhereQuerySubPart[] getParts();
	
	
	/**
	 * The optional part
	 * @return
	 */
	public IWhereQuerySubPart[] getOptionalParts();
	
}
