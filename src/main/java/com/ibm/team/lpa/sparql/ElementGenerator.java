/*
 * Turns a JFS query AST into a Jena SPARQL query pattern and can add a read-access constraint to
 * that pattern. generatePattern walks the AST nodes, emitting one triple per Term with
 * QueryHelper.VAR_URI as the subject, and starts a new UNION branch at each Union node. Each
 * term's property and value strings are classified by the regex constants in a fixed order into
 * URIs, prefixed names, literals or regex filters. A term becomes a plain triple when it can match
 * directly; otherwise it becomes a triple with a variable object plus a FILTER on that variable.
 * generateReadAccessConstraint appends triples, an OPTIONAL block and a FILTER to whatever group
 * pattern the query already has.
 */
package com.ibm.team.lpa.sparql;

import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.expr.E_Bound;
import com.hp.hpl.jena.sparql.expr.E_Equals;
import com.hp.hpl.jena.sparql.expr.E_GreaterThan;
import com.hp.hpl.jena.sparql.expr.E_GreaterThanOrEqual;
import com.hp.hpl.jena.sparql.expr.E_LessThan;
import com.hp.hpl.jena.sparql.expr.E_LessThanOrEqual;
import com.hp.hpl.jena.sparql.expr.E_LogicalOr;
import com.hp.hpl.jena.sparql.expr.E_NotEquals;
import com.hp.hpl.jena.sparql.expr.E_Regex;
import com.hp.hpl.jena.sparql.expr.E_SameTerm;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.expr.ExprVar;
import com.hp.hpl.jena.sparql.expr.NodeValue;
import com.hp.hpl.jena.sparql.syntax.ElementFilter;
import com.hp.hpl.jena.sparql.syntax.ElementGroup;
import com.hp.hpl.jena.sparql.syntax.ElementOptional;
import com.hp.hpl.jena.sparql.syntax.ElementUnion;
import com.ibm.team.jfs.app.query.ast.Node;
import com.ibm.team.jfs.app.query.ast.OperatorKind;
import com.ibm.team.jfs.app.query.ast.Term;
import com.ibm.team.jfs.app.query.ast.Union;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElementGenerator {
	// constants for auth
	public static final Var VAR_RESOURCE_CONTEXT = Var.alloc("resourceContext");
	public static final Var VAR_ACCESS_TYPE = Var.alloc("accessType");
	public static final Var VAR_READ_ACCESS = Var.alloc("readAccess");
	
	/**
	 * Value forms: "<…>" is a full URI, digits form an integer, true or false in any case is a
	 * boolean, "\"…\"" is a literal, "/body/flags" is a regex whose flags come from i, s, m and x
	 * (for example "/abc/i" gives pattern "abc" and flags "i"), and any text containing a colon is
	 * treated as a prefixed name.
	 */
	private static final Pattern URI_PATTERN = Pattern.compile("^<(.*)>$", Pattern.CASE_INSENSITIVE);
	private static final Pattern INT_PATTERN = Pattern.compile("^(\\d*)$", Pattern.CASE_INSENSITIVE);
	private static final Pattern BOOL_PATTERN = Pattern.compile("^(true|false)$", Pattern.CASE_INSENSITIVE);
	private static final Pattern LIT_PATTERN = Pattern.compile("^\"(.*)\"$", Pattern.CASE_INSENSITIVE);	
	private static final Pattern REX_PATTERN = Pattern.compile("^/(.*)/([ismx]*)$", Pattern.CASE_INSENSITIVE);	
	private static final Pattern PNAME_PATTERN = Pattern.compile("^(.*:.*)$", Pattern.CASE_INSENSITIVE);	
	
	/**
	 * Converts a JFS query into a SPARQL query pattern
	 */
	public static void generatePattern(Query query, com.ibm.team.jfs.app.query.ast.Query appQuery) {
		// The group is installed on the query first and filled in place afterwards.
		ElementGroup pattern = new ElementGroup();
		ElementUnion union = null;
		query.setQueryPattern(pattern);
		ElementGroup curGroup = pattern;
	
		// With a union, every term goes into a branch group inside one ElementUnion, and each
		// Union node opens the next branch; terms A, Union, B give { {A} UNION {B} }.
		if (appQuery.hasUnion()) {
			union = new ElementUnion();
			pattern.addElement(union);
			curGroup = new ElementGroup();
			union.addElement(curGroup);
		}
		
		for (Node node : appQuery) {
			if (node instanceof Term) {
				generateTriple(query, curGroup, QueryHelper.VAR_URI, (Term) node);
			} else if (node instanceof Union) {
				curGroup = new ElementGroup();
				union.addElement(curGroup);
			}
		}		
	}

	/**
	 * Filter terms get a variable object plus a FILTER on it, while other terms bind the value
	 * directly; for example "priority > 3" yields "?uri :priority ?priority . FILTER(?priority >
	 * 3)".
	 */
	private static void generateTriple(Query query, ElementGroup curGroup, com.hp.hpl.jena.graph.Node sNode, Term term) {
		boolean isFilter = isFilterTerm(term);		
		com.hp.hpl.jena.graph.Node pNode = generatePredicate(query, term);		
		com.hp.hpl.jena.graph.Node oNode = 
			(isFilter
				? generateVar(pNode)
				: generateObject(query, term));
		curGroup.addTriplePattern(new Triple(sNode, pNode, oNode));
		if (isFilter)
			curGroup.addElementFilter(generateFilter(query, term, oNode));
	}

	private static com.hp.hpl.jena.graph.Node generateVar(
			com.hp.hpl.jena.graph.Node pNode) {
		// The variable is named after the predicate's local name, so two filter terms on the same
		// property share one variable.
		return com.hp.hpl.jena.graph.Node.createVariable(pNode.getLocalName());
	}

	/**
	 * The regex form is tested before the operator, so any term whose value is slash-delimited
	 * becomes a regex filter; In comes next, and every other operator becomes a comparison between
	 * the variable and the parsed value.
	 */
	private static ElementFilter generateFilter(Query query, Term term, com.hp.hpl.jena.graph.Node oNode) {
		Expr expr = null;
		if ((REX_PATTERN.matcher(term.getValue())).matches()) {
			expr = generateRegexExpr(oNode, term);
		} else if (term.getOperatorKind() == OperatorKind.In) {
			expr = generateInExpr(oNode, term);
		} else {
			Expr left = new ExprVar(oNode);
			Expr right = generateRightExpr(term);

			switch (term.getOperatorKind()) {
				case Equal: expr = new E_Equals(left, right); break;
				case NotEqual: expr = new E_NotEquals(left, right); break;
				case LessThan: expr = new E_LessThan(left, right); break;
				case LessThanOrEqual: expr = new E_LessThanOrEqual(left, right); break;
				case GreaterThan: expr = new E_GreaterThan(left, right); break;
				case GreaterThanOrEqual: expr = new E_GreaterThanOrEqual(left, right); break;
			}
		}
		
		return new ElementFilter(expr);
	}

	private static Expr generateInExpr(com.hp.hpl.jena.graph.Node oNode, Term term) {
		Expr ret = null;
		return ret;
	}

	/**
	 * Parses the comparison value: a quoted string becomes a dateTime or a string depending on the
	 * term's datatype, true or false becomes a boolean, and digits become an integer; "\"abc\""
	 * gives the string abc and "42" gives 42. Any other form returns null.
	 */
	private static Expr generateRightExpr(Term term) {
		Expr right = null;
		String value = term.getValue();
		if (value.startsWith("\"")) {
			Matcher matcher = (LIT_PATTERN.matcher(value));
			if (matcher.matches()) {
				right = (term.getDatatype() == Term.Datatype.dateTime
						? NodeValue.makeDateTime(matcher.group(1))
						: NodeValue.makeString(matcher.group(1)));
			}
		} else if (BOOL_PATTERN.matcher(value).matches()) {
			right = NodeValue.makeBoolean(Boolean.parseBoolean(value));
		} else
		if (INT_PATTERN.matcher(value).matches()) {
			right = NodeValue.makeInteger(value);
		}
		
		return right;
	}

	private static Expr generateRegexExpr(com.hp.hpl.jena.graph.Node oNode, Term term) {
		Expr ret = null;
		
		Matcher matcher = (REX_PATTERN.matcher(term.getValue()));
		if (matcher.matches()) {
			Expr left = new ExprVar(oNode);
			String pattern = matcher.group(1);
			String flags = matcher.group(2);
			ret = new E_Regex(left, pattern, flags);
		}
		
		return ret;
	}

	/**
	 * Every operator other than Equal and NotEqual always needs a FILTER.
	 */
	private static boolean isFilterTerm(Term term) {
		switch (term.getOperatorKind()) 
		{
			// Equality terms only need a filter when the value is a regular expression
			case Equal:
			case NotEqual:					
				return term.getValue().startsWith("/");
		}
		
		return true;
	}

	/**
	 * Resolution order: "<…>" gives that URI, a colon makes it a prefixed name expanded through
	 * the query's prefix mapping, and a bare name is appended to the fixed LPA namespace.
	 */
	private static com.hp.hpl.jena.graph.Node generatePredicate(Query query, Term term) {
		String pName = term.getPropertyName();
		com.hp.hpl.jena.graph.Node pNode = null;

		Matcher matcher;
		if ((matcher = URI_PATTERN.matcher(pName)).matches()) {		
			pNode = com.hp.hpl.jena.graph.Node.createURI(matcher.group(1));
		} else if ((matcher = PNAME_PATTERN.matcher(pName)).matches()) {		
			pNode = com.hp.hpl.jena.graph.Node.createURI(query.expandPrefixedName(matcher.group(1)));
		} else {
			pNode = com.hp.hpl.jena.graph.Node.createURI("http://galbenia.net/xmlns/foundation/lpa/1.0/"+pName);
		}
	
		return pNode;
	}

	/**
	 * Unlike generateRightExpr, the URI and prefixed-name checks come first, and an unmatched
	 * value falls back to a URI in the LPA namespace instead of null.
	 */
	private static com.hp.hpl.jena.graph.Node generateObject(Query query, Term term) {
		String value = term.getValue();
		com.hp.hpl.jena.graph.Node oNode = null;
		Matcher matcher;
		if ((matcher = URI_PATTERN.matcher(value)).matches()) {
			oNode = com.hp.hpl.jena.graph.Node.createURI(matcher.group(1));
		} else if ((matcher = PNAME_PATTERN.matcher(value)).matches()) {		
			oNode = com.hp.hpl.jena.graph.Node.createURI(query.expandPrefixedName(matcher.group(1)));
		} else if ((matcher = LIT_PATTERN.matcher(value)).matches()) {
			oNode = (term.getDatatype() == Term.Datatype.dateTime
					? NodeValue.makeDateTime(matcher.group(1)).asNode()
					: NodeValue.makeString(matcher.group(1)).asNode());
		} else if (BOOL_PATTERN.matcher(value).matches()) {
			oNode = NodeValue.makeBoolean(Boolean.parseBoolean(value)).asNode();
		} else
		if (INT_PATTERN.matcher(value).matches()) {
			oNode = NodeValue.makeInteger(value).asNode();
		} else {
			oNode = com.hp.hpl.jena.graph.Node.createURI("http://galbenia.net/xmlns/foundation/lpa/1.0/"+value);
		}	
		return oNode;
	}

	/**
	 * A result row passes when its access-control mode is PublicAccess or when the OPTIONAL block
	 * matches. That block binds ?readAccess only if the context lists the given user under
	 * readAccess, so the bound() test stands for "user has read access". If the query has no
	 * pattern yet, a new group is created; an existing pattern is cast to ElementGroup.
	 */
	public static void generateReadAccessConstraint(Query query, String user) {
		ElementGroup pattern = (ElementGroup) query.getQueryPattern();
		if (pattern == null) {
			pattern = new ElementGroup();
			query.setQueryPattern(pattern);			
		}
		
		// ?x lpa:accessControlContext ?resourceContext .				
		// ?resourceContext lpa:accessControlMode ?accessType;
		pattern.addTriplePattern(new Triple(QueryHelper.VAR_URI, LPASchema.accessControlContext.asNode(), ElementGenerator.VAR_RESOURCE_CONTEXT));
		pattern.addTriplePattern(new Triple(ElementGenerator.VAR_RESOURCE_CONTEXT, LPASchema.accessControlMode.asNode(), ElementGenerator.VAR_ACCESS_TYPE));
		
		// OPTIONAL { ?resourceContext lpa:readAccess ?readAccess . 
		// ?resourceContext lpa:readAccess <user> . }
		ElementGroup readAccessGroup = new ElementGroup();
		readAccessGroup.addTriplePattern(new Triple(ElementGenerator.VAR_RESOURCE_CONTEXT,  LPASchema.readAccess.asNode(), ElementGenerator.VAR_READ_ACCESS));
		readAccessGroup.addTriplePattern(new Triple(ElementGenerator.VAR_RESOURCE_CONTEXT,  LPASchema.readAccess.asNode(), 
				com.hp.hpl.jena.graph.Node.createURI(user)));
		ElementOptional readAccessOptional = new ElementOptional(readAccessGroup);
		pattern.addElement(readAccessOptional);

		// FILTER (sameTerm(?accessType, lpa:PublicAccess) || bound(?readAccess))
		Expr accessTypeVarExpr = new ExprVar(ElementGenerator.VAR_ACCESS_TYPE);
		Expr publicAccessExpr = NodeValue.makeNode(LPASchema.PublicAccess.asNode());
		Expr isPublicAccessExpr = new E_SameTerm(accessTypeVarExpr, publicAccessExpr);
		Expr readAccessVarExpr = new ExprVar(ElementGenerator.VAR_READ_ACCESS);
		Expr isReadAccessVarBound = new E_Bound(readAccessVarExpr);
		Expr readAccessExpr = new E_LogicalOr(isPublicAccessExpr, isReadAccessVarBound);
		ElementFilter readAccessFilter = new ElementFilter(readAccessExpr);
		pattern.addElement(readAccessFilter);		
	}	

}
