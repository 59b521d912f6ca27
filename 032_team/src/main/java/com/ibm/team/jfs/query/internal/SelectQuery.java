/*
 * Answers a SELECT query by running its triple query against the store and streaming every result
 * row to the HTTP response as an Atom feed. The inherited performQuery produces the raw rows, and
 * getVariableBindings maps result columns to variable names. writeOutResult then writes the
 * header, one entry per row and the footer, in that order. The request and response come from
 * SparqlQuery.initialize, so that call must come first.
 */
package com.ibm.team.jfs.query.internal;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.xml.util.XmlUtil;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jfs.resource.service.internal.util.Atom;
import com.ibm.tyto.query.model.TripleQuery;
import com.webify.framework.triples.TripleStore;
import com.webify.wsf.support.types.TypedLexicalValue;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A SPARQL SELECT query.  The results are written as an Atom feed with one
 * entry per result row, each holding the row's variable bindings in the
 * SPARQL results XML format.
 */
@SuppressWarnings("unchecked")
public class SelectQuery extends SparqlQuery
{
	
	public SelectQuery(TripleQuery query){
		super(query);
	}	
	
	@Override
	@SuppressWarnings("restriction")
	public void perform(TripleStore tripleStore) throws IOException, JfsHttpException {
		//Perform the query
		writeOutResult(performQuery(tripleStore));
	}
	
	/**
	 * The header must come before any entry and the footer must come last, because all three write
	 * straight to the same response stream. The time for the whole write is recorded under its own
	 * counter.
	 */
	private void writeOutResult(List<TypedLexicalValue[]> results) throws JfsHttpException, IOException{
		long start = System.currentTimeMillis();
		writeFeedHeader(request, response);

		VariableBinding[] bindings = getVariableBindings(getTripleQuery());
		SparqlResultSet sparqlResults = new SparqlResultSet(results, bindings);
		for (SparqlRow row : sparqlResults){
			writeRowEntry(row, response.getOutputStream());
		}
		writeFeedFooter(response.getOutputStream());
		updateCounter("Write SELECT Result", start);	
	}
	
	private void writeFeedHeader(HttpServletRequest request, HttpServletResponse response) 
		throws IOException {
        // The feed link is rebuilt from the request's query string and escaped for XML.
        String url = XmlUtil.xmlSafe("/jazz/query?" + request.getQueryString());
        Atom.buildFeedHeader(response.getOutputStream(), "Query Results", Formatter.toXmlString(), url);
	}
	/**
	 * Each binding is rendered by its type. xsd:string becomes a plain literal, xsd:anyURI becomes
	 * a uri with the internal prefix stripped, and anything else becomes a literal that carries
	 * its datatype. For example, an xsd:int value 5 named n gives a binding n holding a literal
	 * with datatype ...#int and text 5.
	 */
	private void writeRowEntry(SparqlRow sparqlRow, ServletOutputStream os) throws IOException{
		StringBuffer content = new StringBuffer();
		content.append("<result xmlns=\"http://www.w3.org/2005/sparql-results#\">\n");
		for (SparqlResult result: sparqlRow){
			content.append("<binding name=\"");
			content.append(XmlUtil.xmlSafe(result.getName()));
			content.append("\">");
			TypedLexicalValue value = result.getValue();
			String type = value.getType();
			if ("http://www.w3.org/2001/XMLSchema#string".equals(type)){
				content.append("<literal>");
				content.append(XmlUtil.xmlSafe(value.getLexicalForm()));
				content.append("</literal>");
			}else if ("http://www.w3.org/2001/XMLSchema#anyURI".equals(type)){
				content.append("<uri>");
				content.append(XmlUtil.xmlSafe(cleanupIncompleteUris(value)));
				content.append("</uri>");
			}else {
				content.append("<literal datatype=\"");
				content.append(XmlUtil.xmlSafe(type));
				content.append("\">");
				content.append(XmlUtil.xmlSafe(value.getLexicalForm()));
				content.append("</literal>");
			}
			content.append("</binding>\n");
		}
		content.append("</result>\n");
		
		// The entry title uses the row number from SparqlRow, and the XML fragment is passed as
		// content with the SPARQL results media type.
		Atom.buildSimpleContentEntry(os, "Result " +sparqlRow.getRow(),"",new Date(),content.toString(),"application/sparql-results+xml");		
	}
	
	private void writeFeedFooter(ServletOutputStream os) throws IOException {
        Atom.buildFeedFooter(os);		
	}
	
	@Override
	public String toString(){
		return "SPARQL SelectQuery:\n" + getTripleQuery().toString();
	}
}
