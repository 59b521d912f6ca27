package com.ibm.team.jis.lqe.dataset.query;

/**
 * The query string syntax is invalid.
 */
public class InvalidTextQuerySyntax extends QueryParseException
{
   /**
    * Thrown for FTS queries that fail the pattern; handlers catching QueryParseException catch it
    * too.
    */
   private static final long serialVersionUID = 1L;
}
