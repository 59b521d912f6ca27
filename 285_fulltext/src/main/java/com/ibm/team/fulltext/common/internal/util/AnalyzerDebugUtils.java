/*
 * Debug output for Lucene analyzers and queries, written to standard output. Three flags are read
 * once when the class loads, each from a JVM system property or else from an Eclipse platform
 * debug option. printTokens and printQuery return at once unless their flag is on, while
 * print(BooleanQuery) always prints, walking nested boolean clauses with indentation.
 */
package com.ibm.team.fulltext.common.internal.util;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.eclipse.core.runtime.Platform;

/**
 * Utilities to help debug Lucene {@link Analyzer}s and {@link Query}s  
 */
public class AnalyzerDebugUtils {
	
	private static final String SHOW_INDEX_TOKENS_ID = "/debug/showIndexTokens"; //$NON-NLS-1$
	/**
	 * Show all tokens generated for index document
	 * @see Analyzer
	 */
	public static final boolean SHOW_INDEX_TOKENS = Boolean.toString(true).equals(getDebugOption("com.ibm.team.fulltext.common" + SHOW_INDEX_TOKENS_ID)); //$NON-NLS-1$

	private static final String SHOW_QUERY_ID = "/debug/showQuery"; //$NON-NLS-1$
	/**
	 * Show the generated query
	 * @see Query
	 */
	public static final boolean SHOW_QUERY = Boolean.toString(true).equals(getDebugOption("com.ibm.team.fulltext.common" + SHOW_QUERY_ID)); //$NON-NLS-1$

	private static final String SHOW_RESULT_EXPLANATION_ID = "/debug/showResultExplanation"; //$NON-NLS-1$
	/**
	 * Show the explanation of search results. 
	 * @see Analyzer
	 */
	public static final boolean SHOW_RESULT_EXPLANATION = Boolean.toString(true).equals(getDebugOption("com.ibm.team.fulltext.common" + SHOW_RESULT_EXPLANATION_ID)); //$NON-NLS-1$

	
	public static void printTokens(Analyzer analyzer, Reader text) {
		// The placeholder field name is what gets printed as the header, and it is the field name
		// passed to the analyzer.
		printTokens(analyzer, text, "ignore"); //$NON-NLS-1$
	}
	
	@SuppressWarnings("deprecation")
	public static void printTokens(Analyzer analyzer, Reader text, String fieldName) {
		if (!SHOW_INDEX_TOKENS) {
			return;
		}
		
		System.out.println();
		System.out.println();
		System.out.println(fieldName);
		
		try {
			TokenStream tokenStream = analyzer.tokenStream(fieldName, text);
			PositionIncrementAttribute posIncAttr = (PositionIncrementAttribute)tokenStream.getAttribute(PositionIncrementAttribute.class);
			OffsetAttribute offsetAttr = (OffsetAttribute)tokenStream.getAttribute(OffsetAttribute.class);
			TypeAttribute typeAttr = (TypeAttribute)tokenStream.getAttribute(TypeAttribute.class);
			TermAttribute termAttr = (TermAttribute)tokenStream.getAttribute(TermAttribute.class);
			int pos = 0;
			while (tokenStream.incrementToken()) {
				System.out.println();
				// Positions are summed from increments. With increments 1, 0, 2 the tokens print
				// as positions 1, 1 and 3, so an increment of 0 shares a position and a jump shows
				// a gap.
				pos += posIncAttr.getPositionIncrement(); 
				System.out.print(pos + ": "); //$NON-NLS-1$
				System.out.print("[" + //$NON-NLS-1$
						termAttr.term()
						+ ":" //$NON-NLS-1$
						+ offsetAttr.startOffset()
						+ " -> " //$NON-NLS-1$
						+ offsetAttr.endOffset()
						+ ": " //$NON-NLS-1$
						+ typeAttr.type()
						+ "]"); //$NON-NLS-1$
			}
		} catch (IOException e) {
		}
	}
	
	public static void printQuery(Query query) {
		if (!SHOW_QUERY) {
			return;
		}
		
		System.out.println(query.toString());
	}
	
	public static void print(BooleanQuery query) {
		StringBuilder sb = new StringBuilder();
		print(query, sb, 0);
		System.out.println(sb.toString());
	}
	
	private static void print(BooleanQuery query, StringBuilder sb, int indentLevel) {
		// Boost and minimum-should-match are not printed themselves; they only cause the whole
		// query to be wrapped in an outer pair of parentheses.
		boolean useParen = query.getBoost() != 1.0 || query.getMinimumNumberShouldMatch() > 0;
		if (useParen) {
			appendIndent(sb, indentLevel);
			sb.append("(\n"); //$NON-NLS-1$
			appendIndent(sb, indentLevel);
		}
		BooleanClause[] clauses = query.getClauses();
		for ( BooleanClause clause : clauses) {
			appendIndent(sb, indentLevel);
			
			// Prohibited clauses get "[-]" and required ones "[+]"; optional clauses get no
			// marker.
			if (clause.isProhibited()) {
                sb.append("[-]"); //$NON-NLS-1$
			} else if (clause.isRequired()) {
				sb.append("[+]"); //$NON-NLS-1$
			}
				
			Query cQuery = clause.getQuery();
			// A nested boolean query is printed inside its own parentheses, one indent level
			// deeper, through the recursive call.
			if (cQuery instanceof BooleanQuery) {
				sb.append("(\n"); //$NON-NLS-1$
                print((BooleanQuery)cQuery, sb, indentLevel + 1);
				sb.append("\n"); //$NON-NLS-1$
				appendIndent(sb, indentLevel);
				sb.append(")\n"); //$NON-NLS-1$
			} else {
				sb.append(cQuery.toString());
			}
		}
		if (useParen) {
            sb.append("\n"); //$NON-NLS-1$
            appendIndent(sb, indentLevel);
            sb.append(")"); //$NON-NLS-1$
		}
	}
	
	private static void appendIndent(StringBuilder sb, int indentLevel) {
		// Each level adds three spaces, so level 2 indents by six.
		for (int i = 0; i < indentLevel; i++) {
			sb.append("   "); //$NON-NLS-1$
		}
	}
	
	private static String getDebugOption(String id) {
		// The id "com.ibm.team.fulltext.common/debug/showQuery" becomes the property key
		// "com.ibm.team.fulltext.common.debug.showQuery". A set system property overrides the
		// platform option.
		String key = id.replace('/', '.');
		String result = System.getProperty(key);
		if (result != null) {
			return result;
		}
		return Platform.getDebugOption(id);
	}
}
