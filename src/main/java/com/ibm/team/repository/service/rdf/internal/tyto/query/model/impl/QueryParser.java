package com.ibm.team.repository.service.rdf.internal.tyto.query.model.impl;

import com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast.IQueryParser;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast.ITripleQuery;

/**
 * The query parser must be very tolerant
 * to not well formated queries and still understand it
 *
 */
public class QueryParser implements IQueryParser {
	
	/**
	 * One parser is shared, and it is created on first use.
	 */
	private static IQueryParser parser;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private QueryParser(){
		
	}
	
	/**
	 * Parses the supplied sparql and 
	 * construct a query
	 */
	public ITripleQuery parse(String sparql){
		//TODO this method must somehow create the parts of the query and
		//instantiate them here by creating them
		return new TripleQuery(sparql);
	}
	
	/**
	 * Synchronized so that concurrent first calls still create one parser.
	 */
	public static synchronized IQueryParser getInstance(){
		if (parser==null) {
			parser=new QueryParser();
		}
		return parser;
	}
	
}
