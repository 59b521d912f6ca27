/*
 * Runs a SPARQL or full-text query through a dataset provider as the requesting user and turns the
 * result into a SPARQL-JSON-style object with an added executionTime in milliseconds. Both public
 * entry points time only the provider call, then hand the QueryExchange to one shared converter
 * and close it in a finally block. Graph or model results are built into subject/predicate/object
 * bindings with localized column names. Boolean and tabular results are written by Jena's
 * ResultSetFormatter into a byte buffer and parsed back.
 */
package com.ibm.team.jis.lqe.web;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.dataset.query.QueryExchange;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class QueryUtil {
	
	/**
	 * Executes the given query. If successful, returns a JSONObject with the query results.
	 * @param query SPARQL query
	 * @param request
	 * @param datasetProvider
	 * @return JSONObject with the query results and the execution time
	 * @throws DatasetProviderException
	 * @throws IOException 
	 */
	public static JSONObject getSparqlQueryResults(
			String query,
			HttpServletRequest request, IDatasetProvider datasetProvider) throws DatasetProviderException, IOException {
		
		// The timing covers only runQuery, so conversion to JSON is not counted; for example,
		// start 1000 and end 1250 give an executionTime of 250.
		long start = System.currentTimeMillis();
		QueryExchange result = datasetProvider.runQuery(query, request.getUserPrincipal());		
		long end = System.currentTimeMillis();		
		
		JSONObject json = null;
		// The finally block releases the exchange even when conversion throws, and in that case no
		// executionTime is added.
		try {
			json = getQueryResultJSON(result, request);
		}
		finally {
			result.close();
		}
		
		// add executionTime parameter to JSONObject
		json.put("executionTime", end-start);
		
		return json;
	}
	
	/**
	 * This follows the same flow as getSparqlQueryResults, except that the text goes to runFTS as
	 * a full-text search.
	 */
	public static JSONObject getFullTextSearchResults(
			String fts,
			HttpServletRequest request, IDatasetProvider datasetProvider) throws DatasetProviderException, IOException {
		
		long start = System.currentTimeMillis();
		QueryExchange result = datasetProvider.runFTS(fts, request.getUserPrincipal());		
		long end = System.currentTimeMillis();		
		
		JSONObject json = null;
		try {
			json = getQueryResultJSON(result, request);
		}
		finally {
			result.close();
		}
		
		// add executionTime parameter to JSONObject
		json.put("executionTime", end-start);
		
		return json;
	}
	
	/**
	 * Graph-shaped results return from inside the try, so only boolean and tabular results reach
	 * the parse at the end.
	 */
	private static JSONObject getQueryResultJSON(QueryExchange result, HttpServletRequest request) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
		try {
		if (result.isModel() || result.isGraph()) {
			JSONObject json = new JSONObject();
			// The three localized names serve both as head vars and as keys in each solution, so
			// the column list and the binding keys always match.
			String sub = Messages.getClientString("LQEUtil.subject", request);
			String pred = Messages.getClientString("LQEUtil.predicate", request);
			String obj = Messages.getClientString("LQEUtil.object", request);
			
			Model model = result.getModel();
			StmtIterator statementIterator = model.listStatements();
			
			JSONArray vars = new JSONArray();
			vars.add(sub);
			vars.add(pred);
			vars.add(obj);
			JSONObject head = new JSONObject();
			head.put("vars", vars);
			json.put("head", head);
			
			JSONObject results = new JSONObject();
			JSONArray bindings = new JSONArray();
			
			// Each statement becomes one solution, so an empty model yields an empty bindings
			// array.
			while (statementIterator.hasNext()){
				JSONObject solution = new JSONObject();
					
				Statement statement = statementIterator.next();
				Triple triple = statement.asTriple();
				solution.put(sub, getNodeJson(triple.getSubject()));
				solution.put(pred, getNodeJson(triple.getPredicate()));
				solution.put(obj, getNodeJson(triple.getObject()));
				
				bindings.add(solution);
			}
			
			results.put("bindings", bindings);
			json.put("results", results);
			
			return json;
		}
		else if (result.isBoolean()) {
			// An ASK result is written as JSON here and parsed after the finally block.
			ResultSetFormatter.outputAsJSON(outputStream, result.getBooleanResult());
		}
		else
			ResultSetFormatter.outputAsJSON(outputStream, result.getResultSet());
		} finally {
			result.close();
		}
		
		// The buffer is decoded as UTF-8 to read back the JSON the formatter wrote.
		return JSONObject.parse(new InputStreamReader(new ByteArrayInputStream(outputStream.toByteArray()), "UTF-8"));
	}
	
	/**
	 * URIs map to type "uri", and literals with a datatype map to "typed-literal" with their
	 * datatype and lexical form.
	 */
	private static JSONObject getNodeJson(Node node) {
		JSONObject json = new JSONObject();
		
		if (node.isURI()) {
			json.put("type", "uri");
			json.put("value", node.getURI());
		}
		else if (node.isLiteral()) {
			if (node.getLiteralDatatypeURI() != null) {
				json.put("type", "typed-literal");
				json.put("datatype", node.getLiteralDatatypeURI());
				json.put("value", node.getLiteral().getLexicalForm());
			}
		}
		else if (node.isBlank()) {
			json.put("type", "literal");
			json.put("value", node.getBlankNodeLabel());
		}
		return json;
	}
	
	/**
	 * The result is a URI, a blank label or a lexical form, and any other kind of node falls back
	 * to toString.
	 */
	public static String getNodeDisplayValue(Node node){
		if( node.isURI() ){
			return node.getURI();
		} else if(node.isBlank()){
			return node.getBlankNodeLabel();
		} else if(node.isLiteral()){
			return node.getLiteralLexicalForm();
		}
		return node.toString();
	}
}
