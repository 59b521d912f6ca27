package com.ibm.team.lpa.sparql;

import java.util.regex.Pattern;

import unnamed.InvalidQuerySyntax;
import unnamed.Query;
import unnamed.Term;

/**
 * QNAME has six capturing groups, so a term pattern built as Q_PROP then Q_OPER then Q_VALUE puts
 * the operator in group 7 and the value in group 8, which are the numbers G_OPERATOR and G_VALUE
 * hold. Adding or removing a group in QNAME or Q_OPER shifts both numbers. Example: for dc:title =
 * "x", group 1 is dc:title, group 3 is :title, group 7 is = and group 8 is "x".
 */
public class PatternParser
/**
 * Parser for translating an application-defined graph pattern query string
 * into a SPARQL query.
 * Built against unresolved query types; every member fails at run time.
 */
{
  /** Keyword of the 'union' operator. */
  private static final String S_UNION = "union";

  /** Operator string for the equality relation. */
  private static final String S_EQ = "=";

  /** Operator string for the not equal relation. */
  private static final String S_NE = "!=";

  /** Operator string for the less than relational operator. */
  private static final String S_LT = "<";

  /** Operator string for the greater than relational operator. */
  private static final String S_GT = ">";

  /** Operator string for the less than or equal to operator. */
  private static final String S_LTE = "<=";

  /** Operator string for the greater than or equal to operator. */
  private static final String S_GTE = ">=";

  /**
   * Pattern string matching a qualified name: a name of {@code [\w\.\-_]}
   * characters, optionally followed by a colon ({@code :}) and a second
   * such name, repeated with slash ({@code /}) separators.
   */
  private static final String QNAME = "(([\\p{Alnum}\\.\\-_]+(:[\\p{Alnum}\\.\\-_]+)?)(/([\\p{Alnum}\\.\\-_]+(:[\\p{Alnum}\\.\\-_]+)?))*)";

  /** Used for parsing. */
  private static Pattern Q_SORT;

  /** Used for parsing. */
  private static Pattern Q_LIMIT;

  /** Used for parsing. */
  private static Pattern Q_OFFSET;

  /** Used for parsing. */
  private static Pattern Q_CON;

  /** Pattern string matching a term qualified name description. */
  private static final String Q_PROP  = QNAME;

  /**
   * Pattern string matching all supported relational operators
   * ({@code =, !=, <, <=, >, >=}). Excludes 'in'.
   */
  private static final String Q_OPER  = "\\p{Space}*(" + S_EQ + "|" 
    + S_NE + "|" + S_LT + "|" + S_GT + "|" + S_LTE + "|" + S_GTE + ")\\p{Space}*";

  /**
   * Pattern matching a term value part. The values must match an integer,
   * a boolean, a double-quoted literal (supports embedded double-quotes,
   * escaped with a backslash) optionally typed as dateTime, an IRI
   * reference, or a regular (perl) expression.
   */
  private static final String Q_VALUE = "(\\p{Digit}+|true|false|\"(\\\\\"|[^\"])*\"(\\^\\^dateTime)?|<[^>]*>|/.*/[ismx]*)";

  /**
   * Pattern matching a value term list enclosed in rectangular brackets.
   * At least one value is required.
   */
  private static final String Q_VALUE_LIST =
    "\\p{Space}*\\[\\p{Space}*(.+)\\p{Space}*\\]\\p{Space}*";

  /** Query term pattern. */
  private static Pattern Q_TERM;

  /** Pattern for splitting a term value into a list of values. */
  private static Pattern Q_IN_TERM;

  /** The capturing group of the namespace string in pattern {@link #Q_CON}. */
  private static final int G_CON = 1;

  /** The capturing group of the property name. */
  private static final int G_PROP_NAME = 1;

  /**
   * The capturing group of the limit integer in pattern {@link #Q_LIMIT}.
   */
  private static final int G_LIMIT_INT = 1;

  /**
   * The capturing group of the offset integer in pattern {@link #Q_OFFSET}.
   */
  private static final int G_OFFSET_INT = 1;

  /** The capturing group of the operator in pattern {@link #Q_TERM}. */
  private static final int G_OPERATOR = 7;

  /** The capturing group of the value in pattern {@link #Q_TERM}. */
  private static final int G_VALUE = 8;

  /** Invalid query operator exception message. */
  private static final String EX_BAD_OP =
    "Invalid query operator: %s";

  /** Invalid query term exception message. */
  private static final String EX_BAD_TERM =
    "Invalid query term: %s";

  /**
   * Every field here is static, so no parsing step depends on an instance. Constructing one still
   * throws Error.
   */
  public PatternParser()
  {
    throw new Error("Unresolved compilation problems: \n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tTerm cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tInvalidQuerySyntax cannot be resolved to a type\n\tDatatype cannot be resolved to a type\n\tDatatype cannot be resolved\n\tQueryHelper.QUERY_WILDCARD cannot be resolved\n\tEqw cannot be resolved to a type\n\tEq cannot be resolved to a type\n\tNe cannot be resolved to a type\n\tLt cannot be resolved to a type\n\tGt cannot be resolved to a type\n\tLte cannot be resolved to a type\n\tGte cannot be resolved to a type\n\tInvalidQuerySyntax cannot be resolved to a type\n\tInvalidQuerySyntax cannot be resolved to a type\n\tIn cannot be resolved to a type\n\tInvalidQuerySyntax cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tInvalidQuerySyntax cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tSortOrder cannot be resolved\n\tSortOrder cannot be resolved\n\tThe method parseTerm(String) from the type PatternParser refers to the missing type Term\n\tUnion cannot be resolved to a type\n\tThe method parseTerm(String) from the type PatternParser refers to the missing type Term\n");
  }

// ------------------------------------------------------------------------
// ----- Public Interface -------------------------------------------------
// ------------------------------------------------------------------------

  /**
   * Helper method to parse a term of an application model query.
   */
  private static Term parseTerm(String term)
  {
    // Q_OPER lists < before <= and > before >=. A term such as n<=5 still yields <= because no
    // Q_VALUE alternative starts with =, so matching backtracks to the longer operator. Integers
    // are unsigned digit runs, so -1 matches no value alternative. The regex alternative is
    // greedy, so /a/i or /b/ is taken as one value running to the last slash. A quoted value may
    // carry \" inside and an optional ^^dateTime suffix, as in "a \"b\""^^dateTime. In a bracketed
    // list the captured text keeps any blanks before the closing bracket: [1, 2 ] gives "1, 2 ".
    throw new Error("Unresolved compilation problems: \n\tTerm cannot be resolved to a type\n\tTerm cannot be resolved to a type\n\tInvalidQuerySyntax cannot be resolved to a type\n\tDatatype cannot be resolved to a type\n\tDatatype cannot be resolved\n\tQueryHelper.QUERY_WILDCARD cannot be resolved\n\tEqw cannot be resolved to a type\n\tEq cannot be resolved to a type\n\tNe cannot be resolved to a type\n\tLt cannot be resolved to a type\n\tGt cannot be resolved to a type\n\tLte cannot be resolved to a type\n\tGte cannot be resolved to a type\n\tInvalidQuerySyntax cannot be resolved to a type\n\tInvalidQuerySyntax cannot be resolved to a type\n\tIn cannot be resolved to a type\n\tInvalidQuerySyntax cannot be resolved to a type\n");
  }

// ------------------------------------------------------------------------

  /**
   * Return the application query pattern associated with a string.
   * @param queryString the string to parse.
   * @throws InvalidQuerySyntax if the string contains invalid syntax.
   */
  public static Query parse(String queryString)
    throws InvalidQuerySyntax
  {
    // Every input, valid or not, ends in Error rather than the declared InvalidQuerySyntax. A
    // catch for InvalidQuerySyntax or Exception does not see it, because Error is not an Exception
    // subclass.
    throw new Error("Unresolved compilation problems: \n\tQuery cannot be resolved to a type\n\tInvalidQuerySyntax cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tSortOrder cannot be resolved\n\tSortOrder cannot be resolved\n\tThe method parseTerm(String) from the type PatternParser refers to the missing type Term\n\tUnion cannot be resolved to a type\n\tThe method parseTerm(String) from the type PatternParser refers to the missing type Term\n");
  }

} // end of class Parser
