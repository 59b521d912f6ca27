package com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast;

/**
 * Select clause, as returned by ITripleQuery.getSelectPart.
 */
public interface ISelectQueryPart extends IQueryPart {

	/**
	 * A select clause might be only unique or can have 
	 * Additional modifiers
	 * @return
	 */
	public boolean isUnique();
	
}
