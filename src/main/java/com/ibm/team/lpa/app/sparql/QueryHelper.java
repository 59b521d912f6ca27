/*
 * Builds Jena SPARQL queries that start from the LPA schema prefixes. createDescribeQuery adds the
 * caller's namespace prefixes and describes either the given resources or the ?uri variable. It
 * then has PatternParser and ElementGenerator turn an application query string into patterns and,
 * for a named user, adds a read access constraint.
 */
package com.ibm.team.lpa.app.sparql;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.core.Var;
import com.ibm.team.jfs.app.query.InvalidQuerySyntax;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.io.IOException;
import java.util.Map;

public class QueryHelper {
	/**
	 * A shared prefix model, filled once by the static block below, which createDefaultQuery sets
	 * as the prefix mapping of each query it creates.
	 */
	protected final static Model PREFIX_MAP = ModelFactory.createDefaultModel();
	protected final static com.ibm.team.jfs.app.query.QueryHelper APP_QUERY_HELPER = new com.ibm.team.jfs.app.query.QueryHelper();
	protected final static String CT_SPARQL = "application/sparql-query; charset=UTF-8";
	protected final static String QUERY_POST_PARAM = "?query";
    
    static {
        PREFIX_MAP.setNsPrefixes(LPASchema.PREFIX_MAP);
    }
    
    public static final Var VAR_URI = Var.alloc("uri");
    
    public static Query createDefaultQuery() {
    	final Query query = new Query();
    	query.setPrefixMapping(PREFIX_MAP);
    	return query;
    }
    
    public static Query createSelectQuery(
			final String user, 
			final String appQueryString,
			final String appPropsString,
			final String appNamspaceString,
			final String... resources)
    	throws InvalidQuerySyntax, IOException 
    {
    	return null;
    }
    
    public static Query createDescribeQuery(
    			final String user, 
    			final String appQueryString,
    			final String appNamspaceString,
    			final String... resources) 
    		throws InvalidQuerySyntax, IOException
    {
    	final Query query = createDefaultQuery();
    	
    	// The caller's prefixes are parsed from the namespace string and set after the schema
    	// prefix mapping is applied.
    	if (appNamspaceString != null && appNamspaceString.length() > 0) {
	    	final Map<String, String> namespaces = APP_QUERY_HELPER.parseNamespaceList(appNamspaceString);
	    	for (Map.Entry<String, String> namespace : namespaces.entrySet())
	    		query.setPrefix(namespace.getKey(), namespace.getValue());
    	}
    	
    	query.setQueryDescribeType();

    	// Each resource URI becomes a describe node; with none, the query describes the ?uri
    	// variable instead.
    	if (resources.length > 0) {
	    	for (String resource : resources)
	    		query.addDescribeNode(Node.createURI(resource));
    	} else {
    		query.addDescribeNode(VAR_URI);
    	}
    	
    	// A null or empty application query adds no pattern.
    	if (appQueryString != null && appQueryString.length() > 0) {
		    final com.ibm.team.jfs.app.query.ast.Query q = PatternParser.parse(appQueryString);
			ElementGenerator.generatePattern(query, q);
    	}

    	// The read access constraint is added only when a user is given.
    	if (user != null)
	    	ElementGenerator.generateReadAccessConstraint(query, user);
    	
    	return query;
    }
}
