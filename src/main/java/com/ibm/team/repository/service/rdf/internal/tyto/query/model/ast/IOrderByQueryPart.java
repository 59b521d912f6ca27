package com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast;

/**
 * Order by clause, as returned by ITripleQuery.getOrderByPart.
 */
public interface IOrderByQueryPart extends IQueryPart {

	/**
	 * An order by clause might be only unique or can have 
	 * Additional modifiers
	 * @return
	 */
	public boolean isUnique();
	
}
