/*
 * Translates a parsed application query into Jena SPARQL syntax elements. generatePattern puts a
 * fresh group pattern on the query and turns each Term into a triple whose subject is
 * QueryHelper.VAR_URI; each Union node starts a new branch of an ElementUnion. A term that becomes
 * a filter gets a variable as its object plus a FILTER on that variable; any other term matches
 * its value directly as the object. generateReadAccessConstraint appends triples and a filter that
 * keep only results whose access context is public or grants read access to a given user.
 */
package com.ibm.team.lpa.app.sparql;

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
import com.ibm.team.jfs.app.query.ast.OperatorKind;
import com.ibm.team.jfs.app.query.ast.Term;
import com.ibm.team.jfs.app.query.ast.Union;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElementGenerator {

    public final static Var VAR_RESOURCE_CONTEXT = Var.alloc("resourceContext");

    public final static Var VAR_ACCESS_TYPE = Var.alloc("accessType");

    public final static Var VAR_READ_ACCESS = Var.alloc("readAccess");

    private static final Pattern URI_PATTERN = Pattern.compile("^<(.*)>$", Pattern.CASE_INSENSITIVE);

    /**
     * Matches digits only, with no sign or decimal point, so "-5" or "1.5" fall through to later
     * cases.
     */
    private static final Pattern INT_PATTERN = Pattern.compile("^(\\d*)$", Pattern.CASE_INSENSITIVE);

    /**
     * Case-insensitive, so "TRUE" matches too; Boolean.parseBoolean also ignores case and gives
     * true.
     */
    private static final Pattern BOOL_PATTERN = Pattern.compile("^(true|false)$", Pattern.CASE_INSENSITIVE);

    /**
     * Matches a double-quoted value; group 1 is the text inside the quotes.
     */
    private static final Pattern LIT_PATTERN = Pattern.compile("^\"(.*)\"$", Pattern.CASE_INSENSITIVE);

    /**
     * Matches /pattern/flags, e.g. "/^ab/i" gives pattern "^ab" and flags "i". CASE_INSENSITIVE
     * lets upper-case flag letters through as well.
     */
    private static final Pattern REX_PATTERN = Pattern.compile("^/(.*)/([ismx]*)$", Pattern.CASE_INSENSITIVE);

    /**
     * Any value containing a colon matches, so the callers test URI_PATTERN first.
     */
    private static final Pattern PNAME_PATTERN = Pattern.compile("^(.*:.*)$", Pattern.CASE_INSENSITIVE);

    /**
     * Replaces any pattern already on the query. With a union, the top group holds a single
     * ElementUnion and terms go into its current branch. For terms A, Union, B the pattern becomes
     * { {A} UNION {B} }.
     */
    public static void generatePattern(Query query, com.ibm.team.jfs.app.query.ast.Query appQuery) {
	ElementGroup pattern = new ElementGroup();
	query.setQueryPattern(pattern);
	ElementGroup curGroup = pattern;
	ElementUnion union = null;
	if (appQuery.hasUnion()) {
	    union = new ElementUnion();
	    pattern.addElement(union);
	    curGroup = new ElementGroup();
	    union.addElement(curGroup);
	}
	for (Object node : appQuery) {
	    if (node instanceof Term) {
		generateTriple(query, curGroup, QueryHelper.VAR_URI, (Term) node);
	    } else if (node instanceof Union) {
		curGroup = new ElementGroup();
		union.addElement(curGroup);
	    }
	}
    }

    /**
     * For a filter term the object is a variable named after the predicate, so two filter terms on
     * the same predicate in one group share a variable.
     */
    private static void generateTriple(Query query, ElementGroup curGroup, com.hp.hpl.jena.graph.Node sNode, Term term) {
	boolean isFilter = isFilterTerm(term);
	com.hp.hpl.jena.graph.Node pNode = generatePredicate(query, term);
	com.hp.hpl.jena.graph.Node oNode = (isFilter ? generateVar(pNode) : generateObject(query, term));
	curGroup.addTriplePattern(new Triple(sNode, pNode, oNode));
	if (isFilter) {
	    curGroup.addElementFilter(generateFilter(query, term, oNode));
	}
    }

    private static com.hp.hpl.jena.graph.Node generateVar(com.hp.hpl.jena.graph.Node pNode) {
	// The variable takes the predicate's local name, e.g. a predicate ending in "title" gives
	// ?title.
	return com.hp.hpl.jena.graph.Node.createVariable(pNode.getLocalName());
    }

    /**
     * A /regex/ value is checked first, whatever the operator, then In, then the comparison
     * operators. An operator not listed in the switch leaves expr null.
     */
    private static ElementFilter generateFilter(Query query, Term term, com.hp.hpl.jena.graph.Node oNode) {
	Expr expr = null;
	if (REX_PATTERN.matcher(term.getValue()).matches()) {
	    expr = generateRegexExpr(oNode, term);
	} else if (term.getOperatorKind() == OperatorKind.In) {
	    expr = generateInExpr(oNode, term);
	} else {
	    Expr left = new ExprVar(oNode);
	    Expr right = generateRightExpr(term);
	    switch (term.getOperatorKind()) {
	    case Equal:
		expr = new E_Equals(left, right);
		break;
	    case NotEqual:
		expr = new E_NotEquals(left, right);
		break;
	    case LessThan:
		expr = new E_LessThan(left, right);
		break;
	    case LessThanOrEqual:
		expr = new E_LessThanOrEqual(left, right);
		break;
	    case GreaterThan:
		expr = new E_GreaterThan(left, right);
		break;
	    case GreaterThanOrEqual:
		expr = new E_GreaterThanOrEqual(left, right);
		break;
	    default:
		break;
	    }
	}
	return new ElementFilter(expr);
    }

    private static Expr generateInExpr(com.hp.hpl.jena.graph.Node oNode, Term term) {
	return null;
    }

    /**
     * A value starting with a quote becomes a dateTime literal when the term's datatype is
     * dateTime, otherwise a string. A boolean or digit-only value becomes a typed literal. Any
     * other value leaves the result null.
     */
    private static Expr generateRightExpr(Term term) {
	Expr right = null;
	String value = term.getValue();
	if (value.startsWith("\"")) {
	    Matcher matcher = LIT_PATTERN.matcher(value);
	    if (matcher.matches()) {
		right = ((term.getDatatype() == Term.Datatype.dateTime) ? NodeValue.makeDateTime(matcher.group(1)) : NodeValue.makeString(matcher
			.group(1)));
	    }
	} else if (BOOL_PATTERN.matcher(value).matches()) {
	    right = NodeValue.makeBoolean(Boolean.parseBoolean(value));
	} else if (INT_PATTERN.matcher(value).matches()) {
	    right = NodeValue.makeInteger(value);
	}
	return right;
    }

    /**
     * Both the pattern text and the flags go to E_Regex unchanged, without their slashes.
     */
    private static Expr generateRegexExpr(com.hp.hpl.jena.graph.Node oNode, Term term) {
	Expr result = null;
	Matcher matcher = REX_PATTERN.matcher(term.getValue());
	if (matcher.matches()) {
	    Expr left = new ExprVar(oNode);
	    String pattern = matcher.group(1);
	    String flags = matcher.group(2);
	    result = new E_Regex(left, pattern, flags);
	}
	return result;
    }

    /**
     * Equal and NotEqual terms become filters only when their value starts with "/"; every other
     * operator always becomes a filter.
     */
    private static boolean isFilterTerm(Term term) {
	switch (term.getOperatorKind()) {
	case Equal:
	case NotEqual:
	    return term.getValue().startsWith("/");
	default:
	    return true;
	}
    }

    /**
     * A name in angle brackets is used as the URI; a name with a colon is expanded through the
     * query's prefix mapping; a bare name is appended to the lpa namespace, so "title" becomes
     * that namespace plus "title".
     */
    private static com.hp.hpl.jena.graph.Node generatePredicate(Query query, Term term) {
	String pName = term.getPropertyName();
	com.hp.hpl.jena.graph.Node pNode = null;
	Matcher matcher = URI_PATTERN.matcher(pName);
	if (matcher.matches()) {
	    pNode = com.hp.hpl.jena.graph.Node.createURI(matcher.group(1));
	} else if ((matcher = PNAME_PATTERN.matcher(pName)).matches()) {
	    pNode = com.hp.hpl.jena.graph.Node.createURI(query.expandPrefixedName(matcher.group(1)));
	} else {
	    pNode = com.hp.hpl.jena.graph.Node.createURI("http://galbenia.net/xmlns/foundation/lpa/1.0/"+pName);
	}
	return pNode;
    }

    /**
     * The checks run in this order: bracketed URI, prefixed name, quoted literal, boolean,
     * integer. Anything else becomes a URI in the lpa namespace.
     */
    private static com.hp.hpl.jena.graph.Node generateObject(Query query, Term term) {
	String value = term.getValue();
	com.hp.hpl.jena.graph.Node oNode = null;
	Matcher matcher = URI_PATTERN.matcher(value);
	if (matcher.matches()) {
	    oNode = com.hp.hpl.jena.graph.Node.createURI(matcher.group(1));
	} else if ((matcher = PNAME_PATTERN.matcher(value)).matches()) {
	    oNode = com.hp.hpl.jena.graph.Node.createURI(query.expandPrefixedName(matcher.group(1)));
	} else if ((matcher = LIT_PATTERN.matcher(value)).matches()) {
	    oNode = ((term.getDatatype() == Term.Datatype.dateTime) ? NodeValue.makeDateTime(matcher.group(1)) : NodeValue.makeString(matcher
		    .group(1))).asNode();
	} else if (BOOL_PATTERN.matcher(value).matches()) {
	    oNode = NodeValue.makeBoolean(Boolean.parseBoolean(value)).asNode();
	} else if (INT_PATTERN.matcher(value).matches()) {
	    oNode = NodeValue.makeInteger(value).asNode();
	} else {
	    oNode = com.hp.hpl.jena.graph.Node.createURI("http://galbenia.net/xmlns/foundation/lpa/1.0/"+value);
	}
	return oNode;
    }

    /**
     * Appends to the existing group pattern or creates one; the cast requires any existing pattern
     * to be an ElementGroup. A result passes when its context's access mode is exactly
     * PublicAccess, or when the optional group matched. The optional group matches only if the
     * context lists the user among its readers, which leaves ?readAccess bound.
     */
    public static void generateReadAccessConstraint(Query query, String user) {
	ElementGroup pattern = ((ElementGroup)query.getQueryPattern());
	if (pattern == null) {
	    pattern = new ElementGroup();
	    query.setQueryPattern(pattern);
	}
	pattern.addTriplePattern(new Triple(QueryHelper.VAR_URI, LPASchema.accessControlContext.asNode(), VAR_RESOURCE_CONTEXT));
	pattern.addTriplePattern(new Triple(VAR_RESOURCE_CONTEXT, LPASchema.accessControlMode.asNode(), VAR_ACCESS_TYPE));
	ElementGroup readAccessGroup = new ElementGroup();
	readAccessGroup.addTriplePattern(new Triple(VAR_RESOURCE_CONTEXT, LPASchema.readAccess.asNode(), VAR_READ_ACCESS));
	// The user string is turned into a URI node, so it must be the user's resource URI for this
	// triple to match.
	readAccessGroup.addTriplePattern(new Triple(VAR_RESOURCE_CONTEXT, LPASchema.readAccess.asNode(), com.hp.hpl.jena.graph.Node.createURI(user)));
	ElementOptional readAccessOptional = new ElementOptional(readAccessGroup);
	pattern.addElement(readAccessOptional);
	// E_SameTerm compares the RDF terms exactly, not by value.
	Expr accessTypeVarExpr = new ExprVar(VAR_ACCESS_TYPE);
	Expr publicAccessExpr = NodeValue.makeNode(LPASchema.PublicAccess.asNode());
	Expr isPublicAccessExpr = new E_SameTerm(accessTypeVarExpr, publicAccessExpr);
	Expr readAccessVarExpr = new ExprVar(VAR_READ_ACCESS);
	Expr isReadAccessVarBound = new E_Bound(readAccessVarExpr);
	Expr readAccessExpr = new E_LogicalOr(isPublicAccessExpr, isReadAccessVarBound);
	ElementFilter readAccessFilter = new ElementFilter(readAccessExpr);
	pattern.addElement(readAccessFilter);
    }

}
