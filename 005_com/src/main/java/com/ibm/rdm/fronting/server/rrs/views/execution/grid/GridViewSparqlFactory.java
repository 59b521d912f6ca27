/*
 * Builds SPARQL query text for link grid views by rewriting already-generated queries as strings.
 * The full and summary link builders parse the incoming query with SparqlExpr and splice a
 * restriction on the selected resource URLs into its WHERE body through addUrlFilter. They then
 * append link triple patterns, an optional link-type and direction constraint, and ordering; only
 * the full builder carries over the source LIMIT and OFFSET. The count and artifact builders work
 * on generated text, locating "\nWHERE {" and trimming modifiers and braces. All edits are string
 * and regex based, so each method depends on the exact line layout of its input.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.grid;

import com.ibm.rdm.fronting.server.common.views.ViewNs;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.GenContext;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.QueryUtil;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.SparqlExpr;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.SparqlFragment;
import com.ibm.rdm.fronting.server.util.Formatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GridViewSparqlFactory {
	public String createFullLinkViewQuerySparql(String linkSparql, String[] selectedObjects, String selectedLinkType,
			String selectedDirection)
	{
		StringBuilder sparql=new StringBuilder();
		SparqlExpr linkSparqlExpr = new SparqlExpr(linkSparql);
		sparql.append(ViewNs.getPrefixBlock());
		String params=linkSparqlExpr.getSelect();
		String linkWhere=linkSparqlExpr.getWhere();
		
		//insert our extra filter into the linkWhere before we split out the OPTIONAL bit 
		String linkWhereWithUrlFilter=addUrlFilter("R2", linkWhere, selectedObjects);
		
		//Deal with the case that there is an sameAs optional at the top level 
		//which would prevent us from doing the filter insertion above
		int optional = linkWhereWithUrlFilter.indexOf("OPTIONAL");
		String linkOptional=null;
		
		// When an OPTIONAL exists, the text from it onward is split off so the filtered main body
		// can be wrapped in an inner subselect and the OPTIONAL tail joined after it.
		if(optional!=-1){
			//look at the next two lines 
			int nlIndex1 = linkWhereWithUrlFilter.indexOf("\n",optional);
			int nlIndex2 = linkWhereWithUrlFilter.indexOf("\n",nlIndex1+1);
			// The line after the OPTIONAL keyword is inspected only when two further newlines
			// exist; otherwise the first OPTIONAL is used as the split point.
			if(nlIndex1!=-1&&nlIndex2!=-1){
				String nextLine = linkWhereWithUrlFilter.substring(nlIndex1,nlIndex2);
				if(nextLine.contains("<http://www.w3.org/2002/07/owl#sameAs>")){
					//we have a sameAs optional, look for the next optional
					optional = linkWhereWithUrlFilter.indexOf("OPTIONAL", nlIndex2);
					
				}
			} 
			
			// Everything from the chosen OPTIONAL onward becomes linkOptional and is appended
			// after the subselect; the part before it stays inside.
			linkOptional = linkWhereWithUrlFilter.substring(optional);
			linkWhereWithUrlFilter=linkWhereWithUrlFilter.substring(0,optional);
		}
		
		
		//find all subject var
		sparql.append("SELECT DISTINCT ?R1 ?R2 ?R1_modifiedAt ?R2_modifiedAt ?linkType ?L1_subjObj1 ?L1 "+params+"\n");
		sparql.append("WHERE {\n");
		if(linkOptional!=null){
			 // The inner subselect projects only ?L1 ?R2 ?L1_subjObj1 ?R1, so the URL-filtered
			 // link pattern is evaluated first and the OPTIONAL tail joins onto its rows.
			 sparql.append("{ SELECT ?L1 ?R2 ?L1_subjObj1 ?R1\n");
			 sparql.append("WHERE {\n");
			 sparql.append(linkWhereWithUrlFilter+" . \n");
			 sparql.append("}\n}\n");
			 sparql.append(linkOptional);
			
		} else{
			 sparql.append(linkWhereWithUrlFilter+" . \n");
		}
		
		// A null selectedLinkType adds no restriction; otherwise a second rdf:predicate pattern
		// pins ?L1 to that IRI, while ?linkType is still bound for output.
		if (selectedLinkType != null) {
			sparql.append("  ?L1 rdf:predicate <"+escapeIri(selectedLinkType)+"> .\n");
		}
		sparql.append("  ?L1 rdf:predicate ?linkType .\n");
		sparql.append("  ?linkType dcterms:title ?linkTypeTitle .\n");
		// "in" (any case) requires ?R1 to be the link subject and "out" requires ?R2; any other
		// value, including null, adds no subject constraint.
		if ("in".equalsIgnoreCase(selectedDirection)) {
			sparql.append("  ?L1 rdf:subject ?R1 .\n");
		} else if ("out".equalsIgnoreCase(selectedDirection)) {
			sparql.append("  ?L1 rdf:subject ?R2 .\n");
		}
		sparql.append("  ?L1 rdf:type rm:Link .\n");
		sparql.append("  OPTIONAL { ?R1 dcterms:modified ?R1_modifiedAt . }\n");
		sparql.append("  OPTIONAL { ?R2 dcterms:modified ?R2_modifiedAt . }\n");
	
		sparql.append("}\n");
		sparql.append("ORDER BY desc(?R1_modifiedAt) desc(?R2_modifiedAt) ?L1_subjObj1 ?linkTypeTitle ?R1 ?R2\n");
		
		//put next param at the end of full sql!!
		Long limit = linkSparqlExpr.getLimit();
		// LIMIT and OFFSET come from the parsed source query and must follow ORDER BY; null means
		// the source had none.
		if(limit!=null){
			sparql.append("LIMIT "+limit+"\n");
		}
		Long offset = linkSparqlExpr.getOffset();
		if(offset!=null){
			sparql.append("OFFSET "+offset+"\n");
		}
		String sparqlStr=sparql.toString();
		
		return sparqlStr;
	}
	
	/**
	 * Counts link rows per ?R1, link type and ?L1_subjObj1. Unlike the full form, the URL filter
	 * binds ?R1, no OPTIONAL tail is split off, and no LIMIT or OFFSET is carried over.
	 */
	public String createSummaryLinkViewQuerySparql(String linkSparql, String[] selectedObjects, String selectedLinkType,
			String selectedDirection) {
		String fromVar="R1";
		
		StringBuilder sparql = new StringBuilder();

		SparqlExpr linkSparqlExpr = new SparqlExpr(linkSparql);
		String linkWhere=linkSparqlExpr.getWhere();
		String linkWhereWithUrlFilter=addUrlFilter(fromVar, linkWhere, selectedObjects);
		
		sparql.append(ViewNs.getPrefixBlock());
		sparql.append("SELECT ?"+fromVar+" ?"+fromVar+"_modifiedAt ?linkType ?L1_subjObj1 (count(*) as ?count)\n");		
		sparql.append("WHERE {\n");
		sparql.append(linkWhereWithUrlFilter+" .\n");
		
		if (selectedLinkType != null) {
			sparql.append("  ?L1 rdf:predicate <"+escapeIri(selectedLinkType)+"> .\n");
		}
		sparql.append("  ?L1 rdf:predicate ?linkType .\n");
		sparql.append("  ?linkType dcterms:title ?linkTypeTitle .\n");
		if ("in".equalsIgnoreCase(selectedDirection)) {
			sparql.append("  ?L1 rdf:subject ?R1 .\n");
		} else if ("out".equalsIgnoreCase(selectedDirection)) {
			sparql.append("  ?L1 rdf:subject ?R2 .\n");
		}
		sparql.append("  ?L1 rdf:type rm:Link .\n");
		sparql.append("  OPTIONAL { ?"+fromVar+" dcterms:modified ?"+fromVar+"_modifiedAt .}\n");

		sparql.append("}\n");
		// ?linkTypeTitle is grouped on even though it is not selected, which lets ORDER BY use it.
		sparql.append("GROUP BY ?"+fromVar+" ?"+fromVar+"_modifiedAt ?L1_subjObj1 ?linkTypeTitle ?linkType\n");
		sparql.append("ORDER BY desc(?"+fromVar+"_modifiedAt) ?"+fromVar+" ?L1_subjObj1 ?linkTypeTitle ?linkType\n");
		
		String sparqlStr=sparql.toString();
	
		return sparqlStr;
	}

	
	/**
	 * Wraps a full query as a subquery and counts its rows per ?R1. PREFIX lines are stripped from
	 * the inner text because the prefix block is emitted once at the top. With minCount 2, only
	 * ?R1 values with at least two rows remain; a null minCount emits no HAVING clause.
	 */
	public String createSummaryArtifactViewQuerySparql(String fullSparql,
			Integer minCount)
	{
		fullSparql=removePrefixBlock(fullSparql);
		
		String fromVar="R1";
		StringBuilder sparql = new StringBuilder();
		sparql.append(ViewNs.getPrefixBlock());
		sparql.append("SELECT ?"+fromVar+" (count(*) as ?count)\n");
		sparql.append("WHERE {\n");
		sparql.append("{"+fullSparql+"}");
		
		sparql.append("}\n");
		sparql.append("GROUP BY ?"+fromVar+"\n");
		
		if(minCount!=null)
		sparql.append("HAVING (?count >= "+minCount+")\n");
		
		sparql.append("ORDER BY desc(?"+fromVar+")");
		
		String sparqlStr=sparql.toString();
	
		return sparqlStr;
	}
	
	private String removePrefixBlock(String fullSparql) {
		StringBuilder sb =new StringBuilder();
		String lineChange = "\n";
		// Only lines beginning with "PREFIX" at column 0 are dropped, and the remaining lines are
		// concatenated with no separator.
		for(String line:fullSparql.split(lineChange)){
			if(line.startsWith("PREFIX")){
				continue;
			}
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * Returns the WHERE body unchanged when nothing is selected. Otherwise the first pattern match
	 * ending on a line that contains ?var is removed. It is re-inserted, preceded by the URL
	 * filter, just before the first text that starts with ?L1 to ?L9 in the remainder, so the
	 * filter sits ahead of the link clauses.
	 */
	private String addUrlFilter(String var, String linkWhere, String[] selectedObjects) {
		
		//linkGridViews can have zero selectedObjects eg in newly opened RHS pane
		if (selectedObjects.length==0) {
			return linkWhere;
		}
				
		SparqlFragment filterByUrlSparql = createFilterByUrlSparql(var, selectedObjects);
		String urlFilterInsertionPoint = "\\D\\b.*\\?"+var+".*$";
		Pattern pat=Pattern.compile(urlFilterInsertionPoint,Pattern.MULTILINE);
		Matcher mat = pat.matcher(linkWhere);
		StringBuffer sb = new StringBuffer();
		String firstTargetVarRef=null;
		// A body with no reference to ?var at all is rejected with a RuntimeException carrying the
		// WHERE text.
		if(mat.find()){
			firstTargetVarRef=mat.group();
			mat.appendReplacement(sb, "");
			mat.appendTail(sb);
			String linkWhereWithUrlFilter=sb.toString();
			sb=new StringBuffer();
			//now look for first reference in a linkclause 

			//FIXME: this isn't enough to be valid sparql
			String linkRefExp = "\\?L[1-9].*$";
			Pattern linkFirstLineOfTriplePat=Pattern.compile(linkRefExp,Pattern.MULTILINE);
			Matcher linkRefMatcher = linkFirstLineOfTriplePat.matcher(linkWhereWithUrlFilter);
			if(linkRefMatcher.find()){
				// quoteReplacement keeps any $ or backslash in the filter or the moved line from
				// being read as group references.
				linkRefMatcher.appendReplacement(sb, Matcher.quoteReplacement(filterByUrlSparql+"\n"+firstTargetVarRef+"\n"+linkRefMatcher.group()));
				linkRefMatcher.appendTail(sb);
			}
			linkWhereWithUrlFilter=sb.toString();
			return linkWhereWithUrlFilter;
		} else{
			throw new RuntimeException("Could not find insertion point for URL filter:\n" + linkWhere);
		}
	
	}
	
	/**
	 * Builds either a VALUES block or an ORed FILTER, depending on
	 * QueryUtil.isViewSparqlValuesEnabled(). With var R2 and URLs a and b, it yields "VALUES ?R2 {
	 * <a> <b> }" or "FILTER (?R2 = <a> || ?R2 = <b>) .".
	 */
	private static SparqlFragment createFilterByUrlSparql(String var, String selectedObjects[]) {
		SparqlFragment sparql = new SparqlFragment();
		if (QueryUtil.isViewSparqlValuesEnabled()) {
			sparql.append("  VALUES ?" + var + " {");
			for (String url : selectedObjects) {
				sparql.append(" <"+escapeIri(url)+">");
			}
			sparql.append(" }");
		} else {
			sparql.append("  FILTER (");
			
			int count=0;
			for (String url : selectedObjects) {
				// The post-increment test puts " || " before every URL except the first.
				if(count++>0)
					sparql.append(" || ");

				sparql.append("?" + var + " = <"+escapeIri(url)+">");
			}
			
			sparql.append(") .");
		}
		
		return sparql;
	}

	// Percent-encodes characters that are not allowed inside a SPARQL IRI reference
	private static String escapeIri(String iri) {
		// String.valueOf turns a null IRI into the text "null" rather than throwing.
		String value = String.valueOf(iri);
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			// Characters at or below space and the listed delimiters become %XX hex, so a space
			// gives %20 and '<' gives %3C.
			if (c <= ' ' || "<>\"{}|^`\\".indexOf(c) >= 0) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * Wraps the row query's WHERE body in a count. In drill-down mode an inner subselect projects
	 * fixed link variables, with a shorter list for summary, and distinct rows are counted;
	 * otherwise distinct ?R1 values are counted directly.
	 */
	public String createCountViewQuerySparql(GenContext genContext, String resourceContext, String rowSparql,
			boolean drillDown, boolean summary) {
		String selectOpen, selectClose;

		if (drillDown) {
			if (summary) {
				selectOpen = "SELECT (count(distinct *) as ?count)\nWHERE {\n  SELECT ?R1 ?linkType ?L1_subjObj1\n  WHERE {\n";
			} else {
				selectOpen = "SELECT (count(distinct *) as ?count)\nWHERE {\n  SELECT ?R1 ?R1_resourceContext ?R2 ?linkType ?L1_subjObj1 ?L1 ?R1\n  WHERE {\n";
			}
			selectClose = "  }\n}";
		} else {
			selectOpen = "SELECT (count(distinct ?R1) as ?count)\nWHERE {\n";
			selectClose = "}\n";
		}

		//we now want to concatenate a count query body without the select var

		StringBuilder sparql = new StringBuilder();
		sparql.append(ViewNs.getPrefixBlock());
		sparql.append(selectOpen);

		String where = extractWhereFromQuery(rowSparql);
		
		//REMOVE last two closing brackets if we have a top level OPTIONAL after a where
		int optional = where.indexOf("OPTIONAL");
		// A top-level OPTIONAL together with a nested "\nWHERE {" matches the subselect shape of
		// createFullLinkViewQuerySparql. The inner body is extracted again, and the two closing
		// braces before that OPTIONAL are dropped.
		if(optional!=-1){
			if(where.indexOf("\nWHERE {")!=-1){
				where = extractWhereFromQuery(where);
				optional = where.indexOf("OPTIONAL");
				//chop last to matching closing bracket witout trimming the last optional
				where = removeClosingBraces(where,optional,2);
			}
		}
		sparql.append(where+"\n");
		sparql.append(selectClose);

		String sparqlStr = sparql.toString();

		return sparqlStr;
	}

	/**
	 * Holds aside the tail from optional when it is not the last character. It then cuts at the
	 * last '}' numberToRemove times and re-appends the tail. For example, "A }\n}\nOPTIONAL {x}"
	 * with 2 removals gives "A OPTIONAL {x}".
	 */
	private String removeClosingBraces(String where, int optional, int numberToRemove ) {
		
		String lastOptional="";
		if(optional<where.length()-1){//not at end
			lastOptional = where.substring(optional);
			//remove last optional
			where = where.substring(0,optional);
		}
		
		//remove the last braces no matter what they are 
		for(int i = 0; i<numberToRemove ; i ++){
			int closingIndex = where.lastIndexOf('}');
			where = where.substring(0,closingIndex);
		}
		
		return where+lastOptional;
	}

	/**
	 * Begins at the "{" of "\nWHERE {", since 7 skips the newline and "WHERE ". It deletes lines
	 * starting with ORDER BY, GROUP BY, LIMIT or OFFSET, then strips one outer brace pair. For
	 * example, "\nWHERE {\n a .\n}\nORDER BY ?x" gives "a .".
	 */
	private String extractWhereFromQuery(String sparql) {
		int whereIdx = sparql.indexOf("\nWHERE {");
		if (whereIdx < 0) {
			throw new RuntimeException("Could not find WHERE in SPARQL query:" + sparql);
		}
		String where = sparql.substring(whereIdx + 7).trim();
		Pattern p = Pattern.compile("^\\s*(ORDER\\s+BY|GROUP\\s+BY|LIMIT|OFFSET).*$", Pattern.MULTILINE);
		Matcher m = p.matcher(where);
		where = m.replaceAll("");
		where = where.trim();
		if (where.startsWith("{")) {
			where = where.substring(1);
			if (where.endsWith("}")) {
				where = where.substring(0, where.length() - 1);
			}
			where = where.trim();
		}
		return where;
	}

	/**
	 * Adds " ." when the last line neither ends with a period nor starts with FILTER, then puts
	 * term on its own line. Empty input yields just term plus a newline.
	 */
	private String appendSparqlTerm(String sparql, String term) {
		sparql = sparql.trim();
		
		if (sparql.length() > 0) {
			String lines[] = sparql.split("\n");
			if (lines.length > 0) {
				String line = lines[lines.length - 1].trim();
				if (!line.endsWith(".") && !line.startsWith("FILTER")) {
					sparql += " .\n";
				}
			}
		}
		
		sparql = sparql.trim() + "\n"
			+ term + "\n";
		
		return sparql;
	}

	/**
	 * Adds ?R1_resourceContext to every "SELECT DISTINCT ?R1" projection and places a
	 * jfs:resourceContext triple through Formatter.replaceLast on "}\n". The triple is wrapped in
	 * OPTIONAL when optional is true, so rows without a context are kept.
	 */
	public String createArtifactViewQuerySparqlWithProject(boolean optional,
			String basicRowQuerySparql) {
		String rowSparql = basicRowQuerySparql;
		
		rowSparql=rowSparql.replace("SELECT DISTINCT ?R1", "SELECT DISTINCT ?R1 ?R1_resourceContext");
		
		//FIXME: this default to OPTIONAL could cause an issue if there are other variables selected that are sparse
		String optOpen = optional ? "OPTIONAL { " : "";
		String optClose = optional ? " }" : "";
			
		rowSparql= Formatter.replaceLast(rowSparql, "}\n",
				"  "+optOpen+"?R1 jfs:resourceContext ?R1_resourceContext ."+optClose+"\n"+
				"}\n");
		
		return rowSparql;
	
	}

}
