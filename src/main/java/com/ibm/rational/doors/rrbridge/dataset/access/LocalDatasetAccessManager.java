/*
 * Implements dataset access over a Jena Dataset, running each operation in its own read
 * transaction that a finally block ends even when the call throws. Statement listings are copied
 * into a list inside the transaction, so callers get results without touching the store after it
 * ends. Link titles come from a SPARQL query over reified statements.
 */
package com.ibm.rational.doors.rrbridge.dataset.access;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class LocalDatasetAccessManager
    implements IDatasetAccessManager {

    private final Dataset dataset;
    /**
     * SPARQL template for the title of a reified statement; String.format fills the first %s with
     * the link object and the second with the subject, matching the argument order in
     * getExternalLinkTitle.
     */
    private static final String titleQuery =
        "PREFIX dcterms: <http://purl.org/dc/terms/>\n" +
        "PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n\n" +
        "SELECT ?title WHERE {\n" +
        "  ?s dcterms:title ?title .\n" +
        "  ?s rdf:object <%s> .\n" +
        "  ?s rdf:subject <%s>\n" +
        "}" ;
        
    LocalDatasetAccessManager(Dataset dataset) {
        this.dataset = dataset;
    }

    public Resource createResource(URI uri) {
        try {
            dataset.begin(ReadWrite.READ);
            return dataset.getDefaultModel().createResource(uri.toString());
        }
        finally {
            dataset.end();
        }
    }

    public Property createProperty(String namespace, String property) {
        try {
            dataset.begin(ReadWrite.READ);
            return dataset.getDefaultModel().createProperty(namespace, property);
        }
        finally {
            dataset.end();
        }
    }

    public List<Statement> listStatements(Resource subject, Property predicate, RDFNode object) {
        try {
            dataset.begin(ReadWrite.READ);
            Model model = dataset.getDefaultModel();
            StmtIterator iter = model.listStatements(subject, predicate, object);
            List<Statement> statementList = new ArrayList<>();
            while (iter.hasNext()) {
                statementList.add(iter.nextStatement());
            }
            return statementList;
        }
        finally {
            dataset.end();
        }
    }

    public void close() {
        dataset.close();
    }

    public String getExternalLinkTitle(Resource s, Resource o) {

        String retval = "";
        
        // Resources are inserted through toString(), which for a URI resource gives the URI placed
        // inside the angle brackets.
        String sparqlQueryString = String.format(titleQuery, o.toString(), s.toString());

        QueryExecution qexec = null;
            try {
                dataset.begin(ReadWrite.READ);
                Query query = QueryFactory.create(sparqlQueryString);
                qexec = QueryExecutionFactory.create(query, dataset);
                ResultSet results = qexec.execSelect();

                // Every solution is read and the last non-null title wins; with no match retval
                // keeps its initial empty value.
                while (results.hasNext()) {
                    QuerySolution soln = results.nextSolution();
                    RDFNode x = soln.get("title");
                    if (x != null) {
                        retval = x.toString();
                    }
                }
            }
            finally {
                // qexec stays null if query parsing threw, so it is closed only when created, and
                // the transaction is ended after it.
                if (qexec != null) {
                    qexec.close();
                }
                dataset.end();
            }
        return retval;
    }
}
