/*
 * Exposes the source SPARQL of a query plus accessors for its select, where, from, prefix and
 * order by parts.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast;

public interface ITripleQuery {

	public ISelectQueryPart getSelectPart();
	
	public IWhereClause getWhereClausePart();
	
	public IFromQueryPart getFromClausePart();
	
	public IPrefixQueryPart getPrefixPart();
	
	public IOrderByQueryPart getOrderByPart();
	
	public String getSparql();
	
}
