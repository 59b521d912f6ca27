/*
 * Holds the SPARQL text of a query. Every part accessor returns null, so getSparql is the only way
 * callers can read anything from an instance.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model.impl;

import com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast.IFromQueryPart;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast.IOrderByQueryPart;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast.IPrefixQueryPart;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast.ISelectQueryPart;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast.ITripleQuery;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast.IWhereClause;

public class TripleQuery implements ITripleQuery{

	private String sparql;
	
	/**
	 * Leaves sparql null, so getSparql on such an instance returns null.
	 */
	public TripleQuery() {
	}
	
	/**
	 * Stores the string exactly as given; no parsing is done, so the part accessors still return
	 * null.
	 */
	public TripleQuery(String sparql) {
		this.sparql=sparql;
		//TODO parse and create object here 
	}

	public String getSparql() {
		return sparql;
	}

	/**
	 * This accessor and the ones below return null no matter what was passed to the constructor.
	 */
	public IFromQueryPart getFromClausePart() {
		return null;
	}

	public IOrderByQueryPart getOrderByPart() {
		return null;
	}

	public IPrefixQueryPart getPrefixPart() {
		return null;
	}

	public ISelectQueryPart getSelectPart() {
		return null;
	}

	public IWhereClause getWhereClausePart() {
		return null;
	}

	
	
	
}
