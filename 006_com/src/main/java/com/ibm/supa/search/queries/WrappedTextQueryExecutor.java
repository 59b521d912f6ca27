/*
 * Builds text queries by splitting the query string at DIVIDER into a span part and a document
 * part. Both parts are substituted into configurable span and document query templates. With the
 * default templates each part passes through unchanged as its own query.
 */
package com.ibm.supa.search.queries;

import com.ibm.siapi.SiapiException;
import com.ibm.supa.search.SupaQuery;

public class WrappedTextQueryExecutor extends TextQueryExecutor {
	/**
	 * The placeholders are matched as regular expressions, so the dollar sign is escaped.
	 */
	private static final String SPAN_PATTERN = "\\$spanQuery";
	private static final String DOC_PATTERN = "\\$docQuery";
	private String spanQueryModel = "$spanQuery";
	private String docQueryModel = "$docQuery";
	private Integer maxLocalSlop = 20;
	
	
	public void setSpanQueryModel(String spanQueryModel) {
		this.spanQueryModel = spanQueryModel;
	}
	
	public void setDocQueryModel(String docQueryModel) {
		this.docQueryModel = docQueryModel;
	}
	
	public void setMaxLocalSlop(Integer maxLocalSlop)
	{ this.maxLocalSlop = maxLocalSlop; }
	
	@Override
	protected SupaQuery subParse(String[] collectionIds, String queryString) throws SiapiException {
		String inputSpanQuery = null;
		String inputDocQuery = null;
		TextQuery result = (TextQuery) subCreateQuery(collectionIds);
		int index = queryString.indexOf(DIVIDER);
		// Without a divider the whole string is the span part and the document part is empty.
		if (index < 0) {
			inputSpanQuery = queryString;
			inputDocQuery = "";
		} else {
			inputSpanQuery = queryString.substring(0, index);
			inputDocQuery = queryString.substring(index + DIVIDER.length());
		}
		// Escape backslashes and dollar signs so the inputs are used literally as regex replacements
		inputSpanQuery = inputSpanQuery.replaceAll("\\\\", "\\\\\\\\");
		inputDocQuery = inputDocQuery.replaceAll("\\\\", "\\\\\\\\");
		inputSpanQuery = inputSpanQuery.replace("$", "\\$");
		inputDocQuery = inputDocQuery.replace("$", "\\$");
		
		// For example, a span template "($spanQuery) near x" with span input "foo" resolves to
		// "(foo) near x".
		String spanQuery = resolveQuery(spanQueryModel, inputSpanQuery, inputDocQuery);
		String docQuery = resolveQuery(docQueryModel, inputSpanQuery, inputDocQuery);
		
		// The unsplit query string is kept as the text, alongside the resolved span and document
		// strings.
		result.setText(queryString);
		result.setSpanQueryString(spanQuery);
		result.setDocumentQueryString(docQuery);
		result.setMaxLocalSlop(maxLocalSlop);
		return result;
	}
	
	private String resolveQuery(String queryModel, String inputSpanQuery, String inputDocQuery) {
		return queryModel.replaceAll(SPAN_PATTERN, inputSpanQuery).replaceAll(DOC_PATTERN, inputDocQuery);
	}
	
}
