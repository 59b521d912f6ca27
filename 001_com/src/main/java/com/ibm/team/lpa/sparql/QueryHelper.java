/*
 * Meant to build Query objects: a default query, a SELECT query from a user, query and view
 * strings, namespaces and resource ids, and a DESCRIBE query from similar inputs. It also holds
 * shared static state used by those builders. Every method and the constructor throws
 * java.lang.Error at entry, so no Query is ever returned. QUERY_POST_PARAM is the constant
 * expression "?query" (six characters). Because it is a constant, SparqlRequest.QUERY_PARAM takes
 * that value directly at compile time, even though this class's other members cannot run.
 */
package com.ibm.team.lpa.sparql;

import java.io.IOException;

import unnamed.InvalidQuerySyntax;
import unnamed.Model;
import unnamed.Query;
import unnamed.Var;

/**
 * All builders are static and meant to be called through the class name.
 */
public class QueryHelper
/**
 * Query helper class.
 * Built against unresolved query types; every member fails at run time.
 */
{

  /**
   * Only the constructor is non-static; calling it ends in Error, so QueryHelper instances never
   * exist.
   */
  public QueryHelper()
  {
    // Because this throws, none of the static fields below are set during construction.
    throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tcom.ibm.team.jfs.app cannot be resolved to a type\n\tcom.ibm.team.jfs.app cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHTTP cannot be resolved\n\tHTTP cannot be resolved\n\tVar cannot be resolved to a type\n\tVar cannot be resolved\n\tQuery cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tInvalidQuerySyntax cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tInvalidQuerySyntax cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tThe method createDefaultQuery() from the type QueryHelper refers to the missing type Query\n\tQueryHelper cannot be resolved to a type\n\tNode cannot be resolved\n\tVar cannot be resolved to a type\n\tcom.ibm.team.jfs.app cannot be resolved to a type\n\tThe method parse(String) from the type PatternParser refers to the missing type Query\n");
  }

// ------------------------------------------------------------------------
// ----- Public Interface -------------------------------------------------
// ------------------------------------------------------------------------

  /** Create a default query. */
  public static Query createDefaultQuery()
  {
    // Throws before any Query is created, so createDefaultQuery never returns a value, not even
    // null.
    throw new Error("Unresolved compilation problems: \n\tQuery cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tModel cannot be resolved to a type\n");
  }

  /**
   * The ids varargs accept zero or more ids. A call with none passes an empty array, and a call
   * with an explicit null array passes null. Either way the outcome is the same Error.
   */
  public static Query createSelectQuery(String user, String queryParam, 
    String viewParam, String namespaces, String... ids)
    throws InvalidQuerySyntax, IOException
  {
    // Neither InvalidQuerySyntax nor IOException is raised; the Error comes before user,
    // queryParam, viewParam or namespaces is read.
    throw new Error("Unresolved compilation problems: \n\tQuery cannot be resolved to a type\n\tInvalidQuerySyntax cannot be resolved to a type\n");
  }

  /**
   * Takes the same inputs as createSelectQuery except viewParam.
   */
  public static Query createDescribeQuery(String user, 
    String queryParam, String namespaces, String... ids)
    throws InvalidQuerySyntax, IOException
  {
    // Ends in Error like createSelectQuery, so a caller catching InvalidQuerySyntax or IOException
    // never reaches those handlers.
    throw new Error("Unresolved compilation problems: \n\tQuery cannot be resolved to a type\n\tInvalidQuerySyntax cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tThe method createDefaultQuery() from the type QueryHelper refers to the missing type Query\n\tQueryHelper cannot be resolved to a type\n\tNode cannot be resolved\n\tVar cannot be resolved to a type\n\tcom.ibm.team.jfs.app cannot be resolved to a type\n\tThe method parse(String) from the type PatternParser refers to the missing type Query\n");
  }

// ------------------------------------------------------------------------
// ----- Share State and Constants ----------------------------------------
// ------------------------------------------------------------------------

  protected static Model PREFIX_MAP;

  /**
   * Fully qualified because the simple name QueryHelper already refers to this class, so the other
   * QueryHelper type must be written out in full.
   */
  protected static com.ibm.team.jfs.app.query.QueryHelper APP_QUERY_HELPER;
  /**
   * Non-final and without an initializer, so it starts as null. SparqlRequest declares its own
   * separate CT_SPARQL field with the same name rather than reading this one.
   */
  protected static String CT_SPARQL;

  /** The query parameter name, including its leading question mark. */
  protected static final String QUERY_POST_PARAM = "?" + "query";

  /**
   * Public and non-final, so any class can reassign this shared Var. No code in this class gives
   * it a value, so it stays null until someone does.
   */
  public static Var VAR_URI;

}
