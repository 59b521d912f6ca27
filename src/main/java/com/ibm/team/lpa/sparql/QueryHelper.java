package com.ibm.team.lpa.sparql;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.core.Var;
import com.ibm.team.jfs.app.query.InvalidQuerySyntax;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.io.IOException;
import java.util.Map;

/**
 * Builds Jena SPARQL queries that all share one prefix map.
 */
public class QueryHelper {

    protected static final Model PREFIX_MAP;
    protected static final com.ibm.team.jfs.app.query.QueryHelper APP_QUERY_HELPER;
    protected static final String CT_SPARQL = "application/sparql-query; charset=UTF-8";
    protected static final String QUERY_POST_PARAM = "?query";

    static {
        PREFIX_MAP = ModelFactory.createDefaultModel();
        PREFIX_MAP.setNsPrefixes(LPASchema.PREFIX_MAP);
        APP_QUERY_HELPER = new com.ibm.team.jfs.app.query.QueryHelper();
    }

    /**
     * Described when no explicit resources are passed.
     */
    public static final Var VAR_URI = Var.alloc("uri");

    public static Query createDefaultQuery() {
        Query query = new Query();

        // use a statically shared prefix map.
        query.setPrefixMapping(PREFIX_MAP);

        return query;
    }


    public static Query createSelectQuery(String user, String appQueryString, String appPropsString, String appNamspaceString, String... resources) throws InvalidQuerySyntax, IOException {
        return null;
    }

    /**
     * Namespaces are added before the app query is turned into a pattern. An empty resources array
     * describes ?uri instead. A null or empty app query adds no pattern, and a null user adds no
     * read-access constraint.
     */
    public static Query createDescribeQuery(String user, String appQueryString, String appNamspaceString, String... resources) throws InvalidQuerySyntax, IOException {
        Query query = createDefaultQuery();

        if(appNamspaceString != null && appNamspaceString.length() > 0) {
            Map<String, String> namespaces = APP_QUERY_HELPER.parseNamespaceList(appNamspaceString);
            for(Map.Entry<String, String> namespace : namespaces.entrySet()) {
                query.setPrefix(namespace.getKey(), namespace.getValue());
            }
        }

        query.setQueryDescribeType();

        if(resources.length > 0) {
            for(String resource : resources) {
                query.addDescribeNode(Node.createURI(resource));
            }
        } else {
            query.addDescribeNode(VAR_URI);
        }

        if(appQueryString != null && appQueryString.length() > 0) {
            com.ibm.team.jfs.app.query.ast.Query appQuery = PatternParser.parse(appQueryString);
            ElementGenerator.generatePattern(query, appQuery);
        }

        if(user != null) {
            ElementGenerator.generateReadAccessConstraint(query, user);
        }

        return query;
    }
}
