/*
 * Holds static entry points for building SPARQL query elements: generatePattern fills a Query from
 * an application query AST, and generateReadAccessConstraint adds a constraint for a user. Private
 * helpers cover triples, variables, filters, IN, regex and right-hand expressions, predicates,
 * objects and filter-term checks. Each body throws java.lang.Error as its first statement, so no
 * call ever reaches another method. Nothing in the class assigns the static Pattern or Var fields,
 * so they hold null unless outside code sets the public ones.
 */
package com.ibm.team.lpa.sparql;

import java.util.regex.Pattern;

import unnamed.ElementFilter;
import unnamed.ElementGroup;
import unnamed.Expr;
import unnamed.Node;
import unnamed.Query;
import unnamed.Term;
import unnamed.Var;

/**
 * All working methods are static and meant to be called through the class name. The public
 * constructor also throws, so creating an instance is an error path too.
 */
public class ElementGenerator
/**
 * Collection of static methods to generate query element
 * (patterns, filters and constraints) of SPARQL queries.
 * Built against unresolved query types; every member fails at run time.
 */
{
  /**
   * This field and the five Pattern fields below have no initializer, and no static block sets
   * them, so each is null when the class loads. Calling matcher on any of them would throw
   * NullPointerException.
   */
  private static Pattern URI_PATTERN;

  private static Pattern INT_PATTERN;

  private static Pattern BOOL_PATTERN;

  private static Pattern LIT_PATTERN;

  private static Pattern REX_PATTERN;

  private static Pattern PNAME_PATTERN;

// ------------------------------------------------------------------------
// ----- Access Control ---------------------------------------------------
// ------------------------------------------------------------------------

  /** The {@link Var} that indicates the type of access to a resource. */
  public static Var VAR_ACCESS_TYPE;

  /** The {@link Var} used to signal read access by the current user. */
  public static Var VAR_READ_ACCESS;

  /** The {@link Var} used to track the context of a resource. */
  public static Var VAR_RESOURCE_CONTEXT;

// ------------------------------------------------------------------------
// ----- Query Pattern -------------------------------------------------
// ------------------------------------------------------------------------

  public static void generatePattern(Query query, com.ibm.team.jfs.app.query.ast.Query appQuery)
  {
    // The second parameter is fully qualified because the simple name Query is already bound by
    // the import of unnamed.Query. The Error is thrown before either argument is read, so the
    // target query is returned to the caller unchanged.
    throw new Error("Unresolved compilation problems: \n\tQuery cannot be resolved to a type\n\tcom.ibm.team.jfs.app cannot be resolved to a type\n\tElementGroup cannot be resolved to a type\n\tElementGroup cannot be resolved to a type\n\tElementUnion cannot be resolved to a type\n\tElementGroup cannot be resolved to a type\n\tElementUnion cannot be resolved to a type\n\tElementGroup cannot be resolved to a type\n\tcom.ibm.team.jfs.app cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tVar cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tUnion cannot be resolved to a type\n\tElementGroup cannot be resolved to a type\n");
  }

// ------------------------------------------------------------------------

  private static void generateTriple(Query q, ElementGroup g, Node s, Term t)
  {
    // Throws before g, s or t is read, so the ElementGroup passed in gets no new element.
    throw new Error("Unresolved compilation problems: \n\tQuery cannot be resolved to a type\n\tElementGroup cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tTriple cannot be resolved to a type\n");
  }

// ------------------------------------------------------------------------

  private static Node generateVar(Node n)
  {
    // No Node is returned, not even null, so a caller cannot tell a missing result from an empty
    // one; it only ever sees the Error.
    throw new Error("Unresolved compilation problems: \n\tNode cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tNode cannot be resolved\n");
  }

// ------------------------------------------------------------------------

  private static ElementFilter generateFilter(Query q, Term t, Node s)
  {
    // No ElementFilter is built. Callers get the Error instead of a filter or null, whatever
    // operator t carries.
    throw new Error("Unresolved compilation problems: \n\tElementFilter cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tExpr cannot be resolved to a type\n\tOperatorKind cannot be resolved\n\tExpr cannot be resolved to a type\n\tExprVar cannot be resolved to a type\n\tExpr cannot be resolved to a type\n\tEqual cannot be resolved\n\tE_Equals cannot be resolved to a type\n\tNotEqual cannot be resolved\n\tE_NotEquals cannot be resolved to a type\n\tLessThan cannot be resolved\n\tE_LessThan cannot be resolved to a type\n\tLessThanOrEqual cannot be resolved\n\tE_LessThanOrEqual cannot be resolved to a type\n\tGreaterThan cannot be resolved\n\tE_GreaterThan cannot be resolved to a type\n\tGreaterThanOrEqual cannot be resolved\n\tE_GreaterThanOrEqual cannot be resolved to a type\n\tElementFilter cannot be resolved to a type\n");
  }

// ------------------------------------------------------------------------

  private static Expr generateInExpr(Node s, Term t)
  {
    // Throws before s or t is examined, so no Expr is produced for any term.
    throw new Error("Unresolved compilation problems: \n\tExpr cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tTerm cannot be resolved to a type\n");
  }

  /**
   * Unlike generateInExpr and generateRegexExpr, this takes only the Term and no subject Node.
   */
  private static Expr generateRightExpr(Term t)
  {
    // Ends in Error for every Term, including null, since t is never dereferenced.
    throw new Error("Unresolved compilation problems: \n\tExpr cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tExpr cannot be resolved to a type\n\tDatatype cannot be resolved\n\tNodeValue cannot be resolved\n\tNodeValue cannot be resolved\n\tNodeValue cannot be resolved\n\tNodeValue cannot be resolved\n");
  }

// ------------------------------------------------------------------------

  private static Expr generateRegexExpr(Node s, Term t)
  {
    // No regex Expr is created; the Error comes before s or t is read.
    throw new Error("Unresolved compilation problems: \n\tExpr cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tExpr cannot be resolved to a type\n\tExprVar cannot be resolved to a type\n\tE_Regex cannot be resolved to a type\n");
  }

// ------------------------------------------------------------------------

  private static boolean isFilterTerm(Term t)
  {
    // Returns neither true nor false; each call ends in Error, so a caller branching on the result
    // never takes either branch.
    throw new Error("Unresolved compilation problems: \n\tTerm cannot be resolved to a type\n\tEqual cannot be resolved\n\tNotEqual cannot be resolved\n");
  }

// ------------------------------------------------------------------------

  private static Node generatePredicate(Query q, Term t)
  {
    // Throws before q or t is used, so no predicate Node is returned.
    throw new Error("Unresolved compilation problem: \n\tQuery cannot be resolved to a type\n");
  }

// ------------------------------------------------------------------------

  private static Node generateObject(Query q, Term t)
  {
    // Same as generatePredicate: the Error comes before any object Node could be derived from q or
    // t.
    throw new Error("Unresolved compilation problem: \n\tQuery cannot be resolved to a type\n");
  }

// ------------------------------------------------------------------------
// ----- Query Constraints ------------------------------------------------
// ------------------------------------------------------------------------

  public static void generateReadAccessConstraint(Query q, String user)
  {
    // The Error is thrown before user is read, so null, empty or any other user string gives the
    // same result and q is left unchanged.
    throw new Error("Unresolved compilation problem: \n\tQuery cannot be resolved to a type\n");
  }

// ------------------------------------------------------------------------
// ----- Constructor, Variables and Constants -----------------------------
// ------------------------------------------------------------------------

  public ElementGenerator()
  {
    // Constructing an ElementGenerator always fails here. Since every member is static, no caller
    // needs an instance.
    throw new Error("Unresolved compilation problems: \n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tVar cannot be resolved to a type\n\tVar cannot be resolved\n\tVar cannot be resolved to a type\n\tVar cannot be resolved\n\tVar cannot be resolved to a type\n\tVar cannot be resolved\n\tQuery cannot be resolved to a type\n\tcom.ibm.team.jfs.app cannot be resolved to a type\n\tElementGroup cannot be resolved to a type\n\tElementGroup cannot be resolved to a type\n\tElementUnion cannot be resolved to a type\n\tElementGroup cannot be resolved to a type\n\tElementUnion cannot be resolved to a type\n\tElementGroup cannot be resolved to a type\n\tcom.ibm.team.jfs.app cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tVar cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tUnion cannot be resolved to a type\n\tElementGroup cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tElementGroup cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tTriple cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tNode cannot be resolved\n\tElementFilter cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tExpr cannot be resolved to a type\n\tOperatorKind cannot be resolved\n\tExpr cannot be resolved to a type\n\tExprVar cannot be resolved to a type\n\tExpr cannot be resolved to a type\n\tEqual cannot be resolved\n\tE_Equals cannot be resolved to a type\n\tNotEqual cannot be resolved\n\tE_NotEquals cannot be resolved to a type\n\tLessThan cannot be resolved\n\tE_LessThan cannot be resolved to a type\n\tLessThanOrEqual cannot be resolved\n\tE_LessThanOrEqual cannot be resolved to a type\n\tGreaterThan cannot be resolved\n\tE_GreaterThan cannot be resolved to a type\n\tGreaterThanOrEqual cannot be resolved\n\tE_GreaterThanOrEqual cannot be resolved to a type\n\tElementFilter cannot be resolved to a type\n\tExpr cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tExpr cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tExpr cannot be resolved to a type\n\tDatatype cannot be resolved\n\tNodeValue cannot be resolved\n\tNodeValue cannot be resolved\n\tNodeValue cannot be resolved\n\tNodeValue cannot be resolved\n\tExpr cannot be resolved to a type\n\tNode cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tExpr cannot be resolved to a type\n\tExprVar cannot be resolved to a type\n\tE_Regex cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tEqual cannot be resolved\n\tNotEqual cannot be resolved\n\tQuery cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tQuery cannot be resolved to a type\n");
  }
}
