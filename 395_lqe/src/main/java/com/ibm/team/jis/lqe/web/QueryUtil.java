/*
 * Runs SPARQL queries and full-text searches through an IDatasetProvider as the requesting user,
 * and turns each QueryExchange into a SPARQL-JSON-shaped object with an added executionTime field.
 * Both public entry points time the provider call, then pass the exchange to getQueryResultJSON.
 * That method builds model and graph results itself as subject/predicate/object bindings, using
 * getNodeJson for each node, and hands boolean and result-set output to Jena's ResultSetFormatter.
 * getNodeDisplayValue is a separate helper that reduces a node to one plain string.
 */
package com.ibm.team.jis.lqe.web;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryExchange;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.security.Principal;
import java.util.Collections;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class QueryUtil {

    public static JSONObject getSparqlQueryResults(String query, HttpServletRequest request,
            IDatasetProvider datasetProvider) throws DatasetProviderException, JSONException {
        // Timing starts just before the provider call; end is taken right after it, so JSON
        // conversion is not counted.
        long start = System.currentTimeMillis();

        Principal user = request.getUserPrincipal();
        // User groups are not resolved; the query runs with an empty group set
        Set<String> userGroupIds = Collections.emptySet();
        QueryExchange result = datasetProvider.runQuery(query, user, userGroupIds);
        long end = System.currentTimeMillis();

        JSONObject json = null;
        // The exchange is closed in a finally block so it is released even if conversion throws.
        try {
            json = getQueryResultJSON(result, request);
        } finally {
            result.close();
        }

        // Milliseconds spent in runQuery only; for example, start 1000 and end 1250 give 250.
        json.put("executionTime", end - start);
        return json;
    }

    public static JSONObject getFullTextSearchResults(String fts, HttpServletRequest request,
            IDatasetProvider datasetProvider) throws DatasetProviderException, JSONException {
        // Same timing and closing pattern as the SPARQL path, but it calls runFTS instead of
        // runQuery.
        long start = System.currentTimeMillis();

        Principal user = request.getUserPrincipal();
        // User groups are not resolved; the search runs with an empty group set
        Set<String> userGroupIds = Collections.emptySet();
        QueryExchange result = datasetProvider.runFTS(fts, user, userGroupIds);
        long end = System.currentTimeMillis();

        JSONObject json = null;
        try {
            json = getQueryResultJSON(result, request);
        } finally {
            result.close();
        }

        json.put("executionTime", end - start);
        return json;
    }

    private static JSONObject getQueryResultJSON(QueryExchange result, HttpServletRequest request)
            throws JSONException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            // Model and graph results have no variable bindings, so each statement becomes one row
            // with three columns, mimicking a SELECT result.
            if (result.isModel() || result.isGraph()) {
                JSONObject json = new JSONObject();

                // The localized labels are both the head vars and the keys of every binding, so
                // the two must come from the same strings.
                String sub = Messages.getClientString("LQEUtil.subject", request); //$NON-NLS-1$
                String pred = Messages.getClientString("LQEUtil.predicate", request); //$NON-NLS-1$
                String obj = Messages.getClientString("LQEUtil.object", request); //$NON-NLS-1$
                Model m = result.getModel();
                StmtIterator i = m.listStatements();
                JSONArray vars = new JSONArray();
                vars.add(sub);
                vars.add(pred);
                vars.add(obj);
                JSONObject head = new JSONObject();
                head.put("vars", vars); //$NON-NLS-1$
                json.put("head", head); //$NON-NLS-1$
                JSONObject results = new JSONObject();
                JSONArray bindings = new JSONArray();
                while (i.hasNext()) {
                    JSONObject solution = new JSONObject();
                    // asTriple exposes the raw subject, predicate and object nodes for
                    // getNodeJson.
                    Triple triple = i.next().asTriple();

                    solution.put(sub, getNodeJson(triple.getSubject()));
                    solution.put(pred, getNodeJson(triple.getPredicate()));
                    solution.put(obj, getNodeJson(triple.getObject()));
                    bindings.add(solution);
                }
                results.put("bindings", bindings); //$NON-NLS-1$
                json.put("results", results); //$NON-NLS-1$
                return json;
            } else if (result.isBoolean()) {
                // The formatter writes JSON text into the byte buffer, which is parsed back into a
                // JSONObject after the try block.
                ResultSetFormatter.outputAsJSON(os, result.getBooleanResult());
            } else {
                ResultSetFormatter.outputAsJSON(os, result.getResultSet());
            }
        } finally {
            result.close();
        }

        // Only the boolean and result-set branches reach here, because the model branch has
        // already returned.
        return new JSONObject(new ByteArrayInputStream(os.toByteArray()));
    }

    private static JSONObject getNodeJson(Node node) throws JSONException {
        JSONObject json = new JSONObject();
        if (node.isURI()) {
            json.put("type", "uri"); //$NON-NLS-1$ //$NON-NLS-2$
            json.put("value", node.getURI()); //$NON-NLS-1$
        } else if (node.isLiteral()) {
            // A literal with a datatype gets type "typed-literal" plus its datatype URI; one
            // without a datatype gets only its lexical value.
            if (node.getLiteralDatatypeURI() != null) {
                json.put("type", "typed-literal"); //$NON-NLS-1$
                json.put("datatype", node.getLiteralDatatypeURI()); //$NON-NLS-1$
            }
            json.put("value", node.getLiteral().getLexicalForm()); //$NON-NLS-1$
        } else if (node.isBlank()) {
            json.put("type", "literal"); //$NON-NLS-1$ //$NON-NLS-2$
            json.put("value", node.getBlankNodeLabel()); //$NON-NLS-1$
        }
        return json;
    }

    public static String getNodeDisplayValue(Node n) {
        if (n.isURI()) {
            return n.getURI();
        } else if (n.isBlank()) {
            return n.getBlankNodeLabel();
        } else if (n.isLiteral()) {
            return n.getLiteralLexicalForm();
        }
        // Nodes that are neither URI, blank nor literal, such as variables, fall back to toString.
        return n.toString();
    }

}
